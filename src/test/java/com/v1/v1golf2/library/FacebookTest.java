package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Test
	public void connectRowAsksFacebooksLoginAndFinishesWhenItCannotBeHad() throws Exception {
		ApplicationSettings settings = SettingsTest.settingsFromDashboard();
		Intent connect = SettingsTest.click(settings, "FacebookConnect3");
		FacebookConnect3 screen = Robolectric.buildActivity(FacebookConnect3.class, connect).setup().get();

		ShadowActivity.IntentForResult login = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertFalse(screen.isFinishing());
		// Facebook can't be reached here: its login screen comes back without a session.
		shadowOf(screen).receiveResult(login.intent, Activity.RESULT_CANCELED, null);

		AppStart.waitFor(screen::isFinishing, 5000);
		assertFalse(((V1GolfLib) screen.getApplication()).isFacebookLoggedIn());
	}
}
