package com.v1.v1golf2.library;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Loads local thumbnails off the UI thread and shows each in its ImageView. A list row recycled
 * for another swing before its picture is ready shows only the picture asked for last. Pictures
 * are kept as soft references until Reset, which also drops the loads still queued.
 */
public class DrawableBackgroundDownloader {

	private final Map<String, SoftReference<Drawable>> mCache = new HashMap<String, SoftReference<Drawable>>();
	private final Map<ImageView, String> mImageViews = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private ThreadPoolExecutor mThreadPool = newPool();

	/** Three loading threads, which end when idle. */
	private static ThreadPoolExecutor newPool() {
		ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		pool.allowCoreThreadTimeOut(true);
		return pool;
	}

	/** Shows the image file at path in imageView; placeholder until it is loaded, or if it can't be. */
	public void loadDrawable(final String path, final ImageView imageView, final Drawable placeholder) {
		mImageViews.put(imageView, path);
		Drawable cached = null;
		synchronized (mCache) {
			if (mCache.containsKey(path)) {
				cached = mCache.get(path).get();
			}
		}
		if (cached != null) {
			imageView.setImageDrawable(cached);
			return;
		}
		imageView.setImageDrawable(placeholder);
		mThreadPool.submit(new Runnable() {
			public void run() {
				Drawable loaded = null;
				try {
					loaded = Drawable.createFromPath(path);
				} catch (OutOfMemoryError e) {
				}
				if (loaded != null) {
					synchronized (mCache) {
						mCache.put(path, new SoftReference<Drawable>(loaded));
					}
				}
				final Drawable shown = loaded != null ? loaded : placeholder;
				mHandler.post(new Runnable() {
					public void run() {
						if (path.equals(mImageViews.get(imageView))) {
							imageView.setImageDrawable(shown);
						}
					}
				});
			}
		});
	}

	/** Forgets the pictures loaded and drops the loads not yet done. */
	public void Reset() {
		mThreadPool.shutdownNow();
		mThreadPool = newPool();
		synchronized (mCache) {
			mCache.clear();
		}
		mImageViews.clear();
	}
}
