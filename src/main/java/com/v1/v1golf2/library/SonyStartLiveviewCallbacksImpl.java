/*
 * Starts liveview on the SonyCaptureVideo given to setActivity, which must be set before the
 * callback arrives.
 */
package com.v1.v1golf2.library;

import android.annotation.SuppressLint;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractStartLiveviewCallback;

public class SonyStartLiveviewCallbacksImpl extends AbstractStartLiveviewCallback {

    private SonyCaptureVideo myActivity;

    @Override
    public void handleStatus(int statusCode, String statusString) {

        String myStatus = "[" + statusCode + "," + statusString + "]";

    }

    @SuppressLint("NewApi")
    @Override
    public void returnCb(String liveviewUrl) {
        // The preview gets the liveview URL before polling starts.
        myActivity.startPreview(liveviewUrl);
        myActivity.startPolling();
    }

    public void setActivity(SonyCaptureVideo activity) {
        myActivity = activity;
    }
}
