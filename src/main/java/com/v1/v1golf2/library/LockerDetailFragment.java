/*
 * Shows the signed-in user's swing videos as a list, read from the app's content provider,
 * filtered by a status ID or by search text and sorted by a saved sort index. onCreate gathers
 * preferences, the status ID and the query. onActivityCreated builds EfficientAdapter and starts
 * loader 0, whose cursor onCreateLoader chooses and onLoadFinished swaps into the adapter. Tapping
 * a row inserts a strip of action buttons into it; lastView and mSelectedRow record which row, and
 * removeMenu undoes the strip. Deletes call a remote service in AsyncTasks, then remove the local
 * row, refresh the list and re-fetch a locker hash.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParserException;

/**
 * The hosting activity must implement both OnVideoSelectedListener and OnChangedListener, because
 * onAttach casts to each and throws otherwise. Several lifecycle steps also cast the activity to
 * LockerDetailActivity, but those casts are caught.
 */
@SuppressWarnings("deprecation")
public class LockerDetailFragment extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{
	/**
	 * Static so the static EfficientAdapter can colour date text with it. It is rebuilt in each
	 * onCreate, and keeps its earlier value (null on first use) if parsing the colour XML fails.
	 */
	static ColorStateList csl;

	/**
	 * Set in onAttach. preview() uses it to hand the chosen swing to the activity.
	 */
	private OnVideoSelectedListener mCallback;
	private OnChangedListener fragmentChangedListener;
	
	/**
	 * Stored when Delete is picked in multi-select mode, so the dialog's No button and
	 * MultipleDelete.onPostExecute can close the action mode.
	 */
	private ActionMode myActionMode;
	/**
	 * Static so the static adapter can reach it. Each EfficientAdapter constructor replaces it.
	 */
	private static DrawableBackgroundDownloader d;
	private V1GolfLib application;
	
	EfficientAdapter mAdapter;
	
	SharedPreferences app_preferences;
	
	boolean mDualPane;
	
	static LockerDetailFragment me;
	
	/**
	 * Position of the last tapped row. preview() and every button in the row strip re-query by
	 * this position at click time rather than holding the tapped cursor.
	 */
	private int mSelectedRow = 0;
	/**
	 * When false, tapping a video dated more than a year ago opens V1GP_PopUp instead of the
	 * button strip. It is recomputed in onCreate and again in each onResume.
	 */
	private boolean v1gpFlag = false;
	
	Boolean paidFlag;
	
	String mCurFilter;
	
	/**
	 * CreateThumbnail decrements it, and only refreshes the list once it is at most 1.
	 */
	static int myCounter = 0;
	
	/**
	 * Storage root from the application. bindView prefixes it to every thumbnail path.
	 */
	static String myDirectory = "";
	/**
	 * Both account IDs default to "0" and are read from preferences in onCreate. They are placed
	 * in every loader URI and in the locker-hash request.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";
	
	/**
	 * Comes from saved state, then from the intent extras. If it is still null, onCreateLoader
	 * fills it from the first row of the fetch_statusids2 query.
	 */
	String statusID;
	/**
	 * Either the search text or the marker "-78", which onCreateLoader compares against to choose
	 * between the status query and the description search.
	 */
	String query;
	
	/**
	 * Read from saved state, then from the intent. onLoadFinished uses the activity's own
	 * selectedPosition field, not this one.
	 */
	Integer selectedPosition=null;
	
	//locker sort order
	private int locker_sort;
	
	//last row that had its button menu shown
	private RelativeLayout lastView;
	/**
	 * Hands ownership of the cursor to a DeleteVideo task, which closes it in onPostExecute.
	 * THREAD_POOL_EXECUTOR lets several deletes from MultipleDelete run in parallel instead of one
	 * after another. Failures to start the task are swallowed.
	 */
	private void deleteVideo(Cursor myDeleteCursor)
	{
		try
		{
			new DeleteVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, myDeleteCursor);
		}
		catch(Exception e){}
	}
	
	/**
	 * Reverses the row expansion done in onListItemClick: it shows the icon and text again and
	 * drops the button strip. Scrolling, stopping, destroying, each load finish, each new row tap
	 * and each delete confirmation call it, so at most one row is expanded at a time.
	 */
	private void removeMenu()
	{
		if(lastView!=null) //if we have a view that was clicked on, reset its look
		{
			lastView.findViewById(R.id.icony).setVisibility(View.VISIBLE);
			lastView.findViewById(R.id.texty).setVisibility(View.VISIBLE);
			
			// The strip was inserted at child index 1, so removing index 1 takes out exactly that
			// view.
			lastView.removeViewAt(1);
			lastView = null;
		}
	}
	
	/**
	 * Reads every input the loader needs before onActivityCreated starts it. These are the account
	 * IDs, the paid flag, the sort index, the status ID and either the search query or the "-78"
	 * marker.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		me = this;
		
		application = (V1GolfLib) this.getActivity().getApplication();

		myDirectory = application.getStorageDirectory();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		locker_sort = app_preferences.getInt("Locker_Sort", 0);
		
		// The pro app always counts as having the flag. Otherwise runV1GolfPlusCheck decides it
		// from the ISA account ID.
		if(Utils.isProApp(this.getActivity()))
		{
			v1gpFlag = true;
		}
		else
		{
			v1gpFlag = application.runV1GolfPlusCheck(Login_String2, "0", "", "");
		}
		
		try
		{
			XmlResourceParser xpp = getResources().getXml(R.color.list_time);
			csl = ColorStateList.createFromXml(getResources(), xpp);
		} 
		catch (XmlPullParserException e1) 
		{
			e1.printStackTrace();
		}
		catch (IOException e2) 
		{
			e2.printStackTrace();
		}
		
		// Precedence is saved instance state first, then the launching intent's extras, else null.
		statusID = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("StatusID");
		if(statusID == null)
		{
			final Bundle extras = getActivity().getIntent().getExtras();
			statusID = (extras != null) ? extras.getString("StatusID") : null;
		}
		
		selectedPosition = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("selectedPosition");

		if(selectedPosition == null) 
		{
			final Bundle extras = getActivity().getIntent().getExtras();
			// getInt returns 0 for a missing key, so whenever the intent has any extras,
			// selectedPosition becomes 0 rather than null.
			selectedPosition = (extras != null) ? extras.getInt("selectedPosition") : null;
			
		}
	
		final Intent intent = getActivity().getIntent();
		// Only a search intent supplies a query. Every other launch uses the marker so
		// onCreateLoader takes the status path.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) 
		{
			query = intent.getStringExtra(SearchManager.QUERY);
		}
		else
		{
			query = "-78";
		}
		
        // Retain this fragment across configuration changes.
        setRetainInstance(true);
	}

	/**
	 * Wires up the list: single choice in dual pane, the adapter, a scroll listener that collapses
	 * the button strip, and multi-select delete where allowed. It then hides the list and starts
	 * loader 0, and onLoadFinished shows the list again.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// The activity keeps its own copy of the sort index. A host of another class makes the
		// cast throw, which is logged and ignored.
		try
		{
			((LockerDetailActivity)this.getActivity()).locker_sort = locker_sort;
		}
		catch (Exception e)
		{
			Log.e("LockerDetailFragment", "unable to save locker_sort val to activity");
		}
		
		setEmptyText(getString(R.string.no_videos));
		setHasOptionsMenu(true);
		
		final Fragment viewer = getFragmentManager().findFragmentById(R.id.locker_activity_fragment);
		final Fragment viewer2 = getFragmentManager().findFragmentById(R.id.preview_fragment);
		
		// Dual pane means either the locker activity fragment or the preview fragment sits in the
		// current layout.
		mDualPane = (viewer != null && viewer.isInLayout()) || (viewer2 != null && viewer2.isInLayout());
		if(mDualPane)
		{
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		//create the adapter
		mAdapter = new EfficientAdapter(this.getActivity(), null, 2);
		// The adapter starts with no cursor. The loader supplies it in onLoadFinished.
		setListAdapter(mAdapter);
		
		//add a custom scroller listener so we can remove the hover menu's when scrolling occurs
        final ListView listView = this.getListView();
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                     int totalItemCount)
            {
                // nothing
            }
			
			@Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Only a finger-driven scroll collapses the strip, because a recycled row view
                // would otherwise carry another row's buttons.
                if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL)
                {
                	removeMenu();
                }
            }
        });
        
		// These controls are new in HONEYCOMB, so only use them on HONEYCOMB+ systems
		if (Build.VERSION.SDK_INT >= 11 && (!this.mDualPane || !this.getActivity().getLocalClassName().contains("library.LockerDetailActivity")))
		{
			// Modal multi-select needs API 11. It is skipped when this fragment is in dual pane
			// inside LockerDetailActivity, where the single-choice mode set above stays.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener()
			{
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked)
				{
					// Keeps the count in the action bar subtitle in step with each check or
					// uncheck.
					setSubtitle(mode);
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item)
				{
					boolean handled = false;
					if (item.getItemId() == R.id.menu_delete)
					{
						// Only Delete is handled. The mode is saved so it can be finished after
						// the delete or on cancel.
						myActionMode = mode;
						deleteSelectedItems();
						handled = true;
					}
					return handled;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu)
				{
					mode.setTitle("Select Videos");
					setSubtitle(mode);
					
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.context, menu);
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode)
				{
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu)
				{
					// Returning false tells the framework the menu was not changed.
					return false;
				}
			});
		}

		registerForContextMenu(listView);
		
		// hide the list until the data has loaded
		setListShown(false);
		
		// Prepare the loader.  Either re-connect with an existing one or start a new one
		getLoaderManager().initLoader(0, null, this);
	}

	/**
	 * Asks for confirmation before a bulk delete. Yes starts MultipleDelete with the list's
	 * checked positions, and No leaves the selection but closes the action mode. The dialog cannot
	 * be cancelled, so one of the two buttons must be pressed.
	 */
	private void deleteSelectedItems()
	{
		Dialog delete_me = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.are_you_sure_title))
								.setMessage(R.string.ays_delete_locker)
								.setCancelable(false)
								.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int which)
									{
										try
										{
											// The live checked-positions array is passed, but
											// MultipleDelete turns positions into row IDs in
											// onPreExecute, on the UI thread, before any row
											// disappears.
											new MultipleDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getListView().getCheckedItemPositions());																					
										}
										catch(Exception e){}
									}
								})
					                   .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
					                   {
					                       public void onClick(DialogInterface dialog, int id)
					                       {
					                           dialog.dismiss();
					                           myActionMode.finish();
					                       }
					                   }).create();
		
		try
		{
			delete_me.show();
		}
		catch (Exception e){}
	}
	
	/**
	 * Example: three checked rows give "3 videos selected", one gives the singular text, and zero
	 * clears the subtitle.
	 */
	private void setSubtitle(ActionMode mode)
	{
		final int checkedCount = getListView().getCheckedItemCount();
		switch (checkedCount)
		{
			case 0:
				mode.setSubtitle(null);
				break;
			case 1:
				mode.setSubtitle("1 video selected");
				break;
			default:
				mode.setSubtitle("" + checkedCount + " videos selected");
				break;
		}
	}
	
	/**
	 * Sends the row at mSelectedRow to the activity for display. It first removes a visible
	 * CaptureAudioFragment from the preview slot, then re-queries the swing by its _id. Unbilled
	 * swings get a billing dialog instead. Any exception is printed and the preview is skipped.
	 */
	private void preview()
	{
		//get the preview frag...if its what we expect, unattach and remove it
		try
		{
			final Fragment preview = getFragmentManager().findFragmentById(R.id.preview_fragment);
			final FragmentManager fm = getFragmentManager();
			final FragmentTransaction ft2 = fm.beginTransaction();
			if((preview != null) && (preview instanceof CaptureAudioFragment) && preview.isVisible())
			{
				ft2.remove(preview);
				ft2.commit();
				// Runs the removal now, so it finishes before the callback below places new
				// content.
				fm.executePendingTransactions();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			mAdapter.getCursor().moveToPosition(mSelectedRow);
			
			// Calling loadInBackground directly runs the provider query on the current thread, the
			// UI thread here.
			final Cursor myCursor = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndexOrThrow("_id"))), null, null, null, null).loadInBackground();
			if(myCursor.getCount() > 0)
			{
				// A description containing "Unbilled" blocks the preview. The dialog offers the
				// Billing activity instead.
				if(myCursor.getString(myCursor.getColumnIndexOrThrow("Description")).contains("Unbilled"))
				{
					final Intent marketIntent = new Intent(getActivity(),Billing.class);
					Dialog billing = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.error))
			                .setPositiveButton(R.string.visit_site, new DialogInterface.OnClickListener()
			                {
								public void onClick(DialogInterface dialog, int which)
								{
									startActivity(marketIntent);
								}
			                }) 
			                .setNegativeButton(R.string.ok, null) 
			                .setMessage(getString(R.string.Locker4)).create();
					
					try
					{
						billing.show();
					}
					catch (Exception e){}	
				}
				//if our viewer is on the activity or the fragment..we will handle the preview
				else
				{
					final Fragment viewer = getFragmentManager().findFragmentById(R.id.locker_activity_fragment);
					// Three outcomes. With the locker fragment in layout, single pane sends the
					// four-argument callback with a null position and dual pane sends it with
					// mSelectedRow. Without that fragment, the three-argument form is sent with
					// position 0.
					if (viewer != null && viewer.isInLayout())
					{	
						if(!mDualPane)
						{
							mCallback.onVideoSelected(statusID, myCursor.getString(myCursor.getColumnIndexOrThrow("SwingID")), myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")), null);
						}
						else
						{
							mCallback.onVideoSelected(statusID, myCursor.getString(myCursor.getColumnIndexOrThrow("SwingID")), myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")), mSelectedRow);
						}
					}	
					//the easiest way to implement a detail view in the preview is to create a new detail view by calling the parent
					//activity with the correct ids
					else
					{
						mCallback.onVideoSelected(myCursor.getString(myCursor.getColumnIndexOrThrow("SwingID")), myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")), 0);
					}
				}
			}
			myCursor.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers four sort choices whose index, 0 to 3, is the one stored as Locker_Sort and appended
	 * as the last segment of the loader URI. Choosing one saves it to the field, the activity and
	 * preferences, then reloads the list.
	 */
	public void sortMe()
	{
		final CharSequence[] sort_me = {getString(R.string.sort_alpha_a),getString(R.string.sort_alpha_d),getString(R.string.sort_date_a), getString(R.string.sort_date_d)};
		
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort));
		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int id)
            {
                dialog.cancel();
            }
        });
		builder.setSingleChoiceItems(sort_me, locker_sort, new DialogInterface.OnClickListener()
        {
			@Override
            public void onClick(DialogInterface dialog, int item)
            {
            	dialog.dismiss();
            	locker_sort = item;
            	
            	try
    			{
            		((LockerDetailActivity)getActivity()).locker_sort = locker_sort;
    			}
    			catch (Exception e)
    			{
    				Log.e("LockerDetailFragment", "unable to save locker_sort val to activity");
    			}
    			
            	Log.d("V1","storing sort as " + item);
            	final SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("Locker_Sort", item);
				editor.commit();
				// A restart is needed because the sort index is baked into the URI that
				// onCreateLoader builds.
				getLoaderManager().restartLoader(0, null, LockerDetailFragment.this);
            }
        });
		
		final AlertDialog alert = builder.create();
		
		try
		{
			alert.show();
		}
		catch (Exception e){}
	}
	/**
	 * Recomputes the paid-plus flag, re-reads the saved sort and restarts the loader, so the list
	 * is re-queried on every return to this screen.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		Log.d("V1","locker detail fragment resume");
		if(Utils.isProApp(this.getActivity()))
		{
			v1gpFlag = true;
		}
		else
		{
			v1gpFlag = application.runV1GolfPlusCheck(Login_String2, "0", "", "");
		}
		
		try
		{
			locker_sort = app_preferences.getInt("Locker_Sort", 0);
			refreshLoader();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		System.gc();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		// Collapses any open button strip so it is not left showing when the fragment comes back.
		removeMenu();
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		
		System.gc();
		
		removeMenu();
	}
	
	/**
	 * Records the tapped position, both here and on the host activity, then re-queries the swing
	 * to read its Date in epoch seconds. Old videos without the flag go to V1GP_PopUp. With a
	 * visible preview fragment, the row is checked and previewed. Otherwise the row's icon and
	 * text are hidden and a horizontal strip of action buttons is inserted in their place.
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		mSelectedRow = position;
		
		try
		{
			((LockerDetailActivity)this.getActivity()).selectedRow = position;
		}
		catch (Exception e)
		{
		}

		final Cursor myCursor3 = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + this.getListAdapter().getItemId(position)), null, null, null, null).loadInBackground();
		if(myCursor3.getCount() > 0)
		{
			final String _date = myCursor3.getString(myCursor3.getColumnIndexOrThrow("Date"));
			final java.util.Calendar c = java.util.Calendar.getInstance(); 
			final long currentDate = c.getTimeInMillis() / 1000;
			final long videoDate = Long.parseLong(_date);
			
			// 31556952 seconds is 365.2425 days of 86400 seconds. Example: at now = 1,700,000,000
			// the cutoff is 1,668,443,048, so a video dated 1,600,000,000 counts as older than a
			// year.
			final long aYearAgo = currentDate - 31556952L;
			
			//if the videoDate is older than 12 months ago
			if((!v1gpFlag) && (videoDate < aYearAgo))
			{
				//open the V1GP pop up
				final Intent i = new Intent(getActivity(),V1GP_PopUp.class);
				startActivity(i);
			}
			else //try the preview
			{
				final Fragment viewer2 = getFragmentManager().findFragmentById(R.id.preview_fragment);
				if(viewer2 != null && viewer2.isVisible())
				{
					getListView().setItemChecked(position, true);
					preview();
				}
				else
				{
					removeMenu();
					
					// This default is kept if the theme attribute cannot be resolved. It is copied
					// into a final local so the click handlers can use it to tint the pressed
					// button.
					int bottomColor = 0xff96aa39;
					//get the correct Android attribute to find the xml highlighted text color
					try
					{
						TypedValue tv = new TypedValue();
					    this.getActivity().getTheme().resolveAttribute(android.R.attr.textColorHighlight, tv, true);
					    
					    //generate the color
						bottomColor = this.getResources().getColor(tv.resourceId);
					}
					catch(Exception e)
					{
					}
					final int mBottomBarColor = bottomColor;
					
					//get our layout ref
					final RelativeLayout item = (RelativeLayout)v.findViewById(R.id.list_item);
					
					//hide the icon and text
					item.findViewById(R.id.icony).setVisibility(View.GONE);
			        item.findViewById(R.id.texty).setVisibility(View.GONE);
			        
			        // Remembered so removeMenu can restore this row later.
			        lastView = item;
			        
					//setup the scrollable view 
					final HorizontalScrollView newView0 = (HorizontalScrollView)getActivity().getLayoutInflater().inflate(R.layout.locker_item_buttons, l, false);
					final LinearLayout newView = (LinearLayout)newView0.findViewById(R.id.locker_item_buttons);
					
					//setup the play / analyze / compare button
					final LinearLayout newButton = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					ImageView newButton_Image = (ImageView)newButton.findViewById(R.id.icon_image);
					TextView newButton_Text = (TextView)newButton.findViewById(R.id.icon_text);
					
					// The first button depends on the swing's status and the saved comparison.
					// StatusID "3" shows Play, an empty Compare_FirstSwing preference shows
					// Analyze, and anything else shows Compare. All three start
					// DownloadEncodedVideo with the same extras.
					if(myCursor3.getString(myCursor3.getColumnIndexOrThrow("StatusID")).equals("3")) //show play button
					{
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_play));
						newButton_Text.setText(getString(R.string.play));
					}
					//if our first swing is empty
					else if(app_preferences.getString("Compare_FirstSwing", "").equals(""))
					{
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_analyze));
						newButton_Text.setText(getString(R.string.analyze));
					}
					else //show the compare button
					{
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_compare));
						newButton_Text.setText(getString(R.string.compare));
					}
					newButton.setOnClickListener(new Button.OnClickListener()
					{
						public void onClick(View v)
						{
							v.setBackgroundColor(mBottomBarColor);
							// The list is hidden while the next screen starts. The next load
							// finish or onResume reload shows it again.
							LockerDetailFragment.this.setListShown(false);
							// Re-queries by mSelectedRow, which at this point is the row that owns
							// this strip.
							final Cursor myCursor5 = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + LockerDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null, null, null).loadInBackground();
							if(myCursor5.getCount() > 0)
							{
								final Intent m = new Intent(LockerDetailFragment.this.getActivity(),DownloadEncodedVideo.class);
								m.putExtra("Path", myCursor5.getString(myCursor5.getColumnIndexOrThrow("Path")));
								m.putExtra("SwingID", myCursor5.getString(myCursor5.getColumnIndexOrThrow("SwingID")));
								m.putExtra("Description", myCursor5.getString(myCursor5.getColumnIndexOrThrow("Description")));
								m.putExtra("AcademyID", myCursor5.getString(myCursor5.getColumnIndexOrThrow("AcademyID")));
								m.putExtra("SwingType", myCursor5.getInt(myCursor5.getColumnIndexOrThrow("SwingType")));
								LockerDetailFragment.this.startActivity(m);
							}
							myCursor5.close();
						}
					});
					newView.addView(newButton);
					
					//setup the preview button
					final LinearLayout newButton1 = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					newButton_Image = (ImageView)newButton1.findViewById(R.id.icon_image);
					newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_preview));
					newButton_Text = (TextView)newButton1.findViewById(R.id.icon_text);
					newButton_Text.setText(getString(R.string.preview));
					newButton1.setOnClickListener(new Button.OnClickListener()
					{
						public void onClick(View v)
						{
							v.setBackgroundColor(mBottomBarColor);
							LockerDetailFragment.this.setListShown(false);
							// Hides the list before previewing, the same as the first button does.
							preview();
						}
					});
					newView.addView(newButton1);
					
					// if this isn't the pro app AND the swing has status "0"
					if(!Utils.isProApp(getActivity()) && myCursor3.getString(myCursor3.getColumnIndexOrThrow("StatusID")).equals("0"))
					{
						//setup the assign button
						final LinearLayout newButton2 = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
						newButton_Image = (ImageView)newButton2.findViewById(R.id.icon_image);
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_assign));
						newButton_Text = (TextView)newButton2.findViewById(R.id.icon_text);
						newButton_Text.setText(getString(R.string.assign));
						newButton2.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{
								v.setBackgroundColor(mBottomBarColor);
								
								// Starts Upload with the swing's SwingID and AcademyID when the
								// row is still found.
								final Cursor myCursor2 = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + LockerDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null, null, null).loadInBackground();
								if(myCursor2.getCount() > 0)
								{
									final Intent z = new Intent(getActivity(),Upload.class);
									z.putExtra("SwingID", myCursor2.getString(myCursor2.getColumnIndexOrThrow("SwingID")));
									z.putExtra("AcademyID",myCursor2.getString(myCursor2.getColumnIndexOrThrow("AcademyID")));
									startActivity(z);
								}
								myCursor2.close();
							}
						});
						newView.addView(newButton2);
					}
					
					// Delete button
					final LinearLayout newButton2 = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					newButton_Image = (ImageView)newButton2.findViewById(R.id.icon_image);
					newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_delete));
					newButton_Text = (TextView)newButton2.findViewById(R.id.icon_text);
					newButton_Text.setText(getString(R.string.delete));
					newButton2.setOnClickListener(new Button.OnClickListener() 
					{
						public void onClick(View v) 
						{
							v.setBackgroundColor(mBottomBarColor);
							
							// Confirmation for a single delete. Yes collapses the strip,
							// re-queries the row, gives its cursor to deleteVideo, and separately
							// starts UpdateHash_Locker. Both tasks run on the thread pool.
							final Dialog delete_me = new AlertDialog.Builder(LockerDetailFragment.this.getActivity()).setTitle(getString(R.string.are_you_sure_title))
									.setMessage(R.string.ays_delete)
									.setCancelable(false)
									.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() 
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											LockerDetailFragment.this.removeMenu();
										
											final Cursor myCursor4 = new CursorLoader(LockerDetailFragment.this.getActivity(), Uri.parse("content://" + LockerDetailFragment.this.getActivity().getPackageName() + ".library.db/fetch_swing/" + LockerDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null, null, null).loadInBackground();
											if(myCursor4.getCount() > 0)
											{
												deleteVideo(myCursor4);
											}
											try
											{
												new UpdateHash_Locker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
											}
											catch(Exception e){}
										}
									}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
									{
										public void onClick(DialogInterface dialog, int which) 
										{
											dialog.dismiss();
										}
									}).create();
							
							try
							{
								delete_me.show();
							}
							catch (Exception e){}
						}
					});
					newView.addView(newButton2);
					
					// Sharing is only offered outside the pro app.
					if(!Utils.isProApp(getActivity()))
					{
						// Share button
						final LinearLayout newButton3 = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
						newButton_Image = (ImageView)newButton3.findViewById(R.id.icon_image);
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_share));
						newButton_Text = (TextView)newButton3.findViewById(R.id.icon_text);
						newButton_Text.setText(getString(R.string.share));
						newButton3.setOnClickListener(new Button.OnClickListener() 
						{
							public void onClick(View v) 
							{
								v.setBackgroundColor(mBottomBarColor);
								
								final Cursor myCursor6 = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + LockerDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null, null, null).loadInBackground();
								if(myCursor6.getCount() > 0)
								{
									final Intent intent = new Intent(Intent.ACTION_SEND);
									intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
									intent.setType("text/plain");
									intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.view_my_video));
									// The shared text is a web address on the swing host ending
									// with the row's Path column. Android's chooser picks the app
									// that sends it.
									intent.putExtra(Intent.EXTRA_TEXT, "http://www.swing-host.example/SwingStore/" + myCursor6.getString(myCursor6.getColumnIndexOrThrow("Path")));
									startActivity(Intent.createChooser(intent, getString(R.string.send_options)));   
								}
								myCursor6.close();
							}
						});
						newView.addView(newButton3);
					}
					// Index 1 places the strip right after the row's first child. removeMenu
					// depends on this index.
					item.addView(newView0,1);
				}
			}
		}
		// Only the lookup cursor is closed here. Each button handler re-queries when pressed
		// instead of keeping this cursor.
		myCursor3.close();
	}
	
	/**
	 * Builds the list query. The status path produces URIs of the form
	 * fetch_swing_statusid/<Login_String>/<Login_String2>/<statusID>/<locker_sort>. A missing
	 * status is first looked up synchronously, and if no row exists, Java string concatenation
	 * puts "null" in that segment. The search path uses fetch_swing_desc with the query encoded.
	 */
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		CursorLoader loader;
		if(query.equals("-78"))
		{
			if(statusID == null)
			{
				final Cursor helper = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_statusids2/" + Login_String +"/"+ Login_String2), null, null, null, null).loadInBackground();
				if(helper.getCount() > 0)
				{
					statusID = helper.getString(helper.getColumnIndexOrThrow("StatusID"));
				}
				helper.close();
			}
			Log.d("V1","content://" + getActivity().getPackageName() + ".library.db/fetch_swing_statusid/" + Login_String +"/"+ Login_String2 + "/" + statusID + "/" + locker_sort);
			loader = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing_statusid/" + Login_String +"/"+ Login_String2 + "/" + statusID + "/" + locker_sort), null, null, null, null);
		}
		else
		{
			// Uri.encode keeps the search text a single path segment. For example, "my swing"
			// becomes "my%20swing" and a slash becomes %2F.
			loader = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing_desc/" + Login_String +"/"+ Login_String2 + "/" + Uri.encode(query) + "/" + locker_sort), null, null, null, null);
		}
		
		return loader;
	}

	/**
	 * Collapses the strip before swapping, because the new cursor can put a different swing at
	 * that row. In dual pane, the activity's pending selectedPosition is applied once and then
	 * cleared, so later reloads do not re-select it. Any exception is printed and the list stays
	 * hidden.
	 */
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		try
		{
			removeMenu();
			mAdapter.swapCursor(data);
			if(getActivity() instanceof LockerDetailActivity)
			{
	    		if( mDualPane && (((LockerDetailActivity)getActivity()).selectedPosition != null))
	    		{
	    			mAdapter.getCursor().moveToPosition(((LockerDetailActivity)getActivity()).selectedPosition);
	    			getListView().setItemChecked(((LockerDetailActivity)getActivity()).selectedPosition, true);
	    			((LockerDetailActivity)getActivity()).selectedPosition = null;
	    		}
			}
			// The list should now be shown.
	        if (isResumed()) 
	        {
	            // Animate only when the fragment is resumed. During setup the list appears without
	            // animation.
	            setListShown(true);
	        }
	        else 
	        {
	            setListShownNoAnimation(true);
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		// Drops the adapter's reference to the cursor the loader is about to close.
		mAdapter.swapCursor(null);
	}
	
	/**
	 * Switches to another status's videos by reloading with the new ID.
	 */
	public void updateCursor(String newStatusID)
	{
		statusID = newStatusID;
		refreshLoader();
	}
	
	public void refreshLoader()
	{	
		getLoaderManager().restartLoader(0, null, LockerDetailFragment.this);
	}
	
	/**
	 * Both listener casts happen together. If the activity lacks either interface, the
	 * ClassCastException is rethrown, though its message names only the first.
	 */
	@Override
    public void onAttach(Activity activity)
	{
        super.onAttach(activity);
        
        try 
        {
        	mCallback = (OnVideoSelectedListener) activity;
        	fragmentChangedListener = (OnChangedListener) activity;
        } 
        catch (ClassCastException e) 
        {
        	throw new ClassCastException(activity.toString() + " must implement OnVideoSelectedListener");
        }
	}
	
	/**
	 * Row child views looked up once in newView and stored as the view's tag, so bindView can skip
	 * findViewById on recycled rows.
	 */
	static class ViewHolder 
	{
		TextView text;
		TextView text2;
		TextView academy;
		TextView swingid;
		ImageView icon;
	}

	/**
	 * Static nested class, so it cannot touch the fragment's instance fields. It relies on the
	 * static csl, d and myDirectory, which onCreate must set before rows bind.
	 */
	private static class EfficientAdapter extends CursorAdapter 
	{

		private final LayoutInflater mInflater;
		
		public EfficientAdapter(Context context, Cursor c, int flags) 
		{
			super(context, c, flags);
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);
			//initialize view handler
			d = new DrawableBackgroundDownloader();
		}
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent)
		{
			// Each new row gets its ViewHolder tag here. bindView requires that tag to be present.
			View view = mInflater.inflate(R.layout.locker_item, parent, false);

			ViewHolder viewCache = new ViewHolder();
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
			viewCache.academy = (TextView) view.findViewById(R.id.academy);
			viewCache.swingid = (TextView) view.findViewById(R.id.swingid);
			view.setTag(viewCache);
			
			// now the method has access to the cursor
			bindView(view, context, cursor);
			
			return view;
		}
		
		@Override
		public void bindView(View view, Context context, Cursor cursor)
		{
			/*
			 * The ViewHolder allows us to avoid re-looking up view references
			 * Since views are recycled, these references will never change
			 */
			View rowView = view;
			final ViewHolder viewCache = (ViewHolder) rowView.getTag();
			
			// getColumnIndex returns -1 for a missing column, which makes the reads below throw.
			// The catch at the end then swallows that and leaves the row's remaining views
			// unchanged.
			int swingIdColumn = cursor.getColumnIndex("SwingID");
			int statusIdColumn = cursor.getColumnIndex("StatusID");
			int descriptionColumn = cursor.getColumnIndex("Description");
			int dateColumn = cursor.getColumnIndex("Date");
			int thumbColumn = cursor.getColumnIndex("Thumb");
			int downloadedFlagColumn = cursor.getColumnIndex("Downloaded_Flag");
			int academyIdColumn = cursor.getColumnIndex("AcademyID");
			int pathColumn = cursor.getColumnIndex("Path");

			try
			{
				String _swingid = cursor.getString(swingIdColumn);
				String _status = cursor.getString(statusIdColumn);
				String _desc = cursor.getString(descriptionColumn);
				String _date = cursor.getString(dateColumn);
				
				//grab our thumbnail path
				String _thumb = cursor.getString(thumbColumn);
				
				//create a jpg path from the temp swing path
				String _path = cursor.getString(pathColumn);
				// Swaps the last three characters of the video path for "jpg", for example
				// ".../a.mp4" to ".../a.jpg".
				String jpgPath = _path.substring(0, _path.length() - 3) + "jpg";
				
				// Rebases the stored thumbnail path onto the current storage root.
				// "/v1golf/t/a.jpg" becomes myDirectory + "/v1golf/t/a.jpg".
				// "/old/root/v1golf/t/a.jpg" splits to "t/a.jpg" and becomes myDirectory +
				// "/v1golf/t/a.jpg". A path without "/v1golf/" is prefixed whole.
				if(_thumb.substring(0, 7).equals("/v1golf"))
				{
					_thumb = myDirectory + _thumb;
				}
				else //it contains a /v1golf/ in it
				{
					String[] separated = _thumb.split("/v1golf/");
					if(separated.length > 1)
					{
						_thumb = myDirectory + "/v1golf/" + separated[1];
					}
					else
					{
						_thumb = myDirectory + _thumb;
					}
				}

				int _dl = cursor.getInt(downloadedFlagColumn);
				String _academy = cursor.getString(academyIdColumn);
				
				// Date is stored in seconds. Example: 1,700,000,000 becomes 1,700,000,000,000 ms
				// before short formatting. parseInt limits the stored value to the int range.
				long l = TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS);
				CustomDateFormatter time = new CustomDateFormatter(l,CustomDateFormatter.timeFormatType.SHORT);
				_date = time.format();
				
				// Disk cache only. Resetting the view stops a recycled row from briefly showing
				// the previous row's thumbnail.
				DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.resetViewBeforeLoading(true)
				.build();

				File file = new File(_thumb);
				// With no local thumbnail file, the image is fetched from the remote thumbnail
				// service by academy, swing and status. Otherwise the local file is loaded. An
				// OutOfMemoryError there is ignored and the icon is left as it was.
				if(!file.exists())
				{
					ImageLoader.getInstance().displayImage("https://secure.swing-host.example/android/thumb_swingid3.asp?AcademyID="+_academy+"&SwingID=" + _swingid + "&Status=" + _status, viewCache.icon, options);
				}
				else 
				{
					try
					{
						d.loadDrawable(_thumb, viewCache.icon, null);
					}
					catch(OutOfMemoryError e){}
				}
					
				//get the ref to the date display and set correct attributes from date conversion
				viewCache.text.setText(_desc);
				// Downloaded_Flag 1 marks a stored copy, shown in green with the "stored" label.
				// Other rows use the colour state list.
				if(_dl == 1)
				{
					viewCache.text2.setText(_date + " [" + context.getString(R.string.stored) + "]");
					viewCache.text2.setTextColor(Color.GREEN);
				}
				else
				{
					viewCache.text2.setText(_date);
					viewCache.text2.setTextColor(csl);
				}	
				viewCache.academy.setText(_academy);
				viewCache.swingid.setText(_swingid);
			}
			catch(Exception e)
			{}   
		}
	}
	
	/**
	 * Implemented by the hosting activity to receive the selected video.
	 */
	
	public interface OnVideoSelectedListener 
	{
		// This can be any number of events to be sent to the activity
	    public void onVideoSelected(String swingID, String academyID, Integer position);
	    /**
	     * Used when the locker activity fragment is in the layout. The position is null in single
	     * pane and the tapped row in dual pane.
	     */
	    public void onVideoSelected(String statusID, String swingID, String academyID, Integer position);
	}
	
	public interface OnChangedListener
	{
	    /**
	     * Called after a single delete in dual pane, once the list has been told to reload.
	     */
	    public void onFragmentChanged();
	}
	
	/**
	 * Downloads the locker listing for both account IDs and stores only its String.hashCode as
	 * lockerHash in preferences. Connect and read time out after 3 s and 30 s. Any exception or
	 * OutOfMemoryError leaves the previous hash in place.
	 */
	private class UpdateHash_Locker extends AsyncTask<String, Integer, Long>
	{
		@Override
		protected Long doInBackground(String... strings)
		{
			try
			{
				URL url = new URL("https://secure.swing-host.example/android/xml_locker2.asp?V1GA_AccountID=" + Login_String + "&ISA_AccountID=" + Login_String2);
				URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(3000);
				ucon.setReadTimeout(30000); 
	
				InputStream is = ucon.getInputStream();
				try
				{
				BufferedInputStream bis = new BufferedInputStream(is);
	
				final ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				// Reads one byte at a time into a buffer that starts at 50 bytes and grows as
				// needed. The string is decoded with the platform default charset.
				while ((current = bis.read()) != -1) { baf.append((byte) current); } 
				String myString = new String(baf.toByteArray());
				bis.close();
				is.close();
				
				final SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("lockerHash", myString.hashCode());
				editor.commit();
				}
				finally
				{
					is.close();
				}
			}
			catch(OutOfMemoryError e){}
			catch(Exception e){}
		
			return null;
		}
		@Override
		protected void onPostExecute(Long result) 
		{
			
		}
	}
	
	/**
	 * Takes a cursor positioned on one swing. In the background it calls the remote endpoint:
	 * _myremove when Path contains "Models", _mydelete otherwise. Only the connection is opened
	 * and closed, and the response is not read. Errors are printed and the cursor is returned
	 * anyway, so the local deletion in onPostExecute still happens.
	 */
	private class DeleteVideo extends AsyncTask<Cursor, Integer, Cursor>
	{
		@Override
		protected Cursor doInBackground(Cursor... cursors)
		{
			try
			{
				final String modelChecker = cursors[0].getString(cursors[0].getColumnIndexOrThrow("Path"));
				final String academyID = cursors[0].getString(cursors[0].getColumnIndexOrThrow("AcademyID"));
				
				try
				{
					URL myURL = null;
					if(!modelChecker.contains("Models"))
					{
						myURL = new URL("https://secure.swing-host.example/android/_mydelete.asp?AcademyID="+ academyID +"&SwingID=" + cursors[0].getString(cursors[0].getColumnIndexOrThrow("SwingID")));
					}
					else
					{
						myURL = new URL("https://secure.swing-host.example/android/_myremove.asp?AcademyID="+ academyID +"&SwingID=" + cursors[0].getString(cursors[0].getColumnIndexOrThrow("SwingID")));
					}
					URLConnection ucon = myURL.openConnection();
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(30000); 
			
					InputStream is = ucon.getInputStream();
					is.close();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
			catch(OutOfMemoryError e){}
			catch(Exception e){}
		
			return cursors[0];
		}
		@Override
		protected void onPostExecute(Cursor result)
		{
			try
			{
				// The local row is deleted by SwingID, then update_swing_misc sets Downloaded_Flag
				// to 0 for that SwingID. The cursor is closed only after both reads.
				getActivity().getContentResolver().delete(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/delete_swing_swingid/" + result.getString(result.getColumnIndexOrThrow("SwingID"))), null, null);
			    
				ContentValues args2 = new ContentValues();
			    args2.put("Downloaded_Flag", 0);
			    getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_swing_misc/" + result.getString(result.getColumnIndexOrThrow("SwingID"))), args2, null, null);
			    
			    result.close();
			    
			    final Fragment viewer2 = getFragmentManager().findFragmentById(R.id.preview_fragment);
			    // When the preview fragment is in the layout, the activity is finished instead of
			    // reloading the list. Otherwise the list reloads, and dual pane also notifies the
			    // activity.
			    if(viewer2 != null && viewer2.isInLayout()) //were in the V1Go detail activity
			    {
			    	getActivity().finish();
			    }
			    else
			    {
			    	// trigger our ui to refresh
					getLoaderManager().restartLoader(0, null, LockerDetailFragment.this);
					
					if(mDualPane)
					{
						fragmentChangedListener.onFragmentChanged(); 
					}
			    }
			}
			catch(Exception e){}
		}
	}
	
	/**
	 * Bulk delete for the checked rows. The progress dialog is built when the task object is
	 * created, shown in onPreExecute and dismissed in onPostExecute. The dialog closes once every
	 * DeleteVideo task has been started, not when those tasks finish.
	 */
	private class MultipleDelete extends AsyncTask<SparseBooleanArray, Void, Integer>
	{
		
		private final ProgressDialog myProgressDialog = new ProgressDialog(getActivity());
		
		private long[] myIds;
		private boolean[] myChecked;
		
		@Override
		protected void onPreExecute()
		{
			this.myProgressDialog.setMessage(getString(R.string.deleting_videos));
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setCancelable(false);
			
			final SparseBooleanArray checked = getListView().getCheckedItemPositions();
			if(checked != null)
			{
				// Example: checked {2: true, 5: false, 7: true} gives myIds for rows 2, 5 and 7
				// and myChecked true, false, true, so only rows 2 and 7 are deleted. With a null
				// array, both stay null.
				myIds = new long[checked.size()];
				myChecked = new boolean[checked.size()];
				for (int i = 0; i < checked.size(); i++)
				{
					myChecked[i] = checked.valueAt(i);
					myIds[i] = getListAdapter().getItemId(checked.keyAt(i));
				}
			}
			
			try
			{
				myProgressDialog.show();
			}
			catch(Exception e)
			{}
		}

		@Override
		protected Integer doInBackground(SparseBooleanArray... params)
		{
			SparseBooleanArray myItems = params[0];
			
			if(myItems != null)
			{
				// The checked-positions array can also hold false entries for rows that were
				// unchecked, so only true values are deleted. Positions are mapped to row ids on
				// the UI thread in onPreExecute.
				for (int i = 0; i < myIds.length; i++)
				{
					// The params array is only tested for null above. The work itself uses the
					// snapshot taken in onPreExecute.
					if (myChecked[i]) 
					{
						// Each cursor is handed to deleteVideo, whose task closes it in
						// onPostExecute. A cursor with no rows is not passed on and is closed here.
						final Cursor myCursor4 = getActivity().getContentResolver().query(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/" + myIds[i]), null, null, null, null);
						if(myCursor4.getCount() > 0)
						{
							deleteVideo(myCursor4);
						}
						else
						{
							myCursor4.close();
						}
					}
				}
			}
			
			return null;
		}

		@Override
		protected void onPostExecute(Integer result)
		{
			if (myProgressDialog != null && myProgressDialog.isShowing())
			{
				try
				{
					myProgressDialog.dismiss();
				}
				catch(Exception e)
				{}
			}
			
			try
			{
				new UpdateHash_Locker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);		
			}
			catch(Exception e){}
			
			// Closes the selection mode after the deletes are launched and the hash refresh has
			// started.
			if(myActionMode != null)
			{
				myActionMode.finish();
			}
		}
	}
	
	/**
	 * strings[0] is the output file path, and strings[1], [2] and [3] fill the SwingID, Status and
	 * AcademyID request parameters. The first request returns text that is used as an image URL.
	 * That image is decoded and saved to strings[0] as a JPEG at quality 100. If decoding fails or
	 * yields nothing, R.drawable.icon is saved instead.
	 */
	private class CreateThumbnail extends AsyncTask<String, Integer, String>
	{
		@Override
		protected String doInBackground(String... strings)
		{
			// All network work and the counter decrement happen only when
			// hasActiveInternetConnection reports a connection. The path is returned either way.
			if(hasActiveInternetConnection(getActivity()))
			{
				String image_URL = null;
				try
				{	
					final URL myURL = new URL("https://secure.swing-host.example/android/thumb_swingid2.asp?AcademyID="+strings[3]+"&SwingID=" + strings[1] + "&Status=" + strings[2]);
					final URLConnection ucon = myURL.openConnection();
					final InputStream is = ucon.getInputStream();
					final BufferedInputStream bis = new BufferedInputStream(is, 1024);

					final ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					while ((current = bis.read()) != -1) { baf.append((byte) current); } 
					image_URL = new String(baf.toByteArray());
					
					is.close();
					bis.close();
					baf.clear();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				
				// A null or empty reply skips the image step but still decrements the counter.
				if(image_URL != null && !image_URL.equals(""))
				{
					URL urlz = null;
					
					try 
					{
						urlz = new URL(image_URL);
					}
					catch (MalformedURLException e1)
					{
						e1.printStackTrace();
					}
					
					Bitmap bitmap = null;
					BitmapFactory.Options options;
					try 
					{
						options = new BitmapFactory.Options();
						options.inSampleSize=1;
						options.inPurgeable=true;
						bitmap = BitmapFactory.decodeStream(urlz.openStream(), null, options);
					}
					catch(OutOfMemoryError e)
					{
						e.printStackTrace(); 
					}
					catch (IOException e)
					{
						// On an IOException from opening the stream, the app icon is decoded in
						// place of the remote image.
						options = new BitmapFactory.Options();
						options.inSampleSize=1;
						options.inPurgeable=true;
						bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon,options);
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					try 
					{
						// Covers the cases that left bitmap null, such as a malformed URL or an
						// out-of-memory failure, by falling back to the app icon.
						if(bitmap == null)
						{
							options = new BitmapFactory.Options();
							options.inSampleSize=1;
							options.inPurgeable=true;
							bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon,options);
						}
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,new FileOutputStream(new File(strings[0])));
					}
					catch (FileNotFoundException e) 
					{
						e.printStackTrace();
					} catch (NullPointerException e){
						e.printStackTrace();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					try 
					{
						bitmap.recycle();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
			      	
				}
				myCounter--;
			}
			return strings[0];
		}

		@Override
		protected void onPostExecute(String result)
		{
			// Reloads only when at most one thumbnail is still outstanding, which avoids one
			// restart per finished download.
			if(myCounter <= 1)
			{
				try 
				{
					// trigger our ui to refresh
					getLoaderManager().restartLoader(0, null, LockerDetailFragment.this);
				}
				catch(Exception e)
				{
				}
			}
		}
	}
}
