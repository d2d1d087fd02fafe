/*
 * Runs the app's home screen: a grid of tiles, six or five depending on getNonMarketCode(), where
 * each tap goes either to a feature screen or to the login screen, based on the stored login
 * strings and the paid flag. onCreate loads preferences, builds the grid and sets its listeners.
 * onResume reloads the login state, gets a Google account name by asking the user or by taking the
 * first one, and starts LicenseCheck on a thread pool. LicenseCheck handles push registration,
 * recomputes the paid flag from installed unlocker packages, preferences and a server reply,
 * builds a what's-new dialog from a bundled asset, and may post an update notification. Its
 * onPostExecute then adds banners or may show a purchase dialog. The UI thread and these
 * background tasks share app_preferences, editor, the login strings, current_PaidFlag and
 * ForceLocalPaidInt without any synchronisation.
 */
package com.v1.v1golf2.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.v1.v1golf2.library.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * The launcher activity. Its lifecycle callbacks drive the license, registration and sport-list
 * background tasks defined below.
 */
public class Dashboard extends BaseActivity {

	/**
	 * "0" means no user. Both strings equal to "0" counts as logged out in the click, search and
	 * login checks. onResume and onSearchRequested refresh them from LoggedInUser and
	 * LoggedInUser_ISA.
	 */
	String Login_String = "0";
	String Login_String2 = "0";
	/**
	 * Stays null until an account is chosen or derived, and is then persisted under "userAccount".
	 * It goes to the version server as Android_UserName and to AddReg as AID, where String.valueOf
	 * turns a null into "null".
	 */
	String userAccount= null;
	
	private V1GolfLib application;
	/**
	 * The one editor shared by the UI thread and LicenseCheck. Each write block ends with
	 * commit(), so the values reach storage before the next reader runs.
	 */
	private SharedPreferences.Editor editor;
	private SharedPreferences app_preferences;

	private ImageView mBackground;
	private GridView gridview;
	private RelativeLayout top;

	/**
	 * Set to 3 in landscape and 2 in portrait. getView reads it to choose how it derives each
	 * tile's minimum height from the grid layout.
	 */
	private int numColumns;
	private Dialog whatsNew;
	private Display display;
	
	/**
	 * Each dialog is built at most once per activity instance. The null checks stop every onResume
	 * from stacking another copy.
	 */
	private AlertDialog accountAlert;
	private AlertDialog sportsalert;
	
	/**
	 * Static, so other classes can query it through the two accessors. It is true from onCreate
	 * and onResume until onPause.
	 */
	private static boolean mainActivityIsOpen;
	private static final String TAG = "V1";
	
	public static final String EXTRA_MESSAGE = "message";
	/**
	 * Key for the stored push registration id. It is saved in the default preferences together
	 * with PROPERTY_APP_VERSION, so an app upgrade invalidates it.
	 */
	public static final String PROPERTY_REG_ID = "c2dmRgistrationKey";
	private static final String PROPERTY_APP_VERSION = "appVersion";

	GoogleCloudMessaging gcm;
	Context context;

	String regid;

	public static boolean mainActivityIsOpen() {
		return mainActivityIsOpen;
	}

	public static void mainActivityIsOpen(boolean isOpen) {
		mainActivityIsOpen = isOpen;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mainActivityIsOpen = false;
	}

	String myPackageName;

	protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(
			this);

	/**
	 * Starts from the stored PaidFlag, with true as the default. LicenseCheck and listPackages
	 * overwrite it from a background thread, and the grid's click listener reads it to gate tiles.
	 */
	private Boolean current_PaidFlag;
	/**
	 * Set to true by listPackages2 once the specific running process it looks for is seen. It
	 * never goes back to false for this activity's life, so later back presses keep finishing the
	 * activity.
	 */
	private Boolean Korean = false;

	String newVersion;
	private static final String PREF_INTRO_SHOWN = "pref_intro_shown";

	/**
	 * True only when the server reply contained a PaidFlag line. An exception during the request
	 * resets it, so the locally stored flags decide instead.
	 */
	private Boolean internetUpdate_Flag = false;
	private String aid;
	private String currentHTML;

	private NotificationManager mNM;
	/**
	 * listPackages sets it to 1 when it finds a matching unlocker and to 5 when runV1GolfPlusCheck
	 * passed. LicenseCheck sends it to the server as FT and writes it back to preferences at the
	 * end.
	 */
	private int ForceLocalPaidInt = 0; // Unlocker Flag

	private String myDirectory = "";

	private String currentVersion = "";

	/**
	 * True until the first LicenseCheck finishes. It limits the update notification, the run
	 * counter and the first banner update to the first check after the activity is created.
	 */
	private Boolean loading_Flag = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intercom.client().handlePushMessage();
		
		// Handle the activity theme as needed by the app
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !Consts.appsWithCutomTheme.contains(getPackageName())) {
			setTheme(android.R.style.Theme_Holo);
		}

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		editor = app_preferences.edit();

		mainActivityIsOpen = true;
		application = (V1GolfLib) getApplication();

		myPackageName = getPackageName();

		myDirectory = application.getStorageDirectory();
		
		// Runs on every creation, before any data-organising screen is started.
		application.backupDatabase();

		context = getApplicationContext();
		
		cameraHighSpeedCheck();

		// Organize Data
		if (!app_preferences.getBoolean("OrganizedData", false)
				|| (app_preferences.getInt("AndroidVersion", 0) < android.os.Build.VERSION_CODES.KITKAT && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT)) {

			Intent z = new Intent(this, MergeData2.class);
			startActivity(z);

		}

		// Intro pages, once
		if (!app_preferences.getBoolean(PREF_INTRO_SHOWN, false)) {
			// Written before the intro starts, but only committed together with AndroidVersion a
			// few steps later, so both values are saved at once.
			editor.putBoolean(PREF_INTRO_SHOWN, true);
			startActivity(new Intent(this, IntroActivity.class));
		}

		editor.putInt("AndroidVersion", android.os.Build.VERSION.SDK_INT);
		editor.commit();

		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Launches from a notification carry FromNotify="true". They go to redirectFunction
			// before the layout is even set.
			if ("true".equals(extras.getString("FromNotify"))) {

				redirectFunction(getIntent());
			}
		}

		setContentView(R.layout.dashboard);
		AppRater.app_launched(this);

		display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		top = (RelativeLayout) findViewById(R.id.top_menu);
		// The custom title bar stays hidden except below API 11, where it is shown again after the
		// background is set.
		top.setVisibility(View.GONE);
		ImageView cap = (ImageView) findViewById(R.id.title_capture);
		cap.setVisibility(View.GONE);
		TextView title = (TextView) findViewById(R.id.title_text);
		title.setTextColor(Color.WHITE);

		mBackground = (ImageView) findViewById(R.id.background);

		gridview = (GridView) findViewById(R.id.gridview);
		gridview.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true only for ACTION_MOVE consumes drags, so the grid never scrolls.
				// Down and up events pass through, so taps and long presses still reach the item
				// listeners.
				return (event.getAction() == MotionEvent.ACTION_MOVE);
			}
		});

		// Orientation comes from comparing the display's width and height, not from the
		// Configuration. onConfigurationChanged repeats the same choice.
		if (display.getWidth() > display.getHeight()) {
			numColumns = 3;
			gridview.setNumColumns(numColumns);
			mBackground.setImageDrawable(getResources().getDrawable(R.drawable.background_land));
		} else {
			numColumns = 2;
			gridview.setNumColumns(numColumns);
			mBackground.setImageDrawable(getResources().getDrawable(R.drawable.background));
		}

		FlurryAgent.onPageView();

		mBackground.setVisibility(View.VISIBLE);
		if (android.os.Build.VERSION.SDK_INT < 11) {
			top.setVisibility(View.VISIBLE);
		}
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// The default of true means that before any license check, an absent flag does not force a
		// logged-out user onto the login screen.
		this.current_PaidFlag = app_preferences.getBoolean("PaidFlag", true);

		gridview.setAdapter(new ImageAdapter(this));

		gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Each case shows a toast describing the tile. The one exception is tile 0 in
				// non-pro apps, which opens the feed and finishes the dashboard.
				switch (position) {
				case 0:
					if (Utils.isProApp(Dashboard.this)) {
						Toast.makeText(getApplicationContext(), getString(R.string.v1pro_locker), Toast.LENGTH_SHORT).show();
					} else {
						Intent h = new Intent(Dashboard.this, FeedActivity.class);
						h.putExtra("fromDash", true);
						startActivity(h);
						overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						finish();
					}
					break;
				case 1:
					if (Utils.isProApp(Dashboard.this)) {
						Toast.makeText(getApplicationContext(), getString(R.string.v1pro_inbox2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.dash_stored), Toast.LENGTH_SHORT).show();
					}
					break;
				case 2:
					if (Utils.isProApp(Dashboard.this)) {
						Toast.makeText(getApplicationContext(), getString(R.string.v1pro_library), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.dash_library), Toast.LENGTH_SHORT).show();
					}
					break;
				case 3:
					Toast.makeText(getApplicationContext(), getString(R.string.dash_capture), Toast.LENGTH_SHORT).show();
					break;
				case 4:
					Toast.makeText(getApplicationContext(), getString(R.string.dash_help), Toast.LENGTH_SHORT).show();
					break;
				case 5:
					if (Utils.isProApp(Dashboard.this)) {
						Toast.makeText(getApplicationContext(), getString(R.string.v1pro_students2), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.dash_store), Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
				// Returning true consumes the long press, so onItemClick does not also fire for
				// the same touch.
				return true;
			}

		});

		gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				Intent h = null;
				// Goes to login when nobody is logged in and either the app is unpaid on any tile
				// except Help (4), or the app is a pro app on any tile. For example, a logged-out,
				// unpaid, non-pro user tapping Capture (3) goes to login with caller "Dashboard",
				// while tapping Help falls through to the switch.
				if (((Login_String.equals("0") && Login_String2.equals("0")
						&& !current_PaidFlag && position != 4))
						|| (Utils.isProApp(Dashboard.this) && (Login_String.equals("0") && Login_String2.equals("0")))) {
					
					h = new Intent(Dashboard.this, V1GALogin.class);
					// Tile 0 is the only gated tile sent to login without a caller extra.
					if (position != 0) {
						h.putExtra("caller", "Dashboard");
					}
				} else {

					switch (position) {
					case 0:
						if (Login_String.equals("0") && Login_String2.equals("0")) {
							h = new Intent(Dashboard.this, V1GALogin.class);
						} else {
							h = new Intent(Dashboard.this, LockerActivity.class);
						}
						break;
					case 1:
						if (Utils.isProApp(Dashboard.this)) {
							h = new Intent(Dashboard.this, InboxActivity.class);
						} else {
							h = new Intent(Dashboard.this, StoredActivity.class);
						}
						break;
					case 2:
						if (Utils.isProApp(Dashboard.this)) {
							h = new Intent(Dashboard.this, StoredActivity.class);
						} else {
							if (Login_String.equals("0") && Login_String2.equals("0")) {
								h = new Intent(Dashboard.this, V1GALogin.class);
							} else {
								h = new Intent(Dashboard.this, LibraryActivity.class);
							}
						}
						break;
					case 3:
						// Capture starts directly and leaves h null, so the dashboard is not
						// finished.
						captureVideo(null);
						break;
					case 4:
						if (Utils.isProApp(Dashboard.this)) {
							h = new Intent(Dashboard.this, Help.class);
						} else {
							h = new Intent(Dashboard.this, Help.class);
						}
						break;
					case 5:
						if (Utils.isProApp(Dashboard.this)) {
							h = new Intent(Dashboard.this, StudentsActivity.class);
						} else {
							if (Login_String.equals("0") && Login_String2.equals("0")) {
								h = new Intent(Dashboard.this, V1GALogin.class);
								h.putExtra("caller", "Store");
							} else {
								h = new Intent(Dashboard.this, StoreListActivity.class);
							}
						}
						break;
					default:
						break;
					}
				}

				// Each tile that produced an intent replaces the dashboard. The slide transition
				// must be set right after startActivity and before finish.
				if (h != null) {
					h.putExtra("fromDash", true);
					startActivity(h);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}

			}
		});
		
	}

	/**
	 * The login strings are reloaded here, before LicenseCheck starts, because LicenseCheck passes
	 * Login_String2 to runV1GolfPlusCheck.
	 */
	protected void onResume() {

		gridview.invalidate();

		mainActivityIsOpen = true;

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		userAccount = app_preferences.getString("userAccount", null);

		application.registerIntercomUser();
				
		// The account picker is used only when no account is stored, getNonMarketCode() is 0 and
		// the device runs Lollipop or later. Every other case falls to getUsername in the else
		// branch.
		if(userAccount == null && application.getNonMarketCode() == 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			final List<String> userAccounts = getUsernames();
			
			// With no Google accounts, getUsernames returns null. Then no dialog appears and
			// LicenseCheck is not started on this resume.
			if(userAccounts != null){
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.select_account_title));
				builder.setCancelable(false);
				// The picker cannot be cancelled, so a choice is required. A gmail.com address is
				// stored as its local part, and any other address is stored whole. LicenseCheck
				// then starts from the click.
				builder.setItems(userAccounts.toArray(new CharSequence[userAccounts.size()]) ,new OnClickListener() {
					@Override
			           	public void onClick(DialogInterface dialog,int item) {
							
							String email = userAccounts.get(item);
			           		String[] parts = email.split("@");
			           
			           		if (parts.length > 0 && parts[0] != null) {
			           			if(parts[1].equals("gmail.com")){
			           				userAccount = parts[0];
			           			} else {
			           				userAccount = email;
				 				}
			           		}
			           		
			           		editor.putString("userAccount", userAccount);
							editor.commit();
							
							try {
								new LicenseCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} catch (Exception e) {
							}
						}
				});
		        
				// Built only on the first resume that reaches here. If the activity later returns
				// with userAccount still null, no new dialog is shown.
				if (accountAlert == null) {
					accountAlert = builder.create();
					try {
						if(!isFinishing()){
							accountAlert.show();
						}
					} catch(Exception e){
					}
				}
			}
			
		} else {
			
			// getUsername may return null. That null is stored, so the next resume tries again.
			if(userAccount == null){
				userAccount = getUsername();
				
				editor.putString("userAccount", userAccount);
				editor.commit();
			}

			// A new LicenseCheck runs on every resume, and any failure to start it is ignored.
			// loading_Flag stops the one-time parts from repeating.
			try {
				new LicenseCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
			}
		}

		// Return to sport selection
		if (getPackageName().equals("com.v1.v1sports")) {
			try {
				new BuildSports().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
			}
		}

		// Add Banners
		if (Utils.isProApp(this)) {
			bannerLayoutUpdate();
		}
		
		// The superclass resume is called last, after the state above is refreshed.
		super.onResume();
	}
	
	/**
	 * Checks whether the first camera reports constrained high-speed video and sends "True" or
	 * "False" with the device model to Flurry. Any exception, such as an empty camera list, ends
	 * the check without reporting.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void cameraHighSpeedCheck(){
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			try
			{
				String supportsCamera = "False";
				CameraManager camManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE); // getting camera service
				String cameraId = camManager.getCameraIdList()[0]; // first camera in the list
				CameraCharacteristics characteristics = camManager.getCameraCharacteristics(cameraId); // Getting Camera Characteristics

				int[] caps = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
				for (int c : caps) {
					if (c == CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_CONSTRAINED_HIGH_SPEED_VIDEO) {
						supportsCamera = "True";
						break;
					}
				}
				
				Log.d("V1", "Supports High Speed Capture? " + supportsCamera);
				
				HashMap<String,String> parameters = new HashMap<String,String>();
				parameters.put("Device", Build.MODEL);
				parameters.put("Supported", supportsCamera);
				
				FlurryAgent.onEvent("Supports High Speed Capture", parameters);
			}
			catch (NullPointerException e) {
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Called from LicenseCheck's background thread when no valid id is stored. It gets the
	 * messaging instance lazily, registers, sends the id through AddReg and stores it with the app
	 * version. On IOException only the discarded message changes, so nothing is stored and the
	 * next check tries again.
	 */
	private void registerInBackground() {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					if (gcm == null) {
						gcm = GoogleCloudMessaging
								.getInstance(Dashboard.this.context);
					}
					regid = gcm
							.register("YOUR_GCM_SENDER_ID");
					msg = "Device registered, registration ID=" + regid;
					sendRegistrationIdToBackend();
					storeRegistrationId(context, regid);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {

			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
	}

	/**
	 * Saves the id next to the current versionCode. That pairing is what lets getRegistrationId
	 * detect an upgrade.
	 */
	private void storeRegistrationId(Context context, String regId) {
		final SharedPreferences prefs = getGcmPreferences(context);
		int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}

	/**
	 * Returns "" when no id is stored or the stored version differs from the installed one. For
	 * example, stored 40 with installed 41 gives "", and LicenseCheck then registers again. The
	 * Integer.MIN_VALUE default makes a missing version count as a mismatch.
	 */
	private String getRegistrationId(Context context) {
		final SharedPreferences prefs = getGcmPreferences(context);
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			Log.i(TAG, "Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work with the new
		// app version.
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			Log.i(TAG, "App version changed.");
			return "";
		}
		return registrationId;
	}

	/**
	 * The lookup is for the app's own package, so a NameNotFoundException is rethrown unchecked
	 * instead of being returned as a value.
	 */
	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGcmPreferences(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	private void sendRegistrationIdToBackend() {
		try {
			// Passes regid and userAccount as AddReg's two string parameters, in that order.
			// Failures to start the task are ignored.
			new AddReg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, regid, userAccount);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the layout written by BuildSports.saveArray: a name_size count plus name_0, name_1,
	 * and so on. A missing count gives an empty array, and a missing element comes back null.
	 */
	public String[] loadArray(String arrayName) {
		int size = app_preferences.getInt(arrayName + "_size", 0);
		String array[] = new String[size];
		for (int i = 0; i < size; i++) {
			array[i] = app_preferences.getString(arrayName + "_" + i, null);
		}
		return array;
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.setReportLocation(false);
		// The Flurry session starts here and ends in onStop, so each visible period of the
		// activity is one session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		try {
			super.onStop();
			FlurryAgent.onEndSession(this);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The search key is dropped and reports false. All other keys go to the superclass, and an
		// exception there also yields false.
		if (event.getKeyCode() != KeyEvent.KEYCODE_SEARCH) {
			try {
				return super.dispatchKeyEvent(event);
			} catch (Exception e) {
			}
		}
		return false;
	}

	@Override
	public boolean onSearchRequested() {
		boolean bAccept = false;

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		// Search is allowed only for a logged-in user. Otherwise a toast explains why and false is
		// returned.
		if ((Login_String.equals("0") && Login_String2.equals("0"))) {
			Toast.makeText(getApplicationContext(),
					getString(R.string.search_login), Toast.LENGTH_SHORT).show();
		} else {
			bAccept = super.onSearchRequested();
		}
		return bAccept;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Banners, the background image and the column count are all rebuilt for the new
		// orientation. The old background drawable is released first, ignoring any failure.
		bannerLayoutUpdate();
		
		try {
			unbindDrawables(mBackground);
		} catch (Exception e) {
		}

		if (display.getWidth() > display.getHeight()) {
			numColumns = 3;
			gridview.setNumColumns(numColumns);
			mBackground.setImageDrawable(getResources().getDrawable(R.drawable.background_land));
		} else {
			numColumns = 2;
			gridview.setNumColumns(numColumns);
			mBackground.setImageDrawable(getResources().getDrawable(R.drawable.background));
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bReturn = false;

		// Back either finishes the activity, when the process flagged by listPackages2 is running,
		// or sends a Home intent that leaves it in the background. Other keys return false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			listPackages2();
			if (!Korean) {
				Intent setIntent = new Intent(Intent.ACTION_MAIN);
				setIntent.addCategory(Intent.CATEGORY_HOME);
				setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(setIntent);
			} else {
				finish();
			}
			bReturn = true;
		}
		return bReturn;
	}

	/**
	 * Scans running process names for one specific package and sets Korean when found. It never
	 * clears the flag.
	 */
	private void listPackages2() {
		ArrayList<PInfo> apps = getRunningApps(false);

		for (int i = 0, l = apps.size(); i < l; i++) {

			if (apps.get(i).pname.equals("kr.co.sorf.allinonegolf")) {
				Korean = true;
			}
		}
	}

	/**
	 * Holds a single package or process name for the scans below.
	 */
	class PInfo {
		private String pname = "";
	}


	/**
	 * Collects the processName of every running process reported by ActivityManager, including
	 * system ones.
	 */
	private ArrayList<PInfo> getRunningApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();

		ActivityManager am = (ActivityManager) this
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> packs = am.getRunningAppProcesses();

		for (int i = 0; i < packs.size(); i++) {
			RunningAppProcessInfo p = packs.get(i);
			PInfo newInfo = new PInfo();
			newInfo.pname = p.processName;
			res.add(newInfo);
		}

		return res;
	}

	/**
	 * Posted to the UI thread from LicenseCheck, because a dialog cannot be built on the
	 * background thread. The dialog is kept in whatsNew so onDestroy can dismiss it. A null HTML
	 * string shows nothing.
	 */
	public class MyThread implements Runnable {

		String myHTML;

		public MyThread(String parameter) {
			myHTML = parameter;
		}

		public void run() {
			if (myHTML != null) {
				try {
					whatsNew = new AlertDialog.Builder(Dashboard.this)
							.setTitle(getString(R.string.Login8))
							.setPositiveButton(getString(R.string.close), null)
							.setMessage(Html.fromHtml(myHTML)).create();

					if (!isFinishing()) {
						whatsNew.show();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id produces the same purchase prompt. Both buttons log the choice with the current
		// runCounter. Yes opens one purchase activity for the sports package and another for all
		// other packages.
		return new AlertDialog.Builder(this)
				.setTitle(R.string.fib_title)
				.setMessage(R.string.fib_desc)
				.setCancelable(false)
				.setPositiveButton(R.string.fib_yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								HashMap<String,String> parameters = new HashMap<String,String>();
								Integer runCounter = app_preferences.getInt("runCounter", 0);
								parameters.put("Choice", "Yes");
								parameters.put("RunCounter", runCounter + "");
								FlurryAgent.onEvent("Fibonacci Dialog", parameters);

								Intent i;

								if (getPackageName().equals("com.v1.v1sports")) {
									i = new Intent(Dashboard.this,MyPayPal.class);
								} else {
									i = new Intent(Dashboard.this,V1GP_PopUp.class);
								}
								startActivity(i);
							}
						})
				.setNegativeButton(R.string.fib_no,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int whichButton) {
								HashMap<String,String> parameters = new HashMap<String,String>();
								Integer runCounter = app_preferences.getInt("runCounter", 0);
								parameters.put("Choice", "No");
								parameters.put("RunCounter", runCounter + "");
								FlurryAgent.onEvent("Fibonacci Dialog", parameters);
								dialog.dismiss();
							}
						}).create();
	}

	/**
	 * Runs after each resume and rebuilds the paid state in a fixed order. It handles push
	 * registration first, then the plus check and unlocker scan, the what's-new dialog, the server
	 * query, and finally the stored PaidFlag and ForceLocalPaidInt.
	 */
	private class LicenseCheck extends AsyncTask<URL, Integer, Long> {

		@Override
		protected Long doInBackground(URL... urls) {

			// Push registration is tried only when Play Services is usable. An empty stored id
			// starts a separate registration task.
			if (application.checkPlayServices()) {
				gcm = GoogleCloudMessaging.getInstance(Dashboard.this);
				regid = getRegistrationId(context);
				if (regid.isEmpty()) {
					registerInBackground();
				}
			} else {
				Log.i(TAG, "No valid Google Play Services APK found.");
			}

			Integer send_flag = 0;

			// The local starting point is the stored PaidFlag, defaulting to false. A failed
			// runV1GolfPlusCheck forces it to false before the server and unlocker rules run.
			Boolean checker_PaidFlag = app_preferences.getBoolean("PaidFlag", false);

			Boolean v1gpFlag = application.runV1GolfPlusCheck(Login_String2, "0", "", "");
			if (!v1gpFlag) {
				checker_PaidFlag = false;
			}

			// The stored value is loaded first. listPackages may then replace it with 0, 1 or 5,
			// or leave it unchanged when the installed list is empty.
			ForceLocalPaidInt = app_preferences.getInt("ForceLocalPaidInt", 0);

			listPackages(v1gpFlag);

			// A value of 5, which comes from a passed plus check, stores PaidFlag true and resets
			// the stored counter to 0 immediately.
			if (ForceLocalPaidInt == 5) {
				editor.putInt("ForceLocalPaidInt", 0);
				editor.putBoolean("PaidFlag", true);
				editor.commit();
			}

			PackageManager pm = getPackageManager();
			PackageInfo pi;

			// Version number
			try {
				pi = pm.getPackageInfo(getPackageName(), 0);
			} catch (NameNotFoundException e) {
				// The fallback object lets the rest of the check run with a known version name and
				// code.
				pi = new PackageInfo();
				pi.versionName = "unknown";
				pi.versionCode = 699999;
			}
			
			currentVersion = pi.versionName;

			// If just updated
			String whatsNewVersion = app_preferences.getString("whatsNewVersion", "0.0");
			// The stored value defaults to "0.0", so the first run after install always differs
			// and builds the notes. After that, the block runs once per new versionName.
			if (!whatsNewVersion.equals(currentVersion)) {

				InputStream is;
				BufferedInputStream bis;
				BufferedReader br;

				boolean buildingHTML = false;

				try {
					is = getAssets().open("change.html");
					bis = new BufferedInputStream(is);
					br = new BufferedReader(new InputStreamReader(bis));

					String myString;

					// A line containing the version starts the notes with a package-specific
					// heading. Later <li> lines are appended as " - item<br>". The first </p>
					// after the start appends the closing paragraphs and stops reading. The start
					// line is skipped with continue, so a </p> on that same line does not end the
					// block. If no line matches, currentHTML stays null and no dialog appears.
					while ((myString = br.readLine()) != null) {

						if (myString.contains(currentVersion)) {
							myString = myString.replaceAll("\\t", "");

							if (getPackageName().equals("com.v1.rightviewpro")) {
								currentHTML = "<h2>Welcome to RightViewPro for Android 1.1!</h2><b>What's New?</b><br><br>";
							} else if (getPackageName().equals("com.v1.v1sports")) {
								currentHTML = "<h2>Welcome to V1 Sports for Android 1.1!</h2><b>What's New?</b><br><br>";
							} else if (getPackageName().equals("com.v1.v1pro")) {
								currentHTML = "<h2>Welcome to V1 Pro for Android 1.2!</h2><b>What's New?</b><br><br>";
							} else if (getPackageName().equals("com.v1.aline")) {
								currentHTML = "<h2>Welcome to ALINE 1.0!</h2><b>What's New?</b><br><br>";
							} else {
								currentHTML = "<h2>Welcome to V1 Golf for Android 1.2!</h2><b>What's New?</b><br><br>";
							}

							currentHTML += myString + "<br>";
							buildingHTML = true;
							continue;
						}

						if (myString.contains("</p>") && buildingHTML) {

							if (currentVersion.equals("1.1.93")) {
								currentHTML += "<p>If you are having trouble playing back videos, please Touch MENU > Settings > Organize Data</p>";
							}
							currentHTML += "<p>Have questions about the app? Touch MENU > "
									+ "Settings > FAQs to read our frequently asked questions.</p>"
									+ "<p>When you have time, please take a couple of minutes to review the help section to learn more about the functionality.<br/>MENU > Settings > Help</p>"
									+ "<p>Please write us:<br/>MENU > Settings > Provide Feedback</p>"
									+ "<p>Enjoy!</p>";
							break;
						}

						if (buildingHTML && myString.contains("<li>")) {
							
							myString = myString.replace("<li>", "");
							myString = myString.replace("</li>", "");
							myString = myString.replaceAll("\\t", "");
							
							currentHTML += " - "+ myString + "<br>";
						}

					}

					br.close();
					bis.close();
					is.close();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// whatsNewVersion is saved only when notes were built, so the dialog shows once per
			// version. lastVersion keeps the previous value.
			if (currentHTML != null && !currentHTML.equals("")) {
				try {
					runOnUiThread(new MyThread(currentHTML));
				} catch (Exception e) {
				}

				editor.putString("whatsNewVersion", currentVersion);
				editor.putString("lastVersion", whatsNewVersion);
				editor.commit();
			}

			// Cleared so a later resume cannot post the same notes again.
			currentHTML = null;

			// Because && binds tighter than ||, any package outside the three named here, or any
			// device whose product string contains the marker, is treated as paid and stored as
			// paid.
			if (!getPackageName().equals("com.v1.v1golf2")
					&& !getPackageName().equals("com.v1.v1sports")
					&& !getPackageName().equals("com.v1.rightviewpro") || Build.PRODUCT.contains("NOOK")) {
				checker_PaidFlag = true;
				editor.putBoolean("PaidFlag", checker_PaidFlag);
				editor.commit();
			}

			// Obtain unique id for each device
			try {
				aid = android.provider.Settings.Secure.getString(getContentResolver(),
						android.provider.Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
			}

			// Sends device, version and license fields to the version server. The reply is read as
			// key=value lines, and only Version and PaidFlag are used. Connecting gives up after 2
			// s, and reading after 30 s.
			if (hasActiveInternetConnection(Dashboard.this)) {
				try {

					URL url = new URL( "https://secure.coachportal.example/android/version.asp?Product=" + Build.PRODUCT + "&Package=" + getPackageName() + "&VID=" + pi.versionName
									+ "&AISO=" + Locale.getDefault().getCountry() + "&AID=" + aid + "&CPU=" + Build.CPU_ABI
									+ "&OS=" + android.os.Build.VERSION.RELEASE + "&FT=" + ForceLocalPaidInt + "&Android_PaidFlag=" + checker_PaidFlag + "&Android_UserName=" + userAccount);

					Log.d("V1", "https://secure.coachportal.example/android/version.asp?Product=" + Build.PRODUCT + "&Package=" + getPackageName() + "&VID=" + pi.versionName
							+ "&AISO=" + Locale.getDefault().getCountry() + "&APN=" + getMyPhoneNumber() + "&AID=" + aid + "&CPU=" + Build.CPU_ABI
							+ "&OS=" + android.os.Build.VERSION.RELEASE + "&FT=" + ForceLocalPaidInt + "&Android_PaidFlag=" + checker_PaidFlag + "&Android_UserName=" + userAccount);
					
					URLConnection ucon = url.openConnection();
					ucon.setConnectTimeout(2000);
					ucon.setReadTimeout(30000);

					InputStream is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedReader br = new BufferedReader(new InputStreamReader(bis));

					String myString;
					String[] splitArray;

					while ((myString = br.readLine()) != null) {
						splitArray = myString.split("=");
						if (splitArray[0].equals("Version")) {
							newVersion = splitArray[1];
						} else if (splitArray[0].equals("PaidFlag")) {
							checker_PaidFlag = Boolean.valueOf(splitArray[1]);
							internetUpdate_Flag = true;
						}
					}

					br.close();
					bis.close();
					is.close();

					// Compares major, minor and patch numerically, in order. For example, new
					// "1.3.0" against current "1.2.9": the majors match and 3 > 2, so send_flag
					// becomes 1. If no Version line arrived, newVersion is null, the exception is
					// caught and internetUpdate_Flag is reset.
					String newVersionArray[] = newVersion.split("\\.");
					String currentVersionArray[] = currentVersion.split("\\.");

					if (!currentVersion.equals("0.0")) {
						if (Integer.parseInt(newVersionArray[0]) > Integer
								.parseInt(currentVersionArray[0]))
							send_flag = 1;
						else if ((Integer.parseInt(newVersionArray[0]) == Integer
								.parseInt(currentVersionArray[0]))
								&& (Integer.parseInt(newVersionArray[1]) > Integer
										.parseInt(currentVersionArray[1])))
							send_flag = 1;
						else if ((Integer.parseInt(newVersionArray[0]) == Integer
								.parseInt(currentVersionArray[0]))
								&& (Integer.parseInt(newVersionArray[1]) == Integer
										.parseInt(currentVersionArray[1]))
								&& (Integer.parseInt(newVersionArray[2]) > Integer
										.parseInt(currentVersionArray[2])))
							send_flag = 1;
					}

					// Code 1 notifies only when the server version has more than three parts, and
					// code 2 never notifies.
					if (application.getNonMarketCode() == 1) {
						if (newVersionArray.length > 3) {
							// Do nothing
						} else {
							send_flag = 0;
						}
					} else if (application.getNonMarketCode() == 2) {
						send_flag = 0;
					}

				} catch (Exception e) {
					e.printStackTrace();
					internetUpdate_Flag = false;
				}
			}

			// The update notification appears only on the first check after the activity is
			// created, not on later resumes.
			if (send_flag == 1 && loading_Flag) {
				// Only popup notification if user loads V1, not on any OnResume
				showNotificationX();
			}

			// For the three named packages on other devices, when the server gave no PaidFlag: a
			// stored UnlockerFlag forces unpaid unless the counter is 1, and otherwise a stored
			// PaidFlag keeps it paid. For example, an unlocker found earlier (UnlockerFlag true)
			// but now gone (counter 0) gives unpaid. A counter of 1 always wins and records
			// UnlockerFlag.
			if ((getPackageName().equals("com.v1.v1golf2")
					|| getPackageName().equals("com.v1.v1sports")
					|| getPackageName().equals("com.v1.rightviewpro"))
					&& !Build.PRODUCT.contains("NOOK")) {

				// Server did not report a paid flag
				if (!internetUpdate_Flag) {

					if (ForceLocalPaidInt != 1	&& app_preferences.getBoolean("UnlockerFlag", false)) {

						checker_PaidFlag = false;

					} else if (app_preferences.getBoolean("PaidFlag", false)) {
						checker_PaidFlag = true;
					}
				}

				if (ForceLocalPaidInt == 1) {

					checker_PaidFlag = true;
					editor.putBoolean("UnlockerFlag", true);

				} else {
					editor.putBoolean("UnlockerFlag", false);
				}
			} else {
				checker_PaidFlag = true;
			}
			// This write happens on the background thread. The grid's click listener reads the
			// field on the UI thread.
			current_PaidFlag = checker_PaidFlag;

			editor.putBoolean("PaidFlag", checker_PaidFlag);
			editor.putInt("ForceLocalPaidInt", ForceLocalPaidInt);
			editor.commit();

			if (current_PaidFlag) {
				// Logs the premium event once. After that, the marker key keeps this block from
				// firing on later checks.
				if (app_preferences.contains("sonyCamApp") && !app_preferences.contains("sonyCamApp_Premium")) {
					FlurryAgent.onEvent("Sony Cam App Premium Purchase");
					
					editor.putBoolean("sonyCamApp_Premium", true);
					editor.commit();
				}
			}

			return null;
		}

		/**
		 * Runs on the UI thread. Pro apps always get banners. For the three named packages, the
		 * first check of a new activity either advances runCounter and may show the purchase
		 * prompt, or just adds banners. Later checks change nothing here.
		 */
		protected void onPostExecute(Long result) {

			if (Utils.isProApp(Dashboard.this)) {
				// Add Banners
				bannerLayoutUpdate();
			} else if (getPackageName().equals("com.v1.v1golf2")
					|| getPackageName().equals("com.v1.v1sports")
					|| getPackageName().equals("com.v1.rightviewpro")) {
				// getFiboFlag is kept on the application object, so the run counter advances at
				// most once while that object lives, even if the dashboard is recreated.
				if (loading_Flag && !current_PaidFlag && !application.getFiboFlag()){
					/* Fibonacci checker */
					Integer runCounter = app_preferences.getInt("runCounter", 0);
					runCounter++;
					editor.putInt("runCounter", runCounter);
					editor.commit();

					// Prompts when the new run count is a Fibonacci number of at least 3, so on
					// runs 3, 5, 8, 13, and so on.
					Boolean fibChecker = fibonacciChecker(runCounter);
					if (fibChecker) {
						try {
							showDialog(0);
						} catch (Exception e) {
						}
					}
					application.setFiboFlag(true);

					// Add Banners
					bannerLayoutUpdate();
				} else if (loading_Flag) {
					// Add Banners
					bannerLayoutUpdate();
				}
			}
			loading_Flag = false;
		}
	}

	/**
	 * Walks the sequence with a taking the values 0, 1, 1, 2, 3, 5, 8 (a += b; b = a - b keeps b
	 * as the previous term) until a reaches or passes n. For example, n=4 stops at a=5 and gives
	 * false, and n=5 gives true. Inputs below 3 are forced to false, which excludes the early
	 * terms 0, 1 and 2.
	 */
	private Boolean fibonacciChecker(Integer n) {
		// Start Fibonacci
		int a = 0, b = 1;
		Boolean isFib = null;
		while (isFib == null) {
			if (n == a) {
				isFib = true;
			} else if (n < a) {
				isFib = false;
			} else {
				a += b;
				b = a - b;
			}
		}

		if (n < 3) {
			isFib = false;
		}
		return isFib;
	}

	public class ImageAdapter extends BaseAdapter {

		/**
		 * Each array is indexed by grid position, so its order must match the tile cases in the
		 * click listeners and setUpView. The _128 arrays are picked when the computed icon size is
		 * 128 px or less.
		 */
		private Integer[] mThumbIds = { R.drawable.new_locker,
										R.drawable.new_stored, 
										R.drawable.new_library,
										R.drawable.new_capture, 
										R.drawable.new_help, 
										R.drawable.new_store };
		
		private Integer[] mThumbIds_128 = { R.drawable.new_locker_128,
											R.drawable.new_stored_128, 
											R.drawable.new_library_128,
											R.drawable.new_capture_128,
											R.drawable.new_help_128, 
											R.drawable.new_store_128 };
		
		private Integer[] mThumbIds_v1Pro = { R.drawable.new_locker, 
												R.drawable.new_inbox,
												R.drawable.new_library, 
												R.drawable.new_capture, 
												R.drawable.new_help,
												R.drawable.new_student };
		
		private Integer[] mThumbIds_v1Pro_128 = { R.drawable.new_locker_128, 
												R.drawable.new_inbox_128, 
												R.drawable.new_library_128, 
												R.drawable.new_capture_128,	
												R.drawable.new_help_128, 
												R.drawable.new_student_128 };

		/**
		 * The five-entry arrays are used when getNonMarketCode() is 2, matching getCount's five
		 * tiles.
		 */
		private Integer[] mThumbIds_NOOK = { R.drawable.new_locker, 
											 R.drawable.new_stored, 
											 R.drawable.new_library, 
											 R.drawable.new_capture, 
											 R.drawable.new_help };
		
		private Integer[] mThumbIds_128_NOOK = { R.drawable.new_locker_128, 
												 R.drawable.new_stored_128, 
												 R.drawable.new_library_128, 
												 R.drawable.new_capture_128, 
												 R.drawable.new_help_128 };

		public ImageAdapter(Context c) {
		}

		/**
		 * The tile count must match the array that getView will index. Code 2 gives 5 and every
		 * other case gives 6.
		 */
		public int getCount() {
			if (application.getNonMarketCode() == 2) {
				return mThumbIds_NOOK.length;
			} else if (Utils.isProApp(Dashboard.this)) {
				return mThumbIds_v1Pro.length;
			} else {
				return mThumbIds.length;
			}
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public void updateView() {
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			View v;
			// The icon size is the smaller of a quarter of the width and a sixth of the height, in
			// portrait terms. For example, 1080x1920 gives 270 and 320, so 270 is used, which
			// picks the full-size drawables. The division is done in ints before storing as float.
			int screenWidth = display.getWidth();
			int screenHeight = display.getHeight();

			float calcWidth;
			float calcHeight;

			if (display.getWidth() > display.getHeight()) {
				calcWidth = screenHeight / 6;
				calcHeight = screenWidth / 4;
			} else {
				calcWidth = screenWidth / 4;
				calcHeight = screenHeight / 6;
			}

			float calcUse;
			if (calcHeight > calcWidth) {
				calcUse = calcWidth;
			} else {
				calcUse = calcHeight;
			}

			int bannerCode = V1GolfLib.getDisplayRotation(Dashboard.this);
			// Enlarges icons by 30% on devices whose product string matches, or when
			// getDisplayRotation returns 1. For example, 270 becomes 351.
			if (Build.PRODUCT.contains("NOOK") || bannerCode == 1) {
				calcUse = calcUse * 1.3f;
			}

			// True for every position unless the code is 2 and the position is 5. Only that pair
			// takes the five-entry arrays below.
			if ((application.getNonMarketCode() == 2 && position != 5)
					|| application.getNonMarketCode() != 2) {
				if (convertView == null) {

					LayoutInflater li = getLayoutInflater();
					v = li.inflate(R.layout.icon, parent, false);

					// Minimum row height for 2 columns is the longer side of the grid layout
					// divided by 3. For 3 columns it is the shorter side divided by 2. For
					// example, a 1000x1600 layout gives 533 in portrait. A layout not yet measured
					// gives 0.
					RelativeLayout grid = (RelativeLayout) findViewById(R.id.grid_layout);
					if (numColumns == 2) {
						int height = 0;
						if (grid.getHeight() > grid.getWidth()) {
							height = grid.getHeight();
						} else {
							height = grid.getWidth();
						}
						v.setMinimumHeight(height / 3);
					} else {
						int height = 0;
						if (grid.getHeight() > grid.getWidth()) {
							height = grid.getWidth();
						} else {
							height = grid.getHeight();
						}
						v.setMinimumHeight(height / 2);
					}
					if (calcUse > 128.0f) {
						if (Utils.isProApp(Dashboard.this)) {
							v = setUpView(v, position, mThumbIds_v1Pro, calcUse);
						} else {
							v = setUpView(v, position, mThumbIds, calcUse);
						}
					} else {
						if (Utils.isProApp(Dashboard.this)) {
							v = setUpView(v, position, mThumbIds_v1Pro_128, calcUse);
						} else {
							v = setUpView(v, position, mThumbIds_128, calcUse);
						}
					}

				} else {
					// A recycled view gets its minimum height and content reset, because it may
					// have shown another position before.
					RelativeLayout grid = (RelativeLayout) findViewById(R.id.grid_layout);
					if (numColumns == 2) {
						int height = 0;
						if (grid.getHeight() > grid.getWidth()) {
							height = grid.getHeight();
						} else {
							height = grid.getWidth();
						}
						convertView.setMinimumHeight(height / 3);
					} else {
						int height = 0;
						if (grid.getHeight() > grid.getWidth()) {
							height = grid.getWidth();
						} else {
							height = grid.getHeight();
						}
						convertView.setMinimumHeight(height / 2);
					}
					if (calcUse > 128.0f) {

						if (Utils.isProApp(Dashboard.this)) {
							v = setUpView(convertView, position, mThumbIds_v1Pro, calcUse);
						} else {
							v = setUpView(convertView, position, mThumbIds, calcUse);
						}
					} else {

						if (Utils.isProApp(Dashboard.this)) {
							v = setUpView(convertView, position, mThumbIds_v1Pro_128, calcUse);
						} else {
							v = setUpView(convertView, position, mThumbIds_128, calcUse);
						}

					}
				}

			} else {
				if (convertView == null) {
					LayoutInflater li = getLayoutInflater();
					v = li.inflate(R.layout.icon, parent, false);

					if (calcUse > 128.0f) {
						v = setUpView(v, position, mThumbIds_NOOK, calcUse);
					} else {
						v = setUpView(v, position, mThumbIds_128_NOOK, calcUse);
					}
				} else {
					if (calcUse > 128.0f) {
						v = setUpView(convertView, position, mThumbIds_NOOK, calcUse);
					} else {
						v = setUpView(convertView, position, mThumbIds_128_NOOK, calcUse);
					}
				}
			}
			return v;
		}

	}

	/**
	 * Sets the label by position, with pro variants for tiles 0, 1 and 5. It then loads
	 * ids[position] into a square of calcUse pixels. An OutOfMemoryError falls back to the small
	 * app icon. Other exceptions, such as a position past the array, are printed, and the view is
	 * returned as it is.
	 */
	private View setUpView(View v, int position, Integer[] ids, float calcUse) {
		TextView tv = (TextView) v.findViewById(R.id.icon_text);
		if (tv != null) {
			switch (position) {
			case 0:
				if (Utils.isProApp(Dashboard.this)) {
					tv.setText(getString(R.string.v1pro_mylocker));
				} else {
					tv.setText(getString(R.string.locker));
				}
				break;
			case 1:
				if (Utils.isProApp(Dashboard.this)) {
					tv.setText(getString(R.string.inbox));
				} else {
					tv.setText(getString(R.string.stored));
				}
				break;
			case 2:
				tv.setText(getString(R.string.library));
				break;
			case 3:
				tv.setText(getString(R.string.capture));
				break;
			case 4:
				if (Utils.isProApp(Dashboard.this)) {
					tv.setText(getString(R.string.help));
				} else {
					tv.setText(getString(R.string.help));
				}
				break;
			case 5:
				if (Utils.isProApp(Dashboard.this)) {
					tv.setText(getString(R.string.v1pro_students));
				} else {
					tv.setText(getString(R.string.store));
				}
				break;
			default:
				break;
			}
		}

		ImageView iv = (ImageView) v.findViewById(R.id.icon_image);
		if (iv != null) {
			try {
				iv.setImageResource(ids[position]);
				LinearLayout.LayoutParams myLin = new LinearLayout.LayoutParams(
						(int) (calcUse), (int) (calcUse));
				iv.setLayoutParams(myLin);
			} catch (OutOfMemoryError e) {
				iv.setImageResource(R.drawable.icon);
			} catch (Exception e2) {
				e2.printStackTrace();
			}
		}

		return v;
	}

	@Override
	protected void onDestroy() {
		// Dismissing here avoids showing a dialog attached to a destroyed window.
		if (whatsNew != null && whatsNew.isShowing()) {
			whatsNew.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Builds a notification with a custom layout, sound, vibration and a red LED blinking 300 ms
	 * on and 1000 ms off. It is removed when tapped. Tapping opens the app's store page, using a
	 * different store URL when getNonMarketCode() is 1. The fixed id makes a repeat notice replace
	 * the earlier one.
	 */
	@SuppressWarnings("deprecation")
	private void showNotificationX() {
		CharSequence text = getString(R.string.Login9);

		// Set the icon, scrolling text and timestamp
		Notification notification = new Notification(R.drawable.icon_2_notify,
				getString(R.string.Login10), System.currentTimeMillis());

		@SuppressWarnings("deprecation")
		RemoteViews viewah = new RemoteViews(getApplicationContext()
				.getPackageName(), R.layout.notification);
		viewah.setImageViewResource(R.id.status_icon, R.drawable.icon_2);
		viewah.setTextViewText(R.id.status_text,
				getString(R.string.notify_title4));
		viewah.setTextViewText(R.id.status_text2, text);
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags = Notification.FLAG_SHOW_LIGHTS
				| Notification.FLAG_AUTO_CANCEL;
		notification.ledARGB = 0xffff0000;
		notification.defaults = Notification.DEFAULT_SOUND
				| Notification.DEFAULT_VIBRATE;

		String url = "https://market.android.com/details?id=" + getPackageName();

		if (application.getNonMarketCode() == 1) {
			url = "http://www.amazon.com/gp/mas/dl/android?p=" + getPackageName();
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(android.content.Intent.ACTION_VIEW,
						Uri.parse(url)), 0);

		notification.contentView = viewah;
		notification.contentIntent = contentIntent;

		mNM.notify(63012, notification);

	}

	/**
	 * With getSysPackages false, entries with a null versionName are skipped. Any exception
	 * returns whatever was collected up to that point.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		try {
			List<PackageInfo> packs = getPackageManager()
					.getInstalledPackages(0);
			for (int i = 0; i < packs.size(); i++) {
				PackageInfo p = packs.get(i);
				if ((!getSysPackages) && (p.versionName == null)) {
					continue;
				}
				PInfo newInfo = new PInfo();
				newInfo.pname = p.packageName;
				res.add(newInfo);
			}

		} catch (Exception e) {
		}
		return res;
	}

	/**
	 * Sets ForceLocalPaidInt and current_PaidFlag from the installed packages, with one branch per
	 * named package. An empty list changes nothing, so the stored counter is kept.
	 */
	private void listPackages(boolean v1gpcheck) {
		PackageManager manager;
		
		boolean foundIt = false;
		
		ArrayList<PInfo> apps = getInstalledApps(false); /*
														 * false = no system
														 * packages
														 */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {

			if (getPackageName().equals("com.v1.v1golf2")) {
				
				// When the plus check passed, the first iteration sets the counter to 5 and stops
				// scanning unlockers.
				if(v1gpcheck){
					ForceLocalPaidInt = 5;
					current_PaidFlag = true;
					break;
				}
				
				if (apps.get(i).pname.equals("com.v1.v1golfunlock")) {

					manager = getPackageManager();

					if(manager.checkSignatures(getPackageName(), apps.get(i).pname) == (PackageManager.SIGNATURE_MATCH)){
						
						foundIt = true;
						ForceLocalPaidInt = 1;
						current_PaidFlag = true;
						
						break;
					} else {
						/* Check for Amazon Unlocker */
						try {
							PackageInfo pi = manager.getPackageInfo(apps.get(i).pname, 0);

							String amazonTest[] = TextUtils.split(pi.versionName, "\\.");

							if (amazonTest.length > 3) {
								if (amazonTest[3].equals("1")) {
									foundIt = true;
									ForceLocalPaidInt = 1;
									current_PaidFlag = true;

									break;
								}
							}
							
						} catch (NameNotFoundException e) {
							e.printStackTrace();
						}
					}
				}
				
				// Reset on every iteration until a match breaks the loop, so the final value is 1
				// only when the unlocker was found.
				if (!foundIt) {
					ForceLocalPaidInt = 0;
				}
				
			} else if (getPackageName().equals("com.v1.rightviewpro")) {
				
				// For these two variants, a same-signature unlocker is accepted unless its own
				// private preferences say unlockerLicensed is false. A missing key counts as
				// licensed. When no unlocker is present, the stored counter is left unchanged.
				if (apps.get(i).pname.equals("com.v1.rightviewprounlock")) {

					manager = getPackageManager();
					
					if(manager.checkSignatures(getPackageName(), apps.get(i).pname) == (PackageManager.SIGNATURE_MATCH)){
						
						Context c;
						
						try {
							c = createPackageContext("com.v1.rightviewprounlock", 0);
							SharedPreferences mPrefsPrivate = c.getSharedPreferences("PREFS_PRIVATE", 0);
							
							Boolean unlockerLicensed = mPrefsPrivate.getBoolean("unlockerLicensed", true); 
							
							if(!unlockerLicensed){
								// listPackages runs on LicenseCheck's background thread, so the
								// toast must be posted to the UI thread.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Unlocker is not licensed.  Please purchase.", Toast.LENGTH_LONG).show();
									}
								});
								ForceLocalPaidInt = 0;
								current_PaidFlag = false;
							} else {
								ForceLocalPaidInt = 1;
								current_PaidFlag = true;
							}
							
						} catch (NameNotFoundException e) {
						}
					}
				}
				
			} else if (getPackageName().equals("com.v1.v1sports")) {
				
				if (apps.get(i).pname.equals("com.v1.v1sportsunlock")) {

					manager = getPackageManager();
					
					if(manager.checkSignatures(getPackageName(), apps.get(i).pname) == (PackageManager.SIGNATURE_MATCH)){
						
						Context c;
						
						try {
							c = createPackageContext("com.v1.v1sportsunlock", 0);
							SharedPreferences mPrefsPrivate = c.getSharedPreferences("PREFS_PRIVATE", 0);
							
							Boolean unlockerLicensed = mPrefsPrivate.getBoolean("unlockerLicensed", true); 
							
							if(!unlockerLicensed){
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), "Unlocker is not licensed.  Please purchase.", Toast.LENGTH_LONG).show();
									}
								});
								ForceLocalPaidInt = 0;
								current_PaidFlag = false;
							} else {
								ForceLocalPaidInt = 1;
								current_PaidFlag = true;
							}
							
						} catch (NameNotFoundException e) {
						}
					}
				}
				
			}

		}
	}

	/**
	 * Its only use is in the debug log line of the version request. It is not part of the URL
	 * actually sent.
	 */
	private String getMyPhoneNumber() {
		TelephonyManager mTelephonyMgr;
		mTelephonyMgr = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		return mTelephonyMgr.getLine1Number();
	}

	/**
	 * Downloads the sport list as lines of '#'-separated fields. It keeps each full line and its
	 * second field, and saves both through saveArray. Any exception, including a line without '#',
	 * returns null so onPostExecute falls back to the bundled list.
	 */
	private class BuildSports extends AsyncTask<URL, Integer, String[]> {
		@Override
		protected String[] doInBackground(URL... urls) {
			URL myURL;
			String nullString[] = null;
			String[] sportsNameArray2 = null;

			try {

				myURL = new URL("http://www.coachportal.example/android/v1sports_list.asp");

				URLConnection ucon = myURL.openConnection();
				ucon.setConnectTimeout(1000);
				ucon.setReadTimeout(30000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8192);

				String strLine;
				String[] separated;

				ArrayList<String> sportsStringArray = new ArrayList<String>();
				ArrayList<String> sportsNameArray = new ArrayList<String>();

				while ((strLine = br.readLine()) != null) {

					separated = strLine.split("#");
					sportsStringArray.add(strLine);
					sportsNameArray.add(separated[1]);
				}

				String sportsStringArray2[] = new String[sportsStringArray.size()];
				sportsNameArray2 = new String[sportsNameArray.size()];

				sportsStringArray2 = sportsStringArray.toArray(sportsStringArray2);
				sportsNameArray2 = sportsNameArray.toArray(sportsNameArray2);

				saveArray(sportsStringArray2, "v1sports_sportsStringArray");
				saveArray(sportsNameArray2, "v1sports_sportsNameArray");

				br.close();
				bis.close();
				is.close();

			} catch (Exception e) {
				return nullString;
			}

			return sportsNameArray2;
		}

		/**
		 * result is final because the click listener inside reads it to choose between the saved
		 * server lines and the bundled entry values.
		 */
		protected void onPostExecute(final String[] result) {
			String[] result2;

			if (result == null || result.length == 0) {
				// No internet or bad response from server, so get default
				// array
				result2 = getResources().getStringArray(R.array.sport_preference);
			} else {
				result2 = result;
			}

			// Offered only while no sport ID is stored. The dialog cannot be cancelled, so a sport
			// must be picked.
			if (app_preferences.getString("v1sports_SportID", "").equals("")) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Dashboard.this);
				builder.setTitle(getString(R.string.dialog_sportid_list_preference));
				builder.setCancelable(false);
				builder.setItems(result2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						String sportArray[];
						String[] separated;

						if (result == null || result.length == 0) {
							// No internet or bad response from server, so get
							// default array
							sportArray = getResources()
									.getStringArray(R.array.entryvalues_sport_preference);
						} else {
							sportArray = loadArray("v1sports_sportsStringArray");
						}

						// The chosen entry is split into ID, name and account ID. For example,
						// "12#Golf#345" stores "12", "Golf" and "345". The item index must line up
						// with the displayed names, which come from the same download or resource
						// pair.
						separated = sportArray[item].split("#");

						editor.putString("v1sports_SportID_String", sportArray[item]);
						editor.putString("v1sports_SportID", separated[0]);
						editor.putString("v1sports_SportID_Name", separated[1]);
						editor.putString("v1sports_SportID_AccountID", separated[2]);
						editor.commit();

						Dialog net_error = new AlertDialog.Builder(Dashboard.this)
								.setTitle(getString(R.string.dialog_sportid_list_preference))
								.setPositiveButton(getString(R.string.ok), null)
								.setMessage(getString(R.string.switch_sport))
								.create();
						try {
							if(!isFinishing()){
								net_error.show();
							}
						} catch(Exception e){
						}
					}
				});

				// Built at most once per activity instance. Later resumes do not stack a second
				// chooser.
				if (sportsalert == null) {
					sportsalert = builder.create();
					try {
						if(!isFinishing()){
							sportsalert.show();
						}
					} catch(Exception e){
					}
				}

			}
		}

		/**
		 * Writes the count and each element under name_i keys, matching loadArray. It returns
		 * whether the commit succeeded.
		 */
		public boolean saveArray(String[] array, String arrayName) {
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt(arrayName + "_size", array.length);
			for (int i = 0; i < array.length; i++) {
				editor.putString(arrayName + "_" + i, array[i]);
			}
			return editor.commit();
		}

	}

	/**
	 * Reports the push registration id and account to the server, URL-encoding both. The response
	 * is opened and closed unread, and any error is ignored. The result is always "1".
	 */
	private class AddReg extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {
			URL myURL;

			try {
				myURL = new URL(
						"https://www.coachportal.example/android/gcm_reg.asp?Product="
								+ Build.PRODUCT + "&Package="
								+ context.getPackageName() + "&reg="
								+ URLEncoder.encode(strings[0], "utf-8") + "&AID=" + URLEncoder.encode(String.valueOf(strings[1]), "utf-8"));

				Log.d("V1",
						"https://www.coachportal.example/android/gcm_reg.asp?Product="
								+ Build.PRODUCT + "&Package="
								+ context.getPackageName() + "&reg="
								+ strings[0] + "&AID=" + strings[1]);

				URLConnection ucon = myURL.openConnection();
				InputStream is = ucon.getInputStream();
				ucon.setConnectTimeout(1000);
				ucon.setReadTimeout(30000);

				is.close();
			} catch (Exception e) {
			}
			return "1";
		}

	}
	
	/**
	 * Collects the names of all Google-type accounts. It returns null rather than an empty list
	 * when there are none, and onResume relies on that null to skip the picker.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP) 
	public List<String> getUsernames(){
	    Account[] accounts = AccountManager.get(Dashboard.this).getAccountsByType("com.google");
	    List<String> possibleEmails = new LinkedList<String>();

	    for (Account account : accounts) {
	        possibleEmails.add(account.name);
	    }       

	    if(!possibleEmails.isEmpty()) {
	        return possibleEmails;
	    }

	    return null;
	}
	
	/**
	 * Uses only the first Google account. A gmail.com address yields its local part, any other
	 * address is returned whole, and no accounts yields null.
	 */
	public String getUsername() {
	    AccountManager manager = AccountManager.get(this);
	    Account[] accounts = manager.getAccountsByType("com.google");
	    
	    List<String> possibleEmails = new LinkedList<String>();

	    for (Account account : accounts) {
	        // TODO: Check possibleEmail against an email regex or treat
	        // account.name as an email address only for certain account.type values.
	        possibleEmails.add(account.name);
	    }

	    if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null) {
	        String email = possibleEmails.get(0);
	        String[] parts = email.split("@");
	        
	        
	        if (parts.length > 0 && parts[0] != null) {
	          if(parts[1].equals("gmail.com")){
	        	  return parts[0];
	          } else {
	        	  return email;
	          }
	        }
	        else{
	          return null;
	        }
	    }
	    else{
	        return null;
	    }
	}
}
