/*
 * Drives the action-camera screens in Robolectric against a local ActionCamera server and the
 * WebService, and checks both the requests the camera logs and the state it reports. Robolectric
 * records the services a screen starts but does not run them. started() drains that record, of()
 * picks one intent out of it, and runCommands() hands each C2Service intent to a built
 * IntentService, as the system would. Tests reach the files screen by clicking Import and building
 * GoProFilesActivity from the intent that was recorded. Screens still open at the end stay in
 * screens so that down() can close them.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.torterex.wsdk.service.C2Service;
import com.torterex.wsdk.service.PreviewService;
import com.torterex.wsdk.view.PreviewWindow;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import org.robolectric.shadows.ShadowToast;
import standin.ActionCamera;
import standin.WebService;

/** The action camera's live screen, its shutter and its files, against the stand-in camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ActionCamViewTest {

	/**
	 * JUnit makes a new instance for each test, so this is null unless the test starts a camera;
	 * viewScreen waits for a preview only when it is set.
	 */
	private ActionCamera camera;
	/**
	 * Screens still open, kept in the order they were built; a test that stops a screen itself
	 * removes it first, so that down() does not pause it a second time.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	/**
	 * Brings up the web service, mounts external storage and writes a logged-in user and the intro
	 * flags; commit() writes synchronously, so the values are in place before any screen reads
	 * them.
	 */
	@Before
	public void up() throws Exception {
		WebService.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").putBoolean("OrganizedData", true)
				.putBoolean("pref_intro_shown", true).commit();
	}

	@After
	public void down() {
		// Each remaining screen is paused, stopped and destroyed, in that order, before the camera
		// server goes down.
		for (ActivityController<?> screen : screens) {
			screen.pause().stop().destroy();
		}
		ActionCamera.stop();
	}

	/** The live screen as the connect screen opens it; with a camera, run until its preview streams. */
	private GoProViewActivity viewScreen() {
		// The extras the connect screen passes; last_wifi 3 is the network id that the Back check
		// expects to be re-enabled.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), GoProViewActivity.class).putExtra("whichOne", 0)
				.putExtra("last_wifi", 3);
		// setup() takes the activity through create, start and resume and makes it visible.
		ActivityController<GoProViewActivity> c = Robolectric.buildActivity(GoProViewActivity.class, open).setup();
		screens.add(c);
		if (camera != null) {
			// Without this wait, tests would race the stream start: it holds until the camera
			// reports its preview on and has served a request for the live stream path, for up to
			// 20 s.
			AppStart.waitFor(() -> camera.isPreviewOn() && camera.log().stream().anyMatch(l -> l.startsWith("/live/amba_hls-")), 20000);
		}
		return c.get();
	}

	/** The services the screens have started so far. */
	private static List<Intent> started() {
		// Each getNextStartedService call removes the intent it returns, so a second call to
		// started() sees only services started since the first; tests keep the list when they need
		// it twice.
		List<Intent> started = new ArrayList<Intent>();
		for (Intent s; (s = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			started.add(s);
		}
		return started;
	}

	/**
	 * Returns the first started intent whose component is the given class; the error lists every
	 * intent, so a failure shows what was started instead.
	 */
	private static Intent of(List<Intent> started, Class<?> service) {
		for (Intent s : started) {
			if (s.getComponent().getClassName().equals(service.getName())) {
				return s;
			}
		}
		throw new AssertionError("not started: " + service.getSimpleName() + " in " + started);
	}

	/** Runs the C2 service on each command started, as the system would. */
	private static void runCommands() {
		runCommands(started());
	}

	/**
	 * Only C2Service intents are run; others, such as PreviewService, are skipped. Idling the main
	 * looper afterwards delivers the result broadcasts and posted UI updates before the caller
	 * asserts.
	 */
	private static void runCommands(List<Intent> started) {
		for (Intent s : started) {
			if (s.getComponent().getClassName().equals(C2Service.class.getName())) {
				Robolectric.buildIntentService(C2Service.class, s).create().handleIntent();
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Opening the live screen asks the camera for its preview, starts PreviewService with op code
	 * 1 and leaves a C2Service command that switches the camera to video; leaving stops the status
	 * polling.
	 */
	@Test
	public void liveScreenPollsTheCameraStreamsItsPreviewAndSetsVideoMode() throws Exception {
		camera = ActionCamera.start();
		GoProViewActivity view = viewScreen();
		PreviewWindow preview = (PreviewWindow) view.findViewById(R.id.preview_window);
		// The surface shows once the stream plays.
		AppStart.waitFor(() -> preview.getDisplayedChild() == 0, 10000);
		// The screen has sent this request to the camera by the time its preview shows.
		assertTrue(camera.log().contains("/camera/PV?p=2"));
		// Saved once, because started() drains the record and both services are looked up from it.
		List<Intent> started = started();
		Intent keep = of(started, PreviewService.class);
		// The default 0 makes a missing op code fail the check.
		assertEquals(1, keep.getIntExtra("extra_op_code", 0));
		// The camera is still in photo mode here, so the switch to video comes from running the
		// C2Service command and not from the screen itself.
		assertEquals(ActionCamera.PHOTO_MODE, camera.mode());
		Robolectric.buildIntentService(C2Service.class, of(started, C2Service.class)).create().handleIntent();
		assertEquals(ActionCamera.VIDEO_MODE, camera.mode());

		// Leaving stops the polling; Back goes back to the network the phone was on.
		screens.remove(0).pause().stop();
		// The 700 ms lets a poll already under way reach the log; the count of /camera/sx requests
		// must then stay the same over a further 1.2 s.
		Thread.sleep(700);
		long polls = camera.log().stream().filter(l -> l.equals("/camera/sx")).count();
		Thread.sleep(1200);
		assertEquals(polls, camera.log().stream().filter(l -> l.equals("/camera/sx")).count());
		view.onBackPressed();
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		AppStart.waitFor(() -> shadowOf(wifi).getLastEnabledNetwork() != null, 5000);
		// The pair's first value is the network id, which must be the 3 passed as last_wifi.
		assertEquals(3, (int) shadowOf(wifi).getLastEnabledNetwork().first);
	}

	/**
	 * The capture button starts a recording with a 30 s countdown and disables Import; a second
	 * press stops it, saves the clip to the card and restores the button.
	 */
	@Test
	public void captureButtonRecordsOnTheCameraAndThePreviewComesBack() throws Exception {
		camera = ActionCamera.start();
		GoProViewActivity view = viewScreen();
		// The PreviewService intent is kept to be run by hand later; the C2 commands from opening,
		// such as the video mode switch, are run first.
		List<Intent> started = started();
		Intent keep = of(started, PreviewService.class);
		runCommands(started);
		Button capture = (Button) view.findViewById(R.id.capture_button);
		// The click only queues a C2Service command; the camera records once runCommands() runs
		// it.
		capture.performClick();
		runCommands();
		assertTrue(camera.isRecording());
		assertEquals(view.getString(R.string.stop), capture.getText().toString());
		assertFalse(view.findViewById(R.id.import_button).isEnabled());
		TextView time = (TextView) view.findViewById(R.id.recording_time);
		assertEquals("00:30", time.getText().toString());
		// idleFor advances the paused main looper's clock by 1 s, so the countdown ticks without
		// real waiting: 00:30 becomes 00:29.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals("00:29", time.getText().toString());

		capture.performClick();
		runCommands();
		assertFalse(camera.isRecording());
		assertEquals(view.getString(R.string.capture), capture.getText().toString());
		assertTrue(view.findViewById(R.id.import_button).isEnabled());
		// The new recording is the last entry on the card.
		List<ActionCamera.Media> card = camera.media();
		assertEquals("GOPR0003.MP4", card.get(card.size() - 1).name);
		// The camera ends its preview with the recording; the preview service turns it back on.
		assertFalse(camera.isPreviewOn());
		// startCommand(0, 1) delivers the kept intent with flags 0 and start id 1; the service is
		// destroyed once the preview is back so it does not outlive the test.
		ServiceController<PreviewService> service = Robolectric.buildService(PreviewService.class, keep).create().startCommand(0, 1);
		AppStart.waitFor(() -> camera.isPreviewOn(), 10000);
		service.destroy();
	}

	/** The files screen as the view screen's Import opens it, once its list is shown. */
	private ActivityController<GoProFilesActivity> filesScreen() {
		GoProViewActivity view = viewScreen();
		view.findViewById(R.id.import_button).performClick();
		// Import only records the intent; the test builds the files screen from it so that its
		// extras are exactly what the view screen sent.
		Intent files = shadowOf(view).getNextStartedActivity();
		assertEquals(GoProFilesActivity.class.getName(), files.getComponent().getClassName());
		// Stopped and dropped from screens as the covered screen would be, so that the files
		// screen is the only one talking to the camera.
		screens.remove(0).pause().stop();

		ActivityController<GoProFilesActivity> c = Robolectric.buildActivity(GoProFilesActivity.class, files).setup();
		screens.add(c);
		ViewPager pager = pager(c.get());
		// The list arrives in the background; an adapter with at least one laid-out page means it
		// has been shown.
		AppStart.waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0, 10000);
		return c;
	}

	private static ViewPager pager(GoProFilesActivity files) {
		// The ViewPager is reached through the PagerContainer that wraps it in the layout.
		return ((PagerContainer) files.findViewById(R.id.pager_container)).getViewPager();
	}

	/**
	 * Listing the card offers only the video; importing it copies the whole file into the files
	 * directory, adds a swing row filed under the Imported label and opens the analyser on it.
	 */
	@Test
	public void filesScreenListsTheVideosAndImportsOneIntoTheAnalyser() throws Exception {
		camera = ActionCamera.start();
		ActivityController<GoProFilesActivity> c = filesScreen();
		ViewPager pager = pager(c.get());
		// The card holds a video and a photo: only the video is offered.
		assertEquals(1, pager.getAdapter().getCount());
		// Each page holds the file's path as its second child and a row of two buttons as its
		// third; the second button imports.
		ViewGroup page = (ViewGroup) pager.getChildAt(0);
		assertEquals(ActionCamera.FOLDER + "/GOPR0001.MP4", ((TextView) page.getChildAt(1)).getText().toString());
		ViewGroup buttons = (ViewGroup) page.getChildAt(2);
		assertEquals(2, buttons.getChildCount());

		buttons.getChildAt(1).performClick();
		// The download runs in the background, so the test waits up to 20 s for the analyser to be
		// started.
		AppStart.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null, 20000);
		Intent analyse = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(AnalyzeActivity.class.getName(), analyse.getComponent().getClassName());
		assertEquals("GOPR0001.MP4", analyse.getStringExtra("Encoded_Path"));
		// The local copy must match the camera's file byte for byte.
		assertArrayEquals(camera.data("GOPR0001.MP4"), Files.readAllBytes(new File(AnalyzeTest.filesDir() + "GOPR0001.MP4").toPath()));
		Cursor row = CaptureTest.swing("GOPR0001.MP4");
		assertEquals("GOPR0001", row.getString(row.getColumnIndexOrThrow("SwingID")));
		assertEquals(7, row.getInt(row.getColumnIndexOrThrow("SwingType")));
		String[] labels = c.get().getResources().getStringArray(R.array.labels);
		// Organize is a 1-based index into the labels array, hence the minus one.
		assertEquals("Imported", labels[row.getInt(row.getColumnIndexOrThrow("Organize")) - 1]);
		String thumb = row.getString(row.getColumnIndexOrThrow("Thumb"));
		row.close();
		// The thumbnail is written after the row, so the test waits for the file to have content.
		AppStart.waitFor(() -> new File(thumb).length() > 0, 10000);
	}

	/**
	 * With no camera, camera stays null and viewScreen does not wait for a preview; the shutter
	 * command broadcasts a failure and the files screen ends with no list.
	 */
	@Test
	public void withNoCameraAnsweringTheShutterFailsAndNothingIsListed() throws Exception {
		GoProViewActivity view = viewScreen();
		WebService web = WebService.start();
		// Waits until a request ending in /bacpac/sd has reached the web service, so the screen
		// has made its first status request before the shutter is pressed.
		AppStart.waitFor(() -> web.log().stream().anyMatch(l -> l.endsWith("/bacpac/sd")), 10000);
		final List<Integer> results = new ArrayList<Integer>();
		// Registered before the click so that the C2Service result broadcast is caught; only the
		// last result is checked, as more than one may arrive.
		LocalBroadcastManager.getInstance(view).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				results.add(intent.getIntExtra("response_result", 0));
			}
		}, new IntentFilter(C2Service.ACTION_RESULT));
		view.findViewById(R.id.capture_button).performClick();
		runCommands();
		assertEquals(C2Service.RESULT_FAIL, (int) results.get(results.size() - 1));

		view.findViewById(R.id.import_button).performClick();
		ActivityController<GoProFilesActivity> c = Robolectric.buildActivity(GoProFilesActivity.class,
				shadowOf(view).getNextStartedActivity()).setup();
		screens.add(c);
		// The loading dialog goes once the list has failed.
		AppStart.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 15000);
		// A pager with no adapter means no list was ever built.
		assertNull(((PagerContainer) c.get().findViewById(R.id.pager_container)).getViewPager().getAdapter());
	}

	/**
	 * If the camera vanishes between listing and download, the import shows the Import5 message,
	 * starts no analyser and leaves neither a file nor a swing row.
	 */
	@Test
	public void aDownloadTheCameraCannotServeImportsNothingAndOpensNothing() throws Exception {
		camera = ActionCamera.start();
		ActivityController<GoProFilesActivity> c = filesScreen();
		ViewGroup buttons = (ViewGroup) ((ViewGroup) pager(c.get()).getChildAt(0)).getChildAt(2);

		// The camera drops off the network after listing its files, before the video is fetched.
		ActionCamera.stop();
		buttons.getChildAt(1).performClick();
		// String.valueOf turns a missing toast into "null", so the wait keeps going until the
		// message itself appears.
		AppStart.waitFor(() -> c.get().getString(R.string.Import5).equals(String.valueOf(ShadowToast.getTextOfLatestToast())), 20000);
		assertNull(shadowOf(c.get()).getNextStartedActivity());
		assertFalse(new File(AnalyzeTest.filesDir() + "GOPR0001.MP4").exists());
		assertEquals(0, Rows.count("fetch_swing_path/GOPR0001.MP4"));
	}

	/**
	 * When the 30 s countdown runs out, the screen queues a stop command; after it runs, the
	 * recording has ended and the button and Import are back as before.
	 */
	@Test
	public void theEndOfTheCountdownStopsTheRecordingAndReadiesTheScreen() throws Exception {
		camera = ActionCamera.start();
		GoProViewActivity view = viewScreen();
		runCommands();
		Button capture = (Button) view.findViewById(R.id.capture_button);
		capture.performClick();
		runCommands();
		assertTrue(camera.isRecording());

		// 31 s of looper time carries the clock past the 30 s countdown; the stop the screen then
		// queues only reaches the camera through the runCommands that follows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(31000));
		runCommands();
		assertFalse(camera.isRecording());
		assertEquals(view.getString(R.string.capture), capture.getText().toString());
		assertTrue(view.findViewById(R.id.import_button).isEnabled());
	}
}
