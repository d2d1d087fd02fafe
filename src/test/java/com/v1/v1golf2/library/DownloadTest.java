/*
 * Tests DownloadEncodedVideo and YouTubeDownloader against WebService, whose state object holds
 * the locker videos and the encoding delay. Setup mounts external storage, registers free space
 * for the files directory through ShadowStatFs, and signs a user in. Tests that need a full card
 * register the directory again with no free blocks. open inserts the swing row and starts the
 * download screen as the locker's play button does. served reads the size of the file the service
 * hands out, so each local copy is compared with it byte for byte in count.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class DownloadTest {

	private WebServiceState state;

	@Before
	public void patWithRoomOnTheCard() throws Exception {
		state = WebService.start().state();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// 100000 blocks in total, free and available; the out-of-space tests set the last two to
		// 0.
		ShadowStatFs.registerStats(AnalyzeTest.filesDir(), 100000, 100000, 100000);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").commit();
	}

	/** The locker's play button on one of Pat's swings, as LockerDetailFragment starts the download. */
	static DownloadEncodedVideo open(String id, String path, String status) {
		// The row exists before the screen starts, so it is still there after a download that
		// fails.
		Rows.insert("create_video", "SwingID", id, "Path", path, "StatusID", status, "AcademyID", "5");
		Intent m = new Intent(RuntimeEnvironment.getApplication(), DownloadEncodedVideo.class).putExtra("Path", path)
				.putExtra("SwingID", id).putExtra("Description", "Driver").putExtra("AcademyID", "5").putExtra("SwingType", 9);
		return Robolectric.buildActivity(DownloadEncodedVideo.class, m).setup().get();
	}

	private static long served(String path) {
		return new File("target/standin-store/" + path).length();
	}

	@Test
	public void aLessonIsEncodedOnTheServerThenDownloadedAndPlayed() throws Exception {
		// A lesson of Sam Coach's that just arrived in Pat's locker, in the format it was made in.
		WebServiceState.Swing lesson = new WebServiceState.Swing();
		// The owner matches LoggedInUser_ISA from setup; the .wmv path means the server must
		// encode the lesson before it can be downloaded.
		lesson.owner = "2001";
		lesson.swingId = "511";
		lesson.path = "511.wmv";
		lesson.statusId = "3";
		lesson.academy = "5";
		state.lockerVideos.add(lesson);
		DownloadEncodedVideo first = open("511", "511.wmv", "3");
		// The first open queues the swing and shows the DEV3 message. The queued row is polled for
		// because it appears only after the screen has done its work.
		AppStart.waitFor(() -> Rows.count("fetch_queued_swingid/511/5") == 1, 15000);
		assertEquals(first.getString(R.string.DEV3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Waiting out the service's encoding time means the second open finds the mp4 ready.
		Thread.sleep(state.encodeMillis);
		DownloadEncodedVideo again = open("511", "511.wmv", "3");
		AppStart.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null, 30000);
		Intent play = shadowOf(again).getNextStartedActivity();
		assertEquals(ViewVideo.class.getName(), play.getComponent().getClassName());
		// The download is stored under the swing id with .mp4 rather than the .wmv name; the
		// queued row is then gone and Downloaded_Flag is set.
		assertEquals("511.mp4", play.getStringExtra("Encoded_Path"));
		assertEquals(served("encoded/511.mp4"), new File(AnalyzeTest.filesDir() + "511.mp4").length());
		assertEquals(0, Rows.count("fetch_queued_swingid/511/5"));
		assertEquals("1", Rows.value("fetch_swing_swingid/511/5", "Downloaded_Flag"));
	}

	@Test
	public void aSwingFromTheSwingStoreOpensInTheAnalyser() throws Exception {
		// Status 0 with an .mp4 path is fetched from the SwingStore folder and opens
		// AnalyzeActivity rather than ViewVideo.
		DownloadEncodedVideo download = open("502", "502.mp4", "0");
		AppStart.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null, 30000);
		Intent analyse = shadowOf(download).getNextStartedActivity();
		assertEquals(AnalyzeActivity.class.getName(), analyse.getComponent().getClassName());
		assertEquals(served("SwingStore/502.mp4"), new File(AnalyzeTest.filesDir() + "502.mp4").length());
		assertTrue(served("SwingStore/502.mp4") > 0);
	}

	@Test
	public void aVideoThatDoesNotFitIsNotKept() throws Exception {
		// With no free or available blocks, the download must finish with storage_error, keep no
		// file, and still leave the row that open inserted.
		ShadowStatFs.registerStats(AnalyzeTest.filesDir(), 100000, 0, 0);
		DownloadEncodedVideo download = open("502", "502.mp4", "0");
		AppStart.waitFor(download::isFinishing, 30000);
		assertEquals(download.getString(R.string.storage_error), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(AnalyzeTest.filesDir() + "502.mp4").exists());
		assertEquals(1, Rows.count("fetch_swing_swingid/502/5"));
	}

	/** The YouTube screen with a link entered and Download pressed. */
	private static YouTubeDownloader downloading(String url) {
		YouTubeDownloader youTube = Robolectric.buildActivity(YouTubeDownloader.class).setup().get();
		EditText link = (EditText) youTube.findViewById(R.id.shareURL);
		link.setText(url);
		// Focus is put on the link field, as a tap on it would do, before Download is pressed.
		shadowOf(youTube).setCurrentFocus(link);
		youTube.findViewById(R.id.download_button).performClick();
		return youTube;
	}

	@Test
	public void aYouTubeVideoIsDownloadedIntoTheStoredVideos() throws Exception {
		// The id comes from the v= parameter and stops at the &, so tEmP0dr1ll names both the file
		// and the SwingID, and the row is stored with type 7.
		YouTubeDownloader youTube = downloading("https://www.youtube.com/watch?v=tEmP0dr1ll&t=5");
		AppStart.waitFor(youTube::isFinishing, 30000);
		assertEquals(served("youtube/tEmP0dr1ll.mp4"), new File(AnalyzeTest.filesDir() + "tEmP0dr1ll.mp4").length());
		assertEquals("7", Rows.value("fetch_swing_path/tEmP0dr1ll.mp4", "SwingType"));
		assertEquals("tEmP0dr1ll", Rows.value("fetch_swing_path/tEmP0dr1ll.mp4", "SwingID"));
	}

	@Test
	public void aYouTubeVideoThatDoesNotFitIsNotAddedToTheStoredVideos() throws Exception {
		ShadowStatFs.registerStats(AnalyzeTest.filesDir(), 100000, 0, 0);
		YouTubeDownloader youTube = downloading("https://www.youtube.com/watch?v=tEmP0dr1ll&t=5");
		AppStart.waitFor(youTube::isFinishing, 30000);
		assertFalse(new File(AnalyzeTest.filesDir() + "tEmP0dr1ll.mp4").exists());
		assertEquals(0, Rows.count("fetch_swing_path/tEmP0dr1ll.mp4"));
	}

	@Test
	public void aYouTubeLinkWithoutAnIdSaysSo() throws Exception {
		// An empty v= value yields no id, and the error dialog shows straight after the press,
		// with no wait.
		YouTubeDownloader youTube = downloading("https://www.youtube.com/watch?v=");
		assertEquals(youTube.getString(R.string.youtube_error_text),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
