/*
 * Shows the pro booking page in a full-screen WebView for the academy and account stored in
 * preferences, with zoom and JavaScript on. A WebViewClient keeps the booking host's https pages
 * in the view and hands any other link to an external viewer. A JavaScriptHandler is exposed to
 * the page under the name Android. The action bar gets an Up button titled with the booking
 * string, and Up behaves like Back.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.flurry.android.FlurryAgent;

public class Bookings_Pro extends BaseActivity_Plain {
    SharedPreferences app_preferences;
    String Login_String2 = "0", ProAcademy = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //for themes
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // The theme is set before super.onCreate so that it is in place when the window and
            // action bar are created.
            if(!Consts.appsWithCutomTheme.contains(getPackageName())){
                this.setTheme(android.R.style.Theme_Holo);
            }
        }

        super.onCreate(savedInstanceState);

        FlurryAgent.onPageView();

        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Missing preferences give account "0" and an empty academy, and these still go into the
        // page request.
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        ProAcademy = app_preferences.getString("V1Pro_AcademyID","");

        // Create WebView
        WebView webview = new WebView(this);
        WebSettings websettings = webview.getSettings();
        websettings.setBuiltInZoomControls(true);
        websettings.setSupportZoom(true);
        setContentView(webview);

        webview.getSettings().setJavaScriptEnabled(true);
        webview.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Only the booking site's own pages reach the page's JavaScript bridge; other links
                // open in the browser.
                Uri uri = Uri.parse(url);
                // Both scheme and host must match: an http link to the same host, or an https link
                // to any other host, opens outside.
                if (!"https".equals(uri.getScheme()) || !"www.swingcoach.example".equals(uri.getHost())) {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    return true;
                }
                view.loadUrl(url);
                return false;
            }
        });
        // Registered before the first load, so the page's scripts find the Android object on the
        // first page.
        webview.addJavascriptInterface(new JavaScriptHandler(this), "Android");
        webview.loadUrl("https://www.swingcoach.example/scripts/booking_view_pro.asp?AcademyID=" + ProAcademy + "&AccountID=" + Login_String2);

        /* Action Bar */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            final ActionBar actionBar = getActionBar();
            if (actionBar != null){
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(getString(R.string.booking));
            } else {
                Log.d("V1","action bar is null");
            }
        }
    }

    public class JavaScriptHandler {
        Context mContext;
        // instantiate the JavaScript interface and give it access to the activity context (mContext)

        public JavaScriptHandler(Context context) {
            mContext = context;
        }

        // Called from the web page; logs the result
        @JavascriptInterface
        public void returnResult(String fname, String lname, String email){
            // The three values are only written to the verbose log; nothing else is done with
            // them.
            Log.v("V1","result received  " + fname);
            Log.v("V1","result received  " + lname);
            Log.v("V1","result received  " + email);
        }
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // Up runs the same path as the Back key.
                onBackPressed();
                break;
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

    /**
     * Returning false blocks the search UI on this screen.
     */
    public boolean onSearchRequested() {
        return false;
    }
}
