package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.GridView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
}
