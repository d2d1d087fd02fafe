/*
 * Drives a wireless action camera from a screen with a live preview, a capture button and an
 * import button. The camera object is found by a saved guid, or created and initialised. The init
 * outcome arrives as a message on the first handler, which starts status polling. onStart and
 * onStop pair up polling, observer and result-receiver registration. Capture toggles the shutter
 * and starts a 30-second countdown; the countdown reschedules itself through the second, weakly
 * held handler and toggles the shutter again at 00:00. The first known mode report switches the
 * camera to video, and backing out reconnects to a previously used network.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.CameraObserver;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.camera.constants.CameraModes;
import com.torterex.wsdk.service.C2Service;
import com.torterex.wsdk.view.PreviewWindow;

import java.lang.ref.WeakReference;
import java.util.EnumSet;
import java.util.HashMap;

/**
 * Camera observer callbacks arrive in onDataChanged; the activity registers itself in onStart and
 * unregisters in onStop.
 */
public class GoProViewActivity extends Activity implements CameraObserver {
    public static final String TAG = GoProViewActivity.class.getSimpleName();
    public static final String PREFS_NAME = "MyPrefsFile";

    public static final String EXTRA_CAMERA_GUID = "camera_guid";
    private static final String EXTRA_SETTING_KEY = "setting_key";
    /**
     * The two init codes are handed to the camera's init call and come back as msg.what on
     * mHandler; the codes below are handled only by MainHandler.
     */
    private static final int CAMERA_INIT_PASS = 1;
    private static final int CAMERA_INIT_FAIL = 2;
    private static final int STOP_RECORD = 4;
    private static final int UPDATE_RECORD_TIME = 5;
    private static final int UPDATE_RECORD_VIEW = 8;
    private static final int UPDATE_RECORD_VIEW2 = 9;

    /**
     * Holds the latest formatted countdown: updateRecordingTime writes it before posting
     * UPDATE_RECORD_VIEW2, and MainHandler copies it into the view. Being static, it is shared by
     * every instance of the activity.
     */
    static String text;
    /**
     * Flipped by the capture button after its branch runs and cleared when the countdown hits
     * 00:00; MainHandler keeps the countdown going only while it is true.
     */
    Boolean recording = false;


    /**
     * Receives the camera init result, since getCamera passes this handler to init; onStop drops
     * any pending message.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CAMERA_INIT_PASS:
                    Log.d(TAG, "camera init PASS");
                    // Keep the polling id so onStop can stop this same poll; onStart has started
                    // it already when init finished before onStart.
                    if (mTimerGuid == null)
                        mTimerGuid = mCamera.startPolling();
                    break;
                case CAMERA_INIT_FAIL:
                    Log.d(TAG, "camera init FAIL - are you connected to a camera wifi network?");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Holds the activity through a weak reference so queued timer messages do not keep a finished
     * activity alive.
     */
    private final Handler mHandler2 = new MainHandler(this);

    private GoProCamera mCamera;
    private CameraFacade mCameraFacade;
    /**
     * Id returned by startPolling, needed to stop that same poll in onStop; null until polling
     * starts.
     */
    private String mTimerGuid;
    private PreviewWindow mPreviewWindow;

    private TextView mRecordingTimeView;
    /**
     * Uptime in milliseconds when the last countdown started; every delta is measured against it.
     */
    private long mRecordingStartTime;
    private boolean mRecordingTimeCountsDown = false;

    private HashMap<String, Spinner> mSpinners = new HashMap<>();
    private HashMap<CameraModes, CheckBox> mCbxModes = new HashMap<>();

    /**
     * Computes the remaining time and posts it for display. It then either ends the recording at
     * 00:00 or schedules the next call at the next whole-second boundary after the start time, so
     * ticks stay aligned to the start instead of drifting.
     */
    public synchronized void updateRecordingTime() {
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;
        boolean countdownRemainingTime = true;
        int timeToCountTo = 30000;

        // Time until the next whole second since the start, e.g. 1200 ms elapsed gives 1000 - 200
        // = 800 ms.
        long timeToNextSecond = 1000L - delta % 1000L;
        long seconds;
        if (countdownRemainingTime) {
            // Remaining time is clamped at zero and rounded up to whole seconds. At 1200 ms
            // elapsed, 30000 - 1200 = 28800 and (999 + 28800) / 1000 = 29, shown as 00:29. At the
            // start it is 30, and it becomes 0 only once 30000 ms have passed.
            delta = Math.max(0L, timeToCountTo - delta);
            seconds = (999L + delta) / 1000L;
        } else {
            seconds = delta / 1000L;
        }

        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        // Seconds within the current minute, e.g. 75 seconds gives 1 minute and 75 - 60 = 15
        // seconds.
        long remainderSeconds = seconds - (minutes * 60);

        String secondsString = Long.toString(remainderSeconds);
        // Pads to two digits so 5 seconds reads 05.
        if (secondsString.length() < 2) {
            secondsString = "0" + secondsString;
        }
        String minutesString = Long.toString(remainderMinutes);
        if (minutesString.length() < 2) {
            minutesString = "0" + minutesString;
        }
        text = (minutesString + ":" + secondsString);

        // An hours field is prefixed only when at least one full hour remains, giving hh:mm:ss.
        if (hours > 0) {
            String hoursString = Long.toString(hours);
            if (hoursString.length() < 2) {
                hoursString = "0" + hoursString;
            }
            text = hoursString + ":" + text;
        }

        // The view is updated on the handler's thread through MainHandler rather than directly
        // here.
        mHandler2.sendEmptyMessage(UPDATE_RECORD_VIEW2);

        // UI state transition
        if (mRecordingTimeCountsDown != countdownRemainingTime) {
            mRecordingTimeCountsDown = countdownRemainingTime;
        }
        // Reaching 00:00 ends the recording the way the stop button does: the button text is
        // restored, import is re-enabled, the shutter is toggled a second time and the time view
        // is hidden. No further tick is scheduled.
        if (text.equals("00:00")) {
            recording = false;
            captureBtn.setText(getString(R.string.capture));
            importBtn.setEnabled(true);
            startService(C2Service.newToggleShutterCommand(this, mCamera.getGuid()));
            mHandler2.sendEmptyMessage(STOP_RECORD);
        } else
            mHandler2.sendEmptyMessageDelayed(UPDATE_RECORD_TIME, timeToNextSecond);
    }

    /**
     * Runs the countdown messages, resolving the activity from the weak reference each time.
     */
    private static class MainHandler extends Handler {
        private final WeakReference<GoProViewActivity> mTarget;

        MainHandler(GoProViewActivity target) {
            mTarget = new WeakReference<GoProViewActivity>(target);
        }

        @Override
        public void handleMessage(Message msg) {
            GoProViewActivity target = mTarget.get();
            switch (msg.what) {
                case STOP_RECORD:
                    try {
                        target.mRecordingTimeView.setVisibility(View.GONE);
                    }
                    catch (Exception e) {}
                    break;
                case UPDATE_RECORD_TIME:
                    // A tick arriving after recording was cleared is dropped, which is how
                    // pressing stop ends the loop. The first tick comes after the capture click
                    // handler returns, by which time recording is true.
                    if (target != null && target.recording) {
                        try {
                            target.updateRecordingTime();
                        }
                        catch (Exception e) {}
                    }
                    break;
                case UPDATE_RECORD_VIEW:
                    target.mRecordingTimeView.setVisibility(View.VISIBLE);
                    break;
                // Shows the string last stored in the static text field.
                case UPDATE_RECORD_VIEW2:
                    target.mRecordingTimeView.setText(text);
                default:
                    break;
            }
            return;
        }
    }

    private Button importBtn, captureBtn, refreshButton, angleBtn, qualityBtn;
    String wifiSSID;
    String wifiPass;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.a_camera_control);

        // On recreation, the saved guid lets the same camera object be reused instead of creating
        // and initialising a new one.
        mCamera = getCamera(savedInstanceState);
        mCameraFacade = new CameraFacade(this, mCamera);

        mPreviewWindow = (PreviewWindow) findViewById(R.id.preview_window);
        mPreviewWindow.setCamera(mCamera);

        // If extras exist but carry no last_wifi, getInt yields 0; with no extras the field stays
        // at -1.
        Bundle extras = getIntent().getExtras();
        if (extras != null){
            last_wifi = extras.getInt("last_wifi");
        }


        // Network name and password come from preferences, with fixed fallbacks when never saved.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        wifiSSID=settings.getString("wifiSSID", "CameraNet");
        wifiPass=settings.getString("wifiPass", "YOUR_WIFI_PASSWORD");

        importBtn = (Button) findViewById(R.id.import_button);
        importBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks that the files screen is being opened so a back press does not trigger
                // reconnection; onResume clears it.
                isImporting=true;
                Intent intent = new Intent(GoProViewActivity.this, GoProFilesActivity.class);
                intent.putExtra("whichOne", 0);
                            // The files screen receives the camera guid under "derka" and a
                            // selector of 0 under "whichOne".
                            intent.putExtra("derka",  mCamera.getGuid());
                GoProViewActivity.this.startActivity(intent);
            }
        });

        captureBtn = (Button) findViewById(R.id.capture_button);

        boolean mShutterEnabled = mCameraFacade.isShutterEnabled();

        captureBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both branches send the same toggle-shutter command; only the timer, button text
                // and import availability differ, and import stays disabled while recording.
                if (recording) {
                    stopTimer();
                    captureBtn.setText(getString(R.string.capture));
                    importBtn.setEnabled(true);
                    startService(C2Service.newToggleShutterCommand(GoProViewActivity.this, mCamera.getGuid()));
                } else {
                    startTimer();
                    captureBtn.setText(getString(R.string.stop));
                    importBtn.setEnabled(false);
                    startService(C2Service.newToggleShutterCommand(GoProViewActivity.this, mCamera.getGuid()));
                }
                // Flipped after the branch, so startTimer runs while recording is still false; its
                // first delayed tick then sees true.
                recording = !recording;
            }
        });

        mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Polling starts here only if init already finished; otherwise mHandler starts it when
        // CAMERA_INIT_PASS arrives.
        mCamera.registerObserver(this);
        if (mCamera.isInitialized()) {
            mTimerGuid = mCamera.startPolling();
        }

        // Receives command results broadcast within the app; unregistered in onStop to match.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(mCameraOperationResult, new IntentFilter("com.torterex.wsdk.action.c2.RESULT"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to this screen, including from the files screen, re-enables reconnection on
        // back.
        isImporting=false;
        mPreviewWindow.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPreviewWindow.onPause();
    }

    boolean isImporting=false;

    @Override
    public void onBackPressed() {
        // Reconnection runs on the shared thread-pool executor with the network id from the launch
        // intent, using the application context rather than the activity.
        if(!isImporting){
            Log.d("SwingApp", "reconnecting to " + last_wifi);
            ConnectToNetwork CTN = new ConnectToNetwork(getApplicationContext());
            CTN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR , new Integer[]{last_wifi});
        }
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saved so getCamera can find the same camera in CameraCollection after recreation.
        outState.putString(EXTRA_CAMERA_GUID, mCamera.getGuid());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the poll started in onStart or by mHandler and detaches the observer. It also
        // discards any pending init result so it cannot restart polling after the activity stops.
        mCamera.stopPolling(mTimerGuid);
        mCamera.unregisterObserver(this);
        mHandler.removeCallbacksAndMessages(null);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCameraOperationResult);
    }

    /**
     * Records the start time, makes the time view visible and computes the first value at once;
     * later values come from the self-scheduling ticks.
     */
    public synchronized void startTimer() {
        Log.d("SwingApp", "in start timer");
        mRecordingStartTime = SystemClock.uptimeMillis();
        mHandler2.sendEmptyMessage(UPDATE_RECORD_VIEW);
        updateRecordingTime();
    }

    /**
     * Only hides the time view; the tick loop stops because the caller clears recording.
     */
    public synchronized void stopTimer() {
        mHandler2.sendEmptyMessage(STOP_RECORD);
    }

    /**
     * Requests video mode at most once per activity instance: the first time the camera reports a
     * mode that is non-null and whose name does not contain "Unknown".
     */
    @Override
    public void onDataChanged(EnumSet<CameraFields> modifiedFields) {
        CameraModes currentMode = mCamera.getMode();
        if (!toggledVideo && currentMode != null && !currentMode.toString().contains("Unknown")) {
            toggledVideo = true;
            startService(C2Service.newSetModeCommand(this, mCamera.getGuid(), CameraModes.Video));
        }
    }

    /**
     * Looks up the camera by the saved guid. When none is found, it creates one with the
     * application context and starts its init, whose result reaches mHandler as CAMERA_INIT_PASS
     * or CAMERA_INIT_FAIL.
     */
    private GoProCamera getCamera(Bundle savedInstanceState) {
        String guid = null;
        if (savedInstanceState != null && savedInstanceState.containsKey(EXTRA_CAMERA_GUID)) {
            guid = savedInstanceState.getString((EXTRA_CAMERA_GUID));
        }

        GoProCamera result = CameraCollection.getInstance().get(guid);
        if (result == null) {
            result = CameraCollection.getInstance().createCamera(getApplicationContext());
            result.init(CAMERA_INIT_PASS, CAMERA_INIT_FAIL, mHandler);
        }
        return result;
    }

    /**
     * Network id to reconnect to on back; -1 when the launch intent had no extras.
     */
    private int last_wifi = -1;

    /**
     * Logs the outcome of shutter and mode commands; other operation codes are ignored.
     */
    private BroadcastReceiver mCameraOperationResult = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle request = intent.getBundleExtra("response_request_intent");
            // A missing result code defaults to 3, which falls into the failure branch along with
            // any code other than 1 or 2.
            int result = intent.getIntExtra("response_result", 3);

            String logMsgResult;
            switch (result) {
                case 1:
                    logMsgResult = "success";
                    break;
                case 2:
                    logMsgResult = "invalid params";
                    break;
                default:
                    logMsgResult = "fail, " + intent.getStringExtra("response_result_message");
            }

            // Going by the log text, op code 4 is a mode change and 2 is a shutter toggle.
            int requestOperation = request.getInt("op_code");
            switch (requestOperation) {
                case 4:
                    Log.d(TAG, "mode change result: " + logMsgResult);
                    break;
                case 2:
                    Log.d(TAG, "toggle shutter: " + logMsgResult);
                    break;
                default:
                    break;
            }
        }
    };

    boolean toggledRes = false;
    /**
     * Set once video mode has been requested so later data changes do not resend it.
     */
    boolean toggledVideo=false;
}
