// Stand-in for the action-camera SDK's stream helpers: reads an image's size without decoding it,
// and picks the power-of-two sample size that keeps it at least as large as the size asked for.
package com.torterex.common;

import android.graphics.BitmapFactory;

import java.io.InputStream;

public final class GPStreamUtil {

	private GPStreamUtil() {
	}

	public static BitmapFactory.Options decodeBitmapSize(InputStream is) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(is, null, options);
		return options;
	}

	/** For a 1920x1080 image and 480x270 asked for: 4. */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}
}
