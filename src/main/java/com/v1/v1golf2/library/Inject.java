/*
 * Reads an affiliate, academy and sport ID from the launching intent's URI path, saves them to
 * default preferences, then starts SplashScreen and closes itself. When offline, when there is no
 * URI, or when parsing fails, the affiliate is stored as "-1". Affiliate "-2" skips the splash
 * screen, and both "-2" and "-3" skip committing.
 */
package com.v1.v1golf2.library;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.List;

public class Inject extends BaseActivity {
	protected PostMortemReportExceptionHandler mDamageReport = new PostMortemReportExceptionHandler(
			this);
	private Boolean justFinishFlag = false;
	private Boolean testFlag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDamageReport.initialize();
		FlurryAgent.onPageView();
		SharedPreferences app_preferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		final SharedPreferences.Editor editor = app_preferences.edit();
		String mAcademy = "";
		String mSportsID = "";
		String mAffiliate = "";
		String prevAffiliate = app_preferences.getString("AffiliateID", "");
		// With no connection the URI is ignored entirely and "-1" is saved.
		if (!this.hasActiveInternetConnection(this)) {
			mAffiliate = "-1";
			editor.putString("AffiliateID", mAffiliate);

		} else {
			// Get Parameters
			Uri data = getIntent().getData();
			try {
				if (data != null) {
					// A path /123/45/7 yields affiliate "123", academy "45" and sport "7". An
					// empty path makes get(0) throw, which the catch turns into "-1".
					List<String> params = data.getPathSegments();
					mAffiliate = params.get(0);
					if (params.size() > 1) {
						mAcademy = params.get(1);
						if (params.size() > 2) {
							mSportsID = params.get(2);
						}
					}
				} else {
					editor.putString("AffiliateID", "-1");
				}
				// IDs are written only when no affiliate was stored before, or when the value is
				// "-2" or "-3".
				if ((prevAffiliate.equals("") || mAffiliate.equals("-2") || mAffiliate
						.equals("-3"))) {
					if (!(mAffiliate.equals(""))) {
						if (mAffiliate.equals("-2")) {
							justFinishFlag = true;
						} else if (!mAffiliate.equals("-3")) {
							editor.putString("AffiliateID", mAffiliate);
							ActivityManager mActivityManager = (ActivityManager) this
									.getSystemService(Context.ACTIVITY_SERVICE);
							mActivityManager.restartPackage("com.android.browser");
						}

					} else {
						// if blank, fall back to affiliate ID -1
						mAffiliate = "-1";
						editor.putString("AffiliateID", mAffiliate);
					}
					if (!mAcademy.equals("")) {
						editor.putString("AcademyID", mAcademy);
					}
					if (this.getPackageName().equals("com.v1.v1sports")) {
						if (!mSportsID.equals("")) {
							editor.putString("v1sports_SportID", mSportsID);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				mAffiliate = "-1";
				editor.putString("AffiliateID", mAffiliate);
			}
		}
		// For "-2" and "-3" no commit happens, so every edit staged above is discarded.
		if (!(mAffiliate.equals("-2") || mAffiliate.equals("-3"))) {
			editor.commit();
		}
		Log.d("V1", "Injecting - Affiliate ID: " + mAffiliate);
		Log.d("V1", "Injecting - Academy ID: " + mAcademy);

		if (!(justFinishFlag)) {
			Intent i = new Intent(this, SplashScreen.class);
			i.putExtra("methodName", "Inject");
			startActivity(i);
		}
		// testFlag is never set to true here, so the activity always finishes.
		if (!testFlag) {
			finish();
		}
	}

}
