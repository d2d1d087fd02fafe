package com.v1.v1golf2.library;

import android.app.Activity;

import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractSetCameraFunctionCallback;

public class SonySetCameraFunctionCallbacks extends AbstractSetCameraFunctionCallback {

    private Activity myActivity;
    @Override
    public void handleStatus(int statusCode, String statusString) {

    }

    /**
     * The status value is not checked. Any activity that is not a SonyCaptureVideo is cast to
     * SonyContentActivity_New, so setActivity must get one of the two.
     */
    @Override
    public void returnCb(int status) {
        if (myActivity instanceof SonyCaptureVideo) {
            ((SonyCaptureVideo)myActivity).flipCamera();
        }
        else {
            ((SonyContentActivity_New)myActivity).flipCamera();
        }

    }

    public void setActivity(Activity activity) {
        myActivity = activity;
    }
}
