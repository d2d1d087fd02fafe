/*
 * Logs each storage information entry returned by the camera under tag V1, one line per entry;
 * status reports are ignored.
 */
package com.v1.v1golf2.library;

import android.util.Log;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetStorageInformationCallback;
import com.draratro.scalar.webapi.service.camera.v1_0.common.struct.StorageInformationParams;

public class SonyGetStorageInformationCallbacks extends AbstractGetStorageInformationCallback {
	private SonyCaptureVideo myActivity;
	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}
	
	@Override
	public void handleStatus(int statusCode, String statusMsg){
		
	}
	
	@Override
	public void returnCb(StorageInformationParams[] storageInformation)
	{
		 JsArray s = new JsArray(storageInformation);
		 for (int i = 0; i < s.length(); i++)
		 {
			// String concatenation turns each element into text; an empty array logs nothing.
			Log.d("V1",s.get(i) + "");
		 }
	}
}
