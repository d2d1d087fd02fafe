package com.torterex.wsdk.domain.streaming;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;

import com.torterex.common.Log;
import com.torterex.common.VersionUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Per-device capability checks. Results persist in the default shared preferences, so each check
 * runs once until that preference is cleared.
 */
public class StreamingPreferences {

    public interface JBAvcCodecSupportResult {
        void onJBAvcCodecSupportResult(Boolean isSupported);
    }

    private static final String PREFS_KEY_AVC_CODEC_SUPPORT = "avc_codec_supported";
    private static final String PREFS_KEY_UDP_RECEIVE_SUPPORT = "udp_receive_supported";
    private static final String PREFS_KEY_TEST_TELEMETRY_VIEW = "pref_key_test_telemetry_view";

    /**
     * Checks whether AVC codec is supported by the platform, unless a result is already stored.
     * On JellyBean and newer the callback gets the result; on older APIs it gets null and the
     * codec is treated as unsupported. This sets a preference flag with the result.
     */
    public static void checkAvcCodecSupported(Context context, JBAvcCodecSupportResult callback) {
        // When a result is already stored, the callback is never invoked.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        if (!prefs.contains(PREFS_KEY_AVC_CODEC_SUPPORT)) {
            if (VersionUtil.hasJellyBean()) {
                boolean isSupported = checkAvcCodecSupportedJellyBean(context);
                // The callback fires before the result is committed, so isAvcCodecSupported called
                // from inside it still returns the stored default, false.
                callback.onJBAvcCodecSupportResult(isSupported);
                prefs.edit().putBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, isSupported).commit();
            } else {
                callback.onJBAvcCodecSupportResult(null);
                prefs.edit().putBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, false).commit();
            }
        }
    }

    @TargetApi(16)
    private static boolean checkAvcCodecSupportedJellyBean(Context context) {
        // retVal turns true only after a decoder was created. That way the finally block releases
        // only a real codec. The codec is released at once because this only probes creation.
        boolean retVal = false;
        MediaCodec codec = null;
        try {
            codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (codec != null) {
                retVal = true;
            }
        } catch (Exception e) {
            Log.e("Preview", "failed to create MediaCodec " + MediaFormat.MIMETYPE_VIDEO_AVC);
        } finally {
            if (retVal) {
                codec.release();
            }
        }
        return retVal;
    }

    /**
     * On API 14 and 15 only, checks whether a bound UDP channel can receive a datagram sent to
     * localhost, unless a result is already stored. This sets a preference flag with the result.
     */
    public static void checkUdpReceiveSupported(final Context context) {
        try {
            // Only API 14 and 15 run the probe. On other levels nothing is stored, and
            // isUdpReceiveSupported reports true.
            if (Build.VERSION.SDK_INT != 14 && Build.VERSION.SDK_INT != 15)
                return;

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            if (prefs.contains(PREFS_KEY_UDP_RECEIVE_SUPPORT))
                return;

            // The condition lets the sending task wait until the receiving task has bound port
            // 8555. Sending before the bind would lose the probe datagram.
            final Lock lock = new ReentrantLock();
            final Condition waitForBind = lock.newCondition();
            final byte[] bytes = {(byte) 0xDE, (byte) 0xAD,(byte) 0xCA,(byte) 0xFE};
            DatagramChannel udpChannel;
            DatagramPacket packet;
            DatagramSocket udpSocket;

            // If any endpoint fails to open, nothing is stored and the next call tries again.
            try {
                udpChannel = DatagramChannel.open();
                packet = new DatagramPacket(bytes, bytes.length,
                        new InetSocketAddress("127.0.0.1", 8555));
                udpSocket = new DatagramSocket();
            } catch (IOException e) {
                return;
            }
            final DatagramChannel incomingUdpChannel  = udpChannel;
            final DatagramPacket outgoingPacket = packet;
            final DatagramSocket outgoingUdpSocket  = udpSocket;
            // Receiving task: binds, wakes the sender, then waits up to 5 s for one datagram.
            // Receipt stores true. An IOException stores nothing, so the check repeats later. An
            // IndexOutOfBoundsException stores false.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    try {
                        // Wildcard address on the same port the outgoing packet targets.
                        InetSocketAddress result = new InetSocketAddress(8555);
                        incomingUdpChannel.configureBlocking(true);
                        Log.d("Preview", "checkUdp binding to " + result);
                        incomingUdpChannel.socket().bind(result);
                        lock.lock();
                        try {
                            waitForBind.signal();
                        } finally {
                            lock.unlock();
                        }
                        // 32 bytes holds the 4-byte probe. Any excess in a larger datagram is
                        // discarded by receive. A probe that never arrives times out, an IOException.
                        DatagramPacket datagram = new DatagramPacket(new byte[32], 32);
                        Log.d("Preview", "checkUdp receive");
                        incomingUdpChannel.socket().setSoTimeout(5000);
                        incomingUdpChannel.socket().receive(datagram);
                        Log.d("Preview", "checkUdp received buffer size " + datagram.getLength());
                        prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, true).commit();

                    } catch (IOException e) {
                        Log.w("Preview", "checkUdp receive IOException", e);
                    } catch (IndexOutOfBoundsException e) {
                        Log.w("Preview", "checkUdp receive IndexOutOfBoundsException");
                        prefs.edit().putBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, false).commit();
                    } finally {
                        // Both ends are closed here, including the sender's socket, after receive
                        // returns or fails.
                        if (incomingUdpChannel != null) {
                            try {
                                incomingUdpChannel.close();
                            } catch (IOException e) {
                            }
                        }
                        if (outgoingUdpSocket != null)
                            outgoingUdpSocket.close();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            // Wait until bind is complete, then send the test datagram
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    lock.lock();
                    try {
                        // isBound is checked in a loop with a 1 second timeout. A signal sent
                        // before this task starts waiting is therefore not missed, and spurious
                        // wakeups are covered.
                        while (!incomingUdpChannel.socket().isBound() && incomingUdpChannel.isOpen())
                            try {
                                // Interruption is ignored; waiting continues until the socket is
                                // bound or the receiving task has closed the channel.
                                waitForBind.await(1, TimeUnit.SECONDS);
                            } catch (InterruptedException e) {
                                // Keep checking until bound
                            }
                        Log.d("Preview", "checkUdp send");
                        outgoingUdpSocket.send(outgoingPacket);
                    } catch (IOException e) {
                        // Continue
                    } finally {
                        lock.unlock();
                    }
                    return null;
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            // Other setup failures are printed only. No result is stored, so the check runs again
            // on the next call.
            e.printStackTrace();
        }
    }

    /**
     * Returns true if UDP receive is supported on this device.
     */
    public static boolean isUdpReceiveSupported(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default to true until the preference is set by a check
        return prefs.getBoolean(PREFS_KEY_UDP_RECEIVE_SUPPORT, true);
    }

    /**
     * Returns true if the AVC codec is supported on this device.
     */
    public static boolean isAvcCodecSupported(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default to false until the preference is set by a check
        return prefs.getBoolean(PREFS_KEY_AVC_CODEC_SUPPORT, false);
    }

    /**
     * False when the preference has never been set.
     */
    public static boolean isTelemetryViewEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(PREFS_KEY_TEST_TELEMETRY_VIEW, false);
    }
}
