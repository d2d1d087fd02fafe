package com.v1.v1golf2.library;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Images fetched from the camera. */
public class SonyTools {

    /** The image at url; null when it does not decode. */
    public static Drawable drawableFromUrl(String url) throws IOException {
        Bitmap bitmap = fetch(url);
        return bitmap == null ? null : new BitmapDrawable(bitmap);
    }

    /** The image at url, or null when it cannot be fetched or decoded. */
    public static Bitmap getBitmap(String url) {
        try {
            return fetch(url);
        } catch (IOException e) {
            return null;
        }
    }

    private static Bitmap fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        InputStream in = connection.getInputStream();
        try {
            return BitmapFactory.decodeStream(in);
        } finally {
            in.close();
        }
    }
}
