package com.torterex.wsdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ViewAnimator;

import com.torterex.common.Log;
import com.torterex.common.MultiSubjectObservable;
import com.torterex.common.contract.ICompletable;
import com.torterex.wsdk.R;
import com.torterex.wsdk.domain.camera.CameraFacade;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.torterex.wsdk.domain.camera.constants.CameraFields;
import com.torterex.wsdk.domain.contract.IModelObserver;
import com.torterex.wsdk.domain.streaming.StreamingPreferences;
import com.torterex.wsdk.domain.streaming.contract.ICanvasHolder;
import com.torterex.wsdk.domain.streaming.contract.IHasVideoSink;
import com.torterex.wsdk.domain.streaming.contract.IStreamer;
import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;
import com.torterex.wsdk.domain.streaming.player.StreamerFactory;
import com.torterex.wsdk.domain.streaming.player.exoplayer.DefaultRendererFactory;
import com.torterex.wsdk.domain.streaming.player.exoplayer.IVideoRendererFactory;
import com.torterex.wsdk.domain.streaming.view.CanvasHolderFactory;
import com.torterex.wsdk.service.PreviewService;

import java.util.EnumSet;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The UI Preview window.  Manages the state of the preview video and covering image views.
 * Uses an IStreamer internally to start the stream.  This UI component
 * implements the windowing behaviors common to displaying video streams from cameras in WSDK.
 */
public class PreviewWindow extends ViewAnimator implements IModelObserver<CameraFields>
{
    /**
     * The tag for logging.
     */
    public static final String TAG = "Preview";

    /**
     * An interface to allow for layers above the library module to define their own logic for
     * onTap actions.
     */
    public interface OnTapListener
    {
        public void execute();
    }

    /**
     * Interface to represent the error listener for playback.
     */
    public interface PlaybackErrorListener
    {
        void onPlaybackError();
    }

    /**
     * A custom tracking interface for preview window events
     */
    public interface IPreviewTracker
    {
        /**
         * Track something about the preview
         * @param msg preview message to track
         */
        void trackPreview(String msg);

        /**
         * A streamer was attempted to be created on a JB device.  The device does not have AVC decoding support.
         */
        void onJBDeviceWithUnsupportedCodec();
    }

    /**
     * These must match the child order in include_preview_window. ViewAnimator selects children by
     * position.
     */
    private static final int INDEX_VIEW_PREVIEW = 0;
    private static final int INDEX_VIEW_PREVIEW_STARTING = 1;
    private static final int INDEX_VIEW_PREVIEW_OFF = 2;
    private static final int INDEX_VIEW_CAMERA_OFF = 3;
    private static final int INDEX_VIEW_CAMERA_BUSY = 4;
    private static final int INDEX_VIEW_PREVIEW_NOT_SUPPORTED = 5;
    // Shown for an unattached camera of model 1
    private static final int INDEX_VIEW_WIFI_NOT_ATTACHED = 6;

    private static final String CREATE_PLAYER_THREAD = "gp_create_player";

    private static final String SUBJECT_TASK_CAMERA_ON = "preview_camera_on";
    private static final String SUBJECT_TASK_KNOW_IF_LTP_SUPPORTED = "preview_know_if_ltp_supported";
    private static final String SUBJECT_TASK_NEEDS_NEW_PLAYER = "preview_needs_new_player";
    private static final String SUBJECT_TASK_PLAYER_CREATED = "preview_streamer_created";
    private static final String SUBJECT_TASK_RESUMED = "preview_task_resumed";

    private static final Handler mHandler = new Handler();

    /**
     * Player creation waits on every subject registered here. The constructor registers the LTP
     * subject, and each creation registers the new-player subject, so another player is built only
     * after setCamera completes it and LTP support is known again.
     */
    private final MultiSubjectObservable mPlayerCreationObservable = new MultiSubjectObservable(true);
    /**
     * The streamer resumes only when all three subjects (resumed, player created, camera on) are
     * complete. onPause, setCamera and the camera turning off each register one again, which holds
     * the resume back until it completes.
     */
    private final MultiSubjectObservable mPipelineResumeObservable = new MultiSubjectObservable(true);
    private ExecutorService mPlayerCreationExecutor = createExecutorService();

    private IStreamer mStreamer;

    //camera state
    private boolean mIsCameraOn;
    private boolean mIsLtpSupported;
    private GoProCamera mCamera;
    private CameraFacade mCameraFacade;
    //View elements.
    private ICanvasHolder mPreviewCanvasHolder;
    private View mStartingPreview;
    private View mStartingPreviewText;
    private IPreviewTracker mTracker;
    private int mAspectRatioStrategy = 3;


    //REG Listeners
    private OnTapListener mOnTapListener;
    private PlaybackErrorListener mOnPlaybackError = new DefaultPlaybackError();

    /**
     * Identifies this window to the streamer's pause and resume. The preview service gets the
     * camera's guid instead.
     */
    private final String mGuid = UUID.randomUUID().toString();
    private boolean mFirstTime = true;
    private boolean mFlagCameraRestarting = false;
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;
    private IVideoRendererFactory mRendererFactory;

    private final Callable<Void> mCreatePlayerCommand = new Callable<Void>()
    {
        @Override
        public Void call() throws InterruptedException
        {
            // The codec and UDP checks run on the single creation thread, off the UI thread. Only
            // the player itself is built on the UI thread below.
            StreamingPreferences.checkAvcCodecSupported(getContext(), new StreamingPreferences.JBAvcCodecSupportResult() {
                @Override
                public void onJBAvcCodecSupportResult(Boolean supported) {
                    // A null result or true means there is nothing to report. The tracker is told
                    // only on an explicit false.
                    if (supported == null || supported) {
                        return;
                    }
                    // we're checking avc support && there's no avc support
                    if (mTracker != null) {
                        mTracker.onJBDeviceWithUnsupportedCodec();
                    }
                }
            });
            StreamingPreferences.checkUdpReceiveSupported(getContext());

            final boolean isUdpSupported = StreamingPreferences.isUdpReceiveSupported(getContext());

            // Create the player on the UI thread.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // LTP is requested only when both the camera and this device support it. A
                    // device that cannot receive UDP always gets a non-LTP player.
                    createPlayer(mIsLtpSupported && isUdpSupported);
                    // Completed even when createPlayer left mStreamer null. resumeStreamer then
                    // does nothing, and the status lookup falls through to the starting view.
                    mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_PLAYER_CREATED);
                    handlePreviewConnectionImage(getPreviewStatusResource());
                }
            });
            return null;
        }
    };

    /**
     * Standard constructor for a view at runtime.  Allow the Android to call the 2-arg constructor below.
     * @param context the context of the preview window
     */
    public PreviewWindow(final Context context)
    {
        this(context, null);
    }

    /**
     * The minimum constructor for an ViewAnimator in Android. Potentially called by Android when creating this
     * object at runtime.
     *
     * This class relies on a thread on which to execute heavy tasks. It is shut down in onDetachedFromWindow.
     * @param context The context of the preview window
     * @param attrs  the attributes to apply to this preview window.
     */
    public PreviewWindow(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        final LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.include_preview_window, this, true);

        this.setInAnimation(context, android.R.anim.fade_in);
        this.setOutAnimation(context, android.R.anim.fade_out);

        this.initChildViews();

        mPlayerCreationObservable.registerTask(SUBJECT_TASK_KNOW_IF_LTP_SUPPORTED);
        mPlayerCreationObservable.register(new ICompletable()
        {
            @Override
            public void onComplete()
            {
                Log.d(MultiSubjectObservable.TAG, "preview_ CREATE PLAYER");
                mPlayerCreationExecutor.submit(mCreatePlayerCommand);
                // Registered after the submit, so this gate stays closed until setCamera runs.
                // Without it, the next LTP completion from onDataChanged would build a second
                // player for the same camera.
                mPlayerCreationObservable.registerTask(SUBJECT_TASK_NEEDS_NEW_PLAYER);
            }
        });

        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);

        mPipelineResumeObservable.register(new ICompletable()
        {
            @Override
            public void onComplete()
            {
                mHandler.post(new Runnable()
                {
                    public void run()
                    {
                        resumeStreamer();
                    }
                });
            }
        });
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // create a new executor if returning from previous shutdown
        if (mPlayerCreationExecutor.isShutdown())
        {
            mPlayerCreationExecutor = createExecutorService();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        Log.d(TAG, "preview window detach");
        // shutdown() does not interrupt a creation already running. Its posted createPlayer still
        // runs on the UI thread.
        mPlayerCreationExecutor.shutdown();
    }

    /**
     * A reimplemented click handler to handle appropriate click behavior for the preview window.  Allows a client
     * to set listeners that will be called when the layout for the preview window is clicked.  See api documentation
     * for @see android.view.View#performClick().
     */
    @Override
    public boolean performClick()
    {
        // Called first so the default click handling and accessibility events still happen.
        // Returns true only when a tap listener is set.
        super.performClick();
        boolean handled = false;
        if (mOnTapListener != null)
        {
            mOnTapListener.execute();
            handled = true;
        }
        return handled;

    }

    /**
     * Set the aspect ratio strategy for scaling the video and resize this window to a 4:3 height.
     * @param strategy the strategy by which to scale the video of the player
     */
    public void setAspectRatioStrategy(final int strategy)
    {
        mAspectRatioStrategy = strategy;

        // Posted so getWidth() returns the laid-out width. For example, a width of 1080 gives a
        // height of 810.
        this.post(new Runnable()
        {
            @Override
            public void run()
            {
                final ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.width = getWidth();
                layoutParams.height = (int) (layoutParams.width * 3 / 4.0);
                setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * Set this view to match the layout and position of the child view of this window after the window is scaled
     * and/or moved.
     * @param view the view that will be matching the layout and positioning of the
     */
    public void matchLayoutAndPositioning(final ViewGroup view)
    {
        // to catch the case where the view is being recreated
        removeLayoutAndPositioningListener();

        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener()
        {
            // Looked up once, when the listener is created.
            private final View mChildView = findViewById(R.id.surface_preview);
            @Override
            public void onGlobalLayout()
            {
                // Follows the video surface while the preview child shows, and the whole window
                // otherwise.
                final View toMatch = getDisplayedChild() == INDEX_VIEW_PREVIEW ? mChildView : PreviewWindow.this;

                final ViewGroup.LayoutParams params = view.getLayoutParams();
                params.width = toMatch.getWidth();
                params.height = toMatch.getHeight();
                view.setLayoutParams(params);
                view.setX(toMatch.getX());
                view.setY(toMatch.getY());
            }
        };
        // Only one listener is kept. Each call first removes the previous one.
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

    }

    /**
     * Removes the previous global layout listener for onGlobalLayout events
     */
    public void removeLayoutAndPositioningListener()
    {
        if (mOnGlobalLayoutListener != null)
        {
            try
            {
                getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
            }
            catch (final IllegalStateException ise)
            {
                // View tree observer not alive, ignore
            }
        }
    }

    /**
     * Call when this UI component is displayed after this component is not being used & from onCreate lifecycle
     */
    public void onResume()
    {
        Log.d(TAG, "onResume");
        mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_RESUMED);
        if (mCamera == null)
        {
            throw new IllegalArgumentException("Requires an instance of GoProCamera.  Must call #setCamera before #onResume.");
        }

        if (getDisplayedChild() == INDEX_VIEW_PREVIEW_STARTING)
        {
            // If the starting view is still up and the camera or BOSS is not ready, status-image
            // updates stay suppressed until a CameraReady change reports BOSS ready.
            mFlagCameraRestarting = !mCamera.isCameraReady() || !mCamera.isBOSSReady();
        }

        // Registered last, so camera callbacks begin only after the restarting flag is set for
        // this resume.
        mCamera.registerObserver(this);
    }

    /**
     * Call when this UI component is paused and/or hidden from an Android activity.
     */
    public void onPause()
    {
        Log.d(TAG, "onPause");

        //Stop Preview
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_RESUMED);
        mCamera.unregisterObserver(this);
        if (mStreamer != null)
        {
            mStreamer.pause(mGuid);
            stopStreamerService(this.getContext(), mCamera.getGuid());
        }
    }

    /**
     * Must be called before starting
     * @param camera
     */
    public void setCamera(final GoProCamera camera)
    {
        setCamera(camera, new DefaultRendererFactory());
    }
    /**
     * Must be called before starting
     * @param camera
     * @param rendererFactory
     */
    public void setCamera(final GoProCamera camera, final IVideoRendererFactory rendererFactory)
    {
        mPlayerCreationObservable.registerTask(SUBJECT_TASK_KNOW_IF_LTP_SUPPORTED);
        // Re-arming both gates makes a new camera get its own player once its LTP support is
        // known. Completing the new-player subject reopens the gate that the previous creation
        // closed.
        mPipelineResumeObservable.registerTask(SUBJECT_TASK_PLAYER_CREATED);
        mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_NEEDS_NEW_PLAYER);

        mCamera = camera;
        mCameraFacade = new CameraFacade(this.getContext(), mCamera);
        mRendererFactory = rendererFactory;
    }

    /**
     * Pass in a listener for on tap events.  This utilizes an internal gesture listener to invoke the listener.
     * @param listener the listener to notify when an onTap event occurs
     */
    public void setOnTapListener(final OnTapListener listener)
    {
        mOnTapListener = listener;
        // Installed on the window and both starting views, so a tap on the starting overlay also
        // reaches the listener.
        final OnTouchListener onTapListener = createSetPreviewOnTap();
        this.setOnTouchListener(onTapListener);
        mStartingPreviewText.setOnTouchListener(onTapListener);
        mStartingPreview.setOnTouchListener(onTapListener);
    }

    /**
     * A listener for playback errors
     * @param listener
     */
    public void setOnPlaybackError(final PlaybackErrorListener listener)
    {
        // A null listener keeps the current one, so mOnPlaybackError is never null.
        if (listener != null) {
            mOnPlaybackError = listener;
        }
    }

    /**
     * A listener for tracking events
     * @param tracker
     */
    public void setPreviewTracker(final IPreviewTracker tracker)
    {
        mTracker = tracker;
    }

    /**
     * Handler for callbacks from the Observable set of camera changes.
     */
    @Override
    public void onDataChanged(EnumSet<CameraFields> changedFields)
    {
        // Turn preview on once the camera is ready for it
        if (changedFields.contains(CameraFields.CameraReady) && mCameraFacade.isCameraReadyForPreview())
        {
            mCamera.remoteSendCommand("/camera/PV", 2);
        }

        if (changedFields.contains(CameraFields.CameraReady) && mCamera.isCameraReady())
        {
            if (!mCamera.isBOSSReady())
            {
                // A ready camera whose BOSS is not ready is treated as restarting. The starting
                // view is held, and the block at the end of this method leaves it alone.
                mFlagCameraRestarting = true;
                this.post(new Runnable() {
                        @Override
                        public void run() {
                            setDisplayedChild(INDEX_VIEW_PREVIEW_STARTING);
                            Log.i(TAG, "READY displayed child " + getDisplayedChild() + " mFlagCameraRestarting " + mFlagCameraRestarting);
                        }
                    });
            }
            else
            {
                mFlagCameraRestarting = false;
            }
        }

        //turn camera on/off
        if (changedFields.contains(CameraFields.BacPac))
        {
            final boolean isCameraOn = mCamera.isCameraOn();
            // Acts only on an on/off transition. Repeated BacPac changes with the same power state
            // leave the resume gate untouched.
            if (mIsCameraOn != isCameraOn)
            {
                mIsCameraOn = isCameraOn;
                if (mIsCameraOn)
                {
                    mPipelineResumeObservable.taskCompleted(SUBJECT_TASK_CAMERA_ON);
                }
                else
                {
                    mPipelineResumeObservable.registerTask(SUBJECT_TASK_CAMERA_ON);
                }
            }
        }

        //read if LTP is supported
        if (changedFields.contains(CameraFields.CameraVersion) || changedFields.contains(CameraFields.BacPac))
        {
            final boolean isLtpSupported = mCamera.isLtpSupported();
            // LTP support counts as known only while the camera is on. When it is off, the subject
            // is registered again so no player is created from a stale value.
            if (mCamera.isCameraOn())
            {
                if (mIsLtpSupported != isLtpSupported)
                {
                    mIsLtpSupported = isLtpSupported ? true : false;
                }
                mPlayerCreationObservable.taskCompleted(SUBJECT_TASK_KNOW_IF_LTP_SUPPORTED);
            }
            else
            {
                mPlayerCreationObservable.registerTask(SUBJECT_TASK_KNOW_IF_LTP_SUPPORTED);
            }
        }

        //update the displayed view
        if (changedFields.contains(CameraFields.CameraVersion) ||
            changedFields.contains(CameraFields.BacPac) ||
            changedFields.contains(CameraFields.General) ||
            changedFields.contains(CameraFields.GeneralExtended) ||
            changedFields.contains(CameraFields.Mode))
        {
            // Skipped while restarting, so a status update cannot replace the starting view.
            if(!mFlagCameraRestarting)
            {
                this.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        handlePreviewConnectionImage(getPreviewStatusResource());
                    }
                });
            }
        }
    }

    /**
     * Creates the player using the static createPlayer method in StreamerFactory.
     * Stores the result in a class member reference.
     * @param isLtpSupported true if the player should use LTP
     */
    private void createPlayer(final boolean isLtpSupported)
    {
        Log.i(TAG, "createPlayer");
        mStreamer = StreamerFactory.createPlayer(StreamingPreferences.isAvcCodecSupported(getContext()),
                                                 isLtpSupported,
                                                 mRendererFactory,
                                                 new PlaybackReady(),
                                                 mStreamer);
        if (mStreamer == null) {
            Log.w(TAG, "createPlayer returned null");
        }
        else {
            // The stored strategy reaches a streamer only here. Calling setAspectRatioStrategy
            // after creation changes just the window size until the next player is built.
            mStreamer.setAspectRatioStrategy(mAspectRatioStrategy);
            if (mStreamer instanceof IHasVideoSink) {
                ((IHasVideoSink)mStreamer).setSurface(this, mPreviewCanvasHolder);
            }
        }
    }

    private void initChildViews()
    {
        mStartingPreview = findViewById(R.id.progress_starting_preview);
        mStartingPreviewText = findViewById(R.id.txt_starting_preview);
        mPreviewCanvasHolder = CanvasHolderFactory.createCanvasHolder(findViewById(R.id.surface_preview));
    }

    private void handlePreviewConnectionImage(final int viewIndexToDisplay)
    {
        if (viewIndexToDisplay == INDEX_VIEW_PREVIEW && mCamera.isObserver(this))
        {
            // The streamer may still be paused: the surface shows once playback is ready, and the
            // starting view meanwhile.
            showStartingPreview();
        }
        else if (getDisplayedChild() != viewIndexToDisplay)
        {
            // The tracker message is sent only on a transition into the not-supported view, for
            // example "Incompatible settings: <resolution>/<fps>/On".
            if (viewIndexToDisplay == INDEX_VIEW_PREVIEW_NOT_SUPPORTED && mTracker != null)
            {
                final String cameraResTrackingMessage = "Incompatible settings: " +
                        mCameraFacade.getVideoResolutionText() + "/" +
                        mCameraFacade.getFrameRateText() + "/" +
                        (mCamera.isProtuneOn() ? "On" : "Off");
                mTracker.trackPreview(cameraResTrackingMessage);
            }
            setDisplayedChild(viewIndexToDisplay);
        }
    }

    private void resumeStreamer()
    {
        if (mStreamer != null) {
            mStreamer.resume(mGuid);
            startStreamerService(this.getContext(), mCamera.getGuid());
        }
    }

    private void showStartingPreview()
    {
        postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (PreviewWindow.this.getDisplayedChild() != INDEX_VIEW_PREVIEW)
                {
                    Log.d(TAG, "changing display to 'starting preview'");
                    // give way time to preview if needed
                    setDisplayedChild(INDEX_VIEW_PREVIEW_STARTING);
                }
            }
        }, 500L); // 1/2 sec
    }

    protected class PlaybackReady implements ISupportsPlaybackReady.OnPlaybackReadyListener
    {
        // This is called from another thread!  Make sure to write Runnable(s) to run on UI thread.
        @Override
        public void onPlaybackReady()
        {
            // on UI thread
            PreviewWindow.this.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (PreviewWindow.this.getDisplayedChild() != INDEX_VIEW_PREVIEW)
                    {
                        setDisplayedChild(INDEX_VIEW_PREVIEW);
                    }
                }
            });
        }

        @Override
        public void onError()
        {
            mOnPlaybackError.onPlaybackError();
        }
    }

    private void startStreamerService(final Context context, final String guid)
    {
        final Intent streamer = new Intent(context, PreviewService.class);
        // The op code tells the service to start streaming for this guid.
        streamer.putExtra("extra_op_code", 1);
        streamer.putExtra("extra_guid", guid);
        context.startService(streamer);
    }

    private void stopStreamerService(final Context context, final String guid)
    {
        final Intent streamer = new Intent(context, PreviewService.class);
        // Stopping also goes through startService. The op code tells the service to stop instead
        // of start.
        streamer.putExtra("extra_op_code", 2);
        streamer.putExtra("extra_guid", guid);
        context.startService(streamer);
    }

    private int getPreviewStatusResource()
    {
        // The order of checks is the priority of the views: attachment, power, preview on, busy,
        // not supported, then streamer existence.
        if (!mCamera.isCameraAttached())
        {
            if (mCamera.getModel() == 1)
            {
                return INDEX_VIEW_WIFI_NOT_ATTACHED;
            }
            else
            {
                return INDEX_VIEW_CAMERA_OFF;
            }
        }
        else if (!mCamera.isCameraOn())
        {
            if (mTracker != null)
            {
                // Reported on every lookup while the camera is off, not only on the change.
                mTracker.trackPreview("Camera power off");
            }
            return INDEX_VIEW_CAMERA_OFF;
        }
        else if (!mCamera.isPreviewOn())
        {
            return INDEX_VIEW_PREVIEW_OFF;
        }
        else if (mCameraFacade.isCameraBusy())
        {
            return INDEX_VIEW_CAMERA_BUSY;
        }
        else if (mCameraFacade.isPreviewNotSupported(mStreamer, getContext()))
        {
            return INDEX_VIEW_PREVIEW_NOT_SUPPORTED;
        }
        else if (mStreamer == null)
        {
            return INDEX_VIEW_PREVIEW_STARTING;
        }
        else
        {
            //if not NULL here, then the streamer is probably in a paused state
            return INDEX_VIEW_PREVIEW;
        }
    }

    /**
     * One thread, so creation requests run one at a time in the order submitted.
     */
    private static ExecutorService createExecutorService()
    {
        return Executors.newSingleThreadExecutor(new ThreadFactory()
        {
            @Override
            public Thread newThread(final Runnable runnable)
            {
                return new Thread(runnable, CREATE_PLAYER_THREAD);
            }
        });
    }

    private class DefaultPlaybackError implements PlaybackErrorListener
    {
        @Override
        public void onPlaybackError()
        {
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
    {
        private OnTapListener mOnDoubleTapListener;

        public GestureListener(final OnTapListener doubleTapListener)
        {
            mOnDoubleTapListener = doubleTapListener;
        }

        @Override
        public boolean onDown(final MotionEvent event)
        {
            // Returning true on down keeps the detector receiving the rest of the gesture. Without
            // it, single taps would never be confirmed.
            return true;
        }

        @Override	// don't want preview to switch on double-tap
        public boolean onDoubleTap(final MotionEvent event)
        {
            // Returning false makes a double tap call no listener.
            return false;
        }

        @Override
        public boolean onSingleTapConfirmed(final MotionEvent e)
        {
            if (mOnDoubleTapListener != null)
            {
                mOnDoubleTapListener.execute();
            }
            return true;
        }
    }

    private View.OnTouchListener createSetPreviewOnTap()
    {
        return new OnTouchListener()
        {
            GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureListener(new OnTapListener() {
                @Override
                public void execute()
                {
                    // Routes through performClick so accessibility sees the click, and
                    // performClick then calls the client's listener.
                    PreviewWindow.this.performClick();
                }
            }));

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(final View v, final MotionEvent e)
            {
                return gestureDetector.onTouchEvent(e);
            }
        };
    }
}
