/*
 * Shows an instructor's profile page, fetched as HTML, and returns the user's yes or no choice to
 * the calling activity through the result code. onCreate reads the instructor, account and academy
 * ids from the intent extras and starts BuildProfile on the thread pool. The task shows a blocking
 * progress dialog, downloads the page in the background, and then sets the layout, loads the HTML
 * into the WebView and wires the two buttons. VCCcheck is written during the download and read
 * later by the yes button, so the button's result depends on the header line the server sent.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

public class InstructorProfile extends Activity {

	ProgressDialog dialog;
	private String proID;
	private String accountID;
	private String academyID;
	private BuildProfile BuildProfile;
	/**
	 * Stays -1 until a "VCC=<n>" line is read; after that it holds n, and every following line is
	 * treated as page content.
	 */
	private int VCCcheck = -1;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();
		
		 Bundle extras = getIntent().getExtras(); 
		 if(extras !=null)
		 {
			 proID = extras.getString("InstructorID");
			 accountID = extras.getString("AccountID");
			 academyID = extras.getString("AcademyID");
		 }
		BuildProfile = new BuildProfile();
	
		try
	    {
			// The arguments arrive in doInBackground as id[0] to id[2] in this order: instructor,
			// account, academy.
			BuildProfile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, proID, accountID, academyID);
	    } catch (Exception e){
	    	Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
		}
	}
	
	public void onStart() {
	       super.onStart();
	       FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	  }
	  
	  public void onStop() {
	       super.onStop();
	       FlurryAgent.onEndSession(this);
	  }

	
	private class BuildProfile extends AsyncTask<String, Integer, String>
	{   
  
		@Override
      protected void onPreExecute()
      {
      	super.onPreExecute();
       // The dialog is not cancelable, so the user waits until onPostExecute dismisses it; show is
       // wrapped so that a failed show only prints a stack trace and the task still runs.
       dialog = new ProgressDialog(InstructorProfile.this);
       dialog.setMessage(getString(R.string.loading));
       dialog.setCancelable(false);
       try {
    	 	dialog.show();
   		} catch (Exception e) {
   			e.printStackTrace();
   		}
      }     
      
      @Override
      protected String doInBackground(String... id) 
      {
          try 
          {
        	  String output = "";

          	URL myURL;
      	// Academy "V1GA" queries without the ISA=1 flag, and any other academy adds it. If
      	// academyID was null, this call throws, the catch below prints it and the task returns
      	// null.
      	if (id[2].equals("V1GA"))
          	{
          		//Api call

          			myURL = new URL("https://api.swingschool.example/android/instructor_getinfo.asp?ProID=" + id[0] + "&AccountID=" + id[1]);
          	}
          else
          {
          	//Api call
          			myURL = new URL("https://api.swingschool.example/android/instructor_getinfo.asp?ISA=1&ProID=" + id[0] + "&AccountID=" + id[1]);
          }
          	URLConnection ucon = myURL.openConnection();
              // Connecting may take at most one second, while each read may wait up to thirty
              // seconds.
              ucon.setConnectTimeout(1000);
              ucon.setReadTimeout(30000);

			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);

			BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8192);
			String strLine;
			try {
			
					// lines are only collected once the VCC header line has been read
					while ((strLine = br.readLine()) != null)
					  {
						if (VCCcheck == -1)
	          			{
							// Example: "VCC=1" splits into ["VCC","1"], so VCCcheck becomes 1.
							// Lines before it whose key is not VCC are dropped, and a VCC value
							// that is not an integer throws, which makes the task return null.
							String[] splitArray2 = strLine.split("=");
            				if ( splitArray2[0].equals("VCC") )
            				{
            					VCCcheck = Integer.parseInt(splitArray2[1]);
            				}
	          			}
						else
						{      								
							// Lines are joined without line breaks, e.g. "<p>a" then "b</p>" gives
							// "<p>ab</p>".
							output += strLine;
						}
					  }
			} finally {
					// Closed in finally, so the streams are released even when a read or parse
					// fails.
					br.close();
					bis.close();
					is.close();
			}

			   return output;
      
          } catch (Exception e) { 
          	e.printStackTrace();
          }
			return null;  
      }

      @Override
      protected void onPostExecute(String result)
      {		

          // Checked so that dismiss is only called on a dialog that is actually showing.
          if (dialog != null && dialog.isShowing()) {
              dialog.dismiss();
          }
          // The layout is set only here, after the download, so the screen has no content while
          // the dialog is up.
          setContentView(R.layout.instructor_profile);
          
          WebView webview=(WebView) findViewById(R.id.webview); 
		webview.setVerticalScrollBarEnabled(true);
		webview.setHorizontalScrollBarEnabled(true);
			
			if (Build.VERSION.SDK_INT < 11)
  	  		{
				// result is the joined HTML, or null when the download failed.
				webview.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
  	  		}
			else
				webview.loadDataWithBaseURL(null, result, "text/html", "UTF-8", null);
			
			webview.setId(1);
		    
			final Button yes = (Button) findViewById(R.id.helpButton);
			yes.setText(getString(R.string.yes));
		    yes.setOnClickListener(
		            new View.OnClickListener()
		            {
		                  @Override
		                  public void onClick(View view)
		                  {
		                	  // Yes returns 0 when the server sent VCC=0, and otherwise the
		                	  // instructor id as the result code, e.g. proID "42" gives 42. In
		                	  // that case proID must be a numeric string.
		                	  if(VCCcheck == 0)
				            	 {
				            		 setResult(0);
				     	     	 }
				     	     	 else
				     	     	 {
				     	     		 setResult(Integer.parseInt(proID));
				     	     	 }		      
				            	finish();
		                  }
		            });
			
		    final Button no = (Button) findViewById(R.id.secondButton);
			no.setVisibility(View.VISIBLE);
			no.setText(getString(R.string.no));
		    no.setOnClickListener(
		            new View.OnClickListener()
		            {
		                  @Override
		                  public void onClick(View view)
		                  {
		                		// No always returns result code 1, the same code that the back key
		                		// sets.
		                		setResult(1);
		     	     	 		finish();
		                  }
		            });
	}
    }
	
	/**
	 * Only the back key is handled: it sets result 1, finishes, and returns what the superclass
	 * reports. Every other key returns false without reaching super.
	 */
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
	        boolean result = false;
	        switch (keyCode) {
	            case KeyEvent.KEYCODE_BACK: {
	            	setResult(1);
	            	finish();
	                result = super.onKeyDown(keyCode, event);
	                break;
	            }
	        }
	        return result;
	    }
		
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    } 
    
}
