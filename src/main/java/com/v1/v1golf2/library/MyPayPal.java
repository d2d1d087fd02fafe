/*
 * Sends the user to buy the unlock. onCreate reads the SIM and network country codes, sets a
 * default price by package, and starts DoPayPal on the thread pool. In the background, unless the
 * application's non-market code is 1 or 2, it reads a line-based server response: a "Price=..."
 * line updates UnlockerPrice, a line equal to a device country code sets useMarket, and any
 * exception sets errorFlag. onPostExecute then runs on the UI thread and reads those fields.
 * Without an error and with useMarket set, it opens a store page chosen by package and non-market
 * code, then finishes. With an error, it shows a network dialog that finishes the activity on OK.
 * onActivityResult for request 1 stores the paid flags when the result is RESULT_OK.
 */
package com.v1.v1golf2.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class MyPayPal extends Activity {
	private static final int request = 1;
	private static final String appID = "APP-XXXXXXXXXXXXXXXXX";
	
	private V1GolfLib application;
	private ProgressDialog dialog;
	String networkCountry;
	String simCountry;
	String responseStr; 
	ProgressDialog myProgressDialog = null; 
	
	Boolean useMarket = true;
	
	Boolean errorFlag = false;
	
/**
 * This is the starting price; onCreate overwrites it, and the server response can overwrite it
 * again.
 */
String UnlockerPrice = "4.99";
	
	public static final String build = "10.12.09.8053";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)
           getSystemService(Context.TELEPHONY_SERVICE); 
        simCountry = mTelephonyMgr.getSimCountryIso();
        networkCountry = mTelephonyMgr.getNetworkCountryIso();
        
        application = (V1GolfLib) getApplication();
        
        // The com.v1.rightviewpro package gets 9.99 and every other package gets 4.99.
        if(this.getPackageName().equals("com.v1.rightviewpro"))
			UnlockerPrice = "9.99";
        else 
		UnlockerPrice = "4.99";
		
		// Any exception thrown while starting the task is caught and ignored.
		try { 
			// THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of waiting
			// on the default serial executor.
			new DoPayPal().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
		}
		
		
	}
	
	 protected static final int INITIALIZE_SUCCESS = 0;
	 protected static final int INITIALIZE_FAILURE = 1;

	 // Closes the loading dialog and handles the initialization result
	 Handler hRefresh = new Handler() {
		 // Every message dismisses the loading dialog if it is showing. Only INITIALIZE_FAILURE
		 // goes on to finish the activity through showFailure; INITIALIZE_SUCCESS falls to default
		 // and does nothing else.
		 @Override
		 public void handleMessage(Message msg) {
			 if (dialog != null && dialog.isShowing()) {
				 dialog.dismiss();
			 }
			 switch (msg.what) {
				 case INITIALIZE_FAILURE:
					 showFailure();
					 break;
				 default:
					 break;
			 }
		 }
	 };
	 
	 
	    public void showFailure() {
	    	finish();
	    	
	    }

	private class DoPayPal extends    AsyncTask<URL, Integer, Long>  {
         

        protected Long doInBackground(URL... urls) { 
       
        	// Non-market codes 1 and 2 skip the network request entirely and go straight to the
        	// store path with no error.
        	if(application.getNonMarketCode() == 1 || application.getNonMarketCode() == 2) {
        		errorFlag = false;
        		useMarket = true;
        	} else {
        	
            try {  

                //---By URL object---
                URL myURL = 
                    new URL("http://www.swingstudio.example/android/paypal_country.asp");

                URLConnection ucon = myURL.openConnection();
               
                // Both the connect and read timeouts are two seconds. A timeout throws into the
                // catch below, sets errorFlag, and so leads to the network error dialog.
                ucon.setConnectTimeout(2000);
                ucon.setReadTimeout(2000);
                
                //---retrieve the response from server---
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);

                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
               
                // responseStr is a field and is overwritten with each line; it is null once the
                // loop ends.
                while ((responseStr = br.readLine()) != null){

                   // For example, the line "Price=3.99" splits into ["Price", "3.99"], so the
                   // price becomes 3.99. A line that is exactly "Price" has no second element, so
                   // reading splitArray[1] throws, the catch runs, and errorFlag is set.
                   String[] splitArray = responseStr.split("=");

                   if (splitArray[0].equals("Price")){
                   UnlockerPrice = splitArray[1] ;
                   } 

                // The line must equal the whole country code. For example, the line "US" matches a
                // default locale country of "US", or a SIM or network ISO code of "US". Note the
                // ISO codes are lower case as the telephony manager reports them.
                if(responseStr.equals(Locale.getDefault().getCountry()) || responseStr.equals(simCountry) || responseStr.equals(networkCountry)) {
                	useMarket = true;
                }

                } 
                br.close();
                bis.close();
                is.close();

      
            } catch (Exception e) {
                e.printStackTrace();
                errorFlag = true;
            } 
        	}
            
            return null;
        } 
        
        protected void onPostExecute(Long result){
		
		if(!errorFlag) {
			
			if (!useMarket) { 
				// This non-cancelable dialog is held in the field that hRefresh dismisses.
				dialog = new ProgressDialog(MyPayPal.this);
				  
				        dialog.setMessage(getString(R.string.loading));
				        dialog.setCancelable(false);
				        
				        try  {
				        	// show can throw if the window is no longer valid; the exception is
				        	// ignored and the flow continues.
				        	dialog.show();
				        } catch (Exception e) { 
				        	//not much we can do
				        }
				  
				        Thread  libraryInitializationThread  =  new  Thread(){
				            @Override
				            public  void  run(){
				            }   
				        };
				        libraryInitializationThread.start();
				  
			} else {
			
			String myMarketString = "";
			// The store page is chosen by package: rightviewpro and v1sports each have their own
			// unlock listing, and every other package uses the golf unlock.
			if (getPackageName().equals("com.v1.rightviewpro")) {
                myMarketString = "https://market.android.com/details?id=com.v1.rightviewprounlock";
                
            }
            else if (getPackageName().equals("com.v1.v1sports")) {
                myMarketString = "https://market.android.com/details?id=com.v1.v1sportsunlock";
            }
            else {
            	myMarketString = "https://market.android.com/details?id=com.v1.v1golfunlock";
            }
            
			Intent marketIntent;
			// Non-market code 1 replaces the URL with another store's link. Code 2 sends a custom
			// shop action carrying an EAN extra instead of a URL. Any other code uses the
			// package-based URL chosen above.
			if (application.getNonMarketCode() == 1) {
                myMarketString = "http://www.amazon.com/gp/mas/dl/android?p=com.v1.v1golfunlock";
                marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(myMarketString));
                
                
            } else if (application.getNonMarketCode() == 2) {
            	marketIntent = new Intent(); //Create empty Intent object
                marketIntent.setAction("com.bn.sdk.shop.details"); //Action name
                marketIntent.putExtra("product_details_ean", "2940043353498"); //EAN
            	
            } else {
            	marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(myMarketString));
            }
            	
            marketIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			startActivity(marketIntent);
			
			// The activity finishes right after handing off, so returning from the store does not
			// land back on this blank screen.
			finish();
			} 
			
		} else {	// if(!errorFlag) 
			// Put network error! 
        	 Dialog net_error = new AlertDialog.Builder(MyPayPal.this)
	        	.setTitle(getString(R.string.error))
	        	.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	        		public void onClick(DialogInterface dialog, int which) {
	        			finish();
	        		}
	        	})
	        	.setCancelable(false)
	        	.setMessage(getString(R.string.network_reconnect))
	        	.create();
	            try {
	            	// The dialog is skipped once the activity is finishing; any other failure to
	            	// show it is ignored.
	            	if(!isFinishing())
	            		net_error.show();
	            } catch(Exception e) {
	            	
	            } 
	}	//else {  if errorFlag
        	
        }    

    }


	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case request: 
				switch (resultCode) {
					// A cancelled purchase simply closes the screen. Result codes other than these
					// two leave the activity open, because the inner switch falls through to the
					// return.
					case Activity.RESULT_CANCELED: 
						finish();
						break;
					case Activity.RESULT_OK:
						// Give User Message
						SharedPreferences app_preferences; 
				    	SharedPreferences.Editor editor; 
								
						app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
				    	editor = app_preferences.edit();
				    	
				    	editor.putBoolean("PaidFlag", true);
				    	// Both keys are written to the default shared preferences; ModelsActivity
				    	// reads the same PaidFlag key. commit writes synchronously, so the values
				    	// are saved before the toast and finish.
				    	editor.putInt("ForceLocalPaidInt", 2); // Force paid flag! 
				    	editor.commit();
				    	
				    	Toast.makeText(getApplicationContext(), getString(R.string.paypal_success_msg), Toast.LENGTH_LONG).show();
				    	finish();
						break;
				}
			default:
				return;
		}
	}
	
	/**
	 * Returns the part before "@" of the first "com.google" account name, so an account "abc@host"
	 * gives "abc". It returns null when there is no such account, and the call needs the accounts
	 * permission.
	 */
	public String getUsername() {
		AccountManager manager = AccountManager.get(this); 
		Account[] accounts = manager.getAccountsByType("com.google"); 
		List<String> possibleEmails = new LinkedList<String>();

		for (Account account : accounts) {
		  // TODO: Check possibleEmail against an email regex or treat
		  // account.name as an email address only for certain account.type values.
		  possibleEmails.add(account.name);
		}

		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
		    String[] parts = possibleEmails.get(0).split("@");
		    if(parts.length > 0 && parts[0] != null)
		        return parts[0];
		    else
		        return null;
		}
		else
		    return null; 
	} 
}
