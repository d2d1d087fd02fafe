/*
 * Shows a student's lesson history as a list backed by one loader (id 0) that queries
 * fetch_students_history_lessons/<studentID>/<Login_String2> from the app's content provider.
 * onCreate must run first: it sets the static storage root and thumbnail downloader that the
 * static EfficientAdapter reads, and resolves the student. Each bound row shows a description, a
 * second line (formatted date, an "included" string or a store title) and a thumbnail, which is
 * generated from the video file when missing. Tapping a row looks up its swing and passes SwingID
 * and AcademyID to the host, which must be a StudentsActivity that implements
 * OnVideoSelectedListener.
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class StudentsFragment_HistoryLessons extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor> { 
	
    // This is the Adapter being used to display the list's data.
	EfficientAdapter mAdapter;
	/**
	 * Static so the static EfficientAdapter can reach it; onCreate assigns a new instance and the
	 * adapter constructor replaces it again, and onPause resets whichever instance is current.
	 */
	private static DrawableBackgroundDownloader d;
	
	private V1GolfLib application;    
	static StudentsFragment_HistoryLessons me;
	/**
	 * Storage root copied from the application in onCreate; static so the adapter can prefix
	 * thumbnail and video paths with it, and empty until onCreate has run.
	 */
	static String myDirectory = "";
	
    String mCurFilter;

    boolean mDualPane;
    
    private OnVideoSelectedListener videoSelectedListener;
    /**
     * Row position to move the next loaded cursor to; onLoadFinished clears it, so it applies to
     * one load only.
     */
    Integer selectedPosition = null;
    
    SharedPreferences app_preferences;
    String Login_String = "0";    
    /**
     * Used as the last path segment of the history query, so a changed value only takes effect
     * when the loader is restarted, as onResume does.
     */
    String Login_String2 = "0";
    /**
     * Used as the first path segment of the history query; it may stay null if neither the
     * activity nor the stored preference supplies a student.
     */
    String studentID;
    Boolean paidFlag;
    
    /**
     * The activity's student ID wins; the "currentStudent_StudentID" preference is used only when
     * the activity returns null and the stored value is not the default "0".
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
        
        // This cast requires the host activity to be a StudentsActivity; any other host throws
        // ClassCastException here.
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
     * Re-reads both login values each time the fragment resumes and restarts loader 0 so the query
     * URI is rebuilt with them; any exception is swallowed and the old list stays.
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
        // Requests a garbage collection and resets the shared thumbnail downloader while the list
        // is off screen; d is null-checked because it is a static field.
        System.gc();
        if(d!=null){
        	d.Reset();
        }
    }
    
    @Override public void onListItemClick(ListView l, View v, int position, long id) {
    	// Looks up the tapped row's swing by its row ID, running the CursorLoader query
    	// synchronously on the calling thread; with a count above zero the listener gets the
    	// SwingID and AcademyID columns and a fixed swing type of 1, otherwise only a log line is
    	// written, and the cursor is closed in both cases.
    	Cursor myCursor3 = new CursorLoader(getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_swing/" + getListAdapter().getItemId(position)), null, null, null, null).loadInBackground();
		
		if(myCursor3.getCount() > 0){
			videoSelectedListener.onVideoSelected(myCursor3.getString(myCursor3.getColumnIndexOrThrow("SwingID")),myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")),1);
	    }else{
	    	Log.d("V1", "cant find swing");
	       }
			myCursor3.close();
    }
    
   
    /**
     * Switches the list to another student by restarting loader 0 so onCreateLoader builds a new
     * URI; an exception from the loader manager is ignored, leaving studentID changed while the
     * old rows stay shown.
     */
    public void updateCursor(String studentID_) {

		studentID = studentID_;
		try {
			getLoaderManager().restartLoader(0, null, this);
		} catch (Exception e) {
		}
	}
    
    @Override public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.  There is
        // only one Loader, so we don't care about the ID.
    	Log.d("V1", "students history studentID = "+studentID);
        return  new CursorLoader(getActivity(), Uri.parse("content://"+getActivity().getPackageName()+".library.db/fetch_students_history_lessons/" + studentID + "/" + Login_String2), null, null, null, null);
    }

    @SuppressWarnings("deprecation")
	@Override public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
    	mAdapter.swapCursor(data);

        if (selectedPosition != null){
        	// Restores a pending selection on the newly swapped cursor before the list is shown.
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
     * restartLoader discards the existing loader so a fresh query runs with the current studentID
     * and Login_String2, unlike initLoader which would reuse it.
     */
    public void refreshLoader(){
    	getLoaderManager().restartLoader(0, null, this);
    }
    
    /**
     * Holds a row's child views in the view tag so bindView does not look them up on every bind.
     */
    static class ViewHolder {
   		TextView separator;
   		TextView text;
   		TextView text2;
   		ImageView icon;
   	}
    
    /**
     * Static, so it holds no fragment reference and reaches only the static myDirectory and d.
     */
    private static class EfficientAdapter extends CursorAdapter {
        private final LayoutInflater mInflater;

        public EfficientAdapter(Context context, Cursor c, int flags) {
        	super(context, c, flags);
    
            mInflater = LayoutInflater.from(context);
            mContext = context;
            d = new DrawableBackgroundDownloader();
        }
        
		@SuppressWarnings("deprecation")
		@Override 
	   	public void bindView(View view, Context context, Cursor cursor) { 
        	
        	View rowView = view;

	    	// The tag is set in newView, so every row passed here must have been created by this
	    	// adapter.
	    	final ViewHolder viewCache = (ViewHolder) rowView.getTag();
	    	// Columns are looked up by name; a missing column gives -1, and reading it throws into
	    	// the outer catch, leaving the row with whatever it showed before.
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
		    	cursor.getInt(columnIndex_orient);
		    	
		    	// Moves the stored thumbnail path under myDirectory: "/x/v1golf/t/a.jpg" does not
		    	// start with "/v1golf", splits into "/x" and "t/a.jpg", and becomes myDirectory +
		    	// "/v1golf/t/a.jpg"; "/v1golf/t/a.jpg" just gets myDirectory prepended. A null or
		    	// shorter-than-seven-character value throws into the outer catch.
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
			    	// A store ID of "0" marks a swing not from the store; its second line is the
			    	// included string for swing types 10 and 4, or else the formatted Date.
			    	if((storeID!=null)&&(storeID.equals("0"))){
			    		//Swing didnt come from store
			    		desciption = desc;
			    		if ((type==10)||(type==4)) {
			    			date_desc = context.getString(R.string.included); 
			    		}else{
			    			// Date holds whole seconds, and convert multiplies by 1000 for
			    			// DateFormat, so "90" becomes 90000 ms; a non-numeric value throws
			    			// NumberFormatException into the outer catch.
			    			date_desc = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(date),TimeUnit.SECONDS));
			    		}
			    	}else{
			    		// Any other store ID, null included, is looked up synchronously on the
			    		// binding thread; a found store's Title replaces the date, and the cursor
			    		// is closed afterwards.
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
				
		        // An existing thumbnail file is loaded directly; otherwise one is generated from
		        // the video first.
		        if(exists){
		        	try{
		        		d.loadDrawable(thumb_check, viewCache.icon, null);
		        	}catch(OutOfMemoryError z){
		        		
		        	}
		        	
		        }else{
		        	try {
		        		// Builds a mini thumbnail from the video in the app's files folder under
		        		// myDirectory and writes it as JPEG at quality 75 to the normalized
		        		// thumbnail path; the finally closes the stream even if compress throws.
		        		Bitmap b = ThumbnailUtils.createVideoThumbnail(myDirectory+"/v1golf/Android/data/"+context.getPackageName()+"/files/"+path, Thumbnails.MINI_KIND);
		        		FileOutputStream out = new FileOutputStream(new File(thumb_check));
		        		try {
		        			b.compress(Bitmap.CompressFormat.JPEG, 75, out);
		        		} finally {
		        			out.close();
		        		}
		        		b.recycle();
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
		        
		        // This list never shows the row's separator header.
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
			 // Binds as soon as the row is built; CursorAdapter.getView also calls bindView after
			 // newView.
			 bindView(view, ctx, cursor);
			return view;
		}
	}
    
    /**
     * Callback the host activity must implement; from this list it receives the swing ID, the
     * academy ID and a swing type of 1.
     */
    public static interface OnVideoSelectedListener {
        public void onVideoSelected(String swingID, String academyID, Integer swingType);
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Checks the listener contract when the fragment attaches and rethrows with a message
        // naming the activity, so a wrong host fails here rather than on the first tap.
        try {
        	videoSelectedListener = (OnVideoSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnVideoSelectedListener");
        }
    }
}
