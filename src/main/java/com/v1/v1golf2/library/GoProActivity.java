/*
 * Shows a camera's live video stream and its file listing, and imports a tapped recording into the
 * app's video library. The web view loads the camera's directory page, and a link ending in mp4
 * starts DownloadFile. DownloadFile copies the file into the app's files folder under a progress
 * dialog; then importMovie inserts a library row through the content provider and movingOn opens
 * the next screen. The surface callbacks create a media player for the live playlist when the
 * surface appears and release it when the surface goes. onPrepared starts that player only if it
 * is still the current one.
 */
package com.v1.v1golf2.library;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoProActivity extends BaseActivity_Plain implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
	
	private static final String TAG = "gopro";
	private SurfaceView vidSurface;
	private SurfaceHolder vidHolder;
	private MediaPlayer mediaPlayer;
	/**
	 * Live stream playlist on the camera. The host comes from the v1.actioncam.host system
	 * property when it is set, otherwise from the fixed default; surfaceCreated passes this
	 * address to the media player.
	 */
	String vidAddress = "http://" + System.getProperty("v1.actioncam.host", "10.5.5.9") + ":8080/live/amba.m3u8";
	private V1GolfLib application;
	/**
	 * Storage root from the application, filled in onCreate; the download path and the thumbnail
	 * path are both built under it.
	 */
	String myDirectory = "";
	private WebView fileList;
	static final int PROGRESS_DIALOG = 0;
    /**
     * Created by onCreateDialog the first time PROGRESS_DIALOG is shown; the download task's
     * progress and completion callbacks read it.
     */
    ProgressDialog mProgressBar;
    private static final int SHOW_IMPORT = 6;
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Camera directory page loaded into the web view; its links are the files a user can import.
     */
    String filesAddress = "http://" + System.getProperty("v1.actioncam.host", "10.5.5.9") + ":8080/videos/DCIM/Camera/";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {						
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.gopro_livefiles);
		application = (V1GolfLib) getApplication(); 
		myDirectory = application.getStorageDirectory();
		fileList = (WebView) findViewById(R.id.webView);
		fileList.loadUrl(filesAddress);
		// Link taps on the listing go through MyWebViewClient rather than navigating the view.
		fileList.setWebViewClient(new MyWebViewClient());
		
		// Permit network and disk access on the main thread
	    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	    StrictMode.setThreadPolicy(policy);
		
		vidSurface = (SurfaceView) findViewById(R.id.surfView);		
        vidHolder = vidSurface.getHolder();
        // The player is created in surfaceCreated rather than here, because it needs a live
        // surface to draw into.
        vidHolder.addCallback(this);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    switch (id) {
	    case PROGRESS_DIALOG:
	        // Managed dialog, built once for this id and reused by later showDialog calls. Cancel
	        // is off, so the user waits for the copy to end.
	        mProgressBar = new ProgressDialog(this);
	        mProgressBar.setCancelable(false);
	        mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
	        return mProgressBar;	    
	    default:
	        return null;
	    }
	}
	
	/**
	 * Arguments by index: 0 source URL, 1 destination path, 2 file name for the library row, 3
	 * resolution, 4 thumbnail-trim flag for the import, 5 "yes" to open the next screen, 6
	 * thumbnail-trim flag for movingOn.
	 */
	private class DownloadFile extends AsyncTask<String, String, String[]> {
		 
        @Override
        protected void onPreExecute() {
        	HashMap<String, String> parameters = new HashMap<String, String>();
        	FlurryAgent.onEvent("Sony - Transfer Video", parameters);
            try {
            	// Errors from showing the dialog are swallowed, so the copy still runs.
            	showDialog(PROGRESS_DIALOG);
            } catch (Exception e) {
            }
        }
 
        @Override
        protected String[] doInBackground(String... url) {
            int count;
            HttpURLConnection urlConnection = null;
            FileOutputStream f = null;
            InputStream in = null;
            try {
            	URL fileUrl = new URL(url[0]);
            	urlConnection = (HttpURLConnection) fileUrl.openConnection();
            	urlConnection.setRequestMethod("GET");
                f = new FileOutputStream(url[1]);
                in = (InputStream) new URL(url[0]).getContent();
                long total = 0;
                // This is -1 when the server sends no length; then no progress is published and
                // the bar stays at zero.
                int lengthOfFile = urlConnection.getContentLength();
                byte data[] = new byte[16384];
                while ((count = in.read(data)) > 0) {
                    total += count;
                    if (lengthOfFile > 0) {
                        // Percentage of bytes so far: 8192 of 32768 bytes gives 25. total is a
                        // long, so total * 100 does not overflow for large files.
                        publishProgress("" + (long)((total * 100) / lengthOfFile));
                    }
                    f.write(data, 0, count);                   
                }
                f.flush();
                f.close();
        	    in.close();
        	    // Returns the same argument array, which onPostExecute reads for the import and
        	    // navigation values; the finally block still runs and disconnects.
        	    return url;
            } catch(OutOfMemoryError e) {
            	e.printStackTrace();
        	} catch (SocketTimeoutException e) {
        		e.printStackTrace();
        	} catch (FileNotFoundException e) {
        		e.printStackTrace();
        	} catch (Exception e) {
        		e.printStackTrace();
        	} finally {
        		try { if (f != null) f.close(); } catch (Exception e) { }
        		try { if (in != null) in.close(); } catch (Exception e) { }
        		if (urlConnection != null) urlConnection.disconnect();
        	}
            // Returns null when the copy failed, so onPostExecute neither imports nor navigates.
            return null;
        }
        
        @Override
		public void onProgressUpdate(String... progress) {
        	// Progress arrives as text, so it is parsed back to a number and truncated to the int
        	// the bar takes.
        	mProgressBar.setProgress((int)Float.parseFloat(progress[0]));
        }
        
        @Override
        protected void onPostExecute(String[] url) {
        	// The dialog is dismissed only while it is showing, because dismissing a managed
        	// dialog that was never shown throws.
        	if (mProgressBar.isShowing()) {
                dismissDialog(PROGRESS_DIALOG);
            }
        	if (url == null) {
        		Toast.makeText(getApplicationContext(), getString(R.string.Import5), Toast.LENGTH_SHORT).show();
        		return;
        	}
        	// Indices 2 to 4 feed the library row; indices 5 and 6 choose whether and where to
        	// navigate.
        	importMovie(url[2], url[3], url[4]);
			if (url[5].equals("yes")) {
				movingOn(url[2], url[3], url[6]);
			}
        }
 
    }
	
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d("V1", "CLICKED URL = "+url);
			// Takes the last three characters of the link and compares them case-sensitively, so a
			// name ending in .MP4 is not downloaded.
			String fileType = url.substring(url.length() - 3, url.length());
			Log.d("V1", "File Type="+fileType);
			if (fileType.equals("mp4")) {
				String cameraDirPath = myDirectory + "/v1golf/Android/data/"+getPackageName()+"/files/";
				String filePath = cameraDirPath+"goprotest.mp4";
				DownloadFile goProFile = new DownloadFile();
	    		// Each tap overwrites the same goprotest.mp4. With res "00:05" and flag "False",
	    		// movingOn's check fails and the AnalyzeActivity branch is taken.
	    		goProFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url, filePath, "goprotest.mp4", "00:05", "", "yes", "False");
			}
			// Returning true for every link keeps the listing in place, so links that are not mp4
			// do nothing.
			return true;
		}
	}
	
	private void movingOn(String encoded_path, String res, String thumbTrim) {
		// Recorded at 1080 or flagged: open the trimmer
		if (res.equals("1920x1080") || thumbTrim.equals("True")) {
			// The trimmer opens with swing_type 7, the same type importMovie stores.
			Intent movieIntent = new Intent(GoProActivity.this, TrimVideo.class);
			movieIntent.putExtra("swing_type", 7);
			movieIntent.putExtra("Encoded_Path",encoded_path);
			movieIntent.putExtra("desc", getString(R.string.imported_video));
			movieIntent.putExtra("fromCapture", false);
			movieIntent.putExtra("fromImport", true);
			movieIntent.putExtra("fromSony", true);
			startActivity(movieIntent);
			GoProActivity.this.finish();
		} else {
			// The analyzer opens with a trim range of 0 to 1000 and swing_type 2. Both branches
			// finish this activity, so Back does not return to the camera screen.
			Intent trim_intent = new Intent(GoProActivity.this, AnalyzeActivity.class);
			trim_intent.putExtra("Encoded_Path", encoded_path);
            trim_intent.putExtra("Trim_Start", 0.00f);
            trim_intent.putExtra("Trim_Finish", 1000.00f);
            trim_intent.putExtra("TrimFlag",0);
            trim_intent.putExtra("TrimOrientation", 0);
            trim_intent.putExtra("swing_type", 2);
            trim_intent.putExtra("desc", getString(R.string.captured_video));
            startActivity(trim_intent);
            GoProActivity.this.finish();
		}
	}
	
	private void importMovie(String imported_filename, String res, String thumbTrim) {
		// Keeps the whole current locale, e.g. "pt_BR", so the restore below puts it back unchanged.
		Locale myLocale = Locale.getDefault();
		Configuration conf = getResources().getConfiguration();
		// Labels are read through an English configuration, so matching "Imported" works whatever
		// the user's language is.
		Locale savedLocale = new Locale("en");
		conf.locale = savedLocale;
		DisplayMetrics metrics = new DisplayMetrics();    
		getWindowManager().getDefaultDisplay().getMetrics(metrics); 
		Resources resources = new Resources(getAssets(), metrics, conf); 
		CharSequence[] myLabels = resources.getStringArray(R.array.labels);
		
		// The stored label is 1-based: if "Imported" is the second label, theLabel becomes 2; if
		// it is absent, theLabel stays 0.
		int theLabel = 0;
		for (int i = 0; i <= myLabels.length - 1; i++) {
			if (myLabels[i].equals("Imported")) {
				theLabel = i+1;
				break;
			}
		}
		
		// Restore the user's locale
		conf = getResources().getConfiguration();
		savedLocale = myLocale;
		conf.locale = savedLocale;
		DisplayMetrics new_metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(new_metrics);
		resources = new Resources(getAssets(), new_metrics, conf);
		
		try {
			// Get the current time
			Date currentTime = new Date();
			
			ContentValues values = new ContentValues();
			// Drops the four-character extension: "goprotest.mp4" becomes "goprotest", which also
			// names the jpg thumbnail below.
			values.put("SwingID", imported_filename.substring(0,imported_filename.length() - 4));
			values.put("Path", imported_filename);
			values.put("Description", getString(R.string.imported_video));
			values.put("StatusID", "0");
			values.put("InstructorName", "1");
			// Whole seconds since the epoch, truncated, so 1500 ms becomes 1.
			values.put("Date", TimeUnit.SECONDS.convert(currentTime.getTime(), TimeUnit.MILLISECONDS));
			
			// Pro builds take the academy saved in preferences, falling back to the default
			// academy string.
			if (Utils.isProApp(GoProActivity.this)) {
	            SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(GoProActivity.this);
	            values.put("AcademyID", app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy)));
	        } else {
	            values.put("AcademyID", getString(R.string.default_academy));
	        }
			
			values.put("Thumb",myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+imported_filename.substring(0, imported_filename.length() - 4)+".jpg");
			values.put("DeleteFlag", false);
			values.put("Organize", theLabel);
			values.put("SwingType", 7);
			values.put("AccountID","0");
			values.put("AccountID_ISA","0");
			values.put("Downloaded_Flag",1);
			values.put("Orientation", 0);
			values.put("StoreID", 0);
			// Inserts through the app's own content provider, whose authority is derived from the
			// package name.
			getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), values);
			
		} catch (Exception ex) {
			// Any failure building or inserting the row shows the import error and finishes.
			// onPostExecute still goes on to movingOn when index 5 is "yes".
			ex.printStackTrace();
			Toast.makeText(getApplicationContext(), getString(R.string.Import5), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPrepared(final MediaPlayer mp) {
		
		Log.d("V1", "prepared");
		
		// Start playback five seconds after the stream is prepared
		Handler fiveSecondHandler = new Handler();
		fiveSecondHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Log.d("V1", "starting");
				// The surface may be destroyed during the delay, leaving the field null or holding
				// a new player; comparing against the field keeps a released player from being
				// started.
				if (mp == mediaPlayer) {
					mediaPlayer.start();
				}
				
			}
			
		}, 5000);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			Log.d("V1", "surface created");
			// A new player is made for each surface, since surfaceDestroyed releases the previous
			// one.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDisplay(vidHolder);
			mediaPlayer.setDataSource(vidAddress);
			// Asynchronous prepare keeps the UI thread free while the stream answers.
			mediaPlayer.setOnPreparedListener(this);	
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,int height) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {		
		if (mediaPlayer != null) {
			// Releasing frees the player, and setting the field to null makes a pending onPrepared
			// runnable skip start.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
