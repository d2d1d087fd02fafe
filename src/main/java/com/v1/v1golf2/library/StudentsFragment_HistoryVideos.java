/*
 * Shows a student's video history as a list backed by one loader (id 0) that queries
 * fetch_students_history_videos/<studentID>/<Login_String2> from the app's content provider.
 * onCreate must run before any row is bound, because it sets the static storage root and thumbnail
 * downloader that the static EfficientAdapter reads, and it resolves the student. Each row shows a
 * description, a second line (formatted date, an "included" string or a store title) and a
 * thumbnail; a missing thumbnail is generated from the video and rotated by the row's Orientation.
 * Tapping a row looks up its swing and passes SwingID and AcademyID to the host, which must be a
 * StudentsActivity implementing OnVideoSelectedListener.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Video.Thumbnails;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class StudentsFragment_HistoryVideos extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> { 
	
    // This is the Adapter being used to display the list's data.
	EfficientAdapter mAdapter;
	/**
	 * Static so the static EfficientAdapter can use it; onCreate creates one and the adapter
	 * constructor replaces it, and onPause resets the current instance.
	 */
	private static DrawableBackgroundDownloader d;
	
	private V1GolfLib application;    
	static StudentsFragment_HistoryVideos me;
	/**
	 * Storage root taken from the application in onCreate; static so the adapter can build
	 * thumbnail and video paths from it, and empty before onCreate.
	 */
	static String myDirectory = "";
	
    String mCurFilter;

    boolean mDualPane;
    
    private OnVideoSelectedListener videoSelectedListener;
    /**
     * Position to move the next loaded cursor to; onLoadFinished clears it after one use.
     */
    Integer selectedPosition = null;
    
    SharedPreferences app_preferences;
    String Login_String = "0";    
    /**
     * Last path segment of the history query; a new value only matters after the loader restarts,
     * which onResume triggers.
     */
    String Login_String2 = "0";
    /**
     * First path segment of the history query; it can remain null when neither the activity nor
     * the stored preference provides a student.
     */
    String studentID;
    Boolean paidFlag;
    
    /**
     * The student comes from the activity first; the "currentStudent_StudentID" preference is used
     * only when the activity gives null and the stored value is not the default "0".
     */
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        me = this;
        application = ((V1GolfLib)getActivity().getApplication());
		myDirectory = application.getStorageDirectory();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        paidFlag = app_preferences.getBoolean("PaidFlag", true);
        d = new DrawableBackgroundDownloader();
        
        // The host activity must be a StudentsActivity or this cast throws ClassCastException.
        studentID = ((StudentsActivity)getActivity()).getStudentID();
        if(studentID == null){
        	if(!app_preferences.getString("currentStudent_StudentID", "0").equals("0")){
        		studentID = app_preferences.getString("currentStudent_StudentID", "0");
        	}
        }
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setEmptyText(getString(R.string.no_videos));

        setHasOptionsMenu(true);

        // Dual pane when the students list fragment is in the layout
        Fragment vidPreview = getFragmentManager().findFragmentById(R.id.students_list_fragment);
        mDualPane = vidPreview != null && vidPreview.isInLayout();
        
        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new EfficientAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        setListAdapter(mAdapter);
        ListView listview = getListView();
       	registerForContextMenu(listview);
 
        // Start out with a progress indicator.
        setListShown(false);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }
    /**
     * Refreshes both login values on every resume and restarts loader 0 so the query is rebuilt
     * with them; exceptions are swallowed and the current rows remain.
     */
    @Override
    public void onResume() {
    	super.onResume();
    	
    	try{
    		Login_String = app_preferences.getString("LoggedInUser", "0");
            Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
    		refreshLoader();
    	}catch(Exception b){
    		
    	}
    }
    
    @Override
    public void onPause(){
    	super.onPause();
        // Requests a garbage collection and resets the shared downloader while hidden; the null
        // check covers the static field being unset.
        System.gc();
        if(d!=null){
        	d.Reset();
        }
    }
    
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
    	// Queries the tapped row's swing by row ID synchronously on the calling thread; a
    	// non-empty result sends SwingID, AcademyID and a fixed swing type of 1 to the listener,
    	// an empty one only logs, and the cursor is closed either way.
    	Cursor myCursor3 = new CursorLoader(getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_swing/" + getListAdapter().getItemId(position)), null, null, null, null).loadInBackground();
		
		if(myCursor3.getCount() > 0){
			videoSelectedListener.onVideoSelected(myCursor3.getString(myCursor3.getColumnIndexOrThrow("SwingID")),myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")),1);
	    }else{
	    	Log.d("V1", "cant find swing");
	       }
			myCursor3.close();
    }
    
    /**
     * Points the list at another student and restarts loader 0 so a new URI is built; a failure is
     * printed and studentID stays changed while the old rows remain.
     */
    public void updateCursor(String studentID_) {
		studentID = studentID_;
		try {
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.  There is
        // only one Loader, so we don't care about the ID.

        return  new CursorLoader(getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_students_history_videos/" + studentID + "/" + Login_String2), null, null, null, null);
    }

    @SuppressWarnings("deprecation")
	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
    	mAdapter.swapCursor(data);

        if (selectedPosition != null){
        	// Applies a pending selection to the newly swapped cursor before the list is shown.
        	mAdapter.getCursor().moveToPosition(selectedPosition);
    		selectedPosition = null;
        }
        
        // The list should now be shown.
        if (isResumed()) {
            setListShown(true);
        } else {
            setListShownNoAnimation(true);
        }
        
        // Hide the preview screen (if it happens to be open)
        ((StudentsActivity)getActivity()).hidePreview();
    }

    @Override public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        mAdapter.swapCursor(null);
    }
    
    /**
     * restartLoader drops the current loader so the query reruns with the current studentID and
     * Login_String2.
     */
    public void refreshLoader(){
    	getLoaderManager().restartLoader(0, null, this);
    }
    
    /**
     * Stores a row's child views in its tag so each bind skips the view lookups.
     */
    static class ViewHolder {
   		TextView separator;
   		TextView text;
   		TextView text2;
   		ImageView icon;
   	}
    
    /**
     * Static, so it keeps no fragment reference and uses only the static myDirectory and d.
     */
    private static class EfficientAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        public EfficientAdapter(Context context, Cursor c, int flags) {
        	super(context, c, flags);
    
            mInflater = LayoutInflater.from(context);
            mContext = context;
            // Replaces the downloader set in onCreate, so the fragment and adapter share this
            // newer instance.
            d = new DrawableBackgroundDownloader();
        }
        
		@SuppressWarnings("deprecation")
		@Override 
	   	public void bindView(View view, Context context, Cursor cursor) { 
        	
        	View rowView = view;

	    	final ViewHolder viewCache = (ViewHolder) rowView.getTag();
	    	// Missing columns give -1; reading one throws into the outer catch and the row keeps
	    	// its previous contents.
	    	int columnIndex = cursor.getColumnIndex("Path");
	    	int columnIndex_desc = cursor.getColumnIndex("Description");
	    	int columnIndex_date = cursor.getColumnIndex("Date");
	    	int columnIndex_thumb = cursor.getColumnIndex("Thumb");
	    	int columnIndex_type = cursor.getColumnIndex("SwingType");
	    	int columnIndex_store = cursor.getColumnIndex("StoreID");
	    	int columnIndex_orient = cursor.getColumnIndex("Orientation");
	    	Cursor myCursor;
	    	
	    	try{
		    	String path = cursor.getString(columnIndex);
		    	String desc = cursor.getString(columnIndex_desc);
		    	String _date = cursor.getString(columnIndex_date);
		    	String thumb = cursor.getString(columnIndex_thumb);
		    	int type = cursor.getInt(columnIndex_type);
		    	// The orientation is kept to rotate a newly generated thumbnail.
		    	int orient = cursor.getInt(columnIndex_orient);
			    	
		    	// Rebases the thumbnail path on myDirectory: "/x/v1golf/t/a.jpg" splits into "/x"
		    	// and "t/a.jpg" and becomes myDirectory + "/v1golf/t/a.jpg", while
		    	// "/v1golf/t/a.jpg" only gets myDirectory prepended; a null or
		    	// under-seven-character value throws into the outer catch.
		    	if(!thumb.substring(0,7).equals("/v1golf")){
		    		String[] separated = thumb.split("/v1golf/");
		    		if(separated.length>1){
		    			thumb = myDirectory+"/v1golf/"+separated[1];
		    		}else{
		    			thumb = myDirectory+thumb;
		    		}
		    	}else{
		    		thumb = myDirectory+thumb;
		    	}
		    	String thumb_check = thumb;

		    	final String desciption;
		    	String date_desc;
		    	final String date = _date;
			    	String storeID = cursor.getString(columnIndex_store);
			    	// Store ID "0" marks a swing not from the store; swing types 10 and 4 then
			    	// show the included string and other types the formatted Date.
			    	if((storeID!=null)&&(storeID.equals("0"))){
			    		//Swing didnt come from store
			    		desciption = desc;
			    		if ((type==10)||(type==4)) {
			    			date_desc = context.getString(R.string.included); 
			    		}else{
			    			// Date is in seconds and becomes milliseconds here, so "90" gives
			    			// 90000; non-numeric text throws NumberFormatException into the outer
			    			// catch.
			    			date_desc = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(date),TimeUnit.SECONDS));
			    		}
			    	}else{
			    		// Other store IDs, null included, are looked up synchronously while
			    		// binding; a found store's Title replaces the date, and the cursor is
			    		// closed after.
			    		myCursor = new CursorLoader(context, Uri.parse("content://"+context.getPackageName()+".library.db/fetch_store/"+storeID+"/"), null, null, null, null).loadInBackground();
						
			    		if(myCursor == null){
			    			desciption = desc;
			    			date_desc = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(date),TimeUnit.SECONDS));
				    		
			    		}else if(myCursor.getCount() == 0){
			    			desciption = desc;
			    			date_desc = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(date),TimeUnit.SECONDS));
				    		
			    		}else{
			    			desciption = desc;
			    			date_desc = myCursor.getString(myCursor.getColumnIndexOrThrow("Title"));
			    		}
			    		if(myCursor != null){
			    			myCursor.close();
			    		}
			    	}
		    	
		    	File f = new File(thumb_check);
				Boolean exists = f.exists();
				
		        // An existing thumbnail file is loaded directly; a missing one is generated first.
		        if(exists){
		        	try{
		        		d.loadDrawable(thumb_check, viewCache.icon, null);
		        	}catch(OutOfMemoryError z){
		        		
		        	}
		        }else{
		        	try {
		        		// Creates a mini thumbnail from the video under the app's files folder,
		        		// saves it as JPEG at quality 75 with the stream closed in finally, then
		        		// rotates the saved file by the row's orientation.
		        		Bitmap b = ThumbnailUtils.createVideoThumbnail(myDirectory+"/v1golf/Android/data/"+context.getPackageName()+"/files/"+path, Thumbnails.MINI_KIND);
		        		FileOutputStream out = new FileOutputStream(new File(thumb_check));
		        		try {
		        			b.compress(Bitmap.CompressFormat.JPEG, 75, out);
		        		} finally {
		        			out.close();
		        		}
		        		b.recycle();
		        		Utils.rotateThumb(orient, thumb_check);
		        	  	} catch (OutOfMemoryError z) {
		        	  		Log.d("V1", "out of memory - capture thumb");
		        	  		z.printStackTrace();
		        	  	} catch (Exception y) {
		        	  		Log.d("V1", "other exception - capture thumb");
		        	  		y.printStackTrace();
		        	  	}
		        	  	try{
			        		d.loadDrawable(thumb_check, viewCache.icon, null);
			        	}catch(OutOfMemoryError e){
			        		
			        	}	
		        	}
		        
		        // The separator header is always hidden in this list.
		        viewCache.separator.setVisibility(View.GONE);
				viewCache.text.setText(desciption);
				viewCache.text2.setText(date_desc);
				
	    	}catch(Exception e){
	    	}	    	
        }

	    @Override
		public View newView(Context ctx, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.locker_item_old, parent, false);	
			ViewHolder viewCache = new ViewHolder();
			viewCache.separator = (TextView) view.findViewById(R.id.separator);
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
			view.setTag(viewCache);
			 // Fills the row at creation; CursorAdapter.getView also calls bindView after newView.
			 bindView(view, ctx, cursor);
			return view;
		}
	}
    
    /**
     * The host implements this to receive the swing ID, the academy ID and, from this list, a
     * swing type of 1.
     */
    public static interface OnVideoSelectedListener {
        public void onVideoSelected(String swingID, String academyID, Integer swingType);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fails at attach time with a message naming the activity if the host does not implement
        // the listener, instead of failing on the first tap.
        try {
        	videoSelectedListener = (OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnVideoSelectedListener");
        }
    }
}
