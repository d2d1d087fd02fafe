/*
 * Logs the action of each broadcast it receives and asks the V1GolfLib application object for its
 * storage directory again, ignoring the returned path.
 */
package com.v1.v1golf2.library;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MediaReceiver extends BroadcastReceiver {
        private V1GolfLib application;

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            application = (V1GolfLib)context.getApplicationContext();
            Log.d("V1", "media receiver - " + action);
            // re-resolve the storage directory after a media change
            application.getStorageDirectory();
  }
}
