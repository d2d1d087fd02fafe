/*
 * Robolectric tests of the remote camera flow. They cover choosing the camera as capture source,
 * joining its Wi-Fi network, finding it by SSDP, and the capture screen's live view, settings and
 * recording. They also cover importing its movies into the analyser through either the content
 * service or the DLNA media server. The RemoteCamera server started in phoneAtHome logs each
 * request and exposes its state, which tests change before driving the screens. The helpers chain:
 * connectScreen opens the connect screen, discover joins and finds the camera, connected sets the
 * device in the application directly, and captureScreen, throughMediaServer and analyseFirst
 * follow later screens. Much of the app's work finishes only after posted or delayed messages, so
 * until() advances the main looper while it polls.
 */
package com.v1.v1golf2.library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import standin.RemoteCamera;
import standin.WebService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class RemoteCameraTest {

	/**
	 * Returned by RemoteCamera.start() in phoneAtHome; its state() is both read by assertions and
	 * changed to make the camera behave differently.
	 */
	private RemoteCamera camera;
	/**
	 * The application as V1GolfLib, which holds the target server device and the remote API the
	 * camera screens share.
	 */
	private V1GolfLib app;
	/**
	 * The WifiManager the app sees; wifi below is its Robolectric shadow, used to set scan results
	 * and to read which network the app enabled or saved.
	 */
	private WifiManager manager;
	private ShadowWifiManager wifi;
	/**
	 * Network id of the saved Home network the phone starts on; screens pass it on as last_wifi,
	 * and the no-camera test expects it enabled again.
	 */
	private int home;

	/**
	 * Puts the phone on Home Wi-Fi with external storage mounted and the camera feature present.
	 * It also signs in a user with the intro already shown, and empties the SonyDeviceData
	 * singleton so no device carries over between tests.
	 */
	@Before
	public void phoneAtHome() throws Exception {
		WebService.start();
		camera = RemoteCamera.start();
		app = (V1GolfLib) RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("LoggedInUser", "1001")
				.putString("LoggedInUser_ISA", "2001").putBoolean("OrganizedData", true).putInt("AndroidVersion", 35)
				.putBoolean("pref_intro_shown", true).commit();
		manager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		wifi = shadowOf(manager);
		// Home gets a saved configuration and becomes the current connection under the same
		// network id, so the app sees the phone on a saved network.
		home = manager.addNetwork(network("Home"));
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setNetworkId(home);
		wifi.setConnectionInfo(info);
		// A fresh process: no media server found yet.
		Field devices = SonyDeviceData.class.getDeclaredField("devices");
		devices.setAccessible(true);
		((List<?>) devices.get(SonyDeviceData.getInstance())).clear();
		SonyDeviceData.getInstance().setSelectedDevice(null);
	}

	private static WifiConfiguration network(String ssid) {
		WifiConfiguration config = new WifiConfiguration();
		// The platform keeps SSIDs in double quotes, so Home is saved as "Home".
		config.SSID = "\"" + ssid + "\"";
		return config;
	}

	private void inRange(String... ssids) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : ssids) {
			// All results share one BSSID, WPA2 capabilities, -50 dBm and 2412 MHz; only the SSID
			// differs.
			results.add(ShadowScanResult.newInstance(ssid, "02:00:00:00:00:01", "[WPA2-PSK-CCMP]", -50, 2412));
		}
		// Replaces the whole scan list, so each call states exactly which networks are in range.
		wifi.setScanResults(results);
	}

	/** Runs the main looper, its clock going forward, until the condition holds. */
	private static void until(BooleanSupplier condition) {
		// Each poll moves the looper's clock on by 100 ms and runs whatever became due, so delayed
		// posts fire; 20000 ms is the limit given to AppStart.waitFor.
		AppStart.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return condition.getAsBoolean();
		}, 20000);
	}

	private static Intent started(Activity activity) {
		// The wait only peeks, leaving the intent queued, and then takes it, so the next call sees
		// the following start.
		until(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** The capture tile with the remote camera saved as the capture source ("sonymode" 2), and its screen. */
	private SonyConnectCamera_New connectScreen() {
		// With sonymode 2 saved, the tile's first started activity must already be the connect
		// screen, with no source dialog in between.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sonymode", "2").commit();
		Intent open = shadowOf(CaptureTest.captureTile()).getNextStartedActivity();
		assertEquals(SonyConnectCamera_New.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(SonyConnectCamera_New.class, open).setup().get();
	}

	/** With the camera's network saved: the connect screen joins it, discovers the camera and opens the next screen. */
	private Intent discover() {
		String ssid = camera.state().ssid;
		// The camera's network is saved and listed in range beside another network, so the connect
		// screen has a configuration it can enable.
		manager.addNetwork(network(ssid));
		inRange("Neighbours", ssid);
		SonyConnectCamera_New connect = connectScreen();
		// contains matches whether or not the reported SSID carries quotes.
		until(() -> manager.getConnectionInfo().getSSID().contains(ssid));
		// As the platform reports the joined network.
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
		// The screen started here depends on what the camera offers: the capture screen or the
		// network screen, as the tests below check.
		return started(connect);
	}

	/** The camera as the connect screen leaves it in the application. */
	private void connected() throws Exception {
		// Fetches the camera's device description from its URL and sets the device and a
		// SimpleRemoteApi for it in the application, so tests can start on later screens without
		// discovery.
		ServerDevice device = ServerDevice.fetch(camera.descriptionUrl());
		app.setTargetServerDevice(device);
		app.setRemoteApi(new SimpleRemoteApi(device));
	}

	private SonyCaptureVideo captureScreen() throws Exception {
		connected();
		SonyCaptureVideo capture = Robolectric.buildActivity(SonyCaptureVideo.class,
				new Intent().putExtra("last_wifi", home)).setup().get();
		// The screen is ready only once it has read both the movie qualities and the view angles
		// from the camera.
		until(() -> capture.movieQualities != null && capture.viewAngles != null);
		return capture;
	}

	private static ViewPager pager(SonyContentActivity_New content) {
		// The adapter is set after the content list arrives, so the pager is returned only once it
		// has one.
		ViewPager pager = ((PagerContainer) content.findViewById(R.id.pager_container)).getViewPager();
		until(() -> pager.getAdapter() != null);
		return pager;
	}

	/** The DLNA way: the DLNA service reads the camera's description, then its videos are listed. */
	private SonyContentActivity_New throughMediaServer(Intent network) {
		assertEquals(SonyNetworkActivity.class.getName(), network.getComponent().getClassName());
		// The network screen gets the camera's description URL as base_url.
		assertEquals(camera.descriptionUrl(), network.getStringExtra("base_url"));
		SonyNetworkActivity waiting = Robolectric.buildActivity(SonyNetworkActivity.class, network).setup().get();
		// Creating the screen starts SonyDLNAService at once; that first start is taken off the
		// queue, and the second, the device search, is awaited.
		assertEquals(SonyDLNAService.class.getName(), shadowOf(waiting).getNextStartedService().getComponent().getClassName());
		until(() -> shadowOf(waiting).peekNextStartedService() != null);
		Intent search = shadowOf(waiting).getNextStartedService();
		assertEquals(app.getPackageName() + ".SEARCH_DEVICES", search.getAction());
		// Robolectric records started services without running them, so the search is run by hand;
		// it is what lets the network screen go on to the content screen.
		Robolectric.buildService(SonyDLNAService.class, search).create().startCommand(0, 1);

		Intent content = started(waiting);
		assertEquals(SonyContentActivity_New.class.getName(), content.getComponent().getClassName());
		// last_wifi must pass through unchanged; -1 stands for a missing extra on either side.
		assertEquals(network.getIntExtra("last_wifi", -1), content.getIntExtra("last_wifi", -1));
		SonyContentActivity_New screen = Robolectric.buildActivity(SonyContentActivity_New.class, content).setup().get();
		// The two movies; the still is left out.
		assertEquals(2, pager(screen).getAdapter().getCount());
		// In the UPnP ContentDirectory service, Browse of object 0 with BrowseDirectChildren lists
		// the server's top-level items.
		assertTrue(camera.log().contains("ContentDirectory Browse 0 BrowseDirectChildren"));
		return screen;
	}

	/** Analyse on the content screen's first page downloads that movie, imports it and opens the analyser. */
	private static void analyseFirst(SonyContentActivity_New content, String name) {
		ViewPager pager = pager(content);
		// Pages reach the pager after its adapter, so the test waits until a page holds an Analyse
		// button.
		until(() -> pager.getChildCount() > 0 && button(pager, content.getString(R.string.analyze)) != null);
		// Page 0 is the first movie in the list, the newest one in the transfer test.
		button((ViewGroup) pager.getChildAt(0), content.getString(R.string.analyze)).performClick();

		Intent analyse = started(content);
		assertEquals(AnalyzeActivity.class.getName(), analyse.getComponent().getClassName());
		assertEquals(name, analyse.getStringExtra("Encoded_Path"));
		// The download must be in the app's files directory under the camera's file name and
		// exceed 1000 bytes.
		assertTrue(new File(AnalyzeTest.filesDir() + name).length() > 1000);
		Cursor row = CaptureTest.swing(name);
		// The swing id is the file name's first eight characters: MAH00003.MP4 gives MAH00003.
		assertEquals(name.substring(0, 8), row.getString(row.getColumnIndexOrThrow("SwingID")));
		assertEquals(7, row.getInt(row.getColumnIndexOrThrow("SwingType")));
		String[] labels = content.getResources().getStringArray(R.array.labels);
		// Organize is a 1-based index into R.array.labels, so a stored n reads labels[n - 1],
		// which must be Imported.
		assertEquals("Imported", labels[row.getInt(row.getColumnIndexOrThrow("Organize")) - 1]);
		row.close();
	}

	/**
	 * Depth-first search for the first Button whose text equals the given text; returns null if
	 * there is none.
	 */
	private static Button button(ViewGroup view, String text) {
		for (int i = 0; i < view.getChildCount(); i++) {
			View child = view.getChildAt(i);
			if (child instanceof Button && ((Button) child).getText().toString().equals(text)) {
				return (Button) child;
			}
			// A match inside a child group is found by searching that group a second time to
			// return it.
			if (child instanceof ViewGroup && button((ViewGroup) child, text) != null) {
				return button((ViewGroup) child, text);
			}
		}
		return null;
	}

	/**
	 * Lists three networks and takes the capture tile's dialog through to the connect screen,
	 * which asks for the camera network's key. The typed key must be saved in quotes as the
	 * preSharedKey of the enabled network. An authentication error broadcast must then bring up a
	 * new dialog whose retry key replaces the first.
	 */
	@Test
	public void theChooserFindsTheCameraNetworkAndJoinsItWithItsKey() throws Exception {
		String ssid = camera.state().ssid;
		inRange("Home", "DIRECT-ab12:Printer", ssid);
		Dashboard dash = CaptureTest.captureTile();
		// Item 1 of the source dialog, then its negative button, leads on to the connect screen.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent open = shadowOf(dash).getNextStartedActivity();
		assertEquals(SonyConnectCamera_New.class.getName(), open.getComponent().getClassName());
		Robolectric.buildActivity(SonyConnectCamera_New.class, open).setup();

		// The key dialog is told apart from the earlier dialogs by its title.
		until(() -> app.getString(R.string.sony_connect_key).equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
		AlertDialog key = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(key).getMessage().toString().contains(ssid));
		((EditText) shadowOf(key).getView()).setText("camera-key");
		key.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// getLastEnabledNetwork().first is the id of the network the app last enabled, whose saved
		// configuration must be the camera's.
		WifiConfiguration joined = wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first);
		assertEquals("\"" + ssid + "\"", joined.SSID);
		assertEquals("\"camera-key\"", joined.preSharedKey);
		assertTrue(wifi.wasConfigurationSaved());

		// The camera refuses that key: the platform says so, and the dialog asks again.
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
		// The retry is a new dialog, so the wait is for the latest dialog to change from key.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != key);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again.isShowing());
		assertTrue(shadowOf(again).getMessage().toString().startsWith(app.getString(R.string.sony_connect_key_error)));
		((EditText) shadowOf(again).getView()).setText("right-key");
		again.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("\"right-key\"", wifi.getWifiConfiguration(wifi.getLastEnabledNetwork().first).preSharedKey);
	}

	/**
	 * discover() alone must end on the capture screen with Home's id as last_wifi and the camera
	 * set in the application. The log must show the SSDP search for the ScalarWebAPI service and
	 * the avContent method query.
	 */
	@Test
	public void discoveryFindsTheCameraAndOpensItsCaptureScreen() throws Exception {
		Intent capture = discover();
		assertEquals(SonyCaptureVideo.class.getName(), capture.getComponent().getClassName());
		assertEquals(home, capture.getIntExtra("last_wifi", -1));
		assertEquals("HDR-AS100V", app.getTargetServerDevice().getFriendlyName());
		// The remote API goes on to the content screen.
		assertTrue(app.getRemoteApi() != null);
		List<String> asked = camera.log();
		// An M-SEARCH for this service type is the SSDP request that finds the camera.
		assertTrue(asked.contains("M-SEARCH urn:schemas-sony-com:service:ScalarWebAPI:1"));
		assertTrue(asked.contains("avContent getMethodTypes [\"1.0\"]"));
	}

	/**
	 * With avContent off, discovery still opens the capture screen, passing the description URL as
	 * orb_url, and import goes through the network screen and media server. A second discover,
	 * made with the camera still transferring, opens the network screen directly with the
	 * description as DLNA_URL.
	 */
	@Test
	public void aCameraWithoutContentServiceListsItsMoviesThroughItsMediaServer() throws Exception {
		camera.state().avContent = false;
		Intent capture = discover();
		assertEquals(SonyCaptureVideo.class.getName(), capture.getComponent().getClassName());
		assertEquals(camera.descriptionUrl(), capture.getStringExtra("orb_url"));
		assertTrue(capture.getStringExtra("WebAPI_URL").endsWith("/api/index.html"));
		// Log entries hold the method name and its JSON parameters as the camera received them.
		assertTrue(camera.log().contains("camera getCameraFunction []"));
		SonyCaptureVideo screen = Robolectric.buildActivity(SonyCaptureVideo.class, capture).setup().get();
		until(() -> screen.movieQualities != null);
		screen.findViewById(R.id.import_button).performClick();
		throughMediaServer(started(screen));

		// Found transferring its contents, it goes the same way.
		Intent network = discover();
		assertEquals(SonyNetworkActivity.class.getName(), network.getComponent().getClassName());
		assertEquals(camera.descriptionUrl(), network.getStringExtra("DLNA_URL"));
	}

	/**
	 * The live view ImageView gets a drawable once frames arrive; the camera state confirms the
	 * stream started and that it sent at least one frame.
	 */
	@Test
	public void liveViewStartsOnTheCaptureScreen() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		ImageView preview = (ImageView) capture.findViewById(R.id.liveview);
		until(() -> preview.getDrawable() != null);
		assertTrue(camera.state().liveview);
		assertTrue(camera.state().framesSent > 0);
		assertTrue(camera.log().contains("camera getServiceProtocols []"));
	}

	/**
	 * The screen's lists come from the camera: movie qualities match its state and view angles are
	 * 120 and 170. Picking item 0 in each dialog must set quality PS and angle 120 on the camera.
	 */
	@Test
	public void movieQualityAndViewAngleChangeOnTheCamera() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		assertArrayEquals(camera.state().movieQualities, capture.movieQualities);
		assertArrayEquals(new String[] {"120", "170"}, capture.viewAngles);
		// HQ is the quality the screen reads from the camera before any change.
		until(() -> "HQ".equals(capture.movieQuality));

		capture.findViewById(R.id.quality_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> "PS".equals(capture.movieQuality));
		assertEquals("PS", camera.state().movieQuality);

		capture.findViewById(R.id.angle_button).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		until(() -> camera.state().viewAngle == 120);
	}

	@Test
	public void recordTogglesAndTheCameraButtonIsFollowed() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		TextView record = (TextView) capture.findViewById(R.id.capture_button);
		// Each tap is checked against the camera's state, since the request reaches the camera
		// after the tap returns.
		record.performClick();
		until(() -> camera.state().recording);
		assertTrue(capture.appTrigger);
		record.performClick();
		until(() -> !capture.isCapturing && !camera.state().recording);
		assertEquals(4, camera.state().files.size());

		// Recording from the camera's own button shows on the screen.
		camera.state().shutter();
		// The screen must follow the camera's own shutter as well, switching the button text to
		// stop while recording.
		until(() -> capture.isCapturing);
		assertEquals(capture.getString(R.string.stop), record.getText().toString());
		camera.state().shutter();
		until(() -> !capture.isCapturing);
	}

	/**
	 * Taking the memory card away shows up in the screen's cameraStatus as Error, then the
	 * sony_no_media alert appears and its positive button finishes the screen.
	 */
	@Test
	public void aCameraWithoutItsMemoryCardIsReportedAndTheScreenCloses() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		camera.state().memoryCard = false;
		until(() -> "Error".equals(capture.cameraStatus));
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(capture.getString(R.string.sony_no_media), shadowOf(alert).getMessage());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(capture.isFinishing());
	}

	/**
	 * Import must switch the camera to Contents Transfer and open the content screen; analysing
	 * the first page then imports MAH00003.MP4.
	 */
	@Test
	public void transferListsTheVideosAndAnImportAddsARowAndOpensTheAnalyser() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		capture.findViewById(R.id.import_button).performClick();
		Intent open = started(capture);
		assertEquals(SonyContentActivity_New.class.getName(), open.getComponent().getClassName());
		assertEquals("Contents Transfer", camera.state().cameraFunction);

		SonyContentActivity_New content = Robolectric.buildActivity(SonyContentActivity_New.class, open).setup().get();
		// The two movies, newest first; the still is left out.
		assertEquals(2, pager(content).getAdapter().getCount());
		analyseFirst(content, "MAH00003.MP4");
	}

	/**
	 * Starting in Contents Transfer, the content screen's import button must switch the camera
	 * back to Remote Shooting and finish, with getEvent false in the log.
	 */
	@Test
	public void theContentScreenSwitchesTheCameraBackToShooting() throws Exception {
		camera.state().cameraFunction = "Contents Transfer";
		connected();
		SonyContentActivity_New content = Robolectric.buildActivity(SonyContentActivity_New.class,
				new Intent().putExtra("last_wifi", home)).setup().get();
		content.findViewById(R.id.import_button).performClick();
		until(content::isFinishing);
		assertEquals("Remote Shooting", camera.state().cameraFunction);
		assertTrue(camera.log().contains("camera getEvent [false]"));
	}

	/**
	 * While shooting, the content list yields no pages; the logged request asks for up to 100
	 * items from index 0 of memoryCard1, flat and sorted descending.
	 */
	@Test
	public void aContentListRefusedWhileShootingShowsNoVideos() throws Exception {
		connected();
		SonyContentActivity_New content = Robolectric.buildActivity(SonyContentActivity_New.class,
				new Intent().putExtra("last_wifi", home)).setup().get();
		assertEquals(0, pager(content).getAdapter().getCount());
		assertTrue(camera.log().contains("avContent getContentList [{\"uri\":\"storage:memoryCard1\",\"stIdx\":0,\"cnt\":100,"
				+ "\"view\":\"flat\",\"sort\":\"descending\"}]"));
	}

	/**
	 * With the web API off, discovery must open the network screen directly, keeping Home's id as
	 * last_wifi, and the media server's first movie, MAH00001.MP4, is analysed.
	 */
	@Test
	public void aMediaServerOnlyCameraListsItsMoviesAndOneOpensInTheAnalyser() throws Exception {
		camera.state().webApi = false;
		Intent network = discover();
		assertEquals(home, network.getIntExtra("last_wifi", -1));
		analyseFirst(throughMediaServer(network), "MAH00001.MP4");
	}

	/**
	 * Without the camera's network in range, the connect screen must open SonyError with from 3,
	 * which shows sony_connect_error2 and leaves Home enabled.
	 */
	@Test
	public void noCameraInRangeOpensTheErrorScreen() throws Exception {
		inRange("Home", "Neighbours");
		Intent error = started(connectScreen());
		assertEquals(SonyError.class.getName(), error.getComponent().getClassName());
		assertEquals(3, error.getIntExtra("from", 0));
		Robolectric.buildActivity(SonyError.class, error).setup();
		assertEquals(app.getString(R.string.sony_connect_error2), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(wifi.isNetworkEnabled(home));
	}

	/**
	 * A camera that is off when the capture screen opens must make it start SonyError with from 2
	 * and finish.
	 */
	@Test
	public void aCameraThatStopsAnsweringClosesTheCaptureScreen() throws Exception {
		connected();
		camera.state().on = false;
		SonyCaptureVideo capture = Robolectric.buildActivity(SonyCaptureVideo.class,
				new Intent().putExtra("last_wifi", home)).setup().get();
		Intent error = started(capture);
		assertEquals(SonyError.class.getName(), error.getComponent().getClassName());
		assertEquals(2, error.getIntExtra("from", 0));
		assertTrue(capture.isFinishing());
	}

	/**
	 * With Wi-Fi off, SonyError comes with from 4 and shows sony_connect_error3; its negative
	 * button turns Wi-Fi on and reopens the connect screen.
	 */
	@Test
	public void withWifiOffTheErrorScreenTurnsItOnAndTriesAgain() throws Exception {
		manager.setWifiEnabled(false);
		Intent error = started(connectScreen());
		assertEquals(4, error.getIntExtra("from", 0));
		SonyError screen = Robolectric.buildActivity(SonyError.class, error).setup().get();
		assertEquals(app.getString(R.string.sony_connect_error3), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Intent again = started(screen);
		assertEquals(SonyConnectCamera_New.class.getName(), again.getComponent().getClassName());
		assertTrue(manager.isWifiEnabled());
	}

	/**
	 * The connect screen goes through pause, stop, restart, start and resume after joining; the
	 * network broadcast that follows must still take it to the capture screen.
	 */
	@Test
	public void theConnectScreenLeftAndResumedStillFindsTheCamera() throws Exception {
		String ssid = camera.state().ssid;
		manager.addNetwork(network(ssid));
		inRange("Neighbours", ssid);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("sonymode", "2").commit();
		Intent open = shadowOf(CaptureTest.captureTile()).getNextStartedActivity();
		ActivityController<SonyConnectCamera_New> controller = Robolectric.buildActivity(SonyConnectCamera_New.class, open).setup();
		until(() -> manager.getConnectionInfo().getSSID().contains(ssid));
		// The user looks at another app for a moment and comes back.
		controller.pause().stop().restart().start().resume();
		app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED)));
		assertEquals(SonyCaptureVideo.class.getName(), started(controller.get()).getComponent().getClassName());
	}

	/**
	 * A movie removed from the camera between listing and Analyse must bring up the Import5 toast;
	 * nothing is started, no row is added and no file is left.
	 */
	@Test
	public void aMovieGoneFromTheCardIsNeitherImportedNorAnalysed() throws Exception {
		SonyCaptureVideo capture = captureScreen();
		capture.findViewById(R.id.import_button).performClick();
		SonyContentActivity_New content = Robolectric.buildActivity(SonyContentActivity_New.class, started(capture)).setup().get();
		ViewPager pager = pager(content);
		until(() -> pager.getChildCount() > 0 && button(pager, content.getString(R.string.analyze)) != null);
		// Deleted on the camera after the list was read.
		synchronized (camera.state()) {
			// The camera state is changed under its own lock, because the camera's request
			// handling may read the file list at the same time.
			camera.state().files.removeIf(file -> file.name.equals("MAH00003.MP4"));
		}
		button((ViewGroup) pager.getChildAt(0), content.getString(R.string.analyze)).performClick();

		until(() -> content.getString(R.string.Import5).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shadowOf(content).peekNextStartedActivity() == null);
		assertEquals(0, Rows.count("fetch_swing_path/MAH00003.MP4"));
		assertFalse(new File(AnalyzeTest.filesDir() + "MAH00003.MP4").exists());
	}
}
