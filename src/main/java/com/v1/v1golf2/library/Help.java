/*
 * Lists help topics and opens the chosen one in Help_Item, while tracking analytics sessions and
 * showing the Intercom launcher to logged-in users. Which topic array is shown depends on the
 * application's non-market code and on whether this is the pro app.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import io.intercom.android.sdk.Intercom;

public class Help extends BaseListActivity_Plain{

	private V1GolfLib application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The Holo theme is applied on API 11 and above unless the package is in
		// Consts.appsWithCutomTheme; it has to be set before super.onCreate builds the views.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			if(!Consts.appsWithCutomTheme.contains(this.getPackageName())){
				setTheme(android.R.style.Theme_Holo);
			}
		}
		super.onCreate(savedInstanceState);
		
		
		FlurryAgent.onPageView();
        SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		String Login_String = app_preferences.getString("LoggedInUser", "0");
		String Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        // A stored user under either key, other than the "0" default, counts as logged in; the
        // launcher is hidden again in onDestroy.
        if(!Login_String.equals("0") || !Login_String2.equals("0")){
			Intercom.client().setLauncherVisibility(Intercom.Visibility.VISIBLE);
			
        }
		
		application = (V1GolfLib) getApplication();
    	String []mStrings;
    	// Code 2 selects help_topics_nook; any other code picks help_topics_v1pro or help_topics,
    	// depending on Utils.isProApp.
    	if(application.getNonMarketCode()!= 2){
    		if(Utils.isProApp(this)){
    			mStrings = getResources().getStringArray(R.array.help_topics_v1pro);
    		}
    		else{
    			mStrings = getResources().getStringArray(R.array.help_topics);
    		}
    	}
    	else{
    		mStrings = getResources().getStringArray(R.array.help_topics_nook);
    	}
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, mStrings));

		getListView().setTextFilterEnabled(true);
		setContentView(R.layout.help);

		

        // getActionBar is available from API 11, and its result can be null, so both are checked.
        if (Build.VERSION.SDK_INT >= 11) { 
        	   ActionBar ab = getActionBar();
        	   if(ab != null){
	        	   ab.setDisplayUseLogoEnabled(true);
	        	   ab.setDisplayHomeAsUpEnabled(true); 
	        	   ab.setTitle(getString(R.string.help));    		 
        	   }
        }     

	}
	@Override
    public void onStart() {
            super.onStart();
            // Analytics session start and end are paired with onStart and onStop.
            FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
	  @Override
      public void onStop() {
              super.onStop();
              FlurryAgent.onEndSession(this);
      }

	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent in = new Intent(Help.this, Help_Item.class);
		// The clicked list position is passed as the "index" extra.
		in.putExtra("index",  position);
		startActivity(in);
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false keeps the search key from launching a search on this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intercom.client().setLauncherVisibility(Intercom.Visibility.GONE);

	}
}
