/*
 * Shows the drills screen. onCreate picks the theme, loads the layout, reads login and paid state
 * from the default preferences, and builds the title, then calls loader and bannerLayoutUpdate. A
 * Flurry session starts in onStart and ends in onStop.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class DrillsActivity extends BaseFragmentActivity
{
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;

    /**
     * Static, so each onCreate overwrites the values for every instance and for other classes in
     * the package. "0" is used when no user is stored.
     */
    static String Login_String = "0";
    static String Login_String2 = "0";
    
	Boolean paidFlag;
	
	String myDirectory = "";
	
	String currentSwingID = "";
	String currentStatusID = "";

	FragmentManager fm;
	
    private V1GolfLib application;
    
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Holo is applied only on API 11 and above, and only for packages not listed in
		// Consts.appsWithCutomTheme. It is set before setContentView, so the layout inflates with
		// it.
		if(Build.VERSION.SDK_INT >= 11  && (!Consts.appsWithCutomTheme.contains(getPackageName())))
		{
			setTheme(android.R.style.Theme_Holo);
		}
		
		application = (V1GolfLib) getApplication();
	    
    	myDirectory = application.getStorageDirectory();
    	
		setContentView(R.layout.drill_fragment);
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();

		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        
		// PaidFlag reads as true when it was never stored.
		paidFlag = app_preferences.getBoolean("PaidFlag", true);

		TextView myTitle = (TextView) findViewById(R.id.title_text);

		// Example: if title_text shows "V1", the title becomes "V1" followed by space_dash and
		// drills. On API 11 and above it goes to the action bar and top_menu is hidden; below that
		// it replaces the TextView's text.
		if(Build.VERSION.SDK_INT >= 11)
		{
			findViewById(R.id.top_menu).setVisibility(View.GONE);
			ActionBar actionBar = getActionBar();
			if (actionBar != null) 
			{
	            actionBar.setTitle(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.drills));
	        }
		}
		else
		{
			myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.drills));
		}

		loader("");
		
	    bannerLayoutUpdate();
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 * 
	 * When the activity begins, start a flurry session.
	 */
	@Override
    public void onStart()
    {
        super.onStart();

        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

	@Override
	public void onResume()
	{
	    Log.d("V1", "Drills Activity OnResume");
		super.onResume();

	}
}
