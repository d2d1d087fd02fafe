package com.v1.v1golf2.library;

import android.app.Activity;
import android.util.Log;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetCameraFunctionCallback;

public class SonyGetCameraFunctionCallbacks extends	AbstractGetCameraFunctionCallback {
	private Activity myActivity;
	
	public void setActivity(Activity myActivity)
	{
		this.myActivity = myActivity;
	}
	
	@Override
	public void  handleStatus(int statusCode, String statusMsg){
		
	}

	@Override
	public void returnCb(String cameraFunction) {
		Log.d("V1","camera functions = " + cameraFunction);
		
		// "Remote Shooting" or "Other Function" leads to setUpSony_V1, and any other value to
		// setUpSony_Import. myActivity must be a SonyConnectCamera_New.
		if (cameraFunction.equals("Remote Shooting") || cameraFunction.equals("Other Function"))
			((SonyConnectCamera_New) myActivity).setUpSony_V1();
		else
			((SonyConnectCamera_New) myActivity).setUpSony_Import();
	}
}
