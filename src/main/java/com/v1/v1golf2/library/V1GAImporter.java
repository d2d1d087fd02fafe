package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * Imports a video from the gallery: the system picker, a copy into the app's files folder as
 * "<epoch seconds>.<ext>", a swing row (SwingType 7, label "Imported"), then TrimVideo. From the
 * add-content menu (fromAddContent) the video only joins the collection, as a download does.
 */
public class V1GAImporter extends Activity {

	private static final int REQUEST_PICK = 1;
	private boolean fromAddContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fromAddContent = getIntent().getBooleanExtra("fromAddContent", false);
		if (savedInstanceState == null) {
			Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
			pick.setType("video/*");
			pick.addCategory(Intent.CATEGORY_OPENABLE);
			try {
				startActivityForResult(pick, REQUEST_PICK);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.Import5), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_PICK || resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		new AsyncTask<Uri, Void, String>() {
			@Override
			protected String doInBackground(Uri... uris) {
				return copyVideo(V1GAImporter.this, uris[0]);
			}

			@Override
			protected void onPostExecute(String fileName) {
				if (fileName == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.Import5), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				CaptureVideo3.insertSwing(V1GAImporter.this, fileName, 7, importedLabel(), getString(R.string.imported_video));
				if (!fromAddContent) {
					Intent trim = new Intent(V1GAImporter.this, TrimVideo.class);
					trim.putExtra("Encoded_Path", fileName);
					trim.putExtra("swing_type", 7);
					trim.putExtra("desc", getString(R.string.imported_video));
					trim.putExtra("fromCapture", false);
					trim.putExtra("fromImport", true);
					startActivity(trim);
				}
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data.getData());
	}

	/** The label "Imported" as an Organize value (its place in the labels, from 1). */
	private int importedLabel() {
		String[] labels = getResources().getStringArray(R.array.labels);
		for (int i = 0; i < labels.length; i++) {
			if (labels[i].equals("Imported")) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * Copies a picked or recorded video into the files folder under "<epoch seconds>.<ext>", the
	 * extension taken from its name (mp4 when it has none). Returns the new name, or null.
	 */
	static String copyVideo(Activity activity, Uri uri) {
		String name = null;
		try {
			Cursor c = activity.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					name = c.getString(0);
				}
				c.close();
			}
		} catch (Exception e) {
			Log.d("V1", "no name for " + uri + ": " + e);
		}
		if (name == null) {
			name = uri.getLastPathSegment();
		}
		String ext = (name != null && name.lastIndexOf('.') > 0) ? name.substring(name.lastIndexOf('.') + 1).toLowerCase() : "mp4";
		String directory = ((V1GolfLib) activity.getApplication()).getStorageDirectory() + "/v1golf/Android/data/"
				+ activity.getPackageName() + "/files/";
		new File(directory).mkdirs();
		String fileName = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) + "." + ext;
		try {
			InputStream in = activity.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			new FileMover(in, directory + fileName).moveIt();
		} catch (IOException e) {
			Log.d("V1", "copy of " + uri + " failed: " + e);
			new File(directory + fileName).delete();
			return null;
		}
		if (new File(directory + fileName).length() == 0) {
			new File(directory + fileName).delete();
			return null;
		}
		return fileName;
	}
}
