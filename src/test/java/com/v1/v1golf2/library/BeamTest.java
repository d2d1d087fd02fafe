/*
 * Checks that an NFC NDEF message carrying a slash-separated swing record reaches Beam, and what
 * Beam does with it. The intent is first resolved against the package manager, so the manifest's
 * routing is checked. The same intent then starts the activity, which must finish after storing a
 * locker row and starting DownloadEncodedVideo. The row is read back through the library's content
 * provider and the download intent through LoginTest.started.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;

import java.nio.charset.Charset;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BeamTest {

	@Test
	public void beamedSwingBecomesALockerRowAndIsDownloaded() {
		// A plain Beam instance is used only to build the MIME record; the variable is replaced by
		// the built activity further down.
		Beam beam = new Beam();
		NdefRecord record = beam.createMimeRecord("application/com.v1.v1golf2",
				"4711/5/Driver down the line/9/4711_encoded.mp4".getBytes(Charset.forName("US-ASCII")));
		Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] {new NdefMessage(record)});
		ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		assertEquals(Beam.class.getName(), target.activityInfo.name);

		// setup() runs create, start and resume, so Beam handles the NDEF intent before the
		// assertions run.
		beam = Robolectric.buildActivity(Beam.class, intent).setup().get();

		assertTrue(beam.isFinishing());
		// The query path takes the record's first two fields, 4711 and 5, as swing id and academy.
		Cursor row = beam.getContentResolver().query(Uri.parse("content://com.v1.v1golf2.library.db/fetch_swing_swingid/4711/5"),
				null, null, null, null);
		assertEquals(1, row.getCount());
		assertEquals(beam.getString(R.string.beamed_video), row.getString(row.getColumnIndexOrThrow("Description")));
		// The expected Organize value is one past the number of entries in R.array.labels; with 12
		// labels it would be 13.
		int beamed = beam.getResources().getStringArray(R.array.labels).length + 1;
		assertEquals(beamed, row.getInt(row.getColumnIndexOrThrow("Organize")));
		row.close();
		// The record's fourth and fifth fields, 9 and 4711_encoded.mp4, come back as the
		// download's SwingType and Path extras.
		Intent download = LoginTest.started(DownloadEncodedVideo.class);
		assertEquals("4711_encoded.mp4", download.getStringExtra("Path"));
		assertEquals(9, download.getIntExtra("SwingType", 0));
		assertTrue(download.getBooleanExtra("Beamed", false));
	}
}
