/*
 * Covers the library's data upkeep: restoring from the backup during sync, clearing the library,
 * organising old folders on first run, and recreating the storage folder when media is mounted.
 * Most tests reach their screen through confirm, which resolves a com.v1.v1golf2 action through
 * the manifest, builds that activity, answers yes on its dialog and waits up to 15 s for it to
 * finish. Results are then read back through Rows, the shared preferences and the files directory
 * that files() names.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class DataToolsTest {

	/**
	 * Each test gets a fresh application from Robolectric, so these fields start from an empty
	 * state every time.
	 */
	private final V1GolfLib app = (V1GolfLib) RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

	private File files() {
		// The files folder under the app's storage directory, where the tests place videos and
		// where the backup named v1android is read from.
		return new File(app.getStorageDirectory() + "/v1golf/Android/data/com.v1.v1golf2/files");
	}

	private static File write(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		// Creates the folder first, writes size zero bytes, and returns the file so the caller can
		// set its time.
		return Files.write(new File(dir, name).toPath(), new byte[size]).toFile();
	}

	/** Opens the screen behind a Settings entry (an action the manifest routes) and answers yes. */
	@SuppressWarnings("unchecked")
	private void confirm(String action) throws Exception {
		Intent intent = new Intent().setAction("com.v1.v1golf2." + action);
		// The manifest chooses the target class; the test knows only the action.
		String target = app.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
		final Activity screen = Robolectric.buildActivity((Class<Activity>) Class.forName(target), intent).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppStart.waitFor(screen::isFinishing, 15000);
	}

	@Test
	public void syncRestoresTheBackupAndAddsTheVideoFilesItLacks() throws Exception {
		Rows.insert("create_video", "SwingID", "777", "Path", "777.mp4");
		// 777 is inserted before the backup and 888 after it, so restoring must bring back 777 and
		// drop 888.
		app.backupDatabase();
		Rows.insert("create_video", "SwingID", "888", "Path", "888.mp4");
		// The last-modified time is in milliseconds, and sync stores it as seconds: 1600000000000
		// ms becomes "1600000000".
		write(files(), "swing01.3gp", 10).setLastModified(1600000000000L);

		confirm("SyncData");

		assertEquals(1, Rows.count("fetch_swing_swingid/777/5"));
		assertEquals(0, Rows.count("fetch_swing_swingid/888/5"));
		assertEquals("2", Rows.value("fetch_swing_path/swing01.3gp", "SwingType"));
		assertEquals("13", Rows.value("fetch_swing_path/swing01.3gp", "Organize"));
		assertEquals("1600000000", Rows.value("fetch_swing_path/swing01.3gp", "Date"));
	}

	@Test
	public void clearEmptiesTheLibraryAndResetsTheHashes() throws Exception {
		Rows.insert("create_video", "SwingID", "777");
		Rows.insert("create_video", "SwingID", "778", "SwingType", "2");
		Rows.insert("create_queued", "MediaID", "1", "Path", "1.wmv", "SwingID", "1", "SwingType", "9",
				"AcademyID", "5", "Description", "");
		// Values other than the defaults, so the reset to 0 and true can be seen.
		prefs.edit().putInt("lockerHash", 123).putBoolean("lockerChanged", false).commit();
		File video = write(files(), "old.3gp", 10);

		confirm("ClearData");

		assertEquals(0, Rows.count("fetch_all_video/1001/2001"));
		assertEquals(0, Rows.count("fetch_recent_queued"));
		assertEquals(0, prefs.getInt("lockerHash", -1));
		assertTrue(prefs.getBoolean("lockerChanged", false));
		assertFalse(video.exists());
	}

	@Test
	public void firstDashboardOrganizesTheVideosFromTheOldFolders() throws Exception {
		WebService.start();
		Rows.insert("create_video", "SwingID", "777");
		// One file in the old external-storage folder and one already in files(), with distinct
		// sizes so each can be found by its length afterwards.
		File oldFolder = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.v1.v1golf2/files");
		write(oldFolder, "old1.3gp", 4000);
		File lost = write(files(), "lost.3gp", 3000);

		Activity dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		Intent organize = shadowOf(dashboard).getNextStartedActivity();
		while (!organize.getComponent().getClassName().equals(MergeData2.class.getName())) {
			organize = shadowOf(dashboard).getNextStartedActivity(); // past the intro, started after it
		}
		final Activity merge = Robolectric.buildActivity(MergeData2.class, organize).setup().get();
		AppStart.waitFor(merge::isFinishing, 15000);

		assertTrue(prefs.getBoolean("OrganizedData", false));
		assertEquals(4000, new File(files(), "old1.3gp").length());
		assertEquals("2", Rows.value("fetch_swing_path/old1.3gp", "SwingType"));
		assertEquals(3000, lost.length());
		assertEquals("2", Rows.value("fetch_swing_path/lost.3gp", "SwingType"));
	}

	@Test
	public void mountedMediaBringsBackTheStorageFolder() throws Exception {
		File folder = files();
		// Deletes the folder's parent and everything under it, deepest paths first, since a
		// directory can only be removed once it is empty.
		Files.walk(folder.getParentFile().toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile)
				.forEach(File::delete);
		assertFalse(folder.exists());

		// The system's broadcast names the volume (file: data); Robolectric matches manifest receivers by
		// action only, so here it goes without.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED));
		// Idling the main looper delivers the broadcast to the manifest receiver.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(folder.isDirectory());
	}

	@Test
	public void syncGoesPastAShortFileNameAndAddsTheVideos() throws Exception {
		// A file named just tmp, with no extension, sits next to a real video; sync must go past
		// it and still add swing02.3gp.
		write(files(), "tmp", 10);
		write(files(), "swing02.3gp", 10).setLastModified(1600000000000L);

		confirm("SyncData");

		assertEquals("2", Rows.value("fetch_swing_path/swing02.3gp", "SwingType"));
		assertEquals("1600000000", Rows.value("fetch_swing_path/swing02.3gp", "Date"));
	}

	@Test
	public void syncThatCannotReadTheBackupSaysSo() throws Exception {
		// The backup's name is taken by a folder, which cannot be read as the database.
		new File(files(), "v1android").mkdirs();

		// The sync screen still finishes after the failed read; the error toast is the only sign
		// of it.
		confirm("SyncData");

		assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast());
	}
}
