/*
 * Exercises the locker refresh and the upload screen against the local WebService, reading results
 * from the app's content provider through Rows and from the default shared preferences. loggedIn
 * must run before openLocker so the refresh is made for that account. openLocker sets the
 * lockerChanged flag before building LockerActivity so the screen refreshes. Waits go through
 * AppStart.waitFor because the refresh runs in the background. The failure cases read the error
 * through errorShown and check that the locally inserted row survives.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class LockerTaskTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private void loggedIn(String v1ga, String isa) {
		prefs.edit().putString("LoggedInUser", v1ga).putString("LoggedInUser_ISA", isa).commit();
	}

	/** The locker screen refreshes when the locker is flagged as changed. */
	private void openLocker() {
		prefs.edit().putBoolean("lockerChanged", true).commit();
		Robolectric.buildActivity(LockerActivity.class).setup();
	}

	private String errorShown() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Null while no alert dialog has been shown, which keeps a waitFor comparing against it
		// polling.
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void refreshFillsTheLockerAndPrunesWhatTheServerDropped() throws Exception {
		WebService.start();
		loggedIn("1003", "2003"); // Robin (seeded): swings 501 (analysed), 502 (unbilled), 503 (archived), 504 (assigned)
		// Swing 999 exists only locally and the server list lacks it, so a refresh that prunes
		// must delete it; the wait below watches for that.
		Rows.insert("create_video", "SwingID", "999", "Path", "999.mp4", "AccountID", "1003", "AccountID_ISA", "2003");
		// Swing 502 is stored locally with a plain description, so the later assertion shows the
		// refresh rewrote it as "7 iron [Unbilled]".
		Rows.insert("create_video", "SwingID", "502", "Path", "502.mp4", "Description", "7 iron", "AccountID", "1003",
				"AccountID_ISA", "2003");

		openLocker();
		AppStart.waitFor(() -> Rows.count("fetch_swing_swingid/999/5") == 0, 15000);

		assertEquals("3", Rows.value("fetch_swing_swingid/501/5", "StatusID"));
		assertTrue(Rows.value("fetch_swing_swingid/501/5", "Thumb").endsWith("501_A.jpg"));
		assertEquals("7 iron [Unbilled]", Rows.value("fetch_swing_swingid/502/5", "Description"));
		// The archived swing is not kept in the local table after the refresh.
		assertEquals(0, Rows.count("fetch_swing_swingid/503/5"));
	}

	@Test
	public void unreachableOrGarbledLockerKeepsTheRowsAndSaysSo() throws Exception {
		loggedIn("1003", "2003");
		Rows.insert("create_video", "SwingID", "999", "Path", "999.mp4");
		final String error = app.getString(R.string.Drills4);
		WebService.stop();
		try {
			openLocker();
			// With the service stopped, the wait ends only when the latest alert shows the
			// R.string.Drills4 text.
			AppStart.waitFor(() -> error.equals(errorShown()), 15000);
			assertEquals(1, Rows.count("fetch_swing_swingid/999/5"));

			// Clears the first error dialog so the next wait can only pass on a new one.
			ShadowAlertDialog.reset();
			// Second round: the service is up again, but one locker video's statusId is set to a
			// word, the garbled reply of the test name; the same error must show and row 999 must
			// remain.
			WebService.start().state().lockerVideoByPath("501.wmv").statusId = "analysed";
			openLocker();
			AppStart.waitFor(() -> error.equals(errorShown()), 15000);
			assertEquals(1, Rows.count("fetch_swing_swingid/999/5"));
		} finally {
			// Stops the service even when an assertion fails, so it is not left running.
			WebService.stop();
		}
	}

	@Test
	public void uploadScreenClosesOnceTheLockerHashIsRefreshed() throws Exception {
		WebService.start();
		loggedIn("1001", "2001");
		for (String file : new String[] {"swing01.3gp", "swing01.jpg"}) {
			// Writes both the video and its .jpg into the files directory, where the upload screen
			// is pointed by the Path extra.
			Files.write(new File(AnalyzeTest.filesDir() + file).toPath(), "swing".getBytes("US-ASCII"));
		}
		final Activity upload = Robolectric.buildActivity(UploadVideo.class, new Intent(app, UploadVideo.class)
				.putExtra("Path", "swing01.3gp").putExtra("Description", "Range day").putExtra("AssignAcademy", "V1GA")
				.putExtra("AssignInstructor", "-1").putExtra("AssignName", "V1 Golf Academy")
				.putExtra("AssignInstructorName", "")).setup().get();
		// The upload screen finishes itself, and the wait allows 20 seconds for that.
		AppStart.waitFor(upload::isFinishing, 20000);

		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = new URL("https://secure.swingcoach.example/android/xml_locker2.asp?V1GA_AccountID=1001"
				+ "&ISA_AccountID=2001").openStream()) {
			in.transferTo(body);
		}
		// The stored lockerHash must equal String.hashCode of the locker reply for the same
		// account, fetched here directly; 0 is the default when the key is absent, so a missing
		// value fails.
		assertEquals(new String(body.toByteArray()).hashCode(), prefs.getInt("lockerHash", 0));
	}
}
