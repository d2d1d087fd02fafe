package com.v1.v1golf2.library;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.WebService;

/**
 * The README's start command: launches SplashScreen as the launcher does, lets it run to the screen it
 * lands on, prints that screen (activity and visible texts) and, under native graphics, saves it as
 * target/start-screen.png.
 * Its steps also serve the tests that start the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	/** The device's one Google account; the stand-in's licence check finds it unpaid, as it does every account. */
	static final String DEVICE_ACCOUNT = "casey.newgolfer@gmail.com";

	/** Runs the main looper until the condition holds, giving background tasks time to finish. */
	static void waitFor(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out after " + millis + " ms");
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * With the stand-in web service up and the device's Google account, SplashScreen on the launcher's
	 * intent, run until it starts Dashboard; on a first run the user picks the account in Dashboard's
	 * "Choose an Account", and the licence check runs. Dashboard is returned once that check is done.
	 */
	static Activity launch() throws Exception {
		WebService.start();
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(DEVICE_ACCOUNT, "com.google"));
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		final SplashScreen activity = splash.get();
		Intent next = null;
		long end = System.currentTimeMillis() + 20000;
		while (next == null || next.getComponent() == null
				|| !next.getComponent().getClassName().equals(Dashboard.class.getName())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("SplashScreen started no Dashboard; last started: " + next);
			}
			waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || activity.isFinishing(), 15000);
			next = shadowOf(activity).getNextStartedActivity();
			if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
				// A first run opens the inject page in the browser; the user then comes back.
				System.out.println("SplashScreen opened " + next.getData());
				splash.pause().stop().restart().start().resume();
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
		}
		Activity dashboard = Robolectric.buildActivity(Dashboard.class, next).setup().get();
		AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		if (choose != null && choose.isShowing() && choose.getListView() != null) {
			shadowOf(choose).clickOnItem(0);
		}
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(dashboard);
		waitFor(() -> prefs.contains("ForceLocalPaidInt"), 20000);
		shadowOf(Looper.getMainLooper()).idle();
		return dashboard;
	}

	static List<String> visibleTexts(View view, List<String> out) {
		if (view.getVisibility() != View.VISIBLE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				visibleTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	@Test
	public void start() throws Exception {
		Activity screen = launch();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : visibleTexts(root, new ArrayList<String>())) {
			System.out.println("  " + text);
		}
		if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/start-screen.png");
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Saved " + png.getAbsolutePath());
		} else {
			System.out.println("No PNG: Robolectric's native graphics are not in use on this machine");
		}
		System.out.println("The stand-in web service answered:");
		for (String request : WebService.start().log()) {
			System.out.println("  " + request);
		}
	}
}
