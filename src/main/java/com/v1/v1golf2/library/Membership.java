/*
 * Shows a membership web page for the academy and account passed as intent extras, with a close
 * button, and reports page views and sessions to Flurry. The WTD extra picks which of three pages
 * loads; without extras the activity finishes at once.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;

public class Membership extends Activity
{
	String AccountID;
	String AcademyID; 
	String SwingID;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	// retrieve the selected id
	  Bundle extras = getIntent().getExtras();

	  if (extras != null) {
	     // A missing WTD key reads as 0; values 0, 1 and 2 each load a different page with
	     // AcademyID and AccountID as query parameters, and any other value loads no page.
	     int WTD = extras.getInt("WTD");
	     AcademyID = extras.getString("AcademyID");
	     AccountID = extras.getString("AccountID");
	     SwingID = extras.getString("SwingID");

  		RelativeLayout myLayout = new RelativeLayout(this);
		RelativeLayout.LayoutParams params = 
		new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		myLayout.setLayoutParams(params);

		// resize the layout when the soft keyboard is shown
		this.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); 
		
	    FlurryAgent.onPageView();

		setContentView(R.layout.instructor_profile);

		// get the view
		WebView webview = (WebView) findViewById(R.id.webview);
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);

		// enable javascript
		webview.getSettings().setJavaScriptEnabled(true);

		if (WTD==0) {
            webview.loadUrl("https://www.golf-academy.example/academy/include/membership/create_customer.asp?AcademyID="+
                      AcademyID+"&AccountID="+AccountID);
		} else if (WTD==1) {
            webview.loadUrl("https://www.golf-academy.example/academy/include/membership/?AcademyID="+
                      AcademyID+"&AccountID="+AccountID);
		} else if (WTD==2) {
            webview.loadUrl("https://www.golf-academy.example/academy/include/membership/update.asp?AcademyID="+
                      AcademyID+"&AccountID="+AccountID);
		}

		// Links followed inside the page load in this same WebView, not in an external browser.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false; // then it is not handled by default action
			}
		});

		// assign id of 1 for help html
		webview.setId(1);

 		Button close = (Button) findViewById(R.id.helpButton);
 		close.setText(getString(R.string.close));
 		// After lookup, the button and the web view get fixed ids 2 and 1 in place of their layout
 		// ids.
 		close.setId(2);
 		close.setOnClickListener(new View.OnClickListener() {

 			@Override
			public void onClick(View viewParam) {
              Membership.this.finish();
			}
		});

	  } else {
			finish();
	  }
	}
	

	@Override  
    public void onStart()  
    {  
        super.onStart();  
        // Each onStart opens an analytics session that the matching onStop ends.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));  
    }  
      
    @Override  
    public void onStop()  
    {  
        super.onStop();  
        FlurryAgent.onEndSession(this);  
    }
	   
	  // Manage Key Events
	  @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back finishes the activity and then passes the event to the superclass; every other key
	    // returns false, so it is reported as not handled.
	    boolean result = false;

	    switch (keyCode) {
	    // handle backkey here
	    case KeyEvent.KEYCODE_BACK:
        	finish();          
            result = super.onKeyDown(keyCode, event);
	            break;                        
	        default:
	            break;
	        }
	        return result;
	    }

	// check screen orientation
	@Override 
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

}
