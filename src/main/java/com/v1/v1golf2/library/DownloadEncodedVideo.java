/*
 * Fetches one swing video into the app's files directory and then opens it in AnalyzeActivity or
 * ViewVideo. onCreate reads the swing from the launching intent and looks up its status and
 * download flag in the app's content provider. It then picks the local file name, which is often
 * the same name ending in "mp4", and calls downloadVideo. downloadVideo opens a file already on
 * disk through RedirectTask, downloads it directly through DownloadFile, or calls encodeVideo,
 * which uses EncodeTask_New or EncodeTask_Queued to have a remote encoder transcode it and hands
 * over to getVideo once the encoder reports it ready. The fields filled in onCreate (path,
 * filename, encoded_filename, type, swing_status, file) are shared state that every later task
 * reads, so they must be set before any task starts.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.CursorLoader;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;

public class DownloadEncodedVideo extends BaseActivity{	
	
	private V1GolfLib application;
	
    // Progress Dialog
    ProgressDialog mProgressBar;
    /**
     * Task doing the current download. The progress dialog's cancel button calls cancel on it, so
     * it is assigned before the task is executed and shows that dialog.
     */
    DownloadFile DownloadFile;
    ProgressBar progressBar;
    
    // Progress Dialog menu constant
    static final int PROGRESS_DIALOG = 0;

    /**
     * Swing type code from the "SwingType" extra. Values 2, 4, 7, 9, 10, 15 and 16 decide the file
     * name, the download source and which activity opens the video.
     */
    Integer type=null;
    File file=null;  
    String path="";
    String filename="";
    String desc="";
    String swing_id="";
    String student_id="0";
    String academy="";         
    /**
     * StatusID read from the provider. When the swing has no row it is "3" for beamed swings and
     * "0" otherwise. Type-9 handling branches on whether this equals "3".
     */
    String swing_status="";
    /**
     * Name actually fetched and stored under path, also appended to the download URLs. It is
     * either filename or filename with its last three characters replaced by "mp4".
     */
    String encoded_filename="";    
    String date="";  
    String accountid="";
    Boolean beamed;
    
    int orientation=0;
    /**
     * Downloaded_Flag column value. "2" makes onCreate discard the partial file and restart; with
     * no provider row it is "0".
     */
    String dl_flag="";
    
    /**
     * While false, DownloadFile reports progress through the dialog; while true it updates the
     * ongoing notification instead and posts a completion notification at the end.
     */
    Boolean hide_flag=false;  
    
	private NotificationManager mNM;
	/**
	 * Ongoing progress notification built in onCreate and updated by DownloadFile when hide_flag
	 * is set. It stays null if building it threw.
	 */
	Notification notification;

    String myDirectory = "";    
    /**
     * String form of the "Encoded" extra. A null extra becomes "false", so later equals calls on
     * it cannot hit null.
     */
    String encoded_flag = "false";
    /**
     * Set by DownloadFile only when the bytes received equal the non-zero content length.
     * onPostExecute opens the video only when this is set.
     */
    Boolean finished_flag = false;
    /**
     * Set when the download ran out of memory. It chooses which error toast an incomplete download
     * shows.
     */
    Boolean memory_flag = false;
    
    /**
     * Starting value of the notification progress bar, on a 0 to 100 scale.
     */
    private int progress = 0;
    /**
     * Set when the remote file is missing or local storage is too small. Together with
     * storage_flag it picks the error shown for an empty result file.
     */
    private Boolean filenotfound_flag = false;
    private Boolean storage_flag = false;
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the display on for as long as this activity is visible, so the device does not
        // sleep during a long download.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
		FlurryAgent.onPageView();
	      
        mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        try {
            // Wraps an Intent with no target, so the progress notification has a content intent
            // without opening anything in particular.
            PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(), 0);
            RemoteViews viewah = new RemoteViews(getApplicationContext().getPackageName(), R.layout.download_progress);
            viewah.setImageViewResource(R.id.status_icon, R.drawable.icon_2);
            viewah.setTextViewText(R.id.status_text, getString(R.string.dip));
            viewah.setTextViewText(R.id.status_text2, getString(R.string.DEV4_2));
            // Progress bar with a maximum of 100 and no indeterminate mode. DownloadFile later
            // sets it to the downloaded percentage.
            viewah.setProgressBar(R.id.status_progress, 100, progress, false);

            //newer Android (3.0+) supports a nice builder
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                Notification.Builder buildah = new Notification.Builder(getApplicationContext());
                buildah.setContentIntent(contentIntent);
                buildah.setWhen(System.currentTimeMillis());
                buildah.setContent(viewah);
                buildah.setSmallIcon(R.drawable.icon_2_notify);
                buildah.setTicker(getString(R.string.dip));
                buildah.setOngoing(true);
                buildah.setOnlyAlertOnce(true);
                // getNotification is the builder's build call on these API levels. The ongoing and
                // only-alert-once settings keep repeated progress updates silent.
                notification = buildah.getNotification();
            }else{
                // Older API levels set the same values directly on the Notification fields.
                // FLAG_ONGOING_EVENT matches setOngoing(true) in the builder branch.
                notification = new Notification(R.drawable.icon_2_notify, getString(R.string.dip), System.currentTimeMillis());
                notification.flags |= Notification.FLAG_ONGOING_EVENT; // flags bitmap
                notification.contentView = viewah;
                notification.contentIntent = contentIntent;
             }
        }catch(Exception e){
        }
		
		application = (V1GolfLib) getApplication();
        
	    Bundle extras = getIntent().getExtras();
	    myDirectory = application.getStorageDirectory();
        // Without mounted storage there is nowhere to write, so the activity finishes at once with
        // the unmount message.
        if (application.getStorageMountedFlag()) {        	

         	if (extras != null) {
	            // Base directory for every local swing file. It ends in "/" so names can simply be
	            // appended, and isWithinPath and the StatFs check both measure against it.
	            path = myDirectory +"/v1golf/Android/data/"+getPackageName()+"/files/";
	            filename = extras.getString("Path");
	            swing_id = extras.getString("SwingID");
	            desc = extras.getString("Description");
	            academy = extras.getString("AcademyID");       
	            // getInt returns 0 when the extra is absent, so type is never null after this
	            // line.
	            type = extras.getInt("SwingType");
	            orientation = extras.getInt("Orientation");
	            date = extras.getString("Date");   
	            student_id = extras.getString("StudentID");
	            encoded_flag = extras.getString("Encoded");
	            // getBoolean returns false when the extra is absent.
	            beamed = extras.getBoolean("Beamed");
	            
	            
	            if (encoded_flag==null)
	            	encoded_flag = "false";
	            
	            // Set Academy ID if not defined in Bundle
	            if (academy.equals(""))
	    		{
	            	if(Utils.isProApp(this)){
		    			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this); 				
		    			academy = app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy));
	            	}
	            	else
	            		academy = getString(R.string.default_academy);	    		
	    		}           
	          	
	          	// Get the status of the selected Video
	          	Cursor myCursor = new CursorLoader(this, Uri.parse("content://"+this.getPackageName()+".library.db/fetch_swing_swingid/"+swing_id+"/"+academy),
	          			null, null, null,null).loadInBackground();
	          			          	
	          	if (myCursor.getCount()>0)
	          	{
	          		swing_status = myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID"));
	          		dl_flag = myCursor.getString(myCursor.getColumnIndexOrThrow("Downloaded_Flag"));
	          		accountid = myCursor.getString(myCursor.getColumnIndexOrThrow("AccountID_ISA"));
	          	}
	          	else {
	          		// With no provider row, beamed swings are treated as status "3". dl_flag "0"
	          		// keeps the interrupted-download restart below from running.
	          		if(beamed!=null && beamed)
	          			swing_status = "3";
	          		else
	          			swing_status = "0";	          		
	          		dl_flag = "0";		          		
	          	}
	          	
          		myCursor.close();  
                  
	            Log.d("V1","DEV: desc="+desc);
	            Log.d("V1","DEV: swing_id="+swing_id);
	            Log.d("V1","DEV: path="+path+filename);
	            Log.d("V1","DEV: type="+type);  
	            Log.d("V1","DEV: encoded="+encoded_flag);
	            
	         	// Net effect of the test: for types other than 2, 7, 9, 10 and 16 the name always
	         	// becomes mp4; for type 9 only when the extension is wmv or wvx and the status is
	         	// "3". Example: type 4 "a.wmv" gives "a.mp4"; type 9 "a.wmv" with status "0" falls
	         	// through to the next check.
	         	if (type!=16 && type!=2 && type!=7 && type!=10 && (type!=9 || filename.substring(filename.length()-3, filename.length()).equals("wmv") || filename.substring(filename.length()-3, filename.length()).equals("wvx")) && !(type==9 && (filename.substring(filename.length()-3, filename.length()).equals("wmv") || filename.substring(filename.length()-3, filename.length()).equals("wvx"))  && !swing_status.equals("3")))
	         		encoded_filename = filename.substring(0, filename.length()-3)+"mp4";
	         	else if (new File(path+filename.substring(0, filename.length()-3)+"mp4").exists())	
					encoded_filename = filename.substring(0, filename.length()-3)+"mp4";
				else
					encoded_filename = filename;
				// Local target file. Later existence, length and delete calls all go through this
				// object.
				file = new File(path+encoded_filename); 

				// Refuses names that resolve outside path, such as "../x.mp4", before anything is
				// written or deleted.
				if (!isWithinPath(filename) || !isWithinPath(encoded_filename))
				{
					// The toast uses the application context, so it still shows after finish().
					finish();
					Toast.makeText(getApplicationContext(), getString(R.string.unable_download), Toast.LENGTH_LONG).show();
				}
				// If the file download was interupted, delete and restart download from scratch.  
				else if (dl_flag.equals("2"))
		        {
		            // Two length samples 100 ms apart show whether another instance is still
		            // writing the file. A growing length means a download is in progress.
		            Long lengthcheck1= file.length();
		            SystemClock.sleep(100);
		            Long lengthcheck2= file.length();
		            
		            // If file is currently downloading, then don't allow multiple instances of download!
		            if (lengthcheck1.compareTo(lengthcheck2)!=0)
		            {
		            	Toast.makeText(getApplicationContext(), getString(R.string.DEV11), Toast.LENGTH_LONG).show();
		            	finish();
		            }
		            else
		            {
		            	// A stalled partial file is deleted and Downloaded_Flag reset to 0 before
		            	// downloading from the start, so a half-written file is never opened.
		            	file.delete();
		            	ContentValues args = new ContentValues();
		                args.put("Downloaded_Flag", 0);
		                getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);                    
		                downloadVideo();
		            }
		        }
		        else {
		            downloadVideo();	            
		        }
	        }
         	else
         	{
                finish();
             	Toast.makeText(getApplicationContext(), getString(R.string.unable_download), Toast.LENGTH_LONG).show();                
         	}
        }
        else
        {
            finish();
            Toast.makeText(getApplicationContext(), getString(R.string.unmount), Toast.LENGTH_LONG).show();
        }
	    
    }

    /**
     * Resolves the base directory and base plus name to canonical paths, which removes ".." and
     * follows links. It accepts only targets strictly below the base: "Models/a.mp4" passes,
     * "../a.mp4" fails. An IOException also counts as outside.
     */
    private boolean isWithinPath(String name) {
        try {
            String base = new File(path).getCanonicalPath();
            String target = new File(path + name).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The branches are tried in order, so a file already on disk wins over every download rule.
     * Types 2 and 7 always go to RedirectTask even when the file is absent.
     */
    private void downloadVideo()  {  				
    	// If the video is a wmv, mp3 or mid, need to encode on server first, then download from Amazon
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("SwingID", swing_id);
        parameters.put("description", desc);
        parameters.put("type", String.valueOf(type));
        
         // Records an analytics event carrying the swing id, description and type.
         FlurryAgent.onEvent("Downloading Video", parameters);
        
		// Create model subdirectory if it does not exist
		if (encoded_filename.contains("Models/"))
		{
			// FileOutputStream does not create parent directories, so names under "Models/" need
			// this folder first. mkdirs does nothing when it already exists.
			File modelsDirectory = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/Models/");
			modelsDirectory.mkdirs();
		}
        
		// If the file is already stored locally, open it.
        if (file.exists() || type==2 || type==7) {            
            try {
               // The thread-pool executor lets this task run alongside other AsyncTasks instead of
               // queuing behind them. Any failure to start is ignored.
               new RedirectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);          	                	           	
            } catch (Exception e) {               
            }   
        }
        else if (type==10 || type==4)
		{
			DownloadFile = new DownloadFile();
			try {
				// Type 10 and type 4 swings are fetched as-is from the first media host. If
				// starting the task throws, only a toast is shown.
				DownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://media-a.storage.example/"+encoded_filename); 
			} catch (Exception e) {	
				Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
			}			
		}
		//If the file needs no server encoding, download it directly
        else if(type==15 || type==16 || (encoded_flag.equals("false") && type==9 && !swing_status.equals("3")) || (type==9 && swing_status.equals("3") && filename.substring(filename.length()-3, filename.length()).equals("mp4")))
		{    
			DownloadFile = new DownloadFile();
			try {
				DownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://www.swingstore.example/SwingStore/"+encoded_filename); 
			} catch (Exception e) {	
				Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
			}
		}
        //Otherwise have the file encoded on the server first.
        else 
		{  			
        	encodeVideo();
		}
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
    
    @Override
    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public boolean onSearchRequested() {     
    	return false;
    }
    
    /**
     * Builds the horizontal progress dialog that DownloadFile.onPreExecute shows. It cannot be
     * dismissed with the back button, only with its cancel button.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
        case PROGRESS_DIALOG:
            mProgressBar = new ProgressDialog(this);            
            mProgressBar.setCancelable(false);         
            mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressBar.setMessage(getString(R.string.DEV4));
            mProgressBar.setTitle(getString(R.string.DEV5));            
            // Cancelling interrupts the download task, removes the partial file so it is not later
            // taken for a complete one, and leaves the activity.
            mProgressBar.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {           	
                	DownloadFile.cancel(true);
                	file.delete();
                	finish();                	
                }   
            });            
            return mProgressBar;
        default:
            return null;
        }
    }    

    @Override
    protected void onDestroy() {
	    System.gc();
	    super.onDestroy();
    }
    
    /**
     * Posts the completion notification with sound, vibration, a red LED blinking 300 ms on and
     * 1000 ms off, and auto-cancel. Tapping it opens NotifyingRedirect with the swing details;
     * dismissing it sends QuickFinish. It uses tag desc with id 0, while the progress notification
     * uses id 42, so the two do not replace each other.
     */
    private void showNotification2(String desc, String swingid, String path, Integer swingtype, String academyID){
        RemoteViews viewah2 = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification);
        viewah2.setImageViewResource(R.id.status_icon, R.drawable.icon_2);
        viewah2.setTextViewText(R.id.status_text, getString(R.string.DEV8));
        viewah2.setTextViewText(R.id.status_text2, desc);
        Notification notification = new Notification(R.drawable.icon_2_notify, getString(R.string.DEV8), System.currentTimeMillis());
        notification.defaults=Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
        notification.ledARGB = 0xffff0000;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NotifyingRedirect.class)
                		.putExtra("NotifyRedirect", 1)
                		.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP)
                		.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())) //unique data keeps each PendingIntent distinct
                		.putExtra("Description", desc)
				 		.putExtra("SwingType", swingtype)
						.putExtra("SwingID", swingid)
					   .putExtra("Path", path)
					   .putExtra("AcademyID", academyID)
				, 0);

        PendingIntent deleteIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NotifyingRedirect.class).putExtra("QuickFinish", 1)
                		.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                		.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())) //unique data keeps each PendingIntent distinct
             , 0);

        notification.contentView = viewah2;
        notification.contentIntent = contentIntent;
        notification.deleteIntent = deleteIntent;
        
        // Send the notification, tagged with the description.
        mNM.notify(desc, 0, notification);
}

    /**
     * Opens a video that needs no download. Its doInBackground does the provider updates and
     * starts the next activity on the worker thread; onPostExecute then reports an empty file and
     * finishes.
     */
    private class RedirectTask extends AsyncTask<String, Integer, Integer> {
        @Override
        protected void onPreExecute() {
         
        }

        @Override
        protected Integer doInBackground(String... sText) {
        	int successFlag = 0;
            
            // A missing file reports length 0, so missing and empty files are deleted and reported
            // as a network problem. Type 2 is exempt and opens even without a local file.
            if (file.length() <= 0 && type!=2) {
                file.delete();
                successFlag = 1;
            } else {
                Intent j;
                // AnalyzeActivity handles types 16, 10, 2 and 7 and non-"3" type-9 swings; every
                // other case opens ViewVideo.
                if (type==16 || type==10 || type==2 || type==7 || (type==9 && !swing_status.equals("3"))) 
                    j = new Intent(DownloadEncodedVideo.this, AnalyzeActivity.class);
                else 
                    j = new Intent(DownloadEncodedVideo.this, ViewVideo.class);
                
                j.putExtra("swing_type", type);
                j.putExtra("Path", filename);
                j.putExtra("Encoded_Path", encoded_filename);
                j.putExtra("desc", desc);                
                
                
                // In the Pro app, pass the swing ID along for inbox videos
				if(Utils.isProApp(DownloadEncodedVideo.this)){
					// Query database to see if this is an inbox video
	            	Cursor checkerCursor = DownloadEncodedVideo.this.getContentResolver().query(Uri.parse("content://"+DownloadEncodedVideo.this.getPackageName()+".library.db/fetch_inbox_swingid/"+swing_id+"/"+academy),
	            			null,null,null,null);	
	            	
					if (checkerCursor!=null && checkerCursor.getCount()>0)
					{
						j.putExtra("swing_id", swing_id);	
					}
					if (checkerCursor!=null)
						checkerCursor.close();
				}                
                
                j.putExtra("academy", academy);
                j.putExtra("TrimOrientation", orientation);
                j.putExtra("date", date);
                j.putExtra("student_id", student_id);
                j.putExtra("account_id", accountid);
                j.putExtra("swing_id", swing_id);
                
			    // Opening a type 4, 10 or 9 swing marks it as downloaded. A swing that was not
			    // beamed also gets its Organize column set to its type.
			    if (type==4 || type==10 || type==9) 
			    {
			    	ContentValues args = new ContentValues();
					args.put("Downloaded_Flag", 1);
					getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);                        
			    	
			    	if (!beamed)
			    	{
			            args = new ContentValues();
						args.put("Organize", type);
						getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);
			    	}
			    }        

                startActivity(j);
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
            return successFlag;
        }
        

        /**
         * Shows the reconnect toast only when doInBackground returned 1. It returns RESULT_OK only
         * when a caller started this activity for a result, and finishes in both cases.
         */
        @Override
        protected void onPostExecute(Integer result) {
            try {
            	
                if (result==1)    
                    Toast.makeText(getApplicationContext(), getString(R.string.network_reconnect), Toast.LENGTH_LONG).show();
                
                if (getCallingActivity()!=null)   {
                    setResult(RESULT_OK);
                }
                finish();
            } catch (Exception e) {               
            }
        }
    }       
    
	/**
	 * Asks the encoder to transcode filename, adding the stored push registration key and package
	 * name when a key exists. Each response line of the form key=value is scanned: Encoded goes to
	 * result[0] and MediaID to result[1]. Example: "Encoded=False" then "MediaID=42" gives
	 * {"False","42"}. Any exception is logged and the partly filled array is returned.
	 */
	private class EncodeTask_New extends AsyncTask<String, String, String[]> {
		protected String[] doInBackground(String... pairs) {
			
			String[] result = new String[2];
			
			try {			    
				SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(DownloadEncodedVideo.this);
				String c2dm = app_preferences.getString("c2dmRgistrationKey", "");
				
				URL myURL;
				
				if (c2dm.equals(""))
					myURL = new URL("https://secure.encoder.example/android/encode.asp?Path="+filename);
				else
					myURL = new URL("https://secure.encoder.example/android/encode.asp?Path="+filename+"&C2DM="+c2dm+"&Package="+getPackageName());
					
	            URLConnection ucon = null;
	            ucon = myURL.openConnection();
	            
	            // The connection must open within 3 seconds and each read within 30 seconds,
	            // otherwise an exception ends up in the catch below.
	            ucon.setConnectTimeout(3000);
	            ucon.setReadTimeout(30000);
	            
	            InputStream is = null;	            
                is = ucon.getInputStream();

	            BufferedInputStream bis = new BufferedInputStream(is);
	            BufferedReader br = new BufferedReader(new InputStreamReader(bis));

	            String strLine;
	            String[] splitArray;

	            while ((strLine = br.readLine()) != null)   
	            {  
	            	// Splits on every "=", so a value that itself contains "=" keeps only its
	            	// first piece.
	            	splitArray = strLine.split("=");
	            	
	            	if (splitArray[0].equals("Encoded"))
	            		result[0] = splitArray[1];	            	
	            	else if (splitArray[0].equals("MediaID"))
	            		result[1] = splitArray[1];        		            	
	            }
	                      
                br.close();    
                bis.close();
                is.close();
	                      
	            return result;

			} 
			catch (Exception e) {  
				e.printStackTrace();
			}
			return result;
		}

		protected void onPostExecute(String[] result) {	

			// A null Encoded value means the request failed or the reply had no Encoded line, so
			// the user is told to reconnect and the activity ends.
			if (result[0] == null)
			{
				Toast.makeText(getApplicationContext(), getString(R.string.network_reconnect), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			try
			{
				// Only the exact text "True" counts as ready and goes to getVideo. Any other value
				// shows the still-encoding dialog and records a queue row with the MediaID, so the
				// next attempt goes through EncodeTask_Queued.
				if (!result[0].equals("True"))
				{
					
			        Dialog encode = new AlertDialog.Builder(DownloadEncodedVideo.this)
			        .setTitle(getString(R.string.DEV1))
			    	.setCancelable(false)            
			    	.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			    		public void onClick(DialogInterface dialog, int item) {
			    			finish();
		                }   
				    })    	    
				    .setMessage(getString(R.string.DEV3))            	    			        
			        .create(); 
			        
					try {
				        encode.show();
					} catch (Exception e) {					
					}		
					
					ContentValues initialValues = new ContentValues();
					initialValues.put("MediaID", result[1]);    
					initialValues.put("Path", filename);   
					initialValues.put("SwingID", swing_id);
					initialValues.put("SwingType", type);
					initialValues.put("AcademyID", academy);
					initialValues.put("Description", desc);					
					getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_queued"),initialValues);
					
					// Only on API levels below 8, and only when the notify preference (default
					// true) is on, is NotifyingService started.
					if (Build.VERSION.SDK_INT < 8)
					{
						SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(DownloadEncodedVideo.this); 
						boolean notify = app_preferences.getBoolean("notify", true);
						
						if (notify)
						{							
							Intent k = new Intent(DownloadEncodedVideo.this, NotifyingService.class);
							startService(k);
						}	
					}	
					
				}
				else
					getVideo();					
			}
			catch (Exception e) {				
			}
		}
	}
	
	/**
	 * Polls the encoder for a queued MediaID, reads just the first response line and keeps the
	 * text after its first "=". Example: "Status=Finished" gives "Finished". Any failure,
	 * including an empty reply or a line without "=", leaves the empty string.
	 */
	private class EncodeTask_Queued extends AsyncTask<String, String, String> {
		
		protected String doInBackground(String... mediaID) {
			
			String Media_Status = "";
			try {			    
				
				URL url = new URL("https://secure.encoder.example/android/encode.asp?MediaID="+mediaID[0]);
	            URLConnection ucon = null;
	            ucon = url.openConnection();
	            
	            ucon.setConnectTimeout(3000);
	            ucon.setReadTimeout(30000);
	            
	            InputStream is = null;
	            
                is = ucon.getInputStream();

	            BufferedInputStream bis = new BufferedInputStream(is);
	            BufferedReader br = new BufferedReader(new InputStreamReader(bis));
	            Media_Status = br.readLine().split("=")[1];	            
	                      
                br.close();    
                bis.close();
                is.close();
	                      
	            return Media_Status;

			} 
			catch (Exception e) {  			
			}
			return Media_Status;
		}

		protected void onPostExecute(String result) {	

            try {
				// Both "Finished" and "Error" go straight on to getVideo.
				boolean error_flag = result.equals("Error");			
			
				if (!result.equals("Finished") && !error_flag)
				{
					// An empty status removes the queue row and finishes without a message, so the
					// next attempt sends a fresh encode request.
					if (result.equals(""))
					{						
						getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_queued_swingid/"+swing_id+"/"+academy), null, null);
						finish();
					}
					else
					{
				        Dialog encode = new AlertDialog.Builder(DownloadEncodedVideo.this)
				        .setTitle(getString(R.string.DEV1))
				    	.setCancelable(false)            
				    	.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
				    		public void onClick(DialogInterface dialog, int item) {
				    			finish();
			                }   
					    })    	    
					    .setMessage(getString(R.string.DEV2))            	    			        
				        .create(); 
				        
						try {
					        encode.show();
						} catch (Exception e) {					
						}						
	 			}
	          	}
				else
					getVideo();
					
			} catch (Exception e) {			
			}
	          		
		}
	}

	/**
	 * Chooses between polling an existing queue entry and starting a new encode request. The
	 * MediaID is read before the cursor is closed at the end, because the task only receives the
	 * string.
	 */
	public void encodeVideo()
	{
		// Check the encoding action queue for this video
		Cursor queueCheck = new CursorLoader(this, Uri.parse("content://"+this.getPackageName()+".library.db/fetch_queued_swingid/"+swing_id+"/"+academy), 
				null, null, null,null).loadInBackground();
		
		//1) This video is in the encoding queue, get queue status
		if (queueCheck.getCount()>0)
		{				
			try {
				new EncodeTask_Queued().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,queueCheck.getString(queueCheck.getColumnIndexOrThrow("MediaID")));
			} catch (Exception e) {
				finish();
			}
		}
		//2) This video is not in the encoding queue, add it
		else
		{
			try {				
				new EncodeTask_New().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);              
			}  catch (Exception e) { 
				Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
				finish();
			}				
		}
		
		queueCheck.close();	
	}
	
	/**
	 * Removes the queue row first so a later visit does not poll a job that is already done. It
	 * then downloads from the store for types 2 and 7 and from the second media host otherwise.
	 */
	private void getVideo()
	{
		getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_queued_swingid/"+swing_id+"/"+academy), null, null);			
		
		DownloadFile = new DownloadFile();
		
		// Swing types 2 and 7 come from the swing store, the rest from the encoded media store
		if (type==2 || type==7) {
			try {
				DownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://www.swingstore.example/SwingStore/"+encoded_filename); 
			} catch (Exception e) {					
					Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			try {
				DownloadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "http://media-b.storage.example/"+encoded_filename); 
			} catch (Exception e) {					
					Toast.makeText(getApplicationContext(), getString(R.string.DEV10), Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Streams one URL into path + encoded_filename. Results go back through the shared flags
	 * rather than the return value, and onPostExecute reads them to decide what to open or report.
	 */
	private class DownloadFile extends AsyncTask <String, String, Boolean>  {	
		@Override
		protected void onPreExecute() {
			try {    
				showDialog(PROGRESS_DIALOG);
			} catch (Exception e) {
			}

		}

		@Override
		protected Boolean doInBackground(String... url) {			
			
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(DownloadEncodedVideo.this); 
			// The "wifionly" preference defaults to false. Only whether the Wi-Fi radio is enabled
			// is checked, and false is returned only here.
			boolean wifi_only = app_preferences.getBoolean("wifionly", false);		
			
			WifiManager wifi;
			wifi=(WifiManager)getSystemService(Context.WIFI_SERVICE);
			
			if (wifi_only && !wifi.isWifiEnabled())
				return false;
			
			// Resets the success and memory flags so an earlier run cannot mark this one complete.
			finished_flag = false;
			boolean notify_flag = false;
			memory_flag = false;
			
			int count;			

			try{					
				URL url2 = new URL(url[0]);				            
				URLConnection conexion = url2.openConnection();
				// getContentLength returns -1 when the server sends no length. That value passes
				// the storage check but skips the copy loop below.
				conexion.connect();				
				// getting file length
				int lenghtOfFile = conexion.getContentLength();	

				// Get available storage
				StatFs myStats = new StatFs(DownloadEncodedVideo.this.path);
				long mLong = myStats.getAvailableBlocks(); 
				long otherLong  = myStats.getBlockSize();
				// Converts free space to whole megabytes and then multiplies by 1,000,000.
				// Example: 2,000,000 blocks of 4096 bytes give 7812 MB, which becomes
				// 7,812,000,000 for the comparison.
				long available_storage = mLong*otherLong/1024/1024*1000000; 	            

				if (lenghtOfFile < available_storage) {

					// input stream to read file - with 32k buffer
					InputStream input = new BufferedInputStream(url2.openStream(), 32*1024);
					// Output stream to write file 
					OutputStream output = null;
					try {
					output = new FileOutputStream(path+encoded_filename);

					byte data[] = new byte[32*1024];
					long total = 0;
					long start_time = 0;
					// Nothing is copied when the length is unknown or zero. The file stays empty,
					// and onPostExecute deletes it.
					if (lenghtOfFile > 0) { 
						while ((count = input.read(data)) != -1 && !isCancelled()) {

							if (!isCancelled()) {
								if (total==0) {
									// Start time is kept in whole seconds, so the elapsed time
									// below is also whole seconds. The rate branch only runs once
									// a full second has passed.
									start_time=System.currentTimeMillis()/1000;
								}
								
								total += count;

								// Display Download information
								int k1 = (int) (lenghtOfFile/1024);
								int k2 = (int) (total/1024);
								long current_time=System.currentTimeMillis()/1000-start_time;

								if (current_time>.05) {
									// Rate in kB/s rounded to one decimal, then remaining time
									// rounded up to minutes. Example: 512,000 of 5,120,000 bytes
									// after 4 s gives 125.0 kB/s, 4500 kB left, 36 s, and
									// (36+59)/60 = 1 minute.
									double kbps = ((double)total/1024)/((double)current_time);
									kbps = Math.round(kbps*10)/10.0;
									int sec = (int) (((double) (lenghtOfFile-total)/1024)/kbps);
									int min = (sec+59)/60;
									if (hide_flag) 
										notification.contentView.setTextViewText(R.id.status_text2, Math.round((float)k2/(float)k1*100)+"%");
									else
										publishProgress(""+(long)(total*100)/lenghtOfFile,""+k2,""+k1,""+kbps,""+min);
								}
								else {
									if (hide_flag)
										notification.contentView.setTextViewText(R.id.status_text2, "0%");
									else
										publishProgress(""+(long)(total*100)/lenghtOfFile,"","","","");
								}

								// writing data to file
								output.write(data, 0, count);    
								
								// Update notification bar once per matching interval
								if (hide_flag && Math.round(current_time)%3==0)
								{				
									// The notification is posted at most once while the elapsed
									// seconds are a multiple of 3. notify_flag is cleared in other
									// seconds so the next multiple posts again.
									if (!notify_flag) {
										notification.contentView.setProgressBar(R.id.status_progress, 100, (int) total*100/lenghtOfFile, false);
										mNM.notify(desc, 42, notification);
										notify_flag = true;
									}	
								}
								else
									notify_flag = false;
							}
							else {
								// Dismiss dialog on cancel	
				                if (mProgressBar.isShowing())
				                    dismissDialog(PROGRESS_DIALOG);							
							}
						}						
					}		
					// Only an exact, non-zero byte match marks the download complete. A cancelled,
					// cut-off or timed-out transfer stays incomplete.
					if (total==lenghtOfFile && lenghtOfFile!=0)
						finished_flag = true;
					
					// flushing output
					output.flush();				           

					} finally {
						// closing streams
						try {
							// Nested finally blocks close the input stream even when closing the
							// output throws.
							if (output != null)
								output.close();
						} finally {
							input.close();
						}
					}
				}
				else
				{
					// Too little space is reported as not-found plus storage, which onPostExecute
					// turns into the storage message.
					filenotfound_flag = true;
					storage_flag = true;
				}					

			} catch(OutOfMemoryError e) {
				memory_flag = true;
			} catch (SocketTimeoutException e) {
				//Timeouts are ignored.
			} catch (FileNotFoundException e)
			{
				// Raised, for example, when the server answers that the file does not exist, or
				// when the local file cannot be opened.
				filenotfound_flag = true;
			}						
			catch (Exception e) {
				e.printStackTrace();
			}   

			// Always true once past the Wi-Fi check. Failures are carried only by the flags and
			// the file's length.
			return true;  
		}

		@Override
		public void onProgressUpdate(String... args) {		
			
			try {
				// args[0] is the whole percentage. The message changes only when the kB fields
				// were sent, for example "500/5000 kB\n(125.0 kB/s, <1 min)".
				mProgressBar.setProgress((int) Float.parseFloat(args[0]));
				
				if (args[1] != "")					
					mProgressBar.setMessage(args[1]+"/"+args[2]+" kB\n("+args[3]+" kB/s, <"+args[4]+" min)");		
			} catch (Exception e) {		
			}
			
		}

		@Override
		protected void onPostExecute(Boolean result) {	
			// false means the Wi-Fi-only rule blocked the download. When the dialog is showing,
			// the outcome is judged from file length and flags; when it is not, the hide_flag
			// branch handles the notification path instead.
			if (result) {
				
				try {
					if (mProgressBar.isShowing()) {
					     dismissDialog(PROGRESS_DIALOG);           
					     if (file.length()>0) {
						     // A non-empty but incomplete file falls to the else branch, where it
						     // is deleted and the memory or generic error is shown.
						     if (finished_flag) {	
						    	 // Update swing status to "downloaded for teacher swings"
							     if (type==4 || type==10 || type==9) 
							     {
							    	 ContentValues args = new ContentValues();
									 args.put("Downloaded_Flag", 1);
									 getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);                        
							     }
							     
							     if (!beamed)
							     {
							    	 ContentValues args = new ContentValues();
									 args.put("Organize", type);
									 getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);
							     }
							     // For beamed files, create a thumbnail
							     else
							     {
								     // Beamed swings get a mini-size thumbnail on API 8 and above.
								     // It is written as JPEG at quality 100 next to the video,
								     // with the last four characters replaced: "swing.mp4" gives
								     // "swing.jpg".
								     Bitmap b = null;
								     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO){
								    	 try
								    	 {
								    		 b = ThumbnailUtils.createVideoThumbnail(path+filename, MediaStore.Video.Thumbnails.MINI_KIND);
								    	 } catch (OutOfMemoryError e) {
				                             e.printStackTrace();
								    	 }
								     }
								     
									 if (b!=null)
									 {
										try {
											// This local file shadows the field, so the downloaded
											// video itself is not touched here.
											File file = new File(path+filename.substring(0,filename.length()-4)+".jpg");
											FileOutputStream fos = new FileOutputStream(file);
											try {
												b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
											} finally {
												try {
													fos.close();
												} catch (IOException e) {
													e.printStackTrace();
												}
											}
											b.recycle();													
										} catch (FileNotFoundException e) {												
											e.printStackTrace();
										}											
									 }
							     }
						    	 
						    	 // Open the downloaded video
							     if (getCallingActivity()!=null)
							         setResult(RESULT_OK);
							     // finish() only schedules the end of this activity, so the
							     // startActivity below still runs.
							     finish();
							     
						         Intent j;
						         // Unlike RedirectTask, types 2 and 7 open ViewVideo here.
						         if (type==16 || type==10 || (type==9 && !swing_status.equals("3"))) 
							         j = new Intent(DownloadEncodedVideo.this, AnalyzeActivity.class);
							     else 
							         j = new Intent(DownloadEncodedVideo.this, ViewVideo.class);
			                
					         	 j.putExtra("swing_type", type);  
					         	 j.putExtra("desc", desc);  
					         	 j.putExtra("account_id", accountid);  			 
					         	 j.putExtra("swing_id", swing_id);
					         	 
					         	// In the Pro app, pass the swing ID along for inbox videos
								if(Utils.isProApp(DownloadEncodedVideo.this)){
									// Query database to see if this is an inbox video
					            	Cursor checkerCursor = new CursorLoader(DownloadEncodedVideo.this,Uri.parse("content://"+DownloadEncodedVideo.this.getPackageName()+".library.db/fetch_inbox_swingid/"+swing_id+"/"+academy),
					            			null,null,null,null).loadInBackground();	
					            	
									if (checkerCursor!=null && checkerCursor.getCount()>0)
									{
										j.putExtra("swing_id", swing_id);	
									}
									if (checkerCursor!=null)
										checkerCursor.close();
								}

					         	 j.putExtra("Encoded_Path", encoded_filename);
					         	 j.putExtra("academy", academy);
					         	 j.putExtra("TrimOrientation", orientation);
					         	 j.putExtra("date", date);
					         	 j.putExtra("Path", filename);
			                
					         	 j.putExtra("student_id", student_id);
			               
					         	 // Asks the next screen to transcode type-9, non-"3" swings whose
					         	 // original is neither wmv nor mp4. Example: "clip.mov" with
					         	 // status "0" gets TranscodeMe 1.
					         	 if (type==9 && !swing_status.equals("3") && !filename.substring(filename.length()-3, filename.length()).equals("wmv") && !filename.substring(filename.length()-3, filename.length()).equals("mp4")) 
			                 	 {
					         		 j.putExtra("TranscodeMe", 1);
			                 	 }

			                 	startActivity(j);			                  
			                 	overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
						     } 
						     else { 
						    	 file.delete(); 
						    	 if (memory_flag)
						    		 Toast.makeText(getApplicationContext(), getString(R.string.DEV13), Toast.LENGTH_LONG).show();
						    	 else
						    		 Toast.makeText(getApplicationContext(), getString(R.string.DEV12), Toast.LENGTH_LONG).show();
			                	 if (getCallingActivity()!=null)
			                         setResult(RESULT_OK);
						    	 finish();
			                 }
						} else  {
							// An empty result file is always removed before the cause is reported.
							file.delete();

					        if (filenotfound_flag){
					        	if (storage_flag){
					            	// A positive internal code chooses the internal-storage
					            	// wording of the low-storage message.
					            	if(application.getHasInternalCode()>0)
					            		Toast.makeText(getApplicationContext(), getString(R.string.storage_error_internal), Toast.LENGTH_LONG).show();
					            	else
					            		Toast.makeText(getApplicationContext(), getString(R.string.storage_error), Toast.LENGTH_LONG).show();					        		
					        	}
					        	else
					        	{
					        		Toast.makeText(getApplicationContext(), getString(R.string.file_deleted), Toast.LENGTH_LONG).show();
							    	// The remote file is gone, so the swing's row is also removed
							    	// from the local library.
							    	getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_swing_swingid/"+swing_id), null, null);
					        	}
					        }
					        else
					        	Toast.makeText(DownloadEncodedVideo.this.getApplicationContext(), getString(R.string.network_reconnect), Toast.LENGTH_LONG).show();

					        if (getCallingActivity()!=null)
					                setResult(RESULT_OK);
					        finish();
						}
		            } else if (hide_flag) {	            		
		            	// Notification bar updates
	                	mNM.cancel(desc, 42);
	                	
	                	// Update swing status to "downloaded for teacher swings"
				     	if (type==4 || type==10 || type==9)
				     	{
				    	 	ContentValues args = new ContentValues();
							args.put("Downloaded_Flag", 1);
							getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);
						}
				     	
					    if (!beamed)
					    {
					        ContentValues args = new ContentValues();
							args.put("Organize", type);
							getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+swing_id), args,null,null);
					    }
	                	
	                	showNotification2(desc,swing_id,filename,type,academy);			                	
	                }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
			{
				// Explains the Wi-Fi-only setting. One button opens ApplicationSettings and the
				// other just leaves, and both end this activity. It is shown only while the
				// activity is not already finishing.
				AlertDialog.Builder builder2 = new AlertDialog.Builder(DownloadEncodedVideo.this);
                builder2.setTitle(getString(R.string.wifionly_title));
                builder2.setMessage(getString(R.string.wifionly_message));
                builder2.setCancelable(false);
                builder2.setPositiveButton(R.string.wifionly_settings, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {               	
                    	Intent z = new Intent(DownloadEncodedVideo.this, ApplicationSettings.class);
        			    DownloadEncodedVideo.this.startActivity(z);
                    	finish();
                    }
                });
                builder2.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	finish();
                    }
                });
                AlertDialog alert2 = builder2.create();
                try{
                	if(!isFinishing())
                		alert2.show();
                }
                catch(Exception e){
                	
                }
			}
		}
	}
}
