/*
 * Tests the swing analyser, AnalyzeActivity, on clips that ffmpeg writes so that every frame is
 * filled with one known colour, which lets the shown frame be read back from a single pixel.
 * video() writes a clip into filesDir(), and opening() or fromLocker() builds the intent that
 * opens it. analyser() builds the activity and drains the main looper. Checks read
 * AnalyzeActivity's static fields (movie, drawTool, trim positions, compare mode) directly, so
 * each check must follow the analyser() call it is about. A drawing is checked in the .etc file
 * the analyser writes when it closes.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.view.KeyEvent;
import android.view.View;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.io.File;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class AnalyzeTest {

	/**
	 * Frame i of every clip from video() is filled with COLOURS[i], so there are as many frames as
	 * entries; index 0 is the source's own colour.
	 */
	static final int[] COLOURS = {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00, 0xFF00FFFF};

	/**
	 * The directory is created if needed, so both ffmpeg and the app can write there; the trailing
	 * slash lets callers append a bare file name.
	 */
	static String filesDir() {
		V1GolfLib app = (V1GolfLib) RuntimeEnvironment.getApplication();
		String dir = app.getStorageDirectory() + "/v1golf/Android/data/" + app.getPackageName() + "/files/";
		new File(dir).mkdirs();
		return dir;
	}

	/** A clip made by this machine's ffmpeg: 5 frames of 0.1 s, 32x24, each one colour, key frames 0, 2 and 4. */
	static String video(String name) throws Exception {
		// 10 frames per second for 0.5 s gives 5 frames of the base colour. Each drawbox fills the
		// whole frame with COLOURS[i] only on frame n == i; for example, i = 1 appends
		// ",drawbox=c=0x00FF00:t=fill:enable=eq(n\,1)". The escaped comma keeps eq's comma from
		// splitting the filter chain, and the mask drops alpha to leave six hex digits.
		StringBuilder graph = new StringBuilder("color=0xFF0000:s=32x24:r=10:d=0.5");
		for (int i = 1; i < COLOURS.length; i++) {
			graph.append(String.format(",drawbox=c=0x%06X:t=fill:enable=eq(n\\,%d)", COLOURS[i] & 0xFFFFFF, i));
		}
		// -q:v 1 asks for the finest quantiser so colours survive encoding, -g 2 puts a key frame
		// every two frames (0, 2 and 4), and -y overwrites an earlier clip of the same name.
		TrimTest.run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", graph.toString(), "-c:v", "mpeg4", "-q:v", "1", "-g", "2", "-y", filesDir() + name);
		return name;
	}

	static ActivityController<AnalyzeActivity> analyser(Intent intent) {
		ActivityController<AnalyzeActivity> c = Robolectric.buildActivity(AnalyzeActivity.class, intent).setup();
		// Idling runs whatever the activity posted during setup, so callers see it fully opened.
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	static Intent opening(String name) {
		// As DownloadEncodedVideo opens a swing of the locker.
		return new Intent(RuntimeEnvironment.getApplication(), AnalyzeActivity.class).putExtra("swing_type", 2)
				.putExtra("Path", name).putExtra("Encoded_Path", name).putExtra("desc", "Driver").putExtra("academy", "V1GA")
				.putExtra("TrimOrientation", 0).putExtra("swing_id", "77");
	}

	/** Which of COLOURS the analyser shows; the pixel is that colour, give or take the codec's rounding. */
	static int shownFrame() {
		// The pixel at (5, 5) is matched to the nearest entry of COLOURS. For example, 0xFFFC0203
		// is 3 + 2 + 3 = 8 from red, so the result is 0. The check fails, showing the pixel in
		// hex, if even the nearest colour is 48 or more away.
		int c = AnalyzeActivity.movie[0].getBitmapImage().getPixel(5, 5);
		int best = 0;
		for (int i = 0; i < COLOURS.length; i++) {
			if (distance(c, COLOURS[i]) < distance(c, COLOURS[best])) {
				best = i;
			}
		}
		assertTrue(Integer.toHexString(c), distance(c, COLOURS[best]) < 48);
		return best;
	}

	private static int distance(int a, int b) {
		// Sum of the absolute differences of the red, green and blue bytes; alpha is ignored, so
		// the result runs from 0 to 765.
		return Math.abs((a >> 16 & 255) - (b >> 16 & 255)) + Math.abs((a >> 8 & 255) - (b >> 8 & 255)) + Math.abs((a & 255) - (b & 255));
	}

	private static void touch(MovieView view, int action, float x, float y) {
		// Down time and event time are both now, with no meta state, which is enough for a
		// single-pointer stroke.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/** The locker's Analyze button on a captured swing: DownloadEncodedVideo opens what it holds. */
	static Intent fromLocker(String name) {
		// Storage must read as mounted for DownloadEncodedVideo to reach the file; SwingID is the
		// name before its first dot, so "swing1.mp4" gives "swing1".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent m = new Intent(RuntimeEnvironment.getApplication(), DownloadEncodedVideo.class).putExtra("Path", name)
				.putExtra("SwingID", name.substring(0, name.indexOf('.'))).putExtra("Description", "Driver")
				.putExtra("AcademyID", "V1GA").putExtra("SwingType", 2);
		DownloadEncodedVideo download = Robolectric.buildActivity(DownloadEncodedVideo.class, m).setup().get();
		AppStart.waitFor(() -> shadowOf(download).peekNextStartedActivity() != null, 15000);
		return shadowOf(download).getNextStartedActivity();
	}

	/**
	 * A clip opened from the locker steps frame by frame or by key frames, and a straight stroke
	 * drawn on it is saved as one red line in the .etc file, which a reopen without changes leaves
	 * exactly as it was.
	 */
	@Test
	public void opensStepsAndKeepsADrawingInItsEtcFile() throws Exception {
		String name = video("swing1.mp4");
		Intent open = fromLocker(name);
		assertEquals(AnalyzeActivity.class.getName(), open.getComponent().getClassName());
		ActivityController<AnalyzeActivity> c = analyser(open);
		AnalyzeActivity a = c.get();
		// A non-zero block means the clip opened.
		assertNotEquals(0, AnalyzeActivity.movie[0].block);
		assertEquals(0, shownFrame());

		// Two steps of 0.1 s each go from frame 0 to frame 2, at position 0.2 s.
		a.findViewById(R.id.analyze_step_forward).performClick();
		a.findViewById(R.id.analyze_step_forward).performClick();
		assertEquals(2, shownFrame());
		assertEquals(0.2f, AnalyzeActivity.getPosition(AnalyzeActivity.movie[0].block), 0.001f);
		a.findViewById(R.id.analyze_step_back).performClick();
		assertEquals(1, shownFrame());
		// KF: steps go from key frame to key frame of the clip (0, 2 and 4).
		((ToggleButton) a.findViewById(R.id.analyze_keyframes)).setChecked(true);
		a.findViewById(R.id.analyze_step_forward).performClick();
		assertEquals(2, shownFrame());
		a.findViewById(R.id.analyze_step_forward).performClick();
		assertEquals(4, shownFrame());
		((ToggleButton) a.findViewById(R.id.analyze_keyframes)).setChecked(false);

		// A straight stroke becomes a line.
		MovieView movie = AnalyzeActivity.movie[0];
		// The stroke moves in eight equal steps of (25, 12) from (40, 60), so every point lies on
		// one line; the eighth move, (240, 156), is where the finger lifts.
		touch(movie, MotionEvent.ACTION_DOWN, 40, 60);
		for (int i = 1; i <= 8; i++) {
			touch(movie, MotionEvent.ACTION_MOVE, 40 + 25 * i, 60 + 12 * i);
		}
		touch(movie, MotionEvent.ACTION_UP, 240, 156);
		// The .etc file is read only after destroy, which is when the analyser has written it.
		c.pause().stop().destroy();

		File etc = new File(filesDir() + "swing1.etc");
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(etc))) {
			// Two fixed header values open the file; the two records of five fields after them are
			// read past unchecked, and the drawing section follows with a count of 1 and the
			// line's fields.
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
		// Opening and closing again without changes must write back the same bytes, so loading and
		// saving round-trip.
		byte[] saved = Files.readAllBytes(etc.toPath());
		analyser(open).pause().stop().destroy();
		assertArrayEquals(saved, Files.readAllBytes(etc.toPath()));
	}

	@Test
	public void compareOpensTheFirstSwingBesideThisOne() throws Exception {
		String first = video("first.mp4");
		String second = video("second.mp4");
		AnalyzeActivity a = analyser(opening(first)).get();
		// Compare closes this analyser and keeps the path of the first swing under
		// Compare_FirstSwing.
		a.findViewById(R.id.analyze_compare).performClick();
		assertTrue(a.isFinishing());
		assertEquals(first, PreferenceManager.getDefaultSharedPreferences(a).getString("Compare_FirstSwing", ""));

		// With that path stored, opening a second swing shows the two side by side, the first in
		// movie[0] and this one in movie[1].
		analyser(opening(second));
		assertEquals(AnalyzeActivity.CompareMode.kCompareSxS, AnalyzeActivity.nCompareMode);
		assertNotEquals(0, AnalyzeActivity.movie[0].block);
		assertNotEquals(0, AnalyzeActivity.movie[1].block);
		assertTrue(AnalyzeActivity.movie[0].moviePath.endsWith(first));
		assertTrue(AnalyzeActivity.movie[1].moviePath.endsWith(second));
		// The default "x" shows that the key was overwritten with an empty string and not simply
		// left unset.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("Compare_FirstSwing", "x"));
	}

	@Test
	public void aFileThatDoesNotOpenClosesTheAnalyserWithAMessage() throws Exception {
		String path = filesDir() + "broken.mp4";
		// A single zero byte cannot be decoded as a video.
		Files.write(new File(path).toPath(), new byte[] {0});
		AnalyzeActivity a = analyser(opening("broken.mp4")).get();
		assertTrue(a.isFinishing());
		assertEquals(a.getString(R.string.analyze_open_error), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The tool picker opens with the current tool selected; leaving it with Back keeps the line
	 * tool, and tapping the third cell picks the box tool.
	 */
	@Test
	public void toolsPickerBackKeepsTheToolAndATapChangesIt() throws Exception {
		AnalyzeActivity a = analyser(opening(video("swing2.mp4"))).get();
		a.findViewById(R.id.analyze_tools).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
		// Index 0 is the tool the analyser starts with.
		assertEquals(0, asked.intent.getIntExtra("selected", -1));

		Tools_PopUp back = Robolectric.buildActivity(Tools_PopUp.class, asked.intent).setup().get();
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The picker's result code is handed to the analyser as if the picker had returned it.
		shadowOf(a).receiveResult(asked.intent, shadowOf(back).getResultCode(), null);
		assertEquals(DrawObject.Tool.kToolLine, AnalyzeActivity.drawTool);

		Tools_PopUp tap = Robolectric.buildActivity(Tools_PopUp.class, asked.intent).setup().get();
		GridView tools = (GridView) tap.findViewById(R.id.myGrid);
		// getView builds the third cell directly, so its click runs without the grid being laid
		// out.
		tools.getAdapter().getView(2, null, tools).performClick();
		shadowOf(a).receiveResult(asked.intent, shadowOf(tap).getResultCode(), null);
		assertEquals(DrawObject.Tool.kToolBox, AnalyzeActivity.drawTool);
	}

	/**
	 * Trim extras from TrimVideo are in thousandths of the clip: 200 and 600 of 0.5 s give 0.1 s
	 * and 0.3 s. TrimFlag 1 with no range covers 0 to 0.5 s.
	 */
	@Test
	public void trimRangesArriveInThousandthsAndAMissingFinishIsTheWholeClip() throws Exception {
		String name = video("swing3.3gp");
		// As TrimVideo hands on an uncut 3gp: 200..600 thousandths of 0.5 s.
		AnalyzeActivity a = analyser(opening(name).putExtra("TrimFlag", 2).putExtra("ForceTrim", true)
				.putExtra("Trim_Start", 200f).putExtra("Trim_Finish", 600f)).get();
		assertEquals(1, AnalyzeActivity.nTrimMode);
		assertEquals(0.1f, AnalyzeActivity.trimStartPos, 0.001f);
		assertEquals(0.3f, AnalyzeActivity.trimEndPos, 0.001f);
		// The clip opens at the trim start.
		assertEquals(0.1f, AnalyzeActivity.getPosition(AnalyzeActivity.movie[0].block), 0.001f);
		// Stepping sets the start point shown, which cannot pass the end.
		a.findViewById(R.id.analyze_step_forward).performClick();
		assertEquals(0.2f, AnalyzeActivity.trimStartPos, 0.001f);
		a.findViewById(R.id.analyze_trim_done).performClick();
		assertEquals(0, AnalyzeActivity.nTrimMode);
		// Three steps of 0.1 s from 0.2 would reach 0.5; the position stops at 0.3, the end of the
		// trim.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.analyze_step_forward).performClick();
		}
		assertEquals(0.3f, AnalyzeActivity.getPosition(AnalyzeActivity.movie[0].block), 0.001f);

		// As the stored list's "trim in the analyser" opens it: no range given.
		analyser(opening(name).putExtra("TrimFlag", 1));
		assertEquals(0f, AnalyzeActivity.trimStartPos, 0.001f);
		assertEquals(0.5f, AnalyzeActivity.trimEndPos, 0.001f);
	}

	/**
	 * The view's bounds in screen coordinates: its location on screen plus its width and height.
	 */
	static Rect onScreen(View v) {
		int[] at = new int[2];
		v.getLocationOnScreen(at);
		return new Rect(at[0], at[1], at[0] + v.getWidth(), at[1] + v.getHeight());
	}

	/**
	 * Checks that the position readout, plain and in trim mode, is drawn clear of the title, menu,
	 * tools, trim bar and controls, and ends with the expected time.
	 */
	@Test
	public void positionAndTrimDigitsShowClearOfTheTitleAndButtons() throws Exception {
		String name = video("swing5.3gp");
		// The second intent trims to 600 thousandths of 0.5 s, so its end shows as 0.30.
		for (Intent open : new Intent[] {opening(name), opening(name).putExtra("TrimFlag", 2).putExtra("Trim_Finish", 600f)}) {
			AnalyzeActivity a = analyser(open).get();
			TextView digits = AnalyzeActivity.movie[0].viewDigits;
			Layout text = digits.getLayout();
			Rect at = onScreen(digits);
			int x = at.left + digits.getTotalPaddingLeft(), y = at.top + digits.getTotalPaddingTop();
			// Starting from an inverted rectangle (left at the right edge, right at the left edge)
			// lets the min and max below take the first line's extent directly.
			Rect shown = new Rect(at.right, y, at.left, y + text.getHeight());
			for (int i = 0; i < text.getLineCount(); i++) {
				// Line offsets are measured from the text origin, which lies inside the padding,
				// so only the drawn characters count and not the whole view.
				shown.left = Math.min(shown.left, x + (int) text.getLineLeft(i));
				shown.right = Math.max(shown.right, x + (int) text.getLineRight(i));
			}
			for (int id : new int[] {R.id.analyze_title, R.id.analyze_menu, R.id.analyze_tools, R.id.analyze_trim_bar, R.id.analyze_controls}) {
				assertFalse(digits.getText() + " under " + a.getResources().getResourceEntryName(id), Rect.intersects(shown, onScreen(a.findViewById(id))));
			}
			// The plain readout ends with 0.00; the trimmed one ends with the end-position label,
			// two spaces and 0.30.
			assertTrue(digits.getText().toString().endsWith(open.hasExtra("TrimFlag") ? a.getString(R.string.end_position) + "  0.30" : "0.00"));
		}
	}

	@Test
	public void theGolfAppOffersNoLessonEvenInTeachMode() throws Exception {
		// Teach mode is on from the first start; the lesson screens are the pro apps'.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("teachmode", true).commit();
		AnalyzeActivity a = analyser(opening(video("swing4.mp4"))).get();
		// The menu bar opens, but the lesson and add-video items stay hidden.
		a.findViewById(R.id.analyze_menu).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.analyze_menu_bar).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.analyze_lesson).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.analyze_add_video).getVisibility());
	}
}
