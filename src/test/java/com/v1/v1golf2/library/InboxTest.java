/*
 * Tests for the pro app's inbox, run under ProTestRunner. `proDashboard` stops the web service,
 * mounts storage, stores an instructor login in preferences and launches the app. `open` goes from
 * the dashboard's inbox tile to a row of the In tab. The tests cover which swings In lists, accept
 * and reject (each posts one answer to the service and changes the swing's status), the Out and
 * Sent tabs each running exactly one loader, and a server that cannot be reached. Each tab is
 * reached through its fragment's static `me` field.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.WebService;
import standin.WebServiceState;

/** The pro app's inbox: swings students sent to the instructor, and the instructor's lessons. */
@RunWith(ProTestRunner.class)
public class InboxTest {

	/**
	 * The pro app started as the launcher does, with the stand-in afresh and Sam Coach (instructor 3001 of
	 * academy 5) logged in: its Dashboard.
	 */
	static Activity proDashboard() throws Exception {
		WebService.stop();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// `commit()` writes the preferences synchronously, so the launch below already sees the
		// logged-in instructor and the academy.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "0").putString("LoggedInUser_ISA", "3001").putString("FullName", "Sam Coach")
				.putString("V1Pro_AcademyID", "5").commit();
		return AppStart.launch();
	}

	/** The rows of a tab's list once it shows at least n, each as its visible texts. */
	static List<String> rows(ListFragment tab, int n) {
		final ListView list = tab.getListView();
		// Waits until there are at least n rows and every adapter row has a view (child count
		// equals count), so the rows are not read while the list is only partly laid out.
		AppStart.waitFor(() -> list.getChildCount() >= n && list.getChildCount() == list.getCount(), 20000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// A row's texts are joined with " | ". Tests split on that separator to pick out
			// single fields.
			out.add(String.join(" | ", AppStart.visibleTexts(list.getChildAt(i), new ArrayList<String>())));
		}
		return out;
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the swing with this id in the web service's state, to check the status and
	 * description the server holds.
	 */
	static WebServiceState.Swing swing(String swingId) throws Exception {
		return WebService.start().state().swing(swingId);
	}

	/** Dashboard's inbox tile, the In tab's row tapped: the inbox with the row's swing in the preview pane. */
	static InboxActivity open(int row) throws Exception {
		// Tile 1 of the pro dashboard opens the inbox. The In tab must show two rows before one is
		// clicked, so that the clicked position exists.
		InboxActivity inbox = LockerTest.tap(proDashboard(), 1, InboxActivity.class);
		rows(InboxFragment_In.me, 2);
		shadowOf(InboxFragment_In.me.getListView()).performItemClick(row);
		return inbox;
	}

	@Test
	public void inListsTheSwingsWaitingForTheInstructorAndATapOpensOne() throws Exception {
		InboxActivity inbox = open(1);

		// The server also sends Sam's analysed and archived swings (501, 5004, 5006): the list keeps those below 3.
		List<String> rows = rows(InboxFragment_In.me, 2);
		assertEquals(2, rows.size());
		assertEquals("Robin Wedge", rows.get(0).split(" \\| ")[0]);
		assertEquals("Pat Golfer", rows.get(1).split(" \\| ")[0]);
		// With a row tapped, the swipe layout stays hidden. The preview pane shows row 1's
		// description, and its play button reads Accept.
		assertEquals(View.GONE, inbox.findViewById(R.id.swipey_layout).getVisibility());
		assertEquals("Wedge from the rough", text(inbox, R.id.desc_box));
		assertEquals(inbox.getString(R.string.accept), text(inbox, R.id.play_video));
		// Opening the inbox stored the two senders as students in the local database.
		assertEquals(2, Rows.count("fetch_students/"));
	}

	@Test
	public void acceptTakesTheSwingOnForItsStudent() throws Exception {
		final InboxActivity inbox = open(0);
		final String description = swing("504").description;
		// The preview pane shows the tapped swing once the inbox's students are in.
		AppStart.waitFor(() -> Rows.count("fetch_students/") == 2 && description.equals(text(inbox, R.id.desc_box)), 20000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		inbox.findViewById(R.id.play_video).performClick();

		final List<Intent> started = new ArrayList<Intent>();
		// `getNextStartedActivity` removes one intent per call, so each poll collects one started
		// screen until DownloadEncodedVideo appears. The last one collected is therefore the
		// download.
		AppStart.waitFor(() -> {
			Intent next = shadowOf(inbox).getNextStartedActivity();
			if (next != null) {
				started.add(next);
			}
			return next != null && next.getComponent() != null
					&& DownloadEncodedVideo.class.getName().equals(next.getComponent().getClassName());
		}, 20000);
		Intent download = started.get(started.size() - 1);
		assertEquals("504", download.getStringExtra("SwingID"));
		String robin = Rows.value("fetch_student_accountid/2003", "_id");
		// The accepted swing's local row points at the local `_id` of the student whose account id
		// is 2003.
		assertEquals(robin, Rows.value("fetch_swing_swingid/504/5", "StudentID"));
		WebServiceState state = WebService.start().state();
		AppStart.waitFor(() -> state.inboxAnswers.size() == 1, 20000);
		// The answer is recorded as page name, swing id, instructor id and academy id. Accepting
		// sets the swing's status to "2".
		assertEquals("vaccept.asp 504 3001 5", String.join(" ", state.inboxAnswers.get(0)));
		assertEquals("2", swing("504").statusId);
	}

	@Test
	public void rejectHandsTheSwingBackToItsStudent() throws Exception {
		InboxActivity inbox = open(0);
		inbox.findViewById(R.id.delete_video).performClick();
		// Reject asks for confirmation, and the positive button carries it out.
		LockerTest.dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		WebServiceState state = WebService.start().state();
		AppStart.waitFor(() -> state.inboxAnswers.size() == 1, 20000);
		assertEquals("vreject.asp 504 3001 5", String.join(" ", state.inboxAnswers.get(0)));
		// Rejecting sets the swing's status back to "0". The instructor's local inbox then holds
		// one row.
		assertEquals("0", swing("504").statusId);
		assertEquals(1, Rows.count("fetch_inbox_instructor/3001"));
	}

	@Test
	public void outAndSentListTheLessonsEachThroughOneLoader() throws Exception {
		// Two local lessons: LessonFlag "1" must appear in the Out tab and LessonFlag "2" in the
		// Sent tab.
		Rows.insert("create_inbox", "InstructorID", "3001", "LessonFlag", "1", "SwingID", "5003_lesson", "AcademyID", "5",
				"StudentID", "0", "Description", "Lesson being recorded", "DateUpload", "1700000000", "Thumb", "/v1golf/x.jpg");
		Rows.insert("create_inbox", "InstructorID", "3001", "LessonFlag", "2", "SwingID", "9001", "AcademyID", "5",
				"StudentID", "0", "Description", "Lesson sent", "DateUpload", "1700000000", "Thumb", "/v1golf/y.jpg");
		LockerTest.tap(proDashboard(), 1, InboxActivity.class);

		// Takes the first line of the row's text, then its second " | " field, which holds the
		// description. For "a | Lesson being recorded", index 1 gives "Lesson being recorded".
		assertEquals("Lesson being recorded", rows(InboxFragment_Out.me, 1).get(0).split("\n")[0].split(" \\| ")[1]);
		assertEquals("Lesson sent", rows(InboxFragment_Sent.me, 1).get(0).split("\n")[0].split(" \\| ")[1]);
		for (ListFragment tab : new ListFragment[] {InboxFragment_Out.me, InboxFragment_Sent.me}) {
			int loaders = 0;
			// Loader ids 0 to 2 are checked. Exactly one of them must exist in each tab.
			for (int id = 0; id < 3; id++) {
				loaders += tab.getLoaderManager().getLoader(id) == null ? 0 : 1;
			}
			assertEquals(1, loaders);
		}
	}

	@Test
	public void unreachableServerSaysSoAndKeepsTheInbox() throws Exception {
		open(0);
		WebService.stop();
		// A fresh InboxActivity built while the service is stopped must show the network_reconnect
		// dialog. It must still list the two swings already stored locally.
		Robolectric.buildActivity(InboxActivity.class).setup();

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.network_reconnect),
				shadowOf(LockerTest.dialog()).getMessage().toString());
		assertEquals(2, rows(InboxFragment_In.me, 2).size());
	}
}
