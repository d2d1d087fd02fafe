package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ListView;

/**
 * Lists the labels that have stored swings and reports a tapped label to the hosting activity.
 */
public class StoredFragment extends ListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	// This is the Adapter being used to display the list's data.
	SimpleCursorAdapter mAdapter;
	
	String mCurFilter;
	private OnStoredSelectedListener storedSelectedListener;
	Boolean mDualPane;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	Integer organizedID;
	String Login_String ="0";
	String Login_String2 = "0";
	/**
	 * Static, so every instance shares it; each onCreate overwrites it.
	 */
	static String myDirectory = "";
	private V1GolfLib application;
		
	public interface OnStoredSelectedListener {
		public void onStoredSelected(Integer OrganizedID, String OrganizeName);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (V1GolfLib)getActivity().getApplication();
		myDirectory =  application.getStorageDirectory();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Login_String = app_preferences.getString("LoggedInUser", "0");
		
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// An unset preference counts as paid.
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		
		// Retained across configuration changes, so these preferences are read once per instance,
		// not on each rotation.
		setRetainInstance(true);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		organizedID = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("Organize");
		if (organizedID == null) {  
			Bundle extras = getActivity().getIntent().getExtras();    
			// A missing "Organize" extra gives 0, not null.
			organizedID = (extras != null) ? extras.getInt("Organize") : null;
	 	}

		// Give some text to display if there is no data.
		setEmptyText("No Videos");

		setHasOptionsMenu(true);

		Fragment viewer = getFragmentManager().findFragmentById(
				R.id.stored_detail_fragment);

		// Dual pane only when the detail fragment is declared inline in the same layout.
		mDualPane = (viewer == null || !viewer.isInLayout()) ? false : true;

		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.

			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				// Dual pane uses activated or checked row layouts so the single-choice selection
				// stays visible next to the detail pane.
				mAdapter = new SimpleCursorAdapter(getActivity(),
						R.layout.simple_list_item_activated_1, null,
						new String[] { "OrganizeHeader" },
						new int[] { android.R.id.text1 }, 0);
			} else {
				mAdapter = new SimpleCursorAdapter(getActivity(),
						android.R.layout.simple_list_item_checked, null,
						new String[] { "OrganizeHeader" },
						new int[] { android.R.id.text1 }, 0);
			}
						
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		} else {

			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mAdapter = new SimpleCursorAdapter(getActivity(),
						R.layout.simple_list_item_1, null,
						new String[] { "OrganizeHeader" },
						new int[] { android.R.id.text1 }, 0);
			} else {
				mAdapter = new SimpleCursorAdapter(getActivity(),
						android.R.layout.simple_list_item_1, null,
						new String[] { "OrganizeHeader" },
						new int[] { android.R.id.text1 }, 0);
			}
			
		}

		// Place an adapter with an empty cursor here. It gets populated when loader finishes.
		setListAdapter(mAdapter);

		// set selected index
		getListView().setItemChecked(0, true);
		
		// add context menu here
		registerForContextMenu(getListView());

		// Start out with a progress indicator.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one, or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	public void onResume() {
		super.onResume();

		try {
			// Requeries on every resume to pick up changes made elsewhere. Any exception from the
			// restart is swallowed, so resuming never fails here.
			getLoaderManager().restartLoader(0, null, this);
		} catch(Exception e) {
			
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	public void refreshLoader() {
		getLoaderManager().restartLoader(0, null, this);
	}

	public boolean onQueryTextChange(String newText) {
		// Update the search filter, and restart the loader to do a new query
		// with this filter.
		mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	public void onListItemClick(ListView l, View v, int position, long id) {
		// The adapter is cursor-backed, so the list position is the cursor row. Rows with a Count
		// of 0 are neither reported nor checked.
		mAdapter.getCursor().moveToPosition(position);
		// if there are no swings with tag, do nothing
		if (mAdapter.getCursor().getInt(
				mAdapter.getCursor().getColumnIndexOrThrow("Count")) > 0) {
			storedSelectedListener.onStoredSelected(mAdapter
					.getCursor()
					.getInt(mAdapter.getCursor()
							.getColumnIndexOrThrow("Organize")), mAdapter
					.getCursor()
					.getString(
							mAdapter.getCursor().getColumnIndexOrThrow(
									"OrganizeName")));
			getListView().setItemChecked(position, true);
		}
	}

	/**
	 * Uses no projection or selection, so the provider's result must contain OrganizeHeader,
	 * Count, Organize and OrganizeName. If one is missing, getColumnIndexOrThrow throws.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. There is
		// only one Loader with no arguments, so it is simple.
		return new CursorLoader(
				getActivity(),
				Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_used_labels2"),
				null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
				
		// Swap the new cursor in. (The framework will take care of closing the old cursor once we return.)
		mAdapter.swapCursor(data);

		int checked = getListView().getCheckedItemPosition();
		
		// Keeps the previous selection across a reload. If the list shrank, e.g. row 5 was checked
		// but only 3 rows remain, selection falls back to row 0, and that row is reported if it
		// has swings.
		if (checked > 0) {
			if (checked >= mAdapter.getCursor().getCount()) {
				checked = 0;
				getListView().setItemChecked(checked, true);
			}
				
			if (mAdapter.getCursor().moveToPosition(checked)
					&& mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndexOrThrow("Count")) > 0) {
				storedSelectedListener.onStoredSelected(mAdapter.getCursor().getInt(
						mAdapter.getCursor().getColumnIndexOrThrow("Organize")),
						mAdapter.getCursor().getString(
								mAdapter.getCursor().getColumnIndexOrThrow("OrganizeName")));
			}
		} else if (checked == 0) {
			// Row 0 is only re-checked, not reported to the listener.
			getListView().setItemChecked(checked, true);
		}
						
		// The list should now be shown.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished() above is about to be closed. We need to make
		// sure we are no longer using it.
		mAdapter.swapCursor(null);
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The host activity must implement the listener, so a wrong host fails at attach
			// rather than on the first tap.
			storedSelectedListener = (OnStoredSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnStoredSelectedListener");
		}
	}

	
	Boolean paidFlag; 
}
