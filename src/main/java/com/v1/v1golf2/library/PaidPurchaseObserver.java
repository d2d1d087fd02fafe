package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import com.v1.v1golf2.library.BillingService.RequestPurchase;
import com.v1.v1golf2.library.BillingService.RestoreTransactions;
import com.v1.v1golf2.library.Consts.PurchaseState;
import com.v1.v1golf2.library.Consts.ResponseCode;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * Reacts to billing callbacks by mirroring purchase state into the app's content provider, sending
 * the change to a remote purchase endpoint, and refreshing the fragment's loader.
 */
public class PaidPurchaseObserver extends PurchaseObserver {
    LoaderCallbacks<Cursor> myCallbacks;
    /**
     * Used for every content provider lookup and update, and for preferences, so it must be
     * non-null before any callback that touches the store tables.
     */
    Activity myActivity;	
    Fragment myFragment;
    SharedPreferences app_preferences;
    
    /**
     * The fragment and callbacks are kept only to restart loader 0 after a purchase change;
     * passing null callbacks turns that refresh off.
     */
    public PaidPurchaseObserver(Activity activity, Handler handler, Fragment fragment, LoaderCallbacks<Cursor> callbacks) {
        super(activity, handler);
        this.myCallbacks = callbacks;
        this.myActivity = activity;
        this.myFragment = fragment;
        app_preferences = PreferenceManager.getDefaultSharedPreferences(myActivity);
    }

    @Override
    public void onBillingSupported(boolean supported) {
    }

    /**
     * Maps the billing product id to a local StoreID, then updates the PurchasedFlag to match the
     * reported state and reports the change to the server.
     */
    @Override
    public void onPurchaseStateChange(PurchaseState purchaseState, String itemId,
            int quantity, long purchaseTime, String developerPayload) {    	
    	
      	// "0" marks that no store row was found, and the check below then skips all updates, the
      	// server report and the loader refresh.
      	String storeID = "0";
    	String packStoreIDs = "";
    	// loadInBackground runs the query on the calling thread, so the row is read before this
    	// method continues.
    	CursorLoader cursorLoader2 = new CursorLoader( myActivity, Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/fetch_store_productid/" + itemId ), null, null, null, null );
    	Cursor mStoreCursor = cursorLoader2.loadInBackground();
    	if (mStoreCursor != null && mStoreCursor.getCount() > 0) {
    		storeID = mStoreCursor.getString(mStoreCursor.getColumnIndexOrThrow("StoreID"));
    		packStoreIDs = mStoreCursor.getString(mStoreCursor.getColumnIndexOrThrow("PackStoreIDs"));
    	}
    	if (mStoreCursor != null) {
    		mStoreCursor.close();
    	}
    	
          Log.d("V1", "itemId="+itemId);
        Log.d("V1", "storeID="+storeID);

    	
    	if (!storeID.equals("0")) {
            if (purchaseState == PurchaseState.PURCHASED) {
          	  ContentValues args2 = new ContentValues();
          	  // PURCHASED sets 1 on the main store row and on each pack row listed in
          	  // PackStoreIDs.
          	  args2.put("PurchasedFlag", 1);
          	  myActivity.getContentResolver().update(Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/update_store_purchased/" + storeID), args2, null, null);
          	  if (!packStoreIDs.equals("")) {
          		  // PackStoreIDs is split on bare commas with no trimming, so "12,15" updates rows
          		  // 12 and 15, while "12, 15" would use " 15" as the second id.
          		  String[] splitArray = packStoreIDs.split(",");
          		  for (int i = 0; i < splitArray.length; i++) {
        	          myActivity.getContentResolver().update( Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/update_store_purchased/" + splitArray[i]), args2, null, null );
            	  }
              }
          	  
              // flag that the models/drills data changed
              final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(myActivity);
              SharedPreferences.Editor editor = app_preferences.edit();
              // Committed synchronously so readers of modelsDrillsChanged see it as soon as this
              // returns.
              editor.putBoolean("modelsDrillsChanged",true);
              editor.commit();	                
          	  
          	  
      		// "0" is sent as the account when no user is stored.
      		final String Login_String2 = app_preferences.getString("LoggedInUser_ISA","0");
      		Log.d("V1", "Login_String2="+Login_String2);
      		try {
      			// Arguments are mode, account and StoreID in that order; mode "1" reports a paid
      			// purchase. Failures to start the task are ignored.
      			new StorePurchase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "1", Login_String2, storeID);
      		}
      		catch (Exception e) {}          	  
            } else if (purchaseState == PurchaseState.CANCELED || purchaseState == PurchaseState.REFUNDED) {
            	ContentValues args2 = new ContentValues();
          	// CANCELED and REFUNDED clear only the main store row; pack rows set by an earlier
          	// purchase keep their flag.
          	args2.put("PurchasedFlag", 0);
      	  myActivity.getContentResolver().update(Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/update_store_purchased/" + storeID), args2, null, null);
      	  
    		  
    		final String Login_String2 = app_preferences.getString("LoggedInUser_ISA","0");
      		try {
      			// Mode "0" asks the server to delete the purchase record.
      			new StorePurchase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0", Login_String2, storeID);
      		}
      		catch (Exception e) {}            	
          	  
            }
    		
    	  // Restarting loader 0 re-queries the store data so the UI shows the new flags; it throws
    	  // if the fragment is gone, which is caught.
    	  if (myCallbacks != null) {
    	      try {
    	          myFragment.getLoaderManager().restartLoader(0, null, myCallbacks);
    	      } catch (Exception e) {
    	          // Maybe the fragment went away.
    	      }
    	  }
    	}
    }

    @Override
    public void onRequestPurchaseResponse(RequestPurchase request,
          ResponseCode responseCode) {
    	// Only RESULT_OK changes anything; a user cancel and every other code leave the store row
    	// untouched.
    	if (responseCode == ResponseCode.RESULT_OK) {
        	  String storeID = "0";
        	  
        	  if (myActivity != null) {
	      	  	CursorLoader cursorLoader = new CursorLoader( myActivity, Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/fetch_store_productid/" + request.mProductId ), null, null, null, null );
	        	Cursor mStoreCursor = cursorLoader.loadInBackground();
	        	if (mStoreCursor != null && mStoreCursor.getCount() > 0) {
	        		storeID = mStoreCursor.getString(mStoreCursor.getColumnIndexOrThrow("StoreID"));
	        	}
	        	if (mStoreCursor != null) {
	        		mStoreCursor.close();
	        	}
        	  
	        	  Log.d("V1", "request.mProductId="+request.mProductId);
	        	  Log.d("V1", "storeID="+storeID);
	        	
	        	if (!storeID.equals("0")) {
			  	  ContentValues args2 = new ContentValues();
			  	  // Flag 2 is written when the purchase request is accepted, before any
			  	  // state-change callback sets 1 or 0.
			  	  args2.put("PurchasedFlag", 2);
			  	  myActivity.getContentResolver().update(Uri.parse( "content://" + myActivity.getPackageName() + ".library.db/update_store_purchased/" + storeID), args2, null, null);
		    		
		    		final String Login_String2 = app_preferences.getString("LoggedInUser_ISA","0");
		      		try {
		      			// Mode "2" sends neither Delete nor Paid to the server.
		      			new StorePurchase().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "2", Login_String2, storeID);
		      		}
		      		catch (Exception e) {}  	      		
	        	}
        	  } else {
        		  Log.d("V1", "myActivity is null");
        	  }
      		
      	  // Runs even when no store row matched, unlike the state-change path.
      	  if (myCallbacks != null) {
      	      try {
      	          myFragment.getLoaderManager().restartLoader(0, null, myCallbacks);
      	      } catch (Exception e) {
      	          // Maybe the fragment went away.
      	      }
      	  }
      		
    	} else if (responseCode == ResponseCode.RESULT_USER_CANCELED) {
    	}
    }

    @Override
    public void onRestoreTransactionsResponse(RestoreTransactions request,
            ResponseCode responseCode) {
        // Both RESULT_OK and RESULT_DEVELOPER_ERROR mark the store as initialized, so a restore
        // that fails in either of these ways is not retried on that basis.
        if (responseCode == ResponseCode.RESULT_OK) {

            // getPreferences is private to this activity, separate from the default preferences
            // used elsewhere in this class.
            SharedPreferences prefs = myActivity.getPreferences(myActivity.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("store_initialized", true);
            edit.commit();       	
        } else if (responseCode == ResponseCode.RESULT_DEVELOPER_ERROR) {
            SharedPreferences prefs = myActivity.getPreferences(myActivity.MODE_PRIVATE);
            SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean("store_initialized", true);
            edit.commit(); 
        }
    }
    
  
    
    /**
     * Sends one fire-and-forget GET to the purchase endpoint; parameters are mode ("0" delete, "1"
     * paid, "2" plain), account and StoreID.
     */
    private class StorePurchase extends AsyncTask<String, Integer, Long> {
    	
        protected Long doInBackground(String... strings)
        {
        	try {

          	  URL url = null;
          	  // Both values are URL-encoded so characters like spaces or ampersands cannot break
          	  // the query string.
          	  String account = URLEncoder.encode(strings[1], "UTF-8");
          	  String storeId = URLEncoder.encode(strings[2], "UTF-8");
          	  
          	  if (strings[0].equals("0")) {
          		  url = new URL("https://secure.purchase-host.example/android/store_purchase.asp?Delete=1&PurchaseAccount=" + account + "&StoreID=" + storeId);
          	  } else if (strings[0].equals("1")) {
          		  url = new URL("https://secure.purchase-host.example/android/store_purchase.asp?Paid=1&PurchaseAccount=" + account + "&StoreID=" + storeId);
          	  } else if (strings[0].equals("2")) {
          		  url = new URL("https://secure.purchase-host.example/android/store_purchase.asp?PurchaseAccount=" + account + "&StoreID=" + storeId);
          	  }
          	  
          	  // A mode other than "0", "1" or "2" leaves url null, so no request is made.
          	  if (url != null) {
	              URLConnection ucon = url.openConnection();
	              // Three-second connect and read limits keep a slow server from holding a pool
	              // thread; a timeout lands in the catch and is dropped.
	              ucon.setConnectTimeout(3000);
	              ucon.setReadTimeout(3000);
	              
	              //have to get response to force the url to go through
	              InputStream is = ucon.getInputStream();
	              is.close();  
          	  }
	      	}
	      	catch (Exception e) {
	      		 
	      	}
		        
          	// The result is always null and nothing reads it.
          	return null;
        }

        protected void onPostExecute(Long result) {
        	
          }         	
    }    
    
    
    
}
