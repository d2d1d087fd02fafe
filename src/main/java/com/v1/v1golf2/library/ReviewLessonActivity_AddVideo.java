/*
 * Hosts the add-video screen with the action bar hidden, and builds its title from either a search
 * intent or a status name. The status name is taken from saved state or intent extras. When the
 * fragment reports a batch of chosen videos through OnAddedListener, the four parallel lists are
 * packed into the activity's result intent. Flurry sessions bracket onStart and onStop, and Back
 * plays a slide-out animation.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.ArrayList;

public class ReviewLessonActivity_AddVideo extends BaseFragmentActivity implements ReviewLessonFragment_AddVideo.OnAddedListener {
	/**
	 * Holds the search text from a SEARCH intent, or the marker "-78" otherwise; the marker
	 * selects the non-search title branch.
	 */
	String query;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The theme is set after super.onCreate but before setContentView, so the layout is
		// inflated with it.
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			setTheme(android.R.style.Theme_Holo);
	        final ActionBar actionBar = getActionBar();
	        if (actionBar != null) {
	        	actionBar.hide();
	        }
        }
		
		setContentView(R.layout.reviewlesson_activity_addvideo);
        
        Intent intent = getIntent();
        if ("android.intent.action.SEARCH".equals(intent.getAction())) {
        	query = intent.getStringExtra("query");
        } else {
        	query = "-78";
        }
        
        String displayName = null;
		
		// The name is looked up first in saved state and then in the starting intent's extras, and
		// it may remain null.
		if (query.equals("-78")) {
	        if (savedInstanceState != null) {
	        	displayName = (String) savedInstanceState.getSerializable("StatusIDName");
	        }

	        // Otherwise take the name from the starting intent
	        if (displayName == null) {
	        	final Bundle extras = getIntent().getExtras();
	        	if (extras != null) {
	        		displayName = extras.getString("StatusIDName");
	        	}
	        }
		
			// Set the title
	        TextView myTitle = (TextView) findViewById(R.id.title_text);
			
	        // On API 11 and later the custom top bar is hidden and no title is shown, so the name
	        // only reaches loader. Older devices append it to the layout's title text.
	        if (android.os.Build.VERSION.SDK_INT >= 11) {
	        	findViewById(R.id.top_menu).setVisibility(View.GONE);
		        final ActionBar actionBar = getActionBar();
		        if (actionBar != null) {
		        	actionBar.setDisplayShowTitleEnabled(false);
		        }
	        } else {
	        	myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + displayName);
	        }
		} else { // Was for a search
			// Set the title
	        TextView myTitle = (TextView) findViewById(R.id.title_text);
			
	        if (android.os.Build.VERSION.SDK_INT >= 11) {
	        	findViewById(R.id.top_menu).setVisibility(View.GONE);
		        final ActionBar actionBar = getActionBar();
		        if (actionBar != null) {
		        	actionBar.setDisplayShowTitleEnabled(false);
		        	
		        	// The search label is only assigned when an action bar exists; on older
		        	// devices displayName stays null when passed to loader.
		        	displayName = getString(R.string.search);
		        }
	        } else {
	        	myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.search));
	        }
		}
		
		// The name that was chosen, possibly null, is passed to loader.
		loader(displayName);
	}
	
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
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
	}
	
	/**
	 * The single-item callback is ignored; only the batch form sets a result.
	 */
	@Override
	public void onAdded(String Title, String Date, String URL, String Thumb) {
	}

	/**
	 * The lists are index-aligned per video. The result is set with RESULT_CANCELED but still
	 * carries them, and the activity is not finished here, so the caller receives it when the user
	 * leaves.
	 */
	@Override
	public void onAdded(ArrayList<String> titles, ArrayList<String> dates, ArrayList<String> urls, ArrayList<String> thumbs) {
		Intent newIntent = new Intent();
		newIntent.putStringArrayListExtra("titles", titles);
		newIntent.putStringArrayListExtra("dates", dates);
		newIntent.putStringArrayListExtra("urls", urls);
		newIntent.putStringArrayListExtra("thumbs", thumbs);
	    setResult(RESULT_CANCELED, newIntent);
	}
}
