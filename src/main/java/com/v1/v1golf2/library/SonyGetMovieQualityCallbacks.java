/*
 * Copies the camera's current movie quality string into SonyCaptureVideo.movieQuality when the
 * result arrives. Status reports are ignored, and setActivity must be called before the result
 * arrives.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetMovieQualityCallback;

public class SonyGetMovieQualityCallbacks extends	AbstractGetMovieQualityCallback {

	private SonyCaptureVideo myActivity;
	@Override
	public void  handleStatus(int statusCode, String statusMsg){
		
	}
	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}

	@Override
	public void returnCb(String movieQuality)
	{
		myActivity.movieQuality = movieQuality;
	}
}
