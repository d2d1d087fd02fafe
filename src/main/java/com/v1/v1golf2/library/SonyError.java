/*
 * Shows a non-cancelable alert after a failed camera connection, first rejoining the Wi-Fi network
 * passed in the extras. The from extra picks the message and the buttons: values 4 and 5 offer
 * connect and cancel, and other values offer OK. The positive button opens a capture or import
 * activity. The connect button runs DiscoverWiFi, which turns Wi-Fi on, waits, then opens
 * GoProConnectActivity or SonyConnectCamera_New. onDestroy dismisses the alert and cancels the
 * task, which stops that chained launch.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.net.URL;

public class SonyError extends Activity{
	Dialog sony_error;
	/**
	 * Launch context read from the extras, default 2. Value 2 selects sony_connect_error_capture
	 * and 3 selects sony_connect_error2. Values 4 and 5 select sony_connect_error3 and add the
	 * connect and cancel buttons, and any other value selects sony_connect_error_import.
	 */
	int from;
	/**
	 * Network id of the Wi-Fi configuration to rejoin in onCreate; -1 means none was passed.
	 */
	private int last_wifi = -1;
	/**
	 * Progress dialog that DiscoverWiFi shows in onPreExecute and dismisses in onPostExecute.
	 */
	private ProgressDialog dialog;
	/**
	 * Running connect task, kept so onDestroy can cancel it; it stays null until the connect
	 * button is pressed.
	 */
	private DiscoverWiFi DiscoverWiFi;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FlurryAgent.onPageView();
		Bundle extras = getIntent().getExtras();
		from = extras.getInt("from",2);
		last_wifi = extras.getInt("last_wifi", -1);
		
		// enableNetwork with true also disables the other configured networks, so reconnect then
		// joins network last_wifi.
		if (last_wifi != -1)
		{
        	WifiManager wifi = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);			

			wifi.enableNetwork(last_wifi,true);
			wifi.reconnect();
		}
		
		AlertDialog.Builder sony_error_builder = new AlertDialog.Builder(this)
		.setTitle(getString(R.string.sony_connect_error))
		.setCancelable(false)
		.setPositiveButton(getString(R.string.sony_connect_useV1), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(SonyError.this);
				// On API 8 and up, without the override_native_capture preference, CaptureVideo3
				// opens at once. Otherwise a chooser offers capture or import.
				if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false))
				{
					Intent f = new Intent(SonyError.this, CaptureVideo3.class);
					startActivity(f);
					finish();				
				}
				else
				{
					final CharSequence[] items = {getString(R.string.capture), getString(R.string.importer)};
		
					AlertDialog.Builder builder = new AlertDialog.Builder(SonyError.this);
					builder.setTitle(SonyError.this.getString(R.string.capture_method));
					builder.setNegativeButton(SonyError.this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int id) {
					           dialog.cancel();
					           finish();
					    }
					});
					builder.setItems(items, new DialogInterface.OnClickListener() {
					    public void onClick(DialogInterface dialog, int item) {
					    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(SonyError.this);
					    	dialog.dismiss();
					        Intent f;
					        
					        // Item 1 is the importer entry of items, and item 0 is capture.
					        if(item == 1)
					        	f = new Intent(SonyError.this, V1GAImporter.class);
					        else
					        {
					        	if (Build.VERSION.SDK_INT >= 8 && !app_preferences.getBoolean("override_native_capture", false))
								{
									Toast.makeText(SonyError.this.getApplicationContext(), SonyError.this.getString(R.string.touch_to_focus), Toast.LENGTH_LONG).show();
									f = new Intent(SonyError.this, CaptureVideo3.class);
								}
					        	else
					        		f = new Intent(SonyError.this, CaptureVideo2.class);
					        }
					        startActivity(f);
					        finish();
					    }
					});
					AlertDialog alert = builder.create();

					// Showing a dialog on a finishing activity throws, so the show is skipped
					// then, and any other show failure is swallowed.
					try {
						if (!isFinishing())
							alert.show();
					}
					catch (Exception e)
					{
						
					}
				}
			}
		});
		
		// Values 4 and 5 get a connect negative button plus a cancel neutral button below; every
		// other value gets a single OK that closes the screen.
		if (from != 4 && from != 5)
		{
			sony_error_builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
		
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}});
		}
		else
		{
			sony_error_builder.setNegativeButton(R.string.connect2, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					
					try {
						
						DiscoverWiFi = new DiscoverWiFi();
						// Runs on the thread pool rather than the default serial executor, so it
						// is not queued behind other AsyncTasks.
						DiscoverWiFi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[0]);
							
					} catch (Exception e) {

					}

				}});
		}
		
		if (from == 4 || from == 5)
		{
			sony_error_builder.setNeutralButton(R.string.cancel, new DialogInterface.OnClickListener() {
			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					finish();
				}});								
		}
		
		// Checked in this order, so for example from 1 falls through to the import message.
		if (from == 2) sony_error_builder.setMessage(getString(R.string.sony_connect_error_capture));
		else if (from == 3) sony_error_builder.setMessage(getString(R.string.sony_connect_error2));
		else if (from == 4 || from == 5) sony_error_builder.setMessage(getString(R.string.sony_connect_error3));
		else sony_error_builder.setMessage(getString(R.string.sony_connect_error_import));
		sony_error = sony_error_builder.create();

		// A show failure is swallowed, which leaves the activity running with no visible alert.
		try {
			sony_error.show();
		}
		catch (Exception e)
		{
			
		}
	}
	
    @Override
    public void onStart() {
          super.onStart();
         // Paired with onEndSession in onStop, so each visible period counts as one analytics
         // session.
         FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		// Dismissing here keeps the alert from outliving its activity's window.
		if (sony_error != null && sony_error.isShowing())
		{
			try
			{
				sony_error.dismiss();
			}
			catch (Exception e)
			{
				
			}
		}
		
		// cancel(true) interrupts the sleeping worker, and AsyncTask then skips onPostExecute, so
		// no camera activity is launched once this screen is gone.
		if (DiscoverWiFi != null)
		{
			DiscoverWiFi.cancel(true);
		}
	}
	
    @Override
    public void onStop() {
          super.onStop();
         FlurryAgent.onEndSession(this);
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean t = false;
		// Back finishes the screen; any other key returns false and is not passed to super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			finish();
			t = super.onKeyDown(keyCode, event);
		}
		return t;
	}
	
	/**
	 * Called only for changes the manifest declares as handled; it adds nothing beyond the base
	 * behaviour.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Turns Wi-Fi on and waits for it. It then opens GoProConnectActivity when from is 5, or
	 * SonyConnectCamera_New otherwise.
	 */
	private class DiscoverWiFi extends AsyncTask<URL, Integer, Boolean> {
		@Override
		protected void onPreExecute() {

			dialog = new ProgressDialog(SonyError.this);
			dialog.setMessage(getString(R.string.sony_connect_wifi));
			dialog.setCancelable(true);
			// Cancelling the progress dialog, for example with back, finishes the activity, and
			// its onDestroy then cancels this task.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
			try
			{
				dialog.show();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		protected Boolean doInBackground(URL... arg0) {
			WifiManager wifi = (WifiManager) SonyError.this.getSystemService(Context.WIFI_SERVICE);			

			// The request returns before Wi-Fi is actually on, which is why the loop below polls
			// isWifiEnabled.
			wifi.setWifiEnabled(true);
			
			// wait until Wi-Fi is on, then give it time to connect
			while (!wifi.isWifiEnabled() && !isCancelled())
			{
				try {
					// Polls every 1000 ms until Wi-Fi is on or the task is cancelled (onDestroy).
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}	
			}
		
			// Fixed 7.5 s pause after Wi-Fi reports enabled; for example, if Wi-Fi comes on at the
			// third poll, the task takes about 3 s + 7.5 s = 10.5 s. If the task is cancelled
			// during the loop, the caught exception clears the interrupt, so this pause still
			// runs.
			try {
				Thread.sleep(7500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}			

			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
						
			Intent i;
			// The task only starts from the connect button, which only values 4 and 5 get. So 5
			// opens GoProConnectActivity and 4 opens SonyConnectCamera_New.
			if (from == 5)
				i = new Intent(SonyError.this, GoProConnectActivity.class);
			else
				i = new Intent(SonyError.this, SonyConnectCamera_New.class);
			startActivity(i);						
			
			
			// Dismissed after startActivity, so the progress stays up until the next screen has
			// been requested.
			dialog.dismiss();
			
			finish();
		}		
	}
}
