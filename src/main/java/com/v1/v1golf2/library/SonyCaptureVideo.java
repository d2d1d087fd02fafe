package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.draratro.mexi.orb.client.OrbHttpClient;
import com.draratro.mexi.orb.client.ifinterfaces.v1_0.IFInterfacesClient;
import com.draratro.mexi.orb.client.limitapi.v1_0.LimitAPIClient;
import com.draratro.mexi.orb.client.serviceguide.v1_0.ServiceGuideClient;
import com.draratro.mexi.webapi.DefaultCallbacks;
import com.draratro.mexi.webapi.ServiceClient;
import com.draratro.mexi.webapi.serviceguide.v1_0.ProtocolHandler;
import com.draratro.scalar.webapi.service.camera.v1_0.movierec.StartMovieRecCallback;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

/**
 * The remote camera's capture screen: the camera's live view, its movie quality and view angle,
 * recording, and the switch to content transfer that opens SonyContentActivity_New. It talks to the
 * camera service through the SDK's clients over one connection, whose URL is the action list in
 * WebAPI_URL (without its "/index.html") or, when the screen is opened without it, that of the
 * camera the connect screen found. The callbacks write the camera's answers into the fields below.
 */
public class SonyCaptureVideo extends Activity {

    private final static String TAG = "V1";
    /** The only protocol the connection speaks: JSON over HTTP POST. */
    private final static String PROTOCOL = "xhrpost:jsonizer";

    String cameraStatus = "";
    boolean isCapturing = false;
    /** Set while a recording this screen started is under way, so the status checks leave it alone. */
    boolean appTrigger = false;
    /** Set from the transfer button until the camera reports ContentsTransfer. */
    boolean flipFlag = false;
    String[] movieQualities;
    String movieQuality;
    String[] viewAngles;

    private int last_wifi = -1;
    /** False for a camera without avContent, whose videos are listed through its media server at DLNA_URL. */
    private boolean avContent = true;
    private String DLNA_URL;
    private IFInterfacesClient camera;
    private ServiceGuideClient guide;
    private ServiceClient[] clients;
    /** A camera app of version 1.0.0 reports its status by receiveEvent and cannot switch to transfer. */
    private boolean oldCamera;
    private boolean setUp = false;
    private boolean polling = false;
    private volatile InputStream liveview;
    /** Counts the live view streams asked for and stopped, so a stream opened too late is dropped. */
    private int previewGen;

    private ImageView preview;
    private Button captureButton;
    private Button importButton;
    private ProgressDialog dialog;
    private ProgressDialog cheating;
    private AlertDialog noMedia;
    private final Handler handler = new Handler();

    private final SonyGetApplicationInfoCallbacks appInfo = new SonyGetApplicationInfoCallbacks();
    private final SonyStartLiveviewCallbacksImpl startLiveview = new SonyStartLiveviewCallbacksImpl();
    private final SonyGetEvent getEvent = new SonyGetEvent();
    private final SonyReceiveEvent receiveEvent = new SonyReceiveEvent();
    private final SonyStopMovieCallbacks stopMovie = new SonyStopMovieCallbacks();
    private final SonySetCameraFunctionCallbacks setCameraFunction = new SonySetCameraFunctionCallbacks();
    private final SonyGetSupportedMovieQualityCallbacks supportedQualities = new SonyGetSupportedMovieQualityCallbacks();
    private final SonyGetAvailableMovieQualityCallbacks availableQualities = new SonyGetAvailableMovieQualityCallbacks();
    private final SonyGetMovieQualityCallbacks getQuality = new SonyGetMovieQualityCallbacks();
    private final SonyMovieQualityCallbacks setQuality = new SonyMovieQualityCallbacks();
    private final SonyGetSupportedViewAngleCallbacks supportedAngles = new SonyGetSupportedViewAngleCallbacks();
    private final SonyViewAngleCallbacks setAngle = new SonyViewAngleCallbacks();
    private final SonyGetStorageInformationCallbacks storage = new SonyGetStorageInformationCallbacks();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.capture_sony);

        String webApiUrl = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            last_wifi = extras.getInt("last_wifi", -1);
            webApiUrl = extras.getString("WebAPI_URL");
            avContent = extras.getBoolean("avContent", true);
            DLNA_URL = extras.getString("DLNA_URL");
        }
        String actionList = webApiUrl != null ? webApiUrl.substring(0, webApiUrl.lastIndexOf('/'))
                : ((V1GolfLib) getApplication()).getTargetServerDevice().getApiService("camera").getActionListUrl();

        OrbHttpClient connection = new OrbHttpClient(actionList + "/camera");
        camera = new IFInterfacesClient(connection);
        guide = new ServiceGuideClient(connection);
        clients = new ServiceClient[] {guide, camera, new LimitAPIClient(connection)};
        for (ServiceClient client : clients) {
            client.open();
        }

        appInfo.setActivity(this);
        startLiveview.setActivity(this);
        getEvent.setActivity(this);
        receiveEvent.setActivity(this);
        stopMovie.setActivity(this);
        setCameraFunction.setActivity(this);
        supportedQualities.setActivity(this);
        availableQualities.setActivity(this);
        getQuality.setActivity(this);
        setQuality.setActivity(this);
        supportedAngles.setActivity(this);
        setAngle.setActivity(this);
        storage.setActivity(this);

        preview = (ImageView) findViewById(R.id.liveview);
        captureButton = (Button) findViewById(R.id.capture_button);
        captureButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isCapturing) {
                    isCapturing = true;
                    appTrigger = true;
                    camera.startMovieRec(new StartMovie());
                    captureButton.setText(R.string.stop);
                    importButton.setEnabled(false);
                } else {
                    camera.stopMovieRec(stopMovie);
                    captureButton.setText(R.string.capture);
                    importButton.setEnabled(!oldCamera);
                }
            }
        });
        importButton = (Button) findViewById(R.id.import_button);
        importButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                flipFlag = true;
                dialog = ProgressDialog.show(SonyCaptureVideo.this, null, getString(R.string.sony_connect_switch_transfer), true);
                camera.setCameraFunction("Contents Transfer", setCameraFunction);
            }
        });
        findViewById(R.id.quality_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choose(movieQualities, movieQuality, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        camera.setMovieQuality(movieQualities[which], setQuality);
                        camera.getMovieQuality(getQuality);
                    }
                });
            }
        });
        findViewById(R.id.angle_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                choose(viewAngles, null, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        d.dismiss();
                        camera.setViewAngle(Integer.parseInt(viewAngles[which]), setAngle);
                    }
                });
            }
        });

        // The guide tells whether the camera service speaks this connection's protocol; the
        // camera's application version then decides the setup.
        guide.getServiceProtocols(new Protocols());
    }

    private void choose(String[] items, String current, DialogInterface.OnClickListener listener) {
        if (items == null) {
            return;
        }
        new AlertDialog.Builder(this).setSingleChoiceItems(items, Arrays.asList(items).indexOf(current), listener)
                .setNegativeButton(R.string.cancel, null).show();
    }

    /** Camera application 1.0.0: live view and recording, with the status from receiveEvent. */
    public void setUpSony_V1() {
        oldCamera = true;
        importButton.setEnabled(false);
        setUp = true;
        camera.startLiveview(startLiveview);
    }

    /** Later camera applications: also movie quality, view angle and the switch to transfer. */
    public void setUpSony_V2() {
        oldCamera = false;
        setUp = true;
        camera.getVersions(new SonyVersionsCallbacks());
        camera.getMethodTypes("1.0", new SonyMethodTypeCallbacks());
        camera.getAvailableApiList(new SonyGetAvailableAPICallbacks());
        camera.getStorageInformation(storage);
        camera.getSupportedMovieQuality(supportedQualities);
        camera.getAvailableMovieQuality(availableQualities);
        camera.getMovieQuality(getQuality);
        camera.getSupportedViewAngle(supportedAngles);
        camera.startLiveview(startLiveview);
    }

    /** Shows the live view stream at url: packets of an 8-byte common header, a 128-byte payload header and a JPEG. */
    public void startPreview(final String url) {
        final int gen;
        synchronized (this) {
            gen = ++previewGen;
        }
        new Thread() {
            public void run() {
                try {
                    InputStream stream = new URL(url).openStream();
                    synchronized (SonyCaptureVideo.this) {
                        if (gen == previewGen) {
                            liveview = stream;
                        }
                    }
                    if (liveview != stream) {
                        stream.close();
                        return;
                    }
                    DataInputStream in = new DataInputStream(stream);
                    byte[] common = new byte[8];
                    byte[] payload = new byte[128];
                    while (liveview != null) {
                        in.readFully(common);
                        in.readFully(payload);
                        int size = ((payload[4] & 0xff) << 16) | ((payload[5] & 0xff) << 8) | (payload[6] & 0xff);
                        byte[] jpeg = new byte[size];
                        in.readFully(jpeg);
                        in.skipBytes(payload[7] & 0xff);
                        if (common[1] == 0x01) {
                            final Bitmap frame = BitmapFactory.decodeByteArray(jpeg, 0, size);
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    preview.setImageBitmap(frame);
                                }
                            });
                        }
                    }
                } catch (IOException e) {
                    Log.d(TAG, "live view ended: " + e);
                }
            }
        }.start();
    }

    private void stopPreview() {
        InputStream stream;
        synchronized (this) {
            stream = liveview;
            liveview = null;
            previewGen++;
        }
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException ignore) { }
        }
    }

    /** Asks the camera for its status every second while the screen is shown. */
    public void startPolling() {
        if (!polling) {
            polling = true;
            handler.post(poll);
        }
    }

    private final Runnable poll = new Runnable() {
        public void run() {
            if (polling) {
                if (oldCamera) {
                    camera.receiveEvent(false, receiveEvent);
                } else {
                    camera.getEvent(false, getEvent);
                }
                handler.postDelayed(poll, 1000);
            }
        }
    };

    /** Asks the camera's status once more while it switches to transfer. */
    public void flipCamera() {
        camera.getEvent(false, getEvent);
    }

    /**
     * The camera is in transfer: its videos are listed, for a camera without avContent through its
     * media server (SonyNetworkActivity). The list is opened without last_wifi, so leaving it keeps
     * the camera's network; this screen gives the network back when it is left.
     */
    public void flipCamera2() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (avContent) {
            startActivity(new Intent(this, SonyContentActivity_New.class));
        } else {
            Intent i = new Intent(this, SonyNetworkActivity.class);
            i.putExtra("base_url", DLNA_URL);
            i.putExtra("DLNA_URL", DLNA_URL);
            startActivity(i);
        }
    }

    /** The camera reports an error, such as no memory card: the screen closes once it is read. */
    public void alertNoMedia() {
        if (noMedia == null) {
            noMedia = new AlertDialog.Builder(this).setMessage(R.string.sony_no_media).setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface d, int which) {
                            finish();
                        }
                    }).show();
        }
    }

    /** The camera started (true) or stopped (false) recording from its own button. */
    public void cheatingDialog(boolean recording) {
        isCapturing = recording;
        captureButton.setText(recording ? R.string.stop : R.string.capture);
        if (recording) {
            cheating = ProgressDialog.show(this, null, getString(R.string.sony_recording_on_camera), true, true);
        } else if (cheating != null && cheating.isShowing()) {
            cheating.dismiss();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the camera's videos, with the camera shooting again.
        if (setUp) {
            camera.startLiveview(startLiveview);
        }
    }

    @Override
    protected void onPause() {
        polling = false;
        stopPreview();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        if (last_wifi != -1) {
            WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
            wifi.enableNetwork(last_wifi, true);
            wifi.reconnect();
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        for (ServiceClient client : clients) {
            client.close();
        }
        super.onDestroy();
    }

    private void connectionError() {
        Intent error = new Intent(this, SonyError.class);
        error.putExtra("last_wifi", last_wifi);
        error.putExtra("from", 2);
        startActivity(error);
        finish();
    }

    private class Protocols extends DefaultCallbacks implements ProtocolHandler {
        public void handleProtocols(String service, String[] protocols) {
            if (Arrays.asList(protocols).contains(PROTOCOL)) {
                camera.getApplicationInfo(appInfo);
            } else {
                connectionError();
            }
        }

        @Override
        public void handleStatus(int statusCode, String statusMessage) {
            Log.d(TAG, "service guide: [" + statusCode + "," + statusMessage + "]");
            connectionError();
        }
    }

    private class StartMovie extends DefaultCallbacks implements StartMovieRecCallback {
        public void returnCb(int status) {
        }
    }
}
