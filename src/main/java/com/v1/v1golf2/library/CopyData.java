/*
 * Asks the user whether to carry app data over from an old storage root into the current one. On
 * Yes, it copies the files on a worker thread; on No, it clears data tables and closes. onCreate
 * reads the old root from the launching intent and runs three directory helpers before showing the
 * single dialog. Yes starts SyncDataTask, which copies each file behind a progress dialog, may
 * open MergeData, and finishes the activity. No, or cancelling the dialog, deletes four tables
 * through the content provider and finishes.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyData extends BaseActivity
{
    
    /**
     * Root of the old storage location, taken from the "oldDirectory" extra. It stays null when
     * the intent carries no extras.
     */
    String oldDirectory;

    /**
     * Checked before each finish() in this class; when true, result code 0 is set first.
     */
    Boolean result_flag = false;
    
    private V1GolfLib application;

    static final int CLEAR_DATA = 0;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        FlurryAgent.onPageView();

        application = (V1GolfLib) getApplication();
        
        Bundle extras = getIntent().getExtras();
        
        if(extras != null)
        {
        	oldDirectory = extras.getString("oldDirectory");
        }
        
        // These helpers run on every onCreate before the dialog appears, so they run whatever the
        // user answers.
        createV1Directory();
        createNoMedia();
        createScreenshotHTML();
        
		showDialog(CLEAR_DATA);
		
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }
    
	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 
	 * This is used to detect when the back button is pushed. If the back button is pushed, finish() the activity
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = false;
    	
        // Back dismisses the dialog if it is up, sets result 0 when result_flag is true, finishes,
        // and still passes the key to the superclass, returning its answer. Any other key returns
        // false.
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            if(mDialog.isShowing())
            {
                dismissDialog(CLEAR_DATA);
            }
            if(result_flag == true)
            {
                setResult(0);
            }
            finish();

            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }
    
    AlertDialog mDialog;
 // Creates the dialog box whenever showDialog is called
 	@Override
 	protected Dialog onCreateDialog(int id)
 	{
 		Dialog dialog;

 		switch (id)
 		{
         	case CLEAR_DATA:

                 AlertDialog.Builder builder = new AlertDialog.Builder(this);
                 builder.setMessage(getString(R.string.syncdata5));
                 builder.setTitle(getString(R.string.syncdata6));
                 builder.setOnCancelListener(new DialogInterface.OnCancelListener()
                 {
					public void onCancel(DialogInterface dialog)
					{
						// Cancelling the dialog takes the same path as No. It deletes through the
						// delete_all_capimp, delete_all_modeldrill, delete_all_swing and
						// delete_all_queue paths, each under the package name's provider
						// authority, then finishes without copying.
						getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_capimp/"), null, null);
						getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_modeldrill/"), null, null);
						getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_swing/"), null, null);
						getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_queue/"), null, null);
					
                        if(result_flag == true)
                        {
                            setResult(0);
                        }
                        finish();
				   }
                 });

                 builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
                 {
                     public void onClick(DialogInterface dialog, int item)
                     {
                    	 dialog.dismiss();		//remove dialog
	    		    	
                    	 if(Build.VERSION.SDK_INT < 8)
                    	 {
     	    		    	Intent k = new Intent(CopyData.this, NotifyingService.class);
     	    				stopService(k);
                    	 }

	    		    	try
	    				{
	    					// The task runs on the shared thread pool. Any exception thrown while
	    					// starting it is swallowed, and the dialog is already dismissed by
	    					// then.
	    					new SyncDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    				}
	    				catch (Exception e) 
	    				{

	    				}
                     }
                 });

                 builder.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener()
                 {
                     public void onClick(DialogInterface dialog, int item)
                     {
                    	getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_capimp/"), null, null);
    					getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_modeldrill/"), null, null);
    					getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_swing/"), null, null);
    					getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_queue/"), null, null);
    					
	                        if(result_flag == true)
	                        {
	                            setResult(0);
	                        }
	                        finish();
                     }
                 });

                 mDialog = builder.create();
                 dialog = mDialog;
                 break;
             default:
                 dialog = null;
                 break;
         }

         return dialog;
    }
    
	private class SyncDataTask extends AsyncTask<String, Void, String>
	{

		private final ProgressDialog mydialog = new ProgressDialog(CopyData.this);

		@Override
		protected void onPreExecute()
		{
			mydialog.setMessage(getString(R.string.syncdata7));
			// Not cancelable, so the user cannot close it while files are copied; onPostExecute
			// dismisses it.
			mydialog.setCancelable(false);
			
			try
			{
				// If show() fails, the failure is ignored and the copy runs without a visible
				// progress dialog.
				mydialog.show();
			}
			catch(Exception e)
			{
				
			}
		}

		@Override
		protected String doInBackground(String... args)
		{
	    	String myDirectory = application.getStorageDirectory();
	    	
			// Both roots get the same suffix, so each file lands in the matching folder. For
			// example, roots /a and /b map /a/v1golf/Android/data/<package>/files/x to
			// /b/v1golf/Android/data/<package>/files/x.
			File newerDirectory = new File(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/");
			File olderDirectory = new File(oldDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/");
			
			// When the old folder is missing, nothing is copied, but onPostExecute still runs and
			// shows the completion toast.
			if(olderDirectory.exists() == true) 
			{
				try
				{
					
					//Have to copy data files
					File[] directoryContents = olderDirectory.listFiles();
					
					// Only the folder's direct entries are visited, and each is copied under its
					// own name.
					int len = directoryContents.length;
					
					for(int i = 0; i < len; i++)
					{
						String fileName = directoryContents[i].getName();
						
						try
						{
							// An entry that cannot be opened or written, such as a subdirectory,
							// throws IOException. The exception is printed and the loop moves on
							// to the next entry.
							copy(new File(olderDirectory + "/" + fileName), new File(newerDirectory + "/" + fileName));
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
					
				}
				catch (Resources.NotFoundException e)
				{
					e.printStackTrace();
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			if(mydialog != null && mydialog.isShowing())
			{	    	
	    		mydialog.dismiss();
			}
			
            // Both flags default to false. On API 19 and above, a user with neither flag set is
            // sent to MergeData before this activity finishes.
            Boolean mergedSD = app_preferences.getBoolean("MergedSD", false);
            Boolean useInternal = app_preferences.getBoolean("UseInternal", false);
            
            if((useInternal == false) && (mergedSD == false) && (Build.VERSION.SDK_INT >= 19))
            {
            	Intent zz = new Intent(CopyData.this, MergeData.class);
              	startActivity(zz);
            }
			
			Toast.makeText(getApplicationContext(), getString(R.string.syncdata8), Toast.LENGTH_SHORT).show();

			finish();

		}
	}
    
	/**
	 * Copies src to dst in 1 KB chunks, creating or overwriting dst. The nested finally blocks
	 * close the output even if writing fails, and close the input even if dst cannot be opened.
	 * Any IOException reaches the caller.
	 */
	public void copy(File src, File dst) throws IOException 
    {
        InputStream in = new FileInputStream(src);
        try {
            OutputStream out = new FileOutputStream(dst);
            try {
                // Transfer bytes from in to out
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at end of stream, which ends the loop. A 2,500-byte file takes
                // reads of 1,024, 1,024 and 452 bytes.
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
}
