package com.v1.v1golf2.library;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

/**
 * Shows the bundled about.html page in a full-window WebView with a black background, and reports
 * a page view to Flurry.
 */
public class About extends BaseActivity_Plain {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FlurryAgent.onPageView();

		WebView webview = new WebView(this);
		webview.setBackgroundColor(0xff000000);

		// Get settings
		WebSettings websettings = webview.getSettings();

		// These 2 settings allow pinch to zoom!
		websettings.setBuiltInZoomControls(true);
		websettings.setSupportZoom(true);

		// Set the activities view to the WebView
		this.setContentView(webview);

		// Load the page from the assets folder (file:///android_asset/ prefix)
		webview.loadUrl("file:///android_asset/about.html");
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// The Flurry session opens in onStart and closes in onStop, so each visible period of this
		// screen counts as one session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	public boolean onSearchRequested() {
	     // Returning false stops the search UI from opening on this screen.
	     return false;
	}

}
