/*
 * Shows a list of locker status groups for the logged-in user, read through a CursorLoader from
 * the app's content provider, and tells the host activity which group was tapped. Login ids from
 * shared preferences are built into each provider URI, so onResume reloads them and restarts
 * loader 0 before querying. A RefreshLockerTask_Locker refresh is started from refreshMe, from the
 * pull-to-refresh gesture or from onResume; when it finishes it restarts the loader, and onStop
 * cancels one that has not finished and updates and deletes the marked swings. The host activity
 * must implement OnLockerSelectedListener, which onAttach enforces.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

public class LockerFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    // The SimpleCursorAdapter that will hold the filter data
    SimpleCursorAdapter mAdapter;

    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;

    FragmentManager fm;

    private V1GolfLib application;

    // the curFilter string is used to store the last search query
    String mCurFilter;
    /**
     * Taken from the saved instance state first, or else from the launching intent's StatusID
     * extra.
     */
    String statusID;

    // Login String
    static String Login_String="0";
    /**
     * Static, so every instance shares them; both ids go into each content URI this fragment
     * builds, and each falls back to "0" when its preference is missing.
     */
    static String Login_String2="0";

    Boolean mDualPane;
    Boolean paidFlag;
    Boolean locker_changed;
    /**
     * Holds the refresh in flight; it is set back to null only in the task's onPostExecute, so
     * onStop cancels and cleans up only while a launched task has not completed.
     */
    RefreshLockerTask_Locker SelectLockerTask;
    String myDirectory = "";

    SwipeRefreshLayout pullToRefreshView;

    private FrameLayout viewer = null;

    private OnLockerSelectedListener lockerSelectedListener;

    // The container Activity must implement this interface so the frag can deliver messages
    public interface OnLockerSelectedListener {
        /** Called by LockerFragment when a list item is selected */
    	public void onLockerSelected(String statusID, String statusIDName);
    }

    /**
     * Set to true before refreshes started by refreshMe and onResume, and to false for the
     * pull-to-refresh gesture, just before the task is launched.
     */
    Boolean dialogFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

	    application = (V1GolfLib)getActivity().getApplication();
	    myDirectory = application.getStorageDirectory();

        // get app preferences
        app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = app_preferences.edit();

        Login_String = app_preferences.getString("LoggedInUser", "0");
    	Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        paidFlag = app_preferences.getBoolean("PaidFlag", true);
        // onCreate reads lockerChanged with a default of true, but onResume reads it again with a
        // default of false, so once onResume runs only a stored value triggers a refresh.
        locker_changed = app_preferences.getBoolean("lockerChanged",true);

        // Keeps this instance, and so its fields and running task, across activity recreation such
        // as rotation.
        setRetainInstance(true);
    }

    public void refreshLoader() {
     	// Restarting loader 0 drops the old query and calls onCreateLoader again, so the current
     	// login ids go into the new URI.
     	getLoaderManager().restartLoader(0, null, this);    		
	}

    public void refreshMe() {
        SelectLockerTask = new RefreshLockerTask_Locker(getActivity());

         try {
             dialogFlag = true;
             // Runs on the thread pool rather than the default serial executor so the refresh does
             // not wait behind other AsyncTasks; a failure to start is ignored.
             SelectLockerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
         } catch (Exception e) {}

    }

    @Override
    public void onStop() {
        super.onStop();

	    // stop the running refresh and clean up the marked swings
        if (SelectLockerTask != null) {
            SelectLockerTask.cancel(true);

            getActivity().getContentResolver().update(
                    Uri.parse("content://"+getActivity().getPackageName()+".library.db" + "/update_swings_mark/"
                            +Login_String+"/"+Login_String2), null, null, null);
            getActivity().getContentResolver().delete(
                    Uri.parse("content://"+getActivity().getPackageName()+".library.db" + "/delete_swings_mark/"),
                    null, null);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewer = (FrameLayout) inflater.inflate(R.layout.list_view3, container, false);

        return viewer;
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The refresh layout is looked up in the activity's views, so it must already be in the
        // activity's view tree when onActivityCreated runs.
        pullToRefreshView = (SwipeRefreshLayout) getActivity().findViewById(R.id.pull_to_refresh_listview);
        pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                SelectLockerTask = new RefreshLockerTask_Locker(getActivity());

                try {
                    dialogFlag = false;
                    SelectLockerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                } catch (Exception e) {}

            }
        });

        statusID = (savedInstanceState == null) ? null :
            (String) savedInstanceState.getSerializable("StatusID");

        if (statusID == null) {
            // fall back to the status id passed to the activity
            Bundle extras = getActivity().getIntent().getExtras();
            statusID = (extras != null) ?
                    extras.getString("StatusID") : null;
        }

        // check for dual-pane
        Fragment detailsFrame = getFragmentManager().findFragmentById(R.id.locker_detail_fragment);
        // Dual pane only when the detail fragment was inflated from the layout; a fragment added
        // in code does not count.
        mDualPane = detailsFrame != null && detailsFrame.isInLayout();

        if (mDualPane) {
            // Create an empty adapter we will use to display the loaded data.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // Activated or checked row layouts keep the chosen row highlighted beside the
                // detail pane; each row shows the StatusIDHeader column.
                mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_activated_1,
                        null, new String[]{"StatusIDHeader",},
                        new int[]{android.R.id.text1}, 0);
            } else {
                mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_checked,
                        null, new String[]{"StatusIDHeader",},
                        new int[]{android.R.id.text1}, 0);
            }
            getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        } else {
            if (Build.VERSION.SDK_INT >= 11) {
                mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.simple_list_item_1,
                        null, new String[]{"StatusIDHeader",},
                        new int[]{android.R.id.text1}, 0);
            } else {
                mAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1,
                        null, new String[]{"StatusIDHeader",},
                        new int[]{android.R.id.text1}, 0);
            }
        }

        setListAdapter(mAdapter);
        // Row 1 is checked before any data arrives; onLoadFinished later keeps or resets this
        // position against the loaded rows.
        getListView().setItemChecked(1, true);

        registerForContextMenu(getListView());

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override public void onListItemClick(ListView l, View v, int position, long id) {
         // read the clicked row, not wherever the cursor was left by the adapter
         if (mAdapter.getCursor().getCount() >0 && mAdapter.getCursor().moveToPosition(position)) {
        	 int swing_count = mAdapter.getCursor().getInt(
        			 mAdapter.getCursor().getColumnIndexOrThrow("Count"));
        	    	
        	 // Groups with a Count of zero are ignored: the listener is not called and the row is
        	 // not checked.
        	 if (swing_count > 0) {
	        	 lockerSelectedListener.onLockerSelected(
	        			 mAdapter.getCursor().getString(
	        					 mAdapter.getCursor().getColumnIndexOrThrow("StatusID")),
	        					 mAdapter.getCursor().getString(
	        							 mAdapter.getCursor().getColumnIndexOrThrow("StatusIDName"))
	        					 );
                 getListView().setItemChecked(position, true);
	    	 }
         }
    }
    
    @Override 
    public void onResume() {
        super.onResume();

        // Re-read on each resume because the logged-in user may have changed while stopped; the
        // loader restart below then queries with the new ids.
        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

        try {
        	getLoaderManager().restartLoader(0, null, this);
        } catch (Exception e1) {
    		e1.printStackTrace();
    	}

        locker_changed = app_preferences.getBoolean("lockerChanged",false);
        // VideoCount stays 0 when the provider returns no cursor, which also triggers a refresh
        // below.
        int VideoCount = 0;

        // check to see if we have any swings
        Cursor mSwingsCursor = new CursorLoader(
                getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db" + "/fetch_all_video/"+Login_String+"/"+Login_String2),
                null, null, null, null).loadInBackground();
        // The count comes from calling loadInBackground directly, so this query runs on the
        // calling thread, and the cursor is closed as soon as it is counted.
        if (mSwingsCursor != null) {
            VideoCount = mSwingsCursor.getCount();
            mSwingsCursor.close();
        }

        // Refreshes when lockerChanged is set or the user has no videos; the flag is cleared and
        // committed before the task starts, so the next resume does not refresh for the same
        // change.
        if ((locker_changed) || (VideoCount == 0)){

            SelectLockerTask = new RefreshLockerTask_Locker(getActivity());

            try {
                locker_changed = false;
                editor.putBoolean("lockerChanged", false);
                editor.commit();

                dialogFlag = true;
                SelectLockerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            } catch (Exception e) {}
        } else {
            // kick off the notification service if feature is enabled
            if (Build.VERSION.SDK_INT < 8) {
               // The notification service is started here only on SDK versions below 8, and only
               // when the notify preference is true or unset.
               boolean notify = app_preferences.getBoolean("notify", true);

               if (notify) {
                   Intent k = new Intent(getActivity(), NotifyingService.class);
                   getActivity().startService(k);
               }
            }                       
        }
    }

    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {

    	// Loader 0 queries the status-id list for both login ids; the adapter shows its
    	// StatusIDHeader column and clicks read StatusID, StatusIDName and Count from it.
    	CursorLoader cursorLoader = new CursorLoader(
                getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db" + "/fetch_statusids2/"+Login_String+"/"+Login_String2),
                null, null, null, null);
    	
    	return cursorLoader;
    }

    @Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        mAdapter.swapCursor(data);
        // The checked position survives the cursor swap and is checked against the new data.
        // Example: row 5 was checked and the new cursor has 3 rows, so the check moves to row 0;
        // -1, meaning nothing is checked, leaves the list as it is.
        int selectedItem = getListView().getCheckedItemPosition();

        if (selectedItem > 0) {
            // the length may have changed
        	if (selectedItem >= mAdapter.getCursor().getCount()) {
        		selectedItem = 0;
                getListView().setItemChecked(selectedItem, true);
        	}
	        
	        Boolean result = mAdapter.getCursor().moveToPosition(selectedItem);
	        
	        if (result) {
	        	int swing_count = mAdapter.getCursor().getInt(
	                 			  mAdapter.getCursor().getColumnIndexOrThrow("Count"));
	                	    	
	        	// Rows with a zero Count are not re-checked here, matching the click handler's
	        	// rule.
	        	if (swing_count > 0) {
                    getListView().setItemChecked(selectedItem, true);
		        }
	        }              
        } else if (selectedItem == 0) {
            getListView().setItemChecked(selectedItem, true);
        }

        // After each load the progress container is hidden and the list is shown.
        LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
        RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);

    	mProgress.setVisibility(View.GONE);
        mList.setVisibility(View.VISIBLE);
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
        	lockerSelectedListener = (OnLockerSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnLockerSelectedListener");
        }
    }

    // handle refresh
    public class RefreshLockerTask_Locker extends RefreshLockerTask {

         public RefreshLockerTask_Locker(Activity theContext) {
            super(theContext);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            try {
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }

                // Stops the swipe spinner however the refresh was started, then restarts loader 0
                // so the list shows the refreshed data.
                pullToRefreshView.setRefreshing(false);

                getLoaderManager().restartLoader(0, null, LockerFragment.this);
                Log.d("V1", "pull to refresh - dualpane=" + mDualPane);

                // In dual pane the activity, cast to LockerActivity, is told the data changed and
                // row 1 is checked again.
                if (mDualPane) {
                    ((LockerActivity)getActivity()).onFragmentChanged();
                    getListView().setItemChecked(1, true);
                }

                // Cleared so a later onStop neither cancels this task nor runs the swing cleanup.
                SelectLockerTask = null;
            } catch (Exception e) {}

        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            // onPostExecute is skipped for a task cancelled in onStop, so the swipe spinner is
            // stopped here.
            try {
                pullToRefreshView.setRefreshing(false);
            } catch (Exception e) {}
        }
    }
}
