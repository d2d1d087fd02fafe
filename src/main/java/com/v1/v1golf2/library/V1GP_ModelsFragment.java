/*
 * Lists stored model swing videos from the app's library content provider and refreshes that list
 * by downloading an XML locker listing into the provider. onCreate reads credentials and the sort
 * index from default shared preferences. Later resumes either start SelectLibraryTask, when the
 * "modelsDrillsChanged" flag is set or no rows exist, or just restart loader 0. The task deletes
 * all model rows, parses the listing and inserts each record whose Instructor is "NO NAME"; its
 * onPostExecute then calls initLoader on loader 0. Static fields (me, myDirectory, csl, d) are
 * shared with the static EfficientAdapter, which binds each row.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Color;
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
import android.text.format.DateFormat;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class V1GP_ModelsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Root view from onCreateView; onActivityCreated, onListItemClick and onLoadFinished find
	 * their child views through it, so it must be inflated before any of them run.
	 */
	private FrameLayout viewer = null;

	/**
	 * Static, so each EfficientAdapter constructor replaces the downloader of any earlier adapter;
	 * onDestroy resets whichever one is current.
	 */
	private static DrawableBackgroundDownloader d;

	/**
	 * Read from "LoggedInUser" in onCreate, defaulting to "0" when nobody is stored; the second
	 * value, from "LoggedInUser_ISA", is what onResume passes to runV1GolfPlusCheck.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";

	/**
	 * Fields rather than locals like the other parse values; the task sets them to "" at its start
	 * and again after each LockerRecord.
	 */
	String currentSwingID = "";
	String currentStatusID = "";

	/**
	 * Storage root from the application; prefixed to model file paths in the task and to thumb
	 * paths in bindView, which is why it is static.
	 */
	static String myDirectory = "";

	private V1GolfLib application;

	/**
	 * Built from R.color.list_time in onCreate and used as the second-line color of rows that are
	 * not downloaded; stays null if that parse throws.
	 */
	static ColorStateList csl;

	/**
	 * Refreshed on every onResume; while false, any row click opens V1GP_PopUp instead of the
	 * video.
	 */
	Boolean v1gpFlag = false;

	Boolean paidFlag;

	EfficientAdapter mAdapter;

	String mCurFilter;

	ListView theList;

	// current swingid
	static String _lastswingid = "";

	/**
	 * Latest created instance; bindView uses it to reach getActivity() for the package name in the
	 * fetch_store URI.
	 */
	static V1GP_ModelsFragment me;

	static int myCounter = 0;

	int visibleHolder = 1;

	// shared preferences
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;

	/**
	 * Index 0 to 3 matching the four choices in sortMe, default 3, and sent as the last URI
	 * segment; searchString "$" with sort 3 queries .../fetch_models_v1gp/$/3.
	 */
	private int v1gp_models_sort;
	
	FragmentManager fm;

	Boolean mDualPane;
	
	/**
	 * Holds the pending task; onPostExecute sets it to null, so onStop only cancels and clears
	 * rows while a task is still held.
	 */
	SelectLibraryTask SelectLibraryTask;
	
	SwipeRefreshLayout pullToRefreshView;
	
	Boolean dialogFlag = true;

	/**
	 * True from onCreate until the end of the first onResume, which then only restarts the loader
	 * and skips the download check.
	 */
	private Boolean createFlag = false;

	/**
	 * Search segment of the fetch URI; "$" until searchModels replaces it.
	 */
	public String searchString = "$";

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// d stays null until an adapter has been constructed in onActivityCreated.
		if (d != null)
			d.Reset();
	}

	// read preferences and count the stored models
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Published before anything else so the static adapter can reach this fragment.
		me = this;
		createFlag = true;

		// single application
		application = (V1GolfLib) getActivity().getApplication();

		// get storage directory
		myDirectory = application.getStorageDirectory();

		// get preferences
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();

		// retrieve user credentials
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences
				.getBoolean("PaidFlag", true);
		// Falls back to index 3, the fourth sort choice, when no sort was ever picked.
		v1gp_models_sort = app_preferences.getInt("V1GP_Models_Sort", 3);
		
		// Parse failures are only printed, leaving csl as it was.
		try
		{
			XmlResourceParser xpp = getResources().getXml(R.color.list_time);
			csl = ColorStateList.createFromXml(getActivity().getResources(), xpp);
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}

		// retain instance
		setRetainInstance(true);
		
        // loadInBackground runs the query directly on the calling thread here; only the row count
        // is logged and the cursor is closed at once.
        CursorLoader cursorLoader = new CursorLoader(
        		getActivity(), 
        		Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_models_v1gp/"+searchString+"/"+v1gp_models_sort), 
        		null, null, null, null);
        Cursor mSwingsCursor = cursorLoader.loadInBackground();
		
		int cursorCount = 0;
		
		if (mSwingsCursor != null)
		{
			cursorCount = mSwingsCursor.getCount( );
			mSwingsCursor.close();
		}
		
		Log.d("V1", "v1gp models - cursorCount=" + cursorCount);
	}
	
	/**
	 * Entry point for callers outside the fragment; a new task object is needed each time because
	 * an AsyncTask instance can execute only once, and the thread-pool executor lets it run beside
	 * other tasks. Any start failure is swallowed.
	 */
	public void refreshMe()
	{
		SelectLibraryTask = new SelectLibraryTask();

		try
		{
			dialogFlag = true;
			SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Cancels the transfer task if it is still running to prevent unnecessary
	 * callbacks.
	 */
	@Override
	public void onStop()
	{
		// Only runs the cancel-and-clear step while a task reference remains. Deleting all model
		// rows means a partly filled table is not shown, and the next onResume sees zero rows and
		// downloads again.
		super.onStop();

		if (SelectLibraryTask != null)
		{
			SelectLibraryTask.cancel(true);

			// delete the stored models
			try
			{
				getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName()+".library.db/delete_all_model_v1gp/"), 
						null, null);
			}
			catch (Exception e)
			{
			}
		}
	}

	// called at create view - inflate layout
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The layout must hold pull_to_refresh_listview, progressContainer, tab_layout and
		// LoadingText, which later code looks up by id.
		viewer = (FrameLayout) inflater.inflate(R.layout.list_view3, container, false);

		return viewer;
	}

	// after fragment if created
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		pullToRefreshView = (SwipeRefreshLayout)viewer.findViewById(R.id.pull_to_refresh_listview);
	    // A pull starts a fresh task with dialogFlag false; onPostExecute stops the spinner.
	    pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						SelectLibraryTask = new SelectLibraryTask();

						try
						{
							dialogFlag = false;
							SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
						catch (Exception e)
						{
						}
					}
				});
	    
		// create a cursor adapter for the list view
		mAdapter = new EfficientAdapter(getActivity(), null,
				2);
		// The adapter above starts with no cursor and flag 2,
		// CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER; rows arrive through onLoadFinished.
		setListAdapter(mAdapter);

		registerForContextMenu(getListView());

		// Loader id 0 is used throughout; initLoader reuses an existing loader, while
		// restartLoader builds a new query from the current searchString and sort.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Shows the four sort labels in index order: alphabetical ascending and descending, then date
	 * ascending and descending. Picking the third stores 2, and the restarted loader queries
	 * .../fetch_models_v1gp/<search>/2.
	 */
	public void sortMe() {
		final CharSequence[] sort_me = { getString(R.string.sort_alpha_a),
				getString(R.string.sort_alpha_d), getString(R.string.sort_date_a),
				getString(R.string.sort_date_d) };
	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort));	
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		
		// The current sort index is preselected as the checked item.
		builder.setSingleChoiceItems(sort_me, v1gp_models_sort,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();						
						v1gp_models_sort = item;
						
						SharedPreferences.Editor editor = app_preferences.edit();
						editor.putInt("V1GP_Models_Sort", item);
						// Committed before the restart so a later onResume reads the same index
						// back.
						editor.commit();
						
						getLoaderManager().restartLoader(0,null, V1GP_ModelsFragment.this);
					}
				});
	
		AlertDialog alert = builder.create();	
		try
		{
			// Any exception from showing the dialog is ignored.
			alert.show();
		}
		catch (Exception e1)
		{
		}
	}
	
	// open the selected model, or the upgrade pop-up without V1 Golf Plus
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Log.d("V1", "click a line item");
		
		// just to make sure there is a cursor first
		if (mAdapter.getCursor()==null || mAdapter.getCursor().isClosed())
		{
		}
		else
		{
			if (!v1gpFlag)
			{
				// start a new activity
				Intent i = new Intent(getActivity(), V1GP_PopUp.class);
				startActivity(i);
				
			}
			else
			{
				// An empty list ignores the click.
				if (mAdapter.getCursor().getCount() > 0)
				{
					// we are online
					if (hasActiveInternetConnection(getActivity()))
					{
						LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
						RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
	
						// first show progress
						mProgress.setVisibility(View.VISIBLE);
						mList.setVisibility(View.GONE);
						
						// start a new activity
						Intent m = null;
	
						try
						{
							// Columns are read at the clicked position; a missing column makes
							// getColumnIndexOrThrow throw, the catch ignores it and no activity
							// starts.
							mAdapter.getCursor().moveToPosition(position);
							m = new Intent(getActivity(), DownloadEncodedVideo.class);
	
							// create intent - send what video you want to play
							m.putExtra("Path", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Path")));
							m.putExtra("SwingID", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("SwingID")));
							m.putExtra("Description", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Description")));
							m.putExtra("AcademyID", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("AcademyID")));
							// start activity with intent
							m.putExtra("SwingType", 10);
							startActivity(m);
						}
						catch (Exception e)
						{
						}
					}
					else
					{
						Log.d("V1", "models fragment - has internet connection failed");
						
						Dialog net_error;
						// create a dialog box neatly into the center of the screen
						net_error = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
								.setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.network_reconnect))
								.create();
		
						try
						{
							net_error.show();
						}
						catch (Exception e1)
						{
						}
					}
				}
			}
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Rechecked on every resume, so a change in entitlement applies on return to the fragment.
		v1gpFlag = application.runV1GolfPlusCheck(Login_String2,"0","","");

		v1gp_models_sort = app_preferences.getInt("V1GP_Models_Sort", 3);
		
		// Only resumes after the first one reach the download check.
		if (!createFlag)
		{
	        CursorLoader cursorLoader = new CursorLoader(
	        		getActivity(), 
	        		Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_models_v1gp/"+searchString+"/"+v1gp_models_sort), 
	        		null, null, null, null);
	        Cursor mSwingsCursor = cursorLoader.loadInBackground();
	        
			int cursorCount = 0;
			
			if (mSwingsCursor != null)
			{
				cursorCount = mSwingsCursor.getCount( );
				mSwingsCursor.close();
			}
			
			Log.d("V1", "v1gp models - cursorCount=" + cursorCount);
			Log.d("V1", "modelsdrillschanged? " + app_preferences.getBoolean("modelsDrillsChanged", true));
			
			// Missing flag counts as changed, so a first check downloads; so does an empty table.
			// Otherwise the stored rows are only requeried.
			if (app_preferences.getBoolean("modelsDrillsChanged", true) || cursorCount==0)
			{
				SelectLibraryTask = new SelectLibraryTask();
		
				try
				{
					dialogFlag = true;
					SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e)
				{
				}
			}
			else
			{
				try
				{
					getLoaderManager().restartLoader(0,null, V1GP_ModelsFragment.this);
				}
				catch (Exception e)
				{
				}
					
			}
		}
		else
		{
			try
			{
				getLoaderManager().restartLoader(0,null, V1GP_ModelsFragment.this);
			}
			catch (Exception e)
			{
			}
		}
		
		// Cleared last so every later resume takes the download-check branch.
		createFlag = false;
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		System.gc();
	}
	
	/**
	 * The new string becomes a path segment of the next query; an empty string leaves that segment
	 * empty.
	 */
	public void searchModels(String mSearchString)
	{
		searchString = mSearchString;
		getLoaderManager().restartLoader(0,null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// The URI is rebuilt on every call, so searchString and v1gp_models_sort must be set
		// before restartLoader.
		return new CursorLoader(
        		getActivity(), 
        		Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_models_v1gp/"+searchString+"/"+v1gp_models_sort), 
        		null, null, null, null);	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		try
		{		
			Log.d("V1","V1GP load finished");
			
			// swapCursor hands back the old cursor without closing it, leaving it owned by the
			// loader.
			mAdapter.swapCursor(data);
			
			// first make the listview view visible
			LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
			RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
			TextView mLoadingText = (TextView) viewer.findViewById(R.id.LoadingText);

			// Loading text and progress are hidden and the list shown; any failure is only
			// printed.
			mLoadingText.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the cursor the loader is about to close so the adapter no longer reads it.
		mAdapter.swapCursor(null);		
	}

	/**
	 * Downloads the locker listing off the main thread and rewrites the model rows; every dialog
	 * or toast it raises is posted with runOnUiThread and skipped when the fragment is detached.
	 */
	public class SelectLibraryTask extends AsyncTask<String, Void, String>
	{
		private ProgressDialog myProgressDialog = null;

		@Override
		protected String doInBackground(String... args)
		{
			// if we are online
			if (hasActiveInternetConnection(getActivity()))
			{
				String currentTag = "";
				currentSwingID = "";
				currentStatusID = "";
				String currentPath = "";
				String currentDesc = "";
				Long currentDate = null;
				String currentAcademy = "";
				Boolean modelFlag = false;
				String currentStoreID = "";
				
				app_preferences.getString("AcademyID", "");

				// delete items in background
				try
				{
					// Clearing first means the table holds only this download's records; a failed
					// delete is ignored.
					getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName()+".library.db/delete_all_model_v1gp/"), 
							null, null);
				}
				catch (Exception e)
				{
				}
				
				try
				{
					// Create a URL for the models list
					URL url = new URL("https://secure.swinglab.example/android/xml_locker_md_v1gp.asp");

					// open URL connection
					URLConnection ucon = url.openConnection();
					// A 3 s connect or 30 s read timeout ends in the SocketTimeoutException branch
					// with the Models3 message.
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(30000);
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);

					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					try
					{
						// Reads one byte at a time into a growing buffer; both streams close in
						// the finally block even on error.
						while ((current = bis.read()) != -1)
						{
							baf.append((byte) current);
						}
					}
					finally
					{
						// close the readers
						bis.close();
						is.close();
					}

					// The bytes are decoded with the platform default charset.
					String myString = new String(baf.toByteArray());

					// factory
					XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					// put fetched xml source in there
					xpp.setInput(new StringReader(myString));

					// START_TAG remembers the element name, TEXT stores the text in the field
					// matching that name, and the END_TAG of LockerRecord writes a row and resets
					// the fields.
					int eventType = xpp.getEventType();
					// Stops at end of document or once the task is cancelled.
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled())
					{
						if (!isCancelled())
						{
							if (eventType == XmlPullParser.START_TAG)
							{
								// tag is the name of the xml node
								currentTag = xpp.getName();
							}
							else if (eventType == XmlPullParser.TEXT)
							{
								if (currentTag.equals("SwingID"))
								{
									currentSwingID = xpp.getText();
								}
								else if (currentTag.equals("Path"))
								{
									currentPath = xpp.getText();
								}
								else if (currentTag.equals("Description"))
								{
									currentDesc = xpp.getText();
								}
								else if (currentTag.equals("StatusID"))
								{
									currentStatusID = xpp.getText();
								}
								else if (currentTag.equals("Instructor"))
								{
									String currentInstructor = xpp.getText();

									// Only the instructor text "NO NAME" marks a record as a
									// model; other records are not stored.
									if (currentInstructor.equals("NO NAME"))
									{
										modelFlag = true;
									} 
								}
								else if (currentTag.equals("Date"))
								{
									// A non-numeric Date throws NumberFormatException, which ends
									// the parse in the general catch with the Drills4 message;
									// rows already inserted stay.
									currentDate = Long.parseLong(xpp.getText());
								}
								else if (currentTag.equals("Academy"))
								{
									currentAcademy = xpp.getText();
								}
								else if (currentTag.equals("StoreID"))
								{
									currentStoreID = xpp.getText();
								}

							}
							else if (eventType == XmlPullParser.END_TAG)
							{
								if ("LockerRecord".equals(xpp.getName()))
								{
									// as soon as we hit a closing LockerRecord we wrap up the swing
									
									// use swingID to get thumb path
									String currentThumb = "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/" + currentSwingID + "_model.jpg";

									// if this is a model, store it
									if (modelFlag)
									{
										// If the video file already exists under the storage root,
										// the row is stored with Downloaded_Flag 1 and its
										// Organize value set to 10; otherwise it gets
										// Downloaded_Flag 0 and keeps Organize 0.
										if (new File(myDirectory + "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/" + currentPath)
												.exists())
										{
											ContentValues initialValues;
											initialValues = new ContentValues();
											initialValues.put("SwingID", currentSwingID);
											initialValues.put("Path", currentPath);
											initialValues.put("Description", currentDesc);
											initialValues.put("StatusID", "0");
											initialValues.put("InstructorName", "1");
											initialValues.put("Date", currentDate);
											initialValues.put("AcademyID", currentAcademy);
											initialValues.put("Thumb", currentThumb);
											initialValues.put("DeleteFlag", false);
											initialValues.put("Organize", 0);
											initialValues.put("SwingType", 10);
											initialValues.put("AccountID", "0");
											initialValues.put("AccountID_ISA", "0");
											initialValues.put("Downloaded_Flag", 1);
											initialValues.put("Orientation", 0);
											initialValues.put("StoreID", currentStoreID);
											
											getActivity().getContentResolver().insert(Uri.parse("content://"+getActivity().getPackageName()+".library.db/create_video"), 
													initialValues);
											
											ContentValues args2 = new ContentValues();
											args2.put("Organize", 10); // give this swing an organize val of 10
											
											getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName()+".library.db/update_swing_misc/"+currentSwingID), 
													args2, null, null);
										}
										else
										{
											ContentValues initialValues;
											initialValues = new ContentValues();
											initialValues.put("SwingID", currentSwingID);
											initialValues.put("Path", currentPath);
											initialValues.put("Description", currentDesc);
											initialValues.put("StatusID", "0");
											initialValues.put("InstructorName", "1");
											initialValues.put("Date", currentDate);
											initialValues.put("AcademyID", currentAcademy);
											initialValues.put("Thumb", currentThumb);
											initialValues.put("DeleteFlag", false);
											initialValues.put("Organize", 0);
											initialValues.put("SwingType", 10);
											initialValues.put("AccountID", "0");
											initialValues.put("AccountID_ISA", "0");
											initialValues.put("Downloaded_Flag", 0);
											initialValues.put("Orientation", 0);
											initialValues.put("StoreID", currentStoreID);
											
											getActivity().getContentResolver().insert(Uri.parse("content://"+getActivity().getPackageName()+".library.db/create_video"), 
													initialValues);
										}																				
									}

									// clear info
									currentSwingID = "";
									currentPath = "";
									currentDesc = "";
									currentStatusID = "";
									currentDate = null;
									currentAcademy = "";
									currentStoreID = "";
									modelFlag = false;
								}
							}

							// always get next!
							eventType = xpp.next();
						}
						else
						{
							// Reached when cancellation lands between the loop test and this
							// check: shows the Models2 toast, runs onPostExecute on the UI thread
							// and forces the loop to exit.
							if (getActivity() != null)
								getActivity().runOnUiThread(new Runnable(){
				    				@Override
				    				public void run() {
						    			Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Models2), Toast.LENGTH_LONG)
										.show();
						    			
						    			onPostExecute(null);
				    				}
				    			});
							
							// escape loop
							eventType = XmlPullParser.END_DOCUMENT;
						}
					}
					
					if (isCancelled())
					{
						// A cancelled download may leave a partial table, so the next resume
						// downloads again.
						editor.putBoolean("modelsDrillsChanged", true);
					}
					else
					{
						// mark the current models as good
						editor.putInt("modelsDrillsHash", myString.hashCode());
						// This is reached only when download and parsing did not throw and the
						// task was not cancelled. Clearing the changed flag stops onResume from
						// downloading again while rows exist. The hash is taken over the full
						// response body.
						editor.putBoolean("modelsDrillsChanged", false);
					}
					// Written synchronously on this background thread, so the flag is stored
					// before the task ends.
					editor.commit();
				}
				catch (SocketTimeoutException e)
				{
					// A timeout on connect or read ends here; the dialog must be built on the UI
					// thread.
					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable(){
		    				@Override
		    				public void run() {
		    					Dialog net_error;
		    					// create a dialog box neatly into the center of the screen
		    					net_error = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
		    							.setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Models3))
		    							.create();
		    			
		    					try
		    					{
		    						net_error.show();
		    					}
		    					catch (Exception e1)
		    					{
		    					}
		    				}
		    			});
				}
				catch (Exception e)
				{
					// Every other failure ends here, including I/O, XML and number-format errors.
					if (getActivity() != null)
						getActivity().runOnUiThread(new Runnable(){
		    				@Override
		    				public void run() {
		    					try
		    					{
		    						Dialog net_error;
		    						// create a dialog box neatly into the center of the screen
		    						net_error = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
		    								.setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Drills4))
		    								.create();
		    				
		    						net_error.show();
		    					}
		    					catch (Exception e1)
		    					{
		    					}
		    				}
		    			});
				}
				
			}
			else
			{
				if (getActivity() != null)
					getActivity().runOnUiThread(new Runnable(){
	    				@Override
	    				public void run() {
	    					Log.d("V1", "models fragment - has internet connection failed");			
	    					Dialog net_error;
				
	    					// create a dialog box neatly into the center of the screen
	    					net_error = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
	    							.setPositiveButton(getString(R.string.ok), null)
	    							.setMessage(getString(R.string.network_reconnect)).create();
	    			
	    					try
	    					{
	    						net_error.show();
	    					}
	    					catch (Exception e1)
	    					{
	    					}
	    				}
	    			});
			}

			// The result is not used by onPostExecute.
			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Restores user rotation, stops the pull-to-refresh spinner and calls initLoader on
			// loader 0, which reuses that loader if it exists. Clearing the task reference keeps
			// onStop from cancelling and deleting afterwards. Failures are printed.
			try
			{
				// make screen rotate
				if (getActivity() != null)
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER);
	
				pullToRefreshView.setRefreshing(false);
				
				getLoaderManager().initLoader(0, null, V1GP_ModelsFragment.this);
	
				SelectLibraryTask = null;
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * newView inflates a row and caches its child views in a ViewHolder tag; bindView fills them
	 * from the cursor's current row.
	 */
	private static class EfficientAdapter extends CursorAdapter
	{
		private final LayoutInflater mInflater;

		private final String stored_string;

		public EfficientAdapter(Context context, Cursor c, int flags)
		{
			super(context, c, flags);

			// The "stored" label is read once here and appended to downloaded rows.
			stored_string = context.getString(R.string.stored);

			mInflater = LayoutInflater.from(context);

			d = new DrawableBackgroundDownloader();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			View rowView = view;

			ViewHolder viewCache = (ViewHolder) rowView.getTag();

			int swingIdIndex = cursor.getColumnIndex("SwingID");
			int descriptionIndex = cursor.getColumnIndex("Description");
			int dateIndex = cursor.getColumnIndex("Date");
			int thumbIndex = cursor.getColumnIndex("Thumb");
			int downloadedFlagIndex = cursor.getColumnIndex("Downloaded_Flag");
			int pathIndex = cursor.getColumnIndex("Path");
			int storeIdIndex = cursor.getColumnIndex("StoreID");

			String _swingid = cursor.getString(swingIdIndex);
			String _desc = cursor.getString(descriptionIndex);
			String _date = cursor.getString(dateIndex);
			String _thumb = cursor.getString(thumbIndex);
			String _path = cursor.getString(pathIndex);
			// Replaces the last three characters of Path with "jpg": "dir/swing.mp4" becomes
			// "dir/swing.jpg". Path must hold at least three characters.
			String _thumb_path = _path.substring(0, _path.length() - 3) + "jpg";
			String _storeid = cursor.getString(storeIdIndex);

			String _thumbpath = "";
			if (_thumb.substring(0, 7).equals("/v1golf"))
			{
				_thumbpath = myDirectory + _thumb;
			}
			else
			{
				String[] separated = _thumb.split("/v1golf/");
				if (separated.length > 1)
				{
					_thumbpath = myDirectory + "/v1golf/" + separated[1];
				}
				else
				{
					_thumbpath = myDirectory + _thumb;
				}
			}

			int _dl = cursor.getInt(downloadedFlagIndex);

			String dateString = "";

			try
			{
				// StoreID "0" shows only the date from Date, taken as seconds and converted to
				// milliseconds, so "1000" becomes 1,000,000 ms; values beyond the int range fail
				// to parse and leave the date blank.
				if (_storeid.equals("0"))
				{
					// stored string
					dateString = (String) DateFormat.format("MM/dd/yyy", TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS));
				}
				else
				{
					// Another store id queries that store synchronously on the current thread; no
					// row shows date and time, otherwise the store's Title. Any failure leaves
					// dateString empty.
					Cursor myCursor = new CursorLoader(
		            		context, 
		            		Uri.parse("content://"+me.getActivity().getPackageName()+".library.db/fetch_store/"+_storeid+"/"), 
		            		null, 
		            		null, 
		            		null, 
		            		null).loadInBackground();
					
					if (myCursor.getCount() == 0)
						dateString = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS));
					else
						dateString = myCursor.getString(myCursor.getColumnIndexOrThrow("Title"));

					myCursor.close();
				}
			}
			catch (Exception e)
			{
				
			}
	    	
	    	// Disk caching only; resetting the view stops a recycled row from showing the previous
	    	// image while the new one loads.
	    	DisplayImageOptions options = new DisplayImageOptions.Builder()
	    		.cacheOnDisk(true)
	    		.cacheInMemory(false)
	    		.resetViewBeforeLoading(true)
	    		.build();
	    	
    		// The image URL is the server base plus the Path-derived jpg name.
    		ImageLoader.getInstance().displayImage("http://www.swinglab.example/SwingStore/"+ _thumb_path, viewCache.icon, options);

			viewCache.separator.setVisibility(View.GONE);
			viewCache.text.setText(_desc);

			// Downloaded rows get the stored label and green text; others use csl.
			if (_dl == 1)
			{
				viewCache.text2.setText(dateString + " [" + stored_string + "]");
				viewCache.text2.setTextColor(Color.GREEN);
			}
			else
			{
				viewCache.text2.setText(dateString);
				viewCache.text2.setTextColor(csl);
			}

			_lastswingid = _swingid;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Rows use locker_item_old; views are looked up once and kept on the tag for every
			// later bind.
			final View view = mInflater.inflate(R.layout.locker_item_old, parent, false);
			ViewHolder viewCache = new ViewHolder();
			viewCache.separator = (TextView) view.findViewById(R.id.separator);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
			view.setTag(viewCache);

			this.bindView(view, context, cursor);

			return view;
		}
	}

	/**
	 * Child views of one row, kept on its tag so bindView avoids repeated lookups.
	 */
	static class ViewHolder
	{
		TextView separator;
		ImageView icon;
		TextView text;
		TextView text2;
	}
}
