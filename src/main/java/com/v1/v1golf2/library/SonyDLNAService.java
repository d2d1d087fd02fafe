package com.v1.v1golf2.library;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import org.cybergarage.upnp.Device;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Finds the camera's UPnP media server for the DLNA path. Started with the SEARCH_DEVICES action and
 * the device description URL in "base_url", it reads that description into a Device, adds it to
 * SonyDeviceData and broadcasts NEW_DEVICES_FOUND, with "error" set when the description could not
 * be read. Started without a URL it only waits.
 */
public class SonyDLNAService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String baseUrl = intent == null ? null : intent.getStringExtra("base_url");
        if (intent != null && (getPackageName() + ".SEARCH_DEVICES").equals(intent.getAction()) && baseUrl != null) {
            new Thread() {
                public void run() {
                    boolean error = true;
                    try {
                        Device device = new Device();
                        if (device.loadDescription(fetch(baseUrl))) {
                            SonyDeviceData.getInstance().addDevice(device);
                            error = false;
                        }
                    } catch (Exception e) {
                        Log.w("V1", "DLNA description " + baseUrl + ": " + e);
                    }
                    Intent found = new Intent(getPackageName() + ".NEW_DEVICES_FOUND");
                    found.putExtra("error", error);
                    sendBroadcast(found);
                }
            }.start();
        }
        return START_NOT_STICKY;
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try {
            InputStream in = connection.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0;) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }
}
