/*
 * Shows one bundled HTML help page in a full-screen WebView, chosen by the "index" integer in the
 * launching intent. onCreate builds a zoomable, JavaScript-enabled WebView and picks an asset
 * subfolder for the device language. It then maps the index to a file name through one of three
 * tables: one for pro builds, and two for other builds, chosen by the application's non-market
 * code. Analytics sessions open in onStart and close in onStop, and finish plus
 * onDetachedFromWindow tear the WebView down when the screen goes away.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.InputStream;
import java.util.Locale;

		public class Help_Item extends BaseActivity_Plain{

		/**
		 * Created in onCreate and used as the whole content view; set to null once destroyed in
		 * onDetachedFromWindow.
		 */
		WebView webview;
		private V1GolfLib application;
		

		@Override
	    public void onCreate(Bundle savedInstanceState) {
	       
	    	// The theme is applied before super.onCreate and setContentView so the new window uses
	    	// it; packages listed in Consts.appsWithCutomTheme keep their own theme.
	    	if (android.os.Build.VERSION.SDK_INT >= 11 && !(Consts.appsWithCutomTheme.contains(getPackageName())))
	    	    setTheme(android.R.style.Theme_Holo);
	
			super.onCreate(savedInstanceState);

			FlurryAgent.onPageView();

			application = (V1GolfLib)getApplication();

	        webview = new WebView(this);
	        WebSettings ws = webview.getSettings();
	        ws.setBuiltInZoomControls(true);
	        ws.setSupportZoom(true);
	        ws.setJavaScriptEnabled(true); 
	        ws.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	        setContentView(webview);
	        
	        Bundle bundle = getIntent().getExtras();
	        // An extras bundle without an "index" entry reads as 0, so the first page of the
	        // chosen table is shown.
	        int index =  bundle.getInt("index");
	    	Log.d("V1", "index="+index);
	    	
	    	// Only the two-letter language code is kept, lower-cased; for example, a French device
	    	// gives "fr".
	    	String myLocale = Locale.getDefault().getLanguage().substring(0,2).toLowerCase();
	    	String myLocale_Helper = "";
	    	
	    	// Pro builds always read help from the asset root, whatever the device language.
	    	if(Utils.isProApp(this)){
	    		myLocale_Helper = "";
	    	}else{
		    	if (myLocale.equals("en"))
		    		myLocale_Helper = "";
		    	else
		    		myLocale_Helper = myLocale+"/";
		    	
		        // Fall back to the default assets when no localized help exists
		        InputStream is;
		    	// Only faq.html is probed, and the stream is closed at once because only its
		    	// existence matters; if it opens, that folder is used for every page, and if not,
		    	// e.g. a missing "de/faq.html", the root pages are used.
		    	try {
		    		AssetManager assetMgr = this.getResources().getAssets();
					is = assetMgr.open(myLocale_Helper+"faq.html");
					is.close();
		    	} catch (Exception e) {
					e.printStackTrace();
					myLocale_Helper = "";
				}
	        }
	    	
	    	Log.d("V1", "locale="+myLocale_Helper);
	    	
	    	if(Utils.isProApp(this)){
	    		// Pro table: indexes 0 to 9 each name one page; any other index matches no case
	    		// and leaves the WebView empty.
	    		switch(index){
		          case(0): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"start.html");
		                  break;
		          case(1): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"students.html");
		                  break;
		          case(2): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"inbox.html");
		                  break;
		          case(3): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"analysis.html");
	              	  break;
		          case(4): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"draw.html");
		              break;   
		          case(5): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"lessons.html");
		              break;
		          case(6): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"wrapup.html");
		              break;
		          case(7): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"capture.html");
                      break;
		          case(8): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"library.html");
		              break;
		          case(9): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"sony.html");
	                  break;
		     
	    		}
	    	}else
	    	{
	    		// Any non-market code other than 2 uses the 16-entry table, while 2 uses a
	    		// 13-entry table that opens with faq_nook.html and has no capture, settings or
	    		// sony page, so one index can mean different files, e.g. index 3 is capture.html
	    		// here but import.html below.
	    		if (application.getNonMarketCode() != 2)
				{
					switch(index){
					  case(0): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"faq.html");
							  break;
					  case(1): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"locker.html");
							  break;
					  case(2): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"library.html");
							  break;
					  case(3): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"capture.html");
						  	  break;
					  case(4): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"import.html");
						  	  break;
					  case(5): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"trim.html");
						  	  break;
					  case(6): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"stored.html");
					      break;
					  case(7): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"upload.html");
					      break;
					  case(8): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"analysis.html");
					      break;  
					  case(9): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"draw.html");
					      break;   
					  case(10):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"compare.html");
					      break; 
					  case(11):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"settings.html");
					      break; 
					  case(12):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"notify.html");
					      break; 
					  case(13):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"facebook.html");
					      break; 
					  case(14):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"sony.html");
		                  break;
		              case(15):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"live_folder.html");
		                  break;
					 
					}
		    	}else{
					switch(index){
					  case(0): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"faq_nook.html");
							  break;
					  case(1): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"locker.html");
							  break;
					  case(2): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"library.html");
							  break;
					  case(3): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"import.html");
						  	  break;
					  case(4): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"trim.html");
						  	  break;
					  case(5): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"stored.html");
					      break;
					  case(6): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"upload.html");
					      break;
					  case(7): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"analysis.html");
					      break;   
					  case(8): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"draw.html");
				          break;  
					  case(9): webview.loadUrl("file:///android_asset/"+myLocale_Helper+"compare.html");
				          break;       
				      case(10):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"notify.html");
				          break;
				      case(11):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"facebook.html");
				          break;
				      case(12):webview.loadUrl("file:///android_asset/"+myLocale_Helper+"live_folder.html");
				          break;
					  
					}
		    	}
	    	}

			// On API 11 and later the action bar gets the logo, the up affordance and the help
			// title; a null action bar skips this.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				ActionBar myActionBar = getActionBar();
				if (myActionBar != null) {
					myActionBar.setDisplayUseLogoEnabled(true);
					myActionBar.setDisplayHomeAsUpEnabled(true);
					myActionBar.setTitle(getString(R.string.help));
				}
			}
	    }
		
		@Override
		public void onStart() 
		{
			super.onStart();
			// Paired with onEndSession in onStop, so each session covers the time the screen is
			// started.
			FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
		}
		
		@Override
		public void onStop() 
		{
		   	super.onStop();
		    FlurryAgent.onEndSession(this);
		}
		
		@Override
		public void finish() 
		{
			// All views are stripped from the window's decor before finishing, taking the WebView
			// out of the view tree first.
			ViewGroup view = (ViewGroup) getWindow().getDecorView();
		    view.removeAllViews();
		    super.finish();
		}
		
		@Override
		public void  onDetachedFromWindow () 
		{
			super.onDetachedFromWindow();
			setVisible(false);
			// The WebView is destroyed once here; clearing the field makes the null check skip
			// destroy on any later detach.
			if (webview != null) 
				{
					webview.destroy();
					webview = null;
				}
		}
		

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }

	    @Override
	    public boolean onSearchRequested() {
	        // Disable search requests
	        return false;
	    }
	}
