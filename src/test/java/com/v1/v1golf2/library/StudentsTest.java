/*
 * Tests, run under ProTestRunner, of the instructor's students screens. They cover the list
 * fetched from the server and stored in the provider, picking and selecting a student, a student's
 * bio with its video and lesson history, the message shown when the server is down, and the
 * booking web page. pick opens the dashboard's students tile, waits for the three list rows and
 * taps one. The fragments are reached through their static me fields.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

/** The pro app's students: the instructor's students, a student's bio, videos and lessons. */
@RunWith(ProTestRunner.class)
public class StudentsTest {

	/**
	 * Default shared preferences, where the current student's id and name are read and written.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Dashboard's students tile, the list row tapped: the students screen with that student's bio. */
	static StudentsActivity pick(int row) throws Exception {
		StudentsActivity students = LockerTest.tap(InboxTest.proDashboard(), 5, StudentsActivity.class);
		// Waiting for all three rows ensures the tapped row exists.
		InboxTest.rows(StudentsFragment_List.me, 3);
		shadowOf(StudentsFragment_List.me.getListView()).performItemClick(row);
		return students;
	}

	@Test
	public void listShowsTheInstructorsStudentsFromTheServer() throws Exception {
		StudentsActivity students = LockerTest.tap(InboxTest.proDashboard(), 5, StudentsActivity.class);

		List<String> rows = InboxTest.rows(StudentsFragment_List.me, 3);
		assertEquals("[Pat Golfer | pat@golfer.example, Lee Putter | lee@golfer.example, Robin Wedge | robin@golfer.example]",
				rows.toString());
		// Data not shown on the list, such as the phone number, is checked in the provider by
		// account id 2003.
		assertEquals("555-0103", Rows.value("fetch_student_accountid/2003", "PhoneNumber"));
		// The list request names academy 5 and instructor 3001.
		assertTrue(WebService.start().log().toString().contains("instructor_students.asp?AcademyID=5&InstructorID=3001"));
	}

	@Test
	public void pickingAStudentShowsThatOneAndSelectSetsTheCurrentStudent() throws Exception {
		StudentsActivity students = pick(0);
		assertEquals("Pat Golfer", InboxTest.text(students, R.id.bio_name));
		assertEquals("555-0101", InboxTest.text(students, R.id.bio_phone));

		students.findViewById(R.id.select_student).performClick();
		// The current student is stored by the provider row's _id, not its account id, together
		// with the name.
		String pat = Rows.value("fetch_student_accountid/2001", "_id");
		assertEquals(pat, prefs.getString("currentStudent_StudentID", ""));
		assertEquals("Pat Golfer", prefs.getString("currentStudent_Name", ""));
		// Picking another row changes only the bio; the title keeps the selected student, and the
		// button shows the select label again.
		shadowOf(StudentsFragment_List.me.getListView()).performItemClick(2);
		assertEquals("Robin Wedge", InboxTest.text(students, R.id.bio_name));
		AppStart.waitFor(() -> "Current Student: Pat Golfer".equals(String.valueOf(students.getActionBar().getTitle())), 20000);
		assertEquals(students.getString(R.string.select_student), InboxTest.text(students, R.id.select_student));
	}

	@Test
	public void bioVideosAndLessonsOfTheStudentLoadAndAVideoOpens() throws Exception {
		InboxActivity inbox = InboxTest.open(0);
		inbox.findViewById(R.id.play_video).performClick();
		String robin = Rows.value("fetch_student_accountid/2003", "_id");
		// A lesson video (SwingType 15, StatusID 3) is inserted for the student whose row is
		// account 2003's _id, over Rows.insert's default locker columns.
		Rows.insert("create_video", "SwingID", "504_lesson", "Path", "504_lesson.mp4", "Description", "Hybrid lesson",
				"StatusID", "3", "SwingType", "15", "StudentID", robin, "Thumb", "/v1golf/504_lesson.jpg");
		// Setting the current student before the screen is built makes it open on that student
		// with no list tap.
		prefs.edit().putString("currentStudent_StudentID", robin).commit();
		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class).setup().get();

		assertEquals("robin@golfer.example", InboxTest.text(students, R.id.bio_email));
		List<String> videos = InboxTest.rows(StudentsFragment_HistoryVideos.me, 1);
		assertEquals(1, videos.size());
		assertTrue(videos.get(0), videos.get(0).startsWith("Hybrid from the fairway"));
		List<String> lessons = InboxTest.rows(StudentsFragment_HistoryLessons.me, 1);
		assertEquals(1, lessons.size());
		assertTrue(lessons.get(0), lessons.get(0).startsWith("Hybrid lesson"));
		// Tapping the only history video shows its description in desc_box.
		shadowOf(StudentsFragment_HistoryVideos.me.getListView()).performItemClick(0);
		assertEquals("Hybrid from the fairway", InboxTest.text(students, R.id.desc_box));
	}

	@Test
	public void unreachableServerSaysSo() throws Exception {
		InboxTest.proDashboard();
		WebService.stop();
		StudentsActivity students = Robolectric.buildActivity(StudentsActivity.class).setup().get();

		// With the server stopped, the reconnect message is shown and the list stays empty.
		assertEquals(students.getString(R.string.network_reconnect), shadowOf(LockerTest.dialog()).getMessage().toString());
		assertEquals(0, StudentsFragment_List.me.getListView().getCount());
	}

	@Test
	public void bookingPageLoadsOverHttpsAndSendsOtherSitesToTheBrowser() throws Exception {
		// The booking URL is built from these two values, AccountID 2001 and AcademyID 5.
		prefs.edit().putString("LoggedInUser_ISA", "2001").putString("V1Pro_AcademyID", "5").commit();
		Bookings_Pro bookings = Robolectric.buildActivity(Bookings_Pro.class).setup().get();
		WebView page = (WebView) ((ViewGroup) bookings.findViewById(android.R.id.content)).getChildAt(0);

		String booking = "https://www.swingcoach.example/scripts/booking_view_pro.asp?AcademyID=5&AccountID=2001";
		assertEquals(booking, shadowOf(page).getLastLoadedUrl());
		// A link to another site leaves the page (and its JavaScript bridge) for the browser.
		assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://ads.example/offer"));
		assertEquals(Uri.parse("https://ads.example/offer"), shadowOf(bookings).getNextStartedActivity().getData());
		assertEquals(booking, shadowOf(page).getLastLoadedUrl());
	}
}
