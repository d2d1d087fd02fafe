/*
 * Holds a SonyCaptureVideo for the view-angle request; both callbacks ignore their arguments.
 */
package com.v1.v1golf2.library;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractSetViewAngleCallback;

public class SonyViewAngleCallbacks extends AbstractSetViewAngleCallback {

    private SonyCaptureVideo myActivity;

    public void setActivity(SonyCaptureVideo activity) {
        myActivity = activity;
    }

    @Override
    public void handleStatus(int statusCode, String statusString) {

    }

    @Override
    public void returnCb(int status) {

    }

}
