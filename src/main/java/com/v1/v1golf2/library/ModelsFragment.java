/*
 * Lists model swing videos. SelectLibraryTask downloads an XML list from a web server, clears and
 * refills the model rows through the app's content provider, and then restarts loader 0. The
 * loader reads those rows back into EfficientAdapter, and tapping a row starts
 * DownloadEncodedVideo for it. The fields searchString and models_sort are shared by every
 * provider query and form its URI. The "modelsDrillsChanged" preference lets onResume choose
 * between downloading again and only reloading. The views looked up here come from onCreateView,
 * so onActivityCreated, the loader callbacks and the click handler rely on it having run first.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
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
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.Utils;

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
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements the loader callbacks itself, so every restartLoader(0, ...) call in this class ends
 * in onCreateLoader building a fresh URI from the current searchString and models_sort.
 */
public class ModelsFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
	
	/**
	 * Root layout inflated in onCreateView; the progress container, list container, loading text
	 * and pull-to-refresh view are all found inside it.
	 */
	private FrameLayout viewer = null;

	/**
	 * Static, so the value read in onCreate is shared across instances and stays until the next
	 * onCreate overwrites it.
	 */
	static String Login_String = "0";
	/**
	 * Sent as the PurchaseAccount query parameter and passed to runV1GolfPlusCheck when a row is
	 * clicked.
	 */
	static String Login_String2 = "0";
	/**
	 * Set by bindView to the SwingID of the most recently bound row, which depends on scroll order
	 * rather than list position.
	 */
	static String _lastswingid = "";
	/**
	 * Instance fields rather than locals, so SelectLibraryTask writes them from its background
	 * thread and clears them after each parsed record.
	 */
	String currentSwingID = "";
	String currentStatusID = "";
	
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private V1GolfLib application;
	/**
	 * Inserted as a path segment of every models query; searchModels replaces it and the default
	 * is "$".
	 */
	public String searchString = "$";
	
	SwipeRefreshLayout pullToRefreshView;
	
	/**
	 * Index into the four sortMe choices (0 to 3), persisted under "Models_Sort" and appended as
	 * the last URI segment of the query.
	 */
	private int models_sort;

	private EditText mSearch;
	private ImageView mCancel;

	FragmentManager fm;
	EfficientAdapter mAdapter;
	String mCurFilter;
	Boolean mDualPane;
	ListView theList;
	int visibleHolder = 1;

	/**
	 * Static and replaced by each new EfficientAdapter; onDestroy resets whichever instance was
	 * created last.
	 */
	private static DrawableBackgroundDownloader d;
	/**
	 * Static handle to the latest created fragment; the static adapter uses it to get an Activity
	 * for building the store lookup URI, so binding needs that fragment attached.
	 */
	static ModelsFragment me;
	static String myDirectory = "";
	/**
	 * True from onCreate until the end of the first onResume, which lets onResume tell a fresh
	 * creation apart from a later return.
	 */
	private Boolean createFlag = false;
	
	/**
	 * Colour list for the date line of rows that are not downloaded; if parsing fails it keeps its
	 * earlier static value, which is null on first use.
	 */
	static ColorStateList csl;

	/**
	 * Decremented by each CreateThumbnail that finds a connection; its onPostExecute reloads the
	 * list only when this equals zero.
	 */
	static int myCounter = 0;

	Boolean paidFlag;

	/**
	 * Stored as the row view's tag in newView so bindView reuses the child views without calling
	 * findViewById again.
	 */
	static class ViewHolder {
		TextView separator;
		TextView text;
		TextView text2;
		ImageView icon;
	}
	
	/**
	 * The null check matters because d is only created once an EfficientAdapter exists, which
	 * happens in onActivityCreated.
	 */
	@Override
	public void onDestroy() {
			super.onDestroy();
			if(d!=null)
				d.Reset();
	}

	/**
	 * Loads login ids, sort order and the paid flag from default preferences before any query
	 * runs, since the query URIs and the download URL depend on them.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published before anything else so the adapter's static code can reach an attached
		// fragment through me.
		me = this;
		
		createFlag=true;
		
        application = ((V1GolfLib) getActivity().getApplication());
        
        myDirectory = application.getStorageDirectory();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		models_sort = app_preferences.getInt("Models_Sort", 0);
		
		paidFlag = app_preferences.getBoolean("PaidFlag", true);

		// Parse errors are only printed; rows then get whatever csl already held as their date
		// colour.
		try {
			XmlResourceParser xpp = getResources().getXml(R.color.list_time);
			csl = ColorStateList.createFromXml(getActivity().getResources(), xpp);
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}	

		// Retaining the instance keeps these fields and any running SelectLibraryTask across
		// configuration changes such as rotation.
		setRetainInstance(true);
		
		// Runs the query synchronously on the calling thread only to log how many rows exist; the
		// cursor is closed right away and is not given to the adapter.
		Cursor c;
		// When the running package name equals this literal, the "_nonv1gp" provider paths are
		// used; the same test appears in onStop, onResume, onCreateLoader and the task's delete
		// step.
		if(getActivity().getPackageName().equals("com.v1.v1golf2"))
			c = (new CursorLoader(getActivity(),
					Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models_nonv1gp/" + searchString + "/" + models_sort),
			        null, null, null, null)).loadInBackground();
		else
			c = (new CursorLoader(getActivity(),
					Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models/" + searchString + "/" + models_sort),
			        null, null, null, null)).loadInBackground();
		int cursorCount=0;
		if(c!=null){
			cursorCount = c.getCount();
			c.close();
		}
		Log.d("V1", "models - cursorCount=" + cursorCount);
	}
	
	/**
	 * Holds the running download so onStop can cancel it; onPostExecute sets it back to null.
	 */
	SelectLibraryTask SelectLibraryTask;
	/**
	 * Set to true by refreshMe and onResume and to false by pull-to-refresh, recording which path
	 * started the current task.
	 */
	Boolean dialogFlag = true;
	
	/**
	 * Uses THREAD_POOL_EXECUTOR so this download can run alongside other AsyncTasks instead of
	 * waiting on the serial executor; any exception from starting it is dropped.
	 */
	public void refreshMe(){
		SelectLibraryTask = new SelectLibraryTask();
		try {
			dialogFlag = true;					
			SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e) {
		}
	}
		
	/**
	 * The task field is non-null only until onPostExecute runs, so stopping mid-download cancels
	 * it and deletes every model row it may have half written. The cancelled task then sets
	 * modelsDrillsChanged to true, so the next onResume downloads again.
	 */
	@Override
	public void onStop() {
		super.onStop();
		if(SelectLibraryTask!=null){
			SelectLibraryTask.cancel(true);
			try {
				if(getActivity().getPackageName().equals("com.v1.v1golf2"))
					getActivity().getContentResolver().delete(
							Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "delete_all_model_nonv1gp/"), null, null);
				else
		    		getActivity().getContentResolver().delete(
		    				Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "delete_all_model/"), null, null);
			}
			catch (Exception e) {
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflated without attaching to container, because the fragment framework adds the
		// returned view itself.
		viewer = (FrameLayout) inflater.inflate(R.layout.list_view3, container, false);

		return viewer;

	}

	/**
	 * this is a slightly optimized {@link CursorAdapter} that holds onto the
	 * {@link LayoutInflater} and uses the {@link ViewHolder} pattern, which
	 * makes scrolling smoother
	 * 
	 */
	private static class EfficientAdapter extends CursorAdapter {
		

		/**
		 * Kept for the adapter's lifetime so newView does not look up an inflater for every row.
		 */
		private final LayoutInflater mInflater;
		/**
		 * Localized label appended in brackets to the date of rows whose Downloaded_Flag is 1.
		 */
		private final String stored_string;

		public EfficientAdapter(final Context context, final Cursor c, int flags) {
			super(context, c, flags);
			stored_string = context.getString(R.string.stored);
			mInflater = LayoutInflater.from(context);
	
	        // Overwrites the shared static d, so only the newest adapter's downloader is reset in
	        // onDestroy.
	        d = new DrawableBackgroundDownloader();
		}

		/**
		 * Reads each column by name rather than by fixed index, so the query's column order does
		 * not matter. The holder comes from the tag that newView set, so a view not created by
		 * newView would fail here.
		 */
		@Override
		public void bindView(final View view, final Context context, final Cursor cursor) {
			final View rowView = view;

			// check and see if we have a cached view
			final ViewHolder viewCache = (ViewHolder) rowView.getTag();
			
			int swingIdIndex = cursor.getColumnIndex("SwingID");
			int descriptionIndex = cursor.getColumnIndex("Description");
			int dateIndex = cursor.getColumnIndex("Date");
			int thumbIndex = cursor.getColumnIndex("Thumb");
			int downloadedFlagIndex = cursor.getColumnIndex("Downloaded_Flag");
			int pathIndex = cursor.getColumnIndex("Path");
			int storeIndexCol = cursor.getColumnIndex("StoreID");
			
			final String _swingid = cursor.getString(swingIdIndex);
			final String _desc = cursor.getString(descriptionIndex);
			final String _date = cursor.getString(dateIndex);
			final String _thumb = cursor.getString(thumbIndex);
			final String _path = cursor.getString(pathIndex);
			// Swaps the last three characters of Path for "jpg" to get the thumbnail name; for
			// example "files/12.mp4" becomes "files/12.jpg". A Path shorter than three characters
			// throws.
			final String _thumb_path = _path.substring(0, _path.length() - 3) + "jpg";
			final String _storeid = cursor.getString(storeIndexCol);
			if(_thumb.substring(0,7).equals("/v1golf")){
				String thumb_path = myDirectory + _thumb;
			}
			else{
				String[] separated = _thumb.split("/v1golf/");
				if(separated.length>1){
					String thumb_path = myDirectory + "/v1golf/" + separated[1];
				}
				else{
					String thumb_path = myDirectory + _thumb;
				}
			}
	        // A value of 1 means the video file already exists locally, as decided by
	        // SelectLibraryTask when it inserted the row.
	        final int _dl = cursor.getInt(downloadedFlagIndex);
	        
			// Stays empty if any step below throws, because the catch is empty.
			String dateString = "";
			try {
				// StoreID "0" means Date holds epoch seconds; they are multiplied by 1000 for
				// DateFormat. Integer.parseInt limits the value to the int range, and anything
				// unparsable leaves the date blank.
				if(_storeid.equals("0")){
				    dateString = (String) DateFormat.format("MM/dd/yyy", TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS));
				}
				else{
					//pull from store_list
					Cursor myCursor = (new CursorLoader(context,
							Uri.parse("content://" + me.getActivity().getPackageName() + ".library.db/" + "fetch_store/" + _storeid + "/"),
					        null, null, null, null)).loadInBackground();
					if(myCursor.getCount()==0){
					    dateString = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS));
					}
					else
						dateString = myCursor.getString(myCursor.getColumnIndexOrThrow("Title")); //return actual store value
					myCursor.close();
				}
			} catch (Exception e) {
			}
			
			// Disk cache only, and resetting the view first keeps a recycled row from showing the
			// previous row's image while the new one loads.
			final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(false)
			.resetViewBeforeLoading(true)
			.build();

			// The image comes from the web path derived from Path, not from the local Thumb
			// column.
			ImageLoader.getInstance().displayImage("http://www.lessons.example/SwingStore/" + _thumb_path, viewCache.icon, options);
			
			viewCache.separator.setVisibility(View.GONE);
			viewCache.text.setText(_desc);

			// Downloaded rows get the stored label and opaque green text (0xFF00FF00); other rows
			// use csl.
			if (_dl == 1) {
				viewCache.text2.setText(dateString + " [" + stored_string + "]");
				viewCache.text2.setTextColor(0xFF00FF00);
			}
			else {
				viewCache.text2.setText(dateString);
				viewCache.text2.setTextColor(csl);
			}
			_lastswingid = _swingid;

			return;
		}

		/**
		 * Inflates a row, caches its four child views in a ViewHolder set as the tag, then binds
		 * it once.
		 */
		@Override
		public View newView(final Context context, final Cursor cursor, final ViewGroup parent) {

			// set up the view, this only happens once, there are only as many
			// of these as there are visible list items
			// new view and new viewcache object
			final View view = mInflater.inflate(R.layout.locker_item_old, parent, false);
			final ViewHolder viewCache = new ViewHolder();

			// cache the views we access
			viewCache.separator = (TextView) view.findViewById(R.id.separator);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);

			// cache the viewholder in the tag of the view
			view.setTag(viewCache);

			bindView(view, context, cursor);

			return view;
		}
	}	

	/**
	 * Runs after onCreateView, so viewer already exists when the refresh view and list are set up.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		pullToRefreshView = (SwipeRefreshLayout) viewer.findViewById(R.id.pull_to_refresh_listview);		
		// A swipe starts a new download with dialogFlag false; the spinner is stopped in
		// SelectLibraryTask.onPostExecute.
		pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
		    	SelectLibraryTask = new SelectLibraryTask();
				try {
					dialogFlag = false;
					SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e) {
				}
			}
		});

		// Starts with no cursor; onLoadFinished supplies one. The observer flag lets the adapter
		// react to content changes on its current cursor.
		mAdapter = new EfficientAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		setListAdapter(mAdapter);
		
		registerForContextMenu(getListView());

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Counts downloaded models, decides whether the user may download another, and either shows a
	 * limit dialog or starts DownloadEncodedVideo for the tapped row.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// With this value, the limit branch below is taken only after this many downloaded models,
		// and showDialog(2) only if the threshold were exactly 2.
		int model_threshold = 999999999;
		
		//check downloaded models
		int downloaded_models = 0;
		// Downloaded models whose Description contains "$" are not counted; for example, five rows
		// with two such descriptions give 3. Any exception leaves the count at whatever it had
		// reached.
		try {
			Cursor c = (new CursorLoader(getActivity(),
					Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "count_downloaded_models"),
			        null, null, null, null)).loadInBackground();
			downloaded_models = c.getCount();
			c.moveToFirst();
			while (c.isAfterLast() == false) {
				String model = c.getString(c.getColumnIndex("Description"));
				if(model.contains("$"))
					downloaded_models--;
				c.moveToNext();
			} 
			c.close();
		}
		catch (Exception e) {
		}
		
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		
		// Moving the adapter's cursor to the tapped position makes the getString calls below read
		// that row; the same cursor also backs the list.
		if (mAdapter.getCursor() != null && !mAdapter.getCursor().isClosed()) {
			mAdapter.getCursor().moveToPosition(position);

			boolean modelsAccess=false;
			boolean v1gpFlag = application.runV1GolfPlusCheck(Login_String2, "0", "", "");
			boolean proApp = Utils.isProApp(getActivity());
			boolean unlockerFlag = Utils.checkForUnlocker(getActivity());
			
        	Log.d("V1", "v1gpFlag=" + v1gpFlag);
        	Log.d("V1", "proApp=" + proApp);
        	Log.d("V1", "unlockerFlag=" + unlockerFlag);
			
			// Access is granted if any one of the pro app, the plus check or the unlocker check is
			// true.
			if(proApp)
				modelsAccess=true;
			else if(v1gpFlag)
				modelsAccess=true;
			else if(unlockerFlag)
				modelsAccess=true;

			// Only a row that is not downloaded and has no "$" in its Description can hit the
			// limit, and only for users without access.
			if (!modelsAccess && downloaded_models >= model_threshold && !mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Description")).contains("$") && mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Downloaded_Flag")).equals("0")) {
			    if(model_threshold==2)
			    	try { getActivity().showDialog(2); } catch (Exception e) { }
			    else
			    	try { getActivity().showDialog(1); } catch (Exception e) { }
			} 
			else if (mAdapter.getCursor().getCount() > 0) {
				// download the selected model video
				
				if (hasActiveInternetConnection(getActivity())) {

					// The progress container replaces the list while the download activity starts;
					// onLoadFinished restores the list on the next load.
					LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
					RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);

					mProgress.setVisibility(View.VISIBLE);
					mList.setVisibility(View.GONE);
									
					try {
						Intent m = new Intent(getActivity(), DownloadEncodedVideo.class);
						m.putExtra("Path", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Path")));
						m.putExtra("SwingID", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("SwingID")));
						m.putExtra("Description", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("Description")));
				        m.putExtra("AcademyID", mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("AcademyID")));
				        // 10 is the same SwingType that SelectLibraryTask writes for model rows.
				        m.putExtra("SwingType", 10);
								   		
						startActivity(m);		    			
					}
					catch (Exception e) {
					}
				}
				else{
					Log.d("V1","models fragment - has internet connection failed");
					Dialog net_error = new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.error))
					.setPositiveButton(getString(R.string.ok), null)
					.setMessage(getString(R.string.network_reconnect)).create();
					try {
				    	net_error.show();
				    } catch (Exception e) { }
				}
				
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reread each time because sortMe may have changed the stored order.
		models_sort = app_preferences.getInt("Models_Sort", 0);
		// The first resume after onCreate only starts a reload. Later resumes count rows and
		// download again when modelsDrillsChanged is true or there are no rows; otherwise they
		// reload. The preference defaults to true, so a never-set flag causes a download.
		if(!createFlag){
			Cursor c;
			if(getActivity().getPackageName().equals("com.v1.v1golf2"))
				c = (new CursorLoader(getActivity(),
						Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models_nonv1gp/" + searchString + "/" + models_sort),
				        null, null, null, null)).loadInBackground();
			else
				c = (new CursorLoader(getActivity(),
						Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models/" + searchString + "/" + models_sort),
				        null, null, null, null)).loadInBackground();
			int cursorCount=0;
			if(c!=null){
				cursorCount = c.getCount();
				c.close();
			}
			if(app_preferences.getBoolean("modelsDrillsChanged", true) || cursorCount == 0){
		    	SelectLibraryTask = new SelectLibraryTask();
				try {
					dialogFlag = true;					
					SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e) {
				}
			}
			else{
				try {
					getLoaderManager().restartLoader(0, null, ModelsFragment.this);
				}
				catch (Exception e) {
				}
			}
		}
		else{
			try {
				getLoaderManager().restartLoader(0, null, ModelsFragment.this);
			}
			catch (Exception e) {
			}
		}
		// Cleared after either branch, so only the first resume after creation skips the check.
		createFlag=false;
	}

	@Override 
	public void onPause() { 
		super.onPause();
	    // Only a hint to the runtime; collection is not guaranteed.
	    System.gc();
	}
	
	/**
	 * Restarting the loader makes onCreateLoader build a new URI from the new searchString.
	 */
	public void searchModels(String mSearchString) {
		searchString = mSearchString;
		getLoaderManager().restartLoader(0, null, this);
    }
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		if(getActivity().getPackageName().equals("com.v1.v1golf2"))
			return new CursorLoader(getActivity(),
					Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models_nonv1gp/" + searchString + "/" + models_sort),
			        null, null, null, null);
		else
			return new CursorLoader(getActivity(),
					Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "fetch_models/" + searchString + "/" + models_sort),
			        null, null, null, null);
	}

	/**
	 * The adapter takes the new cursor and the loader keeps ownership of it. The progress and
	 * loading views are hidden and the list shown; errors such as a missing view are only printed.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

		try {
			mAdapter.swapCursor(data);
	
			LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
			RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
			TextView loading = (TextView) viewer.findViewById(R.id.LoadingText);
	        loading.setVisibility(View.GONE);
			mProgress.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's reference before the loader closes the old cursor.
		mAdapter.swapCursor(null);
	}


	/**
	 * this is the background process that downloads the model list from the web
	 * server, parses it and stores the model records through the content provider
	 * 
	 */

	public class SelectLibraryTask extends AsyncTask<String, Void, String> {

		/**
		 * Runs off the UI thread: deletes the old model rows, downloads the list, parses it and
		 * inserts one row per model record, then records whether the run finished. Errors are
		 * reported by dialogs posted to the UI thread, and the method returns null in every case.
		 */
		@Override
		protected String doInBackground(final String... args) {
			if (hasActiveInternetConnection(getActivity())) {

				String currentTag = "";
				// These shared fields are cleared at the start so values from an earlier run don't
				// leak into the first record.
				currentSwingID = "";
				currentStatusID = "";
				String currentPath = "";
				String currentDesc = "";
				// Stays null until a Date element is seen, so a record without one is stored with
				// a null Date.
				Long currentDate = null;
				String currentAcademy = "";

				Boolean modelFlag = false;
				
				String currentStoreID = "";

				// Passed as the AcademyID query parameter; an empty string if never saved.
				String currentAcademyID = app_preferences.getString("AcademyID", "");

				// The old model rows are deleted before downloading, so the table is rebuilt from
				// scratch; delete errors are ignored and the download continues.
				try {
					if(getActivity().getPackageName().equals("com.v1.v1golf2"))						
						getActivity().getContentResolver().delete(
								Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "delete_all_model_nonv1gp/"), null, null);
					else
		        		getActivity().getContentResolver().delete(
		        				Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "delete_all_model/"), null, null);
				}
				catch (Exception e) {
				}

				try {
					URL url;
					String academyURL = "";
					// The package name chooses the App parameter. One package takes SportID and
					// the models account from preferences; the others take both from string
					// resources.
					if(getActivity().getPackageName().equals("com.v1.v1sports")){
						academyURL = app_preferences.getString("v1sports_SportID", "");
				        url = new URL("https://secure.lessons.example/android/xml_locker_md_new2.asp?App=sports&SportID=" + academyURL + "&ModelsAccount=" + app_preferences.getString("v1sports_SportID_AccountID", "") + "&AcademyID=" + currentAcademyID + "&PurchaseAccount=" + Login_String2);
					}
					else if(getActivity().getPackageName().equals("com.v1.v1pro")){
						academyURL = getString(R.string.sportID);
				        url = new URL("https://secure.lessons.example/android/xml_locker_md_new2.asp?App=pro&SportID=" + academyURL + "&ModelsAccount=" + getString(R.string.models_account) + "&AcademyID=" + currentAcademyID + "&PurchaseAccount=" + Login_String2);
					}
					else{
						academyURL = getString(R.string.sportID);
				        url = new URL("https://secure.lessons.example/android/xml_locker_md_new2.asp?App=golf&SportID=" + academyURL + "&ModelsAccount=" + getString(R.string.models_account) +"&AcademyID=" + currentAcademyID + "&PurchaseAccount=" + Login_String2);
					}
					Log.d("V1", url.toString());

					URLConnection ucon = url.openConnection();
					// 3 seconds to connect and 30 seconds between reads; a timeout gets its own
					// error message below.
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(30000);
					InputStream is = ucon.getInputStream();
					final String myString;
					try {
					
					// Reads one byte at a time into a growing buffer and decodes the result with
					// the platform default charset.
					BufferedInputStream bis = new BufferedInputStream(is, 1024);

					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					while ((current = bis.read()) != -1) {
						baf.append((byte) current);
					}

					myString = new String(baf.toByteArray());
					bis.close();
					} finally {
						is.close();
					}

					final XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					final XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(myString));

					int eventType = xpp.getEventType();

					// Parsing stops at the end of the document or as soon as the task is
					// cancelled.
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {

						// If cancellation lands between the loop test and this check, a toast is
						// shown and onPostExecute is called on the UI thread to stop the spinner
						// and reload, since a cancelled task does not get onPostExecute on its
						// own.
						if(isCancelled()){
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(getActivity().getApplicationContext(), getString(R.string.Models2), Toast.LENGTH_LONG).show();
										onPostExecute(null);
									}
								});
							}
							break;
						}

						if (!isCancelled()) {
				            // Each START_TAG records the element name, and the next TEXT event is
				            // stored in the field that matches that name.
				            if (eventType == XmlPullParser.START_TAG) {
				            	currentTag = xpp.getName();
				            }
				            else if (eventType == XmlPullParser.TEXT) {
				                if (currentTag.equals("SwingID")) {
				                	currentSwingID = xpp.getText();
				                }
				                else if (currentTag.equals("Path")) {
				                	currentPath = xpp.getText();
				                }
				                else if (currentTag.equals("Description")) {
				                	currentDesc = xpp.getText();
				                }
				                else if (currentTag.equals("StatusID")) {
				                	currentStatusID = xpp.getText();
				                }
				                else if (currentTag.equals("Instructor")) {
				                	String currentInstructor = xpp.getText();
				                	if(currentInstructor.equals("NO NAME"))
				                		modelFlag = true;
				                }
				                else if (currentTag.equals("Date")) {
				                	// A Date that is not numeric throws NumberFormatException,
				                	// which ends the whole parse through the generic catch below.
				                	currentDate = Long.parseLong(xpp.getText());
				                }
				                else if (currentTag.equals("Academy")) {
				                	currentAcademy = xpp.getText();
				                }
				                else if (currentTag.equals("StoreID")) {
				                	currentStoreID = xpp.getText();
				                }
				            }
				            else if (eventType == XmlPullParser.END_TAG) {
				                // The end of a LockerRecord is when the collected fields are
				                // written. The Thumb path is built from SwingID whether or not the
				                // record is a model.
				                if ("LockerRecord".equals(xpp.getName())) {
			                		String currentThumb = "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + currentSwingID + "_model.jpg";
									// only records without an instructor name are models
									if(modelFlag){
										// Whether the video file already exists under the storage
										// directory decides Downloaded_Flag: 1 and an extra update
										// setting Organize to 10 if present, 0 and Organize 0 if
										// not.
										File model = new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + currentPath);
										if(model.exists()){
											ContentValues initialValues = new ContentValues();
											initialValues.put("SwingID", currentSwingID);
											initialValues.put("Path", currentPath);
											initialValues.put("Description", currentDesc);
											initialValues.put("StatusID", "0");
											initialValues.put("InstructorName", "1");
											initialValues.put("Date", currentDate);
											initialValues.put("AcademyID", currentAcademy);
									        initialValues.put("Thumb", currentThumb);
									        initialValues.put("DeleteFlag", false);
									        initialValues.put("Organize",0);
									        initialValues.put("SwingType",10);
									        initialValues.put("AccountID", "0");
									        initialValues.put("AccountID_ISA", "0");
									        initialValues.put("Downloaded_Flag", 1);
									        initialValues.put("Orientation", 0);
									        initialValues.put("StoreID", currentStoreID);
									        getActivity().getContentResolver().insert(
									        		Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "create_video"), initialValues);
									        
									        ContentValues organizeValues = new ContentValues();
		    				        		organizeValues.put("Organize", 10);
									    	getActivity().getContentResolver().update(
									    			Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + currentSwingID), organizeValues, null, null);
										}
										else{
											ContentValues initialValues = new ContentValues();
											initialValues.put("SwingID", currentSwingID);
											initialValues.put("Path", currentPath);
											initialValues.put("Description", currentDesc);
											initialValues.put("StatusID", "0");
											initialValues.put("InstructorName", "1");
											initialValues.put("Date", currentDate);
											initialValues.put("AcademyID", currentAcademy);
									        initialValues.put("Thumb", currentThumb);
									        initialValues.put("DeleteFlag", false);
									        initialValues.put("Organize",0);
									        initialValues.put("SwingType",10);
									        initialValues.put("AccountID", "0");
									        initialValues.put("AccountID_ISA", "0");
									        initialValues.put("Downloaded_Flag", 0);
									        initialValues.put("Orientation", 0);
									        initialValues.put("StoreID", currentStoreID);
			
									        getActivity().getContentResolver().insert(
									        		Uri.parse("content://" + getActivity().getPackageName() + ".library.db/" + "create_video"), initialValues);
										}
									}
									
			                		// Resets per-record state so a field missing from the next
			                		// record does not inherit this record's value.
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

						        eventType = xpp.next();
						}
					}
					// Unless cancelled, saves a hash of the response and clears the changed flag, so
					// onResume can skip refetching while rows exist. A cancelled download sets the
					// flag, so the next resume downloads again.
					if (isCancelled()) {
						editor.putBoolean("modelsDrillsChanged", true);
					} else {
						editor.putInt("modelsDrillsHash", myString.hashCode());
						editor.putBoolean("modelsDrillsChanged", false);
					}
					// commit() writes synchronously, which is acceptable here because this runs on
					// the background thread.
					editor.commit();
					return null;
				}

				catch (SocketTimeoutException e) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog net_error = new AlertDialog.Builder(getActivity())
								.setTitle(getString(R.string.error))
								.setPositiveButton(getString(R.string.ok), null)
								.setMessage(getString(R.string.Models3)).create();
								try {
									net_error.show();
								} catch (Exception e) { }
							}
						});
					}
				} 
				catch (Exception e) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								try { 
									Dialog net_error = new AlertDialog.Builder(getActivity())
									.setTitle(getString(R.string.error))
									.setPositiveButton(getString(R.string.ok), null)
									.setMessage(getString(R.string.Drills4)).create();									    
								    net_error.show();
								} catch (Exception e) { }
							}
						});
					}
				}
				return null;
			} else {
				// No connection: nothing is deleted or downloaded; only the reconnect dialog is
				// posted.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
			        		Log.d("V1","models fragment - has internet connection failed");
							Dialog net_error = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), null)
							.setMessage(getString(R.string.network_reconnect)).create();
							try {
						    	net_error.show();
						    } catch (Exception e) { }
						}
					});
				}
		    }
		    return null;
	    }

		/**
		 * Runs on the UI thread after a normal finish. It restores user-controlled orientation,
		 * stops the refresh spinner, reloads the list and clears the task field so onStop will not
		 * cancel or delete.
		 */
		@Override
	    protected void onPostExecute(final String result) {
			try {
				if (getActivity() != null) {
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				
				pullToRefreshView.setRefreshing(false);
				getLoaderManager().restartLoader(0, null, ModelsFragment.this);
				SelectLibraryTask = null;
			} catch (Exception e) { }
	     }
	}

	/**
	 * Shows four sort choices whose indices 0 to 3 are the values stored in models_sort, with the
	 * current one preselected. Picking one saves it under "Models_Sort" and restarts the loader,
	 * so onCreateLoader queries with the new order; Cancel changes nothing.
	 */
	public void sortMe() {

		final CharSequence[] sort_me = { getString(R.string.sort_alpha_a), getString(R.string.sort_alpha_d), getString(R.string.sort_date_a), getString(R.string.sort_date_d)};

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort));
		builder.setNegativeButton(getString(R.string.cancel), 
				new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
	    builder.setSingleChoiceItems(sort_me, models_sort, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface dialog, final int item) {

				dialog.dismiss();
				models_sort = item;

				final SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("Models_Sort", item);
				editor.commit();
				
				getLoaderManager().restartLoader(0, null, ModelsFragment.this);
			}
		});

		final AlertDialog alert = builder.create();
		try {
			alert.show();
		}
		catch (Exception e) {
		}
	}

	
	/**
	 * Takes two arguments: params[0] is the local file to write and params[1] is the image path
	 * appended to the store's base URL. It decodes the downloaded image, falls back to the app
	 * icon on an IOException, saves the bitmap as JPEG at quality 100 and then recycles it.
	 */
	private class CreateThumbnail extends AsyncTask<String, Integer, String> {


        protected String doInBackground(String... params) {
        	if(hasActiveInternetConnection(getActivity())){
	    		String image_URL = "http://www.lessons.example/SwingStore/" + params[1];
		    	Bitmap bitmap = null;
				if(image_URL!=null){
		    		URL urlz = null;
					try {
						urlz = new URL(image_URL);
					} catch (MalformedURLException e1) {
						e1.printStackTrace();
					}
	
					try {
				        BitmapFactory.Options options = new BitmapFactory.Options();
		                // A sample size of 1 decodes at full resolution; inPurgeable lets older
		                // platforms reclaim the pixel memory.
		                options.inSampleSize = 1;
		                options.inPurgeable = true;
		                bitmap = BitmapFactory.decodeStream(urlz.openStream(),null,options);
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
			        } catch (IOException e) {
				        BitmapFactory.Options options = new BitmapFactory.Options();
		                options.inSampleSize = 1;
		                options.inPurgeable = true;
		                try {
		                	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon, options);
		                }
		                catch (Exception e1) { }
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
			
					if (bitmap != null) {
						try {
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(params[0])));
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (NullPointerException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						try {
							bitmap.recycle();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
	        	// Decremented only when a connection was found; without one the counter is left as
	        	// it is.
	        	myCounter--;
        	}
            return params[0];
        }

        /**
         * Reloads the list only when myCounter equals zero at the time this task finishes.
         */
        protected void onPostExecute(String result) {
        	if(myCounter==0){
				try {
					getLoaderManager().restartLoader(0, null, ModelsFragment.this);
				}
				catch (Exception e) {
				}
        	}
        }
     }
}
