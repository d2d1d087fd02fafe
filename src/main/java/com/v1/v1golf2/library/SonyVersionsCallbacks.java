/*
 * Logs each version string and any status report under the "V1" tag.
 */
package com.v1.v1golf2.library;

import android.util.Log;

import com.draratro.mexi.orb.client.OrbAbstractVersionHandler;

public class SonyVersionsCallbacks extends OrbAbstractVersionHandler {

    @Override
    public void handleVersions(String[] versionList) {

        for (int i = 0; i < versionList.length; i++) {
            Log.d("V1", versionList[i]);
        }
    }

    @Override
    public void handleStatus(int statusCode, String statusString) {

        // Formats status as "[code,text]"; code 200 with "OK" logs "[200,OK]".
        String myStatus = "[" + statusCode + "," + statusString + "]";
        Log.d("V1", myStatus);
    }
}
