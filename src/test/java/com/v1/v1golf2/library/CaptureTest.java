/*
 * Drives the capture flows end to end under Robolectric. The Dashboard's capture tile leads to the
 * in-app camera CaptureVideo3, the camcorder route CaptureVideo2 or the gallery importer
 * V1GAImporter, and each path ends in TrimVideo with a new swing row. Before every test, setup
 * starts WebService, mounts external storage, turns the camera feature on and writes the signed-in
 * preferences. The static helpers tap the tile, bring up the camera preview, open the importer and
 * read swing rows back by path. started skips system pickers to reach the next app screen.
 * Recorded clips are measured with ffprobe through TrimTest and with ImageIO.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceGroup;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;
import android.widget.GridView;

import android.widget.TextView;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CaptureTest {

	@Before
	public void camera() throws Exception {
		// Started before any activity is built in a test.
		WebService.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Pat (seeded in the stand-in), signed in on a device whose data is already organised and that has shown the intro.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").putBoolean("OrganizedData", true).putInt("AndroidVersion", 35)
				.putBoolean("pref_intro_shown", true).commit();
	}

	/** Dashboard's capture tile; returns Dashboard once it has answered the tap. */
	static Dashboard captureTile() {
		// setup() creates, starts and resumes Dashboard before the tile is tapped.
		return captureTile(Robolectric.buildActivity(Dashboard.class).setup().get());
	}

	static <A extends Activity> A captureTile(A dash) {
		GridView grid = (GridView) dash.findViewById(R.id.gridview);
		// Grid position 3 is taken as the capture tile; the click passes no view and uses the
		// position as the id. Idling the main looper then runs whatever the tap posted, such as
		// the chooser dialog or a toast.
		grid.performItemClick(null, 3, 3);
		shadowOf(Looper.getMainLooper()).idle();
		return dash;
	}

	static Cursor swing(String fileName) {
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(
				"content://com.v1.v1golf2.library.db/fetch_swing_path/" + fileName), null, null, null, null);
		// The test fails if no row has that path. The cursor is left on its first row, and the
		// caller must close it.
		assertTrue(row.moveToFirst());
		return row;
	}

	/** The capture screen, its preview up. */
	static CaptureVideo3 camera(Intent open) {
		CaptureVideo3 capture = Robolectric.buildActivity(CaptureVideo3.class, open).setup().get();
		// The fake surface holder never reports a surface on its own, so its callbacks are fired
		// by hand; without this the preview would not start.
		surfaceCreated((SurfaceView) capture.findViewById(R.id.camera_preview));
		return capture;
	}

	/** The system's word that the view's surface is there. */
	private static void surfaceCreated(SurfaceView view) {
		// Every callback registered on the fake holder gets surfaceCreated with the view's holder.
		for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(view.getHolder());
		}
	}

	/** The next screen the activity opens, past the system pickers it asked for a result. */
	private static Intent started(Activity activity) {
		// Polls for up to 15 s. A queued intent with no component, such as a chooser or picker, is
		// popped and skipped. Polling ends when an intent with a component is at the head of the
		// queue; that intent stays queued for getNextStartedActivity below.
		AppStart.waitFor(() -> {
			Intent next = shadowOf(activity).peekNextStartedActivity();
			if (next != null && next.getComponent() == null) {
				shadowOf(activity).getNextStartedActivity();
				return false;
			}
			return next != null;
		}, 15000);
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void captureFromTheDashboardInsertsTheSwingAndOpensTrim() throws Exception {
		// AppStart.launch brings up the app's first screen, and its capture tile is then tapped.
		Activity dash = captureTile(AppStart.launch());
		// The chooser, "just once" with its first choice: this app's capture.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(dash).getNextStartedActivity();
		assertEquals(CaptureVideo3.class.getName(), open.getComponent().getClassName());
		// fromDash records that the capture began on the Dashboard; TrimVideo receives it again
		// below.
		assertTrue(open.getBooleanExtra("fromDash", false));

		CaptureVideo3 capture = camera(open);
		// Its settings screen; the Bluetooth remote item opens the system's Bluetooth settings.
		capture.findViewById(R.id.capture_settings).performClick();
		// The settings intent is taken off the capture screen's queue and built into a
		// CaptureSettings so that its preference tree can be read. Item 1 of the first group is
		// the Bluetooth remote entry.
		CaptureSettings settings = Robolectric.buildActivity(CaptureSettings.class, shadowOf(capture).getNextStartedActivity()).setup().get();
		PreferenceGroup items = (PreferenceGroup) settings.getPreferenceScreen().getPreference(0);
		assertEquals("android.settings.BLUETOOTH_SETTINGS", items.getPreference(1).getIntent().getAction());

		// Record, let two seconds of main-looper time pass, then press again to stop; the
		// two-second clip length checked below follows from that gap.
		capture.findViewById(R.id.record_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		capture.findViewById(R.id.record_button).performClick();

		// started skips any picker the capture screen starts before it opens TrimVideo.
		Intent trim = started(capture);
		assertEquals(TrimVideo.class.getName(), trim.getComponent().getClassName());
		assertTrue(trim.getBooleanExtra("fromCapture", false));
		assertTrue(trim.getBooleanExtra("fromDash", false));
		String name = trim.getStringExtra("Encoded_Path");
		// The name is only digits plus .mp4, and the digits are the SwingID of the new row, as the
		// check after next shows.
		assertTrue(name.matches("\\d+\\.mp4"));
		Cursor row = swing(name);
		assertEquals(name.replace(".mp4", ""), row.getString(row.getColumnIndexOrThrow("SwingID")));
		assertEquals(2, row.getInt(row.getColumnIndexOrThrow("SwingType")));
		assertEquals(capture.getString(R.string.captured_video), row.getString(row.getColumnIndexOrThrow("Description")));
		row.close();
		assertTrue(capture.isFinishing());
		// Two seconds at the camera's size and the frame rate set, turned a quarter (ffprobe counts counterclockwise) for
		// the back camera's mounting, and an upright thumbnail of the stored list's size.
		File clip = new File(AnalyzeTest.filesDir() + name);
		assertEquals("640,480,30/1,-90", TrimTest.run("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height,r_frame_rate:stream_side_data=rotation", "-of", "csv=p=0", clip.getPath()));
		// The tolerance is 0.1 s either way, so the clip may measure from 1.9 s to 2.1 s.
		assertEquals(2f, TrimTest.seconds(clip), 0.1f);
		assertEquals(384, ImageIO.read(new File(AnalyzeTest.filesDir() + name.replace(".mp4", ".jpg"))).getHeight());
		// trimAndAnalyse carries on from the TrimVideo intent through trimming and analysis.
		TrimTest.trimAndAnalyse(trim);
	}

	@Test
	public void theRecordingLimitEndsTheRecordingAtItsLength() throws Exception {
		// recording_time is a string of milliseconds. A value of 1000 caps a recording at one
		// second, so after three seconds of looper time the clip measures about 1 s although stop
		// was never pressed.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("recording_time", "1000").commit();
		CaptureVideo3 capture = camera(new Intent(RuntimeEnvironment.getApplication(), CaptureVideo3.class));
		capture.findViewById(R.id.record_button).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Reaching the limit starts TrimVideo by itself, so its intent is already queued without a
		// second press.
		Intent trim = shadowOf(capture).getNextStartedActivity();
		assertEquals(1f, TrimTest.seconds(new File(AnalyzeTest.filesDir() + trim.getStringExtra("Encoded_Path"))), 0.1f);
	}

	/** The capture tile's camcorder choice, its recorder handing back the given clip: the camcorder screen. */
	private static CaptureVideo2 camcorderRecorded(File recorded) {
		// override_native_capture and sonymode make the tap show a list of choices rather than the
		// chooser answered in the first test; item 0 of that list is the camcorder route.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("override_native_capture", true).putString("sonymode", "1").commit();
		Dashboard dash = captureTile();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(dash).getNextStartedActivity();
		assertEquals(CaptureVideo2.class.getName(), open.getComponent().getClassName());

		CaptureVideo2 camcorder = Robolectric.buildActivity(CaptureVideo2.class, open).setup().get();
		// CaptureVideo2 asks the system video recorder for a result as soon as it is set up; the
		// answer is faked with a file URI to the given clip.
		ShadowActivity.IntentForResult recorder = shadowOf(camcorder).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recorder.intent.getAction());
		shadowOf(camcorder).receiveResult(recorder.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
		return camcorder;
	}

	@Test
	public void camcorderClipIsCopiedIntoTheFilesAndTrimmed() throws Exception {
		File recorded = TrimTest.clip(RuntimeEnvironment.getApplication().getCacheDir() + "/VID_0001.mp4");
		// The size is read before the camcorder screen runs, because the recorded file is deleted
		// afterwards and the copy must match its byte count.
		long size = recorded.length();
		CaptureVideo2 camcorder = camcorderRecorded(recorded);

		Intent trim = started(camcorder);
		assertEquals(TrimVideo.class.getName(), trim.getComponent().getClassName());
		assertTrue(trim.getBooleanExtra("fromCapture", false));
		String name = trim.getStringExtra("Encoded_Path");
		assertEquals(size, new File(AnalyzeTest.filesDir() + name).length());
		swing(name).close();
		// Not kept in the gallery unless asked (savegallery).
		assertFalse(recorded.exists());
	}

	/** The capture tile's import choice: the importer it opens. */
	static V1GAImporter importer() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("override_native_capture", true).putString("sonymode", "1").commit();
		Activity dash = captureTile(AppStart.launch());
		// Item 1 of the same choice list opens the importer.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(dash).getNextStartedActivity();
		assertEquals(V1GAImporter.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(V1GAImporter.class, open).setup().get();
	}

	@Test
	public void importCopiesTheGalleryVideoAsAnImportedSwing() throws Exception {
		V1GAImporter importer = importer();
		ShadowActivity.IntentForResult picker = shadowOf(importer).getNextStartedActivityForResult();
		// The importer opens a GET_CONTENT picker at once; the picked clip is made by
		// TrimTest.clip in the cache directory.
		assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
		File picked = TrimTest.clip(RuntimeEnvironment.getApplication().getCacheDir() + "/holiday.mp4", "352x288", 4);
		shadowOf(importer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		Intent trim = started(importer);
		assertEquals(TrimVideo.class.getName(), trim.getComponent().getClassName());
		assertTrue(trim.getBooleanExtra("fromImport", false));
		// An imported swing carries type 7 both in the TrimVideo extra and in its row.
		assertEquals(7, trim.getIntExtra("swing_type", 0));
		String name = trim.getStringExtra("Encoded_Path");
		assertTrue(name.endsWith(".mp4"));
		Cursor row = swing(name);
		assertEquals(7, row.getInt(row.getColumnIndexOrThrow("SwingType")));
		String[] labels = importer.getResources().getStringArray(R.array.labels);
		// Organize is a 1-based index into R.array.labels: the row's value minus one must land on
		// the Imported label.
		assertEquals("Imported", labels[row.getInt(row.getColumnIndexOrThrow("Organize")) - 1]);
		row.close();
		// Unlike the camcorder route, the picked file is left where it was.
		assertTrue(picked.exists());
		TrimTest.trimAndAnalyse(trim);
	}

	@Test
	public void anEmptyPickIsRefusedAndLeavesNoFile() throws Exception {
		V1GAImporter importer = importer();
		ShadowActivity.IntentForResult picker = shadowOf(importer).getNextStartedActivityForResult();
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty.mp4");
		// A zero-length file is picked. The importer must refuse it with the Import5 toast,
		// finish, and leave the files directory empty.
		empty.createNewFile();
		shadowOf(importer).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(empty)));

		AppStart.waitFor(importer::isFinishing, 10000);
		assertEquals(importer.getString(R.string.Import5), ShadowToast.getTextOfLatestToast());
		assertEquals(0, new File(AnalyzeTest.filesDir()).list().length);
	}

	@Test
	public void withoutStorageTheCaptureTileOpensNoCapture() throws Exception {
		// With storage removed, the tap shows the unmount toast and starts nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Dashboard dash = captureTile();
		assertNull(shadowOf(dash).getNextStartedActivity());
		assertEquals(dash.getString(R.string.unmount), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aTrimRangeClosedOntoTheStartOpensAgain() throws Exception {
		CaptureVideo2 camcorder = camcorderRecorded(TrimTest.clip(RuntimeEnvironment.getApplication().getCacheDir() + "/VID_0002.mp4"));

		TrimVideo trim = Robolectric.buildActivity(TrimVideo.class, started(camcorder)).setup().get();
		RangeSeekBar<Integer> bar = TrimTest.bar(trim);
		int length = bar.getSelectedMaxValue();
		// The test takes each thumb's inset as 14 dp. ends is that inset in pixels and span is the
		// track between the insets, so x = ends is the start and x = ends + span is the end. At
		// density 1.5, ends is 21 px, and a 300 px bar gives a 258 px span.
		float ends = 14 * trim.getResources().getDisplayMetrics().density;
		float span = bar.getWidth() - 2 * ends;
		float y = bar.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The end thumb dragged all the way onto the start...
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, ends + span, y, 0));
		// Down on the max thumb at the track's end, up at the track's start: the max value drops
		// to 0 and both thumbs sit together at the start.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, ends, y, 0));
		assertEquals(0, (int) bar.getSelectedMaxValue());
		// ...and the thumbs there pulled apart again: the range opens to the middle.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_DOWN, ends, y, 0));
		// A drag to the right from where both thumbs sit must move the max thumb rather than the
		// min. It stops half way, so max must be half the length within 2%; a range of 10000 gives
		// 5000 ± 200.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, ends + span / 2, y, 0));
		assertEquals(0, (int) bar.getSelectedMinValue());
		assertEquals(length / 2, (int) bar.getSelectedMaxValue(), length / 50);
	}

	@Test
	public void aPressInTheTimersLastSecondCancelsTheStart() throws Exception {
		CaptureVideo3 capture = camera(new Intent(RuntimeEnvironment.getApplication(), CaptureVideo3.class));
		// The start timer at its first step (5 s), then record: the countdown shows 5, 4, 3, 2, 1.
		capture.findViewById(R.id.capture_timer).performClick();
		capture.findViewById(R.id.record_button).performClick();
		// 4.5 s of looper time falls inside the countdown's last second, while 1 is shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals("1", ((TextView) capture.findViewById(R.id.timer_time)).getText().toString());
		// A press while "1" shows cancels the countdown: no recording starts, then or later.
		capture.findViewById(R.id.record_button).performClick();
		// Twelve seconds is well past when recording would have begun, yet the button still reads
		// Record.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertEquals(capture.getString(R.string.record), ((Button) capture.findViewById(R.id.record_button)).getText().toString());
	}

	@Test
	public void playResumedRightAfterAPauseKeepsPlaying() throws Exception {
		// The clip is written directly into the files directory under the name the intent passes.
		TrimTest.clip(AnalyzeTest.filesDir() + "swing05.mp4");
		// As the capture screen opens it; once its surface is there, the clip plays.
		ActivityController<TrimVideo> c = Robolectric.buildActivity(TrimVideo.class, new Intent()
				.putExtra("Encoded_Path", "swing05.mp4").putExtra("swing_type", 2).putExtra("fromCapture", true)).setup();
		surfaceCreated((SurfaceView) c.get().findViewById(R.id.surface));
		shadowOf(Looper.getMainLooper()).idle();
		Button play = (Button) c.get().findViewById(R.id.playButton);
		// Pause and play again at once, before the playback thread has seen its stop.
		play.performClick();
		play.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The real sleep lets the playback thread run; idling the looper before and after it
		// delivers what that thread posts to the UI.
		Thread.sleep(400);
		shadowOf(Looper.getMainLooper()).idle();
		// The play button's background still comes from ic_media_pause, so the screen shows itself
		// as playing.
		assertEquals(R.drawable.ic_media_pause, shadowOf(play.getBackground()).getCreatedFromResId());
		// Pausing, stopping and destroying the activity ends playback before the next test.
		c.pause().stop().destroy();
	}

	@Test
	public void anActionCamClipTheTrimmerCannotTakeGoesToTheAnalyser() throws Exception {
		// The .MTS clip is opened with fromImport and fromSony; TrimVideo does not trim it and
		// starts AnalyzeActivity at once.
		TrimTest.clip(AnalyzeTest.filesDir() + "MAH00005.MTS");
		// As the action camera's files screen opens it.
		TrimVideo trim = Robolectric.buildActivity(TrimVideo.class, new Intent().putExtra("Encoded_Path", "MAH00005.MTS")
				.putExtra("swing_type", 7).putExtra("fromImport", true).putExtra("fromSony", true)).setup().get();
		assertEquals(AnalyzeActivity.class.getName(), shadowOf(trim).getNextStartedActivity().getComponent().getClassName());
	}
}
