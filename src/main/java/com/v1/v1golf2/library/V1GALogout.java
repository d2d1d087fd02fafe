/*
 * Logs the user out without showing any screen. During creation it deletes the queued and swing
 * records through the app's content provider, overwrites the login, academy, student, notification
 * and compare preferences with reset values, resets the Intercom client, and finishes.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Window;

import com.flurry.android.FlurryAgent;

import io.intercom.android.sdk.Intercom;

public class V1GALogout extends Activity {

	static final int CLEAR_DATA = 0;
	AlertDialog mDialog;
	Boolean hide_flag = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        FlurryAgent.onPageView();		
        
        // The provider authority is the package name plus ".library.db"; the delete_all_queue and
        // delete_all_swing paths are sent with no selection, so the provider decides which rows to
        // remove.
        getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library" + ".db" + "/delete_all_queue/"), null, null);
        getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library" + ".db" + "/delete_all_swing/"), null, null);
		
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = app_preferences.edit();

        // Login ids are overwritten with "0" instead of being removed, so code reading them gets a
        // value rather than a missing key.
        editor.putString("LoggedInUser", "0");
        editor.putString("LoggedInUser_ISA", "0");		

        editor.putString("V1Pro_AcademyID", "0");
        
        editor.putString("V1Pro_AcademyMobile", "0");
        editor.putString("V1Pro_AcademyYouTube", "0");
        editor.putString("V1Pro_AcademyFacebook", "0");
        editor.putString("V1Pro_AcademyTwitter", "0");
        // The lesson logo flag goes back to true, and lockerChanged below is set to true as well.
        editor.putBoolean("lesson_v1_logo", true);
		editor.putString("FullName", "");
		
        editor.putString("currentStudent_Name", "");
        editor.putString("currentStudent_StudentID", "0");
        editor.putString("currentStudent_Phone", "");
		editor.putBoolean("currentStudent_SMS", false);

		editor.putInt("currentNotifications", 0);
        
        editor.putString("Compare_FirstSwing", "");
        
        editor.putBoolean("lockerChanged", true);
        
        editor.putString("currentStudent_StudentID", "0");
        editor.putString("currentStudent_Name", "");
        editor.putBoolean("currentStudent_SMS", false);
		// commit writes synchronously, so the cleared values are stored before finish() returns
		// control to the previous screen.
		editor.commit();
		
	    // Intercom
	    Intercom.client().reset();
	    
		// Stop the notification service on old platforms
	    if (android.os.Build.VERSION.SDK_INT < 8) {
		    Intent k = new Intent(this, NotifyingService.class);
		    stopService(k);
	    }

		// Finishing inside onCreate closes the activity before any window is shown.
		finish();
		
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

}
