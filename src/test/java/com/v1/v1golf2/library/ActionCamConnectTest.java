/*
 * Robolectric tests of the action-camera connect screen, on a phone that sits on a home Wi-Fi
 * network with the camera's network in range. The helpers report a network join through the system
 * broadcast, open the connect screen and wait for its key dialog, and type a key to find which
 * network the screen added. The tests cover choosing the camera from the capture chooser through
 * to the live view, a rejected key being asked for again, and the error screen that opens when
 * Wi-Fi is off.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.WebService;

/** Joining the action camera's Wi-Fi from the capture chooser; Wi-Fi is the platform's shadow. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class ActionCamConnectTest {

	private static final String CAMERA_SSID = "GP12345678";
	private WifiManager wifi;
	/**
	 * The network id of the home network, which the live view must receive as last_wifi.
	 */
	private int home;

	@Before
	public void phone() throws Exception {
		WebService.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		// Preferences for a logged-in user, set before any screen reads them.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("LoggedInUser", "1001").putString("LoggedInUser_ISA", "2001").putBoolean("OrganizedData", true)
				.putInt("AndroidVersion", 35).putBoolean("pref_intro_shown", true).commit();
		// On the home network, with the camera's network in range.
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		wifi.setWifiEnabled(true);
		WifiConfiguration homeNetwork = new WifiConfiguration();
		homeNetwork.SSID = "\"Home\"";
		// The shadow assigns the id that the first test later expects as last_wifi.
		home = wifi.addNetwork(homeNetwork);
		connectedTo(home);
		ScanResult inRange = new ScanResult();
		inRange.SSID = CAMERA_SSID;
		// Only the camera's network shows in the scan results.
		shadowOf(wifi).setScanResults(Collections.singletonList(inRange));
	}

	/** As the system reports the phone joined a network. */
	private void connectedTo(int networkId) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setNetworkId(networkId);
		shadowOf(wifi).setConnectionInfo(info);
		// The screens learn of a join only through this network-state broadcast. Idling the main
		// looper runs their receivers before the test goes on.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(
				WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static GoProConnectActivity connectScreen(Intent open) {
		GoProConnectActivity connect = Robolectric.buildActivity(GoProConnectActivity.class, open).setup().get();
		// Waits until the screen has either given up or shown its key dialog; the Wi-Fi-off test
		// relies on the finishing branch.
		AppStart.waitFor(() -> connect.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		return connect;
	}

	/** Types the key into the key dialog showing and confirms; returns the network it added. */
	private int enterKey(String key) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(dialog).getView()).setText(key);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		for (WifiConfiguration c : wifi.getConfiguredNetworks()) {
			// Configured SSIDs carry quotes, so the bare camera name is wrapped before comparing.
			if (c.SSID.equals("\"" + CAMERA_SSID + "\"")) {
				return c.networkId;
			}
		}
		throw new AssertionError("no network added for the camera");
	}

	@Test
	public void chooserJoinsTheCameraNetworkAndOpensTheLiveScreen() throws Exception {
		Dashboard dash = CaptureTest.captureTile();
		// The chooser: the action camera, always.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(dash).getNextStartedActivity();
		assertEquals(GoProConnectActivity.class.getName(), open.getComponent().getClassName());
		// Choosing the third item stores sonymode "3".
		assertEquals("3", PreferenceManager.getDefaultSharedPreferences(dash).getString("sonymode", ""));

		GoProConnectActivity connect = connectScreen(open);
		int camera = enterKey("goprohero");
		// The screen must enable and save the new network before the phone can join it.
		assertTrue(shadowOf(wifi).isNetworkEnabled(camera));
		assertTrue(shadowOf(wifi).wasConfigurationSaved());
		connectedTo(camera);
		Intent view = shadowOf(connect).getNextStartedActivity();
		assertEquals(GoProViewActivity.class.getName(), view.getComponent().getClassName());
		// The home network, connected when the screen opened, is handed on to the live view.
		assertEquals(home, view.getIntExtra("last_wifi", -1));
		assertTrue(connect.isFinishing());

		// Saved as the capture method: the next capture goes straight to the camera.
		Dashboard again = CaptureTest.captureTile();
		assertEquals(GoProConnectActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aRejectedKeyIsAskedForAgainAndTheRetryConnects() throws Exception {
		GoProConnectActivity connect = connectScreen(new Intent(RuntimeEnvironment.getApplication(), GoProConnectActivity.class));
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		enterKey("wrong-key");
		// As the system reports an authentication failure after the wrong key.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// A fresh dialog, not the first one, whose message starts with the key-error text.
		assertTrue(again != first);
		assertTrue(shadowOf(again).getMessage().toString().startsWith(connect.getString(R.string.sony_connect_key_error)));
		connectedTo(enterKey("goprohero"));
		Intent view = shadowOf(connect).getNextStartedActivity();
		assertEquals(GoProViewActivity.class.getName(), view.getComponent().getClassName());
	}

	@Test
	public void withWifiOffTheErrorScreenOpens() throws Exception {
		// Turning Wi-Fi off before the screen opens sends it straight to the error screen, without
		// asking for a key.
		wifi.setWifiEnabled(false);
		GoProConnectActivity connect = connectScreen(new Intent(RuntimeEnvironment.getApplication(), GoProConnectActivity.class));
		Intent error = shadowOf(connect).getNextStartedActivity();
		assertEquals(SonyError.class.getName(), error.getComponent().getClassName());
		assertEquals(5, error.getIntExtra("from", 0));
		assertTrue(connect.isFinishing());
	}
}
