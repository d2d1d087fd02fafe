/*
 * Shows the models screen and the upgrade and Facebook prompts that go with it. onCreate picks the
 * theme, reads the login and paid state from the default shared preferences, and sets the title,
 * using the action bar or the layout's own title view depending on API level. It then calls loader
 * and bannerLayoutUpdate. A Flurry session is opened in onStart and closed in onStop. Dialog id 1
 * offers an upgrade and logs the choice, and id 2 starts the Facebook pop-up with request code 1,
 * whose result onActivityResult logs and acts on.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class ModelsActivity extends BaseFragmentActivity {
	
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	FragmentManager fm;
	
	private V1GolfLib application;
	/**
	 * Static, so the value is shared by every instance and stays after this activity is gone; "0"
	 * is the default when no user is stored.
	 */
	static String Login_String="0";
	Boolean paidFlag;
	static String Login_String2="0";
	
	String myDirectory = "";
	String currentSwingID = "";
	String currentStatusID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The theme is set before setContentView so that the layout inflates with Holo; packages
		// listed in Consts.appsWithCutomTheme keep their own theme.
		if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(getPackageName())) {
			setTheme(android.R.style.Theme_Holo);
		} 
		
		application = (V1GolfLib) getApplication();
		myDirectory = application.getStorageDirectory();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The editor is created once and kept in a field; nothing in this class commits through
		// it.
		editor = app_preferences.edit();
		setContentView(R.layout.model_fragment);
		
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// The default is true, so a device with no stored PaidFlag is treated as paid.
		paidFlag = app_preferences.getBoolean("PaidFlag", true);
		
		// Update Title 
		TextView myTitle = (TextView)findViewById(R.id.title_text);
		
		// On API 11 and above, the in-layout top menu is hidden and the action bar shows the
		// title; below that, the layout's TextView is rewritten. Either way the title becomes the
		// existing title_text, then the space_dash string, then the models string.
		if (Build.VERSION.SDK_INT >= 11) {
			findViewById(R.id.top_menu).setVisibility(View.GONE);
			ActionBar actionBar = this.getActionBar();
			// getActionBar returns null when the window has no action bar, so the title is skipped
			// in that case.
			if (actionBar != null) {
				actionBar.setTitle(myTitle.getText()+getString(R.string.space_dash)+getString(R.string.models));
			}
		} else {
			myTitle.setText(myTitle.getText()+getString(R.string.space_dash)+getString(R.string.models));
		}
		
		
		
		loader("");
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
		FlurryAgent.onEndSession(this);
	}
	
	private void newFacebookDialog() {
		Intent i = new Intent(this, Facebook_PopUp.class);
		startActivityForResult(i, 1);
    	
    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids other than 1 return null. Id 2 also returns null: its only effect is starting the
		// Facebook pop-up activity.
		Dialog dialog = null;
		switch(id) {
		case 1:
			dialog= new AlertDialog.Builder(this)
					.setTitle(R.string.not_paid_title)
					.setMessage(R.string.not_paid)
					.setCancelable(false)
					.setPositiveButton(R.string.buy_button, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Add Flurry Tracker
							HashMap<String,String> parameters = new HashMap<String,String>();
					          parameters.put("Feature", "Models"); 
					          parameters.put("Choice", "Yes"); 
					            FlurryAgent.onEvent("Upgrade Dialog", parameters);
					         
							Intent marketIntent = new Intent(ModelsActivity.this, V1GP_PopUp.class);
							startActivity(marketIntent); 
						}
					})
					.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Add Flurry Tracker
							HashMap<String,String> parameters = new HashMap<String,String>();
					          parameters.put("Feature", "Models"); 
					          parameters.put("Choice", "No"); 
					            FlurryAgent.onEvent("Upgrade Dialog", parameters);
							dialog.dismiss();
						}
					})
					.create();
			break;
		case 2:
			newFacebookDialog();
		}
		return dialog;
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 0:
			break;
		case 1:
			// The result codes are compared as raw numbers: 0 is RESULT_CANCELED and 1 is
			// RESULT_FIRST_USER. Any other code, such as RESULT_OK (-1), logs nothing and opens
			// nothing.
			if (resultCode == 0) {
				
				// Add Flurry Tracker 
				HashMap<String,String> parameters = new HashMap<String,String>();
		        parameters.put("package", this.getPackageName()); 
		        parameters.put("Choice", "No"); 
		        FlurryAgent.onEvent("Facebook Fan Dialog - With Upgrade", parameters);
				
			} else if (resultCode == 1 ) {
				// Add Flurry Tracker 
				HashMap<String,String> parameters = new HashMap<String,String>();
		        parameters.put("package", this.getPackageName()); 
		        parameters.put("Choice", "Yes"); 
		        FlurryAgent.onEvent("Facebook Fan Dialog - With Upgrade", parameters);
		        
				// If the user is already logged in to Facebook, the fan page opens in a viewer.
				// Otherwise FacebookConnect3 starts with request code 0, and case 0 above ignores
				// its result.
				if (application.isFacebookLoggedIn()) { //Check Facebook Login
					// Just open Page
					Uri uri = Uri.parse("http://touch.facebook.com/profile.php?id="
				            + getString(R.string.facebook_fanpage));
						
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				    // The flag clears the viewer from this task when the task is next reset from
				    // the launcher.
				    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
					startActivity(intent);
				} else {
					Intent ix = new Intent(this, FacebookConnect3.class);
					startActivityForResult(ix, 0); 
				}	
			}
			break;

		}
		
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
	    super.onSaveInstanceState(savedInstanceState);
	    
	}
	
	@Override
	public void onPause() {
	    super.onPause();  // Always call the superclass method first
	}
	
	@Override
	  public void onDestroy() {
	    super.onDestroy();
	  }
	
	@Override
    protected void onResume() {
        super.onResume(); // Always call the superclass method first
       }
}
