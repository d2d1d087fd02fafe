/*
 * Asks the user to confirm, then in a background task empties four content-provider tables,
 * imports a database file from the app's folder under the storage directory, and adds a swing row
 * for each .3gp file in that folder whose path the provider doesn't already list. onCreate shows
 * the confirmation dialog built by onCreateDialog. Yes starts SyncDataTask. No, cancelling the
 * dialog or Back finishes without syncing. The task shows a progress dialog while it runs, then
 * shows a success or error toast and finishes the activity.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SyncData extends BaseActivity {
	private V1GolfLib application;
 	/**
 	 * Set by onCreateDialog when showDialog(CLEAR_DATA) runs in onCreate, so onKeyDown can read it
 	 * without a null check.
 	 */
 	AlertDialog mDialog;
	/**
	 * When true, every path that leaves without syncing sets RESULT_CANCELED before finishing.
	 */
	Boolean result_flag = false;
	
 	/**
 	 * Dialog id passed to showDialog and matched in onCreateDialog.
 	 */
 	static final int CLEAR_DATA = 0;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		FlurryAgent.onPageView();

		application = (V1GolfLib) getApplication();
		
		// These three calls run before the dialog appears, so they take effect even if the user
		// answers No.
		createV1Directory();
		createNoMedia();
		createScreenshotHTML();
   		showDialog(CLEAR_DATA); 


	}// End of onCreate

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_id));
		
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}


	/**
	 * Back closes the dialog if it is up and finishes. Other keys return false without reaching
	 * the superclass, so they are reported unhandled.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
    	boolean returnVal = false;
    	
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	if (mDialog.isShowing()) {
        		dismissDialog(CLEAR_DATA);
        	}
        	if (result_flag) {
				setResult(RESULT_CANCELED);
        	}

			finish();

			returnVal = super.onKeyDown(keyCode, evt);
        }

        return returnVal;
    }
    
	// onCreateDialog
	// description: generate dialog messages
	@Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
		// Only CLEAR_DATA builds a dialog; any other id gets null.
		switch(id) {
            case CLEAR_DATA:
                builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.syncdata1))
                       .setTitle(getString(R.string.syncdata2));
                // Cancelling ends the activity the same way as No, so no data is touched.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
               	 public void onCancel(DialogInterface dialog) {
               		if (result_flag) {
    					setResult(RESULT_CANCELED);
            		}
    				finish();
               	 }
                });
                
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                   			dialog.dismiss();
                   			// Below API 8, NotifyingService is stopped before the tables are
                   			// cleared.
                   			if (Build.VERSION.SDK_INT < 8) {
                   				Intent intent_service = new Intent(SyncData.this, NotifyingService.class);
                   				stopService(intent_service);
                   			}
                            try {
									// If starting the task throws, the exception is dropped: no
									// progress dialog or toast appears, and the activity stays
									// open.
									new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} catch (Exception e) { }

                           }
                       });
                builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int id) {
                      		 if (result_flag) {
     	 						setResult(RESULT_CANCELED);
         		 			}
     	 				finish();
                           }
                       });
                mDialog = builder.create();
                return mDialog;
            default:
                return null;
		}
	}	
    /**
     * doInBackground returns null on success, or the text of a caught exception; onPostExecute
     * picks the toast from that.
     */
    private class SyncDataTask extends AsyncTask<String, Void, String> {
    	private final ProgressDialog mydialog = new ProgressDialog(SyncData.this);

    	@Override
    	protected void onPreExecute() {
    		mydialog.setMessage(getString(R.string.syncdata3));
    		// Not cancelable, so the user can't dismiss it while deletion and import run.
    		mydialog.setCancelable(false);
    		try {
    			// A failure to show is ignored; onPostExecute dismisses only when isShowing is
    			// true.
    			mydialog.show();
    		} catch (Exception e) {
    			
    		}
    	}
    	
    	@Override
    	protected String doInBackground(String... params) {
            //Delete all data from tables
            getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_all_capimp/"), null, null);
            getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_all_modeldrill/"), null, null);
            getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_all_swing/"), null, null);
            getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_all_queue/"), null, null);

            //Import existing database
        
            String myDirectory = application.getStorageDirectory();
    		// Folder is <storage>/v1golf/Android/data/<package>/files/; the imported database file
    		// in it is named v1android.
    		File localFile = new File(myDirectory + "/v1golf/Android/data/"
    				+ getPackageName() + "/files/");
    		if (localFile.exists()) {
    			try {
           			//import new db
	  				Boolean hello = V1GolfDbContentProvider.mDbHelper.importDatabase(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/v1android");
        			Log.d("V1", "hello=" + hello);
        			
    				
    				// listFiles gives null if the path isn't a readable directory, and then no
    				// videos are added.
    				File[] files = localFile.listFiles();
    				if (files != null) {
					  int len = files.length;
					  String filename_thumb;
					  String filePath_thumb;
					  Cursor myCursor;

				      // Keeps the current locale, e.g. "de_DE", so it can be put back after
				      // the English label lookup.
				      Locale myLocale = Locale.getDefault();
				      // An English Resources object is built by setting the locale on the
				      // configuration and wrapping it with the app's assets, so the label is found
				      // by its English text.
				      Configuration conf = getResources().getConfiguration();
				      conf.locale = new Locale("en");
				      DisplayMetrics metrics = new DisplayMetrics();
				      getWindowManager().getDefaultDisplay().getMetrics(metrics);
				      Resources resources = new Resources(getAssets(), metrics, conf);
				      CharSequence[] myLabels = resources.getStringArray(R.array.labels);
				      int theLabel = 0;

				      // theLabel is the 1-based position of "Synced": if it is the third entry (z
				      // = 2), theLabel = 3. It stays 0 if no entry matches.
				      for (int z=0; z <= myLabels.length-1; z++) {
				    	  if (myLabels[z].equals("Synced")) {
				    		  theLabel = z + 1;
				    		  break;
				    	  }
				      }
				      // Switches the configuration back to the locale saved above.
				      conf = getResources().getConfiguration();
				      conf.locale = myLocale;
				      metrics = new DisplayMetrics();
				      getWindowManager().getDefaultDisplay().getMetrics(metrics);
				      resources = new Resources(getAssets(), metrics, conf);
					  for (int i = 0; i < len; i++) {
						  String filename = files[i].getName();
						  // Drops the last four characters: "swing1.3gp" gives "swing1", thumbnail
						  // "swing1.jpg". Names shorter than four characters are kept whole.
						  String filename_nothumb = filename.length() >= 4 ? filename.substring(0, filename.length() - 4) : filename;
						  filename_thumb = filename_nothumb + ".jpg";
						  filePath_thumb = localFile + "/" + filename_thumb;
						  Date lastModDate = new Date(files[i].lastModified());

						  // Only names ending in "3gp" get a row; thumbnails, the database file
						  // and anything else are skipped.
						  if (filename.endsWith("3gp")) {
							  // A count of 0 means no row has this path, so videos already present
							  // in the imported database are not added again.
							  myCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_swing_path/"+URLEncoder.encode(filename)), null, null, null, null);
							  if (myCursor.getCount() == 0) {
								  try {
									  ContentValues initialValues = new ContentValues();
									  initialValues.put("SwingID", filename_nothumb);
									  initialValues.put("Path", filename);
									  initialValues.put("Description", getString(R.string.synced_video));
									  initialValues.put("StatusID", "0");
									  initialValues.put("InstructorName", "1");
									  // File time in whole seconds, truncated: 1,500,000,000,123
									  // ms becomes 1,500,000,000.
									  initialValues.put("Date", TimeUnit.SECONDS.convert(lastModDate.getTime(), TimeUnit.MILLISECONDS));
									  // The pro app uses the saved academy id, falling back to the
									  // default; other builds always use the default.
									  if (Utils.isProApp(SyncData.this)) {
										  SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(SyncData.this);
										  initialValues.put("AcademyID", app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy)));
									  } else {
										  initialValues.put("AcademyID", getString(R.string.default_academy));
									  }
									  initialValues.put("Thumb", filePath_thumb);
									  initialValues.put("DeleteFlag", false);
									  // Files the video under the "Synced" label position found
									  // above.
									  initialValues.put("Organize", theLabel);
									  initialValues.put("SwingType", 2);
									  initialValues.put("AccountID", "0");
									  initialValues.put("AccountID_ISA", "0");
									  initialValues.put("Downloaded_Flag", 1);
									  initialValues.put("Orientation", 0);
									  initialValues.put("StoreID", 0);
									  // An insert failure is swallowed, so the loop goes on to the
									  // next file.
									  getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), initialValues);
		        				  } catch (Exception e) {
		        				  }
							  }
							  myCursor.close();
						  }
					 }
    				}


				} catch (Resources.NotFoundException e1) {
					// problem getting our resources
					e1.printStackTrace();
					// A missing resource ends the scan and returns its text, which gives the error
					// toast.
					return e1.toString();
				} catch (IOException e) {
					e.printStackTrace();
					return e.toString();
				}
    		}
    		return null;
    	}
    	
		@Override
		protected void onPostExecute(String result) {
			if (mydialog != null) {
				if (mydialog.isShowing()) {
					mydialog.dismiss();
				}
			}
			// The toast uses the application context, so it still shows after finish() closes this
			// activity. A failed import or file read returns its error.
			Toast.makeText(getApplicationContext(), getString(result == null ? R.string.syncdata4 : R.string.error), Toast.LENGTH_SHORT).show();
			// Finishes whatever the result, so the user returns to the previous screen.
			finish();
		}  
    }

}
