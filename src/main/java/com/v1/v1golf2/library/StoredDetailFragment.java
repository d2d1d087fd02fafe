/*
 * Lists stored swing videos from the app's content provider, using one CursorLoader (id 0). That
 * loader's URI is chosen from organizedID and the saved sort index, and it is restarted on resume,
 * on a sort or organization change, on a search text change and after deletions. EfficientAdapter
 * binds each row and picks its thumbnail from a local file, a frame grabbed from the video, or a
 * remote image. Tapping a row either hands it to the preview fragment or swaps the row's icon and
 * text for a horizontal strip of action buttons; lastView remembers that row so removeMenu can
 * restore it. Deleting removes the row's files and updates or deletes provider rows, one at a time
 * or for all checked rows through MultipleDelete. The host activity must implement both listener
 * interfaces, and several steps also cast it to StoredDetailActivity.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

public class StoredDetailFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * True when the stored activity fragment or the preview fragment is inflated in the layout. It
	 * turns on single-choice highlighting, blocks multi-select inside StoredDetailActivity, and
	 * decides whether deletions notify fragmentChangedListener.
	 */
	boolean mDualPane;
	EfficientAdapter mAdapter;
	/**
	 * Set by onQueryTextChange, with null standing for empty text; onCreateLoader builds its URIs
	 * from organizedID and stored_sort only.
	 */
	String mCurFilter;
	/**
	 * Picks the loader query: null, 0 or 1 loads the labeled-swings URI, and any other value loads
	 * that organized group. It comes from saved state first, then the intent extra "Organize",
	 * then 1.
	 */
	Integer organizedID;
	private OnVideoSelectedListener videoSelectedListener;

	/**
	 * Static so the static EfficientAdapter can reach it. onCreate and every adapter constructor
	 * replace it, and onPause resets it.
	 */
	private static DrawableBackgroundDownloader downloader;
	private OnChangedListener fragmentChangedListener;
	SharedPreferences app_preferences;
	static StoredDetailFragment me;
	/**
	 * Static so the static adapter can build paths from it; onCreate fills it from the
	 * application's storage directory before any loader starts.
	 */
	static String myDirectory = "";
	
	private V1GolfLib application;
	
	/**
	 * Read from "PaidFlag", defaulting to true; when false, rows of type 10 get no delete button.
	 */
	Boolean paidFlag;

	/**
	 * The row whose icon and texts are hidden and whose child at index 1 is the button strip, or
	 * null when no strip is open. removeMenu depends on the strip sitting at index 1.
	 */
	private RelativeLayout lastView;
	
    /**
     * Position of the last tapped row. The button handlers re-query the provider by this position
     * when clicked, instead of keeping the cursor from the tap.
     */
    private int mSelectedRow=0;
    /**
     * Captured when the delete action is chosen, so that the dialog's No button and
     * MultipleDelete.onPostExecute can finish the mode later.
     */
    private ActionMode myActionMode;
    
    private boolean teachMode = false;

	/**
	 * Row to re-check after a reload. It comes from saved state or the "selectedPosition" intent
	 * extra; when extras exist but lack the key, getInt yields 0.
	 */
	Integer selectedPosition = null;
	
	// username / uoid / pro_flag
	String Login_String = "0";
	/**
	 * Both values stay "0" while logged out; the upload or assign button appears only when at
	 * least one of them differs from "0".
	 */
	String Login_String2 = "0";

    /**
     * Index 0 to 3 into the sort dialog's list. It is persisted as "Stored_Sort", mirrored into
     * StoredDetailActivity, and appended to the loader URI.
     */
    private int stored_sort;
    
    // container Activity must implement this interface
    public interface OnVideoSelectedListener {
        
        /**
         * Called from preview when the stored activity fragment is in the layout. position is null
         * outside dual-pane mode and mSelectedRow inside it.
         */
        public void onVideoSelected(Integer ID, String swingID, String academyID, Integer position, int type);
        /**
         * Called from preview in every other layout, always with position 1.
         */
        public void onVideoSelected(String swingID, String academyID, Integer position, int type);
        
    }
    
    public interface OnChangedListener {
    	/**
    	 * Called after a single or multiple delete in dual-pane mode, once the loader has been
    	 * restarted.
    	 */
    	public void onFragmentChanged();
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle to the most recently created instance.
		me = this;
		
		// Preferences are read once here; onResume reads the sort and login values again, so
		// changes made in other screens are picked up.
		application = (V1GolfLib) this.getActivity().getApplication();
		myDirectory = application.getStorageDirectory();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		stored_sort = app_preferences.getInt("Stored_Sort", 0);
		teachMode = app_preferences.getBoolean("teachmode", false);

		downloader = new DrawableBackgroundDownloader();

		// Saved state wins over intent extras; getSerializable returns the boxed Integer stored
		// under that key.
		organizedID = (savedInstanceState == null) ? null
				: (Integer) savedInstanceState.getSerializable("Organize");
		if (organizedID == null) {
			Bundle extras = getActivity().getIntent().getExtras();
			// When extras exist but carry no "Organize" key, getInt gives 0, which onCreateLoader
			// treats the same as 1.
			organizedID = (extras != null) ? extras.getInt("Organize") : 1;
		}
		selectedPosition = (savedInstanceState == null) ? null
				: (Integer) savedInstanceState.getSerializable("selectedPosition");
		if (selectedPosition == null) {
			Bundle extras = getActivity().getIntent().getExtras();
			selectedPosition = (extras != null) ? extras.getInt("selectedPosition") : null;
		}
		// Keeps this instance and its fields across configuration changes; onActivityCreated still
		// runs again for the new activity and builds a new adapter.
		setRetainInstance(true);
		
	}
	
    /**
     * Undoes the strip opened by onListItemClick: it shows the icon and texts again and removes
     * the child at index 1. Calling it twice is harmless because lastView is cleared on the first
     * call.
     */
    private void removeMenu() {
    	if (lastView != null) {
    		lastView.findViewById(R.id.icon2).setVisibility(View.VISIBLE);
    		lastView.findViewById(R.id.texts).setVisibility(View.VISIBLE);    		
    		lastView.removeViewAt(1);
    		lastView = null;
    	}
    }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Text to display if there is no data.
        setEmptyText(getString(R.string.no_videos));
        setHasOptionsMenu(true);
        
        
        // Mirrors the sort index into the host; hosts other than StoredDetailActivity fail the
        // cast, and that failure is only logged.
        try {
            ((StoredDetailActivity)this.getActivity()).stored_sort = stored_sort;
        } catch (Exception e) {
        	Log.e("StoredDetailFragment", "unable to save stored_sort val to activity");
        }
        
		Fragment viewer = getFragmentManager().findFragmentById(
				R.id.stored_activity_fragment);
		Fragment viewer2 = getFragmentManager().findFragmentById(
				R.id.preview_fragment);
		// Either fragment being inflated from XML counts as dual-pane; fragments added at runtime
		// report isInLayout false.
		mDualPane = ((viewer != null) && viewer.isInLayout())||(viewer2 != null && viewer2.isInLayout());

		if (mDualPane) {
			// In dual-pane mode, the list view highlights the selected item.
			getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		
		// Starts with no cursor until onLoadFinished swaps one in; flag 2 is
		// CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
		mAdapter = new EfficientAdapter(getActivity(), null, 2);
		setListAdapter(mAdapter);
	    
		ListView listView = getListView();
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A touch scroll closes the open strip, since the strip lives inside a row view
				// that the list recycles for other positions.
				if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
					removeMenu();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
        
        // CHOICE_MODE_MULTIPLE_MODAL and MultiChoiceModeListener need API 11, so older devices get
        // no multi-select.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	// do not allow multi-select from dual panel view
    		if (!mDualPane || !this.getActivity().getLocalClassName().contains("library.StoredDetailActivity")) { 
    			listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE_MODAL); 
    			
 			   	listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
 				   
 			   		@Override
 			   		public void onItemCheckedStateChanged(ActionMode mode,
 			   				int position, long id, boolean checked) {										
									try {
										// Keeps the "n videos selected" subtitle in step with
										// every check change; failures are ignored so selection
										// still works.
										setSubtitle(mode);
									} catch (Exception e ) {
									}
 			   		}
 				   
 			   		@Override
 			   		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
						boolean removedAllOfIt = false;

 			   			// Only the delete item is handled and consumed; returning false lets other
 			   			// items fall through.
 			   			if (item.getItemId() == R.id.menu_delete) {
			   				// Stored before the dialog opens, because the mode is finished from
			   				// the dialog or from the background delete, not here.
			   				myActionMode = mode;
				   			deleteSelectedItems();
							removedAllOfIt = true;
 			   			}
						return removedAllOfIt;
 			   		}

 			   		@Override
 			   		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
 			   			mode.setTitle("Select Videos");
						try {
							setSubtitle(mode);
						} catch (Exception e ) {
						}
 			   			MenuInflater inflater = mode.getMenuInflater();
 			   			inflater.inflate(R.menu.context, menu);
 			   			return true;
 			   		}

 			   		@Override
 			   		public void onDestroyActionMode(ActionMode mode) { }

 			   		@Override
 			   		public boolean onPrepareActionMode(ActionMode mode,
 			   				Menu menu) {	  	   								
 			   			// Returns false because nothing in the menu changes after creation.
 			   			return false;
 			   		}
 				});
    		}
        }

		
		registerForContextMenu(listView);

		// Start out with a progress indicator.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}
	
	/**
	 * Loads the swing row by provider id on the calling thread. If the "newTrim" preference is
	 * "2", it opens AnalyzeActivity with TrimFlag and the raw orientation; otherwise it opens
	 * TrimVideo, mapping orientation 4 to flipFlag and 8 to rotationHint.
	 */
	private void doTrim(long theRow) {
		String newTrim = app_preferences.getString("newTrim", "0");
		Cursor myCursor3 = new CursorLoader(getActivity(), Uri.parse("content://" + this.getActivity().getPackageName() + ".library.db/fetch_swing/"+theRow), null, null, null, null).loadInBackground();
		// With no matching row nothing starts, but the cursor is still closed below.
		if (myCursor3.getCount()>0) {

			String thePath = myCursor3.getString(myCursor3.getColumnIndexOrThrow("Path"));
			int orientation = myCursor3.getInt(myCursor3.getColumnIndexOrThrow("Orientation"));

			if (!newTrim.equals("2")) {
				Intent e = new Intent(getActivity(), TrimVideo.class);
				e.putExtra("swing_type", myCursor3.getInt(myCursor3.getColumnIndexOrThrow("SwingType")));
				e.putExtra("Encoded_Path", thePath);
				e.putExtra("desc", myCursor3.getString(myCursor3.getColumnIndexOrThrow("Description")));
				e.putExtra("fromCapture", false);
				if (orientation == 4)
					e.putExtra("flipFlag", true);
				if (orientation == 8)
					e.putExtra("rotationHint", true);
				startActivity(e);
			} else {
				Intent e = new Intent(getActivity(), AnalyzeActivity.class);
				e.putExtra("Encoded_Path", thePath);
				e.putExtra("swing_type", myCursor3.getInt(myCursor3.getColumnIndexOrThrow("SwingType")));
				e.putExtra("TrimFlag", 1);
				e.putExtra("TrimOrientation", orientation);
				e.putExtra("desc", myCursor3.getString(myCursor3.getColumnIndexOrThrow("Description")));
				startActivity(e);
			}
		}
		myCursor3.close();
	}
	
    /**
     * Looks up the MediaStore _ID of an external video whose DATA column matches filePath through
     * LIKE, so any % or _ in the path act as wildcards. It returns the id of the first row.
     */
    private long getVideoIdFromFilePath(String filePath,
            ContentResolver contentResolver) {

        Log.d("V1","Loading file " + filePath);
        long id = -1;

        Uri videosUri = MediaStore.Video.Media.getContentUri("external");
        Log.d("V1","videosUri = " + videosUri.toString());

        String[] projection = {MediaStore.Video.VideoColumns._ID};

        // TODO This will break if we have no matching item in the MediaStore.
        Cursor cursor = contentResolver.query(videosUri, projection, MediaStore.Video.VideoColumns.DATA + " LIKE ?" , new String[] { filePath }, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(projection[0]);
        id = cursor.getLong(columnIndex);

        Log.d("V1","Video ID is " + id);

        cursor.close();
        return id;
    }
    
	
	/**
	 * Asks for confirmation before a bulk delete. Yes runs MultipleDelete with the list's checked
	 * positions, and No finishes the action mode. The dialog cannot be cancelled, so one of the
	 * two buttons must be chosen.
	 */
	private void deleteSelectedItems() {
		Dialog delete_me = new AlertDialog.Builder(getActivity())
		.setTitle(getString(R.string.are_you_sure_title))
		.setMessage(R.string.ays_delete)
		.setCancelable(false)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					// Runs on the thread pool executor so it does not queue behind other
					// AsyncTasks on the serial executor. It passes the list's SparseBooleanArray
					// of checked positions.
					new MultipleDelete().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getListView().getCheckedItemPositions());
				} catch (Exception e) {
				}
			}
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				myActionMode.finish();
			}
		})
		.create();
		try {
			// If show throws, the exception is swallowed and the action mode stays open, since
			// only the dialog buttons and MultipleDelete finish it.
			delete_me.show();
		} catch (Exception e) {
		}    	
	}

	/**
	 * The adapter that binds our data to the ListView
	 */
	private static class EfficientAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public EfficientAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = LayoutInflater.from(context);
			// mContext is CursorAdapter's own protected context field.
			mContext = context;
			// Each adapter replaces the shared downloader, so the fragment and the adapter use
			// whichever instance was created last.
			downloader = new DrawableBackgroundDownloader();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			View rowView = view;
			ViewHolder viewCache = (ViewHolder) rowView.getTag();
			// Column indexes are looked up on every bind; a missing column gives -1, the getter
			// throws, and the catch below skips the row's binding.
			int id0 = cursor.getColumnIndex("Path");
			int id = cursor.getColumnIndex("SwingID");
			int id3 = cursor.getColumnIndex("Description");
			int id4 = cursor.getColumnIndex("Date");
			int id5 = cursor.getColumnIndex("Thumb");
			int id6 = cursor.getColumnIndex("SwingType");
			int id7 = cursor.getColumnIndex("AcademyID");
			int id9 = cursor.getColumnIndex("StoreID");
			int id10 = cursor.getColumnIndex("Orientation");
			try {
				String _path = cursor.getString(id0);
				// Swaps the last three characters of Path for "jpg", e.g. "sub/clip.mp4" becomes
				// "sub/clip.jpg"; it is used only for the store thumbnail URL.
				String _thumb_path = _path.substring(0,_path.length()-3)+"jpg";
				String _swingid = cursor.getString(id);
				String _og_desc = cursor.getString(id3);
				String _date = cursor.getString(id4);
				String _thumb = cursor.getString(id5);
				int _type = cursor.getInt(id6);
				// A Thumb starting with the app directory segment is relative and gets the storage
				// root prefixed. A Thumb shorter than seven characters throws here, and the outer
				// catch leaves the row unbound.
				if (_thumb.substring(0, 7).equals("/v1golf"))
					_thumb = myDirectory + _thumb;
				else {
					// rebase the thumb path from its v1golf directory onto the storage directory
		    		String[] separated = _thumb.split("/v1golf/");
		    		if (separated.length>1) {
		    			_thumb = myDirectory+"/v1golf/"+separated[1];
		    		} else {
						_thumb = myDirectory + _thumb;		    			
		    		}					
				}
				String _academy = cursor.getString(id7);
				String _storeid = cursor.getString(id9);
				int _orient = cursor.getInt(id10);
				String _desc = _og_desc;
				
				String dateString; 
				
				// A StoreID of "0" means a local row: types 10 and 4 show the "included" label,
				// and the rest show Date parsed as epoch seconds. A Date of "1400000000" becomes
				// 1400000000000 ms before short formatting.
				if (_storeid != null && _storeid.equals("0")) {
					if (_type == 10 || (_type == 4)) {
						dateString = context.getString(R.string.included);
					} else {
						dateString = new CustomDateFormatter(TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS), CustomDateFormatter.timeFormatType.SHORT).format();					
					}
				} else {
					// Any other StoreID, null included, is looked up synchronously on the binding
					// thread, and the store's Title is shown in place of the date.
					Cursor myCursor = new CursorLoader(context, Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_store/" + _storeid + "/"), null, null, null, null).loadInBackground();
					if (myCursor != null) {
						// With no store row, or a null cursor below, the label falls back to the
						// formatted Date.
						if (myCursor.getCount() == 0) {
							dateString = new CustomDateFormatter(TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS), CustomDateFormatter.timeFormatType.SHORT).format();
						} else {
							dateString = myCursor.getString(myCursor.getColumnIndexOrThrow("Title"));
						}
						myCursor.close();
					} else {
						dateString = new CustomDateFormatter(TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS), CustomDateFormatter.timeFormatType.SHORT).format();
					}
				}

				
				// An existing local thumbnail is always used first. Without one, types 2 and 7
				// grab a frame from the local video, types 4 and 10 load the store image, and any
				// other type asks the remote per-swing thumbnail service.
				if (new File(_thumb).exists()) {
					// load the local thumbnail
					try {
						downloader.loadDrawable(_thumb, viewCache.icon, null);
					} catch (OutOfMemoryError e) {
					}
				} else {
					 // create option
			        DisplayImageOptions options = new DisplayImageOptions.Builder()
		            .cacheOnDisk(true)
		            .cacheInMemory(false)
		            .resetViewBeforeLoading(true)
		            .build();    
			        								
					if (_type == 2 || _type == 7) {		
					
					    try {
					    	// Kind 1 is MediaStore.Images.Thumbnails.MINI_KIND.
					    	// createVideoThumbnail returns null when no frame can be read; the
					    	// resulting exception is logged, and loadDrawable below still runs
					    	// against the missing file.
					    	Bitmap b = ThumbnailUtils.createVideoThumbnail(myDirectory+"/v1golf/Android/data/"+context.getPackageName()+"/files/"+_path,1);
					    	FileOutputStream thumbOut = new FileOutputStream(new File(_thumb));
					    	try {
					    		// Writes a JPEG at quality 75 to the thumbnail path, so the next
					    		// bind finds the file and skips this step.
					    		b.compress(Bitmap.CompressFormat.JPEG, 75, thumbOut);
					    	} finally {
					    		// The stream is closed even when compress throws.
					    		thumbOut.close();
					    	}
					    	b.recycle();
					    	// The saved JPEG is rotated on disk to match the row's Orientation
					    	// value.
					    	Utils.rotateThumb(_orient, _thumb);
					    } catch (OutOfMemoryError x) {
					    	//out of memory
					    	Log.d("V1","out of memory - capture thumb");
					    	x.printStackTrace();
					    } catch (Exception e1) {
					    	Log.d("V1","other exception - capture thumb");
					    	e1.printStackTrace();
					    }
						// load the generated thumbnail
						try {
							downloader.loadDrawable(_thumb, viewCache.icon, null);
						} catch (OutOfMemoryError e) {
						}
					} else if (_type == 4 || _type == 10) {						
						ImageLoader.getInstance().displayImage("http://www.videohub.example/SwingStore/" + _thumb_path, viewCache.icon, options);
					} else {
						ImageLoader.getInstance().displayImage("https://secure.videohub.example/android/thumb_swingid3.asp?AcademyID=" + _academy + "&SwingID=" + _swingid + "&Status=0", viewCache.icon, options);
					}
				}
				// The separator is hidden for every row in this list.
				viewCache.separator.setVisibility(View.GONE);
				viewCache.text.setText(_desc);
				viewCache.text2.setText(dateString);							
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// When the view is not recycled, this method is called
			View view = mInflater.inflate(R.layout.locker_item_old, parent, false);

			// Creates a ViewHolder and stores references to the child
			// views
			// we want to bind data to.
			ViewHolder viewCache = new ViewHolder();
			// These four child views are cached in the tag, so bindView reuses them without
			// calling findViewById.
			viewCache.separator = (TextView) view.findViewById(R.id.separator);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);			
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
			view.setTag(viewCache);
			// Bind the data when the method is called the first time
			bindView(view, context, cursor);
			return view;
		}

	}
	
	/**
	 * Shows no subtitle for 0 checked rows, the singular text for 1, and the count otherwise, e.g.
	 * 3 gives "3 videos selected".
	 */
	private void setSubtitle(ActionMode mode) {
	    final int checkedCount = getListView().getCheckedItemCount();
	    switch (checkedCount) {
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
	 * Offers four sort choices with the current stored_sort pre-checked. Picking one saves the
	 * index to the activity and to preferences, then restarts the loader so onCreateLoader builds
	 * the URI for the new index. Cancel leaves everything unchanged.
	 */
	public void sortMe() {
		final CharSequence[] sort_me = { getString(R.string.sort_alpha_a), getString(R.string.sort_alpha_d), getString(R.string.sort_date_a), getString(R.string.sort_date_d), };
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort));
		builder.setNegativeButton(
				getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setSingleChoiceItems(sort_me, stored_sort, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				dialog.dismiss();
				stored_sort = item;
				try {
					((StoredDetailActivity)getActivity()).stored_sort = stored_sort;
				} catch (Exception e) {
					Log.e("StoredDetailFragment", "unable to save stored_sort val to activity");
				}

				// save sort value for later
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putInt("Stored_Sort", item);
				// commit writes synchronously, so onResume on a later screen return reads the new
				// value.
				editor.commit();

				getLoaderManager().restartLoader(0, null, StoredDetailFragment.this);
			}
		});
		AlertDialog alert = builder.create();
		try {
			alert.show();
		} catch (Exception e) {
		}		
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Reloads on every resume, which is also what shows the list again after button
			// handlers hide it before starting another activity.
			stored_sort = app_preferences.getInt("Stored_Sort", 0);
	
			// username / uoid / pro_flag
			Login_String = app_preferences.getString("LoggedInUser", "0");
			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");	
			refreshLoader();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Resetting the shared downloader drops its pending work while the fragment is not
		// visible.
		System.gc();
		if (downloader != null)
			downloader.Reset();

	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Closes any open strip so the row is restored before the views are reused.
		removeMenu();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
		removeMenu();
	}


	/**
	 * Adds no items here, though onActivityCreated enables the options menu.
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
	}

	/**
	 * Empty text clears the filter to null; every change restarts loader 0 and reports the event
	 * handled.
	 */
	public boolean onQueryTextChange(String newText) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		mCurFilter = !TextUtils.isEmpty(newText) ? newText : null;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id1) {
		// Recorded before anything else, because every button handler below re-queries by this
		// position.
		mSelectedRow = position;
		try {
			((StoredDetailActivity)getActivity()).selectedRow = position;
		} catch (Exception e) {
		}

		final CharSequence[] myLabels = getResources().getStringArray(
				R.array.labels);
		// One past the number of labels, e.g. 5 labels give 6; a row with that SwingType gets the
		// play label.
		final int beamLabel = myLabels.length + 1;

		// Loads the full swing row by the adapter's item id, synchronously on the UI thread.
		Cursor myCursor3 = new CursorLoader(getActivity(), Uri
				.parse("content://" + this.getActivity().getPackageName() + ".library.db/fetch_swing/"
						+ getListAdapter().getItemId(position)), null, null,
				null, null).loadInBackground();
		if (myCursor3.getCount() > 0) {
			Fragment viewer2 = getFragmentManager().findFragmentById(
					R.id.preview_fragment);
			
			// When the preview fragment is visible, a tap previews at once and no button strip is
			// built.
			if (viewer2 != null && viewer2.isVisible()) {
				preview();
			} else {
				removeMenu();
				
				// setup bottom bar color so have access below
			    TypedValue typedValue = new TypedValue();
			    
			    // Used when the theme lookup fails; if the attribute holds a literal color,
			    // resourceId is 0 and getColor throws, leaving this default.
			    int themeColor = 0xFF96AA39; // set a default
			    
			    try { 
			    	this.getActivity().getTheme().resolveAttribute(android.R.attr.textColorHighlight, typedValue, true);
			    	int color = typedValue.resourceId;
			    	themeColor = getResources().getColor(color);	    		
			    } catch (Exception e ) {
			    	// keep the default
			    }
			    
			    // Final copy so the click handlers can paint the tapped button with it.
			    final int mBottomBarColor = themeColor;

				
			    // The row's icon and texts are hidden, and the strip is inserted at index 1 at the
			    // end of this branch.
			    final RelativeLayout item = (RelativeLayout) v.findViewById(R.id.list_item);
				item.findViewById(R.id.icon2).setVisibility(View.GONE);				
				item.findViewById(R.id.texts).setVisibility(View.GONE);    		

				lastView = item;
				
				HorizontalScrollView newView0 = (HorizontalScrollView) getActivity().getLayoutInflater().inflate(R.layout.locker_item_buttons, l, false);
				LinearLayout newView = (LinearLayout)newView0.findViewById(R.id.locker_item_buttons);

				LinearLayout newButton = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
				ImageView newButton_Image = (ImageView) newButton.findViewById(R.id.icon_image);
				// MULTIPLY with red tints only the first button's image.
				newButton_Image.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
				TextView newButton_Text = (TextView) newButton.findViewById(R.id.icon_text);

				// Two places where the raw video may live: the app files directory and the user's
				// capture save location. Either one existing enables the trim button for types 7
				// and 2.
				String helper = myDirectory+"/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"+myCursor3.getString(myCursor3.getColumnIndexOrThrow("Path"));
				app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());					
				String pref_savePath = app_preferences.getString("capture_save_location", "");
				String helper2 = pref_savePath+myCursor3.getString(myCursor3.getColumnIndexOrThrow("Path"));
				final int swing_type = myCursor3.getInt(myCursor3.getColumnIndexOrThrow("SwingType"));
				
				// Only the first button's label and icon depend on this; its click handler decides
				// what happens from the row's files and type.
				if ((swing_type == beamLabel) || (swing_type == 4) || (swing_type==15) || (swing_type==9 && myCursor3.getString(myCursor3.getColumnIndexOrThrow("StatusID")).equals("3"))) {
					// play
					newButton_Text.setText(getString(R.string.play));
					newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_play));
				} else {					
					// A non-empty "Compare_FirstSwing" preference means a first swing is already
					// picked, so the label becomes compare.
					if (!app_preferences.getString("Compare_FirstSwing","").equals("")) {
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_compare));
						newButton_Text.setText(getString(R.string.compare));
					} else {
						newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_analyze));
						newButton_Text.setText(getString(R.string.analyze));
					}						
				}
				
				newButton.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						v.setBackgroundColor(mBottomBarColor);
						// Re-queries by mSelectedRow at click time, since the cursor from the tap
						// is closed when the strip is built.
						Cursor myCursor5 = new CursorLoader(getActivity(), Uri
								.parse("content://" + StoredDetailFragment.this.getActivity().getPackageName() + ".library.db/fetch_swing/"
										+ StoredDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null,
								null, null).loadInBackground();
						if (myCursor5.getCount() > 0) {
							int swing_type = myCursor5.getInt(myCursor5.getColumnIndexOrThrow("SwingType"));
							
							String helper = myDirectory+"/v1golf/Android/data/"+StoredDetailFragment.this.getActivity().getPackageName()+"/files/"+myCursor5.getString(myCursor5.getColumnIndexOrThrow("Path"));
							Boolean teachMode = app_preferences.getBoolean("teachmode", false);
							
							int orientation = myCursor5.getInt(myCursor5.getColumnIndexOrThrow("Orientation"));
							
	            			// Opens the download screen when the mp4 next to the video exists, or
	            			// in teach mode for any type but 7, or for any type other than 7 and
	            			// 2. For example, type 2 without mp4 opens it in teach mode but shows
	            			// the trim dialog otherwise, and type 7 without mp4 always shows the
	            			// dialog.
	            			if ((new File(helper.substring(0,helper.length()-3)+"mp4").exists()) || (teachMode && (swing_type!=7) ) || (swing_type!=7 && swing_type!=2)) {
		            			// encoded video exists or no trim is needed, so open the download screen
		            			
								setListShown(false);
								Intent m = new Intent(getActivity(), DownloadEncodedVideo.class);
								m.putExtra("Path",myCursor5.getString(myCursor5.getColumnIndexOrThrow("Path")));
								m.putExtra("Date", myCursor5.getString(myCursor5.getColumnIndexOrThrow("Date")));
								m.putExtra("SwingID", myCursor5.getString(myCursor5.getColumnIndexOrThrow("SwingID")));
								m.putExtra("Description", myCursor5.getString(myCursor5.getColumnIndexOrThrow("Description")));
								m.putExtra("AcademyID", myCursor5.getString(myCursor5.getColumnIndexOrThrow("AcademyID")));
								m.putExtra("SwingType", myCursor5.getInt(myCursor5.getColumnIndexOrThrow("SwingType")));
								m.putExtra("StudentID", myCursor5.getString(myCursor5.getColumnIndexOrThrow("StudentID")));
			            			
								// Every branch here stores the row's own orientation value.
								if ((new File(helper.substring(0,helper.length()-3)+"mp4").exists()))
									if (orientation != 0)
										m.putExtra("Orientation", orientation);
									else
										m.putExtra("Orientation", 0);
								else
									m.putExtra("Orientation", orientation);

								startActivity(m);
            				} else {
            					Dialog trim_me = new AlertDialog.Builder(getActivity())
										.setTitle(getString(R.string.trim_dialog_title))
										.setMessage(R.string.trim_dialog_msg)
										.setCancelable(false)
										.setPositiveButton(R.string.trim_now, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												// Trims the row at mSelectedRow; Trim later closes
												// the strip and shows the list again.
												doTrim(getListAdapter().getItemId(mSelectedRow));
											}
										})
										.setNegativeButton(R.string.trim_later, new DialogInterface.OnClickListener() {
							                public void onClick(DialogInterface dialog, int which) {
							                    dialog.dismiss();
												removeMenu();
												setListShown(true);
							                }
										})
										.create();
            					try {
	            					trim_me.show();
	            				} catch (Exception e) {
	            				}				
            				}
						}
						myCursor5.close();
					}
				});
				
				newView.addView(newButton);

				LinearLayout newButton2 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
				ImageView newButton2_Image = (ImageView) newButton2.findViewById(R.id.icon_image);
				newButton2_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_preview));
				TextView newButton2_Text = (TextView) newButton2.findViewById(R.id.icon_text);
				newButton2_Text.setText(getString(R.string.preview));

				newButton2.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// Hides the list before preview; preview itself never shows it again.
						v.setBackgroundColor(mBottomBarColor);
						setListShown(false);
						preview();
					}
				});
				
				newView.addView(newButton2);

				// Only type 9 rows get a share button, which sends a plain-text link built from
				// the row's Path through a chooser.
				if (swing_type == 9) {
					LinearLayout newButton3 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					ImageView newButton3_Image = (ImageView) newButton3.findViewById(R.id.icon_image);
					newButton3_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_share));
					TextView newButton3_Text = (TextView) newButton3.findViewById(R.id.icon_text);
					newButton3_Text.setText(getString(R.string.share));
					newButton3.setOnClickListener(new View.OnClickListener(){
				    	@Override
				    	public void onClick(View v) {
							v.setBackgroundColor(mBottomBarColor);
				    		Cursor myCursor6 = new CursorLoader(getActivity(), Uri
				    				.parse("content://" + StoredDetailFragment.this.getActivity().getPackageName() + ".library.db/fetch_swing/"
				    						+ StoredDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null,
				    				null, null).loadInBackground();

				    		if (myCursor6.getCount() > 0) {

				    			Intent sendIntent = new Intent(Intent.ACTION_SEND);
				    			// With this flag, resetting the task clears the share activity
				    			// instead of returning to it.
				    			sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				    			sendIntent.setType("text/plain");
				    			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.view_my_video));
				    			sendIntent.putExtra(Intent.EXTRA_TEXT, "http://www.videohub.example/SwingStore/"+myCursor6.getString(myCursor6.getColumnIndexOrThrow("Path")));	
				    			startActivity(Intent.createChooser(sendIntent, getString(R.string.send_options)));
				    		}
				    		myCursor6.close();
				    	}
				    });					
					newView.addView(newButton3);
				}
				
				// The trim button needs a type of 7 or 2 and the raw video present in either
				// location.
				if ((swing_type == 7 || swing_type == 2) && ((new File(helper).exists()) || new File(helper2).exists())) {
					LinearLayout newButton3 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					ImageView newButton3_Image = (ImageView) newButton3.findViewById(R.id.icon_image);
					newButton3_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_trim));
					TextView newButton3_Text = (TextView) newButton3.findViewById(R.id.icon_text);
					newButton3_Text.setText(getString(R.string.trim));
					newButton3.setOnClickListener(new View.OnClickListener(){
				    	@Override
				    	public void onClick(View v) {	    		
							v.setBackgroundColor(mBottomBarColor);
				    		doTrim(getListAdapter().getItemId(mSelectedRow));
				    	}
				    });					
					newView.addView(newButton3);
				}

				// Upload or assign needs at least one login value set. Types 7 and 2 get upload,
				// or move in the pro app; type 9 with StatusID "0" gets assign, and only outside
				// the pro app.
				if (!Login_String.equals("0") || !Login_String2.equals("0")) {
					if (swing_type == 7 || swing_type == 2 || (!Utils.isProApp(getActivity()) && swing_type == 9 && myCursor3.getString(myCursor3.getColumnIndexOrThrow("StatusID")).equals("0"))) {
						LinearLayout newButton4 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);						
						newButton_Image = (ImageView) newButton4.findViewById(R.id.icon_image);
						newButton_Text = (TextView) newButton4.findViewById(R.id.icon_text);
						if (swing_type == 9) {
							newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_assign));
							newButton_Text.setText(getString(R.string.assign));
						} else {
							newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_upload));
							if (Utils.isProApp(getActivity()))
								newButton_Text.setText(getString(R.string.move));				
							else
								newButton_Text.setText(getString(R.string.upload));
						}

						newButton4.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {
								v.setBackgroundColor(mBottomBarColor);
								// This cursor shadows the outer myCursor3, which was closed when
								// the strip was built.
								Cursor myCursor3 = new CursorLoader(getActivity(), Uri
										.parse("content://" + StoredDetailFragment.this.getActivity().getPackageName() + ".library.db/fetch_swing/"
												+ StoredDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null,
										null, null).loadInBackground();
								if (myCursor3.getCount()>0) {

									
									final String movieFileName = myCursor3.getString(myCursor3.getColumnIndexOrThrow("Path")); 
									final String desc = myCursor3.getString(myCursor3.getColumnIndexOrThrow("Description")); 
									final int orientation = myCursor3.getInt(myCursor3.getColumnIndexOrThrow("Orientation"));
		            				// A non-type-9 row whose mp4 has not been produced yet is
		            				// offered TrimVideo first; every other row goes straight to
		            				// Upload.
		            				if (!new File(myDirectory+"/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"+movieFileName.substring(0,movieFileName.length()-3)+"mp4").exists() && swing_type != 9) { 
		            					// teachMode message
		            					Dialog transcode_me = new AlertDialog.Builder(StoredDetailFragment.this.getActivity())
		        						.setTitle(StoredDetailFragment.this.getString(R.string.teachmode_send_video_title))
		        						.setMessage(R.string.teachmode_send_video)
		        						.setCancelable(false)
		        						.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        							public void onClick(DialogInterface dialog, int which) {
		        								Intent e = new Intent(StoredDetailFragment.this.getActivity(), TrimVideo.class);
		        								e.putExtra("swing_type", swing_type);
		        								// Keeps ".avi" names as they are and otherwise swaps
		        								// the extension for "3gp", e.g. "clip.mp4" becomes
		        								// "clip.3gp".
		        								if (movieFileName.substring(movieFileName.length()-3,movieFileName.length()).equals("avi"))
		        									e.putExtra("Encoded_Path", movieFileName);							       							
		        								else
		        									e.putExtra("Encoded_Path", movieFileName.substring(0,movieFileName.length()-3)+"3gp");
		        								e.putExtra("desc", desc);
		        								e.putExtra("fromCapture", false);
												if (orientation == 4)
													e.putExtra("flipFlag", true);
												if (orientation == 8)
													e.putExtra("rotationHint", true);
			       								StoredDetailFragment.this.startActivity(e);
		        							}
		        						})
		        						.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		        							public void onClick(DialogInterface dialog, int which) {
		        								dialog.dismiss();
		        							}
		        						})
		        						.create();
		            					try {
			        						transcode_me.show();
			        					} catch (Exception e) {
			        					}
		            				} else {
	            					    Intent z = new Intent(StoredDetailFragment.this.getActivity(), Upload.class);
	            					    z.putExtra("SwingID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("SwingID")));
	            					    z.putExtra("AcademyID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
	            					    // In the pro app, Upload is told to move rather than
	            					    // upload.
	            					    if (Utils.isProApp(getActivity()))
	            					    	z.putExtra("moveCommand", true);
	            					    StoredDetailFragment.this.startActivity(z);
	            					    Log.d("V1","in here");
		            				}
								}
								myCursor3.close();
							}
						});					
						newView.addView(newButton4);
					}
				}

				// After confirmation the row's files and provider entries are removed. Then the
				// activity finishes when the preview fragment is inflated in the layout; otherwise
				// the list reloads, and dual-pane hosts are notified.
				if (paidFlag==null || paidFlag || swing_type != 10) { // no delete for locked (type 10) videos unless paid
					LinearLayout newButton5 = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.icon_item, l, false);
					newButton_Image = (ImageView) newButton5.findViewById(R.id.icon_image);
					newButton_Image.setBackgroundDrawable(getActivity().getResources().getDrawable(R.drawable.ic_action_delete));
					newButton_Text = (TextView) newButton5.findViewById(R.id.icon_text);
					newButton_Text.setText(getString(R.string.delete));
					newButton5.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {
							v.setBackgroundColor(mBottomBarColor);
							Dialog delete_me = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.are_you_sure_title))
							.setMessage(R.string.ays_delete)
							.setCancelable(false)
							.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// The strip is closed before the reload so removeMenu does not
									// act on a row of the old cursor.
									removeMenu();
									Cursor myCursor4 = new CursorLoader(getActivity(), Uri
											.parse("content://" + StoredDetailFragment.this.getActivity().getPackageName() + ".library.db/fetch_swing/"
													+ StoredDetailFragment.this.getListAdapter().getItemId(mSelectedRow)), null, null,
											null, null).loadInBackground();
									if (myCursor4.getCount()>0) {
										deleteVideo(myCursor4);
									}
									myCursor4.close();

									Fragment viewer2 = getFragmentManager().findFragmentById(
											R.id.preview_fragment);

									if (viewer2 != null && viewer2.isInLayout()) {
										StoredDetailFragment.this.getActivity().finish();
									} else {
										StoredDetailFragment.this.getLoaderManager().restartLoader(0, null, StoredDetailFragment.this);
										if (mDualPane) {
											fragmentChangedListener.onFragmentChanged();
										}
									}
								}
							})
							.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create();    	
							try {
								delete_me.show();
							} catch (Exception e) {
							}        						
    	    			  	}
						});
						newView.addView(newButton5);
				}

				// Index 1 puts the strip right after the row's first child, the position
				// removeMenu removes.
				item.addView(newView0, 1);
			}
		}
		// Closed on every path; the handlers above re-query rather than keep this cursor.
		myCursor3.close();
	}
	
	/**
	 * First removes a visible CaptureAudioFragment from the preview slot, applying the removal at
	 * once through executePendingTransactions. It then reads _id at mSelectedRow from the
	 * adapter's cursor, loads that swing, and passes SwingID, AcademyID and SwingType to the host.
	 * Every failure is only logged.
	 */
	private void preview() {
		try {
			Fragment preview = getFragmentManager().findFragmentById(R.id.preview_fragment);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft2 = fm.beginTransaction();
			if (preview != null)
				if (preview instanceof CaptureAudioFragment)
					if (preview.isVisible()) {
						ft2.remove(preview);
						ft2.commit();
						fm.executePendingTransactions();
					}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Moves the shared adapter cursor itself; the list reads rows by position, so this
			// changes only which row _id is read from.
			mAdapter.getCursor().moveToPosition(mSelectedRow);
			Cursor myCursor = new CursorLoader(getActivity(), Uri
					.parse("content://" + this.getActivity().getPackageName() +
							".library.db/fetch_swing/"+mAdapter.getCursor().getInt(mAdapter.getCursor().getColumnIndexOrThrow("_id"))
							), null, null,
					null, null).loadInBackground();
			if (myCursor.getCount() > 0) {

				Log.d("V1","SwingType = "+myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")));
				Fragment viewer = getFragmentManager()
						.findFragmentById(R.id.stored_activity_fragment);

				// The stored activity fragment being in the layout selects the overload that
				// carries organizedID.
				if ((viewer != null) && viewer.isInLayout()) {
					if (!mDualPane)
						videoSelectedListener.onVideoSelected(organizedID,
								myCursor
										.getString(myCursor
												.getColumnIndexOrThrow("SwingID")),
								myCursor
										.getString(myCursor
												.getColumnIndexOrThrow("AcademyID")),
								null,
								myCursor
								.getInt(myCursor
										.getColumnIndexOrThrow("SwingType"))
								);
					else
						videoSelectedListener.onVideoSelected(organizedID,
								myCursor
										.getString(myCursor
												.getColumnIndexOrThrow("SwingID")),
								myCursor
										.getString(myCursor
												.getColumnIndexOrThrow("AcademyID")),
								mSelectedRow,
								myCursor
								.getInt(myCursor
										.getColumnIndexOrThrow("SwingType"))
								);								
				} else {
					videoSelectedListener
						.onVideoSelected(
							myCursor.getString(myCursor
								.getColumnIndexOrThrow("SwingID")),
								myCursor.getString(myCursor
									.getColumnIndexOrThrow("AcademyID")),
								1,
								myCursor.getInt(myCursor
										.getColumnIndexOrThrow("SwingType")));
				}
			}
			myCursor.close();						
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the row's file and its sibling files, found by replacing the last three characters
	 * of Path. For "sub/clip.3gp" that is clip.jpg, .etc, .pcm, .mp4 and .3gp, plus the Path file
	 * itself, under the app files directory. Missing files are skipped silently. MultipleDelete
	 * calls this from a background thread.
	 */
	private void deleteVideo(Cursor myDeleteCursor) {
		String SwingID = myDeleteCursor.getString(myDeleteCursor
				.getColumnIndexOrThrow("SwingID"));
		String modelChecker;
		
		File file1;
		File file2;
		File file3;
		File file4;
		File file5;
		File file6;
		
		modelChecker = myDeleteCursor.getString(myDeleteCursor.getColumnIndexOrThrow("Path"));
		int typeChecker = myDeleteCursor.getInt(myDeleteCursor.getColumnIndexOrThrow("SwingType"));
		myDeleteCursor.getString(myDeleteCursor.getColumnIndexOrThrow("AcademyID"));
		
		file6 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker.substring(0, modelChecker.length() - 3)
				+ "jpg");
		file6.delete();
		file5 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker.substring(0, modelChecker.length() - 3)
				+ "etc");
		file5.delete();
		file4 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker.substring(0, modelChecker.length() - 3)
				+ "pcm");
		file4.delete();
		file3 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker.substring(0, modelChecker.length() - 3)
				+ "mp4");
		file3.delete();
		file2 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker.substring(0, modelChecker.length() - 3)
				+ "3gp");
		file2.delete();
		file1 = new File(myDirectory
				+ "/v1golf/Android/data/"+getActivity().getPackageName()+"/files/"
				+ modelChecker);
		file1.delete();
		
		try {
			// Provider updates run only for a non-blank SwingID. The row is always moved out of
			// its organize group (Organize 0). Types 15 and 16 also drop their inbox entry. Types
			// 4, 10 and 9 keep the swing row and only clear Downloaded_Flag, while every other
			// type deletes the swing row.
			if ((SwingID != null && SwingID.trim().length() > 0)) {
					ContentValues args = new ContentValues();
					args.put("Organize", 0);
					this.getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_swing_misc/" + SwingID), args, null, null);
					if (typeChecker == 15 || typeChecker == 16)
						this.getActivity().getContentResolver().delete(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/delete_inbox_swingid/"+SwingID), null, null);
					if (typeChecker == 4 || typeChecker == 10 || typeChecker == 9) {			
							ContentValues args2 = new ContentValues();
							args2.put("Downloaded_Flag", 0);
							this.getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_swing_misc/" + SwingID), args2, null, null);
					} else {
						this.getActivity().getContentResolver().delete(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/delete_swing_swingid/"+SwingID), null, null);
					}
			}
		} catch (Exception e) {
			
		}
	}
	
	
	/**
	 * Switches to another organized group and reloads; onCreateLoader reads the new value.
	 */
	public void updateCursor(Integer newOrganizedID) {
		organizedID = newOrganizedID;
		getLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// This is called when a new Loader needs to be created. This
		// fragment only has one Loader, so we don't care about the ID.

		CursorLoader cl;

		// Sort indexes 0 and 1 use the "_desc" URIs and 2 and 3 the plain ones, with the index
		// appended for the provider. For example, organizedID 5 with sort 2 gives
		// fetch_swings_organizedid/5/2.
		if ((organizedID == null) || (organizedID == 0) || (organizedID == 1)) {
			if (stored_sort!=0 && stored_sort!=1)
				cl = new CursorLoader(getActivity(), Uri.parse("content://" + this.getActivity().getPackageName() +
						".library.db/fetch_labeled_swings/"+stored_sort ),
						null, null, null, null);
			else
				cl = new CursorLoader(getActivity(), Uri.parse("content://" + this.getActivity().getPackageName() +
						".library.db/fetch_labeled_swings_desc/"+stored_sort ),
						null, null, null, null);
		} else {
			if (stored_sort!=0 && stored_sort!=1)
				cl = new CursorLoader(getActivity(), Uri.parse("content://" + this.getActivity().getPackageName() +
						".library.db/fetch_swings_organizedid/" + organizedID+"/"+stored_sort),
						null, null, null, null);
			else
				cl = new CursorLoader(getActivity(), Uri.parse("content://" + this.getActivity().getPackageName() +
						".library.db/fetch_swings_organizedid_desc/" + organizedID+"/"+stored_sort),
						null, null, null, null);				
		}

		return cl;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// Swap the new cursor in. (The framework will take care of closing the
		// old cursor once we return.)
		
		try {
		
			// Closes the strip first, since it belongs to a row view of the cursor being replaced.
			removeMenu();
			
			mAdapter.swapCursor(data);

			if (getActivity() instanceof StoredDetailActivity) {
				if (mDualPane) {
					// The host's pending selectedPosition is applied once in dual-pane mode and
					// then cleared, so later reloads do not re-check it.
					if (((StoredDetailActivity)getActivity()).selectedPosition != null) {
						mAdapter.getCursor().moveToPosition(((StoredDetailActivity)getActivity()).selectedPosition);
						getListView().setItemChecked(((StoredDetailActivity)getActivity()).selectedPosition, true);
						((StoredDetailActivity)getActivity()).selectedPosition = null;
					}
				}
			}

			// An empty list outside dual-pane mode calls the host's hook and closes the screen;
			// the cast assumes StoredDetailActivity, and any other host throws into the catch
			// below.
			if (data.getCount()==0 && !mDualPane) {
				((StoredDetailActivity)getActivity()).doSony();
				getActivity().finish();
			}

			// The list should now be shown.
			if (isResumed()) {
				// Animates only when resumed, so the first load after creation appears without
				// animation.
				setListShown(true);
			} else {
				setListShownNoAnimation(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}
	
	public void refreshLoader() {
		// Same as the other restarts: drops the current cursor and runs onCreateLoader with the
		// current organizedID and sort.
		getLoaderManager().restartLoader(0, null, this);		
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Check that the container activity has implemented the callback
			// interface
			videoSelectedListener = (OnVideoSelectedListener) activity;
			fragmentChangedListener = (OnChangedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnVideoSelectedListener");
		}

	}
	
	/**
	 * Row view cache built in newView and stored as the row's tag.
	 */
	static class ViewHolder {
		TextView separator;
		ImageView icon;
		TextView text;
		TextView text2;
	}
	
	/**
	 * Sends a GET to one of two remote delete endpoints, chosen by whether the first argument
	 * contains "Models". The second and third arguments are the academy id and the swing id. The
	 * response stream is only opened and closed, errors are ignored, and it always returns "".
	 */
	private class DeleteVideo extends AsyncTask<String, Integer, String> {
		
		@Override
		protected String doInBackground(String... strings) {
			try {
				URL myURL;
				if (!strings[0].contains("Models"))
					myURL = new URL(
							"https://secure.videohub.example/android/_mydelete.asp?AcademyID=" +
									strings[1] + "&SwingID=" + strings[2]);
				else
					myURL = new URL("https://secure.videohub.example/android/_myremove.asp?AcademyID="+strings[1]+"&SwingID="+strings[2]);
			    
				URLConnection ucon = myURL.openConnection();

			    InputStream is = ucon.getInputStream();				    

			    is.close();
			} catch (Exception e) {
			}

			
			return "";
			
		}
		
		@Override
		protected void onPostExecute(String result) {
		}
		
	}

	/**
	 * Deletes every checked row off the UI thread and then reloads or closes the screen. Its
	 * progress dialog is built when the task is constructed, so the task must be created while the
	 * fragment is attached.
	 */
	private class MultipleDelete extends AsyncTask<SparseBooleanArray, Void, Integer> {
	    
	    private final ProgressDialog myProgressDialog = new ProgressDialog(getActivity());
	    
	    @Override
	    protected void onPreExecute() {
	    	myProgressDialog.setMessage(getString(R.string.deleting_videos));
	    	myProgressDialog.setIndeterminate(true);
			// Not cancelable, so the user waits until onPostExecute dismisses it.
			myProgressDialog.setCancelable(false);
			try {
		    	myProgressDialog.show();	    		
			} catch (Exception e) {
			}
        }
	    
	    @Override
	    protected Integer doInBackground(SparseBooleanArray... params) {

	    	SparseBooleanArray myItems = params[0];
			if (myItems != null) {
	    		for (int i=0; i<myItems.size();i++) {
	    			// The array can hold entries set to false after unchecking, so only true
	    			// values are deleted.
	    			if (myItems.valueAt(i)) {
	    				// Each position is turned into a provider id through the adapter, and the
	    				// row is queried by that id before deleteVideo removes its files and
	    				// entries.
	    				Cursor myCursor4 = getActivity().getContentResolver().query(
	    	    				Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_swing/"
								+ getListAdapter().getItemId(myItems.keyAt(i))), null, null, null, null);
				 		if (myCursor4.getCount() > 0)
				 			deleteVideo(myCursor4);
	    			 	myCursor4.close();
	    			}
	    		}
	    	}		
	    		
			return null;
	    }

	    @Override
	    protected void onPostExecute(Integer result) {
			// dismiss the progress dialog if it's open
	    	if ((myProgressDialog != null) && myProgressDialog.isShowing()) {
	    		try {
	    			myProgressDialog.dismiss();
	    		} catch (Exception e) {
	    		}
	    	}

	    	// Ends the action mode that deleteSelectedItems stored, which clears the checked
	    	// state.
	    	myActionMode.finish();


			Fragment viewer2 = getFragmentManager().findFragmentById(R.id.preview_fragment);

			// Mirrors the single-delete path: a screen with an inflated preview fragment closes,
			// and any other screen reloads and notifies dual-pane hosts.
			if (viewer2 != null && viewer2.isInLayout()) {
				getActivity().finish();
			} else {
				getLoaderManager().restartLoader(0, null, StoredDetailFragment.this);
				if (mDualPane) {
					fragmentChangedListener.onFragmentChanged();
				}
			}	    	
	    }
	}	

}
