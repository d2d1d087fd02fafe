/*
 * Shows an instructor's students in a swipe-to-refresh list fed by a content-provider loader, and
 * pulls the student roster from a remote XML service into that provider. onActivityCreated wires
 * the swipe gesture, which first asks the application object for an authorization check and then
 * either shows a dialog or starts SelectDataTask; onResume also starts that task when the local
 * student table is empty. The task downloads and parses the XML and inserts students not yet
 * stored under their account ID. On completion or cancellation it calls finishRefresh, which
 * restarts loader 0 so onLoadFinished swaps the new cursor into EfficientAdapter. The static
 * fields me, SelectDataTask_2, myDirectory and the login strings are shared by the fragment, its
 * tasks and the static adapter, and each new fragment or task overwrites them.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Every loader callback here uses loader ID 0, so refreshLoader, finishRefresh, onResume and
 * CreateThumbnail all re-query the same student table by restarting that one loader.
 */
public class StudentsFragment_List extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	EfficientAdapter mAdapter;
	String mCurFilter;
	Boolean mDualPane;
	FragmentManager fm; 
	private FrameLayout viewer = null;
	SwipeRefreshLayout pullToRefreshView;
	/**
	 * Shared by every EfficientAdapter; each adapter construction replaces it with a new
	 * DrawableBackgroundDownloader.
	 */
	private static DrawableBackgroundDownloader d;
	private OnStudentSelectedListener studentSelectedListener;
	Boolean paidFlag;
	SharedPreferences app_preferences; 
	SharedPreferences.Editor editor;
	/**
	 * Lets the static EfficientAdapter reach the preferences and action bar of the most recently
	 * created fragment.
	 */
	static StudentsFragment_List me;
	/**
	 * Copies of the LoggedInUser and LoggedInUser_ISA preferences, defaulting to "0" and re-read
	 * in onCreate and onResume; Login_String2 is sent as the InstructorID and passed to the pro
	 * check.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";
	String statusID;
	private V1GolfLib application;
	/**
	 * Storage root prefixed to stored thumbnail paths in bindView; static because the adapter
	 * class is static.
	 */
	static String myDirectory = "";
	/**
	 * Read once by SelectDataTask.onPreExecute to decide whether a blocking progress dialog
	 * appears, then reset to false; refreshMe and the empty-table case in onResume set it true
	 * right before executing, and the swipe paths set it false.
	 */
	Boolean dialogFlag = true;
	static int myCounter = 0;
	/**
	 * Most recently started roster task, kept so onStop and the progress dialog's cancel listener
	 * can cancel it; finishRefresh clears it.
	 */
	static SelectDataTask SelectDataTask_2;
	
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    me = this;
	    
	    // Get our custom application object
        application = (V1GolfLib) getActivity().getApplication();
        myDirectory = application.getStorageDirectory();
	    
	    app_preferences = PreferenceManager.getDefaultSharedPreferences(this.getActivity()); 		    
	    editor = app_preferences.edit();  
	    Login_String = app_preferences.getString("LoggedInUser", "0");
	    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
	    paidFlag = app_preferences.getBoolean("PaidFlag", true);
	}
	
	/**
	 * Re-queries only the local provider, without contacting the server; the restarted loader
	 * delivers its cursor through onLoadFinished.
	 */
	public void refreshLoader() {		
		getLoaderManager().restartLoader(0, null, this);
	}
	
	/**
	 * Starts a server sync with the progress dialog. The thread-pool executor lets it run
	 * alongside other AsyncTasks instead of queuing behind them on the default serial executor.
	 */
	public void refreshMe() {
		SelectDataTask_2 = new SelectDataTask();
		try {
			dialogFlag = true;
			SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) { }
	}
	
	
	/**
	 * Runs on the UI thread from onPostExecute, onCancelled and the locked pro dialog. It unlocks
	 * orientation, stops the swipe spinner, and restarts the loader so rows inserted by the task
	 * appear. Any failure, such as pullToRefreshView still being null, is swallowed and skips the
	 * remaining steps.
	 */
	private void finishRefresh() {
		try {
			if (getActivity() != null)
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);  			
			pullToRefreshView.setRefreshing(false);
			getLoaderManager().restartLoader(0, null, this);
			SelectDataTask_2 = null;
		} catch (Exception e) { }
	}

	/**
	 * cancel(true) interrupts the worker and makes isCancelled true, which ends the parse loop;
	 * onCancelled then dismisses the dialog and calls finishRefresh.
	 */
	public void onStop() {
		super.onStop();	
		if (SelectDataTask_2 != null)
			SelectDataTask_2.cancel(true);
		
	} 
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Kept in viewer because onLoadFinished looks up the progress container and list layout
    	// inside this view.
    	viewer = (FrameLayout)inflater.inflate(R.layout.list_view3, container, false);		
        return viewer;
    }
	
	

	
	/**
	 * Logs a FlurryAgent event and shows an explanatory dialog. With lockFlag true, OK only ends
	 * the refresh and no sync runs. With lockFlag false, OK still starts a sync without the
	 * progress dialog. The negative button opens an email app.
	 */
	private void proAppDialog(final boolean lockFlag) {
		
		java.util.HashMap<String,String>parameters = new java.util.HashMap<String,String>();
		parameters.put("Page", "Students");
		FlurryAgent.onEvent("Pro App Dialog", parameters);
		
		
		AlertDialog.Builder derka = new AlertDialog.Builder(getActivity())
		.setTitle(R.string.error)
		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				if (lockFlag)
					finishRefresh();
				else {
					SelectDataTask_2 = new SelectDataTask();
					try {
						dialogFlag = false;
						SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) { }
				}
			}
		})
		.setNegativeButton(R.string.send_email2, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which)
			{
				// handled by the button's own click listener set after show()
			}
		});
		
		if (lockFlag)
			derka.setMessage(R.string.v1pro_locked_down);
		else
			derka.setMessage(R.string.v1pro_not_locked_down);
		
		AlertDialog net_error = derka.create();                                                      
		try {   
			// Showing a dialog for a finishing activity would fail, so it is skipped. getButton
			// returns null until show() has run, which is why the listener is attached afterwards.
			if (!getActivity().isFinishing()) {
				net_error.show(); 
				// Replacing the button's View.OnClickListener also replaces the dialog's own
				// dismiss handling, so the dialog stays open after the email app is launched.
				net_error.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() 
				{ 
				    @Override
				    public void onClick(View v) {
				        Intent emailIntent = new Intent(); 
				        // ACTION_SENDTO with a mailto: URI restricts the chooser to email apps; if
				        // no app can handle it, the failure from startActivity is swallowed.
				        emailIntent.setAction(Intent.ACTION_SENDTO);
				        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				        //email address
				        emailIntent.setData(Uri.parse("mailto:"+getString(R.string.sales_sendto)));
				        //subject
				        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.v1pro_email_subject));
				        
				        try { startActivity(emailIntent); } catch (Exception e) { }
				    }
				}); 
			}
		} catch (Exception e) { }
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);	 
    	
    	// Looked up in the activity's hierarchy rather than in viewer; this works here because
    	// onActivityCreated runs after onCreateView has attached the layout.
    	pullToRefreshView = (SwipeRefreshLayout)getActivity().findViewById(R.id.pull_to_refresh_listview);
    	pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() { 
	         @Override
	         public void onRefresh() {
	        	 // The check returns three "True"/"False" strings. {"False","True",any} shows the
	        	 // locked dialog, and {"False","False","True"} shows the unlocked one. Every other
	        	 // result, including {"True",…}, a null array or a null element, starts the sync
	        	 // directly. The check runs synchronously on the UI thread inside onRefresh.
	        	 String [] authorizedCheck = application.runProAppCheck(app_preferences.getString("V1Pro_AcademyID", ""), Login_String2);
		   		   
		   		if (authorizedCheck != null && authorizedCheck[0] != null && authorizedCheck[1] != null && authorizedCheck[2] != null) {
		   			if (authorizedCheck[0].equals("False") && authorizedCheck[1].equals("True"))
		   				proAppDialog(true);
		   			else if (authorizedCheck[0].equals("False") && authorizedCheck[1].equals("False")) {
		   				if (authorizedCheck[2].equals("True")) {
		   					proAppDialog(false);
		   				} else {
		   					SelectDataTask_2 = new SelectDataTask();
		   					try {
		   						dialogFlag = false;
		   						SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		   					} catch (Exception e) { }
		   				}
		   			} else {

						SelectDataTask_2 = new SelectDataTask();
						try {
							dialogFlag = false;
							SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e) { }
		   			}
		   		} else {


					SelectDataTask_2 = new SelectDataTask();
					try {
						dialogFlag = false;
						SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) { }
		   		}
	        	 
	         }
	     });
		
		
    	
    	// Single-choice mode keeps the tapped row highlighted through setItemChecked in
    	// onListItemClick.
    	getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);  	
    	// Starts with no cursor; the loader initialised below supplies one through onLoadFinished.
    	mAdapter = new EfficientAdapter(getActivity(), null, 0x00000002);
    	setListAdapter(mAdapter);
    	getLoaderManager().initLoader(0, null, this);
    }
	
	/**
	 * Moves the adapter's cursor to the tapped row and passes "FirstName LastName", Email,
	 * PhoneNumber, the SMSFlag integer and the _id string to the host. getColumnIndexOrThrow
	 * throws if the provider omits any of these columns. Nothing happens when the cursor has no
	 * rows.
	 */
	public void onListItemClick(ListView l, View v, int position, long id) {
        // if there are records, then we proceed...
        if(mAdapter.getCursor().getCount() > 0) {
            mAdapter.getCursor().moveToPosition(position);
            studentSelectedListener.onStudentSelected(mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("FirstName")) + " " + mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("LastName")), mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Email")), mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("PhoneNumber")), mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndexOrThrow("SMSFlag")), mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("_id")));
                        
            getListView().setItemChecked(position, true);
            
        }
	}
	
	public void onResume() {
	    super.onResume();
	    
	    try
	    {
	    	// Restarts rather than initialises, so data changed while paused is re-read; failures
	    	// are only printed.
	    	getLoaderManager().restartLoader(0, null, this);
	    }
	    catch ( Exception ex )
	    {
	       ex.printStackTrace();
	    }
	    
	    // Re-read because the logged-in user may have changed while the fragment was paused.
	    Login_String = app_preferences.getString("LoggedInUser", "0");
	    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
	    
	    // loadInBackground is called directly, so this query runs synchronously on the UI thread
	    // only to count rows; the cursor is closed immediately.
	    Cursor mSwingsCursor = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_students/"), null, null, null, null).loadInBackground();
	    int cursorCount = 0;
		if (mSwingsCursor != null) {
			 cursorCount = mSwingsCursor.getCount();
			 mSwingsCursor.close();
		}

	    // An empty table, as on first use, starts a sync with the progress dialog. Any stored
	    // student skips the network call until the user swipes.
	    if (cursorCount == 0) {

			SelectDataTask_2 = new SelectDataTask();
			try {
				dialogFlag = true;
				SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) { }
	    }
	}

	/**
	 * No projection, selection or sort order is given, so the fetch_students provider path alone
	 * decides the columns and row order the adapter sees.
	 */
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	// This is called when a new Loader needs to be created.  This
        // fragment only has one Loader, so we don't care about the ID.

        // Create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        return new CursorLoader(getActivity(),Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_students/"), null, null, null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	// Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
    	mAdapter.swapCursor(data);
    	
    	// After each load, the progress container is hidden and the list layout shown; only the
    	// first load changes what is visible.
    	LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
        RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
        mProgress.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }
    
    public void onLoaderReset(Loader<Cursor> loader)  {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
    	mAdapter.swapCursor(null);
    }
    
    /**
     * Downloads the instructor's roster and inserts new students; its parameters are unused and
     * doInBackground always returns null. The ProgressDialog is built when the task is constructed
     * on the UI thread, so the fragment must be attached then.
     */
    private class SelectDataTask extends AsyncTask<String, Void, String> {
		private final ProgressDialog myProgressDialog = new ProgressDialog(getActivity());
		
		protected void onPreExecute() {
			if (dialogFlag) {
				myProgressDialog.setMessage(getString(R.string.Students1));
				myProgressDialog.setIndeterminate(true);
				myProgressDialog.setCanceledOnTouchOutside(false);
				// Cancelling the dialog, for example with the back button, dismisses it and
				// cancels the running task.
				myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						if (myProgressDialog != null
								&& myProgressDialog.isShowing()) {
							myProgressDialog.dismiss();
						}

						if (SelectDataTask_2 != null)
							SelectDataTask_2.cancel(true);
						
					}
				});
				try {
					myProgressDialog.show();
				} catch (Exception e) {
				}
			}
			// Reset so the next task stays quiet unless its caller sets the flag again.
			dialogFlag = false; 
		}

		@Override
		protected String doInBackground(String... args) {
			// Without a connection, only a reconnect error dialog is posted to the UI thread and
			// nothing is downloaded; onPostExecute still runs finishRefresh.
			if (hasActiveInternetConnection(getActivity())) {
				String myString;
				String currentTag = "";
				String currentFirstName = "";	
				String currentLastName = "";
				String currentEmail = "";
				String currentAccount = "";
				String currentPhone = "";
				
				InputStream listStream = null;
				try {
					// The request carries the V1Pro_AcademyID preference (empty when unset) and
					// Login_String2 as query parameters.
					URL url = new URL("https://secure.lessons-portal.example/android/instructor_students.asp?AcademyID=" + app_preferences.getString("V1Pro_AcademyID", "") + "&InstructorID=" + Login_String2);
					URLConnection ucon = url.openConnection();
					// A connect timeout of 3 s and a read timeout of 30 s; exceeding either throws
					// SocketTimeoutException, which shows the Locker3 message.
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(30000); 
					InputStream is = ucon.getInputStream();
					
					// Read the entire resource into a local byte buffer.

					listStream = is;
					BufferedInputStream bis = new BufferedInputStream(is);
					ByteArrayBuffer baf = new ByteArrayBuffer(50);
					int current = 0;
					// Reads byte by byte into a buffer that grows from 50 bytes, so the whole
					// response is in memory before parsing starts.
					while ((current = bis.read()) != -1) {
						baf.append((byte)current);
					}
									
					myString = new String(baf.toByteArray());

					// Stores a hash of the full response body; commit() writes synchronously on
					// this worker thread.
					editor.putInt("studentsHash", myString.hashCode());
					editor.commit();
					
					bis.close();
					is.close();
								
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput( new StringReader ( myString ) );
					int eventType = xpp.getEventType();
					
					// The loop remembers the last start-tag name, assigns TEXT events to the
					// matching field, and saves a student at each closing StudentRecord. Checking
					// isCancelled stops between events, and students already inserted remain.
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
						if(eventType == XmlPullParser.START_TAG) {
					    	currentTag = xpp.getName();
					    } else if(eventType == XmlPullParser.END_TAG) {
					        if("StudentRecord".equals(xpp.getName())) {
					        	
					        	// Check if the student already exists in the library.
					        	// If not, add them now.
					        	Cursor myCursor = getActivity().getContentResolver().query(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_student_accountid/"+currentAccount), null, null, null, null);
					   	        // A student is inserted only when the fetch_student_accountid path
					   	        // returns no rows for this AccountID. Existing students are not
					   	        // updated, and SMSFlag starts at 0.
					   	        if (myCursor.getCount() == 0) { 
							   	        	ContentValues initialValues = new ContentValues();
											initialValues.put("FirstName", currentFirstName);
											initialValues.put("LastName", currentLastName);
											initialValues.put("Email", currentEmail);
											initialValues.put("PhoneNumber", currentPhone);
											initialValues.put("AccountID_ISA", currentAccount);
											initialValues.put("SMSFlag", 0);
							
							   	            Uri uri = getActivity().getContentResolver().insert(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/create_student"), initialValues);
							   	         	// The new row's ID comes from the last path segment of
							   	         	// the returned URI and is used only in the log line.
							   	         	String currentStudentID = uri.getLastPathSegment();
											
							   	        Log.d("V1", currentFirstName + " " + currentLastName + " - " + currentStudentID);
					        	}
					   	        
					   	        myCursor.close();
					        	
					        	// Cleared so a record that lacks a tag stores "" instead of the
					        	// previous student's value.
					        	currentFirstName = "";	
								currentLastName = "";
								currentEmail = "";
								currentAccount = "";
								currentPhone = "";
					        }
					    } else if(eventType == XmlPullParser.TEXT) {
					    	if (currentTag.equals("FirstName"))
						    		currentFirstName = xpp.getText();
					    	else if (currentTag.equals("LastName"))
					    			currentLastName = xpp.getText();
				    		else if (currentTag.equals("Email"))
					    			currentEmail = xpp.getText();
				    		else if (currentTag.equals("AccountID"))
				    				currentAccount = xpp.getText();
				    		else if (currentTag.equals("Phone"))
				    				currentPhone = xpp.getText();
					    }
						eventType = xpp.next();
					}
					
				}
				catch(SocketTimeoutException e) {
					
					e.printStackTrace();
					
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						try {
							myProgressDialog.dismiss();
						} catch (Exception e1) {}
					}
						
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog net_error = new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.error))                                   
								.setPositiveButton(getString(R.string.ok), null)                                   
								.setMessage(getString(R.string.Locker3))                               
								.create();                                                      
								try {   
									net_error.show();                         
								} catch (Exception e) {}
							}
						});
					}
					
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						try {
							myProgressDialog.dismiss();
						} catch (Exception e1) {}
					}
					
					e.printStackTrace();
					
					
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog net_error = new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.error))                                   
								.setPositiveButton(getString(R.string.ok), null)                                   
								.setMessage(getString(R.string.Drills4))                               
								.create();                                                      
								try {   
									net_error.show();                         
								} catch (Exception e) {}
							}
						});
					}
					
				}
				finally {
					if (listStream != null) {
						try {
							listStream.close();
						} catch (IOException e) {}
					}
				}
			} else {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Dialog net_error = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.error))								
							.setPositiveButton(getString(R.string.ok), null)								
							.setMessage(getString(R.string.network_reconnect))								
							.create();																	
							try {	
								net_error.show();								
							} catch (Exception e) {}
						}
					});
				}
			}
			return null;
		}

		/**
		 * Both completion paths dismiss the dialog and call finishRefresh, so the spinner stops
		 * and orientation is unlocked whether the task finished or was cancelled.
		 */
		protected void onPostExecute(final String result) {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				try {
					myProgressDialog.dismiss();
				} catch (Exception e) {}
			}
			finishRefresh();
		}

		@Override
		protected void onCancelled() {
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				try {
					myProgressDialog.dismiss();
				} catch (Exception e) {}
			}
			finishRefresh();
		}
	}
    
    
	/**
	 * Caches a row's child views in its tag so bindView avoids repeated findViewById lookups.
	 */
	static class ViewHolder {
        TextView separator;
        TextView text;
        TextView text2;
        ImageView icon;
    }
	
	/**
	 * strings[0] is the output file path; strings[1], [2] and [3] are the SwingID, Status and
	 * AcademyID query values. The server's response text is treated as an image URL, and that
	 * image is decoded and saved as a full-quality JPEG. An IOException while fetching the image
	 * substitutes the app icon. The task always returns strings[0].
	 */
	private class CreateThumbnail extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			// ask the server for the thumbnail URL, then save the image to strings[0]

			// check to see if connected
			if (hasActiveInternetConnection(getActivity())) {
				String image_URL = null;
				try {
					URL myURL = new URL(
							"https://secure.lessons-portal.example/android/thumb_swingid3.asp?AcademyID="
									+ strings[3] + "&SwingID="
									+ strings[1] + "&Status="
									+ strings[2]);
					URLConnection ucon = myURL.openConnection();

					// Define InputStreams to read from the URLConnection.
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);

					// Read bytes to the Buffer until there is nothing more to read(-1).
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					// Convert the Bytes read to a String.
					image_URL = new String(baf.toByteArray());

					is.close();
					bis.close();
					baf.clear();

				} catch (Exception e) {
					e.printStackTrace();
				}

				// A failed first request leaves image_URL null, so nothing is decoded or written
				// for this call.
				if (image_URL != null) {
					URL urlz = null;
					try {
						urlz = new URL(image_URL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

					Bitmap bitmap = null;
					InputStream imageStream = null;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inPurgeable = true;
						imageStream = urlz.openStream();
						bitmap = BitmapFactory.decodeStream(imageStream, null, options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inPurgeable = true;
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon, options);
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (imageStream != null) {
						try {
							imageStream.close();
						} catch (IOException e) {}
					}

					FileOutputStream thumbStream = null;
					try {
						thumbStream = new FileOutputStream(new File(strings[0]));
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (thumbStream != null) {
						try {
							thumbStream.close();
						} catch (IOException e) {}
					}

					try {
						// The bitmap is not used after saving, so its pixel memory is released
						// immediately.
						bitmap.recycle();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// Decremented only when a connection was available.
				myCounter--;
			}

			return strings[0];
		}

		protected void onPostExecute(String fileName) {
			if (LockerDetailFragment.myCounter == 0) {
				try {
					getLoaderManager().restartLoader(0, null, StudentsFragment_List.this);
				} catch (Exception e) {}
			}
			
		}
	}
    
	/**
	 * Static, so it holds no implicit fragment reference and reaches the fragment through me
	 * instead; each construction replaces the shared downloader d.
	 */
	private static class EfficientAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public EfficientAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = LayoutInflater.from(context);
			
			d = new DrawableBackgroundDownloader();
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			ViewHolder holder = (ViewHolder) view.getTag();
			
			// getColumnIndex returns -1 for a missing column. getString(-1) then throws, the catch
			// below absorbs it, and the row keeps whatever the reused view last showed.
			int colIndex_firstname = cursor.getColumnIndex("FirstName");
			int colIndex_lastname = cursor.getColumnIndex("LastName");
			int colIndex_email = cursor.getColumnIndex("Email");
			int colIndex_thumb = cursor.getColumnIndex("PhotoPath");
			int colIndex_Status = cursor.getColumnIndex("_id");
			
			try {
				String _firstname = cursor.getString(colIndex_firstname);
				String _lastname = cursor.getString(colIndex_lastname);
				String _email = cursor.getString(colIndex_email);
				String _account = cursor.getString(colIndex_Status);
				
				// Binding has a side effect: the row of the stored current student (its row id)
				// sets the action bar title.
				if (me.app_preferences.getString("currentStudent_StudentID", "0").equals(_account)) {
					me.getActivity().getActionBar().setTitle("Current Student: " + _firstname + " " + _lastname);
				}
				
				String _thumb = cursor.getString(colIndex_thumb);
				
				if (_thumb != null) {
					
					
					// Paths are re-rooted under myDirectory. "/v1golf/t/a.jpg" becomes
					// myDirectory+"/v1golf/t/a.jpg". "/mnt/x/v1golf/t/a.jpg" splits into
					// ["/mnt/x","t/a.jpg"] and becomes myDirectory+"/v1golf/t/a.jpg". A path
					// without "/v1golf/" is simply appended.
					if (_thumb.substring(0, 7).equals("/v1golf")) {
						_thumb = myDirectory + _thumb;
					} else {
						String [] separated = _thumb.split("/v1golf/");
						if (separated.length > 1)
							_thumb = myDirectory + "/v1golf/" + separated[1];
						else
							_thumb = myDirectory + _thumb;
					}
					
					holder.icon.setVisibility(View.VISIBLE);
					try {
						// An OutOfMemoryError from this call is swallowed, so the text fields
						// below are still bound.
						d.loadDrawable(_thumb, holder.icon, null);
					} catch (OutOfMemoryError e) {}
					
				}
				else
					holder.icon.setVisibility (View.GONE);
				
				 
				// The row layout has a section separator, which this list never uses.
				holder.separator.setVisibility(View.GONE);  
				holder.text2.setText(_email);
				holder.text.setText(_firstname + " " + _lastname);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override 
		public View newView(Context context, Cursor cursor, ViewGroup parent) {

			View view;
			
			view = mInflater.inflate(R.layout.locker_item_old, parent, false);

			// Creates a ViewHolder and store references to the child views
			// we want to bind data to.
			ViewHolder shit = new ViewHolder();
			// R.layout.locker_item_old must provide separator, icon2, firstLine and secondLine,
			// because bindView dereferences all four.
			shit.separator = (TextView) view.findViewById(R.id.separator);
			shit.icon = (ImageView) view.findViewById(R.id.icon2);
			shit.text = (TextView) view.findViewById(R.id.firstLine);
			shit.text2 = (TextView) view.findViewById(R.id.secondLine);

			view.setTag(shit);
			
			bindView(view, context, cursor);
			
			return view;
		}
	}
	
	/**
	 * The studentID passed is the row's _id as a string; fullName is FirstName and LastName joined
	 * by one space.
	 */
	public interface OnStudentSelectedListener {
		public void onStudentSelected(String fullName, String email, String phone, int smsFlag, String studentID);
    }
	@Override
    public void onAttach(Activity activity) {
		// onAttach runs before onCreate, so the listener is set before any row can be clicked. A
		// host that does not implement the interface fails here with a message naming the
		// activity.
		super.onAttach(activity);
		
		try {
			studentSelectedListener = (OnStudentSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStudentSelectedListener");
		}
		
	}
	
}
