/*
 * Robolectric tests that open Settings the way the dashboard menu does and drive its preference
 * rows. They check four things: each linked row starts the activity its action names, each check
 * box flips its own shared-preference key, the logout row resets the login preferences and deletes
 * the account's queued and locker rows from the provider, and the account row stores the chosen
 * device account. settingsFromDashboard is the shared entry for all four. row and collect walk
 * nested preference groups recursively, and click finds a row by its action and returns the intent
 * that row started.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/**
	 * Base of the provider's content URIs; a path such as create_queued or
	 * fetch_swing_swingid/78/5 is appended to it.
	 */
	private static final String DB = "content://com.v1.v1golf2.library.db/";

	/** Settings, opened from Dashboard's menu. */
	static ApplicationSettings settingsFromDashboard() throws Exception {
		// Started before the dashboard is built, so the server is already up when the dashboard's
		// setup runs.
		WebService.start();
		Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
		// Menu item 0 opens settings. The started intent must carry fromDash=true, and Settings is
		// then built from that same intent so it sees the extra.
		shadowOf(dashboard).clickMenuItem(0);
		Intent intent = LoginTest.started(ApplicationSettings.class);
		assertTrue(intent.getBooleanExtra("fromDash", false));
		return Robolectric.buildActivity(ApplicationSettings.class, intent).setup().get();
	}

	/**
	 * Depth-first search for the first preference whose intent action equals action. Null means no
	 * row anywhere in the tree matches.
	 */
	static Preference row(PreferenceGroup group, String action) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			// A subgroup is searched once to test for a match and again to return it; a group with
			// no match still has its own intent checked below.
			if (p instanceof PreferenceGroup && row((PreferenceGroup) p, action) != null) {
				return row((PreferenceGroup) p, action);
			}
			if (p.getIntent() != null && action.equals(p.getIntent().getAction())) {
				return p;
			}
		}
		return null;
	}

	static Intent click(ApplicationSettings settings, String action) {
		// Rows are matched on the full action, so callers pass only the short name; for example
		// "About" becomes com.v1.v1golf2.About. A missing row leaves p null, and the click then
		// throws.
		Preference p = row(settings.getPreferenceScreen(), "com.v1.v1golf2." + action);
		p.performClick(settings.getPreferenceScreen());
		// getNextStartedActivity consumes the intent, so each click's intent is read exactly once.
		return shadowOf(settings).getNextStartedActivity();
	}

	@Test
	public void eachRowReachesTheScreenItNames() throws Exception {
		// Unpaid and without V1 Golf Plus, Settings also offers the unlock row.
		LoginTest.prefs().edit().putBoolean("PaidFlag", false).commit();
		ApplicationSettings settings = settingsFromDashboard();
		for (String x : Arrays.asList("ChangeLog", "About", "V1GALogin", "UserAccount", "ClearData", "SyncData",
				"MergeData2", "FacebookConnect3", "V1GP_PopUp", "Help", "FAQ")) {
			// Each action must be the started intent's action and must also resolve, through the
			// package manager, to the library activity of the same short name, e.g.
			// com.v1.v1golf2.Help to com.v1.v1golf2.library.Help.
			Intent intent = click(settings, x);
			assertEquals("com.v1.v1golf2." + x, intent.getAction());
			ResolveInfo target = settings.getPackageManager().resolveActivity(intent, 0);
			assertEquals("com.v1.v1golf2.library." + x, target.activityInfo.name);
		}
	}

	@Test
	public void everyCheckBoxWritesItsKey() throws Exception {
		ApplicationSettings settings = settingsFromDashboard();
		List<CheckBoxPreference> boxes = new ArrayList<CheckBoxPreference>();
		collect(settings.getPreferenceScreen(), boxes);
		// Guards against a screen that failed to load its rows, where the loop below would pass
		// trivially.
		assertTrue(boxes.size() > 10);
		for (CheckBoxPreference box : boxes) {
			boolean was = box.isChecked();
			box.performClick(settings.getPreferenceScreen());
			// The old state is the default, so a click that wrote nothing fails the check; the key
			// serves as the failure message.
			assertEquals(box.getKey(), !was, LoginTest.prefs().getBoolean(box.getKey(), was));
		}
	}

	/**
	 * Appends every CheckBoxPreference under group in screen order, descending into nested groups;
	 * the groups themselves are not added.
	 */
	static void collect(PreferenceGroup group, List<CheckBoxPreference> boxes) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference p = group.getPreference(i);
			if (p instanceof PreferenceGroup) {
				collect((PreferenceGroup) p, boxes);
			} else if (p instanceof CheckBoxPreference) {
				boxes.add((CheckBoxPreference) p);
			}
		}
	}

	@Test
	public void logOutRowClearsTheAccountAndItsRows() throws Exception {
		LoginTest.prefs().edit().putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001")
				.putString("FullName", "Pat Golfer").putString("V1Pro_AcademyID", "5").putBoolean("PaidFlag", false).commit();
		// One queued swing (SwingID 77, AcademyID 0) and one locker swing (SwingID 78, AcademyID
		// 5) give the fetch paths at the end, 77/0 and 78/5, rows to find if logout left them.
		ContentValues queued = new ContentValues();
		queued.put("Path", "swing1.mp4");
		queued.put("SwingID", "77");
		queued.put("AcademyID", "0");
		queued.put("MediaID", "0");
		queued.put("SwingType", 9);
		queued.put("Description", "Driver");
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(DB + "create_queued"), queued);
		ContentValues swing = new ContentValues();
		// The listed columns are set to "0" first, then the columns that identify the swing are
		// set.
		for (String column : new String[] {"Description", "StatusID", "InstructorName", "Date", "Thumb", "DeleteFlag",
				"Organize", "AccountID", "AccountID_ISA", "Downloaded_Flag", "Orientation", "StoreID"}) {
			swing.put(column, "0");
		}
		swing.put("SwingID", "78");
		swing.put("AcademyID", "5");
		swing.put("Path", "swing78.mp4");
		swing.put("SwingType", 9);
		RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse(DB + "create_video"), swing);
		ApplicationSettings settings = settingsFromDashboard();

		Intent logout = click(settings, "V1GALogout");
		assertEquals("com.v1.v1golf2.library.V1GALogout",
				settings.getPackageManager().resolveActivity(logout, 0).activityInfo.name);
		// V1GALogout does its work during setup and finishes itself, so the checks follow straight
		// after the build.
		V1GALogout screen = Robolectric.buildActivity(V1GALogout.class, logout).setup().get();

		assertTrue(screen.isFinishing());
		assertEquals("0", LoginTest.prefs().getString("LoggedInUser", ""));
		assertEquals("0", LoginTest.prefs().getString("LoggedInUser_ISA", ""));
		assertEquals("0", LoginTest.prefs().getString("V1Pro_AcademyID", ""));
		// The default "x" makes this check fail if the key was removed rather than set to the
		// empty string.
		assertEquals("", LoginTest.prefs().getString("FullName", "x"));
		Cursor c = settings.getContentResolver().query(Uri.parse(DB + "fetch_queued_swingid/77/0"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
		c = settings.getContentResolver().query(Uri.parse(DB + "fetch_swing_swingid/78/5"), null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void accountRowStoresTheChosenGoogleAccount() throws Exception {
		// Two accounts of type com.google are added; the dialog lists them and item 0 is picked.
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("pat.golfer@gmail.com", "com.google"));
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("lee@golfer.example", "com.google"));
		ApplicationSettings settings = settingsFromDashboard();
		UserAccount screen = Robolectric.buildActivity(UserAccount.class, click(settings, "UserAccount")).setup().get();

		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		// Only the address's local part, the text before the @, is stored.
		assertEquals("pat.golfer", LoginTest.prefs().getString("userAccount", null));
		assertTrue(screen.isFinishing());
	}
}
