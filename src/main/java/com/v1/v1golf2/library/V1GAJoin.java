/*
 * Runs the account sign-up form. It collects name, gender, birth year, email and password, checks
 * them when the create button is clicked, and sends them to a server in a background task. At
 * start, an optional Facebook prompt can fill the name and email fields from a Graph "me" request.
 * The click handler copies the field values into the s* fields, and JoinAcademy reads them on a
 * worker thread. The task writes the server's reply codes into myString and myString2, which
 * onPostExecute turns into an error dialog or, on success, saved credentials, result 1 and
 * finish().
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Pattern;

public class V1GAJoin extends BaseActivity {

    /**
     * Created in onCreate before any other lifecycle callback runs, then passed each lifecycle
     * event and onActivityResult so the Facebook session stays in step with this activity.
     */
    private UiLifecycleHelper uiHelper;

    private V1GolfLib application;

	String Login_String = "";
	ProgressDialog myProgressDialog;
    Dialog about;
    /**
     * Holds the value of the response line "V1GA_Account=...", or "-4" when the request throws
     * anything other than a timeout. It is never reset between clicks, so a later attempt whose
     * response lacks that line keeps the earlier value.
     */
    String myString = "";
    /**
     * Value of the response line "ISA_Account=..."; it is read only in the case where both codes
     * equal "-1".
     */
    String myString2 = "";
    String currentVersion = "0.0";
    String currentHTML = "";

    /**
     * Snapshot of the form taken on each create click; JoinAcademy reads these fields instead of
     * the views, so they must be filled before the task starts.
     */
    String sEmail = "";
    String sPassword = "";
    String sConfirmPassword = "";
    String sFirstName = "";
    String sLastName = "";
    String sBirthYear = "";

    @Override
    public void onCreate(Bundle icicle) {

    	// The theme only takes effect if it is set before super.onCreate inflates anything;
    	// packages listed in Consts.appsWithCutomTheme keep their own theme.
    	if (android.os.Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(getPackageName())) {
    		setTheme(android.R.style.Theme_Holo);
    	}

        super.onCreate(icicle);

	    application = (V1GolfLib) this.getApplication();
        // A null status callback means session changes are not observed here; getFBInfo checks the
        // active session only when it is called.
        uiHelper = new UiLifecycleHelper(this, null);
        uiHelper.onCreate(icicle);
		
		setContentView(R.layout.join);
		
		TextView myTitle = (TextView) findViewById(R.id.title_text);
		// No title on ICS
		if (android.os.Build.VERSION.SDK_INT >= 11) {
			// On API 11 and up, the in-layout title bar is hidden and the title text plus
			// separator plus join string goes to the action bar; older versions put the same text
			// into the layout's title view.
			View top_view = findViewById(R.id.top_menu);
			top_view.setVisibility(View.GONE);
			
			ActionBar actionBar = getActionBar();
			
			if (actionBar != null) {
				actionBar.setTitle(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.join));
			}
		}
		else {
	        myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.join));
		}

		TextView myTextView = new TextView(this);
		myTextView = (TextView) findViewById(R.id.tac_check2);
        FlurryAgent.onPageView();
		// Regex for "terms and conditions"
		Pattern wikiWordMatcher = Pattern.compile("\\b[t]+[e]+[r]+[m]+[s]+[ ]+[a]+[n]+[d]+[ ]+[c]+[o]+[n]+[d]+[i]+[t]+[i]+[o]+[n]+[s]\\b");
		String wikiViewURL = "http://www.academy.example/terms.asp#";		
		// Linkify appends each match to the given base URL, so the words "terms and conditions" in
		// the label become one link to that address followed by the matched text.
		Linkify.addLinks(myTextView, wikiWordMatcher, wikiViewURL);

		Spinner spinner = (Spinner) findViewById(R.id.gender_box);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		        this, R.array.gender_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The join task sends the selected position rather than the label, so the first gender
		// entry is sent as 0.
		spinner.setAdapter(adapter);
		
		Button create = (Button) findViewById(R.id.create_button);
	    // getUsername reads this same preferences object, so it has to be assigned here, during
	    // creation.
	    app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		// ON CREATE BUTTON CLICK
		create.setOnClickListener(new View.OnClickListener() {
			public void onClick(View viewParam) {
				Boolean bTerms;
				
				EditText first_name_text = (EditText) findViewById(R.id.fn_box);
				EditText last_name_text = (EditText) findViewById(R.id.ln_box);
				Spinner gender_spinner = (Spinner) findViewById(R.id.gender_box);
				EditText birthyear_text = (EditText) findViewById(R.id.birthyear_box);
				EditText email_text = (EditText) findViewById(R.id.txt_username);
				EditText pass_text = (EditText) findViewById(R.id.txt_pw);
				EditText pass_confirm_text = (EditText) findViewById(R.id.txt_conpw);
				CheckBox terms_check = (CheckBox) findViewById(R.id.tac_check);

		        // Closes the soft keyboard before any validation dialog or progress dialog
		        // appears.
		        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(first_name_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(last_name_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(gender_spinner.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(birthyear_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(email_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(pass_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(pass_confirm_text.getWindowToken(), 0);
		        imm.hideSoftInputFromWindow(terms_check.getWindowToken(), 0);
		        
		        sFirstName = first_name_text.getText().toString();
		        sLastName = last_name_text.getText().toString();
		        sBirthYear = birthyear_text.getText().toString();
		        sEmail = email_text.getText().toString();
		        sPassword = pass_text.getText().toString();
		        sConfirmPassword = pass_confirm_text.getText().toString();
		        bTerms = terms_check.isChecked();

		        // Checks run in a fixed order: any empty field, then unchecked terms, then a
		        // password mismatch, then the email shape. Only the first check that fails shows a
		        // dialog, so an empty last name together with mismatched passwords reports only
		        // Join0.
		        if (sEmail.equals("") || sPassword.equals("") || sConfirmPassword.equals("") || sFirstName.equals("") ||
		        		sLastName.equals("") || sBirthYear.equals("")) {
			        Dialog terms = new AlertDialog.Builder(V1GAJoin.this)
									.setTitle(getString(R.string.error)) 
							        .setPositiveButton(getString(R.string.ok), null) 
							        .setMessage(getString(R.string.Join0))
							        .create();
			        try {
			        	terms.show();
			        }
			        catch(Exception e) {
			        	
			        }
			        TextView fn = (TextView)findViewById(R.id.fn);
			        TextView ln = (TextView)findViewById(R.id.ln);					        			        
			        TextView birthyear = (TextView)findViewById(R.id.birthyear);			        			        
			        TextView username_text = (TextView)findViewById(R.id.username_text);
			        TextView pw_text = (TextView)findViewById(R.id.pw_text);
			        TextView conpw_text = (TextView)findViewById(R.id.conpw_text);
			        // Labels are handled from confirm password up to first name, so the last
			        // requestFocus call lands on the topmost empty field. For example, if both
			        // names are empty, focus ends on the first-name label.
			        if (sConfirmPassword.equals("")) {
			        	conpw_text.setTextColor(Color.RED);
			        	conpw_text.setVisibility(View.VISIBLE);
			        	conpw_text.requestFocus();
			        }
			        else {
			        	conpw_text.setTextColor(Color.WHITE);
			        	conpw_text.setVisibility(View.GONE);
			        }
			        if (sPassword.equals("")) {
			        	pw_text.setTextColor(Color.RED);
			        	pw_text.setVisibility(View.VISIBLE);
			        	pw_text.requestFocus();
			        }
			        else {
			        	pw_text.setTextColor(Color.WHITE);
			        	pw_text.setVisibility(View.GONE);
			        }
			        if (sEmail.equals("")) {
			        	username_text.setTextColor(Color.RED);
			        	username_text.setVisibility(View.VISIBLE);
			        	username_text.requestFocus();
			        }
			        else {
			        	username_text.setTextColor(Color.WHITE);
			        	username_text.setVisibility(View.GONE);
			        }
			        // Unlike the other labels, the birth-year label only changes colour; its
			        // visibility is left alone.
			        if (sBirthYear.equals("")) {
			        	birthyear.setTextColor(Color.RED);
			        	birthyear.requestFocus();
			        }
			        else {
			        	birthyear.setTextColor(Color.WHITE);
			        }
			        if (sLastName.equals("")) {
			        	ln.setTextColor(Color.RED);
			        	ln.setVisibility(View.VISIBLE);
			        	ln.requestFocus();
			        }
			        else {
			        	ln.setTextColor(Color.WHITE);
			        	ln.setVisibility(View.GONE);
			        }
			        if (sFirstName.equals("")) {
			        	fn.setTextColor(Color.RED);
			        	fn.setVisibility(View.VISIBLE);
			        	fn.requestFocus();
			        }
			        else {
			        	fn.setTextColor(Color.WHITE);
			        	fn.setVisibility(View.GONE);
			        }
		        }
		        else if (!bTerms) {
			        Dialog terms = new AlertDialog.Builder(V1GAJoin.this)
									.setTitle(getString(R.string.error)) 
							        .setPositiveButton(getString(R.string.ok), null) 
							        .setMessage(getString(R.string.Join1))
							        .create();
			        try {
			        	terms.show();
			        }
			        catch(Exception e) {
			        	
			        }
		        }
		        else if (!sPassword.equals(sConfirmPassword)) {
			        Dialog terms = new AlertDialog.Builder(V1GAJoin.this)
							        .setTitle(getString(R.string.error))
							        .setPositiveButton(getString(R.string.ok), null) 
							        .setMessage(getString(R.string.Join2))
							        .create();
			        try {
			        	terms.show();
			        }
			        catch(Exception e) {
			        	
			        }
		        }
		        else if (sEmail.contains("@") && sEmail.contains(".")) {
	        		// Without connectivity the task is never created, and the user gets the
	        		// reconnect dialog instead.
	        		if (hasActiveInternetConnection(V1GAJoin.this)) {
	        			try {
	        				// A new JoinAcademy is built for each click because an AsyncTask
	        				// instance can run only once. The non-cancelable progress dialog from
	        				// onPreExecute blocks further clicks while it runs.
	        				new JoinAcademy().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	        			}
	        			catch (Exception e) {
	        				
	        			}
	            	}
	            	else {
	            		Log.d("V1", "join - has internet connection failed");
	            		Dialog about = new AlertDialog.Builder(V1GAJoin.this)
			    		.setTitle(getString(R.string.error)) 
			            .setPositiveButton(getString(R.string.ok), null) 
			            .setMessage(getString(R.string.network_reconnect))
			            .create();
	            		try {
	            			about.show();
	            		}
	            		catch(Exception e) {
	
	            		}
	            	}
		        }
		        else {
			        Dialog terms = new AlertDialog.Builder(V1GAJoin.this)
	                				.setTitle(getString(R.string.error)) 
							        .setPositiveButton(getString(R.string.ok), null) 
							        .setMessage(getString(R.string.Join6))
							        .create();
			        try {
			        	terms.show();
			        }
			        catch(Exception e) {
			        	
			        }
		        }
			}
		});
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
				);
		
		// The Facebook offer is shown only when getNonMarketCode() is not 1. It cannot be
		// cancelled, so the user must answer yes or no.
		if (application.getNonMarketCode() != 1) {
			AlertDialog terms = new AlertDialog.Builder(this)
			.setCancelable(false)
			.setMessage(getString(R.string.join_facebook))
		    .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int which) {
		        		// With a live Facebook login the profile is fetched right away. Otherwise
		        		// FacebookConnect3 is started with request code 0, and onActivityResult
		        		// continues the fetch.
		        		if (application.isFacebookLoggedIn()) {
		        			getFBInfo();
		        		}
		        		else {
		    	            Intent ix = new Intent(V1GAJoin.this, FacebookConnect3.class);
		    	            startActivityForResult(ix, 0);
		        		}
		           }
		       })
		    .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int which) {
		                dialog.cancel();
		           }
		       }).create();  
			try {
				terms.show();
			}
			catch(Exception e) {
				
			}
		}
    }
    
	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result goes to the Facebook helper first so its session can finish any login flow
		// before this method checks the login state.
		uiHelper.onActivityResult(requestCode, resultCode, data);
		
		switch (requestCode) {
			case 0:
				switch (resultCode) {
					// Only a RESULT_CANCELED return from request 0 triggers the fetch, and only if
					// a login is active by then; any other result code is ignored.
					case RESULT_CANCELED:
						if (application.isFacebookLoggedIn()) {
							getFBInfo();
						}
						break;
				}
				break;
			
			default:
				break;
		}	
	}
	
	public String getUsername() {
		// Returns null when no "userAccount" value has been saved.
		return app_preferences.getString("userAccount", null);
	}
    
    public void getFBInfo() {
	    // The dialog stays up until the Graph callback dismisses it. Each call creates a new
	    // dialog and replaces the field.
	    myProgressDialog = new ProgressDialog(this);
	    myProgressDialog.setMessage(getString(R.string.loading));
	    myProgressDialog.setIndeterminate(true);
	    myProgressDialog.setCancelable(false);
	    myProgressDialog.show();
		getFacebookMeInfo();    	
    }	
	
	private void getFacebookMeInfo() {
        Session session = Session.getActiveSession();
        Request.Callback callback = new Request.Callback() {
            public void onCompleted(Response response) {
        		// Dismissing comes first so the dialog closes on every outcome, including a null
        		// response or a profile with no id.
        		if (myProgressDialog != null && myProgressDialog.isShowing()) {
        			myProgressDialog.dismiss();
        		}	    
                if (response != null) {
                	GraphObject graphObject = response.getGraphObject();
                	if (graphObject != null) {
						// A graph object without "id" counts as a failed lookup, and the form is
						// left unchanged.
						if (graphObject.getProperty("id") != null) {
							final String fb_first_name = (String) graphObject.getProperty("first_name");
				            
							final String fb_last_name = (String) graphObject.getProperty("last_name");
				            
							final String fb_gender = (String) graphObject.getProperty("gender");
				            
							final String fb_email = (String) graphObject.getProperty("email");
				            
				    		// The callback may not run on the UI thread, so the fields are filled
				    		// through runOnUiThread; any missing property arrives as null.
				    		runOnUiThread(new Runnable() {
				                public void run() {
				    	            EditText first_name_text = (EditText) findViewById(R.id.fn_box);
				    	            EditText last_name_text = (EditText) findViewById(R.id.ln_box);
				    	            Spinner gender_spinner = (Spinner) findViewById(R.id.gender_box);
				    	            EditText email_text = (EditText) findViewById(R.id.txt_username);
				    	            
				    	            first_name_text.setText(fb_first_name);
				    	            last_name_text.setText(fb_last_name);
				    	            email_text.setText(fb_email);
				                }
				    		});
							
						}
                	}
                }
            }
        };
 
        // GET request for the "me" path on the active session; the task fires the callback above
        // when it completes.
        Request request = new Request(session, "me", null, HttpMethod.GET, callback);
 
        RequestAsyncTask task = new RequestAsyncTask(request);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
      
    }	  

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session is opened in onStart and closed in onStop, so it covers the time the
        // screen is visible.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
    
    @Override
    public void onStop() {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }
    
    @Override
    public boolean onSearchRequested() {
    	// Returning false stops the search UI from opening over the form.
    	return false;
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig)
    {
    	// Refresh the menu on API 11 and above
        super.onConfigurationChanged(newConfig);
        if (android.os.Build.VERSION.SDK_INT >= 11) {
        	// The action-bar menu exists only on API 11 and up, so only those versions rebuild it
        	// after a configuration change.
        	fixMenu();
        }
    }
    
    /**
     * Sends the sign-up request off the UI thread. It reports through the outer myString and
     * myString2 fields rather than a return value, since doInBackground always returns null.
     */
    private class JoinAcademy extends AsyncTask<String, Void, String> {

		/**
		 * Built when the task is constructed, which happens on the UI thread in the click handler.
		 */
		private final ProgressDialog bg_dialog = new ProgressDialog(
				V1GAJoin.this);

		// can use UI thread here
		@Override
		protected void onPreExecute() {
			bg_dialog.setMessage(getString(R.string.Join7));
			bg_dialog.setCancelable(false);
			try {
				bg_dialog.show();
			}
			catch (Exception e) {
				
			}
		}

		@Override
		protected String doInBackground(final String... args) {
			Spinner gender_spinner;
			gender_spinner = (Spinner) findViewById(R.id.gender_box);
									        										        
	        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(gender_spinner.getWindowToken(), 0);
	        
	        // Zero-based position in gender_array, sent as Gender.
	        int sGender = gender_spinner.getSelectedItemPosition();
	        try {
	           	// Passwords and email are trimmed and encoded as UTF-8. The names use the
	           	// one-argument encode, which uses the platform default charset, and the birth year
	           	// is appended trimmed but not encoded.
	           	String encodedPassword = URLEncoder.encode(sPassword.trim(), "utf-8");
	           	String encodedConfirmPassword = URLEncoder.encode(sConfirmPassword.trim(), "utf-8");
	           	String encodedEmail = URLEncoder.encode(sEmail.trim(), "utf-8");
	            final URL myURL = new URL(
	            		"https://secure.academy.example/android/new_member_app.asp?Email="
	            	            	        + encodedEmail + "&FirstName=" + URLEncoder.encode(sFirstName.trim()) + "&LastName=" + URLEncoder.encode(sLastName.trim()) + "&Gender="
	            	            	        + sGender + "&BirthYear=" + sBirthYear.trim()
	            	            	        + "&AlwaysUseDefault=false&ProCode=1111");

	            final URLConnection ucon = myURL.openConnection();
	            // Connect and read each have a 15-second limit; exceeding either one raises
	            // SocketTimeoutException.
	            ucon.setConnectTimeout(15000);
	            ucon.setReadTimeout(15000);
	            // The passwords go in the posted form, not in the logged address.
	            ucon.setDoOutput(true);
	            ucon.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	            // The form body must be written and closed before getInputStream, because
	            // requesting the response ends the request body.
	            final OutputStream os = ucon.getOutputStream();
	            os.write(("Password=" + encodedPassword + "&ConfirmPW=" + encodedConfirmPassword).getBytes("utf-8"));
	            os.close();
				final InputStream is = ucon.getInputStream();
				try {
				final BufferedInputStream bis = new BufferedInputStream(is);
				final BufferedReader br = new BufferedReader(
						new InputStreamReader(bis));
				String strLine = null;
				
		    	// Each line is split on "=", so "V1GA_Account=123" sets myString to "123". A key
		    	// with an empty value, such as "V1GA_Account=", splits to one element; reading
		    	// index 1 then throws, and the general catch sets "-4". When a key repeats, the
		    	// later line wins.
		    	while ((strLine = br.readLine()) != null) {
		    		final String[] splitArray = strLine.split("=");
		    		if (splitArray[0].equals("V1GA_Account")) {
		    			myString = splitArray[1];	
		    		}
		    		else if (splitArray[0].equals("ISA_Account")) {
		    			myString2 = splitArray[1];
		    		}
		    	}				
				
				br.close();
				bis.close();
				} finally {
				// The raw stream is closed even when reading or parsing throws.
				is.close();
				}
	        }
	        catch (final SocketTimeoutException e) {
	        	// The dialog is posted straight to the UI thread and myString is left as it was.
	        	// onPostExecute still runs afterwards and branches on that value; on a first
	        	// attempt it is "", so its final branch also shows the reconnect dialog.
	        	runOnUiThread(new Runnable() {
	                public void run() {
						Dialog net_error = new AlertDialog.Builder(V1GAJoin.this)
						.setTitle(getString(R.string.error))
				        .setPositiveButton(getString(R.string.ok), null) 
				        .setMessage(getString(R.string.Join3))
				        .create();
						try {
							if (!isFinishing()) {
								net_error.show();
							}
						}
						catch(Exception e) {
							
						}
	                }
	        	});
	        }
	        catch (final Exception e) {
	        	// Any other failure, such as an I/O error or a missing value after "=", is
	        	// reported as "-4", which onPostExecute shows as Join8.
	        	myString = "-4";
	            e.printStackTrace();
	        }
	        
			return null;
		}

		// can use UI thread here
		@Override
		protected void onPostExecute(final String result) {
			if (bg_dialog != null && bg_dialog.isShowing()) {
				try {
					bg_dialog.dismiss();
				}
				catch (Exception e) {
					
				}
			}
			
			// When both codes are "-1", the Join4 dialog appears and the email label turns red
			// with focus moved to the email field.
			if (myString.equals("-1") && myString2.equals("-1")) {
		        Dialog about = new AlertDialog.Builder(V1GAJoin.this)
								.setTitle(getString(R.string.error)) 
						        .setPositiveButton(getString(R.string.ok), null) 
						        .setMessage(getString(R.string.Join4))
						        .create();
		        try {
		        	about.show();
		        }
		        catch(Exception e) {
		        	
		        }
		        TextView username_text = (TextView)findViewById(R.id.username_text);
		        username_text.setTextColor(Color.RED);
				EditText email_text = (EditText) findViewById(R.id.txt_username);
		        email_text.requestFocus();
			}
			else if (myString.equals("-2")) {
		        Dialog about = new AlertDialog.Builder(V1GAJoin.this)
								.setTitle(getString(R.string.error)) 
						        .setPositiveButton(getString(R.string.ok), null) 
						        .setMessage(getString(R.string.Join5))
						        .create();
		        try {
		        	about.show();
		        }
		        catch(Exception e) {
		        	
		        }
					
			}
			else if (myString.equals("-4")) {
		        Dialog about = new AlertDialog.Builder(V1GAJoin.this)
								.setTitle(getString(R.string.error)) 
						        .setPositiveButton(getString(R.string.ok), null) 
						        .setMessage(getString(R.string.Join8))
						        .create();
		        try {
		        	about.show();
		        }
		        catch(Exception e) {
		        	
		        }
			}
			else if (!myString.equals("") && !myString.contains("operation") && !myString.contains("Network") && !myString.contains("Host") && !myString.contains("Connection")) {
				Log.d("V1", "created");
				
				// Saves the email and password typed into the form under "emailAddress" and
				// "password"; commit writes them before the activity finishes.
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(V1GAJoin.this);
				SharedPreferences.Editor editor = app_preferences.edit();
				editor.putString("emailAddress", sEmail);
				editor.putString("password", sPassword);
				editor.commit();

	            // Result code 1 is what the launching activity receives when this screen closes
	            // after creating an account.
	            setResult(1);
		            
	            finish();
				// The toast uses the application context because this activity has already called
				// finish().
				Toast.makeText(getApplicationContext(), getString(R.string.account_created), Toast.LENGTH_SHORT).show();  
			}
			else {
				Log.d("V1", "join - error / myString=" + myString);
				Dialog net_error = new AlertDialog.Builder(V1GAJoin.this)
				.setTitle(getString(R.string.error))
		        .setPositiveButton(getString(R.string.ok), null) 
		        .setMessage(getString(R.string.network_reconnect))
		        .create();
				try {
					if (!isFinishing()) {
						net_error.show();
					}
				}
				catch(Exception e) {
					
				}
			}

		}

	}
    
}
