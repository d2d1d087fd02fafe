/*
 * Presents capture preferences in a hand-built layout: a capture notifier checkbox, a shortcut to
 * the system Bluetooth settings, an optional internal-storage toggle and a recording-time list,
 * with a Done button under the list. onCreate builds the preference tree through
 * createPreferenceHierarchy and binds it to a ListView carrying android.R.id.list. It stacks that
 * list over a button bar and wraps both in a ScrollView when the display is 240 pixels tall or
 * less. Each preference persists to the default SharedPreferences under its own key. Turning on
 * the internal-storage toggle hands off to ClearData, and a touch released outside the window
 * finishes the activity.
 */
package com.v1.v1golf2.library;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.flurry.android.FlurryAgent;

/**
 * Also registered as a gesture listener, but every gesture callback below declines the event, so
 * only onTouchEvent shapes touch handling.
 */
public class CaptureSettings extends PreferenceActivity implements GestureDetector.OnGestureListener {

	SharedPreferences.Editor editor;

	String Login_String = "";
	String Login_String2 = "";

	Boolean currentNotify = true;
	Boolean currentLiveFolder = false;
	String currentTime = "";
	CheckBoxPreference parentCheckBoxPref;
	CheckBoxPreference togglePref55;
	CheckBoxPreference togglePref555;
	CheckBoxPreference togglePref5552;
	ListPreference listPref;

	PreferenceScreen intentPref88;

	SharedPreferences app_preferences = null;
	PreferenceCategory inlinePrefCat_Cap;

	private V1GolfLib application;

	private ListView preferenceView;
	private LinearLayout rootView;
	private LinearLayout buttonView;
	private LinearLayout gradientView;
	private ScrollView scrollRoot;

	private Button buttonDone;

	/**
	 * The theme has to be set before super.onCreate so the views built afterwards pick up Holo
	 * styling; below API 11 the default theme stays.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if(Build.VERSION.SDK_INT >= 11){
			setTheme(android.R.style.Theme_Holo);
		}

		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();
		application = (V1GolfLib) getApplication();

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The two login values and the notify settings are read once here, so later changes to
		// those keys are not seen until the activity is created again.
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		currentNotify = app_preferences.getBoolean("notify", true);

		currentTime = app_preferences.getString("notify_frequency", "300000");

		// A first hierarchy is installed here; a second one is built at the later
		// createPreferenceHierarchy call and replaces it, and that second call also reassigns the
		// preference fields, so they refer to the preferences actually on screen.
		setPreferenceScreen(createPreferenceHierarchy());

		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		int height = display.getHeight();
		int width;

		// Width feeds only the Done button. For example, a 320-wide, 480-tall display gives width
		// 320 and a 160-pixel button, while a 320-by-240 display gives 316 and a 158-pixel button.
		if(height > 240){
			width = display.getWidth();
		} else {
			// Make adjustments for small screens
			width = display.getWidth() - 4;
		}


		scrollRoot = new ScrollView(this);
		scrollRoot.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		rootView = new LinearLayout(this);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);

		buttonView = new LinearLayout(this);
		buttonView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		buttonView.setOrientation(LinearLayout.HORIZONTAL);
		// Bottom gravity keeps the Done button pinned under the list inside the button bar.
		buttonView.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

		gradientView = new LinearLayout(this);
		gradientView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		gradientView.setOrientation(LinearLayout.HORIZONTAL);
		gradientView.setPadding(0,5,0,0);
		gradientView.setGravity(Gravity.CENTER);

		buttonDone = new Button(this);
		buttonDone.setText(R.string.done);
		// The button takes half the computed width and is centred by gradientView's gravity.
		buttonDone.setLayoutParams(new ViewGroup.LayoutParams(
				width / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
		gradientView.addView(buttonDone);

		// End Layout Packaging

		buttonDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		buttonView.addView(gradientView);

		preferenceView = new ListView(this);
		preferenceView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// PreferenceActivity, as a ListActivity, looks for a ListView with this id in its content
		// view; without it, setting the content would fail.
		preferenceView.setId(android.R.id.list);

		PreferenceScreen preferenceScreen = createPreferenceHierarchy();
		// Binding attaches the screen's click handling to this list, so tapping a row opens its
		// dialog or fires its intent.
		preferenceScreen.bind(preferenceView);
		preferenceView.setAdapter(preferenceScreen.getRootAdapter());

		rootView.addView(preferenceView);
		rootView.addView(buttonView);

		// If setContentView throws, the exception is swallowed, setPreferenceScreen is skipped and
		// the screen installed earlier in onCreate stays in place.
		try{
			if(height > 240){
				setContentView(rootView);
			} else {
				scrollRoot.addView(rootView);
				setContentView(scrollRoot);
			}
			setPreferenceScreen(preferenceScreen);
		} catch (Exception e){
			// Ignored
		}
	}

	// Builds the capture preferences
	private PreferenceScreen createPreferenceHierarchy() {

		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(
				this);

		// Inline preferences

		inlinePrefCat_Cap = new PreferenceCategory(this);
		// All four preferences sit under this one category on the root screen.
		inlinePrefCat_Cap.setTitle(R.string.cap_pref);
		root.addPreference(inlinePrefCat_Cap);

		// Capture notifier
		togglePref555 = new CheckBoxPreference(this);
		togglePref555.setKey("capturenotify");
		togglePref555.setTitle(R.string.capture_notifier);
        togglePref555.setSummary(R.string.capture_notifier_text);
		// The default applies only when the capturenotify key has no stored value yet.
		togglePref555.setDefaultValue(true);
		togglePref555.setPersistent(true);
		inlinePrefCat_Cap.addPreference(togglePref555);

		// Bluetooth settings
		intentPref88 = getPreferenceManager().createPreferenceScreen(this);
		// The system's Bluetooth settings, as in ApplicationSettings, where the remote is paired.
		intentPref88.setIntent(new Intent("android.settings.BLUETOOTH_SETTINGS"));
		intentPref88.setTitle(R.string.bluetooth);
        intentPref88.setSummary(R.string.bluetooth_text);
		inlinePrefCat_Cap.addPreference(intentPref88);

        // The internal-storage toggle is offered only when the application object reports a value
        // above zero.
        if(application.getHasInternalCode() > 0){
            togglePref5552 = new CheckBoxPreference(this);
            togglePref5552.setKey("UseInternal");
            togglePref5552.setTitle(R.string.use_internal);
            togglePref5552.setSummary(R.string.use_internal_text);
            togglePref5552.setDefaultValue(false);
            togglePref5552.setPersistent(true);
            // Returning true accepts the change, so the new UseInternal value is saved at once,
            // before ClearData even shows its confirmation. ClearData later answers with result 0
            // if aborted or 1 after a wipe.
            togglePref5552.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    //Delete all files, and delete all dbs.

                    Intent intent = new Intent(CaptureSettings.this, ClearData.class);
                    intent.putExtra("UseInternal", true);
                    startActivityForResult(intent, 0);

                    return true;
                }
            });
            inlinePrefCat_Cap.addPreference(togglePref5552);
        }

        listPref = new ListPreference(this);
        listPref.setEntries(R.array.capture_time_preference);
        // The default is stored as the string value under recording_time and has to match one of
        // the entry values for the list to show it as selected.
        listPref.setDefaultValue("30000");
        listPref.setPersistent(true);
        listPref.setEntryValues(R.array.entryvalues_capture_time_preference);
        listPref.setDialogTitle(R.string.dialog_title_list_preference);
        listPref.setKey("recording_time");
        listPref.setTitle(R.string.capture_time_title);
        listPref.setSummary(R.string.capture_time_summary);
        inlinePrefCat_Cap.addPreference(listPref);

		return root;
	}

	public void onStart() {
		super.onStart();
		// Paired with onEndSession in onStop, so each visible period forms one analytics session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from opening a search over this screen.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
						   float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
							float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * The activity receives only touches that no view consumed. On release, the touch point is
	 * tested against the decor view's hit rectangle; a point outside it, such as a tap past the
	 * edge of a dialog-styled window, closes the screen, and everything else goes to the default
	 * handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = false;

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			Rect mRect = new Rect(0, 0, 0, 0);
			Window window = getWindow();
			window.getDecorView().getHitRect(mRect);
			handled = mRect.contains((int) ev.getX(), (int) ev.getY());
			if (!handled) {
				// Touch outside the window closes the screen
				finish();
				handled = true;
			} else {
				handled = super.onTouchEvent(ev);
			}
		} else {
			handled = super.onTouchEvent(ev);
		}

		return handled;
	}

}
