/*
 * Stores the camera's available movie qualities into SonyCaptureVideo.movieQualities and ignores
 * currentQuality and status. setActivity must run first, or returnCb throws on a null activity.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetAvailableMovieQualityCallback;

public class SonyGetAvailableMovieQualityCallbacks extends AbstractGetAvailableMovieQualityCallback {

	private SonyCaptureVideo myActivity;
	
	@Override
	public void handleStatus(int arg0, String arg1) {

	}
	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}

	@Override
	public void returnCb(String currentQuality, String[] movieQualities) {
		myActivity.movieQualities = movieQualities;

	}
}
