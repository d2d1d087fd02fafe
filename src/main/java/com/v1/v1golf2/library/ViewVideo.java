package com.v1.v1golf2.library;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import com.flurry.android.FlurryAgent;

/**
 * Plays a video that is not analysed (from DownloadEncodedVideo): Encoded_Path in the app's files
 * folder, with the platform's playback controls. It takes the same extras as the analyser and
 * uses the name and the description.
 */
public class ViewVideo extends BaseFragmentActivity {

	private VideoView videoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		FlurryAgent.onPageView();
		setContentView(R.layout.view_video);
		String desc = getIntent().getStringExtra("desc");
		if (desc != null) {
			setTitle(desc);
		}
		String path = ((V1GolfLib) getApplication()).getStorageDirectory() + "/v1golf/Android/data/" + getPackageName()
				+ "/files/" + getIntent().getStringExtra("Encoded_Path");
		videoView = (VideoView) findViewById(R.id.video_view);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Toast.makeText(getApplicationContext(), getString(R.string.analyze_open_error), Toast.LENGTH_LONG).show();
				finish();
				return true;
			}
		});
		videoView.setVideoPath(path);
		videoView.start();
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
	protected void onPause() {
		super.onPause();
		videoView.pause();
	}
}
