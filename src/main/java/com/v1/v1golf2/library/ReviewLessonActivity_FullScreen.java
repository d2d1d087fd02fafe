/*
 * Plays the video at the Encoded_Path extra with a media controller and closes itself when
 * playback completes.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

public class ReviewLessonActivity_FullScreen extends Activity implements MediaPlayer.OnCompletionListener {
	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getExtras() returns null when the activity is started without extras, so that launch
		// throws here.
		String Encoded_Path = this.getIntent().getExtras().getString("Encoded_Path");
		Log.d("V1", "Encoded_Path=" + Encoded_Path);

		setContentView(R.layout.reviewlesson_full);
		
		mVideoView = (VideoView) findViewById(R.id.surfacevideoview);
		mVideoView.setMediaController(new MediaController(this));
		mVideoView.setVideoPath(Encoded_Path);
        
		mVideoView.setOnCompletionListener(this);
        
		mVideoView.start();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Finishing on completion returns the user to the calling screen.
		finish();
	}

}
