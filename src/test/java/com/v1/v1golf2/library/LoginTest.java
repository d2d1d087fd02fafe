/*
 * Tests the login screen reached from a logged-out Dashboard against the local WebService.
 * loginFromDashboard taps the first grid item, takes the V1GALogin intent from the application's
 * queue of started activities and builds it. logIn fills the two fields and presses the button. A
 * right password must store the account ids, name and email in default preferences and start
 * Dashboard. A wrong password or unknown email must show its own dialog and leave the stored ids
 * at "0", and the forgotten-password mail must go out only for an existing account.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/** The next activity started (anywhere in the app) of the given class; earlier ones are passed over. */
	static Intent started(Class<?> activity) {
		Intent intent;
		// Drains the application-wide queue, so intents passed over or returned here are not seen
		// by a later call.
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
				return intent;
			}
		}
		throw new AssertionError(activity.getSimpleName() + " was not started");
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** Logged out, Dashboard's locker item opens the login screen, which is returned (started as the grid does). */
	static V1GALogin loginFromDashboard() throws Exception {
		WebService.start();
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// The view is null and position 0 is used; the logged-out Dashboard answers by starting
		// the login screen.
		grid.performItemClick(null, 0, 0);
		return Robolectric.buildActivity(V1GALogin.class, started(V1GALogin.class)).setup().get();
	}

	static void logIn(V1GALogin login, String email, String password) {
		((EditText) login.findViewById(R.id.txt_username)).setText(email);
		((EditText) login.findViewById(R.id.txt_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
	}

	static String dialogMessage(Activity activity) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null until an alert dialog has shown, which keeps the waits that compare against it
		// polling.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void rightPasswordStoresTheAccountAndReturnsToDashboard() throws Exception {
		final V1GALogin login = loginFromDashboard();
		logIn(login, "pat@golfer.example", "birdie4");
		AppStart.waitFor(login::isFinishing, 15000);

		// The ids come from the server's reply for this email; "0" is the default read when no one
		// is logged in.
		assertEquals("1001", prefs().getString("LoggedInUser", "0"));
		assertEquals("2001", prefs().getString("LoggedInUser_ISA", "0"));
		assertEquals("Pat Golfer", prefs().getString("FullName", ""));
		assertEquals("pat@golfer.example", prefs().getString("emailAddress", ""));
		assertTrue(started(Dashboard.class) != null);
	}

	@Test
	public void wrongPasswordOrUnknownEmailSaysSoAndStaysLoggedOut() throws Exception {
		final V1GALogin login = loginFromDashboard();
		logIn(login, "pat@golfer.example", "bogey9");
		AppStart.waitFor(() -> login.getString(R.string.Login12).equals(dialogMessage(login)), 15000);
		assertEquals("0", prefs().getString("LoggedInUser", "0"));
		// The dialog offers the forgotten-password mail, which goes to the account's address.
		List<String> mails = WebService.start().state().passwordEmails;
		int sent = mails.size();
		// The wrong-password dialog's negative button leads to the forgotten-password prompt,
		// whose positive button sends the mail.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Runs the main looper so the follow-up dialog is shown before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> login.getString(R.string.Login11).equals(ShadowToast.getTextOfLatestToast()), 15000);
		// The mail at index sent, the one just added, went to the account's address.
		assertEquals("pat@golfer.example", mails.get(sent));

		logIn(login, "nobody@golfer.example", "birdie4");
		AppStart.waitFor(() -> login.getString(R.string.Login13).equals(dialogMessage(login)), 15000);
		assertEquals("0", prefs().getString("LoggedInUser_ISA", "0"));
		// No mail goes to an address without an account, and the user is told so.
		login.findViewById(R.id.forgot_PW).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(() -> login.getString(R.string.Login2).equals(ShadowToast.getTextOfLatestToast()), 15000);
		// The count is still the one earlier mail plus nothing, so the unknown address caused no
		// send.
		assertEquals(sent + 1, mails.size());
	}
}
