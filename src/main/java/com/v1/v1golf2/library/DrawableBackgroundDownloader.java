// Completed by the issue 'Locker, stored, library, preview and feed screens'.
package com.v1.v1golf2.library;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class DrawableBackgroundDownloader {

	/** Shows the image file at path in imageView, or placeholder when there is none. */
	public void loadDrawable(String path, ImageView imageView, Drawable placeholder) {
		Drawable d = Drawable.createFromPath(path);
		imageView.setImageDrawable(d != null ? d : placeholder);
	}

	public void Reset() {
	}
}
