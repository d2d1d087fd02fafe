/*
 * onCreate picks the direction, and the status callback ends the activity in the connect case. The
 * same callback is given both to UiLifecycleHelper and to openActiveSession. The helper is fed
 * each lifecycle call and onActivityResult, because the SDK's login screen reports back through
 * them. Each run also logs an analytics event saying whether it connected or disconnected.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/*
 * Connects the user's Facebook account through the SDK's active session, or disconnects it when it
 * is connected already (the settings row reads "Connect" or "Disconnect" by the same test). It
 * finishes once the session opens, fails or closes; the screens that wait for it (V1GAJoin,
 * ModelsActivity) then look at isFacebookLoggedIn themselves.
 */
public class FacebookConnect3 extends Activity {

	/**
	 * Set in onCreate; the lifecycle overrides below forward to it.
	 */
	private UiLifecycleHelper uiHelper;

	private Session.StatusCallback callback = new Session.StatusCallback()
	{
		@Override
		public void call(Session session, SessionState state, Exception exception)
		{
			onSessionStateChange(session, state, exception);
		}
	};

	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(icicle);

		FlurryAgent.onPageView();

		V1GolfLib application = (V1GolfLib) getApplication();
		Map<String, String> parameters = new HashMap<String, String>();
		// Disconnecting needs no callback: the token is cleared and the activity finishes at once
		// without setting a result.
		if (application.isFacebookLoggedIn())
		{
			Log.d("V1", "FB Session is open: disconnecting");
			// "0" marks a disconnect in the analytics event, "1" below a connect.
			parameters.put("InOut", "0");
			FlurryAgent.onEvent("Facebook Connect", parameters);
			Session.getActiveSession().closeAndClearTokenInformation();
			finish();
		}
		else
		{
			Log.d("V1", "FB Session is closed: connecting");
			parameters.put("InOut", "1");
			FlurryAgent.onEvent("Facebook Connect", parameters);
			// true lets the login screen appear, and only the email permission is asked for; the
			// outcome arrives in onSessionStateChange.
			Session.openActiveSession(this, true, Arrays.asList("email"), callback);
		}
	}

	private void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		// Ignores any state change reported after finish has been called.
		if (isFinishing())
			return;
		if (state.isOpened())
		{
			// 0 equals Activity.RESULT_CANCELED, so the result code alone does not tell success
			// from failure.
			setResult(0);
			finish();
		}
		else if (state.isClosed())
		{
			Log.d("V1", "Login Failed: " + exception);
			// A login the user cancels, or a close with no exception, finishes without a toast.
			if (exception != null && !(exception instanceof FacebookOperationCanceledException))
				Toast.makeText(getApplicationContext(), getString(R.string.error_facebook), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the SDK can complete a login whose screen returns here.
		uiHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		uiHelper.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Opened in onStart and closed in onStop, so the analytics session spans the time the
		// activity is visible.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
