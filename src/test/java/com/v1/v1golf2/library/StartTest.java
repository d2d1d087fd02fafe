/*
 * Robolectric tests of a first launch, where AppStart.launch runs the app from its start and
 * returns the activity it ends on. That activity must be the dashboard, with six grid tiles and an
 * existing storage directory. The second test checks three things: the version request sent during
 * launch names the device account, PaidFlag is stored as false, and while logged out every tile
 * except the fifth opens login while the fifth opens help.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.WebService;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void freshInstallReachesDashboardWithItsSixItems() throws Exception {
		Activity dashboard = AppStart.launch();

		assertTrue(dashboard instanceof Dashboard);
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		assertEquals(6, grid.getAdapter().getCount());
		assertTrue(new File(((V1GolfLib) dashboard.getApplication()).getStorageDirectory()).isDirectory());
	}

	@Test
	public void theLicenceCheckRunsWithTheDeviceAccountAndLoggedOutTilesAskToLogIn() throws Exception {
		Activity dashboard = AppStart.launch();

		// The log holds each request the service received; the version request must end with the
		// device account's user name as its last parameter.
		assertTrue(WebService.start().log().stream()
				.anyMatch(r -> r.contains("/android/version.asp?") && r.endsWith("&Android_UserName=casey.newgolfer")));
		// The default true makes this fail unless the launch actually stored false.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(dashboard).getBoolean("PaidFlag", true));
		GridView grid = (GridView) dashboard.findViewById(R.id.gridview);
		// Tile index 4, the fifth tile, is the only one that opens help without a login.
		for (int tile = 0; tile < 6; tile++) {
			grid.performItemClick(grid.getChildAt(tile), tile, tile);
			Class<?> expected = tile == 4 ? Help.class : V1GALogin.class;
			assertEquals("tile " + tile, expected.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
		}
	}
}
