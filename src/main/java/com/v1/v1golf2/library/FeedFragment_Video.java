// Completed by the issue 'Locker, stored, library, preview and feed screens'.
package com.v1.v1golf2.library;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class FeedFragment_Video extends Fragment {

	public static FeedFragment_Video newInstance(String path) {
		FeedFragment_Video fragment = new FeedFragment_Video();
		Bundle args = new Bundle();
		args.putString("path", path);
		fragment.setArguments(args);
		return fragment;
	}
}
