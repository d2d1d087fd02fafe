/*
 * On each broadcast received, reads the active network and, when it is a connected, available
 * Wi-Fi network other than the camera's, asks the analytics service to upload through
 * AnalyticsHelper.uploadAnalytics. The static check is public, so it can be called with any
 * CameraWifiManager and NetworkInfo.
 */
package com.torterex.wsdk.analytics;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.torterex.wsdk.domain.camera.connection.CameraWifiManager;

public class AnalyticsNetworkMonitor extends WakefulBroadcastReceiver {

    public static final String TAG = AnalyticsNetworkMonitor.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "connection changed - " + this.getClass().getSimpleName());

        // get active network
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This can be null when no network is active; the check below then returns false.
        NetworkInfo networkInfo = conMan.getActiveNetworkInfo();

        // wifi connection is only available if it is connected to ssid other than the camera's ssid
        CameraWifiManager cameraWifiManager = new CameraWifiManager(context);
        if (isWifiConnectionAvailable(cameraWifiManager, networkInfo)) {
            AnalyticsHelper.uploadAnalytics(context);
        }
    }

    public static boolean isWifiConnectionAvailable(CameraWifiManager cameraWifiManager,
                                                    NetworkInfo networkInfo) {
        // The null test comes first so the later calls never see null, and the camera is only
        // queried once Wi-Fi is confirmed; for example, a mobile-data connection fails the
        // TYPE_WIFI test.
        if (networkInfo != null
                && networkInfo.isConnected()
                && networkInfo.isAvailable()
                && networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                && !cameraWifiManager.isConnectedToCamera()) {
            return true;
        } else {
            Log.d(TAG, "no wifi connection available");
            return false;
        }
    }
}
