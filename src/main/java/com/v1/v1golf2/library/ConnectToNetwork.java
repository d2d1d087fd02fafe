/*
 * Runs off the main thread to move Wi-Fi onto the saved network whose id is the first argument.
 * When Wi-Fi is on, it disconnects, enables that network with a connect attempt, then reconnects;
 * when Wi-Fi is off, it does nothing.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

public class ConnectToNetwork extends AsyncTask<Integer, Integer, Boolean>
    {
	 private Context context;
	
	 public ConnectToNetwork(Context theContext)
	    {
		  this.context = theContext;
	    }
	 
	  @Override
      protected Boolean doInBackground(Integer... intParms) 
	  {
          
          WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          
          if (wifiManager.isWifiEnabled()) 
          {
            Log.d("V1", "connecting to " + intParms[0]);
            wifiManager.disconnect();
            Log.d("V1", "" + wifiManager.enableNetwork(intParms[0], true));
            wifiManager.reconnect();
          }

          // The result is null on both paths, and onPostExecute does nothing with it.
          return null;
      }
	        
	  @Override
	  protected void onPostExecute(Boolean serviceStarting) 
	  {

	  }
    }
