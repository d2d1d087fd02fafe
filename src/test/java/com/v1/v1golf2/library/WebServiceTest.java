/*
 * Checks the app's calls to the web service from WebService.start(). Launching Dashboard must
 * request the version and V1 Golf Plus checks and apply the server's answers to stored state.
 * V1GolfLib.hasActiveInternetConnection must follow whether that service is running.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class WebServiceTest {

	/**
	 * True as soon as any logged request line contains part; order and count are ignored.
	 */
	private static boolean requested(WebService service, String part) {
		for (String line : service.log()) {
			if (line.contains(part)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void licenceCheckStoresWhatVersionAndV1GolfPlusAnswered() throws Exception {
		WebService service = WebService.start();
		Application app = RuntimeEnvironment.getApplication();
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// The device still says paid and holds a V1 Golf Plus item; the server says neither.
		prefs.edit().putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001")
				.putString("userAccount", "pat.golfer").putBoolean("PaidFlag", true).commit();
		ContentResolver resolver = app.getContentResolver();
		ContentValues plus = new ContentValues();
		// Each text column gets "0"; only StoreID 1000001 and PurchasedFlag 1 matter, marking the
		// item as bought on the device.
		for (String column : new String[] {"AccountID_ISA", "Title", "Description", "SportID", "AcademyID",
				"ItemType", "Date", "Price"}) {
			plus.put(column, "0");
		}
		plus.put("StoreID", 1000001);
		plus.put("PurchasedFlag", 1);
		resolver.insert(Uri.parse("content://com.v1.v1golf2.library.db/create_store"), plus);

		// Starting Dashboard triggers the checks; the test waits only for UnlockerFlag to be
		// written, not for its value.
		Robolectric.buildActivity(Dashboard.class).setup();
		AppStart.waitFor(() -> prefs.contains("UnlockerFlag"), 20000);

		assertTrue(requested(service, "/android/version.asp?"));
		// The V1 Golf Plus request carries the ISA 2001, not account 1001.
		assertTrue(requested(service, "/scripts/v1_golf_plus.asp?AccountID=2001&OS=Android"));
		// The default is true, so a missing key also fails; the server's answer must overwrite the
		// stored true.
		assertFalse(prefs.getBoolean("PaidFlag", true));
		Cursor row = resolver.query(Uri.parse("content://com.v1.v1golf2.library.db/fetch_store/1000001"),
				null, null, null, null);
		assertEquals(0, row.getInt(row.getColumnIndexOrThrow("PurchasedFlag")));
		row.close();
	}

	@Test
	public void onlineCheckFollowsTheProbe() throws Exception {
		V1GolfLib app = (V1GolfLib) RuntimeEnvironment.getApplication();
		// Stopping the service makes the check report offline, and restarting it makes it report
		// online again.
		WebService.stop();
		assertFalse(app.hasActiveInternetConnection(app));
		WebService.start();
		assertTrue(app.hasActiveInternetConnection(app));
	}
}
