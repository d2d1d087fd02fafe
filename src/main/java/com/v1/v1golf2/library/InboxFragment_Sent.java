/*
 * Lists the rows returned by the fetch_sent_instructor query of the app's content provider, with a
 * name, description, sent date, academy/sport and thumbnail for each. onCreate copies the stored
 * user IDs into static fields. onActivityCreated attaches an empty EfficientAdapter and starts
 * loader 2. onCreateLoader bakes Login_String2 into the query URI, so onResume and refreshLoader
 * restart the loader to apply a changed ID. onLoadFinished swaps the result into the adapter and
 * replaces the progress view with the list. A tapped row's SwingID and AcademyID go to the hosting
 * activity, which must implement OnInboxSelectedListener.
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
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

public class InboxFragment_Sent extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Static fields shared across all instances of this fragment. Login_String2 forms the final
	 * segment of the query URI.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";
	String statusID;
	FragmentManager fm;
	EfficientAdapter mAdapter;
	/**
	 * Reassigned on each onCreate to the newest instance.
	 */
	static InboxFragment_Sent me;
	static String myDirectory = "";
	static int myCounter = 0;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private V1GolfLib application;
	SwipeRefreshLayout pullToRefreshView;
	private FrameLayout viewer = null;
	Boolean dialogFlag = true;;
	/**
	 * One downloader is shared by every row, and each new EfficientAdapter replaces it.
	 */
	static private DrawableBackgroundDownloader d;
	String mCurFilter;
	Boolean mDualPane, paidFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		me = this;
		// The application must be a V1GolfLib, or this cast throws ClassCastException.
		application = (V1GolfLib) getActivity().getApplication();
		myDirectory = application.getStorageDirectory();
		app_preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
		// Without a stored value the ID is "0", so the query URI ends in /0.
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
	
	}

	/**
	 * Loader 2 must be restarted, not initialised again, because its URI was fixed when it was
	 * created and only a new loader sees the current Login_String2.
	 */
	public void refreshLoader(){
		getLoaderManager().restartLoader(2, null, this);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewer = (FrameLayout) inflater.inflate(R.layout.list_view4, container,
				false);
		return viewer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Single choice mode lets the click handler mark exactly one row as checked.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		mAdapter = new EfficientAdapter(getActivity(), null,
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		setListAdapter(mAdapter);
		registerForContextMenu(getListView());
		// initLoader keeps an existing loader 2 if one exists, and results come back through
		// onLoadFinished.
		getLoaderManager().initLoader(2, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The cursor is moved to the tapped row before reading. getColumnIndexOrThrow throws if
		// SwingID or AcademyID is missing.
		mAdapter.getCursor().moveToPosition(position);
		// The last argument is always the constant 4, not the clicked position.
		InboxFragment_Sent.this.inboxSelectedListener.onInboxSelected(
				mAdapter.getCursor().getString(
								mAdapter.getCursor().getColumnIndexOrThrow(
										"SwingID")),
						mAdapter.getCursor().getString(
								mAdapter.getCursor().getColumnIndexOrThrow(
										"AcademyID")), 4);
		getListView().setItemChecked(position, true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-reading on resume lets a login change made while paused reach the restarted loader.
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// A failed restart is only printed, and the direct query below still runs.
		try {
			getLoaderManager().restartLoader(2, null, this);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Query the sent items once directly; the result is only counted and closed
		CursorLoader loader = new CursorLoader(getActivity(), Uri.parse("content://"
				+ getActivity().getPackageName() + ".library.db/fetch_sent_instructor/"
				+ Login_String2), null, null, null, null);
		// loadInBackground performs the query synchronously on the calling thread, here the UI
		// thread.
		Cursor c = loader.loadInBackground();
		if (c != null) {
			c.getCount();
			c.close();
		}
	}

	public interface OnInboxSelectedListener {
		public void onInboxSelected(String swingid, String academyID,
				Integer position);
	}

	private OnInboxSelectedListener inboxSelectedListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// onAttach runs before onCreate, so the listener exists before any click. A host
			// without the interface is rejected with a ClassCastException.
			inboxSelectedListener = (OnInboxSelectedListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnLockerSelectedListener");
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// With Login_String2 "42" the URI ends in fetch_sent_instructor/42. The null projection,
		// selection and sort order leave the columns and ordering to the provider.
		return new CursorLoader(getActivity(), Uri.parse("content://"
				+ getActivity().getPackageName() + ".library.db/fetch_sent_instructor/"
				+ Login_String2), null, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> arg0, Cursor arg1) {
		// swapCursor returns the old cursor unclosed, because closing it is the loader's job.
		mAdapter.swapCursor(arg1);
		LinearLayout mProgress = (LinearLayout) viewer
				.findViewById(R.id.progressContainer);
		RelativeLayout mList = (RelativeLayout) viewer
				.findViewById(R.id.tab_layout);
		// Runs on every load, so the list stays shown after each restart.
		mProgress.setVisibility(View.GONE);
		mList.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
		// Releases the adapter's reference before the loader closes the cursor.
		mAdapter.swapCursor(null);
	}

	/**
	 * Caches a row's child views so that bindView reaches them via the view's tag instead of
	 * searching the layout.
	 */
	static class ViewHolder {
		ImageView icon;
		TextView text;
		TextView text2;
		TextView academy;
		TextView swingid;
	}

	/**
	 * Static, so it keeps no reference to the fragment. It uses the outer class's static
	 * myDirectory and d.
	 */
	private static class EfficientAdapter extends CursorAdapter {
		private final LayoutInflater mInflater;

		public EfficientAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			mInflater = LayoutInflater.from(context);
			// Each construction overwrites the static downloader that all rows use.
			d = new DrawableBackgroundDownloader();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			// Missing columns yield index -1, and the lookups repeat on every bind.
			View rowView = view;
			ViewHolder viewCache = (ViewHolder) rowView.getTag();
			int indexFirst = cursor.getColumnIndex("FirstName");
			int indexLast = cursor.getColumnIndex("LastName");
			int indexDesc = cursor.getColumnIndex("Description");
			int indexAccepted = cursor
					.getColumnIndex("DateSent");
			int indexSwingid = cursor
					.getColumnIndex("SwingID");
			int indexAcademy = cursor
					.getColumnIndex("AcademyID");
			int indexSport = cursor
					.getColumnIndex("SportID");
			int indexThumb = cursor
					.getColumnIndex("Thumb");
			int indexID = cursor
					.getColumnIndex("_id");
			int indexVideoPath = cursor
                    .getColumnIndex("Path");

			// Any exception is caught at the end, and the row is then cleared so it shows nothing
			// left over from the recycled row.
			try {
				String mFirstName = cursor.getString(indexFirst);
				String mLastName = cursor.getString(indexLast);
				String mDescription = cursor.getString(indexDesc);
				// DateSent is read as whole seconds into an int.
				int mStatusID = cursor.getInt(indexAccepted);
				String mSwingID = cursor.getString(indexSwingid);
				String mAcademyID = cursor.getString(indexAcademy);
				String mSportID = cursor.getString(indexSport);
				String mThumb = cursor.getString(indexThumb);
				int mID = cursor.getInt(indexID);
				String mVideoPath = cursor.getString(indexVideoPath);
				// Resolve the stored thumbnail path below the storage directory
				String mThumbStorage = "";
				// With myDirectory "/s": "/v1golf/t/a.jpg" gives "/s/v1golf/t/a.jpg".
				// "/x/v1golf/t/a.jpg" keeps the part after "/v1golf/" and also gives
				// "/s/v1golf/t/a.jpg". "/t/a.jpg" gives "/s/t/a.jpg". A null Thumb throws, and the
				// row is blanked.
				if(mThumb.startsWith("/v1golf")){
					mThumbStorage = myDirectory+mThumb;
				}else{
						String[] separated = mThumb.split("/v1golf/");
						if(separated.length>1){
								mThumbStorage = myDirectory+"/v1golf/"+separated[1];
						}else{
								mThumbStorage = myDirectory+mThumb;
						}
				}
				// For example, 90 seconds becomes 90,000 milliseconds, the unit
				// CustomDateFormatter expects.
				Long dateTime = TimeUnit.MILLISECONDS.convert(mStatusID,
						TimeUnit.SECONDS);
				CustomDateFormatter myDate = new CustomDateFormatter(dateTime,
						CustomDateFormatter.timeFormatType.SHORT);
				String dateString = myDate.format();
				// An existing thumbnail file is loaded straight away. Otherwise one is generated
				// from the video first.
				if (new File(mThumbStorage).exists()) {
					try {
						// An OutOfMemoryError here is swallowed, and the icon keeps whatever it
						// showed.
						d.loadDrawable(mThumbStorage, viewCache.icon, null);
					} catch (OutOfMemoryError e) {

					}
				} else {
					DisplayImageOptions options = new DisplayImageOptions.Builder()
							.cacheOnDisk(true).cacheInMemory(false)
							.resetViewBeforeLoading(true)
							.build();
					
					// No thumbnail on disk yet: create one from the video
					try {
						 // The video path is myDirectory + "/v1golf/Android/data/" + package name
						 // + "/files/" + the Path column.
						 Bitmap bThumb = ThumbnailUtils.createVideoThumbnail(
								myDirectory+"/v1golf/Android/data/"+context.getPackageName()+"/files/"+mVideoPath,
                                 MediaStore.Video.Thumbnails.MINI_KIND);
						// An open failure, for example a missing folder, is caught and logged
						// below. So is a null bitmap, which makes compress throw.
						FileOutputStream thumbOut = new FileOutputStream(new File(mThumbStorage));
						try {
							// The thumbnail is written as a JPEG at quality 75.
							bThumb.compress(Bitmap.CompressFormat.JPEG, 75,
									thumbOut);
						} finally {
							// The stream is closed even when compress throws.
							thumbOut.close();
						}
						// Releases the bitmap's pixel memory after the file is written.
						bThumb.recycle();

					} catch (OutOfMemoryError e) {
						Log.d("V1", "out of memory - capture thumb");
						e.printStackTrace();
					} catch (Exception e) {
						Log.d("V1", "other exception - capture thumb");
						e.printStackTrace();
					}
					try {
						// The load is tried whatever the outcome of generation, using the file as
						// it now stands.
						d.loadDrawable(mThumbStorage, viewCache.icon, null);
					} catch (OutOfMemoryError e) {

					}
				}
				viewCache.text2.setText(mDescription + "\n" + dateString);
				// The "unassigned" label appears only when both names are null.
				if (mFirstName == null && mLastName == null) {
					viewCache.text.setText(context
							.getString(R.string.v1pro_unassigned));
				} else {
					viewCache.text.setText(mFirstName + " " + mLastName);
				}
				// AcademyID " 7 " with SportID "2" shows as "7/2". A null AcademyID throws and
				// blanks the row.
				viewCache.academy.setText(mAcademyID.trim() + "/"
						+ mSportID);

			} catch (Exception e) {
				// Clearing every field keeps a recycled row from showing its previous item.
				e.printStackTrace();
				viewCache.text.setText("");
				viewCache.text2.setText("");
				viewCache.academy.setText("");
				viewCache.icon.setImageDrawable(null);
			}
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View view = mInflater.inflate(R.layout.locker_item, parent, false);
			ViewHolder viewCache = new ViewHolder();
			viewCache.icon = (ImageView) view.findViewById(R.id.icon2);
			viewCache.text = (TextView) view.findViewById(R.id.firstLine);
			viewCache.text2 = (TextView) view.findViewById(R.id.secondLine);
			viewCache.academy = (TextView) view.findViewById(R.id.academy);
			viewCache.swingid = (TextView) view.findViewById(R.id.swingid);
			// bindView reads the holder from the tag, so the tag is set before bindView is called.
			view.setTag(viewCache);
			bindView(view, context, cursor);
			return view;
		}
	}

}
