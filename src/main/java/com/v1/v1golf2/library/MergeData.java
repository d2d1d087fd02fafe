/*
 * Moves a user's data from the old storage location to the current one while a progress dialog the
 * user cannot cancel is shown, then records the move and closes. onCreate starts SyncDataTask on
 * the thread pool. Its worker copies each top-level entry of the old files directory into the new
 * one with copy, imports the v1android database file from the new location and tries to remove the
 * old directories. onPostExecute sets the MergedSD preference and finishes the activity.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MergeData extends BaseActivity {

    static final int CLEAR_DATA = 0;
    private V1GolfLib application;
    private SharedPreferences app_preferences;
    private SharedPreferences.Editor editor;
    AlertDialog mDialog;
    Boolean result_flag = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Initialize Flurry
	    FlurryAgent.onPageView();

        application = (V1GolfLib)getApplication();

        // get app preferences
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = app_preferences.edit();

        // move the old data in the background
        try {
            new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } catch (Exception e) {}

    }

    // Flurry Start Page
	@Override
	public void onStart() {
		super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	// Flurry End Page
	@Override
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
  	}

    /**
     * Copies src to dst through a 1024-byte buffer, overwriting dst; the loop ends when read
     * returns -1 at end of file. Both streams are closed in finally blocks, the output first, so
     * they close even when a read or write throws.
     */
    public void copy(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
    }


    /**
     * Sums file lengths under dir recursively; a missing dir gives 0 and a null listing adds
     * nothing. Example: files of 100 and 50 bytes plus a subdirectory holding 25 bytes give 175.
     */
    private static long dirSize(File dir)
    {
        long result = 0;

        if(dir.exists())
        {
            File[] fileList = dir.listFiles();
            for(int i=0; fileList != null && i<fileList.length; i++)
            {
                // Recursive call if it's a directory
                if(fileList[i].isDirectory())
                {
                    result += dirSize(fileList[i]);
                }
                // Sum the file size in bytes
                else
                {
                    result += fileList[i].length();
                }
            }
            return result; // return the file size
        }
        else
            return result;
    }

    private class SyncDataTask extends AsyncTask<String, Void, String> {

    	private final ProgressDialog mydialog = new ProgressDialog(MergeData.this);

         @Override
         protected void onPreExecute() {
              mydialog.setMessage(getString(R.string.organize_data));
              // The dialog cannot be cancelled, so the user stays on this screen until
              // onPostExecute dismisses it.
              mydialog.setCancelable(false);

              try {
            	  mydialog.show();
              } catch (Exception e) {}
         }
         
         @Override
         protected String doInBackground(String... args) {
            String myDirectory = application.getStorageDirectory();
            String oldDirectory = application.getOldDirectory();

            // Both paths share the same suffix under their storage roots, so copied files keep
            // their names in the new location.
            File newerDirectory = new File(myDirectory +
            		"/v1golf/Android/data/" + getPackageName() +
            		"/files/");

            File olderDirectory = new File(oldDirectory +
                    "/v1golf/Android/data/" + getPackageName() +
                    "/files/");

            // moving stuff
            if (olderDirectory.exists()) {
                Log.d("V1","moving stuff");

                try {
                    Log.d("V1","older directory size = " + dirSize(olderDirectory));
                    Log.d("V1","older directory last modified = " + olderDirectory.lastModified());

                    // Only direct entries are copied; an entry that fails in copy, such as a
                    // subdirectory, is logged and skipped, while a null listing throws into the
                    // outer catch.
                    File directoryContents[] = olderDirectory.listFiles();
                    for (File file : directoryContents) {
                        String fileName = file.getName();
                        try {
                            File oldFile = new File(olderDirectory + "/" + fileName);
                            File newFile = new File(newerDirectory + "/" + fileName);
                            copy(oldFile, newFile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.e("V1", "exception", e);
                        }
                    }

                    try {
                        // Runs after the copies because it reads the database file from the new
                        // directory.
                        V1GolfDbContentProvider.mDbHelper.importDatabase(myDirectory +
                                "/v1golf/Android/data/" + getPackageName() + "/files/" + "v1android");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e("V1", "exception", e);
                    }

                    Log.d("V1","newer directory size = " + dirSize(newerDirectory));
                    Log.d("V1","newer directory last modified = " + newerDirectory.lastModified());
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("V1", "exception", e);
                }

                // File.delete removes only files and empty directories, so each call returns false
                // while anything remains in it; the directories go innermost first so each parent
                // can be empty by its turn, and the results are only logged.
                Log.d("V1","deleting old directory");
                Log.d("V1","" + olderDirectory.delete());
                File olderDirectoryA = new File(oldDirectory +
                        "/v1golf/Android/data/" + getPackageName() + "/");
                Log.d("V1","" + olderDirectoryA.delete());
                File olderDirectoryB = new File(oldDirectory +
                        "/v1golf/Android/data/");
                Log.d("V1","" + olderDirectoryB.delete());
                File olderDirectoryC = new File(oldDirectory +
                        "/v1golf/Android/");
                Log.d("V1","" + olderDirectoryC.delete());
                File olderDirectoryD = new File(oldDirectory +
                        "/v1golf/");
                Log.d("V1","" + olderDirectoryD.delete());
            }

            return null;
         }       

         @Override
         protected void onPostExecute(String result) {
              if (mydialog != null)
                   if( mydialog.isShowing())
                        mydialog.dismiss();

            // MergedSD is set whether or not any old data was found or copied.
            editor.putBoolean("MergedSD", true);
            editor.commit();

            MergeData.this.finish();
         }
    }

}
