/*
 * Drives the library screen opened from the dashboard and checks what its tabbed pager shows. Each
 * test reaches the screen through LockerTest's dashboard helpers and then calls loaded. That
 * helper polls until the pager has an adapter and the tab layout shows an expected text, asserts
 * no progress dialog is still showing, and returns every visible text. One test switches to the
 * drills tab and checks the models query path has two cached rows. The other stops the WebService
 * first and expects the three tab titles plus the load-error dialog.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

	/** Waits for the pager that ends the load to show the text; returns the texts shown, tabs first. */
	static List<String> loaded(final LibraryActivity library, final String text) {
		final ViewPager pager = (ViewPager) library.findViewById(R.id.viewpager);
		// Requiring the text as well as an adapter makes the wait last until loaded rows are
		// drawn, not just an empty pager; it gives up after 20 seconds.
		AppStart.waitFor(() -> pager.getAdapter() != null
				&& AppStart.visibleTexts(library.findViewById(R.id.tab_layout), new ArrayList<String>()).contains(text), 20000);
		// A progress dialog still showing would mean the texts were read mid-load, so any such
		// dialog fails the check.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d instanceof ProgressDialog && d.isShowing());
		}
		return AppStart.visibleTexts(library.findViewById(R.id.tab_layout), new ArrayList<String>());
	}

	@Test
	public void tabsLoadTheModelsAndDrillsCatalogue() throws Exception {
		LibraryActivity library = LockerTest.fromDashboard("1001", "2001", 2, LibraryActivity.class);

		String shown = loaded(library, "Tour driver face-on").toString();
		assertTrue(shown, shown.startsWith("[PREMIUM MODELS, MODELS, DRILLS, 1[Plus] Slow motion driver, "));
		assertTrue(shown, shown.contains("Tour iron down the line"));
		((SwipeyTabs) library.findViewById(R.id.swipeytabs)).getChildAt(2).performClick();
		shown = loaded(library, "Tempo drill").toString();
		assertTrue(shown, shown.contains("Alignment drill"));
		assertFalse(shown, shown.contains("Tennis serve"));
		// Counts the rows the app's content provider returns for that query path.
		assertEquals(2, LockerTest.count("fetch_models_nonv1gp/$/0"));
	}

	@Test
	public void failedModelsLoadStillBuildsThePagesAndSaysSo() throws Exception {
		Activity dashboard = LockerTest.dashboard("1001", "2001");
		WebService.stop();
		LibraryActivity library = LockerTest.tap(dashboard, 2, LibraryActivity.class);

		assertEquals("[PREMIUM MODELS, MODELS, DRILLS]", loaded(library, "DRILLS").subList(0, 3).toString());
		assertEquals(library.getString(R.string.Drills4), shadowOf(LockerTest.dialog()).getMessage().toString());
	}
}
