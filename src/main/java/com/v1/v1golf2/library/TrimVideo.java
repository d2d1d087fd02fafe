/*
 * Lets the user pick a start and an end on a video with a range seek bar, preview that span, and
 * pass the result on to AnalyzeActivity. onCreate reads the intent extras and sends files that are
 * not mp4 or 3gp straight on. Otherwise it either builds the trim screen at once or first asks
 * whether to trim the original or a timestamp-named copy made by PrepareTrim. When the surface
 * exists, playVideo prepares a MediaPlayer, onPrepared builds the seek bar, startVideoPlayback
 * seeks, and onSeekComplete starts the player and a PlaybackThread that moves the playback marker.
 * The trim button runs FinalizeTrim, which cuts non-3gp files in place with a bundled ffmpeg and
 * passes 3gp spans on as fractions, while an orientation listener keeps the overlays rotated and
 * sets the orientation codes sent with the result.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Serves as its own MediaPlayer and SurfaceHolder listener, so every player callback below reads
 * and writes the same fields that the buttons and the seek bar use.
 */
public class TrimVideo extends BaseActivity_Plain implements
        MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener,
        SurfaceHolder.Callback {

    private final static String TAG = "V1";
    /**
     * Orientation code stored with the video record and used to pick the thumbnail rotation. Only
     * the orientation listener sets it, from the rounded device angle, so it stays 0 until the
     * listener has run.
     */
    private int mOrientation_out;
    private MediaPlayer mMediaPlayer;
    private SurfaceHolder holder;

    /**
     * Static, so these buttons are shared by every instance of the activity; setUpTrim reassigns
     * them each time it inflates the layout.
     */
    private static Button trimButton;
    private static Button playButton;
    private RotateNote PlayButtonRect;
    private RotateNote TrimNumbersRect;
    private RotateNote StartNumberRect;
    private RotateNote EndNumberRect;

    private TextView TrimNumbers;
    private TextView StartNumber;
    private TextView EndNumber;

    private int videoWidth;
    private int videoHeight;
    private FrameLayout layout_2;
    private SurfaceView mPreview;
    /**
     * Static and built lazily in onPrepared. releaseMediaPlayer sets it back to null so that the
     * next prepare builds a new bar for the new duration. All of its values are milliseconds.
     */
    private static RangeSeekBar<Integer> seekBar = null;
    private boolean mIsVideoSizeKnown = false;
    private boolean mIsVideoReadyToBePlayed = false;
    /**
     * Set as soon as startVideoPlayback asks for a seek; onSeekComplete starts the player only
     * while this is still true.
     */
    private boolean mIsPlaying = false;
    /**
     * Set by pauseVideoPlayback so that the next start records the player's current position;
     * cleared when a seek completes during playback.
     */
    private boolean mIsPaused = false;
    /**
     * Selected end value in ms at the last start. A difference from the current end value tells
     * startVideoPlayback that the end thumb has moved.
     */
    private Integer lastMax;
    /**
     * Value passed on as TrimOrientation; it is -1 until the orientation listener reports a usable
     * angle.
     */
    private int mOrientation = -1;
    private RotateNote mNoteRect;
    /**
     * Tracks which spin animation the trim button last received, so each animation plays only when
     * the rounded angle crosses between upright and not upright.
     */
    private Boolean mIsFlipped = false;
    private Boolean fromCapture = false;
    private Boolean fromImport = false;
    private String myDirectory = "";
    private String movieFileName = "";
    private String desc = "";
    /**
     * Latches after the first non-zero rounded angle, so that reading sets mIsFlipped exactly
     * once.
     */
    private boolean loadFlag = false;
    private ProgressDialog dialog;
    private ProgressDialog dialog2;
    private V1GolfLib application;
    private AlertDialog alert;
    private String path;
    private Date currentTime_1;
    /**
     * True when the user chose to trim the original file instead of a copy; the orientation rules
     * for imported 3gp clips then treat the clip as not new.
     */
    private boolean trimOriginal = false;
    /**
     * Rotation metadata as text. It is read only on API 17 and above and stays null on older
     * versions.
     */
    private String scannedRotation;
    private boolean rotationHint = false;
    SharedPreferences app_preferences = null;
    /**
     * Rounded device angle plus the natural display rotation, from 0 up to 360. The starting value
     * of -1 makes the first reading always count as a change.
     */
    private int mOrientationCompensation = -1;
    private int swing_type;
    private boolean flipFlag;
    private RotateProgress mProgress;
    /**
     * Current playback thread, or null. It is read and written under the activity's lock by
     * startThread, stopThread and the thread itself.
     */
    private PlaybackThread runner;
    private boolean fromSony = false;
    private Bundle extras;
    private boolean sonyCamApp = false;
    /**
     * Set when PrepareTrim made a copy; it tells FinalizeTrim to update that copy's database row
     * with the new thumbnail and orientation.
     */
    private boolean newVideoFlag = false;
    private MyOrientationEventListener mOrientationListener;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        if (!Build.PRODUCT.contains("Kindle Fire")) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Before Honeycomb the title bar is removed. From Honeycomb on the system bars are dimmed
        // instead, and the listener below dims them again 2 seconds after they come back.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
        } else {
            final View rootView = getWindow().getDecorView();
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
            rootView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if (visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                        Runnable rehideRunnable = new Runnable() {
                            public void run() {
                                View rootView = getWindow().getDecorView();
                                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                                rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                            }
                        };
                        new Handler().postDelayed(rehideRunnable, 2000);
                    }
                }
            });
        }
        application = (V1GolfLib) getApplication();

        FlurryAgent.onPageView();

        extras = getIntent().getExtras();

        sonyCamApp = extras.getBoolean("fromSonyCamApp", false);

        fromSony = extras.getBoolean("fromSony", false);
        fromCapture = extras.getBoolean("fromCapture", false);
        fromImport = extras.getBoolean("fromImport", false);
        movieFileName = extras.getString("Encoded_Path");
        swing_type = extras.getInt("swing_type");
        desc = extras.getString("desc");
        rotationHint = extras.getBoolean("rotationHint", false);
        flipFlag = extras.getBoolean("flipFlag", false);
        app_preferences = PreferenceManager
                .getDefaultSharedPreferences(TrimVideo.this);
        Log.d(TAG, "fromImport=" + fromImport);
        Log.d(TAG, "movieFileName=" + movieFileName);

        myDirectory = application.getStorageDirectory();

        // Reads metadata from the file in the app's storage folder; only the rotation is kept from
        // it.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                + movieFileName);
        if (Build.VERSION.SDK_INT >= 17) {
            scannedRotation = retriever
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        }
        // The extension check ignores case, so .MP4 and .3GP files stay here. Any other file goes
        // to AnalyzeActivity untrimmed with TrimFlag 1, and this activity closes.
        if (!movieFileName.toLowerCase().endsWith("mp4")
                && !movieFileName.toLowerCase().endsWith("3gp")) {
            Intent ee = new Intent(TrimVideo.this, AnalyzeActivity.class);
            ee.putExtra("Encoded_Path", movieFileName);
            ee.putExtra("swing_type", swing_type);
            ee.putExtra("TrimFlag", 1);
            ee.putExtra("desc", desc);
            ee.putExtra("fromDash", getFromDash());
            startActivity(ee);
            finish();
        } else {
            // Freshly captured or imported clips go straight to trimming. For any other clip the
            // user chooses between trimming the file itself and working on a copy.
            if (fromCapture || fromImport) {

                setUpTrim();

            } else {
                // The chooser follows the user's orientation; setUpTrim later locks the screen to
                // landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                final CharSequence[] items = {
                        getString(R.string.trim_original),
                        getString(R.string.save_new_video)};
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        TrimVideo.this);
                builder.setTitle(getString(R.string.select_one));
                // Dismissing the chooser without a choice closes the activity.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {

                        if (item == 0) {
                            trimOriginal = true;
                            setUpTrim();

                        }
                        if (item == 1) {

                            // The copy is named after the current time in whole seconds plus the
                            // original's last three characters. For example, swing.mp4 at second
                            // 12345 becomes 12345.mp4 with thumbnail 12345.jpg, and PrepareTrim
                            // stores the same seconds value as SwingID.
                            currentTime_1 = new Date();
                            String mTime = ""
                                    + TimeUnit.SECONDS.convert(
                                    currentTime_1.getTime(),
                                    TimeUnit.MILLISECONDS);
                            String helper2 = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                    + movieFileName;
                            String newFileName = mTime
                                    + "."
                                    + movieFileName.substring(
                                    movieFileName.length() - 3,
                                    movieFileName.length());
                            String mCurrentVideoFilename = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                    + newFileName;
                            String mThumbFilename = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                    + mTime + ".jpg";
                            boolean mIsVideo = true;
                            Bitmap b = null;
                            // A thumbnail is made only if the source file exists. Running out of
                            // memory leaves the copy without one, and nothing is written.
                            if (mIsVideo && Build.VERSION.SDK_INT >= 8
                                    && (new File(helper2)).exists()) {

                                try {
                                    b = ThumbnailUtils.createVideoThumbnail(
                                            helper2, 1);
                                } catch (OutOfMemoryError x) {
                                    x.printStackTrace();
                                }
                            }
                            if (b != null) {
                                try {
                                    b.compress(
                                            Bitmap.CompressFormat.JPEG,
                                            100,
                                            new FileOutputStream(mThumbFilename));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // The arguments in order are the source path, the copy path, the
                            // copy's file name, the thumbnail path and the seconds string;
                            // PrepareTrim reads them back by index.
                            PrepareTrim anotherPrepareTrim = new PrepareTrim();
                            anotherPrepareTrim.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR, helper2,
                                    mCurrentVideoFilename, newFileName,
                                    mThumbFilename, mTime);
                        }

                    }
                });
                alert = builder.create();
                // The chooser is skipped if the activity is already finishing, since showing a
                // dialog then could fail.
                if (!isFinishing()) {
                    alert.show();
                }
            }
        }

        // For fromSony clips the hint note is hidden at once; otherwise it is hidden after 5
        // seconds.
        if (fromSony) {
            // Null when the screen went on to AnalyzeActivity without setting the layout.
            if (mNoteRect != null) {
                mNoteRect.setVisibility(View.GONE);
            }
        } else {
            final Handler mHandler = new Handler();
            Runnable mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (mNoteRect != null) {
                        mNoteRect.setVisibility(View.GONE);
                    }
                }
            };
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 5000);
        }

    }

    @Override
    public void onStart() {
        super.onStart();
        // The analytics session is opened in onStart and closed in onStop, so each visible period
        // counts as one session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Builds the trim screen. It is called from onCreate or after PrepareTrim and must run before
     * any playback, because it registers the surface callback that triggers playVideo. The
     * overlays take the current compensation angle, which is still -1 if the orientation listener
     * has not fired yet.
     */
    private void setUpTrim() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.trim);
        layout_2 = (FrameLayout) findViewById(R.id.frame);
        mPreview = (SurfaceView) findViewById(R.id.surface);
        PlayButtonRect = (RotateNote) findViewById(R.id.PlayButtonRect);
        playButton = (Button) findViewById(R.id.playButton);
        trimButton = (Button) findViewById(R.id.trimButton);

        TrimNumbersRect = (RotateNote) findViewById(R.id.TrimNumbersRect);
        TrimNumbers = (TextView) findViewById(R.id.TrimNumbers);
        StartNumberRect = (RotateNote) findViewById(R.id.StartNumberRect);
        StartNumber = (TextView) findViewById(R.id.StartNumber);
        EndNumberRect = (RotateNote) findViewById(R.id.EndNumberRect);
        EndNumber = (TextView) findViewById(R.id.EndNumber);

        mNoteRect = (RotateNote) findViewById(R.id.note_rect);
        mNoteRect.bringToFront();
        mProgress = (RotateProgress) findViewById(R.id.progress_rect);

        // On API 11 and above the preview is dimmed to low profile after 1 second; any exception
        // from that call is ignored.
        if (Build.VERSION.SDK_INT >= 11) {
            Handler hideMe = new Handler();
            Runnable doHideMe = new Runnable() {
                public void run() {
                    try {
                        mPreview.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    } catch (Exception e) {
                    }
                }
            };
            hideMe.postDelayed(doHideMe, 1000);
        }

        // The listener is created only here, so until setUpTrim runs, onResume and onPause have
        // nothing to enable or disable.
        mOrientationListener = new MyOrientationEventListener(this);
        mOrientationListener.enable();

        PlayButtonRect.setOrientation(mOrientationCompensation);
        TrimNumbersRect.setOrientation(mOrientationCompensation);
        StartNumberRect.setOrientation(mOrientationCompensation);
        EndNumberRect.setOrientation(mOrientationCompensation);
        mNoteRect.setOrientation(mOrientationCompensation);
        mProgress.setOrientation(mOrientationCompensation);


        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The one button toggles between play and pause based on mIsPlaying.
                if (mIsPlaying) {
                    pauseVideoPlayback();

                } else {
                    startVideoPlayback();
                }
            }
        });

        trimButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Taps are ignored until both the player and the seek bar exist, that is, after
                // onPrepared.
                if (seekBar != null && mMediaPlayer != null) {
                    if (mNoteRect != null) {
                        mNoteRect.setVisibility(View.GONE);
                    }
                    // FinalizeTrim runs if the ignoretrim preference is set or on Ice Cream
                    // Sandwich and later. Older versions accept only spans shorter than 30
                    // seconds: a selection from 2.0 s to 35.0 s (33 s) shows the trim_length toast
                    // instead.
                    if (app_preferences.getBoolean("ignoretrim", false)) {
                        FinalizeTrim anotherVC = new FinalizeTrim();
                        anotherVC.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        FinalizeTrim anotherVC = new FinalizeTrim();
                        anotherVC.executeOnExecutor(
                                AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        if (seekBar.getSelectedMaxValue() / 1000f
                                - seekBar.getSelectedMinValue() / 1000f < 30f) {
                            FinalizeTrim anotherVC = new FinalizeTrim();
                            anotherVC.executeOnExecutor(
                                    AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    getString(R.string.trim_length),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        // The callback is registered last, so surfaceCreated, and through it playVideo, runs only
        // once the views above are bound. The push-buffers type is the surface type MediaPlayer
        // output needed on early Android versions.
        holder = mPreview.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    /**
     * Creates and prepares the player on the surface from setUpTrim. Any failure sends the clip on
     * to AnalyzeActivity untrimmed, just as for an unsupported format.
     */
    private void playVideo(Integer Media) {
        doCleanUp();
        try {
            String helper = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                    + movieFileName;

            // If an .mp4 file with the same base name exists, the name switches to it while
            // keeping the case of an .MP4 extension. For example, swing.3gp with swing.mp4 beside
            // it becomes swing.mp4.
            if (new File(helper.substring(0, helper.length() - 3) + "mp4")
                    .exists()) {
                if (movieFileName.contains(".MP4")) {
                    movieFileName = movieFileName.substring(0,
                            movieFileName.length() - 3)
                            + "MP4";
                } else {
                    movieFileName = movieFileName.substring(0,
                            movieFileName.length() - 3)
                            + "mp4";
                }
            }
            path = application.getCaptureDirectory(movieFileName);
            Log.d(TAG, "path=" + path);
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(path);
            mMediaPlayer.setDisplay(holder);
            // prepare() blocks until the file can be played, so the duration and video size are
            // readable on the lines below.
            mMediaPlayer.prepare();

            mMediaPlayer.setOnCompletionListener(this);
            mMediaPlayer.setOnErrorListener(this);
            mMediaPlayer.setOnPreparedListener(this);
            mMediaPlayer.setOnVideoSizeChangedListener(this);
            mMediaPlayer.setOnSeekCompleteListener(this);
            mMediaPlayer.setOnInfoListener(this);

            // During sizing, videoWidth holds the player's height and videoHeight its width. When
            // the video is taller than it is wide, the surface fills the screen height and gets a
            // width scaled by width/height. For example, a 1080x1920 video on a 720-pixel-high
            // screen gets a surface 405 wide.
            videoWidth = mMediaPlayer.getVideoHeight();
            videoHeight = mMediaPlayer.getVideoWidth();

            if (videoWidth > videoHeight) {
                int screenHeight = getWindowManager().getDefaultDisplay()
                        .getHeight();

                ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
                lp.height = screenHeight;
                lp.width = (int) (((float) videoHeight / (float) videoWidth) * (float) screenHeight);
                mPreview.setLayoutParams(lp);


            }
            // Both fields are reset to the player's real width and height, which the orientation
            // listener compares later.
            videoHeight = mMediaPlayer.getVideoHeight();
            videoWidth = mMediaPlayer.getVideoWidth();

        } catch (Exception e) {
            // The same handoff as for unsupported formats: the clip goes on untrimmed with
            // TrimFlag 1, and this screen closes.
            Intent ee = new Intent(TrimVideo.this, AnalyzeActivity.class);
            ee.putExtra("Encoded_Path", movieFileName);
            ee.putExtra("swing_type", swing_type);
            ee.putExtra("TrimFlag", 1);
            ee.putExtra("desc", desc);
            ee.putExtra("fromDash", getFromDash());
            startActivity(ee);
            finish();
            e.printStackTrace();
        }
    }

    /**
     * Ends playback and rewinds: the playback marker and the player both return to the selected
     * start, so the next play begins there.
     */
    public void stopVideoPlayback() {
        mIsPlaying = false;
        playButton.setBackgroundResource(R.drawable.ic_media_play);
        try {
            mMediaPlayer.pause();
            stopThread();
        } catch (Exception e) {
        }

        seekBar.setSelectedMinValue_Playback(((Integer) seekBar
                .getSelectedMinValue()));
        mMediaPlayer.seekTo(((Integer) seekBar.getSelectedMinValue())
                .intValue());
    }

    /**
     * Unlike stopVideoPlayback, this keeps the position and sets mIsPaused, so startVideoPlayback
     * later records the current position.
     */
    public void pauseVideoPlayback() {
        mIsPlaying = false;
        mIsPaused = true;
        playButton.setBackgroundResource(R.drawable.ic_media_play);
        try {
            stopThread();
            mMediaPlayer.pause();
        } catch (Exception e) {
        }
    }

    @Override
    public void onCompletion(MediaPlayer arg0) {
        if (mIsPlaying) {
            stopVideoPlayback();
        }

    }

    /**
     * One playback thread runs at a time. A stopped thread is let go at once, so playback resumed
     * right after a pause gets a thread of its own.
     */
    public synchronized void startThread() {
        if (runner == null) {
            runner = new PlaybackThread();
            runner.start();
        }
    }

    /**
     * Only signals the thread, which exits within about one 100 ms sleep; its final callback
     * checks the stop flag, so it leaves later playback alone.
     */
    public synchronized void stopThread() {
        if (runner != null) {
            runner.requestStop();
            runner = null;
        }
    }

    /**
     * Copies the chosen clip to the new file, registers the copy in the database, and then opens
     * the trim screen on it. The progress dialog cannot be cancelled, so the user waits for both
     * steps.
     */
    private class PrepareTrim extends AsyncTask<String, String, String[]> {

        @Override
        protected void onPreExecute() {
            newVideoFlag = true;
            dialog2 = new ProgressDialog(TrimVideo.this);
            dialog2.setMessage(getString(R.string.loading));

            dialog2.setCancelable(false);
            try {
                dialog2.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String[] doInBackground(String... strings) {
            try {
                // Copies in 32 KB chunks. A failure is only logged, and onPostExecute still
                // inserts the record and opens the trim screen.
                FileInputStream fis = new FileInputStream(strings[0]);
                FileOutputStream os = new FileOutputStream(strings[1]);

                byte[] buffer = new byte[32768];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    os.write(buffer, 0, bytesRead);
                }
                os.flush();
                os.close();
                fis.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returns the input array unchanged, so onPostExecute receives the same five values by
            // index.
            return strings;
        }

        @Override
        protected void onPostExecute(String[] holder) {
            try {
                ContentValues initialValues = new ContentValues();
                // SwingID is the seconds string and Path is the copy's bare file name.
                initialValues.put("SwingID", holder[4]);
                initialValues.put("Path", holder[2]);
                // The description depends on swing_type: 2 uses captured_video, 7 uses
                // imported_video, and any other value uses trimmed_video.
                if (swing_type == 2) {
                    initialValues.put("Description",
                            getString(R.string.captured_video));
                } else if (swing_type == 7) {
                    initialValues.put("Description",
                            getString(R.string.imported_video));
                } else {
                    initialValues.put("Description",
                            getString(R.string.trimmed_video));
                }
                initialValues.put("StatusID", "0");
                initialValues.put("InstructorName", "1");
                // Date is the same whole-seconds value that named the file.
                initialValues.put("Date",
                        TimeUnit.SECONDS.convert(currentTime_1.getTime(),
                                TimeUnit.MILLISECONDS));
                // Only the pro app stores a saved academy id; every other build stores the default
                // academy string.
                if (Utils.isProApp(TrimVideo.this)) {
                    SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(TrimVideo.this);
                    initialValues.put(
                            "AcademyID",
                            app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy)));
                } else {
                    initialValues.put("AcademyID", getString(R.string.default_academy));
                }
                initialValues.put("Thumb", holder[3]);

                initialValues.put("DeleteFlag", false);
                initialValues.put("Organize", swing_type);
                initialValues.put("SwingType", swing_type);
                initialValues.put("AccountID", "0");
                initialValues.put("AccountID_ISA", "0");
                initialValues.put("Downloaded_Flag", 1);
                Log.d(TAG, "mOrientation_out=" + mOrientation_out);

                // Rotation metadata of "90" stores 1. Otherwise mOrientation_out is stored, which
                // on this path is still 0, because setUpTrim, where the listener starts, has not
                // run yet; FinalizeTrim updates the value later through update_swing_misc.
                if (scannedRotation != null) {
                    Log.d(TAG, "scannedRotation=" + scannedRotation);
                    if (scannedRotation.equals("90")) {
                        initialValues.put("Orientation",
                                1);
                    } else {
                        initialValues.put("Orientation",
                                mOrientation_out);
                    }
                } else {
                    initialValues.put("Orientation",
                            mOrientation_out);
                }

                initialValues.put("StoreID", 0);
                // The provider authority is built from the package name, with create_video as the
                // path.
                TrimVideo.this
                        .getContentResolver()
                        .insert(
                                Uri.parse("content://"
                                        + getPackageName()
                                        + ".library.db/"
                                        + "create_video"),
                                initialValues);
                // From here on the activity works on the copy, so FinalizeTrim trims the copy and
                // AnalyzeActivity receives its name.
                movieFileName = holder[2];
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (dialog2 != null && dialog2.isShowing()) {
                dialog2.dismiss();
            }
            // setUpTrim runs even when the copy or the insert failed, because both errors are only
            // logged.
            setUpTrim();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (width == 0 || height == 0) {
            Log.e(TAG, "invalid video width(" + width + ") or height(" + height
                    + ")");
            return;
        }
        mIsVideoSizeKnown = true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaplayer) {
        mIsVideoReadyToBePlayed = true;

        // Since lastMax begins equal to the full duration, the first start takes the branch that
        // plays from the selected start, not from near the end.
        lastMax = (Integer) mMediaPlayer.getDuration();
        if (seekBar == null) {
            seekBar = new RangeSeekBar<Integer>(0, mMediaPlayer.getDuration(),
                    this);
            StartNumber.setText("0.00");
            // Durations are shown in seconds as floats; for example, 4500 ms shows as 4.5.
            EndNumber.setText("" + (lastMax / 1000f));
            TrimNumbers.setText("Start Position:" + "\n" + "0.00" + "\n"
                    + "End Position:" + "\n" + (lastMax / 1000f));

            seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {

                @Override
                public void rangeSeekBarValuesChanged(Integer minValue,
                                                      Integer maxValue) {

                    TrimNumbers.setText("Start Position:"
                            + "\n"
                            + (minValue / 1000f)
                            + "\n"
                            + "End Position:"
                            + "\n"
                            + (maxValue / 1000f));

                    // Releasing a thumb toggles the preview. During playback, stop rewinds to the
                    // new start; otherwise playback begins, from 500 ms before the end if the end
                    // thumb moved.
                    if (mIsPlaying) {
                        stopVideoPlayback();
                    } else {
                        startVideoPlayback();
                    }
                }

                @Override
                public void rangeSeekBarValuesChanged_Dragging(Integer minValue,
                                                               Integer maxValue) {
                    TrimNumbers.setText("Start Position:"
                            + "\n"
                            + (minValue / 1000f)
                            + "\n"
                            + "End Position:"
                            + "\n"
                            + (maxValue / 1000f));

                    // While a thumb is dragged, the playback marker is held at the selected start.
                    seekBar.setSelectedMinValue_Playback(((Integer) seekBar
                            .getSelectedMinValue()));

                }
            });
            // Touching the bar pauses playback. Returning false lets the bar still handle the
            // touch itself.
            seekBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (mIsPlaying) {
                        pauseVideoPlayback();
                    }
                    return false;
                }
            });

            // The bar is wrapped in a full-size layout with bottom gravity, so it sits along the
            // bottom of the video frame.
            RelativeLayout myLayout = new RelativeLayout(TrimVideo.this);
            RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);

            myLayout.setLayoutParams(params2);
            myLayout.setGravity(Gravity.BOTTOM);
            myLayout.addView(seekBar);

            layout_2.addView(myLayout);

        }
        if (mIsVideoReadyToBePlayed && mIsVideoSizeKnown) {
            startVideoPlayback();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceholder) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mMediaPlayer == null) {
            playVideo(5);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (null != mOrientationListener) {
            mOrientationListener.enable();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != mOrientationListener) {
            mOrientationListener.disable();
        }
        if (mIsPlaying) {
            stopVideoPlayback();
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                final Handler mHandler = new Handler();
                Runnable mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        if (getCallingActivity() != null) {
                            setResult(RESULT_OK);
                        }
                        finish();
                    }
                };
                mHandler.removeCallbacks(mRunnable);
                mHandler.postDelayed(mRunnable, 250);
                break;
            default:
                result = false;
                break;
        }

        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        releaseMediaPlayer();
        doCleanUp();
    }

    /**
     * Also clears the static seek bar, so a later instance builds its own in onPrepared.
     */
    private void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (seekBar != null) {
            seekBar = null;
        }
    }

    /**
     * Stops the playback thread and resets the readiness and playing flags; playVideo calls it
     * before creating a new player.
     */
    private void doCleanUp() {
        stopThread();

        mIsVideoReadyToBePlayed = false;
        mIsVideoSizeKnown = false;
        mIsPlaying = false;
    }

    /**
     * Only seeks and sets mIsPlaying; the player actually starts in onSeekComplete. Exceptions are
     * swallowed, which leaves the flags as they were last set.
     */
    private void startVideoPlayback() {

        try {
            if (mMediaPlayer != null && seekBar != null) {
                mIsPlaying = true;
                playButton.setBackgroundResource(R.drawable.ic_media_pause);

                // If the end thumb moved since the last start, playback starts 500 ms before the
                // new end so the user sees the cut. For example, an end of 4000 ms seeks to 3500.
                if (lastMax.compareTo(seekBar.getSelectedMaxValue()) != 0) {
                    seekBar.setSelectedMinValue_Playback(((Integer) seekBar
                            .getSelectedMaxValue()) - 500);
                    mMediaPlayer.seekTo(((Integer) seekBar
                            .getSelectedMaxValue()) - 500);
                } else {
                    // If the marker is ahead of the start, playback resumes from the marker.
                    // Otherwise the marker goes to the paused position, or to the start if not
                    // paused, and the player seeks to the start.
                    if (seekBar.getSelectedMinValue_Playback() > seekBar
                            .getSelectedMinValue()) {
                        mMediaPlayer.seekTo(seekBar
                                .getSelectedMinValue_Playback());
                    } else {
                        if (mIsPaused) {
                            seekBar.setSelectedMinValue_Playback(mMediaPlayer
                                    .getCurrentPosition());
                        } else {
                            seekBar.setSelectedMinValue_Playback(seekBar
                                    .getSelectedMinValue());
                        }

                        mMediaPlayer.seekTo(((Integer) seekBar
                                .getSelectedMinValue()));
                    }
                }

                // Records this end value so the next start can tell whether the end thumb moved.
                lastMax = seekBar.getSelectedMaxValue();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (mIsPlaying) {
            mIsPaused = false;
            mMediaPlayer.start();
            startThread();
        }
    }

    /**
     * Polls every 100 ms and moves the seek bar's playback marker. It stops at the max captured
     * when the thread starts, so moving the end thumb during playback takes effect on the next
     * start. When the loop reaches the end, playback is stopped on the UI thread. Clearing runner
     * then lets startThread create a fresh thread.
     */
    class PlaybackThread extends Thread {
        /**
         * Volatile, so a stop set on the UI thread is seen by the polling loop and by the
         * runnables it posts.
         */
        private volatile boolean stop = false;

        public PlaybackThread() {

        }

        @Override
        public void run() {
            // The start position is read once; if the player is unavailable it stays 0, and the
            // loop still exits once the player is null.
            int currentPosition = 0;
            try {
                currentPosition = mMediaPlayer.getCurrentPosition();
            } catch (Exception e) {
            }

            // The end is captured once, so this thread stops at the end value in force when it
            // started.
            int total = (Integer) seekBar.getSelectedMaxValue();

            while (!stop && mMediaPlayer != null
                    && currentPosition < total) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                } catch (Exception e) {
                    return;
                }
                try {
                    // The marker follows the player only once the position has reached the
                    // selected start, so it does not move during the pre-roll before the start.
                    if ((seekBar != null)
                            && (mMediaPlayer.getCurrentPosition() >= (((Integer) seekBar
                            .getSelectedMinValue())
                            .intValue()))) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (seekBar != null && mMediaPlayer != null && !stop) {
                                    seekBar.setSelectedMinValue_Playback(mMediaPlayer
                                            .getCurrentPosition());
                                }
                            }
                        });
                    }

                    currentPosition = mMediaPlayer.getCurrentPosition();
                } catch (Exception e) {
                }
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A stopped thread leaves playback alone: it may have been resumed since.
                    if (mIsPlaying && !stop) {
                        stopVideoPlayback();
                    }

                }
            });
            // The check against this keeps a newer thread, registered after this one was stopped,
            // from being cleared.
            synchronized (TrimVideo.this) {
                if (runner == this) {
                    runner = null;
                }
            }
        }

        /**
         * Synchronized on the thread object; the volatile field alone already makes the flag
         * visible.
         */
        public synchronized void requestStop() {
            stop = true;
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }

    /**
     * Hides the trim controls and shows the progress view, cuts the file, makes a new thumbnail,
     * and opens AnalyzeActivity with the span and orientation. The activity finishes even if any
     * step fails.
     */
    private class FinalizeTrim extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            mProgress.setOrientation(mOrientationCompensation);
            mProgress.setVisibility(View.VISIBLE);
            mPreview.setVisibility(View.GONE);
            PlayButtonRect.setVisibility(View.GONE);
            trimButton.setVisibility(View.GONE);
            TrimNumbersRect.setVisibility(View.GONE);
            StartNumberRect.setVisibility(View.GONE);
            EndNumberRect.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);

            // The check is case-sensitive, so a .3GP file is cut by ffmpeg like an mp4, while .3gp
            // files are passed on as a span instead.
            if (!movieFileName.contains(".3gp")) {
                // copy the bundled ffmpeg binary out of the assets and make it executable
                try {
                    InputStream ffmpegInputStream = getAssets().open("ffmpeg");
                    FileMover fm = new FileMover(ffmpegInputStream,
                            getFilesDir().toString() + "/ffmpeg");
                    fm.moveIt();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    // The chmod path comes from the v1.chmod system property and defaults to
                    // /system/bin/chmod. The task waits for chmod before the background step runs
                    // the binary.
                    String[] args = new String[]{System.getProperty("v1.chmod", "/system/bin/chmod"), "755",
                            getFilesDir().toString() + "/ffmpeg"};
                    Process process = new ProcessBuilder(args).start();
                    try {
                        process.waitFor();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {

            if (!movieFileName.contains(".3gp")) {
                Process ffmpegProcess = null;
                Log.d(TAG, "movieFileName=" + movieFileName);
                try {
                    // Cuts with stream copy, so no re-encoding happens. For a selection of 1500 to
                    // 4200 ms this passes -ss 1.5 and -t of about 2.7, written to trim_ plus the
                    // base name with an mp4 extension.
                    String[] ffmpegCommand = {getFilesDir().toString() + "/ffmpeg", "-i",
                            myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                    + movieFileName,
                            "-ss",
                            "" + (seekBar.getSelectedMinValue() / 1000f),
                            "-t",
                            ""
                                    + (seekBar.getSelectedMaxValue() / 1000f - seekBar
                                    .getSelectedMinValue() / 1000f),
                            "-vcodec", "copy", "-acodec", "copy", "-y",
                            myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                    + "trim_"
                                    + movieFileName.substring(0,
                                    movieFileName.length() - 3)
                                    + "mp4",};

                    // stderr is merged into stdout, so reading a single stream drains all of
                    // ffmpeg's output and the read loop ends when the process closes it.
                    ffmpegProcess = new ProcessBuilder(ffmpegCommand)
                            .redirectErrorStream(true).start();

                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(
                                    ffmpegProcess.getInputStream()));
                    String line2;
                    Log.v(TAG, "***Starting FFMPEG***");
                    while ((line2 = reader.readLine()) != null) {
                        Log.v(TAG, "***" + line2 + "***");
                    }
                    Log.v(TAG, "***Ending FFMPEG***");
                    try {
                        // The cut file is copied back over the source file, so the trimmed video
                        // keeps the original name.
                        FileInputStream fis = new FileInputStream(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                + "trim_"
                                + movieFileName.substring(0, movieFileName.length() - 3) + "mp4");
                        FileOutputStream os = new FileOutputStream(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                + movieFileName);

                        byte[] buffer = new byte[32768];
                        int bytesRead;
                        while ((bytesRead = fis.read(buffer)) != -1) {
                            os.write(buffer, 0, bytesRead);
                        }
                        os.flush();
                        os.close();
                        fis.close();

                        File trimmedFile = new File(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                + "trim_"
                                + movieFileName.substring(0, movieFileName.length() - 3) + "mp4");

                        // The temporary trim_ file is removed after the copy; if the copy throws,
                        // the temporary file is left in place.
                        trimmedFile.delete();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The process is destroyed even after an I/O error, once output reading has ended.
                if (ffmpegProcess != null) {
                    ffmpegProcess.destroy();
                }
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Only files that ffmpeg cut get a new thumbnail, saved beside the video under the
                // same base name at JPEG quality 75.
                if (!movieFileName.contains(".3gp")) {
                    try {

                        Bitmap b = ThumbnailUtils.createVideoThumbnail(
                                myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                        + movieFileName, 1);
                        b.compress(
                                Bitmap.CompressFormat.JPEG,
                                75,
                                new FileOutputStream(new File(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                        + movieFileName.substring(0,
                                        movieFileName.length() - 3)
                                        + "jpg")));
                        b.recycle();
                    } catch (OutOfMemoryError x) {
                        Log.d(TAG, "out of memory - capture thumb");
                        x.printStackTrace();
                    } catch (Exception e1) {
                        Log.d(TAG, "other exception - capture thumb");
                        e1.printStackTrace();
                    }

                    // A non-zero mOrientation_out turns the thumbnail: code 1 rotates it 90
                    // degrees and any other code 270.
                    if (!(mOrientation_out == 0)) {
                        rotateThumb(mOrientation_out);
                    }
                    // Only copies made by PrepareTrim have their row updated here. Originals
                    // trimmed in place keep their existing row.
                    if (newVideoFlag) {
                        ContentValues args2 = new ContentValues();
                        if (scannedRotation != null) {
                            Log.d(TAG, "scannedRotation=" + scannedRotation);
                            if (scannedRotation.equals("90")) {
                                args2.put("Orientation",
                                        1);
                            } else {
                                args2.put("Orientation",
                                        mOrientation_out);
                            }
                        } else {
                            args2.put("Orientation",
                                    mOrientation_out);
                        }
                        args2.put("Thumb", myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                                + movieFileName.substring(0,
                                movieFileName.length() - 3)
                                + "jpg");
                        // The row id is the file name without its four-character extension; for
                        // example, 12345.mp4 updates row 12345, the SwingID that PrepareTrim
                        // stored.
                        getContentResolver().update(
                                Uri.parse("content://"
                                        + getPackageName()
                                        + ".library.db/"
                                        + "update_swing_misc/"
                                        + movieFileName.substring(0,
                                        movieFileName.length() - 4)), args2,
                                null, null);

                    }

                }
                // Start and end as fractions of the duration. For example, 2000 and 6000 ms of
                // 8000 give 0.25 and 0.75.
                float translatedStart = seekBar.getSelectedMinValue()
                        / (float) mMediaPlayer.getDuration();
                float translatedEnd = seekBar.getSelectedMaxValue()
                        / (float) mMediaPlayer.getDuration();
                Intent trim_intent = new Intent(TrimVideo.this, AnalyzeActivity.class);
                trim_intent.putExtra("Encoded_Path", movieFileName);
                // A .3gp file is not cut, so AnalyzeActivity gets the span scaled to 0-1000 (250
                // and 750 in the example) with TrimFlag 2. A cut file is already the whole span,
                // so it gets 0 to 1000 with TrimFlag 0.
                if (movieFileName.contains(".3gp")) {

                    trim_intent.putExtra("Trim_Start", 1000 * translatedStart);
                    trim_intent.putExtra("Trim_Finish", 1000 * translatedEnd);
                    trim_intent.putExtra("TrimFlag", 2);
                    trim_intent.putExtra("ForceTrim", true);
                } else {
                    trim_intent.putExtra("Trim_Start", 0f);
                    trim_intent.putExtra("Trim_Finish", 1000f);
                    trim_intent.putExtra("TrimFlag", 0);
                }

                trim_intent.putExtra("fromDash", getFromDash());
                if (sonyCamApp) {
                    trim_intent.putExtra("fromSonyCamApp", true);
                }
                Log.d(TAG, "setting fromdash as " + getFromDash());
                // The fromDash value is put in the intent first and then cleared, so it is passed
                // on only once.
                setFromDash(false);

                // TrimOrientation is chosen in priority order: fromSony gives 0, flipFlag gives 4,
                // rotationHint gives mOrientation + 1, then "90" metadata on a .3gp file gives 1,
                // and otherwise mOrientation.
                if (fromSony) {
                    trim_intent.putExtra("TrimOrientation", 0);
                } else if (flipFlag) {
                    trim_intent.putExtra("TrimOrientation", 4);
                } else if (rotationHint) {
                    trim_intent.putExtra("TrimOrientation", mOrientation + 1);
                } else {
                    if ((scannedRotation != null)
                            && (movieFileName.contains(".3gp"))) {
                        if (scannedRotation.equals("90")) {
                            trim_intent.putExtra("TrimOrientation", 1);
                        } else {
                            trim_intent.putExtra("TrimOrientation", mOrientation);
                        }
                    } else {
                        trim_intent.putExtra("TrimOrientation", mOrientation);
                    }
                }
                trim_intent.putExtra("swing_type", swing_type);
                trim_intent.putExtra("desc", desc);
                startActivity(trim_intent);
                if (getCallingActivity() != null) {
                    setResult(RESULT_OK);
                }
            } catch (Exception e) {

            }
            // Runs even when an exception above was swallowed, so the trim screen always closes
            // after the task.
            finish();
        }
    }

    /**
     * Rotates the overlays to follow the device and sets mOrientation_out and mOrientation from
     * the rounded angle and the display's natural orientation. Each reading runs this on the UI
     * thread while the listener is enabled.
     */
    private class MyOrientationEventListener
            extends OrientationEventListener {

        public MyOrientationEventListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN)
                return;

            int myRounder = roundOrientation(orientation);

            // The first non-upright reading marks the screen as flipped once, without an
            // animation.
            if (!loadFlag) {
                if (myRounder != 0) {
                    mIsFlipped = true;
                    loadFlag = true;
                }
            }

            // Example: a device held at 270 degrees whose natural orientation is portrait (90)
            // gives 360.
            int orientationCompensation = myRounder
                    + getDisplayRotation(TrimVideo.this);

            // Overlays are rotated only when the compensation changes, which avoids repeated work
            // on small tilts.
            if (mOrientationCompensation != orientationCompensation) {
                mOrientationCompensation = orientationCompensation;
                if (TrimNumbersRect.getVisibility() == View.VISIBLE) {
                    TrimNumbersRect.setVisibility(View.GONE);
                    TrimNumbersRect.setVisibility(View.VISIBLE);
                    TrimNumbersRect.setOrientation(mOrientationCompensation);
                }
                if (StartNumberRect.getVisibility() == View.VISIBLE) {
                    StartNumberRect.setVisibility(View.GONE);
                    StartNumberRect.setVisibility(View.VISIBLE);
                    StartNumberRect.setOrientation(mOrientationCompensation);
                }
                if (EndNumberRect.getVisibility() == View.VISIBLE) {
                    EndNumberRect.setVisibility(View.GONE);
                    EndNumberRect.setVisibility(View.VISIBLE);
                    EndNumberRect.setOrientation(mOrientationCompensation);
                }
                if (PlayButtonRect.getVisibility() == View.VISIBLE) {
                    PlayButtonRect.setVisibility(View.GONE);
                    PlayButtonRect.setVisibility(View.VISIBLE);
                    PlayButtonRect.setOrientation(mOrientationCompensation);
                }
                if (mNoteRect.getVisibility() == View.VISIBLE) {
                    mNoteRect.setVisibility(View.GONE);
                    mNoteRect.setVisibility(View.VISIBLE);
                    mNoteRect.setOrientation(mOrientationCompensation);
                    // A visible note restarts a 5-second timer to hide it each time it is rotated.
                    final Handler mHandler = new Handler();
                    Runnable mRunnable = new Runnable() {
                        @Override
                        public void run() {
                            if (mNoteRect != null) {
                                mNoteRect.setVisibility(View.GONE);
                            }
                        }
                    };
                    mHandler.removeCallbacks(mRunnable);
                    mHandler.postDelayed(mRunnable, 5000);
                }

                // The progress view is rotated only while it is hidden, so it is already turned
                // when FinalizeTrim shows it.
                if (mProgress.getVisibility() == View.GONE) {
                    mProgress.setVisibility(View.GONE);
                    mProgress.setOrientation(mOrientationCompensation);
                }

            }
            int defaultOrient = getDisplayRotation(TrimVideo.this);
            // On a naturally portrait display the rounded angles 0, 90, 180 and 270 map to codes
            // 1, 4, 2 and 0. This is the landscape table below applied to the angle plus 90, so 0
            // here gives the same code as 90 there.
            if (defaultOrient == 90) {

                if (myRounder == 0) {
                    mOrientation_out = 1;
                } else if (myRounder == 90) {
                    mOrientation_out = 4;
                } else if (myRounder == 180) {
                    mOrientation_out = 2;
                } else if (myRounder == 270) {
                    mOrientation_out = 0;
                }

                // Held upright on a naturally portrait display, mOrientation is 1. A captured clip
                // taller than wide gives 0 instead.
                if (myRounder == 0) {
                    if (!fromCapture) {
                        mOrientation = 1;
                    } else {
                        if (videoHeight > videoWidth) {
                            mOrientation = 0;
                        } else {
                            mOrientation = 1;
                        }
                    }
                    // The spina animation plays only when moving into the upright position from a
                    // flipped state.
                    if (!mIsFlipped) {
                        Animation b = AnimationUtils.loadAnimation(
                                TrimVideo.this, R.anim.spina);
                        b.reset();

                        trimButton.clearAnimation();
                        trimButton.startAnimation(b);
                        mIsFlipped = true;
                    }
                } else {
                    // In the other positions non-captured clips get 0, except new imported 3gp
                    // clips taller than wide, which get 1; captured clips get 1 when taller than
                    // wide.
                    if (!fromCapture) {
                        if ((swing_type == 7) && (!trimOriginal)) {
                            // if video is imported and new
                            if (movieFileName.endsWith("3gp")) {
                                // if file is a .3gp then determine if its
                                // really a portrait video from its dimensions
                                if (videoHeight > videoWidth) {
                                    mOrientation = 1;
                                } else {
                                    mOrientation = 0;
                                }
                            } else {
                                mOrientation = 0;
                            }
                        } else {
                            mOrientation = 0;
                        }
                    } else {
                        if (videoHeight > videoWidth) {
                            mOrientation = 1;
                        } else {
                            mOrientation = 0;
                        }
                    }

                    if (mIsFlipped) {
                        Animation b = AnimationUtils.loadAnimation(
                                TrimVideo.this, R.anim.spinb);
                        b.reset();

                        trimButton.clearAnimation();
                        trimButton.startAnimation(b);
                        mIsFlipped = false;
                    }
                }

            } else {
                // On a naturally landscape display the angles 0, 90, 180 and 270 map directly to
                // codes 0, 1, 4 and 2.
                if (myRounder == 0) {
                    mOrientation_out = 0;
                } else if (myRounder == 90) {
                    mOrientation_out = 1;
                } else if (myRounder == 180) {
                    mOrientation_out = 4;
                } else if (myRounder == 270) {
                    mOrientation_out = 2;
                }

                // Upright here uses the rules that non-upright positions use on portrait displays,
                // and the reverse below, because the display's natural orientation is turned 90
                // degrees.
                if (myRounder == 0) {
                    if (!fromCapture) {
                        if ((swing_type == 7) && (!trimOriginal)) {
                            // if video is imported and new
                            if (movieFileName.endsWith("3gp")) {
                                // if file is a .3gp then determine if its
                                // really a portrait video from its dimensions
                                if (videoHeight > videoWidth) {
                                    mOrientation = 1;
                                } else {
                                    mOrientation = 0;
                                }
                            } else {
                                mOrientation = 0;
                            }
                        } else {
                            mOrientation = 0;
                        }
                    } else {
                        if (videoHeight > videoWidth) {
                            mOrientation = 1;
                        } else {
                            mOrientation = 0;
                        }
                    }
                    if (!mIsFlipped) {
                        Animation b = AnimationUtils.loadAnimation(
                                TrimVideo.this, R.anim.spinb);
                        b.reset();

                        trimButton.clearAnimation();
                        trimButton.startAnimation(b);
                        mIsFlipped = true;
                    }
                } else {
                    if (!fromCapture) {
                        mOrientation = 1;
                    } else {
                        if (videoHeight > videoWidth) {
                            mOrientation = 0;
                        } else {
                            mOrientation = 1;
                        }
                    }

                    if (mIsFlipped) {
                        Animation b = AnimationUtils.loadAnimation(
                                TrimVideo.this, R.anim.spina);
                        b.reset();

                        trimButton.clearAnimation();
                        trimButton.startAnimation(b);
                        mIsFlipped = false;
                    }
                }
            }
        }
    }

    /**
     * Rounds to the nearest multiple of 90 and wraps 360 to 0. For example, 100 gives 90 and 350
     * gives (395 / 90) * 90 = 360, which becomes 0.
     */
    public static int roundOrientation(int orientation) {
        return ((orientation + 45) / 90 * 90) % 360;
    }

    /**
     * Returns 0 when the display is naturally wider than tall, and 90 when it is naturally taller,
     * whatever the current rotation.
     */
    public static int getDisplayRotation(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int rotation;
        // Before API 8 only getOrientation exists; both calls return the same Surface rotation
        // constants.
        if (Build.VERSION.SDK_INT < 8) {
            rotation = activity.getWindowManager().getDefaultDisplay()
                    .getOrientation();
        } else {
            rotation = activity.getWindowManager().getDefaultDisplay()
                    .getRotation();
        }
        int w = 0;
        int h = 0;
        // Swapping width and height for the 90 and 270 cases recovers the display's natural
        // dimensions, so w and h describe its unrotated size.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                w = display.getWidth();
                h = display.getHeight();
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                w = display.getHeight();
                h = display.getWidth();
                break;
        }

        int val = w > h ? 0 : 90;
        return val;
    }

    /**
     * Rotates the thumbnail JPEG in place. A missing file does nothing, and memory or write errors
     * leave the old image.
     */
    private void rotateThumb(int item) {
        try {
            String jpeg = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/"
                    + movieFileName.substring(0, movieFileName.length() - 3)
                    + "jpg";
            File jpegCheck = new File(jpeg);
            if (jpegCheck.exists()) {

                Bitmap bitmapOrg = BitmapFactory.decodeFile(jpeg);

                int w = bitmapOrg.getWidth();
                int h = bitmapOrg.getHeight();

                Matrix mtx = new Matrix();
                // Code 1 turns the image 90 degrees clockwise; any other code turns it 270.
                if (item == 1) {
                    mtx.postRotate(90);
                } else {
                    mtx.postRotate(270);
                }

                Bitmap rotatedBMP = Bitmap.createBitmap(bitmapOrg, 0, 0, w, h,
                        mtx, true);
                try {
                    // Overwrites the original at quality 100, and the stream is not closed here.
                    FileOutputStream out = new FileOutputStream(jpeg);
                    rotatedBMP.compress(Bitmap.CompressFormat.JPEG, 100, out);
                } catch (Exception e) {
                }
                System.gc();
            }
        } catch (OutOfMemoryError t) {
        } catch (Exception e) {
        }
    }
}
