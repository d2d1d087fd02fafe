/*
 * Shows the detail pane for one swing video: it looks up the swing's row through the app's content
 * provider and fills a fragment layout with its thumbnail, date, title, label, instructor and
 * student. It also wires the action buttons for play, trim, upload, share, Facebook post, voice
 * memo and delete. The host activity is inferred from its class name and from PreviewActivity's
 * fromWhere value, and that choice (the isInbox, isStored, isLocker and isStudents flags plus the
 * inbox tab) decides which provider URIs are queried and which buttons appear. setUpView runs on
 * every resume and can run again when a list picks another swing; before switching it writes the
 * edited description of the swing it was showing, as onPause and hidePreview also do. Deletes and
 * lesson accept/reject also call remote endpoints on AsyncTasks, and endPreview either blanks the
 * pane in dual-pane layouts or leaves the screen.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class PreviewFragment extends BaseFragment {
	/**
	 * Sort preference read in onCreateView; nothing in this class reads it afterwards.
	 */
	private int stored_sort;
	/**
	 * Root of the inflated layout; every view lookup in setUpView, hidePreview and the delayed
	 * arrow runnable goes through it.
	 */
	private FrameLayout viewer = null;
	ImageView imgView;
	/**
	 * Thumbnail bitmap being built in setUpView. It is set back to null once handed to the
	 * ImageView, so the recycle in onPause only reaches a bitmap that is not on screen.
	 */
	Bitmap image = null;
	/**
	 * SwingID2 and AcademyID identify the swing on screen. When setUpView starts, SwingID2 still
	 * names the previous swing, which is what lets setUpView save that swing's description before
	 * it overwrites the field.
	 */
	String desc, SwingID2, AcademyID, SwingPath, _thumb2, academyAssign;
	/**
	 * Values copied from the swing row; SwingType drives most button choices below and is forced
	 * to 16 or 15 for inbox tabs 0 and 1, and Social is forwarded to the upload screen.
	 */
	int SwingType, Orientation, Social = 0;
	int mySwingType;
	/**
	 * SMSFlag decides whether runUpload passes the student's phone number; DistanceFlag gates the
	 * student spinner and the lesson handling on delete.
	 */
	Boolean SMSFlag = false;
	Boolean DistanceFlag;
	String StudentID = null;
	/**
	 * Passed on to CaptureAudioFragment; onResume replaces it from the fragment arguments.
	 */
	Integer ViewFeeder;
	/**
	 * selectedLabel is a 1-based index into the labels string array; 0 means no label UI, and
	 * labels.length + 1 marks the beamed state.
	 */
	Integer organizedID, selectedLabel;
	Fragment newContent = null;
	private V1GolfLib application;
	SharedPreferences app_preferences = null;
	Intent downloadIntent = null;
	Intent uploadIntent = null;
	Intent trimIntent = null;
	DisplayMetrics dm;
	int width;
	int height;
	Display display;
	Boolean paidFlag;
	TextView choose, swing_label;
	AlertDialog alert;
	/**
	 * Host flags set together by setUpView; at most one is true. They stay null until setUpView
	 * runs, but the blocks that unbox them are guarded by descText != null, and descText is only
	 * assigned later in that same method.
	 */
	Boolean isInbox, isStored, isLocker, isStudents;
	/**
	 * Non-null only when the host is PreviewActivity; the refresh calls check for null because
	 * they cast getActivity() to the list activities.
	 */
	String fromWhere;
	/**
	 * Inbox tab index (0, 1 or 2) read from InboxActivity, or -1 for every other host, which keeps
	 * all the activeTab comparisons false outside the inbox.
	 */
	int activeTab;
	static final int BUY_DIALOG = 0;
	static final int DELETE_DIALOG = 1;
	SharedPreferences.Editor editor;
	/**
	 * Logged-in account ids; the default "0" is the value the upload button treats as not logged
	 * in, and both are sent to remote endpoints.
	 */
	String Login_String = "0";
	String Login_String2 = "0";
	int academiesCount = 0;
	MatrixCursor myAcademies, myInstructors;
	LinearLayout.LayoutParams myRel;
	String myDirectory = "";
	LinearLayout HSV;
	Cursor myCursor;
	TextView share, post, upload, voice_memo;
	/**
	 * Spinner position last reported by onItemSelected; -1 until the spinner reports one, which
	 * makes the upload click return early.
	 */
	int selected_student = -1;
	HorizontalScrollView realHSV;
	EditText descText;
	WebView mWebview;
	/**
	 * Part of the description before a '$', if any; hold keeps the part shown as the title and
	 * description.
	 */
	String storeID = "";
	TextView tv2;
	String hold;
	private UiLifecycleHelper uiHelper;
    /**
     * True when the swing list and this pane are on screen together; decides between hiding the
     * pane and going back.
     */
    boolean mDualPane;
	/**
	 * Teach-mode preference; it only changes whether a type 2 swing without an mp4 may be played.
	 */
	private boolean teachMode = false;

	/**
	 * Stores the ids straight in fields rather than in fragment arguments, so they last only for
	 * this instance. After the fragment is recreated, onCreateView falls back to the saved state
	 * and then to the activity's intent extras.
	 */
	public static PreviewFragment newInstance(String SwingID, String AcadID, Integer Org, Integer ViewFeeder) {
		PreviewFragment fragment = new PreviewFragment();
		fragment.SwingID2 = SwingID;
		fragment.AcademyID = AcadID;
		fragment.organizedID = Org;
		fragment.ViewFeeder = ViewFeeder;
		return fragment;
	}

	/**
	 * Reads preferences, creates the Facebook lifecycle helper, recovers any ids that newInstance
	 * did not supply and inflates the layout. The view is filled later by setUpView from onResume,
	 * so this method only decides the layout and the dual-pane flag.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle;
		application = (V1GolfLib) getActivity().getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		// PaidFlag defaults to true, so a missing preference never disables the delete button for
		// type 10 swings.
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		stored_sort = app_preferences.getInt("Stored_Sort", 0);
		teachMode = app_preferences.getBoolean("teachmode", false);
		// UiLifecycleHelper must receive the same lifecycle calls as the fragment; onResume,
		// onPause, onActivityResult, onSaveInstanceState and onDestroy each forward to it.
		uiHelper = new UiLifecycleHelper(getActivity(), null);
		uiHelper.onCreate(savedInstanceState);
		FlurryAgent.onPageView(); //activity manually tracked
		myDirectory = application.getStorageDirectory();
		display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		//old intents
		if (SwingID2 == null) {
			// Recovery order for each id: a value already set by newInstance wins, then the saved
			// instance state, then the host activity's intent extras.
			SwingID2 = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("SwingID");
			if (SwingID2 == null) {
				bundle = getActivity().getIntent().getExtras();
				SwingID2 = bundle != null ? bundle.getString("SwingID") : null;
			}
		}
		if (AcademyID == null) {
			AcademyID = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("AcademyID");
			if (AcademyID == null) {
				bundle = getActivity().getIntent().getExtras();
				AcademyID = bundle != null ? bundle.getString("AcademyID") : null;
			}
		}
		if (organizedID == null) {
			organizedID = savedInstanceState == null ? null : (Integer) savedInstanceState.getSerializable("Organize");
			if (organizedID == null) {
				bundle = getActivity().getIntent().getExtras();
				// Bundle.getInt returns 0 for a missing key, so with extras present but no
				// "Organize" entry this becomes 0, not null; the same holds for ViewFeeder below.
				organizedID = bundle != null ? bundle.getInt("Organize") : null;
			}
		}
		if (ViewFeeder == null) {
			ViewFeeder = savedInstanceState == null ? null : (Integer) savedInstanceState.getSerializable("ViewFeeder");
			if (ViewFeeder == null) {
				bundle = getActivity().getIntent().getExtras();
				ViewFeeder = bundle != null ? bundle.getInt("ViewFeeder") : null;
			}
		}
		Fragment viewerX = getFragmentManager().findFragmentById(R.id.stored_detail_fragment);
		Fragment viewerZ = getFragmentManager().findFragmentById(R.id.locker_detail_fragment);
		// Dual pane is detected by a stored-detail or locker-detail fragment that is part of the
		// current layout.
		mDualPane = viewerX != null && viewerX.isInLayout() ? true : false;
		if (mDualPane == false) mDualPane = viewerZ != null && viewerZ.isInLayout() ? true : false;
		// The pro build inflates a different layout; later lookups such as instructor_label,
		// swing_label and swingInfo are null-checked because not every layout has them.
		if (Utils.isProApp(getActivity())) {
			viewer = (FrameLayout) inflater.inflate(R.layout.swingview_pro, container, false);
		} else {
			viewer = (FrameLayout) inflater.inflate(R.layout.swingview, container, false);
		}
		//make sure there is a swing to display.  if not, end previewfragment
		if (SwingID2 == null) {
			// With no swing id, the screen is left unless a students list fragment is in the
			// layout or the host is InboxActivity; those hosts show the empty placeholder instead.
			Fragment viewerY = getFragmentManager().findFragmentById(R.id.students_list_fragment);
			if ((viewerY == null || !viewerY.isInLayout()) && !getActivity().getLocalClassName().contains("library.InboxActivity")) {
				getActivity().onBackPressed();
			}
		}
		return viewer;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Runs setUpView on every resume. Fragment arguments, when present, overwrite the ids first,
	 * so a swing chosen through setArguments takes precedence over the fields set by newInstance.
	 */
	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			SwingID2 = bundle.getString("SwingID", null);
			AcademyID = bundle.getString("AcademyID", null);
			mySwingType = bundle.getInt("SwingType", 0);
			// getInt returns 0 when "ViewFeeder" is absent from the arguments.
			ViewFeeder = bundle.getInt("ViewFeeder");
		}

		setUpView(SwingID2, AcademyID, ViewFeeder, mySwingType);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Leaves the pane in a settled state: pops an open voice-memo fragment, frees the thumbnail
	 * bitmap and stores the edited description in the provider.
	 */
	@Override
	public void onPause() {
		Log.d("V1","preview on pause");
		super.onPause();
		uiHelper.onPause();
		// If CaptureAudioFragment occupies the preview container and is visible, a back press pops
		// it so it is not left on top when the activity returns.
		Fragment mytmp = getFragmentManager().findFragmentById(R.id.preview_fragment);
		FragmentManager fm = getFragmentManager();
		fm.beginTransaction();
		if (mytmp != null && mytmp instanceof CaptureAudioFragment && mytmp.isVisible()) {
			getActivity().onBackPressed();
		}
		// image is only non-null here when setUpView did not hand it to an ImageView, so recycling
		// cannot blank the displayed thumbnail.
		try {
			if (image != null) {
				image.recycle();
			}
		} catch (Exception e) {
		}
		// Writes the description box to the swing row and, in the pro build, to the inbox row with
		// the same swing id.
		if (descText != null && SwingID2 != null) {
			Log.d("V1","in here");
			ContentValues args2 = new ContentValues();
			args2.put("Description", descText.getText().toString());
			getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID2), args2, null, null);
			if (Utils.isProApp(getActivity())) {
				getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID2), args2, null, null);
			}
			// The list refreshes run only when this fragment sits directly in a list activity
			// (fromWhere null), because the casts would fail inside PreviewActivity.
			if (isInbox && fromWhere == null) {
				((InboxActivity)getActivity()).refreshLoaders();
			}
			if (isStored && fromWhere == null) {
				((StoredDetailActivity)getActivity()).refreshLoader();
			}
			if (isLocker && fromWhere == null) {
				((LockerDetailActivity)getActivity()).refreshLoader();
			}
		}
		System.gc();
	}

	/**
	 * Returns a new bitmap rotated by angle degrees with filtering on; createBitmap sizes the
	 * result to the rotated bounds, so a 320x240 frame rotated 90 degrees comes back as 240x320.
	 */
	public static Bitmap RotateBitmap(Bitmap source, float angle) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}

	/**
	 * Fills the pane for one swing. It classifies the host and loads the swing row, resolves a
	 * thumbnail, sets texts and labels, builds the student spinner, and wires each action button.
	 * Listeners created here capture the ids as final copies, and the provider cursor is closed
	 * before returning.
	 */
	public void setUpView(String SwingID, String Academy, Integer ViewFeeder, final int TheSwingType) {
		Log.d("V1","set up view");
		Log.d("V1","swing="+SwingID);
		Log.d("V1","academy="+Academy);
		Log.d("V1","view="+ViewFeeder);
		Log.d("V1","type="+TheSwingType);
		// In the inbox, dual pane follows whether the list is currently visible, so rotation or
		// list hiding changes what endPreview does.
		if (getActivity().getLocalClassName().contains("library.InboxActivity")) {
			mDualPane = ((InboxActivity)getActivity()).isListVisible();
		}
		// With neither id, InboxActivity shows the placeholder layout while other hosts keep the
		// tab layout.
		if (SwingID == null && Academy == null) {
			if (getActivity().getLocalClassName().contains("library.InboxActivity")) {
				viewer.findViewById(R.id.holder_layout).setVisibility(View.VISIBLE);
				viewer.findViewById(R.id.tab_layout).setVisibility(View.GONE);
			} else {
				viewer.findViewById(R.id.holder_layout).setVisibility(View.GONE);
				viewer.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
			}
		} else {
			viewer.findViewById(R.id.holder_layout).setVisibility(View.GONE);
			viewer.findViewById(R.id.tab_layout).setVisibility(View.VISIBLE);
		}
		// SwingID2 still holds the swing shown before this call, so this saves the edits made to
		// that swing before its fields are replaced; refreshes happen only in dual pane, where the
		// list is visible.
		if (descText != null && SwingID2 != null) {
			Log.d("V1","SwingID2="+SwingID2);
			Log.d("V1","descText="+descText.getText().toString());
			ContentValues args2 = new ContentValues();
			args2.put("Description", descText.getText().toString());
			getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID2), args2, null, null);
			if (Utils.isProApp(getActivity())) {
				getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID2), args2, null, null);
			}
			if (isInbox && fromWhere == null && mDualPane) {
				((InboxActivity)getActivity()).refreshLoaders();
			}
			if (isStored && fromWhere == null && mDualPane) {
				((StoredDetailActivity)getActivity()).refreshLoader();
			}
			if (isLocker && fromWhere == null && mDualPane) {
				((LockerDetailActivity)getActivity()).refreshLoader();
			}
		}
		// fromWhere must be read before host classification, because a PreviewActivity host is
		// classed as stored or locker by this value alone.
		if (getActivity() instanceof PreviewActivity) {
			fromWhere = ((PreviewActivity)getActivity()).getFromWhere();
		} else {
			fromWhere = null;
		}
		// Final copies for the listeners below; they keep the ids passed in even though SwingID
		// and Academy may be replaced by the intent data further down.
		final String SwingID_inside = SwingID;
		final String Academy_inside = Academy;
		final Integer ViewFeeder_inside = ViewFeeder;
		SwingID2 = SwingID;
		AcademyID = Academy;
		Log.d("V1","activity ="+getActivity().getLocalClassName());
		// Host classification by the activity's local class name. Inbox is checked first, then
		// stored and locker (also matched through fromWhere), then students; anything else clears
		// all four flags.
		if (getActivity().getLocalClassName().contains("library.InboxActivity")) {
			isInbox = true;
			isStored = false;
			isStudents = false;
			isLocker = false;
			activeTab = ((InboxActivity)getActivity()).getActiveTab();
		} else if ((fromWhere != null && fromWhere.equals("Stored")) || getActivity().getLocalClassName().contains("library.StoredActivity") || getActivity().getLocalClassName().contains("library.StoredDetailActivity")) {
			isInbox = false;
			isStored = true;
			isStudents = false;
			isLocker = false;
			activeTab = -1;
		} else if ((fromWhere != null && fromWhere.equals("Locker")) || getActivity().getLocalClassName().contains("library.LockerActivity") || getActivity().getLocalClassName().contains("library.LockerDetailActivity")) {
			isInbox = false;
			isStored = false;
			isStudents = false;
			isLocker = true;
			activeTab = -1;
		} else if (getActivity().getLocalClassName().contains("library.StudentsActivity")) {
			isInbox = false;
			isStored = false;
			isStudents = true;
			isLocker = false;
			activeTab = -1;
		} else {
			isInbox = false;
			isStored = false;
			isStudents = false;
			isLocker = false;
			activeTab = -1;
		}
		// HSV is the row of action buttons and realHSV the scroll view around it; the two arrow
		// images show which directions can still scroll.
		HSV = (LinearLayout) viewer.findViewById(R.id.buttons);
		final ImageView left = (ImageView) viewer.findViewById(R.id.arrow_left);
		final ImageView right = (ImageView) viewer.findViewById(R.id.arrow_right);
		left.setVisibility(View.GONE);
		realHSV = (HorizontalScrollView) viewer.findViewById(R.id.scroll);
		// Updates the arrows on each touch when the button row is wider than the pane. For
		// example, a 900 px row in a 600 px pane can scroll from 0 to 300: at 0 only the right
		// arrow shows, at 300 only the left, in between both. Returning false lets the scroll view
		// still handle the touch.
		realHSV.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if (HSV.getWidth() > viewer.getWidth()) {
					if (realHSV.getScrollX() == 0) {
						left.setVisibility(View.GONE);
						right.setVisibility(View.VISIBLE);
					} else if (realHSV.getScrollX() == HSV.getWidth()-viewer.getWidth()) {
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.GONE);						
					} else {
						left.setVisibility(View.VISIBLE);
						right.setVisibility(View.VISIBLE);
					}
				}
				return false;
			}			
		});
		//new intents
		Uri data = getActivity().getIntent().getData();
		// A URI in the launching intent overrides the ids for the lookup: its first path segment
		// is the swing id and its second the academy id, so a path /S1/A2 gives SwingID "S1" and
		// Academy "A2", and ViewFeeder becomes 3.
		if (data != null) {
			List<String> params = data.getPathSegments();
			String first = params.get(0); // "SwingID"
			String second = params.get(1); // "AcademyID"
			SwingID = first;
			Academy = second;
			ViewFeeder = 3;
		}
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// Blank or whitespace-only ids skip the whole lookup; only the share, delete and arrow
		// setup below still run.
		if (SwingID != null && SwingID.trim().length() > 0 && Academy != null && Academy.trim().length() > 0) {
			// Inbox tabs 0, 1 and 2 query the inbox, outbox and sent tables; other hosts query the
			// swing table, with the swing type added to the key when it is positive.
			if (isInbox) {
				if (activeTab == 0) {
					myCursor = new CursorLoader(
							getActivity(),
							Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_inbox_swingid/" + SwingID + "/" + Academy),
							null, null, null, null)
							.loadInBackground();
				} else if (activeTab == 1) {
					myCursor = new CursorLoader(
							getActivity(),
							Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_outbox_swingid/" + SwingID + "/" + Academy),
							null, null, null, null)
							.loadInBackground();
				} else if (activeTab == 2) {
					myCursor = new CursorLoader(
							getActivity(),
							Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_sent_swingid/" + SwingID + "/" + Academy),
							null, null, null, null)
							.loadInBackground();
				}
			} else if (TheSwingType > 0) {
				Log.d("V1","TheSwingType = "+TheSwingType);
				myCursor = new CursorLoader(
						getActivity(),
						Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_swing_swingid_swingtype/" + SwingID + "/" + Academy + "/" + TheSwingType),
						null, null, null, null)
						.loadInBackground();
			} else {
				myCursor = new CursorLoader(
						getActivity(),
						Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_swing_swingid/" + SwingID + "/" + Academy),
						null, null, null, null)
						.loadInBackground();
			}
			// An empty result hides the pane when an inbox tab 0 or 1 list is beside it, and
			// otherwise backs out of the screen.
			if (myCursor.getCount() == 0) {
				Log.d("V1","cursor count is zero");
				if (isInbox && (activeTab == 0 || activeTab == 1) && mDualPane) {
					hidePreview();
				} else {
					getActivity().onBackPressed();
				}
			} else {
				// The fetch URIs return different column sets, so each optional column is read
				// only when getColumnIndex finds it; missing ones keep their previous field
				// values.
				if (myCursor.getColumnIndex("SwingType") >= 0) {
					SwingType = myCursor.getInt(myCursor.getColumnIndex("SwingType"));
					Log.d("V1","SwingType="+SwingType);
				}
				if (myCursor.getColumnIndex("Path") >= 0) {
					SwingPath = myCursor.getString(myCursor.getColumnIndex("Path"));
					Log.d("V1","SwingPath="+SwingPath);
				}
				if (myCursor.getColumnIndex("Orientation") >= 0) {
					Orientation = myCursor.getInt(myCursor.getColumnIndex("Orientation"));
				}
				if (myCursor.getColumnIndex("Description") >= 0) {
					desc = myCursor.getString(myCursor.getColumnIndex("Description"));
					Log.d("V1","desc="+desc);
				}
				if (myCursor.getColumnIndex("StudentID") >= 0) {
					StudentID = myCursor.getString(myCursor.getColumnIndexOrThrow("StudentID"));
				}
				if (myCursor.getColumnIndex("Social") >= 0) {
					Social = myCursor.getInt(myCursor.getColumnIndexOrThrow("Social"));
				}
				if (myCursor.getColumnIndex("SMSFlag") >= 0) {
					SMSFlag = myCursor.getInt(myCursor.getColumnIndexOrThrow("SMSFlag")) > 0;
				}
				if (myCursor.getColumnIndex("DistanceFlag") >= 0) {
					DistanceFlag = myCursor.getInt(myCursor.getColumnIndexOrThrow("DistanceFlag")) > 0;
				}

				// Thumbnail lookup needs mounted storage; any exception or OutOfMemoryError in it
				// is logged and leaves the pane without a local image.
				if (application.getStorageMountedFlag()) {
					try {
						String save_me_thumb;
						// First choice, for API 8 and later and for swing types other than 2 and
						// 7: a high-resolution JPEG beside the video, created from the video once
						// and reused afterwards.
						if (Build.VERSION.SDK_INT >= 8 && !(SwingType == 2 || SwingType == 7)) {
							String save_me = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath;
							// The path drops the last four characters and appends "_hi.jpg", so a
							// SwingPath of "clip.mp4" leads to ".../files/clip_hi.jpg".
							save_me_thumb = save_me.substring(0, save_me.length() - 4) + "_hi.jpg";
							Log.d("V1",save_me_thumb);
							if (!new File(save_me_thumb).exists() && new File(save_me).exists()) {
								try {
									image = ThumbnailUtils.createVideoThumbnail(save_me, MediaStore.Images.Thumbnails.MINI_KIND);
									// Any non-zero Orientation rotates the frame by 90 degrees
									// before it is saved, so the cached JPEG is stored upright.
									if (Orientation != 0) {
										image = RotateBitmap(image, 90);
									}
								} catch (OutOfMemoryError e1) {
									e1.printStackTrace();
								} catch (Exception e1) {
									e1.printStackTrace();
								}
								// The frame is cached at JPEG quality 100 and remembered in
								// _thumb2, which becomes the Thumb column if the inbox accept path
								// inserts a new row.
								if (image != null) {
									FileOutputStream thumbOut = new FileOutputStream(new File(save_me_thumb));
									try {
										image.compress(Bitmap.CompressFormat.JPEG, 100, thumbOut);
									} finally {
										thumbOut.close();
									}
									_thumb2 = save_me_thumb;
								}
							} else {
								// Reached when the _hi.jpg exists or the video does not;
								// decodeFile returns null for a missing file, which moves on to
								// the next fallback.
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 1;
								options.inPurgeable = true;
								image = BitmapFactory.decodeFile(save_me_thumb, options);
								_thumb2 = save_me_thumb;
							}
						}
						// Second choice: the Thumb column, rebased onto the current storage
						// directory so a path recorded under another mount still resolves.
						if (image == null) {
							String _thumb = myCursor.getString(myCursor.getColumnIndexOrThrow("Thumb"));
							// A Thumb that starts with "/v1golf" is prefixed with the storage
							// directory. Otherwise the part after "/v1golf/" is kept, so
							// "/mnt/x/v1golf/a/b.jpg" becomes myDirectory + "/v1golf/a/b.jpg", and
							// a path without that marker is simply prefixed.
							if (_thumb.substring(0, 7).equals("/v1golf")) {
								_thumb = myDirectory + _thumb;
							} else {
								String[] separated = _thumb.split("/v1golf/");
								if (separated.length > 1) {
									_thumb = myDirectory + "/v1golf/" + separated[1];
								} else {
									_thumb = myDirectory + _thumb;
								}
							}
							if (new File(_thumb).exists()) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 1;
								options.inPurgeable = true;
								image = BitmapFactory.decodeFile(_thumb, options);
								_thumb2 = _thumb;
							}
						}
						// Third choice: a plain JPEG beside the video, "clip.mp4" giving
						// "clip.jpg".
						if (image == null) {
							String save_me = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath;
							save_me_thumb = save_me.substring(0, save_me.length() - 4) + ".jpg";
							if (new File(save_me_thumb).exists()) {
								BitmapFactory.Options options = new BitmapFactory.Options();
								options.inSampleSize = 1;
								options.inPurgeable = true;
								image = BitmapFactory.decodeFile(save_me_thumb, options);
								_thumb2 = save_me_thumb;
							}
						}
						// The bitmap now belongs to the ImageView; clearing the field keeps
						// onPause from recycling it.
						if (image != null) {
							imgView = new ImageView(getActivity());
							imgView = (ImageView) viewer.findViewById(R.id.image1);
							imgView.setImageBitmap(image);
							image = null;
						} else {
							imgView = new ImageView(getActivity());
							imgView = (ImageView) viewer.findViewById(R.id.image1);
							// Without a local image, types 9, 4 and 10 and inbox tab 0 fetch a
							// remote thumbnail through the image loader with disk caching; other
							// swings show an empty image.
							if (SwingType == 9 || SwingType == 4 || SwingType == 10 || (isInbox && activeTab == 0)) {
								DisplayImageOptions options = new DisplayImageOptions.Builder()
									.cacheOnDisk(true)
									.cacheInMemory(false)
									.resetViewBeforeLoading(true)
									.build();
								String statusOut;
								// The status parameter is "1" only for a type 9 swing whose
								// StatusID is "3"; inbox tab 0 always sends "0".
								if (SwingType == 9 || (isInbox && activeTab == 0)) {
									if (isInbox && activeTab == 0) {
										statusOut = "0";
									} else {
										if (myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID")).equals("3")) {
											statusOut = "1";
										} else {
											statusOut = "0";
										}
									}
									ImageLoader.getInstance().displayImage("https://secure.videohost.example/android/thumb_swingid3.asp?AcademyID=" + Academy + "&SwingID=" + SwingID + "&Status=" + statusOut, imgView, options);
								} else {
									// The remote JPEG name replaces the last three characters of
									// SwingPath, so "clip.mp4" asks for "clip.jpg".
									ImageLoader.getInstance().displayImage("http://www.videohost.example/SwingStore/" + SwingPath.substring(0,SwingPath.length()-3) + "jpg", imgView, options);
								}
							} else {
								imgView.setImageBitmap(null);
							}
						}
					} catch (OutOfMemoryError e1) {
						// Dropping the reference after OutOfMemoryError lets the partial bitmap be
						// collected; the pane continues without a thumbnail.
						image = null;
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				// The date columns hold Unix seconds as text; they are converted to milliseconds
				// for the formatter, so "1400000000" becomes 1400000000000 ms.
				TextView tv = new TextView(getActivity());
				tv = (TextView) viewer.findViewById(R.id.swing_date);
				String dateString;
				int swingDate;
				// Inbox and outbox rows use DateUpload and the sent tab uses DateSent; every other
				// table uses Date.
				if (isInbox) {
					if (activeTab == 0) {
						swingDate = Integer.parseInt(myCursor.getString(myCursor.getColumnIndexOrThrow("DateUpload")));
					} else if (activeTab == 1) {
						swingDate = Integer.parseInt(myCursor.getString(myCursor.getColumnIndexOrThrow("DateUpload")));
					} else {
						swingDate = Integer.parseInt(myCursor.getString(myCursor.getColumnIndexOrThrow("DateSent")));
					}
					dateString = new CustomDateFormatter(TimeUnit.MILLISECONDS.convert(swingDate, TimeUnit.SECONDS), CustomDateFormatter.timeFormatType.LONG).format();
				} else {
					swingDate = Integer.parseInt(myCursor.getString(myCursor.getColumnIndexOrThrow("Date")));
					dateString = new CustomDateFormatter(TimeUnit.MILLISECONDS.convert(swingDate, TimeUnit.SECONDS), CustomDateFormatter.timeFormatType.LONG).format();
				}
				// The date line also shows the swing id in brackets, for example "<date>\n[S1]".
				tv.setText(dateString+"\n["+SwingID+"]");
				TextView PlayVid = (TextView) viewer.findViewById(R.id.play_video);
				// helper is the video in the app's files directory; helper2 is the same name under
				// the user's capture save location, which the trim check also accepts.
				String helper = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath;
				String pref_savePath = app_preferences.getString("capture_save_location","");
				String helper2 = pref_savePath + SwingPath;
				// An empty swing id hides the play button and skips the download intent.
				if (!SwingID.equals("")) {
					// For inbox tab 0 the button reads analyze when the mp4 is already local and
					// accept when it still has to be fetched; the click handler below treats the
					// two cases differently.
					if (isInbox && activeTab == 0) {
						if (new File(helper.substring(0,helper.length()-3)+"mp4").exists()) {
							PlayVid.setText(getString(R.string.analyze));
							PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_analyze), null, null);
						} else {
							PlayVid.setText(getString(R.string.accept));
							PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_accept), null, null);
						}
					} else if (isInbox && activeTab == 1) {
						PlayVid.setText(getString(R.string.play));
						PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_play), null, null);
					} else if (isInbox && activeTab == 2) {
						PlayVid.setText(getString(R.string.play));
						PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_play), null, null);
					} else {
						// These swing types analyze or compare instead of play; a type 9 swing
						// qualifies only while its StatusID is not "3". Compare is offered when a
						// first swing is already stored in the Compare_FirstSwing preference.
						if (SwingType == 16 || SwingType == 10 || SwingType == 2 || SwingType == 7 || (SwingType == 9 && !myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID")).equals("3"))) {
							if (app_preferences.getString("Compare_FirstSwing","").equals("")) {
								PlayVid.setText(getString(R.string.analyze));
								PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_analyze), null, null);
							} else {
								PlayVid.setText(getString(R.string.compare));
								PlayVid.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_compare), null, null);
							}
						} else {
							PlayVid.setText(getString(R.string.play));
						}
					}
					// The download screen receives everything it needs to open the swing, so it
					// does not query the provider itself.
					downloadIntent = new Intent(getActivity(), DownloadEncodedVideo.class);
					downloadIntent.putExtra("Path", SwingPath);
					downloadIntent.putExtra("SwingID", SwingID);
					downloadIntent.putExtra("AcademyID", Academy);
					downloadIntent.putExtra("Description", desc);
					downloadIntent.putExtra("StudentID", StudentID);
					downloadIntent.putExtra("fromDash",false);
					// Inbox tabs 0 and 1 force SwingType to 16 and 15 before it goes into the
					// intent; the later student, trim and upload checks see the forced value.
					if (isInbox && activeTab == 0) {
						SwingType = 16;
					} else if (isInbox && activeTab == 1) {
						SwingType = 15;
					}
					downloadIntent.putExtra("SwingType", SwingType);
					if (new File(helper.substring(0, helper.length() - 3) + "mp4").exists()) {
						if (Orientation != 0) {
							downloadIntent.putExtra("Orientation", Orientation);
						} else {
							downloadIntent.putExtra("Orientation", 0);
						}
					} else {
						downloadIntent.putExtra("Orientation", Orientation);
					}
					// The swing date in seconds is captured for the click handler, which writes it
					// as the Date of a newly accepted row.
					final int i1 = swingDate;
					PlayVid.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							String helper = myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath;
							// Accepting an inbox video that is not yet local creates a swing row
							// for it and tells the server, then continues to the download screen
							// below.
							if (isInbox && activeTab == 0 && !(new File(helper.substring(0,helper.length()-3)+"mp4").exists())) {
								// Labels are read through an English configuration so the search
								// for "Videos" finds the same entry whatever the device language;
								// the stored Organize is that entry's 1-based index, or 0 when no
								// label matches.
								Configuration conf = getResources().getConfiguration();
								conf.locale = new Locale("en");
								DisplayMetrics metrics = new DisplayMetrics();
								getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
								Resources resources = new Resources(getActivity().getAssets(), metrics, conf);					
								final CharSequence[] myLabels = resources.getStringArray(R.array.labels);
								int theLabel = 0;
								// For example, if "Videos" is the third label, i is 2 and Organize
								// becomes 3.
								for (int i = 0; i <= myLabels.length - 1; i++) {
									if (myLabels[i].toString().contains("Videos")) {
										theLabel = i + 1;
										break;
									}
								}
								ContentValues initialValues = new ContentValues();
								initialValues.put("SwingID", SwingID_inside);
								initialValues.put("Path", SwingPath);
								initialValues.put("Description", desc);
								initialValues.put("StatusID", "0");
								initialValues.put("Date", i1);
								initialValues.put("AcademyID", Academy_inside);
								initialValues.put("Thumb", _thumb2);
								initialValues.put("DeleteFlag", false);
								initialValues.put("Organize", theLabel);
								initialValues.put("SwingType", SwingType);
								initialValues.put("AccountID", "0");
								initialValues.put("AccountID_ISA", "0");
								initialValues.put("Downloaded_Flag", 1);
								initialValues.put("Orientation", 0);
								initialValues.put("StoreID", 0);
								initialValues.put("InstructorID", app_preferences.getString("LoggedInUser_ISA","0"));
								initialValues.put("InstructorName", app_preferences.getString("FullName",""));
								// StudentID is parsed here, so the accept path needs the inbox row
								// to carry a numeric student id.
								initialValues.put("StudentID", Integer.parseInt(StudentID));
								getActivity().getContentResolver().insert(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "create_video"), initialValues);
								try {
									// Accept notice is sent on the thread pool without waiting for
									// a reply; failures are only logged inside the task.
									new AcceptVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SwingID_inside, Login_String2, Academy_inside);
								} catch (Exception e) {
								}
							}
							// Types 2 and 7 without a local mp4 must be trimmed first. Type 7
							// always gets the toast; type 2 gets it only when teach mode is off,
							// and every other case opens the download screen.
							if (!(new File(helper.substring(0, helper.length() - 3) + "mp4").exists())
									&& !(teachMode && SwingType != 7) && (SwingType == 7 || SwingType == 2)) {
								Toast.makeText(getActivity(), getString(R.string.trim_first)
										, Toast.LENGTH_LONG).show();
							} else {
								startActivityForResult(downloadIntent, 0);
								getActivity().overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
							}
						}
					});
				} else {
					PlayVid.setVisibility(View.GONE);
				}
				TextView TrimVid = (TextView) viewer.findViewById(R.id.trim_video);
				// Trim is offered for types 7 and 2 when the video exists in either location; it
				// opens AnalyzeActivity when the newTrim preference is "2" and TrimVideo
				// otherwise.
				if ((new File(helper).exists() || new File(helper2).exists()) && (SwingType == 7 || SwingType == 2)) {
					TrimVid.setVisibility(View.VISIBLE);
					String newTrim = app_preferences.getString("newTrim", "0");
					if (newTrim.equals("2")) {
						trimIntent = new Intent(getActivity(), AnalyzeActivity.class);
						trimIntent.putExtra("swing_type", SwingType);
						trimIntent.putExtra("Encoded_Path", SwingPath);
						trimIntent.putExtra("desc", desc);
					} else {
						trimIntent = new Intent(getActivity(), TrimVideo.class);
						trimIntent.putExtra("swing_type", SwingType);
						trimIntent.putExtra("Encoded_Path", SwingPath);
						trimIntent.putExtra("desc", desc);
						trimIntent.putExtra("fromCapture", false);
						// Orientation 4 is passed on to the trimmer as flipFlag; no other
						// orientation value sets it.
						if (Orientation == 4) {
							trimIntent.putExtra("flipFlag", true);
						}
					}
					TrimVid.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							startActivityForResult(trimIntent, 0);
						}
					});
				} else {
					TrimVid.setVisibility(View.GONE);
				}
				TextView instructorText = (TextView) viewer.findViewById(R.id.instructor_text);
				TextView instructorLabel = (TextView) viewer.findViewById(R.id.instructor_label);
				// The instructor row is hidden in the locker and for types 4 and 10. Inbox tab 0
				// shows the logged-in user's name, and other tabs show the row's InstructorName,
				// where null or "1" reads as unassigned.
				if (instructorLabel != null) {
					if (isLocker == false && (SwingType != 4 && SwingType != 10)) {
						instructorLabel.setVisibility(View.VISIBLE);
						instructorText.setVisibility(View.VISIBLE);
						if (isInbox && activeTab == 0) {
							instructorText.setText(app_preferences.getString("FullName", "") + getString(R.string.at) + myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")));
						} else {
	
							if (myCursor.getColumnIndex("InstructorName") >= 0) {
								String instructorName = myCursor.getString(myCursor.getColumnIndexOrThrow("InstructorName"));
								if (instructorName == null || instructorName.equals("1")) {
									instructorText.setText(getString(R.string.v1pro_unassigned) + getString(R.string.at) + myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")));
								} else {
									instructorText.setText(instructorName + getString(R.string.at) + myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")));
								}
							} else {
								instructorLabel.setVisibility(View.GONE);
								instructorText.setVisibility(View.GONE);
							}
						}
					} else {
						instructorLabel.setVisibility(View.GONE);
						instructorText.setVisibility(View.GONE);
					}
				}
				// Parallel lists for the spinner. student_list and student_list_ids hold one entry
				// per spinner row, while the name, email, phone and SMS lists skip the unassigned
				// row.
				final List<String> student_list_name = new ArrayList<String>(),
					student_list_email = new ArrayList<String>(),
					student_list_phone = new ArrayList<String>();
				final List<Boolean> student_list_sms = new ArrayList<Boolean>();
				List<String> student_list = new ArrayList<String>();
				final List<String> student_list_ids = new ArrayList<String>();
				final Spinner students = (Spinner) viewer.findViewById(R.id.student_box);
				final TextView students_label = (TextView) viewer.findViewById(R.id.student_label);
				if (students_label != null) {
					if (isLocker == false && (SwingType != 4 && SwingType != 10)) {
						students.setVisibility(View.VISIBLE);
						students_label.setVisibility(View.VISIBLE);
						// Inbox tabs 0 and 2 show just the swing's own student (or unassigned) in
						// a disabled spinner, so the assignment cannot be changed there.
						if (isInbox && (activeTab == 0 || activeTab == 2)) {
							Cursor myCursor3 = new CursorLoader(
									getActivity(),
									Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_student_studentid/" + myCursor.getString(myCursor.getColumnIndexOrThrow("StudentID"))),
									null, null, null, null)
									.loadInBackground();
							if (myCursor3.getCount() > 0) {
								student_list.add(myCursor3.getString(myCursor3.getColumnIndexOrThrow("FirstName")) + " " + myCursor3.getString(myCursor3.getColumnIndexOrThrow("LastName")) + " (" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("Email")) + ")");
								student_list_name.add(myCursor3.getString(myCursor3.getColumnIndexOrThrow("FirstName")) + " " + myCursor3.getString(myCursor3.getColumnIndexOrThrow("LastName")));
								student_list_email.add(myCursor3.getString(myCursor3.getColumnIndexOrThrow("Email")));
								student_list_phone.add(myCursor3.getString(myCursor3.getColumnIndexOrThrow("PhoneNumber")));
								student_list_sms.add(myCursor3.getInt(myCursor3.getColumnIndexOrThrow("SMSFlag")) > 0);
							} else {
								student_list.add(getString(R.string.v1pro_unassigned));
								student_list_ids.add("-1");
							}
							myCursor3.close();
							ArrayAdapter<String> adapter = new ArrayAdapter<String>(
									getActivity(), android.R.layout.simple_spinner_dropdown_item, student_list);
							adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							students.setAdapter(adapter);
							students.setEnabled(false);
						} else {
							if (students != null) {
								// Other hosts list every student. Outside the inbox an unassigned
								// row with id "-1" comes first, so spinner positions there run one
								// ahead of the name and email lists.
								final Cursor mSwingsCursor = new CursorLoader(
										getActivity(),
										Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_students/"),
										null, null, null, null)
										.loadInBackground();
								if (mSwingsCursor != null) {
									if (isInbox == false) {
										student_list.add(getString(R.string.v1pro_unassigned));
										student_list_ids.add("-1");
									}
									// selection is taken from the list size before the row is
									// added, so it is that row's spinner position. With the
									// unassigned row first, a match at cursor row 2 gives
									// selection 3.
									int selection = 0;
									for (int i1 = 0; i1 < mSwingsCursor.getCount(); i1++) {
										if (StudentID != null && StudentID.equals("" + mSwingsCursor.getInt(mSwingsCursor.getColumnIndexOrThrow("_id")))) {
											selection = student_list.size();
										}
										student_list.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("FirstName")) + " " + mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("LastName")) + " (" + mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Email")) + ")");
										student_list_ids.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("_id")));
										student_list_name.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("FirstName")) + " " + mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("LastName")));
										student_list_email.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Email")));
										student_list_phone.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("PhoneNumber")));
										student_list_sms.add(mSwingsCursor.getInt(mSwingsCursor.getColumnIndexOrThrow("SMSFlag")) > 0);
										// The loop reads the current row and then advances, so
										// each student is read once in cursor order.
										mSwingsCursor.moveToNext();
									}
									mSwingsCursor.close();
									ArrayAdapter<String> adapter = new ArrayAdapter<String>(
											getActivity(), android.R.layout.simple_spinner_dropdown_item, student_list);
									adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
									students.setAdapter(adapter);
									students.setSelection(selection);
									Log.d("V1","SwingType = "+SwingType);
									// For types 16 and 15 the student can only be changed in inbox
									// tab 1 and only when DistanceFlag is false; every other type
									// keeps the spinner enabled.
									if (SwingType == 16 || SwingType == 15) {
										if (isInbox && activeTab == 1 && !DistanceFlag) {
											students.setEnabled(true);
										} else {
											students.setEnabled(false);
										}
									} else {
										students.setEnabled(true);
									}
									// Each selection writes the student id to the swing row, and
									// in the pro build to the inbox row; the unassigned entry
									// writes "0". The position is kept for the upload button.
									students.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
										public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
											selected_student = i;
											if (!student_list_ids.get(i).equals("-1")) {
												ContentValues args = new ContentValues();
												args.put("StudentID", student_list_ids.get(i));
												getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID_inside), args, null, null);
												if (Utils.isProApp(getActivity())) {
													getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID_inside), args, null, null);
												}
											} else {
												ContentValues args = new ContentValues();
												args.put("StudentID", "0");
												getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID_inside), args, null, null);
												if (Utils.isProApp(getActivity())) {
													getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID_inside), args, null, null);
												}
											}
											// Inbox lists are refreshed only when the fragment is
											// inside InboxActivity itself.
											if (isInbox && fromWhere == null) {
												((InboxActivity)getActivity()).refreshLoaders();
											}
										}

										public void onNothingSelected(AdapterView<?> parent) {
										}
									});
								}
							}
						}
					} else {
						students.setVisibility(View.GONE);
						students_label.setVisibility(View.GONE);
					}
				}
				tv2 = new TextView(getActivity());
				tv2 = (TextView) viewer.findViewById(R.id.swing_title);
				// A description of the form "<store id>$<title>" is split at the '$', so
				// "42$Driver" gives storeID "42" and the title "Driver"; without a '$' the whole
				// text is the title.
				hold = desc;
				if (hold.contains("$")) {
					StringTokenizer tokens = new StringTokenizer(hold, "$");
					storeID = tokens.nextToken();
					hold = tokens.nextToken();
				}				
				// The action bar title is set only in PreviewActivity and LockerDetailActivity and
				// only from Honeycomb on, where getActionBar exists.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					if (getActivity() instanceof PreviewActivity || getActivity() instanceof LockerDetailActivity) {
						getActivity().getActionBar().setTitle(hold);
					}
				}
				// Organize defaults to 0 when the column is absent, which skips the whole label
				// section and hides the chooser.
				selectedLabel = 0;
				if (myCursor.getColumnIndex("Organize") >= 0) {
					selectedLabel = myCursor.getInt(myCursor.getColumnIndexOrThrow("Organize"));
				}
				if (selectedLabel > 0) {
					final CharSequence[] items = getResources().getStringArray(R.array.labels);
					// Labels are stored 1-based, so the value one past the last array entry marks
					// a beamed swing. With five labels, 1 to 5 name an entry and 6 means beamed.
					final int beamLabel = items.length+1;
					choose = (TextView) viewer.findViewById(R.id.spinner1);					
					if (isLocker == false) {
						tv2.setText(hold);
						swing_label = (TextView)viewer.findViewById(R.id.swing_label);
						if (swing_label != null) {
							swing_label.setVisibility(View.VISIBLE);
							// The first label entry counts as no label: it is never shown beside
							// the title, and a beamed swing shows the beamed text instead of an
							// entry.
							if (selectedLabel == beamLabel) {
								swing_label.setText(getString(R.string.beamed));
							} else if (!items[selectedLabel - 1].equals(items[0])) {
								swing_label.setText(items[selectedLabel - 1]);
							}
						} else {
							if (selectedLabel == beamLabel) {
								tv2.setText(hold + " - " + getActivity().getString(R.string.beamed));
							} else if (!items[selectedLabel - 1].equals(items[0])) {
								tv2.setText(hold + " - " + items[selectedLabel - 1]);
							} else {
								tv2.setText(hold);
							}
						}
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							if (getActivity() instanceof PreviewActivity || getActivity() instanceof LockerDetailActivity) {
								if (selectedLabel == beamLabel) {
									getActivity().getActionBar().setSubtitle(getActivity().getString(R.string.beamed));
								} else if (!items[selectedLabel - 1].equals(items[0])) {
									getActivity().getActionBar().setSubtitle(items[selectedLabel - 1]);
								}
							}
						}
						// Beamed swings cannot be relabelled, so the chooser is only wired for
						// regular labels.
						if (selectedLabel != beamLabel) {
							choose.setVisibility(View.VISIBLE);
							// The dialog is built below and shown on each click; the try block
							// guards the show call.
							choose.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									try {
										alert.show();
									} catch (Exception e) {

									}
								}
							});
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setTitle(getString(R.string.choose_label));
							builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							// The dialog starts on the current label (selectedLabel - 1), and a
							// choice stores item + 1 to keep the 1-based convention. Picking the
							// first entry clears the label text and the action bar subtitle.
							builder.setSingleChoiceItems(
									items, selectedLabel - 1, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											if (selectedLabel > 0) {
												ContentValues args = new ContentValues();
												args.put("Organize", item + 1);
												getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID_inside), args, null, null);
												selectedLabel = item + 1;
												if (!items[selectedLabel - 1].equals(items[0])) {
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														if (getActivity() instanceof PreviewActivity || getActivity() instanceof LockerDetailActivity) {
															getActivity().getActionBar().setSubtitle(items[selectedLabel - 1]);
														}
													}
													if (swing_label != null) {
														swing_label.setVisibility(View.VISIBLE);
														swing_label.setText(items[selectedLabel - 1]);
													} else {
														tv2.setText(hold + " - " + String.valueOf(items[selectedLabel - 1]));
													}
												} else {
													tv2.setText(hold);
													if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
														if (getActivity() instanceof PreviewActivity || getActivity() instanceof LockerDetailActivity) {
															getActivity().getActionBar().setSubtitle(null);
														}
													}
													if (swing_label != null) {
														swing_label.setVisibility(View.GONE);
													}
												}
												dialog.dismiss();
											}
										}
									});
							alert = builder.create();
						} else {
							choose.setVisibility(View.GONE);
						}
					} else {
						tv2.setText(hold);
						choose.setVisibility(View.GONE);
					}
				} else {
					tv2.setText(hold);
					choose = (TextView) viewer.findViewById(R.id.spinner1);
					choose.setVisibility(View.GONE);
				}
				// The comment web view appears only in the non-pro build, for type 9 swings with
				// StatusID "3" that belong to an academy other than "VIGA" or "GOLF".
				if (!Utils.isProApp(getActivity())) {
					final TextView comment = (TextView) viewer.findViewById(R.id.comment);
					if (!Academy_inside.equals("VIGA") && !Academy_inside.equals("GOLF") && (SwingType == 9 && myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID")).equals("3"))) {
						try {
							mWebview = (WebView) viewer.findViewById(R.id.commentView);
							// The email and name are URL-encoded. The id is the full name with
							// spaces removed.
							String myURL = "http://www.coachsite.example/Academy/include/_muut_mobile_dark.php?SwingID=" + SwingID + "&id=" + app_preferences.getString("FullName", "").replace(" ", "") + "&email=" + URLEncoder.encode(app_preferences.getString("emailAddress", ""), "UTF-8") + "&name=" + URLEncoder.encode(app_preferences.getString("FullName", ""), "UTF-8");
							Log.d("V1",myURL);
							// The comment page needs JavaScript and DOM storage, so both are
							// turned on before loading.
							WebSettings webSettings = mWebview.getSettings();
							webSettings.setJavaScriptEnabled(true);
							webSettings.setDomStorageEnabled(true);
							webSettings.setAllowContentAccess(true);
							webSettings.setAppCacheEnabled(true);
							webSettings.setBlockNetworkLoads(false);
							mWebview.setWebViewClient(new MyWebViewClient());
							mWebview.loadUrl(myURL);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						// The comment button swaps the web view with the swing info panel. One
						// layout hides the panel with INVISIBLE, the other (swingInfo2) with GONE,
						// and each branch tests the matching state.
						comment.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
							RelativeLayout swingInfo = (RelativeLayout)viewer.findViewById(R.id.swingInfo);
							if (swingInfo != null) {
							if (mWebview.getVisibility() == View.INVISIBLE) {
							mWebview.setVisibility(View.VISIBLE);
							swingInfo.setVisibility(View.INVISIBLE);
							} else {
							mWebview.setVisibility(View.INVISIBLE);
							swingInfo.setVisibility(View.VISIBLE);
							}
							} else {
							ScrollView swingInfo2 = (ScrollView)viewer.findViewById(R.id.swingInfo2);
							if (swingInfo2 != null) {
							if (mWebview.getVisibility() == View.GONE) {
							mWebview.setVisibility(View.VISIBLE);
							swingInfo2.setVisibility(View.GONE);
							} else {
							mWebview.setVisibility(View.GONE);
							swingInfo2.setVisibility(View.VISIBLE);
							}
							}
							}
							}
						});
					} else {
						comment.setVisibility(View.GONE);
					}
				}
				// The voice memo button is hidden in the pro build and on devices without a
				// microphone.
				voice_memo = (TextView) viewer.findViewById(R.id.record_audio);
				PackageManager pm = getActivity().getPackageManager();
				if (Utils.isProApp(getActivity())) {
					voice_memo.setVisibility(View.GONE);
				} else if (pm.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
					voice_memo.setVisibility(View.VISIBLE);
					voice_memo.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Recording needs mounted storage; the capture fragment gets the same
							// ids this pane was built with.
							if (application.getStorageMountedFlag()) {
								Fragment newContent = new CaptureAudioFragment();
								Bundle args = new Bundle();
								args.putInt("ViewFeeder", ViewFeeder_inside);
								args.putString("SwingID", SwingID_inside);
								args.putString("AcademyID", Academy_inside);
								newContent.setArguments(args);
								// Inbox and students hosts lock their pager and tabs first so the
								// audio screen cannot be swiped away; locker and stored hosts
								// switch through PreviewActivity when fromWhere is set.
								if (isInbox) {
									((InboxActivity) getActivity()).mViewPager.setPagingEnabled(false);
									((InboxActivity) getActivity()).mTabs.setUsable(false);
									((InboxActivity)getActivity()).switchContent(newContent,"audio");
								} else if (isStudents) {
									((StudentsActivity) getActivity()).mViewPager.setPagingEnabled(false);
									((StudentsActivity) getActivity()).mTabs.setUsable(false);
									((StudentsActivity)getActivity()).switchContent(newContent,"audio");
								} else if (isLocker) {
									if (fromWhere != null) {
										((PreviewActivity)getActivity()).switchContent(newContent,"audio");
									} else {
										((LockerDetailActivity)getActivity()).switchContent(newContent,"audio");
									}
								} else if (isStored) {
									if (fromWhere != null) {
										((PreviewActivity)getActivity()).switchContent(newContent,"audio");
									} else {
										((StoredDetailActivity)getActivity()).switchContent(newContent,"audio");
									}
								}
							}
						}
					});
				} else {
					voice_memo.setVisibility(View.GONE);
				}
				upload = (TextView) viewer.findViewById(R.id.upload_video);
				// Upload requires one of the two accounts to be logged in.
				if (!Login_String.equals("0") || !Login_String2.equals("0")) {
					// Shown for the outbox tab, for types 7 and 2, and in the non-pro build for
					// type 9 swings with StatusID "0".
					if ((isInbox && activeTab == 1) || SwingType == 7 || SwingType == 2 || (SwingType == 9 && !Utils.isProApp(getActivity()) && myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID")).equals("0"))) {
						upload.setVisibility(View.VISIBLE);
						// Outside the inbox activeTab is -1, so in the pro build the button
						// becomes move. Otherwise a type 9 row relabels it assign, and
						// uploadassign is used only when the row has no SwingType column.
						if (Utils.isProApp(getActivity()) && !isInbox && activeTab != 1) {
							upload.setText(getString(R.string.move));
						} else {
							if (myCursor.getColumnIndex("SwingType") >= 0) {
								if (myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")) == 9) {
									upload.setText(getString(R.string.assign));
									upload.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_assign), null, null);
								}
							} else {
								upload.setText(getString(R.string.uploadassign));
							}
						}
						upload.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								if (isInbox && activeTab == 1) {
									// Outbox uploads need a student. In the inbox there is no
									// leading unassigned row, so selected_student indexes the
									// name, email and phone lists directly.
									if (selected_student < 0 || selected_student >= student_list_name.size()) {
										return;
									}
									// The check returns three "True"/"False" strings. False then
									// True shows the locked-down message and does not upload.
									// False, False, True shows a notice and uploads after OK. Any
									// other result, or a null array or entry, uploads at once.
									String[] authorizedCheck = application.runProAppCheck(app_preferences.getString("V1Pro_AcademyID", ""), Login_String2);
									if (authorizedCheck != null && authorizedCheck[0] != null && authorizedCheck[1] != null && authorizedCheck[2] != null) {
										if (authorizedCheck[0].equals("False") && authorizedCheck[1].equals("True")) {
											proAppDialog(true, SwingID_inside, student_list_name.get(selected_student), student_list_email.get(selected_student), student_list_phone.get(selected_student));
										} else if (authorizedCheck[0].equals("False") && authorizedCheck[1].equals("False")) {
											if (authorizedCheck[2].equals("True")) {
												proAppDialog(false, SwingID_inside, student_list_name.get(selected_student), student_list_email.get(selected_student), student_list_phone.get(selected_student));
											} else {
												runUpload(SwingID_inside, student_list_name.get(selected_student), student_list_email.get(selected_student), student_list_phone.get(selected_student));
											}
										} else {
											runUpload(SwingID_inside, student_list_name.get(selected_student), student_list_email.get(selected_student), student_list_phone.get(selected_student));
										}
									} else {
										runUpload(SwingID_inside, student_list_name.get(selected_student), student_list_email.get(selected_student), student_list_phone.get(selected_student));
									}
								} else if (!upload.getText().toString().equals(getString(R.string.assign)) && !(new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath.substring(0, SwingPath.length() - 3) + "mp4").exists())) {
									// Uploading without an mp4 first offers to send the video
									// through TrimVideo; the assign label skips this question.
									Dialog transcode_me = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.teachmode_send_video_title))
											.setMessage(R.string.teachmode_send_video)
											.setCancelable(false)
											.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

												public void onClick(DialogInterface dialog, int which) {
													Intent e = new Intent(getActivity(), TrimVideo.class);
													e.putExtra("swing_type", SwingType);
													// The trimmer receives the name with its last three
													// characters replaced by "3gp", so "clip.mp4" is
													// passed as "clip.3gp".
													e.putExtra("Encoded_Path", SwingPath.substring(0, SwingPath.length() - 3) + "3gp");
													e.putExtra("desc", desc);
													e.putExtra("fromCapture", false);
													if (Orientation == 4) {
														e.putExtra("flipFlag", true);
													}
													startActivity(e);
												}
											}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {			
												public void onClick(DialogInterface v2, int which) {
													v2.dismiss();
												}
											}).create();
									try {
										transcode_me.show();
									} catch (Exception e) {
									}
								} else {
									// Upload screen; in the pro build outside the inbox it is told
									// to move the swing rather than upload it.
									uploadIntent = new Intent(getActivity(), Upload.class);
									uploadIntent.putExtra("SwingID", SwingID_inside);
									uploadIntent.putExtra("AcademyID", Academy_inside);
									if (Utils.isProApp(getActivity()) && !isInbox && activeTab != 1) {
										uploadIntent.putExtra("moveCommand", true);
									}
									startActivity(uploadIntent);
								}
							}
						});	
					} else {
						upload.setVisibility(View.GONE);
					}
				} else {
					upload.setVisibility(View.GONE);
				}
				post = (TextView) viewer.findViewById(R.id.post_video);
				// Posting needs a Facebook session; without publish permission the click requests
				// it, and the user must tap post again to send the video.
				if (application.isFacebookLoggedIn()) {
					post.setVisibility(View.VISIBLE);
					post.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (application.checkFacebookPublish()) {
								application.postVideoToFacebook(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + SwingPath,descText.getText().toString());
							} else {
								Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(PreviewFragment.this, "publish_actions"));
							}
						}
					});
				} else {
					post.setVisibility(View.GONE);
				}
				// descText is only assigned here, after the earlier save in this method, so the
				// first setUpView call has nothing to save and later calls save the swing shown
				// previously.
				descText = (EditText) viewer.findViewById(R.id.desc_box);
				descText.setText(hold);
				// The sent tab in the pro build hides the description field.
				if (isInbox && Utils.isProApp(getActivity())) {
					if (activeTab == 2) {
						TextView descLabel = (TextView) viewer.findViewById(R.id.desc_label);
						descLabel.setVisibility(View.GONE);
						descText.setVisibility(View.GONE);
					}
				}
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
			// The cursor is closed before any listener runs; the listeners rely only on values
			// copied out of it above.
			myCursor.close();
		}
		share = (TextView) viewer.findViewById(R.id.share);
		// Sharing sends the store link as plain text through the system chooser, for type 9 swings
		// in the non-pro build only.
		if (SwingType == 9 && !Utils.isProApp(getActivity())) {
			share.setVisibility(View.VISIBLE);
			share.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					FlurryAgent.onEvent("Sharing Video");
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					intent.setType("text/plain");
					intent.putExtra(
							android.content.Intent.EXTRA_SUBJECT,
							getString(R.string.view_my_video));
					intent.putExtra(android.content.Intent.EXTRA_TEXT,
							"http://www.videohost.example/SwingStore/"+SwingPath);
					startActivity(Intent.createChooser(intent,
							getString(R.string.send_options)));
				}
			});
		} else {
			share.setVisibility(View.GONE);
		}
		TextView delete_video = (TextView) viewer.findViewById(R.id.delete_video);
		// In the pro inbox, tab 0 relabels delete as reject.
		if (isInbox && Utils.isProApp(getActivity())) {
			if (activeTab == 0) {
				delete_video.setText(R.string.reject);
				delete_video.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_reject), null, null);
			} else {
				delete_video.setText(R.string.delete);
				delete_video.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.ic_action_delete), null, null);
			}
		}
		// An unpaid type 10 swing cannot be deleted: the button is disabled, or hidden when
		// Build.PRODUCT contains the checked string.
		if (!paidFlag && SwingType == 10) {
			if (Build.PRODUCT.contains("NOOK")) {
				delete_video.setVisibility(View.GONE);
			} else {
				delete_video.setVisibility(View.VISIBLE);
				delete_video.setEnabled(false);
			}
		} else {
			delete_video.setVisibility(View.VISIBLE);
			// Delete asks for confirmation and then removes local files and provider rows in an
			// order that depends on the host and tab.
			delete_video.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Dialog delete_me = new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.are_you_sure_title))
					.setMessage(R.string.ays_delete)
					.setCancelable(false)
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							// Sent rows are removed from the inbox table only; the video files
							// stay.
							if (isInbox && activeTab == 2) {
								getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
								endPreview();
							} else {
								// The row is fetched again at click time, so nothing happens when
								// it no longer exists.
								Cursor myCursor4;
								if (isInbox) {
									if (activeTab == 0) {
										myCursor4 = new CursorLoader(
												getActivity(),
												Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_inbox_swingid/" + SwingID_inside + "/" + Academy_inside),
												null, null, null, null)
												.loadInBackground();
									} else if (activeTab == 1) {
										myCursor4 = new CursorLoader(
												getActivity(),
												Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_outbox_swingid/" + SwingID_inside + "/" + Academy_inside),
												null, null, null, null)
												.loadInBackground();
									} else {
										myCursor4 = new CursorLoader(
												getActivity(),
												Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_sent_swingid/" + SwingID_inside + "/" + Academy_inside),
												null, null, null, null)
												.loadInBackground();
									}
								} else {
									myCursor4 = new CursorLoader(
											getActivity(),
											Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_swing_swingid/" + SwingID_inside + "/" + Academy_inside),
											null, null, null, null)
											.loadInBackground();
								}
								if (myCursor4.getCount() > 0) {
									final String modelChecker = SwingPath;
									final String academyID = Academy_inside;
									Log.d("V1","file name = "+modelChecker);
									Log.d("V1","isInbox = "+isInbox);
									Log.d("V1","activeTab = "+activeTab);
									Log.d("V1","mDualPane = "+mDualPane);
									// Every known sibling of the video is removed, plus the
									// original name. "clip.mp4" removes clip.jpg, clip.etc,
									// clip.pcm, clip.mp4 and clip.3gp.
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker.substring(0, modelChecker.length() - 3) + "jpg").delete();
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker.substring(0, modelChecker.length() - 3) + "etc").delete();
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker.substring(0, modelChecker.length() - 3) + "pcm").delete();
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker.substring(0, modelChecker.length() - 3) + "mp4").delete();
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker.substring(0, modelChecker.length() - 3) + "3gp").delete();
									new File(myDirectory + "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + modelChecker).delete();
									// Organize is reset before the row may be deleted, so a row
									// kept below no longer carries a label.
									ContentValues args = new ContentValues();
									args.put("Organize", 0);
									getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID_inside), args, null, null);
									if (isInbox) {
										if (activeTab == 1) {
											// Outbox lesson ids drop their last seven characters,
											// the length of "_lesson", so "S1_lesson" becomes
											// "S1". With DistanceFlag set, the inbox row is
											// rewritten to that base id with an mp4 path and
											// LessonFlag 0 instead of being deleted.
											String trimLesson = SwingID_inside.substring(0, SwingID_inside.length() - 7);
											if (DistanceFlag) {
												ContentValues args23 = new ContentValues();
												args23.put("Path", trimLesson + ".mp4");
												args23.put("LessonFlag", 0);
												args23.put("SwingID", trimLesson);
												getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID_inside), args23, null, null);
											} else {
												getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
											}
										} else if (activeTab == 2) {
											getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
										} else {
											// An inbox tab 0 delete is a rejection: the row is
											// removed and the server is told on a background task.
											getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
											try {
												new RejectVideo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SwingID_inside, Login_String2, Academy_inside);
											} catch (Exception e) {
											}
										}
										// Inbox deletes also remove any swing row with the same
										// id, then leave or blank the pane.
										getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_swing_swingid/" + SwingID_inside), null, null);
										endPreview();
									} else {
										// Outside the inbox the swing's type decides the rest;
										// types 15 and 16 also have an inbox row to remove.
										int typeChecker = myCursor4.getInt(myCursor4.getColumnIndexOrThrow("SwingType"));
										if (typeChecker == 15 || typeChecker == 16) {
											getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
										}
										if (isStored && fromWhere == null) {
											((StoredDetailActivity)getActivity()).refreshLoader();
										}
										if (isLocker && fromWhere == null) {
											((LockerDetailActivity)getActivity()).refreshLoader();
										}
										// In the pro build an outbox row with this id is removed
										// as well.
										if (Utils.isProApp(getActivity())) {
											final Cursor myCursorX = new CursorLoader(
													getActivity(),
													Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_outbox_swingid/" + SwingID_inside + "/" + Academy_inside),
													null, null, null, null)
													.loadInBackground();
											if (myCursorX.getCount() > 0) {
												getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_inbox_swingid/" + SwingID_inside), null, null);
											}
											myCursorX.close();
										}
										// Types 4, 10 and 9 keep their row with Downloaded_Flag 0
										// once the files are gone; other types lose the row.
										if (!(typeChecker == 4 || typeChecker == 10 || typeChecker == 9)) {
											getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_swing_swingid/" + SwingID_inside), null, null);
											endPreview();
										} else {
											ContentValues args2 = new ContentValues();
											args2.put("Downloaded_Flag", 0);
											getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID_inside), args2, null, null);
											// For type 9 a second question decides whether to also
											// delete the swing row and the server copy. No only
											// closes the pane; yes closes it after the background
											// task ends.
											if (typeChecker == 9) {
												// read now, the cursor is closed before the dialog is answered
												final String finalSwingID = myCursor4.getString(myCursor4.getColumnIndexOrThrow("SwingID"));
												final String finalModelChecker = modelChecker;
												final String finalAcademyID = academyID;
												Dialog dialog1 = new AlertDialog.Builder(getActivity())
												.setTitle(getString(R.string.delete_video))
												.setMessage(getString(R.string.delete_video_summary))
												.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														try {
															getActivity().getContentResolver().delete(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "delete_swing_swingid/" + SwingID_inside), null, null);
															// The task ends with endPreview in onPostExecute, so
															// the pane closes only after the server calls finish
															// or fail.
															new DeleteAndUpdateHash_Locker().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, finalModelChecker, finalAcademyID, finalSwingID);
														} catch (Exception e) {
														}
													}
												}).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface v2, int which) {
														endPreview();
													}
												}).create();
												try {
													dialog1.show();
												} catch (Exception e) {
												}
											} else {
												endPreview();
											}
										}
									}
								}
								myCursor4.close();
							}
						}
					}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {			
						public void onClick(DialogInterface v2, int which) {
							v2.dismiss();
						}
					}).create();
					try {
						delete_me.show();
					} catch (Exception e) {
					}
				}
			});
		}
		// Arrow and gravity setup is delayed 100 ms because widths are only meaningful once the
		// layout pass has measured the row and the pane.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
		    public void run() {
		    	if (viewer != null && HSV != null) {
		    		// A row that fits is centred with no arrows; a wider row is left-aligned and
		    		// the arrows follow the scroll position as in the touch listener.
		    		if (HSV.getWidth() <= viewer.getWidth()) {
		    			try {
		    				ImageView left = (ImageView) viewer.findViewById(R.id.arrow_left);
		    				ImageView right = (ImageView) viewer.findViewById(R.id.arrow_right);
		    				left.setVisibility(View.GONE);
		    				right.setVisibility(View.GONE);
		    				FrameLayout.LayoutParams paramsX = (FrameLayout.LayoutParams) HSV.getLayoutParams();
		    				paramsX.gravity = Gravity.CENTER_HORIZONTAL;
		    				HSV.setLayoutParams(paramsX);
		    			} catch (Exception e) {
		    				e.printStackTrace();
		    			}
		    		} else {
		    			ImageView left = (ImageView) viewer.findViewById(R.id.arrow_left);
		    			ImageView right = (ImageView) viewer.findViewById(R.id.arrow_right);
						if (realHSV.getScrollX() == 0) {
							left.setVisibility(View.GONE);
							right.setVisibility(View.VISIBLE);
						} else if (realHSV.getScrollX() == HSV.getWidth()-viewer.getWidth()) {
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.GONE);						
						} else {
							left.setVisibility(View.VISIBLE);
							right.setVisibility(View.VISIBLE);
						}
		    			FrameLayout.LayoutParams paramsX = (FrameLayout.LayoutParams) HSV.getLayoutParams();
		    			paramsX.gravity = Gravity.LEFT;
		    			HSV.setLayoutParams(paramsX);
		    		}
		    	}
		    }
		}, 100);		
	}

	/**
	 * Keeps links followed inside the comment page in this WebView instead of handing them to
	 * another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}	

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Closes the current swing: in dual pane the placeholder replaces it; otherwise the host lists
	 * refresh and a back press leaves the screen.
	 */
	private void endPreview() {
		Log.d("V1","end preview");
		Log.d("V1","mDualPane="+mDualPane);
		if (mDualPane) {
			hidePreview();
		} else {
			refreshLoaders();
			getActivity().onBackPressed();
		}
	}
	
	/**
	 * Shows the placeholder, then saves the description box to the swing still named by SwingID2
	 * and refreshes the lists; without a description box nothing is saved or refreshed.
	 */
	public void hidePreview() {
		Log.d("V1","hide preview");
		viewer.findViewById(R.id.holder_layout).setVisibility(View.VISIBLE);
		viewer.findViewById(R.id.tab_layout).setVisibility(View.GONE);
		if (descText != null && SwingID2 != null) {
			Log.d("V1","SwingID2="+SwingID2);
			Log.d("V1","descText="+descText.getText().toString());
			ContentValues args2 = new ContentValues();
			args2.put("Description", descText.getText().toString());
			getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_swing_misc/" + SwingID2), args2, null, null);
			if (Utils.isProApp(getActivity())) {
				getActivity().getContentResolver().update(Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "update_inbox_swingid/" + SwingID2), args2, null, null);
			}
			refreshLoaders();
		}						
	}

	/**
	 * Refreshes only hosts that contain this fragment directly. InboxActivity is deselected first,
	 * so the removed swing stays unselected.
	 */
	private void refreshLoaders() {
		if (isInbox && fromWhere == null) {
			((InboxActivity)getActivity()).deselect();
			((InboxActivity)getActivity()).refreshLoaders();
		}
		if (isStored && fromWhere == null) {
			((StoredDetailActivity)getActivity()).refreshLoader();
		}
		if (isLocker && fromWhere == null) {
			((LockerDetailActivity)getActivity()).refreshLoader();
		}
	}
	
	
	/**
	 * The label dialog is dismissed if still showing, since it is tied to the activity.
	 */
	@Override
	public void onDestroy() {
		Log.d("V1","preview on destroy");
		super.onDestroy();
		uiHelper.onDestroy();
		try {
			if (alert != null && alert.isShowing()) {alert.dismiss();}
		} catch (Exception e) {
		}
	}

	/**
	 * Opens the lesson upload screen for the outbox, using the swing id plus ".mp4" as the file
	 * and the student chosen in the spinner.
	 */
	private void runUpload(String SwingID_inside, String student_list_name, String student_list_email, String student_list_phone) {
		Intent uploadIntent = new Intent(getActivity(), UploadVideo.class);
		uploadIntent.putExtra("Path", SwingID_inside+".mp4");
		uploadIntent.putExtra("Description", desc);
		uploadIntent.putExtra("AssignInstructor", Login_String2);
		uploadIntent.putExtra("AssignAcademy", AcademyID);
		uploadIntent.putExtra("isLesson", true);
		// An id containing "_lesson" drops its last seven characters; distanceFlag is true when
		// the inbox already has a row for that base id, so "S1_lesson" is checked as "S1".
		String swingChecka = SwingID_inside;
		if (swingChecka.contains("_lesson")) {
			swingChecka = swingChecka.substring(0, swingChecka.length()-7);
			Cursor checkerCursor = new CursorLoader(
					getActivity(),
					Uri.parse("content://"+getActivity().getPackageName() + ".library.db/" + "fetch_inbox_swingid/" + swingChecka + "/" + AcademyID),
					null, null, null, null)
					.loadInBackground();
			if (checkerCursor != null && checkerCursor.getCount() > 0) {
				uploadIntent.putExtra("distanceFlag", true);
			} else {
				uploadIntent.putExtra("distanceFlag", false);
			}
			if (checkerCursor != null) {
				checkerCursor.close();
			}
		} else {
			uploadIntent.putExtra("distanceFlag", false);
		}
		uploadIntent.putExtra("swing_id", SwingID_inside);
		uploadIntent.putExtra("sport_id", getString(R.string.sportID));
		uploadIntent.putExtra("student_name", student_list_name);
		uploadIntent.putExtra("student_email", student_list_email);
		// The phone number is passed only when the swing row's SMSFlag was set.
		if (SMSFlag) {
			uploadIntent.putExtra("student_phone", student_list_phone);
		}
		uploadIntent.putExtra("fb_fanpage", Social);
		startActivity(uploadIntent);
	}

	/**
	 * Shows the outcome of the pro app check. With lockFlag true, OK only dismisses; with false,
	 * OK goes on to runUpload. Nothing is shown once the activity is finishing.
	 */
	private void proAppDialog(final boolean lockFlag, final String SwingID_inside, final String student_list_name, final String student_list_email, final String student_list_phone) {
		AlertDialog.Builder derka = new AlertDialog.Builder(getActivity()).setTitle(R.string.error);
		derka.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (!lockFlag) {
					runUpload(SwingID_inside, student_list_name, student_list_email, student_list_phone);
				}
			}
		});
		if (lockFlag) {
			derka.setMessage(R.string.v1pro_locked_down);
		} else {
			derka.setMessage(R.string.v1pro_not_locked_down);
		}
		Dialog net_error = derka.create();
		try {
			if (!getActivity().isFinishing()) {
				net_error.show();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Reads a whole file into memory at once.
	 */
	public static class IOUtil{
		/** read the data of the file to a byte array **/
		public static byte[] readFile(String file)throws IOException{
			return readFile(new File(file));
		}

		/** read the data of the file to a byte array **/
		public static byte[] readFile(File file)throws IOException{
			// Open file
			RandomAccessFile f = new RandomAccessFile(file, "r");
			try {
				// Get size and check for overflow
				long longlength = f.length();
				// Sizes that do not fit in an int are refused: 3,000,000,000 bytes casts to a
				// negative int that differs from the long, so an IOException is thrown. readFully
				// then fills the array or throws EOFException if the file ends early.
				int length = (int) longlength;
				if (length != longlength)
					throw new IOException("File size >= 2 GB");

				// Read file and return data
				byte[] data = new byte[length];
				f.readFully(data);
				return data;
			}
			finally {
				f.close();
			}
		}
	}

	/**
	 * Notifies the server that an inbox video was accepted. The parameters are swing id,
	 * instructor id and site id in that order; the response is opened and closed unread, and
	 * errors are only logged.
	 */
	private class AcceptVideo extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... swingID) {
			try {
				URL myURL = new URL("https://www.coachsite.example/vaccept.asp?SwingID="+swingID[0]+"&InstructorID="+swingID[1]+"&SiteID="+swingID[2]);
				URLConnection ucon0 = myURL.openConnection();
				InputStream is0 = ucon0.getInputStream();
				is0.close();
			} catch (OutOfMemoryError d) {
				d.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return swingID[0];
		}

		protected void onPostExecute(String result) {
		}
	}

	/**
	 * Same call pattern as AcceptVideo, for a rejected inbox video.
	 */
	private class RejectVideo extends AsyncTask<String, Integer, String> {

		protected String doInBackground(String... swingID) {
			try {
				URL myURL = new URL("https://www.coachsite.example/vreject.asp?SwingID="+swingID[0]+"&InstructorID="+swingID[1]+"&SiteID="+swingID[2]);
				URLConnection ucon0 = myURL.openConnection();
				InputStream is0 = ucon0.getInputStream();
				is0.close();
			} catch (OutOfMemoryError d) {
				d.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return swingID[0];
		}

		protected void onPostExecute(String result) {
		}
	}
	
	/**
	 * Deletes a locker swing on the server, then fetches the locker listing and stores its hash.
	 * The parameters are file path, academy id and swing id in that order.
	 */
	private class DeleteAndUpdateHash_Locker extends AsyncTask<String, Integer, Long> {

		protected Long doInBackground(String... swingID) {
			try {
				URL myURL;
				// A path containing "Models" goes to the remove endpoint instead of the delete
				// endpoint.
				if (!swingID[0].contains("Models")) {
					myURL = new URL("https://secure.videohost.example/android/_mydelete.asp?AcademyID="+swingID[1]+"&SwingID="+swingID[2]);
				} else {
					myURL = new URL("https://secure.videohost.example/android/_myremove.asp?AcademyID="+swingID[1]+"&SwingID="+swingID[2]);
				}
				URLConnection ucon0 = myURL.openConnection();
				InputStream is0 = ucon0.getInputStream();
				is0.close();
				// The listing call has a 3 s connect and 30 s read timeout and is read byte by
				// byte into a growing buffer.
				URL url = new URL("https://secure.videohost.example/android/xml_locker2.asp?V1GA_AccountID="+Login_String+"&ISA_AccountID="+Login_String2);
				URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(3000);
				ucon.setReadTimeout(30000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				try {
					while((current = bis.read()) != -1){
						baf.append((byte)current);
					}
				} finally {
					bis.close();
					is.close();
				}
				String myString = new String(baf.toByteArray());
				SharedPreferences.Editor editor = app_preferences.edit();
				// Only the hashCode of the listing text is kept, under "lockerHash", so a later
				// comparison can tell whether the listing changed.
				editor.putInt("lockerHash", myString.hashCode());
				editor.commit();
			} catch (OutOfMemoryError d) {
				d.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			return null;
		}

		/**
		 * Runs on the main thread even when a request failed, because doInBackground catches every
		 * error; the pane always closes.
		 */
		protected void onPostExecute(Long result) {
			endPreview();
		}
	}
}
