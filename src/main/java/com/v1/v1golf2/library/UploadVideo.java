/*
 * Uploads a recorded swing video and its companion files by FTP, then registers the upload with a
 * web endpoint and records the outcome in the app's content provider. onCreate reads the intent
 * extras and starts one of three upload tasks: UploadLesson_ISA for lessons, UploadFile when the
 * academy is "V1GA", and UploadFile_ISA otherwise, each behind a progress dialog. The general
 * upload tasks may first rotate the video with an ffmpeg binary copied from assets, then stream
 * the video, screenshot and optional side files, and hand their parameter array to PostUpload; the
 * lesson task hands it to PostUpload_Lesson. The posting tasks parse key=value replies, copy local
 * files to the server-given names and update the database before the activity finishes, PostUpload
 * only after RefreshLockerTask_Upload completes. Fields such as ftpClient, mProgressBar,
 * timeStamp, orientation and SwingID are shared by onCreate and the tasks, so each step of a chain
 * reads what the earlier one wrote.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.apache.commons.net.ftp.FTPClient;

public class UploadVideo extends BaseActivity{
   
	
	/**
	 * Running task instances are kept in fields so the dialog Cancel buttons and the onPostExecute
	 * hand-offs can reach them; each stays null until onCreate or the preceding task creates it.
	 */
	PostUpload PostUpload;
	PostUpload_Lesson PostUpload_Lesson;
	UploadFile UploadFile;	
	UploadFile_ISA UploadFile_ISA;	
	UploadLesson_ISA UploadLesson_ISA;
	RefreshLockerTask_Upload RefreshLockerTask_Upload;
	/**
	 * Dialog ids for showDialog, onCreateDialog and dismissDialog: UploadFile uses
	 * PROGRESS_DIALOG, while UploadFile_ISA, UploadLesson_ISA and PostUpload_Lesson use
	 * PROGRESS_DIALOG2.
	 */
	static final int PROGRESS_DIALOG = 0;
	static final int PROGRESS_DIALOG2 = 1;
	static final int PROGRESS_DIALOG3 = 2;
	static final int PROGRESS_DIALOG4 = 3;

	/**
	 * Holds whichever dialog onCreateDialog built last; the progress and completion callbacks of
	 * every task drive this one object, which works because onCreate shows only one dialog.
	 */
	ProgressDialog mProgressBar;
	Date currentTime_1;
	/**
	 * filename starts as the "Path" extra and may be switched to its .mp4 variant; it is the bare
	 * name inside the app's files folder, and the upload tasks receive it as their first
	 * parameter.
	 */
	String path = "",filename="",mp4_filename="",desc="",Login_String = "",Login_String2 = "",SwingID="",SportID="",
			StudentName = "",StudentEmail = "",StudentPhone = "",moveEmail,moveName;
	/**
	 * Whole seconds since the epoch as text; it forms the "AD"+timeStamp+account prefix of the
	 * remote names in the general uploads and the Date column of the new record, so both halves of
	 * a chain use this same value.
	 */
	String timeStamp;
	String memoName;
	/**
	 * Set by whichever upload task is running; onKeyDown checks it to decide whether to close the
	 * session through StopFTP.
	 */
	FTPClient ftpClient;
	/**
	 * Sent as the SocialQ parameter by PostUpload_Lesson.
	 */
	int FBFlag = 0;
	/**
	 * isMove is tested before isLesson when reading extras, while the task choice looks only at
	 * isLesson; isDistance decides whether UploadLesson_ISA prefixes SwingID with "-".
	 */
	Boolean isLesson = false, isDistance = false, isMove = false;
	/**
	 * AssignInstructor equal to "-1" selects the unassigned branches in onCreate and PostUpload;
	 * any other value is treated as an instructor id and later parsed as an integer.
	 */
	String AssignAcademy = "",AssignName = "",AssignInstructor="",AssignInstructorName="";
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private V1GolfLib application;
	/**
	 * Storage root; every local path here is built as myDirectory + "/v1golf/Android/data/" +
	 * package name + "/files/" + file name.
	 */
	String myDirectory = "";
	/**
	 * Read from the swing's database row by the general upload tasks, passed to ffmpeg as the
	 * transpose value when non-zero, and stored in the new record by PostUpload.
	 */
	int orientation = 0;
	/**
	 * Reads the extras into fields, resolves the file to upload and starts one upload task with
	 * its dialog; the extras bundle and the "Path" extra must be present, since both are
	 * dereferenced directly.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		application = (V1GolfLib) getApplication();        
		// Keeps the screen on while this activity is in front, for the length of the upload.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		myDirectory = application.getStorageDirectory();
		FlurryAgent.onPageView();
		Bundle extras = getIntent().getExtras();
		// Only the exact string "true" turns on full screen; a missing extra leaves the window as
		// is.
		String fromAnalyzer = extras.getString("FromAnalyzer");
		if(fromAnalyzer!=null && fromAnalyzer.equals("true"))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		filename = extras.getString("Path");
		// Replaces the last three characters, so "123.3gp" becomes "123.mp4"; this assumes a
		// three-letter extension.
		mp4_filename = filename.substring(0, filename.length() - 3)+"mp4";
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
		
		currentTime_1 = new Date();
		// The conversion truncates, so a getTime() of 5000123 ms gives "5000".
		timeStamp = ""+TimeUnit.SECONDS.convert(currentTime_1.getTime(), TimeUnit.MILLISECONDS);
		
		
		// If an .mp4 copy of the swing exists in the files folder, that name is uploaded instead
		// of the original.
		File fDestina_1 = new File(myDirectory+"/v1golf/Android/data/"+this.getPackageName()+"/files/"+mp4_filename);

		if(fDestina_1.exists())
			filename=mp4_filename;
		
		desc = extras.getString("Description");
		// The voice memo of the swing is saved under its id.
		memoName = extras.getString("SwingID", filename.substring(0, filename.length() - 4)) + ".caf";
		AssignAcademy = extras.getString("AssignAcademy");
		AssignName = extras.getString("AssignName");
		AssignInstructor = extras.getString("AssignInstructor");
		AssignInstructorName = extras.getString("AssignInstructorName");
		isLesson = extras.getBoolean("isLesson");
		isMove = extras.getBoolean("moveCommand");
        // A move reads only the recipient; the lesson fields keep their "" defaults.
        if(isMove){
        	moveEmail = extras.getString("moveEmail");
        	moveName = extras.getString("moveName");        	
        }
        else if(isLesson){
        	SwingID = extras.getString("swing_id");
			// Cuts the last seven characters, the length of "_lesson", so "456_lesson" becomes
			// "456".
			if(SwingID.contains("_lesson")){
				SwingID = SwingID.substring(0, SwingID.length() - 7);
			}
        	SportID = extras.getString("sport_id");
        	StudentName = extras.getString("student_name");
        	StudentEmail = extras.getString("student_email");
        	// Defaults to "" so PostUpload_Lesson picks the URL without CCPhone.
        	StudentPhone = extras.getString("student_phone","");
        	FBFlag = extras.getInt("fb_fanpage");
        	isDistance = extras.getBoolean("distanceFlag");
        }
        else{        	
        	// For an assigned upload the instructor name is turned from "Last, First" into "First
        	// Last"; e.g. "Last, First - $50" splits to "First - $50", the "$" branch keeps
        	// "First", and the result is "First Last".
        	if(!AssignInstructor.equals("-1")){
        		String[] nameFlipper = AssignInstructorName.split(",");
        		// A name without a comma is left unchanged.
        		if(nameFlipper.length>1){
        			String firstName;
        			if(nameFlipper[1].trim().contains("$")){
        				String sArray[] = nameFlipper[1].trim().split(" - ");
        				firstName = sArray[0].trim();
        			}
        			else{
        				firstName = nameFlipper[1].trim();        				
        			}
        			// Anything from the first "*" on is dropped, so "First*" becomes "First".
        			if(firstName.contains("*")){
        				
        				String sArray[] = firstName.split("\\*");
        				firstName = sArray[0].trim();
        			}
        			AssignInstructorName = firstName+" "+nameFlipper[0].trim();
        		}
        		
        		
        	}
        }
		
		// Reads the same default preferences as the field; both ids default to "0" when nothing is
		// stored. Login_String feeds UploadFile and the record's AccountID, Login_String2 the ISA
		// and lesson tasks.
		SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(this);        	
		Login_String = app_preferences.getString("LoggedInUser", "0");
    	Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
    	
    	
    	
    	// The four task arguments are file name, description, account and a slot the task
    	// overwrites with the byte length.
    	if(isLesson){
    		showDialog(PROGRESS_DIALOG2);
    		UploadLesson_ISA = new UploadLesson_ISA();					
    		Log.d("V1","the filename = "+filename);		
    		try { 
    			UploadLesson_ISA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename, desc, Login_String2,AssignAcademy);							
    		}catch (Exception e) {
    		}  
    	}
    	else{
    		// Academy "V1GA" uses UploadFile with the first login and an empty length slot; any
    		// other academy uses UploadFile_ISA with the second login.
    		if(AssignAcademy.equals("V1GA")){        	 
            	showDialog(PROGRESS_DIALOG);
            	UploadFile = new UploadFile();					
            	try { 
            		UploadFile.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename, desc, Login_String,"");							
				}catch (Exception e) {
				}  
        	}	
        	else{        		
        		showDialog(PROGRESS_DIALOG2);
        		UploadFile_ISA = new UploadFile_ISA();				
        		try { 
        			UploadFile_ISA.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filename, desc, Login_String2,AssignAcademy);							
    			}catch (Exception e) {
    			}        		
        	}    
        	// The analytics event and the saved instructor are recorded only for non-lesson
        	// uploads, right after the task starts and before it finishes.
        	Map<String, String> parameters = new HashMap<String, String>();
    		parameters.put("Academy", AssignAcademy);
    		parameters.put("InstructorID", AssignInstructor);
    		parameters.put("InstructorName", AssignInstructorName);         		
    		
    		FlurryAgent.onEvent("Uploading Video", parameters);  
    		
    		// Stores the chosen instructor, already in "First Last" form, in preferences.
    		editor.putString("InstructorName", AssignInstructorName);
    		editor.putString("InstructorID", AssignInstructor);
    		editor.commit();
    	}
		
	}  
	

	

	@Override
	protected void onDestroy() {  
		super.onDestroy();
	}

	/**
	 * Each onStart opens an analytics session that the matching onStop closes.
	 */
	@Override
    public void onStart()
    {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    } 
    
    @Override
    public void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }
    
    /**
     * Builds a non-cancelable horizontal progress dialog whose only exit is its Cancel button,
     * which cancels the upload tasks tied to that id and finishes the activity; cancel(true)
     * interrupts the worker, and the transfer loops stop once isCancelled() turns true.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
		switch (id)
		{
        case PROGRESS_DIALOG:            
        	mProgressBar = new ProgressDialog(this);
        	mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        	mProgressBar.setTitle(getString(R.string.Upload9));
        	mProgressBar.setMessage(getString(R.string.DEV4));          
        	mProgressBar.setCancelable(false);
        	// Cancels both general upload tasks, whichever of them is running.
        	mProgressBar.setButton(getString(R.string.cancel),   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					//Stop upload?
					if(UploadFile_ISA!=null)
					UploadFile_ISA.cancel(true);
					if(UploadFile!=null)
					UploadFile.cancel(true);
					finish();
				}
			});   
        	// The Activity caches a dialog per id, so each case normally runs once per id;
        	// mProgressBar is reassigned to the new dialog every time one is built.
        	return mProgressBar;
        	case PROGRESS_DIALOG2:            
        	mProgressBar = new ProgressDialog(this);
        	mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        	mProgressBar.setTitle(getString(R.string.Upload9));
        	mProgressBar.setCancelable(false);
        	mProgressBar.setMessage(getString(R.string.DEV4));
        	// Cancels the ISA and lesson upload tasks; the posting tasks are not cancelled here.
        	mProgressBar.setButton(getString(R.string.cancel),   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					//Stop upload?
					if(UploadFile_ISA!=null)
					UploadFile_ISA.cancel(true);
					if(UploadLesson_ISA!=null)
					UploadLesson_ISA.cancel(true);
					finish();
				}
			});   
        	return mProgressBar;
        	case PROGRESS_DIALOG3:            
        	mProgressBar = new ProgressDialog(this);
        	mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);  
        	mProgressBar.setTitle(getString(R.string.Upload9));
        	mProgressBar.setCancelable(false);
        	mProgressBar.setMessage(getString(R.string.DEV4));
        	mProgressBar.setButton(getString(R.string.cancel),   new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					//Stop upload?
					if(UploadFile_ISA!=null)
					UploadFile_ISA.cancel(true);
					finish();
				}
			});   
        	return mProgressBar;	            
        	
		}
		// Ids without a case get no dialog.
		return null;
	}
	
	/**
	 * Back closes any open FTP session on a worker thread, since network calls are not allowed on
	 * the main thread, then finishes; returning false for other keys leaves them unhandled.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			//Stop upload?
			if(ftpClient!=null){
				try { // stops ftp transmission
					new StopFTP().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}catch (Exception e) {
				}
			}
			finish();
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}
    
	/**
	 * Uploads a general video to the first FTP host with its screenshot, JSON data and voice memo
	 * when present. Parameters are [file name, description, account, length slot]; the same array
	 * is returned with [3] set to the uploaded byte length and [0] replaced by "-1" when the video
	 * exceeds the size limit or "-2" on any exception, which onPostExecute turns into a toast.
	 */
	private class UploadFile_ISA extends AsyncTask<String, String, String[]> {

        /**
         * Runs on the UI thread before doInBackground: copies the ffmpeg binary from assets into
         * the files folder and marks it executable so the rotation step can start it; failures are
         * only printed.
         */
        @Override
        protected void onPreExecute() {
			try {
				// load our compiled ffmpeg binary
				InputStream ffmpegInputStream;
				ffmpegInputStream = getAssets().open("ffmpeg");
				FileMover fm = new FileMover(ffmpegInputStream, getFilesDir().toString() + "/ffmpeg");
				fm.moveIt();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// modify it's permissions so we can run it
				String[] commands = { System.getProperty("v1.chmod", "/system/bin/chmod"), "755", getFilesDir().toString() + "/ffmpeg" };
				ProcessBuilder processBuilder = new ProcessBuilder(commands);
				Process process = processBuilder.start();

				try {
					// Waiting for chmod ensures the mode is set before doInBackground can launch
					// ffmpeg.
					process.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				process.destroy();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        @Override
        protected String[] doInBackground(String... sUrl) {  
        	String videoToUpload;
        	String videoSource = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0];

			Log.d("V1", "filename = " + filename);
			Log.d("V1", "urls[0] = " + sUrl[0]);
			// Looks up the swing row by the filename field; the orientation is taken only when a
			// row exists and has an "Orientation" column, otherwise the field keeps its previous
			// value, 0 at start.
			Cursor myCursor = getContentResolver().query(Uri.parse("content://" + getPackageName() + ".library.db/fetch_swing_path/" + filename), null, null, null, null);

			Log.d("V1", "myCursor.getCount() = " + myCursor.getCount());
			if (myCursor.getCount() > 0 && myCursor.getColumnIndex("Orientation") >= 0) {
				orientation = myCursor.getInt(myCursor.getColumnIndex("Orientation"));
				Log.d("V1", "orientation is " + orientation);
			}
			myCursor.close();

			// if the orientation is not zero then we need to first fix the video with ffmpeg 
			if (orientation != 0) {
				// For a non-zero orientation, ffmpeg writes rotated_<name> next to the source with
				// the stored orientation as the transpose filter argument, and that copy becomes
				// the file to upload.
				Process ffmpegProcess = null;
				videoToUpload = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/rotated_"+sUrl[0];
				try {
					/*
        				ffmpeg command line
            			-i used for input file
            			-y indicates we automatically overwrite the output file without asking
            			-qscale how protective do you want to be against loss of video quality - smaller numbers are higher quality
            			outputfile.mp4 is the last argument
					 */
					String[] ffmpegCommand = new String[]{getFilesDir().toString() + "/ffmpeg", "-i", videoSource, "-y", "-qscale", "0.1", "-vf", "transpose=" + orientation, videoToUpload};
					//ProcessBuilder can use this command and execute it as if from the command line
					ffmpegProcess = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();
					// stderr is merged into stdout, and reading until end of stream waits for
					// ffmpeg to finish; any output line containing "error" in any letter case
					// switches the upload back to the unrotated source.
					BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream())); //this reads get the output from FFMPeg conversion

					Log.v("V1", "***Starting FFMPEG***");

					String line;
					while ((line = reader.readLine()) != null) {
						Log.v("V1", "***" + line + "***"); //prints to console (also to logcat)
						if (line.toLowerCase().contains("error")) {
							videoToUpload = videoSource;
						}
					}
					Log.v("V1", "***Ending FFMPEG***");
				} catch (IOException e) {
					e.printStackTrace();
				}

				// Destroyed only after its output has been drained.
				if (ffmpegProcess != null) {
					ffmpegProcess.destroy();
				}
			} else {
				videoToUpload = videoSource;
			}

			try  { 				
				File myDownloadFile = new File(videoToUpload);
				long lenghtOfFile = myDownloadFile.length();
				// The length of the file actually sent goes into slot [3] and later reaches the
				// server as filesize; a file that does not exist has length 0.
				sUrl[3]=lenghtOfFile+"";
				// The limit is 50 × 1024 × 1024 = 52,428,800 bytes; a 60,000,000-byte video skips
				// the whole FTP session and returns "-1".
				if(lenghtOfFile<=50*1024*1024){
				
				// Session setup in order: connect, log in, switch to /Upload/, binary mode and
				// passive mode, then 30-second timeouts.
				ftpClient = new FTPClient();			
				ftpClient.connect(InetAddress.getByName("www.portal-one.example"));
				ftpClient.login("FTP_USER", "FTP_PASSWORD");
				ftpClient.changeWorkingDirectory("/Upload/"); 			
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();	
				ftpClient.setConnectTimeout(30*1000);
				ftpClient.setDefaultTimeout(30*1000);
				ftpClient.setSoTimeout(30*1000);
				ftpClient.setDataTimeout(30*1000);
				
				
				FileInputStream fis ;				
				BufferedInputStream buffIn; 
				
				fis = new FileInputStream(videoToUpload);
				File myDownloadFile_2;
				// Side files share the video's base name, so "123.mp4" gives "123.jpg" and
				// "123.json", while the memo uses memoName; their lengths, 0 when absent, are
				// added to the progress total.
				myDownloadFile_2 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg");
				File myDownloadFile_4;
				myDownloadFile_4 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+memoName);
				File myDownloadFile_5;
				myDownloadFile_5 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"json");

				long lenghtOfScreenshot = myDownloadFile_2.length();
				long lenghtOfMemo = myDownloadFile_4.length();
				long lenghtOfJSON = myDownloadFile_5.length();
				buffIn = new BufferedInputStream(fis);
				// One 64 KiB buffer is reused for every file in this session.
				byte[] data = new byte[65536];
				long total = 0;				
				int count;				
				long start_time = 0;		
				OutputStream os;	
				
				Log.d("V1","ftping this file: AD"+timeStamp+sUrl[2] + "." + sUrl[0].substring(sUrl[0].length() - 3));
				// The remote name is "AD" + timeStamp + account + "." + extension of the local
				// name, e.g. "5000", "77" and "123.mp4" give "AD500077.mp4"; PostUpload rebuilds
				// the same name for its file parameter.
				os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + "." + sUrl[0].substring(sUrl[0].length() - 3, sUrl[0].length()));
				
				
				while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
					if(!isCancelled()){
					// The clock starts at the first chunk, in whole seconds.
					if(total==0){start_time = System.currentTimeMillis()/1000L;}
					total += count;
					// Example: files totalling 2,048,000 bytes with 512,000 sent give 25 percent,
					// k2 = 500 kB and k1 = 2000 kB.
					final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)/1024);				
					final int k2=(int) total/1024;							
					
					// since is in whole seconds, so the rate branch runs once at least one full
					// second has passed; before that only the percentage and label are published,
					// with empty kB fields.
					long since = (System.currentTimeMillis()/1000L) -start_time;
					if(since>0.05){
						// Example: 1,024,000 bytes after 4 s is 250.0 kB/s; with 1,024,000 bytes
						// left that is 1000 kB / 250 = 4 s, and (4 + 59) / 60 rounds it up to 1
						// minute.
						double kps = (double)total/1024/since ;
						double kps_out = (double)Math.round(kps*10)/10 ;
						int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON-total)/(double)1024)/(double)kps_out);
						int sec_out = (sec+59)/60;						
						// Progress fields: [0] percent, [1] sent kB, [2] total kB, [3] kB/s, [4]
						// minutes left, [5] label for the title.
						publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)),k2+"",k1+"",kps_out+"",sec_out+"","Video");
						}
					else publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)),"","","","","Video");
					
					// A failed chunk write is caught and the loop goes on with the next chunk.
					try {
						os.write(data, 0, count);						
					} catch (Exception e) {
					}	
				}
					else{
			    		if(mProgressBar.isShowing()){
			                dismissDialog(PROGRESS_DIALOG2);
			        	}
					}
				}							
				// Each stored stream is closed and then completePendingCommand is called to finish
				// the transfer on the control connection before the next storeFileStream.
				os.flush();
				os.close();
				buffIn.close(); 
				fis.close(); 
				ftpClient.completePendingCommand();
				
				//JSON DATA FILE *****************************************
				if (myDownloadFile_5.exists()) {
						// The JSON data file goes up as AD…json only if it exists; total keeps
						// growing from the video, so the bar spans all files, and an exception
						// inside skips the rest of this file only.
						ftpClient.changeWorkingDirectory("/Upload/");
						ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
						ftpClient.enterLocalPassiveMode();				
						try {	
							buffIn = new BufferedInputStream(new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"json"));
							os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + ".json");
							while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
								if(!isCancelled()){
									total += count;
									final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)/1024);				
									final int k2=(int) total/1024;
									
									long since = (System.currentTimeMillis()/1000L) -start_time;
									double kps = (double)total/1024/since ;
									double kps_out = (double)Math.round(kps*10)/10 ;
									int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON-total)/(double)1024)/(double)kps_out);
									int sec_out = (sec+59)/60;
									publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)),k2+"",k1+"",kps_out+"",sec_out+"","JSON Data");
									os.write(data, 0, count);						
							}
								else{
						    		if(mProgressBar.isShowing()){
						                dismissDialog(PROGRESS_DIALOG2);
						        	}
								}
							}
							os.flush();
							os.close();
							buffIn.close(); 
							fis.close();
						}
						catch (Exception e) {}					
						ftpClient.completePendingCommand();
					}
					//JSON DATA FILE END *****************************************
						
				if(myDownloadFile_2.exists()){
				//transfer screenshot
				ftpClient.changeWorkingDirectory("/Upload/"); 					
				// The screenshot goes up as AD…jpg only if the .jpg exists.
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();				
				buffIn = new BufferedInputStream(new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg"));
				os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + ".jpg");						
				while ((count = buffIn.read(data)) != -1 && !isCancelled()) {	
					if(!isCancelled()){
					total += count;
					final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)/1024);				
					final int k2=(int) total/1024;
					
					long since = (System.currentTimeMillis()/1000L) -start_time;
					double kps = (double)total/1024/since ;
					double kps_out = (double)Math.round(kps*10)/10 ;
					int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON-total)/(double)1024)/(double)kps_out);
					int sec_out = (sec+59)/60;
					publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)),k2+"",k1+"",kps_out+"",sec_out+"","Screenshot");						
					if(os == null){
						Log.d("V1","os is null");
					}
					if(data==null){
						Log.d("V1","data is null");
					}
					os.write(data, 0, count);	
					}
					else{
			    		if(mProgressBar.isShowing()){
			                dismissDialog(PROGRESS_DIALOG2);
			        	}
					}
				}									
				os.flush();
				os.close();				
				buffIn.close(); 
				fis.close(); 
				ftpClient.completePendingCommand();
				}
				
				// The voice memo goes up as AD….caf only if it exists; an exception inside stops
				// just this file.
				if (myDownloadFile_4.exists()) {
						ftpClient.changeWorkingDirectory("/Upload/");
						ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
						ftpClient.enterLocalPassiveMode();				
						try {	
							buffIn = new BufferedInputStream(new FileInputStream(myDownloadFile_4));
							os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + ".caf");
							while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
								if(!isCancelled()){
									total += count;
									final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)/1024);				
									final int k2=(int) total/1024;
									
									long since = (System.currentTimeMillis()/1000L) -start_time;
									double kps = (double)total/1024/since ;
									double kps_out = (double)Math.round(kps*10)/10 ;
									int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON-total)/(double)1024)/(double)kps_out);
									int sec_out = (sec+59)/60;
									publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo+lenghtOfJSON)),k2+"",k1+"",kps_out+"",sec_out+"","Voice Memo");
									os.write(data, 0, count);						
							}
								else{
						    		if(mProgressBar.isShowing()){
						                dismissDialog(PROGRESS_DIALOG2);
						        	}
								}
							}
							os.flush();
							os.close();
							buffIn.close(); 
							fis.close();
						}
						catch (Exception e) {}					
					}
				
				// Ends the session after the last file.
				ftpClient.logout();
				ftpClient.disconnect();
				}else{
					sUrl[0]="-1";
				}
				// The temporary rotated copy is deleted whether or not the size check passed; it
				// is recognized by "rotated" in its path.
				if(videoToUpload.contains("rotated")){
					File fDelete = new File(videoToUpload);
					fDelete.delete();
				}
			}  catch (Exception e) {
				Log.e("V1", "ftp error2. ", e);
				sUrl[0]="-2";
			}  
			
            return sUrl;
        }

        /**
         * Runs on the UI thread; the percent is parsed as a float and truncated, and the kB and
         * speed line is updated only when the sent-kB field is not the empty literal published
         * during the first second.
         */
        @Override
        public void onProgressUpdate(String... progress) {        	        	
        	mProgressBar.setProgress((int)Float.parseFloat(progress[0]));
        	mProgressBar.setTitle(getString(R.string.Upload10)+" "+progress[5]);
        	if(progress[1]!=""){
        		mProgressBar.setMessage(progress[1]+"/"+progress[2]+" kB\n("+progress[3]+" kB/s, <"+progress[4]+" min)");
        	}
        }

        /**
         * Closes the dialog, then turns "-1" and "-2" into toasts and finishes; otherwise starts
         * PostUpload with [encoded description, account, file name, description, "1", length],
         * where "1" selects the URLs that carry siteid.
         */
        @Override
        protected void onPostExecute(final String[] result) {
        	if(mProgressBar.isShowing()){
                dismissDialog(PROGRESS_DIALOG2);
        	}
        	if(result[0].equals("-1")){
        		Toast.makeText(getApplicationContext(), getString(R.string.filesize), Toast.LENGTH_LONG).show();
        		finish();
        	}
        	else if(result[0].equals("-2")){
        		Toast.makeText(getApplicationContext(), getString(R.string.ftp_error), Toast.LENGTH_LONG).show();
        		finish();
        	}
        	else{
	        	String desc_in = result[1];
	        	String AccountID = result[2];
	    		// Spaces become "%20" before PostUpload URL-encodes the text again, so "my swing"
	    		// reaches the URL as "my%2520swing".
	    		String desc_out = desc_in.replace(" ", "%20");	    		
	    		PostUpload = new PostUpload();
				try { 
					Log.d("V1","desc_out="+desc_out);
					Log.d("V1","AccountID="+AccountID);
					Log.d("V1","result[0]="+result[0]);
					Log.d("V1","desc_in="+desc_in);
					PostUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, desc_out, AccountID,result[0],desc_in,"1",result[3]);							
				}catch (Exception e) {
				}	    		
        	}
        }

}
	
	/**
	 * Same flow as UploadFile_ISA against the second FTP host and with PROGRESS_DIALOG, but
	 * without the JSON file and with the screenshot sent unconditionally, so a missing .jpg throws
	 * and the result becomes "-2". It hands "0" to PostUpload so the URLs without siteid are used.
	 */
	private class UploadFile extends AsyncTask<String, String, String[]> {

		/**
		 * Same ffmpeg preparation as in UploadFile_ISA.
		 */
		@Override
        protected void onPreExecute() {
			try {
				// load our compiled ffmpeg binary
				InputStream ffmpegInputStream;
				ffmpegInputStream = getAssets().open("ffmpeg");
				FileMover fm = new FileMover(ffmpegInputStream, getFilesDir().toString() + "/ffmpeg");
				fm.moveIt();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			try {
				// modify it's permissions so we can run it
				String[] commands = { System.getProperty("v1.chmod", "/system/bin/chmod"), "755", getFilesDir().toString() + "/ffmpeg" };
				ProcessBuilder processBuilder = new ProcessBuilder(commands);
				Process process = processBuilder.start();
				
				try {
					process.waitFor();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				process.destroy();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
		
        @Override
        protected String[] doInBackground(String... sUrl) {
	       
	    	String videoSource = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0];
	    	String videoToUpload;
	    	
	    	//get the orientation data to be used by FFMPEG later on
	    	Log.d("V1","filename = "+filename);	    	
	    	// Orientation lookup as in UploadFile_ISA; the value stays in the shared field for
	    	// PostUpload to store.
	    	Cursor myCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_swing_path/"+filename), null, null, null, null);
			
			if(myCursor.getCount()>0 && myCursor.getColumnIndex("Orientation")>=0){
				orientation = myCursor.getInt(myCursor.getColumnIndex("Orientation"));
				Log.d("V1","orientation is "+orientation);
			}
			myCursor.close();
			
			//if the orientation is not zero then we need to first fix the video with ffmpeg				
			if(orientation != 0){
				// Rotation into rotated_<name>, falling back to the source when ffmpeg prints
				// "error".
				Process ffmpegProcess = null;
				videoToUpload = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/rotated_"+sUrl[0];	
				try {
					/*
					ffmpeg command line
					-i used for input file
					-y indicates we automatically overwrite the output file without asking
					-qscale how protective do you want to be against loss of video quality - smaller numbers are higher quality
					outputfile.mp4 is the last argument
					 */
					String[] ffmpegCommand = new String[] {getFilesDir().toString()+"/ffmpeg", "-i", videoSource, "-y", "-qscale", "0.1", "-vf", "transpose="+orientation, videoToUpload};
					//ProcessBuilder can use this command and execute it as if from the command line
					ffmpegProcess = new ProcessBuilder(ffmpegCommand).redirectErrorStream(true).start();
					
					BufferedReader reader = new BufferedReader(new InputStreamReader(ffmpegProcess.getInputStream())); 	//this reads get the output from FFMPeg conversion
		
					Log.v("V1","***Starting FFMPEG***");
		
					String line = "";
					while ((line = reader.readLine())!= null) {
						Log.v("V1","***"+line+"***");	//prints to console (also to logcat)
						if(line.toLowerCase().contains("error")) videoToUpload = videoSource;
					}
					
					Log.v("V1","***Ending FFMPEG***");
				} catch (IOException e) {
					e.printStackTrace();
				}
		
				if(ffmpegProcess != null) ffmpegProcess.destroy();
			}else{
				videoToUpload = videoSource;
			}
	    	
			try  { 				
				File myDownloadFile = new File(videoToUpload);
				long lenghtOfFile = myDownloadFile.length();
				sUrl[3]=lenghtOfFile+"";
				
				// Same 52,428,800-byte limit; larger videos return "-1" without connecting.
				if(lenghtOfFile<=50*1024*1024){
				
				ftpClient = new FTPClient();	
				ftpClient.connect(InetAddress.getByName("www.portal-two.example"));				
				ftpClient.login("FTP_USER", "FTP_PASSWORD");
				ftpClient.changeWorkingDirectory("/Upload/"); 			
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();	
				ftpClient.setConnectTimeout(30*1000);
				ftpClient.setDefaultTimeout(30*1000);
				ftpClient.setSoTimeout(30*1000);
				ftpClient.setDataTimeout(30*1000);
				
				FileInputStream fis ;				
				BufferedInputStream buffIn; 
				
				fis = new FileInputStream(videoToUpload);
				File myDownloadFile_2;
				myDownloadFile_2 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg");
				File myDownloadFile_4;
				myDownloadFile_4 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+memoName);
				
				long lenghtOfScreenshot = myDownloadFile_2.length();
				long lenghtOfMemo = myDownloadFile_4.length();
				buffIn = new BufferedInputStream(fis);
				byte[] data = new byte[65536];
				long total = 0;				
				int count;				
				long start_time = 0;		
				OutputStream os;	
				
				// Remote name "AD" + timeStamp + account + extension, the form PostUpload sends as
				// its file parameter.
				os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + "." + sUrl[0].substring(sUrl[0].length() - 3, sUrl[0].length()));
				
				
				while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
					if(!isCancelled()){
					if(total==0){start_time = System.currentTimeMillis()/1000L;}
					total += count;
					// The total covers video, screenshot and memo only.
					final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
					final int k2=(int) total/1024;							
					
					long since = (System.currentTimeMillis()/1000L) -start_time;
					if(since>0.05){
						double kps = (double)total/1024/since ;
						double kps_out = (double)Math.round(kps*10)/10 ;
						int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
						int sec_out = (sec+59)/60;						
						publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Video");
						}
					else publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),"","","","","Video");
					
					os.write(data, 0, count);						
				}
					else{
			    		if(mProgressBar.isShowing()){
			                dismissDialog(PROGRESS_DIALOG);
			        	}
					}
				}							
				os.flush();
				os.close();
				buffIn.close(); 
				fis.close(); 
				ftpClient.completePendingCommand();
				
				//transfer screenshot
				ftpClient.changeWorkingDirectory("/Upload/"); 					
				// The screenshot is sent without an existence check.
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();				
				buffIn = new BufferedInputStream(new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg"));
				os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + ".jpg");						
				while ((count = buffIn.read(data)) != -1 && !isCancelled()) {	
					if(!isCancelled()){
					total += count;
					final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
					final int k2=(int) total/1024;
					
					long since = (System.currentTimeMillis()/1000L) -start_time;
					double kps = (double)total/1024/since ;
					double kps_out = (double)Math.round(kps*10)/10 ;
					int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
					int sec_out = (sec+59)/60;
					publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Screenshot");						
					os.write(data, 0, count);	
					}
					else{
			    		if(mProgressBar.isShowing()){
			                dismissDialog(PROGRESS_DIALOG);
			        	}
					}
				}									
				os.flush();
				os.close();				
				buffIn.close(); 
				fis.close(); 
				ftpClient.completePendingCommand();
				
				// The optional memo goes up as AD….caf; single chunk write failures are ignored.
				if (myDownloadFile_4.exists()) {
						ftpClient.changeWorkingDirectory("/Upload/");							
						ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
						ftpClient.enterLocalPassiveMode();				
						buffIn = new BufferedInputStream(new FileInputStream(myDownloadFile_4));
						os = ftpClient.storeFileStream("AD"+timeStamp+sUrl[2] + ".caf");
						while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
							if(!isCancelled()){
								total += count;
								final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
								final int k2=(int) total/1024;
								
								long since = (System.currentTimeMillis()/1000L) -start_time;
								double kps = (double)total/1024/since ;
								double kps_out = (double)Math.round(kps*10)/10 ;
								int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
								int sec_out = (sec+59)/60;
								publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Voice Memo");
								try {
									os.write(data, 0, count);						
								} catch (Exception e) {
								}
						}
							else{
					    		if(mProgressBar.isShowing()){
					                dismissDialog(PROGRESS_DIALOG);
					        	}
							}
						}
						os.flush();
						os.close();
						buffIn.close(); 
						fis.close();
					}
				
				ftpClient.logout();
				ftpClient.disconnect();
				}else{
					sUrl[0]="-1";
				}
				// Removes the rotated copy after the session.
				if(videoToUpload.contains("rotated")){
					File fDelete = new File(videoToUpload);
					fDelete.delete();
				}
			}  catch (Exception e) {
				e.printStackTrace();
				sUrl[0]="-2";
			}  
			
            return sUrl;
        }

        @Override
        public void onProgressUpdate(String... progress) {        	        	
        	mProgressBar.setProgress((int)Float.parseFloat(progress[0]));
        	mProgressBar.setTitle(getString(R.string.Upload10)+" "+progress[5]);
        	if(progress[1]!=""){
        		mProgressBar.setMessage(progress[1]+"/"+progress[2]+" kB\n("+progress[3]+" kB/s, <"+progress[4]+" min)");
        	}
        }

        /**
         * Same outcome handling as UploadFile_ISA but closing PROGRESS_DIALOG and passing "0" as
         * the server flag.
         */
        @Override
        protected void onPostExecute(String[] result) {
        	if(mProgressBar.isShowing()){
                dismissDialog(PROGRESS_DIALOG);
        	}
        	if(result[0].equals("-2")){
        		Toast.makeText(getApplicationContext(), getString(R.string.ftp_error), Toast.LENGTH_LONG).show();
        		finish();
        	}
        	else if(result[0].equals("-1")){
        		Toast.makeText(getApplicationContext(), getString(R.string.filesize), Toast.LENGTH_LONG).show();
        		finish();
        	}
        	else{
	        	String desc_in = result[1];
	        	String AccountID = result[2];
	    		String desc_out = desc_in.replace(" ", "%20");	    		
	    		PostUpload = new PostUpload();
				try { 
					PostUpload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, desc_out, AccountID,result[0],desc_in,"0",result[3]);							
				}catch (Exception e) {
				}	    		
        	}
        }

}
	
	/**
	 * Registers the transferred file with the web server and stores the reply. Parameters are
	 * [encoded description, account, file name, description, server flag, length]; the result is
	 * [new swing id, new path, file name, description, new thumbnail path, status], with slots
	 * left null when an exception stops it midway or, for [4] and [5], when moving.
	 */
	private class PostUpload extends AsyncTask<String, Integer, String[]> {
		@Override
		protected String[] doInBackground(String... urls) {
			String[] myStrings = new String[6];
			URL myURL;	
			Log.d("V1","file size = "+ urls[5]);
			try {
				// A move names the file AD + timeStamp + second login + ".mp4", sends the second
				// login as instructor, and adds the recipient's name and email.
				if(isMove){
					myURL = new URL("https://www.portal-one.example/pro/2009/vvideoup.asp?serial=2&filesize="+urls[5]+"&SwingID=0&file=AD"+timeStamp+Login_String2+".mp4&InstructorID="+Login_String2+"&SiteID="+AssignAcademy+"&SportID="+SportID+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&Assign=0&StudentName="+URLEncoder.encode(moveName, "UTF-8")+"&StudentEmail="+URLEncoder.encode(moveEmail.trim(), "UTF-8"));
				}else if(!AssignInstructor.equals("-1")){
					// Flag "1" comes from UploadFile_ISA and adds siteid on the first host; "0"
					// comes from UploadFile and uses the second host.
					if(urls[4].equals("1")){
						// The file parameter repeats the FTP name, e.g. "AD500077.mp4" for account
						// "77" and "123.mp4".
						myURL = new URL("https://www.portal-one.example/newupload.asp?filesize="+urls[5]+"&from_mobile=1&siteid="+AssignAcademy+"&Assign=1&AssignTo="+AssignInstructor+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&file=AD"+timeStamp+urls[1]+"."+urls[2].substring(urls[2].length() - 3, urls[2].length())+"&account="+urls[1]);
					}
					else{
						myURL = new URL("https://secure.portal-two.example/newupload.asp?filesize="+urls[5]+"&from_mobile=1&Assign=1&AssignTo="+AssignInstructor+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&file=AD"+timeStamp+urls[1]+"."+urls[2].substring(urls[2].length() - 3, urls[2].length())+"&account="+urls[1]);
					}
				}
				else{
					if(urls[4].equals("1")){
						myURL = new URL("https://www.portal-one.example/newupload.asp?filesize="+urls[5]+"&from_mobile=1&siteid="+AssignAcademy+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&file=AD"+timeStamp+urls[1]+"."+urls[2].substring(urls[2].length() - 3, urls[2].length())+"&account="+urls[1]);
					}
					else{
						myURL = new URL("https://secure.portal-two.example/newupload.asp?filesize="+urls[5]+"&from_mobile=1&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&file=AD"+timeStamp+urls[1]+"."+urls[2].substring(urls[2].length() - 3, urls[2].length())+"&account="+urls[1]);
					}
				}
				Log.d("V1",myURL.toString());
				URLConnection ucon = myURL.openConnection();
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));
				String strLine,strLine_split[];			
				String NewSwingID = "",NewPath = "",Status="";

				// Reply lines are key=value; SwingID, NewName and Status are kept, other keys are
				// ignored and a repeated key overwrites the earlier value, e.g. "Status=0" sets
				// Status to "0".
				while ((strLine = br.readLine()) != null)   {
					Log.d("V1","strLine="+strLine);
					strLine_split = strLine.split("=");
					if(strLine_split[0].equals("SwingID")){
						NewSwingID = strLine_split[1];
					}
					else if(strLine_split[0].equals("NewName")){
						NewPath = strLine_split[1];
					}
					else if (strLine_split[0].equals("Status")){
						Status = strLine_split[1];
					}
				}
				br.close();
				bis.close();
				is.close();
				
				myStrings[0] = NewSwingID;
				myStrings[1] = NewPath;
				myStrings[2] = urls[2];
				myStrings[3] = urls[3];
				// Except for moves, the local .jpg is copied to <new id>_V.jpg and the video to
				// the server's new name, both checked by fileInFolder to stay inside the files
				// folder; e.g. new id "9001" gives "9001_V.jpg".
				if(!isMove){
					String oldname = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+urls[2].substring(0, urls[2].length() - 3)+"jpg";
					File oldfile = new File(oldname);
					File newfile = fileInFolder(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/", NewSwingID+"_V.jpg");
					FileInputStream old_fs = new FileInputStream(oldfile);
					OutputStream new_fs = new FileOutputStream(newfile);
					int b_read;
					byte[] data = new byte[65536];	
					while ((b_read = old_fs.read(data)) != -1){
						new_fs.write(data, 0, b_read);
					}
	
					new_fs.flush();
					new_fs.close();
					old_fs.close();
					String newThumb = newfile.toString();
					
					oldname = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+urls[2];
					oldfile = new File(oldname);
					newfile = fileInFolder(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/", NewPath);
					old_fs = new FileInputStream(oldfile);
					new_fs = new FileOutputStream(newfile);
	
					while ((b_read = old_fs.read(data)) != -1){
						new_fs.write(data, 0, b_read);
					}
	
					new_fs.flush();
					new_fs.close();
					old_fs.close();
					myStrings[4] = newThumb;
					myStrings[5] = Status;
					}
			}catch (Exception e) {
				Log.e("V1", "upload error1. ", e);
			}
			return myStrings;

		}
		
		/**
		 * Shows the outcome and, for a Status of "0", inserts a create_video row for the uploaded
		 * swing; any other status, or an exception, gives the error toast.
		 */
		@Override
		protected void onPostExecute(String[] swing) {
			try {				
				if(isMove){
					Toast.makeText(getApplicationContext(), getString(R.string.move1)+" "+moveName+" "+getString(R.string.move2), Toast.LENGTH_LONG).show();
				}
				else{
					// Moves skip this test; only an exact "0" status counts as success, and a null
					// status from a failed request falls to the error toast.
					if(swing[5]!=null && swing[5].equals("0")){
						Log.d("V1","uploaded");
						
						if(!AssignInstructor.equals("-1")){
							Toast.makeText(getApplicationContext(), getString(R.string.Upload5)+" "+AssignName+" "+getString(R.string.Upload6)+" "+AssignInstructorName, Toast.LENGTH_LONG).show();
						}
						else{
							Toast.makeText(getApplicationContext(), getString(R.string.Upload5_2)+" "+AssignName, Toast.LENGTH_LONG).show();
						}					
						
						// The two inserts differ only in StatusID, "1" with an assigned instructor
						// and "0" without.
						if(!AssignInstructor.equals("-1")){
							ContentValues newVals = new ContentValues();
							newVals.put("SwingID", swing[0]);
							newVals.put("Path", swing[1]);
							newVals.put("Description", swing[3]);								
							newVals.put("StatusID", "1");
							// Stores the absolute value of the instructor id: "42" stays "42" and
							// "-1" becomes "1"; a non-numeric id throws and ends in the error
							// toast.
							newVals.put("InstructorName", ""+Math.abs(Integer.parseInt(AssignInstructor)));
							newVals.put("Date", timeStamp);
							newVals.put("AcademyID", AssignAcademy);
							newVals.put("Thumb", swing[4]);
							newVals.put("DeleteFlag", false);
							newVals.put("Organize", 9);
							newVals.put("SwingType", 9);
							newVals.put("Downloaded_Flag", 1);
							// The orientation read before any rotation is the one recorded.
							newVals.put("Orientation", orientation);
							newVals.put("AccountID", Login_String);
							newVals.put("AccountID_ISA", Login_String2);	
							newVals.put("StoreID", 0);
							getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), newVals);
						}					
						else{
							ContentValues newVals = new ContentValues();
							newVals.put("SwingID", swing[0]);
							newVals.put("Path", swing[1]);
							newVals.put("Description", swing[3]);								
							newVals.put("StatusID", "0");
							newVals.put("InstructorName", ""+Math.abs(Integer.parseInt(AssignInstructor)));	
							newVals.put("Date", timeStamp);
							newVals.put("AcademyID", AssignAcademy);
							newVals.put("Thumb", swing[4]);
							newVals.put("DeleteFlag", false);
							newVals.put("Organize", 9);
							newVals.put("SwingType", 9);
							newVals.put("Downloaded_Flag", 1);
							newVals.put("Orientation", orientation);
							newVals.put("AccountID", Login_String);
							newVals.put("AccountID_ISA", Login_String2);
							newVals.put("StoreID", 0);
							getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), newVals);
						}
					}
					else{
						Log.d("V1","upload error");
						Toast.makeText(getApplicationContext(), getString(R.string.Upload13), Toast.LENGTH_LONG).show();
					}				
				}
			} catch (Exception e) {
				Log.e("V1", "upload error2. ", e);
				Toast.makeText(getApplicationContext(), getString(R.string.Upload13), Toast.LENGTH_LONG).show();
			}
			// The locker hash is refreshed before the screen closes; RefreshLockerTask_Upload finishes it.
			RefreshLockerTask_Upload = new RefreshLockerTask_Upload(UploadVideo.this);
			RefreshLockerTask_Upload.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		return;			
		}		
	}

/**
 * Registers a lesson upload with the analysis endpoint, then updates the lesson's inbox and swing
 * rows and finishes the activity.
 */
private class PostUpload_Lesson extends AsyncTask<String, Integer, String[]> {
	/**
	 * Returns [new swing id, new path, file name, description, thumbnail path, status], or null on
	 * any failure, including a read timeout, which onPostExecute reports as an error.
	 */
	@Override
	protected String[] doInBackground(String... urls) {
		String[] myStrings = new String[6];
		URL myURL;	
		String NewSwingID = "",NewPath = "",Status="";
		try {
			
			// Academy "V1GA" is replaced, in the shared field, by the preference V1Pro_AcademyID,
			// or "ALL" when unset.
			if(AssignAcademy.equals("V1GA")){
				AssignAcademy = app_preferences.getString("V1Pro_AcademyID","ALL");
			}
			
			Log.d("V1","file size = "+ urls[5]);
			// SwingID here is the field as UploadLesson_ISA left it, with a leading "-" for
			// non-distance lessons; the two URLs differ only in the CCPhone parameter.
			if(!StudentPhone.equals(""))myURL = new URL("https://www.portal-one.example/vanalysis2.asp?serial=2&filesize="+urls[5]+"&CCPhone="+URLEncoder.encode(StudentPhone, "UTF-8")+"&SwingID="+SwingID+"&InstructorID="+AssignInstructor+"&SiteID="+AssignAcademy+"&SportID="+SportID+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&StudentName="+URLEncoder.encode(StudentName, "UTF-8")+"&StudentEmail="+URLEncoder.encode(StudentEmail.trim(), "UTF-8")+"&SocialQ="+FBFlag);
			else myURL = new URL("https://www.portal-one.example/vanalysis2.asp?serial=2&filesize="+urls[5]+"&SwingID="+SwingID+"&InstructorID="+AssignInstructor+"&SiteID="+AssignAcademy+"&SportID="+SportID+"&desc="+URLEncoder.encode(urls[0], "UTF-8")+"&StudentName="+URLEncoder.encode(StudentName, "UTF-8")+"&StudentEmail="+URLEncoder.encode(StudentEmail.trim(), "UTF-8")+"&SocialQ="+FBFlag);
				
			Log.d("V1",myURL.toString());
			HttpURLConnection ucon = (HttpURLConnection)myURL.openConnection();
			// Waits at most 45 s for reply data; a timeout ends in the SocketTimeoutException
			// branch and a null result.
			ucon.setReadTimeout(45000);
			
			// getResponseCode sends the request; the body is read afterwards with the same
			// key=value parsing as PostUpload.
			Log.d("V1","response code = "+ucon.getResponseCode());
			Log.d("V1","response message = "+ucon.getResponseMessage());
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedReader br = new BufferedReader(new InputStreamReader(bis));
			
			String strLine,strLine_split[];
			while ((strLine = br.readLine()) != null)   {
				Log.d("V1","strLine="+strLine);
				strLine_split = strLine.split("=");
				if(strLine_split[0].equals("SwingID")){
					NewSwingID = strLine_split[1];
				}
				else if(strLine_split[0].equals("NewName")){
					NewPath = strLine_split[1];
				}
				else if (strLine_split[0].equals("Status")){
					Status = strLine_split[1];
				}
			}
			br.close();
			bis.close();
			is.close();
			
			myStrings[0] = NewSwingID;
			myStrings[1] = NewPath;
			myStrings[2] = urls[2];
			myStrings[3] = urls[3];
			
			// The own-account case is Utils.isProApp being true with StudentEmail equal to the
			// stored emailAddress; slots [4] and [5] then stay null.
			if(Utils.isProApp(getApplicationContext()) && StudentEmail.equals(app_preferences.getString("emailAddress", ""))){
				// uploaded to the user's own account: no local copies are made
				return myStrings;
			} else{
				// Otherwise the thumbnail and video are copied to <new id>_V.jpg and the server's
				// new name, as in PostUpload.
				String oldname = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+urls[2].substring(0, urls[2].length() - 3)+"jpg";
				File oldfile = new File(oldname);
				File newfile = fileInFolder(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/", NewSwingID+"_V.jpg");
				FileInputStream old_fs = new FileInputStream(oldfile);
				OutputStream new_fs = new FileOutputStream(newfile);
				int b_read;
				byte[] data = new byte[65536];	
				while ((b_read = old_fs.read(data)) != -1){
					new_fs.write(data, 0, b_read);
				}
				new_fs.flush();
				new_fs.close();
				old_fs.close();
				String newThumb = newfile.toString();
				
				oldname = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+urls[2];
				oldfile = new File(oldname);
				newfile = fileInFolder(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/", NewPath);
				old_fs = new FileInputStream(oldfile);
				new_fs = new FileOutputStream(newfile);

				while ((b_read = old_fs.read(data)) != -1){
					new_fs.write(data, 0, b_read);
				}

				new_fs.flush();
				new_fs.close();
				old_fs.close();
				
				myStrings[4] = newThumb;
				myStrings[5] = Status;	
			}
			
		}catch (SocketTimeoutException e){
			Log.e("V1", "upload timeout. ", e);
			return null;
		}
		catch (Exception e) {
			Log.e("V1", "upload error1. ", e);
			return null;
		}
		
		return myStrings;

	}
	
	/**
	 * Closes the dialog, then either reports a null result or updates the lesson rows, and
	 * finishes the activity directly, without the locker refresh PostUpload uses.
	 */
	@Override
	protected void onPostExecute(String[] swing) {
		if(mProgressBar.isShowing()){
            dismissDialog(PROGRESS_DIALOG2);
    	}
		try {		
			if(swing==null){
				Toast.makeText(getApplicationContext(), getString(R.string.Upload13), Toast.LENGTH_LONG).show();
				finish();
			}
			else{
				// Undoes the "-" prefix from UploadLesson_ISA, so "-456" becomes "456" and the
				// rows keyed "456_lesson" are found.
				if(SwingID.startsWith("-")){
					SwingID = SwingID.substring(1);
				}
				Log.d("V1","old SwingID="+SwingID);
				Log.d("V1","new SwingID="+swing[0]);
				Date currentTime_1 = new Date();
		        long theTime = currentTime_1.getTime();
			
		        ContentValues updateVals = new ContentValues();
				// The inbox row gets LessonFlag 2, the send time in seconds and the server's swing
				// id.
				updateVals.put("LessonFlag", 2);
	        	updateVals.put("DateSent", TimeUnit.SECONDS.convert(theTime, TimeUnit.MILLISECONDS));
	        	updateVals.put("SwingID", swing[0]);
	    		getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_inbox_swingid/"+SwingID+"_lesson"), updateVals, null, null);
	    		
	    		// The swing row's id is updated only when local copies were made, the inverse of
	    		// the own-account test in doInBackground.
	    		if(!Utils.isProApp(getApplicationContext()) || !StudentEmail.equals(app_preferences.getString("emailAddress", ""))){
	    			ContentValues Vals = new ContentValues();				
	    			Vals.put("SwingID", swing[0]);
	    			getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+SwingID+"_lesson"), Vals, null, null);	    				
	    		}
				
				Log.d("V1","uploaded lesson");
				Toast.makeText(getApplicationContext(), getString(R.string.uploaded_lesson)+StudentName, Toast.LENGTH_LONG).show();	
				
				if(Utils.isProApp(getApplicationContext()) && StudentEmail.equals(app_preferences.getString("emailAddress", ""))){
					editor.putBoolean("lockerChanged", true); //refresh library
					editor.commit();
				} 
				
				finish();
			}
		} catch (Exception e) {
				Log.e("V1", "upload error2. ", e);
				Toast.makeText(getApplicationContext(), getString(R.string.Upload13), Toast.LENGTH_LONG).show();	
				finish();
			}
		return;			
	}	
	
}
/**
 * Locker refresh whose completion, after the base class's handling, finishes this activity;
 * PostUpload starts it as its last step.
 */
public class RefreshLockerTask_Upload extends RefreshLockerHashTask{
	public RefreshLockerTask_Upload(Activity theContext) {
		super(theContext);
    }
	@Override
    protected void onPostExecute(String nil) 
    {
    	super.onPostExecute(nil);
    	finish();
    }
}
			
	

/**
 * Uploads a lesson's video, thumbnail and optional wrap-up file to the first FTP host under
 * SwingID-based names, without rotation or a size limit. It returns the parameter array with [3]
 * set to the video length and [0] set to "-2" when the server refuses the first store or any
 * exception occurs.
 */
private class UploadLesson_ISA extends AsyncTask<String, String, String[]> {
    @Override
    protected String[] doInBackground(String... sUrl) { 
    	Log.d("V1","running upload lesson");
		try  { 	
		
		File myDownloadFile = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0]);
		
		// Non-distance lessons get a leading "-", e.g. "456" becomes "-456"; this changes the
		// shared field that PostUpload_Lesson sends and its onPostExecute strips again.
		if(!isDistance){
			SwingID = "-"+SwingID;
		}
			
		long lenghtOfFile = myDownloadFile.length();
		sUrl[3]=lenghtOfFile+"";
		ftpClient = new FTPClient();	
		ftpClient.connect(InetAddress.getByName("www.portal-one.example"));
	
		ftpClient.login("FTP_USER", "FTP_PASSWORD");					
		ftpClient.changeWorkingDirectory("/Upload/"); 			
		ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		ftpClient.enterLocalPassiveMode();
		ftpClient.setConnectTimeout(30*1000);
		ftpClient.setDefaultTimeout(30*1000);
		ftpClient.setSoTimeout(30*1000);
		ftpClient.setDataTimeout(30*1000);

		FileInputStream fis ;				
		BufferedInputStream buffIn; 
		
		fis = new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0]);
		File myDownloadFile_2;
		File myDownloadFile_4;

		myDownloadFile_2 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg");
		// The .caf length is part of the progress total.
		myDownloadFile_4 = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"caf");

		long lenghtOfScreenshot = myDownloadFile_2.length();
		long lenghtOfMemo = myDownloadFile_4.length();
		buffIn = new BufferedInputStream(fis);
		byte[] data = new byte[65536];
		long total = 0;				
		int count;				
		long start_time = 0;		
		OutputStream os;	
		
		// The remote name is SwingID plus the video's extension, e.g. "-456.mp4"; storeFileStream
		// returns null when the server does not open the transfer, which leads to the else branch.
		os = ftpClient.storeFileStream(SwingID + "." + sUrl[0].substring(sUrl[0].length() - 3, sUrl[0].length()));
		
		if(os != null){
		Log.d("V1","ftping this file: "+SwingID + "." + sUrl[0].substring(sUrl[0].length() - 3, sUrl[0].length()));
		
		while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
			if(!isCancelled()){
			// Progress is computed as in the general uploads, with labels naming the current file.
			if(total==0){start_time = System.currentTimeMillis()/1000L;}
			total += count;
			final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
			final int k2=(int) total/1024;							
			
			long since = (System.currentTimeMillis()/1000L) -start_time;
			if(since>0.05){
				double kps = (double)total/1024/since ;
				double kps_out = (double)Math.round(kps*10)/10 ;
				int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
				int sec_out = (sec+59)/60;						
				publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Video");
				}
			else publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),"","","","","Video");
			try {
				os.write(data, 0, count);						
			} catch (Exception e) {
				Log.e("V1", "ftp error1. ", e);
			}	
		}
			else{
	    		if(mProgressBar.isShowing()){
	                dismissDialog(PROGRESS_DIALOG2);
	        	}
			}
		}							
		os.flush();
		os.close();
		buffIn.close(); 
		fis.close(); 
		ftpClient.completePendingCommand();
		
		//THUMB
		ftpClient.changeWorkingDirectory("/Upload/"); 					
		ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
		ftpClient.enterLocalPassiveMode();
		Log.d("V1","thumb is at "+myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg");
		// The thumbnail is required: a missing .jpg throws and the result becomes "-2".
		fis = new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"jpg");
		buffIn = new BufferedInputStream(fis);
		os = ftpClient.storeFileStream(SwingID + ".jpg");
		Log.d("V1","stored as "+SwingID + ".jpg");
		while ((count = buffIn.read(data)) != -1 && !isCancelled()) {	
			if(!isCancelled()){
			total += count;
			final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
			final int k2=(int) total/1024;
			
			long since = (System.currentTimeMillis()/1000L) -start_time;
			double kps = (double)total/1024/since ;
			double kps_out = (double)Math.round(kps*10)/10 ;
			int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
			int sec_out = (sec+59)/60;
			publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Screenshot");						
			os.write(data, 0, count);	
			}
			else{
	    		if(mProgressBar.isShowing()){
	                dismissDialog(PROGRESS_DIALOG2);
	        	}
			}
		}									
		os.flush();
		os.close();				
		buffIn.close(); 
		fis.close(); 
		ftpClient.completePendingCommand();
		
		
		//WVX
		String wasVideoxPath = myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"wvx";
		// The .wvx wrap-up file is sent as SwingID.wvx only if it exists; errors inside are
		// ignored.
		File existCheck = new File(wasVideoxPath);
		if(existCheck.exists()){
				ftpClient.changeWorkingDirectory("/Upload/");
				ftpClient.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE);
				ftpClient.enterLocalPassiveMode();				
				try {	
					buffIn = new BufferedInputStream(new FileInputStream(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+sUrl[0].substring(0, sUrl[0].length() - 3)+"wvx"));
					os = ftpClient.storeFileStream(SwingID + ".wvx");
					while ((count = buffIn.read(data)) != -1 && !isCancelled()) {					
						if(!isCancelled()){
							total += count;
							final int k1=(int) ((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)/1024);				
							final int k2=(int) total/1024;
							
							long since = (System.currentTimeMillis()/1000L) -start_time;
							double kps = (double)total/1024/since ;
							double kps_out = (double)Math.round(kps*10)/10 ;
							int sec = (int)(((lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo-total)/(double)1024)/(double)kps_out);
							int sec_out = (sec+59)/60;
							publishProgress(""+(100*total/(lenghtOfFile+lenghtOfScreenshot+lenghtOfMemo)),k2+"",k1+"",kps_out+"",sec_out+"","Lesson Wrap-up");						
							os.write(data, 0, count);						
					}
						else{
				    		if(mProgressBar.isShowing()){
				                dismissDialog(PROGRESS_DIALOG2);
				        	}
						}
					}
					os.flush();
					os.close();
					buffIn.close(); 
					fis.close();					
					ftpClient.completePendingCommand();
				}
				catch (Exception e) {
				}					
				
				
			}
		}
		else{
			// Logs the server's reply code and text for the refused store.
			Log.d("V1","cannot connect to ftp server");
			Log.d("V1","ftpClient.getReplyCode()="+ftpClient.getReplyCode());
			Log.d("V1","ftpClient.getReplyString()="+ftpClient.getReplyString());
			sUrl[0]="-2";
		}
		
		// Logout runs after both branches.
		ftpClient.logout();
		ftpClient.disconnect();
		
		}  catch (Exception e) {
			sUrl[0]="-2";
			Log.e("V1", "ftp error2. ", e);
		} 
		return sUrl;
    }
    @Override
    public void onProgressUpdate(String... progress) {        	        	
    	mProgressBar.setProgress((int)Float.parseFloat(progress[0]));
    	mProgressBar.setTitle(getString(R.string.Upload10)+" "+progress[5]);
    	if(progress[1]!=""){
    		mProgressBar.setMessage(progress[1]+"/"+progress[2]+" kB\n("+progress[3]+" kB/s, <"+progress[4]+" min)");
    	}
    }

    /**
     * On success the dialog stays open and is retitled while PostUpload_Lesson runs, since that
     * task closes it; error results toast and finish.
     */
    @Override
    protected void onPostExecute(String[] result) {
    	if(result[0].equals("-2")){
    		Toast.makeText(getApplicationContext(), getString(R.string.ftp_error), Toast.LENGTH_LONG).show();
    		finish();
    	}
    	else if(result[0].equals("-1")){
    		Toast.makeText(getApplicationContext(), getString(R.string.filesize), Toast.LENGTH_LONG).show();
    		finish();
    	}
    	else{
			mProgressBar.setTitle(getString(R.string.Upload15));
	    	String desc_in = result[1];
	    	String AccountID = result[2];
			String desc_out = desc_in.replace(" ", "%20");	    		
			PostUpload_Lesson = new PostUpload_Lesson();
			try { 
				// PostUpload_Lesson reads the encoded description, file name, description and
				// length from these arguments.
				PostUpload_Lesson.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, desc_out, AccountID,result[0],desc_in,"1",result[3]);							
			}catch (Exception e) {
			}	    		
    	}
    }

}
/**
 * Builds folder + name and throws IOException unless its canonical path lies inside the folder,
 * e.g. "../x.jpg" is rejected while "9001_V.jpg" passes; folder must end with a separator, as both
 * callers' paths do.
 */
private File fileInFolder(String folder, String name) throws IOException {
	File file = new File(folder + name);
	String base = new File(folder).getCanonicalPath() + File.separator;
	if (!file.getCanonicalPath().startsWith(base)) {
		throw new IOException("Invalid file name: " + name);
	}
	return file;
}

/**
 * Closes the shared FTP session off the main thread at the request of onKeyDown; errors are only
 * printed.
 */
private class StopFTP extends AsyncTask<String, String, String> {

	@Override
	protected String doInBackground(String... urls) {
		try {
			ftpClient.logout();
			ftpClient.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}


		
}
