/*
 * Shows a bundled HTML help page in a WebView, reusing the instructor_profile layout with its
 * button relabelled Close. Close or Back finishes the activity, and onStart/onStop bracket a
 * Flurry session.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

public class Tools_Help extends Activity {
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		myLayout.setLayoutParams(layoutParam);

		
		FlurryAgent.onPageView();
		
       	setContentView(R.layout.instructor_profile);
        	
       	WebView webview = (WebView) findViewById(R.id.webview);
       	webview.setVerticalScrollBarEnabled(true);
       	webview.setHorizontalScrollBarEnabled(true);
       	// Loads tools_help.html from the app's assets folder.
       	webview.loadUrl("file:///android_asset/tools_help.html");
       	// After the setId calls here and below, the web view and button answer to ids 1 and 2
       	// instead of their layout ids.
       	webview.setId(1);
        
       	Button close = (Button) findViewById(R.id.helpButton);
       	close.setText(getString(R.string.close));
       	close.setId(2);
       	close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View viewParam) {
				finish();
			}
		});


	}
	
	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(this, this.getString(R.string.flurry_id));
		
	}

	@Override
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Only Back is handled; other keys return false without reaching the superclass.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent evt)
    {
    	boolean returnVal = false;
    	
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
			finish();
			returnVal = super.onKeyDown(keyCode, evt);
        }
        return returnVal;
    }

	/**
	 * Only passes the change to the superclass; the page is not reloaded here.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


}
