/*
 * Shows a multi-select list of a user's saved drill videos and hands the checked ones back to the
 * host activity. onAttach stores the host as the OnAddedListener, and onCreate reads the login ids
 * from shared preferences before starting loader 0. onCreateLoader turns those ids into a content
 * URI, and onLoadFinished swaps the resulting cursor into EfficientAdapter, which binds each row's
 * text and a thumbnail fetched by ImageLoader. The Add button copies every checked row into four
 * parallel lists, passes them to the listener and finishes the activity. Cancel finishes the
 * activity without calling the listener.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class ReviewLessonFragment_AddVideo extends BaseListFragment 
	implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Filled in onCreate from the default shared preferences and used there to read the login ids.
     */
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;

    private static DrawableBackgroundDownloader d;
    static ColorStateList csl;
    /**
     * Both login ids default to "0" and are replaced in onCreate by the "LoggedInUser" and
     * "LoggedInUser_ISA" preferences. onCreateLoader uses them as the last two path segments of
     * the query URI. Being static, they hold whatever the most recently created instance read.
     */
    static String Login_String = "0";
    static String Login_String2 = "0";
    EfficientAdapter adapter;
	/**
	 * Set in onAttach to the host activity, so it is non-null by the time the Add button can be
	 * pressed.
	 */
	private OnAddedListener addedListener;
	private Button addButton;
	private Button cancelButton;
	
	private V1GolfLib application;
	/**
	 * Static, set in onCreate from the application's storage directory and read by the static
	 * adapter class.
	 */
	static String myDirectory = "";
	private FrameLayout viewer = null;
	Boolean mDualPane;
    static int myCounter = 0;

    String mCurFilter;
    /**
     * Static handle to the most recently created instance, set in onCreate and cleared in
     * onDestroy.
     */
    static ReviewLessonFragment_AddVideo me;

    /**
     * The four lists are parallel: index i of each describes the same checked row, in list order.
     * They are created once in onCreate and only ever appended to by the Add handler.
     */
    ArrayList<String> listTitles;
    ArrayList<String> listDates;
    ArrayList<String> listURLs;
    ArrayList<String> listThumbs;
    Boolean paidFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    	// The hosting application must be a V1GolfLib, or this cast throws ClassCastException.
    	application = ((V1GolfLib) getActivity().getApplication());
    	myDirectory = application.getStorageDirectory();
    	me = this;

        // Get a SharedPreferences instance
        app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editor = app_preferences.edit();
        // Get preferences for Login String
     	Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        paidFlag = app_preferences.getBoolean("PaidFlag", true);

        listTitles = new ArrayList<String>();
        listDates = new ArrayList<String>();
        listURLs = new ArrayList<String>();
        listThumbs = new ArrayList<String>();

        // Create an empty adapter we will use to display the loaded data.
        adapter = new EfficientAdapter(getActivity(), null, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // The adapter starts with a null cursor, so the list stays empty until onLoadFinished
        // delivers data. The login ids must already be read at this point, because the loader
        // started next builds its URI from them.
        setListAdapter(adapter);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);

    }

    /**
     * Multiple choice mode makes the ListView track every checked row, which
     * getCheckedItemPositions reports in the Add handler.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Allow several rows to be checked at once
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

    	super.onViewCreated(view, savedInstanceState);
    }

    //------ FRAGMENT view creation ---------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	// INFLATE XML
        if (viewer != null) {
		  // onCreateView can run again while this fragment keeps the previous view. The old view
		  // is detached from its parent first so it is not left attached twice.
		  ViewGroup parent = (ViewGroup) viewer.getParent();
		  if (parent != null) {
              parent.removeView(viewer);
          }
        }

        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        viewer = (FrameLayout) inflater.inflate(R.layout.reviewlesson_addvideo_fragment, container, false);

        RelativeLayout top = (RelativeLayout) viewer.findViewById(R.id.top_menu);
        // The top bar holding Add and Cancel is hidden by default and shown only when the API
        // level is below 11.
        top.setVisibility(View.GONE);
     	if (Build.VERSION.SDK_INT < 11) {
            top.setVisibility(View.VISIBLE);
     	}

     	addButton = (Button) viewer.findViewById(R.id.add);
     	addButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

                // Number of rows in the list
                int cntChoice = getListView().getCount();

                Log.d("V1", "" + cntChoice);

                // Get Checked Items
                SparseBooleanArray sparseBooleanArray = getListView().getCheckedItemPositions();

                // Every position from 0 to count-1 is visited. SparseBooleanArray.get returns
                // false both for rows never touched and for rows checked and then unchecked, so
                // only rows currently checked are copied.
                for(int i = 0; i < cntChoice; i++){
                    if(sparseBooleanArray.get(i)){
                        adapter.getCursor().moveToPosition(i);
                        // The Date column holds epoch seconds as a decimal string. For example,
                        // "1400000000" becomes 1,400,000,000,000 ms. Integer.parseInt throws
                        // NumberFormatException for non-numeric text or for values above
                        // 2147483647.
                        long datestamp = TimeUnit.MILLISECONDS.convert(Integer.parseInt(adapter.getCursor().getString(adapter.getCursor().getColumnIndexOrThrow("Date"))), TimeUnit.SECONDS);
                        // listDates receives this formatted text rather than the raw seconds, so
                        // the host gets a display-ready date.
                        String dateString = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", datestamp);

                        listTitles.add(adapter.getCursor().getString(adapter.getCursor().getColumnIndexOrThrow("Description")));
                        listDates.add(dateString);
                        listURLs.add(adapter.getCursor().getString(adapter.getCursor().getColumnIndexOrThrow("Path")));
                        listThumbs.add(adapter.getCursor().getString(adapter.getCursor().getColumnIndexOrThrow("Thumb")));
                    }
                }

                // This uses the list-based overload, and the listener is called before finish() so
                // the host receives the selection first.
                addedListener.onAdded(listTitles, listDates, listURLs, listThumbs);
	            // Close Fragment
                getActivity().finish();

                // Slide ReviewLesson back in
	            getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	        }	     
    	 }); 
     	
     	// Cancel closes the screen without calling the listener, so the host is told of no
     	// selection at all.
     	cancelButton = (Button) viewer.findViewById(R.id.cancel);
     	cancelButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	
	        	// Close Fragment
	        	getActivity().finish();
	            // Slide ReviewLesson back in
	            getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);

	        }	     
    	 }); 
     	
        return viewer; 
     	
    }

   
    //------ Implements LOADER methods ---------------------------------------
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // With the default ids the URI ends in "/fetch_wrapup_drills/0/0". The CursorLoader passes
        // no projection, selection or sort order, so the provider decides rows, columns and order.
        // The adapter and the Add handler need the Description, Date, AcademyID, Thumb and Path
        // columns.
        Uri baseUri;

        // Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        baseUri =   Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_wrapup_drills/" + Login_String + "/" + Login_String2);

        return new CursorLoader(getActivity(), baseUri, null, null, null, null);
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
        adapter.swapCursor(data);
    }

    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.  We need to make sure we are no
        // longer using it.
        adapter.swapCursor(null);
    }

    // Download remote files
    private class CreateThumbnail extends AsyncTask<String, Integer, String> {
        @Override
        protected String doInBackground(String... strings)  {

            if (hasActiveInternetConnection(getActivity())) {
                String image_URL = "http://media.example/SwingStore/"+strings[1];

                Log.d("V1", image_URL);

                if ( image_URL != null) {

                    // Get online Bitmap
                    URL urlz = null;
                    try {
                        urlz = new URL(image_URL);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                    Bitmap bitmap = null;

                    try {
                        bitmap = null;
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inSampleSize = 1;
                        options.inPurgeable = true;
                        bitmap = BitmapFactory.decodeStream(urlz.openStream(), null, options);
                        // If no Bitmap decoded, this will cause an error in next step
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        // Online thumb doesn't exist

                        // create default
                        try {
                            BitmapFactory.Options options2 = new BitmapFactory.Options();
                            options2.inSampleSize = 1;
                            options2.inPurgeable = true;
                            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon, options2);
                        } catch (Exception ee) {
                            // Nothing
                        }

                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Now, write it to the drive
                    try {
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(strings[0])));
                    } catch (FileNotFoundException f) {
                        f.printStackTrace();
                    } catch (NullPointerException n) {
                        n.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Recycle bitmap to free up memory
                    try {
                        bitmap.recycle();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                myCounter--;

            } // end if on INTERNET connection

            return strings[0];

        } // end doInBackground

        protected void onPostExecute(String result) {

            if (myCounter == 0) {
                try {
                    getLoaderManager().restartLoader(0, null, ReviewLessonFragment_AddVideo.this);
                } catch (Exception e) {
                    // something is going on with swapping Cursor - so just do nothing
                }
            }

        } // end onPostExecute

    } // end CreateThumbnail task class

    // ---- Views ----------------------------------------------
    static class ViewHolder {
        /**
         * text shows the combined description, date and academy. text2 and text3 show the date and
         * the academy on their own.
         */
        TextView text;
        TextView text2;
        TextView text3;
        ImageView icon;
    }


    // ================================================ ADAPTER
    private static class EfficientAdapter extends CursorAdapter {
        /**
         * Cached from the context given to the constructor and used for every row newView
         * inflates.
         */
        private final LayoutInflater mInflater;

        public EfficientAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
            mInflater = LayoutInflater.from(context);
            d = new DrawableBackgroundDownloader();

        }

        /**
         * Relies on the ViewHolder that newView stored as the view's tag.
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder viewCache = (ViewHolder) view.getTag();

            // We fill in our View with the info from our CURSOR
            int iCOL_DESCRIPTION = cursor.getColumnIndex("Description");
            int iCOL_DATE = cursor.getColumnIndex("Date");
            int iCOL_ACADEMYID = cursor.getColumnIndex("AcademyID");
            int iCOL_THUMB = cursor.getColumnIndex("Thumb");
            int iCOL_PATH = cursor.getColumnIndex("Path");

            String _desc = cursor.getString(iCOL_DESCRIPTION);
            String _date = cursor.getString(iCOL_DATE);
            String _academy = cursor.getString(iCOL_ACADEMYID);
            String _thumb = cursor.getString(iCOL_THUMB);
            String _path = cursor.getString(iCOL_PATH);

            String root = "";
            // A path starting with "/v1golf" is treated as relative to the storage directory.
            if (_thumb.startsWith("/v1golf")) {
                root = myDirectory + _thumb;
            } else {
                String delims = "/v1golf/";
                String[] separated = _thumb.split(delims);
                if (separated.length > 1) {
                    root = myDirectory + "/v1golf/" + separated[1];
                } else {
                    root = myDirectory + _thumb;
                }
            }

            // Date is read the same way as in the Add handler: seconds parsed as an int, converted
            // to milliseconds, then formatted in SHORT style by CustomDateFormatter.
            long datestamp = TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS);
            String niceDateStr = new CustomDateFormatter(datestamp, CustomDateFormatter.timeFormatType.SHORT).format();

            // Thumbnails are cached on disk but not in memory, and icon_x is shown if a download
            // fails.
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).showImageOnFail(R.drawable.icon_x).build();
            // The image URL comes from the Path column with its last three characters replaced by
            // "jpg". For example, "drills/abc.mp4" maps to ".../SwingStore/drills/abc.jpg". A Path
            // shorter than three characters makes substring throw StringIndexOutOfBoundsException.
            ImageLoader.getInstance().displayImage("http://media.example/SwingStore/"+_path.substring(0,_path.length()-3)+"jpg", viewCache.icon, options);

            // The same date and academy appear both in the combined two-line text and in text2 and
            // text3. The row layout decides which of these views are visible.
            viewCache.text.setText(_desc+"\n"+niceDateStr+" - "+_academy);
            viewCache.text2.setText(niceDateStr);
            viewCache.text3.setText(_academy);

        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {

            final View view = mInflater.inflate(R.layout.custom_row_view_check, parent, false);

            ViewHolder viewCache = new ViewHolder();

            viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
            viewCache.text = (TextView) view.findViewById(android.R.id.text1);
            viewCache.text2 = (TextView) view.findViewById(android.R.id.text2);
            viewCache.text3 = (TextView) view.findViewById(R.id.text3);
            // Storing the holder as the tag lets bindView reuse the looked-up child views instead
            // of calling findViewById on every bind.
            view.setTag(viewCache);

            bindView(view, context, cursor);

            return view;
        }

    } // END ADAPTER

    public void onPause(){
        super.onPause();
        
        // System.gc only asks the runtime to collect garbage; it does not guarantee that memory is
        // freed before the fragment resumes.
        System.gc();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // me is cleared only if it still points to this instance, so a newer instance's reference
        // is not wiped when an older one is destroyed.
        if (me == this) {
            me = null;
        }
    }
    
    @Override     
     public void onAttach(Activity activity) {
         super.onAttach(activity);
         try {
        	 // The host activity must implement OnAddedListener. Otherwise the cast fails and is
        	 // rethrown with a message naming the activity.
        	 addedListener = (OnAddedListener) activity;
         } catch (ClassCastException e) {
             throw new ClassCastException(activity.toString() + " must implement OnAddedListener");
         }
     }
    
	/**
	 * Two overloads exist: one for a single swing and one for parallel lists. Only the list
	 * overload is called in this class.
	 */
	public interface OnAddedListener {
		// To communicate with the host Activity
		public void onAdded(String swingTitle, String swingDate, String swingVideoPath, String swingThumbPath);
        public void onAdded(ArrayList<String> listTitles, ArrayList<String> listDates, ArrayList<String> listURLs, ArrayList<String> listThumbs);
	}

}
