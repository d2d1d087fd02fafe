/*
 * Runs the first-launch link flow from start to end. SplashScreen opens a web page with
 * ACTION_VIEW. The test fetches that page itself, turns its redirect target into a browsable link,
 * checks that the link resolves to Inject, and runs Inject with it. Inject must store AffiliateID
 * "17" and AcademyID "5" in the default preferences, start SplashScreen again with "methodName"
 * set to "Inject", and finish.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class InjectTest {

	@Test
	public void firstRunLinkStoresTheAffiliateAndAcademy() throws Exception {
		WebService.start();
		Application app = RuntimeEnvironment.getApplication();
		final Activity splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// `peekNextStartedActivity` does not remove the intent, so `getNextStartedActivity` can
		// still take it afterwards.
		AppStart.waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null, 15000);
		Intent page = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());

		// The browser opens the page, which sends it on to the app's link.
		HttpURLConnection browser = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		// With redirects turned off, the 3xx response itself is read, and its Location header
		// gives the link the page sends the browser on to.
		browser.setInstanceFollowRedirects(false);
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(browser.getHeaderField("Location")))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// The package manager resolves the link through the manifest's intent filters. It must
		// reach Inject, as a real browser's link would.
		assertEquals(Inject.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
		Activity inject = Robolectric.buildActivity(Inject.class, link).setup().get();

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("17", prefs.getString("AffiliateID", ""));
		assertEquals("5", prefs.getString("AcademyID", ""));
		Intent next = shadowOf(inject).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
		assertEquals("Inject", next.getStringExtra("methodName"));
		assertTrue(inject.isFinishing());
	}
}
