package com.torterex.wsdk.domain.camera.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.torterex.common.GPTextUtil;
import com.torterex.common.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Wraps WifiManager to find, configure and join camera networks, which are recognized by the first
 * three bytes of the access point MAC (BSSID).
 */
public class CameraWifiManager {
    public static final String TAG = CameraWifiManager.class.getSimpleName();

    private static final String MAC_ADDRESS_PREFIX_1 = "d8:96:85";
    private static final String MAC_ADDRESS_PREFIX_2 = "d4:d9:19";
    private static final String MAC_ADDRESS_PREFIX_3 = "f4:dd:9e";
    /**
     * Entries must be lowercase, colon separated, with the 0x02 bit of the first byte clear,
     * because isCameraNetwork compares against that normalized form.
     */
    private static final List<String> OUIs = new ArrayList<String>();
    static {
        OUIs.add(MAC_ADDRESS_PREFIX_1);
        OUIs.add(MAC_ADDRESS_PREFIX_2);
        OUIs.add(MAC_ADDRESS_PREFIX_3);
    }

    private final Context mContext;
    private final WifiManager mWifi;

    public CameraWifiManager(final Context context) {
        mContext = context;
        mWifi = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * True only when the active network is connected and available and a non-empty Wi-Fi SSID is
     * reported, so mobile data alone gives false.
     */
    public boolean isConnected() {
        final ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        // if no network is available networkInfo will be null
        // otherwise check if we are connected
        boolean rval = false;
        if (networkInfo != null
                && networkInfo.isConnected()
                && networkInfo.isAvailable()
                && !TextUtils.isEmpty(getCurrentSsid())) {
            rval = true;
        }
        return rval;
    }

    public boolean isConnectedToCamera() {
        String macAddress = getCurrentMacAddress();
        boolean isCamera = isCameraNetwork(macAddress);
        Log.d(TAG, "known gopro mac address: " + isCamera + ", " + macAddress);
        return isCamera;
    }

    /**
     * Null or malformed addresses give false. For example, "da:96:85:..." keeps 0xda & 0xfd =
     * 0xd8, giving "d8:96:85", which matches.
     */
    public static boolean isCameraNetwork(String macAddress) {
        if (macAddress != null) {
            String[] macTuples;
            try {
                macTuples = GPNetworkUtils.validateMac(macAddress);
            } catch (IllegalArgumentException e) {
                return false;
            }
            String[] oui = Arrays.copyOf(macTuples, 3);
            int firstTuple = Integer.parseInt(oui[0], 16);
            //Clear the locally administered bit, since it may or may not be set
            //depending on network configuration

            firstTuple &= 0xfd;
            // The first byte is re-printed as two lowercase hex digits, while the second and third
            // tuples are compared exactly as validateMac returned them.
            final String ouiString = String.format(Locale.ENGLISH, "%02x:%s:%s", firstTuple, oui[1], oui[2]);
            for (String id : OUIs) {
                if (id.equals(ouiString)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean doesNetworkExist(String ssid) {
        return getConfig(ssid) != null;
    }

    public boolean isNetworkDisabled(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        // Also false when no configuration exists for the SSID.
        return config != null && config.status == WifiConfiguration.Status.DISABLED;
    }

    //convenience method
    public void removeNetworkConfig(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            mWifi.removeNetwork(config.networkId);
        }
    }

    //convenience method
    public void addNetworkConfig(String password, String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            mWifi.removeNetwork(config.networkId);
        }
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + password + "\"";
        wifiConfig.networkId = mWifi.addNetwork(wifiConfig);
        // false leaves other networks enabled, so this does not force a switch.
        mWifi.enableNetwork(wifiConfig.networkId, false);
    }

    //convenience method
    public boolean persistConfigChanges() {
        return mWifi.saveConfiguration();
    }

    /**
     * Returns false when the SSID has no saved configuration. If the device is already on that
     * network, it returns true without touching Wi-Fi.
     */
    public boolean connectToNetwork(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config == null) {
            return false;
        }

        // need to check if we're already connected to this network
        String ssidCurrentNetworkwith = getCurrentSsid();
        if (TextUtils.equals(ssidCurrentNetworkwith, ssid)) {
            Log.d(WifiReconnectHelper.TAG, "already connected to: " + ssid);
            return true;
        } else {
            boolean ret = mWifi.enableNetwork(config.networkId, true);//true here will kill connection with other network
            return ret;
        }
    }

    public boolean enableNetwork(String ssid) {
        WifiConfiguration config = getConfig(ssid);
        if (config != null) {
            return mWifi.enableNetwork(config.networkId, false);
        }

        return false;
    }

    /**
     * Never null. Returns a copy sorted strongest signal first, so level -40 comes before -70.
     */
    public List<ScanResult> getNetworksInRange() {
        List<ScanResult> list = mWifi.getScanResults();
        if (list == null) {
            return new ArrayList<ScanResult>();
        }

        List<ScanResult> knownHeroNetworks = new ArrayList<ScanResult>(list);
        Collections.sort(knownHeroNetworks, new Comparator<ScanResult>() {
            @Override
            public int compare(ScanResult lhs, ScanResult rhs) {
                return lhs.level > rhs.level ? -1 : (lhs.level == rhs.level ? 0 : 1);
            }
        });

        return knownHeroNetworks;
    }

    /**
     * A result must have a camera BSSID prefix and a saved configuration. The strongest-first
     * order is kept.
     */
    public List<ScanResult> getKnownCamerasInRange() {
        List<ScanResult> scanResults = new ArrayList<ScanResult>();
        for (ScanResult scanResult : getNetworksInRange()) {
            if (isCameraNetwork(scanResult.BSSID)
                    && doesNetworkExist(scanResult.SSID)) {
                scanResults.add(scanResult);
            }
        }
        return scanResults;
    }

    public String getCurrentMacAddress() {
        String macAddress = null;

        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        if (wifiInfo != null) {
            macAddress = wifiInfo.getBSSID();
        }

        return macAddress;
    }

    public String getCurrentIpAddressOfSmartDevice() {
        String ipAddress = null;

        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        if (wifiInfo != null) {
            int ipAddr = wifiInfo.getIpAddress();
            ipAddress = Formatter.formatIpAddress(ipAddr);
        }

        return ipAddress;
    }

    public String getCurrentSsid() {
        WifiInfo wifiInfo = mWifi.getConnectionInfo();
        return getSsid(wifiInfo);
    }

    public void setWifiEnabled(boolean enabled) {
        // The request is skipped when Wi-Fi is already in the wanted state, or when enabling is
        // already under way.
        if ((mWifi.isWifiEnabled() != enabled) &&
                !(enabled && mWifi.getWifiState() == WifiManager.WIFI_STATE_ENABLING)) {
            mWifi.setWifiEnabled(enabled);
        }
    }

    public boolean isWifiEnabled() {
        return mWifi.isWifiEnabled();
    }

    public void forceScan() {
        mWifi.startScan();
    }

    /**
     * NOTE: calling this method has the effect of requiring the user to manually go re-enable this network.
     * you cannot disable a network and then restore its enabled state.  That must be done manually.
     */
    public void disconnect() {
        // Does nothing when not connected or when the current SSID has no saved configuration.
        WifiConfiguration config = getConfig(getCurrentSsid());
        if (config != null) {
            mWifi.disableNetwork(config.networkId);
        }
    }

    /**
     * Null or empty SSID gives null. Saved configurations store SSIDs quoted, so a bare name is
     * quoted before comparing. A name that already contains a quote is used as is, and the first
     * match wins.
     */
    private WifiConfiguration getConfig(String ssid) {
        if (TextUtils.isEmpty(ssid)) {
            return null;
        }

        // add quotes if they're missing
        if (!ssid.contains("\"")) {
            ssid = "\"" + ssid + "\"";
        }

        List<WifiConfiguration> list = mWifi.getConfiguredNetworks();
        if (list != null) {
            for (final WifiConfiguration i : list) {
                if (TextUtils.equals(i.SSID, ssid)) {
                    return i;
                }
            }
        }

        return null;
    }

    /** Unquote an SSID. If the SSID reported by WifiInfo#getSSID() starts with a quote, the quotes
     * are removed. Otherwise the result of WifiInfo#getSSID() is returned as is.
     * @param info A {@link WifiInfo} object to obtain the SSID from
     * @return A Java string for this SSID, or null if there is none
     */
    private static String getSsid(WifiInfo info) {
        if (info == null) {
            return null;
        }

        String ssid = info.getSSID();
        if (ssid == null) {
            return null;
        }

        // SSIDs reported without quotes are returned unchanged.
        if (ssid.startsWith("\"")) {
            ssid = GPTextUtil.unquote(ssid);
        }
        return ssid;
    }

    /**
     * Return true if the given SSID refers to an unconfigured Hawaii camera
     * @param ssid the network name to check
     * @return true for matches of ^gp[0-9]{8}$ (eg GP35142751), else false
     */
    public static boolean isHawaiiCameraUnconfigured(String ssid) {
        // ssid must not be null. Matching ignores case, so "GP35142751" and "gp35142751" both
        // match.
        return ssid.toLowerCase(Locale.US).matches("^gp[0-9]{8}$");
    }

    /**
     * Return true if the given SSID refers to an unconfigured legacy camera
     * @param ssid the network name to check
     * @return true for matches of ^gopro-bp.*, else false
     */
    public static boolean isLegacyCameraUnconfigured(String ssid) {
        // ssid must not be null. Matching ignores case.
        return ssid.toLowerCase(Locale.US).startsWith("gopro-bp");
    }
}
