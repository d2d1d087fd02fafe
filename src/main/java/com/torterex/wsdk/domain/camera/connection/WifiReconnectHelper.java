/*
 * Drives a Wi-Fi connection to one camera network and reports the outcome to a ConnectionListener.
 * After registerNetworkMonitor, scan results go to a NetworkSearcher, and CameraWifiManager is
 * asked to join the SSID it names. A CONNECTED broadcast for that SSID ends the search: the scan
 * and state receivers are removed, and only a disconnect receiver is left. A repeating two-second
 * scan and a timeout share one static Handler; the timeout is tagged with this instance so it can
 * be cancelled alone. unregisterNetworkMonitor drops every receiver and pending callback.
 */
package com.torterex.wsdk.domain.camera.connection;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.torterex.common.GPCommon;
import com.torterex.common.Log;

import java.util.List;

public class WifiReconnectHelper {
    public static final String TAG = WifiReconnectHelper.class.getSimpleName();
    private static final long DEFAULT_TIMEOUT = 120 * 1000; // 120 seconds
    /**
     * Static, so all instances post to the same Handler. Callbacks are kept apart by using the
     * instance as the timeout token and by each instance's own scan Runnable.
     */
    private static final Handler mHandler = new Handler();

    private final CameraWifiManager mWifiManager;
    private final ConnectionListener mConnectionListener;
    private final NetworkSearcher mNetworkTester;
    private final long mTimeoutMillis;
    /**
     * When true, registerNetworkMonitor skips the cached scan results and starts scanning at once;
     * the four-argument NetworkSearcher constructor sets it true.
     */
    private boolean mForceInitialScan = false;

    private String mInitiallyConnectedSsid;
    private String mCameraSsid;

    public WifiReconnectHelper(final Context context,
                               final NetworkSearcher netTester,
                               final ConnectionListener l,
                               final long timeoutMillis,
                               boolean forceInitialScan) {
        mTimeoutMillis = timeoutMillis;
        mConnectionListener = l;
        mWifiManager = new CameraWifiManager(context);
        mNetworkTester = netTester;
        mForceInitialScan = forceInitialScan;
    }

    public WifiReconnectHelper(final Context context,
                               String networkSsid,
                               final ConnectionListener l) {
        // networkSsid is a String, so this resolves to the SSID-matching constructor below, with a
        // 120-second timeout.
        this(context, networkSsid, l, DEFAULT_TIMEOUT);
    }

    public WifiReconnectHelper(final Context context,
                               final String cameraSsid,
                               final ConnectionListener l,
                               final long timeoutMillis) {
        this(
                context,
          new NetworkSearcher() {
              @Override
              public String findNetwork(List<ScanResult> networksInRange) {
                  // Returns the first result whose SSID equals cameraSsid exactly, or null when
                  // none does; the caller treats null as not found.
                  for (ScanResult s : networksInRange) {
                      if (TextUtils.equals(s.SSID, cameraSsid)) {
                          return s.SSID;
                      }
                  }

                  return null;
              }
          },
          l, timeoutMillis);
    }

    public WifiReconnectHelper(final Context context,
                               final NetworkSearcher netTester,
                               final ConnectionListener l,
                               final long timeoutMillis) {
        this(context, netTester, l, timeoutMillis, true);
    }

    public void registerNetworkMonitor(final Context context) {
        registerNetworkMonitor(context, false);
    }

    public void registerNetworkMonitor(final Context context, final boolean initiallyConnected) {
        IntentFilter f = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        f.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        // Recorded before any attempt, so an authentication failure can still name a network when
        // no camera SSID has been chosen yet.
        mInitiallyConnectedSsid = mWifiManager.getCurrentSsid();
        context.registerReceiver(mWifiStateListener, f);

        // With initiallyConnected true, only disconnects are watched; no timeout or scan is
        // started.
        if (!initiallyConnected) {
            context.registerReceiver(mNetworkScanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));

            // Posted with this as the token at current uptime plus the timeout, 120000 ms later by
            // default. onConnection and unregisterNetworkMonitor cancel it by that token; if
            // neither runs first, it reports failure.
            mHandler.postAtTime(
              new Runnable() {
                  @Override
                  public void run() {
                      Log.d(TAG, "timeout: " + getDebugId());
                      mConnectionListener.onConnect(false, mCameraSsid);
                  }
              }, this, SystemClock.uptimeMillis() + mTimeoutMillis);

            // The || short-circuits: with mForceInitialScan true, the cached results are never
            // examined and scanning always starts.
            if (mForceInitialScan || !handleScanResults(context, mWifiManager.getNetworksInRange())) {
                Log.d(TAG, "not in range, start scanning");
                startScanning();
            }
        } else {
            context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        }
    }

    private boolean handleScanResults(Context context, List<ScanResult> scanResults) {
        boolean rval = false;

        // Overwritten on every call, with null when the searcher finds nothing; mWifiStateListener
        // compares connected SSIDs against this value.
        mCameraSsid = mNetworkTester.findNetwork(scanResults);
        if (!TextUtils.isEmpty(mCameraSsid)) {
            if (mConnectionListener != null) {
                mConnectionListener.startConnecting(mCameraSsid);
            }

            Log.d(TAG, "camera is in range, requesting connection: " + mCameraSsid + ": " + getDebugId());
            String connectedSsid = mWifiManager.getCurrentSsid();
            if (TextUtils.equals(mCameraSsid, connectedSsid)) {
                // already on the camera network: no network state change may follow,
                // so treat it as a successful connection right away
                rval = true;
                Log.d(TAG, "already connected from scan receiver, skipping to on connect: " + getDebugId());
                onConnection(context);
            } else if (mWifiManager.connectToNetwork(mCameraSsid)) {
                Log.d(TAG, "requested connection successful: " + getDebugId());
                rval = true;
            }
        }

        // True means a match was handled, which latches mNetworkScanReceiver so it ignores later
        // results.
        return rval;
    }

    private BroadcastReceiver mNetworkScanReceiver = new BroadcastReceiver() {
        // Once true, found is never reassigned because of the early return, so this receiver
        // handles at most one match per instance.
        private boolean found = false;
        private boolean first = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            // the first scan results broadcast after registering is skipped
            if (found || first) {
                first = false;
                return;
            }

            List<ScanResult> knownHeroNetworks = mWifiManager.getNetworksInRange();
            found = handleScanResults(context, knownHeroNetworks);
        }
    };

    public interface NetworkSearcher {
        String findNetwork(List<ScanResult> scanResults);
    }

    private BroadcastReceiver mWifiStateListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    NetworkInfo.State state = info.getState();
                    // Only a CONNECTED state whose current SSID equals mCameraSsid completes the
                    // search; connecting to any other network is ignored.
                    if (state.equals(NetworkInfo.State.CONNECTED)) {
                        Log.d(TAG, "connected to: " + mWifiManager.getCurrentSsid() + ": " + getDebugId());
                        String connectedToSsid = mWifiManager.getCurrentSsid();
                        if (TextUtils.equals(mCameraSsid, connectedToSsid)) {
                            onConnection(context);
                        }
                    }
                }
            } else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int errorCode = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                // Only ERROR_AUTHENTICATING is reported. Other supplicant errors, and the -1
                // default used when the extra is missing, fall through.
                if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
                    String ssid = mCameraSsid;
                    if (TextUtils.isEmpty(ssid)) {
                        ssid = mInitiallyConnectedSsid;
                    }
                    // Falls back from the camera SSID, to the SSID seen at registration, to an
                    // empty string, so onAuthFailure never receives null.
                    if (ssid == null) {
                        ssid = "";
                    }
                    mConnectionListener.onAuthFailure(ssid);
                }
            }
        }
    };

    private BroadcastReceiver mDisconnectedListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                NetworkInfo.State state = info.getState();
                // Any DISCONNECTED state reports failure, with mCameraSsid as set by the last scan
                // handling, or null if none ran in this instance.
                if (state.equals(NetworkInfo.State.DISCONNECTED)
                        && mConnectionListener != null) {
                    Log.d(TAG, "wifi reconnect listener: received disconnected broadcast");
                    mConnectionListener.onConnect(false, mCameraSsid);
                }
            }
        }
    };

    Runnable scan = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "got results, but didn't find camera. requesting another scan...");
            mWifiManager.forceScan();
            // Re-posts itself every two seconds until stopScanning removes it; startScanning makes
            // the first run happen right away.
            mHandler.postDelayed(this, 2000 /*2 seconds*/);
        }
    };

    private void startScanning() {
        boolean retval = mHandler.post(scan);
        Log.d(TAG, "start scanning: " + retval);
    }

    private void stopScanning() {
        mHandler.removeCallbacks(scan);
    }

    private void onConnection(Context context) {
        Log.d(TAG, "stop scanning: " + getDebugId());
        stopScanning();
        // Removes the pending timeout posted with this token, so it cannot report failure after
        // success.
        mHandler.removeCallbacksAndMessages(this);

        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);
        // create disconnected listener @ same time I unregister other listeners
        context.registerReceiver(mDisconnectedListener, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));

        Log.d(TAG, "connected to camera, exiting ");
        if (mConnectionListener != null) {
            mConnectionListener.onConnect(true, mCameraSsid);
        }
    }

    public void unregisterNetworkMonitor(Context context) {
        Log.d(TAG, "unregister network monitor: " + getDebugId());
        GPCommon.safeUnregisterReceiver(context, mNetworkScanReceiver);
        GPCommon.safeUnregisterReceiver(context, mWifiStateListener);
        GPCommon.safeUnregisterReceiver(context, mDisconnectedListener);
        stopScanning();
        mHandler.removeCallbacksAndMessages(this);
    }

    private String getDebugId() {
        String rval = this.toString();
        // Keeps the part from the @ of the default toString, e.g. "...WifiReconnectHelper@4f2a1c"
        // gives "@4f2a1c", to tell instances apart in logs.
        return rval.substring(rval.indexOf("@"));
    }

    public interface ConnectionListener {
        /**
         * Called with false on timeout and on disconnect, and with true when the chosen camera
         * network connects.
         */
        void onConnect(final boolean successful, String cameraSsid);

        void onAuthFailure(String ssid);

        void startConnecting(String cameraSsid);
    }
}
