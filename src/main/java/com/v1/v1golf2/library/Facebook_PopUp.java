package com.v1.v1golf2.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.facebook.widget.ProfilePictureView;
import com.flurry.android.FlurryAgent;

/**
 * Asks whether the user wants to become a fan of the app's Facebook page, showing the page's picture
 * from Facebook. The answer is the result code: 1 yes, 0 no (back counts as no).
 */
public class Facebook_PopUp extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();
		setTitle(R.string.fan_title);
		setContentView(R.layout.facebook_popup);
		((ProfilePictureView) findViewById(R.id.fan_picture)).setProfileId(getString(R.string.facebook_fanpage));

		findViewById(R.id.fan_yes).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
		findViewById(R.id.fan_no).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(0);
				finish();
			}
		});
	}
}
