/*
 * surfaceCreated opens the camera and starts the preview. onResume calls it too when the surface
 * already exists, and the mCamera check stops a second open. The record button steps through a
 * small state machine: stop a recording, else cancel a countdown, else start the counter, else
 * start recording. startRecording unlocks the camera to a MediaRecorder. stopRecording runs from
 * the button or when the length limit is reached; it relocks the camera, writes the swing row
 * through insertSwing and picks the next screen. onPause cancels the countdown, discards any clip
 * in progress and releases the camera.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Records a swing with the camera: preview, an optional start timer, a recording limit (pref
 * recording_time) and the capture sounds (capturenotify). The clip goes into the app's files
 * folder as "<epoch seconds>.mp4" (".3gp" with legacy_capture), gets a swing row, and opens in
 * TrimVideo, in the analyser (skiptrim) or, in range mode, leaves the screen ready for the next.
 */
public class CaptureVideo3 extends BaseActivity_Plain implements SurfaceHolder.Callback, MediaRecorder.OnInfoListener {

	private static final String TAG = "V1";
	/**
	 * Each timer press moves one step: 0 to 5 to 10 and back to 0 seconds.
	 */
	private static final int[] TIMER_STEPS = {0, 5, 10};

	private V1GolfLib application;
	private SharedPreferences app_preferences;
	private String myDirectory;
	private SurfaceHolder holder;
	private Camera mCamera;
	private MediaRecorder mRecorder;
	/**
	 * Read by the ticker, onInfo, the touch listener and onPause, so it must be true only between
	 * a successful start and stop.
	 */
	private boolean recording = false;
	/**
	 * Only the name; the full path is always myDirectory plus this.
	 */
	private String fileName;
	private long startedAt;
	private int timerSeconds;
	/**
	 * Above 0 while a countdown runs; 0 also tells a queued counter step to do nothing.
	 */
	private int countdown = 0;
	private boolean sonyCamApp;
	/**
	 * The device rotation rounded by TrimVideo.roundOrientation; orientationHint adds it to the
	 * camera mounting.
	 */
	private int mOrientation = 0;
	private TextView recordingTime;
	private TextView timerTime;
	private Button recordButton;
	private Button timerButton;
	private View[] rotated;
	private MyOrientationEventListener mOrientationListener;
	/**
	 * One handler runs both the counter and the ticker, so removeCallbacksAndMessages(null)
	 * cancels both, including the queued final start.
	 */
	private final Handler handler = new Handler();
	/**
	 * Created on the first beep and kept until onDestroy releases it.
	 */
	private ToneGenerator tone;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The screen stays landscape; turning the device is followed by rotating single views
		// through the orientation listener.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		FlurryAgent.onPageView();
		application = (V1GolfLib) getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// insertSwing rebuilds this same path from the same parts, so the two must stay in step.
		myDirectory = application.getStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/";
		sonyCamApp = getIntent().getBooleanExtra("fromSonyCamApp", false);

		setContentView(R.layout.capture);
		SurfaceView preview = (SurfaceView) findViewById(R.id.camera_preview);
		holder = preview.getHolder();
		holder.addCallback(this);
		// Older Android versions need push buffers for a camera preview surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		recordingTime = (TextView) findViewById(R.id.recording_time);
		timerTime = (TextView) findViewById(R.id.timer_time);
		recordButton = (Button) findViewById(R.id.record_button);
		timerButton = (Button) findViewById(R.id.capture_timer);
		rotated = new View[] {findViewById(R.id.recording_time_rect), findViewById(R.id.timer_time_rect),
				findViewById(R.id.settings_rect), findViewById(R.id.record_rect), findViewById(R.id.timer_rect)};

		// The timer choice outlives the screen only with remembertimer.
		timerSeconds = app_preferences.getBoolean("remembertimer", false) ? app_preferences.getInt("capture_timer", 0) : 0;
		showTimer();
		showLimit();

		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (recording) {
					stopRecording();
				} else if (countdown > 0) {
					// A second press during the countdown cancels it, including the pending start
					// of recording.
					countdown = 0;
					handler.removeCallbacksAndMessages(null);
					timerTime.setVisibility(View.GONE);
				} else if (timerSeconds > 0) {
					countdown = timerSeconds;
					// post runs the counter at once, so the full count shows right away.
					handler.post(counter);
				} else {
					startRecording();
				}
			}
		});
		timerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// next starts at 0, so a stored value not in TIMER_STEPS resets to off. For
				// example, 5 is at index 1 and gives TIMER_STEPS[2] = 10, while 10 gives index (2
				// + 1) % 3 = 0, which is 0.
				int next = 0;
				for (int i = 0; i < TIMER_STEPS.length; i++) {
					if (TIMER_STEPS[i] == timerSeconds) {
						next = TIMER_STEPS[(i + 1) % TIMER_STEPS.length];
					}
				}
				timerSeconds = next;
				if (app_preferences.getBoolean("remembertimer", false)) {
					app_preferences.edit().putInt("capture_timer", timerSeconds).commit();
				}
				showTimer();
			}
		});
		findViewById(R.id.capture_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CaptureVideo3.this, CaptureSettings.class));
			}
		});
		// Touch to focus, as the screens that open this one tell the user.
		preview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Focus is asked only on release and never while recording, because the recorder
				// then holds the camera. Returning true consumes the gesture so the ACTION_UP
				// arrives at all.
				if (event.getAction() == MotionEvent.ACTION_UP && mCamera != null && !recording) {
					try {
						mCamera.autoFocus(null);
					} catch (RuntimeException e) {
						Log.d(TAG, "no focus: " + e);
					}
				}
				return true;
			}
		});
		mOrientationListener = new MyOrientationEventListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Without setIntent, a later getIntent would still return the intent that first started
		// the screen.
		setIntent(intent);
		sonyCamApp = intent.getBooleanExtra("fromSonyCamApp", false);
	}

	@Override
	public void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		showLimit();
		mOrientationListener.enable();
		// A surface that survived the pause gets no new surfaceCreated call, so the camera is
		// reopened here.
		if (holder.getSurface() != null && holder.getSurface().isValid()) {
			surfaceCreated(holder);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (tone != null) {
			tone.release();
			tone = null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mOrientationListener.disable();
		// Stops a running countdown from starting a recording after the screen is gone.
		countdown = 0;
		handler.removeCallbacksAndMessages(null);
		timerTime.setVisibility(View.GONE);
		if (recording) {
			// A recording cut short by leaving is not kept.
			recording = false;
			try {
				// stop() can throw on a very short clip; the error is ignored because the file is
				// deleted next anyway.
				mRecorder.stop();
			} catch (RuntimeException e) {
			}
			releaseRecorder();
			new File(myDirectory + fileName).delete();
		}
		// The camera is given back on every pause; onResume or surfaceCreated opens it again.
		releaseCamera();
	}

	/**
	 * Dashboard closed itself when it opened this screen, and BaseActivity_Plain leaves this screen
	 * out of reopening it, so Back reopens it here.
	 */
	@Override
	public void onBackPressed() {
		// Only when this screen came from the dashboard and the dashboard is no longer open.
		if (getFromDash() && !Dashboard.mainActivityIsOpen()) {
			Intent dash = new Intent(this, Dashboard.class);
			// These flags bring an existing dashboard forward instead of stacking a new one.
			dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dash);
		}
		super.onBackPressed();
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		// Both onResume and the surface callback can call this, so a camera that is already open
		// is kept.
		if (mCamera != null) {
			return;
		}
		try {
			mCamera = Camera.open();
			mCamera.setPreviewDisplay(surfaceHolder);
			mCamera.startPreview();
		} catch (Exception e) {
			Log.d(TAG, "camera: " + e);
			releaseCamera();
			Toast.makeText(getApplicationContext(), getString(R.string.camera_error), Toast.LENGTH_LONG).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		releaseCamera();
	}

	private final Runnable counter = new Runnable() {
		@Override
		public void run() {
			// A countdown that was cancelled leaves queued steps, and these return here.
			if (countdown <= 0) {
				return;
			}
			timerTime.setVisibility(View.VISIBLE);
			timerTime.setText("" + countdown);
			// With a 5 second timer the screen shows 5, 4, 3, 2 and 1 one second apart. One second
			// after 1 the recording starts, 5 seconds after the press.
			if (countdown == 1) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						countdown = 0;
						timerTime.setVisibility(View.GONE);
						startRecording();
					}
				}, 1000);
			} else {
				countdown--;
				handler.postDelayed(this, 1000);
			}
		}
	};

	private final Runnable ticker = new Runnable() {
		@Override
		public void run() {
			// The ticker stops rescheduling itself once recording is false.
			if (recording) {
				int limit = limitMillis();
				String shown = clock(SystemClock.elapsedRealtime() - startedAt);
				// For example, 12.4 s into a 30000 ms limit it shows "0:12 / 0:30". The 500 ms
				// period keeps the seconds from skipping.
				recordingTime.setText(limit > 0 ? shown + " / " + clock(limit) : shown);
				handler.postDelayed(this, 500);
			}
		}
	};

	private int limitMillis() {
		try {
			// The preference is a string. An unparseable value falls back to 30 s, and 0 or less
			// means no limit wherever limit > 0 is tested.
			return Integer.parseInt(app_preferences.getString("recording_time", "30000"));
		} catch (NumberFormatException e) {
			return 30000;
		}
	}

	private static String clock(long millis) {
		// Whole seconds, rounded down: 75900 ms gives 75 s, shown as "1:15".
		long seconds = millis / 1000;
		return String.format("%d:%02d", seconds / 60, seconds % 60);
	}

	private void showLimit() {
		int limit = limitMillis();
		recordingTime.setText(limit > 0 ? clock(limit) : "");
	}

	private void showTimer() {
		timerButton.setText(timerSeconds > 0 ? getString(R.string.capture_timer, timerSeconds) : getString(R.string.capture_timer_off));
	}

	private void beep() {
		// capturenotify is on by default. A tone that cannot be made or played is only logged.
		if (app_preferences.getBoolean("capturenotify", true)) {
			try {
				if (tone == null) {
					// The second argument is the volume, 80 on the 0–100 scale of ToneGenerator.
					tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 80);
				}
				tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
			} catch (RuntimeException e) {
				Log.d(TAG, "no tone: " + e);
			}
		}
	}

	private void startRecording() {
		// With no open camera, such as after a failed open, the press does nothing.
		if (mCamera == null) {
			return;
		}
		boolean legacy = app_preferences.getBoolean("legacy_capture", false);
		new File(myDirectory).mkdirs();
		// The name is whole epoch seconds; for example 12,345,678 ms gives "12345.mp4".
		fileName = TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS) + (legacy ? ".3gp" : ".mp4");
		try {
			// The camera must be unlocked before MediaRecorder can use it. The setters below must
			// keep the MediaRecorder order: sources, then format, then encoders and size, then
			// prepare and start. Any other order throws IllegalStateException.
			mCamera.unlock();
			mRecorder = new MediaRecorder();
			mRecorder.setCamera(mCamera);
			mRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			if (legacy) {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
				mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H263);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
				mRecorder.setVideoSize(352, 288);
			} else {
				mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				Camera.Size size = videoSize();
				mRecorder.setVideoSize(size.width, size.height);
				// 6,000,000 bits per second, at 30 frames per second.
				mRecorder.setVideoEncodingBitRate(6000000);
				mRecorder.setVideoFrameRate(30);
			}
			mRecorder.setOutputFile(myDirectory + fileName);
			mRecorder.setPreviewDisplay(holder.getSurface());
			// The hint is fixed when recording starts; turning the device later does not change
			// the clip.
			mRecorder.setOrientationHint(orientationHint());
			int limit = limitMillis();
			if (limit > 0) {
				// Reaching this length makes the recorder call onInfo with
				// MEDIA_RECORDER_INFO_MAX_DURATION_REACHED.
				mRecorder.setMaxDuration(limit);
			}
			mRecorder.setOnInfoListener(this);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			Log.d(TAG, "recorder: " + e);
			releaseRecorder();
			// A start that fails leaves recording false and removes any partial file, so the
			// screen stays idle.
			new File(myDirectory + fileName).delete();
			Toast.makeText(getApplicationContext(), getString(R.string.capture_error), Toast.LENGTH_LONG).show();
			return;
		}
		// Set only after start() succeeded, so the ticker and stop see a real recording.
		recording = true;
		startedAt = SystemClock.elapsedRealtime();
		recordButton.setText(R.string.stop);
		beep();
		handler.post(ticker);
	}

	/** The camera's preferred size for video, else the largest it records, else VGA. */
	private Camera.Size videoSize() {
		Camera.Parameters parameters = mCamera.getParameters();
		// null when the camera has no separate preview size for video.
		Camera.Size preferred = parameters.getPreferredPreviewSizeForVideo();
		if (preferred != null) {
			return preferred;
		}
		List<Camera.Size> sizes = parameters.getSupportedVideoSizes();
		if (sizes != null && !sizes.isEmpty()) {
			Camera.Size largest = sizes.get(0);
			for (Camera.Size s : sizes) {
				// Compared by pixel count: 1280x720 (921,600) beats 1024x768 (786,432).
				if (s.width * s.height > largest.width * largest.height) {
					largest = s;
				}
			}
			return largest;
		}
		// Size is an inner class of Camera, so it needs a Camera instance to be built.
		return mCamera.new Size(640, 480);
	}

	/** The rotation stored in the clip: the camera's mounting plus how the device is held. */
	private int orientationHint() {
		// 90 is kept when the camera info cannot be read.
		int mounting = 90;
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			mounting = info.orientation;
		} catch (RuntimeException e) {
		}
		// For example, mounting 90 with the device at 270 gives 360 % 360 = 0; invert_capture then
		// makes it 180.
		int hint = (mounting + mOrientation) % 360;
		if (app_preferences.getBoolean("invert_capture", false)) {
			hint = (hint + 180) % 360;
		}
		return hint;
	}

	@Override
	public void onInfo(MediaRecorder mr, int what, int extra) {
		// A late callback after a manual stop is ignored because recording is already false.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && recording) {
			stopRecording();
		}
	}

	private void stopRecording() {
		// Cleared first, so a ticker step or an onInfo call arriving during the stop does nothing.
		recording = false;
		handler.removeCallbacks(ticker);
		recordButton.setText(R.string.record);
		boolean kept = true;
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stop() fails when nothing was recorded yet.
			kept = false;
		}
		releaseRecorder();
		try {
			// Takes the camera back from the recorder so the preview and the next recording can go
			// on; a failure is ignored.
			mCamera.lock();
		} catch (RuntimeException e) {
		}
		beep();
		showLimit();
		if (!kept) {
			new File(myDirectory + fileName).delete();
			Toast.makeText(getApplicationContext(), getString(R.string.capture_error), Toast.LENGTH_LONG).show();
			return;
		}
		// Swing type 2 and organize 2, as the camcorder path also passes.
		insertSwing(this, fileName, 2, 2, getString(R.string.captured_video));

		// In range mode the screen stays open with the preview running, ready for the next swing.
		if (app_preferences.getBoolean("range_mode", false)) {
			Toast.makeText(getApplicationContext(), getString(R.string.capture_saved), Toast.LENGTH_SHORT).show();
			return;
		}
		Intent next;
		if (app_preferences.getBoolean("skiptrim", false)) {
			// As the action camera's imports do, the whole clip goes to the analyser.
			next = new Intent(this, AnalyzeActivity.class);
			next.putExtra("Trim_Start", 0f);
			next.putExtra("Trim_Finish", 1000f);
			next.putExtra("TrimFlag", 0);
			next.putExtra("TrimOrientation", 0);
		} else {
			next = new Intent(this, TrimVideo.class);
			next.putExtra("fromCapture", true);
		}
		next.putExtra("Encoded_Path", fileName);
		next.putExtra("swing_type", 2);
		next.putExtra("desc", getString(R.string.captured_video));
		// Passes on whether the dashboard opened this screen, so the next screen can handle Back
		// the same way.
		next.putExtra("fromDash", getFromDash());
		if (sonyCamApp) {
			next.putExtra("fromSonyCamApp", true);
		}
		startActivity(next);
		// finish means Back from the next screen does not return to the recorder.
		finish();
	}

	private void releaseRecorder() {
		if (mRecorder != null) {
			// reset before release puts the recorder back in its idle state first.
			mRecorder.reset();
			mRecorder.release();
			mRecorder = null;
		}
	}

	private void releaseCamera() {
		if (mCamera != null) {
			try {
				mCamera.stopPreview();
			} catch (RuntimeException e) {
			}
			// release runs even if stopPreview failed, so the camera is always freed.
			mCamera.release();
			mCamera = null;
		}
	}

	/**
	 * Inserts the swing row of a clip in the files folder, as the trim screen and the camera
	 * imports do, with a thumbnail "<stem>.jpg" beside it. The SwingID is the file's stem.
	 */
	static void insertSwing(Activity activity, String fileName, int swingType, int organize, String description) {
		String directory = ((V1GolfLib) activity.getApplication()).getStorageDirectory() + "/v1golf/Android/data/"
				+ activity.getPackageName() + "/files/";
		// fileName must contain a dot: "12345.mp4" gives the stem "12345", while a name without a
		// dot makes substring(0, -1) throw.
		String stem = fileName.substring(0, fileName.lastIndexOf('.'));
		try {
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(directory + fileName, 1);
			// A thumbnail that fails, even with OutOfMemoryError, is only logged. The row is still
			// inserted, with Thumb naming a jpg that may not exist.
			if (thumb != null) {
				FileOutputStream out = new FileOutputStream(directory + stem + ".jpg");
				thumb.compress(Bitmap.CompressFormat.JPEG, 75, out);
				out.close();
			}
		} catch (Exception e) {
			Log.d(TAG, "no thumbnail: " + e);
		} catch (OutOfMemoryError e) {
			Log.d(TAG, "no thumbnail: " + e);
		}
		ContentValues values = new ContentValues();
		values.put("SwingID", stem);
		values.put("Path", fileName);
		values.put("Description", description);
		values.put("StatusID", "0");
		values.put("InstructorName", "1");
		values.put("Date", TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS));
		// A pro app uses the stored academy and falls back to the default one when none is stored.
		if (Utils.isProApp(activity)) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
			values.put("AcademyID", prefs.getString("V1Pro_AcademyID", activity.getString(R.string.default_academy)));
		} else {
			values.put("AcademyID", activity.getString(R.string.default_academy));
		}
		values.put("Thumb", directory + stem + ".jpg");
		values.put("DeleteFlag", false);
		values.put("Organize", organize);
		values.put("SwingType", swingType);
		values.put("AccountID", "0");
		values.put("AccountID_ISA", "0");
		values.put("Downloaded_Flag", 1);
		values.put("Orientation", 0);
		values.put("StoreID", 0);
		// Goes through the app's own provider, whose authority is the package name plus
		// ".library.db".
		activity.getContentResolver().insert(Uri.parse("content://" + activity.getPackageName() + ".library.db/create_video"), values);
	}

	/** Turns the buttons and read-outs with the device, as the trim screen does. */
	private class MyOrientationEventListener extends OrientationEventListener {

		MyOrientationEventListener(Context context) {
			super(context);
		}

		@Override
		public void onOrientationChanged(int orientation) {
			// A device lying flat reports unknown, and the last orientation is kept.
			if (orientation == ORIENTATION_UNKNOWN) {
				return;
			}
			mOrientation = TrimVideo.roundOrientation(orientation);
			// Each view is turned by the rounded device orientation plus the display rotation.
			int compensation = mOrientation + TrimVideo.getDisplayRotation(CaptureVideo3.this);
			for (View v : rotated) {
				if (v instanceof RotateButton) {
					((RotateButton) v).setOrientation(compensation);
				} else if (v instanceof RotateRecordingTime) {
					((RotateRecordingTime) v).setOrientation(compensation);
				} else if (v instanceof RotateTimerTime) {
					((RotateTimerTime) v).setOrientation(compensation);
				}
				// invalidate redraws the view at its new angle.
				v.invalidate();
			}
		}
	}
}
