/*
 * Tests for the help screens. A tapped topic in Help must open a Help_Item page with that topic's
 * heading. Every page that Help_Item (one per topic index), FAQ, About and ChangeLog load must
 * exist in the assets and contain an `<h2>`. `page` finds the WebView a screen shows, takes the
 * URL it last loaded, and reads that asset back.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

	/** The page the screen's WebView loaded, read back from the app's assets. */
	private static String page(Activity screen) throws Exception {
		// The WebView is expected as the first child of the activity's content root.
		WebView view = (WebView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file:///android_asset/"));
		try (InputStream in = screen.getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	@Test
	public void helpTopicOpensItsPage() throws Exception {
		WebService.start();
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		((GridView) dashboard.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		Help help = Robolectric.buildActivity(Help.class, LoginTest.started(Help.class)).setup().get();
		ListView topics = help.getListView();
		// Topic index 1 of the list is "Locker", which the opened page's heading must match.
		assertEquals("Locker", topics.getAdapter().getItem(1));
		topics.performItemClick(null, 1, 1);

		Help_Item item = Robolectric.buildActivity(Help_Item.class, LoginTest.started(Help_Item.class)).setup().get();
		assertTrue(page(item).contains("<h2>Locker</h2>"));
	}

	@Test
	public void everyPageTheHelpScreensLoadIsThere() throws Exception {
		// The topic count comes from Help's own adapter, so every index it lists is passed as the
		// "index" extra to Help_Item.
		int topics = Robolectric.buildActivity(Help.class).setup().get().getListView().getAdapter().getCount();
		for (int i = 0; i < topics; i++) {
			Intent intent = new Intent().putExtra("index", i);
			assertTrue(page(Robolectric.buildActivity(Help_Item.class, intent).setup().get()).contains("<h2>"));
		}
		// FAQ, About and ChangeLog each load a single page without extras.
		for (Class<? extends Activity> screen : new Class[] {FAQ.class, About.class, ChangeLog.class}) {
			assertTrue(page(Robolectric.buildActivity(screen).setup().get()).contains("<h2>"));
		}
	}
}
