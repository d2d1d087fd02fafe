/*
 * Shared base for the app's screens: each subclass gets lifecycle setup that loads login state,
 * preferences and the application object, plus an options menu and back/home navigation chosen by
 * matching the subclass's local class name. Screens coordinate through a "kill" broadcast of type
 * text/plain. Every instance registers a receiver in onResume and finishes when any screen sends
 * it, which is how going home clears the other open screens. onPostCreate must run before
 * captureVideo or menu selection, because it fills application, app_preferences and editor. Other
 * helpers drive the ad/student banner, the capture-or-import chooser keyed by the "sonymode"
 * preference, the on-storage data directory and its helper files, display rotation and
 * connectivity checks.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.CursorLoader;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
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

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class BaseActivity extends Activity  {
	/**
	 * Null until onPostCreate. Several methods reload it themselves before use, so their own calls
	 * do not depend on that ordering.
	 */
	SharedPreferences app_preferences=null;
	/**
	 * Login_String and Login_String2 hold the LoggedInUser and LoggedInUser_ISA preferences, where
	 * "0" means nobody is logged in. They are read once in onPostCreate.
	 */
	String Login_String="0";
	String Login_String2="0";
	/**
	 * Set in onPostCreate and re-fetched by most helpers. captureVideo and exit use it without
	 * re-fetching, so they rely on onPostCreate having run.
	 */
	private V1GolfLib application;
	Display display;
	RelativeLayout banner;
	LinearLayout top;
	/**
	 * Created in onPostCreate. The "use internal storage" button in captureVideo writes through
	 * this shared editor, while the chooser dialogs replace it with a fresh one before writing.
	 */
	SharedPreferences.Editor editor;
	Boolean current_PaidFlag;
	/**
	 * Index of the row last picked in a single-choice capture dialog. It persists across dialogs
	 * on this instance and becomes the preselected row next time. "Always" saves it plus one as
	 * sonymode, so row 0 is stored as "1".
	 */
	private int selectedSelection=0;
	/**
	 * Created and registered once, in the first onResume. The null check stops a second
	 * registration on later resumes, and onDestroy unregisters it.
	 */
	private KillReceiver mKillReceiver;
	MenuItem menuItem, menuItem2;
	Menu menu;
	/**
	 * Stays null until bannerLayoutUpdate runs. The pause, resume and destroy forwarding only acts
	 * when it is non-null.
	 */
	AdView adView=null;
	/**
	 * Copied from the launching intent's "fromDash" extra. onBackPressed uses it to decide whether
	 * going back should rebuild Dashboard.
	 */
	private Boolean fromDash=false;
	/**
	 * Holds the most recently created dialog. onDestroy dismisses it if it is still showing, so no
	 * dialog outlives the activity.
	 */
	AlertDialog alert;
	Boolean hasInternets=true;

	public void setFromDash(Boolean value) {
		this.fromDash=value;
	}
	
	public Boolean getFromDash() {
		return this.fromDash;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras is null when the intent carries no extras. getBoolean returns false when the
		// key is absent, so fromDash stays false unless it was explicitly passed as true.
		Bundle extras = getIntent().getExtras();
		
		if (extras!=null) {
			setFromDash(extras.getBoolean("fromDash"));
		}
	}
	
	@Override
	protected void onResume() {
		
		super.onResume();
	    if (mKillReceiver == null) {
	        mKillReceiver = new KillReceiver();
	        
	        // The filter matches action "kill" with MIME type text/plain. Every sender in this
	        // class sets that type, because a broadcast without it would not match this filter.
	        registerReceiver(
	        		mKillReceiver,
	        		IntentFilter.create("kill", "text/plain"));
	    }
	    

	    if (adView != null) {
	    	adView.resume();
	    }
	    
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
	
		super.onPostCreate(savedInstanceState);
		
		// Everything set here is used later by menu handling and by the capture chooser.
		application = (V1GolfLib) this.getApplication();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		
		// On API 11 and above the action bar takes over, so the layout's own top_menu bar is
		// hidden. The up arrow is shown on every screen except Dashboard and SplashScreen.
		if (Build.VERSION.SDK_INT>=11) {
			View menu = (View) findViewById(R.id.top_menu);
			if (menu!=null) {
				menu.setVisibility(View.GONE);
			}
			
			ActionBar actionBar = this.getActionBar();
			
			if (actionBar!=null) {
				actionBar.setDisplayUseLogoEnabled(true);
				
				// getLocalClassName is the class name relative to the package, so
				// "library.Dashboard" picks out that screen. Because contains is used, any longer
				// name holding the same text would also match.
				if (!this.getLocalClassName().contains("library.Dashboard") &&
						!this.getLocalClassName().contains("library.SplashScreen")) {
					actionBar.setDisplayHomeAsUpEnabled(true);
				}
			}
		} 
		
		// Both title icons are optional. findViewById returns null when the layout lacks them, and
		// any other failure here is swallowed.
		try {
			
			ImageView v1logo = (ImageView) findViewById(R.id.title_icon);
			
			if (v1logo!=null) {
				v1logo.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openOptionsMenu();
					}
				});
			}
	
			ImageView topCapture = (ImageView) findViewById(R.id.title_capture);
				
			if (topCapture!=null) {
			topCapture.setOnClickListener(new View.OnClickListener() {
			
				
				@Override
				public void onClick(View arg0) {
					captureVideo(arg0);
				}
			
			});
				
			topCapture.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View arg0) {
					// Returning true consumes the long press, so only the label toast appears and
					// the click handler does not also run.
					Toast.makeText(getApplicationContext(), getString(R.string.dash_capture), Toast.LENGTH_SHORT).show();
					return true;
				}
			});
			
			}
				
				
		} catch (Exception e) {	}
		
	}
	
	/**
	 * Walks the view tree depth-first and clears each background drawable's callback. Children are
	 * visited before removeAllViews, because once they are removed getChildCount is 0 and the loop
	 * would reach nothing.
	 */
	protected void unbindDrawables(View view) {
        if (view.getBackground() != null) {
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
	public boolean onCreateOptionsMenu(Menu menu) {
			
		// Item IDs are 0 settings, 1 home, 2 quit and 3 capture/import, and onOptionsItemSelected
		// switches on these numbers. SplashScreen, V1GALogin, V1GAContactMe and V1GAJoin return
		// early with an empty menu.
		super.onCreateOptionsMenu(menu);
		String localClassName = this.getLocalClassName();
		this.menu = menu;
		
		if (localClassName.contains("library.SplashScreen")) { return true; }
		if (localClassName.contains("library.V1GALogin")) { return true; }
		if (localClassName.contains("library.V1GAContactMe")) { return true; }
		if (localClassName.contains("library.V1GAJoin")) { return true; }

		menu.add(0, 0, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);

		// Dashboard gets Quit instead of Home. Every other screen gets Home and no Quit.
		if(localClassName.contains("library.Dashboard")) {

		} else {
			menu.add(0, 1, 0, R.string.home).setIcon(R.drawable.ic_menu_home);
		}

		if(localClassName.contains("library.Dashboard")) {
			menu.add(0, 2, 0, R.string.quit_button).setIcon(R.drawable.ic_menu_close_clear_cancel);
		}

		// The capture/import action is shown in the action bar, with text when there is room, on
		// API 11 and above. It is left off YouTubeDownloader and Dashboard.
		if (Build.VERSION.SDK_INT>=11  && !localClassName.contains("library.YouTubeDownloader") && !localClassName.contains("library.Dashboard")) {
			if (!localClassName.contains("library.V1GALogin")) {
				menuItem=menu.add(0, 3, 0,  " " + getString(R.string.capture) + " / " + getString(R.string.importer)); 

				menuItem.setIcon(R.drawable.new_capture_128_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
		} 
			
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Re-fetched here so exit, reached through case 2, has the application even if
		// onPostCreate set it long ago.
		application = (V1GolfLib) this.getApplication();

		switch (item.getItemId()) {
		case 0:
			Intent z = new Intent(this,ApplicationSettings.class);
			
			// When opened from Dashboard, the kill broadcast also reaches Dashboard's own
			// receiver, so Dashboard finishes too. Marking fromDash lets the settings screen's
			// back press rebuild Dashboard.
			if (getLocalClassName().contains("library.Dashboard")) { 
				Intent intent22 = new Intent("kill");
					intent22.setType("text/plain");

					sendBroadcast(intent22);
					z.putExtra("fromDash", true);
			}
			startActivity(z);
			overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
			break;
		case 1:
			Intent y = new Intent(this,Dashboard.class);
			// CLEAR_TOP with SINGLE_TOP reuses an existing Dashboard and drops the activities
			// above it rather than stacking a new copy. The broadcast that follows closes the
			// other registered screens.
			y.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(y);
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			
			Intent intent2 = new Intent("kill");
			intent2.setType("text/plain");
			sendBroadcast(intent2);
			break;
		case 2:
			exit();
			break;
		case 3:
			captureVideo(null);
			break;
		// android.R.id.home is the action-bar up arrow. The soft keyboard is hidden first, and on
		// Dashboard the arrow does nothing.
		case android.R.id.home:
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			if (getLocalClassName().contains("library.Dashboard")) { 
				return true; 
			} else {
				Intent intent = new Intent(this,Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				
				Intent intent2b = new Intent("kill");
				intent2b.setType("text/plain");
				sendBroadcast(intent2b);
			}
			
			break;
		}

		// Every ID is reported as handled, including any that no case matches.
		return true;
	}
	
	@Override
	public void onBackPressed() {
		// The keyboard is hidden before any navigation happens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		String ln;
		
		ln = getLocalClassName();
		
		if (ln != null && 
			!getLocalClassName().contains("library.Dashboard") &&
			!ln.contains("library.CaptureAudio2")) {
			// If Dashboard is no longer open but this screen was launched from it, back rebuilds
			// Dashboard and broadcasts kill instead of simply popping this screen. Dashboard
			// itself and CaptureAudio2 always use the default back behaviour.
			if (!Dashboard.mainActivityIsOpen() && getFromDash()) {
				Intent intent = new Intent(this, Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
	
				Intent intent2 = new Intent("kill");
				intent2.setType("text/plain");
				sendBroadcast(intent2);	
			} else {
				super.onBackPressed();
			}			
		} else {
			super.onBackPressed();
		}
		
		// The slide transition is applied on every path, including the default back.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	/**
	 * Backs up the database first, then counts rows from count_downloading_video. loadInBackground
	 * runs the query synchronously on the calling thread. If any download is still running, exit
	 * is refused with a toast and the process keeps running.
	 */
	private void exit() {

		application.backupDatabase();

		Cursor c = new CursorLoader(this, Uri.parse("content://"+ this.getPackageName()  +  ".library.db/count_downloading_video"), null, null, null, null).loadInBackground();
		int downloading_videos=0;

		if (c != null) {
			downloading_videos = c.getCount();
			c.close();
		}

		if (downloading_videos>0) {
			Toast.makeText(getApplicationContext(), getString(R.string.cant_exit_downloading), Toast.LENGTH_LONG).show();
		} else {
			SharedPreferences app = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = app.edit();
			// Below API 8 the stored notification count is also reset to 0 and NotifyingService is
			// stopped.
			if (Build.VERSION.SDK_INT<8) {
				editor.putInt("currentNotifications", 0);
				Intent kk= new Intent(this, NotifyingService.class);
				stopService(kk);
			}
			editor.putString("Compare_FirstSwing", "");
			// commit writes synchronously, so these preference changes are stored before
			// killProcess ends the process a few lines later.
			editor.commit();
			getContentResolver().delete(Uri.parse("content://" + this.getPackageName()    +    ".library.db/delete_all_queue/"), null, null);
			// Killing the process ends it immediately, so no further lifecycle callbacks such as
			// onPause or onDestroy run.
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Removes the current ad view, if any, and hides the banner row. It relies on banner already
	 * having been found, which bannerLayoutUpdate does before calling it.
	 */
	public void removeAd() {
		
		
		if (adView!=null) {
			banner.removeView(adView);
			
			banner.setVisibility(View.GONE);
			
		}
	}
	
	/**
	 * Decides what the banner row shows. Pro apps show the current student's name, or hide the row
	 * when there is none. A NonMarketCode of 2 hides the row. Unpaid installs on API above 8 with
	 * a hidden row get an ad, and a paid install with a visible row hides it. Each call discards
	 * the previous AdView and builds a new one.
	 */
	public void bannerLayoutUpdate() {
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		banner = (RelativeLayout) findViewById(R.id.banner_layout);
		top = (LinearLayout) findViewById(R.id.tab_layout);
		
		current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
		display = getWindowManager().getDefaultDisplay();
		application = (V1GolfLib) this.getApplication();
		
		removeAd();
		
		adView = new AdView(this);
		adView.setAdUnitId("YOUR_AD_UNIT_ID");
		
	    // Kindle Fire picks a fixed ad size from the width in dp. For example, 1280 px at density
	    // 2.0 gives 640 dp, which falls between 468 and 727 and selects FULL_BANNER. Other devices
	    // use SMART_BANNER.
	    if (V1GolfLib.isKindleFire()) {
	    
	    	DisplayMetrics dm = getResources().getDisplayMetrics();
		    int width = getWindowManager().getDefaultDisplay().getWidth();   // deprecated
	    	// The integer cast truncates, so 467.9 dp counts as 467 and selects LARGE_BANNER.
	    	int dps = (int) (width / dm.density);
		    
		    if (dps < 468) {
		    	adView.setAdSize(AdSize.LARGE_BANNER); 
			} else if (dps < 728) {
				adView.setAdSize(AdSize.FULL_BANNER);
			} else {
				adView.setAdSize(AdSize.LEADERBOARD);
			}
		} else {
			adView.setAdSize(AdSize.SMART_BANNER);
		}

		adView.setBackgroundColor(Color.TRANSPARENT);

		if (Utils.isProApp(this)) {

			banner.removeAllViews();

			String currentStudent=app_preferences.getString("currentStudent_Name", "");

			if (!currentStudent.equals("")) {
				TextView current_student = new TextView(this);

				String s = "<b>" + getString(R.string.current_student) + currentStudent + "</b>";

				current_student.setText(Html.fromHtml(s));

				// An untagged banner shows the student's name at 24sp, while a banner carrying any
				// tag keeps the default text size.
				if (banner.getTag()==null) {
					current_student.setTextSize(24.0f);
				}

				current_student.setGravity(Gravity.CENTER_HORIZONTAL);
				banner.addView(current_student);
				banner.setVisibility(View.VISIBLE);
			} else {
				banner.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
			}
		} else if (application.getNonMarketCode() ==2) {
			banner.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
			
		} else if (Build.VERSION.SDK_INT > 8 && !current_PaidFlag && banner.getVisibility()==View.GONE) {
			try {
					
				Log.d("V1","creating ad");
					
				banner.addView(adView);
				
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The views and PaidFlag are re-read at load time, because the flag may
						// have changed while the request was in flight. A paid or NonMarketCode 2
						// state then keeps the row hidden.
						banner = (RelativeLayout) findViewById(R.id.banner_layout);
						top = (LinearLayout) findViewById(R.id.tab_layout);
						app_preferences = PreferenceManager.getDefaultSharedPreferences(BaseActivity.this);
						
						current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
						
						if (banner.getVisibility()==View.GONE && !current_PaidFlag && application.getNonMarketCode()!=2) {
							banner.setVisibility(View.VISIBLE);
						}
					}
				});
				
				adView.loadAd(adRequest);
				
			} catch (Exception e) { e.printStackTrace(); }
		} else if (current_PaidFlag && banner.getVisibility()==View.VISIBLE ) {
			banner.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
			
		}
		
	}
	
	public void captureVideo(View v) {

		// When storage is not writable, the user can switch UseInternal on, which opens
		// MergeData2, or dismiss the dialog. No capture screen is opened on this path.
		if (!application.canWriteToStorage()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.write_error_title));
			builder.setMessage(getString(R.string.write_error_body));
			builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			builder.setPositiveButton(getString(R.string.write_error_use_internal), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					editor.putBoolean("UseInternal", true);
					editor.commit();
					
					Intent z = new Intent(BaseActivity.this, MergeData2.class);
					startActivity(z);
				}
			});

			alert = builder.create();

			try {
				if (!this.isFinishing()) {
					alert.show();
				}
			} catch (Exception e1) { }

		} else {

			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// sonymode "1", "2" or "3" skips the chooser and goes straight to a target. Any other
			// value, including the default "0", shows a chooser.
			String sonymode = app_preferences.getString("sonymode", "0");

			if (application.getStorageMountedFlag()) {
				PackageManager pm = this.getPackageManager();
				// no usable camera: only importing or external cameras are offered
				if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || Build.PRODUCT.contains("NOOK"))) {

					// In this no-camera branch, "1" means the importer, "2" Sony and "3" GoPro,
					// matching the three chooser rows plus one.
					if (sonymode.equals("1")) {
						Intent z = new Intent(this,V1GAImporter.class);
						startActivity(z);
					} else if (sonymode.equals("2")) {
						Intent z = new Intent(this,SonyConnectCamera_New.class);
						z.putExtra("whichOne",0);
						startActivity(z);
					} else if (sonymode.equals("3")) {
						Intent z = new Intent(this,GoProConnectActivity.class);
						z.putExtra("whichOne",0);
						startActivity(z);
					} else {

						// Rows are 0 import, 1 Sony and 2 GoPro. For example, picking GoPro and
						// "Always" stores "3", so the next capture opens GoProConnectActivity with
						// no dialog.
						CharSequence[] rotate = {getString(R.string.v1_import),getString(R.string.sony_capture),getString(R.string.gopro_capture),};

						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.capture_method));
						builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								editor = app_preferences.edit();
								editor.putString("sonymode", "" + (selectedSelection + 1));
								editor.commit();
								Intent z;
								if (selectedSelection==1) {
									z = new Intent(BaseActivity.this,SonyConnectCamera_New.class);
									z.putExtra("whichOne",0);
								} else if (selectedSelection==2) {
									z = new Intent(BaseActivity.this,GoProConnectActivity.class);
									z.putExtra("whichOne",0);
								} else {
									z = new Intent(BaseActivity.this,V1GAImporter.class);
								}
								startActivity(z);
								dialog.cancel();
							}
						});
						builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								Intent z;
								if (selectedSelection==1) {
									z = new Intent(BaseActivity.this,SonyConnectCamera_New.class);
									z.putExtra("whichOne",0);
								} else if (selectedSelection==2) {
									z = new Intent(BaseActivity.this,GoProConnectActivity.class);
									z.putExtra("whichOne",0);
								} else {
									z = new Intent(BaseActivity.this,V1GAImporter.class);
								}
								startActivity(z);
								dialog.cancel();
							}
						});
						// Tapping a row only records the index. The launch happens when "Always"
						// or "Just once" is pressed, which reads selectedSelection.
						builder.setSingleChoiceItems(rotate, selectedSelection, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								 selectedSelection=item;
							}
						});
						alert = builder.create();
						
						try {
							if (!this.isFinishing()) {
								alert.show();
							}
						} catch (Exception e1) {}
					}
				} else {
					// With sonymode "1" on API 8 or above and no override, capture opens
					// CaptureVideo3 directly. When called from Dashboard, it passes fromDash and
					// finishes Dashboard, so back from capture can rebuild it.
					if (sonymode.equals("1") && Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
						Intent z = new Intent(this,CaptureVideo3.class);
						if (getLocalClassName().contains("library.Dashboard")) { z.putExtra("fromDash", true); }
						startActivity(z);
						if (getLocalClassName().contains("library.Dashboard")) { finish(); }
					} else if (sonymode.equals("2")) {
						Intent z = new Intent(this,SonyConnectCamera_New.class);
						startActivity(z);
					} else if (sonymode.equals("3")) {
						Intent z = new Intent(this,GoProConnectActivity.class);
						startActivity(z);
					} else {
						// rotate is only read by the three-row dialog further down. The sonymode
						// "1" path builds its own two-row list, rotate3.
						final CharSequence[] rotate;

						if (sonymode.equals("1")) {
							CharSequence[] rotate2 = {getString(R.string.capture),getString(R.string.importer),};
							rotate = rotate2;
						} else {
							CharSequence[] rotate2 = {getString(R.string.v1_capture),getString(R.string.sony_capture),getString(R.string.gopro_capture),};
							rotate = rotate2;
						}

						// This branch is reached when sonymode is "1" but the direct capture above
						// was not allowed, meaning API below 8 or override_native_capture set. It
						// then offers a plain list of capture or import.
						if (sonymode.equals("1")) {

							CharSequence[] rotate3 = {getString(R.string.capture),getString(R.string.importer),};
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.capture_method));
							builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.cancel();
								}
							});
							builder.setItems(rotate3, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									dialog.dismiss();

									// Row 1 is the importer. Row 0 opens CaptureVideo3 with a
									// touch-to-focus hint on API 8 or above without the override,
									// and otherwise CaptureVideo2.
									if (item == 1) {
										Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
										startActivity(z);
										
									} else {
										if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
											Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
											Intent z = new Intent(BaseActivity.this,CaptureVideo3.class);
											startActivity(z);
										} else {
											Intent z = new Intent(BaseActivity.this,CaptureVideo2.class);
											startActivity(z);
										}
									}
								}
							});
							alert = builder.create();
							try {
								if (!this.isFinishing()) {
									alert.show();	
								}
							} catch (Exception e1) {}
						} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.capture_method));
						// "Always" stores selectedSelection plus one. Choosing row 0 stores "1",
						// so later calls take the direct CaptureVideo3 route above when that route
						// is allowed.
						builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								editor = app_preferences.edit();
								editor.putString("sonymode", "" + (selectedSelection + 1));
								editor.commit();
								if (selectedSelection==1) {
									
									if ((rotate[selectedSelection]).equals(getString(R.string.importer))) {
										Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
										startActivity(z);
									} else {
										Intent z = new Intent(BaseActivity.this,SonyConnectCamera_New.class);
										z.putExtra("whichOne",0);
										startActivity(z);
									}
								} else if (selectedSelection==2) {
									if ((rotate[selectedSelection]).equals(getString(R.string.importer))) {
										Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
										startActivity(z);
									} else {
										Intent z = new Intent(BaseActivity.this,GoProConnectActivity.class);
										z.putExtra("whichOne",0);
										startActivity(z);
									}
								} else {
									if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
										Intent z = new Intent(BaseActivity.this,CaptureVideo3.class);
										if (getLocalClassName().contains("library.Dashboard")) { z.putExtra("fromDash", true); }
										startActivity(z);
										if (getLocalClassName().contains("library.Dashboard")) { finish(); }
									} else {
										CharSequence[] rotate3 = {getString(R.string.capture),getString(R.string.importer),};
										AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
										builder.setTitle(getString(R.string.capture_method));
										builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										builder.setItems(rotate3, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												dialog.dismiss();

												if (item == 1) {
													Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
													startActivity(z);
												} else {
													if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
														Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
														Intent z = new Intent(BaseActivity.this,CaptureVideo3.class);
														startActivity(z);
													} else {
														Intent z = new Intent(BaseActivity.this,CaptureVideo2.class);
														startActivity(z);
													}
												}
											}
										});
										alert = builder.create();

										try {
											if (!BaseActivity.this.isFinishing()) {
												alert.show();
											}
										} catch (Exception e1) {}
									}
								}					    						
								dialog.cancel();
							}
						});
						// "Just once" routes exactly like "Always" but leaves sonymode unchanged,
						// so the chooser appears again next time.
						builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								if (selectedSelection==1) {
									if ((rotate[selectedSelection]).equals(getString(R.string.importer))) {
										Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
										startActivity(z);
									} else {
										Intent z = new Intent(BaseActivity.this,SonyConnectCamera_New.class);
										z.putExtra("whichOne",0);
										startActivity(z);
									}
								} else if (selectedSelection==2) {
									if ((rotate[selectedSelection]).equals(getString(R.string.importer))) {
										Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
										startActivity(z);
									} else {
										Intent z = new Intent(BaseActivity.this,GoProConnectActivity.class);
										z.putExtra("whichOne",0);
										startActivity(z);
									}
								} else {
									if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
										Intent z = new Intent(BaseActivity.this,CaptureVideo3.class);
										if (getLocalClassName().contains("library.Dashboard")) { z.putExtra("fromDash", true); }
										startActivity(z);
										if (getLocalClassName().contains("library.Dashboard")) { finish(); }
									} else {
										CharSequence[] rotate3 = {getString(R.string.capture),getString(R.string.importer),};
										AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
										builder.setTitle(getString(R.string.capture_method));
										builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												dialog.cancel();
											}
										});
										builder.setItems(rotate3, new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int item) {
												dialog.dismiss();
											
												if (item == 1) {
													Intent z = new Intent(BaseActivity.this,V1GAImporter.class);
													startActivity(z);
												} else {
													if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false)) {
														Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
														Intent z = new Intent(BaseActivity.this,CaptureVideo3.class);
														startActivity(z);
													} else {
														Intent z = new Intent(BaseActivity.this,CaptureVideo2.class);
														startActivity(z);
													}
												}
											}
										});
										alert = builder.create();

										try {
											if (!BaseActivity.this.isFinishing()) {
												alert.show();
											}
										} catch (Exception e1) {}
									}
								}
								dialog.cancel();
							}
						});
						builder.setSingleChoiceItems(rotate, selectedSelection, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int item) {
								 selectedSelection=item;
							}
						});
						alert = builder.create();
						try {
							if (!this.isFinishing()) {
								alert.show();
							}
						} catch (Exception e1) { }
						}
					}
				}
			} else {
				// Reached when the application reports storage as not mounted. No screen is
				// opened.
				Toast.makeText(getApplicationContext(), getString(R.string.unmount), Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
	protected void onPause() {
		// The ad is paused and resumed along with the activity, so it stops refreshing while the
		// screen is in the background.
		super.onPause();
	    if (adView != null) {
	    	adView.pause();
	    }
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		
		// If onResume never ran, no receiver was registered and unregisterReceiver throws. The
		// catch absorbs that case.
		try {
			unregisterReceiver(mKillReceiver);
		} catch (Exception e) { }
		
		try {
			// A layout without R.id.RootView makes findViewById return null. The resulting
			// exception is swallowed.
			unbindDrawables(findViewById(R.id.RootView));
		} catch (Exception ex) { }

		if (alert!=null && alert.isShowing()) {
			alert.dismiss();
		}

		// removeAllViews runs before destroy, and both run only when bannerLayoutUpdate created an
		// ad.
		if (adView!=null) {
			adView.removeAllViews();
			adView.destroy();
		}
		
		System.gc();
	}
	
	/**
	 * Finishes the owning activity on any matching broadcast, including one sent by this same
	 * activity.
	 */
	private final class KillReceiver extends BroadcastReceiver {
	    public void onReceive(Context context, Intent intent) {
	    	finish();
	    }
	}

	/**
	 * Dispatches on the NotifyRedirect extra. A missing key reads as 0, which matches no case.
	 * Cases 1 and 3 forward the download fields to DownloadEncodedVideo, and case 3 also adds
	 * Encoded "true". Case 2 opens a preview only when someone is logged in. Case 4 opens a stored
	 * swing. Case 5 opens LockerActivity.
	 */
	public void redirectFunction(Intent intent) {

		Bundle extras = intent.getExtras();
		if (extras != null) {
			Integer 
			DownloadNotify = extras.getInt("NotifyRedirect");
			if (DownloadNotify != null) {
				switch (DownloadNotify) {
				case 1:
					String filename = extras.getString("Path");
					String swing_id = extras.getString("SwingID");
					String desc = extras.getString("Description");
					String academy = extras.getString("AcademyID");
					int type = extras.getInt("SwingType");
					Intent m = null;

					m = new Intent(this, DownloadEncodedVideo.class);
					m.putExtra("Path", filename);
					m.putExtra("SwingID", swing_id);
					m.putExtra("Description", desc);
					m.putExtra("AcademyID", academy);
					m.putExtra("SwingType", type);
					startActivity(m);
					break;
				case 2:
					app_preferences = PreferenceManager.getDefaultSharedPreferences(this);

					// Both login preferences at "0" means nobody is logged in, so a toast is shown
					// instead of PreviewActivity.
					if (app_preferences.getString("LoggedInUser", "0").equals("0") && app_preferences.getString("LoggedInUser_ISA", "0").equals("0")) {
						Toast.makeText(this, getString(R.string.Notify1), Toast.LENGTH_LONG).show();
					} else {
						swing_id = extras.getString("SwingID");
						academy = extras.getString("AcademyID");
						Intent o = new Intent(this, PreviewActivity.class);
						o.putExtra("SwingID", swing_id);
						o.putExtra("AcademyID", academy);
						o.putExtra("ViewFeeder",0);
						startActivity(o);
					}
					break;
				case 3:
					filename = extras.getString("Path");
					swing_id = extras.getString("SwingID");
					desc = extras.getString("Description");
					academy = extras.getString("AcademyID");
					type = extras.getInt("SwingType");
					Intent o = new Intent(this, DownloadEncodedVideo.class);

					o.putExtra("Path", filename);
					o.putExtra("SwingID", swing_id);
					o.putExtra("Description", desc);
					o.putExtra("AcademyID", academy);
					o.putExtra("SwingType", type);
					o.putExtra("Encoded", "true");
					startActivity(o);

					break;
				case 4:
					// The data URI comes from the activity's current intent, not from the intent
					// passed as the argument.
					Uri data = getIntent().getData();

					if (data != null) {
						String swingRowID=data.getLastPathSegment();

						// The last path segment is parsed as the swing row ID, and only positive
						// IDs are looked up. A non-numeric segment makes parseInt throw, and
						// nothing here catches it.
						if (Integer.parseInt(swingRowID) > 0) {
							Cursor myCursor9 = new CursorLoader(this, Uri.parse("content://"  + this.getPackageName()  + ".library.db/fetch_swing/"  + swingRowID), null, null, null, null).loadInBackground();

							// The SwingID and AcademyID columns from the first row are handed to
							// PreviewActivity with ViewFeeder 2. Case 2 passes 0 for the same
							// extra.
							if (myCursor9.getCount()>0 && myCursor9.moveToFirst()) {
								Intent p = new Intent(this, PreviewActivity.class);
								p.putExtra("SwingID", myCursor9.getString(myCursor9.getColumnIndexOrThrow("SwingID")));
								p.putExtra("AcademyID", myCursor9.getString(myCursor9.getColumnIndexOrThrow("AcademyID")));
								p.putExtra("ViewFeeder",2);
								startActivity(p);
							}

							myCursor9.close();
						}
					}

					break;
				case 5:
					String refresh = extras.getString("Refresh");
					Intent n = new Intent(this,LockerActivity.class);
					n.putExtra("Refresh", refresh);
					n.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					
					// Builds a data URI from milliseconds since boot, so each redirect intent
					// carries a different data value.
					Uri foobar = Uri.parse("foobar://"+SystemClock.elapsedRealtime());
					n.setData(foobar);
					
					startActivity(n);
					break;
				}
			}
		}
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) { return true; }  
	
//	CHECK EXTERNAL SD FOR EXISTING EXTERNAL DIRECTORY
	public void checkExternalSD() {
		
		// Works out a base path from the storage directory and looks there for an existing data
		// directory. If one is found, it sets external_sd, and also UseInternal when its files
		// total more than 1000 bytes.
		Log.d("V1","checkExternalSD");
		
		application = (V1GolfLib) this.getApplication();
		SharedPreferences app = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app.edit();
		
		String myDirectory = application.getStorageDirectory();

		// Trims the SD-card suffix from the storage directory. For example,
		// "/mnt/sdcard/external_sd" (23 chars) minus 12 gives "/mnt/sdcard", and "/mnt/sdcard-ext"
		// minus 4 gives the same. Any other directory falls back to "/mnt/sdcard".
		if (myDirectory.contains("external_sd")) { 
			myDirectory=myDirectory.substring(0, myDirectory.length()-12); 
		} else if (myDirectory.contains("sdcard-ext")) {
			myDirectory=myDirectory.substring(0, myDirectory.length()-4);
		} else {
			myDirectory="/mnt/sdcard";
		}
		
		File screenshotDirectory = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/");

		if (screenshotDirectory.exists()) {
			long result = 0;
          	File[] directoryContents = screenshotDirectory.listFiles();

          	// Only the top-level entries are summed, and File.length of a subdirectory does not
          	// include its contents.
          	for (File list : directoryContents) {
          		result += list.length();
          	}
          	
          	if (result > 1000) {
          		editor.putBoolean("UseInternal", true);
          	}
          	
          	// external_sd is recorded whenever the directory exists, even when UseInternal is not
          	// set.
          	editor.putBoolean("external_sd",true);
          	editor.commit();
		}

	}
	
	public void createV1Directory() {
		application = (V1GolfLib) this.getApplication();
		application.getStorageDirectory();
		int KindHasInternal=application.getHasInternalCode();

		SharedPreferences app = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor=app.edit();
		Boolean external_sd=app.getBoolean("external_sd", false);

		// The external check runs only when getHasInternalCode is neither 1 nor 2 and external_sd
		// is still false. Because checkExternalSD sets external_sd once it finds the directory,
		// the check stops running after it succeeds.
		if (KindHasInternal!=1 && KindHasInternal!=2 && !external_sd) {
			checkExternalSD();
		}

		// The storage directory is read again after the check, and this value is the one used to
		// build the path.
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable=application.getNonRemovableFlag();

		File screenshotDirectory = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/");
		// A missing data directory is treated as a fresh start. After mkdirs, the content hashes
		// are zeroed, both logins are reset to "0" and the cached tables are cleared. Nothing is
		// reset when mkdirs returns false.
		if (!screenshotDirectory.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) { 

			Log.d("V1","trying to create v1 directory - " + screenshotDirectory.getPath());
			Boolean success = screenshotDirectory.mkdirs();

			Log.d("V1","creation success? " + success);
			if (!success) {
				return;
			}
			editor.putInt("lockerHash", 0);
			editor.putInt("modelsDrillsHash", 0);
			editor.putInt("tipsHash", 0);
			editor.putString("LoggedInUser", "0");
			editor.putString("LoggedInUser_ISA", "0");
			editor.commit();
			getContentResolver().delete(Uri.parse("content://"  + this.getPackageName()  + ".library.db/delete_all_capimp/"),null,null);
			getContentResolver().delete(Uri.parse("content://"  + this.getPackageName()  + ".library.db/delete_all_modeldrill/"),null,null);
			getContentResolver().delete(Uri.parse("content://"  + this.getPackageName()  + ".library.db/delete_all_swing/"),null,null);
			getContentResolver().delete(Uri.parse("content://"  + this.getPackageName()  + ".library.db/delete_all_queue/"),null,null);

		}
	}
	
	/**
	 * Creates an empty .nomedia file in the data directory, which tells the Android media scanner
	 * to skip that folder. The parent directory must already exist, otherwise FileWriter throws
	 * and the error is only printed.
	 */
	public void createNoMedia() {
		
		application = (V1GolfLib) this.getApplication();
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable=application.getNonRemovableFlag();
		
		File screenshotNoMedia = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/.nomedia");
		if (!screenshotNoMedia.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) { 
		
		try {
		FileWriter f = new FileWriter(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/.nomedia"); 
		f.close();
		} catch (IOException e) { e.printStackTrace(); }

		}
	}
	
	/**
	 * Writes two one-line HTML pages, each centring a 480 by 800 image that points by absolute
	 * path at screenshot.jpg or key_frames.jpg in the same directory. Each page is written only if
	 * it is missing and storage is mounted or non-removable.
	 */
	public void createScreenshotHTML() {
		
		application = (V1GolfLib) this.getApplication();
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable=application.getNonRemovableFlag();
		
		File analyzescreenshot = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/screenshot.html");
		File key_frames = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/key_frames.html");
		if (!analyzescreenshot.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) { 
					
		try {
			
			FileWriter f = new FileWriter(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/screenshot.html"); 
			
		f.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory + "/v1golf/Android/data/"+this.getPackageName()+"/files/screenshot.jpg"+"\"></p>"); 

		f.close();
		} catch (IOException e) { e.printStackTrace(); }
	}
		
		if (!key_frames.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) { 
			
			try {
				FileWriter f = new FileWriter(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/key_frames.html"); 
		
		f.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory + "/v1golf/Android/data/"+this.getPackageName()+"/files/key_frames.jpg"+"\"></p>"); 

		f.close();
			} catch (IOException e) { e.printStackTrace(); }			
		
	}
	
}

	/**
	 * Returns 0 when the display's natural orientation is landscape and 90 otherwise. Width and
	 * height are swapped for 90 and 270 degree rotations so the comparison always uses
	 * natural-orientation sizes.
	 */
	public static int getDisplayRotation(Activity activity) {

		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation;

		if (Build.VERSION.SDK_INT<8) {
			rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
		} else {
			rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
		}

		int width=0;
		int height=0;

		// Example: a phone rotated 90 degrees reports 800 by 480, which is swapped to 480 by 800,
		// so the result is 90. Equal sizes, or a rotation value outside the four cases leaving
		// both at 0, also return 90.
		switch (rotation) {
		case Surface.ROTATION_0:
		case Surface.ROTATION_180:
			width = display.getWidth();
			height = display.getHeight();
			break;
		case Surface.ROTATION_90:
		case Surface.ROTATION_270:
			width = display.getHeight();
			height = display.getWidth();
			break;
		}

		return width > height ? 0 : 90;
	}
	
	/**
	 * Probes real reachability off the main thread. When the connectivity check passes, it opens
	 * an HTTP connection to the host from the "v1.probe.host" system property with a 3 second
	 * connect timeout.
	 */
	private class ActiveConnectionTask extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected Boolean doInBackground(String... strings) {
			Boolean hasInternets = true;

			if (checkInternetConnection()) {
				try {
					HttpURLConnection urlc = (HttpURLConnection) (HttpURLConnection) new URL("http://" + System.getProperty("v1.probe.host", "203.0.113.10")).openConnection();
					urlc.setRequestProperty("User-Agent", "Test");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(3000);
					urlc.connect();
					// Only an HTTP 200 counts as online. Any exception, including a timeout,
					// yields false.
					hasInternets = (urlc.getResponseCode() == 200);
				} catch (Exception e) {
					hasInternets = false;
				}
			} else {
				hasInternets = false;
			}

			Log.d("V1", "has internets = " + hasInternets);

			return hasInternets;
		}
	}
	
	public boolean checkInternetConnection() {
		// Starts false, so any exception, such as a missing connectivity service, reports no
		// connection.
		boolean availableAndConnected=false;
		
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			
			// missing network info counts as connected
			if (connectivityManager.getActiveNetworkInfo()==null || 
					(connectivityManager.getActiveNetworkInfo().isAvailable() &&
					connectivityManager.getActiveNetworkInfo().isConnected())) {
					availableAndConnected=true;
			}
	
		} catch (Exception ex) { }
		
		return availableAndConnected;
	}

	public boolean hasActiveInternetConnection(Context context) {
		return true;
	}
	
	/**
	 * Rebuilds the action item with ID 3 after the menu exists. Pro apps then replace it with an
	 * inbox item that keeps ID 3, so in this class selecting it still reaches captureVideo through
	 * case 3.
	 */
	public void fixMenu(){ 
		try{
			if (Build.VERSION.SDK_INT>=11 && 
					!this.getLocalClassName().contains("library.V1GALogin") &&
					!this.getLocalClassName().contains("library.V1GAJoin") && 
					!this.getLocalClassName().contains("library.V1GAContactMe")
					) {
				// Removing ID 3 first keeps a single item with that ID. Calling this before
				// onCreateOptionsMenu leaves menu null, and the catch prints the resulting
				// exception.
				menu.removeItem(3);
				menuItem=menu.add(0, 3, 0, " " + getString(R.string.capture) + " / " + getString(R.string.importer)); 
				menuItem.setIcon(R.drawable.new_capture_128_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				if (Utils.isProApp(this)) {
					menu.removeItem(3);
					menuItem2=menu.add(0, 3, 0, " " + getString(R.string.v1pro_inbox));
					menuItem2.setIcon(R.drawable.new_inbox_small_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);

				}
			}

		} catch(Exception ex){
			ex.printStackTrace();
		}
	}
	
}
