/*
 * Shows the comment thread for one swing in a WebView. newInstance stores the SwingID in the
 * arguments. onCreateView reads it, builds the page URL from the swing and the user's stored name
 * and email, enables cookies and JavaScript, and loads the page. MyWebViewClient watches each
 * finished page and, after sign-in or sign-out steps, sends the view back to that same comments
 * URL.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

public class PreviewFragment_Comments extends Fragment  {
    
    /**
     * Arguments key under which newInstance stores the swing id and onCreate and onCreateView read
     * it back.
     */
    private static final String ARG_PARAM1 = "SwingID";
    private static final String ARG_PARAM2 = "param2";

    private static final String target_url = "https://www.golf-academy.example/Academy/include/_muut_mobile.php";
    
    // The domain of the comments page
	private static final String target_url_prefix = "www.golf-academy.example";

    private String SwingID;
    
    private WebView mWebview;
    private WebView mWebviewPop;
    private FrameLayout mContainer;
    private Context mContext;
    private String myURL;

    private long mLastBackPressTime = 0;
    
    /**
     * Use this factory method to create a new instance of
     * this fragment for the given swing.
     *
     * @param SwingID the swing whose comments are shown.
     * @return A new instance of fragment PreviewFragment_Comments.
     */
    public static PreviewFragment_Comments newInstance(String SwingID) {
    	PreviewFragment_Comments fragment = new PreviewFragment_Comments();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, SwingID);
        fragment.setArguments(args);
        return fragment;
    }
    
    public PreviewFragment_Comments() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("V1", "preview comments on create");
        super.onCreate(savedInstanceState);
        // With no arguments, SwingID stays null.
        if (getArguments() != null) {
            SwingID = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	Log.d("V1", "preview comments on create view");
    	Bundle extras = getArguments();
	    if (extras != null) {
	        SwingID = extras.getString(ARG_PARAM1);
	    }
    	
        View theView = inflater.inflate(R.layout.fragment_preview_fragment__comments, container, false);

        CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted so the sign-in session survives the redirect chain that
        // MyWebViewClient drives.
        cookieManager.setAcceptCookie(true);
	        
	    mWebview = (WebView)theView.findViewById(R.id.commentView);
	    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
	    // Missing preferences become empty strings. Spaces are stripped from the id value before
	    // encoding but kept in the name value. Example: FullName "A B" gives id=AB and name=A%20B.
	    myURL = target_url+"?SwingID="+Uri.encode(SwingID)+"&id="+Uri.encode(app_preferences.getString("FullName","").replace(" ",""))+"&email="+Uri.encode(app_preferences.getString("emailAddress",""))+"&name="+Uri.encode(app_preferences.getString("FullName",""));
        
	    // Get the web view settings instance
	    WebSettings webSettings = mWebview.getSettings();
	     
	    // Enable java script in web view
	    webSettings.setJavaScriptEnabled(true);
	     
	    // Lets page scripts open new windows, as sign-in flows do.
	    webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

	    // set interceptor that redirects after login and logout pages
	    mWebview.setWebViewClient(new MyWebViewClient(myURL));

	    // Enable Javascript alerts
	    mWebview.setWebChromeClient(new WebChromeClient());
	     
	    // Render the comments URL
	    mWebview.loadUrl(myURL);
	    
	    mContext = this.getActivity().getApplicationContext();
	    mContainer = ((FrameLayout) theView.findViewById(R.id.webview_frame));

        return theView;
    }
    

    
    /**
     * Remembers the comments URL so that onPageFinished can return the view to it.
     */
    public class MyWebViewClient extends WebViewClient {
    	private String myUrl = null;

    	public MyWebViewClient(String _myURL){
    		myUrl = _myURL;
    	}

    	@Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
          Log.i("page started",url);
        }
    	
    	@Override
        public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
          Log.i("disqus error","failed: "+failingUrl+", error code: "+errorCode+" ["+description+"]");
        }
    	
    	@Override
        public void onPageFinished (WebView view, String url) {
          //push the client back
          if(url.indexOf("logout") > -1 || url.indexOf("disqus.com/next/login-success") > -1){
        	  view.loadUrl(myUrl);
          }
          // A finished sign-in completion page loads the site's login bridge page. When that
          // bridge page finishes, the next check sends the view back to the comments, so the chain
          // is provider, then bridge, then comments. The three checks are separate ifs, so more
          // than one can fire for the same URL.
          if( (url.indexOf("muut.com/socialauth?complete=true") > -1 && url.indexOf("&token=") > -1) 
        		  || url.indexOf("disqus.com/_ax/twitter/complete") > -1
        		  || url.indexOf("disqus.com/_ax/facebook/complete") > -1
        		  || url.indexOf("disqus.com/_ax/google/complete") > -1   ){
        	view.loadUrl("https://www.golf-academy.example/Academy/include/disqus_login.php");
          }
          if(url.indexOf("https://www.golf-academy.example/Academy/include/disqus_login.php") > -1){
          //push the client back
        	  view.loadUrl(myUrl);
          }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

}
