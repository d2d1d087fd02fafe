/*
 * Robolectric test of the app's content provider through the application's ContentResolver. A full
 * locker row is inserted by the create_video path, then read back by fetch_swing using the id from
 * the returned URI's last path segment. An unknown table path must be refused.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {

	/**
	 * Each URI in the test is this authority followed by a path that selects the operation.
	 */
	private static final String BASE = "content://com.v1.v1golf2.library.db/";

	@Test
	public void lockerRowInsertedComesBackAndUnknownUriIsRefused() {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		// The same row is reused for the refused insert below, so only the URI differs between the
		// two calls.
		ContentValues row = new ContentValues();
		row.put("SwingID", "4242");
		row.put("Path", "swing4242.mp4");
		row.put("Description", "Driver, face-on");
		row.put("StatusID", "3");
		row.put("InstructorName", "Pat Coach");
		row.put("Date", 1700000000L);
		row.put("AcademyID", "7");
		row.put("Thumb", "4242_A.jpg");
		row.put("DeleteFlag", false);
		row.put("Organize", 9);
		row.put("SwingType", 9);
		row.put("AccountID", "11");
		row.put("AccountID_ISA", "0");
		row.put("Downloaded_Flag", 0);
		row.put("Orientation", 0);
		row.put("StoreID", 0);

		Uri inserted = resolver.insert(Uri.parse(BASE + "create_video"), row);
		// The new row's id comes from the URI that insert returns; fetch_swing with that id must
		// give exactly one row, read here without moveToFirst.
		Cursor c = resolver.query(Uri.parse(BASE + "fetch_swing/" + inserted.getLastPathSegment()), null, null, null, null);
		assertEquals(1, c.getCount());
		assertEquals("4242", c.getString(c.getColumnIndexOrThrow("SwingID")));
		assertEquals("Driver, face-on", c.getString(c.getColumnIndexOrThrow("Description")));
		c.close();

		try {
			// An unknown path must throw IllegalArgumentException with a message starting Unknown
			// URI; if insert returns instead, fail() ends the test.
			resolver.insert(Uri.parse(BASE + "no_such_table"), row);
			fail("an unknown URI was accepted");
		} catch (IllegalArgumentException e) {
			assertTrue(e.getMessage().startsWith("Unknown URI"));
		}
	}
}
