package com.v1.v1golf2.library;

import android.content.Context;
import android.support.v4.app.ListFragment;

public class BaseListFragment extends ListFragment {

	/**
	 * The application's online check (a blocking probe; call it off the UI thread). A null context,
	 * as from a detached fragment, counts as offline.
	 */
	public boolean hasActiveInternetConnection(Context context) {
		if (context == null) {
			return false;
		}
		return ((V1GolfLib) context.getApplicationContext()).hasActiveInternetConnection(context);
	}
}
