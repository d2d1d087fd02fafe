/*
 * Stores the camera's supported movie qualities into SonyCaptureVideo.movieQualities, the same
 * field SonyGetAvailableMovieQualityCallbacks writes, so whichever result arrives last is kept.
 * Status is ignored.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractGetSupportedMovieQualityCallback;

public class SonyGetSupportedMovieQualityCallbacks extends AbstractGetSupportedMovieQualityCallback {

	private SonyCaptureVideo myActivity;
	@Override
	public void handleStatus(int arg0, String arg1) {

	}

	
	public void setActivity(SonyCaptureVideo myActivity)
	{
		this.myActivity = myActivity;
	}
	
	@Override
	public void returnCb(String[] movieQualities) {
		myActivity.movieQualities = movieQualities;

	}
}
