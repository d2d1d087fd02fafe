/*
 * Tests for joining and for the contact form. `fill` enters every field of the join form and
 * presses create, and `joinFromLogin` reaches the form through the login screen's Join link. The
 * tests cover a new member who is created and then logged in by the login screen, a form that is
 * checked in the app before any request reaches the service, and the contact form being posted or,
 * when its server is down, staying open with a dialog.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class JoinTest {

	/**
	 * Last name and birth year are fixed, and every other field is set on each call. Repeated
	 * calls on one form therefore each replace the whole entry before create is pressed.
	 */
	private static void fill(V1GAJoin join, String first, String email, String password, String confirm, boolean terms) {
		((EditText) join.findViewById(R.id.fn_box)).setText(first);
		((EditText) join.findViewById(R.id.ln_box)).setText("Chipper");
		((EditText) join.findViewById(R.id.birthyear_box)).setText("1990");
		((EditText) join.findViewById(R.id.txt_username)).setText(email);
		((EditText) join.findViewById(R.id.txt_pw)).setText(password);
		((EditText) join.findViewById(R.id.txt_conpw)).setText(confirm);
		((CheckBox) join.findViewById(R.id.tac_check)).setChecked(terms);
		join.findViewById(R.id.create_button).performClick();
	}

	/** The join form, opened from the login screen's Join link (the login screen is returned in login[0]). */
	private static V1GAJoin joinFromLogin(V1GALogin[] login) throws Exception {
		// The login screen is passed back through `login[0]`, because the method returns the join
		// form.
		login[0] = LoginTest.loginFromDashboard();
		login[0].findViewById(R.id.join_button).performClick();
		Intent intent = LoginTest.started(V1GAJoin.class);
		V1GAJoin join = Robolectric.buildActivity(V1GAJoin.class, intent).setup().get();
		// It first offers to fill the form from Facebook: no.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		return join;
	}

	@Test
	public void newMemberIsCreatedAndThenLoggedIn() throws Exception {
		WebServiceState state = WebService.start().state();
		V1GALogin[] login = new V1GALogin[1];
		final V1GAJoin join = joinFromLogin(login);
		fill(join, "Dana", "dana@golfer.example", "wedge7", "wedge7", true);
		// Creating the member finishes the join form with result code 1, which the service's new
		// account then matches.
		AppStart.waitFor(join::isFinishing, 15000);

		assertEquals(1, shadowOf(join).getResultCode());
		WebServiceState.Account account = state.accountByEmail("dana@golfer.example");
		assertEquals("Dana Chipper", account.fullName);
		// The login screen gets the result and logs the new member in.
		shadowOf(login[0]).receiveResult(shadowOf(login[0]).getNextStartedActivityForResult().intent, 1, null);
		final V1GALogin screen = login[0];
		AppStart.waitFor(screen::isFinishing, 15000);
		// The stored login ids must be the new account's ids from the service.
		assertEquals(account.v1ga, LoginTest.prefs().getString("LoggedInUser", "0"));
		assertEquals(account.isa, LoginTest.prefs().getString("LoggedInUser_ISA", "0"));
		// The password went in the posted forms, in neither address.
		assertFalse(WebService.start().log().stream().anyMatch(l -> l.contains("wedge7")));
	}

	@Test
	public void formIsCheckedBeforeTheServiceIsAsked() throws Exception {
		WebService service = WebService.start();
		final V1GAJoin join = joinFromLogin(new V1GALogin[1]);
		// The size of the service's log is noted here. If it is unchanged after the four bad
		// entries below, none of them reached the service.
		int asked = service.log().size();

		// Each bad entry gives its own message: an empty first name gives Join0 and turns the
		// first-name label red; unchecked terms give Join1; passwords that differ give Join2; an
		// address without "@" gives Join6.
		fill(join, "", "sam@golfer.example", "wedge7", "wedge7", true);
		assertEquals(join.getString(R.string.Join0), LoginTest.dialogMessage(join));
		assertEquals(Color.RED, ((TextView) join.findViewById(R.id.fn)).getCurrentTextColor());
		fill(join, "Sam", "sam@golfer.example", "wedge7", "wedge7", false);
		assertEquals(join.getString(R.string.Join1), LoginTest.dialogMessage(join));
		fill(join, "Sam", "sam@golfer.example", "wedge7", "wedge8", true);
		assertEquals(join.getString(R.string.Join2), LoginTest.dialogMessage(join));
		fill(join, "Sam", "sam-at-golfer", "wedge7", "wedge7", true);
		assertEquals(join.getString(R.string.Join6), LoginTest.dialogMessage(join));
		assertEquals(asked, service.log().size());

		// An email that has an account already is refused by the service.
		fill(join, "Sam", "pat@golfer.example", "wedge7", "wedge7", true);
		// This check needs a request, so the message arrives later and the test waits for Join4.
		// The form stays open, and the last logged request shows the email with "@" encoded as
		// %40.
		AppStart.waitFor(() -> join.getString(R.string.Join4).equals(LoginTest.dialogMessage(join)), 15000);
		assertFalse(join.isFinishing());
		assertTrue(service.log().get(service.log().size() - 1).contains("/android/new_member_app.asp?Email=pat%40golfer.example"));
	}

	/** The contact form (the pro app's login opens it in place of Join), filled in and sent. */
	private static V1GAContactMe sendContactForm() {
		// The form is started with empty "UserName" and "Password" extras.
		V1GAContactMe contact = Robolectric.buildActivity(V1GAContactMe.class,
				new Intent().putExtra("UserName", "").putExtra("Password", "")).setup().get();
		((EditText) contact.findViewById(R.id.fn_box)).setText("Robin");
		((EditText) contact.findViewById(R.id.ln_box)).setText("Tutor");
		((EditText) contact.findViewById(R.id.txt_username)).setText("robin@coach.example");
		((EditText) contact.findViewById(R.id.txt_phone)).setText("555 0100");
		contact.findViewById(R.id.create_button).performClick();
		return contact;
	}

	@Test
	public void contactFormIsPostedAndCloses() throws Exception {
		WebServiceState state = WebService.start().state();
		// Only the form responses added by this send are checked, counting from the size noted
		// before it.
		int posted = state.formResponses.size();
		final V1GAContactMe contact = sendContactForm();
		AppStart.waitFor(contact::isFinishing, 15000);

		assertEquals(posted + 1, state.formResponses.size());
		// Each answer is stored under its form field key. The email and the phone number must each
		// arrive under their own key.
		assertEquals("robin@coach.example", state.formResponses.get(posted).get("entry.588974741"));
		assertEquals("555 0100", state.formResponses.get(posted).get("entry.2084746268"));
	}

	@Test
	public void contactFormThatCannotBeSentStaysOpenAndSaysSo() throws Exception {
		WebService.stop();
		// The device is online (the probe answers), but the form's server cannot be reached.
		HttpServer probe = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		probe.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		probe.start();
		try {
			final V1GAContactMe contact = sendContactForm();
			AppStart.waitFor(() -> contact.getString(R.string.network_reconnect).equals(LoginTest.dialogMessage(contact)), 15000);
			assertFalse(contact.isFinishing());
		} finally {
			// Stopping with no delay releases the port even when an assertion above fails.
			probe.stop(0);
		}
	}
}
