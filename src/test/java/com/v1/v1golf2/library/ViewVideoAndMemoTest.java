/*
 * Checks two media paths under Robolectric. A model swing already on the device is handed from
 * DownloadEncodedVideo to ViewVideo and plays to its end on the shadow clock. CaptureAudioFragment
 * records a memo to <id>.pcm, writes a .caf copy when its host pauses, and deletes both on
 * request. The tests wait on asynchronous work by advancing the main looper or polling for files.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ViewVideoAndMemoTest {

	@Test
	public void aModelThatIsNotAnalysedPlaysInViewVideo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The clip is written as model5.mp4 while the intent names model5.wmv; the test expects
		// the download screen to open ViewVideo for it.
		File video = TrimTest.clip(AnalyzeTest.filesDir() + "model5.mp4");
		// The locker's play button on a model (type 4) that is already on the device.
		Intent m = new Intent(RuntimeEnvironment.getApplication(), DownloadEncodedVideo.class).putExtra("Path", "model5.wmv")
				.putExtra("SwingID", "5").putExtra("Description", "Model swing").putExtra("AcademyID", "V1GA").putExtra("SwingType", 4);
		DownloadEncodedVideo download = Robolectric.buildActivity(DownloadEncodedVideo.class, m).setup().get();
		AppStart.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null, 15000);
		Intent open = shadowOf(download).getNextStartedActivity();
		assertEquals(ViewVideo.class.getName(), open.getComponent().getClassName());

		ViewVideo view = Robolectric.buildActivity(ViewVideo.class, open).setup().get();
		VideoView player = (VideoView) view.findViewById(R.id.video_view);
		// Advancing the main looper 500 ms moves playback to about 500 ms (±50). Two more seconds
		// must reach the end, so the clip from TrimTest.clip must last no more than 2.5 s.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// The clip's own length; it plays to its end.
		assertEquals(TrimTest.seconds(video) * 1000, player.getDuration(), 1);
		assertEquals(500, player.getCurrentPosition(), 50);
		assertTrue(player.isPlaying());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(player.getDuration(), player.getCurrentPosition());
		assertFalse(player.isPlaying());
	}

	@Test
	public void voiceMemoRecordsToTheSwingAndKeepsACafCopy() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A bare FragmentActivity hosts the fragment; commitNow attaches it synchronously, so
		// startBtn exists before the first click.
		ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
		// As the preview screen's voice-memo button shows it.
		CaptureAudioFragment memo = new CaptureAudioFragment();
		Bundle args = new Bundle();
		args.putInt("ViewFeeder", 0);
		args.putString("SwingID", "1700000009");
		args.putString("AcademyID", "V1GA");
		memo.setArguments(args);
		host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, memo).commitNow();

		// The first click starts recording, and the .pcm appearing within 5 s shows samples are
		// being written. The second click stops it, and joining th waits for the recording thread
		// to finish.
		memo.startBtn.performClick();
		assertEquals(memo.getString(R.string.stop), memo.startBtn.getText().toString());
		File pcm = new File(AnalyzeTest.filesDir() + "1700000009.pcm");
		AppStart.waitFor(pcm::exists, 5000);
		memo.startBtn.performClick();
		assertEquals(memo.getString(R.string.play), memo.startBtn.getText().toString());
		memo.th.join(5000);

		// Pausing the host is what produces the .caf here, so its size is polled only after pause.
		host.pause();
		File caf = new File(AnalyzeTest.filesDir() + "1700000009.caf");
		// The 64-byte header, then every sample.
		AppStart.waitFor(() -> caf.length() == 64 + pcm.length(), 10000);
		byte[] head = new byte[4];
		try (FileInputStream in = new FileInputStream(caf)) {
			in.read(head);
		}
		assertEquals("caff", new String(head, "US-ASCII"));

		// Delete removes both the .pcm and the .caf.
		memo.delBtn.performClick();
		assertTrue(!pcm.exists() && !caf.exists());
		Files.deleteIfExists(pcm.toPath());
	}
}
