/*
 * onCreate hands capture to the system camcorder through ACTION_VIDEO_CAPTURE. onActivityResult
 * receives the clip's Uri and copies it on a background task with V1GAImporter.copyVideo. Back on
 * the UI thread, CaptureVideo3.insertSwing writes the row and TrimVideo opens. A missing
 * camcorder, a cancelled capture or a failed copy ends the screen, the last two without showing
 * anything.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;

/**
 * Records a swing with the device's own camcorder app (override_native_capture): its clip is
 * copied into the app's files folder, gets a swing row, and opens in TrimVideo as a capture.
 * Without savegallery the camcorder's own copy is removed afterwards.
 */
public class CaptureVideo2 extends Activity {

	private static final int REQUEST_VIDEO = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The capture starts only on a fresh start. A screen recreated while the camcorder is open
		// must not launch a second one, and the pending result still arrives.
		if (savedInstanceState == null) {
			try {
				startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.capture_error), Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled capture, another request code or a result without a Uri just closes the
		// screen.
		if (requestCode != REQUEST_VIDEO || resultCode != RESULT_OK || data == null || data.getData() == null) {
			finish();
			return;
		}
		final Uri recorded = data.getData();
		// The copy can be long, so it runs off the UI thread. The pool executor keeps it from
		// waiting behind other AsyncTasks on the serial executor.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String fileName = V1GAImporter.copyVideo(CaptureVideo2.this, recorded);
				// The source is removed only after the copy returned a name, so a failed copy
				// never loses the only copy of the clip.
				if (fileName != null && !PreferenceManager.getDefaultSharedPreferences(CaptureVideo2.this).getBoolean("savegallery", false)) {
					try {
						// A file: Uri is a plain path deleted on disk. Any other Uri goes through
						// the content resolver. Failures are only logged.
						if ("file".equals(recorded.getScheme())) {
							new File(recorded.getPath()).delete();
						} else {
							getContentResolver().delete(recorded, null, null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return fileName;
			}

			@Override
			protected void onPostExecute(String fileName) {
				if (fileName == null) {
					Toast.makeText(getApplicationContext(), getString(R.string.capture_error), Toast.LENGTH_LONG).show();
					finish();
					return;
				}
				// Swing type 2 and organize 2 are the same values the in-app recorder passes.
				CaptureVideo3.insertSwing(CaptureVideo2.this, fileName, 2, 2, getString(R.string.captured_video));
				Intent trim = new Intent(CaptureVideo2.this, TrimVideo.class);
				trim.putExtra("fromCapture", true);
				trim.putExtra("Encoded_Path", fileName);
				trim.putExtra("swing_type", 2);
				trim.putExtra("desc", getString(R.string.captured_video));
				startActivity(trim);
				finish();
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}
