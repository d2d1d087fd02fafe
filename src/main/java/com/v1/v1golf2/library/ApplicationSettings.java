/*
 * Builds the app's settings screen in code, as a tree of categories, checkboxes, lists and links,
 * and keeps that tree in step with stored preferences and login state. onCreate loads a snapshot
 * of values from the default shared preferences, then createPreferenceHierarchy assembles the
 * whole screen; onResume refreshes the Facebook, login, upgrade and account entries each time the
 * screen returns. Change listeners on the capture options add and remove sibling entries, so the
 * fields they touch must all be assigned before the user can interact. Back navigation may restart
 * a notification service on old platforms and can relaunch the dashboard and close other screens
 * with a "kill" broadcast.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.MenuItem;

import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import io.intercom.android.sdk.Intercom;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Settings activity; most preference objects are kept in fields so that change listeners and
 * onResume can reach them after createPreferenceHierarchy returns.
 */
public class ApplicationSettings extends PreferenceActivity {
	/**
	 * Application object, used for storage paths, store and feature codes, the Facebook login
	 * state and the upgrade check.
	 */
	private V1GolfLib application;
	// User Settings
	Boolean currentNotify = true;
	/**
	 * Not read or written anywhere else in this class.
	 */
	Boolean currentLiveFolder = false;
	/**
	 * Snapshot of the notification interval in milliseconds as text (default "300000"); parsed
	 * with Integer.parseInt in onBackPressed, so it must hold digits.
	 */
	String currentTime = "";
	/**
	 * Previously run version name, copied into the debug report text.
	 */
	String lastVersion = "";
	/**
	 * Two login ids; the text "0" in both means nobody is logged in, and any other value counts as
	 * logged in.
	 */
	String Login_String = "";
	String Login_String2 = "";
	/**
	 * When true, onBackPressed relaunches the dashboard and broadcasts "kill"; set from the
	 * "fromDash" extra or by the logout click handler.
	 */
	Boolean killtoDash = false;

	/**
	 * Receiver registered in onCreate and unregistered in onDestroy; it closes this activity when
	 * a "kill" broadcast arrives.
	 */
	private KillReceiver mKillReceiver;
	/**
	 * Default shared preferences, read both while building the screen and in onResume.
	 */
	SharedPreferences app_preferences = null;
	/**
	 * One editor shared by the sport and internal storage listeners; each commits right after
	 * writing.
	 */
	SharedPreferences.Editor editor;
	/**
	 * Assigned in createPreferenceHierarchy and then read by the capture listeners, which add or
	 * remove them from inlinePrefCat_Cap.
	 */
	CheckBoxPreference parentCheckBoxPref, togglePref444, togglePref55,
			togglePrefRange, togglePref555, togglePref5555, togglePref5555z,
			togglePref5555zz, togglePref5552, togglePref5555zzx,
			togglePref555x,togglePrefXXX;
	ListPreference listPref, listPref2, listPref_Sport, togglePrefSony;
	EditTextPreference editTextPref;
	PreferenceCategory inlinePrefCat2, inlinePrefCat_An,
			inlinePrefCat_Cap;
	/**
	 * Stays null unless the store code is 0; onResume checks for null before updating its summary.
	 */
	PreferenceScreen intentPref3x = null;
	/**
	 * intentPref4 and intentPref222 are retitled in onResume; intentPref22 is only assigned when
	 * the upgrade entry is shown.
	 */
	PreferenceScreen intentPref22, intentPref4, intentPref88, intentPref222;
	/**
	 * Storage directory as seen in onCreate; the internal storage listener replaces it with the
	 * directory after the switch.
	 */
	String myDirectory;
	// facebook
	private UiLifecycleHelper uiHelper;

	/**
	 * Returns the first line of /proc/meminfo as raw text, or null when the file cannot be opened
	 * or its first line cannot be read.
	 */
	public static String getTotalRAM() {

		RandomAccessFile reader;
		String load = null;
		try {
			reader = new RandomAccessFile("/proc/meminfo", "r");
		} catch (IOException ex) {
			ex.printStackTrace();
			return load;
		}
		try {
			load = reader.readLine();
			reader.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return load;

	}


	// Set Up the Prefrrences
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The theme must be set before super.onCreate builds any views; packages listed in
		// Consts.appsWithCutomTheme keep their own theme.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			if(!Consts.appsWithCutomTheme.contains(getPackageName()))
			setTheme(android.R.style.Theme_Holo);
			ActionBar actionBar = getActionBar();
			// getActionBar can return null when the theme has no action bar, hence the check
			// before enabling the up arrow.
			if(actionBar!=null) {
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		// On platforms before Honeycomb none of the theme or action bar steps run.
		super.onCreate(savedInstanceState);

		// FaceBook
		uiHelper = new UiLifecycleHelper(this, null);
		// The Facebook helper is fed every lifecycle call of this activity (resume, pause, result,
		// state save, destroy) in the matching override below.
		uiHelper.onCreate(savedInstanceState);

		// Without extras killtoDash stays false; with extras a missing "fromDash" key also reads
		// as false.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			killtoDash = extras.getBoolean("fromDash");
		}		
		
		// Records one page view with the analytics library.
		FlurryAgent.onPageView();

		application = (V1GolfLib) this.getApplication();

		// Kill Receiver
		mKillReceiver = new KillReceiver();
		// Any broadcast with action "kill" and MIME type "text/plain" finishes this activity,
		// including the one this activity sends itself in onBackPressed.
		registerReceiver(mKillReceiver,
				IntentFilter.create("kill", "text/plain"));

		// Preferences must be loaded before createPreferenceHierarchy, which reads them
		// throughout.
		this.app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		this.myDirectory = application.getStorageDirectory();
		Boolean useInternal = app_preferences.getBoolean("UseInternal", false);
		Log.d("V1", "useInternal=" + useInternal);
		Log.d("V1", "myDirectory on create=" + myDirectory);
		// Opening an editor does not change anything until a listener writes to it and commits.
		editor = app_preferences.edit();

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		// OLD FASHIONED Notification Set up
		currentNotify = app_preferences.getBoolean("notify", true);
		// The notification snapshot defaults match the list defaults below: on, every 300000 ms.
		currentTime = app_preferences.getString("notify_frequency", "300000");

		lastVersion = app_preferences.getString("lastVersion", "");

		// The whole tree is built once here; later changes come from listeners and onResume, not
		// from rebuilding.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	/**
	 * Builds the screen in this order: app options, old notification options, video options,
	 * capture options, the app's main entries, then help and contact links; it also composes the
	 * two texts sent by the feedback and debug mail entries.
	 */
	private PreferenceScreen createPreferenceHierarchy() {

		PackageManager pm = getPackageManager();
		// Version Stuff
		PackageInfo pi;
		try {
			// If the package cannot be looked up, a placeholder with name "unknown" and build
			// 699999 is used so the version lines still have values.
			pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			pi = new PackageInfo();
			pi.versionName = "unknown";
			pi.versionCode = 699999;
		}

		// Define some info
		String versionBuild = pi.versionName;
		String versionNumber = pi.versionName;

		String DebugInfo = "";
		// On platforms before Froyo the device report stays empty, so the feedback mail body is
		// empty and the debug mail carries only the log section.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {

			// Debug Info
			String androidOS = Build.VERSION.RELEASE;
			String make = null;
			String model = Build.MODEL;
			String Nl = "\n";
			String Nt = Nl + Nl;

			// Sort out Make; it is only listed when the field could be read
			try {
				Field theMfrField = Build.class.getField("MANUFACTURER");
				String manufacturer = String.valueOf(theMfrField.get(null));
				make = manufacturer;
			} catch (SecurityException e) {
			} catch (NoSuchFieldException e) {
			} catch (IllegalArgumentException e) {
			} catch (IllegalAccessException e) {
			}

			// Timestamp pattern yields year.month.day_hour.minute.second_zone, with the zone as a
			// short name.
			Date theDate = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy.MM.dd_HH.mm.ss_zzz");

			// The report opens with four blank lines so the user has room to type above it in the
			// mail body.
			DebugInfo = Nt + Nt
					+ "-------- The following information is used to aid our support technicians in helping you --------"
					+ Nl;
			DebugInfo = DebugInfo + "Time\t= " + sdf.format(theDate) + Nl;
			DebugInfo = DebugInfo + "Device\t= " + Build.FINGERPRINT + Nl;
			// The Make line is left out entirely when the reflection lookup above failed.
			if (make != null)
			DebugInfo = DebugInfo + "Make\t=" + make + Nl;
			DebugInfo = DebugInfo + "Model\t= " + model + Nl;
			DebugInfo = DebugInfo + "Product\t= " + Build.PRODUCT + Nl;
			 DebugInfo = DebugInfo
			+ "CPU type plus ABI convention 1\t= " + Build.CPU_ABI + Nl;
			 DebugInfo = DebugInfo
			+ "CPU typeplus ABI convention 2\t= " + Build.CPU_ABI2 + Nl;
			DebugInfo = DebugInfo + "App\t\t= " + getPackageName()
					+ ", version " + versionBuild + " (build "
					+ pi.versionCode + ")" + ", previous version "
					+ lastVersion + Nl;

			DebugInfo = DebugInfo
					+ "Locale\t= "
					+ this.getResources().getConfiguration().locale
							.getDisplayName() + Nl;

			DebugInfo = DebugInfo + "Res\t\t= "
					+ getResources().getDisplayMetrics().toString() + Nl;

			DebugInfo = DebugInfo + "-------------------------------" + Nt;

			DebugInfo = DebugInfo + "--------- Firmware ---------" + Nl;
			 DebugInfo = DebugInfo + "SDK: " +
			 android.os.Build.VERSION.SDK + Nl;
			DebugInfo = DebugInfo + "Release: " + androidOS + Nl;
			DebugInfo = DebugInfo + "Incremental: " + Build.VERSION.INCREMENTAL + Nl;
			DebugInfo = DebugInfo + "-------------------------------" + Nt;

			DebugInfo = DebugInfo + "--------- App ---------" + Nl;
			DebugInfo = DebugInfo + "Teach Mode: "
					+ app_preferences.getBoolean("teachmode", false) + Nl;
			DebugInfo = DebugInfo + "High Quality Mode: "
					+ app_preferences.getBoolean("hiqualitymode", false) + Nl;

			// The stored "newTrim" value is used as a decimal index into the trimming names array:
			// "0" shows the first name, "2" the third; this relies on the list's entry values
			// being such indexes.
			String[] myArray = getResources().getStringArray(
					R.array.trimmer_preference);
			DebugInfo = DebugInfo
					+ "Trimming Method: "
					+ myArray[Integer.parseInt(app_preferences.getString(
							"newTrim", "0"))] + Nl;
			DebugInfo = DebugInfo + "Use Camcorder App: "
					+ app_preferences.getBoolean("override_native_capture", false)
					+ Nl;
			DebugInfo = DebugInfo + "Use Internal Storage: "
					+ app_preferences.getBoolean("UseInternal", false) + Nl;
			DebugInfo = DebugInfo + "Use Range Mode: "
					+ app_preferences.getBoolean("range_mode", false) + Nl;
			DebugInfo = DebugInfo + "Skip Trimming: "
					+ app_preferences.getBoolean("skiptrim", false) + Nl;

			DebugInfo = DebugInfo + "Paid Flag: "
					+ app_preferences.getBoolean("PaidFlag", false) + Nl;
			DebugInfo = DebugInfo + "Unlocker Flag: "
					+ app_preferences.getBoolean("UnlockerFlag", false) + Nl;
			DebugInfo = DebugInfo + "Legacy Capture: "
					+ app_preferences.getBoolean("legacy_capture", false) + Nl;

			// Storage and external directories are read from the application object at build time,
			// so the report shows the current values.
			DebugInfo = DebugInfo + "Storage Directory: "
					+ application.getStorageDirectory() + Nl;
			DebugInfo = DebugInfo + "External Directory: "
					+ application.getExternalDirectory() + Nl;

			DebugInfo = DebugInfo + "-----------------------------" + Nt;

		}

		// Add approved debug info from local device log
		// For each line that contains the current app's pid, add it to a
		// results string
		String DebugInfo2 = "--------- Activity Stack Trace ---------\n";
		// Reads the whole device log once (-d dumps and exits) and keeps lines mentioning this
		// process id.
		BufferedReader reader = null;
		try {
			java.lang.Process mLogcatProc = Runtime.getRuntime().exec(
					new String[] { "logcat", "-d", "AndroidRuntime:E *:V" });
			reader = new BufferedReader(new InputStreamReader(
					mLogcatProc.getInputStream()));

			String line;
			final StringBuilder log = new StringBuilder();
			String separator = System.getProperty("line.separator");
			// Matching is by substring, so with pid 412 any line containing the digits 412
			// anywhere, such as in a time field, is also kept.
			int id = android.os.Process.myPid();

			while ((line = reader.readLine()) != null) {
				if (line.contains("" + id)) {
					log.append(line);
					log.append(separator);
				}
			}

			// Appending a StringBuilder to a String uses its toString, so the collected lines are
			// copied in one step.
			DebugInfo2 = DebugInfo2 + log;

		} catch (IOException e) {
			// the stack trace section stays empty if the log cannot be read
		} finally {
			// The reader is closed in finally so the logcat stream is released whether reading
			// ended normally or with an exception.
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		// Final debug text is: log header, the matching log lines, a divider, then the same device
		// report used for feedback mail.
		DebugInfo2 = DebugInfo2 + "----------------------------------------\n\n";
		DebugInfo2 = DebugInfo2 + DebugInfo;

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// App Preferences
				PreferenceCategory inlinePrefCat1 = new PreferenceCategory(this);
				// Each category must be added to root before children are added to it.
				inlinePrefCat1.setTitle(R.string.app_prefs);
				root.addPreference(inlinePrefCat1);

				// Toggle preference
				final CheckBoxPreference togglePref44445 = new CheckBoxPreference(this);
				// Persistent checkboxes store their value under their key in the default shared
				// preferences; setDefaultValue only applies when the key has no stored value yet.
				togglePref44445.setKey("wifionly");
				togglePref44445.setTitle(R.string.wifionly_title);
				togglePref44445.setSummary(R.string.wifionly_summary);
				togglePref44445.setDefaultValue(false);
				togglePref44445.setPersistent(true);
				inlinePrefCat1.addPreference(togglePref44445);
				// The push notification switch is offered only when the application reports that
				// Play services are available.
				if
				(application.checkPlayServices()) {
				// Toggle preference
				final CheckBoxPreference togglePref5555zzx = new CheckBoxPreference(this);
				togglePref5555zzx.setKey("pushNotify");
				togglePref5555zzx.setTitle(R.string.title_notify);
				togglePref5555zzx.setSummary(R.string.summary_notify);
				togglePref5555zzx.setDefaultValue(true);
				togglePref5555zzx.setPersistent(true);
				inlinePrefCat1.addPreference(togglePref5555zzx);
				}
				// The tempo and HD lesson switches appear only in pro builds, as decided by
				// Utils.isProApp.
				if(Utils.isProApp(this))
				{
				// Toggle preference
				final CheckBoxPreference togglePref444456 = new CheckBoxPreference(this);
				togglePref444456.setKey("display_tempo");
				togglePref444456.setTitle(R.string.tempo_title);
				togglePref444456.setSummary(R.string.tempo_summary);
				togglePref444456.setDefaultValue(true);
				togglePref444456.setPersistent(true);
				inlinePrefCat1.addPreference(togglePref444456);
				}
				if(Utils.isProApp(this))
				{
				// Toggle preference
				final CheckBoxPreference togglePref4444567 = new CheckBoxPreference(this);
				togglePref4444567.setKey("HDLesson");
				togglePref4444567.setTitle(R.string.hd_lesson_title);
				togglePref4444567.setSummary(R.string.hd_lesson_summary);
				togglePref4444567.setDefaultValue(false);
				togglePref4444567.setPersistent(true);
				inlinePrefCat1.addPreference(togglePref4444567);
				}


				if(this.getPackageName().equals("com.v1.v1sports")) {
					// Sport names and values come from arrays cached in preferences by loadArray;
					// a cached size of 0 falls back to the bundled resource arrays.
					String[] sportsNameArray = loadArray("v1sports_sportsNameArray");
					String[] sportsStringArray = loadArray("v1sports_sportsStringArray");

					if(sportsNameArray.length==0)
						sportsNameArray = getResources().getStringArray(R.array.sport_preference);
					if(sportsStringArray.length==0)
						sportsStringArray = getResources().getStringArray(R.array.entryvalues_sport_preference);

					// Current sport as "id#name#account", the same shape as the list's entry
					// values, so the default can match one of them.
					String sportName = app_preferences.getString("v1sports_SportID", "") + "#" + app_preferences.getString("v1sports_SportID_Name", "") + "#" + app_preferences.getString("v1sports_SportID_AccountID", "");
					
					listPref_Sport = new ListPreference(this);
					listPref_Sport.setEntries(sportsNameArray);
					listPref_Sport.setDefaultValue(sportName);
					listPref_Sport.setPersistent(true);
					listPref_Sport.setEntryValues(sportsStringArray);
					listPref_Sport.setDialogTitle(R.string.dialog_sportid_list_preference);
					listPref_Sport.setKey("v1sports_SportID_String");
					listPref_Sport.setTitle(getString(R.string.sportid_title));
					listPref_Sport.setSummary(getString(R.string.sportid_summary) + app_preferences.getString("v1sports_SportID_Name", ""));
					// On a new sport choice, the stored drill and store tables are cleared through
					// the content provider, then the chosen value is split into its three parts
					// and saved under separate keys.
					listPref_Sport.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
						public boolean onPreferenceChange(Preference preference, Object newValue) {
							getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_modeldrill/"), null, null);
							getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_store/"), null, null);
							// The value must hold three "#"-separated parts; for example
							// "12#Tennis#7" saves id "12", name "Tennis" and account "7".
							String[] separated = ((String) newValue).split("#");
							listPref_Sport.setSummary(getString(R.string.sportid_summary) + separated[1]);
							editor.putString("v1sports_SportID", separated[0]);
							editor.putString("v1sports_SportID_Name", separated[1]);
							editor.putString("v1sports_SportID_AccountID", separated[2]);
							editor.commit();
							String sportId = separated[0];
							// Returning true lets the framework also persist the whole string
							// under v1sports_SportID_String.
							return true;
						}
					});
					inlinePrefCat1.addPreference(listPref_Sport);
				}		
		// Set Up Notifications
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

			PreferenceCategory inlinePrefCat2b = new PreferenceCategory(this);
			inlinePrefCat2b.setTitle(R.string.notification_dependency);
			root.addPreference(inlinePrefCat2b);

			// Toggle preference
			parentCheckBoxPref = new CheckBoxPreference(this);
			parentCheckBoxPref.setKey("notify");
			parentCheckBoxPref.setDisableDependentsState(false);
			parentCheckBoxPref.setDefaultValue(true);
			parentCheckBoxPref.setPersistent(true);
			parentCheckBoxPref.setTitle(R.string.title_notification);
			parentCheckBoxPref.setSummary(R.string.summary_notification);
			inlinePrefCat2b.addPreference(parentCheckBoxPref);

			// List Preference
			listPref = new ListPreference(this);
			listPref.setEntries(R.array.entries_list_preference);
			// Intervals are stored as millisecond text; "300000" is the same default used by the
			// snapshot and by onBackPressed.
			listPref.setDefaultValue("300000");
			listPref.setPersistent(true);
			listPref.setEntryValues(R.array.entryvalues_list_preference);
			listPref.setDialogTitle(R.string.dialog_title_list_preference);
			listPref.setKey("notify_frequency");
			listPref.setTitle(R.string.title_notification_settings);
			listPref.setSummary(R.string.summary_list_preference);
			inlinePrefCat2b.addPreference(listPref);
		}

		// Video Options
		inlinePrefCat_An = new PreferenceCategory(this);
		inlinePrefCat_An.setTitle(R.string.anal_pref);
		root.addPreference(inlinePrefCat_An);
		
		// Video options that only pro builds show; the logo switch is shown but greyed out when
		// V1Pro_AcademyMobile is "1".
		if(Utils.isProApp(this))
		{
			// Toggle preference - Optional Lesson V1 Logo
			final CheckBoxPreference togglePref44x = new CheckBoxPreference(this);
			togglePref44x.setKey("lesson_v1_logo");
			togglePref44x.setTitle(R.string.lesson_v1_logo_title);
			togglePref44x.setSummary(R.string.lesson_v1_logo);
			togglePref44x.setDefaultValue(true);
			togglePref44x.setPersistent(true);
			inlinePrefCat_An.addPreference(togglePref44x);
			
			//AcademyMobile Locked to Default sport
			if(app_preferences.getString("V1Pro_AcademyMobile", "0").equals("1"))
			{
				togglePref44x.setEnabled(false);
			}
		}

		// Toggle preference - Teach Mode
		if (application.getNonMarketCode() != 2) {
		togglePref444 = new CheckBoxPreference(this);
		togglePref444.setKey("teachmode");
		togglePref444.setTitle(R.string.teachmode_title);
		togglePref444.setSummary(R.string.teachmode_summary);
		togglePref444.setDefaultValue(true);
		togglePref444.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref444);
		}

		// Toggle preference - Quality Control
		final CheckBoxPreference togglePref4444 = new CheckBoxPreference(this);
		togglePref4444.setKey("hiqualitymode");
		togglePref4444.setTitle(R.string.hiqualitymode_title);
		togglePref4444.setSummary(R.string.hiqualitymode_summary);
		togglePref4444.setDefaultValue(false);
		togglePref4444.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref4444);

		// List Preference - Trimming Method
		
			ListPreference listPref22 = new ListPreference(this);
			// Entry values from entryvalues_trimmer_preference are what is stored under "newTrim"
			// and later used as an index for the debug report.
			listPref22.setEntries(R.array.trimmer_preference);
			listPref22.setDefaultValue("0");
			listPref22.setPersistent(true);
			listPref22.setEntryValues(R.array.entryvalues_trimmer_preference);
			listPref22.setDialogTitle(R.string.dialog_trimmer_list_preference);
			listPref22.setKey("newTrim");
			listPref22.setTitle(R.string.trimmer_title);
			listPref22.setSummary(R.string.trimmer_summary);
			inlinePrefCat_An.addPreference(listPref22);
		
		// Toggle preference
		final CheckBoxPreference togglePref440 = new CheckBoxPreference(this);
		togglePref440.setKey("ignoretrim");
		togglePref440.setTitle(R.string.ignore_trim_title);
		togglePref440.setSummary(R.string.ignore_trim_summary);
		togglePref440.setDefaultValue(false);
		togglePref440.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref440);

		// Toggle preference
		final CheckBoxPreference togglePref4 = new CheckBoxPreference(this);
		togglePref4.setKey("disabletouch");
		togglePref4.setTitle(R.string.title_disabletouch);
		togglePref4.setSummary(R.string.summary_disabletouch);
		togglePref4.setDefaultValue(true);
		togglePref4.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref4);

		// Toggle preference
		final CheckBoxPreference togglePref44 = new CheckBoxPreference(this);
		togglePref44.setKey("disableback");
		togglePref44.setTitle(R.string.title_disableback);
		togglePref44.setSummary(R.string.summary_disableback);
		togglePref44.setDefaultValue(false);
		togglePref44.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref44);
		
		// Disable Degree
		final CheckBoxPreference togglePref44lame = new CheckBoxPreference(this);
		togglePref44lame.setKey("disabledegree");
		togglePref44lame.setTitle(R.string.title_disabledegree);
		togglePref44lame.setSummary(R.string.summary_disabledegree);
		togglePref44lame.setDefaultValue(false);
		togglePref44lame.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref44lame);

		// Toggle preference
		final CheckBoxPreference togglePref5 = new CheckBoxPreference(this);
		togglePref5.setKey("autohide");
		togglePref5.setTitle(R.string.title_autohide);
		togglePref5.setSummary(R.string.summary_autohide);
		togglePref5.setDefaultValue(false);
		togglePref5.setPersistent(true);
		inlinePrefCat_An.addPreference(togglePref5);

		// Capture Options
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) && (application.getNonMarketCode() != 2)) {

			inlinePrefCat_Cap = new PreferenceCategory(this);
			inlinePrefCat_Cap.setTitle(R.string.cap_pref);
			root.addPreference(inlinePrefCat_Cap);
			
			// Capture mode list for these apps only
			if (getPackageName().equals("com.v1.rightviewpro") || getPackageName().equals("com.v1.v1golf2") || Utils.isProApp(this) || getPackageName().equals("com.v1.v1sports")) {
					// List Spinner
					ListPreference togglePrefSony = new ListPreference(this);
					togglePrefSony.setEntries(R.array.sony_preference);
					togglePrefSony.setDefaultValue("0");
					togglePrefSony.setPersistent(true);
					togglePrefSony.setEntryValues(R.array.entryvalues_sony_preference);
					togglePrefSony.setDialogTitle(R.string.sonymode_title);
					togglePrefSony.setKey("sonymode");
					togglePrefSony.setTitle(R.string.sonymode_title);
					togglePrefSony.setSummary(R.string.sonymode_summary);
					inlinePrefCat_Cap.addPreference(togglePrefSony);
			}

			// Override Native Video Capture
			togglePref55 = new CheckBoxPreference(this);
			togglePref55.setKey("override_native_capture");
			togglePref55.setDisableDependentsState(true);
			togglePref55.setTitle(R.string.native_capture_title);
			togglePref55.setSummary(R.string.native_capture_descc);
			togglePref55.setDefaultValue(false);
			togglePref55.setPersistent(true);
			// Switching native capture on shows the save location and gallery entries and hides
			// range mode, capture notice, timer memory, legacy and inverted capture, Bluetooth and
			// the recording time list; switching off reverses this and re-enables teach mode.
			togglePref55.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				@Override
				public boolean onPreferenceChange(
						Preference arg0, Object newValue) {

					// This listener only runs on a user change, after createPreferenceHierarchy
					// has returned, so every field it adds or removes has been assigned by then.
					if ((Boolean) newValue) {
						inlinePrefCat_Cap.addPreference(editTextPref);
						inlinePrefCat_Cap.addPreference(togglePrefXXX);
						inlinePrefCat_Cap.removePreference(togglePrefRange);
						inlinePrefCat_Cap.removePreference(togglePref555);
						inlinePrefCat_Cap.removePreference(togglePref555x);
						inlinePrefCat_Cap.removePreference(togglePref5555z);
						inlinePrefCat_Cap.removePreference(togglePref5555zz);
						inlinePrefCat_Cap.removePreference(intentPref88);
						inlinePrefCat_Cap.removePreference(listPref2);
						togglePref444.setEnabled(false);

					} else {
						inlinePrefCat_Cap.removePreference(editTextPref);
						inlinePrefCat_Cap.removePreference(togglePrefXXX);
						inlinePrefCat_Cap.addPreference(togglePrefRange);
						inlinePrefCat_Cap.addPreference(togglePref555);
						inlinePrefCat_Cap.addPreference(togglePref555x);
						inlinePrefCat_Cap.addPreference(togglePref5555z);
						inlinePrefCat_Cap.addPreference(togglePref5555zz);
						inlinePrefCat_Cap.addPreference(intentPref88);
						inlinePrefCat_Cap.addPreference(listPref2);
						togglePref444.setEnabled(true);

					}

					// Returning true accepts the change so the new boolean is stored.
					return true;
				}

			});

			inlinePrefCat_Cap.addPreference(togglePref55);

			// Range Mode
			togglePrefRange = new CheckBoxPreference(this);
			togglePrefRange.setKey("range_mode");
			togglePrefRange.setDisableDependentsState(true);
			togglePrefRange.setTitle(R.string.rangemode_title);
			togglePrefRange.setSummary(R.string.rangemode_summary);
			togglePrefRange.setDefaultValue(false);
			togglePrefRange.setPersistent(true);
			// Range mode on hides native capture, skip trimming, timer memory, legacy and inverted
			// capture, Bluetooth and the recording time list; off adds them back.
			togglePrefRange.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
				@Override
				public boolean onPreferenceChange(Preference arg0,
						Object newValue) {
					// A group ignores adding an entry it already holds and removing one it lacks,
					// so these calls are safe to repeat whatever is currently shown.
					if ((Boolean) newValue) {
						inlinePrefCat_Cap.removePreference(togglePref55);
						inlinePrefCat_Cap.removePreference(togglePref5555);
						inlinePrefCat_Cap.removePreference(togglePref555x);
						inlinePrefCat_Cap.removePreference(togglePref5555z);
						inlinePrefCat_Cap.removePreference(togglePref5555zz);
						inlinePrefCat_Cap.removePreference(intentPref88);
						inlinePrefCat_Cap.removePreference(listPref2);
					} else {
						inlinePrefCat_Cap.addPreference(togglePref55);
						inlinePrefCat_Cap.addPreference(togglePref5555);
						inlinePrefCat_Cap.addPreference(togglePref555x);
						inlinePrefCat_Cap.addPreference(togglePref5555z);
						inlinePrefCat_Cap.addPreference(togglePref5555zz);
						inlinePrefCat_Cap.addPreference(intentPref88);
						inlinePrefCat_Cap.addPreference(listPref2);
					}

					return true;
				}

			});
			inlinePrefCat_Cap.addPreference(togglePrefRange);

			// Toggle preference 5555z
			togglePref5555z = new CheckBoxPreference(this);
			togglePref5555z.setKey("legacy_capture");
			togglePref5555z.setTitle(R.string.title_legacy_capture);
			togglePref5555z.setSummary(R.string.summary_legacy_capture);
			togglePref5555z.setDefaultValue(false);
			togglePref5555z.setPersistent(true);
			inlinePrefCat_Cap.addPreference(togglePref5555z);

			// Toggle preference
			togglePref5555zz = new CheckBoxPreference(this);
			togglePref5555zz.setKey("invert_capture");
			togglePref5555zz.setTitle(R.string.title_invert_capture);
			togglePref5555zz.setSummary(R.string.summary_invert_capture);
			togglePref5555zz.setDefaultValue(false);
			togglePref5555zz.setPersistent(true);
			inlinePrefCat_Cap.addPreference(togglePref5555zz);

			// Toggle preference
			togglePref5555 = new CheckBoxPreference(this);
			togglePref5555.setKey("skiptrim");
			togglePref5555.setTitle(R.string.skiptrim);
			togglePref5555.setSummary(R.string.skiptrim_summary);
			togglePref5555.setDefaultValue(false);
			togglePref5555.setPersistent(true);
			inlinePrefCat_Cap.addPreference(togglePref5555);

			// Toggle preference
			togglePref555 = new CheckBoxPreference(this);
			togglePref555.setKey("capturenotify");
			togglePref555.setTitle(R.string.capture_notifier);
			togglePref555.setSummary(R.string.capture_notifier_text);
			togglePref555.setDefaultValue(true);
			togglePref555.setPersistent(true);
			inlinePrefCat_Cap.addPreference(togglePref555);

			// Toggle preference
			togglePref555x = new CheckBoxPreference(this);
			togglePref555x.setKey("remembertimer");
			togglePref555x.setTitle(R.string.remembertimer);
			togglePref555x.setSummary(R.string.remembertimer_summary);
			togglePref555x.setDefaultValue(false);
			togglePref555x.setPersistent(true);
			inlinePrefCat_Cap.addPreference(togglePref555x);

			// List Preference
			listPref2 = new ListPreference(this);
			listPref2.setEntries(R.array.capture_time_preference);
			listPref2.setDefaultValue("30000");
			listPref2.setPersistent(true);
			listPref2.setEntryValues(R.array.entryvalues_capture_time_preference);
			listPref2.setDialogTitle(R.string.dialog_title_list_preference);
			listPref2.setKey("recording_time");
			listPref2.setTitle(R.string.capture_time_title);
			listPref2.setSummary(R.string.capture_time_summary);
			listPref2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

				public boolean onPreferenceChange(Preference preference,
						Object newValue) {
					Log.d("V1", "" + newValue);
					// The chosen value must parse as an int; picking 60000, 180000 or 0 shows a
					// warning dialog, while 30000 shows nothing, and in every case the change is
					// accepted.
					int newTime = Integer.parseInt(((String) newValue));

					if ((newTime == 60000) || (newTime == 180000)
							|| (newTime == 0)) {

						Dialog warning = new AlertDialog.Builder(
								ApplicationSettings.this)
								.setTitle(getString(R.string.warning))
								.setPositiveButton(R.string.ok, null)
								.setMessage(getString(R.string.time_warning))
								.create();

						// Any exception from showing the dialog is swallowed so the choice is
						// still saved.
						try {
							warning.show();
						} catch (Exception e) {
						}
					}
					return true;

				}
			});
			inlinePrefCat_Cap.addPreference(listPref2);

			// Preference that brings up BT setting page
			intentPref88 = getPreferenceManager().createPreferenceScreen(this);
			// Opens the system Bluetooth settings screen through the platform's settings action.
			intentPref88.setIntent(new Intent("android.settings.BLUETOOTH_SETTINGS"));
			intentPref88.setTitle(R.string.bluetooth);
			intentPref88.setSummary(R.string.bluetooth_text);
			inlinePrefCat_Cap.addPreference(intentPref88);

			// The internal storage switch is offered only when the application reports a positive
			// internal code.
			if (application.getHasInternalCode() > 0) {

				// Toggle preference - Internal Storage
				togglePref5552 = new CheckBoxPreference(this);
				togglePref5552.setKey("UseInternal");
				togglePref5552.setTitle(R.string.use_internal);
				togglePref5552.setSummary(R.string.use_internal_text);
				togglePref5552.setDefaultValue(false);
				togglePref5552.setPersistent(true);
				togglePref5552.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {


					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						String newDirectory;
						Log.d("V1", "" + newValue);
						// The new value is committed before the storage directory is requested, so
						// the directory read next reflects the switch.
						editor.putBoolean("UseInternal", (Boolean) newValue);
						editor.commit();

						newDirectory = application.getStorageDirectory();
						Log.d("V1", "myDirectory=" + myDirectory);
						Log.d("V1", "newDirectory=" + newDirectory);

						// Start Merge Activity
						Intent z = new Intent(ApplicationSettings.this,
								MergeData2.class);
						// The data merge screen is started with request code 0; its result reaches
						// onActivityResult, which passes it to the Facebook helper.
						ApplicationSettings.this.startActivityForResult(z, 0);

						// Update current
						myDirectory = newDirectory;

						return true;
					}
				});
				inlinePrefCat_Cap.addPreference(togglePref5552);
			}

			// The save location and gallery entries are created but not added here; the visibility
			// block below or the native capture listener adds them.
			editTextPref = new EditTextPreference(this);
			editTextPref.setDialogTitle(R.string.capture_save_location_dialog);
			editTextPref.setKey("capture_save_location");
			editTextPref.setTitle(R.string.capture_save_location_title);
			editTextPref.setSummary(R.string.capture_save_location);


			//save to Gallery
			togglePrefXXX = new CheckBoxPreference(this);
			togglePrefXXX.setKey("savegallery");
			togglePrefXXX.setTitle(R.string.save_gallery_title);
			togglePrefXXX.setSummary(R.string.save_gallery);
			togglePrefXXX.setDefaultValue(false);
			togglePrefXXX.setPersistent(true);

			// Show or hide the capture preferences depending on the
			// native capture and range mode settings
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				if (app_preferences
						.getBoolean("override_native_capture", false) == true) {
					inlinePrefCat_Cap.addPreference(editTextPref);
					inlinePrefCat_Cap.addPreference(togglePrefXXX);
					inlinePrefCat_Cap.removePreference(togglePrefRange);
					inlinePrefCat_Cap.removePreference(togglePref555);
					inlinePrefCat_Cap.removePreference(togglePref555x);
					inlinePrefCat_Cap.removePreference(togglePref5555z);
					inlinePrefCat_Cap.removePreference(togglePref5555zz);
					inlinePrefCat_Cap.removePreference(intentPref88);
					inlinePrefCat_Cap.removePreference(listPref2);
					togglePref444.setEnabled(false);
				} else {
					inlinePrefCat_Cap.removePreference(editTextPref);
					inlinePrefCat_Cap.removePreference(togglePrefXXX);
					inlinePrefCat_Cap.addPreference(togglePrefRange);
					inlinePrefCat_Cap.addPreference(togglePref555);
					inlinePrefCat_Cap.addPreference(togglePref555x);
					inlinePrefCat_Cap.addPreference(togglePref5555z);
					inlinePrefCat_Cap.addPreference(togglePref5555zz);
					inlinePrefCat_Cap.addPreference(intentPref88);
					inlinePrefCat_Cap.addPreference(listPref2);
					togglePref444.setEnabled(true);

					// Example: native capture off and range mode on ends with range mode and
					// capture notice visible, plus the capture mode list and internal storage
					// switch when offered.
					if (app_preferences.getBoolean("range_mode", false) == true) {
						inlinePrefCat_Cap.removePreference(togglePref55);
						inlinePrefCat_Cap.removePreference(togglePref5555);
						inlinePrefCat_Cap.removePreference(togglePref555x);
						inlinePrefCat_Cap.removePreference(togglePref5555z);
						inlinePrefCat_Cap.removePreference(togglePref5555zz);
						inlinePrefCat_Cap.removePreference(intentPref88);
						inlinePrefCat_Cap.removePreference(listPref2);
					} else {
						inlinePrefCat_Cap.addPreference(togglePref55);
						inlinePrefCat_Cap.addPreference(togglePref5555);
						inlinePrefCat_Cap.addPreference(togglePref555x);
						inlinePrefCat_Cap.addPreference(togglePref5555z);
						inlinePrefCat_Cap.addPreference(togglePref5555zz);
						inlinePrefCat_Cap.addPreference(intentPref88);
						inlinePrefCat_Cap.addPreference(listPref2);

					}
				}
			}
		}

		// MAIN PREFRENCES

		inlinePrefCat2 = new PreferenceCategory(this);
		// Main entries; each link below fires an intent whose action is this package name plus a
		// fixed suffix.
		inlinePrefCat2.setTitle(R.string.app_name);
		root.addPreference(inlinePrefCat2);

		// Sub preference that leads to a new window with change notes

		PreferenceScreen intentPref = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref.setIntent(new Intent().setAction(getPackageName() + ".ChangeLog"));
		// The version entry shows the name read from the package manager, or "unknown" on lookup
		// failure.
		intentPref.setTitle(this.getString(R.string.versionNumber) + " " + versionNumber);
		intentPref.setSummary(R.string.change_log);
		inlinePrefCat2.addPreference(intentPref);

		// Sub preference that leads to a new window with about info
		PreferenceScreen intentPref2 = getPreferenceManager()
				.createPreferenceScreen(this);
		intentPref2.setIntent(new Intent().setAction(getPackageName() + ".About"));
		intentPref2.setTitle(R.string.about);
		inlinePrefCat2.addPreference(intentPref2);

//Login
		intentPref222 = getPreferenceManager().createPreferenceScreen(this);
		// Logged out means both stored ids are "0"; the entry then opens the login screen with
		// caller "Settings", otherwise it opens logout and shows the stored name and email.
		if (Login_String.equals("0") && Login_String2.equals("0")) {
			intentPref222.setIntent(new Intent().setAction(getPackageName() + ".V1GALogin").putExtra("caller","Settings"));
			intentPref222.setTitle(R.string.log_in);
			intentPref222.setSummary("");
			// Returning false from the click listener lets the framework launch the entry's
			// intent.
			intentPref222.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { public boolean onPreferenceClick(Preference preference) {
			return false; } });
		} else {
			intentPref222.setIntent(new Intent().setAction(getPackageName() + ".V1GALogout"));
			intentPref222.setTitle(R.string.logout);
			if(app_preferences.getString("FullName", "").equals(""))
			        intentPref222.setSummary(this.getString(R.string.loggedin)+ app_preferences.getString("emailAddress", ""));
			else
			        intentPref222.setSummary(this.getString(R.string.loggedin)+ app_preferences.getString("FullName", "") + " - " + app_preferences.getString("emailAddress", ""));
		}
		inlinePrefCat2.addPreference(intentPref222);
		
		// The account entry appears only when the store code is 0.
		if (application.getNonMarketCode() == 0) {

			String userAccount = app_preferences.getString("userAccount", "");
			// A stored account without "@" gets a fixed mail domain appended before it is shown.
			if (!userAccount.contains("@")) { userAccount = userAccount +
			"@gmail.com"; }
			intentPref3x = getPreferenceManager().createPreferenceScreen(this);
			intentPref3x.setIntent(new Intent().setAction(getPackageName() + ".UserAccount"));
			intentPref3x.setTitle(R.string.select_account_setting_title);
			intentPref3x.setSummary(this.getString(R.string.select_account_setting_desc) + this.getString(R.string.select_account_setting_desc2) + userAccount);
			inlinePrefCat2.addPreference(intentPref3x);
			
		}

		// Sub preference that leads to a new window to clear data
		PreferenceScreen intentPref3 = getPreferenceManager().createPreferenceScreen(this);
		intentPref3.setIntent(new Intent().setAction(getPackageName() + ".ClearData"));
		intentPref3.setTitle(R.string.clear_data);
		inlinePrefCat2.addPreference(intentPref3);

		// Sub preference that leads to a new window to sync data
		PreferenceScreen intentPref33 = getPreferenceManager().createPreferenceScreen(this);
		intentPref33.setIntent(new Intent().setAction(getPackageName() + ".SyncData"));
		intentPref33.setTitle(R.string.syncdata2);
		inlinePrefCat2.addPreference(intentPref33);

		// Sub preference that leads to a new window to organize data
		PreferenceScreen intentPref333 = getPreferenceManager().createPreferenceScreen(this);
		intentPref333.setIntent(new Intent().setAction(getPackageName() + ".MergeData2"));
		intentPref333.setTitle(R.string.organize_data_header);
		inlinePrefCat2.addPreference(intentPref333);

		// Sub preference that leads to a new window - Facebook
		intentPref4 = getPreferenceManager().createPreferenceScreen(this);
		intentPref4.setIntent(new Intent().setAction(getPackageName() + ".FacebookConnect3"));
		// Title reflects the Facebook login state at build time; onResume updates it again.
		if (application.isFacebookLoggedIn()) {
			intentPref4.setTitle(R.string.disc_facebook);
		} else {
			intentPref4.setTitle(R.string.conn_facebook);
		}
		inlinePrefCat2.addPreference(intentPref4);

		if(this.getPackageName().equals("com.v1.v1sports"))
		{
			// Sub preference that leads to the premium unlock
			//Paid Version used to hide this
			if (Boolean.valueOf(app_preferences.getBoolean("PaidFlag", true)) == false) {
				intentPref22 = getPreferenceManager().createPreferenceScreen(this);
				intentPref22.setIntent(new Intent().setAction(getPackageName() + ".MyPayPal"));
				intentPref22.setTitle(R.string.unlock_premium);
				inlinePrefCat2.addPreference(intentPref22);
			}

		}
		else
		{
			// Other packages show the upgrade entry when the application's check for the second
			// login id returns false.
			if (application.runV1GolfPlusCheck(Login_String2,"0","","") == false) {
			intentPref22 = getPreferenceManager().createPreferenceScreen(this);
			intentPref22.setIntent(new Intent().setAction(getPackageName() + ".V1GP_PopUp"));
			intentPref22.setTitle(R.string.unlock_premium);
			inlinePrefCat2.addPreference(intentPref22);
			}
		}

		// HELP STUFF
		PreferenceCategory inlinePrefCat3 = new PreferenceCategory(this);
		inlinePrefCat3.setTitle(R.string.info);
		root.addPreference(inlinePrefCat3);

		PreferenceScreen intentPref5 = getPreferenceManager().createPreferenceScreen(this);

		// Help is opened with "fromDash" false so it knows it was not started from the dashboard.
		Intent derk = new Intent();
		derk.setAction(getPackageName() + ".Help");
		derk.putExtra("fromDash", false);
		intentPref5.setIntent(derk);
		intentPref5.setTitle(R.string.help);
		inlinePrefCat3.addPreference(intentPref5);

		//FAQ
		if(!Utils.isProApp(this)) {
		PreferenceScreen intentPref6 = getPreferenceManager().createPreferenceScreen(this);
		intentPref6.setIntent(new Intent().setAction(getPackageName() + ".FAQ"));
		intentPref6.setTitle(R.string.title_faq);
		intentPref6.setSummary(R.string.summary_faq);
		inlinePrefCat3.addPreference(intentPref6);
		}

		// YouTube channel
		if (this.getPackageName().equals("com.v1.v1golf2") || Utils.isProApp(this) || getPackageName().equals("com.v1.v1sports")) {
			PreferenceScreen intentPref8 = getPreferenceManager().createPreferenceScreen(this);
			Intent prefIntent3 = new Intent();
			prefIntent3.setAction("android.intent.action.VIEW");
			prefIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			if (getPackageName().equals("com.v1.aline")) {
				prefIntent3.setData(Uri .parse("http://m.youtube.com/user/ALINESports"));
			} else {
				prefIntent3.setData(Uri.parse("http://m.youtube.com/playlist?list=PLC8039127D97F7EFA"));
			}
			intentPref8.setIntent(prefIntent3);
			intentPref8.setTitle(R.string.youtubechannel);
			inlinePrefCat3.addPreference(intentPref8);
		}

		// Facebook page
		if (this.getPackageName().equals("com.v1.v1golf2") || Utils.isProApp(this) || getPackageName().equals("com.v1.v1sports") || getPackageName().equals("com.v1.rightviewpro")) {
			PreferenceScreen intentPref10 = getPreferenceManager().createPreferenceScreen(this);
			Intent prefIntent3 = new Intent();
			prefIntent3.setAction("android.intent.action.VIEW");
			prefIntent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			prefIntent3.setData(Uri .parse("http://touch.facebook.com/profile.php?id=" + this.getString(R.string.facebook_fanpage)));
			intentPref10.setIntent(prefIntent3);
			intentPref10.setTitle(R.string.facebookpage);
			inlinePrefCat3.addPreference(intentPref10);
		}

		// Feedback mail carries only the device report, with the app name and version as subject.
		PreferenceScreen intentPref7 = getPreferenceManager().createPreferenceScreen(this);
		Intent prefIntent = new Intent();
		prefIntent.setAction("android.intent.action.SENDTO");
		prefIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		prefIntent.setData(Uri .parse("mailto:" + this.getString(R.string.support_sendto)));

		prefIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " " + versionNumber);
		prefIntent.putExtra(android.content.Intent.EXTRA_TEXT, DebugInfo);
		intentPref7.setIntent(prefIntent);
		intentPref7.setTitle(R.string.feedback);
		inlinePrefCat3.addPreference(intentPref7);

		// Debug report
		PreferenceScreen intentPref77 = getPreferenceManager().createPreferenceScreen(this);
		Intent prefIntent7 = new Intent();
		prefIntent7.setAction("android.intent.action.SENDTO");
		prefIntent7.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Debug mail goes to two recipients separated by a semicolon and carries the log section
		// plus the device report.
		prefIntent7.setData(Uri .parse("mailto:android@devteam.example;" + this.getString(R.string.support_sendto)));
		prefIntent7.putExtra(android.content.Intent.EXTRA_SUBJECT,  getString(R.string.app_name) + " " + versionNumber + " - Debug");
		prefIntent7.putExtra(android.content.Intent.EXTRA_TEXT, DebugInfo2);
		intentPref77.setIntent(prefIntent7);
		intentPref77.setTitle(R.string.send_debug);
		inlinePrefCat3.addPreference(intentPref77);

		PreferenceScreen intentPref9 = getPreferenceManager().createPreferenceScreen(this);
		Intent prefIntent2 = new Intent();
		prefIntent2.setAction("android.intent.action.SENDTO");
		prefIntent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		prefIntent2.setData(Uri.parse("mailto:"));
		prefIntent2.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " App");
		// Tell-a-friend text depends on the store code: 1 and any code other than 2 append the
		// package name after the store text, 2 does not.
		if (application.getNonMarketCode() == 1) {
			prefIntent2.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.tellafriend1) + getString(R.string.app_name) +  getString(R.string.tellafriend2_amazon) + getPackageName());
		} else if (application.getNonMarketCode() == 2) {
			prefIntent2.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.tellafriend1) + getString(R.string.app_name) + getString(R.string.tellafriend2_nook));
		} else {
			prefIntent2.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.tellafriend1) + getString(R.string.app_name) + getString(R.string.tellafriend2_google) + getPackageName());
		}
		intentPref9.setIntent(prefIntent2);
		intentPref9.setTitle(R.string.tellafriend);
		inlinePrefCat3.addPreference(intentPref9);

		// The returned root is installed as the screen by onCreate.
		return root;

	}

	/**
	 * The up arrow opens the dashboard, reusing an existing instance and clearing activities above
	 * it; every item, handled or not, returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
	        Intent intent = new Intent(this, Dashboard.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
			break;
			default:
				break;
		}

		return true;
	}

	/**
	 * Runs on every return to this screen, so entries whose state may change elsewhere (Facebook,
	 * login, upgrade, account) are refreshed here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Facebook
		uiHelper.onResume();

		// FB CHECK
		if (application.isFacebookLoggedIn()) {
			intentPref4.setTitle(R.string.disc_facebook);
		} else {
			intentPref4.setTitle(R.string.conn_facebook);
		}

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// The Intercom launcher is shown when either login id is set; onPause and onDestroy hide
		// it again.
		if (!Login_String.equals("0") || !Login_String2.equals("0")) {
			Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
		}

		// Log In / Log Out Menu
		if (Login_String.equals("0") && Login_String2.equals("0")) {
			intentPref222.setIntent(new Intent().setAction(getPackageName() + ".V1GALogin").putExtra("caller","Settings"));
			intentPref222.setTitle(R.string.log_in);
			intentPref222.setSummary("");
			intentPref222.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { public boolean onPreferenceClick(Preference preference) {
			return false; } });
		} else {
			intentPref222.setIntent(new Intent().setAction(getPackageName() + ".V1GALogout"));
			intentPref222.setTitle(R.string.logout);
			if(app_preferences.getString("FullName", "").equals(""))
			        intentPref222.setSummary(this.getString(R.string.loggedin)+ app_preferences.getString("emailAddress", ""));
			else
			        intentPref222.setSummary(this.getString(R.string.loggedin)+ app_preferences.getString("FullName", "") + " - " + app_preferences.getString("emailAddress", ""));
			// Clicking logout marks the screen to relaunch the dashboard on back when the user is
			// unpaid or in a pro build; false still lets the logout intent launch.
			intentPref222.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() { public boolean onPreferenceClick(Preference preference) {
			// relaunch the dashboard on back after logging out
			Boolean current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
			if(!current_PaidFlag || Utils.isProApp(ApplicationSettings.this))			
			killtoDash = true;
			return false; } });
		}

		// With PaidFlag true or missing, the upgrade entry is removed; the call is wrapped because
		// intentPref22 may never have been created.
		Boolean paidFlag = app_preferences.getBoolean("PaidFlag", true);
		if (paidFlag) {
			try {
				inlinePrefCat2.removePreference(intentPref22);
			} catch (Exception e) {
			}
		}
		
		// The account summary is rebuilt with the same domain rule as at build time, since the
		// account may have been changed on its own screen.
		if(intentPref3x!=null) {
			String userAccount = app_preferences.getString("userAccount", "");
			if (!userAccount.contains("@")) { userAccount = userAccount +
			"@gmail.com"; }
			intentPref3x.setSummary(this.getString(R.string.select_account_setting_desc) + this.getString(R.string.select_account_setting_desc2) + userAccount);
		}
		
	}

	/**
	 * Reads an array stored as "<name>_size" plus one string per index: a size of 2 reads
	 * "<name>_0" and "<name>_1"; a missing size gives an empty array, and a missing item becomes
	 * null.
	 */
	public String[] loadArray(String arrayName) {
		int size = app_preferences.getInt(arrayName + "_size", 0);
		String array[] = new String[size];
		for(int i=0;i<size;i++)
			array[i]= app_preferences.getString(arrayName + "_" + i, null);
		return array;
	}

	/**
	 * Analytics session starts here and ends in onStop, so each visible period counts as one
	 * session.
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
	 * Returning false means the search key does nothing on this screen.
	 */
	@Override
	public boolean onSearchRequested() {

		return false;
	}

	// Facebook
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Hides the Intercom launcher whenever this screen leaves the foreground; onResume may show it
	 * again.
	 */
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
		Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Before Froyo, applies notification changes when leaving: a different interval or switching
	 * off stops the service, then it is started again if notifications are on and someone is
	 * logged in.
	 */
	@Override
	public void onBackPressed() {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {

			Boolean notify = app_preferences.getBoolean("notify", true);
			String notifyTime = app_preferences.getString("notify_frequency", "300000");
			Intent k = new Intent(this,NotifyingService.class);

			// Example: snapshot "300000", stored "600000", notify on, logged in: the service is
			// stopped and started with the new interval; if only the switch went from off to on,
			// nothing is stopped and it is just started.
			if ((currentNotify.booleanValue() != notify) || ((Integer.parseInt(notifyTime)) != (Integer.parseInt(currentTime)))) {

				if (((Integer.parseInt(notifyTime)) != (Integer.parseInt(currentTime))) || (notify == false)) {
					// Stop Service
					stopService(k);

				}

				// Restart Service
				if ((notify == true) && ((Login_String.equals("0") == false)||(Login_String2.equals("0") == false))) {

					startService(k);
				}
			}
		}

		// Relaunches the dashboard only when asked to and when it is not already open, then
		// broadcasts "kill", which also closes this screen through its own receiver.
		if (killtoDash == true && Dashboard.mainActivityIsOpen() == false)
		{
			//Relaunch Dash
			Intent y = new Intent(this, Dashboard.class);
            y.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(y);

			//Kill Dash
			Intent intent = new Intent("kill");
	        intent.setType("text/plain");
	        sendBroadcast(intent);
		}

		// The slide transition must follow the finish started by super.onBackPressed to replace
		// the default animation.
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top,R.anim.slide_out_to_bottom);
	}

	@Override
	protected void onDestroy() {
		// Besides the Facebook helper, destruction hides the Intercom launcher and drops the kill
		// receiver.
		super.onDestroy();
		uiHelper.onDestroy();

		Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

		//Kill Receiver

		try {
		// The receiver is unregistered inside a try so a failure there does not stop destruction.
		unregisterReceiver(mKillReceiver);
		} catch (Exception e) {
		}

		System.gc();

	}

	/**
	 * Closes this screen when the "kill" broadcast registered in onCreate is received.
	 */
	private final class KillReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// close this activity
			finish();

		}
	}

}
