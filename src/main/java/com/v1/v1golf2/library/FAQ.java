package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

/*
 * This class is used for the FAQ viewer.  It doesn't do anything other than view a local webpage.
 */
public class FAQ extends BaseActivity_Plain
{
	private V1GolfLib application;
	
	/**
	 * Creates the FAQ form
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate so it takes effect. The action bar is
		// null-checked because it may not exist this early.
		if(Build.VERSION.SDK_INT >= 11)
		{
			if(!Consts.appsWithCutomTheme.contains(getPackageName()))
			{
				setTheme(android.R.style.Theme_Holo);
			}
			
			ActionBar actionBar = getActionBar();
			if(actionBar != null) 
			{
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
	        }
		}
		super.onCreate(savedInstanceState);

		FlurryAgent.onPageView();

        application = (V1GolfLib) getApplication();
		// Create the view
		final WebView webview = new WebView(this);

		webview.setBackgroundColor(Color.BLACK);

		final WebSettings websettings = webview.getSettings();

		websettings.setBuiltInZoomControls(true);
		websettings.setSupportZoom(true);
		// JavaScript is enabled for the bundled HTML page, which is the only content loaded.
		websettings.setJavaScriptEnabled(true);

		setContentView(webview);
		
		// A non-market code of 2 loads faq_nook.html; every other value loads faq.html.
		if(application.getNonMarketCode() !=2 )
		{
			webview.loadUrl("file:///android_asset/faq.html");
		}
		else
		{
			webview.loadUrl("file:///android_asset/faq_nook.html");
		}
	}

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
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onSearchRequested()
	{
		// Returning false ignores the search key in this screen.
		return false;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 
	 * This is used to detect when the back button is pushed. If the back button is pushed, finish() the activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Keys other than back return false, so they are reported as unhandled.
		boolean result = false;
		
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();

			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}
}
