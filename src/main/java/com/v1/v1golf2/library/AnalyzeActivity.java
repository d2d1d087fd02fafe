package com.v1.v1golf2.library;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.libraries.cast.companionlibrary.cast.DataCastManager;
import com.v1.v1golf2.library.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The analyser: one movie, or two side by side or overlaid, frame by frame, with the drawing
 * tools, trim mode and the lesson recorder. The movie views (MovieView, AnalyzeView) read and set
 * the static state below, and call the decoder methods at the end of this class, which work over
 * the platform's own decoder keyed by a "block" number (0 = none).
 *
 * Extras: Encoded_Path (name in the files folder), swing_type, desc, TrimFlag (0 none, 1 trim, 2
 * trim a range that was not cut), Trim_Start and Trim_Finish (thousandths of the duration),
 * ForceTrim, TrimOrientation, fromDash, fromSonyCamApp, and from DownloadEncodedVideo Path,
 * swing_id, academy, date, student_id, account_id, TranscodeMe.
 */
public class AnalyzeActivity extends BaseFragmentActivity {

	private static final String TAG = "V1";
	private static final int REQUEST_TOOLS = 1;
	private static final int REQUEST_LESSON = 2;
	private static final int REQUEST_ADD_VIDEO = 3;
	private static final int LESSON_FPS = 10;

	enum CompareMode {
		kCompareNone, kCompareSxS, kCompareOverlay
	}

	static MovieView[] movie = new MovieView[2];
	static CompareMode nCompareMode = CompareMode.kCompareNone;
	/** The movie the controls drive: 0, 1, or 2 for both. */
	static int nMovieControl = 0;
	/** 1 while the trim points are being chosen. */
	static int nTrimMode = 0;
	/** The trim points in seconds; null until set. */
	static Float trimStartPos;
	static Float trimEndPos;
	static View controls;
	static View controls2;
	static View controls3;
	static View mTools;
	static View mMenu;
	static View mMenuText;
	/** 1 while the controls are hidden during playback; a touch on a movie shows them again. */
	static int nHiddenPlay = 0;
	static DrawObject.Tool drawTool = DrawObject.Tool.kToolLine;
	static int drawColor = 1;
	static boolean disableTouch = false;
	static boolean keyFrameFlag = false;
	static boolean landscapeFlag = false;
	static Semaphore semaphore2 = new Semaphore(1);
	static DataCastManager mAnalyzerCastManager;
	/** Frames stepped back at a time while a lesson is recorded. */
	static int interval = 1;

	private static SeekBar seekBar;
	private static boolean seekFromCode = false;

	private V1GolfLib application;
	private String myDirectory;
	private String encodedPath;
	private String desc;
	private String swingId;
	private String academy;
	private int swingType;
	private int trimFlag;
	private boolean fromSonyCamApp;
	private AnalyzeView analyzeView;
	private ImageButton playButton;
	private boolean playing = false;
	/** The range played and stepped, in seconds, per movie. */
	private final float[] rangeStart = new float[2];
	private final float[] rangeEnd = new float[2];
	private final Handler handler = new Handler();
	private LessonRecorder lesson;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		application = (V1GolfLib) getApplication();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		myDirectory = application.getStorageDirectory() + "/v1golf/Android/data/" + getPackageName() + "/files/";

		Bundle extras = getIntent().getExtras();
		encodedPath = extras.getString("Encoded_Path");
		desc = extras.getString("desc");
		swingType = extras.getInt("swing_type");
		trimFlag = extras.getInt("TrimFlag", 0);
		fromSonyCamApp = extras.getBoolean("fromSonyCamApp", false);
		swingId = extras.getString("swing_id");
		academy = extras.getString("academy");
		int orientation = extras.getInt("TrimOrientation", 0);

		// The static state outlives the screen, so every opening starts it afresh.
		nCompareMode = CompareMode.kCompareNone;
		nMovieControl = 0;
		nTrimMode = (trimFlag != 0) ? 1 : 0;
		trimStartPos = null;
		trimEndPos = null;
		nHiddenPlay = 0;
		drawTool = DrawObject.Tool.kToolLine;
		drawColor = 1;
		keyFrameFlag = false;
		disableTouch = app_preferences.getBoolean("disabletouch", false);
		landscapeFlag = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		mAnalyzerCastManager = V1GolfLib.getAnalyzerCastManager(this);

		setContentView(R.layout.analyze);
		analyzeView = new AnalyzeView(this);
		((FrameLayout) findViewById(R.id.analyze_frame)).addView(analyzeView);
		movie[0] = new MovieView(this);
		movie[1] = new MovieView(this);
		movie[1].ordinal = 1;
		analyzeView.addView(movie[0]);

		// A first swing chosen with Compare opens beside this one.
		String firstSwing = app_preferences.getString("Compare_FirstSwing", "");
		boolean opened;
		if (!firstSwing.equals("") && !firstSwing.equals(encodedPath)) {
			editor.putString("Compare_FirstSwing", "");
			editor.commit();
			nCompareMode = CompareMode.kCompareSxS;
			nTrimMode = 0;
			analyzeView.addView(movie[1]);
			opened = movie[0].Open(myDirectory + firstSwing, 0) && movie[1].Open(myDirectory + encodedPath, orientation);
		} else {
			opened = movie[0].Open(myDirectory + encodedPath, orientation);
		}
		if (!opened) {
			Toast.makeText(getApplicationContext(), getString(R.string.analyze_open_error), Toast.LENGTH_LONG).show();
			finish();
			return;
		}

		for (int i = 0; i < 2; i++) {
			rangeStart[i] = 0;
			rangeEnd[i] = movie[i].duration;
		}
		// The callers send the trim range in thousandths of the duration; an absent finish is the
		// whole clip.
		float start = extras.getFloat("Trim_Start", 0f) / 1000f * movie[0].duration;
		float finish = extras.getFloat("Trim_Finish", 1000f) / 1000f * movie[0].duration;
		// Trim mode moves over the whole clip; otherwise the range is what is played and stepped.
		if (nTrimMode == 1) {
			trimStartPos = start;
			trimEndPos = finish;
		} else if (nCompareMode == CompareMode.kCompareNone) {
			rangeStart[0] = start;
			rangeEnd[0] = finish;
		}

		// A swing in a format the platform may not play everywhere is also saved as an mp4, which
		// the locker then opens in its place.
		if (extras.getInt("TranscodeMe", 0) == 1 && !encodedPath.toLowerCase().endsWith("mp4")) {
			final String source = myDirectory + encodedPath;
			final String stem = myDirectory + encodedPath.substring(0, encodedPath.lastIndexOf('.'));
			new Thread() {
				@Override
				public void run() {
					File mp4 = new File(stem + "_transcode.mp4");
					if (runFfmpeg(getApplicationContext(), "-i", source, "-vcodec", "mpeg4", "-q:v", "4", "-acodec", "aac",
							"-y", mp4.getPath()) == 0) {
						mp4.renameTo(new File(stem + ".mp4"));
					}
					mp4.delete();
				}
			}.start();
		}

		setUpControls();
		for (int i = 0; i < 2; i++) {
			if (movie[i].block != 0) {
				movie[i].setOpenImage(false);
				movie[i].Seek(thousandths(i, (nTrimMode == 1) ? trimStartPos : rangeStart[i]), false);
				movie[i].updatePosition(true);
			}
		}
		updateSeekBar(-1);
	}

	private void setUpControls() {
		TextView title = (TextView) findViewById(R.id.analyze_title);
		title.setText(desc);
		mMenuText = title;
		controls = findViewById(R.id.analyze_controls);
		controls2 = findViewById(R.id.analyze_menu_bar);
		View trimBar = findViewById(R.id.analyze_trim_bar);
		controls3 = null;
		if (nTrimMode == 1) {
			trimBar.setVisibility(View.VISIBLE);
			controls3 = trimBar;
		}
		mMenu = findViewById(R.id.analyze_menu);
		mMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				controls2.setVisibility(controls2.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		controls2.setVisibility(View.GONE);
		mTools = findViewById(R.id.analyze_tools);
		mTools.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent tools = new Intent(AnalyzeActivity.this, Tools_PopUp.class);
				tools.putExtra("selected", drawTool.ordinal() - 1);
				tools.putExtra("color_selected", drawColor);
				startActivityForResult(tools, REQUEST_TOOLS);
			}
		});

		playButton = (ImageButton) findViewById(R.id.analyze_play);
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (playing) {
					stopPlaying();
				} else {
					startPlaying();
				}
			}
		});
		findViewById(R.id.analyze_step_forward).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				step(true);
			}
		});
		findViewById(R.id.analyze_step_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlaying();
				step(false);
			}
		});
		((ToggleButton) findViewById(R.id.analyze_keyframes)).setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton button, boolean checked) {
						keyFrameFlag = checked;
					}
				});
		seekBar = (SeekBar) findViewById(R.id.analyze_seek);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				if (seekFromCode) {
					return;
				}
				for (int i : controlled()) {
					movie[i].Seek(progress, false);
				}
				markTrimPoint();
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar) {
				stopPlaying();
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar) {
			}
		});

		findViewById(R.id.analyze_trim_done).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				applyTrim();
			}
		});
		// A forced trim cannot be left without choosing the range.
		findViewById(R.id.analyze_trim_cancel).setVisibility(getIntent().getBooleanExtra("ForceTrim", false) ? View.GONE : View.VISIBLE);
		findViewById(R.id.analyze_trim_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				leaveTrimMode();
			}
		});

		showButton(R.id.analyze_compare, nCompareMode == CompareMode.kCompareNone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The lists then offer Compare, and the next swing opened joins this one.
				editor.putString("Compare_FirstSwing", encodedPath);
				editor.commit();
				Toast.makeText(getApplicationContext(), getString(R.string.compare_choose), Toast.LENGTH_LONG).show();
				finish();
			}
		});
		showButton(R.id.analyze_overlay, nCompareMode != CompareMode.kCompareNone, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nCompareMode = (nCompareMode == CompareMode.kCompareOverlay) ? CompareMode.kCompareSxS : CompareMode.kCompareOverlay;
				movie[0].updateAlpha();
				movie[1].updateAlpha();
				analyzeView.requestLayout();
			}
		});
		showButton(R.id.analyze_erase, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				for (int i : controlled()) {
					movie[i].erase();
				}
			}
		});
		showButton(R.id.analyze_upload, true, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				upload();
			}
		});
		showButton(R.id.analyze_lesson, Utils.isProApp(this) && app_preferences.getBoolean("teachmode", false), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (lesson == null) {
					lesson = new LessonRecorder();
					if (lesson.start()) {
						((Button) v).setText(R.string.analyze_lesson_stop);
					} else {
						lesson = null;
					}
				} else {
					((Button) v).setText(R.string.analyze_lesson);
					v.setEnabled(false);
					lesson.finish();
					lesson = null;
				}
			}
		});
		// In the pro apps, while teaching, a video from the device can join the lesson beside this swing.
		showButton(R.id.analyze_add_video, Utils.isProApp(this) && app_preferences.getBoolean("teachmode", false), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(AnalyzeActivity.this, RecordLessonActivity_AddVideo.class), REQUEST_ADD_VIDEO);
			}
		});
	}

	/** Opens the chosen video beside the first movie, as a comparison does. */
	private void openBeside(String path) {
		if (movie[1].block != 0) {
			closeMovie(movie[1].block);
			movie[1].block = 0;
		} else {
			analyzeView.addView(movie[1]);
		}
		if (!movie[1].Open(myDirectory + path, 0)) {
			Toast.makeText(getApplicationContext(), getString(R.string.analyze_open_error), Toast.LENGTH_LONG).show();
			analyzeView.removeView(movie[1]);
			return;
		}
		nCompareMode = CompareMode.kCompareSxS;
		rangeStart[1] = 0;
		rangeEnd[1] = movie[1].duration;
		movie[1].setOpenImage(false);
		movie[1].Seek(0, false);
		movie[1].updatePosition(true);
		findViewById(R.id.analyze_overlay).setVisibility(View.VISIBLE);
		analyzeView.requestLayout();
	}

	private void showButton(int id, boolean shown, View.OnClickListener listener) {
		View button = findViewById(id);
		button.setVisibility(shown ? View.VISIBLE : View.GONE);
		button.setOnClickListener(listener);
	}

	/** The movies the controls drive. */
	private static int[] controlled() {
		if (nMovieControl == 2 && nCompareMode != CompareMode.kCompareNone) {
			return new int[] {0, 1};
		}
		return new int[] {nMovieControl == 1 ? 1 : 0};
	}

	private int thousandths(int i, float seconds) {
		return (movie[i].duration > 0) ? Math.round(seconds / movie[i].duration * 1000f) : 0;
	}

	private void step(boolean forward) {
		for (int i : controlled()) {
			if (forward) {
				if (getPosition(movie[i].block) + 0.0005f < rangeEnd[i]) {
					movie[i].StepF(false, false);
				}
			} else if (getPosition(movie[i].block) - 0.0005f > rangeStart[i]) {
				if (lesson != null) {
					movie[i].StepR_Teach(false);
				} else {
					movie[i].StepR(false);
				}
			}
		}
		markTrimPoint();
		updateSeekBar(-1);
	}

	private final Runnable player = new Runnable() {
		@Override
		public void run() {
			if (!playing) {
				return;
			}
			for (int i : controlled()) {
				int end = movie[i].StepF(false, false);
				if (end == 1 || getPosition(movie[i].block) > rangeEnd[i] + 0.0005f) {
					movie[i].Seek(thousandths(i, (nTrimMode == 1) ? trimStartPos : rangeStart[i]), false);
				}
			}
			updateSeekBar(-1);
			handler.postDelayed(this, frameMillis(movie[controlled()[0]].block));
		}
	};

	private void startPlaying() {
		playing = true;
		playButton.setImageResource(R.drawable.ic_media_pause);
		if (app_preferences.getBoolean("autohide", false)) {
			for (View v : new View[] {controls, controls2, controls3, mTools, mMenu, mMenuText}) {
				if (v != null) {
					v.setVisibility(View.INVISIBLE);
				}
			}
			nHiddenPlay = 1;
		}
		handler.post(player);
	}

	private void stopPlaying() {
		if (playing) {
			playing = false;
			handler.removeCallbacks(player);
			playButton.setImageResource(R.drawable.ic_media_play);
		}
	}

	/** In trim mode, the position shown becomes the point being set, start or end. */
	private void markTrimPoint() {
		if (nTrimMode != 1 || movie[0].block == 0) {
			return;
		}
		float position = getPosition(movie[0].block);
		if (movie[0].getTrimmerPointType()) {
			if (position < trimEndPos) {
				trimStartPos = position;
			}
		} else if (position > trimStartPos) {
			trimEndPos = position;
		}
		movie[0].updatePosition(false);
	}

	/**
	 * Ends trim mode with the chosen points. An mp4 or 3gp is cut with the bundled ffmpeg, as the
	 * trim screen does, and opened again. Any other file, and a range the trim screen left uncut
	 * (TrimFlag 2), keeps the range for playing and stepping.
	 */
	private void applyTrim() {
		final float start = trimStartPos;
		final float length = trimEndPos - trimStartPos;
		final String lower = encodedPath.toLowerCase();
		if (trimFlag == 2 || (!lower.endsWith("mp4") && !lower.endsWith("3gp"))) {
			rangeStart[0] = trimStartPos;
			rangeEnd[0] = trimEndPos;
			leaveTrimMode();
			return;
		}
		stopPlaying();
		findViewById(R.id.analyze_trim_bar).setVisibility(View.GONE);
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				File source = new File(myDirectory + encodedPath);
				File cut = new File(myDirectory + "trim_" + encodedPath);
				int code = runFfmpeg(AnalyzeActivity.this, "-i", source.getPath(), "-ss", "" + start, "-t", "" + length,
						"-vcodec", "copy", "-acodec", "copy", "-y", cut.getPath());
				return code == 0 && cut.length() > 0 && cut.renameTo(source);
			}

			@Override
			protected void onPostExecute(Boolean done) {
				if (isFinishing()) {
					return;
				}
				if (!done) {
					Toast.makeText(getApplicationContext(), getString(R.string.analyze_trim_error), Toast.LENGTH_LONG).show();
				}
				int orientation = getIntent().getIntExtra("TrimOrientation", 0);
				nTrimMode = 0;
				movie[0].Close();
				if (!movie[0].Open(myDirectory + encodedPath, orientation)) {
					finish();
					return;
				}
				rangeStart[0] = 0;
				rangeEnd[0] = movie[0].duration;
				leaveTrimMode();
				movie[0].setOpenImage(false);
				movie[0].dolayout(movie[0].getLeft(), movie[0].getTop(), movie[0].getRight(), movie[0].getBottom());
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private void leaveTrimMode() {
		nTrimMode = 0;
		controls3 = null;
		findViewById(R.id.analyze_trim_bar).setVisibility(View.GONE);
		movie[0].updatePosition(false);
	}

	private void upload() {
		String id = swingId;
		String academyId = academy;
		Cursor row = getContentResolver().query(
				Uri.parse("content://" + getPackageName() + ".library.db/fetch_swing_path/" + encodedPath), null, null, null, null);
		if (row != null) {
			if (row.moveToFirst()) {
				if (id == null) {
					id = row.getString(row.getColumnIndexOrThrow("SwingID"));
				}
				if (academyId == null) {
					academyId = row.getString(row.getColumnIndexOrThrow("AcademyID"));
				}
			}
			row.close();
		}
		if (id == null) {
			id = encodedPath.substring(0, encodedPath.lastIndexOf('.'));
		}
		Intent upload = new Intent(this, Upload.class);
		upload.putExtra("SwingID", id);
		if (academyId != null) {
			upload.putExtra("AcademyID", academyId);
		}
		upload.putExtra("FromAnalyzer", "true");
		startActivity(upload);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_TOOLS) {
			// 1 to 5 pick a tool (its ordinal), 6 flips, 7 to 12 pick a colour, 0 cancels.
			if (resultCode >= 1 && resultCode <= 5) {
				drawTool = DrawObject.Tool.values()[resultCode];
				for (int i = 0; i < 2; i++) {
					movie[i].drawAllObjects();
				}
			} else if (resultCode == 6) {
				for (int i : controlled()) {
					movie[i].Flip();
				}
			} else if (resultCode >= 7 && resultCode <= 12) {
				drawColor = resultCode - 7;
			}
		} else if (requestCode == REQUEST_ADD_VIDEO && resultCode == RESULT_OK && data != null) {
			openBeside(data.getStringExtra("Path"));
		} else if (requestCode == REQUEST_LESSON && resultCode == 0) {
			// The lesson was sent or kept in the outbox; a discarded one (1) leaves the analyser
			// open to record again.
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && app_preferences.getBoolean("disableback", false)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		if (fromSonyCamApp) {
			// Back to the captured swings, whose Back returns to the capture screen.
			Intent stored = new Intent(this, StoredDetailActivity.class);
			stored.putExtra("Organize", swingType);
			stored.putExtra("fromSonyCamApp", true);
			startActivity(stored);
		} else if (getFromDash() && !Dashboard.mainActivityIsOpen()) {
			Intent dash = new Intent(this, Dashboard.class);
			dash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(dash);
		}
		super.onBackPressed();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopPlaying();
		for (int i = 0; i < 2; i++) {
			if (movie[i] != null) {
				movie[i].saveDraw();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
		if (lesson != null) {
			lesson.cancel();
			lesson = null;
		}
		for (int i = 0; i < 2; i++) {
			if (movie[i] != null) {
				movie[i].Close();
			}
		}
		seekBar = null;
		controls = controls2 = controls3 = mTools = mMenu = mMenuText = null;
	}

	/** Moves the seek bar to a position in thousandths, or to the driven movie's position for -1. */
	static void updateSeekBar(int nthousand) {
		if (seekBar == null) {
			return;
		}
		if (nthousand < 0) {
			MovieView m = movie[nMovieControl == 1 ? 1 : 0];
			if (m == null || m.block == 0 || m.duration <= 0) {
				return;
			}
			nthousand = Math.round(getPosition(m.block) / m.duration * 1000f);
		}
		seekFromCode = true;
		seekBar.setProgress(nthousand);
		seekFromCode = false;
	}

	/** Chooses the movie the controls drive (2 = both) and brings it forward in overlay mode. */
	static void setMovieControl(int n) {
		nMovieControl = n;
		if (movie[0] != null && movie[0].getParent() != null) {
			movie[0].getParent().requestLayout();
		}
		updateSeekBar(-1);
	}

	/**
	 * Sends what the analyser shows to the cast receiver: the frame with its drawings as JPEG
	 * (both movies joined when side by side) and, in overlay mode, where the movie sits on screen.
	 */
	static void castImage() {
		if (mAnalyzerCastManager == null || !mAnalyzerCastManager.isConnected() || movie[0] == null) {
			return;
		}
		try {
			OverlayCast frame = movie[0].fetchImage();
			Bitmap image = movie[0].castImage;
			if (nCompareMode == CompareMode.kCompareSxS && movie[1].block != 0) {
				movie[1].fetchImage();
				image = movie[0].compareComposites(image, movie[1].castImage);
			}
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			image.compress(Bitmap.CompressFormat.JPEG, 80, jpeg);
			StringBuilder message = new StringBuilder("{\"image\":\"");
			message.append(Base64.encodeToString(jpeg.toByteArray(), Base64.NO_WRAP)).append('"');
			if (frame.topLeft != null) {
				message.append(",\"topLeft\":[").append(frame.topLeft[0]).append(',').append(frame.topLeft[1])
						.append("],\"bottomRight\":[").append(frame.bottomRight[0]).append(',').append(frame.bottomRight[1]).append(']');
			}
			mAnalyzerCastManager.sendDataMessage(message.append('}').toString(), null);
		} catch (Exception e) {
			Log.d(TAG, "cast failed: " + e);
		}
	}

	/**
	 * Runs the bundled ffmpeg (the "ffmpeg" asset) with these arguments, as the trim screen does:
	 * copied into the app's files and made executable first. Returns its exit code, -1 when it
	 * could not run.
	 */
	static int runFfmpeg(Context context, String... args) {
		try {
			Process process = startFfmpeg(context, args);
			process.getOutputStream().close();
			return process.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
			return -1;
		}
	}

	private static Process startFfmpeg(Context context, String... args) throws IOException {
		File binary = new File(context.getFilesDir(), "ffmpeg");
		new FileMover(context.getAssets().open("ffmpeg"), binary.getPath()).moveIt();
		binary.setExecutable(true, false);
		String[] command = new String[args.length + 1];
		command[0] = binary.getPath();
		System.arraycopy(args, 0, command, 1, args.length);
		final Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Its output is read to the end so that it never blocks on a full pipe.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream out = process.getInputStream();
					byte[] buffer = new byte[4096];
					while (out.read(buffer) != -1) {
						// logged by ffmpeg itself; nothing to keep
					}
				} catch (IOException e) {
				}
			}
		}.start();
		return process;
	}

	/**
	 * Records a lesson: what the analyser shows, ten frames a second, with the microphone, into
	 * "<swing>_lesson.mp4" in the files folder, then opens the lesson review. Frames go to ffmpeg
	 * as they are taken; the sound is kept as 16-bit PCM and joined at the end.
	 */
	private class LessonRecorder {
		private final String lessonId;
		private final File video;
		private final File pcm;
		private final File lessonFile;
		private final File thumb;
		private Process encoder;
		private OutputStream frames;
		private volatile boolean recording;
		private Thread microphone;
		private int width;
		private int height;
		private Bitmap logo;

		LessonRecorder() {
			String base = (swingId != null) ? swingId : encodedPath.substring(0, encodedPath.lastIndexOf('.'));
			lessonId = base + "_lesson";
			video = new File(myDirectory + lessonId + "_video.mp4");
			pcm = new File(myDirectory + lessonId + ".pcm");
			lessonFile = new File(myDirectory + lessonId + ".mp4");
			thumb = new File(myDirectory + lessonId + ".jpg");
		}

		boolean start() {
			int viewWidth = Math.max(2, analyzeView.getWidth());
			int viewHeight = Math.max(2, analyzeView.getHeight());
			width = app_preferences.getBoolean("HDLesson", false) ? 1280 : 640;
			height = (width * viewHeight / viewWidth) & ~1;
			if (app_preferences.getBoolean("lesson_v1_logo", true)) {
				logo = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
			}
			try {
				encoder = startFfmpeg(AnalyzeActivity.this, "-f", "rawvideo", "-pix_fmt", "rgba", "-s", width + "x" + height,
						"-r", "" + LESSON_FPS, "-i", "-", "-vcodec", "mpeg4", "-q:v", "4", "-pix_fmt", "yuv420p", "-y", video.getPath());
				frames = encoder.getOutputStream();
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), getString(R.string.lesson_error), Toast.LENGTH_LONG).show();
				return false;
			}
			recording = true;
			microphone = new Thread() {
				@Override
				public void run() {
					recordSound();
				}
			};
			microphone.start();
			handler.post(grabber);
			return true;
		}

		private final Runnable grabber = new Runnable() {
			@Override
			public void run() {
				if (!recording) {
					return;
				}
				Bitmap screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(screen);
				canvas.scale(width / (float) Math.max(1, analyzeView.getWidth()), height / (float) Math.max(1, analyzeView.getHeight()));
				analyzeView.draw(canvas);
				if (logo != null) {
					canvas.setMatrix(new Matrix());
					canvas.drawBitmap(logo, width - logo.getWidth() - 8, height - logo.getHeight() - 8, null);
				}
				if (!thumb.exists()) {
					// The lesson's thumbnail, which goes up with it, is its first frame.
					try (OutputStream out = new FileOutputStream(thumb)) {
						screen.compress(Bitmap.CompressFormat.JPEG, 75, out);
					} catch (IOException e) {
					}
				}
				ByteBuffer pixels = ByteBuffer.allocate(width * height * 4);
				screen.copyPixelsToBuffer(pixels);
				try {
					frames.write(pixels.array());
				} catch (IOException e) {
					recording = false;
					return;
				}
				handler.postDelayed(this, 1000 / LESSON_FPS);
			}
		};

		private void recordSound() {
			int size = Math.max(4096, AudioRecord.getMinBufferSize(44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
			AudioRecord record = null;
			OutputStream out = null;
			try {
				out = new FileOutputStream(pcm);
				record = new AudioRecord(MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				record.startRecording();
				short[] samples = new short[size / 2];
				ByteBuffer bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
				while (recording) {
					int n = record.read(samples, 0, samples.length);
					if (n <= 0) {
						Thread.sleep(20);
						continue;
					}
					bytes.clear();
					bytes.asShortBuffer().put(samples, 0, n);
					out.write(bytes.array(), 0, n * 2);
				}
				record.stop();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (record != null) {
					record.release();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
					}
				}
			}
		}

		private void stop() throws InterruptedException {
			recording = false;
			handler.removeCallbacks(grabber);
			try {
				frames.close();
			} catch (IOException e) {
			}
			microphone.join();
		}

		void cancel() {
			if (!recording) {
				return;
			}
			try {
				stop();
				encoder.waitFor();
			} catch (Exception e) {
			}
			video.delete();
			pcm.delete();
			thumb.delete();
		}

		void finish() {
			new FinishTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}

		/** Ends the recording off the UI thread, joins picture and sound, then opens the review. */
		private class FinishTask extends AsyncTask<Void, Void, Boolean> {
			@Override
			protected Boolean doInBackground(Void... params) {
				try {
					stop();
					if (encoder.waitFor() != 0) {
						return false;
					}
					int code;
					if (pcm.length() > 0) {
						code = runFfmpeg(AnalyzeActivity.this, "-i", video.getPath(), "-f", "s16le", "-ar", "44100", "-ac", "1",
								"-i", pcm.getPath(), "-vcodec", "copy", "-acodec", "aac", "-shortest", "-y", lessonFile.getPath());
					} else {
						code = video.renameTo(lessonFile) ? 0 : -1;
					}
					return code == 0 && lessonFile.length() > 0;
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				} finally {
					video.delete();
				}
			}

			@Override
			protected void onPostExecute(Boolean done) {
				findViewById(R.id.analyze_lesson).setEnabled(true);
				if (!done) {
					Toast.makeText(getApplicationContext(), getString(R.string.lesson_error), Toast.LENGTH_LONG).show();
					return;
				}
				openReview(lessonId);
			}
		}
	}

	/** The lesson review, for the lesson just recorded; its result is 0 once kept, 1 when discarded. */
	private void openReview(String lessonId) {
		boolean distance = false;
		if (Utils.isProApp(this) && swingId != null && academy != null) {
			// A swing a student sent in from afar sits in the pro app's inbox.
			Cursor inbox = getContentResolver().query(Uri.parse("content://" + getPackageName()
					+ ".library.db/fetch_inbox_swingid/" + swingId + "/" + academy), null, null, null, null);
			if (inbox != null) {
				distance = inbox.getCount() > 0;
				inbox.close();
			}
		}
		String date = "" + TimeUnit.SECONDS.convert(System.currentTimeMillis(), TimeUnit.MILLISECONDS);
		Uri lessons = Uri.parse("content://" + getPackageName() + ".library.db/");
		Cursor row = getContentResolver().query(Uri.withAppendedPath(lessons, "fetch_swing_path/" + lessonId + ".mp4"), null, null, null, null);
		if (row != null && row.getCount() == 0) {
			// The lesson is a swing of its own (type 15, status 3), for the student of the swing taught.
			ContentValues values = new ContentValues();
			values.put("SwingID", lessonId);
			values.put("Path", lessonId + ".mp4");
			values.put("Description", desc == null ? "" : desc);
			values.put("StatusID", "3");
			values.put("InstructorName", app_preferences.getString("FullName", ""));
			values.put("Date", date);
			values.put("AcademyID", academy == null ? getString(R.string.default_academy) : academy);
			values.put("Thumb", myDirectory + lessonId + ".jpg");
			values.put("DeleteFlag", false);
			values.put("Organize", 15);
			values.put("SwingType", 15);
			values.put("AccountID", app_preferences.getString("LoggedInUser", "0"));
			values.put("AccountID_ISA", app_preferences.getString("LoggedInUser_ISA", "0"));
			values.put("Downloaded_Flag", 1);
			values.put("Orientation", 0);
			values.put("StoreID", 0);
			values.put("InstructorID", app_preferences.getString("LoggedInUser_ISA", "0"));
			values.put("StudentID", getIntent().getStringExtra("student_id"));
			getContentResolver().insert(Uri.withAppendedPath(lessons, "create_video"), values);
		}
		if (row != null) {
			row.close();
		}
		Intent review = new Intent(this, ReviewLessonActivity.class);
		review.putExtra("Encoded_Path", lessonId + ".mp4");
		review.putExtra("Path", lessonId + ".mp4");
		review.putExtra("desc", desc);
		review.putExtra("date", date);
		review.putExtra("swing_id", lessonId);
		review.putExtra("distanceFlag", distance);
		startActivityForResult(review, REQUEST_LESSON);
	}

	// ---------------------------------------------------------------------------------------
	// The decoder that MovieView calls, over the platform's MediaMetadataRetriever (frames) and
	// MediaExtractor (key frames). Each open movie is a block; positions step frame by frame.

	private static final class Block {
		MediaMetadataRetriever retriever;
		long durationUs;
		long frameUs;
		int frames;
		int index;
		int degrees;
		int width;
		int height;
		float[] keyFrames;

		Bitmap frame() {
			Bitmap frame = retriever.getFrameAtTime(index * frameUs, MediaMetadataRetriever.OPTION_CLOSEST);
			if (frame == null) {
				return null;
			}
			Matrix turn = new Matrix();
			turn.postRotate(degrees);
			if (width > 0) {
				boolean swap = degrees % 180 != 0;
				turn.preScale(width / (float) (swap ? frame.getHeight() : frame.getWidth()),
						height / (float) (swap ? frame.getWidth() : frame.getHeight()));
			}
			if (degrees != 0 || (width > 0 && (frame.getWidth() != width || frame.getHeight() != height))) {
				frame = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), turn, true);
			}
			return (frame.getConfig() == Bitmap.Config.ARGB_8888) ? frame : frame.copy(Bitmap.Config.ARGB_8888, false);
		}
	}

	private static final HashMap<Integer, Block> blocks = new HashMap<Integer, Block>();
	private static int nextBlock = 1;

	/**
	 * Opens a movie; returns its block, or 0 when the file cannot be read. orient is the swing's
	 * Orientation (1 turns it a quarter clockwise, 2 a quarter back, 4 upside down), used when the
	 * file itself holds no rotation (the platform applies that one).
	 */
	static synchronized int openMovie(String absPath, int orient, int flag) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(absPath);
			Block b = new Block();
			b.retriever = retriever;
			b.durationUs = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000L;
			String count = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT);
			b.frames = (count != null) ? Integer.parseInt(count) : 0;
			if (b.frames <= 0) {
				String rate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE);
				float fps = (rate != null) ? Float.parseFloat(rate) : 30f;
				b.frames = (int) Math.max(1, b.durationUs * fps / 1000000L);
			}
			b.frameUs = Math.max(1, b.durationUs / b.frames);
			String rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
			if (rotation == null || rotation.equals("0")) {
				b.degrees = (orient == 1) ? 90 : (orient == 2) ? 270 : (orient == 4) ? 180 : 0;
			}
			Bitmap first = b.frame();
			if (first == null) {
				throw new IOException("no picture in " + absPath);
			}
			b.width = first.getWidth();
			b.height = first.getHeight();
			b.keyFrames = syncTimes(absPath);
			blocks.put(nextBlock, b);
			return nextBlock++;
		} catch (Exception e) {
			Log.d(TAG, "cannot open " + absPath + ": " + e);
			try {
				retriever.release();
			} catch (Exception f) {
			}
			return 0;
		}
	}

	/** The times (seconds) of the video's sync frames, or null when they cannot be read. */
	private static float[] syncTimes(String path) {
		MediaExtractor extractor = new MediaExtractor();
		try {
			extractor.setDataSource(path);
			for (int t = 0; t < extractor.getTrackCount(); t++) {
				String mime = extractor.getTrackFormat(t).getString(MediaFormat.KEY_MIME);
				if (mime != null && mime.startsWith("video/")) {
					extractor.selectTrack(t);
					ArrayList<Float> times = new ArrayList<Float>();
					do {
						if ((extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0) {
							times.add(extractor.getSampleTime() / 1000000f);
						}
					} while (extractor.advance());
					if (times.isEmpty()) {
						return null;
					}
					float[] out = new float[times.size()];
					for (int i = 0; i < out.length; i++) {
						out[i] = times.get(i);
					}
					return out;
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "no key frames: " + e);
		} finally {
			extractor.release();
		}
		return null;
	}

	static synchronized void closeMovie(int block) {
		Block b = blocks.remove(block);
		if (b != null) {
			try {
				b.retriever.release();
			} catch (Exception e) {
			}
		}
	}

	static synchronized float[] getKeyFrameArray(int block) {
		Block b = blocks.get(block);
		return (b != null) ? b.keyFrames : null;
	}

	/** The key frame at or before the position, in thousandths of the duration. */
	static synchronized int detectKeyFrame(int block, int nthousand) {
		Block b = blocks.get(block);
		if (b == null || b.keyFrames == null) {
			return nthousand;
		}
		float t = nthousand / 1000f * b.durationUs / 1000000f;
		float key = b.keyFrames[0];
		for (float k : b.keyFrames) {
			if (k <= t) {
				key = k;
			}
		}
		return Math.round(key * 1000000f / b.durationUs * 1000f);
	}

	/** Seconds. */
	static synchronized float getDuration(int block) {
		Block b = blocks.get(block);
		return (b != null) ? b.durationUs / 1000000f : 0f;
	}

	static synchronized int getMovieWidth(int block) {
		Block b = blocks.get(block);
		return (b != null) ? b.width : 0;
	}

	static synchronized int getMovieHeight(int block) {
		Block b = blocks.get(block);
		return (b != null) ? b.height : 0;
	}

	private static synchronized int frameMillis(int block) {
		Block b = blocks.get(block);
		return (b != null) ? (int) Math.max(10, b.frameUs / 1000L) : 33;
	}

	/** Fills the buffer with the current frame as ARGB_8888 pixels, width x height. */
	static synchronized void getBitmapBuffer(int block, IntBuffer buffer, byte flag) {
		Block b = blocks.get(block);
		if (b == null) {
			return;
		}
		Bitmap frame = b.frame();
		if (frame == null) {
			return;
		}
		ByteBuffer pixels = ByteBuffer.allocate(b.width * b.height * 4);
		frame.copyPixelsToBuffer(pixels);
		pixels.rewind();
		buffer.rewind();
		buffer.put(pixels.asIntBuffer());
	}

	/** The pixel buffer is the Java heap's own; nothing to free. */
	static void freeNativeBuffer(ByteBuffer buffer) {
	}

	/** Seconds; below 0 when the block is not open. */
	static synchronized float getPosition(int block) {
		Block b = blocks.get(block);
		return (b != null) ? b.index * b.frameUs / 1000000f : -1f;
	}

	/** Moves to a position in thousandths of the duration; kfFlag 1 snaps to the key frame before. */
	static synchronized void seekMovie(int block, int nthousand, int kfFlag) {
		Block b = blocks.get(block);
		if (b == null) {
			return;
		}
		if (kfFlag == 1 && b.keyFrames != null) {
			nthousand = detectKeyFrame(block, nthousand);
		}
		long t = (long) (nthousand / 1000.0 * b.durationUs);
		b.index = (int) Math.max(0, Math.min(b.frames - 1, Math.round(t / (double) b.frameUs)));
	}

	/** One frame on (to the next key frame while key frames are on); 1 when already at the end. */
	static synchronized int stepMovie(int block) {
		Block b = blocks.get(block);
		if (b == null) {
			return 0;
		}
		if (b.index >= b.frames - 1) {
			return 1;
		}
		int next = b.index + 1;
		if (keyFrameFlag && b.keyFrames != null) {
			for (float k : b.keyFrames) {
				int at = (int) (k * 1000000f / b.frameUs + 0.5f);
				if (at > b.index) {
					next = at;
					break;
				}
			}
		}
		b.index = Math.min(b.frames - 1, next);
		return 0;
	}

	/** One frame back (to the previous key frame while key frames are on). */
	static synchronized void stepRMovie(int block) {
		Block b = blocks.get(block);
		if (b == null) {
			return;
		}
		int previous = b.index - 1;
		if (keyFrameFlag && b.keyFrames != null) {
			for (float k : b.keyFrames) {
				int at = (int) (k * 1000000f / b.frameUs + 0.5f);
				if (at < b.index) {
					previous = at;
				}
			}
		}
		b.index = Math.max(0, previous);
	}

	/** Back by the given number of frames. */
	static synchronized void stepRMovieTeach(int block, int frames) {
		Block b = blocks.get(block);
		if (b != null) {
			b.index = Math.max(0, b.index - frames);
		}
	}
}
