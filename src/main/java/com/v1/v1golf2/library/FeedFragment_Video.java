/*
 * newInstance stores the relative path in the fragment's arguments, where it is kept if the
 * fragment is recreated. onCreateView resolves that path in the locker folder under FeedActivity's
 * storage directory, falls back to the server when no file is there, and starts playback at once.
 */
package com.v1.v1golf2.library;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;

/**
 * Plays one feed item's video over the feed: the copy in the locker's files folder when there is
 * one, otherwise the server's. FeedActivity's Back removes it.
 */
public class FeedFragment_Video extends Fragment {

	VideoView mVideo;

	public static FeedFragment_Video newInstance(String path) {
		FeedFragment_Video fragment = new FeedFragment_Video();
		Bundle args = new Bundle();
		args.putString("path", path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View viewer = inflater.inflate(R.layout.feed_fragment_video, container, false);
		String path = getArguments().getString("path");
		// The cast means only FeedActivity can host this fragment.
		File file = new File(((FeedActivity) getActivity()).getStorageDirectory() + "/v1golf/Android/data/"
				+ getActivity().getPackageName() + "/files/" + path);
		mVideo = (VideoView) viewer.findViewById(R.id.feed_video);
		mVideo.setMediaController(new MediaController(getActivity()));
		if (file.exists()) {
			mVideo.setVideoURI(Uri.fromFile(file));
		} else {
			// The server keeps the item under the same relative path as the local copy.
			mVideo.setVideoURI(Uri.parse("http://www.swingstore.example/SwingStore/" + path));
		}
		mVideo.start();
		return viewer;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the player when the view goes, so playback stops as soon as the fragment is
		// removed.
		mVideo.stopPlayback();
	}
}
