/*
 * Receives camera event callbacks and feeds the reported status into the SonyCaptureVideo given to
 * setActivity, where it can raise the no-media alert or open or close the recording dialog.
 * setActivity has to be called before any event arrives, since returnCb reads and writes fields of
 * that activity.
 */
package com.v1.v1golf2.library;

import android.util.Log;

import com.draratro.mexi.json.JsArray;
import com.draratro.mexi.json.JsBoolean;
import com.draratro.mexi.json.JsNumber;
import com.draratro.mexi.json.JsString;
import com.draratro.mexi.orb.client.ifinterfaces.v1_0.AbstractReceiveEventCallback;

public class SonyReceiveEvent extends AbstractReceiveEventCallback {

    private SonyCaptureVideo myActivity;

    public void setActivity(SonyCaptureVideo activity) {
        myActivity = activity;
    }

    @Override
    public void handleStatus(int statusCode, String statusString) {
        String myStatus = "[" + statusCode + "," + statusString + "]";
    }

    @Override
    public void returnCb(String status, boolean liveviewstatus,
                         int zoomposition, int zoom_numbox, int zoom_idxcurtbox,
                         int zoom_poscurtbox, String[] evpkeys, String[] valkeys,
                         boolean[] enkeys, String[] flkeys, String[] fldkeys) {
        // Each callback value is wrapped in its JSON type and added to responseVector in argument
        // order.
        JsString jstatus = new JsString(status);
        JsBoolean jliveviewstatus = new JsBoolean(liveviewstatus);

        JsNumber jzoomposition = new JsNumber(zoomposition);
        JsNumber jzoom_numbox = new JsNumber(zoom_numbox);
        JsNumber jzoom_idxcurtbox = new JsNumber(zoom_idxcurtbox);
        JsNumber jzoom_poscurtbox = new JsNumber(zoom_poscurtbox);

        JsArray jevpkeys = new JsArray(evpkeys);
        JsArray jvalkeys = new JsArray(valkeys);
        JsArray jenkeys = new JsArray(enkeys);
        JsArray jflkeys = new JsArray(flkeys);
        JsArray jfldkeys = new JsArray(fldkeys);

        JsArray responseVector = new JsArray();
        responseVector.add(jstatus);
        responseVector.add(jliveviewstatus);
        responseVector.add(jzoomposition);
        responseVector.add(jzoom_numbox);
        responseVector.add(jzoom_idxcurtbox);
        responseVector.add(jzoom_poscurtbox);
        responseVector.add(jevpkeys);
        responseVector.add(jvalkeys);
        responseVector.add(jenkeys);
        responseVector.add(jflkeys);
        responseVector.add(jfldkeys);

        // The status is stored on the activity before any of the checks below.
        myActivity.cameraStatus = status;
        Log.d("V1", "get event camera status = " + status);

        // An "Error" status raises the alert, and the recording checks below still run.
        if (status.contains("Error")) {
            Log.d("V1", "trying to go to alert no media");
            myActivity.alertNoMedia();
        }

        // These checks are skipped while appTrigger is set. MovieRecording or MovieWaitRecStart
        // with isCapturing false opens the dialog, and MovieSaving closes it whatever isCapturing
        // is.
        if (!myActivity.appTrigger) {
            if (status.contains("MovieRecording") && !myActivity.isCapturing) {
                myActivity.cheatingDialog(true);
            }
            else if (status.contains("MovieWaitRecStart") && !myActivity.isCapturing) {
                myActivity.cheatingDialog(true);
            }
            else if (status.contains("MovieSaving")) {
                myActivity.cheatingDialog(false);
            }
        }

    }
}
