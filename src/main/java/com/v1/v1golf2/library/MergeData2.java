/*
 * Activity that merges golf data scattered across six storage locations into one destination
 * folder under the app's storage directory. On creation it starts a background task that sums the
 * bytes in each location with dirSize and takes the largest. From that location it copies the
 * "v1android" database file, copies the remaining files, and imports the database. It then walks
 * all six locations, copying .jpg and .3gp files and registering unknown videos through the
 * content provider. A non-cancelable progress dialog is updated from the worker thread through
 * runOnUiThread. Afterwards the "OrganizedData" preference is set, and the activity either
 * finishes or shows an error dialog whose OK button finishes it.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class MergeData2 extends BaseActivity {
	
	AlertDialog mDialog;
	
	/**
	 * Default shared preferences. They are read for "UseInternal" and "V1Pro_AcademyID", and
	 * written through editor when the task ends.
	 */
	private SharedPreferences app_preferences;
	private SharedPreferences.Editor editor;
	
	private V1GolfLib application;
	
	Boolean result_flag = false;
	static final int CLEAR_DATA = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires this call before any content view is set, or it throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		FlurryAgent.onPageView();
		
		application = (V1GolfLib) getApplication();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		
		// The thread-pool executor lets this task run alongside other AsyncTasks instead of
		// queuing behind them on the serial default. Any exception from starting it is dropped.
		try {
			new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e) {}
	}

	@Override
	public void onStart() 
	{
		super.onStart();

		// Start the session
		FlurryAgent.onStartSession(this,getString(R.string.flurry_id));
	}
	
	@Override
	public void onStop() 
	{
		super.onStop();
		
		// Stop the session
		FlurryAgent.onEndSession(this);
	}
	
	private class SyncDataTask extends AsyncTask<String,Void,Boolean> {

		/**
		 * Built when the task is constructed on the UI thread in onCreate. Both helper methods
		 * receive it so they can update its progress text.
		 */
		private final ProgressDialog mydialog = new ProgressDialog(MergeData2.this);

		@Override
		protected void onPreExecute() {
			
    		mydialog.setMessage(getString(R.string.organize_data));
    		// Not cancelable, so the back key cannot dismiss it while files are still being moved.
    		mydialog.setCancelable(false);
    		
    		try
    		{
    			// show() can throw if the activity window is no longer valid. In that case the
    			// task still runs without a visible dialog.
    			mydialog.show();
    		}
    		catch (Exception e)
    		{
    			// do nothing
    		}
		}
		
		@Override
		protected Boolean doInBackground(String... args) {
			// true means a step failed. It decides which branch onPostExecute takes.
			Boolean errorFlag = false;

			String myDirectory = application.getStorageDirectory();
			String destinationDirectory = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/";
			Log.d("OrganizeData","destinationDirectory=" + destinationDirectory);
			
			File destDirectory = new File(destinationDirectory);
			// Creates the target tree so later copies have somewhere to land. The result is
			// ignored, so an existing directory is fine.
			destDirectory.mkdirs();

			// This path is nested inside internalAndroidDirectory2, because the v1golf tree is
			// repeated under the app's files folder. The same nesting holds for the sd pair below.
			File internalAndroidDirectory = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/" + "/v1golf/Android/data/" + getPackageName() + "/files/");
			File internalAndroidDirectory2 = new File(Environment.getExternalStorageDirectory() + "/Android/data/" + getPackageName() + "/files/");
			File internalV1GolfDirectory = new File(Environment.getExternalStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/");

			File sdAndroidDirectory = new File(application.getExternalDirectory() + "/Android/data/" + getPackageName() + "/files/" + "/v1golf/Android/data/" + getPackageName() + "/files/");
			
			File sdAndroidDirectory2 = new File(application.getExternalDirectory() + "/Android/data/" + getPackageName() + "/files/");
			File sdV1GolfDirectory = new File(application.getExternalDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/");

			// dirSize counts recursively and gives 0 for a missing directory. For example, if
			// internalAndroidDirectory2 holds 500 bytes and 300 of them are in the nested folder,
			// internalAndroid2 is 200.
			long internalAndroid = dirSize(internalAndroidDirectory);
			long internalAndroid2 = dirSize(internalAndroidDirectory2) - internalAndroid;
			long internalV1Golf = dirSize(internalV1GolfDirectory);
			long sdAndroid = dirSize(sdAndroidDirectory);
			long sdAndroid2 = dirSize(sdAndroidDirectory2) - sdAndroid;
			long sdV1Golf = dirSize(sdV1GolfDirectory);

			Log.d("OrganizeData","internalV1Golf size = " + internalV1Golf);
			Log.d("OrganizeData","internalAndroid size = " + internalAndroid);
			Log.d("OrganizeData","internalAndroid2 size = " + internalAndroid2);
			Log.d("OrganizeData","sdAndroid size = " + sdAndroid);
			Log.d("OrganizeData","sdAndroid2 size = " + sdAndroid2);
			Log.d("OrganizeData","sdV1Golf size = " + sdV1Golf);
						
			// findMax returns the largest of the six sizes. The chain below compares it against
			// each size in turn, so the first location that matches it is the one used.
			long theWinner = findMax(internalV1Golf,internalAndroid,sdAndroid,sdV1Golf,internalAndroid2,sdAndroid2);

			// Ties go to the first matching branch in this order, so if every location is empty
			// (all sizes 0) the internalAndroid2 branch runs. Its copy step then finds nothing,
			// and the database is imported from destDirectory as it stands.
			// internalAndroidDirectory and sdAndroidDirectory sit inside the two "2" directories,
			// so their bytes are subtracted from those totals.
			if (theWinner == internalAndroid2)
			{
				Log.d("OrganizeData","internalAndroid2fDirectory has the largest database.");

				// Paths are compared as strings. When the winning location already is the
				// destination, nothing is copied and the database found there is imported
				// directly.
				if (!internalAndroidDirectory2.getPath().equals(destDirectory.getPath()))
				{
					// copyDatabaseFile returns 1 only when copying "v1android" throws. The other
					// files are moved, and the database imported, only after the database file
					// copied without error.
					errorFlag = copyDatabaseFile(internalAndroidDirectory2,destDirectory) != 0;
					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,internalAndroidDirectory2,destDirectory);
				}
				else
				{
					importDatabase(destDirectory);
				}
			}
			else  if (theWinner == sdAndroid2)
			{
				Log.d("OrganizeData","sdAndroid2Directory has the largest database.");

				if (!sdAndroidDirectory2.getPath().equals(destDirectory.getPath()))
				{
					// Same copy-then-move sequence as the first branch, applied to the external
					// "2" location. The remaining branches repeat it for their own directories.
					errorFlag = copyDatabaseFile(sdAndroidDirectory2,destDirectory) != 0;
					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,sdAndroidDirectory2,destDirectory);
				}
				else
				{
					importDatabase(destDirectory);
				}
			}
			else  if (theWinner == internalV1Golf)
			{
				Log.d("OrganizeData","internalV1GolfDirectory has the largest database.");

				if (!internalV1GolfDirectory.getPath().equals(destDirectory.getPath()))
				{

					errorFlag = copyDatabaseFile(internalV1GolfDirectory,destDirectory) != 0;

					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,internalV1GolfDirectory,destDirectory);
				}
				else
				{

					importDatabase(destDirectory);
				}
			}
			else if (theWinner == internalAndroid)
			{
				Log.d("OrganizeData","internalAndroidDirectory has the largest database.");

				if (!internalAndroidDirectory.getPath().equals(destDirectory.getPath()))
				{

					errorFlag = copyDatabaseFile(internalAndroidDirectory,destDirectory) != 0;

					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,internalAndroidDirectory,destDirectory);
				}
				else
				{

					importDatabase(destDirectory);
				}
			}
			else if (theWinner == sdAndroid)
			{
				Log.d("OrganizeData","sdAndroidDirectory has the largest database.");

				if (!sdAndroidDirectory.getPath().equals(destDirectory.getPath()))
				{
					errorFlag = copyDatabaseFile(sdAndroidDirectory,destDirectory) != 0;

					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,sdAndroidDirectory,destDirectory);
				}
				else
				{
					importDatabase(destDirectory);
				}
			}
			else if (theWinner == sdV1Golf)
			{
				Log.d("OrganizeData","sdV1GolfDirectory has the largest database.");

				if (!sdV1GolfDirectory.getPath().equals(destDirectory.getPath()))
				{
					errorFlag = copyDatabaseFile(sdV1GolfDirectory,destDirectory) != 0;
					if (!errorFlag)
						errorFlag = moveFilesAround(mydialog,sdV1GolfDirectory,destDirectory);
				}
				else
				{
					importDatabase(destDirectory);
				}
			}
			
			// now sync files
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,internalV1GolfDirectory,destDirectory);
			// Each location, including the one already merged, is synced only while no earlier
			// step has failed. The first failure skips the rest. Re-syncing the winner copies
			// little, because syncFiles copies a known file only when the source is larger.
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,internalAndroidDirectory,destDirectory);
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,sdAndroidDirectory,destDirectory);
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,sdV1GolfDirectory,destDirectory);
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,internalAndroidDirectory2,destDirectory);
			if (!errorFlag)
				errorFlag = syncFiles(mydialog,sdAndroidDirectory2,destDirectory);

			Log.d("OrganizeData","we will be saving new files here: " + myDirectory);
			
			return errorFlag;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// The dialog may never have been shown if show() threw, so it is dismissed only when
			// visible.
			if (mydialog != null && mydialog.isShowing()) {
				mydialog.dismiss();
			}

			// Set whether or not the merge failed. commit() writes synchronously on the UI thread.
			editor.putBoolean("OrganizedData",true);
			editor.commit();

			// true here is the error flag from doInBackground, not success.
			if (result == true)
			{
				// The preference only chooses which error text, internal or external storage, is
				// shown.
				Boolean useInternal = app_preferences.getBoolean("UseInternal", false);

				if (useInternal)
				{
					Dialog net_error = new AlertDialog.Builder(MergeData2.this)
						.setTitle(getString(R.string.error))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						})
					.setMessage(getString(R.string.organize_data_error_internal))
	                .create();
			
					try
					{
						// Showing a dialog on a finishing activity can throw. The isFinishing
						// check and the catch both keep that from crashing.
						if (!isFinishing())
							net_error.show();
					}
					catch (Exception e)
					{
						// do nothing
					}
				}
				else
				{
					Dialog net_error = new AlertDialog.Builder(MergeData2.this)
						.setTitle(getString(R.string.error))
						.setCancelable(false)
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			
							public void onClick(DialogInterface dialogInterface, int i) {
								finish();
							}
						})
					.setMessage(getString(R.string.organize_data_error_external))
	                .create();
			
					try
					{
						if (!isFinishing())
							net_error.show();
					}
					catch (Exception e)
					{
						// do nothing
					}
				}
			}
			else
			{
				// No error, so the activity closes without any message.
				finish();
			}
        }
	}
	
	/**
	 * A directory on either side, or the same file on both, makes this a silent no-op. An existing
	 * dst is truncated and overwritten.
	 */
	public static void copy(File src, File dst) throws IOException {

		// Canonical files resolve relative paths and links, so two paths that name the same file
		// are recognised as equal.
		if (src.isDirectory() || dst.isDirectory() || src.getCanonicalFile().equals(dst.getCanonicalFile()))
			return;

		// Opened before the try block. If creating the FileOutputStream throws, the finally block
		// still closes this stream.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dst);

			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			// read() returns -1 at end of stream, which ends the loop. Each chunk writes only the
			// len bytes actually read.
			while ((len = in.read(buf)) > 0) {
			    out.write(buf, 0, len);
			}
		} finally {
			// Nested finally blocks make sure the input stream is closed even if closing the
			// output stream throws.
			try {
				if (out != null)
					out.close();
			} finally {
				in.close();
			}
		}
	}
	
	/**
	 * Returns true on failure. Only the top level of sourceDir is scanned, because listFiles does
	 * not recurse.
	 */
	private boolean syncFiles (final ProgressDialog mydialog,File sourceDir, File destinationDir)
	{		
		boolean returnValue = false;
		///copies files from sourceDir to destinationDir and registers videos missing from the database
		try
		{	
			File[] directoryContents = sourceDir.listFiles();
			// listFiles gives null for a missing or unreadable directory. That location is then
			// skipped and counts as success.
			if (directoryContents != null)
			{
				final int len = directoryContents.length;
	
				// Keeps the whole current locale, e.g. "pt_BR", so it can be put back after the
				// English label lookup.
				Locale myLocale = Locale.getDefault();
	
				// This builds an English Resources so the "Synced" label can be matched whatever
				// the device language. conf is the activity's own Configuration object, so its
				// locale is set back to the device locale below.
				Configuration conf = getResources().getConfiguration();
				// This changes the activity's shared Configuration object in place, which is why
				// its locale is restored after the label search.
				conf.locale = new Locale("en");
	
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
	
				Resources resources = new Resources(getAssets(), metrics, conf);
	
				CharSequence[] myLabels = resources.getStringArray(R.array.labels);
	
				int i;
				int theLabel = 0;
	
				for (i=0;i<=myLabels.length-1;i++)
				{
					if (myLabels[i].equals("Synced"))
					{
						// The stored label is one-based. If "Synced" is at index 2 it becomes 3,
						// and if it is not found it stays 0.
						theLabel = i + 1;
						break;
					}
				}
	
				conf = getResources().getConfiguration();
				// Puts the saved device locale back on the shared Configuration after the English
				// lookup.
				conf.locale = myLocale;
	
				DisplayMetrics metrics1 = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics1);
				Resources resources1 = new Resources(getAssets(), metrics1, conf);
	
				for(int i_out = 0; i_out<len; i_out++) {
					final int i_out_final = i_out;
					final int len_final = len;
					// Dialog text may only change on the UI thread. The counter is zero-based, so
					// the first file shows "0 of N".
					runOnUiThread(new Runnable()
			         {
			            @Override
			            public void run()
			            {
			            	mydialog.setMessage(getString(R.string.organize_data) + " " + i_out_final + " of " + len_final);
			            }
			         }); 
		
					String fileName = directoryContents[i_out].getName();
					String filePath = directoryContents[i_out].getPath();
					
					// delete last 4 characters and replace with .jpg
					String fileNameNoExt = fileName.length() >= 4 ? fileName.substring(0, fileName.length() - 4) : fileName;
					// The last four characters are treated as the extension. For example,
					// "swing.3gp" gives "swing" and "swing.jpg"; names shorter than four
					// characters are kept whole.
					String filename_thumb = fileNameNoExt + ".jpg";
					// The thumbnail path always points into the destination, where a matching .jpg
					// is copied by this same loop.
					String filePath_thumb = destinationDir + "/" + filename_thumb;
					
					// lastModified() returns 0 when the time cannot be read. That becomes 0 in the
					// Date column below.
					final Date lastModDate = new Date(directoryContents[i_out].lastModified());
			    	
			        if (fileName != null) {
						 // The test is "jpg" without a dot, so any name ending in those letters is
						 // treated as an image.
						 if (fileName.endsWith("jpg"))
						 {
								File oldFile = new File(sourceDir + "/" + fileName);
								File newFile = new File(destinationDir + "/" + fileName);
	
								try
								{
									// Empty source files are never copied over a destination file.
									if (oldFile.length() > 0)
									{
										// only copy when the source file is larger than the destination file
										if (oldFile.length() > newFile.length())
											copy(oldFile,newFile);
									}
		    					}
				             	catch (Exception e)
				             	{
				             		e.printStackTrace();
				             	}
						 }
				         // A separate if rather than else-if, but no name can end in both "jpg"
				         // and "3gp".
				         if (fileName.endsWith("3gp")) {
				            Cursor myCursor = getContentResolver().query(Uri.parse("content://" + getPackageName() + ".library.db" + "/fetch_swing_path/" + URLEncoder.encode(fileName)), null, null, null, null);
				            // A non-empty cursor means the provider already has a row for this
				            // video path.
				            if (myCursor != null && myCursor.getCount() != 0)
				            {
				            	// video is already known, only copy when the source file is larger
				            	File oldFile = new File(sourceDir + "/" + fileName);
				            	File newFile = new File(destinationDir + "/" + fileName);

				            	try
				            	{
				            		if (oldFile.length() > 0 && oldFile.length() > newFile.length())
				            			copy(oldFile,newFile);
				            	}
				            	catch (Exception e)
				            	{
				            		e.printStackTrace();
				            	}
				            }
				            else
				            {
				            	try
				            	{
				            		// For an unknown video the file is copied first. If the copy
				            		// throws, no database row is created.
				            		File oldFile = new File(sourceDir + "/" + fileName);
				            		copy (oldFile,new File(destinationDir + "/" + fileName));
								
				            		ContentValues initialValues = new ContentValues();
				            		initialValues.put("SwingID", fileNameNoExt);
				            		initialValues.put("Path", fileName);
				            		initialValues.put("Description", getString(R.string.synced_video));
				            		initialValues.put("StatusID", "0");
				            		initialValues.put("InstructorName", "1");
				            		// Milliseconds are truncated to whole seconds, so
				            		// 1500000000999 becomes 1500000000.
				            		initialValues.put("Date", TimeUnit.SECONDS.convert(lastModDate.getTime(), TimeUnit.MILLISECONDS));

				            		if (Utils.isProApp(this))
				            		{
				            			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
				            			// Pro builds store the saved academy id, falling back to
				            			// the default academy string; other builds always use the
				            			// default.
				            			initialValues.put("AcademyID", app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy)));
				            		}
				            		else
				            			initialValues.put("AcademyID", getString(R.string.default_academy));
			
				            		initialValues.put("Thumb", filePath_thumb);
				            		initialValues.put("DeleteFlag", false);
				            		// The one-based "Synced" label index found above, or 0 when
				            		// that label is missing.
				            		initialValues.put("Organize", theLabel);
				            		initialValues.put("SwingType", 2);
				            		initialValues.put("AccountID", "0");
				            		initialValues.put("AccountID_ISA", "0");
				            		initialValues.put("Downloaded_Flag", 1);
				            		initialValues.put("Orientation", 0);
				            		initialValues.put("StoreID", 0);
			
				            		getContentResolver().insert(Uri.parse("content://" + getPackageName() + ".library.db" + "/create_video"), initialValues);
				            	}
				            	catch (Exception e)
				            	{
				            		// do nothing
				            	}
				            }
				             
				             // Closed on both the known and unknown paths once the query result
				             // has been used.
				             if (myCursor != null)
				            	 myCursor.close();
				         }
				         
			    	}
			    }
			}
		}
		catch (Resources.NotFoundException e)
		{
			e.printStackTrace();
			// Any failure ends the whole scan for this directory and is reported as an error.
			returnValue = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			returnValue = true;
		}

		return returnValue;
	}
	
	/**
	 * Returns 0 when the "v1android" file copies, when it is absent, or when listFiles yields
	 * null. That null raises an exception that the outer catch swallows. Only an IOException from
	 * the copy returns 1.
	 */
	private static long copyDatabaseFile (File sourceDir, File destinationDir)
	{
		try
    	{
			File[] directoryContents = sourceDir.listFiles();
			int len = directoryContents.length;

	        for(int i_out = 0; i_out<len; i_out++) {

				String fileName = directoryContents[i_out].getName();

		        if (fileName.equals("v1android")) {

		            File oldFile = new File(sourceDir + "/" + fileName);
		            try {
		                copy(oldFile,new File(destinationDir + "/" + fileName));
		            } catch (IOException e) {
		                e.printStackTrace();
		                return 1;
		            }
		        }
			}
	    }
	   	catch (Exception e)
	   	{
	   		// do nothing
	   	}
 	
    	return 0;
	}
	
	/**
	 * Hands the path of the copied "v1android" file to the content provider's static helper. A
	 * failure is only logged and never reaches the caller's error flag.
	 */
	private static void importDatabase(File destinationDir)
	{
		try
		{
			Log.d("OrganizeData","importing the database from " + destinationDir.getPath() + "/v1android");

			V1GolfDbContentProvider.mDbHelper.importDatabase(destinationDir.getPath() + "/v1android");
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("V1","exception",e);
		}
	}
	
	/**
	 * Copies every entry except "v1android" into destinationDir, then imports the database.
	 * Subdirectories are skipped silently by copy. A failed file sets the error result, but the
	 * loop carries on and the import still runs.
	 */
	private boolean moveFilesAround (final ProgressDialog mydialog,File sourceDir, File destinationDir)
	{
		///copies all files except the database from sourceDir to destinationDir, then imports the database
		boolean returnValue = false;
    	try
       	{
           	Log.d("OrganizeData","moving files around");

    		File[] directoryContents = sourceDir.listFiles();
    		if (directoryContents != null)
    		{
	    		int len = directoryContents.length;
	
		        for(int i_out = 0; i_out<len; i_out++)
		        {
		        	final int i_out_final = i_out;
		        	final int len_final = len;
					runOnUiThread(new Runnable()
			        {
			           @Override
			           public void run()
			           {
			        	   mydialog.setMessage(getString(R.string.organize_data) + " " + i_out_final + " of " + len_final);
				            	
			           }
			        });
    			
		            String fileName = directoryContents[i_out].getName();
		            
		            if (!fileName.equals("v1android"))
		            {
			            try {
			            	File oldFile = new File(sourceDir + "/" + fileName);
			                copy(oldFile,new File(destinationDir + "/" + fileName));
			                // Below API 19 the source is deleted after copying, unless source and
			                // target are the same file. Otherwise the originals are left in place.
			                if (Build.VERSION.SDK_INT < 19 && !oldFile.getCanonicalFile().equals(new File(destinationDir + "/" + fileName).getCanonicalFile()))
			                {
				                oldFile.delete();
			                }
			            } catch (IOException e) {
			                e.printStackTrace();
							Log.e("V1","exception",e);
			                returnValue = true;
			            } catch (Exception e) {
			                e.printStackTrace();
							Log.e("V1","exception",e);
			                returnValue = true;
			            }
		            }
		        }
    		}
    		
	        // Imports the "v1android" file that copyDatabaseFile already placed in destinationDir.
	        importDatabase(destinationDir);
        }
       	catch (Exception e)
       	{
       		e.printStackTrace();
			Log.e("V1","exception",e);
       		returnValue = true;	               		
       	}
       	
		return returnValue;
	}
	
	/**
	 * Keeps the largest argument. For example, (0, 5, 3) gives 5, and with no arguments the result
	 * is Long.MIN_VALUE.
	 */
	private long findMax(long... vals) {
		    
		    long max = Long.MIN_VALUE;
		    
		    for (long d : vals) {
		        if (d > max) { 
		            max = d;
		        }
		    }

		    return max;
	}
	
	/**
	 * Adds up file lengths through every nested directory. For example, a 100-byte file plus a
	 * subfolder holding 50 bytes gives 150. A missing directory gives 0.
	 */
	private static long dirSize(File dir) {

	    long result = 0;

	    if(dir.exists()) {

	        File[] fileList = dir.listFiles();
	        // The null check covers directories that exist but cannot be listed; they add nothing.
	        for(int i = 0; fileList != null && i < fileList.length; i++) {
	            // Recursive call if it's a directory
	            if(fileList[i].isDirectory()) {
	                result += dirSize(fileList[i]); 
	            } else {
	                // Sum the file size in bytes
	                result += fileList[i].length(); 
	            }
	        }
	    }

	    return result; // return the file size
	}
}
