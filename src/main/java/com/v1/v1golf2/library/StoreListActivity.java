/*
 * Hosts the store list and reacts to its selections: purchased items open LibraryActivity, while
 * unpurchased ones need a login and then show a preview either in the preview fragment or in
 * StorePreviewActivity. Login state is reread from preferences in onResume, and billing results
 * are forwarded to the preview fragment's helper.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class StoreListActivity extends BaseFragmentActivity implements StoreListFragment.OnStoreItemSelectedListener {
	FragmentManager fm;
	String myDirectory = "";
	/**
	 * "0" means no user; both strings "0" sends the user to the login screen.
	 */
	String Login_String = "0"; 
	String Login_String2 = "0";
	/**
	 * Only overwritten when the store query returns rows, so otherwise the product id from an
	 * earlier selection is passed on.
	 */
	String productID = "";
	SharedPreferences app_preferences;
    private V1GolfLib application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(this.getPackageName())) {
        	this.setTheme(android.R.style.Theme_Holo);
		}
        
        application = (V1GolfLib) this.getApplication();		
		myDirectory = application.getStorageDirectory();
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		setContentView(R.layout.store_list_fragment);
		
        TextView myTitle = (TextView) findViewById(R.id.title_text);
        // Before API 11 the title text is extended with the space_dash and store strings.
        if(Build.VERSION.SDK_INT<11) {
        	myTitle.setText(myTitle.getText()+this.getString(R.string.space_dash)+this.getString(R.string.store));
        }
		
		loader(getString(R.string.store));
		
	    bannerLayoutUpdate();
	}
	
	@Override
	public void onStart() {
        super.onStart();

	    FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
	
	@Override
	public void onStop() {
        super.onStop();

        // Stop the analytics tracking
	    FlurryAgent.onEndSession(this);
    }
	
	@Override
    protected void onResume() {
		super.onResume();
		
        Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");  
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		Log.d("V1", "onActivityResult - storelist("+requestCode+","+resultCode+","+data);
		StorePreviewFragment viewer = (StorePreviewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_preview_fragment);
		// Results go to the preview fragment's billing helper first; when no preview fragment is
		// found, neither the helper nor super sees the result.
		if(viewer != null) {
			// Pass on the activity result to the helper for handling
	        if (!viewer.mHelper.handleActivityResult(requestCode, resultCode, data)) {
	            // not handled, so handle it ourselves (here's where you'd
	            // perform any handling of activity results not related to in-app
	            // billing...
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	        else {
	            Log.d("V1", "onActivityResult handled by IABUtil.");
	        }
		}
	}
	
	@Override
	public void onStoreItemSelected(String storeID, boolean purchased, String itemType) {
		// Purchased items open LibraryActivity with the store id, with showDrills added when
		// itemType is "1"; this activity then finishes.
		if(purchased) {
            Intent showContent = new Intent(getApplicationContext(), LibraryActivity.class);
			showContent.putExtra("StoreFeeder", storeID);
			if(itemType.equals("1")) {
		 		showContent.putExtra("showDrills",true);
			}
            this.setFromDash(false);
            showContent.putExtra("fromDash", true);
	        startActivity(showContent);	
	        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			this.finish();
		}
		else {
			StorePreviewFragment viewer = (StorePreviewFragment) getSupportFragmentManager()
					.findFragmentById(R.id.store_preview_fragment);

	        // Logged-out users are sent to V1GALogin with caller "Store" instead of the preview.
	        if(Login_String.equals("0") && Login_String2.equals("0")) { 
				// TRYING TO SEE PREMIUM STUFF
				Intent showContent = new Intent(this, V1GALogin.class);
				showContent.putExtra("caller", "Store");
				startActivity(showContent);
			}
			else {				
				//check to see if payment is required and show viewer.
				Boolean toStoreFlag = false;					

				CursorLoader mCL = new CursorLoader(this,
						Uri.parse("content://" + this.getPackageName() + ".library.db/fetch_store/"+storeID+"/"),null,null, 
						null, null);
				Cursor myCursor = mCL.loadInBackground();
				if(myCursor != null  && myCursor.getCount() > 0) {
					productID = myCursor.getString(myCursor.getColumnIndexOrThrow("AndroidProductID"));
					myCursor.close();
				}				
				
				if(!toStoreFlag) {
					//ensure mViewer is in layout
					if(viewer != null && viewer.isInLayout()) {
					    viewer.setUpView(storeID);
					}
					else {
			            Intent showContent = new Intent(getApplicationContext(), StorePreviewActivity.class);
			            showContent.putExtra("StoreID", storeID);
			            showContent.putExtra("AndroidProductID", productID);
			            startActivity(showContent);
				        this.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					}
				}
				else {
					if(viewer != null) {
					    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
					    ft.hide(viewer);
					    ft.commit();
					}
				}
			}
		}
	}
}
