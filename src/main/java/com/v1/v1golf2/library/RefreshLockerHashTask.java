/*
 * Downloads the user's locker listing in the background and stores the String hash of its text as
 * "lockerHash" in default preferences. The constructor reads the two account IDs and the storage
 * directory from the application. doInBackground places the IDs in the request, reads the whole
 * response into a buffer, and commits the hash. Every exception is caught and dropped, so a failed
 * request leaves the stored hash unchanged, and the result is always null.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;

public class RefreshLockerHashTask extends AsyncTask<String, Void, String> {
	
    private Activity context;
    private ProgressDialog myProgressDialog;
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;
    String Login_String;
    String Login_String2;
    private V1GolfLib application;
    String myDirectory;

    public RefreshLockerHashTask(Activity theContext) {
    	
        context = theContext;
        app_preferences = PreferenceManager.getDefaultSharedPreferences(theContext);
        editor = app_preferences.edit();
	    Login_String = app_preferences.getString("LoggedInUser", "0");
	    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
	    application = (V1GolfLib) theContext.getApplication();
	    myDirectory = application.getStorageDirectory();
    }
    
    @Override
    protected String doInBackground(String... args) {
    	
    	// fetch the locker listing and store its hash
		
		try {
			
			URL url;
			URLConnection ucon;
			InputStream is;
			BufferedInputStream bis;
			ByteArrayBuffer baf;

			url = new URL("https://secure.swingcoach.example/android/xml_locker2.asp?V1GA_AccountID="+Login_String+"&ISA_AccountID="+Login_String2);
			ucon = url.openConnection();
			// Connecting may take up to 3 seconds, and each read may wait up to 30 seconds.
			ucon.setConnectTimeout(3000);
			ucon.setReadTimeout(30000);
			is = ucon.getInputStream();
			bis = new BufferedInputStream(is);
			// 50 is only the starting capacity; the buffer grows as bytes are appended.
			baf = new ByteArrayBuffer(50);
			int current = 0;
			try {
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
			} finally {
				// Both streams are closed even if reading fails partway.
				bis.close();
				is.close();
			}
			// The bytes are decoded with the platform default charset, so a changed listing will
			// normally produce a different stored hash.
			String myString = new String(baf.toByteArray());
			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putInt("lockerHash",myString.hashCode());
			editor.commit();
		} catch(Exception e) {
			
		}
		return null;
    }
}
