/*
 * Asks the user to confirm a full wipe of the app's stored videos, database rows and sync hashes,
 * and carries it out on a background task once confirmed. onCreate reads the UseInternal extra
 * into result_flag and opens the CLEAR_DATA dialog. Yes starts ClearDataTask, while No, cancelling
 * the dialog or pressing back finishes without deleting. When launched with the flag, every abort
 * path reports result 0 and a completed wipe reports 1, after the app's base folders have been
 * recreated.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.File;

public class ClearData extends BaseActivity {

	AlertDialog mDialog;
	private V1GolfLib application;

	static final int CLEAR_DATA = 0;

	/**
	 * True only when the launching intent carried UseInternal as true; it decides whether results
	 * are set and whether folders are recreated after the wipe.
	 */
	Boolean result_flag = false;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		FlurryAgent.onPageView();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			result_flag = bundle.getBoolean("UseInternal");
		}

		application = (V1GolfLib) getApplication();

		// The dialog is created through onCreateDialog here, so mDialog is already set by the time
		// onKeyDown reads it.
		showDialog(CLEAR_DATA);
	}

	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pass = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the confirmation without wiping, reporting 0 to a caller that passed the
			// flag.
			if (mDialog.isShowing()) {
				dismissDialog(0);
			}
			if(result_flag){
				setResult(0);
			}
			finish();
			pass = true;
			return super.onKeyDown(keyCode, event);
		}
		return pass;
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
			case CLEAR_DATA:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(this.getString(R.string.cleardata1))
						.setTitle(this.getString(R.string.cleardata2))
						.setOnCancelListener(
								new DialogInterface.OnCancelListener() {
									public void onCancel(
											DialogInterface dialog) {
										if(result_flag){
											setResult(0);
										}
										finish();
										return;
									}
								})
						.setPositiveButton(this.getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										dialog.dismiss();

										if (Build.VERSION.SDK_INT < 8) {
											Intent service = new Intent(ClearData.this, NotifyingService.class);
									        stopService(service);
										}

                                        try{
                                            // The wipe runs off the main thread on the shared pool
                                            // executor; the progress dialog and the finishing
                                            // steps run on the main thread around it.
                                            new ClearDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                        } catch (Exception ex) {
                                            // Ignored
                                        }
									}
								})
						.setNegativeButton(this.getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog, int id) {
										if(result_flag){
											setResult(0);
										}
										finish();
										return;
									}
								});
				mDialog = builder.create();
				dialog = mDialog;
				break;
			default:
				dialog = null;
		}
		return dialog;
	}

	/**
	 * Depth-first: children go before their directory, because File.delete does not remove a
	 * directory that still has entries. If listFiles returns null, the resulting exception is
	 * caught and that entry stays.
	 */
	void DeleteRecursive(File fileOrDirectory){
		try{
	if (fileOrDirectory.isDirectory()) {
			for (File child : fileOrDirectory.listFiles()) {
				DeleteRecursive(child);
			}
		}
		fileOrDirectory.delete();
		} catch (Exception e) {}
	}

	private class ClearDataTask extends AsyncTask<String, Void, String> {
		/**
		 * Not cancelable, so the user cannot leave mid-wipe; it is shown before the background
		 * work starts and dismissed when it ends.
		 */
		private final ProgressDialog mydialog = new ProgressDialog(ClearData.this);

		@Override
		protected void onPreExecute() {
			this.mydialog.setMessage(getString(R.string.cleardata3));
			this.mydialog.setCancelable(false);

			try {
				this.mydialog.show();
			} catch (Exception e) {
            }
		}

		@Override
		protected String doInBackground(String... args) {

			//delete any imported video from internal storage
			File fdelete = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files//v1golf/Android/data/" + getPackageName() + "/files/");
			File fdelete2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/");
			File fdelete3 = new File(Environment.getExternalStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/");

			//delete imported videos from sd storage
			File fdelete4 = new File(application.getExternalDirectory() + "/Android/data/" + getPackageName() + "/files//v1golf/Android/data/" + getPackageName() + "/files/");
			File fdelete5 = new File(application.getExternalDirectory() + "/Android/data/" + getPackageName() + "/files/");
			File fdelete6 = new File(application.getExternalDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/");

			if (fdelete.exists()) {
				Log.d("V1", "internalAndroidDirectory exists");
				DeleteRecursive(fdelete);
			} else {
				Log.d("V1", "internalAndroidDirectory doesn't exist");
			}

			if (fdelete2.exists()) {
				Log.d("V1", "internalAndroidDirectory2 exists");
				DeleteRecursive(fdelete2);
			} else {
				Log.d("V1", "internalAndroidDirectory2 doesn't exist");
			}

			if (fdelete3.exists()) {
				Log.d("V1", "internalV1GolfDirectory exists");
				DeleteRecursive(fdelete3);
			} else {
				Log.d("V1", "internalV1GolfDirectory doesn't exist");
			}

			if (fdelete4.exists()) {
				Log.d("V1", "sdAndroidDirectory exists");
				DeleteRecursive(fdelete4);
			} else {
				Log.d("V1", "sdAndroidDirectory doesn't exist");
			}

			if (fdelete5.exists()) {
				Log.d("V1", "sdAndroidDirectory2 exists");
				DeleteRecursive(fdelete5);
			} else {
				Log.d("V1", "sdAndroidDirectory2 doesn't exist");
			}

			if (fdelete6.exists()) {
				Log.d("V1", "sdV1GolfDirectory exists");
				DeleteRecursive(fdelete6);
			} else {
				Log.d("V1", "sdV1GolfDirectory doesn't exist");
			}

			application.getStorageDirectory();

			// Each URI asks the app's own content provider to drop every row of one table group;
			// three more groups are cleared only in the pro build.
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_capimp/"), null, null);
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_modeldrill/"), null, null);
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_swing/"), null, null);
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_queue/"), null, null);
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_store/"), null, null);
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_beam/"), null, null);

			if(Utils.isProApp(ClearData.this)){
				getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_inbox/"), null, null);
				getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_accept/"), null, null);
				getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_lessons/"), null, null);
			}

			final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(ClearData.this);
			SharedPreferences.Editor editor = app_preferences.edit();
			// Zeroing the stored hashes and flagging lockerChanged makes later syncs treat every
			// local list as out of date.
			editor.putInt("lockerHash", 0);
			editor.putInt("modelsDrillsHash", 0);
			editor.putInt("tipsHash", 0);
			editor.putInt("storeHash", 0);
			editor.putBoolean("lockerChanged", true);

			if (Build.VERSION.SDK_INT < 8) {
				try{
					Intent service = new Intent(ClearData.this, NotifyingService.class);
					stopService(service);
				} catch (Exception ex) {
					// Ignored
				}
			}

			// Nothing reaches disk until this commit, so the service stop above happens before the
			// reset preferences are saved.
			editor.commit();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			if (null != this.mydialog && this.mydialog.isShowing()) {
				this.mydialog.dismiss();
			}

			// The confirmation toast uses the application context because the activity finishes
			// right after.
			Toast.makeText(getApplicationContext(), getString(R.string.cleardata4), Toast.LENGTH_SHORT).show();

			// When launched for the internal-storage switch, the base folder, the no-media marker
			// and the screenshot page are rebuilt before reporting success with result 1.
			if(result_flag){
				createV1Directory();
				createNoMedia();
				createScreenshotHTML();
				setResult(1);
			}

			finish();
		}
	}
}
