/*
 * Checks the two Facebook connect screens when Facebook cannot be reached: FacebookConnect3,
 * opened from a Settings entry, and FacebookConnect. Without a session, each starts Facebook's
 * LoginActivity for a result. The tests then return a cancelled result or seed a saved session,
 * and wait for the screen to finish.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.facebook.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void connectRowAsksFacebooksLoginAndFinishesWhenItCannotBeHad() throws Exception {
		ApplicationSettings settings = SettingsTest.settingsFromDashboard();
		// SettingsTest.click returns the intent that the FacebookConnect3 entry starts, and the
		// screen is built from it here.
		Intent connect = SettingsTest.click(settings, "FacebookConnect3");
		FacebookConnect3 screen = Robolectric.buildActivity(FacebookConnect3.class, connect).setup().get();

		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The screen stays open while the login is pending.
		assertFalse(screen.isFinishing());
		// Facebook can't be reached here: its login screen comes back without a session.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

		AppStart.waitFor(screen::isFinishing, 5000);
		// After the cancel, the application still reports no Facebook login.
		assertFalse(((V1GolfLib) screen.getApplication()).isFacebookLoggedIn());
	}

	@Test
	public void oldConnectScreenWithoutASessionAsksFacebooksLogin() {
		FacebookConnect screen = Robolectric.buildActivity(FacebookConnect.class).setup().get();
		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
	}

	@Test
	public void oldConnectScreenWithASavedSessionLogsItOutAndCloses() {
		RuntimeEnvironment.getApplication().getSharedPreferences("facebook-session", Context.MODE_PRIVATE).edit()
				.putString("access_token", "token-1").putLong("expires_in", System.currentTimeMillis() + 86400000L).commit();
		FacebookConnect screen = Robolectric.buildActivity(FacebookConnect.class).setup().get();
		// Facebook can't be reached here: the logout request fails, and the screen says so and closes.
		AppStart.waitFor(screen::isFinishing, 10000);
		assertEquals(screen.getString(R.string.error_facebook), ShadowToast.getTextOfLatestToast());
	}
}
