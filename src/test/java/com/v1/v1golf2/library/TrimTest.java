package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class TrimTest {

	static String run(String... command) throws Exception {
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				out.append(line).append('\n');
			}
		}
		assertEquals(out.toString(), 0, p.waitFor());
		return out.toString().trim();
	}

	/** A 2-second clip, 10 frames a second, every frame a key frame, made by this machine's ffmpeg. */
	static File clip(String path) throws Exception {
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=160x120:rate=10", "-t", "2", "-g", "1",
				"-vcodec", "mpeg4", "-y", path);
		return new File(path);
	}

	static float seconds(File video) throws Exception {
		return Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()));
	}

	private static void drag(View bar, float fromX, float toX) {
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	@Test
	public void trimCutsTheChosenRangeAndOpensTheAnalyser() throws Exception {
		File video = clip(AnalyzeTest.filesDir() + "1700000001.mp4");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// As the capture screen opens it.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrimVideo.class).putExtra("fromCapture", true)
				.putExtra("Encoded_Path", video.getName()).putExtra("swing_type", 2).putExtra("desc", "Captured Video");
		ActivityController<TrimVideo> c = Robolectric.buildActivity(TrimVideo.class, intent).setup();
		TrimVideo trim = c.get();
		SurfaceView surface = (SurfaceView) trim.findViewById(R.id.surface);
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		@SuppressWarnings("unchecked")
		RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) ((ViewGroup) ((ViewGroup) trim.findViewById(R.id.frame)).getChildAt(0)).getChildAt(0);
		assertTrue(bar.getWidth() > 100);

		float ends = 14 * trim.getResources().getDisplayMetrics().density;
		float span = bar.getWidth() - 2 * ends;
		drag(bar, ends, ends + 0.25f * span);
		drag(bar, ends + span, ends + 0.75f * span);
		int start = bar.getSelectedMinValue();
		int end = bar.getSelectedMaxValue();
		assertEquals(500, start, 20);
		assertEquals(1500, end, 20);

		trim.findViewById(R.id.trimButton).performClick();
		AppStart.waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null, 30000);
		Intent next = shadowOf(trim).getNextStartedActivity();
		assertEquals(AnalyzeActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(video.getName(), next.getStringExtra("Encoded_Path"));
		assertEquals(0, next.getIntExtra("TrimFlag", -1));
		assertEquals(1000f, next.getFloatExtra("Trim_Finish", 0f), 0f);
		assertEquals((end - start) / 1000f, seconds(video), 0.15f);
		assertTrue(!new File(AnalyzeTest.filesDir() + "trim_1700000001.mp4").exists());
		c.pause().stop().destroy();
	}
}
