package com.v1.v1golf2.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnalyzeTest {

	static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF};

	static String filesDir() {
		V1GolfLib app = (V1GolfLib) RuntimeEnvironment.getApplication();
		String dir = app.getStorageDirectory() + "/v1golf/Android/data/" + app.getPackageName() + "/files/";
		new File(dir).mkdirs();
		return dir;
	}

	/** A video file the platform's decoder (its shadow) reads as 5 frames of 0.1 s, each one colour. */
	static String video(String name) throws Exception {
		String path = filesDir() + name;
		try (FileOutputStream out = new FileOutputStream(path)) {
			out.write(new byte[] {1});
		}
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "500");
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "5");
		for (int i = 0; i < COLOURS.length; i++) {
			Bitmap frame = Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888);
			frame.eraseColor(COLOURS[i]);
			ShadowMediaMetadataRetriever.addFrame(path, i * 100000L, frame);
		}
		return name;
	}

	static ActivityController<AnalyzeActivity> analyser(Intent intent) {
		ActivityController<AnalyzeActivity> c = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static Intent opening(String name) {
		// As DownloadEncodedVideo opens a swing of the locker.
		return new Intent(RuntimeEnvironment.getApplication(), AnalyzeActivity.class).putExtra("swing_type", 2)
				.putExtra("Path", name).putExtra("Encoded_Path", name).putExtra("desc", "Driver").putExtra("academy", "V1GA")
				.putExtra("TrimOrientation", 0).putExtra("swing_id", "77");
	}

	static int shownColour() {
		return AnalyzeActivity.movie[0].getBitmapImage().getPixel(5, 5);
	}

	private static void touch(MovieView view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	@Test
	public void opensStepsAndKeepsADrawingInItsEtcFile() throws Exception {
		String name = video("swing1.mp4");
		ActivityController<AnalyzeActivity> c = analyser(opening(name));
		AnalyzeActivity a = c.get();
		assertNotEquals(0, AnalyzeActivity.movie[0].block);
		assertEquals(COLOURS[0], shownColour());

		a.findViewById(R.id.analyze_step_forward).performClick();
		a.findViewById(R.id.analyze_step_forward).performClick();
		assertEquals(COLOURS[2], shownColour());
		assertEquals(0.2f, AnalyzeActivity.getPosition(AnalyzeActivity.movie[0].block), 0.001f);
		a.findViewById(R.id.analyze_step_back).performClick();
		assertEquals(COLOURS[1], shownColour());

		// A straight stroke becomes a line.
		MovieView movie = AnalyzeActivity.movie[0];
		touch(movie, MotionEvent.ACTION_DOWN, 40, 60);
		for (int i = 1; i <= 8; i++) {
			touch(movie, MotionEvent.ACTION_MOVE, 40 + 25 * i, 60 + 12 * i);
		}
		touch(movie, MotionEvent.ACTION_UP, 240, 156);
		c.pause().stop().destroy();

		File etc = new File(filesDir() + "swing1.etc");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(etc))) {
			assertEquals(0x56323031, in.readLong());
			assertEquals(0x5A4F4F4D, in.readLong());
			for (int i = 0; i < 2; i++) {
				in.readBoolean();
				in.readFloat();
				in.readFloat();
				in.readFloat();
				in.readBoolean();
			}
			assertEquals(0x44524157, in.readLong());
			assertEquals(1, in.readLong());
			assertEquals(DrawObject.Tool.kToolLine.ordinal(), in.readInt());
			assertEquals(1, in.readInt()); // red, the analyser's first colour
			assertEquals(2, in.readInt());
		}
		byte[] saved = Files.readAllBytes(etc.toPath());
		analyser(opening(name)).pause().stop().destroy();
		assertArrayEquals(saved, Files.readAllBytes(etc.toPath()));
	}

	@Test
	public void compareOpensTheFirstSwingBesideThisOne() throws Exception {
		String first = video("first.mp4");
		String second = video("second.mp4");
		AnalyzeActivity a = analyser(opening(first)).get();
		a.findViewById(R.id.analyze_compare).performClick();
		assertTrue(a.isFinishing());
		assertEquals(first, PreferenceManager.getDefaultSharedPreferences(a).getString("Compare_FirstSwing", ""));

		analyser(opening(second));
		assertEquals(AnalyzeActivity.CompareMode.kCompareSxS, AnalyzeActivity.nCompareMode);
		assertNotEquals(0, AnalyzeActivity.movie[0].block);
		assertNotEquals(0, AnalyzeActivity.movie[1].block);
		assertTrue(AnalyzeActivity.movie[0].moviePath.endsWith(first));
		assertTrue(AnalyzeActivity.movie[1].moviePath.endsWith(second));
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("Compare_FirstSwing", "x"));
	}

	@Test
	public void aFileThatDoesNotOpenClosesTheAnalyserWithAMessage() throws Exception {
		String path = filesDir() + "broken.mp4";
		Files.write(new File(path).toPath(), new byte[] {0});
		AnalyzeActivity a = analyser(opening("broken.mp4")).get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.analyze_open_error), ShadowToast.getTextOfLatestToast());
	}
}
