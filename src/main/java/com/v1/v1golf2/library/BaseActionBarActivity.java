/*
 * Provides a shared base for the app's action-bar screens: title bar setup, an options menu chosen
 * by the running subclass's class name, a status or ad banner, the capture/import chooser, and
 * closing screens as a group. A subclass calls loader after its layout is set, because loader
 * fills the fields that bannerLayoutUpdate and captureVideo read. Menu ids chosen in
 * onCreateOptionsMenu are handled in onOptionsItemSelected, and on LibraryActivity they act on the
 * fragment passed to setPagerPage. Closing works through a "kill" broadcast: each instance
 * registers a KillReceiver in onResume and finishes when that broadcast arrives.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.v1.v1golf2.library.util.Utils;

public class BaseActionBarActivity extends ActionBarActivity {

	/**
	 * Stays null until loader or captureVideo assigns it; bannerLayoutUpdate and the capture
	 * dialog listeners read it.
	 */
	SharedPreferences app_preferences = null;
	/**
	 * Pager index and fragment given by setPagerPage; only the LibraryActivity branches of
	 * onOptionsItemSelected read them, to decide which fragment type to cast to and refresh.
	 */
	private int pagerPage;
	private Fragment myFragment;
	/**
	 * Assigned only in loader, so captureVideo and bannerLayoutUpdate depend on loader having run
	 * first.
	 */
	private V1GolfLib application;
	/**
	 * Created and registered once in onResume; the null check stops a second registration on later
	 * resumes.
	 */
	private KillReceiver mKillReceiver;

	SharedPreferences.Editor editor;
	/**
	 * Both login values are read from preferences in loader, with "0" when no value is saved.
	 */
	String Login_String = "0";
	String Login_String2 = "0";

	RelativeLayout banner;
	LinearLayout top;
	Display display;
	Boolean current_PaidFlag;
	/**
	 * Kept as a field so onDestroy can dismiss it if it is still showing; the content chooser and
	 * the three-way capture chooser both store their dialog here.
	 */
	AlertDialog alert;
	/**
	 * Index of the radio item picked in a capture-method dialog. It is a field, not a local, so
	 * the button listeners can read the last pick, and it persists between calls so the next
	 * dialog opens on the same item.
	 */
	private int selectedSelection = 0;
	/**
	 * Created only on the ad branch of bannerLayoutUpdate; onPause, onResume and onDestroy check
	 * it for null before forwarding the lifecycle call.
	 */
	AdView adView = null;

	private Boolean fromDash = false;
	private Boolean fromSonyApp = false;

	public void setFromSonyApp(Boolean value) {
		fromSonyApp = value;
	}
	
	public Boolean getFromSonyApp() {
		return fromSonyApp;
	}
	
	public void setFromDash(Boolean value) {
		fromDash = value;
	}
	
	public Boolean getFromDash() {
		return fromDash;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getBoolean returns false when "fromDash" is missing, so a screen started without the
		// extra acts as not opened from the dashboard in onBackPressed.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setFromDash(extras.getBoolean("fromDash"));
		}
	}
	
	/**
	 * Must run after the subclass has set its content view, because every findViewById here
	 * returns null before that. Besides wiring the title bar, it loads the preferences,
	 * application, paid flag and banner views that later methods use.
	 */
	public void loader(String myText) {
		application = (V1GolfLib) getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		
		banner = (RelativeLayout)findViewById(R.id.banner_layout);
		top = (LinearLayout)findViewById(R.id.tab_layout);
		
		current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		display = getWindowManager().getDefaultDisplay();

		// On Honeycomb and later the native action bar carries the title, so the layout's own top
		// menu view is hidden if the layout has one.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			View view = findViewById(R.id.top_menu);

			if(view != null) {
				view.setVisibility(View.GONE);
			}

			ActionBar myActionBar = getActionBar();

			if (myActionBar != null) {
				Log.d("V1","myText="+myText);
				myActionBar.setDisplayShowTitleEnabled(true);
				myActionBar.setTitle(myText);
				myActionBar.setDisplayUseLogoEnabled(true);
			}
		}

		// A layout without title_icon or title_capture gives null here, and the resulting
		// exception is swallowed; if title_icon is missing, the capture button is not wired
		// either, since both are in the same try block.
		try {

			final ImageView v1logo = (ImageView)findViewById(R.id.title_icon);
			v1logo.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					openOptionsMenu();
				}
			});

			final ImageView topCapture = (ImageView) findViewById(R.id.title_capture);
			topCapture.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					captureVideo(v);
				}
			});

			// A long press only shows a toast with the capture label; returning true stops a
			// normal click from also firing.
			topCapture.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					Toast.makeText(getApplicationContext(), getString(R.string.dash_capture), Toast.LENGTH_SHORT).show();
					return true;
				}

			});

		} catch (Exception ex) { }
	}

	/**
	 * LibraryActivity calls this as pages change so the refresh and sort menu items act on the
	 * fragment now on screen.
	 */
	protected void setPagerPage(int page, Fragment theFragment) {
		pagerPage = page;
		myFragment = theFragment;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Screens are told apart by substring of getLocalClassName, the class name relative to the
		// package. Video viewing and analysis screens get no items of their own, only whatever
		// super added.
		if (getLocalClassName().contains("library.ViewVideo") || getLocalClassName().contains("library.AnalyzeActivity")) {
			return true;
		} else if(getLocalClassName().contains("library.LibraryActivity")) {
			menu.add(Menu.NONE,0,Menu.NONE, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
			menu.add(Menu.NONE,1,Menu.NONE, R.string.sort).setIcon(R.drawable.ic_menu_sort_alphabetically);
			menu.add(Menu.NONE,2,Menu.NONE, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
		} else {
			// Other screens share id 1 for settings, while id 0 is refresh on list screens or,
			// before Honeycomb, sort on the two detail screens. The pre-Honeycomb home item uses
			// id 2, because no action bar home button exists there.
			if(getLocalClassName().contains("library.Fee") || getLocalClassName().contains("library.ModelsActivity") || getLocalClassName().contains("library.LockerActivity") || getLocalClassName().contains("library.DrillsActivity") || getLocalClassName().contains("library.StoreListActivity")) {
				menu.add(Menu.NONE,0,Menu.NONE, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB && (getLocalClassName().contains("library.StoredDetailActivity") || getLocalClassName().contains("library.LockerDetailActivity"))) {
				menu.add(Menu.NONE,0,Menu.NONE, R.string.sort).setIcon(R.drawable.ic_menu_sort_alphabetically);
			}

			menu.add(Menu.NONE,1,Menu.NONE, R.string.settings).setIcon(R.drawable.ic_menu_preferences);

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				menu.add(Menu.NONE,2,Menu.NONE, R.string.home).setIcon(R.drawable.ic_menu_home);
			}
		}

		// From Honeycomb the capture/import item, id 3, is shown in the action bar when there is
		// room, replacing the title bar capture button hidden in loader.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            menu.add(Menu.NONE, 3, Menu.NONE," " + getString(R.string.capture) + " / " + getString(R.string.importer)).setIcon(R.drawable.new_capture_128_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
        }

		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && (getLocalClassName().contains("library.StoredDetailActivity") || getLocalClassName().contains("library.LockerDetailActivity"))) {
			menu.add(Menu.NONE,0,Menu.NONE," " + getString(R.string.sort)).setIcon(R.drawable.ic_action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB && (getLocalClassName().contains("library.StudentsActivity"))) {
			menu.add(Menu.NONE,9,Menu.NONE," " + getString(R.string.new_student)).setIcon(R.drawable.ic_action_add_person).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.d("V1","base fragment options");

		switch (item.getItemId()) {
		// The action bar home button brings back the existing Dashboard; CLEAR_TOP and SINGLE_TOP
		// reuse that instance instead of stacking a new one. The kill broadcast then closes every
		// screen whose receiver is still registered.
		case android.R.id.home:

			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Intent intent3 = new Intent(BaseActionBarActivity.this, Dashboard.class);
			intent3.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent3);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			Intent intent2 = new Intent("kill");
			// The type must be set because the receiver's filter is created with the "text/plain"
			// type, and an intent with no type does not match such a filter.
			intent2.setType("text/plain");
			sendBroadcast(intent2);
			break;
		// Id 0 means refresh, or sort on the two detail screens. On LibraryActivity the fragment
		// type depends on the package: the com.v1.v1golf2 build has three pages (pagerPage 0, 1
		// and else), other builds two. For example, pagerPage 1 in that package is cast to
		// ModelsFragment.
		case 0:
			if(getLocalClassName().contains("library.LibraryActivity")) {

				if (getPackageName().equals("com.v1.v1golf2")) {
					if (pagerPage==0) {
						V1GP_ModelsFragment viewer = (V1GP_ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else if (pagerPage==1) {
						ModelsFragment viewer = (ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				} else {
					if (pagerPage==0) {
						ModelsFragment viewer = (ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				}
			} else if(getLocalClassName().contains("library.ModelsActivity")) {
				// Other screens find their fragment by layout id and act on it only when it was
				// declared in the layout, as isInLayout reports.
				ModelsFragment viewer = (ModelsFragment)getSupportFragmentManager().findFragmentById(R.id.model_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			} else if(getLocalClassName().contains("library.DrillsActivity")) {
				DrillsFragment viewer = (DrillsFragment)getSupportFragmentManager().findFragmentById(R.id.drill_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			} else if(getLocalClassName().contains("library.LockerActivity")) {
				LockerFragment viewer = (LockerFragment)getSupportFragmentManager().findFragmentById(R.id.locker_activity_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			} else if(getLocalClassName().contains("library.StoreListActivity")) {
				StoreListFragment viewer = (StoreListFragment)getSupportFragmentManager().findFragmentById(R.id.store_list_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			} else if(getLocalClassName().contains("library.StoredDetailActivity")) {
				StoredDetailFragment viewer = (StoredDetailFragment)getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.sortMe();
				}
			} else if(getLocalClassName().contains("library.LockerDetailActivity")) {
				LockerDetailFragment viewer = (LockerDetailFragment)getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.sortMe();
				}
			}

			break;
		// Id 10 offers two sources of new content: entry 0 opens LibraryActivity, any other entry
		// opens YouTubeDownloader.
		case 10:
			CharSequence[] choices = {getString(R.string.download_v1), getString(R.string.download_youtube)};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.add_new_content));
			builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setItems(choices, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					dialog.dismiss();
					Intent z = null;
					if(item==0) {
						z = new Intent(BaseActionBarActivity.this, LibraryActivity.class);
					} else {
						z = new Intent(BaseActionBarActivity.this, YouTubeDownloader.class);
					}
					startActivity(z);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				}
			});
			alert = builder.create();
			try {
				// Showing a dialog while the activity is finishing can fail, so the show is
				// skipped then, and any exception is ignored.
				if(!isFinishing()) {
					alert.show();
				}
			} catch (Exception e) {

			}
			break;
		// On LibraryActivity id 1 runs the same per-page refreshMe dispatch as id 0; on other
		// screens it opens ApplicationSettings.
		case 1:
			if(getLocalClassName().contains("library.LibraryActivity")) {
				
				if (getPackageName().equals("com.v1.v1golf2")) {
					if (pagerPage==0) {
						V1GP_ModelsFragment viewer = (V1GP_ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else if (pagerPage==1) {
						ModelsFragment viewer = (ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				} else {
					if (pagerPage==0) {
						ModelsFragment viewer = (ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					} else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				}
			} else {
				Intent z = new Intent(this, ApplicationSettings.class);
				startActivity(z);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			}
			break;
		// On LibraryActivity id 2 is settings; on other screens it is the pre-Honeycomb home item,
		// which, like the action bar home button, closes the group of screens and returns to
		// Dashboard.
		case 2:
			if(getLocalClassName().contains("library.LibraryActivity")) {
				Intent z = new Intent(this, ApplicationSettings.class);
				startActivity(z);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			} else {
				Intent intent = new Intent("kill");
				intent.setType("text/plain");
				sendBroadcast(intent);
				Intent y = new Intent(this, Dashboard.class);
				y.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(y);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			break;
		case 3:
			captureVideo(null);
			break;
		}
		return true;
	}

	/**
	 * Needs loader to have run, since it reads banner, top, app_preferences, application and
	 * current_PaidFlag. The pro build uses the banner to show the current student; other builds
	 * may fill it with an ad.
	 */
	public void bannerLayoutUpdate() {

		if (Utils.isProApp(this)) {
			banner.removeAllViews();

			String currentStudent = app_preferences.getString("currentStudent_Name", "");

			if(!currentStudent.equals("")) {
				TextView current_student = new TextView(this);
				String s="<b>"+getString(R.string.current_student)+currentStudent+"</b>";
				current_student.setText(Html.fromHtml(s));

				// Text size 24 is applied only when the banner view has no tag; a tagged banner
				// keeps the default size.
				if (banner.getTag()==null) {
					current_student.setTextSize(24);
				}

				banner.addView(current_student);
				banner.setVisibility(View.VISIBLE);
			} else {
				// With no current student the banner is hidden and the top layout's margins are
				// zeroed, so no gap is left where the banner was.
				banner.setVisibility(View.GONE);
				MarginLayoutParams mlp = (MarginLayoutParams)top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
			}
		} else {
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			
			// Kindle Fire ad size is chosen from the width in density-independent pixels. For
			// example, 1280 px at density 2.0 gives 640, which is below 728 but not below 468, so
			// FULL_BANNER is used; 1024 px at density 1.0 gives LEADERBOARD.
			if(V1GolfLib.isKindleFire()) {
				DisplayMetrics metrics = getResources().getDisplayMetrics();

				int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
				int adjustedWidth = (int) (screenWidth / metrics.density);

				if(adjustedWidth<468) {
					adView.setAdSize(AdSize.LARGE_BANNER);
				} else if(adjustedWidth<728) {
					adView.setAdSize(AdSize.FULL_BANNER);
				} else {
					adView.setAdSize(AdSize.LEADERBOARD);
				}
			} else {
				adView.setAdSize(AdSize.SMART_BANNER);
			}


			adView.setBackgroundColor(Color.TRANSPARENT);

			// A non-market code of 2 always hides the banner. Otherwise an ad is added only on SDK
			// above 8, for unpaid users, while the banner is still hidden, and a paid user's
			// visible banner is hidden.
			if(application.getNonMarketCode()==2)	{
				banner.setVisibility(View.GONE);
				MarginLayoutParams mlp = (MarginLayoutParams)top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
			} else if (Build.VERSION.SDK_INT>8 && current_PaidFlag==false && banner.getVisibility()==View.GONE) {
				try {
					banner.addView(adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					// The banner is shown only once an ad has actually loaded, and the checks are
					// repeated because the paid flag or banner may have changed before the
					// callback.
					adView.setAdListener(new AdListener() {
						public void onAdLoaded() {
							if(banner.getVisibility()==View.GONE && current_PaidFlag==false && application.getNonMarketCode()!=2)	{
								banner.setVisibility(View.VISIBLE);
							}
						}
					});

					adView.loadAd(adRequest);
				} catch (Exception ex) {

				}
			} else if (current_PaidFlag==true && banner.getVisibility()==View.VISIBLE) {
				banner.setVisibility(View.GONE);
				MarginLayoutParams mlp = (MarginLayoutParams)top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		if (adView != null) {
    		adView.pause();
    	}
	}
	
	/**
	 * Sends the user to a capture or import screen based on the saved "sonymode": "1", "2" and "3"
	 * go straight to a route, while any other value opens a chooser. Requires loader to have set
	 * application.
	 */
	void captureVideo(View v) {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String sonymode = app_preferences.getString("sonymode", "0");

		// Without mounted storage the only result is the unmount toast.
		if(application.getStorageMountedFlag()) {
			Intent z = null;
			PackageManager pm = getPackageManager();

			// This branch runs only when the device reports no back camera and either reports no
			// front camera or its product name contains NOOK. Such devices get import, Sony or
			// GoPro, without a native camera option.
			if ((!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)) && (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || android.os.Build.PRODUCT.contains("NOOK")))) {
				if(sonymode.equals("1")) {
					z = new Intent(this, V1GAImporter.class);
					startActivity(z);
				} else if(sonymode.equals("2")) {
					z = new Intent(this, SonyConnectCamera_New.class);
					z.putExtra("whichOne", 0);
					startActivity(z);
				} else if(sonymode.equals("3")) {
					z = new Intent(this, GoProConnectActivity.class);
					z.putExtra("whichOne", 0);
					startActivity(z);
				} else {
					// List order gives the saved mode: index 0 import, 1 Sony, 2 GoPro, each
					// stored as index plus one, which matches the "1", "2" and "3" checks above.
					CharSequence[] choices = {getString(R.string.v1_import), getString(R.string.sony_capture), getString(R.string.gopro_capture)};

					final CharSequence[] choices2 = choices;
					AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
					builder2.setTitle(getString(R.string.capture_method));
					builder2.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							editor = app_preferences.edit();
							// "Always" saves the choice, so the next call skips this dialog. For
							// example, picking GoPro at index 2 stores "3", and the next call goes
							// straight to GoProConnectActivity.
							editor.putString("sonymode", "" + (selectedSelection + 1));
							editor.commit();
							Intent z = null;
							if(selectedSelection==1) {
								z = new Intent(BaseActionBarActivity.this, SonyConnectCamera_New.class);
								z.putExtra("whichOne", 0);
							} else if(selectedSelection==2) {
								z = new Intent(BaseActionBarActivity.this, GoProConnectActivity.class);
								z.putExtra("whichOne", 0);
							} else {
								z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
							}
							startActivity(z);
							dialog.cancel();
						}
					});
					// "Just once" opens the same route as "Always" but saves nothing.
					builder2.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent z = null;
							if(selectedSelection==1) {
								z = new Intent(BaseActionBarActivity.this, SonyConnectCamera_New.class);
								z.putExtra("whichOne", 0);
							} else if(selectedSelection==2) {
								z = new Intent(BaseActionBarActivity.this, GoProConnectActivity.class);
								z.putExtra("whichOne", 0);
							} else {
								z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
							}
							startActivity(z);
							dialog.cancel();
						}
					});
					builder2.setSingleChoiceItems(choices2, selectedSelection, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							selectedSelection = item;
						}
					});
					AlertDialog alert2 = builder2.create();
					try {
						if(!isFinishing()) {
							alert2.show();
						}
					} catch(Exception e) {

					}
				}
			} else if (sonymode.equals("1") && Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
				z = new Intent(this, CaptureVideo3.class);
				startActivity(z);
			} else if (sonymode.equals("2")) {
				z = new Intent(this, SonyConnectCamera_New.class);
				startActivity(z);
			} else if (sonymode.equals("3")) {
				z = new Intent(this, GoProConnectActivity.class);
				z.putExtra("whichOne", 0);
				startActivity(z);
			} else {

				// This array is final so the anonymous button listeners can read it.
				final CharSequence[] choices;
				if (sonymode.equals("1")) {
					CharSequence[] temp = {getString(R.string.capture), getString(R.string.importer)};
					choices = temp;
				} else {
					CharSequence[] temp = {getString(R.string.v1_capture), getString(R.string.sony_capture), getString(R.string.gopro_capture)};
					choices = temp;
				}

				// Mode "1" here means native capture is not used directly, so the user picks
				// capture or import each time. Capture uses CaptureVideo3 with a focus hint when
				// allowed, else CaptureVideo2.
				if(sonymode.equals("1")) {
					CharSequence[] thechoices = {getString(R.string.capture), getString(R.string.importer)};
					AlertDialog.Builder temp = new AlertDialog.Builder(this);
					temp.setTitle(getString(R.string.capture_method));
					temp.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();
						}
					});
					temp.setItems(thechoices, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							dialog.dismiss();
							Intent z = null;
							if(item==1) {
								z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
							} else {
								if (Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
									Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
									z = new Intent(BaseActionBarActivity.this, CaptureVideo3.class);
								} else {
									z = new Intent(BaseActionBarActivity.this, CaptureVideo2.class);
								}
							}
							startActivity(z);
						}
					});
					AlertDialog alert3 = temp.create();
					try {
						if(!isFinishing()) {
							alert3.show();
						}
					} catch(Exception e) {

					}
				} else {
					// Three-way chooser with V1 capture at index 0, Sony at 1 and GoPro at 2.
					// "Always" stores index plus one, so index 0 stores "1", which later routes
					// through the mode "1" rules above.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getString(R.string.capture_method));
					builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							editor = app_preferences.edit();
							editor.putString("sonymode", "" + (selectedSelection + 1));
							editor.commit();

							// For indexes 1 and 2 the chosen label is compared with the importer
							// string: a match opens the importer, otherwise the Sony or GoPro
							// screen opens.
							if(selectedSelection==1) {
								if(choices[selectedSelection].equals(getString(R.string.importer))) {
									Intent z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
									startActivity(z);
								} else {
									Intent z = new Intent(BaseActionBarActivity.this, SonyConnectCamera_New.class);
									z.putExtra("whichOne", 0);
									startActivity(z);
								}
							} else if(selectedSelection==2) {
								if(choices[selectedSelection].equals(getString(R.string.importer))) {
									Intent z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
									startActivity(z);
								} else {
									Intent z = new Intent(BaseActionBarActivity.this, GoProConnectActivity.class);
									z.putExtra("whichOne", 0);
									startActivity(z);
								}
							} else {
								// Index 0 opens CaptureVideo3 when native capture is allowed;
								// otherwise a nested capture/import dialog appears, where capture
								// means CaptureVideo2.
								if (Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
									Intent z = new Intent(BaseActionBarActivity.this, CaptureVideo3.class);
									startActivity(z);
								} else {
									CharSequence[] thechoices = {getString(R.string.capture), getString(R.string.importer)};
									AlertDialog.Builder temp = new AlertDialog.Builder(BaseActionBarActivity.this);
									temp.setTitle(getString(R.string.capture_method));
									temp.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
									temp.setItems(thechoices, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											dialog.dismiss();
											Intent z = null;
											if(item==1) {
												z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
											} else {
												if (Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
													Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
													z = new Intent(BaseActionBarActivity.this, CaptureVideo3.class);
												} else {
													z = new Intent(BaseActionBarActivity.this, CaptureVideo2.class);
												}
											}
											startActivity(z);
										}
									});
									AlertDialog alert3 = temp.create();
									try {
										if(!isFinishing()) {
											alert3.show();
										}
									} catch(Exception e) {

									}
								}
							}

							// The chooser is closed after the next screen or nested dialog has
							// been started.
							dialog.cancel();
						}
					});
					// "Just once" runs the same routing as "Always" without writing sonymode.
					builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if(selectedSelection==1) {
								if(choices[selectedSelection].equals(getString(R.string.importer))) {
									Intent z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
									startActivity(z);
								} else {
									Intent z = new Intent(BaseActionBarActivity.this, SonyConnectCamera_New.class);
									z.putExtra("whichOne", 0);
									startActivity(z);
								}
							} else if(selectedSelection==2) {
								if(choices[selectedSelection].equals(getString(R.string.importer))) {
									Intent z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
									startActivity(z);
								} else {
									Intent z = new Intent(BaseActionBarActivity.this, GoProConnectActivity.class);
									z.putExtra("whichOne", 0);
									startActivity(z);
								}
							} else {
								if (Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
									Intent z = new Intent(BaseActionBarActivity.this, CaptureVideo3.class);
									startActivity(z);
								} else {
									CharSequence[] thechoices = {getString(R.string.capture), getString(R.string.importer)};
									AlertDialog.Builder temp = new AlertDialog.Builder(BaseActionBarActivity.this);
									temp.setTitle(getString(R.string.capture_method));
									temp.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										}
									});
									temp.setItems(thechoices, new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int item) {
											dialog.dismiss();
											Intent z = null;
											if(item==1) {
												z = new Intent(BaseActionBarActivity.this, V1GAImporter.class);
											} else {
												if (Build.VERSION.SDK_INT>=8 && app_preferences.getBoolean("override_native_capture", false)==false) {
													Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
													z = new Intent(BaseActionBarActivity.this, CaptureVideo3.class);
												} else {
													z = new Intent(BaseActionBarActivity.this, CaptureVideo2.class);
												}
											}
											startActivity(z);
										}
									});
									AlertDialog alert3 = temp.create();
									try {
										if(!isFinishing()) {
											alert3.show();
										}
									} catch(Exception e) {

									}
								}
							}
							dialog.cancel();
						}
					});
					// Opens with the last radio pick preselected; tapping an item only records it,
					// and a button starts the action.
					builder.setSingleChoiceItems(choices, selectedSelection, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							selectedSelection = item;
						}
					});
					alert = builder.create();
					try {
						if(!isFinishing()) {
							alert.show();
						}
					} catch(Exception e) {

					}
				}
			}
		} else {
			Toast.makeText(getApplicationContext(), getString(R.string.unmount), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {

		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		getLocalClassName();
		Log.d("V1", getLocalClassName() + " back pressed / getFromDash="+getFromDash());

		// When this screen was opened from the dashboard and the Dashboard is no longer open, Back
		// brings Dashboard back and closes the group with the kill broadcast; otherwise it acts as
		// the normal Back. The slide-out transition is applied in both cases.
		if(!Dashboard.mainActivityIsOpen() && getFromDash() == true) {
			Log.d("V1","base fragment on back killer");
			Intent intent = new Intent(this, Dashboard.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			Intent intent2 = new Intent("kill");
			intent2.setType("text/plain");
			sendBroadcast(intent2);
		} else {
			super.onBackPressed();
		}
		
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Gives subclasses the default Back behaviour, skipping the Dashboard logic in onBackPressed.
	 */
	public void backy() {
		Log.d("V1","backy");
		super.onBackPressed();
	}
	
	/**
	 * Only portrait and landscape are locked; any other orientation value leaves the requested
	 * orientation as it was.
	 */
	protected void mLockScreenRotation() {
        // Keep the screen in its current orientation
        switch (this.getResources().getConfiguration().orientation) {
        case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }
    }

    protected void mUnLockScreenRotation() {
        // Allow the screen to rotate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

	/**
	 * Returning true consumes every trackball event, so none reaches the default handling.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}
	
	/**
	 * Works depth-first: it clears each background drawable's callback so the drawable no longer
	 * holds its view, recurses into children, then removes them. Children are visited before
	 * removeAllViews because afterwards the child count is zero.
	 */
	private void unbindDrawables(View view) {
        if (view.getBackground() != null)
        {
                view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                 	unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
        }
	}
	
	@Override
    protected void onResume() {
		super.onResume();
		
		// Registering here, after the null check, gives each instance one receiver; it is not
		// unregistered in onPause, so paused screens behind this one still get the kill broadcast.
		if (mKillReceiver == null) {
            mKillReceiver = new KillReceiver();
            registerReceiver(mKillReceiver, IntentFilter.create("kill", "text/plain"));
    	}
		
        if (adView != null) {
    		adView.resume();
    	}
	}
		
	@Override 
	protected void onDestroy() {
		super.onDestroy();
		
		// Any exception is ignored, for example when the receiver was never registered because
		// onResume did not run.
		try {
			unregisterReceiver(mKillReceiver);
		} catch (Exception ex) { }
		
		// Layouts without a RootView view give null, and the resulting exception is ignored.
		try {
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception ex) { }
		
		// Dismisses a dialog that is still showing so it is not left attached to the destroyed
		// window.
		if (alert != null && alert.isShowing()) {
            alert.dismiss();
		}
		
		if (adView != null) {
    		adView.removeAllViews();
    		adView.destroy();
    	}
	
		Log.d("V1",getLocalClassName() + " on destroy / getFromDash="+getFromDash());
			
		System.gc();
	}
		
	/**
	 * Finishes the enclosing activity on any broadcast that matches its filter, the "kill" action
	 * with the "text/plain" type; this is how the home item, the pre-Honeycomb home item and
	 * onBackPressed close a whole group of screens at once.
	 */
	private final class KillReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			BaseActionBarActivity.this.finish();
		}
    }
}
