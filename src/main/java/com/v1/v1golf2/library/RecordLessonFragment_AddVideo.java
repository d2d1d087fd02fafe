/*
 * Lists the signed-in user's lesson videos and hands the one the user taps back to the host
 * activity. onCreate reads the two login IDs from default preferences, attaches a cursor adapter
 * with no cursor yet and starts loader 0. That loader's CursorLoader queries the app's own content
 * provider with both IDs in the URI path, and onLoadFinished and onLoaderReset swap the result in
 * and out of the adapter. Each row's thumbnail comes from an existing local file, a frame taken
 * from the local video, or a remote image, chosen by the row's swing type. A tap sends the row's
 * Path column to the activity, which onAttach requires to implement OnAddedListener.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateFormat;
import android.util.Log;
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
import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

public class RecordLessonFragment_AddVideo extends BaseListFragment implements
LoaderManager.LoaderCallbacks<Cursor> {
	private OnAddedListener addedListener;
	private Button addButton,cancelButton;
	/**
	 * Static so the static adapter class can reach it; every new EfficientAdapter replaces it with
	 * a fresh downloader.
	 */
	private static DrawableBackgroundDownloader d;
	private V1GolfLib application;
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;
	static ColorStateList csl;
	private FrameLayout viewer = null;
	/**
	 * Static holders for the login IDs read in onCreate and placed in the loader URI; "0" is the
	 * value used when no user is stored.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";
    /**
     * Storage root put in front of thumbnail paths in bindView; static because the static adapter
     * reads it.
     */
    static String myDirectory = "";
    EfficientAdapter adapter;
    String mCurFilter;
    Boolean mDualPane,paidFlag;
    static int myCounter = 0;
	ArrayList<String> listTitles,listDates,listURLs;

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
		
        listTitles = new ArrayList<String>();
		listDates = new ArrayList<String>();
		listURLs = new ArrayList<String>();

        // The adapter starts without a cursor and the loader supplies one; the observer flag makes
        // the adapter react when the cursor's content changes.
        adapter = new EfficientAdapter(getActivity(),null,CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        setListAdapter(adapter);

        // Must come after setListAdapter, because onLoadFinished calls adapter.swapCursor on this
        // adapter.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onViewCreated (View view, Bundle savedInstanceState) {
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        super.onViewCreated(view,savedInstanceState);
    }

 
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
    	 
    	 // The root view is kept in a field, so a previous copy still attached to a parent is
    	 // detached before a new one is inflated.
    	 if (viewer != null) {
			 ViewGroup parent = (ViewGroup) viewer.getParent();
			 if (parent != null)
				 parent.removeView(viewer);
		 }
		 viewer = (FrameLayout) inflater.inflate(R.layout.recordlesson_addvideo_fragment, container, false);
		 
		 /* remove top bar for HC and above */
		 RelativeLayout top = (RelativeLayout) viewer.findViewById(R.id.top_menu);
		 // The bar is hidden by default and shown again only on API levels below 11.
		 top.setVisibility(View.GONE);
		 if (android.os.Build.VERSION.SDK_INT < 11) {
			 top.setVisibility(View.VISIBLE);
		 }

		addButton = (Button) viewer.findViewById(R.id.add);
		// There is no add step; choosing a row in onListItemClick is what adds the video.
		addButton.setVisibility(View.GONE);

		 cancelButton = (Button) viewer.findViewById(R.id.cancel);
		 cancelButton.setOnClickListener(new View.OnClickListener() {
			 public void onClick(View v) {
				 getActivity().finish();
				 getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
			 }
		 });

		 return viewer;
 	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Log.d("V1","Login_STring = "+Login_String);
		Log.d("V1","Login_STring2 = "+Login_String2);
		// The user IDs form the last two path segments, so IDs "42" and "0" give
		// .../fetch_lesson_videos/42/0.
		return new CursorLoader(getActivity(),
								Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_lesson_videos/"+Login_String+"/"+Login_String2),
								null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		adapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // The shared cursor must be moved to the tapped row before Path is read; addedListener was
        // set in onAttach.
        adapter.getCursor().moveToPosition(position);
        addedListener.onAdded(adapter.getCursor().getString(adapter.getCursor().getColumnIndexOrThrow("Path")));
    }
    
	/**
	 * Host-activity contract; videoUri receives the raw Path column value of the chosen row.
	 */
	public interface OnAddedListener {
	    public void onAdded(String videoUri);
	}
	
	@Override
	public void onPause() {
	super.onPause();
	System.gc();
	}
	
	private static class EfficientAdapter extends CursorAdapter {
	    private final LayoutInflater mInflater;

	    public EfficientAdapter(Context context, Cursor c, int flags) {
            super(context, c, flags);
	        mInflater = LayoutInflater.from(context);
	    	d = new DrawableBackgroundDownloader();
	    }

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
            View rowView = view;

            // The holder was attached as the tag in newView, which must happen before bindView
            // runs.
            ViewHolder viewCache = (ViewHolder) rowView.getTag();

            int id0 = cursor.getColumnIndex("Path");
            int id = cursor.getColumnIndex("SwingID");
            int id3 = cursor.getColumnIndex("Description");
            int id4 = cursor.getColumnIndex("Date");
            int id5 = cursor.getColumnIndex("Thumb");
            int id6 = cursor.getColumnIndex("SwingType");
            int id7 = cursor.getColumnIndex("AcademyID");
            int id9 = cursor.getColumnIndex("StoreID");
            int id10 = cursor.getColumnIndex("Orientation");

            String _path = cursor.getString(id0);
            // Swaps the last three characters of the video path for "jpg", so "clips/123.mp4"
            // becomes "clips/123.jpg"; used only for the store image URL.
            String _thumb_path = _path.substring(0,_path.length()-3) + "jpg";
            String _swingid = cursor.getString(id);
            String _og_desc = cursor.getString(id3);
            String _date = cursor.getString(id4);
            String _thumb = cursor.getString(id5);
            int _type = cursor.getInt(id6);
            String[] separated;

            // Re-roots the thumbnail under the storage root: a path starting with "/v1golf" is
            // prefixed directly, a path containing "/v1golf/" keeps only the segment after it,
            // e.g. "/old/root/v1golf/a.jpg" becomes myDirectory + "/v1golf/a.jpg", and anything
            // else is simply prefixed.
            if (_thumb.substring(0, 7).equals("/v1golf")) {
                _thumb = myDirectory + _thumb;
            } else {
                separated = _thumb.split("/v1golf/");
                if (separated.length > 1) {
                    _thumb = myDirectory + "/v1golf/" + separated[1];
                } else {
                    _thumb = myDirectory + _thumb;
                }
            }
            String _academy =   cursor.getString(id7);
            cursor.getString(id9);
            int _orient = cursor.getInt(id10);
            String _desc = _og_desc;

            /* check if thumb is a local path or a url string */

            if (!_thumb.startsWith(myDirectory)) {
            if(_thumb.substring(0,7).equals("/v1golf")) {
                _thumb = myDirectory + _thumb;
            } else {
                separated = _thumb.split("/v1golf/");
                if(separated.length > 1) {
                    _thumb = myDirectory + "/v1golf/" + separated[1];
                } else {
                    _thumb = myDirectory + _thumb;
                }


            }
            }

            // The Date column holds seconds since the epoch, converted to milliseconds for
            // DateFormat, e.g. "1000" becomes 1,000,000 ms; parseInt throws on text that is not an
            // integer.
            String dateString = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(_date), TimeUnit.SECONDS));

            /* get thumbnail */
            /* check if file exists */

            if (!new File(_thumb).exists()) {

                // These options apply only to the remote loads below: cache on disk but not in
                // memory, and clear the view first so a reused row does not show its previous
                // image while loading.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cacheOnDisk(true)
                        .cacheInMemory(false)
                        .resetViewBeforeLoading(true)
                        .build();

                // Types 2 and 7 are local videos: a mini thumbnail is taken from the video file
                // under the app's files folder, saved as a JPEG at quality 75 to the thumbnail
                // path, rotated by the row's orientation, then displayed. Failures are only
                // logged, and the display is still attempted.
                if(_type == 2 || _type == 7) {

                    try {
                        Bitmap b = ThumbnailUtils.createVideoThumbnail(myDirectory + "/v1golf/Android/data/" + context.getPackageName() + "/files/" + _path,
                                MediaStore.Video.Thumbnails.MINI_KIND);

                        FileOutputStream out = new FileOutputStream(new File(_thumb));
                        try {
                            b.compress(Bitmap.CompressFormat.JPEG, 75, out);
                        } finally {
                            out.close();
                        }
                        // The bitmap is recycled only after it has been written, which frees its
                        // memory.
                        b.recycle();

                        // The rotation works on the saved JPEG, so it must follow the write and
                        // close above.
                        Utils.rotateThumb(_orient,_thumb);

                    } catch (OutOfMemoryError x) {
                            Log.d("V1","out of memory - capture thumb");
                            x.printStackTrace();
                    } catch (Exception y) {
                        Log.d("V1","other exception - capture thumb");
                        y.printStackTrace();
                    }

                    try {
                        // An OutOfMemoryError while decoding is ignored, and the icon keeps
                        // whatever it showed before.
                        d.loadDrawable(_thumb, viewCache.icon, null);
                    } catch (OutOfMemoryError e) {

                    }

                } else if(_type == 4 || _type == 10) {

                    // Types 4 and 10 fetch the store image named by _thumb_path; every other type
                    // falls through to the web service, which is keyed by academy and swing ID.
                    ImageLoader.getInstance().displayImage("http://www.swingcoach.example/SwingStore/" + _thumb_path, viewCache.icon, options);

                } else {
                    /* webservice */

                    ImageLoader.getInstance().displayImage("https://secure.swingcoach.example/android/thumb_swingid3.asp?AcademyID=" + _academy + "&SwingID=" + _swingid + "&Status=0", viewCache.icon, options);
                }

            } else {
                try {
                    // The thumbnail file already exists on disk, so it is loaded directly without
                    // touching the network.
                    d.loadDrawable(_thumb, viewCache.icon, null);
                } catch(OutOfMemoryError e) {

                }
            }

            viewCache.text.setText(_desc);
            viewCache.text2.setText(dateString);
            viewCache.academy.setVisibility(View.INVISIBLE);

        }


        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = mInflater.inflate(R.layout.locker_item, parent, false);

            // Creates a ViewHolder and store references to the child views
            // we want to bind data to.
            ViewHolder viewCache = new ViewHolder();
            viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
            viewCache.text = (TextView) view.findViewById(R.id.firstLine);
            viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
            viewCache.academy = (TextView) view.findViewById(R.id.academy);

            // The tag must be set before the bindView call below, because bindView reads the
            // holder through getTag.
            view.setTag(viewCache);

            bindView(view, context, cursor);

            return view;
        }

    }

    static class ViewHolder {
	 	ImageView icon;
		TextView text,text2,academy;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host that does not implement the listener fails here with a clearer message,
            // rather than later on the first tap.
            addedListener = (OnAddedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+ " must implement OnAddedListener");
        }
    }
	
} // end of RecordLessonFragment_AddVideo
