/*
 * Credit card entry screen. A form with a card-type spinner collects the name, number, expiry, ZIP
 * and CVV. The Create button checks for blanks, runs the number through Validator for the chosen
 * type, checks connectivity and then starts AddCard. AddCard sends the encoded details for the
 * current account in a background request while a non-cancelable progress dialog shows, then shows
 * a toast, sets result 1 and finishes. The form values live in the s-prefixed fields: the click
 * handler writes them on the UI thread before the task starts, and the task reads them from its
 * background thread.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

public class Billing extends BaseActivity {
    /**
     * Snapshot of the form taken on each Create click; AddCard reads these fields rather than the
     * views.
     */
    String sCardName = "", sCardNumber = "", sCardExpMonth = "", sCardExpYear = "", sCardZip = "", sCardCVV = "";
    /**
     * Holds the spinner position, where 0 means nothing chosen; the -1 start value is replaced on
     * the first click.
     */
    int sCardType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FlurryAgent.onPageView();

        setContentView(R.layout.credit_card);
        Spinner spinner = (Spinner) findViewById(R.id.card_type);
        // Create an ArrayAdapter using the string array and a default spinner layout
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.cc_card_type_array, android.R.layout.simple_spinner_item);
        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Apply the adapter to the spinner
        spinner.setAdapter(adapter);

        Button create = (Button)findViewById(R.id.create_button);
        create.setOnClickListener(new OnClickListener(){
            public void onClick(View viewParam){
                EditText cardNumber = (EditText)findViewById(R.id.card_number);
                EditText cardName = (EditText)findViewById(R.id.card_name);
                Spinner cardType = (Spinner)findViewById(R.id.card_type);
                EditText cardExpMonth = (EditText)findViewById(R.id.card_expire_month);
                EditText cardExpYear= (EditText)findViewById(R.id.card_expire_year);
                EditText cardZip = (EditText)findViewById(R.id.card_zip);
                EditText cardCVV = (EditText)findViewById(R.id.card_cvv);
                // Hide the keyboard
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(cardNumber.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardName.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardType.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardExpMonth.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardExpYear.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardZip.getWindowToken(), 0);
                imm.hideSoftInputFromWindow(cardCVV.getWindowToken(), 0);
                // Set Variables
                sCardName = cardName.getText().toString();
                sCardZip = cardZip.getText().toString();
                sCardNumber = cardNumber.getText().toString();
                sCardExpMonth = cardExpMonth.getText().toString();
                sCardExpYear = cardExpYear.getText().toString();
                sCardCVV = cardCVV.getText().toString();
                // Position 0 of the card type array counts as no selection in the checks below.
                sCardType = cardType.getSelectedItemPosition();
                // Credit Card Headers
                final TextView card_number_header = (TextView)findViewById(R.id.card_number_header);
                final TextView card_cvv_header = (TextView)findViewById(R.id.card_cvv_header);
                final TextView card_expire_header = (TextView)findViewById(R.id.card_expire_header);
                final TextView card_name_header = (TextView)findViewById(R.id.card_name_header);
                final TextView card_zip_header = (TextView)findViewById(R.id.card_zip_header);
                final TextView card_type_header = (TextView)findViewById(R.id.card_type_header);

                // Any blank text field, or the first spinner entry, stops here with a dialog and
                // red headers, and nothing is sent.
                if (sCardName.equals("") || sCardCVV.equals("") || sCardZip.equals("") || sCardNumber.equals("") || sCardExpMonth.equals("") || sCardExpYear.equals("") || sCardType == 0) {
                    Dialog terms = new AlertDialog.Builder(Billing.this)
                            .setTitle(getString(R.string.error))
                            .setPositiveButton(getString(R.string.ok), null)
                            .setMessage(getString(R.string.Join0))
                            .create();
                    // A failure to show the dialog is ignored, so the header marking below still
                    // runs.
                    try{ terms.show(); } catch (Exception e){}
                    // Each missing field takes focus in turn, so the last one in this order keeps
                    // it: with the number and ZIP both empty, the ZIP header ends up focused.
                    if (sCardNumber.equals("")){
                        card_number_header.setTextColor(Color.RED);
                        card_number_header.requestFocus();
                    } else {
                        card_number_header.setTextColor(Color.WHITE);
                    }
                    if (sCardCVV.equals("")){
                        card_cvv_header.setTextColor(Color.RED);
                        card_cvv_header.requestFocus();
                    } else {
                        card_cvv_header.setTextColor(Color.WHITE);
                    }
                    if (sCardExpMonth.equals("") || sCardExpYear.equals("")){
                        card_expire_header.setTextColor(Color.RED);
                        card_expire_header.requestFocus();
                    } else {
                        card_expire_header.setTextColor(Color.WHITE);
                    }
                    if (sCardName.equals("")){
                        card_name_header.setTextColor(Color.RED);
                        card_name_header.requestFocus();
                    } else {
                        card_name_header.setTextColor(Color.WHITE);
                    }
                    if (sCardZip.equals("")){
                        card_zip_header.setTextColor(Color.RED);
                        card_zip_header.requestFocus();
                    } else {
                        card_zip_header.setTextColor(Color.WHITE);
                    }
                    if (sCardType == 0){
                        card_type_header.setTextColor(Color.RED);
                        card_type_header.requestFocus();
                    } else {
                        card_type_header.setTextColor(Color.WHITE);
                    }
                } else {
                    // A complete form resets every header to white, clearing red marks left by an
                    // earlier attempt.
                    card_number_header.setTextColor(Color.WHITE);
                    card_type_header.setTextColor(Color.WHITE);
                    card_zip_header.setTextColor(Color.WHITE);
                    card_name_header.setTextColor(Color.WHITE);
                    card_expire_header.setTextColor(Color.WHITE);
                    card_cvv_header.setTextColor(Color.WHITE);

                    Boolean validity = false;
                    // Validator gets the spinner position minus one, so position 2 is passed as
                    // type 1; AddCard sends the same shifted value as Type.
                    if (validity || Validator.validate(sCardNumber, sCardType-1)){
                        // Connectivity is checked before the task starts. Without it, only a
                        // reconnect dialog appears and the form stays filled.
                        if(hasActiveInternetConnection(Billing.this)){
                            // The thread pool executor lets the task start even when other
                            // AsyncTasks are queued on the default serial executor.
                            try{ new AddCard().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); } catch (Exception e) {};
                        } else {
                            Dialog about = new AlertDialog.Builder(Billing.this)
                                    .setTitle(getString(R.string.error))
                                    .setPositiveButton(getString(R.string.ok), null)
                                    .setMessage(getString(R.string.network_reconnect))
                                    .create();
                            try{ about.show(); } catch (Exception e){}
                        }
                    } else {
                        // A number rejected for the chosen type marks only the number header.
                        card_number_header.setTextColor(Color.RED);
                        card_number_header.requestFocus();
                        Dialog net_error = new AlertDialog.Builder(Billing.this)
                                .setTitle(getString(R.string.error))
                                .setPositiveButton(getString(R.string.ok), null)
                                .setMessage(getString(R.string.CC5))
                                .create();
                        try{
                            // Showing a dialog on a finishing activity can fail, so the dialog is
                            // skipped in that case.
                            if(!isFinishing()){ net_error.show(); }
                        } catch (Exception e){}
                    }
                }
            }
        });

        Button cancel = (Button)findViewById(R.id.cancel_button);
        cancel.setOnClickListener(new OnClickListener(){
            public void onClick(View viewParam){
                Billing.this.finish();
            }
        });

        // Keeps the soft keyboard hidden when the window gains focus.
        getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pairs with onEndSession in onStop, so each visible period is one analytics session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back finishes first and then lets the base class handle the key; every other key returns
        // false and is left unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Returning false blocks the search UI on this screen.
     */
    public boolean onSearchRequested() {
        return false;
    }


    // Sends the card details to the server
    private class AddCard extends AsyncTask<String, Void, String> {
        /**
         * Created with the activity as its context when the task is constructed, so it belongs to
         * this screen's window.
         */
        private final ProgressDialog bg_dialog = new ProgressDialog(Billing.this);

        @Override
        protected void onPreExecute() {
            bg_dialog.setMessage(Billing.this.getString(R.string.CC7));
            // Non-cancelable, so Back cannot dismiss it while the request is in flight.
            bg_dialog.setCancelable(false);
            try{bg_dialog.show();} catch (Exception e){}
        }

        @Override
        protected String doInBackground(String... args) {
            // Prepare our url
            String Login_String = "0";
            String Login_String2 = "0";
            String Login_AcademyID = "";

            // Extras from the caller take precedence over saved preferences; with extras, both
            // account strings take the same AccountID.
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                Login_String = extras.getString("AccountID");
                Login_String2 = Login_String;
                Login_AcademyID = extras.getString("AcademyID");
            } else {
                // Without extras, the logged-in IDs come from the default preferences, falling
                // back to "0" and an empty academy.
                SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(Billing.this);
                Login_String = app_preferences.getString("LoggedInUser", "0");
                Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
                Login_AcademyID = app_preferences.getString("AcademyID", "");
            }

            try {
                // Encode user input so it cannot alter the query
                String cvv = URLEncoder.encode(sCardCVV, "UTF-8");
                String name = URLEncoder.encode(sCardName.trim(), "UTF-8");
                String number = URLEncoder.encode(sCardNumber.trim(), "UTF-8");
                String expMonth = URLEncoder.encode(sCardExpMonth, "UTF-8");
                String expYear = URLEncoder.encode(sCardExpYear, "UTF-8");
                String zip = URLEncoder.encode(sCardZip, "UTF-8");
                URL myURL;
                // The V1GA academy sends Login_String; any other academy, including an empty one,
                // adds ISA=1 and sends Login_String2 instead.
                if(Login_AcademyID.equals("V1GA")){
                    myURL = new URL("https://secure.swingcoach.example/android/add_card.asp?a="+Login_String+"&CVV="+cvv+"&Name="+name+"&Number="+number+"&Type="+(sCardType-1)+"&ExpM="+expMonth+"&ExpY="+expYear+"&Zip="+zip);
                } else{
                    myURL = new URL("https://secure.swingcoach.example/android/add_card.asp?ISA=1&a="+Login_String2+"&CVV="+cvv+"&Name="+name+"&Number="+number+"&Type="+(sCardType-1)+"&ExpM="+expMonth+"&ExpY="+expYear+"&Zip="+zip);
                }
                // Card details stay out of the log
                Log.d("V1",myURL.getHost() + myURL.getPath());
                URLConnection ucon = myURL.openConnection();
                // Only the connect phase is bounded, at 15 seconds; a timeout there goes to the
                // dialog branch below.
                ucon.setConnectTimeout(15000);
                // getInputStream sends the request; the response body is never read, only closed.
                InputStream is = ucon.getInputStream();
                BufferedInputStream bis = new BufferedInputStream(is);
                BufferedReader br = new BufferedReader(new InputStreamReader(bis));
                br.close();
                bis.close();
                is.close();
            } catch (SocketTimeoutException e) {
                // The error dialog has to be built on the UI thread, so it is posted from the
                // background thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Dialog net_error = new AlertDialog.Builder(Billing.this)
                                .setTitle(Billing.this.getString(R.string.error))
                                .setPositiveButton(Billing.this.getString(R.string.ok), null)
                                .setMessage(Billing.this.getString(R.string.CC3))
                                .create();
                        try{
                            if(!Billing.this.isFinishing()){
                                net_error.show();
                            }
                        } catch (Exception f){}
                    }
                });
             } catch (Exception e) {
                // Any other failure is only printed.
                e.printStackTrace();
            }
            // Every path returns null; onPostExecute does not look at the result.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after the background step, including after a timeout, and
            // closes the screen with result code 1 for the caller.
            Toast.makeText(getApplicationContext(), getString(R.string.card_added), Toast.LENGTH_SHORT).show();
            setResult(1);
            finish();
        }
    }
}
