/*
 * Lists the videos stored on a connected camera in a paging carousel, downloads a chosen video
 * into the app's storage folder, registers it in the app's video database and then opens it for
 * trimming or analysis. onCreate starts ParseContent, which fills videoList on a background thread
 * in one of two ways: a UPnP ContentDirectory browse when a DLNA_URL extra is present, or
 * otherwise a content list from the camera's web API. MyPagerAdapter shares that list and builds
 * one page per video with Download and Analyze buttons. Those buttons start DownloadFile or
 * LoadingContent, which end in importMovie and movingOn. The import button and the three callback
 * objects drive a separate path that asks the camera to return to shooting and then finishes the
 * activity. The dialog field is shared, and each task replaces it with its own.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.draratro.mexi.orb.client.OrbHttpClient;
import com.draratro.mexi.orb.client.ifinterfaces.v1_0.IFInterfacesClient;
import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.Device;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SonyContentActivity_New extends Activity {

	/**
	 * Assigned from the application in ParseContent's background step, and used by onPause's reset
	 * thread.
	 */
	private SimpleRemoteApi mRemoteApi;
	private static String TAG = "V1";
	private ServerDevice myServer;

    private String DLNA_URL ;
    private String WebAPI_URL ;

    private PagerAdapter adapter;
    private ViewPager pager;
    
    private WebView webView;
    private PagerContainer mContainer;
    Button importButton;
    
    SharedPreferences app_preferences;

    /**
     * Filled only by updateDateAdapter or updateDLNAAdapter on ParseContent's background thread.
     * MyPagerAdapter keeps a reference to this same list, so its page count follows the list's
     * size.
     */
    private List<SonyItem> videoList = new ArrayList<SonyItem>();
    private V1GolfLib application;
    /**
     * Base of every path built here; videos and thumbnails live under myDirectory +
     * "/v1golf/Android/data/" + package name + "/files/".
     */
    String myDirectory = "";
    ProgressDialog mProgressBar;
    /**
     * Network id passed in the intent; -1 means none was given, and onPause then leaves wifi
     * alone.
     */
    private int last_wifi = -1;
    
    /**
     * Id used with showDialog and dismissDialog; onCreateDialog builds the horizontal download
     * progress bar for it.
     */
    static final int PROGRESS_DIALOG = 0;
    /**
     * Shared by the import button, ParseContent and LoadingContent; each one overwrites it, so
     * only the most recently created dialog can later be dismissed through this field.
     */
    private ProgressDialog dialog;

    private static final int SHOW_IMPORT = 6;
    private ParseContent ParseContent;
    private IFInterfacesClient camera;
    /**
     * The three callback objects are created once per activity and receive the activity in
     * onCreate, before any camera request can reach them.
     */
    private final SonyGetApplicationInfoCallbacks appInfo = new SonyGetApplicationInfoCallbacks();
    private final SonySetCameraFunctionCallbacks setCameraFunction = new SonySetCameraFunctionCallbacks();
    private final SonyGetEvent getEvent = new SonyGetEvent();
    
    @Override
    protected void onPause() {
        super.onPause();

        // Runs on its own thread because setCameraFunction can throw IOException from its I/O, and
        // onPause runs on the UI thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Sent on every pause, including when movingOn leaves for the trim or analyze
                    // screen, so the camera goes back to shooting.
                    mRemoteApi.setCameraFunction("Remote Shooting");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        // Reconnect the previously used wifi network.
        if(last_wifi != -1){
           		Log.d(TAG, "reconnecting wifi from capture pause");
            	// enableNetwork with true also disables the other configured networks, and
            	// reconnect then joins the chosen one.
            	WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
               	wifi.enableNetwork(last_wifi, true);
               	wifi.reconnect();
          	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        application = (V1GolfLib) getApplication();
        myDirectory = application.getStorageDirectory();
        // Setup Preference Manager
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
    	setContentView(R.layout.content_sony);
    	Bundle extras = getIntent().getExtras();
        if(extras != null){
        	// Defaults to -1 when the extra is absent, so onPause skips the reconnect.
        	last_wifi = extras.getInt("last_wifi", -1);
        	// Set by SonyNetworkActivity: the videos are listed through the camera's media server.
        	DLNA_URL = extras.getString("DLNA_URL");
        }

        /*
         * Define layout elements.
         */
        webView = (WebView) findViewById(R.id.webview_compontent);
        mContainer = (PagerContainer) findViewById(R.id.pager_container);
        importButton = (Button) findViewById(R.id.import_button);
        
        importButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
                    // Dismisses any earlier dialog before the field is overwritten; otherwise that
                    // dialog would stay on screen with no reference left to it.
                    if ((dialog != null) && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final Exception ex) {
					ex.printStackTrace();
                }
				dialog = new ProgressDialog(SonyContentActivity_New.this);
				dialog.setMessage(getString(R.string.sony_connect_switch_capture));
                // This dialog has no cancel listener, so cancelling only hides it and the switch
                // request keeps going.
                dialog.setCancelable(true);

                try { // Just in case.
                    dialog.show();
                } catch (final Exception ex) {
					ex.printStackTrace();
                } 
                // The request only goes out when onCreate opened a camera client; appInfo's
                // callback carries the switch forward.
                if (camera != null) {
                	camera.getApplicationInfo(appInfo);
                }
			}
		});
        
        // A camera found only as a media server (the DLNA path) has no camera service to switch.
        ServerDevice device = application.getTargetServerDevice();
        if (device != null && device.getApiService("camera") != null) {
        	// The client's endpoint is the camera service's action list URL with "/camera"
        	// appended. It is opened here and closed in onDestroy.
        	camera = new IFInterfacesClient(new OrbHttpClient(device.getApiService("camera").getActionListUrl() + "/camera"));
        	camera.open();
        }
        appInfo.setActivity(this);
        setCameraFunction.setActivity(this);
        getEvent.setActivity(this);

        /** Getting a reference to the ViewPager defined in the layout file */
        pager = mContainer.getViewPager();
        // Turning off child clipping lets neighbouring pages draw outside the pager's bounds, 15
        // pixels apart, so the user can see that more videos lie to either side.
        pager.setPageMargin(15);
        pager.setClipChildren(false);
        

        try {
        	ParseContent = new ParseContent();
        	// Runs on the thread pool rather than AsyncTask's serial executor, so it does not wait
        	// behind other tasks. The "0" argument is ignored by doInBackground.
        	ParseContent.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
        } catch (Exception e) {
        }
  
    }
    
    /** The camera answered: it is asked to leave transfer for shooting. */
    public void setUpDisconnect() {
    	camera.setCameraFunction("Remote Shooting", setCameraFunction);
    }

    /** Asks the camera's status until it is IDLE, shooting again. */
    public void flipCamera() {
    	camera.getEvent(false, getEvent);
    }

    /** The camera shoots again: back to the capture screen. */
    public void flipCamera2() {
    	if ((dialog != null) && dialog.isShowing()) {
    		dialog.dismiss();
    	}
    	finish();
    }

    @Override
    protected void onDestroy() {
    	// camera stays null when the device had no camera API service, so there is nothing to
    	// close.
    	if (camera != null) {
    		camera.close();
    	}
    	super.onDestroy();
    }

    /**
     * Loads the video list off the UI thread and then attaches the adapter. Its progress dialog
     * finishes the whole activity when cancelled.
     */
    private class ParseContent extends AsyncTask<String, Integer, String> {

        protected void onPreExecute() {
            dialog = new ProgressDialog(SonyContentActivity_New.this);
            dialog.setMessage(getString(R.string.sony_connect_loading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
            try {
                dialog.show();
            } catch (final Exception ex) {
            	ex.printStackTrace();
            }
        }

        protected String doInBackground(String... strings) {
        	
            try {
        		V1GolfLib app = (V1GolfLib) getApplication();
        		mRemoteApi = app.getRemoteApi();
        		// Only whether DLNA_URL is null matters here; the device to browse comes from the
        		// SonyDeviceData singleton, not from the URL.
        		if (DLNA_URL != null) {
        			updateDLNAAdapter(SonyDeviceData.getInstance().getSelectedDevice());
        		} else {
    			JSONObject replyJson = SimpleRemoteApiHelper.getContentDateList(mRemoteApi);
    			if (!SimpleRemoteApi.isErrorReply(replyJson)) {
    				// The reply's "result" array holds the list of content entries at index 0.
    				JSONArray resultsObj = replyJson.getJSONArray("result").getJSONArray(0);
    				Log.d("V1", resultsObj.toString());
    				
    				updateDateAdapter(resultsObj);
    			}
        		}
    		} catch (IOException e) {
    			Log.w(TAG, "updateDateList: IOException: " + e.getMessage());
    		} catch (JSONException e) {
    			Log.w(TAG, "updateDateList: JSON format error:" + e.getMessage());
    		}
            
            // Built even after an I/O or JSON error, in which case the pager simply shows no
            // pages.
            adapter = new MyPagerAdapter(videoList);
            return null;
        }

        protected void onPostExecute(String result) {
        	
        	/* Since devices can have different screen sizes, determine the size to show for each device */
            Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            // The pager takes two thirds of each screen dimension; for example, a 1080x1920
            // display gives a 720x1280 pager, centred in its frame.
            int height = (int) (display.getHeight()/1.5);
            int width = (int) (display.getWidth()/1.5);
            FrameLayout.LayoutParams portLayout = new FrameLayout.LayoutParams(width, height);
            portLayout.gravity = Gravity.CENTER;
            
        	pager.setLayoutParams(portLayout);
        	
        	// Attach pager adapter to view pager
        	if (adapter.getCount() >= 4) {
        		pager.setOffscreenPageLimit(4);
        	}
        	pager.setAdapter(adapter);
        	try {
        		if ((dialog != null) && dialog.isShowing()) {
	        		dialog.dismiss();
	        	}
        	} catch (Exception e) {
        		// Ignore exceptions
        	}
        }
    }
    
    /**
     * Adds one SonyItem per entry that is not browsable, is of kind "movie_mp4" and has a plain
     * file name. The entry's index becomes the item id and the thumbnail URL goes into the album
     * field. The resolution is always recorded as "720x480", so movingOn sends these items to
     * AnalyzeActivity unless the time flag is "True".
     */
    private void updateDateAdapter(JSONArray items) {
    	try {
    		for(int i = 0; i < items.length(); i++) {
    			// A JSONException on any entry ends the loop, keeping the items already added.
    			final JSONObject jsonContent = items.getJSONObject(i);
    			JSONObject contentInfo = jsonContent.getJSONObject("content"); 
    			// Only the first "original" entry is read, both for the file name and for the
    			// download URL.
    			String fileName = contentInfo.getJSONArray("original").getJSONObject(0).getString("fileName");
    			String url = contentInfo.getJSONArray("original").getJSONObject(0).getString("url");
    			Log.d("V1",fileName);
    			Log.d("V1",url);
    			Log.d("V1", contentInfo.getString("thumbnailUrl"));
    			Log.d("V1", jsonContent.getString("createdTime"));
    			// getString turns a JSON boolean into the text "false", which is why a string
    			// comparison is used.
    			if ("false".equals(jsonContent.getString("isBrowsable")) && "movie_mp4".equals(jsonContent.getString("contentKind"))
    					&& isPlainFileName(fileName)) {
    				SonyItem addMe = new SonyItem(i + "", fileName , "0", contentInfo.getString("thumbnailUrl"), "v2");
    				addMe.setRes(url);
    				addMe.setDuration("720x480");
					videoList.add(addMe);
    			}
    		}
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    /**
     * Lists the videos of the device's media server: a ContentDirectory Browse of its root, whose
     * DIDL-Lite items give the title, the download URL (res), the duration and the date.
     */
    private void updateDLNAAdapter(Device device) {
    	try {
    		// A missing ContentDirectory service or Browse action causes a NullPointerException,
    		// which the catch at the end logs, leaving the list unchanged.
    		Action browse = device.getService("urn:schemas-upnp-org:service:ContentDirectory:1").getAction("Browse");
    		browse.setArgumentValue("ObjectID", "0");
    		browse.setArgumentValue("BrowseFlag", "BrowseDirectChildren");
    		browse.setArgumentValue("Filter", "*");
    		// Under the ContentDirectory standard, a RequestedCount of 0 asks for every child,
    		// starting from the first.
    		browse.setArgumentValue("StartingIndex", 0);
    		browse.setArgumentValue("RequestedCount", 0);
    		browse.setArgumentValue("SortCriteria", "");
    		if (!browse.postControlAction()) {
    			Log.w(TAG, "Browse failed");
    			return;
    		}
    		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    		// Namespace awareness is required for getElementsByTagNameNS("*", ...) to match
    		// prefixed DIDL-Lite elements such as dc:title and upnp:class.
    		factory.setNamespaceAware(true);
    		NodeList items = factory.newDocumentBuilder().parse(new InputSource(new StringReader(browse.getArgumentValue("Result"))))
    				.getElementsByTagNameNS("*", "item");
    		for (int i = 0; i < items.getLength(); i++) {
    			Element item = (Element) items.item(i);
    			String title = didlText(item, "title");
    			// The first res element carries the download URL and the duration; items without
    			// one are skipped below.
    			Element res = (Element) item.getElementsByTagNameNS("*", "res").item(0);
    			Log.d("V1", title + " " + didlText(item, "date"));
    			// Only video items are kept, and the title must pass isPlainFileName because it
    			// later becomes the file name on disk.
    			if (didlText(item, "class").startsWith("object.item.videoItem") && res != null && isPlainFileName(title)) {
    				SonyItem addMe = new SonyItem(item.getAttribute("id"), title, item.getAttribute("parentID"), didlText(item, "albumArtURI"), "v1");
    				addMe.setRes(res.getTextContent().trim());
    				// Stores the res element's duration attribute in the same field that movingOn
    				// compares with "1920x1080".
    				addMe.setDuration(res.getAttribute("duration"));
    				videoList.add(addMe);
    			}
    		}
    	} catch (Exception e) {
    		Log.w(TAG, "updateDLNAAdapter: " + e);
    	}
    }

    /**
     * Returns the trimmed text of the first descendant with that local name in any namespace, or
     * "" when there is none, so callers such as startsWith never receive null.
     */
    private static String didlText(Element item, String name) {
    	NodeList found = item.getElementsByTagNameNS("*", name);
    	return found.getLength() == 0 ? "" : found.item(0).getTextContent().trim();
    }

    /**
     * Accepts only a non-empty name that is not "." or "..", with no slash, backslash or NUL; for
     * example, "C0001.MP4" passes and "../a.mp4" fails. Titles are appended directly to the
     * storage directory.
     */
    private static boolean isPlainFileName(String name) {
    	return name != null && name.length() > 0
    			&& !".".equals(name) && !"..".equals(name)
    			&& name.indexOf('/') < 0 && name.indexOf('\\') < 0
    			&& name.indexOf('\0') < 0;
    }
    
	@Override
    protected Dialog onCreateDialog(int id) {
		Dialog dialog;
        switch (id) {
        case PROGRESS_DIALOG:
            mProgressBar = new ProgressDialog(SonyContentActivity_New.this);
            // Cannot be cancelled; it moves from 0 to 100 as onProgressUpdate reports percentages.
            mProgressBar.setCancelable(false);
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            dialog = mProgressBar;
            break;
        default:
            dialog = null;
        }
        return dialog;
    }
	
    /**
     * Expects seven arguments: index 0 is the source URL, 1 the destination path, and 2 to 6 the
     * values passed on to onPostExecute.
     */
    private class DownloadFile extends AsyncTask<String, String, String[]> {

        /**
         * Before starting background thread
         * Show Progress Bar Dialog 
         * */
        @Override
        protected void onPreExecute() {
    		HashMap<String, String> parameters = new HashMap<String, String>();
    		// Logs an analytics event with no parameters for each transfer.
    		FlurryAgent.onEvent("Sony - Transfer Video", parameters);
            try {
			// showDialog calls onCreateDialog only the first time for this id and reuses that
			// dialog afterwards.
			showDialog(PROGRESS_DIALOG);
            } catch (Exception e){
            	
            }
        }

        /**
         * Downloading file in background thread
         * */
        @Override
        protected String[] doInBackground(String... url) {
            byte[] buf;
            long total = 0;
            boolean complete = false;
            HttpURLConnection connection = null;
            InputStream in = null;
            FileOutputStream out = null;
            // Every failure below is caught and logged; the partial file is then removed and null
            // is returned, so onPostExecute imports nothing.
            try {
            Log.d(TAG, url[0]);
            URL url2 = new URL(url[0]);
            connection = (HttpURLConnection)url2.openConnection();
            connection.setRequestMethod("GET");
            int lenghtOfFile = connection.getContentLength();
            Log.d(TAG, lenghtOfFile + "");
            in = connection.getInputStream();
            Log.d(TAG, url[1]);
            out = new FileOutputStream(url[1]);
            // Copies in 16 KiB chunks.
            buf = new byte[16*1024];
		   	while (true) {
			   	int numread = in.read(buf);
                total += numread;
			   	if (numread <= 0)
			   	 	break;
                // Percentage so far; for example, 1,048,576 bytes read out of 4,194,304 gives
                // (1048576 * 100) / 4194304 = 25. The multiplication is done in long.
                publishProgress("" + (total * 100) / lenghtOfFile);

			   	out.write(buf, 0, numread);
			}
		    	out.flush();
		    	out.close();
		    	// Set only after the file has been flushed and closed, so any exception before
		    	// this point leaves the download counted as failed.
		    	complete = true;
		    	in.close();
            } catch (java.lang.OutOfMemoryError c){
            	c.printStackTrace();
            } catch (SocketTimeoutException d){
            	d.printStackTrace();
            } catch (FileNotFoundException f){
            	f.printStackTrace();
            } catch (Exception e){
            	e.printStackTrace();
            } finally {
            	// Closes the streams again on every path; a second close on an already closed
            	// FileOutputStream has no effect.
            	try { if (out != null) out.close(); } catch (IOException e) { e.printStackTrace(); }
            	try { if (in != null) in.close(); } catch (IOException e) { e.printStackTrace(); }
            	if (connection != null) connection.disconnect();
            }
            if (!complete) {
            	// A non-null out means the destination file was created, so the partial file is
            	// deleted.
            	if (out != null) new java.io.File(url[1]).delete();
            	return null;
            }
            // On success the parameter array is returned as the result, so onPostExecute reads index 2 as the
            // title, 3 as the resolution, 4 as the thumbnail URL, 5 as the "yes"/"no" open flag
            // and 6 as the time flag. Keep the caller's argument order in step with these indices.
            return url;
        }

        /**
         * Updating progress bar
         * */
        public void onProgressUpdate(String... args) {
        	// The progress arrives as a decimal string and is cut to an int.
        	mProgressBar.setProgress((int) Float.parseFloat(args[0]));
       }

        /**
         * After completing background task
         * Dismiss the progress dialog
         * **/
        @Override
        protected void onPostExecute(String[] result) {
            if (mProgressBar.isShowing()){
                    // dismissDialog rather than removeDialog, so the next download reuses the same
                    // progress bar.
                    dismissDialog(PROGRESS_DIALOG);
            }
            if (result == null) {
            	Toast.makeText(getApplicationContext(),getString(R.string.Import5),Toast.LENGTH_SHORT).show();
            	return;
            }
        	// The video is imported after every successful download; only the "yes" flag at index
        	// 5 also opens it.
        	importMovie(result[2], result[3], result[4]);
            if (result[5].equals("yes")){
            	movingOn(result[2], result[3], result[6]);
            }
        }
 
    }
    
    /**
     * uri is the bare file name, not a full path. A "1920x1080" resolution or a time flag of
     * "True" goes to TrimVideo as swing type 7; anything else goes to AnalyzeActivity as swing
     * type 2, trimmed from 0 to 1000. Both branches finish this activity, which triggers onPause's
     * camera reset.
     */
    private void movingOn(String uri, String duration, String time) {
		if (duration.equals("1920x1080") || time.equals("True")) {
			Intent intent = new Intent(this, TrimVideo.class);
			intent.putExtra("swing_type", 7);
			intent.putExtra("Encoded_Path", uri);
			intent.putExtra("desc",getString(R.string.imported_video));
			intent.putExtra("fromCapture", false);
			intent.putExtra("fromImport", true);
			intent.putExtra("fromSony", true);
			startActivity(intent);
			finish();
		} else {
			Intent trim_intent = new Intent(this, AnalyzeActivity.class);
			trim_intent.putExtra("Encoded_Path", uri);
			trim_intent.putExtra("Trim_Start", 0.0f);
			trim_intent.putExtra("Trim_Finish", (float) 1000.0);
			trim_intent.putExtra("TrimFlag", 0);
			trim_intent.putExtra("TrimOrientation", 0);
			trim_intent.putExtra("swing_type", 2);
			trim_intent.putExtra("desc",getString(R.string.captured_video));
			startActivity(trim_intent);
			finish();
		}
    }
    
    private class MyPagerAdapter extends PagerAdapter {
    	
        private List<SonyItem> x;
  
        public MyPagerAdapter(List<SonyItem> videoList) {
        	// Keeps the activity's list itself, not a copy.
        	x = videoList;
        }
 
        @Override 
        public Object instantiateItem(ViewGroup container, final int position) {
        	// Holds our video, the thumbnail and optional text overlays
        	RelativeLayout v = new RelativeLayout(SonyContentActivity_New.this);

        	RelativeLayout.LayoutParams portLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
        	v.setLayoutParams(portLayout);
        	
        	// The item's album field holds the thumbnail URL.
        	ImageView thumb = new ImageView(SonyContentActivity_New.this);
        	RelativeLayout.LayoutParams thumbLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
        	thumb.setLayoutParams(thumbLayout);
        	if (thumb != null) {
        		// The thumbnail is fetched on a new thread for each page instance, and the view is
        		// updated through runOnUiThread because views may only be changed on the UI
        		// thread.
        		new Thread(new Runnable() {
        			public void run() {
        				try {
        					// The item's album field holds the thumbnail URL.
        					final Drawable drawable = SonyTools.drawableFromUrl(x.get(position).getAlbum());
        					if (drawable != null) {
        						runOnUiThread(new Runnable() {

        						    @Override
        						    public void run() {
        						    	thumb.setImageDrawable(drawable);
        						    }
        						});
        					}
        				} catch (UnsupportedEncodingException e) {
        					e.printStackTrace();
        				} catch (IOException e) {
        					e.printStackTrace();
        				}
        			}
        		}).start();
        		
        	}
        	
        	// Add overlay text
        	TextView title = new TextView(SonyContentActivity_New.this);
            RelativeLayout.LayoutParams titleLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
            title.setLayoutParams(titleLayout);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            if (title != null) {
            	title.setText(x.get(position).getTitle());
            }
            
            LinearLayout buttons = new LinearLayout(SonyContentActivity_New.this);
            RelativeLayout.LayoutParams buttonsLayout = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT );
 
            buttonsLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttons.setLayoutParams(buttonsLayout);
            buttons.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            
            String cameraDirPath = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/";
         	// Whether the file exists is checked only when the page is built, so a page keeps its
         	// Download button after a download until the pager rebuilds it.
         	java.io.File myFile = new java.io.File(cameraDirPath + x.get(position).getTitle());
         	Boolean myFile_exists = myFile.exists();
            if(myFile_exists == false) {
	            Button download = new Button(SonyContentActivity_New.this);
	            download.setText(R.string.download);
	            download.setOnClickListener(new OnClickListener() {
	            	
	            	public void onClick(View v) {
	            		final SonyItem item = x.get(position);
	            		String cameraDirPath = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/";
	            		final String filePath = cameraDirPath + item.getTitle();
	            		// Every caller in this class passes "False", so movingOn decides by
	            		// resolution alone.
	            		String timeFlag = "False";
		                 // Download the video from the camera.
		                 final DownloadFile downloadTask = new DownloadFile();
		                 // The argument order must match DownloadFile's indices; "no" means the
		                 // video is only imported, not opened.
		                 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getRes(), filePath, item.getTitle(), item.getDuration(),item.getAlbum(), "no", timeFlag);
	            	}
	            });
	            buttons.addView(download);
        	}
            Button analyze = new Button(SonyContentActivity_New.this);
            analyze.setText(R.string.analyze);
            analyze.setOnClickListener(new OnClickListener() {
            	
            	public void onClick(View v) {
            		final SonyItem item = x.get(position);
            		String cameraDirPath = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/";
            		String filePath = cameraDirPath + item.getTitle();
            		String timeFlag = "False";
            		java.io.File myFile = new java.io.File(filePath);
                 	Boolean myFile_exists = myFile.exists();
                 	// importMovie inserts a new database row on each tap, even for a file that was
                 	// imported earlier.
                 	if (myFile_exists) {
                 		// Already downloaded: import it and open it
        				importMovie(item.getTitle(), item.getDuration(), item.getAlbum());
                 		LoadingContent loadingTask = new LoadingContent();
                 		// Index 3 carries the time flag that LoadingContent passes to movingOn.
                 		loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getTitle(), item.getDuration(), item.getAlbum(), timeFlag);
                 		
                 	} else {
	                 	 // Download the video from the camera, then open it.
	                 	 final DownloadFile downloadTask = new DownloadFile();
	                 	 // "yes" makes DownloadFile's onPostExecute open the video after importing
	                 	 // it.
	                 	 downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getRes(), filePath, item.getTitle(), item.getDuration(),item.getAlbum(), "yes", timeFlag);
                 	}
            	}
            });
            buttons.addView(analyze);
            
         
            // Add views
            v.addView(thumb);
            v.addView(title); // Overlay Titles
            v.addView(buttons); // Overlay buttons
            container.addView(v);
            return v;
        }
 
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
 
        @Override
        public int getCount() {
            // Reads the shared list, so the count is whatever ParseContent added before the
            // adapter was attached.
            return x.size();
        }
 
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
    
    /**
     * Shows a loading dialog and then calls movingOn on the UI thread; cancelling the dialog
     * finishes the activity.
     */
    private class LoadingContent extends AsyncTask<String, Integer, String[]> {

        @Override
        protected void onPreExecute() {

        	try {
            dialog = new ProgressDialog(SonyContentActivity_New.this);
            dialog.setMessage(getString(R.string.sony_connect_loading));
            dialog.setCancelable(true);
            // Set up listener which cancels the operation.
            dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
					
				}
			});
            // This can throw an android.view.WindowManager$BadTokenException in some cases.
            dialog.show();
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        }

        @Override
        protected String[] doInBackground(String... strings) {
        	// Returns the arguments unchanged; the task exists only so that movingOn runs after
        	// the dialog has been shown.
        	return strings;
        }

        @Override
        protected void onPostExecute(String[] results) {
        	// Index 0 is the title, 1 the resolution and 3 the time flag; index 2, the thumbnail
        	// URL, is not used.
        	movingOn(results[0], results[1], results[3]);
        }

    }
    
    /**
     * Adds the video to the V1Golf Database and generates a thumbnail. 
     * 
     * @param fileName The name of the video file.
     * @param resolution The resolution of the video (format: WidthxHeight)
     * @param thumb The thumbnail URL of the video
     */
    private void importMovie(String fileName, String resolution, String thumb) {
    	// Resources are rebuilt in English so the "Imported" label is found by its English text
    	// whatever the device language. The device locale is restored afterwards.
    	Locale myLocale = Locale.getDefault();
		Configuration conf = getResources().getConfiguration();
		conf.locale = new Locale("en");
		
    	DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Builds the resources under an English locale, so the label search below matches
		// "Imported" whatever the device language is.
		Resources resources = new Resources(getAssets(), metrics, conf);

		CharSequence[] myLabels = resources.getStringArray(R.array.labels);
		int theLabel = 0;
		int i = 0;
		try {
			// theLabel is the 1-based position of "Imported", or 0 if it is not found; for
			// example, labels {"Favorites", "Imported"} give 2.
			for (i = 0; i <= myLabels.length - 1; i++) {
				if (myLabels[i].equals("Imported")) {
					theLabel = i + 1;
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),getString(R.string.Import5),Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		conf = getResources().getConfiguration();
		// Puts the saved locale back on the configuration.
		conf.locale = myLocale;
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		resources = new Resources(getAssets(), metrics, conf);

		Date currentTime;

		try {
	    	currentTime = new Date();
			ContentValues initialValues = new ContentValues();
			// Drops the last four characters, taken as the extension; for example, "C0001.MP4"
			// becomes "C0001". A name shorter than four characters throws an exception, which the
			// catch below turns into a toast and finish().
			initialValues.put("SwingID", fileName.substring(0, fileName.length() - 4));
			initialValues.put("Path", fileName);
			initialValues.put("Description", getString(R.string.imported_video));
			initialValues.put("StatusID", "0");
			initialValues.put("InstructorName", "1");
			// Stored in seconds since the epoch, converted from milliseconds.
			initialValues.put("Date", TimeUnit.SECONDS.convert(currentTime.getTime(),TimeUnit.MILLISECONDS));
			// Pro builds use the academy id saved in preferences, falling back to the default
			// academy string.
			if (Utils.isProApp(this)) {
		    	SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
				initialValues.put("AcademyID", app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy)));
			} else {
				initialValues.put("AcademyID", getString(R.string.default_academy));
			}
			// Must match the path the thread below writes the thumbnail to.
			initialValues.put("Thumb",  myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/" + fileName.substring(0, fileName.length() - 4) + ".jpg");
			initialValues.put("DeleteFlag", false);
			initialValues.put("Organize", theLabel);
			initialValues.put("SwingType",  7);
			initialValues.put("AccountID",  "0");
			initialValues.put("AccountID_ISA",  "0");
			initialValues.put("Downloaded_Flag",  1);
			initialValues.put("Orientation",  0);
			initialValues.put("StoreID", 0);
			// The row goes in through the app's own content provider at its create_video path.
			getContentResolver().insert(Uri.parse("content://" + getPackageName() + ".library.db/create_video"), initialValues);

			// The thumbnail is fetched and written on a background thread, so the row is inserted
			// before its image file exists.
			new Thread(new Runnable() {
				public void run() {
					java.io.File video_file = new java.io.File(myDirectory
							+ "/v1golf/Android/data/" + getPackageName() + "/files/"
							+ fileName.substring(0, fileName.length() - 4) + ".jpg");

					Bitmap b = SonyTools.getBitmap(thumb);
					
					if (b != null){
						try {
							// JPEG at quality 75. Write failures are logged, leaving the row
							// pointing at a file that may not exist.
							java.io.FileOutputStream thumbOut = new java.io.FileOutputStream(video_file);
							try {
								if (!b.compress(Bitmap.CompressFormat.JPEG, 75, thumbOut)) {
									Log.w(TAG, "thumbnail not written");
								}
							} finally {
								thumbOut.close();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
			}).start();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),getString(R.string.Import5),Toast.LENGTH_SHORT).show();
			finish();

		}
    }
}
