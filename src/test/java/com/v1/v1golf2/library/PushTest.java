/*
 * Robolectric tests of push messaging. A C2DM receive broadcast starts GCMService, which saves the
 * swing and posts a notification whose tap goes through NotifyingRedirect to the preview. A
 * registration broadcast stores the id and reports it to the server with the Google account name.
 * taskRoot sets the screen the ActivityManager reports at the base of the task, the one condition
 * that differs between the two redirect tests, and each broadcast is followed by idling the main
 * looper so receivers run before results are read.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** The app runs with the given screen at the root of its task, as when a notification is tapped. */
	static void taskRoot(Class<? extends Activity> root) {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(app, root);
		// A single RunningTaskInfo whose baseActivity is the given class replaces the task list
		// the shadow ActivityManager reports.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Sends a swing push, runs the service it starts, waits for notification 2342, checks the
	 * saved row, and then replays the notification's tap through NotifyingRedirect with Dashboard
	 * at the task root.
	 */
	@Test
	public void swingPushBecomesANotificationWhoseTapOpensTheSwing() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The message's account ids, 1001 and 2001, are the same ids saved here as the signed-in
		// user.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoggedInUser", "1001")
				.putString("LoggedInUser_ISA", "2001").commit();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.v1.v1golf2")
				.putExtra("v1_message_type", "3").putExtra("swing_id", "777").putExtra("swing_academy_id", "5")
				.putExtra("path", "777.mp4").putExtra("desc", "Driver%20lesson").putExtra("status_id", "3")
				.putExtra("instructor_id", "Sam Coach").putExtra("swing_date", "1700000000")
				.putExtra("account_id_v1ga", "1001").putExtra("account_id_isa", "2001"));
		// Idling delivers the broadcast to its receiver; Robolectric only records the service it
		// starts, so the service is built and run by hand below.
		shadowOf(Looper.getMainLooper()).idle();
		Intent wakeful = shadowOf(app).getNextStartedService();
		assertEquals(GCMService.class.getName(), wakeful.getComponent().getClassName());
		// startCommand(0, 1) calls onStartCommand with no flags and start id 1.
		Robolectric.buildService(GCMService.class, wakeful).create().startCommand(0, 1);
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification can appear after startCommand returns, so the test polls for it for up
		// to 10000 ms.
		AppStart.waitFor(() -> shadowOf(nm).getNotification(2342) != null, 10000);

		Cursor row = Rows.query("fetch_swing_swingid/777/5");
		// Driver%20lesson in the message is stored URL-decoded as Driver lesson, and the thumbnail
		// path ends in the swing id plus _A.jpg, here 777_A.jpg.
		assertEquals("Driver lesson", row.getString(row.getColumnIndexOrThrow("Description")));
		assertTrue(row.getString(row.getColumnIndexOrThrow("Thumb")).endsWith("777_A.jpg"));
		row.close();
		// getSavedIntent gives the intent held in the notification's PendingIntent, the one a tap
		// would launch.
		Intent tap = shadowOf(shadowOf(nm).getNotification(2342).contentIntent).getSavedIntent();
		// With Dashboard at the task root, the redirect must forward to PreviewActivity carrying
		// the swing and academy ids, then finish.
		taskRoot(Dashboard.class);
		Activity redirect = Robolectric.buildActivity(NotifyingRedirect.class, tap).setup().get();
		Intent opened = shadowOf(redirect).getNextStartedActivity();
		assertEquals(PreviewActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals("777", opened.getStringExtra("SwingID"));
		assertEquals("5", opened.getStringExtra("AcademyID"));
		assertTrue(redirect.isFinishing());
	}

	/**
	 * Adds a Google account and sends a registration broadcast, then waits until the server log
	 * shows c2dm_reg.asp. The id must then be in preferences and in the last registration the
	 * server received, alongside the account name.
	 */
	@Test
	public void c2dmRegistrationIsStoredAndSentWithTheAccountName() throws Exception {
		WebService service = WebService.start();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(AccountManager.get(app)).addAccount(new Account("pat.golfer@gmail.com", "com.google"));
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION").addCategory("com.v1.v1golf2")
				.putExtra("registration_id", "c2dm-id-42"));
		shadowOf(Looper.getMainLooper()).idle();
		AppStart.waitFor(() -> service.log().stream().anyMatch(l -> l.contains("c2dm_reg.asp")), 5000);

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("c2dm-id-42", prefs.getString("c2dmRgistrationKey", ""));
		// The newest registration is the last array in the list; index 1 holds the id and index 2
		// the account name.
		String[] sent = service.state().pushRegistrations.get(service.state().pushRegistrations.size() - 1);
		assertEquals("c2dm-id-42", sent[1]);
		assertEquals("pat.golfer", sent[2]);
	}

	/**
	 * With NotifyingRedirect itself at the task root and QuickFinish set, the redirect must start
	 * nothing and only finish.
	 */
	@Test
	public void quickFinishTapOnlyClosesTheRedirect() {
		taskRoot(NotifyingRedirect.class);
		Activity redirect = Robolectric.buildActivity(NotifyingRedirect.class,
				new Intent().putExtra("QuickFinish", 1).putExtra("NotifyRedirect", 1)).setup().get();
		assertNull(shadowOf(redirect).getNextStartedActivity());
		assertTrue(redirect.isFinishing());
	}
}
