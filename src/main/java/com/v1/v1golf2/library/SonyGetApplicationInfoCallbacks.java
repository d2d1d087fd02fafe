/*
 * Receives the camera application's name and version, logs both under tag V1, and hands control to
 * a setup method on the registered activity. setActivity must be called first, since returnCb
 * reads myActivity.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.util.Log;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetApplicationInfoCallback;

public class SonyGetApplicationInfoCallbacks extends AbstractGetApplicationInfoCallback {
	private Activity myActivity;
	
	public void setActivity(Activity myActivity)
	{
		this.myActivity = myActivity;
	}
	
	@Override
	public void handleStatus(int statusCode, String statusMsg){
		// Formats the status as [code,message]; for example, code 1 with message busy logs
		// [1,busy].
		String s = "["+statusCode+","+statusMsg+"]";
		Log.d("V1",s);
	}
	
	@Override
	public void returnCb(String appName, String appVersion) {
		String s = "[" + appName + "," + appVersion + "]";
		// If setActivity was never called, myActivity is null and fails both instanceof tests, so
		// the final cast call throws NullPointerException.
		Log.d("V1",s);
		// Exactly "1.0.0" takes setUpSony_V1 and any other version takes setUpSony_V2. Any other
		// activity type is cast to SonyContentActivity_New.
		if (myActivity instanceof SonyConnectCamera_New)
		{
			if (appVersion.equals("1.0.0"))
				((SonyConnectCamera_New) myActivity).setUpSony_V1();
			else
				((SonyConnectCamera_New) myActivity).setUpSony_V2();
		}
		else if (myActivity instanceof SonyCaptureVideo)
		{
			if (appVersion.equals("1.0.0"))
				((SonyCaptureVideo) myActivity).setUpSony_V1();
			else
				((SonyCaptureVideo) myActivity).setUpSony_V2();
		}
		else
			((SonyContentActivity_New) myActivity).setUpDisconnect();
	}
}
