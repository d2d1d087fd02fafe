/*
 * Shows the annual upgrade offer, with its price read from store row 1000001, and starts an in-app
 * purchase when the buy button is pressed. The billing helper is set up on creation and enables
 * the button only if setup succeeds. onActivityResult hands results to the helper first. A
 * successful purchase's token is passed with the logged-in user to the application's check, and
 * then the screen closes. A failed or cancelled purchase leaves the screen open with a message.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.IabHelper;
import com.v1.v1golf2.library.util.IabResult;
import com.v1.v1golf2.library.util.Purchase;

/**
 * The V1 Golf Plus upgrade offer: the annual subscription (store row 1000001, Google Play product
 * v1_golf_plus_annual) bought through in-app billing. A completed purchase is reported to the
 * server, whose answer sets the subscription in the store row; otherwise the offer stays open.
 */
public class V1GP_PopUp extends Activity {

	static final String PRODUCT_ID = "v1_golf_plus_annual";
	static final int RC_REQUEST = 10001; // request code for the purchase flow

	private V1GolfLib application;
	IabHelper mHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		application = (V1GolfLib) getApplication();
		FlurryAgent.onPageView();
		setContentView(R.layout.v1gp_popup);

		Cursor plus = getContentResolver().query(Uri.parse("content://" + getPackageName() + ".library.db/fetch_store/1000001/"),
				null, null, null, null);
		if (plus != null) {
			if (plus.getCount() > 0) {
				((TextView) findViewById(R.id.v1gp_price)).setText("$" + plus.getString(plus.getColumnIndexOrThrow("Price")) + "USD");
			}
			plus.close();
		}

		final Button buy = (Button) findViewById(R.id.v1gp_buy);
		buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					// This throws IllegalStateException before setup has finished and
					// IabAsyncInProgressException while a flow is running. Both are caught here,
					// so a press at those times does nothing.
					mHelper.launchPurchaseFlow(V1GP_PopUp.this, PRODUCT_ID, RC_REQUEST, mPurchaseFinishedListener, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		findViewById(R.id.v1gp_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mHelper = new IabHelper(this, getString(R.string.inappkey));
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				buy.setEnabled(result.isSuccess());
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// On failure the screen stays open, so the user can try again.
			if (result.isFailure() || purchase == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.v1gp_not_completed), Toast.LENGTH_LONG).show();
				return;
			}
			// LoggedInUser_ISA falls back to "0" when the preference is unset.
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(V1GP_PopUp.this);
			// The server records the subscription from the purchase token; its answer updates row 1000001.
			application.runV1GolfPlusCheck(app_preferences.getString("LoggedInUser_ISA", "0"), "1", purchase.getToken(),
					getPackageName());
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper gets the first look at each result, and only results it does not claim go to
		// the default handling. After onDestroy, every result goes there.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mHelper != null) {
			try {
				// Refused while a purchase or inventory answer is still pending; the helper is
				// dropped below either way.
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		}
		mHelper = null;
	}
}
