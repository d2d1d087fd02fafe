/*
 * Robolectric tests of saved locker swings, each starting from the locker opened through dashboard
 * tile 0 as account 1001/2001, which lists three rows. In the first, a swing whose video file
 * exists on the device appears on the stored screen under the Locker label. In the second, an
 * edited description in the preview is written to the swing's provider row when the preview
 * pauses.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StoredPreviewTest {

	@Test
	public void aLockerSwingOnTheDeviceIsStoredUnderItsLabel() throws Exception {
		V1GolfLib app = (V1GolfLib) RuntimeEnvironment.getApplication();
		File files = new File(app.getStorageDirectory() + "/v1golf/Android/data/com.v1.v1golf2/files/");
		files.mkdirs();
		// An empty AD5004.mp4 is created in the storage files folder before the locker loads, so
		// swing 5004 has a file on the device.
		new FileOutputStream(new File(files, "AD5004.mp4")).close();
		LockerActivity locker = LockerTest.fromDashboard("1001", "2001", 0, LockerActivity.class);
		LockerTest.rows(locker, 3);

		// A fresh dashboard is built to tap tile 1; the stored screen then lists All and Locker
		// with one swing each.
		StoredActivity stored = LockerTest.tap(Robolectric.buildActivity(Dashboard.class).setup().get(), 1,
				StoredActivity.class);
		assertEquals("[All (1), Locker (1)]", LockerTest.rows(stored, 2).toString());

		shadowOf((ListView) stored.findViewById(android.R.id.list)).performItemClick(1);
		StoredDetailActivity label = LockerTest.started(stored, StoredDetailActivity.class);
		List<String> swings = LockerTest.rows(label, 1);
		assertTrue(swings.toString(), swings.get(0).startsWith("Putting stroke | "));
	}

	@Test
	public void previewSavesTheDescription() throws Exception {
		LockerActivity locker = LockerTest.fromDashboard("1001", "2001", 0, LockerActivity.class);
		LockerTest.rows(locker, 3);
		// Row 2 opens the detail screen of the swing described as Putting stroke.
		shadowOf((ListView) locker.findViewById(android.R.id.list)).performItemClick(2);
		LockerDetailActivity detail = LockerTest.started(locker, LockerDetailActivity.class);
		LockerTest.rows(detail, 1);
		LockerTest.tapButton(detail, 0, detail.getString(R.string.preview));

		ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class,
				shadowOf(detail).getNextStartedActivityForResult().intent).setup();
		EditText description = (EditText) preview.get().findViewById(R.id.desc_box);
		assertEquals("Putting stroke", description.getText().toString());
		description.setText("Putting stroke, left hand low");
		// Pausing is what saves the text; the row is then read through fetch_swing_swingid/5004/5,
		// which is swing 5004 in academy 5.
		preview.pause();

		Cursor row = app().getContentResolver().query(Uri.parse(LockerTest.DB + "fetch_swing_swingid/5004/5"),
				null, null, null, null);
		assertEquals("Putting stroke, left hand low", row.getString(row.getColumnIndexOrThrow("Description")));
		row.close();
	}

	static V1GolfLib app() {
		return (V1GolfLib) RuntimeEnvironment.getApplication();
	}
}
