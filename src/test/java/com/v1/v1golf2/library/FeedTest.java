/*
 * Robolectric tests for the feed screen that opens when the dashboard's first grid tile is
 * long-pressed: paging, video playback, a download that adds a locker row, posting a comment,
 * sending a rating, and the Retry path when the web service is down. `later` polls a condition
 * while moving the main looper's simulated clock forward, and `feed` uses it to wait until the
 * first page has cards. The tests check rendered views, rows from the app's content provider, and
 * the requests the web service records in its state.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RatingBar;
import android.widget.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {

	/** Like AppStart.waitFor, with the main looper's clock moving on for delayed work. */
	static void later(final BooleanSupplier condition) {
		// Each poll first idles the main looper for 200 ms of simulated time and only then checks
		// the condition. Without that idle, results that background work posts to the main thread,
		// and tasks posted with a delay, would not run between polls, so the condition could not
		// change.
		AppStart.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return condition.getAsBoolean();
		}, 20000);
	}

	/** Dashboard's locker tile held down: the feed, once its first page shows. */
	static FeedActivity feed() throws Exception {
		Activity dashboard = LockerTest.dashboard("1001", "2001");
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// The long-click on child 0 is what starts the feed. `started` then gets the dashboard and
		// the class it should produce, and returns the feed screen.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		FeedActivity feed = LockerTest.started(dashboard, FeedActivity.class);
		final RecyclerView cards = (RecyclerView) feed.findViewById(R.id.rv);
		// Waits until an adapter is set and at least one card is laid out, so callers can read
		// `getChildAt(0)` right away.
		later(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
		return feed;
	}

	/**
	 * Collects the visible texts of a view's subtree into a fresh list, in the order
	 * `AppStart.visibleTexts` gives them.
	 */
	static List<String> texts(android.view.View view) {
		return AppStart.visibleTexts(view, new ArrayList<String>());
	}

	@Test
	public void pagesLoadAVideoPlaysAndADownloadAddsALockerRow() throws Exception {
		FeedActivity feed = feed();
		final RecyclerView cards = (RecyclerView) feed.findViewById(R.id.rv);
		// The first page holds 10 cards. Scrolling to the last of them (position 9) makes the feed
		// fetch the next page, and the count then reaches 12.
		assertEquals(10, cards.getAdapter().getItemCount());
		assertEquals("[Driver at the range, Instructor: Sam Coach, Likes: 0, Comments: 6, Last Reply By Kim Fairway]",
				texts(cards.getChildAt(0)).subList(0, 5).toString());
		cards.scrollToPosition(9);
		later(() -> cards.getAdapter().getItemCount() == 12);

		// After scrolling back to the top, card 0 may be rebound, so the test waits for its play
		// button before clicking it.
		cards.scrollToPosition(0);
		later(() -> cards.getChildAt(0).findViewById(R.id.playbtn) != null);
		cards.getChildAt(0).findViewById(R.id.playbtn).performClick();
		// Playing a card adds a fragment tagged "video". Its VideoView must point at the served
		// mp4 for swing 8001.
		later(() -> feed.getSupportFragmentManager().findFragmentByTag("video") != null);
		VideoView video = (VideoView) feed.getSupportFragmentManager().findFragmentByTag("video").getView()
				.findViewById(R.id.feed_video);
		assertEquals("http://www.swingstore.example/SwingStore/AD8001.mp4", shadowOf(video).getVideoURIString());
		// Back leaves the video view before the same card's download button is used.
		feed.onBackPressed();

		cards.getChildAt(0).findViewById(R.id.downloadbtn).performClick();
		// The download starts DownloadEncodedVideo with the file name in the "Path" extra. The
		// locker row for account 1001/2001 is already in the database at this point, with SwingID
		// 8001 and Organize 9.
		Intent download = shadowOf(feed).getNextStartedActivity();
		assertEquals(DownloadEncodedVideo.class.getName(), download.getComponent().getClassName());
		assertEquals("AD8001.mp4", download.getStringExtra("Path"));
		Cursor row = RuntimeEnvironment.getApplication().getContentResolver().query(
				Uri.parse(LockerTest.DB + "fetch_all_video/1001/2001"), null, null, null, null);
		assertEquals(1, row.getCount());
		assertEquals("8001", row.getString(row.getColumnIndexOrThrow("SwingID")));
		assertEquals(9, row.getInt(row.getColumnIndexOrThrow("Organize")));
		row.close();

		// The download screen then fetches the video into the locker's files (storage mounted, with room).
		String files = feed.getStorageDirectory() + "/v1golf/Android/data/com.v1.v1golf2/files/";
		// The download screen is given mounted storage and room at the files path: 100000 blocks
		// in total, 50000 free and 50000 available.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(files, 100000, 50000, 50000);
		Robolectric.buildActivity(DownloadEncodedVideo.class, download).setup();
		final File copy = new File(files + "AD8001.mp4");
		final File served = new File(System.getProperty("standin.store", "target/standin-store"), "SwingStore/AD8001.mp4");
		// `served.isFile()` guards the length check: if neither file existed, both lengths would
		// read 0 and the wait would end at once.
		later(() -> served.isFile() && copy.length() == served.length());
	}

	@Test
	public void aCommentIsPostedAndListedAndTheRatingSent() throws Exception {
		final FeedActivity feed = feed();
		RecyclerView cards = (RecyclerView) feed.findViewById(R.id.rv);
		// Tapping the card's click area opens the "comments" fragment. Its list first holds the 6
		// comments that the card's "Comments: 6" announced.
		cards.getChildAt(0).findViewById(R.id.clickLayout).performClick();
		later(() -> feed.getSupportFragmentManager().findFragmentByTag("comments") != null);
		final RecyclerView comments = (RecyclerView) feed.findViewById(R.id.my_recycler_view);
		later(() -> comments.getAdapter().getItemCount() == 6);

		((EditText) feed.findViewById(R.id.commenttext)).setText("Nice and smooth");
		feed.findViewById(R.id.send).performClick();
		// Sending adds the new comment, so the list grows from 6 to 7.
		later(() -> comments.getAdapter().getItemCount() == 7);
		// Scrolls to the new last comment (index 6) so that its row is bound before its texts are
		// read.
		comments.scrollToPosition(6);
		later(() -> texts(comments).contains("Nice and smooth"));
		assertTrue(texts(comments).toString(), texts(comments).contains("Pat Golfer"));
		// The feed's own adapter item also counts the new comment: "6" becomes "7".
		assertEquals("7", feed.adapter.feedItems.get(0).comments);

		((RatingBar) feed.findViewById(R.id.ratingbar)).setRating(4);
		// The rating set on the bar is sent when the comments view is left with Back. The service
		// records it as swing id and stars, here "8001 4".
		feed.onBackPressed();
		final WebServiceState state = WebService.start().state();
		later(() -> state.ratings.size() == 1);
		assertEquals("8001 4", String.join(" ", state.ratings.get(0)));
	}

	@Test
	public void anUnreachableFeedOffersRetryAndTheRetryLoadsIt() throws Exception {
		Activity dashboard = LockerTest.dashboard("1001", "2001");
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
		// The service is stopped after the long-click but before the feed screen is built, so the
		// fetch of the first page fails.
		WebService.stop();
		final FeedActivity feed = LockerTest.started(dashboard, FeedActivity.class);
		// The first page cannot be fetched: the screen offers Retry instead of loading for ever.
		later(() -> feed.retryLayout.getVisibility() == View.VISIBLE);
		// While Retry shows, the progress container is hidden.
		assertEquals(View.GONE, feed.progressContainer.getVisibility());

		// With the service back, Retry must load the cards and hide itself again.
		WebService.start();
		feed.retryLayout.performClick();
		final RecyclerView cards = (RecyclerView) feed.findViewById(R.id.rv);
		later(() -> cards.getAdapter() != null && cards.getChildCount() > 0);
		assertEquals(View.GONE, feed.retryLayout.getVisibility());
	}
}
