/*
 * Shows a live video stream from an action camera over Wi-Fi and starts and stops its recording
 * through HTTP GET commands. onCreate loads the stored network name and password, turns Wi-Fi on
 * and calls refreshWifi, which either asks the camera for preview at once or joins the camera
 * network. WifiReceiver then reacts to connection changes and requests preview again. Each camera
 * command runs in HitCamera off the main thread, and its onPostExecute drives the UI: a preview
 * reply plays vidAddress in the VideoView, and a record-start reply starts a 30-second countdown.
 * The countdown runs through updateRecordingTime and MainHandler messages, which share the static
 * text field and the recording flag, and it stops the camera itself at zero.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;

public class GoProViewActivityOld extends BaseActivity_Plain {
	
    private static final String TAG = "gopro";
    /**
     * The camera address can be overridden by the v1.actioncam.host system property; it is used
     * both for command URLs and for vidAddress.
     */
    private static final String CAMERA = System.getProperty("v1.actioncam.host", "10.5.5.9");
    public static final String PREFS_NAME = "MyPrefsFile";
	private static final int STOP_RECORD = 4;
	private static final int UPDATE_RECORD_TIME = 5;
	private static final int UPDATE_RECORD_VIEW = 8;
	private static final int UPDATE_RECORD_VIEW2 = 9;
	/**
	 * Holds the latest formatted countdown string. updateRecordingTime writes it and MainHandler
	 * reads it for UPDATE_RECORD_VIEW2; being static, it is shared by all instances.
	 */
	static String text;
	private Button importBtn;
	private Button captureBtn;
	private Button qualityBtn;
	private Button angleBtn;
	private Button refreshButton;
	private LinearLayout loaderHolder;
	private TextView loaderText;
	private TextView mRecordingTimeView;
	private RelativeLayout videoHolder;
	
	private VideoView vidSurface;
	private SurfaceHolder vidHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * Created at field initialisation, so it is bound to the thread that constructs the activity,
	 * where its messages touch views.
	 */
	private final Handler mHandler = new MainHandler(this);
	
	WifiManager wifiManager;
	WifiReceiver wifiReceiver;
	
	private boolean mRecordingTimeCountsDown = false;
	private long mRecordingStartTime;
	
	/**
	 * Flipped by the capture button and cleared when the countdown reaches zero; MainHandler
	 * continues the countdown only while it is true.
	 */
	Boolean recording = false;
	/**
	 * Guards WifiReceiver so that repeated CONNECTED broadcasts request preview only once, until a
	 * disconnect clears it.
	 */
	Boolean streaming = false;
	Boolean errorFlag = false;
	Boolean networkReadyToGo = false;
	Boolean surfaceReadyToGo = false;
	
	String wifiSSID;
	String wifiPass;
	
	/**
	 * HLS playlist address on port 8080, loaded into the VideoView after a preview command
	 * completes.
	 */
	String vidAddress = "http://" + CAMERA + ":8080/live/amba.m3u8";
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gopro_live3);
        
        importBtn = (Button) findViewById(R.id.import_button);
        importBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent myIntent = new Intent(GoProViewActivityOld.this, GoProFilesActivity.class);
				myIntent.putExtra("whichOne", 0);
        		
				startActivity(myIntent);
				// The live view is closed rather than left running behind the files screen.
				finish();
			}
		});
        
        captureBtn = (Button) findViewById(R.id.capture_button);
        captureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HitCamera up = new HitCamera();
				// toggle becomes the new value of recording on the not-recording path; on the
				// recording path, recording is set to false regardless.
				boolean toggle = true;
				// is recording video	
				if (recording) {
					// stop recording
					loaderHolder.setVisibility(View.GONE);
					loaderText.setText(getString(R.string.loading));
					captureBtn.setText(getString(R.string.capture));
	        		toggle = false;
	        		// Stop command. Its onPostExecute stops the timer, re-enables import and
	        		// restarts preview.
	        		up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"bacpac", "SH", "00"}); // normal record
				} 
				// is not recording
				else {
					loaderHolder.setVisibility(View.VISIBLE);
					loaderText.setText(getString(R.string.recording));
					captureBtn.setText(getString(R.string.stop));
					
					// Both buttons are locked while the start command is sent. Capture comes back
					// after 4 seconds; import comes back only after a stop command completes.
					captureBtn.setEnabled(false);
					importBtn.setEnabled(false);
					Runnable reCapture = new Runnable() {

	        			public void run() {
	        				captureBtn.setEnabled(true);
	        			}
	        		};   		

	        		// re-enable the capture button after 4 seconds
	        		Handler repeatHandler = new Handler();
	        		repeatHandler.postDelayed(reCapture, 4000);	
	        		toggle = true;
	        		// Start command. onPostExecute calls startTimer once the HTTP attempt ends,
	        		// whether or not it succeeded.
	        		up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"bacpac", "SH", "01"}); // normal record start 
				}
				// The net effect is a plain flip: true becomes false, and false becomes toggle,
				// which is true on that path.
				recording = recording ? false : toggle;
			}
		});
        
        refreshButton = (Button) findViewById(R.id.refresh_button);
        refreshButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				vidSurface = (VideoView) findViewById( R.id.surfaceview_liveview );
				
				Runnable sendUpdatesToUI = new Runnable() {
					public void run() {
						HitCamera up = new HitCamera();
						up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"camera", "PV", "02"});
					}
				};
				// Called from a click on the main thread, so the runnable runs at once; the
				// preview command itself runs on the thread pool.
				runOnUiThread(sendUpdatesToUI);
			}
		});
        
        loaderHolder = (LinearLayout) findViewById(R.id.progressContainer);
        loaderText = (TextView) findViewById(R.id.LoadingText);
        
        videoHolder = (RelativeLayout) findViewById(R.id.videoHolder);
        vidSurface = (VideoView) findViewById( R.id.surfaceview_liveview );
        
        mRecordingTimeView = (TextView) findViewById(R.id.recording_time);
        
        // Restore preferences
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        wifiSSID = settings.getString("wifiSSID", "V1goproV1");
        wifiPass = settings.getString("wifiPass", "badbadabcd");

        // Only an empty stored value opens the settings dialog; the missing-key defaults above
        // never trigger it. The dialog does not block, so the Wi-Fi setup below continues with the
        // current values.
        if (wifiSSID.equals("") || wifiPass.equals("")) {
        	displaySettingPopup();
        }
        
	    wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
	    wifiManager.getConnectionInfo();
	    wifiReceiver = new WifiReceiver();
	    
	    
	    // Wi-Fi must be on before refreshWifi can read connection info or change networks;
	    // refreshWifi repeats this check.
	    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
	    	wifiManager.setWifiEnabled(true);
	    }
	    
	    refreshWifi();
    }
    
    /**
     * Records the start time that the 30-second countdown is measured from, shows the time view,
     * then draws the first value immediately.
     */
    public synchronized void startTimer() {
    	Log.d("V1", "in start timer");
		mRecordingStartTime = SystemClock.uptimeMillis();
		
        mHandler.sendEmptyMessage(UPDATE_RECORD_VIEW);
        updateRecordingTime();
    }

    /**
     * Only hides the time view. The countdown loop ends on its own because recording is already
     * false on every path that reaches here.
     */
    public synchronized void stopTimer() {
        // Hide the recording time view.
        mHandler.sendEmptyMessage(STOP_RECORD);
    }
    
    /**
     * Lets the user edit the camera network name and password, prefilled from preferences.
     */
    private void displaySettingPopup() {
    	// get settings view
    	LayoutInflater li = getLayoutInflater();
		View dialoglayout = li.inflate(R.layout.settings, 
				(ViewGroup) this.getCurrentFocus());
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setView(dialoglayout);
		builder.setTitle(R.string.settings);
		
		final EditText ssidIN = (EditText) dialoglayout.findViewById(R.id.ssidIN);
		final EditText pwIN = (EditText) dialoglayout.findViewById(R.id.pwIN);
		// Restore preferences
        final SharedPreferences preferences = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        ssidIN.setText(preferences.getString("wifiSSID", "SSID"));
        pwIN.setText(preferences.getString("wifiPass", "password"));

		
		// set dialog message
		builder.setPositiveButton("Save",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
			                SharedPreferences.Editor editor = preferences.edit();
			                editor.putString("wifiSSID", ssidIN.getText().toString());
			                wifiSSID = ssidIN.getText().toString();
			                
			                editor.putString("wifiPass", pwIN.getText().toString());
			                wifiPass = pwIN.getText().toString();
			                
			                editor.commit();
						}
				});
		


		// create alert dialog
		AlertDialog alertDialog = builder.create();

		// show it
		alertDialog.show();
    }
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
			// Adds one item whose group, id and order are all 0.
			menu.add(0, 0, 0, "Settings");
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Makes sure the phone is on the camera network and starts preview. If the current SSID
     * contains wifiSSID, it sends the preview command right away. Otherwise it reconnects to a
     * saved network whose quoted SSID matches, or adds a new one with the stored password. It does
     * nothing when the saved network list is null.
     */
    protected void refreshWifi() {
  	    // check if wifi has the correct ssid
  	    Log.d("V1", "refreshWifi");
  	    WifiInfo info;
		boolean foundWifi = false;
		
  	    if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_DISABLED) {
	    	wifiManager.setWifiEnabled(true);
	    }
  	    
  	    info = wifiManager.getConnectionInfo ();
		// Uses contains rather than equals, so the quotes Android puts around a reported SSID
		// still allow a match.
		if (info.getSSID() != null && info.getSSID().contains(wifiSSID)) {
			if (info.getSSID() != null) {
				Log.d("V1", "refresh wifi - getssid = " + info.getSSID());
				Log.d("V1", "refresh wifi - wifiSSID = " + wifiSSID);
				HitCamera up = new HitCamera();
				up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"camera", "PV", "02"});
			}
	  	} 
	  	else {
	  		List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
	  		if (configuredWifis == null) {
	  			return;
	  		}
	  		for (WifiConfiguration confWifi : configuredWifis) {
	  			// Saved configurations store the SSID in quotes, hence the comparison with a
	  			// quoted name.
	  			if (confWifi.SSID != null && confWifi.SSID.equals("\"" + wifiSSID + "\"")) {
	  				Log.d("V1", "reconnecting");
	  				foundWifi = true;
	  				// disconnect, then enableNetwork with true (which disables other networks),
	  				// then reconnect switches to the chosen network. The CONNECTED broadcast that
	  				// follows reaches WifiReceiver, which starts preview.
	  				wifiManager.disconnect();
	  				wifiManager.enableNetwork(confWifi.networkId, true);
	  				wifiManager.reconnect();
	  				break;
	  			}
	  		}
	  		
	  		if (!foundWifi) {
	  		    WifiConfiguration conf = new WifiConfiguration();
	  		    conf.SSID = "\"" + wifiSSID + "\"";    // Please note the quotes. String should contain ssid in quotes
	  		    conf.preSharedKey = "\"" + wifiPass + "\"";
	  		    // Connects to the new entry by the id addNetwork returns (-1 when it was not added),
	  		    // the same way as the branch above.
	  		    int netId = wifiManager.addNetwork(conf);
	  		    if (netId != -1) {
	  		    	wifiManager.disconnect();
	  		    	wifiManager.enableNetwork(netId, true);
	  		    	wifiManager.reconnect();
	  		    }
	  		}
	  	}
    }
    
    public void toggleRecord() {
    	Log.d("V1", "toggling record");
    	
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * The receiver is registered only between onResume and onPause, so broadcasts that arrive
     * while the activity is paused are not handled.
     */
    protected void onPause() {
        unregisterReceiver(wifiReceiver);
        super.onPause();
    }
    
    protected void onResume() {
        registerReceiver(wifiReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        super.onResume();
    }
    
    /**
     * Sizes videoHolder to the screen width for landscape video, or to the screen height
     * otherwise, keeping the aspect ratio. Example: a 1280x720 video on a 1080-wide screen gives
     * 1080 by 1080*720/1280 = 607 with integer division. Nothing changes when mp is null.
     */
    private void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
    	if (mp != null) {
    		//get the size of the view. We need this information to set the frame like needed
    		Integer screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    		Integer screenHeight = getWindowManager().getDefaultDisplay().getHeight();
    		
    		ViewGroup.LayoutParams layoutParams = videoHolder.getLayoutParams();
    		
    		if (videoWidth > videoHeight) {
    			layoutParams.width = screenWidth;
    			layoutParams.height = (int) (screenWidth * videoHeight / videoWidth);
    			
    		}
    		else {
    			layoutParams.width = (int) (screenHeight * videoWidth / videoHeight);
    			
    			layoutParams.height = screenHeight;
    		}
    		videoHolder.setLayoutParams(layoutParams);
    	}
    }

    /**
     * Computes the time left in a fixed 30-second recording window and formats it as mm:ss, or
     * hh:mm:ss past an hour. Example: 12,345 ms after startTimer, 30000-12345 = 17655 ms remain,
     * rounded up to 18 seconds, giving "00:18". At or beyond 30 s the value clamps to 0, and
     * "00:00" triggers the stop command.
     */
    public synchronized void updateRecordingTime() {
        long now = SystemClock.uptimeMillis();
        long delta = now - mRecordingStartTime;
        
        // Counting down from 30 seconds
        long next_update_delay = Math.max(0, 30000 - delta);
        
        boolean countdownRemainingTime = true;
        
        long targetNextUpdateDelay = 0;

        // Convert the delta to seconds
        long seconds = countdownRemainingTime ? (next_update_delay + 999) / 1000
                : delta / 1000;

        targetNextUpdateDelay = 1000 - delta % 1000;

        long minutes = seconds / 60;
        long hours = minutes / 60;
        long remainderMinutes = minutes - (hours * 60);
        long remainderSeconds = seconds - (minutes * 60);

        String secondsString = Long.toString(remainderSeconds);
        if (secondsString.length() < 2) {
            secondsString = "0" + secondsString;
        }
        
        String minutesString = Long.toString(remainderMinutes);
        if (minutesString.length() < 2) {
        	minutesString = "0" + minutesString;
        }
        
        String timeString = minutesString + ":" + secondsString;

        if (hours > 0) {
            String hoursString = Long.toString(hours);
            if (hoursString.length() < 2) {
            	hoursString = "0" + hoursString;
            }
            timeString = hoursString + ":" + timeString;
        }
        
        text = timeString;
        // The text reaches the view through the handler, which runs on the main thread.
        mHandler.sendEmptyMessage(UPDATE_RECORD_VIEW2);

        if (mRecordingTimeCountsDown != countdownRemainingTime) {
            mRecordingTimeCountsDown = countdownRemainingTime;
        }

        // Performs the same steps as a stop from the capture button, but automatically.
        if(text.equals("00:00")) {
        	recording = false;
			mHandler.sendEmptyMessage(STOP_RECORD);
			loaderHolder.setVisibility(View.GONE);
			loaderText.setText(getString(R.string.loading));
			captureBtn.setText(getString(R.string.capture));
			new HitCamera().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"bacpac", "SH", "00"});
        }
        else {
	        // Sent without delay, so the handler calls this method again on its next pass for as
	        // long as recording stays true.
	        mHandler.sendEmptyMessage(UPDATE_RECORD_TIME);
        }
    }
    
    private class HitCamera extends AsyncTask<String, Void, String[]> {

		@Override
		protected String[] doInBackground(String ...vars) {
			try {
			    URL url;
			    if(vars[2].equals("")) {
			    	url = new URL("http://" + CAMERA + "/"+vars[0]+"/"+vars[1]+"?t=" + wifiPass);
			    }
			    else {
			    	if(vars[0].equals("bacpac")) {
			    		url = new URL("http://" + CAMERA + "/"+vars[0]+"/"+vars[1]+"?t=" + wifiPass + "&p=%" + vars[2]);
			    	}
			    	else {
			    		url = new URL("http://" + CAMERA + "/"+vars[0]+"/"+vars[1]+"?t=" + wifiPass + "&p=%" + vars[2]);
			    	}
			    }
			    Log.d("V1", "http://" + CAMERA + "/"+vars[0]+"/"+vars[1]);

			    HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			    // Connect and read each time out after 5 seconds; an IOException is printed and
			    // swallowed.
			    urlConnection.setConnectTimeout(5000);
			    urlConnection.setReadTimeout(5000);
    			urlConnection.setRequestMethod("GET");
			    
			    try {
			    	InputStream in = new BufferedInputStream(urlConnection.getInputStream());
			    	
			    	BufferedInputStream bis = new BufferedInputStream(in, 1024);
			        ByteArrayBuffer baf = new ByteArrayBuffer(1024);  
			        int current = 0;  
			        while((current = bis.read()) != -1){  
			             baf.append((byte)current);  
			        }
			        
			        String myString = new String(baf.toByteArray());
			        Log.d("V1", "output = " + myString);
				    
				    bis.close();
				    in.close();
				    
			    }
			    
			    finally {
			         // The connection is released in finally even when reading throws.
			         urlConnection.disconnect();
			    }
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Returning the input lets onPostExecute act on which command was sent; it never
			// learns whether the camera answered.
			return vars;
		}
		
		// after trying to access GoPro
		@Override
		protected void onPostExecute(String []vars) {
			// if shutter action
			if (vars[1].equals("SH")) {
				// started
				if (vars[2].equals("01")) {
					// A shutter command with 01 starts the countdown; any other shutter parameter
					// is treated as a stop.
					startTimer();
				}
				// stopped
				else {
					stopTimer();
					importBtn.setEnabled(true);
					// start streaming again
					HitCamera up = new HitCamera();
					// After a stop, preview is requested again so live video resumes.
					up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"camera", "PV", "02"});
				}	
			}
			else if (vars[1].equals("VV")) { // is playing back a video
				
			}
			else if (vars[1].equals("PV")) {
				// A preview parameter of 00 leaves the view as it is; any other value hides the
				// loader and plays the stream from vidAddress.
				if (vars[2].equals("00")) {
					
				}
				else {
					loaderHolder.setVisibility(View.GONE);
					vidSurface.setVideoURI(Uri.parse(vidAddress));
					vidSurface.start();
				}
			}
		}
    }
    
    /**
     * Listens for network-state broadcasts while the activity is resumed and keeps the phone on
     * the camera network.
     */
    class WifiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        	
        	NetworkInfo mWifiNetworkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            Log.v(TAG, "mWifiNetworkInfo: " + mWifiNetworkInfo.toString());
            
            // if disconnecting
            if (mWifiNetworkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
            	// A disconnect while still reporting the camera SSID turns streaming off and shows
            	// the loader, so the next CONNECTED broadcast restarts preview. The "unknown ssid"
            	// text check skips broadcasts without a known name.
            	if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getSSID() != null 
            			&& wifiManager.getConnectionInfo().getSSID().contains(wifiSSID) && !mWifiNetworkInfo.toString().contains("unknown ssid")) {
            		streaming = false;
                	loaderHolder.setVisibility(View.VISIBLE);
                }
            }
            else if (mWifiNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
            	
            	// if not the gopro wifi then reconnect, otherwise start streaming
            	if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getSSID() != null 
            			&& !wifiManager.getConnectionInfo().getSSID().contains(wifiSSID)) {
            		// Connected to some other network, so it tries to switch back to the camera
            		// network.
            		refreshWifi();
            	}
            	else if (wifiManager != null && wifiManager.getConnectionInfo() != null && wifiManager.getConnectionInfo().getSSID() != null 
            			&& wifiManager.getConnectionInfo().getSSID().contains(wifiSSID) && !mWifiNetworkInfo.toString().contains("unknown ssid")) {
            		networkReadyToGo = true;
            		Log.d("V1", "WifiReceiver - getssid = " + wifiManager.getConnectionInfo().getSSID());
    				Log.d("V1", "WifiReceiver - wifiSSID = " + wifiSSID);
            		// streaming prevents duplicate preview requests when several CONNECTED
            		// broadcasts arrive.
            		if (streaming == false) {
            			streaming = true;
        				Log.d("V1", "WifiReceiver starting media player");
	        			Runnable startPlaying = new Runnable() {
	    	    			public void run() {
	    	    				HitCamera up = new HitCamera();
	    	    				up.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{"camera", "PV", "02"});
	    	    			}
	    	    		};		
    	    			Handler repeatHandler = new Handler();
    	    			// Preview is requested 2 seconds after connecting rather than at once.
    	    			repeatHandler.postDelayed(startPlaying, 2000);
        			}
        		}
            }
        }
    }
    
    /**
     * Static, with a weak reference, so pending messages do not keep a finished activity alive.
     */
    private static class MainHandler extends Handler {
		private final WeakReference<GoProViewActivityOld> mTarget;

		MainHandler(GoProViewActivityOld target) {
			mTarget = new WeakReference<GoProViewActivityOld>(target);
		}

		@Override
		public void handleMessage(Message msg) {
			GoProViewActivityOld target = mTarget.get();

			switch (msg.what) {
			// Every case runs on the main thread and touches the activity's views.
			case UPDATE_RECORD_VIEW2:
	        	target.mRecordingTimeView.setText(GoProViewActivityOld.text);
	        	break;
			case UPDATE_RECORD_TIME:
				// Continues the countdown loop only while the activity still exists and recording
				// is true; exceptions from the update are ignored.
				if(target != null) {
					if(target.recording) {
						try {
							target.updateRecordingTime();
						}
						catch(Exception ex) {
							
						}
					}
				}
				break;
			case STOP_RECORD:
				try {
					// Hides the time view; any exception is ignored.
					target.mRecordingTimeView.setVisibility(View.GONE);
				}
				catch(Exception ex) {
					
				}
				break;
			case UPDATE_RECORD_VIEW:
				target.mRecordingTimeView.setVisibility(View.VISIBLE);
				break;
			}
		}
    }
}
