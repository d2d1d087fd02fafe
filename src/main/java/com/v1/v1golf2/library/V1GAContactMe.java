/*
 * A contact form that sends the user's name, email and phone, plus the device's language and
 * country, to a web form endpoint. The email field starts with the "userAccount" preference saved
 * by UserAccount. The Create button checks the fields, then the email shape, then connectivity,
 * and only then starts ContactMe. The form values pass to the background task through the
 * s-prefixed fields, which the click handler sets before execute. ContactMe calls submitInfo off
 * the UI thread. On success it shows a toast and finishes the activity; on failure it shows an
 * error and leaves the form open.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class V1GAContactMe extends BaseActivity{
	Dialog about;
	ProgressDialog myProgressDialog;
	String Login_String = "";
	String myString = "";
	String myString2 = "";
	String currentVersion = "0.0";
	String currentHTML = "";
	String sEmail = "";
	String sPhone = "";
	String sFirstName = "";
	String sLastName = "";
    private String TAG = "V1ProContactMe";
	
	@Override
    public void onCreate(Bundle icicle) {
		
		// The theme must be set before super.onCreate and setContentView build the views. Packages
		// listed in Consts.appsWithCutomTheme keep their own theme.
		if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(getPackageName())){
			setTheme(android.R.style.Theme_Holo);
		}
		
        super.onCreate(icicle);
        setContentView(R.layout.contact_me);
		FlurryAgent.onPageView();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		EditText emailText = (EditText) findViewById(R.id.txt_username);
		// getUsername returns null when no account was chosen, and setText(null) leaves the field
		// empty.
		emailText.setText(getUsername());
		ImageView ba_ic = (ImageView) findViewById(R.id.branded_academy_iv);
		ba_ic.setVisibility(View.VISIBLE);
		ba_ic.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/coaches-instructors/branded-academies/"));
				startActivity(browserIntent);
			}
			
		});
		
		
		Button create = (Button) findViewById(R.id.create_button); 
		create.setOnClickListener(new Button.OnClickListener(){
			public void onClick(View viewParam){					 
				Dialog terms;
				EditText firstNameText = (EditText) findViewById(R.id.fn_box);
				EditText lastNameText = (EditText) findViewById(R.id.ln_box);
				EditText emailText = (EditText) findViewById(R.id.txt_username);
				EditText phoneText = (EditText) findViewById(R.id.txt_phone);
				InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
				// Hides the soft keyboard before any error dialog or progress dialog appears.
				imm.hideSoftInputFromWindow(firstNameText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(lastNameText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(emailText.getWindowToken(), 0);
				sFirstName = firstNameText.getText().toString();
				sLastName = lastNameText.getText().toString();
				sEmail = emailText.getText().toString();
				sPhone = phoneText.getText().toString();
				// Empty fields are checked first, so the email shape check runs only when all
				// three required fields have text. Phone is optional.
				if (sEmail.equals("") || sFirstName.equals("") || sLastName.equals("")){

					terms = new AlertDialog.Builder(V1GAContactMe.this)
					.setTitle(getString(R.string.error))
					.setPositiveButton(getString(R.string.ok), null)
					.setMessage(getString(R.string.Join0))
					.create();

					try {
						terms.show();
					} catch (Exception e) {
					}
					
					TextView fn = (TextView) findViewById(R.id.fn);
					TextView ln = (TextView) findViewById(R.id.ln);
					TextView username_text = (TextView) findViewById(R.id.username_text);
					
					// Each missing field's label turns red and requests focus. The first-name
					// request is made last, so when both the email and the first name are empty,
					// the first name is the last one asked for focus. Labels for filled fields are
					// hidden again.
					if (sEmail.equals("")) {
						username_text.setTextColor(Color.RED);
						username_text.setVisibility(View.VISIBLE);
						username_text.requestFocus();
					} else {
						username_text.setTextColor(Color.WHITE);
						username_text.setVisibility(View.GONE);
					}
					if (sLastName.equals(""))  {
						ln.setTextColor(Color.RED);
						ln.setVisibility(View.VISIBLE);
						ln.requestFocus();

					} else {
						ln.setTextColor(Color.WHITE);
						ln.setVisibility(View.GONE);
					}
					if (sFirstName.equals("")) {
						fn.setTextColor(Color.RED);
						fn.setVisibility(View.VISIBLE);
						fn.requestFocus();
					} else {
						fn.setTextColor(Color.WHITE);
						fn.setVisibility(View.GONE);
					}
				} else {
					// This checks only that both characters are present. For example, "a.b@c"
					// passes, while "ab@c" is rejected.
					if (!sEmail.contains("@") || !sEmail.contains(".")){
						terms = new AlertDialog.Builder(V1GAContactMe.this)
						.setTitle(getString(R.string.error))
						.setPositiveButton(getString(R.string.ok), null)
						.setMessage(getString(R.string.Join6))
						.create();
						try {
							terms.show();
						} catch (Exception e) {
						}
					} else {
						if (hasActiveInternetConnection(V1GAContactMe.this)) {
							try {
								// Runs on the thread pool executor, so the post does not wait
								// behind other tasks on the serial executor. Exceptions from
								// starting the task are swallowed.
								new ContactMe().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							} catch (Exception e) {
							}
						} else {
							Log.d("V1", "contact me - has internet connection failed");
							
							Dialog about = new AlertDialog.Builder(V1GAContactMe.this)
							     .setTitle(getString(R.string.error))
							     .setPositiveButton(getString(R.string.ok), null)
							     .setMessage(getString(R.string.network_reconnect))
							     .create();
							
							try {
								about.show();
							} catch (Exception e) {
							}
						}
					}
				}
			}
		});
        // Keeps the keyboard hidden when the window first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
	
	private class ContactMe extends AsyncTask<String, Void, String> {
		/**
		 * The progress dialog is built when ContactMe is constructed on the UI thread, and the
		 * same instance is shown and later dismissed.
		 */
		private final ProgressDialog dialog = new ProgressDialog(V1GAContactMe.this);

		@Override
		protected void onPreExecute() {
			dialog.show();
			dialog.setTitle(R.string.submitting_form);
		}

		@Override
		protected String doInBackground(final String... args) {
			// The form values are read from fields set on the UI thread before execute. args is
			// not used. A failed post returns "0".
			return submitInfo(sFirstName, sLastName, sEmail, sPhone) ? null : "0";
		}

		@Override
		protected void onPostExecute(final String result) {
			// Dismissal is guarded and its exceptions are swallowed, since the window may already
			// be gone by the time the post completes.
			if (dialog != null && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (Exception Ex) {
				}
			}
			// A failed post keeps the form open, so it can be sent again.
			if (result != null) {
				Dialog net_error = new AlertDialog.Builder(V1GAContactMe.this)
				     .setTitle(getString(R.string.error))
				     .setPositiveButton(getString(R.string.ok), null)
				     .setMessage(getString(R.string.network_reconnect))
				     .create();
				try {
					net_error.show();
				} catch (Exception e) {
				}
				return;
			}
			// Uses the application context so the toast stays valid after finish() closes this
			// activity.
			Toast.makeText(getApplicationContext(), 
					R.string.form_submitted, Toast.LENGTH_LONG).show();
			V1GAContactMe.this.finish();	
		}
	}

	
 protected void onResume(){
			super.onResume();
  
 }
 	/**
 	 * Uses the same "userAccount" key that UserAccount writes, with null when nothing has been
 	 * stored.
 	 */
 	public String getUsername() {
		return app_preferences.getString("userAccount", null);
	}
 	
	/**
	 * Opens the analytics session, matched by the end of the session in onStop.
	 */
	public void onStart() {
	    super.onStart();
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}
	public void onStop() {
	   super.onStop();
	   FlurryAgent.onEndSession(this);
	}

	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (Build.VERSION.SDK_INT >= 11){
			fixMenu();
		}
	}

	/**
	 * Blocking network call. It runs only from doInBackground, off the UI thread. Returns whether
	 * the form was posted.
	 */
	private boolean submitInfo(String firstname, String lastname, String email, String phone) {
		// A new client is made on each call, and its connection manager is shut down in the
		// finally block below.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost("https://docs.google.com/forms/d/FORM_ID_PLACEHOLDER/formResponse");
		// These are display names in the default locale, for example "United States" and
		// "English", not codes.
		String country = Locale.getDefault().getDisplayCountry();
		String lang = Locale.getDefault().getDisplayLanguage();
		
		// Each value is sent under its form field key. The keys have to match the target form's
		// field keys, or the form receives those values without a place to put them.
		List<BasicNameValuePair> results = new ArrayList<BasicNameValuePair>();
		results.add(new BasicNameValuePair("entry.422928683", firstname));
		results.add(new BasicNameValuePair("entry.45880439", lastname));
		results.add(new BasicNameValuePair("entry.588974741", email));
		results.add(new BasicNameValuePair("entry.2084746268", phone));
		results.add(new BasicNameValuePair("entry.565000718", lang));
		results.add(new BasicNameValuePair("entry.55552673",country));
		// UrlEncodedFormEntity gives you url-encoded form data
		try {
			httppost.setEntity(new UrlEncodedFormEntity(results));
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, "An error has occurred", e);
		}
		
		try {
			// The response is ignored. Failures are logged and reported.
			httpclient.execute(httppost);
			return true;
		} catch (ClientProtocolException e) {
			Log.e(TAG, "client protocol exception", e);
		} catch (IOException e) {
			Log.e(TAG, "io exception", e);
		} finally {
			// Runs after a success or a failure, so the connections are released before the true
			// or false result reaches doInBackground.
			httpclient.getConnectionManager().shutdown();
		}
		return false;
	}	

}
