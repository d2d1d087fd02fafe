/*
 * Robolectric tests that drive the app's payment screens end to end against the local WebService.
 * They cover the card form reached from the locker, a membership academy's page, the unlock store
 * redirect and the Facebook fan prompt. Each test builds activities through Robolectric or the
 * LockerTest and UploadTest helpers, then follows each started intent into the next screen, so the
 * order of clicks and looper idling matters. Server-side effects are read from
 * WebService.start().state() and its request log once the app has finished its requests.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

	/**
	 * Sets the text of the EditText with the given id on the screen; any other kind of view under
	 * that id makes the cast throw ClassCastException.
	 */
	static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/**
	 * Walks from the locker's New group through the preview dialog to Billing, then submits the
	 * form twice. The first submit uses a card type that disagrees with the number and must be
	 * refused with the CC5 message. The second uses the matching type and must finish the screen
	 * and store the card on the server.
	 */
	@Test
	public void anUnbilledSwingLeadsToTheCardFormWhichChecksTheNumberAgainstItsType() throws Exception {
		LockerActivity locker = LockerTest.fromDashboard("1003", "2003", 0, LockerActivity.class);
		List<String> groups = LockerTest.rows(locker, 2);
		// The group row is found by its exact label, so indexOf gives -1 if no row reads New (1).
		shadowOf((ListView) locker.findViewById(android.R.id.list)).performItemClick(groups.indexOf("New (1)"));
		LockerDetailActivity detail = LockerTest.started(locker, LockerDetailActivity.class);
		LockerTest.rows(detail, 1);
		LockerTest.tapButton(detail, 0, detail.getString(R.string.preview));
		// The positive button of the dialog opened by the preview tap is what leads on to Billing.
		LockerTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Billing billing = LockerTest.started(detail, Billing.class);

		type(billing, R.id.card_name, "Robin Wedge");
		type(billing, R.id.card_number, "4111 1111 1111 1111");
		type(billing, R.id.card_expire_month, "12");
		type(billing, R.id.card_expire_year, "2030");
		type(billing, R.id.card_zip, "30301");
		type(billing, R.id.card_cvv, "123");
		Spinner cardType = (Spinner) billing.findViewById(R.id.card_type);
		cardType.setSelection(2); // MasterCard, for a Visa number
		billing.findViewById(R.id.create_button).performClick();
		assertEquals(billing.getString(R.string.CC5), shadowOf(LockerTest.dialog()).getMessage().toString());
		// Dismissed before the second submit so the error dialog no longer covers the form.
		LockerTest.dialog().dismiss();

		// Index 1 is the type that matches the Visa number, as the stored type Visa below
		// confirms, so the same form now passes the check.
		cardType.setSelection(1);
		billing.findViewById(R.id.create_button).performClick();
		// The screen finishes only once the submission completes, so the test polls isFinishing
		// for up to 20000 ms instead of asserting at once.
		AppStart.waitFor(billing::isFinishing, 20000);
		assertEquals(1, shadowOf(billing).getResultCode());
		List<WebServiceState.Card> cards = WebService.start().state().cards;
		// The newest card is the last in the server's list, so cards stored earlier on the same
		// server do not affect the check.
		WebServiceState.Card card = cards.get(cards.size() - 1);
		// One string compares account, the isa flag, type, last four digits and expiry: 2003 is
		// the second id passed to fromDashboard, 1111 is the tail of the typed number, and 12/2030
		// joins the typed month and year.
		assertEquals("2003 true Visa 1111 12/2030", card.account + " " + card.isa + " " + card.type + " " + card.lastFour
				+ " " + card.expiry);
	}

	/**
	 * Makes academy 5 a membership academy with a single fee of 5, signs in through preferences,
	 * and uploads an analysed swing to it. The neutral button of the fee dialog opens the
	 * academy's page, and that page's HTML, fetched from the URL the WebView last loaded, must
	 * name the card on file.
	 */
	@Test
	public void aMembershipAcademyAndItsPageAgreeOnTheCardOnFile() throws Exception {
		WebServiceState.Academy fairway = WebService.start().state().academy("5");
		fairway.membership = true;
		fairway.single = 5;
		// The signed-in user is written straight to the default preferences, so the upload runs as
		// user 1001 without the login screen.
		LoginTest.prefs().edit().putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").commit();
		Upload choose = UploadTest.uploadFrom(UploadTest.swingInTheAnalyser("1700000105", "5"));
		UploadTest.choose(UploadTest.dialogWith("Fairway Academy"), "Fairway Academy");
		// Told by test.asp that Pat is a customer, the app offers the single fee and a visit to his page.
		AppStart.waitFor(() -> String.valueOf(shadowOf(LockerTest.dialog()).getMessage())
				.startsWith(choose.getString(R.string.membership_nosub_fee)), 15000);
		// The neutral button of the fee dialog is the one that leads to the academy's page.
		LockerTest.dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Idling the main looper lets the click's posted work run before Membership is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		Membership page = LockerTest.started(choose, Membership.class);
		// The page its WebView (id 1 there) loads.
		URL url = new URL(shadowOf((WebView) page.findViewById(1)).getLastLoadedUrl());
		// The page is fetched again from its URL, because Robolectric's WebView records loaded
		// URLs but renders nothing.
		String html = new String(url.openStream().readAllBytes(), "UTF-8");
		// The HTML itself is the failure message, so a mismatch shows what the page held.
		assertTrue(html, html.contains("Card on file: Visa ending 4242"));
	}

	/**
	 * With the server up, MyPayPal asks for the country and then sends the user to the unlock
	 * app's store page before finishing. With the server stopped, it shows the reconnect dialog
	 * instead, and that dialog's positive button closes the screen without starting anything.
	 */
	@Test
	public void unlockOpensTheUnlockAppsStorePageOrSaysTheNetworkFailed() throws Exception {
		WebService.start();
		// The sports app's settings row and dialogs open it by this action.
		Intent unlock = new Intent("com.v1.v1golf2.MyPayPal");
		MyPayPal screen = Robolectric.buildActivity(MyPayPal.class, unlock).setup().get();
		AppStart.waitFor(screen::isFinishing, 10000);
		assertEquals("https://market.android.com/details?id=com.v1.v1golfunlock",
				shadowOf(screen).getNextStartedActivity().getDataString());
		// The log keeps every request the server saw; the country lookup must be among them.
		assertTrue(WebService.start().log().toString().contains("www.swingstudio.example/android/paypal_country.asp"));

		// Stopping the server makes the same request fail, which drives the second branch.
		WebService.stop();
		screen = Robolectric.buildActivity(MyPayPal.class, unlock).setup().get();
		assertEquals(screen.getString(R.string.network_reconnect), shadowOf(LockerTest.dialog()).getMessage().toString());
		LockerTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(screen::isFinishing, 5000);
		// No started activity means the positive button only closed the screen.
		assertEquals(null, shadowOf(screen).getNextStartedActivity());
	}

	/**
	 * Shows the fan prompt, answers yes in Facebook_PopUp and hands its result back to the models
	 * page. With no Facebook session, the page must start FacebookConnect3 for a result and stay
	 * open.
	 */
	@Test
	public void fanPromptYesLeadsToTheFacebookLogin() throws Exception {
		WebService.start();
		ModelsActivity models = Robolectric.buildActivity(ModelsActivity.class).setup().get();
		// The models page's dialog 2, the Facebook fan prompt.
		models.showDialog(2);
		// The prompt is started for a result, so it is taken from the for-result queue together
		// with the intent needed to answer it.
		ShadowActivity.IntentForResult prompt = shadowOf(models).getNextStartedActivityForResult();
		assertEquals(Facebook_PopUp.class.getName(), prompt.intent.getComponent().getClassName());
		// The popup is built from the very intent the models page sent, as the system would launch
		// it.
		Facebook_PopUp popUp = Robolectric.buildActivity(Facebook_PopUp.class, prompt.intent).setup().get();
		popUp.findViewById(R.id.fan_yes).performClick();
		assertTrue(popUp.isFinishing());
		// Yes must finish the popup with result code 1, the code passed back to the models page
		// below.
		assertEquals(1, shadowOf(popUp).getResultCode());

		// receiveResult delivers result code 1 with no data to the models page, as if the popup
		// had returned.
		shadowOf(models).receiveResult(prompt.intent, 1, null);
		// Nobody is signed in to Facebook here, so the page is not opened: the login comes first.
		Intent login = shadowOf(models).getNextStartedActivityForResult().intent;
		assertEquals(FacebookConnect3.class.getName(), login.getComponent().getClassName());
		assertFalse(models.isFinishing());
	}
}
