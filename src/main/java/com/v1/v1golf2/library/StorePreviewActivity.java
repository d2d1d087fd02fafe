/*
 * Hosts the store preview fragment in its own activity. It uses the Holo theme from Honeycomb on,
 * unless the package is listed in Consts.appsWithCutomTheme, opens and closes an analytics session
 * in onStart and onStop, and forwards billing activity results to the fragment's IabHelper.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class StorePreviewActivity extends BaseFragmentActivity {

	String SwingID = null;
	String Academy = null;
	Integer ViewFeeder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
				&& !Consts.appsWithCutomTheme.contains(this.getPackageName())) {
			this.setTheme(android.R.style.Theme_Holo);
		}

		setContentView(R.layout.store_preview_fragment);

		TextView myTitle = (TextView) findViewById(R.id.title_text);

		// Below API level 11, the space_dash and store strings are appended to the title text.
		if (Build.VERSION.SDK_INT < 11)
			myTitle.setText(myTitle.getText() + getString(R.string.space_dash)
					+ getString(R.string.store));

		// show loader
		loader(getString(R.string.preview));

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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("V1", "onActivityResult - storepreview(" + requestCode + ","
				+ resultCode + "," + data);

		StorePreviewFragment viewer = (StorePreviewFragment) getSupportFragmentManager()
				.findFragmentById(R.id.store_preview_fragment);

		// If the preview fragment is missing, the result is dropped. Otherwise the helper gets the
		// first chance, so purchase flows it started are finished there.
		if (viewer != null) {

			// Pass on the activity result to the helper for handling
			if (!viewer.mHelper.handleActivityResult(requestCode, resultCode,
					data)) {
				// not handled, so handle it ourselves
				super.onActivityResult(requestCode, resultCode, data);
			} else {
				Log.d("V1", "onActivityResult handled by IABUtil.");
			}
		}
	}

}
