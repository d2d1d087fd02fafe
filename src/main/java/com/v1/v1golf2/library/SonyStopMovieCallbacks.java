/*
 * Clears the capture flags of a SonyCaptureVideo when a stop-recording request finishes.
 */
package com.v1.v1golf2.library;

import android.app.Activity;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractStopMovieRecCallback;

public class SonyStopMovieCallbacks extends AbstractStopMovieRecCallback {

    private Activity myActivity;

    /**
     * Both callbacks cast this activity to SonyCaptureVideo, so it must be one.
     */
    public void setActivity(Activity activity) {
        myActivity = activity;
    }

    /**
     * Clears the same two flags as returnCb, so either callback ends capture mode.
     */
    @Override
    public void handleStatus(int statusCode, String statusString) {
        String myStatus = "[" + statusCode + "," + statusString + "]";
        ((SonyCaptureVideo)myActivity).isCapturing = false;
        ((SonyCaptureVideo)myActivity).appTrigger = false;
    }

    @Override
    public void returnCb(String status) {
        ((SonyCaptureVideo)myActivity).isCapturing = false;

        ((SonyCaptureVideo)myActivity).appTrigger = false;

    }
}
