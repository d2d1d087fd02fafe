/*
 * Tests NotifyingService, which reports on queued encodes with a notification. loggedIn stores a
 * test account and notify_frequency. encodeNotice starts the service with the given intent and
 * advances the main looper in 20 ms steps, sleeping as long in real time, until notification 2342
 * exists or 15 seconds pass, then destroys the service. One test queues an encode through
 * DownloadEncodedVideo with SDK_INT lowered so the service is started, then checks the push id
 * sent with the job and the notice's tap intent. The other turns pushes off in Settings, queues a
 * job the server cannot encode and expects a failure text. Both expect the queued row to be
 * removed afterward.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class NotifierTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private SharedPreferences loggedIn() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001")
				.putString("userAccount", "pat.golfer").putString("notify_frequency", "300").commit();
		return prefs;
	}

	private Notification encodeNotice(Intent start) throws Exception {
		ServiceController<NotifyingService> service = Robolectric.buildService(NotifyingService.class, start).create()
				.startCommand(0, 1);
		// The clock moves on as the passes go by, as on a device: each tap target is told apart by it.
		long end = System.currentTimeMillis() + 15000;
		while (shadowOf(nm).getNotification(2342) == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			// Sleeping in real time as well lets background threads progress between looper steps.
			Thread.sleep(20);
		}
		// Null if the 15 seconds ran out, which makes the caller's next read of it fail.
		Notification notice = shadowOf(nm).getNotification(2342);
		service.destroy();
		return notice;
	}

	@Test
	public void queuedEncodeIsAnnouncedWhenTheEncoderFinishes() throws Exception {
		final WebService web = WebService.start();
		final SharedPreferences prefs = loggedIn();
		// Dashboard registers for pushes; the id it stores is the one the encode request sends.
		Robolectric.buildActivity(Dashboard.class).setup();
		// Both must hold: the registration key stored locally and the registration request seen in
		// the service log.
		AppStart.waitFor(() -> prefs.contains("c2dmRgistrationKey") && web.log().stream().anyMatch(l -> l.contains("gcm_reg.asp")), 20000);
		// The swing must exist locally before the download screen queues its encode.
		Rows.insert("create_video", "SwingID", "501", "Path", "501.wmv", "Description", "Driver", "StatusID", "3");

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// On the platforms where the app runs the notifier (below API 8), queueing the encode starts it.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7);
		try {
			Robolectric.buildActivity(DownloadEncodedVideo.class, new Intent(app, DownloadEncodedVideo.class)
					.putExtra("Path", "501.wmv").putExtra("SwingID", "501").putExtra("Description", "Driver")
					.putExtra("AcademyID", "5").putExtra("SwingType", 9)).setup();
			AppStart.waitFor(() -> Rows.count("fetch_queued_swingid/501/5") == 1, 10000);
		} finally {
			// Restores SDK_INT to 35 even if the wait fails, so later tests do not run as API 7.
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
		}
		// Queueing the encode started NotifyingService; its intent is reused below to run the
		// service.
		Intent start = shadowOf(app).getNextStartedService();
		assertEquals(NotifyingService.class.getName(), start.getComponent().getClassName());
		WebServiceState.Encode job = web.state().encodeByPath("501.wmv");
		// The server's job carries the push registration key Dashboard stored.
		assertEquals(prefs.getString("c2dmRgistrationKey", ""), job.pushId);

		Notification notice = encodeNotice(start);
		assertEquals("Video Ready", notice.extras.getString(Notification.EXTRA_TITLE));
		Intent tap = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(NotifyingRedirect.class.getName(), tap.getComponent().getClassName());
		// The tap goes through NotifyingRedirect with NotifyRedirect 3 and carries the swing's id
		// and path.
		assertEquals(3, tap.getIntExtra("NotifyRedirect", 0));
		assertEquals("501", tap.getStringExtra("SwingID"));
		assertEquals("501.wmv", tap.getStringExtra("Path"));
		// Once the encode is announced, its queued row is removed.
		AppStart.waitFor(() -> Rows.count("fetch_queued_swingid/501/5") == 0, 5000);
	}

	@Test
	public void encodeTheServerCannotDoIsAnnouncedAsFailedAndDropped() throws Exception {
		loggedIn();
		// Pushes turned off in Settings leave this notifier on.
		ApplicationSettings settings = SettingsTest.settingsFromDashboard();
		List<CheckBoxPreference> boxes = new ArrayList<CheckBoxPreference>();
		SettingsTest.collect(settings.getPreferenceScreen(), boxes);
		// Finds the checkbox titled R.string.title_notify and clicks it through the preference
		// screen.
		boxes.stream().filter(b -> settings.getString(R.string.title_notify).equals(String.valueOf(b.getTitle()))).findFirst().get()
				.performClick(settings.getPreferenceScreen());
		// Queues a job directly in the provider for swing 404, for which the server's encode
		// fails.
		Rows.insert("create_queued", "MediaID", "9999", "Path", "gone.wmv", "SwingID", "404", "SwingType", "9",
				"AcademyID", "5", "Description", "Lost");

		// A plain intent is used because nothing queued this job through the download screen.
		Notification notice = encodeNotice(new Intent(app, NotifyingService.class));
		assertEquals("Swing #404 could not be encoded. Please try again.",
				notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(notice.contentIntent);
		// The failed job is dropped from the queue as well.
		AppStart.waitFor(() -> Rows.count("fetch_queued_swingid/404/5") == 0, 5000);
	}
}
