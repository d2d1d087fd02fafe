/*
 * Toggles the Facebook session. onCreate restores the stored session; if it is valid, it logs the
 * user out, otherwise it opens the login flow. Outcomes are passed to SessionEvents, where
 * mSessionListener is registered in onCreate, and that listener saves or clears the stored session
 * and finishes. Logout callbacks are posted to the main thread through mHandler, and every failure
 * path shows an error toast and finishes.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

/*
 * This class handles the user's Facebook session. 
 */
public class FacebookConnect extends Activity {

	// Facebook session
	private Facebook mFacebook;
	
	/**
	 * Created in onCreate on the main thread, so runnables posted to it run there.
	 */
	private Handler mHandler;

	// Listens for a FB session
    private SessionListener mSessionListener = new SessionListener();
    
	@Override
	public void onCreate(Bundle icicle)
	{
	    super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
				
	    mHandler = new Handler();	    
		
	    mFacebook = new Facebook(getString(R.string.facebook_app_id));
	    // The session is restored before the validity check, so the branch follows the last saved
	    // login.
	    SessionStore.restore(mFacebook, this);
	    SessionEvents.addAuthListener(mSessionListener);
	    SessionEvents.addLogoutListener(mSessionListener);
     
        FlurryAgent.onPageView();
        
        if (mFacebook.isSessionValid())
        {
        	Log.d("V1", "FB Session is Valid");
        	Map<String, String> parameters = new HashMap<String, String>();
        	// InOut is "0" here and "1" for a login attempt, so the single Flurry event records
        	// which direction was taken.
        	parameters.put("InOut", "0");
        	FlurryAgent.onEvent("Facebook Connect", parameters);
        	SessionEvents.onLogoutBegin();
        	
        	final SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        	
        	SharedPreferences.Editor editor = app_preferences.edit();

        	// isFan is reset to false and committed before the logout request is sent.
        	editor.putBoolean("isFan", false);
        	
        	editor.commit();
        	
        	// The logout runs asynchronously, and LogoutRequestListener receives its outcome.
        	new AsyncFacebookRunner(mFacebook).logout(this, new LogoutRequestListener());
        }
        else
        {
        	Log.d("V1", "FB Session is Invalid");
        	Log.d("V1", "FB ID = " + getString(R.string.facebook_app_id));
        	
        	// With no valid session, the user is asked to log in.
        	Map<String, String> parameters = new HashMap<String, String>();
        	parameters.put("InOut", "1");
        	FlurryAgent.onEvent("Facebook Connect", parameters);
        	mFacebook.authorize(this, new LoginDialogListener());
        }
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    Log.d("V1", "hello");
		// Hands the activity result to the Facebook object, which started the login through
		// authorize in onCreate.
		mFacebook.authorizeCallback(requestCode, resultCode, data);
	}
	/**
	 * Listens for events with respect to a login
	 *
	 */
    private class SessionListener implements SessionEvents.AuthListener, SessionEvents.LogoutListener
    {

        public void onAuthSucceed() 
        {
        	// Saving before finishing means the next launch restores a valid session and takes the
        	// logout branch.
        	SessionStore.save(mFacebook, FacebookConnect.this);
        	setResult(0);
        	finish();
        }

        public void onAuthFail(String error) 
        {
            Log.d("V1", "Login Failed: " + error);
            
            // Only "Action Canceled", the text LoginDialogListener.onCancel sends, finishes here.
            // The other login failures finish in LoginDialogListener after their toast.
            if (error != null && error.equals("Action Canceled")) 
            {
                finish();
            }
        }
        
        public void onLogoutBegin() 
        {
            Log.d("V1", "Logging out...");
        }
        
        public void onLogoutFinish()
        {
            SessionStore.clear(FacebookConnect.this);

            Log.d("V1", "You have logged out! ");

            finish();
        }
    }
	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onStart()
	 * 
	 * When the activity is started, start a flurry session
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 * 
	 * When the activity is finally not being used end the flurry session. 
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 * 
	 * This is used to detect when the back button is pushed. If the back button is pushed, finish() the activity
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back finishes without waiting for a pending login or logout. This method returns
			// false for every key, so no key is consumed.
			FacebookConnect.super.finish();
			finish();
			Log.d("V1", "FB back");
		}

		return false;
	}
	
    /**
     * Reports the logout request's outcome, which comes on the runner's thread, on the main thread.
     */
    private final class LogoutRequestListener implements AsyncFacebookRunner.RequestListener
    {
        public void onComplete(String response, Object state)
        {
            mHandler.post(new Runnable() {
                public void run() {
                    SessionEvents.onLogoutFinish();
                }
            });
        }

        public void onIOException(IOException e, Object state)
        {
            // Each of the three exception callbacks wraps the message in a FacebookError and uses
            // the same error path.
            onFacebookError(new FacebookError(e.getMessage()), state);
        }

        public void onFileNotFoundException(FileNotFoundException e, Object state)
        {
            onFacebookError(new FacebookError(e.getMessage()), state);
        }

        public void onMalformedURLException(MalformedURLException e, Object state)
        {
            onFacebookError(new FacebookError(e.getMessage()), state);
        }

        public void onFacebookError(FacebookError e, Object state)
        {
            // The toast and finish are posted, so they run on the main thread.
            mHandler.post(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
                    finish();
                }
            });
        }
    }

    private final class LoginDialogListener implements Facebook.DialogListener 
    {
        public void onComplete(Bundle values) 
        {
        	// Success is only signalled to SessionEvents; this listener neither saves the session
        	// nor finishes.
        	SessionEvents.onLoginSuccess();
        	Log.d("V1", "A");
        }

        public void onFacebookError(FacebookError error) 
        {
            SessionEvents.onLoginError(error.getMessage());
            Log.d("V1", "B");
            Toast.makeText(getApplicationContext(), getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
            finish();
        }
        
        public void onError(DialogError error)
        {
            SessionEvents.onLoginError(error.getMessage());
            Log.d("V1", "C");
            Toast.makeText(getApplicationContext(), getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
            finish();
        }

        public void onCancel()
        {
            // Reports the exact text that SessionListener.onAuthFail checks, records a Cancelled
            // Flurry event, and finishes.
            SessionEvents.onLoginError("Action Canceled");
            Log.d("V1", "D");
            Map<String, String> parameters = new HashMap<String, String>();
            parameters.put("Cancelled", "1");
            FlurryAgent.onEvent("Facebook Connect", parameters);
            finish();
        }
    }
}
