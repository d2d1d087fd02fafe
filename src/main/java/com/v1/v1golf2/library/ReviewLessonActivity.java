/*
 * Plays a recorded lesson video on a SurfaceView with a seek bar and play/pause button, and hosts
 * a controls fragment and a wrapup fragment, either side by side or as two pager pages. onCreate
 * reads the launch extras and preferences, builds the absolute video path, sets the title and
 * wires the controls. surfaceCreated then builds the MediaPlayer and sizes the view to the video's
 * aspect ratio. A PlaybackThread polls the player to move the seek bar while the video plays;
 * startThread and stopThread share the runner field under the activity's lock. Wrapup list changes
 * go through onAdded to whichever wrapup fragment exists, and tryToAdd seeds an empty list from
 * JSON saved in preferences.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.CursorLoader;
import android.support.v4.view.ViewPager;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class ReviewLessonActivity extends BaseFragmentActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback,
		SeekBar.OnSeekBarChangeListener, ReviewLessonFragment_Wrapup.OnAddedListener {
	/**
	 * Both login strings hold "0" until onCreate reads them from default preferences, where "0" is
	 * also the fallback when no user is stored.
	 */
	static String Login_String = "0";
	static String Login_String2 = "0";
	private V1GolfLib application;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private SurfaceHolder holder;
	FragmentManager fm;
	String myDirectory = "";
	
	private MediaPlayer mMediaPlayer;
	private SurfaceView myVideo;
	private ImageButton myPlayButton;
	private SeekBar mySeekbar;
	String currentSwingID = "";
	String currentStatusID = "";
	
	/**
	 * Holds the relative file name from the extras until onCreate prefixes it with the storage
	 * directory; surfaceCreated may later swap it for the "_playback.mp4" variant.
	 */
	private String Encoded_Path;
	public String desc;
	public String date;
	public String url;
	public String student_name;
	private Animation fadeOutAnimation;
	ViewPager mPager;
	ScreenSlidePagerAdapter mPagerAdapter;
	
	private List<Fragment> fragments = new Vector<Fragment>();
	private PlaybackThread runner;

	/**
	 * Set true only by the first-start branch of startVideoPlayback and cleared by
	 * stopVideoPlayback and doCleanUp.
	 */
	private boolean mIsPlaying = false;
	int videoHeight, videoWidth;
	boolean distanceFlag = false;
	int screenWidth, screenHeight;  // Desired dimensions to display video
    int realWidth, realHeight; 
    /**
     * Tracks whether the seek bar and play button are shown, so a touch on the video knows whether
     * to hide or show them.
     */
    private boolean mPlaybackControlsVisible = true;
    /**
     * Milliseconds the controls stay visible after playback starts before the auto-hide runnable
     * fades them out.
     */
    private static final int HIDE_PLAYBACK_CONTROLS_TIMEOUT = 2000;
    private Handler mHidePlaybackControlsHandler;
    private Runnable mHidePlaybackControlsRunnable;
    Boolean paidFlag;

    /**
     * Filled from the code below only through the fragments.
     */
    public ArrayList<SearchResults> lessonWrapup;
    
    // True when the wrapup fragment is part of the layout instead of the pager
	boolean mDualPane;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The Holo theme and hidden action bar exist only from API 11 on, so older devices skip
		// this block.
		if (Build.VERSION.SDK_INT >= 11) {
			 if (!Consts.appsWithCutomTheme.contains(getPackageName())) {
		    setTheme(android.R.style.Theme_Holo);
			 }
		    ActionBar actionBar = this.getActionBar();
		    if (actionBar != null) {
		      actionBar.hide();
		    }
		  }
	    // Fullscreen and keep-screen-on flags are set before setContentView so the layout is
	    // measured without the status bar and the screen stays on during playback.
	    this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
	                   WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		this.application = (V1GolfLib) this.getApplication();
		myDirectory = application.getStorageDirectory();
		
		setContentView(R.layout.reviewlesson_activity_fragment);

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		paidFlag = app_preferences.getBoolean("PaidFlag", true);

		Bundle extras = getIntent().getExtras();
		// Every value comes from the launching intent's extras; a missing extras bundle throws
		// here, so the caller must always supply them.
		Encoded_Path = extras.getString("Encoded_Path");
		desc = extras.getString("desc");
		date = extras.getString("date");
		url = extras.getString("Path");

		currentSwingID = extras.getString("swing_id");
		distanceFlag = extras.getBoolean("distanceFlag");
		student_name = extras.getString("student_name");
		
		Encoded_Path = myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/"
				+ Encoded_Path;
		
		// The "date" extra is a count of seconds as a decimal string; it is converted to
		// milliseconds for DateFormat, e.g. "60" becomes 60000 ms, one minute after the epoch. A
		// non-numeric value makes Integer.parseInt throw from onCreate.
		date = (String) DateFormat.format("MM/dd/yyy hh:mm:ss a",
				TimeUnit.MILLISECONDS.convert(Integer.parseInt(date), TimeUnit.SECONDS));

		if (student_name != null) {
			TextView title = (TextView) this.findViewById(R.id.wrapup_title);
			title.setText(this.getString(R.string.review_lesson_title)
					+ student_name);
		} else {
			// With no student name passed, the name is looked up by swing ID through the content
			// provider; loadInBackground runs the query synchronously on this thread.
			CursorLoader loader = new CursorLoader(
					ReviewLessonActivity.this,
					Uri.parse("content://" + this.getPackageName() + ".library.db/fetch_student_swingid/" + currentSwingID),
					null, null, null, null);

			Cursor myCursor3 = loader.loadInBackground();

			// The title is set only when a row exists; the cursor is read at its current position
			// and closed whether or not it had rows.
			if (myCursor3 != null && myCursor3.getCount() > 0) {
				TextView title = (TextView) this.findViewById(R.id.wrapup_title);
				title.setText(this.getString(R.string.review_lesson_title)
						+ myCursor3.getString(myCursor3
								.getColumnIndexOrThrow("FirstName"))
						+ " "
						+ myCursor3.getString(myCursor3
								.getColumnIndexOrThrow("LastName")));
			}
			if (myCursor3 != null) {
				myCursor3.close();
			}
		}
		
		mHidePlaybackControlsHandler = new Handler();
		// Posted after playback starts to fade the controls out; exceptions are swallowed because
		// the views may be gone by the time it runs.
		mHidePlaybackControlsRunnable = new Runnable() {
	        public void run() {
	        	try {
	        		hidePlaybackControls(true);
	        	} catch (Exception e) {

	        	}
	        }
		};
		
		myVideo = (SurfaceView) this.findViewById(R.id.video_view);
		myVideo.setAnimation(null);
		mySeekbar = (SeekBar) this.findViewById(R.id.seeker);
		mySeekbar.setOnSeekBarChangeListener(this);
		myPlayButton = (ImageButton) this.findViewById(R.id.PlayButton);
		myPlayButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A tap while playing restores the normal layout and pauses; otherwise the video
				// goes fullscreen, starts, shows the controls and schedules them to fade after
				// HIDE_PLAYBACK_CONTROLS_TIMEOUT.
				if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
					scaleVideo();
					stopVideoPlayback();
				} else {
					fullscreenVideo();
					startVideoPlayback();
		        	showPlaybackControls();
		        	mHidePlaybackControlsHandler.postDelayed(mHidePlaybackControlsRunnable, HIDE_PLAYBACK_CONTROLS_TIMEOUT);
				}
			}
		});
		
		myVideo.setOnTouchListener(new View.OnTouchListener() {
			@Override
		    public boolean onTouch(View arg0, MotionEvent arg1) {
	           	// Each touch toggles the controls without animation; returning false leaves the
	           	// event unconsumed.
	           	if (mPlaybackControlsVisible) {
	        		hidePlaybackControls(false);
					} else {
						showPlaybackControls();
					}
			    return false; 
			}
	    });
		
		holder = this.myVideo.getHolder();
		// Registering the callback makes surfaceCreated and surfaceDestroyed create and release
		// the MediaPlayer with the surface.
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		setUpFragments();
		
		loader(null);
	}
	
	/**
	 * Cancels any pending auto-hide first so a scheduled fade cannot fire after a manual hide or
	 * show. When animated, both views share one fade-out and become INVISIBLE only when it ends;
	 * otherwise they hide at once.
	 */
	private void hidePlaybackControls(boolean isAnimated) {
		mPlaybackControlsVisible = false;
		mySeekbar.clearAnimation();
		myPlayButton.clearAnimation();
		mHidePlaybackControlsHandler.removeCallbacksAndMessages(null);
		if (isAnimated) {
			fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
			fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationEnd(Animation arg0) {
		        	mySeekbar.setVisibility(View.INVISIBLE);
		        	myPlayButton.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationStart(Animation arg0) {
				
				}
			});
			mySeekbar.startAnimation(fadeOutAnimation);
			myPlayButton.startAnimation(fadeOutAnimation);
		} else {
			mySeekbar.setVisibility(View.INVISIBLE);
			myPlayButton.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Clears running fades and pending auto-hide callbacks so a fade in progress cannot make the
	 * controls invisible right after they are shown.
	 */
	private void showPlaybackControls() {
		mPlaybackControlsVisible = true;
		mySeekbar.clearAnimation();
		myPlayButton.clearAnimation();
		mHidePlaybackControlsHandler.removeCallbacksAndMessages(null);
		mySeekbar.setVisibility(View.VISIBLE);
    	myPlayButton.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDestroy() {
		// Releases the player before stopping the seek-bar thread; the thread's loop ends once it
		// sees a null player or its stop flag.
		super.onDestroy();
		releaseMediaPlayer();
		doCleanUp();
	}
	
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		
		if (mySeekbar != null) {
			mySeekbar = null;
		}
	}
	
	private void doCleanUp() {
		stopThread();
		mIsPlaying = false;
	}
	
	@Override
	protected void onResume() {
		// Drops any fade or pending auto-hide left from before the pause so the controls are not
		// hidden unexpectedly on return.
		mySeekbar.clearAnimation();
		myPlayButton.clearAnimation();
		mHidePlaybackControlsHandler.removeCallbacksAndMessages(null);
		super.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result code of 0 (Activity.RESULT_CANCELED) that carries data is treated as items
		// to append to the wrapup list.
		if (resultCode == 0 && data != null) {
			onAdded(data.getStringArrayListExtra("titles"), data.getStringArrayListExtra("dates"), data.getStringArrayListExtra("urls"), data.getStringArrayListExtra("thumbs"));
		}
	}
	
	
	@Override
	protected void onPause() {
		// Pausing only when playing keeps stopVideoPlayback from touching a player that is idle or
		// released.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			stopVideoPlayback();
		}
		super.onPause();
	}
	
	/**
	 * Flips the button to the play icon before pausing; the pause and thread stop share one try
	 * block, so a failing pause also skips stopThread.
	 */
	public void stopVideoPlayback() {
		Log.d("V1", "stopVideoPlayback");
		myPlayButton.setImageResource(R.drawable.ic_media_play);
		mIsPlaying = false;
		try {
			mMediaPlayer.pause();
			stopThread();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Picks a branch from the seek bar: already playing does nothing but swap the icon; progress
	 * at max means it finished, so the bar resets to 0 before starting; progress above 0 resumes;
	 * progress 0 is the first start, which also sets the bar's max to the video duration in
	 * milliseconds.
	 */
	public void startVideoPlayback() {
	    myPlayButton.setImageResource(R.drawable.ic_media_pause);
	    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
	    
	    } else if (mySeekbar.getProgress() == mySeekbar.getMax()) {
	    	mySeekbar.setProgress(0);
	    	mMediaPlayer.start();
		    startThread();
	    } else if (mySeekbar.getProgress() > 0) {
	    	mMediaPlayer.start();
		    startThread();
	    } else { 
		    mMediaPlayer.start();
		    mySeekbar.setProgress(0);
		    mySeekbar.setMax(mMediaPlayer.getDuration());
		    startThread();
		    mIsPlaying = true;
	    }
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
	
	private void setUpFragments() {
        // The wrapup fragment is only in the layout on dual pane screens; otherwise use the pager
        Fragment viewer = getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
        
        // Dual pane is decided by whether the wrapup fragment was inflated from the layout; only
        // single pane creates the pager and its adapter, so mPager and mPagerAdapter stay null in
        // dual pane.
        mDualPane = viewer != null && viewer.isInLayout();
        if (!mDualPane) {
        	mPager = (ViewPager) this.findViewById(R.id.pager);
    		mPagerAdapter = new ScreenSlidePagerAdapter(this.getSupportFragmentManager());
    		mPager.setAdapter(mPagerAdapter);
    		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {

                }
            });
        }

	}
	
	/**
	 * Acts only when a wrapup fragment exists and its list is empty. Saved entries whose URL
	 * contains "_lesson" are replaced by this lesson's title, date, URL and thumbnail; others are
	 * copied as stored. With nothing saved, only this lesson is added.
	 */
	public void tryToAdd() {
		if (this.getWrapup() != null && this.getWrapup().size() == 0) {
			ArrayList<SearchResults> savedWrapup = loadWrapup();
			if (savedWrapup != null) {
				ArrayList<String> titles = new ArrayList<String>();
				ArrayList<String> dates = new ArrayList<String>();
				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> thumbs = new ArrayList<String>();
				for (int i = 0; i < savedWrapup.size(); i++) {
					SearchResults x = savedWrapup.get(i);
					
					if (x.getURL().contains("_lesson")) {
						titles.add(desc);
						dates.add(date);
						urls.add(url);
						// The thumbnail path drops the first character and the last three
						// characters, then appends "jpg", e.g. "/x/a.mp4" becomes "x/a.jpg".
						thumbs.add(Encoded_Path.substring(1, Encoded_Path.length() - 3) + "jpg");
					} else {
						titles.add(x.getName());
						dates.add(x.getDate());
						urls.add(x.getURL());
						thumbs.add(x.getThumb());
					}
				}
				onAdded(titles, dates, urls, thumbs);
			} else {
				onAdded(desc, date, url, Encoded_Path.substring(1, Encoded_Path.length() - 3) + "jpg" );
			}
		}
	}
	
	/**
	 * Returns null when no "savedWrapup" JSON is stored or when parsing it throws, so callers
	 * treat both cases as nothing saved.
	 */
	public ArrayList<SearchResults> loadWrapup() {
        try {
        	Gson gson = new Gson();
        	String json = app_preferences.getString("savedWrapup", "");
        	if (!json.equals("")) {
	        	Type type = new TypeToken<ArrayList<SearchResults>>() {}.getType();
	        	ArrayList<SearchResults> savedWrapup = (ArrayList<SearchResults>) new Gson().fromJson(json, type);
            	for (int i = 0; i < savedWrapup.size(); i++) {
            		SearchResults x = savedWrapup.get(i);
            	}
            	return savedWrapup;
        	} else {
        		return null;
        	}
        } catch (Exception e) {
        	return null;
        }
    }
	
	/**
	 * Builds the tag FragmentPagerAdapter gives the fragments it adds, so pager pages can be found
	 * with findFragmentByTag.
	 */
	private String makeFragmentName(int viewId, int index)
    {
         return "android:switcher:" + viewId + ":" + index;
    }

	/**
	 * Page 0 is the controls fragment and page 1 the wrapup fragment; getItem is only called when
	 * the pager has no fragment under that page's tag.
	 */
	private class ScreenSlidePagerAdapter extends FragmentPagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override      
        public Fragment getItem(int position) {
           if(position == 0){
               return new ReviewLessonFragment_Controls();
           }else{
               return new ReviewLessonFragment_Wrapup();
           }
        }
        
        /**
         * Returns null for a page the pager has not yet created.
         */
        public Fragment getFragment(int position) {
        	return ReviewLessonActivity.this.getSupportFragmentManager().findFragmentByTag(ReviewLessonActivity.this.makeFragmentName(R.id.pager, position));
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new player is made each time the surface appears, since surfaceDestroyed releases the
		// previous one.
		mMediaPlayer = new MediaPlayer();
		try {
			// Swaps the last four characters for "_playback.mp4", e.g. "a.mp4" becomes
			// "a_playback.mp4"; Encoded_Path is replaced only when that file exists.
			String lesson_Path = Encoded_Path.substring(0,
					Encoded_Path.length() - 4) + "_playback.mp4";
			
			File lesson_File = new File(lesson_Path);
			if (lesson_File.exists()) {
				Encoded_Path = lesson_Path;
			}
			mMediaPlayer.setDataSource(Encoded_Path);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mMediaPlayer.setDisplay(holder);
		try {
			// prepare() runs synchronously, so the video dimensions read below are known once it
			// returns.
			mMediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		mMediaPlayer.setOnCompletionListener(this);
		mMediaPlayer.setOnErrorListener(this);
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnVideoSizeChangedListener(this);
		mMediaPlayer.setOnSeekCompleteListener(this);
		mMediaPlayer.setOnInfoListener(this);
		
		realWidth = mMediaPlayer.getVideoWidth();
        realHeight = mMediaPlayer.getVideoHeight();
        
    	LinearLayout videoHolder = (LinearLayout) ReviewLessonActivity.this.findViewById(R.id.preview_video_container_layout);
        videoWidth = mMediaPlayer.getVideoHeight();
        videoHeight = mMediaPlayer.getVideoWidth();

        // The unscaled layout size comes from the container's current size, which
        // customVideoLayoutParams(false) uses as the area to fit the video into.
        screenHeight = videoHolder.getHeight();
        screenWidth = videoHolder.getWidth();
        
        myVideo.setLayoutParams(customVideoLayoutParams(false));
	}
	
	/**
	 * Fits the video inside the area by aspect ratio. For a 1280x720 video (1.78) in a 1000x1000
	 * area (1.0) the video is wider, so width is 1000 and height 1000/1.78 = 562; a 720x1280 video
	 * (0.5625) in 1000x800 gets width 450 and height 800.
	 */
	private ViewGroup.LayoutParams customVideoLayoutParams(boolean isFullscreen) {
		float videoProportion = (float)realWidth / (float)realHeight;
		
        int viewWidth = 0;
        if (isFullscreen) {
        	viewWidth = this.getWindowManager().getDefaultDisplay().getWidth();
        } else {
        	viewWidth = screenWidth;
        }
        
        int viewHeight = 0;
        if (isFullscreen) {
        	viewHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        } else {
        	viewHeight = screenHeight;
        }
        
        float screenProportion = (float) viewWidth / (float) viewHeight;
        ViewGroup.LayoutParams lp = myVideo.getLayoutParams();
        if (videoProportion > screenProportion) {
        	lp.width = viewWidth;
            lp.height = (int) ((float) viewWidth / videoProportion);
        } else {
        	lp.width = (int) (videoProportion * (float) viewHeight);
            lp.height = viewHeight;
        }
        return lp;
	}
	
	/**
	 * Hides the title, controls and wrapup containers so the video can take the whole display; the
	 * wrapup container is absent in some layouts, hence the null check.
	 */
	public void fullscreenVideo() {
		LinearLayout controlsVideoHolder = (LinearLayout) this.findViewById(R.id.preview_controls_container_layout);
		LinearLayout wrapupVideoHolder = (LinearLayout) this.findViewById(R.id.preview_wrapup_container_layout);
		LinearLayout titleHolder = (LinearLayout) this.findViewById(R.id.title_layout);
		titleHolder.setVisibility(View.GONE);
		controlsVideoHolder.setVisibility(View.GONE);
		
		if (wrapupVideoHolder != null) {
			wrapupVideoHolder.setVisibility(View.GONE);
		}
		
		myVideo.setLayoutParams(customVideoLayoutParams(true));
	}
	
	/**
	 * Reverses fullscreenVideo and fits the video back into the container size captured in
	 * surfaceCreated.
	 */
	public void scaleVideo() {
		LinearLayout controlsVideoHolder = (LinearLayout) this.findViewById(R.id.preview_controls_container_layout);
		LinearLayout wrapupVideoHolder = (LinearLayout) this.findViewById(R.id.preview_wrapup_container_layout); 
		LinearLayout titleHolder = (LinearLayout) this.findViewById(R.id.title_layout);
		titleHolder.setVisibility(View.VISIBLE);
		controlsVideoHolder.setVisibility(View.VISIBLE);
		
		if (wrapupVideoHolder != null) {
			wrapupVideoHolder.setVisibility(View.VISIBLE);
		}
		
		myVideo.setLayoutParams(customVideoLayoutParams(false));
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the seek-bar thread before releasing the player that it polls.
		stopThread();
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// Starting then pausing runs the first-start branch, which sets the seek bar's max to the
		// duration; the seek then rewinds so the video waits at its first frame.
		startVideoPlayback();
		stopVideoPlayback();
		mMediaPlayer.seekTo(0);
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {

		return false;
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
	
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Pinning progress to max makes the next startVideoPlayback take the restart branch and
		// reset the bar to 0.
		mySeekbar.setProgress(mySeekbar.getMax());
		stopVideoPlayback();
		scaleVideo();
    	showPlaybackControls();
	}
	
	
	/**
	 * Polls the player every 100 ms and copies its position to the seek bar while below max. It
	 * exits on a stop request, a null player, a position past the duration or any exception from
	 * the player.
	 */
	class PlaybackThread extends Thread {
	    public PlaybackThread() { }
	    /**
	     * Volatile so the flag set on the UI thread by requestStop is seen by the polling loop.
	     */
	    private volatile boolean stop = false;
	    public void run() {
	    	int currentPosition = 0;
	    	// The duration is read once when the thread starts; a player released before this line
	    	// makes run throw here.
	    	int total = mMediaPlayer.getDuration();

	    	while (!stop && mMediaPlayer != null && (currentPosition <= total)) {
	    		 try {
	    	        	Thread.sleep(100);
	    	        	currentPosition = mMediaPlayer.getCurrentPosition();
	    			} catch (InterruptedException e) {
	    				return;
	    			} catch(Exception r) {
	    				return;
	    			}
	    		 
	    		 if (mySeekbar.getProgress() < mySeekbar.getMax()) {
	    			 mySeekbar.setProgress(currentPosition);
	    		 }
	        }
	       
	    	// Clearing runner lets startThread create a new thread. stopThread clears it at once,
	    	// so it is only cleared here while it still refers to this thread.
	    	synchronized (ReviewLessonActivity.this) {
	    		if (runner == this) {
	    			runner = null;
	    		}
	    	}
	    }
	    public synchronized void requestStop() { stop = true; } // called to tell thread to stop
	}
	
	/**
	 * Starts a thread only when none is recorded, so repeated play calls do not stack pollers.
	 */
	public synchronized void startThread() {
	        if (runner == null){
	            runner = new PlaybackThread();
	            runner.start();
	        }
	}
	/**
	 * Clears runner at once instead of waiting for the thread to exit, so startThread can start a
	 * new poller while the old one finishes its current sleep.
	 */
	public synchronized void stopThread() {
	        if (runner != null) {
	            runner.requestStop();
	            runner = null;
	        }
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek the player; progress set by the polling thread or by code has
		// fromUser false and is ignored.
		if (fromUser) {
			mMediaPlayer.seekTo(progress);
			seekBar.setProgress(progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Pausing when a drag starts stops the polling thread from overwriting the position the
		// user is dragging to.
		if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
			stopVideoPlayback();
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}
	public ReviewLessonFragment_Wrapup.MyCustomBaseAdapter getOtherAdapter() {
		ReviewLessonFragment_Wrapup.MyCustomBaseAdapter x = null;
		if (mDualPane) {
			ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
			if (wFragment != null) {
				x = wFragment.adapter;
			}
		} else {
			ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
			if (wFragment != null) {
				x = wFragment.adapter;
			}
		}
		return x;
	}
	
	public ArrayList<SearchResults> retrieveSwipeWrapup() {
		 ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
		 if (wFragment != null) {
			 return wFragment.getWrapup();
		 }
		 return null;
	}
	
	public ArrayList<SearchResults> retrieveDualPaneWrapup() {
		 ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
		 if (wFragment != null) {
			 return wFragment.getWrapup();
		 }
		 return null;
	}
	
	public EditText getOtherDesc() {
		EditText desc = null;
		if (mDualPane) {
			ReviewLessonFragment_Controls cFragment = (ReviewLessonFragment_Controls) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 0));
			if (cFragment != null) {
				desc = cFragment.descBox;
			}
		} else {
			ReviewLessonFragment_Controls cFragment = (ReviewLessonFragment_Controls) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_controls_fragment);
			if (cFragment != null) {
				desc = cFragment.descBox;
			}
		}
		
		return desc;
	}
	
	public CheckBox getOtherCheckbox() {
		CheckBox box = null;
		if (mDualPane) {
			ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
			if (wFragment != null) {
				box = wFragment.remember;
			}
		} else {
			ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
			if (wFragment != null) {
				box = wFragment.remember;
			}
		}
		
		return box;
	}
	
	/**
	 * Saves the wrapup in the way the fragment's checkbox state selects, finding the fragment by
	 * pager tag in single pane and by layout ID in dual pane; it does nothing when no wrapup
	 * fragment exists.
	 */
	public void handleCheckbox() {
		ReviewLessonFragment_Wrapup wFragment;
		if (!mDualPane) {
			wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
		} else {
			wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
		}
		
		if (wFragment != null) {
			if (wFragment.getCheckbox().isChecked()) {
				wFragment.saveWrapup(true);
			} else {
				wFragment.saveWrapup(false);
			}
		}
	}
	
	/**
	 * The pager list is preferred over the layout one. Null is returned when neither exists or
	 * both exist and are empty; an empty pager list with no layout fragment is returned as an
	 * empty list, e.g. tryToAdd then sees size 0 and seeds it.
	 */
	public ArrayList<SearchResults> getWrapup() {
		ArrayList<SearchResults> swipeWrapup = retrieveSwipeWrapup();
		ArrayList<SearchResults> dualPaneWrapup = retrieveDualPaneWrapup();
		if (swipeWrapup == null && dualPaneWrapup == null) {
			return null;
		} else if (swipeWrapup != null && swipeWrapup.size() == 0 && dualPaneWrapup != null && dualPaneWrapup.size() == 0) {
			return null;
		} else if (swipeWrapup != null) {
			return swipeWrapup;
		} else {
			return dualPaneWrapup;
		}
	}

	@Override
	public void onAdded(String Title, String Date, String URL, String Thumb) {
		 // Both lookups run so the item reaches whichever wrapup fragment exists, the pager page
		 // or the layout fragment.
		 ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
		 if (wFragment != null) {
			 wFragment.addItem(Title, Date, URL, Thumb);
		 }
		 
		 wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
		 if (wFragment != null) {
			 wFragment.addItem(Title, Date, URL, Thumb);
		 }
	}
	
	@Override
	public void onAdded(ArrayList<String> titles, ArrayList<String> dates, ArrayList<String> urls, ArrayList<String> thumbs) {
		 ReviewLessonFragment_Wrapup wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentByTag(makeFragmentName(R.id.pager, 1));
		 if (wFragment != null) {
			 wFragment.addMultiple(titles, dates, urls, thumbs);
		 }
		 
		 wFragment = (ReviewLessonFragment_Wrapup) this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_wrapup_fragment);
		 if (wFragment != null) {
			 wFragment.addMultiple(titles, dates, urls, thumbs);
		 }
	}
	
	@Override
	public void onBackPressed() {
		// A visible controls fragment handles back by clicking its discard button; back closes the
		// activity only when neither the layout nor the pager shows the controls.
		ReviewLessonFragment_Controls fragment = (ReviewLessonFragment_Controls) 
	    		this.getSupportFragmentManager().findFragmentById(R.id.reviewlesson_controls_fragment);
		if (fragment != null && fragment.isVisible()) {
		    fragment.discardButton.performClick();
		} else {
			fragment = (ReviewLessonFragment_Controls) mPagerAdapter.getFragment(0);
			if (fragment != null && fragment.isVisible()) {
				ReviewLessonFragment_Wrapup fragment1 = (ReviewLessonFragment_Wrapup) mPagerAdapter.getFragment(1);
				fragment.discardButton.performClick();
		    } else {
		    	super.onBackPressed();
		    }
		}
	}

}
