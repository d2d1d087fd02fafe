/*
 * Tests downloading models and drills from the library's pages, and the upgrade gate on premium
 * models. tapRow waits through LibraryTest.loaded, finds the attached fragment of the given page
 * class, clicks the row showing the text and returns the next started intent. downloaded runs that
 * intent in DownloadEncodedVideo with storage reported mounted and free. It then waits until the
 * local copy has the same size as the file in the service's store. The tests read the provider
 * rows the download updates, and check that the account's V1 Golf Plus flag decides whether a
 * premium model opens the offer or the download.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.Button;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class ModelsDrillsTest {

	/** Taps the row that shows the text on the library's page of that class; returns the screen it starts. */
	static Intent tapRow(LibraryActivity library, Class<? extends ListFragment> page, String text) {
		LibraryTest.loaded(library, text);
		// Several pages' fragments can be attached at once, so only the one of the wanted class is
		// searched, and within it only rows that have a child view.
		for (Fragment f : library.getSupportFragmentManager().getFragments()) {
			if (page.isInstance(f)) {
				ListView list = ((ListFragment) f).getListView();
				for (int i = 0; i < list.getChildCount(); i++) {
					if (AppStart.visibleTexts(list.getChildAt(i), new ArrayList<String>()).contains(text)) {
						shadowOf(list).performItemClick(i);
						// Returns the intent the click queued, or null if it started nothing.
						return shadowOf(library).getNextStartedActivity();
					}
				}
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** The download screen run on the intent; the file it fetched, once complete. */
	static File downloaded(LibraryActivity library, Intent download, String name) {
		assertEquals(DownloadEncodedVideo.class.getName(), download.getComponent().getClassName());
		String files = ((V1GolfLib) library.getApplication()).getStorageDirectory() + "/v1golf/Android/data/com.v1.v1golf2/files/";
		// Storage is reported mounted and the target directory given block stats before the screen
		// is built, so its checks on both find space.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(files, 100000, 50000, 50000);
		Robolectric.buildActivity(DownloadEncodedVideo.class, download).setup();
		final File copy = new File(files + name);
		// The served file is looked up under the directory named by the standin.store system
		// property, or target/standin-store if unset.
		final File served = new File(System.getProperty("standin.store", "target/standin-store"), "SwingStore/" + name);
		// Equal lengths mark the copy complete; isFile is needed because both lengths read 0 while
		// neither file exists.
		AppStart.waitFor(() -> served.isFile() && copy.length() == served.length(), 20000);
		return copy;
	}

	@Test
	public void aModelTappedInTheLibraryIsDownloadedAndMarkedStored() throws Exception {
		LibraryActivity library = LockerTest.fromDashboard("1001", "2001", 2, LibraryActivity.class);
		Intent download = tapRow(library, ModelsFragment.class, "Tour driver face-on");
		// The model row passes SwingType 10, and the same value later shows as the swing's
		// Organize column.
		assertEquals(10, download.getIntExtra("SwingType", 0));

		downloaded(library, download, "Models/m7001.mp4");
		AppStart.waitFor(() -> "1".equals(Rows.value("fetch_swing_swingid/7001/5", "Downloaded_Flag")), 20000);
		assertEquals("10", Rows.value("fetch_swing_swingid/7001/5", "Organize"));
	}

	@Test
	public void drillsRefreshFromTheServerAndADrillIsDownloaded() throws Exception {
		LibraryActivity library = LockerTest.fromDashboard("1001", "2001", 2, LibraryActivity.class);
		LibraryTest.loaded(library, "Tour driver face-on");
		((SwipeyTabs) library.findViewById(R.id.swipeytabs)).getChildAt(2).performClick();
		LibraryTest.loaded(library, "Tempo drill");
		// Menu item 0 on the drills page must send the drills list request that the wait below
		// finds in the service log.
		shadowOf(library).clickMenuItem(0);
		final WebService service = WebService.start();
		AppStart.waitFor(() -> service.log().toString().contains(
				"secure.drillvault.example/android/xml_locker_md_new2.asp?App=golf&SportID=1&ModelsAccount=1000"), 20000);

		Intent download = tapRow(library, DrillsFragment.class, "Alignment drill");
		// Drills carry SwingType 4, which the download stores as Organize.
		assertEquals(4, download.getIntExtra("SwingType", 0));
		downloaded(library, download, "d7101.mp4");
		AppStart.waitFor(() -> "4".equals(Rows.value("fetch_swing_swingid/7101/5", "Organize")), 20000);
	}

	@Test
	public void premiumModelsOpenTheUpgradeOfferUntilTheAccountHasV1GolfPlus() throws Exception {
		// Pat has no V1 Golf Plus: the tap offers the upgrade, which the unpaid store does not complete.
		LibraryActivity library = LockerTest.fromDashboard("1001", "2001", 2, LibraryActivity.class);
		Intent offer = tapRow(library, V1GP_ModelsFragment.class, "1[Plus] Slow motion driver");
		assertEquals(V1GP_PopUp.class.getName(), offer.getComponent().getClassName());
		V1GP_PopUp popUp = Robolectric.buildActivity(V1GP_PopUp.class, offer).setup().get();
		final Button buy = (Button) popUp.findViewById(R.id.v1gp_buy);
		// The click waits until the buy button is enabled, allowing 5 seconds.
		AppStart.waitFor(buy::isEnabled, 5000);
		buy.performClick();
		AppStart.waitFor(() -> popUp.getString(R.string.v1gp_not_completed).equals(ShadowToast.getTextOfLatestToast()), 5000);
		assertFalse(popUp.isFinishing());
		WebServiceState state = WebService.start().state();
		// The account's flag on the server is still false after the uncompleted purchase.
		assertFalse(state.accountByIsa("2001").v1golfPlus);
		assertFalse(WebService.start().log().toString().contains("a=1"));

		// Lee has it: the same tap downloads the model.
		Activity dashboard = LockerTest.dashboard("1002", "2002");
		// The flag is set after dashboard() has reset the service, which would otherwise clear it.
		WebService.start().state().accountByIsa("2002").v1golfPlus = true;
		library = LockerTest.tap(dashboard, 2, LibraryActivity.class);
		Intent download = tapRow(library, V1GP_ModelsFragment.class, "1[Plus] Slow motion driver");
		assertEquals(DownloadEncodedVideo.class.getName(), download.getComponent().getClassName());
		assertEquals("Models/m7201.mp4", download.getStringExtra("Path"));
		// The log shows the app asked the server about V1 Golf Plus for account 2002 before
		// allowing the download.
		assertTrue(WebService.start().log().toString().contains("v1_golf_plus.asp?AccountID=2002&OS=Android"));
	}
}
