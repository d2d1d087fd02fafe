/*
 * Shows a list of drill videos read from a local content provider and can rebuild that list from a
 * remote XML feed. A CursorLoader whose URI carries the current search text and sort index feeds
 * EfficientAdapter. The adapter draws section headers, a date or store title, and a remote
 * thumbnail for each row. SelectDataTask deletes the stored drill rows, downloads and parses the
 * feed, inserts one row per qualifying record, and restarts the loader to show the result.
 * onCreate must fill the static storage directory and colour list before any row is bound, and the
 * static me reference lets the static adapter reach the activity and strings.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.format.DateFormat;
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
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DrillsFragment extends BaseListFragment implements
		LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Root layout inflated in onCreateView; the click, loader and refresh code find the progress
	 * container and list layout through it.
	 */
	private FrameLayout viewer = null;

	EfficientAdapter mAdapter;
	/**
	 * Filled while SelectDataTask parses a record and cleared after each record and at the start
	 * of each download.
	 */
	String currentSwingID = "";
	String currentStatusID = "";
	int visibleHolder = 1;
	Boolean dialogFlag = true;
	Boolean mDualPane;
	String mCurFilter;
	/**
	 * Path segment of the loader URI, swapped in by searchDrills; every query uses the value
	 * current at the moment the loader is created or restarted.
	 */
	public String searchString = "$";
	
	private V1GolfLib application;
	/**
	 * Last created instance; the static adapter uses it to reach the activity for store lookups
	 * and to load header strings.
	 */
	static DrillsFragment me;
	/**
	 * Reference to the running refresh task; onStop cancels it only while it is non-null, and
	 * onPostExecute clears it.
	 */
	static SelectDataTask SelectDataTask;
	static String Login_String = "0";
	static String Login_String2 = "0";
	/**
	 * Storage root that is prefixed to relative thumbnail and drill file paths.
	 */
	static String myDirectory = "";
	SwipeRefreshLayout pullToRefreshView;
	/**
	 * Index 0 to 3 of the option picked in sortMe; it is saved as Drills_Sort and forms the last
	 * segment of the loader URI.
	 */
	private int drills_sort;

	Boolean paidFlag;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	FragmentManager fm;
	String statusID;

	static String _lastswingid = "";
	/**
	 * Colour list for the date line of rows not yet downloaded; it stays unset if parsing the
	 * colour resource fails.
	 */
	static ColorStateList csl;
	/**
	 * Count that CreateThumbnail decrements; the loader is restarted when it reaches zero after a
	 * thumbnail task.
	 */
	static int myCounter = 0;
	
    /**
     * Replaced each time an EfficientAdapter is built, and reset when the fragment is destroyed.
     */
    private static DrawableBackgroundDownloader downloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DrillsFragment.me = this;

		application = (V1GolfLib) getActivity().getApplication();
		myDirectory = application.getStorageDirectory();

		app_preferences = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		this.drills_sort = app_preferences.getInt("Drills_Sort", 0);

		try {
			XmlResourceParser xpp = getResources().getXml(R.color.list_time);
			DrillsFragment.csl = ColorStateList.createFromXml(getActivity()
					.getResources(), xpp);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// StatusID comes from saved state first and falls back to the launching intent's extras,
		// so it may stay null.
		statusID = (savedInstanceState == null) ? null
				: (String) savedInstanceState.getSerializable("StatusID");
		if (statusID == null) {
			Bundle extras = getActivity().getIntent().getExtras();
			statusID = (extras != null) ? extras.getString("StatusID") : null;
		}

		// Keeps this instance across configuration changes, so the fields and the task reference
		// survive a rotation.
		setRetainInstance(true);

		// Runs the drills query once, synchronously, with the starting search and sort values, and
		// closes the cursor after reading its count.
		Cursor mSwingsCursor = new CursorLoader(
				getActivity(),
				Uri.parse("content://" + getActivity().getPackageName()
						+ ".library.db/fetch_drills/" + searchString + "/"
						+ this.drills_sort), null, null, null, null)
				.loadInBackground();
		if (mSwingsCursor != null) {
			mSwingsCursor.getCount();
			mSwingsCursor.close();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        if ( downloader != null ) {
        	downloader.Reset();
        }
	}

	public void refreshMe() {
		// Replaces the static reference, so an earlier task still running is no longer reachable
		// for cancellation in onStop.
		SelectDataTask = new SelectDataTask();
		try {
			dialogFlag = true;
			// Thread-pool execution lets this task run alongside other AsyncTasks; any exception
			// thrown while starting it is ignored.
			SelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewer = (FrameLayout) inflater.inflate(R.layout.list_view3,
				container, false);

		return viewer;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		pullToRefreshView = (SwipeRefreshLayout) viewer.findViewById(R.id.pull_to_refresh_listview);		
		// Pull-to-refresh starts the same download as refreshMe; onPostExecute stops the spinner
		// afterwards.
		pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
	        @Override
	        public void onRefresh() {
	    		SelectDataTask = new SelectDataTask();
	    		try {
	    			dialogFlag = false;
	    			SelectDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		} catch (Exception e) {
	    		}
	        }
	    });

		// Built without a cursor, so cell states are allocated later, when onLoadFinished or
		// bindView first has a cursor.
		mAdapter = new EfficientAdapter(getActivity(), null, 2);
		setListAdapter(mAdapter);
		registerForContextMenu(getListView());
		// Loader id 0 is used by every later restart, so onCreateLoader always rebuilds the URI
		// from the current search and sort.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// Taps are ignored while there is no cursor, while it is closed, or while it is empty.
		if (mAdapter.getCursor() != null) {
			if ((!mAdapter.getCursor().isClosed())
					&& (mAdapter.getCursor().getCount() > 0)) {
				if (hasActiveInternetConnection(getActivity())) {
					LinearLayout mProgress = (LinearLayout) viewer
							.findViewById(R.id.progressContainer);
					RelativeLayout mList = (RelativeLayout) viewer
							.findViewById(R.id.tab_layout);

					// Shows the progress view in place of the list; onLoadFinished switches back
					// the next time the loader delivers.
					mProgress.setVisibility(View.VISIBLE);
					mList.setVisibility(View.GONE);

					try {
						// Moves the cursor to the tapped row before reading columns; if a column
						// is missing the exception is caught and no activity starts.
						mAdapter.getCursor().moveToPosition(position);
						Intent m = new Intent(getActivity(),
								DownloadEncodedVideo.class);
						m.putExtra(
								"Path",
								mAdapter.getCursor()
										.getString(
												mAdapter.getCursor()
														.getColumnIndexOrThrow(
																"Path")));
						m.putExtra(
								"SwingID",
								mAdapter.getCursor()
										.getString(
												mAdapter.getCursor()
														.getColumnIndexOrThrow(
																"SwingID")));
						m.putExtra(
								"Description",
								mAdapter.getCursor()
										.getString(
												mAdapter.getCursor()
														.getColumnIndexOrThrow(
																"Description")));
						m.putExtra(
								"AcademyID",
								mAdapter.getCursor()
										.getString(
												mAdapter.getCursor()
														.getColumnIndexOrThrow(
																"AcademyID")));
						// The player activity gets type 4, the same value stored as SwingType for
						// drill rows.
						m.putExtra("SwingType", 4); // 4 = drills

						startActivity(m);
					} catch (Exception e) {
					}

				} else {
					Log.d("V1", "drills fragment - has internet connection failed");
					
					Dialog net_error = new AlertDialog.Builder(getActivity())
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), null)
							.setMessage(getString(R.string.network_reconnect))
							.create();
					try {
						net_error.show();
					} catch (Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Offers four sort choices whose order matches drills_sort; picking the third stores 2, so the
	 * next URI ends in "/2".
	 */
	public void sortMe() {
		CharSequence[] sort_me = new CharSequence[] {
				getString(R.string.sort_alpha_a),
				getString(R.string.sort_alpha_d),
				getString(R.string.sort_date_a),
				getString(R.string.sort_date_d) };

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.sort));
		builder.setNegativeButton(getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		builder.setSingleChoiceItems(sort_me, this.drills_sort,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
						// The new index is written to the field and to preferences before the
						// restart, because onCreateLoader and onResume both read it.
						DrillsFragment.this.drills_sort = item;
						SharedPreferences.Editor editor = DrillsFragment.this.app_preferences
								.edit();
						editor.putInt("Drills_Sort", item);
						editor.commit();
						DrillsFragment.this.getLoaderManager().restartLoader(0,
								null, DrillsFragment.this);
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
		// Rereads the saved sort so that a change stored while paused applies to the restarted
		// query.
		this.drills_sort = app_preferences.getInt("Drills_Sort", 0);
		try {
			getLoaderManager().restartLoader(0, null, DrillsFragment.this);
		} catch (Exception e) {
		}
	}

	/**
	 * Restarting loader 0 makes onCreateLoader build a URI that carries the new search text.
	 */
	public void searchDrills(String mSearchString) {
		searchString = mSearchString;
		getLoaderManager().restartLoader(0, null, DrillsFragment.this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// One specific package name queries the fetch_drills2 path, and all others query
		// fetch_drills. For example, search "$" with sort 1 gives a URI ending in
		// fetch_drills/$/1.
		if (getActivity().getPackageName().equals("com.v1.rightviewpro")) {
			return new CursorLoader(getActivity(), Uri.parse("content://"
					+ getActivity().getPackageName() + ".library.db/fetch_drills2/"
					+ searchString + "/" + this.drills_sort), null, null, null,
					null);
		} else {
			return new CursorLoader(getActivity(), Uri.parse("content://"
					+ getActivity().getPackageName() + ".library.db/fetch_drills/"
					+ searchString + "/" + this.drills_sort), null, null, null,
					null);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// A task still referenced is treated as unfinished; it is cancelled and all drill rows are
		// deleted so a partial import does not remain.
		if (SelectDataTask != null) {
			SelectDataTask.cancel(true);
			getActivity()
					.getContentResolver()
					.delete(Uri.parse("content://"
							+ getActivity().getPackageName()
							+ ".library.db/delete_all_drill/"), null, null);
		}
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		try {
			// Cell states are reset before the swap because swapCursor does not go through the
			// changeCursor override, and separator states belong to row positions.
			mAdapter.mCellStates = data == null ? null : new int[data.getCount()];
			mAdapter.swapCursor(data);

			LinearLayout mProgress = (LinearLayout) viewer
					.findViewById(R.id.progressContainer);
			RelativeLayout mList = (RelativeLayout) viewer
					.findViewById(R.id.tab_layout);
			TextView mLoadingText = (TextView) viewer
					.findViewById(R.id.LoadingText);
			// Hides the loading text as well as the progress view, so both stay hidden after the
			// first load.
			mLoadingText.setVisibility(View.GONE);

			mProgress.setVisibility(View.GONE);
			mList.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the cursor so the adapter no longer reads from a closed one; cell states are left
		// as they are.
		mAdapter.swapCursor(null);
	}
	
	/**
	 * Rebuilds the local drill rows from the remote feed in the background and then reloads the
	 * list.
	 */
	private class SelectDataTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			// Without a connection nothing is deleted or downloaded, and an error dialog is posted
			// to the UI thread.
			if (hasActiveInternetConnection(getActivity())) {
				String currentTag = "";
				currentSwingID = "";
				currentStatusID = "";

				String currentPath = "";
				String currentDesc = "";
				Long currentDate = null;
				String currentAcademy = "";
				Boolean drillFlag = false;

				String currentThumb = "";
				String currentStoreID = "";

				String currentAcademyID = app_preferences.getString(
						"AcademyID", "");

				try {
					// Stored drill rows are deleted first, so the list holds only records from
					// this download, or whatever was inserted before a failure.
					getActivity()
							.getContentResolver()
							.delete(Uri.parse("content://"
									+ getActivity().getPackageName()
									+ ".library.db/delete_all_drill/"),
									null, null);

					// The request differs by package name: one package takes the sport and models
					// account from preferences, and the others take them from resources.
					URL url = null;
					if (getActivity().getPackageName().equals("com.v1.v1sports")) {
						String urlString = "https://secure.drillvault.example/android/xml_locker_md_new2.asp?App=sports&SportID="
								+ app_preferences.getString(
										"v1sports_SportID", "") + "&ModelsAccount="
								+ app_preferences.getString(
										"v1sports_SportID_AccountID", "")
								+ "&AcademyID="
								+ currentAcademyID
								+ "&PurchaseAccount=" + Login_String2;
						url = new URL(urlString);
					} else if (getActivity().getPackageName().equals(
							"com.v1.v1pro")) {
						String urlString = "https://secure.drillvault.example/android/xml_locker_md_new2.asp?App=pro&SportID="
								+ getString(R.string.sportID) + "&ModelsAccount="
								+ getString(R.string.models_account) + "&AcademyID="
								+ currentAcademyID + "&PurchaseAccount="
								+ Login_String2;
						url = new URL(urlString);
					} else {
						String urlString = "https://secure.drillvault.example/android/xml_locker_md_new2.asp?App=golf&SportID="
								+ getString(R.string.sportID) + "&ModelsAccount="
								+ getString(R.string.models_account) + "&AcademyID="
								+ currentAcademyID + "&PurchaseAccount="
								+ Login_String2;
						url = new URL(urlString);
					}

					/* Open a connection to that URL. */
					URLConnection ucon = url.openConnection();

					// A connect timeout of 3 seconds and a read timeout of 30 seconds lead to the
					// SocketTimeoutException handler below.
					ucon.setConnectTimeout(3000);
					ucon.setReadTimeout(30000);

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);
					ByteArrayBuffer baf = new ByteArrayBuffer(1024);
					int current = 0;
					String myString;
					try {
						// Reads the whole body one byte at a time into a growing buffer, because
						// the full text is parsed and also hashed afterwards.
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}

						// Convert the Bytes read to a String.
						myString = new String(baf.toByteArray());
					} finally {
						bis.close();
						is.close();
					}
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();

					xpp.setInput(new StringReader(myString));

					// A start tag records the tag name, text is assigned by that name, and the end
					// of a LockerRecord writes the record; the loop also stops on cancellation.
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT
							&& !isCancelled()) {
						if (!isCancelled()) {
							if (eventType == XmlPullParser.START_TAG) {
								currentTag = xpp.getName();
							} else if (eventType == XmlPullParser.TEXT) {
								if (currentTag.equals("SwingID")) {
									currentSwingID = xpp.getText();
								} else if (currentTag.equals("Path")) {
									currentPath = xpp.getText();
								} else if (currentTag.equals("Description")) {
									currentDesc = xpp.getText();
								} else if (currentTag.equals("StatusID")) {
									currentStatusID = xpp.getText();
								} else if (currentTag.equals("Instructor")) {
									String currentInstructor = xpp.getText();
									// Only records whose Instructor text equals this fixed value
									// set drillFlag, and records without it are never inserted.
									if (currentInstructor
											.equals("iPhone Models")) {
										drillFlag = true;
									}
								} else if (currentTag.equals("Date")) {
									// A non-numeric Date throws and ends the import in the generic
									// handler, keeping the rows inserted before it.
									currentDate = Long.parseLong(xpp.getText());
								} else if (currentTag.equals("Academy")) {
									currentAcademy = xpp.getText();
								} else if (currentTag.equals("StoreID")) {
									currentStoreID = xpp.getText();
								}
							} else if (eventType == XmlPullParser.END_TAG) {
								if ("LockerRecord".equals(xpp.getName())) {
									// Thumb is a relative path built from SwingID; bindView later
									// adds the storage root to it.
									currentThumb = "/v1golf/Android/data/"
											+ getActivity().getPackageName()
											+ "/files/" + currentSwingID
											+ "_drill.jpg";

									if (drillFlag) {
										// The local video name swaps the last three characters of
										// Path for "mp4", so "abc.mov" is checked as "abc.mp4"
										// under the storage root.
										File drillE = new File(myDirectory
												+ "/v1golf/Android/data/"
												+ getActivity()
														.getPackageName()
												+ "/files/"
												+ currentPath.substring(0,
														currentPath.length() - 3)
												+ "mp4");
										// If the local file exists the row is stored with
										// Downloaded_Flag 1 and then marked with Organize 4;
										// otherwise it is stored with Downloaded_Flag 0.
										if (drillE.exists()) {
											ContentValues initialValues = new ContentValues();
											initialValues.put("SwingID",
													currentSwingID);
											initialValues.put("Path",
													currentPath);
											initialValues.put(
													"Description",
													currentDesc);
											initialValues.put("StatusID",
													"0");
											initialValues.put(
													"InstructorName", "1");
											initialValues
													.put("Date", currentDate);
											initialValues.put("AcademyID",
													currentAcademy);
											initialValues.put("Thumb",
													currentThumb);
											initialValues.put("DeleteFlag",
													false);
											initialValues.put("Organize", 0);
											initialValues.put("SwingType", 4); // 4 = drills
											initialValues.put("AccountID",
													"0");
											initialValues.put(
													"AccountID_ISA", "0");
											initialValues
													.put("Downloaded_Flag", 1);
											initialValues
													.put("Orientation", 0);
											initialValues.put("StoreID",
													currentStoreID);
											getActivity()
													.getContentResolver()
													.insert(Uri
															.parse("content://"
																	+ getActivity()
																			.getPackageName()
																	+ ".library.db/create_video"),
															initialValues);

											// A second call through the update_swing_misc path,
											// keyed by SwingID, changes Organize from 0 to 4 on
											// the row just inserted.
											ContentValues args2 = new ContentValues();
											args2.put("Organize", 4);

											getActivity()
													.getContentResolver()
													.update(Uri
															.parse("content://"
																	+ getActivity()
																			.getPackageName()
																	+ ".library.db/update_swing_misc/"
																	+ currentSwingID),
															args2, null, null);

										} else {
											ContentValues initialValues = new ContentValues();
											initialValues.put("SwingID",
													currentSwingID);
											initialValues.put("Path",
													currentPath);
											initialValues.put(
													"Description",
													currentDesc);
											initialValues.put("StatusID",
													"0");
											initialValues.put(
													"InstructorName", "1");
											initialValues
													.put("Date", currentDate);
											initialValues.put("AcademyID",
													currentAcademy);
											initialValues.put("Thumb",
													currentThumb);
											initialValues.put("DeleteFlag",
													false);
											initialValues.put("Organize", 0);
											initialValues.put("SwingType", 4); // 4 = drills
											initialValues.put("AccountID",
													"0");
											initialValues.put(
													"AccountID_ISA", "0");
											initialValues
													.put("Downloaded_Flag",
															0);
											initialValues
													.put("Orientation", 0);
											initialValues.put("StoreID",
													currentStoreID);
											getActivity()
													.getContentResolver()
													.insert(Uri
															.parse("content://"
																	+ getActivity()
																			.getPackageName()
																	+ ".library.db/create_video"),
															initialValues);
										}
									}

									// Clears all per-record values so fields missing from the next
									// record do not inherit this record's values; currentTag is
									// kept.
									currentSwingID = "";
									currentPath = "";
									currentDesc = "";
									currentStatusID = "";
									currentDate = null;
									currentAcademy = "";
									drillFlag = false;
									currentThumb = "";
									currentStoreID = "";
								}
							}
							eventType = xpp.next();
						} else {
							// Reached only if cancellation happens between the loop test and the
							// check above; onPostExecute is called by hand because AsyncTask skips
							// it for cancelled tasks.
							if (getActivity() != null) {
								getActivity().runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												getActivity()
														.getApplicationContext(),
												getString(R.string.Drills2),
												Toast.LENGTH_LONG).show();
										SelectDataTask.this.onPostExecute(null);
									}
								});
							}
							// Forces the loop to end on its next test.
							eventType = XmlPullParser.END_DOCUMENT;
						}
					}

					// The hash of the raw response and the cleared changed flag are saved after
					// the loop only when it was not cancelled; a cancelled loop sets the flag, so the
					// next resume downloads again.
					if (isCancelled()) {
						editor.putBoolean("modelsDrillsChanged", true);
					} else {
						editor.putInt("modelsDrillsHash", myString.hashCode());
						editor.putBoolean("modelsDrillsChanged", false);
					}
					editor.commit();
				} catch (SocketTimeoutException e) {
					// Dialogs must be built on the UI thread; the getActivity check skips them
					// once the fragment is detached.
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog net_error = new AlertDialog.Builder(
										getActivity())
										.setTitle(getString(R.string.error))
										.setPositiveButton(
												getString(R.string.ok), null)
										.setMessage(
												getString(R.string.Drills3))
										.create();
								try {
									net_error.show();
								} catch (Exception e) {
								}
							}
						});
					}

				} catch (Exception e) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Dialog net_error = new AlertDialog.Builder(
										getActivity())
										.setTitle(getString(R.string.error))
										.setPositiveButton(
												getString(R.string.ok), null)
										.setMessage(
												getString(R.string.Drills4))
										.create();
								try {
									net_error.show();
								} catch (Exception e) {
								}
							}
						});
					}
				}
			} else {
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							Log.d("V1", "drills fragment - has internet connection failed");
							
							Dialog net_error = new AlertDialog.Builder(
									getActivity())
									.setTitle(getString(R.string.error))
									.setPositiveButton(getString(R.string.ok),
											null)
									.setMessage(
											getString(R.string.network_reconnect))
									.create();
							try {
								net_error.show();
							} catch (Exception e) {
							}
						}
					});
				}
			}
			// The result is always null and onPostExecute does not use it.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Restores user-controlled orientation, stops the refresh spinner, reloads the list
			// with the new rows, and clears the task reference so onStop no longer deletes rows.
			try {
				if (getActivity() != null) {
					getActivity().setRequestedOrientation(
							ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				pullToRefreshView.setRefreshing(false);
				getLoaderManager().restartLoader(0, null, DrillsFragment.this);
				SelectDataTask = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * strings[0] is the local JPEG path to write and strings[1] is the remote path of the image to
	 * fetch.
	 */
	private class CreateThumbnail extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... strings) {
			Bitmap bitmap = null;

			if (hasActiveInternetConnection(getActivity())) {
				String image_URL = "http://www.drillvault.example/SwingStore/"
						+ strings[1];
				if (image_URL != null) {
					URL urlz = null;
					try {
						urlz = new URL(image_URL);
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inPurgeable = true;
						// An IOException falls back to decoding the app icon, so a failed download
						// still writes a placeholder file.
						bitmap = BitmapFactory.decodeStream(urlz.openStream(),
								null, options);
					} catch (java.lang.OutOfMemoryError e) {
						e.printStackTrace();
					} catch (IOException e) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inSampleSize = 1;
						options.inPurgeable = true;
						try {
							bitmap = BitmapFactory.decodeResource(getResources(),
									R.drawable.icon, options);
						} catch (Exception e1) {
						}
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				try {
					// JPEG quality 100; a null bitmap ends in the NullPointerException handler and
					// no file is written.
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
							new FileOutputStream(new File(strings[0])));
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				try {
					bitmap.recycle();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Decremented only when the connection check passed, so an offline task leaves the
				// counter unchanged.
				myCounter--;

			}

			return strings[0];
		}

		@Override
		protected void onPostExecute(String result) {
			// Only the task that brings the counter to zero restarts the loader, which gives one
			// reload per batch.
			if (myCounter == 0) {
				try {
					getLoaderManager().restartLoader(0, null,
							DrillsFragment.this);
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * Binds drill rows and decides, once per position, whether a row starts a new section.
	 */
	private static class EfficientAdapter extends CursorAdapter {
		/**
		 * Label appended to the date line of rows whose video is already stored on the device.
		 */
		private final String stored_string;
		private final LayoutInflater mInflater;
        /**
         * Scratch buffer that holds the previous row's description during the separator check.
         */
        private final CharArrayBuffer mBuffer = new CharArrayBuffer(128);

        // For each item in the list, the adapter keeps track of whether or not
        // there is a separator above the item. This allows both views to be
        // recycled properly.
        private int[] mCellStates;
        /**
         * Zero is the default value of a new int array, so a fresh cell state array marks every
         * position as unexamined.
         */
        private static final int STATE_UNKNOWN = 0;
        private static final int STATE_SECTIONED_CELL = 1;
        private static final int STATE_REGULAR_CELL = 2;
        
		@Override
		public void changeCursor(Cursor cursor) {
			super.changeCursor(cursor);
			
	        // Positions of the old cursor do not apply to the new one, so states are reallocated,
	        // all unknown.
	        mCellStates = cursor == null ? null : new int[cursor.getCount()];
		}

		public EfficientAdapter(Context context, Cursor c, int flags) {
			super(context, c, flags);
			this.stored_string = context.getString(R.string.stored);
			mInflater = LayoutInflater.from(context);
	        mCellStates = c == null ? null : new int[c.getCount()];
			// Each adapter replaces the shared downloader that onDestroy resets.
			downloader = new DrawableBackgroundDownloader();
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			
			// Cell states are not allocated yet when the adapter was created without a cursor
	        if (mCellStates == null) {
	            mCellStates = cursor == null ? null : new int[cursor.getCount()];
	        }
	        
			View rowView = view;
			final ViewHolder viewCache = (ViewHolder) rowView.getTag();
			// Columns are looked up by name with getColumnIndex, which gives -1 for a missing
			// column, so the getters below then fail.
			int swingidIndex = cursor.getColumnIndex("SwingID");
			int descriptionIndex = cursor.getColumnIndex("Description");
			int dateIndex = cursor.getColumnIndex("Date");
			int thumbIndex = cursor.getColumnIndex("Thumb");
			int downloadedFlagIndex = cursor.getColumnIndex("Downloaded_Flag");
			int pathIndex = cursor.getColumnIndex("Path");
			int storeID = cursor.getColumnIndex("StoreID");
			final String _swingid = cursor.getString(swingidIndex);
			final String _desc = cursor.getString(descriptionIndex);
			final String _date = cursor.getString(dateIndex);
			final String _thumb = cursor.getString(thumbIndex);

			String _path = cursor.getString(pathIndex);
			// The remote thumbnail name swaps the last three characters of Path for "jpg", so
			// "drill1.mp4" becomes "drill1.jpg".
			String _thumb_path = _path.substring(0, _path.length() - 3) + "jpg";
			final String _storeid = cursor.getString(storeID);

			String myThumb = "";
			// Thumb values starting with /v1golf get the storage root prefixed; others keep only
			// the part after "/v1golf/", so "/a/v1golf/b.jpg" becomes the root plus
			// "/v1golf/b.jpg".
			if (_thumb.substring(0, 7).equals("/v1golf")) {
				myThumb = myDirectory + _thumb;
			} else {
				String[] separated = _thumb.split("/v1golf/");
				if (separated.length > 1) {
					myThumb = myDirectory + "/v1golf/" + separated[1];
				} else {
					myThumb = myDirectory + _thumb;
				}
			}

			final int _dl = cursor.getInt(downloadedFlagIndex);

			String dateString = "";
			try {
				// Rows with StoreID "0" show the Date seconds as a date, so 86400 becomes 86400000
				// ms; others show the matching store's Title, or the date and time if none exists.
				if (_storeid.equals("0")) {
					dateString = (String) DateFormat
							.format("MM/dd/yyy",
									TimeUnit.MILLISECONDS.convert(
											Integer.parseInt(_date),
											TimeUnit.SECONDS));
				} else {
					// The store lookup runs synchronously during binding and uses the static
					// fragment to reach the activity.
					Cursor myCursor = new CursorLoader(
							me.getActivity(),
							Uri.parse("content://"
									+ me.getActivity().getPackageName()
									+ ".library.db/fetch_store/" + _storeid + "/"),
							null, null, null, null).loadInBackground();
					if (myCursor.getCount() == 0) {
						dateString = (String) DateFormat
								.format("MM/dd/yyy hh:mm:ss a",
										TimeUnit.MILLISECONDS.convert(
												Integer.parseInt(_date),
												TimeUnit.SECONDS));
					} else {
						myCursor.moveToFirst();
						dateString = myCursor.getString(myCursor
								.getColumnIndexOrThrow("Title"));
					}
					myCursor.close();
				}
			} catch (Exception e) {
			}

			
			// Images are cached on disk only, and the view is cleared before loading so a reused
			// row does not show the previous thumbnail.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheOnDisk(true)
			.cacheInMemory(false)
			.resetViewBeforeLoading(true)
			.build();
			ImageLoader.getInstance().displayImage("http://www.drillvault.example/SwingStore/" + _thumb_path, viewCache.icon, options);

	        boolean needSeparator = false;
	        
			// Saved because the separator check moves the cursor to the previous row and must move
			// it back.
			final int position = cursor.getPosition();

			// INITIAL TITLE
			cursor.copyStringToBuffer(descriptionIndex, viewCache.titleBuffer);
			
	        // Check if we have a separator above current view
	        try {
		        switch (mCellStates[position]) {
		        case STATE_SECTIONED_CELL:
		            // We have already determined that we need a separator
		            needSeparator = true;
		            break;
		            
		        case STATE_REGULAR_CELL:
		            // We have already determined that we do not need a separator
		            needSeparator = false;
		            break;
		            
		        default:
		            // we have never looked at this item before.  Examine it.
		            if (position == 0) {
		                // This is the first item in the list.  Obviously needs separator.
		                needSeparator = true;
		            } else {
		                // Compare the first two characters with the previous item
		                cursor.moveToPosition(position - 1);
		                cursor.copyStringToBuffer(descriptionIndex, mBuffer);

		            	// A separator appears when the first two characters differ from the
		            	// previous row's, for example "BB..." after "SB...".
		            	String bufferChecker = "" + mBuffer.data[0] +  mBuffer.data[1];
		            	String titleChecker = "" + viewCache.titleBuffer.data[0] +  viewCache.titleBuffer.data[1];

		                if (mBuffer.sizeCopied > 0 && viewCache.titleBuffer.sizeCopied > 0 && 
		                		!bufferChecker.equals(titleChecker)) {
		                    needSeparator = true;
		                }
		                // restore cursor to current position
		                cursor.moveToPosition(position);
		            }
		            // record our discovery for the next time we see this item
		            mCellStates[position] = needSeparator ? STATE_SECTIONED_CELL : STATE_REGULAR_CELL;
		            break;
		        }
	        } catch (Exception e){}

			// START TITLE
			if (needSeparator) {
				if (_desc.startsWith("BB")) {
					viewCache.separator.setText(me.getString(R.string.header_baseball));
					viewCache.text.setText(_desc.substring(5));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else if (_desc.startsWith("SB")) {
					viewCache.separator.setText(me.getString(R.string.header_softball));
					viewCache.text.setText(_desc.substring(5));
					viewCache.separator.setVisibility(View.VISIBLE);
				} else {
					viewCache.text.setText(_desc);
					viewCache.separator.setVisibility(View.GONE);
				}
			} else {
				viewCache.separator.setVisibility(View.GONE);
				if (_desc.startsWith("BB")) {
					viewCache.text.setText(_desc.substring(5));
				} else if (_desc.startsWith("SB")) {
					viewCache.text.setText(_desc.substring(5));
				} else {
					viewCache.text.setText(_desc);
				}
			}

			// END TITLE
			if (_dl == 1) {
				viewCache.text2.setText(dateString + " [" + stored_string + "]");
				viewCache.text2.setTextColor(Color.GREEN);
			} else {
				viewCache.text2.setText(dateString);
				viewCache.text2.setTextColor(DrillsFragment.csl);
			}

			// Records the SwingID of the row bound last.
			DrillsFragment._lastswingid = _swingid;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			// Views are cached in a ViewHolder tag so bindView skips lookups; bindView runs here
			// and CursorAdapter.getView binds the new view again.
			View view = mInflater.inflate(R.layout.locker_item_old, parent, false);
			final ViewHolder holder = new ViewHolder();
			holder.separator = (TextView) view.findViewById(R.id.separator);
			holder.icon = (ImageView) view.findViewById(R.id.icon2);
			holder.text = (TextView) view.findViewById(R.id.firstLine);
			holder.text2 = (TextView) view.findViewById(R.id.secondLine);
			view.setTag(holder);
			bindView(view, context, cursor);
			return view;
		}
	}

	/**
	 * Cached row views plus a 128-character buffer that bindView fills with the row's description
	 * for the separator check.
	 */
	static class ViewHolder {
		TextView separator;
		ImageView icon;
		TextView text;
		TextView text2;
        public CharArrayBuffer titleBuffer = new CharArrayBuffer(128);
	}
}
