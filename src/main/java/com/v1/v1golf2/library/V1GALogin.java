/*
 * Signs a user in with an email address and password, posts them to a server, and turns the
 * key=value lines it returns into account ids stored in the default shared preferences for later
 * screens. onCreate clears the stored ids, wires the login, join, forgot-password and like
 * controls, and refills the fields from saved preferences. onResume refills them again and, while
 * application.isFacebookLoggedIn() is true, sends Graph profile details to the server in the
 * background. LogMeIn does the login off the UI thread and leaves an outcome code in wtd, which
 * its onPostExecute turns into an error dialog, a finish, or (in pro builds) a run of
 * BuildAcademyCursor. That task loads the user's academies into a cursor and list, checks the
 * chosen one, saves it, and opens the locker screen. Screens started with request code 0 return
 * result 1 to trigger an automatic login, and request code 1 routes back to the dashboard.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.widget.LoginButton;
import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.IabHelper;
import com.v1.v1golf2.library.util.IabResult;
import com.v1.v1golf2.library.util.Inventory;
import com.v1.v1golf2.library.util.SkuDetails;
import com.v1.v1golf2.library.util.Utils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

import org.apache.http.util.ByteArrayBuffer;

public class V1GALogin extends BaseActivity {
	/**
	 * Cast of the Application. It supplies the non-market code, the Facebook state, Intercom
	 * registration, the pro app check, buildLibrary and the store product ids used below.
	 */
	private V1GolfLib application;
	
	/**
	 * editor is reassigned by the join handler and by LogMeIn, and LogMeIn's onPostExecute commits
	 * on whichever editor was created last, so preference writes from these paths share one
	 * object.
	 */
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	Button launch;
	Button like;
	CheckBox checkboxValue;
	LoginButton facebook;
	EditText usernameEditText;
	EditText passwordEditText;

	/**
	 * Both are reread in onResume, where they are usually still "0" because onCreate cleared them.
	 * Login_String2 is also set by a successful LogMeIn, and BuildAcademyCursor and authorizeUser
	 * use it as the ISA account id.
	 */
	String Login_String = "";
	String Login_String2 = "";

	/**
	 * myString takes the V1GA_Account value or the marker "Network", and myString2 takes the
	 * ISA_Account value, with "0" meaning no account. They are not reset between attempts, so a
	 * key missing from a later response keeps the value from an earlier one.
	 */
	String myString = "0";
	String fullName = "";
	String myString2 = "0";
	String mobileAcademy = "0";
	
	/**
	 * Set to "True" by the server when the address is known. Only these values decide between wtd
	 * 3 (offer a password reset) and wtd 0 (offer to join) when no account id came back.
	 */
	String V1GA_Exists = "False";
    String ISA_Exists = "False";
    
    String currentVersion = "";
    String newVersion = "";
    String currentHTML = "";
    
    String currentAcademyID = "";

	/**
	 * Trimmed password, URL-encoded as UTF-8. It is written as the POST body "Password=...", so
	 * "pa ss " is sent as "pa+ss".
	 */
	String encodedPassword;
	/**
	 * Address saved before this screen opened. LogMeIn compares it with the typed one to flag a
	 * change of user.
	 */
	String savedEmailAddress = "";

	/**
	 * Outcome of LogMeIn: 0 means no account (join dialog), 1 means a network problem, 2 means
	 * success, and 3 means the address exists but login failed. A timeout also leaves 0, but
	 * timeout == 1 then suppresses the dialog.
	 */
	int wtd;
	private UiLifecycleHelper uiHelper;

	Dialog whatsNew;
	/**
	 * Set to 1 only by a SocketTimeoutException in LogMeIn and reset to 0 at the start of each
	 * attempt. It skips the result checks and the wtd 0 dialog.
	 */
	int timeout = 0;
	
	/**
	 * The cursor holds one row per academy, and the list holds the names in the same order. The
	 * list position a user taps is therefore the cursor row that moveToPosition selects.
	 */
	MatrixCursor myAcademies;
	LinkedList<String> myAcademies_List = new LinkedList<String>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		application = (V1GolfLib)getApplication();

		// With a null callback, session changes are not reported here, so the Facebook button
		// visibility is only recomputed in onResume. The helper must receive every lifecycle call,
		// which the overrides below forward.
		uiHelper = new UiLifecycleHelper(this, null);
		uiHelper.onCreate(icicle);
		
		// The theme must be set before setContentView inflates the layout, otherwise it would not
		// apply to the views.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !Consts.appsWithCutomTheme.contains(getPackageName()))
			setTheme(android.R.style.Theme_Holo);
		setContentView(R.layout.login);
		
		TextView myTitle = (TextView) findViewById(R.id.title_text);
		// On Honeycomb and later the title moves to the action bar and the layout's own top bar is
		// hidden. Earlier versions append " - Login" style text to the title view itself.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			findViewById(R.id.top_menu).setVisibility(View.GONE);
			ActionBar actionBar = getActionBar();
			if (actionBar != null){
				actionBar.setTitle(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.login));
			}
		}
		else
			myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.login));
		
		// FLURRY
		FlurryAgent.onPageView();
		app_preferences = PreferenceManager.getDefaultSharedPreferences(V1GALogin.this);
		currentAcademyID = app_preferences.getString("AcademyID", "");

		// Resetting both ids to "0" on every creation means opening this screen counts as logged
		// out until LogMeIn stores new ids.
		editor = app_preferences.edit();
		editor.putString("LoggedInUser", "0");
		editor.putString("LoggedInUser_ISA", "0");
		editor.commit();

		launch = (Button) findViewById(R.id.login_button);
		TextView view = (TextView) findViewById(R.id.join_tv);
		TextView join = (TextView) findViewById(R.id.join_button);
		TextView forgot = (TextView) findViewById(R.id.forgot_PW);
		like = (Button) findViewById(R.id.like);
		facebook = (LoginButton)findViewById(R.id.login);

		// A non-market code of 1 hides both Facebook controls. Otherwise a logged-in Facebook user
		// sees the like button instead of the login button.
		if(application.getNonMarketCode() == 1){
			facebook.setVisibility(View.GONE);
			like.setVisibility(View.GONE);
		}
		else if(application.isFacebookLoggedIn()){
			facebook.setVisibility(View.GONE);
			like.setVisibility(View.VISIBLE);
		}
		else
			facebook.setVisibility(View.VISIBLE);

		savedEmailAddress = app_preferences.getString("emailAddress", "");
		String savedPassword = app_preferences.getString("password", "");

		usernameEditText = (EditText) findViewById(R.id.txt_username);
		if (!savedEmailAddress.equals(""))
			usernameEditText.setText(savedEmailAddress);
		passwordEditText = (EditText) findViewById(R.id.txt_password);
		if (!savedPassword.equals(""))
			passwordEditText.setText(savedPassword);

		// Checks connectivity first, then runs LogMeIn on the thread pool so it does not queue
		// behind other AsyncTasks. Without a connection, a reconnect dialog is shown, but only if
		// the window is not finishing.
		launch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				if (hasActiveInternetConnection(V1GALogin.this)) {
					try {
						if(Build.VERSION.SDK_INT >= 11)
							new LogMeIn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						else
							new LogMeIn().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
					}
				} else {
					Log.d("V1", "login - has internet connection failed");
					Dialog net_error = new AlertDialog.Builder(V1GALogin.this).setTitle(getString(R.string.error))
		                     .setPositiveButton(getString(R.string.ok), null)
		                     .setMessage(getString(R.string.network_reconnect)).create();
					try{if(!isFinishing()) net_error.show();}catch(Exception e){}
				}
			}
		});
		facebook.setReadPermissions("email");

		// Needs a non-empty address. The confirmation names the address, and ForgotPassword reads
		// the field again when it runs, so the address it sends is the field's contents at that
		// moment.
		forgot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				if (usernameEditText.getText().length() > 0) {
					AlertDialog forgotPW = new AlertDialog.Builder(V1GALogin.this).setTitle(getString(R.string.Login1))
						.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								try {
									new ForgotPassword().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								} catch (Exception e) {}
							}
						}).setNegativeButton(getString(R.string.cancel), null)
						.setMessage(getString(R.string.Login3) + " " + usernameEditText.getText() + "?").create();
					try{forgotPW.show();}catch(Exception e){}
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.Login4), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		like.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				FlurryAgent.onEvent("Liking V1 on Facebook");
				// Opens the fan page whose id comes from the string resources; the flag keeps that
				// screen out of this task when the task is reset.
				Uri uri = Uri.parse("http://touch.facebook.com/profile.php?id=" + getString(R.string.facebook_fanpage));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				startActivity(intent);
			}
		});

		join.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
								
				// The typed credentials are saved first so the join or contact screen can use them
				// and onActivityResult result 1 can reload them. Non-pro builds go to V1GAJoin,
				// pro builds go to V1GAContactMe, and both use request code 0.
				String sUserName = usernameEditText.getText().toString();
				String sPassword = passwordEditText.getText().toString();

				editor = app_preferences.edit();
				editor.putString("emailAddress", sUserName);
				editor.putString("password", sPassword);
				editor.commit();
				
				if(!Utils.isProApp(V1GALogin.this)){
					Intent i = new Intent(V1GALogin.this, V1GAJoin.class);
					i.putExtra("UserName", sUserName);
					i.putExtra("Password", sPassword);
					startActivityForResult(i, 0);
				}
				else{
					Intent i = new Intent(V1GALogin.this, V1GAContactMe.class);
					i.putExtra("UserName", sUserName);
					i.putExtra("Password", sPassword);
					startActivityForResult(i, 0);
				}
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			}
		});
		
		// Focus goes to the address field while the soft input mode keeps the keyboard closed
		// until the user taps.
		usernameEditText.requestFocus();
		// hide keyboard
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    uiHelper.onSaveInstanceState(outState);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    uiHelper.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // The helper must see every result first so a Facebook login result is processed. Result 1
	    // on request 0 reloads the saved credentials and presses login, which repeats the
	    // connectivity check.
	    uiHelper.onActivityResult(requestCode, resultCode, data);
	    if(requestCode == 0){
	    	switch(resultCode){
	    		case 1:
	    			String savedEmailAddress = app_preferences.getString("emailAddress", "");
					String savedPassword = app_preferences.getString("password", "");
					if (!savedEmailAddress.equals(""))
						usernameEditText.setText(savedEmailAddress);
					if (!savedPassword.equals(""))
						passwordEditText.setText(savedPassword);
					launch.performClick();
	    	}
	    }
	    else if(requestCode == 1){
		    // Request 1 comes from the logout started when the academy picker is cancelled from
		    // the dashboard. It returns to the dashboard, broadcasts "kill" with type text/plain,
		    // and finishes this screen.
		    Intent intent = new Intent(V1GALogin.this, Dashboard.class);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    startActivity(intent);
	    	Intent intenty = new Intent("kill");
	        intenty.setType("text/plain");
	        sendBroadcast(intenty);
	        finish();
	        V1GALogin.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	    }
	}

	@Override
	public void onStart() {
		super.onStart();
		// The Flurry session is opened here and closed in onStop, so each visible period counts as
		// one session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	private void addToIntercom() {
		application.registerIntercomUser();
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();

		// Other screens may have changed the saved credentials, so the fields are refilled on each
		// resume. The Facebook profile upload also runs on every resume while logged in.
		String savedEmailAddress = app_preferences.getString("emailAddress", "");
		String savedPassword = app_preferences.getString("password", "");
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

		usernameEditText = (EditText) findViewById(R.id.txt_username);
		if (!savedEmailAddress.equals(""))
			usernameEditText.setText(savedEmailAddress);
		passwordEditText = (EditText) findViewById(R.id.txt_password);
		if (!savedPassword.equals(""))
			passwordEditText.setText(savedPassword);

		if(application.getNonMarketCode() == 1){
			facebook.setVisibility(View.GONE);
			like.setVisibility(View.GONE);
		}
		else if(application.isFacebookLoggedIn()){
			facebook.setVisibility(View.GONE);
			like.setVisibility(View.VISIBLE);
			getFacebookMeInfo();
		}
		else
			facebook.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Sends a Graph "me" request. When the response has an id, its id, gender, timezone and locale
	 * go to AddFacebookInfo together with the stored userAccount. The timezone is joined to "" so
	 * a number becomes text and a missing value becomes "null".
	 */
	private void getFacebookMeInfo(){
		Session session = Session.getActiveSession();
		Request.Callback myCallback = new Request.Callback() {
		    public void onCompleted(Response response) {
		    	if (response != null){
		    		Log.d("V1", "response: " + response.toString());
		        	GraphObject graphObject = response.getGraphObject();
		        	if(graphObject != null && graphObject.getProperty("id") != null){
		        		String fb_id = (String) graphObject.getProperty("id");
		        		String fb_gender = (String) graphObject.getProperty("gender");
		        		String fb_timezone = "" + graphObject.getProperty("timezone");
		        		String fb_locale = (String) graphObject.getProperty("locale");
		        		try{new AddFacebookInfo().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, getUsername(), fb_id, fb_gender, fb_timezone, fb_locale);}catch(Exception e){}
		        	}
		        }
		    }
		};
		Request request = new Request(session, "me", null, HttpMethod.GET, myCallback);
		RequestAsyncTask task = new RequestAsyncTask(request);
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@Override
	public boolean onSearchRequested() {
		// Returning false disables the search key on this screen.
		return false;
	}
	
	public String getUsername(){
		// Null when "userAccount" was never saved. String concatenation then places "null" in the
		// login and Facebook URLs.
		return app_preferences.getString("userAccount", null);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			fixMenu();
	}
	
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    uiHelper.onDestroy();
		// The billing helper is disposed when present and then cleared, so later code finds no
		// helper. A dispose refused because an async operation is running is only logged.
		if (mHelper != null)
		    try {
				mHelper.dispose();
			} catch (IabHelper.IabAsyncInProgressException e) {
				e.printStackTrace();
			}
		mHelper = null;
	}

	private class LogMeIn extends AsyncTask<String, Void, String> {
		/**
		 * The dialog is built when the task object is created on the UI thread, before
		 * onPreExecute shows it.
		 */
		private final ProgressDialog dialog = new ProgressDialog(V1GALogin.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage(getString(R.string.Login5));
			dialog.setCanceledOnTouchOutside(false);
			// Cancelling shows a toast and interrupts the task. A cancelled AsyncTask skips
			// onPostExecute, so no outcome dialog follows.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					Toast.makeText(getApplicationContext(), getString(R.string.login_cancel), Toast.LENGTH_SHORT).show();
					dialog.dismiss();
					removeDialog(0);
					cancel(true);
				}
			});
			try{dialog.show();}catch(Exception e){}
		}

		@Override
		protected String doInBackground(String... args) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(usernameEditText.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(passwordEditText.getWindowToken(), 0);
			
			// Typed values are saved before the request. lockerChanged is set only when a
			// different, non-empty address was saved before: saved "a@x" with typed "b@x" sets it,
			// while an empty saved address does not.
			String sUserName = usernameEditText.getText().toString();
			String sPassword = passwordEditText.getText().toString();

			editor = app_preferences.edit();
			editor.putString("emailAddress", sUserName);
			editor.putString("password", sPassword);
			if(!savedEmailAddress.equals(sUserName) && !savedEmailAddress.equals(""))
				editor.putBoolean("lockerChanged", true);
			editor.commit();

			if (usernameEditText != null && passwordEditText != null) {
				InputStream is = null;
				try {
					timeout = 0;
					encodedPassword = URLEncoder.encode(sPassword.trim(), "utf-8");

					String sonyType = "";
					// Build.MANUFACTURER is read by reflection. When it contains "sony" in any
					// case, the tag becomes the manufacturer plus " " plus the model; otherwise,
					// or on any reflection error, the tag stays empty.
					try {
					    Field theMfrField = Build.class.getField("MANUFACTURER");
					    if(theMfrField.get(null).toString().toLowerCase().contains("sony"))
					    	sonyType = (String) theMfrField.get(null) + " " + Build.MODEL;
					} catch (SecurityException e) {
					} catch (NoSuchFieldException e) {
					} catch (IllegalArgumentException e) {
					} catch (IllegalAccessException e) {
					}
					
					// The query carries the device tag, the product, the package name, the trimmed
					// and encoded login, and the stored userAccount. The password is only in the
					// body.
					URL myURL = new URL("https://secure.v1golfacademy.com/android/_slogin.asp?Sony=" + URLEncoder.encode(sonyType) + "&Product=" + URLEncoder.encode(Build.PRODUCT) + "&Package=" + getPackageName() + "&Login=" + URLEncoder.encode(sUserName.trim(), "utf-8") + "&Android_UserName=" + getUsername());
					Log.d("V1", "login - request sent for " + getPackageName());
					URLConnection ucon = myURL.openConnection();
					// Connecting may take 5 seconds and reading 30 seconds. Exceeding either ends
					// in the SocketTimeoutException branch below.
					ucon.setConnectTimeout(5000);
					ucon.setReadTimeout(30000);
					// The password goes in the posted form, not in the logged address.
					ucon.setDoOutput(true);
					// Writing the body before getInputStream is what sends it. With doOutput set,
					// the platform's HTTP connection issues a POST.
					ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream os = ucon.getOutputStream();
					os.write(("Password=" + encodedPassword).getBytes("utf-8"));
					os.close();
					is = ucon.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedReader br = new BufferedReader(new InputStreamReader(bis));

					String strLine;
					// Each line splits on "=" with limit -1 so empty values stay: "FullName="
					// gives an empty name. Unknown keys are ignored, and a later line overrides an
					// earlier one with the same key. A matching key with no "=" makes index 1
					// throw, which the generic catch turns into "Network". An empty body also
					// gives "Network".
					if((strLine = br.readLine()) != null){
						String[] splitArray = strLine.split("=", -1);
						if(splitArray[0].equals("V1GA_Account")) myString = splitArray[1];
						else if(splitArray[0].equals("ISA_Account")) myString2 = splitArray[1];
						else if(splitArray[0].equals("FullName")) fullName = splitArray[1];
						else if(splitArray[0].equals("V1GA_Exists")) V1GA_Exists = splitArray[1];
						else if(splitArray[0].equals("ISA_Exists")) ISA_Exists = splitArray[1];
						else if(splitArray[0].equals("MA")) mobileAcademy = splitArray[1];
					while ((strLine = br.readLine()) != null){
							splitArray = strLine.split("=", -1);
							if(splitArray[0].equals("V1GA_Account")) myString = splitArray[1];
							else if(splitArray[0].equals("ISA_Account")) myString2 = splitArray[1];
							else if(splitArray[0].equals("FullName")) fullName = splitArray[1];
							else if(splitArray[0].equals("V1GA_Exists")) V1GA_Exists = splitArray[1];
							else if(splitArray[0].equals("ISA_Exists")) ISA_Exists = splitArray[1];
							else if(splitArray[0].equals("MA")) mobileAcademy = splitArray[1];
						}
					}
					else
						myString = "Network";

					br.close();
					bis.close();
					is.close();
				}catch (SocketTimeoutException e) {
					timeout = 1;
					wtd = 0;
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.Login6), Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
		            // Any other failure sets the "Network" marker, which the checks below map to
		            // wtd 1 when a connection is still available.
		            myString = "Network";
				} finally {
					try{if(is != null) is.close();}catch(Exception e){}
				}
				if(timeout != 1){
					if(hasActiveInternetConnection(V1GALogin.this)){
						// && binds tighter than ||, so this passes when either id differs from
						// "0". Values containing an error word such as "Network" become wtd 1. For
						// example, "V1GA_Account=1234" alone gives wtd 2.
						if (!myString.equals("0") && !myString.equals(null) || !myString2.equals("0") && !myString2.equals(null)) {
							if(myString.contains("operation") || myString.contains("Network") || myString.contains("Host") || myString.contains("Connection")){
								Log.d("V1", "login - wtd = 1 / myString=" + myString);
								wtd = 1;
							}
							else{
								// Success stores the name and both ids and mirrors the ISA id into
								// Login_String2 for BuildAcademyCursor. Flurry gets the same three
								// values.
								editor.putString("FullName", fullName);
								editor.putString("LoggedInUser", myString);
								editor.putString("LoggedInUser_ISA", myString2);
								Login_String2 = myString2;
								editor.commit();
								HashMap<String, String> parameters = new HashMap<String, String>();
								parameters.put("FullName", fullName);
								parameters.put("V1GA_ID", myString);
								parameters.put("ISA_ID", myString2);
								FlurryAgent.onEvent("Logging In", parameters);
								// Existing swing records are reassigned through the package's
								// content provider only when both ids are real. A provider failure
								// is logged and does not block the login.
								if(myString != null && !myString.equals("0") && myString2 != null && !myString2.equals("0")){
									try{
										ContentValues accountArgs = new ContentValues();
										accountArgs.put("AccountID", myString);
										accountArgs.put("AccountID_ISA", myString2);
										getContentResolver().update(Uri.parse("content://" + getPackageName() + ".library.db/update_swings_accounts"), accountArgs, null, null);
									}
									catch(Exception e){
										e.printStackTrace();
									}
								}
								wtd = 2;
							}
						} else {
							// No account id came back. If the server says either account exists,
							// the password is presumed wrong (3); otherwise the user is unknown
							// (0).
							if (V1GA_Exists.equals("True") || ISA_Exists.equals("True"))
								wtd = 3;
							else
								wtd = 0;
						}
					}
					else{
						// The request finished, but the connection is gone now, so the result is
						// treated as a network failure.
						Log.d("V1", "login - has internet connection failed");
						wtd = 1;
					}
				}
			}
			return null;
		}

		protected void onPostExecute(final String result) {
			// Everything here depends on the progress dialog still showing. If it was dismissed
			// elsewhere, the outcome is dropped.
			if (dialog != null && dialog.isShowing()) {
				try{dialog.dismiss();}catch(Exception e){}
				if (wtd == 0) {
					Dialog about = new AlertDialog.Builder(V1GALogin.this).setTitle(R.string.error)
							.setPositiveButton(R.string.ok, null)
							.setNegativeButton(R.string.join, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Both dialogs reuse the existing join and forgot-password
									// click handlers by pressing those views.
									TextView join = (TextView) findViewById(R.id.join_button);
									try{join.performClick();}catch(Exception e){}
								}
							})
							.setMessage(R.string.Login13).create();
					if (timeout == 0)
						try{about.show();}catch(Exception e){}
				} else if (wtd == 1) {
					Log.d("V1", "login - wtd == 1");
					Dialog net_error = new AlertDialog.Builder(V1GALogin.this).setTitle(R.string.error)
		                     .setPositiveButton(R.string.ok, null)
		                     .setMessage(R.string.network_reconnect).create();
					try{if(!isFinishing()) net_error.show();}catch(Exception e){}
				} else if (wtd == 3) {
					Dialog net_error = new AlertDialog.Builder(V1GALogin.this).setTitle(R.string.error)
						.setPositiveButton(R.string.ok, null)
						.setNegativeButton(R.string.Login1, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								TextView forgot = (TextView) findViewById(R.id.forgot_PW);
								forgot.performClick();								
							}
						})
						.setMessage(R.string.Login12).create();
					try{if(!isFinishing()) net_error.show();}catch(Exception e){}
				} else {
					// Reached for wtd 2. lockerChanged is always set after a login. Pro builds
					// must choose an academy next, while other builds register with Intercom and,
					// when opened from the dashboard, return there before finishing.
					editor.putBoolean("lockerChanged", true);
					editor.commit();
					Boolean paidFlag = app_preferences.getBoolean("PaidFlag", false);
					String caller = getIntent().getStringExtra("caller");
					if(Utils.isProApp(V1GALogin.this)){
						try{new BuildAcademyCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[] {});}catch(Exception e){}
					}
					else{
						addToIntercom();
						if(getFromDash()){
							Intent intent = new Intent(V1GALogin.this, Dashboard.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
							Intent intenty = new Intent("kill");
							intenty.setType("text/plain");
							sendBroadcast(intenty);
							V1GALogin.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
						V1GALogin.this.finish();
					}
				}
			}
		}
	}

	/**
	 * Sends the address as a GET query and reads the whole reply. A reply of "NotSent", or an
	 * empty string (also the result of any exception), shows the Login2 message; any other reply
	 * shows Login11.
	 */
	private class ForgotPassword extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... strings) {
			String theString = "";

			try {
				URL url = new URL("https://secure.v1golfacademy.com/android/password.asp?ForgotEmail=" + URLEncoder.encode(usernameEditText.getText().toString(), "utf-8"));
				Log.d("V1", "https://secure.v1golfacademy.com/android/password.asp?ForgotEmail=" + usernameEditText.getText());
				URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(3000);
				ucon.setReadTimeout(30000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				// The buffer starts at 50 bytes and grows as each byte read is appended. The bytes
				// are then decoded with the platform's default charset.
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1)
					baf.append((byte) current);
				theString = new String(baf.toByteArray());
				Log.d("V1", "theString=" + theString);

				bis.close();
				is.close();

			} catch (Exception e) {
				e.printStackTrace();
			}
			return theString;
		}

		@Override
		protected void onPostExecute(final String result) {
			if (result.equals("NotSent") || result.equals(""))
				Toast.makeText(getApplicationContext(), getString(R.string.Login2), Toast.LENGTH_SHORT).show();
			else
				Toast.makeText(getApplicationContext(), getString(R.string.Login11), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The arguments are positional: account, Facebook id, gender, timezone, locale. They are
	 * joined into the query unencoded. Opening the input stream is what sends the request; the
	 * reply and any error are ignored.
	 */
	private class AddFacebookInfo extends AsyncTask<String, Integer, Long> {
		@Override
		protected Long doInBackground(String... strings) {
			try {
				URL url = new URL("https://secure.v1golfacademy.com/android/facebook_add.asp?mos=0&aid=" + strings[0] + "&fb_id=" + strings[1] 
						+"&fb_gender=" + strings[2] +"&fb_timezone=" + strings[3] + "&fb_locale=" + strings[4]);
				URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(3000);
                ucon.setReadTimeout(30000);
                InputStream is = ucon.getInputStream();
                is.close();
			} catch (Exception e) {}
			return null;
		}

		@Override
		protected void onPostExecute(final Long result) {}
	}

	public class BuildAcademyCursor extends AsyncTask<URL, Integer, Long> {
		ProgressDialog instdialog2;

		@Override
		protected void onPreExecute() {
			instdialog2 = new ProgressDialog(V1GALogin.this);
			instdialog2.setMessage(getString(R.string.Upload1));
			instdialog2.setCanceledOnTouchOutside(false);
			// Cancelling the academy load also finishes this screen, so the user leaves the login
			// flow.
			instdialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface arg0) {
					Toast.makeText(getApplicationContext(), getString(R.string.load_cancel), Toast.LENGTH_SHORT).show();
					instdialog2.dismiss();
					removeDialog(0);
					cancel(true);
					finish();
				}
			});
			try{instdialog2.show();}catch(Exception e){}
		}

		@Override
		protected Long doInBackground(URL... urls) {
			// The _id column is first because cursor-based adapters require it, and each row's _id
			// is its zero-based insertion index.
			String[] CURSOR_COLUMNS = { "_id", "AcademyID", "AcademyName", "AcademySport", "AcademyYouTube", "AcademyFacebook", "AcademyTwitter", "AcademyMobile"};
	        int i = 0;
			// Both collections are cleared before each run so a repeated load does not duplicate
			// rows.
			myAcademies_List.clear();
			myAcademies = new MatrixCursor(CURSOR_COLUMNS);
			try {
				// Academies are requested for the ISA id that LogMeIn stored in Login_String2.
				URL url = new URL("https://secure.v1golfacademy.com/android/instructor_academies.asp?AccountID=" + Login_String2);
				Log.d("V1", url.toString());
				URLConnection ucon = url.openConnection();
	            ucon.setConnectTimeout(3000);
	            ucon.setReadTimeout(15000);

				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis, "UTF-8"), 8192);

				String strLine;
				// Lines of "0" and lines whose first field is "RVPA" are skipped. Other lines need
				// seven "="-separated fields, for example "12=Club=Golf=y=f=t=m" becomes row
				// {0,"12","Club",...} and list entry "Club". split drops trailing empty fields, so
				// fewer than seven parts throw, leaving the rows read so far and a toast.
				while ((strLine = br.readLine()) != null){
					if(!strLine.equals("0")){
						Log.d("V1", strLine);
						String[] splitArray = strLine.split("=");
						if(!splitArray[0].equals("RVPA")){
							Object[] rowObject = new Object[] {i, splitArray[0], splitArray[1], splitArray[2], splitArray[3], splitArray[4], splitArray[5], splitArray[6]};
				            i++;
				            myAcademies.addRow(rowObject);
				            myAcademies_List.add(splitArray[1]);
						}
					}
				}

				br.close();
				bis.close();
				is.close();
			} catch (SocketTimeoutException e) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Upload14), Toast.LENGTH_LONG).show();
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), getString(R.string.Upload14), Toast.LENGTH_LONG).show();
					}
				});
			}
			return null;
		}

		@Override
		protected void onPostExecute(final Long result) {
			if (instdialog2 != null && instdialog2.isShowing()) {
				try{instdialog2.dismiss();}catch(Exception e){}
				// With no academies, the package's logout action starts at once. The error
				// dialog's OK then returns to the dashboard when opened from it, or finishes this
				// screen.
				if(myAcademies.getCount() == 0){
					Intent intenty = new Intent().setAction(getPackageName() + ".V1GALogout");
					startActivity(intenty);
					Dialog net_error = new AlertDialog.Builder(V1GALogin.this).setTitle(R.string.error)
	                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
	                	public void onClick(DialogInterface dialog, int which) {
	                		dialog.dismiss();
	                		if(getFromDash()){
								Intent intent = new Intent(V1GALogin.this, Dashboard.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
								Intent intenty = new Intent("kill");
								intenty.setType("text/plain");
								sendBroadcast(intenty);
							}
							else
								finish();
	                		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
						}
	                })
					.setMessage(R.string.v1proLoginError).create();
					try{if(!isFinishing()) net_error.show();}catch(Exception e){}
				}
				else{
					// The picker cannot be dismissed by back or touch, so only Cancel or a choice
					// leaves it. Cancel logs out, using request code 1 when opened from the
					// dashboard so onActivityResult routes there.
					AlertDialog.Builder builder = new AlertDialog.Builder(V1GALogin.this);
		    		builder.setTitle(getString(R.string.Upload2));
		    		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    			public void onClick(DialogInterface dialog, int id) {
		    				dialog.cancel();
		    				Intent intenty = new Intent().setAction(getPackageName() + ".V1GALogout");
				    		if(getFromDash())
				    			startActivityForResult(intenty, 1);
				    		else{
				    			startActivity(intenty);
				    			finish();
				    		}
					    	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		    			}
		    		});
					builder.setCancelable(false);
					// The item array gives the dialog its list. After create, the adapter is
					// replaced by MyListAdaptor so the fast-scroll letters work, while positions
					// still match the cursor rows.
					CharSequence[] array = myAcademies_List.toArray(new CharSequence[myAcademies_List.size()]);
					builder.setItems(array, new DialogInterface.OnClickListener() {
						// The cursor is moved to the tapped row, and runProAppCheck gets that
						// academy id and the ISA id. [0]False with [1]True gives the locked
						// dialog; [0]False, [1]False, [2]True gives the unlocked dialog; every
						// other outcome, including a null array, a null element or an exception,
						// authorizes.
						public void onClick(DialogInterface dialog, int item) {
							String[] authorizedCheck = null;
							try{
								myAcademies.moveToPosition(item);
								Log.d("V1", "academyID = " + myAcademies.getString(1));
								authorizedCheck = application.runProAppCheck(myAcademies.getString(1), Login_String2);
							} catch (Exception e){e.printStackTrace();}
							if(authorizedCheck != null && authorizedCheck[0] != null && authorizedCheck[1] != null && authorizedCheck[2] != null){
								if(authorizedCheck[0].equals("False") && authorizedCheck[1].equals("True"))
									proAppDialog(true, dialog, item);
								else if(authorizedCheck[0].equals("False") && authorizedCheck[1].equals("False") && authorizedCheck[2].equals("True"))
									proAppDialog(false, dialog, item);
								else if(authorizedCheck[0].equals("False") && authorizedCheck[1].equals("False") && authorizedCheck[2].equals("False"))
									authorizeUser(dialog);
								else
									authorizeUser(dialog);
							}
							else
								authorizeUser(dialog);
						}
					});

					alert = builder.create();
					try{
						MyListAdaptor academyHelper = new MyListAdaptor(getApplicationContext(), myAcademies_List);
						alert.getListView().setAdapter(academyHelper);
						if(Build.VERSION.SDK_INT >= 11)
							alert.getListView().setFastScrollAlwaysVisible(false);
						if(!isFinishing()) alert.show();
					}catch(Exception e){}
				}
			}
		}

		/**
		 * Logs a Flurry event first. When locked, the logout action starts immediately, and OK
		 * returns to the dashboard or finishes. When not locked, OK continues into authorizeUser
		 * with the picker dialog.
		 */
		private void proAppDialog(final boolean lockFlag, final DialogInterface dialog, final int item) {
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("Page", "LogIn");
    		FlurryAgent.onEvent("Pro App Dialog", parameters);
			if(lockFlag){
				Intent intenty = new Intent().setAction(getPackageName() + ".V1GALogout");
				startActivity(intenty);
			}
			
			AlertDialog.Builder derka = new AlertDialog.Builder(V1GALogin.this).setTitle(R.string.error)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                	public void onClick(DialogInterface dialog, int which) {
                		if(lockFlag){
                    		dialog.dismiss();
                    		if(getFromDash()){
								Intent intent = new Intent(V1GALogin.this, Dashboard.class);
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
								startActivity(intent);
	                			Intent intenty = new Intent("kill");
	            		        intenty.setType("text/plain");
	            		        sendBroadcast(intenty);
							}
							else
								finish();
                		}
                		else
                			authorizeUser(dialog);
                		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					}
                })
				.setNegativeButton(R.string.send_email2, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {}
				});
			if(lockFlag)
				derka.setMessage(R.string.v1pro_locked_down);
			else
				derka.setMessage(R.string.v1pro_not_locked_down);
			AlertDialog net_error = derka.create();
			try{
				if(!isFinishing()){
					net_error.show();
					// The negative button's listener is replaced after show(), so pressing it
					// opens an email to sales without dismissing the dialog. The empty builder
					// listener is what makes the button exist.
					net_error.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
		                  	Intent emailIntent = new Intent();
		          	        emailIntent.setAction(Intent.ACTION_SENDTO); // Action for sending email
		          	        emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		          	        emailIntent.setData(Uri.parse("mailto:" + getString(R.string.sales_sendto)));
		          	        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.v1pro_email_subject));
		          	        try{startActivity(emailIntent);}catch(Exception e){}
						}
					});
				}
			}catch(Exception e){}
		}
		
		/**
		 * Reads columns 1 and 4 to 7 from the cursor's current row, so the item click must have
		 * moved it first. Pro builds report the academy to Intercom, save its links, and rebuild
		 * the library. Every path then broadcasts "kill", opens the locker screen, and finishes.
		 */
		private void authorizeUser(DialogInterface dialog) {
			dialog.dismiss();
			if(Utils.isProApp(V1GALogin.this)){
				addToIntercom();
				UserAttributes userAttributes = new UserAttributes.Builder().withCustomAttribute("academy_id", myAcademies.getString(1)).build();
				Intercom.client().updateUser(userAttributes);
				Map<String, Object> eventData = new HashMap<>();
				eventData.put("user_id", Login_String2);
				eventData.put("academy_id", myAcademies.getString(1));
				Intercom.client().logEvent("android_login", eventData);

				editor.putString("V1Pro_AcademyID", myAcademies.getString(1));
				editor.putString("V1Pro_AcademyYouTube", myAcademies.getString(4));
				editor.putString("V1Pro_AcademyFacebook", myAcademies.getString(5));
				editor.putString("V1Pro_AcademyTwitter", myAcademies.getString(6));
				editor.putString("V1Pro_AcademyMobile", myAcademies.getString(7));
				editor.putBoolean("lesson_v1_logo", true);
				editor.commit();
				application.buildLibrary();
			}
			Intent intenty = new Intent("kill");
            intenty.setType("text/plain");
            sendBroadcast(intenty);
			Intent h = new Intent(V1GALogin.this, LockerActivity.class);
			h.putExtra("fromDash", true);
			startActivity(h);
			setFromDash(false);
			finish();
			V1GALogin.this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}

		/**
		 * Builds fast-scroll sections from each name's uppercased first letter. put overwrites, so
		 * a letter maps to its last position: "Apple","alpha","Bravo" gives A→1 and B→2, with
		 * sections sorted as ["A","B"]. An empty name makes substring throw, which the try around
		 * its creation catches, so the list is not shown.
		 */
		class MyListAdaptor extends ArrayAdapter<String> implements SectionIndexer {
			HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
			String[] sections;

			public MyListAdaptor(Context context, LinkedList<String> items) {
				super(context, R.layout.list_item, items);
				int size = items.size();
				for (int x = 0; x < size; x++) {
					String ch = items.get(x).substring(0, 1);
					ch = ch.toUpperCase();
					alphaIndexer.put(ch, x);
				}
				Set<String> sectionLetters = alphaIndexer.keySet();
				ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
				Collections.sort(sectionList);
				sections = new String[sectionList.size()];
				sectionList.toArray(sections);
			}

			@Override
			public int getPositionForSection(int section) {
				return alphaIndexer.get(sections[section]);
			}
			@Override
			public int getSectionForPosition(int position) {return 0;}
			@Override
			public Object[] getSections() {return sections;}
		}
	}
	
	/**
	 * In-app billing helper, disposed and cleared in onDestroy.
	 */
	IabHelper mHelper;
	/**
	 * A failed query stores nothing. For each product id the application lists that has details,
	 * the store row is updated with description, price and title; PurchasedFlag is written as 1
	 * only when a purchase exists and is otherwise left as stored.
	 */
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			if (result.isFailure()) {
				return;
			}
			
			// store the product details for every known product
			for(String thisProduct : application.googlePlayIDs){
				SkuDetails tester = inventory.getSkuDetails(thisProduct);
				if(tester != null){
					ContentValues args = new ContentValues();
					if(inventory.getPurchase(thisProduct) != null)
						args.put("PurchasedFlag", 1);
					args.put("Description", tester.getDescription());
					args.put("Price", tester.getPrice());
					args.put("Title", tester.getTitle());
					getContentResolver().update(Uri.parse("content://" + getPackageName() + ".library.db/update_store_productid/" + thisProduct), args, null, null);
				}
			}
		}
	};
}
