/*
 * Base activity for the library screens, which shares title-bar setup, options-menu handling, ad
 * or student banner layout, video-capture routing and a close-all broadcast. A subclass calls
 * loader after its layout is set; loader caches preferences, the application object and the banner
 * views that bannerLayoutUpdate and captureVideo later read. Menu building and menu dispatch both
 * branch on substrings of getLocalClassName, so the same numeric item id means different actions
 * on different screens. Fragments for the pager come in through setPagerPage. A "kill" broadcast
 * makes every instance that has reached onResume call finish, which is how the Home and back paths
 * clear the stack down to Dashboard.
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
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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

/**
 * Subclasses are told apart only by substring checks on getLocalClassName, so renaming or moving a
 * subclass silently changes which menu items it gets and which back behaviour applies.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Null until loader or captureVideo assigns it; bannerLayoutUpdate reads it without a check,
	 * so loader has to run first.
	 */
	SharedPreferences app_preferences = null;
	SharedPreferences.Editor editor;
	/**
	 * Assigned only in loader, yet captureVideo and bannerLayoutUpdate call methods on it, so
	 * either one throws a NullPointerException if loader has not run.
	 */
	private V1GolfLib application;

	/**
	 * Holds the last capture-method or new-student dialog so onDestroy can dismiss it while it is
	 * still showing; each new dialog of those kinds replaces the reference.
	 */
	AlertDialog alert;
	/**
	 * Both views are looked up in loader and may be null when a layout lacks them;
	 * bannerLayoutUpdate dereferences them directly.
	 */
	RelativeLayout banner;
	LinearLayout top;

	Display display;

	/**
	 * Replaced in loader by the LoggedInUser preference, which keeps "0" when the key is absent.
	 */
	String Login_String = "0";
	String Login_String2 = "0";
	
	/**
	 * Read once in loader, so a change to PaidFlag after that is not seen by bannerLayoutUpdate or
	 * the ad listener until loader runs again.
	 */
	Boolean current_PaidFlag;
	
	/**
	 * Set together through setPagerPage; menu ids 0, 1 and 4 on LibraryActivity cast myFragment to
	 * a type chosen by pagerPage, so the two must stay in step or the cast fails.
	 */
	private Fragment myFragment;
	private int pagerPage;

	/**
	 * Radio index in the capture-method dialogs; the "always" button stores it plus one as
	 * sonymode, so index 2 becomes "3". Because it is a field, the next dialog preselects whatever
	 * was picked last.
	 */
	private int selectedSelection = 0;
	
	AdView adView = null;
	
	/**
	 * Created and registered at most once, on the first onResume, and unregistered in onDestroy.
	 */
	private KillReceiver mKillReceiver;
	
	/**
	 * Set from the launching intent in onCreate; onBackPressed uses it to decide whether to
	 * rebuild the Dashboard.
	 */
	private Boolean fromDash = false;
	private Boolean fromSonyApp = false;

	public void setFromSonyApp(Boolean in_fromSonyApp) {
		fromSonyApp = in_fromSonyApp;
	}
	
	public Boolean getFromSonyApp() {
		return fromSonyApp;
	}
	
	public void setFromDash(Boolean in_fromDash) {
		fromDash = in_fromDash;
	}
	
	public Boolean getFromDash() {
		return fromDash;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			setFromDash(extras.getBoolean("fromDash"));
		}
	}
	
	
	/**
	 * Must run after setContentView, since every lookup here uses findViewById on the current
	 * layout; myText becomes the action bar title on API 11 and later.
	 */
	public void loader(String myText) {

		application = (V1GolfLib) getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();

		banner = (RelativeLayout) findViewById(R.id.banner_layout);
		top = (LinearLayout) findViewById(R.id.tab_layout);
		
		// PaidFlag, LoggedInUser and LoggedInUser_ISA fall back to false, "0" and "0" when unset.
		current_PaidFlag = app_preferences.getBoolean("PaidFlag", false);
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
	
		display = getWindowManager().getDefaultDisplay();

		// On API 11 and later the action bar takes over, so the layout's own top menu view is
		// hidden when present.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			View menu = findViewById(R.id.top_menu);
			if (menu != null) {
				menu.setVisibility(View.GONE);
			}

			ActionBar ab = getActionBar();
			if (ab != null) {
				Log.d("V1", "myText=" + myText);
				ab.setDisplayShowTitleEnabled(true);
				ab.setTitle(myText);
				ab.setDisplayUseLogoEnabled(true);
			}

		}

		
		 // If title_icon is missing, findViewById returns null and the NullPointerException is
		 // swallowed here, which also skips wiring the capture button.
		 try {  
			ImageView v1logo = (ImageView)findViewById(R.id.title_icon); 
			v1logo.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					openOptionsMenu();
				}	
			}); 

			ImageView topCapture = (ImageView)findViewById(R.id.title_capture);
			topCapture.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					captureVideo(v);
				}					
			});
			
			// A long press only shows a hint toast; returning true consumes it so no click
			// follows.
			topCapture.setOnLongClickListener(new View.OnLongClickListener() {
		        public boolean onLongClick(View v) {
		           Toast.makeText(getApplicationContext(), getString(R.string.dash_capture), Toast.LENGTH_SHORT).show();
		           return true;
		        }
		     });
			
		 }
		 catch (Exception e) {	
		 }

	}
	
	/** Make the Fragment available to the options menu handlers */
	protected void setPagerPage(int in_page, Fragment in_Fragment) {
		// The meaning of the page index depends on the package: in com.v1.v1golf2 page 0 is a
		// V1GP_ModelsFragment, 1 a ModelsFragment and any other a DrillsFragment; elsewhere 0 is
		// ModelsFragment and the rest DrillsFragment.
		pagerPage = in_page;
		myFragment = in_Fragment;
	}
	
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		Log.d("V1", "create options menu base fragment activity = " + getLocalClassName());
		

		// ViewVideo and AnalyzeActivity get no items, but true is still returned, so their menu is
		// empty rather than suppressed.
		if(!getLocalClassName().contains("library.ViewVideo")	&& !getLocalClassName().contains("library.AnalyzeActivity")) 
		{
				
			// Library Activity
			if(getLocalClassName().contains("library.LibraryActivity")) 
			{
				menu.add(0, 0, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
				menu.add(0, 1, 0, R.string.sort).setIcon(R.drawable.ic_menu_sort_alphabetically);
				menu.add(0, 2, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
			}
			// Other activities
			else 
			{
				if(getLocalClassName().contains("library.LibraryActivity") 
					|| getLocalClassName().contains("library.FeedActivity")
					|| getLocalClassName().contains("library.ModelsActivity")
					|| getLocalClassName().contains("library.LockerActivity")
					|| getLocalClassName().contains("library.DrillsActivity")
					|| getLocalClassName().contains("library.StoreListActivity")
					) 
				{
					menu.add(0, 4, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh);
				}
				else if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB 
					&& (getLocalClassName().contains("library.StoredDetailActivity")
					|| getLocalClassName().contains("library.LockerDetailActivity"))) 
				{
					// Before API 11 the sort entry sits in the plain menu; on later versions the
					// same id 0 is added below as an action-bar item instead.
					menu.add(0, 0, 0, R.string.sort).setIcon(R.drawable.ic_menu_sort_alphabetically);
				}

				menu.add(0, 1, 0, R.string.settings).setIcon(R.drawable.ic_menu_preferences);
				// Home is offered only before API 11, where there is no action bar home button; id
				// 2 then maps to returning to the Dashboard.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					menu.add(0, 2, 0, R.string.home).setIcon(R.drawable.ic_menu_home);
				}

			} 

			// The capture/import entry is shown as an action item with its text when space allows;
			// selecting it calls captureVideo with a null view.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				menu.add(0, 3, 0, " " + getString(R.string.capture) + " / " + getString(R.string.importer))
				.setIcon(R.drawable.new_capture_128_white).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
			}


			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

				if(getLocalClassName().contains("library.StoredDetailActivity")
						|| getLocalClassName().contains("library.LockerDetailActivity")) 
				{
					menu.add(0, 0, 0, " " + getString(R.string.sort) ).setIcon(R.drawable.ic_action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
				}
				
				if(getLocalClassName().contains("library.LockerActivity")) {
					// On the two-pane locker screen sort is added only when the detail fragment is
					// actually in the layout, so single-pane layouts get no sort button.
					LockerDetailFragment viewer = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
					if (viewer != null && viewer.isInLayout()) {
						menu.add(0, 0, 0, " " + getString(R.string.sort) ).setIcon(R.drawable.ic_action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
					}
				}
				
				if(getLocalClassName().contains("library.StoredActivity")) {
					StoredDetailFragment viewer = (StoredDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
					if (viewer != null && viewer.isInLayout()) {
						menu.add(0, 0, 0, " " + getString(R.string.sort) ).setIcon(R.drawable.ic_action_sort).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
					}
				}

				if(getLocalClassName().contains("library.StudentsActivity")) {
					// Id 9 is added only on StudentsActivity, which is what makes the cast to
					// StudentsActivity in onOptionsItemSelected hold.
					menu.add(0, 9, 0, " " + getString(R.string.new_student)).setIcon(R.drawable.ic_action_add_person).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
				}
				
			}	
			
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {

		switch (item.getItemId()) {

		// Action-bar home: on the students screen the current record is saved and the banner
		// refreshed before leaving.
		case android.R.id.home: 
		{
			if(getLocalClassName().contains("library.StudentsActivity")) {
				StudentsActivity myActivity = ((StudentsActivity)this);
				myActivity.saveCurrent();
				myActivity.bannerLayoutUpdate();
			}

			this.getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			Intent mDash = new Intent(this, Dashboard.class);
			// CLEAR_TOP with SINGLE_TOP brings an existing Dashboard to the front and drops the
			// activities above it, instead of stacking a second copy.
			mDash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(mDash);
			overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
			Intent mKillIntent = new Intent("kill");
			// The receivers filter on action "kill" with type text/plain, and a filter with a data
			// type matches only intents carrying that type, so the type is required for delivery.
			mKillIntent.setType("text/plain");
			sendBroadcast(mKillIntent);
			
			break;
		}

		// On LibraryActivity id 0 refreshes the current pager fragment; on stored or locker
		// screens it sorts the detail fragment.
		case 0:
			// Refresh / Sort
			if(getLocalClassName().contains("library.LibraryActivity")) {
				
				// Only the com.v1.v1golf2 package has three pages, so the page-to-fragment mapping
				// differs from the two-page layout in other packages.
				if(this.getPackageName().equals("com.v1.v1golf2")) {
				
					if (pagerPage == 0)
					{
						V1GP_ModelsFragment viewer = (V1GP_ModelsFragment) myFragment;
						if (viewer != null)  {
							viewer.refreshMe();
						}
					} else if (pagerPage == 1) {
						ModelsFragment viewer = (com.v1.v1golf2.library.ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
					else 
					{
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				}
				else {
					if (pagerPage == 0) {
						ModelsFragment viewer = (com.v1.v1golf2.library.ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
					else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.refreshMe();
						}
					}
				}	
			}
			else if(getLocalClassName().contains("library.StoredDetailActivity")
					|| getLocalClassName().contains("library.StoredActivity")) {
				// The detail fragment is used only when it is found and in the layout; otherwise
				// the press does nothing.
				StoredDetailFragment viewer = (StoredDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.sortMe();
				}
			}
			else if(getLocalClassName().contains("library.LockerDetailActivity")
					|| getLocalClassName().contains("library.LockerActivity")) {
				LockerDetailFragment viewer = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.sortMe();
				}
			}

			break;
		// On LibraryActivity id 1 sorts the current pager fragment; everywhere else it opens
		// settings.
		case 1:
			// Sort / Settings
			if(getLocalClassName().contains("library.LibraryActivity")) {
				
				if(this.getPackageName().equals("com.v1.v1golf2")) {
				
					if (pagerPage == 0)
					{
						V1GP_ModelsFragment viewer = (V1GP_ModelsFragment) myFragment;
						if (viewer != null)  {
							viewer.sortMe();
						}
					} else if (pagerPage == 1) {
						ModelsFragment viewer = (com.v1.v1golf2.library.ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.sortMe();
						}
					}
					else 
					{
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.sortMe();
						}
					}
				}
				else {
					if (pagerPage == 0) {
						ModelsFragment viewer = (com.v1.v1golf2.library.ModelsFragment) myFragment;
						if (viewer != null) {
							viewer.sortMe();
						}
					}
					else {
						DrillsFragment viewer = (DrillsFragment) myFragment;
						if (viewer != null) {
							viewer.sortMe();
						}
					}
				}	
			}
			else {
				// Settings slides in from the bottom, matching the LibraryActivity path under id
				// 2.
				Intent settings = new Intent(this, ApplicationSettings.class);
				startActivity(settings);
				this.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}

			break;
		// Id 2 is settings on LibraryActivity and return-to-dashboard elsewhere; here the kill
		// broadcast goes out before the Dashboard is started.
		case 2:
			// Settings / Main
			if(getLocalClassName().contains("library.LibraryActivity")) {
				Intent settings = new Intent(this, ApplicationSettings.class);
				startActivity(settings);
				this.overridePendingTransition(R.anim.slide_in_from_bottom,
						R.anim.slide_out_to_top);
			}
			else {
				Intent mKillIntent = new Intent("kill");
				mKillIntent.setType("text/plain");
				sendBroadcast(mKillIntent);
				Intent mDash = new Intent(this, Dashboard.class);
				mDash.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mDash);
				overridePendingTransition(R.anim.slide_in_left,
						R.anim.slide_out_right);
			}
			
			break;
		case 3:
			captureVideo(null);
			break;
		// On LibraryActivity the page check is 0 for ModelsFragment and anything else for
		// DrillsFragment, with no package check; the other list screens fetch their fragment by id
		// and need it in the layout.
		case 4:

			if(getLocalClassName().contains("library.LibraryActivity")) {
				if (pagerPage == 0) {
					ModelsFragment viewer = (com.v1.v1golf2.library.ModelsFragment) myFragment;
					if (viewer != null) {
						viewer.refreshMe();
					}
					
				}
				else {
					DrillsFragment viewer = (DrillsFragment) myFragment;
					if (viewer != null) {
						viewer.refreshMe();
					}
				}
			}

			if(getLocalClassName().contains("library.ModelsActivity")) {
				ModelsFragment viewer = (ModelsFragment) getSupportFragmentManager().findFragmentById(R.id.model_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			}
			if(getLocalClassName().contains("library.DrillsActivity")) {
				DrillsFragment viewer = (DrillsFragment) getSupportFragmentManager().findFragmentById(R.id.drill_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			}
			if(getLocalClassName().contains("library.LockerActivity")) {
				LockerFragment viewer = (LockerFragment) getSupportFragmentManager().findFragmentById(R.id.locker_activity_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			}
		
			if(getLocalClassName().contains("library.StoreListActivity")) {
				StoreListFragment viewer = (StoreListFragment) getSupportFragmentManager().findFragmentById(R.id.store_list_fragment);
				if (viewer != null && viewer.isInLayout()) {
					viewer.refreshMe();
				}
			}
			break;
		case 9:
			// Safe cast because id 9 appears only in the StudentsActivity menu built above.
			final StudentsActivity myActivity = (StudentsActivity)this;
	    	
	    	// Index 0 creates the student by hand and index 1 picks from contacts; the index
	    	// arrives as item in the click handler below.
	    	final CharSequence[] items = {getString(R.string.create_student_manual),getString(R.string.create_student_contact)};
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle(getString(R.string.add_new_student));
	    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

	             public void onClick(DialogInterface dialog, int id) {           	 
	                      dialog.cancel();
	             }
	        });
		     builder.setItems(items, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	dialog.dismiss();
		    	    	
		    	    	if(item==1) {
		    	    		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
						    // Request code 1 goes back to this activity's onActivityResult; the
						    // preview is hidden and history cleared while the picker is open.
						    startActivityForResult(contactPickerIntent, 1);
						    myActivity.hidePreview();
							myActivity.clearHistory();
		    	    	}
		    	    	else if(item!=2) {
		    	    		// For the manual choice, the holder text and a tagged, visible list
		    	    		// panel are hidden, then the bio fields are reset to empty with id
		    	    		// "-1".
		    	    		TextView holder_layout = (TextView) findViewById(R.id.holder);
			    			if (holder_layout != null)
			    				holder_layout.setVisibility(View.GONE);
			    			LinearLayout list_layout = (LinearLayout)findViewById(R.id.list_layout);
					      	if(list_layout.getTag()!=null && list_layout.getVisibility()==View.VISIBLE)
					      		list_layout.setVisibility(View.GONE);
				    		final StudentsFragment_Bio bioFragment = (StudentsFragment_Bio)myActivity.fragments.get(0);
				    		bioFragment.popuplateFields("", "", "", 0, "-1");
				    		final Handler handler = new Handler();
							// The simulated down and up touch on the name field is posted 200 ms
							// later instead of run at once, so it lands after the dialog has gone
							// and the fields are reset.
							handler.postDelayed( new Runnable() {

								@Override
								public void run() {															
									bioFragment.nameText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_DOWN,0,0, 0));
									bioFragment.nameText.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),SystemClock.uptimeMillis(),MotionEvent.ACTION_UP, 0, 0, 0));
								}												    															
							}, 200 );
		    	    	}
		    	    	// setBio runs for either choice, after the contact picker has been started
		    	    	// or the fields cleared.
		    	    	myActivity.setBio();
		    	    }
	    	}); 
	    	alert = builder.create();
	    	// Any exception from show is swallowed, so a failure to display the dialog leaves the
	    	// menu press with no effect.
	    	try {
	    		alert.show();
	    	}
	    	catch(Exception e) {
	    		
	    	}
			  	
			break;
		// Add-content dialog: index 0 opens LibraryActivity, 1 the YouTube downloader and 2 the
		// importer with fromAddContent set; every choice slides in from the right.
		case 10:
			
	    	final CharSequence[] items10 = {getString(R.string.download_v1),getString(R.string.download_youtube),getString(R.string.import_content)};
	    	
	    	AlertDialog.Builder builder10 = new AlertDialog.Builder(this);
	    	builder10.setTitle(getString(R.string.add_new_content));
	    	builder10.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {

	             public void onClick(DialogInterface dialog, int id) {           	 
	                      dialog.cancel();
	             }
	        });
		     builder10.setItems(items10, new DialogInterface.OnClickListener() {
		    	    public void onClick(DialogInterface dialog, int item) {
		    	    	dialog.dismiss();
		    	    	Intent intent;
		    	    	 if(item==0) {
		    	    		 intent = new Intent(BaseFragmentActivity.this, LibraryActivity.class);
		    	    	 }
		    	    	 else if(item==1) {
		    	    			intent = new Intent(BaseFragmentActivity.this,	com.v1.v1golf2.library.YouTubeDownloader.class);		
		    	    	}
		    	    	else {
		    	    		intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
		    	    		intent.putExtra("fromAddContent", true);
		    	    	}
		    	    	 startActivity(intent);
		    	    	 overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		    	    }
	    	}); 
	    	AlertDialog alert10 = builder10.create();
	    	try {
	    		// Showing a dialog for a finishing activity can fail, so it is skipped then; other
	    		// errors are swallowed.
	    		if(!this.isFinishing())
	    			alert10.show();
	    	}
	    	catch(Exception e) {
	    		
	    	}
			break;
		default:
			break;
		}

		return true;
	}
	
	/**
	 * Pro apps show the current student's name in the banner; other apps may fill it with an ad.
	 * Depends on loader having set banner, top, app_preferences and application.
	 */
	public void bannerLayoutUpdate() {
		if (Utils.isProApp(this)) {
			banner.removeAllViews();
			
			// Add current student to banner on pro apps
			String currentStudent = app_preferences.getString("currentStudent_Name", "");
			// An empty currentStudent_Name hides the banner and zeroes the top layout's margins so
			// no blank band remains.
			if(!currentStudent.equals("")) {
				TextView current_student = new TextView(this);
				String s = "<b>" + getString(R.string.current_student) + currentStudent + "</b>";
				current_student.setText(Html.fromHtml(s));
				// A banner with no tag gets 24 sp text; a tagged banner keeps the default size.
				if (banner.getTag() == null)
					current_student.setTextSize(24);
				banner.addView(current_student);
				banner.setVisibility(View.VISIBLE);
			}
			else {
				banner.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);	
			}
		}
		else {
			
			// A new AdView is made on every call, replacing the reference that onPause, onResume
			// and onDestroy act on.
			adView = new AdView(this);
			adView.setAdUnitId("YOUR_AD_UNIT_ID");
			if(V1GolfLib.isKindleFire()) {
  
				DisplayMetrics metrics=getResources().getDisplayMetrics();  

				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();  // deprecated
				// Width in density-independent pixels picks the size: 1280 px at density 2.0 gives
				// 640 dp, which is at least 468 and under 728, so FULL_BANNER; under 468 gives
				// LARGE_BANNER and 728 or more LEADERBOARD.
				int formattedWidth = (int)((width)/metrics.density);
				
				if(formattedWidth<468)
					adView.setAdSize(AdSize.LARGE_BANNER);
				else if(formattedWidth<728)
					adView.setAdSize(AdSize.FULL_BANNER);
				else			
					adView.setAdSize(AdSize.LEADERBOARD);
			}
			else {
				adView.setAdSize(AdSize.SMART_BANNER);
			}
			adView.setBackgroundColor(Color.TRANSPARENT);
	

			// A non-market code of 2 always hides the banner and removes the top margin, whatever
			// the paid flag.
			if(application.getNonMarketCode()==2) {
				banner.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)top.getLayoutParams();
				mlp.setMargins(0, 0, 0, 0);
			}
			else if (Build.VERSION.SDK_INT > 8 && !current_PaidFlag && banner.getVisibility()==View.GONE ) {
				
				try{
					banner.addView(adView);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.setAdListener(new AdListener() {
						// The conditions are checked again on load, because the paid flag or
						// non-market code may have made the ad unwanted while it was loading.
						@Override
						public void onAdLoaded() {
							// Show the ad (make it visible) only if it has
							// finished fetching
							if (banner.getVisibility() == View.GONE && !current_PaidFlag && application.getNonMarketCode() != 2)
								banner.setVisibility(View.VISIBLE);
						}
					});
					 
					adView.loadAd(adRequest);
				}
				 catch (Exception e) {}
			} 
			else if (current_PaidFlag && banner.getVisibility() == View.VISIBLE){
				banner.setVisibility(View.GONE);
				ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)top.getLayoutParams();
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
	 * Routes a capture request by the sonymode preference, where "0" means no saved choice and "1"
	 * to "3" a stored pick. The view is ignored, so menu item 3 passes null. Needs application set
	 * by loader, and does nothing but show a toast when storage is not mounted.
	 */
	void captureVideo(View v) {
		Intent intent;

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String sonymode = app_preferences.getString("sonymode", "0");
		
		if(application.getStorageMountedFlag()) {
			
			PackageManager pm = this.getPackageManager();
			// No usable camera on this device
			if (!(pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)==false && pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) && Build.PRODUCT.contains("NOOK")==false)) {
			  //test for preferences set previously
	
				if(sonymode.equals("1")) {
						intent = new Intent(this, V1GAImporter.class);
				  		startActivity(intent);
				}
				else if(sonymode.equals("2")) {
						intent = new Intent(this, SonyConnectCamera_New.class);
						intent.putExtra("whichOne", 0);
				  		startActivity(intent);
				}
				else if(sonymode.equals("3")) {
						intent = new Intent(this, GoProConnectActivity.class);
						intent.putExtra("whichOne", 0);
				  		startActivity(intent);
				}
				else {								
						//else ask the user to choose import / sony / gopro then record preference
						 final CharSequence[] items = {getString(R.string.v1_import), getString(R.string.sony_capture), getString(R.string.gopro_capture)};
						 // Here index 0 is import and 1 and 2 are the connection activities;
						 // saving index 0 stores "1", which this branch maps straight back to the
						 // importer.
						 final CharSequence[] items2 = items;
			        	 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			        	 builder.setTitle(getString(R.string.capture_method));
			        	 // "Always" stores the choice in sonymode before launching, so the next
			        	 // capture skips this dialog.
			        	 builder.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
			 				
			 				@Override
			 				public void onClick(DialogInterface dialog, int id) {
	 							editor = app_preferences.edit();
	 							editor.putString("sonymode", ("" + (selectedSelection+1)));
	 							editor.commit();
	 							 								
 		        					if(selectedSelection==1) {
 	            							Intent mySonyConnect = new Intent(BaseFragmentActivity.this, SonyConnectCamera_New.class);
 	            						  	mySonyConnect.putExtra("whichOne", 0);
 	            						  	startActivity(mySonyConnect);
	 	        					}
	 	        					else if(selectedSelection==2) {	        								
	 	        							Intent goProConnect = new Intent(BaseFragmentActivity.this, GoProConnectActivity.class);
	 	        							goProConnect.putExtra("whichOne", 0);
	 	        							startActivity(goProConnect);
	 	        					}
	 	        					else {
	 	        						Intent intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
										startActivity(intent);
	 	        					}	    
									dialog.cancel();
	                  }
	             });
			        	 // "Just once" launches the same route as "always" but leaves sonymode
			        	 // untouched.
			        	 builder.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {

				              public void onClick(DialogInterface dialog, int id) {
				            		if(selectedSelection==1) {	        								
		 	        						final Intent mySonyConnect = new Intent(BaseFragmentActivity.this, SonyConnectCamera_New.class);
			 	 							mySonyConnect.putExtra("whichOne", 0);
			 	 							startActivity(mySonyConnect);
			 	 					}
			 	 					else if(selectedSelection==2) {	        								
			 	 							final Intent goProConnect = new Intent(BaseFragmentActivity.this, GoProConnectActivity.class);
			 	 							goProConnect.putExtra("whichOne", 0);
			 	 							startActivity(goProConnect);
			 	 						}
			 	 					else {
			 	 						Intent intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
			 								startActivity(intent);
			 	 					}
								
								dialog.cancel();
	                  }
	             });
			        	 // The radio list writes the choice into selectedSelection; both buttons
			        	 // read that field when pressed.
			        	 builder.setSingleChoiceItems(items2, selectedSelection, new DialogInterface.OnClickListener() {

				              public void onClick(DialogInterface dialog, int item) {
 									selectedSelection = item;
 	                       }
 	          });
	
				         // Kept in alert so onDestroy can dismiss it if the activity dies while it
				         // is open.
				         alert = builder.create();
				         try {
				         	if(!this.isFinishing())
				         		alert.show();
				         }
				         catch(Exception e) {
				         		
				              }
					}
				} 
				else if (sonymode.equals("1") && Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
					// With a camera present, sonymode "1" means native recording through
					// CaptureVideo3, but only on API 8 or later and when override_native_capture
					// is off.
					intent = new Intent(this, CaptureVideo3.class);
					startActivity(intent);
				}
				else if (sonymode.equals("3")){
						// Saved choices 3 and 2 launch their connection activity directly; the
						// choice-2 path here starts it without the whichOne extra.
						Intent goProConnect = new Intent(this, GoProConnectActivity.class);
						goProConnect.putExtra("whichOne", 0);
						startActivity(goProConnect);
				}
				else if (sonymode.equals("2")){
					
						Intent intentY = new Intent(this, SonyConnectCamera_New.class);
						startActivity(intentY);
			  
				}
				else {		
						// This branch covers no saved choice and "1" when native capture is
						// overridden. items2 keeps the three-entry list for the radio choices.
						CharSequence[] items = {getString(R.string.v1_capture), getString(R.string.sony_capture), getString(R.string.gopro_capture) };
						final CharSequence[] items2 = items;
						if(sonymode.equals("1")) {
							CharSequence[] itemsB = {getString(R.string.capture), getString(R.string.importer)};
							items = itemsB;
						}
	
											
						// A saved "1" reaches this point only when native capture is overridden or
						// the API is below 8, so the user gets a plain two-item list, capture or
						// import, with no option to save.
						if(sonymode.equals("1")) {
							
							CharSequence[] itemsC = {getString(R.string.capture), getString(R.string.importer)};
							items = itemsC;
	
				  			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
				  			builder2.setTitle(getString(R.string.capture_method));
				  			builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				             
				  				public void onClick(DialogInterface dialog, int id) {
 		                               dialog.cancel();
 		                        }
 		                    });
 		                    builder2.setItems(items, new DialogInterface.OnClickListener() {
 		                            
 		                    	    public void onClick(DialogInterface dialog, int item) {
 		                    	    	 dialog.dismiss();
 		                    	    	 
 		                    	    	 Intent intent;
 		                    	    	 // Item 1 imports; item 0 rechecks the override preference
 		                    	    	 // at click time and picks CaptureVideo3 with a focus
 		                    	    	 // hint, or else CaptureVideo2.
 		                    	    	 if(item==1)
 		                    	    		intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
 		                    	    	else if (Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
 			                    	    		Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
 			                    	    		intent = new Intent(BaseFragmentActivity.this, CaptureVideo3.class);
 			                    	    }
 			                    	    else
 			                    	    		intent = new Intent(BaseFragmentActivity.this, CaptureVideo2.class);
 			                    	    	
 		                    	    	 startActivity(intent);
 		                    	    }
 		                    });
 		         
 		                    AlertDialog alert2 = builder2.create();
 		                    try {
 		                    	if(!this.isFinishing())
 		                    		alert2.show();
 		                    }
 		                    catch(Exception e) {
 		                    		
 		                    }
						}
						else {
			
							// With no saved choice the three-way radio dialog is shown, with
							// "always" and "just once" buttons like the no-camera case.
							AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			  				builder2.setTitle(getString(R.string.capture_method));
			  				builder2.setPositiveButton(getString(R.string.always), new DialogInterface.OnClickListener() {
			  				
			  					public void onClick(final DialogInterface dialog, int id) {
 								editor = app_preferences.edit();
 								// Same encoding as before: index 0 saves "1", so later captures
 								// take the native-recording branch above.
 								editor.putString("sonymode", ("" + (selectedSelection+1)));
 								editor.commit();
 								
					  			Intent intent;
					  			
 	        					if(selectedSelection==1) {
 	        				
 	        						// Index 1 goes to the importer only if its label equals the
 	        						// importer string; otherwise the connection activity starts
 	        						// with whichOne 0.
 	        						if(items2[selectedSelection].equals( getString(R.string.importer))) {
 	        							intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
 	        							startActivity(intent);
 	        						}
 	        						else {
	            							Intent mySonyConnect = new Intent(BaseFragmentActivity.this, SonyConnectCamera_New.class);
	            						  	mySonyConnect.putExtra("whichOne", 0);
	            						  	startActivity(mySonyConnect);
 	        						}	        						
	 	        					}
 	        					else if(selectedSelection==2) {	        								
	 	        						
 	        						if(items2[selectedSelection].equals( getString(R.string.importer))) {
	 	        						intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
	 									startActivity(intent);
	 	        					}
	 	        					else {
	 	        									Intent mySonyConnect = new Intent(BaseFragmentActivity.this, GoProConnectActivity.class);
	 	        								  	mySonyConnect.putExtra("whichOne", 0);
	 	        								  	startActivity(mySonyConnect);
	 	        					}
	 	        					}
	 	        					else {
						  			// Index 0 records natively when allowed; otherwise a second
						  			// dialog offers capture or import, built on the activity since
						  			// the inner builder needs a context.
						  			if (Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
						  					intent = new Intent(BaseFragmentActivity.this, CaptureVideo3.class);
						  					startActivity(intent);
						  			}
						  			else {
										  	CharSequence[] items3 = {getString(R.string.capture), getString(R.string.importer)};

										  	AlertDialog.Builder builder2 = new AlertDialog.Builder(BaseFragmentActivity.this);
										  	builder2.setTitle(getString(R.string.capture_method));
							
											builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											             
								  	              public void onClick(DialogInterface dialog, int id) {
								  	                   dialog.cancel();
								  	              }
								  	        });
								  	        builder2.setItems(items3, new DialogInterface.OnClickListener() {
								  	                               
								  	              public void onClick(DialogInterface dialog, int item) {
								  	                   dialog.dismiss();

								  	                   Intent intent;
								  	                   if(item==1)
								  	                   	intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
								  	                   else if (Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
								  	                   	Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
								  	                   	intent = new Intent(BaseFragmentActivity.this, CaptureVideo3.class);
								  	                   }
								  	                   else
								  	                   	intent = new Intent(BaseFragmentActivity.this, CaptureVideo2.class);
								  	                   	
								  	                   startActivity(intent);
								  	              }
								  	        });
							  	            
								  	        AlertDialog alert2 = builder2.create();
								  	        try {
								  	        	if(!isFinishing())
								  	        		alert2.show();
								  	        }
								  	        catch(Exception e) {
								  	        	
								  	        }
						  			}
						  		}

								 // The choice dialog is cancelled after its target activity or
								 // follow-up dialog has been started.
								 dialog.cancel();
		                           
		                      }
		                 });
			  				// Mirrors the "always" handler step by step, but never writes
			  				// sonymode.
			  				builder2.setNegativeButton(getString(R.string.just_once), new DialogInterface.OnClickListener() {
					  				
					  				public void onClick(DialogInterface dialog, int id) {
					  					Intent intent;
					  					if(selectedSelection==1) {
					  						
					  						if(items2[selectedSelection].equals( getString(R.string.importer))) {
					  							intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
					  							startActivity(intent);
					  						}
        								else {
        									Intent mySonyConnect = new Intent(BaseFragmentActivity.this, SonyConnectCamera_New.class);
						  	        		mySonyConnect.putExtra("whichOne", 0);
						  	        		startActivity(mySonyConnect);
        								}	
					  					}
					  					else if(selectedSelection==2) {	 
					  						if(items2[selectedSelection].equals( getString(R.string.importer))) {
					  							intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
					  							startActivity(intent);
					  						}
        								else {
        									Intent mySonyConnect = new Intent(BaseFragmentActivity.this, GoProConnectActivity.class);
						  	        		mySonyConnect.putExtra("whichOne", 0);
						  	        		startActivity(mySonyConnect);
					  					}
					  					}
					  					else {
									  		if (Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
									  						intent = new Intent(BaseFragmentActivity.this, CaptureVideo3.class);
									  						startActivity(intent);
									  					}
									  		else {
										  					CharSequence[] items3 = {getString(R.string.capture), getString(R.string.importer)};

										  					AlertDialog.Builder builder2 = new AlertDialog.Builder(BaseFragmentActivity.this);
										  					builder2.setTitle(getString(R.string.capture_method));
							
															builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
											             
								  	              				public void onClick(DialogInterface dialog, int id) {
								  	                               dialog.cancel();
								  	                           }
								  	                       });
								  	                       builder2.setItems(items3, new DialogInterface.OnClickListener() {
								  	                               
								  	                       	    public void onClick(DialogInterface dialog, int item) {
								  	                       	    	 dialog.dismiss();

												  	                    	  Intent intent;
								  	                       	    	 if(item==1)
								  	                       	    		intent = new Intent(BaseFragmentActivity.this, V1GAImporter.class);
								  	                       	    	else if (Build.VERSION.SDK_INT >= 8 && (!app_preferences.getBoolean("override_native_capture", false))) {
								  	                       	    		Toast.makeText(getApplicationContext(), getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
								  	                       	    		intent = new Intent(BaseFragmentActivity.this, CaptureVideo3.class);
								  	                       	    	}
								  	                       	    	else
								  	                       	    		intent = new Intent(BaseFragmentActivity.this, CaptureVideo2.class);
								  	                       	    	
								  	                       	    	 startActivity(intent);
								  	                       	    }
								  	                       });
							  	            
								  	                       AlertDialog alert2 = builder2.create();
								  	                       try {
								  	                    	   if(!isFinishing())
								  	                    		   alert2.show();
								  	                       }
								  	                       catch(Exception e) {
								  	                    		   
								  	                       }
									
									  		 }
                    }
                            
							dialog.cancel();
		          }
		         });
		  				
				         // Preselects the last radio index, which starts at 0 and persists between
				         // calls.
				         builder2.setSingleChoiceItems(items2, selectedSelection, new DialogInterface.OnClickListener() {
				              
				              public void onClick(DialogInterface dialog, int item) {
										selectedSelection = item;
				                }
				     });
	
											// Replaces any earlier dialog in alert, so only the
											// latest one is dismissed in onDestroy.
											alert = builder2.create();
											try {
											    if(!this.isFinishing())
											    	alert.show();		
											}
											catch(Exception e) {
											   		
											}
					         
				}
				}
			} else
				Toast.makeText(getApplicationContext(),
						getString(R.string.unmount), Toast.LENGTH_LONG).show();
	}

	
	
	
	@Override
	public void onBackPressed() 
	{
  		
  		// Forces the soft keyboard hidden so it does not stay up over the next screen.
  		this.getWindow().setSoftInputMode(	WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
  		
  		
  		final String className = this.getLocalClassName();
  		Log.d("V1", this.getLocalClassName() + " back pressed / getFromDash="+this.getFromDash());
		if(className!=null && (className.contains("library.StoredActivity") || className.contains("library.LibraryActivity") || className.contains("library.LessonReviewActivity") || className.contains("library.LockerActivity") || className.contains("library.FeedActivity") || className.contains("library.StoreListActivity")  || className.contains("library.StudentsActivity") || className.contains("library.InboxActivity")     ) ) 
      	{	
			
			// The back path differs from Home: the Dashboard is started first and the kill
			// broadcast sent afterwards.
			if (!Dashboard.mainActivityIsOpen() && getFromDash()) {
				
				Log.d("V1", "base fragment on back killer");
				Intent intent = new Intent(this, Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				
				Intent mKillIntent = new Intent("kill");
				mKillIntent.setType("text/plain");
				sendBroadcast(mKillIntent);

			}
			else
				super.onBackPressed();
 
      	}
		else {
			super.onBackPressed();
		}

        // The slide-right transition applies on every path, including a plain back press.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
	}
	/**
	 * Calls the framework back handling directly, skipping the dashboard logic and transition of
	 * the override above.
	 */
	public void backy () {
		Log.d("V1", "backy");
		super.onBackPressed();
	}
	
	/**
	 * Pins the current orientation; any other reported value, such as undefined, leaves the
	 * requested orientation unchanged.
	 */
	protected void mLockScreenRotation() {
		//lock screen rotation to the current orientation
        switch (getResources().getConfiguration().orientation){
            case Configuration.ORIENTATION_PORTRAIT:
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                 break;
            case Configuration.ORIENTATION_LANDSCAPE:
                 setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                 break;
        }
    }

	/**
	 * Unspecified lets the system pick the orientation again, undoing mLockScreenRotation.
	 */
	protected void mUnLockScreenRotation() {
		//Set Screen Rotation back to UnFreeze
	       setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	  }
	
    /**
     * Walks depth-first, clearing each background's callback and then removing children; the loop
     * runs before removeAllViews because removing first would make the child count zero.
     */
    private void unbindDrawables(View view) {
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
   protected void onResume() {
	   // Registration happens once and is kept while paused, so activities lower in the stack
	   // still receive "kill" and finish.
	   super.onResume();
	   
	   if (mKillReceiver == null) {
           mKillReceiver = new KillReceiver();
           registerReceiver(mKillReceiver, IntentFilter.create("kill", "text/plain"));
       }
	   
	   if (adView != null) {
	       adView.resume();
	   }
   }

	/**
	 * Each cleanup step is independent: unregistering fails if onResume never registered, and the
	 * RootView lookup returns null when the layout has no such id; both exceptions are swallowed
	 * so the later steps still run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		
		//Stop receiving broadcasts
        try {
        	unregisterReceiver(mKillReceiver);
        }
        catch(Exception e) {
        	
        }
		
		try {
			unbindDrawables(findViewById(R.id.RootView));
		}
		catch (Exception e) {
			
		}
		
		if (alert!=null && alert.isShowing()) {
			alert.dismiss();
		}
		
		// The ad view's children are removed before destroy, releasing the views added in
		// bannerLayoutUpdate.
		if (adView!=null) {
			adView.removeAllViews();
			adView.destroy();
		}

		Log.d("V1", this.getLocalClassName() + " on destroy / getFromDash="+this.getFromDash());
		// Only asks the runtime to collect; it does not wait for or guarantee a collection.
		System.gc();

	}
	
	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	/**
	 * Any delivered broadcast matching the "kill" action with type text/plain finishes the owning
	 * activity; the intent contents are not read.
	 */
	private final class KillReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
               finish();        
        }
	}

}
