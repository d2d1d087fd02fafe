/*
 * Hosts the swing preview screen for both the Stored and Locker sources. onCreate reads the parent
 * list's settings (swing, academy, source, selected position, sort, status, query) from saved
 * state or intent extras, sets the theme and title, and adds a PreviewFragment to the preview
 * container if none is there yet. Back presses close a visible comments or audio-capture fragment
 * first and otherwise finish with a slide animation. On restore on a large landscape screen, it
 * passes the same settings to the matching detail activity and finishes itself. The Flurry session
 * spans onStart to onStop.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

public class PreviewActivity extends BaseFragmentActivity {

	/**
	 * Saved-state key for the pager page; onCreate reads it with a default of 0 when the key is
	 * absent.
	 */
	private final static String CURRENT_VIEWPAPER_ITEM_TAG = "currentViewPagerItemTag";
	
	ProgressBar mProgressBar;
	 
	PreviewPagerFragment pagerFragment;
	
	String SwingID = null;
	String Academy = null; 
    String FromWhere = null;
    Integer ViewFeeder = null;
    Integer parentSelectedPosition = null;
    String parentOrganizeKeyName = null;
    /**
     * Static, so the value is shared by every instance of this activity, and the latest onCreate
     * overwrites it for all of them.
     */
    static Integer parentOrganizedID = null;
    Integer parentStoredSort = null;
    Integer parentLockerSort = null;
    String parentKeyStatus = null;
    String parentKeyStatusName = null;
    String parentLockerQuery = null;
    // This activity handles both the preview from the Stored tab
    	// and from the Locker tab


	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holo is applied only on API 11 and up, and only for packages not listed in
		// Consts.appsWithCutomTheme; it is set before setContentView so the inflated layout uses
		// it.
		if (Build.VERSION.SDK_INT >= 11) {
			if(!Consts.appsWithCutomTheme.contains(this.getPackageName())) {
				setTheme(android.R.style.Theme_Holo);
			}

		}
		setContentView(R.layout.preview_fragment);
		
		mProgressBar = (ProgressBar)findViewById(R.id.preview_frag_progressbar);
			  
		// Get the selected SwingID from the saved state or the intent
    	SwingID = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("SwingID");
    	if (SwingID == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    SwingID = (extras == null) ? null : extras.getString("SwingID");
    	}
    	Academy = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("AcademyID");
    	if (Academy == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    Academy = (extras == null) ? null : extras.getString("AcademyID");
    	}
    	ViewFeeder = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("ViewFeeder");
    	if (ViewFeeder == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    ViewFeeder = (extras == null) ? null : extras.getInt("ViewFeeder");
    	}
    	FromWhere = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("From");
    	if (FromWhere == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    FromWhere = (extras == null) ? null : extras.getString("From");
    	}
    	parentSelectedPosition = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("parentSelectedPosition");
    	if (parentSelectedPosition == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentSelectedPosition = (extras == null) ? null : extras.getInt("parentSelectedPosition");
    	}
    	parentOrganizeKeyName = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("parentOrganizedKeyName");
    	if (parentOrganizeKeyName == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentOrganizeKeyName = (extras == null) ? null : extras.getString("parentOrganizedKeyName");
    	}
    	parentOrganizedID = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("parentOrganizedID");
    	if (parentOrganizedID == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentOrganizedID = (extras == null) ? null : extras.getInt("parentOrganizedID");
    	}
    	parentKeyStatus = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("parentKeyStatus");
    	if (parentKeyStatus == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentKeyStatus = (extras == null) ? null : extras.getString("parentKeyStatus");
    	}
    	parentKeyStatusName = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("parentKeyStatusName");
    	if (parentKeyStatusName == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentKeyStatusName = (extras == null) ? null : extras.getString("parentKeyStatusName");
    	}
    	parentStoredSort = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("parentStoredSort");
    	if (parentStoredSort == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentStoredSort = (extras == null) ? null : extras.getInt("parentStoredSort");
    	}
    	parentLockerSort = (savedInstanceState == null) ? null : (Integer) savedInstanceState.getSerializable("parentLockerSort");
    	if (parentLockerSort == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentLockerSort = (extras == null) ? null : extras.getInt("parentLockerSort");
    	}
    	parentLockerQuery = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("parentLockerQuery");
    	if (parentLockerQuery == null) {
    	    Bundle extras = getIntent().getExtras(); 
    	    parentLockerQuery = (extras == null) ? null : extras.getString("parentLockerQuery");
    	}
    	// Stays 0 on a fresh start, or when the saved state has no pager position.
    	int savedPagerPosition = 0;
    	if(savedInstanceState != null) {
    		savedPagerPosition = savedInstanceState.getInt(CURRENT_VIEWPAPER_ITEM_TAG);
    	}
		
		TextView myTitle = (TextView) findViewById(R.id.title_text);
		// The title text is set only below API 11, and both branches set the same text.
		if (android.os.Build.VERSION.SDK_INT < 11) { 
			if (Utils.isProApp(this)) {
				myTitle.setText(myTitle.getText());
			} else {
				myTitle.setText(myTitle.getText());
			}   
		}
					
		// The Stored and Locker sources both get the same preview title.
		if (FromWhere != null && FromWhere.equals("Stored")){
			loader(getString(R.string.preview));
		} else {	
			loader(getString(R.string.preview));
		}
				


		// After recreation the FragmentManager has already restored the earlier fragment, so this
		// check keeps a second PreviewFragment from being stacked on top.
		android.support.v4.app.Fragment f = getSupportFragmentManager().findFragmentById(R.id.preview_fragment);

	    // If no preview fragment is showing yet
		if(f == null || !(f instanceof PreviewFragment) ) {
			PreviewFragment pagerFragment = new PreviewFragment();
			switchContent(pagerFragment, "pagerFragment");	
		}
	}
	
	public String getFromWhere() {
		return FromWhere;
	}
	
	/*
     * Add the given fragment to the preview container and the back stack
     */
    
    public void switchContent(android.support.v4.app.Fragment fragment, String tag) {
    	
    	// A null fragment is ignored. add (not replace) keeps any earlier fragment underneath, and
    	// the back-stack entry lets the transaction be popped.
    	if (fragment != null) {
    		Log.d("V1","in here 4");
         	FragmentManager manager = this.getSupportFragmentManager();
         	FragmentTransaction ft = manager.beginTransaction();     	
    		ft.add(R.id.preview_fragment, fragment, tag);
        	ft.addToBackStack(null);	
        	ft.commit();
    	}
    }
    
   
    @Override
    public void onBackPressed() {
        android.support.v4.app.Fragment preview = (android.support.v4.app.Fragment) getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
        FragmentManager fm = getSupportFragmentManager();
   		FragmentTransaction ft2 = fm.beginTransaction();      

		// Only a visible CaptureAudioFragment or PreviewFragment_Comments is removed here, in its
		// own transaction. In every other case, including a PreviewFragment on top, the whole
		// activity finishes and plays the slide-right exit animation.
		if(preview != null && preview instanceof CaptureAudioFragment && preview.isVisible()) {
	        ft2.remove(preview);
	        ft2.commit();
        } else if (preview != null && preview instanceof PreviewFragment_Comments && preview.isVisible()) {
	        ft2.remove(preview);
	        ft2.commit();
        } else {
        	finish();
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// On a tablet in landscape mode, switch back to the detail activity
		Resources res = (getResources());
		// These resource booleans vary by screen-size qualifier, so together with the current
		// orientation they decide whether the preview should give way to a detail activity.
		boolean isSW600dp = (getResources().getBoolean(R.bool.isSW600dp));
		boolean isXlarge = (getResources().getBoolean(R.bool.isXLarge));
	    Configuration config = getResources().getConfiguration();
	    boolean isLandscape = false;
	    if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	isLandscape = true;
	    }
		// Example: a 600dp tablet rotated to landscape with FromWhere "Stored" opens
		// StoredDetailActivity with Organize, SwingID, AcademyID and selectedPosition, adding
		// OrganizeName only when it is set. Any other FromWhere goes to LockerDetailActivity with
		// StatusID instead. Both paths finish this activity so it does not stay underneath.
		if ( (isSW600dp || isXlarge) &&  isLandscape ) {
			Intent i;
			if (FromWhere != null && FromWhere.equals("Stored")){
	        	i = new Intent(getApplicationContext(),StoredDetailActivity.class);
	        	Log.d("V1","asdf");
				i.putExtra("Organize",parentOrganizedID);
	        	if(parentOrganizeKeyName != null)
	        		i.putExtra("OrganizeName",parentOrganizeKeyName);
	        	i.putExtra("SwingID",SwingID);
	        	i.putExtra("AcademyID",Academy);
	        	i.putExtra("selectedPosition",parentSelectedPosition);
	        	startActivity(i);
	        	finish();
			} else {
				i = new Intent(getApplicationContext(),LockerDetailActivity.class);
				i.putExtra("StatusID",parentKeyStatus);
				if(parentKeyStatusName != null)
					i.putExtra("StatusIDName",parentKeyStatusName);
				
	        	i.putExtra("SwingID",SwingID);
	        	i.putExtra("AcademyID",Academy);
	        	i.putExtra("selectedPosition",parentSelectedPosition);
	        	startActivity(i);
	        	finish();
			}
		}
	}
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The page is written only when the pager fragment exists and its pager has been created.
    	// getCurrentPosition returns null before that, and then the key is left out.
    	if(pagerFragment != null) {
    		Integer curPos = pagerFragment.getCurrentPosition();
    		if(curPos != null) {
    			outState.putInt(CURRENT_VIEWPAPER_ITEM_TAG, curPos);
    		}
    	}
    }
     
    

	@Override
	public void onStart() {
		super.onStart();
		// The session is opened here and closed in onStop, so each visible period of the activity
		// is reported as one session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

}
