/*
 * Tests for the pro app's lessons, run with legacy graphics mode. Before each test, the instructor
 * is in teach mode, a student and a drill video are in the local database, and the web service is
 * running, with its state kept in `state`. `recordedLesson` records a lesson on a swing in the
 * analyser and opens its review, and `send` presses send on the review and runs UploadVideo until
 * it finishes. The tests cover building, reordering and sending a lesson, an upload that is cut
 * off and leaves the lesson in the outbox, adding a second video beside the swing, and recording
 * that goes on while the analyser is paused.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;
import standin.WebServiceState;

@RunWith(ProTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LessonTest {

	private WebServiceState state;
	/**
	 * The local `_id` of the student Lee, looked up by email. Swings and the analyser's intent
	 * link to the student through it.
	 */
	private String studentId;

	/**
	 * Sam Coach teaching at academy 5 in the pro app (whose database has the students and inbox tables),
	 * in teach mode, with Lee as a student and a drill in the library.
	 */
	@Before
	public void samTeaches() throws Exception {
		state = WebService.start().state();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("teachmode", true)
				.putString("LoggedInUser", "0").putString("LoggedInUser_ISA", "3001").putString("FullName", "Sam Coach")
				.putString("V1Pro_AcademyID", "5").commit();
		Rows.insert("create_student", "FirstName", "Lee", "LastName", "Putter", "Email", "lee@golfer.example", "AccountID_ISA", "2002");
		studentId = Rows.value("fetch_student_email/lee@golfer.example", "_id");
		Rows.insert("create_video", "SwingID", "9001", "Path", "Drill_Tempo.mp4", "Description", "Tempo drill", "SwingType", "4",
				"AccountID", "0", "AccountID_ISA", "0", "Thumb", "/v1golf/Android/data/com.v1.v1golf2/files/9001_drill.jpg");
	}

	private Fragment page(ReviewLessonActivity review, int index) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so index 0
		// is the send page and index 1 is the wrap-up list.
		return review.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + index);
	}

	/** Records a lesson on Lee's swing 77 in the analyser and opens its review as the analyser does. */
	private ReviewLessonActivity recordedLesson() throws Exception {
		String name = AnalyzeTest.video("77.mp4");
		Rows.insert("create_video", "SwingID", "77", "Path", name, "SwingType", "2", "AcademyID", "V1GA", "StudentID", studentId);
		AnalyzeActivity a = AnalyzeTest.analyser(AnalyzeTest.opening(name).putExtra("student_id", studentId)).get();
		// The first click starts recording and the second stops it, 1000 ms of simulated time
		// later. The lesson file then lasts about 1.1 s, checked to within 0.3 s.
		a.findViewById(R.id.analyze_lesson).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		a.findViewById(R.id.analyze_lesson).performClick();
		AppStart.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
		Intent open = shadowOf(a).getNextStartedActivity();
		// The for-result record of the same start is taken off as well.
		shadowOf(a).getNextStartedActivityForResult();
		assertEquals(ReviewLessonActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("77_lesson", open.getStringExtra("swing_id"));
		// The default passed here is true, so the assertion shows that the extra was sent as
		// false.
		assertEquals(false, open.getBooleanExtra("distanceFlag", true));
		assertEquals(1.1f, TrimTest.seconds(new File(AnalyzeTest.filesDir() + "77_lesson.mp4")), 0.3f);
		ReviewLessonActivity review = Robolectric.buildActivity(ReviewLessonActivity.class, open).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return review;
	}

	/**
	 * Each event uses the same time as its down time and event time, with no meta state, and is
	 * dispatched straight to the list.
	 */
	private static void touch(View list, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	private UploadVideo send(ReviewLessonActivity review) {
		// Send finishes the review and starts UploadVideo with the lesson. That screen is run
		// until it finishes, for up to 30 s.
		page(review, 0).getView().findViewById(R.id.send_now).performClick();
		assertTrue(review.isFinishing());
		Intent upload = shadowOf(review).getNextStartedActivity();
		UploadVideo sending = Robolectric.buildActivity(UploadVideo.class, upload).setup().get();
		AppStart.waitFor(sending::isFinishing, 30000);
		return sending;
	}

	@Test
	public void aLessonIsAssembledReorderedAndSentToTheStudent() throws Exception {
		ReviewLessonActivity review = recordedLesson();
		ReviewLessonFragment_Wrapup wrapup = (ReviewLessonFragment_Wrapup) page(review, 1);
		// The wrap-up list starts with the recorded lesson alone.
		assertEquals("77_lesson.mp4", wrapup.getWrapup().get(0).getURL());

		// Add the drill from the library.
		wrapup.getView().findViewById(R.id.add).performClick();
		AppStart.waitFor(() -> shadowOf(review).peekNextStartedActivity() != null, 15000);
		ShadowActivity.IntentForResult asked = shadowOf(review).getNextStartedActivityForResult();
		ReviewLessonActivity_AddVideo add = Robolectric.buildActivity(ReviewLessonActivity_AddVideo.class, asked.intent).setup().get();
		ListView drills = (ListView) add.findViewById(android.R.id.list);
		// The library holds one drill, the row added in `@Before`. It is checked and added, and
		// its result is handed back to the review by hand.
		AppStart.waitFor(() -> drills.getCount() == 1, 5000);
		drills.setItemChecked(0, true);
		add.findViewById(R.id.add).performClick();
		assertTrue(add.isFinishing());
		shadowOf(review).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Drill_Tempo.mp4", wrapup.getWrapup().get(1).getURL());

		// Drag the drill by its handle above the lesson.
		ListView list = wrapup.getListView();
		View drill = list.getChildAt(1);
		View handle = drill.findViewById(R.id.drag_handle);
		float x = handle.getLeft() + handle.getWidth() / 2f;
		// Presses at the middle of the drill's row, on its handle's x position, moves up to the
		// row's top, and lets go at y = 1, near the list's top. This puts the drill first and the
		// lesson second.
		touch(list, MotionEvent.ACTION_DOWN, x, drill.getTop() + drill.getHeight() / 2f);
		touch(list, MotionEvent.ACTION_MOVE, x, drill.getTop());
		touch(list, MotionEvent.ACTION_UP, x, 1);
		assertEquals("Drill_Tempo.mp4", wrapup.getWrapup().get(0).getURL());
		assertEquals("77_lesson.mp4", wrapup.getWrapup().get(1).getURL());

		send(review);
		Map<String, String> sent = state.lessonsSent.get(state.lessonsSent.size() - 1);
		// The send is recorded against the negated swing id with the student's email. The new
		// locker video belongs to the student's account 2002, with status "3" and the instructor's
		// name.
		assertEquals("-77", sent.get("SwingID"));
		assertEquals("lee@golfer.example", sent.get("StudentEmail"));
		String newId = sent.get("NewSwingID");
		WebServiceState.Swing lesson = state.lockerVideos.get(state.lockerVideos.size() - 1);
		assertEquals("2002", lesson.owner);
		assertEquals("3", lesson.statusId);
		assertEquals("Sam Coach", lesson.instructor);
		String wvx = new String(Files.readAllBytes(new File("target/standin-store/SwingStore/" + newId + ".wvx").toPath()), "UTF-8");
		// The lesson's playlist file on the server lists the drill before the lesson itself, in
		// the order of the wrap-up list.
		assertTrue(wvx, wvx.indexOf("Drill_Tempo.mp4") < wvx.indexOf("lesson.wmv"));
		assertEquals(1, Rows.count("fetch_sent_swingid/" + newId + "/V1GA"));
	}

	@Test
	public void aLessonWhoseUploadIsCutOffStaysInTheOutbox() throws Exception {
		ReviewLessonActivity review = recordedLesson();
		int sentBefore = state.lessonsSent.size();
		// The upload is cut off after 1000 of whatever unit `ftpDropAfter` counts. It is reset in
		// `finally`, so an assertion failing in `send` does not leave it set.
		state.ftpDropAfter = 1000;
		try {
			send(review);
		} finally {
			state.ftpDropAfter = 0;
		}
		// A cut-off upload shows the ftp_error toast. It records no send, and the lesson stays in
		// the local outbox.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ftp_error), ShadowToast.getTextOfLatestToast());
		assertEquals(sentBefore, state.lessonsSent.size());
		assertEquals(1, Rows.count("fetch_outbox_swingid/77_lesson/V1GA"));
	}

	@Test
	public void aVideoAddedWhileTeachingOpensBesideTheSwing() throws Exception {
		String first = AnalyzeTest.video("78.mp4");
		String second = AnalyzeTest.video("79.mp4");
		// Only the second video gets a database row, so the add list shows exactly one entry.
		Rows.insert("create_video", "SwingID", "79", "Path", second, "SwingType", "7", "Thumb", "/v1golf/79.jpg");
		ActivityController<AnalyzeActivity> c = AnalyzeTest.analyser(AnalyzeTest.opening(first));
		c.get().findViewById(R.id.analyze_add_video).performClick();
		ShadowActivity.IntentForResult asked = shadowOf(c.get()).getNextStartedActivityForResult();
		RecordLessonActivity_AddVideo add = Robolectric.buildActivity(RecordLessonActivity_AddVideo.class, asked.intent).setup().get();
		ListView videos = (ListView) add.findViewById(android.R.id.list);
		AppStart.waitFor(() -> videos.getCount() == 1, 5000);
		// `performItemClick` needs a row view, so one is built from the adapter for position 0.
		videos.performItemClick(videos.getAdapter().getView(0, null, videos), 0, videos.getItemIdAtPosition(0));
		assertTrue(add.isFinishing());
		shadowOf(c.get()).receiveResult(asked.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
		// Picking the video switches the analyser to side-by-side comparison, with the second
		// movie slot loaded from the picked file.
		assertEquals(AnalyzeActivity.CompareMode.kCompareSxS, AnalyzeActivity.nCompareMode);
		assertNotEquals(0, AnalyzeActivity.movie[1].block);
		assertTrue(AnalyzeActivity.movie[1].moviePath.endsWith(second));
	}

	/** A lesson goes on while another screen (tools, a video to add) covers the analyser; stop then finishes it. */
	@Test
	public void aLessonKeepsRecordingWhileTheAnalyserIsCovered() throws Exception {
		String name = AnalyzeTest.video("80.mp4");
		Rows.insert("create_video", "SwingID", "80", "Path", name, "SwingType", "2", "AcademyID", "V1GA", "StudentID", studentId);
		ActivityController<AnalyzeActivity> c = AnalyzeTest.analyser(AnalyzeTest.opening(name).putExtra("swing_id", "80").putExtra("student_id", studentId));
		AnalyzeActivity a = c.get();
		a.findViewById(R.id.analyze_lesson).performClick();
		// Recording starts, then the analyser is paused and resumed, 500 ms of simulated time
		// apart, before the second click stops recording.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		c.pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		c.resume();
		a.findViewById(R.id.analyze_lesson).performClick();
		AppStart.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 30000);
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(ReviewLessonActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("80_lesson", open.getStringExtra("swing_id"));
		// A lesson file with content shows that recording went on through the pause.
		assertTrue(new File(AnalyzeTest.filesDir() + "80_lesson.mp4").length() > 0);
	}
}
