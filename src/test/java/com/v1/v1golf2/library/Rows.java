package com.v1.v1golf2.library;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

/** The app's provider as the tests read and fill it. */
final class Rows {

	private Rows() {
	}

	/** The app's provider path, under the package the app runs as. */
	static Uri uri(String path) {
		return Uri.parse("content://" + RuntimeEnvironment.getApplication().getPackageName() + ".library.db/" + path);
	}

	/** Queries a provider path; the cursor is on its first row. */
	static Cursor query(String path) {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
				.query(uri(path), null, null, null, null);
		c.moveToFirst();
		return c;
	}

	static int count(String path) {
		Cursor c = query(path);
		int n = c.getCount();
		c.close();
		return n;
	}

	static String value(String path, String column) {
		Cursor c = query(path);
		String v = c.getString(c.getColumnIndexOrThrow(column));
		c.close();
		return v;
	}

	/** Inserts through a create_ path; name/value pairs fill the row over a locker swing of Pat's. */
	static void insert(String what, String... pairs) {
		ContentValues row = new ContentValues();
		if (what.equals("create_video")) {
			String[] swing = {"SwingID", "0", "Path", "0.mp4", "Description", "", "StatusID", "0", "InstructorName",
					"", "Date", "1700000000", "AcademyID", "5", "Thumb", "", "DeleteFlag", "0", "Organize", "0",
					"SwingType", "9", "AccountID", "1001", "AccountID_ISA", "2001", "Downloaded_Flag", "0",
					"Orientation", "0", "StoreID", "0"};
			for (int i = 0; i < swing.length; i += 2) {
				row.put(swing[i], swing[i + 1]);
			}
		}
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		RuntimeEnvironment.getApplication().getContentResolver()
				.insert(uri(what), row);
	}
}
