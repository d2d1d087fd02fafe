/*
 * Converts the camera's supported view angles from ints to decimal strings and stores them in
 * SonyCaptureVideo.viewAngles; status is ignored.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetSupportedViewAngleCallback;

import java.util.ArrayList;
import java.util.List;

public class SonyGetSupportedViewAngleCallbacks extends	AbstractGetSupportedViewAngleCallback {

	private SonyCaptureVideo myActivity;
	@Override
	public void  handleStatus(int statusCode, String statusMsg){
		
	}
	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}

	@Override
	public void returnCb(int[] viewAngles) {
		List<String> name = new ArrayList<String>();
		for (int i = 0; i < viewAngles.length; i++)
		{
			// Keeps the input order, so {120, 170} becomes {"120", "170"}; an empty input stores
			// an empty array.
			name.add(viewAngles[i]+"");
		}	
		myActivity.viewAngles = name.toArray(new String[name.size()]);
	}
}
