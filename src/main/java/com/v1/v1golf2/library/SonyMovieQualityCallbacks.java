/*
 * Callback for setting the movie quality. Both the status handler and returnCb have empty bodies,
 * so the outcome triggers nothing, and setActivity only stores the reference.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractSetMovieQualityCallback;

public class SonyMovieQualityCallbacks extends	AbstractSetMovieQualityCallback {

	private SonyCaptureVideo myActivity;
	@Override
	public void  handleStatus(int statusCode, String statusMsg){
		
	}
	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}

	@Override
	public void returnCb(int arg0) {
		
		
	}
}
