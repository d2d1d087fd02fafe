/*
 * Shared base for the app's list screens: it wires up the action bar and title-bar buttons, builds
 * an options menu and routes its items to settings, the Dashboard, exit or capture. A "kill"
 * broadcast receiver, registered in onResume and removed in onDestroy, lets one screen finish
 * every other registered screen after jumping to the Dashboard. Helper methods pick between an ad
 * banner, a current-student label or no banner, and choose a capture or import screen from the
 * "sonymode" preference and the device's cameras. Other helpers route notification extras to
 * download, preview or locker screens and prepare the storage directory and its helper files. The
 * application, preferences and editor fields are set in onPostCreate, so captureVideo and exit
 * depend on it having run first.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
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

public class BaseListActivity extends ListActivity{

	/**
	 * Cast of getApplication(), set in onPostCreate and fetched again by several public methods
	 * before they use it.
	 */
	private V1GolfLib application;

	/**
	 * Most recently created dialog; onDestroy dismisses it if it is still showing, so it does not
	 * outlive the window.
	 */
	AlertDialog alert;
	SharedPreferences app_preferences = null;
	SharedPreferences.Editor editor;
	/**
	 * Cached login ids read in onPostCreate; "0" is the default, which redirectFunction treats as
	 * "not logged in" when both ids are "0".
	 */
	String Login_String = "0",Login_String2 = "0";
	/**
	 * Index picked in the capture chooser. It persists for the activity's lifetime, so the chooser
	 * reopens with the last pick checked, and "Always" stores it plus one as "sonymode".
	 */
	private int selectedSelection = 0;
	
	RelativeLayout banner;
	LinearLayout top;
	
	AdView adView = null;
	
	/**
	 * True when the intent carried the "fromDash" extra; onBackPressed uses it to decide whether
	 * to rebuild the Dashboard.
	 */
	private Boolean fromDash = false;
	
	public void setFromDash(Boolean value)
	{
		fromDash = value;
	}
	
	public Boolean getFromDash()
	{
		return fromDash;
	}
	
	Menu menu;
	MenuItem menuItem, menuItem2;
	Boolean current_PaidFlag;
	Display display;

	/**
	 * Bundle.getBoolean returns false when the extra is absent, so fromDash stays false unless a
	 * caller set it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			setFromDash(extras.getBoolean("fromDash"));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        // The null check keeps repeated resumes from registering a second receiver. The filter
        // matches action "kill" with MIME type "text/plain", so every sender in this class sets
        // that type on its broadcast.
        if (mKillReceiver == null) {
            mKillReceiver = new KillReceiver();
            registerReceiver(mKillReceiver, IntentFilter.create("kill", "text/plain"));
        }
        
        if (adView != null)
        {
        	adView.resume();
        }
        
	}
	
    private KillReceiver mKillReceiver;

    /**
     * Finishes its owning activity on any matching broadcast; this is how "go home" and exit paths
     * close the stacked screens.
     */
    private final class KillReceiver extends BroadcastReceiver
    {
    	@Override
        public void onReceive(Context context, Intent intent)
        {
            finish();
        }
    }
    
	@Override
	protected void onPause()
	{
		// Pauses the banner ad while the screen is hidden; onResume resumes it.
		super.onPause();
		
		if (adView != null)
		{
			adView.pause();
		}
	}
	
	/**
	 * Runs after the subclass's onCreate, so its content view is set and findViewById can find the
	 * title views and top menu.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		application = (V1GolfLib)getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
	    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");    
		
		//make sure action bar is setup
        if (Build.VERSION.SDK_INT >= 11) 
        {
        	// On API 11 and up the action bar replaces the layout's own top menu bar, so that bar
        	// is hidden.
        	View menu = findViewById(R.id.top_menu);
        	if (menu != null)
        	{
        		menu.setVisibility(View.GONE);
        	}
        	ActionBar actionBar = getActionBar();
        	
        	if (actionBar != null)
        	{
        		actionBar.setDisplayUseLogoEnabled(true);   

        		// Matching uses contains on the local class name, so any class whose name contains
        		// "library.Dashboard" or "library.SplashScreen" gets no Up arrow.
        		if (!getLocalClassName().contains("library.Dashboard") && !getLocalClassName().contains("library.SplashScreen"))
        		{
        			actionBar.setDisplayHomeAsUpEnabled(true);
        		}
        	}
        }
        
        // Any exception while wiring the title buttons is ignored, so a layout without these views
        // still opens.
        try
        {
	        ImageView v1logo = (ImageView)findViewById(R.id.title_icon);
	        if (v1logo != null)
	        {
	        	v1logo.setOnClickListener(new View.OnClickListener() 
				{
	        		@Override
					public void onClick(View v) 
					{	
						openOptionsMenu();
					}
				});
	        }
			
			ImageView topCapture = (ImageView)findViewById(R.id.title_capture);
			if (topCapture != null)
			{
				topCapture.setOnClickListener(new View.OnClickListener() 
				{

					@Override
					public void onClick(View arg0) {

						captureVideo(arg0);			
					}
					
				});
				topCapture.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View arg0) 
					{
						Toast.makeText(getApplicationContext(),getString(R.string.dash_capture),Toast.LENGTH_SHORT).show();
						return true;
					}
				});
			}
        } catch (Exception e)
        {
        }
        
	}
	
	/**
	 * Depth-first walk that detaches each background drawable's callback and then empties every
	 * ViewGroup, so drawables stop referencing the views. A null view throws, which onDestroy
	 * catches.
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
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		super.onCreateOptionsMenu(menu);		
		this.menu = menu;
		if (!getLocalClassName().contains("library.SplashScreen") && !getLocalClassName().contains("library.V1GALogin") && !getLocalClassName().contains("library.V1GAJoin"))
		{
			menu.add(0, 0,0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);

			if (!getLocalClassName().contains("library.Dashboard"))
			{
				menu.add(0, 1, 0, R.string.home).setIcon(R.drawable.ic_menu_home);

			}
			
			if (getLocalClassName().contains("library.Dashboard"))
			{
				menu.add(0, 2, 0, R.string.quit_button).setIcon(R.drawable.ic_menu_close_clear_cancel);

			}
			
			if (Build.VERSION.SDK_INT >= 11)
		 	{
		 		if (!getLocalClassName().contains("library.YouTubeDownloader") && !getLocalClassName().contains("library.Dashboard")  && !getLocalClassName().contains("library.V1GALogin"))
		 		{
		 			menuItem = menu.add(0, 3,0, " " + getString(R.string.capture) + " / " + getString(R.string.importer));
		 					
		 			menuItem.setIcon(R.drawable.new_capture_128_white).setShowAsAction(
		 					MenuItem.SHOW_AS_ACTION_IF_ROOM |
		 					MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		 			
		 		}   
		 	}
			
		}
		return true;
	}
	
	/**
	 * Returns true for every item id, including ones it does not handle.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
				
		application = (V1GolfLib)getApplication();
		
	    switch (item.getItemId()) {
	    
	    	// Up arrow: CLEAR_TOP with SINGLE_TOP brings an existing Dashboard forward instead of
	    	// stacking a new one. The "kill" broadcast then finishes each screen with a registered
	    	// receiver, this one included.
	    	case android.R.id.home:
	    	{
	    		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				if (!getLocalClassName().contains("library.Dashboard"))
				{
					Intent i = new Intent(this, Dashboard.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
		  			        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					Intent intent = new Intent("kill");
			        intent.setType("text/plain");
			        sendBroadcast(intent);
				}
				
	    		break;
	    	}
			case 0:
			{
				Intent intent = new Intent(this, ApplicationSettings.class);
				// From the Dashboard, other screens are closed first and "fromDash" is passed so
				// the settings screen's back press can rebuild the Dashboard.
				if (getLocalClassName().contains("library.Dashboard"))
				{
					Intent intent2 = new Intent("kill");
			        intent2.setType("text/plain");
			        sendBroadcast(intent2);
			        intent.putExtra("fromDash", true);
				} 
				
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
				
				break;
			}
			case 1:
			{
				Intent i = new Intent(this, Dashboard.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				Intent intent2 = new Intent("kill");
		        intent2.setType("text/plain");
		        sendBroadcast(intent2);
				
				break;
			}
				
			// Only the Dashboard's menu adds id 2, so exit runs only from there.
			case 2:
				
				exit();
				
				break;
	
			case 3:
				
				captureVideo(null);
				
				break;
		} 
	    
	    return true;
	}
	
	/**
	 * Dashboard and CaptureAudio2 use normal back handling. Any other screen opened from the
	 * Dashboard, when the Dashboard is no longer open, starts the Dashboard again and kills the
	 * remaining screens. All paths end with the same slide animation.
	 */
	@Override
	public void onBackPressed()
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		String name = getLocalClassName();
		if (name == null || getLocalClassName().contains("library.Dashboard") || name.contains("library.CaptureAudio2"))
		{
			super.onBackPressed();
		}
		else
		{			
			if (!Dashboard.mainActivityIsOpen() && getFromDash())
			{
				Log.d("V1","killing stuff 1");
				Intent intent = new Intent(this, Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
	  			        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				Intent intent2 = new Intent("kill");
		        intent2.setType("text/plain");
		        sendBroadcast(intent2);
			}
			else
			{
				super.onBackPressed();
			}
		}
        
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
    /**
     * Backs up the database, then counts rows from the provider's "count_downloading_video" query.
     * With any row, exit is refused with a toast. Otherwise it clears the compare selection, wipes
     * the upload queue and kills the whole process.
     */
    private void exit()
    {
    	int downloading_videos = 0;

		application.backupDatabase();
		
		// loadInBackground is called directly, so the query runs on the calling UI thread and
		// blocks until it returns.
		Cursor swing_cursor = new CursorLoader(this, Uri.parse("content://" + getPackageName() + ".library.db/count_downloading_video"), null, null, null, null).loadInBackground();
		if (swing_cursor != null) 
		{
			downloading_videos = swing_cursor.getCount();
			swing_cursor.close();
		}
		
		if (downloading_videos > 0)
		{
			Toast.makeText(getApplicationContext(),getString(R.string.cant_exit_downloading),Toast.LENGTH_LONG).show();
		}
		else
		{
			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);;
			SharedPreferences.Editor editor = app_preferences.edit();
			
			// Before API 8 the notification count is reset and the notifying service is stopped
			// before the process dies.
			if (Build.VERSION.SDK_INT < 8)
	        {
	            editor.putInt("currentNotifications",0);
	            Intent notifyIntent = new Intent(BaseListActivity.this,NotifyingService.class); 
	            stopService(notifyIntent);	
	        }
	        
			editor.putString("Compare_FirstSwing", "");
	        editor.commit();
	        
			//Wipe queue
			getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_queue/"),null,null);
			
			//Kill the app
	    	android.os.Process.killProcess(android.os.Process.myPid());
		}
    }

	/**
	 * Does nothing until bannerLayoutUpdate has created adView; after that it relies on banner
	 * having been looked up there.
	 */
	public void removeAd()
	{
		if (adView != null)
		{
			banner.removeView(adView);
			banner.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Re-reads the banner and tab views and the paid flag, drops any previous ad, then builds a
	 * new AdView. It then chooses one of four outcomes: a student label for the pro app, a hidden
	 * banner for non-market code 2, a new ad request for unpaid users when the banner is hidden,
	 * or hiding a visible banner once the user has paid.
	 */
	public void bannerLayoutUpdate()
	{
		app_preferences= PreferenceManager.getDefaultSharedPreferences(this);
		banner = (RelativeLayout)findViewById(R.id.banner_layout);
		top = (LinearLayout)findViewById(R.id.tab_layout);
		current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);

		display = getWindowManager().getDefaultDisplay();
		application = (V1GolfLib)getApplication();
		
		removeAd();
		
		//set up a ad view in case we need it
		adView = new AdView(this);
	    adView.setAdUnitId("YOUR_AD_UNIT_ID");
	    // Kindle Fire gets a fixed size from its width in dp. For example, 1280 px at density 2.0
	    // is 640 dp, which gives FULL_BANNER; 600 px at 1.5 is 400 dp, which gives LARGE_BANNER;
	    // 728 dp or more gives LEADERBOARD.
	    if (V1GolfLib.isKindleFire())
	    {
	    	DisplayMetrics dm = getResources().getDisplayMetrics();
	    	
	    	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
	    	int dpWidth = (int) (screenWidth / dm.density);
	    	
	    	if (dpWidth < 468)
	    	{
	    		adView.setAdSize( AdSize.LARGE_BANNER );
		    	
	    	} else if (dpWidth < 728)
	    	{
	    		adView.setAdSize( AdSize.FULL_BANNER );
	    	}
	    	else
	    	{
	    		adView.setAdSize( AdSize.LEADERBOARD );
	    	}
	    	   
	    }
	    else
	    {
	    	adView.setAdSize( AdSize.SMART_BANNER );
	    }
	    adView.setBackgroundColor(Color.TRANSPARENT);
	    
		if (Utils.isProApp(this))
		{	
			//hide the ad
			banner.removeAllViews();
			// In the pro app the banner area shows "current student" and the stored name in bold
			// instead of an ad. Text size 24 is used only when the banner view has no tag.
			String currentStudent = app_preferences.getString("currentStudent_Name", "");
			if (!currentStudent.equals(""))
			{
				TextView current_student = new TextView(this);
			    String s = "<b>" + getString(R.string.current_student) + currentStudent + "</b>";
	
			    current_student.setText(Html.fromHtml(s));
			    
			    if (banner.getTag() == null)
					current_student.setTextSize(24);
			    
				banner.addView(current_student);
				banner.setVisibility(View.VISIBLE);
			}
			else
			{
				top = (LinearLayout)findViewById(R.id.tab_layout);
				banner.setVisibility(View.GONE);
				if (top != null)
				{
					// With the banner gone, the tab layout's margins are zeroed so it takes the
					// freed space.
					ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
					mlp.setMargins(0, 0, 0, 0);
				}
			}
		}
		else if (application.getNonMarketCode() == 2)
		{
			banner.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
		}
		else if (Build.VERSION.SDK_INT > 8 && (current_PaidFlag == false) && banner.getVisibility() == View.GONE)
        {
			try
			{
		        banner.addView(adView);
		        
		        AdRequest adRequest;
				adRequest = new AdRequest.Builder().build();

				// The banner becomes visible only once an ad arrives. The paid flag and market
				// code are read again here because they may have changed while the request was
				// loading.
				adView.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						
						banner = (RelativeLayout)findViewById(R.id.banner_layout);
						top = (LinearLayout)findViewById(R.id.tab_layout);
						
						app_preferences= PreferenceManager.getDefaultSharedPreferences(BaseListActivity.this);
						current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
					    
						if (banner.getVisibility() == View.GONE && !current_PaidFlag && application.getNonMarketCode() != 2)
						{
							banner.setVisibility(View.VISIBLE);
						}
						
					}
				});
				adView.loadAd(adRequest);
			} catch (Exception e) {}
        }
		else if (current_PaidFlag == true && banner.getVisibility() == View.VISIBLE)
		{
			//hide the ad
			banner.setVisibility(View.GONE);
			ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) top.getLayoutParams();
			mlp.setMargins(0, 0, 0, 0);
		}
	}
	
	/**
	 * The view argument is not read; the title button and menu item 3 both land here. When storage
	 * is not writable, the user can switch to internal storage, which sets "UseInternal" and opens
	 * the data-merge screen.
	 */
	public void captureVideo(View v)
	{
		if (!application.canWriteToStorage())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.write_error_title));
			builder.setMessage(getString(R.string.write_error_body));
			builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		            dialog.cancel();
		        }
			});
			builder.setPositiveButton(getString(R.string.write_error_use_internal), new DialogInterface.OnClickListener(){
		        public void onClick(DialogInterface dialog, int id) {
		        	editor.putBoolean("UseInternal",true);
					editor.commit();
					
					Intent intent = new Intent(BaseListActivity.this, MergeData2.class);
					startActivity(intent);
		        }
				
			});
			alert = builder.create();
			
			try
			{
				if (!isFinishing())
				{
					alert.show();
				}
			} catch (Exception e) {}
		}
		else
		{
			app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
			// "sonymode" holds a remembered capture choice: "1" native capture or importer, "2"
			// Sony, "3" GoPro; the default "0" means nothing is remembered yet.
			String sonymode = app_preferences.getString("sonymode", "0");
			if (application.getStorageMountedFlag())
			{
		        PackageManager pm = getPackageManager();
		        // Holds when the device has no back camera and either lacks a front camera or its
		        // product name contains "NOOK". Such devices are offered importing or an external
		        // camera, never native capture.
		        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) && (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || Build.PRODUCT.contains("NOOK")))
		        {
		        	if (sonymode.equals("1"))
			        {
			        	Intent importerIntent = new Intent(this,V1GAImporter.class);
			        	startActivity(importerIntent);
			        }
		        	else if (sonymode.equals("2"))
			        {
			        	Intent sonyIntent = new Intent(this, SonyConnectCamera_New.class);
			        	sonyIntent.putExtra("whichOne", 0);
			        	startActivity(sonyIntent);
			        }
		        	else if (sonymode.equals("3"))
			        {
			        	Intent goProIntent = new Intent(this, GoProConnectActivity.class);
			        	goProIntent.putExtra("whichOne", 0);
			        	startActivity(goProIntent);
			        }
			        else
			        {
			        	final CharSequence[] choices = { getString(R.string.v1_import), getString(R.string.sony_capture), getString(R.string.gopro_capture)};
			        	
			        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
						builder.setTitle(getString(R.string.capture_method));
			        	
						// "Always" stores the index plus one, so the next call skips the chooser.
						// Picking GoPro at index 2, for example, saves "3", which the branch above
						// then opens directly.
						builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int id) {
					        	editor = app_preferences.edit();
								String camera_choice = "" + (selectedSelection + 1);
								editor.putString("sonymode",camera_choice);
								editor.commit();
								
								Intent i;
								if (selectedSelection == 1)
								{
									i = new Intent(BaseListActivity.this, SonyConnectCamera_New.class);
									i.putExtra("whichOne", 0);
								} else if (selectedSelection == 2) {
									i = new Intent(BaseListActivity.this, GoProConnectActivity.class);
									i.putExtra("whichOne", 0);
								} else {
									i = new Intent(BaseListActivity.this, V1GAImporter.class);
								}
								startActivity(i);
									
								
								dialog.cancel();
					        }
						});
						builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener(){
					        public void onClick(DialogInterface dialog, int id) {
					        	Intent i;
								if (selectedSelection == 1)
								{
									i = new Intent(BaseListActivity.this, SonyConnectCamera_New.class);
									i.putExtra("whichOne", 0);				
								} else if (selectedSelection == 2) {
									i = new Intent(BaseListActivity.this, GoProConnectActivity.class);
									i.putExtra("whichOne", 0);
								} else {
									i = new Intent(BaseListActivity.this, V1GAImporter.class);
								}
								startActivity(i);
								dialog.cancel();
					        }
							
						});
						builder.setSingleChoiceItems(choices, selectedSelection, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,	int item) {
								
								selectedSelection = item;
							
							}
							
						});
						alert = builder.create();
						try
						{
						if (!isFinishing())
						{
							 alert.show();
						}
						} catch (Exception e) {}
       
			        }
		        }
		        else
		        {
		        	// With a camera, "1" goes straight to native capture, "2" straight to Sony,
		        	// "3" straight to GoPro, and any other value (including the default "0")
		        	// shows the chooser again.
		        	if (sonymode.equals("1") && Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
					{
						Intent captureIntent = new Intent(this,CaptureVideo3.class);
						if (getLocalClassName().contains("library.Dashboard"))
	    				{
							captureIntent.putExtra("fromDash", true);
	    				}
						startActivity(captureIntent);
						if (getLocalClassName().contains("library.Dashboard"))
	    				{
	    					finish();
	    				}
					}
					else if (sonymode.equals("2"))
					{
						Intent sonyIntent = new Intent(this, SonyConnectCamera_New.class);
						startActivity(sonyIntent);
					}
					else if (sonymode.equals("3"))
					{
						Intent goProIntent = new Intent(this, GoProConnectActivity.class);
						goProIntent.putExtra("whichOne", 0);
						startActivity(goProIntent);
					}
					else
					{
						// Reaching here with sonymode "1" means native capture was blocked by an
						// API below 8 or the "override_native_capture" preference, so a two-item
						// capture/importer list is shown instead of the three-way chooser.
						final CharSequence[] choices;
						
						if (sonymode.equals("1"))
						{
							choices = new CharSequence[] { getString(R.string.capture), getString(R.string.importer)};
						}
						else
						{
							choices = new CharSequence[] { getString(R.string.v1_capture), getString(R.string.sony_capture), getString(R.string.gopro_capture)};
						}
						
						if (sonymode.equals("1"))
						{
							final CharSequence[] importerChoices = { getString(R.string.capture), getString(R.string.importer)};
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.capture_method));
							builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						            dialog.cancel();
						        }
							});
							builder.setItems(importerChoices, new DialogInterface.OnClickListener(){
						        public void onClick(DialogInterface dialog, int item) {
						        	dialog.dismiss();
						        	Intent i;
						        	if (item == 1)
									{
										i = new Intent(BaseListActivity.this, V1GAImporter.class);
									}
									else
									{
										// The capture entry opens CaptureVideo3 with a focus hint
										// on API 8 and up without the override; otherwise it opens
										// CaptureVideo2.
										if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
										{
											Toast.makeText(getApplicationContext(),getString(R.string.touch_to_focus),Toast.LENGTH_LONG).show();
											
											i = new Intent(BaseListActivity.this,CaptureVideo3.class);
											
											
										} else
										{
											i = new Intent(BaseListActivity.this,CaptureVideo2.class);
										}
									}
									startActivity(i);
						        }
						    });
							alert = builder.create();
							
							try
							{
								if (!isFinishing())
								{
									alert.show();
								}
							} catch (Exception e) {}
						}
						else
						{
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setTitle(getString(R.string.capture_method));
				        	
							// Saves the pick as for the camera-less chooser: index 0 stores "1",
							// which later means native capture on this branch.
							builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
						        public void onClick(DialogInterface dialog, int id) {
						        	editor = app_preferences.edit();
									String camera_choice = "" + (selectedSelection + 1);
									editor.putString("sonymode",camera_choice);
									editor.commit();
									
									if (selectedSelection == 1)
									{
										if (choices[selectedSelection].equals(getString(R.string.importer)))
										{
											Intent i = new Intent(BaseListActivity.this, V1GAImporter.class);
											startActivity(i);
										}
										else
										{
											Intent i = new Intent(BaseListActivity.this, SonyConnectCamera_New.class);
											i.putExtra("whichOne", 0);
											startActivity(i);
										}
									}
									else if (selectedSelection == 2)
									{
										if (choices[selectedSelection].equals(getString(R.string.importer)))
										{
											Intent i = new Intent(BaseListActivity.this, V1GAImporter.class);
											startActivity(i);
										}
										else
										{
											Intent i = new Intent(BaseListActivity.this, GoProConnectActivity.class);
											i.putExtra("whichOne", 0);
											startActivity(i);
										}
									}
									else
									{
										// Index 0 launches native capture. From the Dashboard it
										// passes "fromDash" and finishes the Dashboard; when
										// native capture is blocked, a second capture/importer
										// dialog opens.
										if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
										{
											Intent captureIntent = new Intent(BaseListActivity.this,CaptureVideo3.class);
											if (getLocalClassName().contains("library.Dashboard"))
						    				{
												captureIntent.putExtra("fromDash", true);
						    				}
											startActivity(captureIntent);
											
											if (getLocalClassName().contains("library.Dashboard"))
						    				{
						    					finish();
						    				}
											
										} else
										{
											final CharSequence[] choices = { getString(R.string.capture), getString(R.string.importer)};
				
											AlertDialog.Builder builder = new AlertDialog.Builder(BaseListActivity.this);
											builder.setTitle(getString(R.string.capture_method));
											builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int id) {
										            dialog.cancel();
										        }
											});
											builder.setItems(choices, new DialogInterface.OnClickListener(){
										        public void onClick(DialogInterface dialog, int item) {
										        	dialog.dismiss();
										        	Intent i;
										        	if (item == 1)
													{
														i = new Intent(BaseListActivity.this, V1GAImporter.class);
													}
													else
													{
														if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
														{
															Toast.makeText(getApplicationContext(),getString(R.string.touch_to_focus),Toast.LENGTH_LONG).show();
															
															i = new Intent(BaseListActivity.this,CaptureVideo3.class);								
															
														} else
														{
															i = new Intent(BaseListActivity.this,CaptureVideo2.class);
														}
													}
													startActivity(i);
										        }
										    });
											alert = builder.create();
											
											try
											{
												if (!isFinishing())
												{
													alert.show();
												}
											} catch (Exception e) {}
										}
									}
									
									dialog.cancel();
						        }
							});
							// Same routing as "Always" but leaves "sonymode" unchanged, so the
							// chooser appears again next time.
							builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener(){
						        public void onClick(DialogInterface dialog, int id) {
						        	if (selectedSelection == 1)
									{
										if (choices[selectedSelection].equals(getString(R.string.importer)))
										{
											Intent i = new Intent(BaseListActivity.this, V1GAImporter.class);
											startActivity(i);
										}
										else
										{
											Intent i = new Intent(BaseListActivity.this, SonyConnectCamera_New.class);
											i.putExtra("whichOne", 0);
											startActivity(i);
										}
									}
									else if (selectedSelection == 2)
									{
										if (choices[selectedSelection].equals(getString(R.string.importer)))
										{
											Intent i = new Intent(BaseListActivity.this, V1GAImporter.class);
											startActivity(i);
										}
										else
										{
											Intent i = new Intent(BaseListActivity.this, GoProConnectActivity.class);
											i.putExtra("whichOne", 0);
											startActivity(i);
										}
									}
									else
									{
										if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
										{
											Intent captureIntent = new Intent(BaseListActivity.this,CaptureVideo3.class);
											if (getLocalClassName().contains("library.Dashboard"))
						    				{
												captureIntent.putExtra("fromDash", true);
						    				}
											startActivity(captureIntent);
											if (getLocalClassName().contains("library.Dashboard"))
						    				{
						    					finish();
						    				}
										} else
										{
											final CharSequence[] choices = { getString(R.string.capture), getString(R.string.importer)};
											
											AlertDialog.Builder builder = new AlertDialog.Builder(BaseListActivity.this);
											builder.setTitle(getString(R.string.capture_method));
											builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int id) {
										            dialog.cancel();
										        }
											});
											builder.setItems(choices, new DialogInterface.OnClickListener(){
										        public void onClick(DialogInterface dialog, int item) {
										        	dialog.dismiss();
										        	Intent i;
										        	if (item == 1)
										        	{
										        		i = new Intent(BaseListActivity.this, V1GAImporter.class);
										        	}
											        else
										        	{
											        	if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture",false))
											        	{
											        		Toast.makeText(getApplicationContext(),getString(R.string.touch_to_focus),Toast.LENGTH_LONG).show();
												    		
											        		i = new Intent(BaseListActivity.this,CaptureVideo3.class);							
												    		
												    	} else
												    	{
												    		i = new Intent(BaseListActivity.this,CaptureVideo2.class);
												    	}
										        	}
													startActivity(i);
										        }
										    });
														
											alert = builder.create();
											
											try
											{
												if (!isFinishing())
												{
													alert.show();
												}
											} catch (Exception e) {}
										}
									}
									
									dialog.cancel();
						        }
								
							});
							// Only records the checked row; nothing starts until one of the two
							// buttons is pressed.
							builder.setSingleChoiceItems(choices, selectedSelection, new DialogInterface.OnClickListener(){
	
								@Override
								public void onClick(DialogInterface dialog,	int item) {
	
									selectedSelection = item;
								
								}
								
							});
							alert = builder.create();
							
							try
							{
								if (!isFinishing())
								{
									alert.show();
								}
							} catch (Exception e) {}
						}
					}	
		        }
		    }
	        else
	        {
	        	// Reached when the application reports storage as not mounted; no capture or
	        	// import screen opens.
	        	Toast.makeText(getApplicationContext(),getString(R.string.unmount), Toast.LENGTH_LONG).show();
	        }
		}
	}

	@Override
    protected void onDestroy() {
		super.onDestroy();
		
		// Unregistering throws when the receiver was never registered, for example when the
		// activity is destroyed before its first onResume, so the error is swallowed.
		try {
			unregisterReceiver(mKillReceiver);
		} catch (Exception e) {}
		
		try
		{
			// Layouts without a RootView id make this throw, which is ignored.
			unbindDrawables(findViewById(R.id.RootView));
		}
		catch(Exception e)
		{
					
		}
		
		// Dismissing here keeps a dialog from staying attached to a destroyed window.
		if (alert != null)
			if (alert.isShowing())
				alert.dismiss();
		
		if (adView != null)
		{
			adView.destroy();
		}
    
        System.gc();
	}

	/**
	 * Dispatches on the "NotifyRedirect" extra: 1 and 3 open the encoded-video download screen,
	 * with 3 adding "Encoded"; 2 opens a preview only for a logged-in user; 4 opens the swing
	 * named by a URI; 5 refreshes the locker. getInt returns 0 when the key is missing, so no case
	 * runs.
	 */
	public void redirectFunction(Intent intent)
	{
		Bundle extras = intent.getExtras();
		if (extras != null)
		{
			Integer DownloadNotify = extras.getInt("NotifyRedirect");
			
			if (DownloadNotify != null)
			{
				switch (DownloadNotify) 
				{
				//download video
					case 1: {
							
							String filename = extras.getString("Path");
							String swingid = extras.getString("SwingID");
							String description = extras.getString("Description");
							String academyid = extras.getString("AcademyID");
							int swingType = extras.getInt("SwingType");
							Intent i = new Intent(this, DownloadEncodedVideo.class);
							i.putExtra("Path", filename);
							i.putExtra("SwingID", swingid);
							i.putExtra("Description", description);
							i.putExtra("AcademyID", academyid);
							i.putExtra("SwingType", swingType);
							startActivity(i);

						}
					break;
				//preview video
					case 2: {

							app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
					        if (app_preferences.getString("LoggedInUser","0").equals("0") && app_preferences.getString("LoggedInUser_ISA","0").equals("0"))
					        {
								Toast.makeText(this, getString(R.string.Notify1), Toast.LENGTH_LONG).show(); 
							}
							else
							{
								String swingid = extras.getString("SwingID");
								String academyid = extras.getString("AcademyID");
								
								Intent i = new Intent(this, PreviewActivity.class);
								i.putExtra("SwingID", swingid);
								i.putExtra("AcademyID", academyid);
								i.putExtra("ViewFeeder", 0);
								startActivity(i);
							}
					}
					break;
				
				case 3: {
							
							String filename = extras.getString("Path");
							String swingid = extras.getString("SwingID");
							String description = extras.getString("Description");
							String academyid = extras.getString("AcademyID");
							int swingType = extras.getInt("SwingType");
							Intent i = new Intent(this, DownloadEncodedVideo.class);
							i.putExtra("Path", filename);
							i.putExtra("SwingID", swingid);
							i.putExtra("Description", description);
							i.putExtra("AcademyID", academyid);
							i.putExtra("SwingType", swingType);
							i.putExtra("Encoded", "true");
							startActivity(i);

						}
						break;
				case 4:
				{
					// The URI is read from the activity's own intent, not the intent passed in.
					// Its last segment is the swing row id; for example ".../fetch_swing/42" gives
					// 42, and only ids above zero are looked up.
					Uri uri = getIntent().getData();
					if (uri != null) 
					{
						String uriItem = uri.getLastPathSegment();
						int swingRowID = Integer.parseInt(uriItem);
						if (swingRowID > 0)
						{
							Cursor swings = new CursorLoader(this, Uri.parse("content://" + getPackageName() + ".library.db/fetch_swing/" + uriItem), null, null, null, null).loadInBackground();
							if (swings.getCount() > 0)
							{
								Intent i = new Intent(this, PreviewActivity.class);
								i.putExtra("SwingID", swings.getString(swings.getColumnIndexOrThrow("SwingID")));
				      			i.putExtra("AcademyID", swings.getString(swings.getColumnIndexOrThrow("AcademyID")));
				      			i.putExtra("ViewFeeder", 2);
				      			startActivity(i);
							}
							swings.close();
						}
					}
				}
				break;
				case 5:
				{ 
					String refresh = extras.getString("Refresh");
    				Intent i = new Intent(this, LockerActivity.class);
    				i.putExtra("Refresh", refresh);
    				// With CLEAR_TOP and SINGLE_TOP, an existing LockerActivity is brought forward
    				// and gets the intent through onNewIntent instead of a new instance being
    				// created.
    				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    				i.setData(Uri.parse("foobar://"+SystemClock.elapsedRealtime())); //unique data for each launch
    				
    				startActivity(i);
				}
			}
		}
		}	
	}
	
	/**
	 * Consumes every trackball event so the list never handles trackball movement.
	 */
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Derives the card root from the storage directory. "/mnt/sdcard/external_sd" loses its last
	 * 12 characters to become "/mnt/sdcard", "/mnt/sdcard-ext" loses "-ext", and any other path
	 * falls back to "/mnt/sdcard". If an app data folder exists there, its top-level file sizes
	 * are summed.
	 */
	public void checkExternalSD()
	{
		application = (V1GolfLib)getApplication();
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		
		String myDirectory = application.getStorageDirectory();
		
		if (myDirectory.contains("external_sd"))
		{
			myDirectory = myDirectory.substring(0, myDirectory.length() - 12);
		}
		else if (myDirectory.contains("sdcard-ext"))
		{
			myDirectory = myDirectory.substring(0, myDirectory.length() - 4);
		}
		else
		{
			myDirectory = "/mnt/sdcard";
		}
					
		File v1golfDirectory = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/");
		
		if (v1golfDirectory.exists())
		{
			long result = 0;
		    File[] fileList = v1golfDirectory.listFiles();
		    int len = fileList.length;
		    
		    for(int i = 0; i < len; i++)
		    {
		        result += fileList[i].length();
		    }
		    
		    // More than 1000 bytes of existing data switches the app to internal storage.
		    if (result > 1000)
			{
		    	editor.putBoolean("UseInternal",true);
			}
		    
		    // Set whenever the folder exists, so createV1Directory does not run this check again.
		    editor.putBoolean("external_sd", true);
		    editor.commit();
		}
	}
	
	/**
	 * Checks for data on an external card unless the internal code is 1 or 2 or that check already
	 * succeeded. It then creates the data folder if it is missing and storage is mounted or
	 * non-removable.
	 */
	public void createV1Directory()
	{
		application = (V1GolfLib)getApplication();
		
		application.getStorageDirectory();
		
		int internalCode = application.getHasInternalCode();
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();
		
		Boolean external_sd = app_preferences.getBoolean("external_sd", false);
		
		if (!(internalCode == 1 || internalCode == 2) && !external_sd)
		{	
			//look for existing data on an external SD card
			checkExternalSD();
		}
		
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();	
		
		File v1golfDirectory = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/");
		
		if (!v1golfDirectory.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) 
		{
			// If mkdirs fails, nothing is reset and the method returns.
			if (!v1golfDirectory.mkdirs())
				return;
			
			//clear everything when directory is missing
			editor.putInt("lockerHash", 0);
		    editor.putInt("modelsDrillsHash", 0);
		    editor.putInt("tipsHash", 0);
		    editor.putString("LoggedInUser", "0");
	        editor.putString("LoggedInUser_ISA", "0");
	        editor.commit();
	        
	        //Wipe database
	        getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_capimp/"),null,null);
	        getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_modeldrill/"),null,null);
    		getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_swing/"),null,null);
    		getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/delete_all_queue/"),null,null);
		}
	}
	
	/**
	 * Creates an empty ".nomedia" file in the data folder, which tells Android's media scanner to
	 * skip it. It does so only when the file is missing and storage is usable; IO errors are only
	 * printed.
	 */
	public void createNoMedia()
	{
		application = (V1GolfLib)getApplication();
		
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();	
		
		File screenshotNoMedia = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/.nomedia");
		if (!screenshotNoMedia.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) {
	 		try
			{
	 			FileWriter writer;
				writer = new FileWriter(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/.nomedia");

	 	        writer.close();
	 	       
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
		}
	}
	
	/**
	 * Writes two one-line HTML pages, each centring screenshot.jpg or key_frames.jpg from the same
	 * folder at 480 by 800 with an absolute path. An existing page is left alone.
	 */
	public void createScreenshotHTML()
	{
		application = (V1GolfLib)getApplication();
		
		String myDirectory = application.getStorageDirectory();
		Boolean nonRemovable = application.getNonRemovableFlag();	
		
		File analyzescreenshot = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/screenshot.html");
		File key_frames = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/key_frames.html");
		
		if (!analyzescreenshot.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) {
	 		try
			{
	 			FileWriter writer;
				writer = new FileWriter(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/screenshot.html");

	 			writer.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/screenshot.jpg\"></p>");
	 	        writer.close(); 
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
		}
		
		if (!key_frames.exists() && (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) || nonRemovable)) {
	 		try
			{
	 			FileWriter writer;
				writer = new FileWriter(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/key_frames.html");

				writer.write("<p align=\"center\"><img height=\"800\" width=\"480\" src=\"" + myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/key_frames.jpg\"></p>");
				
	 	        writer.close();
	 	        
			} catch (IOException e) {
				
				e.printStackTrace();
				
			}
		}
		
	}

	/**
	 * Rotation comes from getOrientation before API 8 and getRotation after. For example, a phone
	 * whose natural size is 480x800, reported as 800x480 at ROTATION_90, swaps back to 480 wide
	 * and 800 high and returns 90.
	 */
	@SuppressWarnings("deprecation")
	public static int getDisplayRotation(Activity activity)
	{
	    Display display = activity.getWindowManager().getDefaultDisplay();
	    int rotation = 0;
	    
	    if (Build.VERSION.SDK_INT < 8)
	    {
	    	rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
	    }
	    else
	    {
	    	rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    }
	    
	    // dimensions in the device's natural orientation
	    int width = 0;
	    int height = 0;
	    switch (rotation)
	    {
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
	 
	    // 0 for a naturally landscape device, 90 otherwise
	    return width > height ? 0 : 90;
	}

	/**
	 * An exception from the connectivity service leaves the result false.
	 */
	public boolean checkInternetConnection() {
	      
		Boolean connected = false;
		
	    try
	    {
	    	ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        if ((cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected())) {
	            connected = true;
	        }
	        else if (cm.getActiveNetworkInfo() == null) {
	            connected = true;
	        }
		} catch (Exception e) {}

		return connected;
	}
	
	/**
	 * Connectivity probe run off the UI thread. It checks the local network state, then opens an
	 * HTTP connection to the host in the "v1.probe.host" system property, or its default, with a
	 * 3-second connect timeout.
	 */
	private class ActiveConnectionTask extends AsyncTask<String, Boolean, Boolean> {

		@Override
		protected void onPreExecute() {
		
		}

		@Override
		protected Boolean doInBackground(String... args) {
			
			Boolean working = true;
			if (checkInternetConnection())
			{
				HttpURLConnection urlc = null;
				try {
	                 urlc = (HttpURLConnection) (new URL("http://" + System.getProperty("v1.probe.host", "203.0.113.10")).openConnection());
	                 urlc.setRequestProperty("User-Agent", "Test");
	                 urlc.setRequestProperty("Connection", "close");
	                 urlc.setConnectTimeout(3000);
	                 urlc.connect();
	                 // Only an HTTP 200 counts as working; any exception, including a timeout,
	                 // gives false. The connection is closed in finally either way.
	                 working = (urlc.getResponseCode() == 200);
	             } catch (Exception e) {
	                 working = false;
	             } finally {
	                 if (urlc != null) {
	                     urlc.disconnect();
	                 }
	             }
		
			}
			else
			{
				working = false;
			}
			
			return working;
		}
	}
	
		
	Boolean hasInternets = true;
	/**
	 * Starts the probe on the thread-pool executor, which needs API 11, and blocks the caller in
	 * get() until the probe finishes, up to its own 3-second connect timeout. The result is also
	 * kept in hasInternets.
	 */
	public boolean hasActiveInternetConnection(Context context) 
	{
		try 
		{
			ActiveConnectionTask myTask = new ActiveConnectionTask();
			hasInternets = (Boolean) myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
			
	        return hasInternets;
		} catch (Exception e) {
			e.printStackTrace();
		}
	    
		return true;
	}
	
	/**
	 * Replaces item 3 with a fresh capture/import item, and in the pro app with an inbox item
	 * under the same id, so selecting it still reaches captureVideo. When the menu has not been
	 * built yet, the exception is caught and printed.
	 */
	public void fixMenu()
	{
		try
		{
		 	if (Build.VERSION.SDK_INT >= 11 && !getLocalClassName().contains("library.V1GALogin"))
		 	{
		 		menu.removeItem(3);
		 		
				menuItem = menu.add(0, 3,0, " " + getString(R.string.capture) + " / " + getString(R.string.importer));
		 					
		 		menuItem.setIcon(R.drawable.new_capture_128_white).setShowAsAction(
		 					MenuItem.SHOW_AS_ACTION_IF_ROOM |
		 					MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		 		if (Utils.isProApp(this))
			 	{
		 			menu.removeItem(3);
			 		menuItem2 = menu.add(0, 3, 0, " " + getString(R.string.v1pro_inbox));
			 		menuItem2.setIcon(R.drawable.new_inbox_small_white).setShowAsAction(
				 					MenuItem.SHOW_AS_ACTION_IF_ROOM |
				 					MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			 	}
		    } 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
