/*
 * Tests the locker list and its detail screen, and holds helpers that other tests share. dashboard
 * resets the WebService and stores a logged-in account before building Dashboard. tap clicks a
 * grid tile, and started builds the launched activity of the wanted class; fromDashboard chains
 * these three. rows, count, tapButton and dialog then read lists, provider rows and dialogs,
 * polling through AppStart.waitFor where work runs in the background. The tests cover grouping,
 * tablet panes, delete, search, a failed refresh and an empty locker.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class LockerTest {

	/**
	 * Base of the app's content provider URIs; count appends a query path such as
	 * fetch_all_video/1001/2001.
	 */
	static final String DB = "content://com.v1.v1golf2.library.db/";

	/** The stand-in afresh from its seed, the user logged in: Dashboard. */
	static Activity dashboard(String v1ga, String isa) throws Exception {
		// Stopping before starting discards whatever an earlier test changed in the service state.
		WebService.stop();
		WebService.start();
		// The account must be stored before Dashboard is built, so the screen starts logged in.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", v1ga).putString("LoggedInUser_ISA", isa).putString("FullName", "Pat Golfer")
				.putString("emailAddress", "pat@golfer.example").commit();
		return Robolectric.buildActivity(Dashboard.class).setup().get();
	}

	/** Dashboard's tile tapped: the screen it opens. */
	static <T extends Activity> T tap(Activity dashboard, int tile, Class<T> screen) {
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// Uses the tile number as child index, position and id alike, which only works while every
		// tile is laid out as a child of the grid.
		grid.performItemClick(grid.getChildAt(tile), tile, tile);
		return started(dashboard, screen);
	}

	static <T extends Activity> T fromDashboard(String v1ga, String isa, int tile, Class<T> screen) throws Exception {
		return tap(dashboard(v1ga, isa), tile, screen);
	}

	/** The next screen the app started, which must be of the given class, brought up. */
	static <T extends Activity> T started(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// Skips activities started earlier from the same screen until one of the wanted class
		// turns up; if the queue runs out, next is null and is passed on as is.
		while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static List<String> rows(final Activity screen, final int atLeast) {
		final ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Waits until at least atLeast children are drawn and every adapter item has a child view,
		// so the texts below cover the whole list.
		AppStart.waitFor(() -> list.getChildCount() >= atLeast && list.getChildCount() == list.getCount(), 20000);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Each row becomes its visible texts joined by " | ", for example a group row "New
			// (3)" or a video row starting "Driver face-on | ".
			out.add(String.join(" | ", AppStart.visibleTexts(list.getChildAt(i), new ArrayList<String>())));
		}
		return out;
	}

	static int count(String uri) {
		// With no projection or selection every row for the path is returned; the cursor is closed
		// after counting.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse(DB + uri), null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	/** Taps the row of the list, then the button of the strip that shows the text. */
	static void tapButton(Activity screen, int row, String text) {
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Clicks the row first, then searches that row's button strip by label rather than by
		// position.
		shadowOf(list).performItemClick(row);
		LinearLayout strip = (LinearLayout) list.getChildAt(row).findViewById(R.id.locker_item_buttons);
		for (int i = 0; i < strip.getChildCount(); i++) {
			View button = strip.getChildAt(i);
			if (((TextView) button.findViewById(R.id.icon_text)).getText().toString().equals(text)) {
				button.performClick();
				return;
			}
		}
		throw new AssertionError("no button " + text);
	}

	/** The latest dialog with buttons, once it shows. */
	static AlertDialog dialog() {
		// ProgressDialog is itself an AlertDialog, so it is excluded to wait past any loading
		// spinner for a dialog with buttons.
		AppStart.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)
				&& ShadowDialog.getLatestDialog().isShowing(), 20000);
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void refreshFillsTheGroupsAndAGroupOpensItsVideos() throws Exception {
		LockerActivity locker = fromDashboard("1001", "2001", 0, LockerActivity.class);

		// Account 1001's five videos group as three new, one assigned and one analyzed.
		assertEquals("[New (3), Assigned (1), Analyzed (1)]", rows(locker, 3).toString());
		shadowOf((ListView) locker.findViewById(android.R.id.list)).performItemClick(0);
		LockerDetailActivity detail = started(locker, LockerDetailActivity.class);

		List<String> videos = rows(detail, 3);
		// Rows are matched by prefix because each carries further texts after the description.
		assertTrue(videos.get(0), videos.get(0).startsWith("Driver face-on | "));
		assertTrue(videos.get(1), videos.get(1).startsWith("Driver last season | "));
		assertTrue(videos.get(2), videos.get(2).startsWith("Seven iron 3/4 swing | "));
	}

	@Test
	@Config(qualifiers = "sw600dp-land")
	public void onATabletAGroupShowsBesideTheGroupsAndASwingBesideItsGroup() throws Exception {
		LockerActivity locker = fromDashboard("1001", "2001", 0, LockerActivity.class);
		// With the sw600dp-land qualifier both fragments are on screen together, so each list is
		// found through its own fragment.
		ListView groups = (ListView) locker.getSupportFragmentManager().findFragmentById(R.id.locker_activity_fragment)
				.getView().findViewById(android.R.id.list);
		final ListView videos = (ListView) locker.getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment)
				.getView().findViewById(android.R.id.list);
		// Before any tap the detail pane already lists three videos, the count of the first group.
		AppStart.waitFor(() -> groups.getCount() == 3 && videos.getCount() == 3, 20000);

		shadowOf(groups).performItemClick(2);
		AppStart.waitFor(() -> videos.getCount() == 1, 20000);
		shadowOf(videos).performItemClick(0);
		// The strip's second button is pressed by position; it must open the swing's own screen
		// for SwingID 5004.
		LinearLayout strip = (LinearLayout) videos.getChildAt(0).findViewById(R.id.locker_item_buttons);
		strip.getChildAt(1).performClick();
		LockerDetailActivity detail = started(locker, LockerDetailActivity.class);

		assertEquals("5004", detail.getIntent().getStringExtra("SwingID"));
		assertEquals("Putting stroke", ((TextView) detail.findViewById(R.id.desc_box)).getText().toString());
	}

	@Test
	public void deleteTakesTheSwingOutOfTheLockerHereAndOnTheServer() throws Exception {
		LockerActivity locker = fromDashboard("1001", "2001", 0, LockerActivity.class);
		rows(locker, 3);
		shadowOf((ListView) locker.findViewById(android.R.id.list)).performItemClick(2);
		LockerDetailActivity detail = started(locker, LockerDetailActivity.class);
		rows(detail, 1);

		tapButton(detail, 0, detail.getString(R.string.delete));
		// Confirms the delete prompt with its positive button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		AppStart.waitFor(() -> count("fetch_swing_swingid/5004/5") == 0, 20000);
		// Reads the first recorded removal from the service state; its parts joined by spaces must
		// match the expected call.
		String[] removal = WebService.start().state().removals.get(0);
		assertEquals("_mydelete.asp 5 5004", String.join(" ", removal));
		// Five videos less the deleted one leaves four rows for the account.
		assertEquals(4, count("fetch_all_video/1001/2001"));
	}

	@Test
	public void searchWithASlashFindsTheSwing() throws Exception {
		LockerActivity locker = fromDashboard("1001", "2001", 0, LockerActivity.class);
		rows(locker, 3);
		// A query containing a slash goes straight to LockerDetailActivity as a search intent.
		Intent search = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "3/4");
		LockerDetailActivity found = Robolectric.buildActivity(LockerDetailActivity.class, search).setup().get();

		List<String> videos = rows(found, 1);
		assertEquals(1, videos.size());
		assertTrue(videos.get(0), videos.get(0).startsWith("Seven iron 3/4 swing | "));
	}

	@Test
	public void unreachableServerOnRefreshSaysSoAndKeepsTheLocker() throws Exception {
		LockerActivity locker = fromDashboard("1001", "2001", 0, LockerActivity.class);
		rows(locker, 3);
		WebService.stop();
		// The menu item clicked here must start a refresh, which fails with the service stopped.
		shadowOf(locker).clickMenuItem(4);

		AlertDialog error = dialog();
		assertEquals(locker.getString(R.string.Drills4), shadowOf(error).getMessage().toString());
		assertEquals("[New (3), Assigned (1), Analyzed (1)]", rows(locker, 3).toString());
		// All five provider rows remain, so a failed refresh leaves the local copy as it was.
		assertEquals(5, count("fetch_all_video/1001/2001"));
	}

	@Test
	public void emptyLockerHasNoGroupToOpen() throws Exception {
		LockerActivity locker = fromDashboard("1002", "2002", 0, LockerActivity.class);
		// Account 1002 has no locker videos; seeing ISA_AccountID=2002 in the service log confirms
		// its locker request was made.
		final WebService service = WebService.start();
		AppStart.waitFor(() -> service.log().toString().contains("ISA_AccountID=2002"), 20000);
		final ListView list = (ListView) locker.findViewById(android.R.id.list);
		// An empty list gives no row to wait for, so the list's grandparent turning visible is
		// taken as the end of the load.
		AppStart.waitFor(() -> ((View) list.getParent().getParent()).getVisibility() == View.VISIBLE, 20000);

		assertEquals(0, list.getCount());
		assertEquals(0, count("fetch_all_video/1002/2002"));
	}
}
