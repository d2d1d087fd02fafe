/*
 * Connects the phone to a camera's Wi-Fi Direct access point and then opens the screen that drives
 * the camera. In onCreate, an AsyncTask records the current network as last_wifi and starts a
 * scan. A broadcast receiver, registered in onResume, keeps only SSIDs that contain "DIRECT-" plus
 * one of four model substrings. It connects straight away to a single match, offers a picker for
 * several, and asks for a key when no saved configuration exists. Once the network-state broadcast
 * reports such a network as connected, an SSDP search finds the device, stores it on the
 * application object and picks the next activity. A second search and an error screen serve as
 * fallbacks. The flags scanComplete, connectedFlag, scanError and discoveringCamera are shared by
 * these callbacks and stop each step from repeating.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.draratro.mexi.orb.client.OrbHttpClient;
import com.draratro.mexi.orb.client.ifinterfaces.v1_0.IFInterfacesClient;
import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SonyConnectCamera_New  extends Activity
{
    /**
     * Fetched again from the system service in the receiver, in connectToSSID and in
     * doInBackground, so whichever runs first sets it.
     */
    WifiManager wifi;
    private DiscoverWiFi DiscoverWiFi;
    private ProgressDialog dialog;
    private EditText input;
    private String url2;
    private SimpleSsdpClient mSsdpClient;
    private final static String TAG = "V1";
    /**
     * Network id of the connection active when the scan started. It is passed to every following
     * activity and re-enabled when a key prompt is cancelled. It stays -1 when nothing was
     * connected, and then nothing is restored.
     */
    private int last_wifi = -1;
	/**
	 * Locked only around the reconnect call in connectToSSID.
	 */
	private Object mConnectMonitor = new Object ();
    /**
     * Set when a scan-results broadcast is handled, so later scan broadcasts are ignored. It is
     * reset on connecting and when a key-error dialog is answered, which lets a later scan show
     * the choice again.
     */
    private boolean scanComplete = false;
    /**
     * Limits authentication-failure handling to one key-error dialog at a time; that dialog's
     * buttons clear it.
     */
    private boolean scanError = false;
    /**
     * Once true, scan results are no longer processed. It is set when a camera network is
     * connected or a re-entered key is accepted, and nothing here sets it back to false.
     */
    private boolean connectedFlag = false;
    /**
     * Network id of the chosen camera network, taken from a saved configuration or returned by
     * addNetwork. An authentication error is acted on only when it concerns this id; -1 means none
     * was chosen yet.
     */
    private int myNetwork = -1;
    /**
     * Read from the launching intent; it is 0 when the intent has no extras or the key is missing.
     */
    private int whichOne;
    /**
     * Created in checkCamera and read by the setUpSony_* callbacks, so those must only run after
     * checkCamera.
     */
    private IFInterfacesClient mCamera;
    /**
     * The capture intent built in launchSampleActivity; setUpSony_V1 starts it and
     * setUpSony_Import copies it.
     */
    private Intent mCaptureIntent;

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session paired with onEndSession in onStop.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        FlurryAgent.onPageView();

        // Created early so onDestroy can always hide the keyboard from it. connectToSSID also
        // reuses it as its key field.
        input = new EditText(this);

        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            whichOne = extras.getInt("whichOne");
        }

        // Covers the three actions the receiver tells apart. It is registered in onResume, not
        // here, so scan results come in only while the activity is resumed.
        ifilter = new IntentFilter();
        ifilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        ifilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        ifilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // The pool executor runs this task beside other AsyncTasks instead of queueing it behind
        // them. The task only starts the scan; its results arrive through the receiver.
        try {
            DiscoverWiFi = new DiscoverWiFi();
            DiscoverWiFi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
        } catch (Exception ignore) { }
    }

    @Override
    protected void onResume()
    {
        // The flag lets onPause, onStop and onDestroy unregister only once between them.
        registerReceiver(mConnectionStateReceiver, ifilter);
        mReceiverRegistered = true;
        super.onResume();
    }

    @Override
    protected void onStop ()
    {
        try {
            if (mReceiverRegistered)
            {
                // The flag is cleared after unregistering so onPause, onStop and onDestroy never
                // unregister twice, which would throw IllegalArgumentException.
                unregisterReceiver(mConnectionStateReceiver);
                mReceiverRegistered = false;
            }
        } catch (Exception ignore) { }

        // Ends the analytics session begun in onStart.
        FlurryAgent.onEndSession(this);
        super.onStop();
    }

    @Override
    protected void onPause()
    {
        try {
            if (mReceiverRegistered)
            {
                unregisterReceiver(mConnectionStateReceiver);
                mReceiverRegistered = false;
            }
        } catch (Exception ignore) { }
        // The scan task is started only in onCreate, so returning to this activity after a pause
        // does not start a new scan.
        if (DiscoverWiFi != null)
        {
            DiscoverWiFi.cancel(true);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // Hides the keyboard for the EditText created last, which may belong to a key dialog and
        // not to onCreate.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

        try {
            // Dismissing here keeps a showing progress dialog from outliving its window when the
            // activity is destroyed.
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        } catch (Exception ignore) { }

        try {
            if (mReceiverRegistered)
            {
                unregisterReceiver(mConnectionStateReceiver);
                mReceiverRegistered = false;
            }
        } catch (Exception ignore) { }
        if (DiscoverWiFi != null)
        {
            DiscoverWiFi.cancel(true);
        }
        super.onDestroy();
    }

    //<% ************************************* region WiFi Discovery *************************************** %>
    private BroadcastReceiver mConnectionStateReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context inContext, Intent inIntent)
        {
            // Broadcasts arrive on the main thread, so the dialogs below can be built directly.
            // Fetching the manager here covers a broadcast that comes before doInBackground has
            // set it.
            wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            String action = inIntent.getAction();
            if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action))
            {
                // Only the first scan broadcast after a reset is handled, and none at all once a
                // camera network is connected.
                if (!scanComplete)
                {
                    if (!connectedFlag)
                    {
                        // Set before filtering, so even a scan with no match is not processed a
                        // second time.
                        scanComplete = true;
                        List<ScanResult> results = wifi.getScanResults();
                        final List<String> sonySSIDs = new ArrayList<String>();
                        for (ScanResult result : results)
                        {
                            // An SSID counts only if it contains "DIRECT-" and also one of the
                            // four model substrings. An SSID with "DIRECT-" but none of them is
                            // skipped.
                            if (result.SSID.contains("DIRECT-"))
                            {
                                if (result.SSID.contains("DSC-RX") || result.SSID.contains("FDR-X") || result.SSID.contains("HDR-AS") || result.SSID.contains("HDR-AZ")) {
                                    sonySSIDs.add(result.SSID);
                                    // The signal level is logged beside each kept SSID.
                                    Log.d(TAG, result.SSID + "+" + result.level);
                                }
                            }
                        }
                        // No camera network seen: the error screen opens with from=3 and
                        // last_wifi, and this activity finishes.
                        if (sonySSIDs.size() == 0)
                        {
                            Intent i = new Intent(SonyConnectCamera_New.this, SonyError.class);
                            i.putExtra("last_wifi", last_wifi);
                            i.putExtra("from", 3);
                            startActivity(i);
                            finish();
                        }
                        else
                        {
                            // A single match is joined without asking.
                            if (sonySSIDs.size() == 1)
                            {
                                connectToSSID(sonySSIDs.get(0));
                            }
                            else
                            {
                                // Several matches give a list dialog. Cancelling it ends the
                                // activity, since nothing else would start a connection.
                                AlertDialog.Builder builder = new AlertDialog.Builder(SonyConnectCamera_New.this);
                                builder.setTitle(getString(R.string.sony_select));
                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int id)
                                    {
                                        dialog.cancel();
                                        finish();
                                    }
                                });

                                // The items array is built from sonySSIDs in the same order, so
                                // the tapped index selects the same SSID from the list.
                                builder.setItems(sonySSIDs.toArray(new CharSequence[sonySSIDs.size()]), new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int item)
                                    {
                                        dialog.dismiss();
                                        connectToSSID(sonySSIDs.get(item));
                                    }
                                });
                                final AlertDialog alert = builder.create();
                                try
                                {
                                    // A dialog shown on a finishing activity has no valid window,
                                    // so the show is skipped in that case.
                                    if (!isFinishing())
                                    {
                                        alert.show();
                                    }
                                } catch (Exception ignore) { }
                            }
                        }
                    }
                }
            }
            else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action))
            {
                NetworkInfo.State state = ((NetworkInfo)inIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO)).getState();
                if (state == NetworkInfo.State.CONNECTED)
                {
                    try
                    {
                        // The contains checks match whether or not the platform returns the SSID
                        // wrapped in quotes.
                        WifiInfo currentlyConnected = wifi.getConnectionInfo();

                        if (currentlyConnected.getSSID().contains("DIRECT-") &&
                                (currentlyConnected.getSSID().contains("DSC-RX") ||
                                 currentlyConnected.getSSID().contains("FDR-X") ||
                                 currentlyConnected.getSSID().contains("HDR-AS") ||
                                 currentlyConnected.getSSID().contains("HDR-AZ")))
                        {
                            // connectedFlag stops further scan handling, and scanComplete is
                            // cleared because the scan phase is over.
                            connectedFlag = true;
                            scanComplete = false;
                            Log.d(TAG, "we're on wifi...connecting to camera");
                            // CONNECTED can be broadcast more than once. This flag lets the SSDP
                            // search start only once per activity instance, and nothing here
                            // clears it.
                            if (!discoveringCamera)
                            {
                                discoveringCamera = true;
                                try
                                {
                                    // The dialog field holds a single dialog, so the "searching"
                                    // one is dismissed before the "connecting" one replaces it.
                                    if (dialog != null && dialog.isShowing())
                                    {
                                        dialog.dismiss();
                                    }
                                } catch (Exception ignore) { }
                                dialog = new ProgressDialog(SonyConnectCamera_New.this);
                                dialog.setMessage(getString(R.string.sony_connect_connecting));
                                dialog.setCancelable(true);
                                dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
                                {
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        finish();
                                    }
                                });
                                try
                                {
                                    dialog.show();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                }
                                // A fresh client is made for each search. Cancelling the progress
                                // dialog ends the activity, but it does not stop the search.
                                mSsdpClient = new SimpleSsdpClient();
                                if (!mSsdpClient.isSearching())
                                {
                                    searchDevices();
                                }

                            }
                        }
                    }
                    catch (Exception ignore) { }
                }
            }
            else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action))
            {
                // When the extra is absent the value is 0, which never equals
                // ERROR_AUTHENTICATING.
                int error_flag = inIntent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
                if (error_flag == WifiManager.ERROR_AUTHENTICATING)
                {
                    if (!scanError)
                    {
                        try
                        {
                            // Only the configuration whose id equals myNetwork is examined. The
                            // loop stops at that id whether or not its SSID is a camera SSID.
                            List<WifiConfiguration> configured_networks = wifi.getConfiguredNetworks();
                            for (WifiConfiguration configured_network : configured_networks)
                            {
                                if (configured_network.networkId == myNetwork)
                                {
                                    if (configured_network.SSID.contains("DIRECT-"))
                                    {
                                        if (configured_network.SSID.contains("DSC-RX") ||
                                            configured_network.SSID.contains("FDR-X") ||
                                            configured_network.SSID.contains("HDR-AS") ||
                                            configured_network.SSID.contains("HDR-AZ"))
                                        {
                                            scanError = true;
                                            String SSID_out;
                                            // Saved SSIDs are wrapped in quotes, so one leading
                                            // and one trailing quote are stripped. For example,
                                            // "\"DIRECT-x\"" becomes DIRECT-x. An empty SSID makes
                                            // substring throw, and the catch below only prints it.
                                            if (configured_network.SSID.substring(0, 1).equals("\"") && (configured_network.SSID.substring(configured_network.SSID.length() - 1, configured_network.SSID.length()).equals("\"")))
                                            {
                                                SSID_out = configured_network.SSID.substring(1, configured_network.SSID.length() - 1);
                                            } else
                                            {
                                                SSID_out = configured_network.SSID;
                                            }
                                            badKeyDialog(SSID_out);
                                        }
                                    }
                                    break;
                                }
                            }
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    };

    IntentFilter ifilter;
    private boolean mReceiverRegistered = false;
    private Boolean discoveringCamera = false;

    /**
     * Removes the configuration that failed to authenticate, then asks for the key again. OK adds
     * a fresh configuration; Cancel goes back to last_wifi and finishes.
     */
    private void badKeyDialog(final String mySSID)
    {
        wifi.removeNetwork(myNetwork);
        AlertDialog.Builder alert = new AlertDialog.Builder(SonyConnectCamera_New.this);
        alert.setTitle(getString(R.string.sony_connect_key));
        alert.setMessage(getString(R.string.sony_connect_key_error) + getString(R.string.sony_connect_key_enter) + mySSID + getString(R.string.sony_connect_key_enter2));

        // A new EditText, as the last key dialog still holds the old one. Its tag carries the SSID
        // to the OK handler.
        input = new EditText(SonyConnectCamera_New.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        alert.setView(input);
        input.setTag(mySSID);
        alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
                // Clearing both flags lets the next scan and the next authentication error be
                // handled again.
                scanComplete = false;
                scanError = false;
                Editable value = input.getText();
                WifiConfiguration wc = new WifiConfiguration();
                // WifiConfiguration expects ASCII SSIDs and keys in double quotes, so a typed key
                // abc is stored as "abc" with the quotes.
                wc.SSID = "\""+input.getTag()+"\"";
                wc.preSharedKey = "\""+value.toString()+"\"";
                // A hidden-SSID entry makes the supplicant probe for the network by name instead
                // of waiting to see it in a scan.
                wc.hiddenSSID = true;
                wc.status = WifiConfiguration.Status.ENABLED;
                // The network is configured for WPA2 (RSN) with a pre-shared key, and both TKIP
                // and CCMP ciphers are accepted.
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                // addNetwork returns -1 on failure. enableNetwork then returns false, and the
                // prompt is shown again.
                myNetwork = wifi.addNetwork(wc);
                // Passing true disables the other networks so the device joins this one. Success
                // only means the request was taken; a wrong key shows up later as
                // ERROR_AUTHENTICATING in the receiver.
                boolean b = wifi.enableNetwork(myNetwork, true);
                if (!b)
                {
                    badKeyDialog((String)input.getTag());
                }
                else
                {
                    // Scan broadcasts are ignored from here on while the connection completes.
                    connectedFlag = true;
                    wifi.saveConfiguration();
                }
            }
        });

        alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
                scanComplete = false;
                scanError = false;
                // When a network was active before the scan, it is re-enabled and rejoined before
                // leaving.
                if (last_wifi != -1)
                {
                    WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                    wifi.enableNetwork(last_wifi, true);
                    wifi.reconnect();
                }
                finish();
            }
        });

        try
        {
            if (!isFinishing())
            {
                alert.show();
            }
        } catch (Exception ignore) { }
    }

    /**
     * The first SSDP search. Its callbacks come off the main thread, hence runOnUiThread. A clean
     * finish only dismisses the progress dialog, and an error falls back to searchDevices2.
     */
    private void searchDevices()
    {
        mSsdpClient.search(new SimpleSsdpClient.SearchResultHandler()
        {
            @Override
            public void onDeviceFound(final ServerDevice device)
            {
                Log.d(TAG, ">> Search device found: " + device.getFriendlyName());
                // A friendly name containing "DSC-RX" sets forceNew, which skips the avContent
                // probe in launchSampleActivity.
                if (device.getFriendlyName().contains("DSC-RX"))
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                                launchSampleActivity(device, true);
                        }
                    });
                }
                else
                {
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                                launchSampleActivity(device, false);
                        }
                    });
                }
            }

            @Override
            public void onFinished()
            {
                Log.d(TAG, ">> Search finished.");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception ignore) { }
                    }
                });
            }

            @Override
            public void onErrorFinished()
            {
                Log.d(TAG, ">> Search Error finished.");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            // The fallback search starts only if this client is not still
                            // searching.
                            if (!mSsdpClient.isSearching()) {
                                searchDevices2();
                            }
                        }
                        catch (Exception ignore) { }
                    }
                });
            }
        });
    }

    /**
     * The fallback search through search2. A found device opens the video list straight away,
     * while an error leads to the same error screen as an empty scan.
     */
    private void searchDevices2()
    {
        mSsdpClient.search2(new SimpleSsdpClient.SearchResultHandler()
        {
            @Override
            public void onDeviceFound(final ServerDevice device)
            {
                Log.d(TAG, ">> Search2 device found: " + device.getFriendlyName());
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run() {

                        launchSampleActivity2(device);
                    }

                });
            }

            @Override
            public void onFinished()
            {
                Log.d(TAG, ">> Search2 finished.");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        } catch (Exception ignore) { }
                    }
                });
            }

            @Override
            public void onErrorFinished()
            {
                Log.d(TAG, ">> Search2 Error finished.");
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (dialog != null && dialog.isShowing())
                            {
                                dialog.dismiss();
                            }

                            // Same route as a scan with no camera network: the error screen opens
                            // with from=3 and last_wifi.
                            Intent i = new Intent(SonyConnectCamera_New.this, SonyError.class);
                            i.putExtra("last_wifi", last_wifi);
                            i.putExtra("from", 3);
                            startActivity(i);
                            finish();

                        } catch(Exception ignore) { }
                    }

                });
            }
        });
    }


    /**
     * Runs on a worker thread because the avContent probe does network I/O. If the probe succeeds
     * or is skipped, the capture screen opens after 3000 ms. An IOException sends the device
     * through checkCamera instead.
     */
    private void launchSampleActivity(final ServerDevice device, final boolean forceNew)
    {
        new Thread()
        {
            public void run()
            {
                // The device and its remote API are passed through the application object. The
                // intent below carries only last_wifi.
                V1GolfLib app = (V1GolfLib)getApplication();
                app.setTargetServerDevice(device);
                SimpleRemoteApi mRemoteApi = new SimpleRemoteApi(device);
                app.setRemoteApi(mRemoteApi);
                try {
                    if (!forceNew)
                    {
                        // try getMethodTypes for avContent service command
                        mRemoteApi.getAvcontentMethodTypes();
                    }
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // This Handler is created inside runOnUiThread, so it posts to the
                            // main looper. The progress dialog is dismissed and the capture screen
                            // started 3000 ms later.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run()
                                {
                                    try
                                    {
                                        if (dialog != null && dialog.isShowing())
                                        {
                                            dialog.dismiss();
                                        }
                                    } catch (Exception ignore) { }
                                    Intent intent = new Intent(SonyConnectCamera_New.this, SonyCaptureVideo.class);
                                    intent.putExtra("last_wifi", last_wifi);
                                    startActivity(intent);
                                }
                            }, 3000);
                        }
                    });

                } catch (IOException e) {
                    // avContent service does not support.

                    Intent i = new Intent(SonyConnectCamera_New.this, SonyCaptureVideo.class);
                    i.putExtra("last_wifi", last_wifi);
                    i.putExtra("orb_url", device.getDDUrl());
                    i.putExtra("DLNA_URL", device.getDDUrl());
                    i.putExtra("WebAPI_URL", device.getApiService("camera").getActionListUrl() + "/index.html");
                    i.putExtra("avContent", false);
                    // Called on the worker thread. From here the application-info callbacks decide
                    // which screen opens.
                    checkCamera(device, i);

                    Log.d(TAG, "AvContent is not support.");
                }
            }
        }.start();

    };

    /**
     * A camera without the avContent service is asked through its camera service which screen
     * fits: its application version (setUpSony_V1/V2 through SonyGetApplicationInfoCallbacks) and,
     * for later versions, its current function (SonyGetCameraFunctionCallbacks).
     */
    private void checkCamera(ServerDevice device, Intent captureIntent)
    {
        // Stored before any request, because setUpSony_V1 and setUpSony_Import read it from the
        // callbacks. The client talks to the camera service's action-list URL plus "/camera".
        mCaptureIntent = captureIntent;
        mCamera = new IFInterfacesClient(new OrbHttpClient(device.getApiService("camera").getActionListUrl() + "/camera"));
        mCamera.open();
        SonyGetApplicationInfoCallbacks appInfo = new SonyGetApplicationInfoCallbacks();
        appInfo.setActivity(this);
        mCamera.getApplicationInfo(appInfo);
    }

    /** The camera shoots: the capture screen opens. */
    public void setUpSony_V1()
    {
        // The camera client is closed before the capture screen opens.
        mCamera.close();
        startActivity(mCaptureIntent);
    }

    /** A later camera application: its function decides between shooting and its videos. */
    public void setUpSony_V2()
    {
        // The client stays open here because the function query uses it. setUpSony_V1 and
        // setUpSony_Import are the methods that close it.
        SonyGetCameraFunctionCallbacks cameraFunction = new SonyGetCameraFunctionCallbacks();
        cameraFunction.setActivity(this);
        mCamera.getCameraFunction(cameraFunction);
    }

    /** The camera is transferring its contents: its videos are listed. */
    public void setUpSony_Import()
    {
        mCamera.close();
        // Without avContent, through the media server, as for the capture screen's transfer.
        Intent i = new Intent(mCaptureIntent);
        i.setClass(SonyConnectCamera_New.this, SonyNetworkActivity.class);
        i.putExtra("base_url", i.getStringExtra("DLNA_URL"));
        startActivity(i);
    }

    /**
     * Used after the fallback search. No avContent probe is made, and all three URL extras carry
     * the device-description URL. from=2 is passed to the video list.
     */
    private void launchSampleActivity2(final ServerDevice device)
    {
        new Thread()
        {
            public void run()
            {
                V1GolfLib app = (V1GolfLib)getApplication();
                app.setTargetServerDevice(device);
                app.setRemoteApi(new SimpleRemoteApi(device));
                Intent i = new Intent(SonyConnectCamera_New.this, SonyNetworkActivity.class);
                i.putExtra("from", 2);
                i.putExtra("last_wifi", last_wifi);
                i.putExtra("base_url", device.getDDUrl());
                i.putExtra("DLNA_URL", device.getDDUrl());
                i.putExtra("WebAPI_URL", device.getDDUrl());
                i.putExtra("avContent", false);
                startActivity(i);
                Log.d(TAG, "AvContent is not support.");
            }
        }.start();
    };

    /**
     * Joins the camera network when a saved configuration matches the SSID; otherwise it asks for
     * the key. myNetwork starts at -1, so on a first call a miss leads to the prompt.
     */
    private void connectToSSID (String mySSID)
    {
        wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configured_networks = wifi.getConfiguredNetworks();
        for (WifiConfiguration configured_network : configured_networks)
        {
            // Saved SSIDs are wrapped in quotes, so the chosen SSID is quoted the same way for an
            // exact match.
            if (configured_network.SSID.equals("\""+mySSID+"\""))
            {
                myNetwork = configured_network.networkId;
                break;
            }
        }
        if (myNetwork >= 0)
        {
            // true disables the other networks. The reconnect then joins this one, and the
            // CONNECTED broadcast continues the flow.
            wifi.enableNetwork(myNetwork, true);
            synchronized (mConnectMonitor) {
                wifi.reconnect();
            }
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(SonyConnectCamera_New.this);
            alert.setTitle(getString(R.string.sony_connect_key));
            alert.setMessage(getString(R.string.sony_connect_key_enter) + mySSID + getString(R.string.sony_connect_key_enter2));

            // This prompt reuses the EditText from onCreate, while badKeyDialog builds a new one
            // each time.
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            alert.setView(input);
            input.setTag(mySSID);
            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(input.getWindowToken(), 0);

                    // Same configuration as in badKeyDialog. This handler does not set
                    // connectedFlag, so the flow moves on only through the CONNECTED broadcast or,
                    // on a wrong key, through the authentication-error broadcast.
                    Editable value = input.getText();
                    WifiConfiguration wc = new WifiConfiguration();
                    wc.SSID = "\""+input.getTag()+"\"";
                    wc.preSharedKey = "\""+value.toString()+"\"";
                    wc.hiddenSSID = true;
                    wc.status = WifiConfiguration.Status.ENABLED;
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);

                    myNetwork = wifi.addNetwork(wc);
                    boolean b = wifi.enableNetwork(myNetwork, true);
                    if (!b)
                    {
                        // addNetwork returning -1 or enableNetwork being refused leads to the
                        // key-error dialog for the same SSID.
                        badKeyDialog((String)input.getTag());
                    }
                    else
                    {
                        wifi.saveConfiguration();
                    }
                }
            });

            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int whichButton)
                {
                    // Cancelling rejoins the network recorded before the scan, when there was one,
                    // and then ends the activity.
                    if (last_wifi != -1)
                    {
                        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                        wifi.enableNetwork(last_wifi, true);
                        wifi.reconnect();
                    }
                    finish();

                }
            });
            if (!isFinishing())
            {
                alert.show();
            }
        }
    }

    /**
     * onPreExecute runs on the main thread and shows the searching dialog; cancelling it ends the
     * activity. That dialog stays up until the connecting dialog replaces it or the activity is
     * destroyed. doInBackground records last_wifi and starts a scan whose results come through the
     * receiver, not through the task's result.
     */
    private class DiscoverWiFi extends AsyncTask<URL, Integer, Boolean> {
        protected void onPreExecute() {
            dialog = new ProgressDialog(SonyConnectCamera_New.this);
            dialog.setMessage(getString(R.string.sony_connect_searching));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        protected Boolean doInBackground(URL... urls)
        {
            wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            // start scanning
            if (wifi.isWifiEnabled())
            {
                WifiInfo currentlyConnected = wifi.getConnectionInfo();
                // getNetworkId is -1 when no network is joined, so last_wifi stays -1 and nothing
                // is restored later.
                last_wifi = currentlyConnected.getNetworkId();

                // Only requests the scan. SCAN_RESULTS_AVAILABLE_ACTION later delivers the results
                // to the receiver.
                wifi.startScan();
            }
            else
            {
                // Wi-Fi is off: the error screen opens with from=4 and this activity finishes
                // without scanning.
                Intent i = new Intent(SonyConnectCamera_New.this, SonyError.class);
                i.putExtra("last_wifi", last_wifi);
                i.putExtra("from", 4);
                startActivity(i);
                finish();
            }

            // The result is not used; onPostExecute does nothing.
            return null;
        }

        protected void onPostExecute(Boolean result) {
        }
    }
}
