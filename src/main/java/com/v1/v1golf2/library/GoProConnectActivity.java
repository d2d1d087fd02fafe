/*
 * Connects the device's Wi-Fi to a network picked from a scan, then opens GoProViewActivity.
 * onCreate starts DiscoverWiFi, which shows a progress dialog, stores the current network id in
 * last_wifi and starts a scan. The receiver registered in onResume then drives the rest: scan
 * results lead to connectToSSID, either directly or through a pick list; a CONNECTED event on
 * myNetwork launches the next activity; a supplicant error reopens the key prompt through
 * badKeyDialog. The flags scanComplete, connectedFlag, scanError and discoveringCamera make each
 * of these stages run once per attempt.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.flurry.android.FlurryAgent;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class GoProConnectActivity extends Activity {
	
	WifiManager wifi;
	private DiscoverWiFi DiscoverWiFi;
	/**
	 * Network id in use before this screen started, filled in by DiscoverWiFi. It stays -1 when
	 * unknown, and the cancel buttons only try to restore it when it is not -1.
	 */
	private int last_wifi = -1;
	IntentFilter ifilter;
	private boolean mReceiverRegistered = false;
	private EditText input;
	private int whichOne;
	private ProgressDialog dialogx;
	private Object mConnectMonitor = new Object();
	/**
	 * Set on the first scan-results broadcast so that later scans do not reopen the pick list.
	 * Cancelling the bad-key dialog clears it again.
	 */
	private boolean scanComplete = false;
	/**
	 * Stops repeated supplicant errors for one failed key from stacking dialogs. Both buttons of
	 * the bad-key dialog clear it.
	 */
	private boolean scanError = false;
	private boolean connectedFlag = false;
	/**
	 * Id of the network being joined. It comes either from a saved configuration matching the
	 * chosen SSID or from addNetwork. It is compared with the connected network id to decide when
	 * the join has succeeded.
	 */
	private int myNetwork = -1;
	private static final String TAG = "V1";
	private String url2;
	private BroadcastReceiver mConnectionStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context inContext, Intent inIntent) {
			wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			String action = inIntent.getAction();

			// Every SSID in the scan goes into the list unfiltered. Exactly one result connects
			// straight away. Zero or several results show a pick list, which is empty when there
			// are none.
			if (WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(action)) {
				//scans done
				if (scanComplete == false && connectedFlag == false){
					scanComplete = true;
		    		List<ScanResult> results = wifi.getScanResults();
					
					// add to list for alert dialog
					final List<String> sonySSIDs = new ArrayList<String>();
					for (ScanResult result : results){
						sonySSIDs.add(result.SSID);
					}
					//just 1 result, connect to it directly
				    if (sonySSIDs.size() == 1){
				    	connectToSSID(sonySSIDs.get(0));
		            }
				    else{
				    	final AlertDialog.Builder builder = new AlertDialog.Builder(GoProConnectActivity.this);
				    	builder.setTitle(getString(R.string.sony_select));
				    	builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
		    		           public void onClick(DialogInterface dialog, int id) {
		    		                dialog.cancel();
		    		        	   GoProConnectActivity.this.finish();
		    		           }
		    		    });
					    builder.setItems(sonySSIDs.toArray(new CharSequence[sonySSIDs.size()]), new DialogInterface.OnClickListener() {
					        public void onClick(final DialogInterface dialog, final int item) {
					        	// Changes the still-open progress dialog from searching to
					        	// connecting before the join starts.
					        	GoProConnectActivity.this.dialogx.setMessage(getString(R.string.sony_connect_connecting));
					        		dialog.dismiss();
					        		connectToSSID(sonySSIDs.get(item)); 
					        	
					        }
					    });
					    final AlertDialog alert = builder.create();
					    try{
					    	// The show call is skipped once finish has run and its exceptions are
					    	// swallowed, so a late broadcast cannot crash a closing activity.
					    	if (!GoProConnectActivity.this.isFinishing()){
					    		alert.show();
					    	}
					    }catch (Exception e){
					    }
				    }
				}
			} else if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
				//change in connection state
				final NetworkInfo ni = (NetworkInfo) inIntent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				final NetworkInfo.State state = ni.getState();
				final NetworkInfo.DetailedState detailed_state = ni.getDetailedState();
				// Requiring scanComplete ignores CONNECTED events that arrive before any SSID was
				// chosen, such as the device staying on last_wifi.
				if (state == NetworkInfo.State.CONNECTED && scanComplete) {
					try{
					WifiInfo currentlyConnected = wifi.getConnectionInfo();
					Log.d(TAG, "currentlyConnected.getNetworkId() = " + currentlyConnected.getNetworkId());
					Log.d(TAG, "currentlyConnected.getSSID() = " + currentlyConnected.getSSID());
					// The id check separates the chosen network from any other network the device
					// reconnects to. connectedFlag then blocks both this branch and the
					// scan-results branch.
					if ((currentlyConnected.getNetworkId() == myNetwork) && (!connectedFlag)){
						connectedFlag = true;
						Log.d(TAG, "we're on wifi...connecting to camera");
						//Start GoProViewActivity
						
						if (discoveringCamera == false){
							
							discoveringCamera = true;
							try {
								// The progress dialog is dismissed before finish so it does not
								// outlive the activity.
								if (dialogx != null && dialogx.isShowing()) {
									dialogx.dismiss();
								}
							} catch (Exception e) {}
							Log.d(TAG, "last_wifi being sent = " + last_wifi);
							Intent e = new Intent(GoProConnectActivity.this, GoProViewActivity.class);
							e.putExtra("whichOne", whichOne);
							e.putExtra("last_wifi", last_wifi);
							GoProConnectActivity.this.startActivity(e);
							GoProConnectActivity.this.finish();

						
						}
						
					}
					} catch(Exception ex){}
				}
					

			} else if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(action)) {
				//supplicant state change
				int error_flag = inIntent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0);
				// Only an error code of 1 is handled. A missing extra reads as 0 and is ignored.
				if (error_flag == 1){
					if (!scanError){
						try{
							/* get configured list */
							final List<WifiConfiguration> configured_networks = wifi.getConfiguredNetworks();
				
							// Only the network this screen is joining triggers the key prompt;
							// errors for other configured networks fall through. If
							// getConfiguredNetworks returns null, or an SSID is empty, the
							// exception lands in the catch below.
							for (WifiConfiguration configured_network : configured_networks) {
								if (configured_network.networkId == myNetwork) {
									// ok, got our configured network, see if we've already checked this
									scanError = true;
									String SSID_out;
									// Saved SSIDs may be wrapped in double quotes. For example
									// "\"Cam1\"" becomes Cam1, so the prompt shows the bare name
									// and badKeyDialog can quote it again.
									if (configured_network.SSID.substring(0, 1).equals("\"") && configured_network.SSID.substring(configured_network.SSID.length() - 1, configured_network.SSID.length()).equals("\"")){
										SSID_out = configured_network.SSID.substring(1, configured_network.SSID.length() - 1);
									} else {
										SSID_out = (configured_network.SSID);
									}
									badKeyDialog(SSID_out);
									break;
								}
							}
						}
						catch( Exception e){
							e.printStackTrace();
						}
					}
				}
			}
		}
	};
	  @Override
	  public void onStart()
	  {
	    super.onStart();
	    // Flurry API Key
	    FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	  }
	  /**
	   * Set once the view activity has been started so a second matching CONNECTED event cannot
	   * launch it twice.
	   */
	  private Boolean discoveringCamera = false;
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onPageView(); 
		// Created here so onDestroy always has a view whose window token can be passed when hiding
		// the keyboard. connectToSSID also reuses it for its first key prompt.
		input = new EditText(GoProConnectActivity.this);
		// here i am setting the filter.
		ifilter = new IntentFilter();

		ifilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		ifilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		ifilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		try {
			DiscoverWiFi = new DiscoverWiFi();
			// Runs on the shared thread pool instead of the serial executor; any failure to start
			// is swallowed, leaving no scan running.
			DiscoverWiFi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[] {});
		} catch (Exception e) {
		}
    }
	  
	@Override
	protected void onResume() {
	    // Broadcasts that arrive while the activity is paused are not received, since the receiver
	    // is removed in onPause.
	    this.registerReceiver(mConnectionStateReceiver,
	    		ifilter);
	    mReceiverRegistered = true;
	    super.onResume();
	}
	  
	@Override
	protected void onStop(){
		try{
			// The flag is cleared after unregistering. The same guard in onPause, onStop and
			// onDestroy means only the first of them after each onResume unregisters it.
			if (mReceiverRegistered) {
				unregisterReceiver(mConnectionStateReceiver);
				mReceiverRegistered = false;
			}
		} catch (Exception e){}
		FlurryAgent.onEndSession(this);	
		super.onStop();
	}
	  
	@Override
	protected void onPause(){
	     try { 
	         if (mReceiverRegistered) { 
	        	 unregisterReceiver(mConnectionStateReceiver); 
	        	 mReceiverRegistered = false; 
	         }
	    } catch (Exception e){ } 
		// cancel(true) may interrupt the background scan request; the task is not restarted in
		// onResume.
		if (DiscoverWiFi != null) {
			DiscoverWiFi.cancel(true);
		}
		super.onPause();
	}
	
    
	@Override
	protected void onDestroy() {
		// Hides the keyboard tied to whichever EditText input currently refers to.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		try {
			if (dialogx != null && dialogx.isShowing()) {
				dialogx.dismiss();
			}
		} catch (Exception e) {}
		try{
			if (mReceiverRegistered) {
				unregisterReceiver(mConnectionStateReceiver);
				mReceiverRegistered = false;
			}
		} catch (Exception e){}
		if (DiscoverWiFi != null) {
			DiscoverWiFi.cancel(true);
		}
		super.onDestroy();
	}

	

	
	/**
	 * The rejected configuration is removed before asking again, so a retry adds a fresh network
	 * instead of reusing the one with the wrong key.
	 */
	private void badKeyDialog(String mySSID){
		wifi.removeNetwork(myNetwork);
		AlertDialog.Builder alert = new AlertDialog.Builder(GoProConnectActivity.this);
    	alert.setTitle(getString(R.string.sony_connect_key));
    	alert.setMessage(getString(R.string.sony_connect_key_error) + getString(R.string.sony_connect_key_enter) + mySSID + getString(R.string.sony_connect_key_enter2));
    	// Set an EditText view to get user input; a new one, as the last key dialog still holds the old
    	input = new EditText(GoProConnectActivity.this);
    	input.setInputType(129);
    	alert.setView(input);
    	// The SSID travels on the view's tag so the OK handler can rebuild the configuration
    	// without a separate field.
    	input.setTag(mySSID);
    	alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
    			// hide the keyboard
		    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
		    	scanError = false;
    			Editable value = input.getText();
    			WifiConfiguration wc = new WifiConfiguration();
    			// The SSID and key are wrapped in double quotes. Without the quotes the platform
    			// would read the key as hex and not as a passphrase.
    			wc.SSID = "\"" + input.getTag() + "\"";
    			wc.preSharedKey = "\"" + value.toString() + "\"";
    			wc.hiddenSSID = true;
    			wc.status = WifiConfiguration.Status.ENABLED;
    			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
    			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
    			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
    			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
    			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
    			// addNetwork gives -1 when the configuration is refused, and enableNetwork then
    			// fails. A false result reopens this dialog for the same SSID. A true result only
    			// means the network was enabled; a wrong key still comes back later as a
    			// supplicant error.
    			myNetwork = wifi.addNetwork(wc);
    			boolean b = wifi.enableNetwork(myNetwork, true);
    			if (b == false){
    				badKeyDialog((String)input.getTag());
				} else {
					wifi.saveConfiguration();
				}
    		}
    	});
    	alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
	    		GoProConnectActivity.this.scanComplete = false;
	    		scanError = false;
				// Rejoins the network that was active before this screen, on the thread pool,
				// using the id saved by DiscoverWiFi.
				if (last_wifi != -1) {
		    		ConnectToNetwork CTN = new ConnectToNetwork(getApplicationContext());
		    		CTN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, last_wifi);
				}
	    		GoProConnectActivity.this.finish();
    		}	
    	});		
    	try{
		    if (!GoProConnectActivity.this.isFinishing()){
		    	alert.show();
		    }
	    }catch (Exception e){
	    }
	}
	
	/**
	 * Looks up a saved configuration whose quoted SSID matches, so a known key skips the prompt.
	 * If that network is already connected, it goes straight to the view activity. Otherwise it
	 * enables it and reconnects, and the CONNECTED broadcast finishes the hand-off. With no saved
	 * match it asks for a key.
	 */
	private void connectToSSID(String mySSID){
		Log.d(TAG, "trying to connect to " + mySSID);
		wifi = (WifiManager) getSystemService(WIFI_SERVICE);
		/* get configured list */
		final List<WifiConfiguration> configured_networks = wifi.getConfiguredNetworks();
		//loop through list, if we've saved this password before, no need to prompt
    	for (WifiConfiguration configured_network : configured_networks) {
    		Log.d(TAG, configured_network.SSID);
    		// Saved SSIDs are stored with quotes, so the bare name is quoted before comparing.
    		if (configured_network.SSID.equals("\"" + mySSID + "\"")) {
    			myNetwork = configured_network.networkId;
	            break;
    		}
    	}
    	Log.d(TAG, "" + myNetwork);
    	// The test reads the field, so any value it already held counts here when no saved
    	// configuration matched.
    	if (myNetwork >= 0){
			WifiInfo currentlyConnected = wifi.getConnectionInfo();
			if (myNetwork == currentlyConnected.getNetworkId()) {
				Intent e = new Intent(GoProConnectActivity.this, GoProViewActivity.class);
				e.putExtra("whichOne", whichOne);
				e.putExtra("last_wifi", last_wifi);
				GoProConnectActivity.this.startActivity(e);
				GoProConnectActivity.this.finish();
			} else {
				// Passing true also disables the other configured networks, so the device does not
				// drift back to another one.
				wifi.enableNetwork(myNetwork, true);
				synchronized (mConnectMonitor) {
					wifi.reconnect();
				}
			}
    		
    	} else {
    		
    		AlertDialog.Builder alert = new AlertDialog.Builder(GoProConnectActivity.this);
        	alert.setTitle(getString(R.string.sony_connect_key));
        	alert.setMessage(getString(R.string.sony_connect_key_enter) + mySSID + getString(R.string.sony_connect_key_enter2));
        	// Set an EditText view to get user input 

        	input.setInputType(129);
        	// Unlike badKeyDialog, this prompt reuses the EditText made in onCreate instead of
        	// creating a new one.
        	alert.setView(input);
        	input.setTag(mySSID);
        	alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
        			// hide the keyboard
			    	InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    	imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        			Editable value = input.getText();
        			WifiConfiguration wc = new WifiConfiguration();
        			wc.SSID = "\"" + input.getTag() + "\"";
        			wc.preSharedKey = "\"" + value.toString() + "\"";
        			wc.hiddenSSID = true;
        			wc.status = WifiConfiguration.Status.ENABLED;
        			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        			wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
        			wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        			wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        			wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        			myNetwork = wifi.addNetwork(wc);
        			boolean b = wifi.enableNetwork(myNetwork, true);
        			if (b == false){
        				badKeyDialog((String)input.getTag());
    				} else {
    					wifi.saveConfiguration();
    				}
        		}
        	});
        	alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
		    		if (last_wifi != -1) {
			    		ConnectToNetwork CTN = new ConnectToNetwork(getApplicationContext());
			    		CTN.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, last_wifi);
					}
		    		GoProConnectActivity.this.finish();
        		}	
        	});
            if (!GoProConnectActivity.this.isFinishing()){
            	alert.show();
            }
    	}
	}
	
	/**
	 * Starts the search. onPreExecute shows the progress dialog on the UI thread; doInBackground
	 * checks Wi-Fi and starts the scan. The results come back through the receiver, not through
	 * the task's return value.
	 */
	private class DiscoverWiFi extends AsyncTask<URL, Integer, Boolean> {
		

		@Override
	    protected void onPreExecute(){
			dialogx = new ProgressDialog(GoProConnectActivity.this);
			dialogx.setMessage(getString(R.string.sony_connect_searching));
			// Cancelling the progress dialog, for example with the back key, finishes the
			// activity.
			dialogx.setCancelable(true);
			dialogx.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		        	GoProConnectActivity.this.finish();
		        }
		    });
			try{
				dialogx.show();
			} catch (Exception e){
				e.printStackTrace();
			}
			
		}
	

		@Override
		protected Boolean doInBackground(URL... urls) {
			// Testing connection with Wifi on device
	    	wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			// With Wi-Fi off, SonyError is opened instead, passing last_wifi (still -1 here) and a
			// from value of 5.
			if (!wifi.isWifiEnabled()) {
				Intent i = new Intent(GoProConnectActivity.this, SonyError.class);
				i.putExtra("last_wifi", last_wifi);
				i.putExtra("from", 5);
				startActivity(i);
				GoProConnectActivity.this.finish();
			} else {
				WifiInfo currentlyConnected = wifi.getConnectionInfo();
				// getNetworkId reports -1 when the device is not on any network, which the cancel
				// handlers use to skip restoring it.
				last_wifi = currentlyConnected.getNetworkId();
				//refresh wifi list; results arrive in mConnectionStateReceiver
				wifi.startScan();
			}
			// The result is never used; onPostExecute does nothing with it.
			return null;
		}
    
		@Override
		protected void onPostExecute(Boolean result) {}
	}
}
