/*
 * Robolectric tests of the store list and its item preview against the local web service. They
 * cover the listing by kind with prices, the buy path for an unowned in-app item and for a product
 * page, and an item already paid for on the server opening the library. They also cover a failed
 * refresh keeping the old list, a refresh with a new item, and the store without a billing
 * service. Four helpers support them: shelves waits for loading to end and reads four rows,
 * preview taps a row and returns the started preview, buy waits for the buy button, and requested
 * searches the server's request log.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standin.WebService;
import standin.WebServiceState;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

	/** The store's rows once its loading dialog has closed. */
	static List<String> shelves(StoreListActivity store) {
		// The list is read only once no ProgressDialog is still showing, with 20000 as waitFor's
		// limit.
		AppStart.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof ProgressDialog && d.isShowing()) {
					return false;
				}
			}
			return true;
		}, 20000);
		// Four rows are read; the refresh test, which adds an item, reads five instead.
		return LockerTest.rows(store, 4);
	}

	/** The row's preview, opened by a tap on it. */
	static StorePreviewActivity preview(StoreListActivity store, int row) {
		// The tap starts StorePreviewActivity with the item's extras, which LockerTest.started
		// builds from the store's launched intent.
		shadowOf((ListView) store.findViewById(android.R.id.list)).performItemClick(row);
		return LockerTest.started(store, StorePreviewActivity.class);
	}

	static Button buy(final StorePreviewActivity preview) {
		final Button buy = (Button) preview.findViewById(R.id.buy);
		// Buy starts disabled, and without billing it stays that way, so callers that click must
		// first wait here for up to 5000.
		AppStart.waitFor(buy::isEnabled, 5000);
		return buy;
	}

	/**
	 * True if any logged request contains part; inside waitFor it polls for a request that follows
	 * a click.
	 */
	static boolean requested(String part) throws Exception {
		for (String line : WebService.start().log()) {
			if (line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void storeListsTheSportsItemsByKindWithPrices() throws Exception {
		StoreListActivity store = LockerTest.fromDashboard("1001", "2001", 5, StoreListActivity.class);

		// Each row reads kind | title | price, and a kind heads only the first row of its group,
		// as the refresh test's second drill row shows.
		assertEquals("[App Upgrades | V1 Golf Plus | $39.95USD, Model Videos | Tour Model Pack | $4.99USD, "
				+ "Drill Videos | Short Game Drills | $2.99USD, Training Gear | Alignment Sticks | $19.95USD]",
				shelves(store).toString());
		// The list request carries sport 1 and the logged-in ISA account 2001 as PurchaseAccount.
		assertTrue(requested("/android/xml_store2.asp?sportid=1&PurchaseAccount=2001&AcademyID="));
	}

	@Test
	public void anUnownedItemOffersBuyAndTheUnpaidStoreSellsNothing() throws Exception {
		StoreListActivity store = LockerTest.fromDashboard("1001", "2001", 5, StoreListActivity.class);
		shelves(store);
		StorePreviewActivity preview = preview(store, 1);
		// Row 1 is the model pack; its StoreID and product id reach the preview as intent extras.
		assertEquals("9001", preview.getIntent().getStringExtra("StoreID"));
		assertEquals("model_pack_tour", preview.getIntent().getStringExtra("AndroidProductID"));

		buy(preview).performClick();
		// The buy click leads to a store_purchase request with Delete=1 for this account and item.
		// After it, the local row must still have PurchasedFlag "0", and the server must hold no
		// purchase.
		AppStart.waitFor(() -> {
			try {
				return requested("store_purchase.asp?Delete=1&PurchaseAccount=2001&StoreID=9001");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}, 10000);
		assertEquals("0", Rows.value("fetch_store/9001/", "PurchasedFlag"));
		assertNull(WebService.start().state().purchase("2001", "9001"));

		// Hard goods are bought on their product page.
		buy(preview(store, 3)).performClick();
		// Row 3's buy click starts an ACTION_VIEW of the product page, which is read from the
		// application's started activities.
		Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("https://www.golfstore.example/alignment-sticks", page.getDataString());
	}

	@Test
	public void anItemOwnedOnTheServerOpensTheLibraryWithItsModels() throws Exception {
		Activity dashboard = LockerTest.dashboard("1002", "2002");
		WebServiceState.StorePurchase paid = new WebServiceState.StorePurchase();
		paid.account = "2002";
		paid.storeId = "9001";
		paid.paid = true;
		// The paid purchase is added to the server before the list opens, so the first listing
		// already shows Purchased in place of the price.
		WebService.start().state().purchases.add(paid);
		StoreListActivity store = LockerTest.tap(dashboard, 5, StoreListActivity.class);
		assertEquals("Model Videos | Tour Model Pack | Purchased", shelves(store).get(1));

		// Tapping an owned row opens the library with its StoreID as StoreFeeder and finishes the
		// store.
		shadowOf((ListView) store.findViewById(android.R.id.list)).performItemClick(1);
		LibraryActivity library = LockerTest.started(store, LibraryActivity.class);
		assertEquals("9001", library.getIntent().getStringExtra("StoreFeeder"));
		assertTrue(store.isFinishing());
		// The server lists the pack's models to its buyer only.
		assertTrue(LibraryTest.loaded(library, "Tour pack: long irons").contains("Tour driver face-on"));
	}

	@Test
	public void unreachableServerKeepsTheLastStoreList() throws Exception {
		StoreListActivity store = LockerTest.fromDashboard("1001", "2001", 5, StoreListActivity.class);
		List<String> before = shelves(store);
		WebService.stop();

		// Menu item 4 refreshes the list; with the server stopped, the rows must equal those read
		// before.
		shadowOf(store).clickMenuItem(4);
		assertEquals(before, shelves(store));
	}

	@Test
	@Config(qualifiers = "h900dp")
	public void aRefreshWithANewItemHeadsEachKindOnce() throws Exception {
		StoreListActivity store = LockerTest.fromDashboard("1001", "2001", 5, StoreListActivity.class);
		shelves(store);
		// A second drill item is added on the server. After the refresh it appears before Short
		// Game Drills, and only the first drill row carries the kind heading.
		WebServiceState.StoreItem putting = new WebServiceState.StoreItem();
		putting.storeId = "9005";
		putting.account = "1000";
		putting.title = "Putting Drills";
		putting.sportId = "1";
		putting.itemType = "1";
		putting.price = "1.99";
		WebService.start().state().storeItems.add(putting);

		shadowOf(store).clickMenuItem(4);
		assertEquals("[App Upgrades | V1 Golf Plus | $39.95USD, Model Videos | Tour Model Pack | $4.99USD, "
				+ "Drill Videos | Putting Drills | $1.99USD, Short Game Drills | $2.99USD, Training Gear | Alignment Sticks | $19.95USD]",
				LockerTest.rows(store, 5).toString());
	}

	@Test
	public void withoutBillingTheStoreStillListsButNothingCanBeBought() throws Exception {
		// Making the billing bind action unbindable leaves the app with no billing service. The
		// list still loads with prices, but Buy is still disabled after the main looper idles.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		StoreListActivity store = LockerTest.fromDashboard("1001", "2001", 5, StoreListActivity.class);

		assertEquals("Model Videos | Tour Model Pack | $4.99USD", shelves(store).get(1));
		StorePreviewActivity preview = preview(store, 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(((Button) preview.findViewById(R.id.buy)).isEnabled());
	}
}
