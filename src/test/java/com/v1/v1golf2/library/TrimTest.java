/*
 * Helpers for the capture and import tests. run executes a command and fails unless it exits with
 * 0, clip makes a test video with ffmpeg, and seconds reads a file's duration with ffprobe.
 * trimAndAnalyse drives TrimVideo: it reports the surface as created so the range bar is built,
 * drags both ends inward by a quarter, and trims. It then checks that the file holds the shorter
 * cut and steps the analyser through every frame, comparing its size and frame count with
 * ffprobe's.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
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
import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The trim screen's job, which the capture and import tests end with, and the tests' ffmpeg helpers. */
public class TrimTest {

	static String run(String... command) throws Exception {
		// Merging stderr puts a failing command's message into the assertion text. The output is
		// read fully before waitFor, so the process cannot stall on a full pipe.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		StringBuilder out = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;) {
				out.append(line).append('\n');
			}
		}
		assertEquals(out.toString(), 0, p.waitFor());
		// Trimmed so that a single value, such as a duration, parses directly.
		return out.toString().trim();
	}

	/** A 2-second clip, 10 frames a second, every frame a key frame, made by this machine's ffmpeg. */
	static File clip(String path) throws Exception {
		return clip(path, "160x120", 2);
	}

	static File clip(String path, String size, int seconds) throws Exception {
		// testsrc at 10 frames a second with -g 1 makes every frame a key frame, so a 2-second
		// clip has 20 frames.
		run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "testsrc=size=" + size + ":rate=10", "-t", "" + seconds, "-g", "1",
				"-vcodec", "mpeg4", "-y", path);
		return new File(path);
	}

	static float seconds(File video) throws Exception {
		// csv=p=0 prints the bare duration in seconds, for example 2.000000.
		return Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video.getPath()));
	}

	/**
	 * A three-event gesture at half the bar's height: down at fromX, a move to the midpoint 10 ms
	 * later, and up at toX at 20 ms.
	 */
	private static void drag(View bar, float fromX, float toX) {
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, y, 0));
	}

	/** The trim screen's range bar, once its surface is there and the clip's length is set. */
	static RangeSeekBar<Integer> bar(TrimVideo trim) {
		SurfaceView surface = (SurfaceView) trim.findViewById(R.id.surface);
		// Each callback on the fake holder is told the surface exists; idling 100 ms then lets
		// posted work run before the bar is read.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		@SuppressWarnings("unchecked")
		RangeSeekBar<Integer> bar = (RangeSeekBar<Integer>) ((ViewGroup) ((ViewGroup) trim.findViewById(R.id.frame)).getChildAt(0)).getChildAt(0);
		return bar;
	}

	/**
	 * TrimVideo as the capture and import screens open it: its bar spans the clip's own length, the middle half is
	 * cut out into the file, and the analyser shows the cut clip: its size, and each of its frames in turn.
	 */
	static void trimAndAnalyse(Intent intent) throws Exception {
		File video = new File(AnalyzeTest.filesDir() + intent.getStringExtra("Encoded_Path"));
		ActivityController<TrimVideo> c = Robolectric.buildActivity(TrimVideo.class, intent).setup();
		TrimVideo trim = c.get();
		RangeSeekBar<Integer> bar = bar(trim);
		assertTrue(bar.getWidth() > 100);
		// Before any drag, the max thumb sits at the clip's length in ms, e.g. 2000 for a 2-second
		// clip, within 1 ms of ffprobe's duration.
		int length = bar.getSelectedMaxValue();
		assertEquals(seconds(video) * 1000, length, 1);

		// The thumbs sit 14dp in from each end, so the usable span is the width minus both
		// margins. For a 2000 ms clip the drags should select about 500 to 1500 ms, within
		// length/50 = 40 ms.
		float ends = 14 * trim.getResources().getDisplayMetrics().density;
		float span = bar.getWidth() - 2 * ends;
		drag(bar, ends, ends + 0.25f * span);
		drag(bar, ends + span, ends + 0.75f * span);
		int start = bar.getSelectedMinValue();
		int end = bar.getSelectedMaxValue();
		assertEquals(length / 4, start, length / 50);
		assertEquals(length * 3 / 4, end, length / 50);

		trim.findViewById(R.id.trimButton).performClick();
		AppStart.waitFor(() -> shadowOf(trim).peekNextStartedActivity() != null, 30000);
		Intent next = shadowOf(trim).getNextStartedActivity();
		assertEquals(AnalyzeActivity.class.getName(), next.getComponent().getClassName());
		// The cut replaces the original under the same name, and the trim_ file is gone. The new
		// duration equals end minus start within 0.15 s.
		assertEquals(video.getName(), next.getStringExtra("Encoded_Path"));
		assertEquals(0, next.getIntExtra("TrimFlag", -1));
		assertEquals(1000f, next.getFloatExtra("Trim_Finish", 0f), 0f);
		assertEquals((end - start) / 1000f, seconds(video), 0.15f);
		assertFalse(new File(AnalyzeTest.filesDir() + "trim_" + video.getName()).exists());
		c.pause().stop().destroy();

		// ffprobe prints width, height, the counted packets and, when present, a rotation; a
		// rotation that is not a multiple of 180 swaps width and height.
		String[] probe = run("ffprobe", "-v", "error", "-select_streams", "v:0", "-count_packets", "-show_entries",
				"stream=width,height,nb_read_packets:stream_side_data=rotation", "-of", "csv=p=0", video.getPath()).split(",");
		boolean turned = probe.length > 3 && Integer.parseInt(probe[3]) % 180 != 0;
		AnalyzeActivity a = AnalyzeTest.analyser(next).get();
		int block = AnalyzeActivity.movie[0].block;
		assertEquals(Integer.parseInt(probe[turned ? 1 : 0]), AnalyzeActivity.getMovieWidth(block));
		assertEquals(Integer.parseInt(probe[turned ? 0 : 1]), AnalyzeActivity.getMovieHeight(block));
		int frames = 0;
		int[] first = pixels();
		// Steps forward until the position stops rising; starting at -1 makes the first frame
		// count, and the total must equal the packet count.
		for (float at = -1; AnalyzeActivity.getPosition(block) > at; frames++) {
			at = AnalyzeActivity.getPosition(block);
			a.findViewById(R.id.analyze_step_forward).performClick();
		}
		assertEquals(Integer.parseInt(probe[2]), frames);
		// The final frame must differ from the first, which shows that the steps changed the
		// picture.
		assertFalse(Arrays.equals(first, pixels()));
	}

	/**
	 * Copies the bitmap shown by the first movie into a flat pixel array, row by row.
	 */
	private static int[] pixels() {
		Bitmap shown = AnalyzeActivity.movie[0].getBitmapImage();
		int[] p = new int[shown.getWidth() * shown.getHeight()];
		shown.getPixels(p, 0, shown.getWidth(), 0, 0, shown.getWidth(), shown.getHeight());
		return p;
	}
}
