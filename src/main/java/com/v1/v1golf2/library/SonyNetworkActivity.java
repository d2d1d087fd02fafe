/*
 * A short connecting flow that sits between the launching screen and SonyContentActivity_New or
 * SonyError. onCreate stores the launch extras and starts DiscoverContent, whose onPreExecute
 * shows the dialog, starts SonyDLNAService and registers DeviceSearchReceiver before the
 * background step runs. The background step only reads SonyDeviceData after its pause, and the
 * receiver reads it again once the service broadcasts. last_wifi, base_url, DLNA_URL and
 * WebAPI_URL are shared by both paths and forwarded on every hand-off. finish() on any path leads
 * to onDestroy, which tears down the task, receiver, services and dialog.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.net.URL;

import org.cybergarage.upnp.Device;

/**
 * Waits for a Sony device: starts the DLNA service, pauses, then opens SonyContentActivity_New for a
 * Sony device or asks the service to search; search results arrive as a NEW_DEVICES_FOUND
 * broadcast.
 */
public class SonyNetworkActivity extends Activity {

    /**
     * Kept so onDestroy can cancel the task if the activity closes while it is still pausing.
     */
    private DiscoverContent DiscoverContent;
    /**
     * Created in onPreExecute and dismissed in onDestroy; cancelling it finishes the activity.
     */
    private ProgressDialog dialog;
    /**
     * Set in onPreExecute so onDestroy can stop the same explicit service it started.
     */
    Intent serviceIntent;
    /**
     * Registered in onPreExecute and unregistered in onDestroy.
     */
    DeviceSearchReceiver  receiver;
    /**
     * The four action names are built in onCreate from the package name.
     */
    public String BIND_SERVICE;
    public String GET_ITEM_LIST;
    public String RESET_STACK;
    public String SEARCH_DEVICES;
    /**
     * Set only by the background scan; the receiver uses its own local flag.
     */
    Boolean foundFlag = false;
    /**
     * -1 means the launch intent had no value, and then no last_wifi extra is passed to
     * SonyContentActivity_New.
     */
    private int last_wifi = -1;
    /**
     * If the launch intent has extras but no base_url key, getString sets this to null rather than
     * leaving it empty.
     */
    private String base_url = "";
    private String WebAPI_URL;
    private String DLNA_URL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BIND_SERVICE     = getPackageName() + ".BIND_SERVICE";
        GET_ITEM_LIST    = getPackageName() + ".GET_ITEM_LIST";
        RESET_STACK      = getPackageName() + ".RESET_STACK";
        SEARCH_DEVICES   = getPackageName() + ".SEARCH_DEVICES";

        // These extras are passed on to SonyContentActivity_New. With no extras, last_wifi stays -1
        // and base_url stays empty.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            last_wifi = extras.getInt("last_wifi", -1);
            base_url = extras.getString("base_url");
            WebAPI_URL = extras.getString("WebAPI_URL");
            DLNA_URL = extras.getString("DLNA_URL");
        }

        // The task runs on the thread pool rather than the default serial executor, and gets an
        // empty URL array because doInBackground reads no parameters.
        try {
            DiscoverContent = new DiscoverContent();
            DiscoverContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // cancel(true) interrupts the two-second sleep, so doInBackground returns before launching
        // anything.
        if (DiscoverContent != null) {
            DiscoverContent.cancel(true);
        }

        // All teardown steps share one try, so an exception from any step skips the steps after
        // it.
        try {
            String eventsString = getPackageName();
            this.unregisterReceiver(this.receiver);
            // Matches the package-scoped SEARCH_DEVICES intent used to start the search, so that
            // service is stopped too.
            Intent devices_found = new Intent(eventsString + ".SEARCH_DEVICES").setPackage(eventsString);
            stopService(devices_found);
            stopService(this.serviceIntent);
            if (this.dialog != null && this.dialog.isShowing()) {
                this.dialog.dismiss();
            }
        } catch (Exception e) {
        }

    }

    /**
     * Shows the dialog on the UI thread, then checks SonyDeviceData in the background after a
     * pause; its result is always null and onPostExecute does nothing.
     */
    private class DiscoverContent extends AsyncTask<URL, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(SonyNetworkActivity.this);
            dialog.setMessage(getString(R.string.sony_connect_connecting));
            // Cancelling finishes the activity, which runs the onDestroy teardown.
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    SonyNetworkActivity.this.finish();
                }
            });
            // A failure to show is only printed; the service and receiver are still set up.
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            serviceIntent = new Intent();
            serviceIntent.setClass(SonyNetworkActivity.this, SonyDLNAService.class);
            startService(serviceIntent);
            Log.d("V1", "start service 1 / base_url = " + base_url);

            String eventsString = getPackageName();
            receiver = new DeviceSearchReceiver();
            // Registered before doInBackground runs, so the broadcast that answers a later
            // SEARCH_DEVICES request is caught.
            registerReceiver(receiver, new IntentFilter(eventsString + ".NEW_DEVICES_FOUND"));
        }

        @Override
        protected Boolean doInBackground(URL... urls) {
            try {
                // The just-started service gets two seconds before SonyDeviceData is read.
                Thread.sleep(2000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
                // Reached when cancel(true) from onDestroy interrupts the sleep; nothing is
                // launched.
                return null;
            }

            String eventsString = getPackageName();
            // A device already selected is checked before the device list.
            Device selectedDevice = SonyDeviceData.getInstance().getSelectedDevice();
            if (selectedDevice != null) {
                // A case-sensitive substring match: "Sony Corporation" passes, "SONY" does not.
                if (selectedDevice.getManufacture().contains("Sony")) {
                    Intent launchNextActivity = new Intent(SonyNetworkActivity.this, SonyContentActivity_New.class);
                    if (last_wifi != -1) {
                        launchNextActivity.putExtra("last_wifi", last_wifi);
                    }
                    launchNextActivity.putExtra("base_url", base_url);
                    launchNextActivity.putExtra("DLNA_URL", DLNA_URL);
                    launchNextActivity.putExtra("WebAPI_URL", WebAPI_URL);
                    startActivity(launchNextActivity);
                    // Finishing triggers onDestroy, which stops the service and unregisters the
                    // receiver.
                    finish();
                }
                else {
                    // The selected device is not Sony, so the service is asked to search with
                    // base_url; the answer comes to DeviceSearchReceiver.
                    Intent devices_found = new Intent(eventsString + ".SEARCH_DEVICES").setPackage(eventsString);
                    devices_found.putExtra("base_url", base_url);
                    Log.d("V1", "start service 2 / base_url = " + base_url);

                    startService(devices_found);
                }
            }
            else {
                // With no selected device, each listed device is tested the same way, and a match
                // becomes the selected device.
                Device[] devices_list = SonyDeviceData.getInstance().getDevices();

                for (int i = 0; i < devices_list.length; i++) {
                    Device selected = devices_list[i];
                    if (selected.getManufacture().contains("Sony")) {
                        foundFlag = true;
                        SonyDeviceData.getInstance().setSelectedDevice(selected);
                        Intent launchNextActivity = new Intent(SonyNetworkActivity.this, SonyContentActivity_New.class);
                        if (last_wifi != -1) {
                            launchNextActivity.putExtra("last_wifi", last_wifi);
                        }
                        launchNextActivity.putExtra("base_url", base_url);
                        launchNextActivity.putExtra("DLNA_URL", DLNA_URL);
                        launchNextActivity.putExtra("WebAPI_URL", WebAPI_URL);
                        startActivity(launchNextActivity);
                        finish();
                    }
                }
                // An empty list or one without a Sony device falls through to a search request.
                if (!foundFlag) {
                    Intent devices_found = new Intent(eventsString + ".SEARCH_DEVICES").setPackage(eventsString);
                    devices_found.putExtra("base_url", base_url);
                    Log.d("V1", "start service 3 / base_url = " + base_url);

                    startService(devices_found);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean value) {
        }
    }


    // ------------------------------------------------------------------------
    // DEVICE SEARCH RECEIVER
    // ------------------------------------------------------------------------
    public class DeviceSearchReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Starts false for each broadcast, independent of the activity's field.
            Boolean foundFlag = false;
            String eventsString = getPackageName();
            String action;
            action = eventsString + ".NEW_DEVICES_FOUND";

            // Any action other than NEW_DEVICES_FOUND goes to the error screen below.
            if (action.equals(intent.getAction())) {
                // isError comes from the broadcast's extras, and is false when they are absent.
                Bundle extras = intent.getExtras();
                Boolean isError = false;
                if (extras != null) {
                    isError = extras.getBoolean("error");
                }

                // An error reported by the search opens SonyError with from = 3 and closes this
                // activity.
                if (isError) {
                    Intent goto_error = new Intent(SonyNetworkActivity.this, SonyError.class);
                    goto_error.putExtra("last_wifi", last_wifi);
                    goto_error.putExtra("from", 3);
                    startActivity(goto_error);
                    finish();
                }
                else {

                    // The list is read again because the search has updated SonyDeviceData.
                    Device[] devices_list = SonyDeviceData.getInstance().getDevices();

                    for (int i = 0; i < devices_list.length; i++) {
                        Device selected = devices_list[i];
                        System.out.println("device:" + selected.getManufacture());
                        if (selected.getManufacture().contains("Sony")) {
                            foundFlag = true;
                            SonyDeviceData.getInstance().setSelectedDevice(selected);
                            Intent launchNextActivity = new Intent(SonyNetworkActivity.this, SonyContentActivity_New.class);
                            if (last_wifi != -1) {
                                launchNextActivity.putExtra("last_wifi", last_wifi);
                            }
                            launchNextActivity.putExtra("base_url", base_url);
                            launchNextActivity.putExtra("DLNA_URL", DLNA_URL);
                            launchNextActivity.putExtra("WebAPI_URL", WebAPI_URL);
                            startActivity(launchNextActivity);
                            finish();
                        }
                    }
                    // A search that found no Sony device ends at the same error screen.
                    if (!foundFlag) {
                        Intent goto_error = new Intent(SonyNetworkActivity.this, SonyError.class);
                        goto_error.putExtra("last_wifi", last_wifi);
                        goto_error.putExtra("from", 3);
                        startActivity(goto_error);
                        finish();
                    }
                }
            }
            else {
                Intent goto_error = new Intent(SonyNetworkActivity.this, SonyError.class);
                goto_error.putExtra("last_wifi", last_wifi);
                goto_error.putExtra("from", 3);
                startActivity(goto_error);
                finish();
            }
        }
    }
}
