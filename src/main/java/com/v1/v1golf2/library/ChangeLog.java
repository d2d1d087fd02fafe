/*
 * Shows the bundled change.html asset in a full-screen black WebView, with JavaScript on and pinch
 * zoom allowed but no zoom buttons. Under a Holo theme, unless the package is listed in
 * Consts.appsWithCutomTheme, the action bar's home icon returns to Dashboard. Flurry sessions open
 * in onStart and close in onStop, and the back key simply finishes the activity.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;

public class ChangeLog extends BaseActivity_Plain {

	@Override
	public void onCreate(Bundle savedInstanceState) {

        // The theme and action bar setup run before super.onCreate so the chosen theme is in force
        // when the window is built; below API 11 neither step runs.
        if (Build.VERSION.SDK_INT >= 11) {
            // Check which theme is being used to render this activity
            if(!Consts.appsWithCutomTheme.contains(getPackageName())){
                setTheme(android.R.style.Theme_Holo);
            }

            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }

		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();

		WebView webview = new WebView(this);
		webview.setBackgroundColor(Color.BLACK);
		webview.setHorizontalScrollBarEnabled(false);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		WebSettings webSettings = webview.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setSupportZoom(true);

		setContentView(webview);
		webview.loadUrl("file:///android_asset/change.html");

	}

	/**
	 * Home reuses an existing Dashboard through CLEAR_TOP with SINGLE_TOP rather than stacking a
	 * new one; every item, handled or not, reports true.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				Intent intent = new Intent(this, Dashboard.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
		}
		return true;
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean pass = false;
		// Back finishes and then defers to the default handling; other keys return false without
		// reaching the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			pass = true;
			this.finish();
			return super.onKeyDown(keyCode, event);
		}
		return pass;
	}

	@Override
	public boolean onSearchRequested() {
		return false;
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }
}
