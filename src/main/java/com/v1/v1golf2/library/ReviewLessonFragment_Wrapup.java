/*
 * Shows an ordered wrap-up list of lesson and swing entries that the user can reorder by dragging
 * and shrink with a remove icon, inside a retained list fragment. Entries come from the host
 * activity's saved swipe list or, if that is empty, its dual-pane list, or they are appended later
 * through addItem and addMultiple. Each drop and removal is repeated at the same index on the
 * activity's other adapter, so both lists must stay in the same order. saveWrapup writes the list
 * as JSON to preferences; a non-empty stored value ticks the remember checkbox at start. The add
 * button opens the add-video screen, first refreshing the locker when no swings are stored or the
 * locker is marked changed.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.CursorLoader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ReviewLessonFragment_Wrapup extends BaseListFragment {

	/**
	 * The adapter is built on this exact list object, so rows appear after an add plus
	 * notifyDataSetChanged; assigning a new list after the adapter exists would leave the adapter
	 * showing the old one.
	 */
	ArrayList<SearchResults> listTitles;
	MyCustomBaseAdapter adapter;
	
	private FrameLayout viewer = null;
	
	/**
	 * Position of the last clicked row, stored by onListItemClick.
	 */
	private int selectedVideo;
	Boolean mDualPane;
	String mCurFilter;
	
	private OnAddedListener addedListener;

	public interface OnAddedListener {
		  public void onAdded(String title, String date, String url, String thumb);
		  public void onAdded(ArrayList<String> title, ArrayList<String> date, ArrayList<String> url, ArrayList<String> thumb);
	}
	
	/**
	 * Static, so a new adapter replaces the downloader for every instance of this fragment.
	 */
	static ColorStateList csl;
	CheckBox remember;
	
	private static DrawableBackgroundDownloader d;
	/**
	 * Both default to "0" and form the last two path segments of the swings URI queried by the add
	 * button.
	 */
	static String Login_String = "0", Login_String2 = "0";
	
	/**
	 * Storage root put in front of local lesson thumbnail paths in getView.
	 */
	static String myDirectory = "";
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private V1GolfLib application;
	Boolean paidFlag;
	static int myCounter = 0;
	/**
	 * True when a non-empty wrap-up is saved in preferences; onResume uses it when the activity
	 * has no other checkbox.
	 */
	public boolean initialCheckState;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		application = (V1GolfLib) getActivity().getApplication();
		myDirectory = application.getStorageDirectory();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		
		listTitles = new ArrayList<SearchResults>();
		
		// Any saved Wrap Up?
		if (app_preferences.getString("savedWrapup", "").equals("")) {
			initialCheckState = false;
		} else {
			initialCheckState = true;
		}
		
		// Information coming out of saved Swipe Wrap Up
		ArrayList<SearchResults> swipeWrap = ((ReviewLessonActivity) getActivity()).retrieveSwipeWrapup();
		// The swipe list wins; the dual-pane list is used only while listTitles is still empty.
		// Copying into a new ArrayList means later edits here do not change the activity's list.
		if (swipeWrap != null && listTitles.size() == 0 && swipeWrap.size() > 0) {
			listTitles = new ArrayList<SearchResults>(swipeWrap);
		}
		
		// Information coming out of saved Dual Pane Wrap Up
		ArrayList<SearchResults> dualWrap = ((ReviewLessonActivity) getActivity()).retrieveDualPaneWrapup();
		if (dualWrap != null && listTitles.size() == 0 && dualWrap.size() > 0) {
			listTitles = new ArrayList<SearchResults>(dualWrap);
		}
		
		//Load list into Adapter
		adapter = new MyCustomBaseAdapter(getActivity(), R.layout.custom_row_view, listTitles);
		
		// The instance survives configuration changes, so onCreate does not run again and the list
		// and adapter carry over to the new view.
		setRetainInstance(true);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
		
		((ReviewLessonActivity) getActivity()).tryToAdd();
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
	 
		selectedVideo = position;
	    
	    super.onListItemClick(l, v, position, id);
	}
	
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
  
	    //Information coming out of saved Swipe Wrap Up
		ArrayList<SearchResults> swipeWrap = ((ReviewLessonActivity) getActivity()).retrieveSwipeWrapup();
		// Unlike onCreate, this fills the existing list with addAll so the adapter sees the rows;
		// the empty check stops a retained list from being loaded twice.
		if (swipeWrap != null && listTitles.size() == 0 && swipeWrap.size() > 0) {
			listTitles.addAll(swipeWrap);
		}
		
		//Information coming out of saved Dual Pane Wrap Up
		ArrayList<SearchResults> dualWrap = ((ReviewLessonActivity) getActivity()).retrieveDualPaneWrapup();
		if (dualWrap != null && listTitles.size() == 0 && dualWrap.size() > 0) {
			listTitles.addAll(dualWrap);
		}

		// With a retained instance this runs on every new view, but the adapter is attached only
		// once.
		if (getListAdapter() == null)
	        setListAdapter(adapter);

		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

	    super.onViewCreated(view, savedInstanceState);
    }
    
	/**
	 * Keeps the same list it passes to ArrayAdapter, so getCount and getItem read the fragment's
	 * list directly and ArrayAdapter's remove and insert change that list.
	 */
	public class MyCustomBaseAdapter extends ArrayAdapter<SearchResults> {
	    private ArrayList<SearchResults> searchArrayList;
	    private LayoutInflater mInflater;
	    
	    public MyCustomBaseAdapter(Context context, int textViewResourceId,
				ArrayList<SearchResults> searchResults) {
			super(context, textViewResourceId, searchResults);
			
			searchArrayList = searchResults;
			mInflater      = LayoutInflater.from(context);
			
			d = new DrawableBackgroundDownloader();
		}
	    
	    @Override
		public int getCount() {
			return searchArrayList.size();
	    }
	 
		@Override
		public SearchResults getItem(int position) {
			return searchArrayList.get(position);
	    }
	 
		@Override
		public long getItemId(int position) {
			// Row ids are positions, so an id changes when rows are dragged or removed.
			return position;
	    }
	 
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, which avoids repeated findViewById
			// calls.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.custom_row_view, null);
				holder       = new ViewHolder();
				holder.txtName   = (TextView) convertView.findViewById(R.id.name);
				holder.txtDate   = (TextView) convertView.findViewById(R.id.date);
				holder.icon      = (ImageView) convertView.findViewById(R.id.icon2);
				holder.removeButton = (ImageView) convertView.findViewById(R.id.click_remove);
				
				convertView.setTag(holder);
			} else {         
				holder = (ViewHolder) convertView.getTag();    
			}
	 
			holder.txtName.setText(searchArrayList.get(position).getName());
			holder.txtDate.setText(searchArrayList.get(position).getDate());
			
			String _thumb = searchArrayList.get(position).getURL();
			// The thumbnail path is the URL with its last three characters replaced by "jpg", e.g.
			// "swing_lesson.mp4" becomes "swing_lesson.jpg"; the stored thumb field is not used
			// here.
			_thumb = _thumb.substring(0, _thumb.length()-3) + "jpg";
			
			// A "/v1golf…" path gets only the storage root in front; any other lesson path is
			// placed under the app's files folder, e.g. "a_lesson.jpg" becomes root +
			// "/v1golf/Android/data/<package>/files/a_lesson.jpg". A path containing "_lesson" is
			// at least seven characters long, so substring(0, 7) has enough input.
			if (_thumb.contains("_lesson")) {
				if (_thumb.substring(0, 7).equals("/v1golf")) {
					_thumb = myDirectory+_thumb;
				} else {
					_thumb = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + _thumb;
				}
			}
			
			try {
		        // Images are cached on disk but not in memory.
		        DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheOnDisk(true)
				.cacheInMemory(false)
				.build();
				// Non-lesson thumbnails are fetched from the remote swing store by relative path;
				// lesson thumbnails are read as file URIs.
				if (!_thumb.contains("_lesson")) {
					ImageLoader.getInstance().displayImage("http://www.media-host.example/SwingStore/"+_thumb, holder.icon, options);
				} else {
					ImageLoader.getInstance().displayImage("file://"+_thumb, holder.icon, options);
				}
			} catch (OutOfMemoryError e) {
				
			}
			
			SearchResults curr = searchArrayList.get(position);
			// The row whose name equals the activity's desc gets no remove icon; onRemove applies
			// the same rule to that row.
			if (curr.getName().equals(((ReviewLessonActivity) getActivity()).desc)){
				holder.removeButton.setVisibility(View.GONE);
			} else {
				holder.removeButton.setVisibility(View.VISIBLE);
			}
		    
			return convertView;
	    }
	}
	
	/**
	 * Appends one row and refreshes the list; thumb is stored, but getView builds the image path
	 * from url.
	 */
	public void addItem(String title, 
					 	String date, 
					 	String url, 
					 	String thumb) {
		
		SearchResults sr1 = new SearchResults();
		sr1.setName(title);
		sr1.setDate(date);
		sr1.setURL(url);
		sr1.setThumb(thumb);
		
		listTitles.add(sr1);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * All four lists are read at each index of titles, so each must be at least as long as titles
	 * or get throws IndexOutOfBoundsException. The adapter is notified once, after the loop.
	 */
	public void addMultiple(ArrayList<String> titles, 
				 	ArrayList<String> dates, 
				 	ArrayList<String> urls, 
				 	ArrayList<String> thumbs) {
		
		for (int i = 0; i < titles.size(); i++) {
			SearchResults sr1 = new SearchResults();
			sr1.setName(titles.get(i));
			sr1.setDate(dates.get(i));
			sr1.setURL(urls.get(i));
			sr1.setThumb(thumbs.get(i));
			
			listTitles.add(sr1);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<SearchResults> getWrapup() {
		return listTitles;
	}
	
	/**
	 * Passing false stores "", which onCreate reads as no saved wrap-up; commit writes
	 * synchronously.
	 */
	public void saveWrapup(boolean save) {
	
		Gson gson = new Gson();
		String json = gson.toJson(listTitles);
		
		if (save) {
			editor.putString("savedWrapup", json);
		} else {
			editor.putString("savedWrapup", "");
		}
		editor.commit();
	}
	
	public void loadWrapup() {
		try {
			Gson gson = new Gson();
			String json = app_preferences.getString("savedWrapup", "");
			Type type = new TypeToken<ArrayList<SearchResults>>(){}.getType();
			ArrayList<SearchResults> listTitles2 = gson.fromJson(json, type);
			for (int i = 0; i < listTitles2.size(); i++) {
				SearchResults sr = listTitles2.get(i);
			}
		} catch (Exception e) {
			
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		// The previous root view is detached from its old parent before a new one is inflated.
		if (viewer != null) {
			  ViewGroup parent = (ViewGroup) viewer.getParent();
			  
			  if (parent != null) {
			    parent.removeView(viewer);
			  }
			}

			viewer = (FrameLayout) inflater.inflate(R.layout.reviewlesson_wrapup_fragment,
                container, false);
			
			RelativeLayout top = (RelativeLayout) viewer.findViewById(R.id.top_menu);
			// The top menu shows only below API 11.
			top.setVisibility(View.GONE);
			if (Build.VERSION.SDK_INT < 11) {
				top.setVisibility(View.VISIBLE);
			}
		
		// The drag-sort list uses android.R.id.list, so the ListFragment calls such as getListView
		// and setListAdapter work on it.
		mDslv = (DragSortListView) viewer.findViewById(android.R.id.list);
        mController = buildController(mDslv);
        mDslv.setFloatViewManager(mController);
        mDslv.setOnTouchListener(mController);
        // The public drag, sort and remove settings are read here and in buildController, so
        // changes after this point do not reach the current list.
        mDslv.setDragEnabled(dragEnabled);
        mDslv.setDropListener(onDrop);
        mDslv.setRemoveListener(onRemove);
        
        Button addButton = (Button) viewer.findViewById(R.id.add);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	
        			// GET MY PREVIOUS SWINGS
        			Cursor mSwingsCursor = new CursorLoader(getActivity(),
        					Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_all_video/"+ReviewLessonFragment_Wrapup.Login_String+"/"+ReviewLessonFragment_Wrapup.Login_String2),
        					null, 
        					null, 
        					null, 
        					null).loadInBackground();
        			
        			int cursorCount = 0;

        			// A null cursor counts as zero swings; the cursor is closed as soon as its
        			// count is read.
        			if (mSwingsCursor != null) {
        				cursorCount = mSwingsCursor.getCount();
        				mSwingsCursor.close();
        			}
        			
        			// With no swings or a pending lockerChanged flag, the locker task refreshes
        			// first and opens the add-video screen when it finishes; otherwise the screen
        			// opens at once.
        			if (cursorCount == 0 || app_preferences.getBoolean("lockerChanged", false)) {
        				//Do the Locker
        				new RefreshLockerTask_Locker(getActivity());
        		        RefreshLockerTask_Locker RefreshLockerTask = new RefreshLockerTask_Locker(getActivity());
        				try {
        					// Runs on the thread pool; any exception thrown at launch is caught
        					// and ignored, and the screen then does not open.
        					RefreshLockerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        				} catch (Exception e) {
        					
        				}
        			} else {
        				Intent showContent = new Intent(getActivity(), ReviewLessonActivity_AddVideo.class);
        				showContent.putExtra("StatusID", "3");
        				showContent.putExtra("StatusIDName", "My Lessons & Drills");
        				startActivityForResult(showContent, 0);
        				getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
        			}
            	
            }
        });

        remember = (CheckBox) viewer.findViewById(R.id.remember_wrapup);
        
        return viewer;
        
	}
	
	/**
	 * Returns null until onCreateView has run.
	 */
	public CheckBox getCheckbox() {
		return remember;
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    // The checkbox copies the activity's other checkbox when there is one, so both views
	    // agree; otherwise it shows whether a wrap-up was saved.
	    if (remember != null) {
	    	
	    	CheckBox otherCheckbox = ((ReviewLessonActivity) getActivity()).getOtherCheckbox();
				if (otherCheckbox != null) {
					remember.setChecked(otherCheckbox.isChecked());
				} else {
					remember.setChecked(initialCheckState);
				}
	    }
	}

    @Override
    public void onAttach(Activity activity) {
	  super.onAttach(activity);
	  try {
		  // The host must implement OnAddedListener; any other activity fails at attach with a
		  // ClassCastException naming it.
		  addedListener = (OnAddedListener) activity;
	  } catch (ClassCastException e) {
	      throw new ClassCastException(activity.toString() + " must implement OnAddedListener");
	  }
    }
    
    public class RefreshLockerTask_Locker extends RefreshLockerTask {
    	
    	public RefreshLockerTask_Locker (Activity theContext) {
    		super(theContext);
    	}
    	
    	@Override
    	protected void onPostExecute(String result) {
    		// After the refresh the changed flag is cleared, so the next add can skip the refresh
    		// if swings are stored, and the same add-video screen as the direct branch opens.
    		super.onPostExecute(result);
    		
    			editor.putBoolean("lockerChanged", false);
    			editor.commit();
    			
    			Intent showContent = new Intent(getActivity(), ReviewLessonActivity_AddVideo.class);
    			showContent.putExtra("StatusID", "3");
    			showContent.putExtra("StatusIDName", "My Lessons & Drills");
    			startActivityForResult(showContent, 0);
    			getActivity().overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
    	}
    }
    
    static class ViewHolder {
        TextView txtName;
        TextView txtDate;
        ImageView icon, removeButton;
    }

    /**
     * The handle with id drag_handle starts a drag, and a tap on the click_remove view removes the
     * row.
     */
    public DragSortController buildController(DragSortListView dslv) {
        DragSortController controller = new DragSortController(dslv);
        controller.setDragHandleId(R.id.drag_handle);
        controller.setClickRemoveId(R.id.click_remove);
        controller.setRemoveEnabled(removeEnabled);
        controller.setSortEnabled(sortEnabled);
        controller.setDragInitMode(dragStartMode);
        controller.setRemoveMode(removeMode);
        return controller;
    }

    private DragSortListView mDslv;
    private DragSortController mController;

    public int dragStartMode = 0;
    public boolean removeEnabled = true;
    public int removeMode = 0;
    public boolean sortEnabled = true;
    public boolean dragEnabled = true;

    /**
     * A move is a remove then an insert at the target index, e.g. from 0 to 2 on [A, B, C] gives
     * [B, C] and then [B, C, A]. The other adapter gets the same indices, so it must hold the same
     * order.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from != to) {
            	
            	// Get the object moving
            	SearchResults item = adapter.getItem(from);
            	// Remove it from old spot
            	adapter.remove(item);
            	// Insert it in new spot
            	adapter.insert(item, to);
            	
            	MyCustomBaseAdapter otherAdapter = ((ReviewLessonActivity) getActivity()).getOtherAdapter();
            	if (otherAdapter != null) {
	            	// Get the object moving
	            	SearchResults item2 = otherAdapter.getItem(from);
	            	// Remove it from old spot
	            	otherAdapter.remove(item2);
	            	// Insert it in new spot
	            	otherAdapter.insert(item2, to);
            	}
            }
        }
    };
    
    private DragSortListView.RemoveListener onRemove = 
        new DragSortListView.RemoveListener() {
            @Override
            public void remove(int which) {
            	
            	// The row matching the activity's desc is kept; any other row is removed here and
            	// the row at the same index is removed from the other adapter.
            	SearchResults moveMe = adapter.getItem(which);
            	String name = moveMe.getName();
            	
            	if (name.equals(((ReviewLessonActivity) getActivity()).desc)) {
            		// Don't delete
            	} else {
            	
	            	adapter.remove(adapter.getItem(which));
	            	
	            	
	            	MyCustomBaseAdapter otherAdapter = ((ReviewLessonActivity) getActivity()).getOtherAdapter();
	            	if (otherAdapter != null) {
		            	otherAdapter.remove(otherAdapter.getItem(which));
	            	}
	            	
	            	adapter.notifyDataSetChanged();
            	}
            }
        };
}
