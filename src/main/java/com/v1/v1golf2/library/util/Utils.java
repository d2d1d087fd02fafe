package com.v1.v1golf2.library.util;

import java.io.File;
import java.io.FileOutputStream;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

public class Utils {

	/**
	 * The instructor apps: com.v1.v1pro, and com.v1.aline, which the settings screen also treats as
	 * one (ApplicationSettings' YouTube row).
	 */
	public static boolean isProApp(Context context) {
		String pkg = context.getPackageName();
		return pkg.equals("com.v1.v1pro") || pkg.equals("com.v1.aline");
	}

	/**
	 * True when this app's unlocker is installed and signed with the same key, the test
	 * Dashboard.listPackages applies. The unlocker package names are the ones MyPayPal sends users to.
	 */
	public static boolean checkForUnlocker(Context context) {
		String pkg = context.getPackageName();
		String unlocker;
		if (pkg.equals("com.v1.rightviewpro")) {
			unlocker = "com.v1.rightviewprounlock";
		} else if (pkg.equals("com.v1.v1sports")) {
			unlocker = "com.v1.v1sportsunlock";
		} else {
			unlocker = "com.v1.v1golfunlock";
		}
		try {
			return context.getPackageManager().checkSignatures(pkg, unlocker) == PackageManager.SIGNATURE_MATCH;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Rotates a saved JPEG thumbnail in place by a row's Orientation value, with the rule
	 * TrimVideo.rotateThumb uses: 0 leaves it, 1 turns it 90 degrees, any other value 270.
	 * A missing file or any error leaves the thumbnail as it was.
	 */
	public static void rotateThumb(int orientation, String jpegPath) {
		if (orientation == 0) {
			return;
		}
		try {
			if (!new File(jpegPath).exists()) {
				return;
			}
			Bitmap bitmapOrg = BitmapFactory.decodeFile(jpegPath);
			Matrix mtx = new Matrix();
			mtx.postRotate(orientation == 1 ? 90 : 270);
			Bitmap rotated = Bitmap.createBitmap(bitmapOrg, 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), mtx, true);
			FileOutputStream out = new FileOutputStream(jpegPath);
			try {
				rotated.compress(Bitmap.CompressFormat.JPEG, 100, out);
			} finally {
				out.close();
			}
			bitmapOrg.recycle();
			rotated.recycle();
		} catch (OutOfMemoryError e) {
		} catch (Exception e) {
		}
	}
}
