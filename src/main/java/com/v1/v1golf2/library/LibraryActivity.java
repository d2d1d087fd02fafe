/*
 * Shows the library as swipeable pages of model and drill lists, after refreshing the library
 * content provider from the server. onCreate prepares the layout, the optional action-bar search
 * field and a progress dialog, then starts a chain of background tasks. Each task deletes its kind
 * of rows, downloads an XML listing, parses every LockerRecord and inserts the matching ones
 * through the create_video URI, marking rows whose video is already on disk as downloaded. The
 * tasks share the preferences editor, the currentSwingID and currentStatusID fields and the
 * modelsDrillsHash preference. When the chain ends, finishLoad builds the fragment list in a fixed
 * order, and both the search routing and the tab titles index that list by position.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The activity is its own pager listener, so every page change also updates the tab strip, and any
 * scroll clears a search that has text in it.
 */
public class LibraryActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Both values are read from the LoggedInUser and LoggedInUser_ISA preferences in onCreate,
	 * with "0" when absent. Login_String2 is sent as the PurchaseAccount query value by the models
	 * and drills downloads. Because the fields are static, all instances of this activity share
	 * them.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";

	/**
	 * The pager and the SwipeyTabs strip are kept in step: each page callback is forwarded to
	 * mTabs, and finishLoad gives both the same adapter.
	 */
	private ViewPager mViewPager;
	private SwipeyTabs mTabs;

	/**
	 * editor is opened once in onCreate and reused by the background tasks to store the XML hash;
	 * each commit writes everything put on it so far.
	 */
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;

	FragmentManager fm;
	String myDirectory = "";
	/**
	 * These are instance fields rather than locals. Every download task clears them when it starts
	 * and again after each LockerRecord, so they only hold values of the record being parsed.
	 */
	String currentSwingID = "";
	String currentStatusID = "";

	Boolean paidFlag;
	/**
	 * Only finishLoad fills this list, and the adapter keeps the same list object. The order is
	 * V1GP models, models, drills in com.v1.v1golf2, and models, drills elsewhere. The list stays
	 * empty until the load chain ends.
	 */
	List<Fragment> fragments = new Vector<Fragment>();
	private SwipeyTabsPagerAdapter adapter;
	private ProgressDialog myProgressDialog = null;
	private V1GolfLib application;

	private EditText mSearch;
	private ImageView mCancel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holo is applied only from Honeycomb on, and not for packages listed in
		// Consts.appsWithCutomTheme, which keep whatever theme they already have.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !(Consts.appsWithCutomTheme.contains(getPackageName()))) {
			setTheme(android.R.style.Theme_Holo);
		}

		// The tasks put this storage root in front of the files path when they check whether a
		// video already exists on disk.
		application = (V1GolfLib) getApplication();
		myDirectory = application.getStorageDirectory();

		setContentView(R.layout.library_fragment);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mTabs = (SwipeyTabs) findViewById(R.id.swipeytabs);

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);

		TextView myTitle = (TextView) findViewById(R.id.title_text);
		// The library name is appended to the layout's own title text only below Honeycomb, where
		// android.app.ActionBar is not available.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			myTitle.setText(myTitle.getText() + getString(R.string.space_dash)
					+ getString(R.string.library));
		}
		loader(getString(R.string.library));
		
		//banner ad stuff
		this.bannerLayoutUpdate();

		// If getActionBar returns null, the next call throws and the catch swallows it. mSearch
		// then stays null, which turns off all search handling here and in onResume,
		// onPageScrolled and finishLoad.
		try {
			// Get a reference to the custom layout
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setCustomView(R.layout.search_bar);
			mSearch = (EditText) actionBar.getCustomView().findViewById(
					R.id.etSearch);
			mCancel = (ImageView) actionBar.getCustomView().findViewById(
					R.id.closeButton);
		} catch (Exception e) {
		}

		if (mSearch != null) {
			// Every change reruns the search with the whole current text, so deleting the last
			// character sends an empty string and resets the filter on the current page.
			mSearch.addTextChangedListener(new TextWatcher() {

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					handleSearch(s.toString());
				}

				@Override
				public void afterTextChanged(Editable s) {
				}

			});

			// The close button acts only when there is text, so tapping it on an empty field
			// neither reruns the search nor hides the keyboard.
			mCancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (!mSearch.getText().toString().equals("")) {
						cancelSearch();
					}
				}

			});

			// Focus moves to the pager so the search field does not start focused; onResume and
			// finishLoad do the same.
			mSearch.clearFocus();
			mViewPager.requestFocus();
		}

		// loadInBackground is called directly, so this query runs synchronously on the main thread
		// against the same provider the tasks rewrite later. com.v1.v1golf2 queries the nonv1gp
		// variant. Only the row count is read, it is dropped, and the cursor is closed; nothing
		// from the query is kept.
		Cursor mSwingsCursor;
		if (getPackageName().equals("com.v1.v1golf2")) {
			mSwingsCursor = new CursorLoader(
					this,
					Uri.parse("content://" + getPackageName()
							+ ".library.db/fetch_models_nonv1gp/$/0"), null,
					null, null, null).loadInBackground();
		} else {
			mSwingsCursor = new CursorLoader(this,
					Uri.parse("content://" + getPackageName()
							+ ".library.db/fetch_models/$/0"), null, null,
					null, null).loadInBackground();
		}
		if (mSwingsCursor != null) {
			mSwingsCursor.getCount();
			mSwingsCursor.close();
		}

		// Loading is a chain of tasks run one after another. Models come first, then drills only
		// if models returned "1". In com.v1.v1golf2 the V1GP models follow only if drills returned
		// "1". finishLoad runs at the end of the chain, or wherever a step ends it early. The pager
		// and its fragments exist only after finishLoad.
		SelectModelsTask selectModelsTask = null;
		// If building or showing the progress dialog throws, onCreate returns before any task is
		// created, so finishLoad is not reached and the pager never gets an adapter.
		try {
			myProgressDialog = new ProgressDialog(this);
			myProgressDialog.setMessage(getString(R.string.Library1));
			myProgressDialog.setIndeterminate(true);
			myProgressDialog.setCanceledOnTouchOutside(false);
			// A back press cancels the dialog, and this listener only dismisses it. The running
			// task carries on and still reaches finishLoad, whose isShowing check then skips a
			// second dismiss.
			myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (myProgressDialog != null && myProgressDialog.isShowing()) {
						myProgressDialog.dismiss();
					}
				}

			});
			myProgressDialog.show();

			selectModelsTask = new SelectModelsTask();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// THREAD_POOL_EXECUTOR runs the task in parallel with other AsyncTasks instead of on the
		// serial default queue. An exception here is dropped, and then no load starts and
		// finishLoad is not called.
		try{
		selectModelsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}catch(Exception e){
			
		}

	}

	/**
	 * Each list slot is cast to the fragment class that finishLoad put at that position, so the
	 * page order here must match finishLoad. Before finishLoad the list is empty, fragments.get
	 * throws, and the catch drops the search. A page index outside the listed cases receives
	 * nothing.
	 */
	private void handleSearch(String s) {
		/*
		 * The search is passed to the fragment on the current page. An empty
		 * search is passed as "$", which clears the filter.
		 */

		try {

			if (fragments != null) {
				// Example: in com.v1.v1golf2, with page 2 showing and the text "grip",
				// DrillsFragment.searchDrills("grip") is called. In the other packages drills are
				// on page 1.
				if (getPackageName().equals("com.v1.v1golf2")) {
					if (mViewPager.getCurrentItem() == 0) {
						if (s.toString().equals("")) {
							((V1GP_ModelsFragment) fragments.get(0))
									.searchModels("$");
						} else {
							((V1GP_ModelsFragment) fragments.get(0))
									.searchModels(s.toString());
						}
					} else if (mViewPager.getCurrentItem() == 1) {
						if (s.toString().equals("")) {
							((ModelsFragment) fragments.get(1))
									.searchModels("$");
						} else {
							((ModelsFragment) fragments.get(1)).searchModels(s
									.toString());
						}
					} else if (mViewPager.getCurrentItem() == 2) {
						if (s.toString().equals("")) {
							((DrillsFragment) fragments.get(2))
									.searchDrills("$");
						} else {
							((DrillsFragment) fragments.get(2)).searchDrills(s
									.toString());
						}
					}
				} else {
					if (mViewPager.getCurrentItem() == 0) {
						if (s.toString().equals("")) {
							((ModelsFragment) fragments.get(0))
									.searchModels("$");
						} else {
							((ModelsFragment) fragments.get(0)).searchModels(s
									.toString());
						}
					} else if (mViewPager.getCurrentItem() == 1) {
						if (s.toString().equals("")) {
							((DrillsFragment) fragments.get(1))
									.searchDrills("$");
						} else {
							((DrillsFragment) fragments.get(1)).searchDrills(s
									.toString());
						}
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Clearing the text already fires onTextChanged, which calls handleSearch with an empty
	 * string. The explicit call after it then sends "$" to the same page a second time.
	 */
	private void cancelSearch() {
		try {
			mSearch.setText("");
			handleSearch("");
			// getCurrentFocus returns null when no view has focus. The exception that follows is
			// swallowed, and the focus moves after it are skipped.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			mSearch.clearFocus();
			mViewPager.requestFocus();
		} catch (Exception e) {

		}
	}

	/**
	 * Each start opens an analytics session keyed by the flurry_id string, and each onStop ends
	 * it, so one session spans each visible period.
	 */
	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	/**
	 * Only id 1, the upgrade prompt, is built; any other id returns null. setCancelable(false)
	 * keeps a back press from closing it. Both buttons log an "Upgrade Dialog" event with Feature
	 * "Models" and the user's Choice.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alert = null;
		switch (id) {
		case 1:
			alert = new AlertDialog.Builder(this)
					.setTitle(R.string.not_paid_title)
					.setMessage(R.string.not_paid)
					.setCancelable(false)
					.setPositiveButton(R.string.buy_button,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {

									HashMap<String, String> parameters = new HashMap<String, String>();
									parameters.put("Feature", "Models");
									parameters.put("Choice", "Yes");
									FlurryAgent.onEvent("Upgrade Dialog",
											parameters);

									Intent i;
									// com.v1.v1sports opens MyPayPal for the purchase; every other
									// package opens V1GP_PopUp.
									if (getPackageName().equals(
											"com.v1.v1sports")) {
										i = new Intent(
												LibraryActivity.this,
												MyPayPal.class);
									} else {
										i = new Intent(
												LibraryActivity.this,
												V1GP_PopUp.class);
									}
									startActivity(i);
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {
									HashMap<String, String> parameters = new HashMap<String, String>();
									parameters.put("Feature", "Models");
									parameters.put("Choice", "No");
									FlurryAgent.onEvent("Upgrade Dialog",
											parameters);
									dialog.dismiss();
								}
							}).create();
			break;
		}
		return alert;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Returning to the activity moves focus off the search field again, as onCreate does.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mSearch != null) {
			mSearch.clearFocus();
			mViewPager.requestFocus();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		mTabs.onPageScrollStateChanged(state);
	}

	/**
	 * A scroll with a non-empty search runs cancelSearch, which resets the filter on the current
	 * page and hides the keyboard before another page takes over.
	 */
	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
		if (mSearch != null) {
			if (!mSearch.getText().toString().equals("")) {
				cancelSearch();
			}
		}
	}

	/**
	 * Only finishLoad sets adapter, and it registers this listener after doing so, so adapter is
	 * set whenever this runs. setPagerPage receives the index and the fragment before mTabs moves.
	 */
	@Override
	public void onPageSelected(int position) {
		setPagerPage(position, adapter.getItem(position));
		mTabs.onPageSelected(position);
	}

	/**
	 * Runs on the UI thread from the onPostExecute of whichever task ends the chain. It appends to
	 * fragments without clearing the list, so it must run only once per activity instance; a
	 * second call would add a second set of pages.
	 */
	private void finishLoad() {

		// The dialog may already be gone after a back press, hence the isShowing check. If dismiss
		// throws anyway, the exception is ignored.
		if (myProgressDialog != null && myProgressDialog.isShowing()) {
			try {
				myProgressDialog.dismiss();
			} catch (Exception e) {
			}
		}

		if (mSearch != null) {
			mSearch.clearFocus();
			if (mViewPager != null) {
				mViewPager.requestFocus();
			}
		}

		// Create fragments and add them to our views collection
		// Note that we should use the support version of Fragment
		if (this.getPackageName().equals("com.v1.v1golf2")) {
			// Each fragment's position is the list size at the moment it is added. So the V1GP
			// page, when present, takes 0, which moves models to 1 and drills to 2.
			fragments.add(findOrInstantiate(fragments.size(),
					V1GP_ModelsFragment.class.getName()));
		}
		fragments.add(findOrInstantiate(fragments.size(), ModelsFragment.class.getName()));
		fragments.add(findOrInstantiate(fragments.size(), DrillsFragment.class.getName()));
		// The adapter keeps this same list object, so getCount is the number of fragments added
		// above: 3 in com.v1.v1golf2 and 2 elsewhere.
		adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager(),
				fragments);
		mViewPager.setAdapter(adapter);
		mTabs.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		// theNumber is the index of the drills page: 1 normally, or 2 when the V1GP page comes
		// first.
		int theNumber = 1;
		Bundle extras = getIntent().getExtras();
		if (this.getPackageName().equals("com.v1.v1golf2")) {
			theNumber = 2;
		}
		if (extras != null) {
			// getBoolean returns false when showDrills is absent, so an intent whose extras lack
			// that key opens on the first page.
			Boolean autoStart = extras.getBoolean("showDrills");
			if (autoStart) {

				mViewPager.setCurrentItem(theNumber);
				setPagerPage(theNumber, adapter.getItem(theNumber));
			} else {
				// The pager moves to page 1 and, 50 ms later on the UI thread, back to 0.
				// Meanwhile page 0 is passed to setPagerPage at once. The listener is already
				// registered, so onPageSelected also fires for each change.
				mViewPager.setCurrentItem(1);
				mViewPager.postDelayed(new Runnable() {
			        @Override
			        public void run() {
						mViewPager.setCurrentItem(0);
			        }
			     }, 50);
				setPagerPage(0, adapter.getItem(0));
			}
		} else {
			// With no extras at all, the pages follow the same sequence as the non-drills branch
			// above.
			mViewPager.setCurrentItem(1);
			mViewPager.postDelayed(new Runnable() {
		        @Override
		        public void run() {
					mViewPager.setCurrentItem(0);
		        }
		     }, 50);
			setPagerPage(0, adapter.getItem(0));
		}

	}

	private Fragment findOrInstantiate(int position, String className) {
		// FragmentPagerAdapter tags the fragments it adds as "android:switcher:" plus the pager id
		// and the position. After the activity is recreated, the fragment manager may still hold
		// them, and reusing the one found avoids a second copy. Example: pager id 7 and position 1
		// look up "android:switcher:7:1".
		Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
		return f != null ? f : Fragment.instantiate(this, className);
	}

	/**
	 * Second step of the load chain: it replaces every drill row with the server's list. The
	 * delete sits inside the outer try, so unlike in the models task a failed delete shows the
	 * Drills4 error and returns null without downloading.
	 */
	private class SelectDrillsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			Log.d("V1", "loading drills");
			String currentTag = "";
			currentSwingID = "";
			String currentThumb = "";
			currentStatusID = "";
			String currentPath = "";
			String currentDesc = "";
			Long currentDate = null;
			String currentAcademy = "";
			Boolean drillFlag = false;
			String currentAcademyID = "";
			String currentStoreID = "";

			// The AcademyID preference, or an empty string when it is not stored, is sent with the
			// request.
			currentAcademyID = app_preferences.getString("AcademyID", "");

			// The inner catch takes only a SocketTimeoutException from connecting or reading,
			// which falls through to the Drills3 dialog below. Any other exception, including an
			// XML error or a Date that is not a number, reaches the outer catch and the Drills4
			// dialog. Both paths return null and so end the chain.
			try {
				try {
					// delete all of the drills in the library db
					getContentResolver()
							.delete(Uri.parse("content://" + getPackageName()
									+ ".library.db/" + "delete_all_drill/"), null,
									null);

					URL url;

					// The query differs by package. v1sports takes its sport id and models account
					// from preferences, while v1pro and the other packages use string resources;
					// the last two differ only in the App value.
					if (getPackageName().equals("com.v1.v1sports")) {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=sports&SportID="
										+ app_preferences
												.getString("v1sports_SportID", "")
										+ "&ModelsAccount="
										+ app_preferences.getString(
												"v1sports_SportID_AccountID", "")
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount="
										+ Login_String2);
					} else if (getPackageName().equals("com.v1.v1pro")) {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=pro&SportID="
										+ getString(R.string.sportID)
										+ "&ModelsAccount="
										+ getString(R.string.models_account)
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount=" + Login_String2);
					} else {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=golf&SportID="
										+ getString(R.string.sportID)
										+ "&ModelsAccount="
										+ getString(R.string.models_account)
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount=" + Login_String2);
					}
					URLConnection ucon = url.openConnection();
					ucon.setConnectTimeout(3000); // 3 seconds
					ucon.setReadTimeout(30000); // 30 seconds

					// The whole response is read into memory one byte at a time through a 1 KB
					// buffered stream and decoded with the platform default charset. The finally
					// block closes both streams even when reading fails.
					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);
					String myString;
					try {
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						myString = new String(baf.toByteArray());
					} finally {
						bis.close();
						is.close();
					}

					// Parsing works on the in-memory string, so the connection is closed before
					// any row is written.
					XmlPullParserFactory factory = XmlPullParserFactory
							.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					xpp.setInput(new StringReader(myString));
					int eventType = xpp.getEventType();
					// currentTag keeps the name of the most recent start tag until the next one,
					// and each text event overwrites the variable that matches that name.
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
						if (isCancelled()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.Drills2),
											Toast.LENGTH_LONG).show();
									onPostExecute(null);
								}

							});
							break;
						}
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
								// Only records whose Instructor text is exactly "iPhone Models"
								// become drills. All other records are parsed and then discarded
								// at their closing LockerRecord tag.
								String currentInstructor = xpp.getText();
								if (currentInstructor.equals("iPhone Models")) // This
																				// will
																				// only
																				// be
																				// for
																				// drills
								{
									drillFlag = true;
								}
							} else if (currentTag.equals("Date")) {
								currentDate = Long.parseLong(xpp.getText());
							} else if (currentTag.equals("Academy")) {
								currentAcademy = xpp.getText();
							} else if (currentTag.equals("StoreID")) {
								currentStoreID = xpp.getText();
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if ("LockerRecord".equals(xpp.getName())) {
								// At each closing LockerRecord tag a drill row with SwingType 4 is
								// written from the values gathered since the last reset. A tag
								// missing from the record leaves its reset value, so a record
								// without Date stores a null Date.
								if (drillFlag == true) {
									// This is for Drills

									// If the video file is already on disk,
									// mark it as downloaded
									currentThumb = "/v1golf/Android/data/"
											+ getPackageName() + "/files/"
											+ currentSwingID + "_drill.jpg";

									// The file looked for on disk is Path with its last three
									// characters replaced by mp4; for example "lesson/a1.mov"
									// becomes "lesson/a1.mp4". A Path shorter than three
									// characters throws, and the outer catch then ends the whole
									// task.
									String fileName = currentPath.substring(0,
											currentPath.length() - 3)
											+ "mp4";
									File fileDir = new File(myDirectory
											+ "/v1golf/Android/data/"
											+ getPackageName() + "/files/"
											+ fileName);
									// If the file exists, the row is inserted as downloaded, and a
									// second update keyed on SwingID changes its Organize from 0
									// to 4. Otherwise the same row is inserted with
									// Downloaded_Flag 0, and Organize stays 0.
									if (fileDir.exists()) {
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues
												.put("SwingType", 4);
										initialValues.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												1); // Video is downloaded
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);

										// Update the Organize value
										ContentValues tempValues = new ContentValues();
										tempValues.put("Organize", 4);
										getContentResolver()
												.update(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "update_swing_misc/"
														+ currentSwingID),
														tempValues, null, null);
									} else {
										// Do original insert, this file doesn't
										// exist.
										// Create a new swing for the database
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues
												.put("SwingType", 4);
										initialValues.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												0); // Video isn't downloaded
													// by default.
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										// Use Default content provider to
										// insert new swing into Library
										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);
									}

								}

								// The values are cleared after every record, whether it was kept
								// or not, so nothing carries into the next record.
								currentSwingID = "";
								currentPath = "";
								currentDesc = "";
								currentStatusID = "";
								currentDate = null;
								currentAcademy = "";
								drillFlag = false;
								currentStoreID = "";
							}
						}
						eventType = xpp.next();
					}

					// store hash code of xml to editor.
					editor.putInt("modelsDrillsHash", myString.hashCode());
					// Each task that parses its response to the end overwrites modelsDrillsHash.
					// After a full chain it holds the hash of the last response read, which is the
					// V1GP one in com.v1.v1golf2. modelsDrillsChanged is reset in the same commit.
					editor.putBoolean("modelsDrillsChanged", false);
					editor.commit();

					return "1";
				} catch (SocketTimeoutException e) {

				}
			} catch (Exception e) {
				// The dialog is built and shown through runOnUiThread because doInBackground runs
				// off the UI thread. An exception from show is dropped.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						Dialog net_error = new AlertDialog.Builder(
								LibraryActivity.this)
								.setTitle(getString(R.string.error))
								.setPositiveButton(getString(R.string.ok),
										null)
								.setMessage(
										getString(R.string.Drills4))
								.create();
						try {
							net_error.show();
						} catch (Exception e) {
						}

					}

				});
				return null;
			}
			// This point is reached only after a SocketTimeoutException, and it uses the Drills3
			// message instead of Drills4.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Dialog net_error = new AlertDialog.Builder(
							LibraryActivity.this)
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), null)
							.setMessage(getString(R.string.Drills3))
							.create();
					try {
						net_error.show();
					} catch (Exception e) {
					}

				}

			});
			return null;
		}

		/**
		 * Runs on the UI thread. In com.v1.v1golf2 a successful drills load goes on to the V1GP
		 * models; after a failed one the V1GP task is skipped and the pages are built at once.
		 */
		@Override
		protected void onPostExecute(String result) {

			if (getPackageName().equals("com.v1.v1golf2") && result != null) {
				SelectV1GPModelsTask selectV1GPModelsTask = new SelectV1GPModelsTask();
				try{
				selectV1GPModelsTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}catch(Exception e){
					
				}
			} else {
				finishLoad();
			}

		}

	}

	/**
	 * Replaces every model row in the library with what the server returns. The delete runs first,
	 * so a failed fetch leaves the library without models. It returns "1" only after the whole
	 * response is parsed and stored. Any other ending returns null, and then the drills task is
	 * not started and the pages are built at once.
	 */
	public class SelectModelsTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			Log.d("V1", "loading models");
		}

		/**
		 * All record variables are reset first, including the two shared fields, so values left
		 * over from an earlier task cannot reach the first record.
		 */
		@Override
		protected String doInBackground(String... args) {
			String currentTag = "";
			currentSwingID = "";
			String currentThumb = "";
			currentStatusID = "";
			String currentPath = "";
			String currentDesc = "";
			Long currentDate = null;
			String currentAcademy = "";
			Boolean modelFlag = false;
			String currentAcademyID = "";
			String currentStoreID = "";

			currentAcademyID = app_preferences.getString("AcademyID", "");

			// delete all of the models in the library db
			try {
				// In com.v1.v1golf2 the nonv1gp delete URI is used, and the third task deletes the
				// V1GP rows itself. A failed delete is ignored here, and the download still runs.
				if (getPackageName().equals("com.v1.v1golf2")) {
					getContentResolver().delete(
							Uri.parse("content://" + getPackageName()
									+ ".library.db/"
									+ "delete_all_model_nonv1gp/"), null, null);
				} else {
					getContentResolver().delete(
							Uri.parse("content://" + getPackageName()
									+ ".library.db/" + "delete_all_model/"),
							null, null);
				}
			} catch (Exception e) {
			}

			try {
				try {
					URL url;

					if (getPackageName().equals("com.v1.v1sports")) {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=sports&SportID="
										+ app_preferences
												.getString("v1sports_SportID", "")
										+ "&ModelsAccount="
										+ app_preferences.getString(
												"v1sports_SportID_AccountID", "")
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount="
										+ Login_String2);
					} else if (getPackageName().equals("com.v1.v1pro")) {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=pro&SportID="
										+ getString(R.string.sportID)
										+ "&ModelsAccount="
										+ getString(R.string.models_account)
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount=" + Login_String2);
					} else {
						url = new URL(
								"https://secure.v1golfacademy.com/android/xml_locker_md_new2.asp?App=golf&SportID="
										+ getString(R.string.sportID)
										+ "&ModelsAccount="
										+ getString(R.string.models_account)
										+ "&AcademyID="
										+ currentAcademyID
										+ "&PurchaseAccount=" + Login_String2);
					}
					// The full request URL, including the PurchaseAccount value, is written to the
					// debug log.
					Log.d("V1", url.toString());
					URLConnection ucon = url.openConnection();
					ucon.setConnectTimeout(3000); // 3 seconds
					ucon.setReadTimeout(30000); // 30 seconds

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);

					String myString;
					try {
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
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
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
						if (isCancelled()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.Models2),
											Toast.LENGTH_LONG).show();
									onPostExecute(null);
								}

							});
							break;
						}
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
								if (currentInstructor.equals("NO NAME")) // This
																			// will
																			// only
																			// be
																			// for
																			// models
								{
									modelFlag = true;
								}
							} else if (currentTag.equals("Date")) {
								currentDate = Long.parseLong(xpp.getText());
							} else if (currentTag.equals("Academy")) {
								currentAcademy = xpp.getText();
							} else if (currentTag.equals("StoreID")) {
								currentStoreID = xpp.getText();
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if ("LockerRecord".equals(xpp.getName())) {
								// Unlike in the drills task, the thumbnail path is built for every
								// record and has no storage-root prefix. For example, SwingID 42
								// gives a path ending in "/files/42_model.jpg".
								currentThumb = "/v1golf/Android/data/"
										+ getPackageName() + "/files/"
										+ currentSwingID + "_model.jpg";

								// Only records with Instructor "NO NAME" are stored, with
								// SwingType 10. The on-disk check uses Path unchanged, while the
								// drills task replaces its extension with mp4.
								if (modelFlag == true) {
									// This is for Models

									// If the video file is already on disk,
									// mark it as downloaded
									File fileDir = new File(myDirectory
											+ "/v1golf/Android/data/"
											+ getPackageName() + "/files/"
											+ currentPath);
									if (fileDir.exists()) {
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues.put("SwingType", 10);
										initialValues
												.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												1); // Video is downloaded
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);

										// Update the Organize value
										ContentValues tempValues = new ContentValues();
										// A model whose file is already present gets Organize 10
										// after the insert, matching its SwingType 10, just as
										// drills get 4 and 4.
										tempValues.put("Organize", 10);
										getContentResolver()
												.update(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "update_swing_misc/"
														+ currentSwingID),
														tempValues, null, null);
									} else {
										// Do original insert, this file doesn't
										// exist.
										// Create a new swing for the database
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues.put("SwingType", 10);
										initialValues
												.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												0); // Video isn't downloaded
													// by default.
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										// Use Default content provider to
										// insert new swing into Library
										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);
									}
								}

								currentSwingID = "";
								currentPath = "";
								currentDesc = "";
								currentStatusID = "";
								currentDate = null;
								currentAcademy = "";
								currentStoreID = "";
								modelFlag = false;
							}
						}
						eventType = xpp.next();
					}

					// store hash code of xml to editor.
					editor.putInt("modelsDrillsHash", myString.hashCode());
					editor.putBoolean("modelsDrillsChanged", false);
					editor.commit();

					// The "1" result is the only one that makes onPostExecute start the drills
					// task.
					return "1";
				} catch (SocketTimeoutException e) {
				}
			} catch (Exception e) {
				// Any failure other than a timeout shows the same Drills4 message the drills task
				// uses and returns null. onPostExecute then skips the drills and calls finishLoad.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Dialog net_error = new AlertDialog.Builder(
									LibraryActivity.this)
									.setTitle(getString(R.string.error))
									.setPositiveButton(getString(R.string.ok),
											null)
									.setMessage(getString(R.string.Drills4))
									.create();
							net_error.show();
						} catch (Exception exc) {

						}

					}

				});
				return null;
			}
			// Timeout path: the Models3 message is shown and null is returned.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Dialog net_error = new AlertDialog.Builder(
							LibraryActivity.this)
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), null)
							.setMessage(getString(R.string.Models3)).create();
					try {
						net_error.show();
					} catch (Exception e) {

					}

				}

			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result ends the chain here, and the pages are built right away.
			if (result != null) {
				SelectDrillsTask selectDrillsTask = new SelectDrillsTask();
				try{
				selectDrillsTask
						.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}catch(Exception e){
					
				}
			} else {
				finishLoad();
			}
		}

	}

	/**
	 * Last step of the chain, started only in com.v1.v1golf2 after the drills load succeeds. It
	 * clears the V1GP model rows, downloads a fixed listing without query parameters, and stores
	 * "NO NAME" records with SwingType 10 as the models task does. Every path returns null, and
	 * onPostExecute calls finishLoad whatever the result.
	 */
	public class SelectV1GPModelsTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... args) {
			Log.d("V1", "loading v1gp models");
			String currentTag = "";
			currentSwingID = "";
			String currentThumb = "";
			currentStatusID = "";
			String currentPath = "";
			String currentDesc = "";
			Long currentDate = null;
			String currentAcademy = "";
			Boolean modelFlag = false;
			String currentStoreID = "";

			app_preferences.getString("AcademyID", "");
			// delete all of the V1GP models in the library db
			try {
				// As in the models task, a failed delete is ignored and the download still runs.
				getContentResolver().delete(
						Uri.parse("content://" + getPackageName()
								+ ".library.db/" + "delete_all_model_v1gp/"),
						null, null);
			} catch (Exception e) {
			}

			try {
				try {
					URL url;

					// use for V1GP
					url = new URL(
							"https://secure.v1golfacademy.com/android/xml_locker_md_v1gp.asp");

					URLConnection ucon = url.openConnection();
					ucon.setConnectTimeout(3000); // 3 seconds
					ucon.setReadTimeout(30000); // 30 seconds

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is, 1024);
					String myString;
					try {
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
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
					int eventType = xpp.getEventType();
					while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
						if (isCancelled()) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(
											getApplicationContext(),
											getString(R.string.Models2),
											Toast.LENGTH_LONG).show();
									onPostExecute(null);
								}

							});
							break;
						}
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
								if (currentInstructor.equals("NO NAME")) // This
																			// will
																			// only
																			// be
																			// for
																			// models
								{
									modelFlag = true;
								}
							} else if (currentTag.equals("Date")) {
								currentDate = Long.parseLong(xpp.getText());
							} else if (currentTag.equals("Academy")) {
								currentAcademy = xpp.getText();
							} else if (currentTag.equals("StoreID")) {
								currentStoreID = xpp.getText();
							}
						} else if (eventType == XmlPullParser.END_TAG) {
							if ("LockerRecord".equals(xpp.getName())) {
								currentThumb = "/v1golf/Android/data/"
										+ getPackageName() + "/files/"
										+ currentSwingID + "_model.jpg";

								if (modelFlag == true) {
									// This is for Models

									// If the video file is already on disk,
									// mark it as downloaded
									File fileDir = new File(myDirectory
											+ "/v1golf/Android/data/"
											+ getPackageName() + "/files/"
											+ currentPath);
									if (fileDir.exists()) {
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues.put("SwingType", 10);
										initialValues
												.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												1); // Video is downloaded
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);

										// Update the Organize value
										ContentValues tempValues = new ContentValues();
										tempValues.put("Organize", 10);
										getContentResolver()
												.update(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "update_swing_misc/"
														+ currentSwingID),
														tempValues, null, null);
									} else {
										// Do original insert, this file doesn't
										// exist.
										// Create a new swing for the database
										ContentValues initialValues = new ContentValues();
										initialValues.put("SwingID",
												currentSwingID);
										initialValues.put("Path", currentPath);
										initialValues.put("Description",
												currentDesc);
										initialValues.put("StatusID", "0");
										initialValues.put("InstructorName", "1");
										initialValues.put("Date", currentDate);
										initialValues.put("AcademyID",
												currentAcademy);
										initialValues.put("Thumb", currentThumb);
										initialValues
												.put("DeleteFlag", false);
										initialValues.put("Organize", 0);
										initialValues.put("SwingType", 10);
										initialValues
												.put("AccountID", "0");
										initialValues.put("AccountID_ISA", "0");
										initialValues.put("Downloaded_Flag",
												0); // Video isn't downloaded
													// by default.
										initialValues.put("Orientation", 0); // set
																				// default
																				// orientation.
										initialValues.put("StoreID",
												currentStoreID);

										// Use Default content provider to
										// insert new swing into Library
										getContentResolver()
												.insert(Uri.parse("content://"
														+ getPackageName()
														+ ".library.db/"
														+ "create_video"),
														initialValues);
									}
								}

								currentSwingID = "";
								currentPath = "";
								currentDesc = "";
								currentStatusID = "";
								currentDate = null;
								currentAcademy = "";
								currentStoreID = "";
								modelFlag = false;
							}
						}
						eventType = xpp.next();
					}

					// store hash code of xml to editor.
					editor.putInt("modelsDrillsHash", myString.hashCode());
					editor.putBoolean("modelsDrillsChanged", false);
					editor.commit();

					// Null is returned even after success, because onPostExecute does not look at
					// the result.
					return null;
				} catch (SocketTimeoutException e) {
				}
			} catch (Exception e) {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						try {
							Dialog net_error = new AlertDialog.Builder(
									LibraryActivity.this)
									.setTitle(getString(R.string.error))
									.setPositiveButton(getString(R.string.ok),
											null)
									.setMessage(getString(R.string.Drills4))
									.create();
							net_error.show();
						} catch (Exception exc) {

						}

					}

				});
				return null;
			}
			// return error when reached
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					Dialog net_error = new AlertDialog.Builder(
							LibraryActivity.this)
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), null)
							.setMessage(getString(R.string.Models3)).create();
					try {
						net_error.show();
					} catch (Exception e) {

					}
				}

			});
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("V1", "library load finished");
			finishLoad();
		}

	}

	/**
	 * The pages and the tab titles come from the same shared list, so the title order in getTab
	 * must match the fragment order that finishLoad creates.
	 */
	private class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements
			SwipeyTabsAdapter {
		private final Context mContext;

		private List<Fragment> mFragments;

		public SwipeyTabsPagerAdapter(Context context, FragmentManager fm,
				List<Fragment> fragments) {
			super(fm);
			mContext = context;
			mFragments = fragments;
		}

		/**
		 * FragmentPagerAdapter calls getItem only when no fragment is tagged for that position.
		 * onPageSelected and the tab clicks also call it directly to get the fragment object.
		 */
		@Override
		public Fragment getItem(int i) {
			return mFragments.get(i);
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		/**
		 * Each call inflates a new title view and rebuilds TITLES. A position beyond the array
		 * throws, so the titles must match the fragment count: three in com.v1.v1golf2 and two
		 * elsewhere.
		 */
		@Override
		public TextView getTab(final int position, SwipeyTabs root) {

			String[] TITLES;
			TextView view;
			if (getPackageName().equals("com.v1.v1golf2")) {
				TITLES = new String[] { getString(R.string.v1gp_models)
						.toUpperCase(), getString(R.string.models).toUpperCase(),
						getString(R.string.drills).toUpperCase() };
				view = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.swipey_tab_indicator, root, false);
				view.setText(TITLES[position]);
				// A tab tap passes the page to setPagerPage and then moves the pager. If the page
				// changes, onPageSelected calls setPagerPage again, so one tap can run it twice.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPagerPage(position, adapter.getItem(position));
						mViewPager.setCurrentItem(position);
					}
				});
			} else {
				TITLES = new String[] { getString(R.string.models).toUpperCase(),
						getString(R.string.drills).toUpperCase() };
				view = (TextView) LayoutInflater.from(mContext).inflate(
						R.layout.swipey_tab_indicator, root, false);
				view.setText(TITLES[position]);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						setPagerPage(position, adapter.getItem(position));
						mViewPager.setCurrentItem(position);
					}
				});
			}
			return view;
		}
	}

}
