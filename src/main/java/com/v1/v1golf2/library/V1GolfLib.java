package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.libraries.cast.companionlibrary.cast.DataCastManager;
import com.google.android.libraries.cast.companionlibrary.cast.VideoCastManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.v1.v1golf2.library.util.HTTPD;
import com.v1.v1golf2.library.util.Utils;

import io.intercom.android.sdk.Intercom;
import io.intercom.android.sdk.UserAttributes;
import io.intercom.android.sdk.identity.Registration;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutionException;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Subclass of Application, so one instance lives for the whole process and activities reach it
 * through getApplicationContext(). Most methods read or change the instance fields below, so the
 * order in which callers invoke them affects what the getters return.
 */
public class V1GolfLib extends Application {
	/**
	 * Set once in onCreate to the application context; it is static so that code without a Context
	 * reference can still read it.
	 */
	private static Context				mAppContext;
	/**
	 * Static handles to the sync tasks that are running. buildLocker and buildLibrary assign a new
	 * task here, and each task's onPostExecute sets its own field back to null.
	 */
	static SelectLibraryTask			SelectLibraryTask;
	static SelectLibraryTaskV1GP		SelectLibraryTaskV1GP;
	static SelectLockerTask				SelectLockerTask;
	/**
	 * Root of the removable card chosen by getStorageDirectory. It stays empty until a probe
	 * matches and keeps the last match across later calls.
	 */
	private String						externalDirectory	= "";
	/**
	 * Guards getExternalStorage so the mount scan starts at most once, even when the scan comes
	 * back null.
	 */
	private Boolean						externalStorageAsync = false;
	/**
	 * Null until getStorageDirectory runs for the first time; each call of that method sets it
	 * again.
	 */
	private Boolean						nonRemovableFlag;
	/**
	 * Probe result code written by getStorageDirectory. 0 means no card location was found, and it
	 * also forces internal storage; the other values name the probe that matched. It is 0 before
	 * the first call.
	 */
	private int							hasInternalCode;
	/**
	 * Mount point found by GetExternalStorage and written in its onPostExecute on the main thread;
	 * null until the scan ends or when the scan finds nothing.
	 */
	private String						externalStorage;
	/**
	 * Card root as it was before getStorageDirectory appended the app-specific suffix on API 19
	 * and later; null if that step has never run.
	 */
	private String						oldDirectory;
	/**
	 * Holds 0, 1 or 2, taken in onCreate from the fourth dotted part of versionName. When it is
	 * not 0, buildStore keeps only item-type 2 records.
	 */
	private int							nonMarketCode;
	/**
	 * Both are created in onCreate. Every method here shares this one editor, so a value put by
	 * one method is written by whichever commit runs next.
	 */
	private SharedPreferences			app_preferences;
	private SharedPreferences.Editor	editor;
	/**
	 * Plain flag for callers, read and written only through setFiboFlag and getFiboFlag.
	 */
	private Boolean						fiboFlag			= false;
	/**
	 * Last result of hasActiveInternetConnection; it starts as true, so it reads as connected
	 * before any probe has run.
	 */
	Boolean								hasInternets		= true;
	/**
	 * Product IDs collected by buildStore. The list is cleared at the start of every buildStore
	 * call and refilled only when the store table is rebuilt.
	 */
	ArrayList<String>					googlePlayIDs		= new ArrayList<String>();
	private static String				APPLICATION_ID;
	static Boolean						DEBUG_PRIME			= false;
	/**
	 * Created lazily by the two static getters below; only the Context passed on the first getter
	 * call is used to initialize each one.
	 */
	private static VideoCastManager		mCastMgr			= null;
	private static DataCastManager		mAnalyzerCastMgr	= null;
	private static String				STYLED_ID			= "YOUR_CAST_RECEIVER_APP_ID";
	private static String				NOT_STYLED_ID		= "CC1AD845";

	/**
	 * Holders with no logic in this class: callers store the selected device, its remote API and
	 * the supported API names here and read them back later.
	 */
	private ServerDevice				mTargetDevice;
	private SimpleRemoteApi				mRemoteApi;
	private Set<String>					mSupportedApiSet;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MultiDex.install(this);
	}

	/**
	 * Returns true only when Google Play services reports SUCCESS for this context; any other
	 * status code yields false.
	 */
	public boolean servicesConnected(Activity activity) {
		// Check that Google Play services is available
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// Continue
			return true;
			// Google Play services was not available for some reason
		}
		else {
			return false;
		}
	}
	
	public boolean hasLikesPermission() {
	    return false;
	}
	public boolean hasPublishPermission() {
		return false;
	}

	/**
	 * Same availability test as servicesConnected, without an activity parameter.
	 */
	public boolean checkPlayServices() {
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		// If Google Play services is available
		if (ConnectionResult.SUCCESS == resultCode) {
			// Continue
			return true;
			// Google Play services was not available for some reason
		}
		else {
			return false;
		}
	}

    /**
     * Uploads the bitmap through the active Facebook session and reports the result as a
     * notification. The method returns at once, and the callback runs when the request completes.
     */
    public void postImageToFacebook(Bitmap image, String title) {
    	Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), image, new Request.Callback() {
            @Override
            public void onCompleted(com.facebook.Response response) {
                // Success and failure use the same notification id, 7423, so a later upload result
                // replaces the earlier notification instead of stacking; only the text differs.
                if (response.getError() == null) {
                	NotificationCompat.Builder mBuilder;
                	mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_2_notify).setContentTitle("Facebook").setAutoCancel(true).setContentText(getString(R.string.fb_upload_photo2));
                	// With a null content intent, tapping the notification opens nothing, and
                	// auto-cancel just dismisses it.
                	mBuilder.setContentIntent(null);
                	int mNotificationId = 7423;
                	// Gets an instance of the NotificationManager service
                	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                	// Builds the notification and issues it.
                	mNotificationManager.notify(mNotificationId, mBuilder.build());
                } 
                else {                   
                	NotificationCompat.Builder mBuilder;
                	mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_2_notify).setContentTitle("Facebook").setAutoCancel(true).setContentText(getString(R.string.fb_upload_photo_error));
                	mBuilder.setContentIntent(null);
                	int mNotificationId = 7423;
                	// Gets an instance of the NotificationManager service
                	NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                	// Builds the notification and issues it.
                	mNotificationManager.notify(mNotificationId, mBuilder.build());                	
                }
            }
		});
        // The parameters are read, extended and set back before executeAsync, so the extra
        // status_type field goes out with the upload.
        Bundle params = request.getParameters();
        params.putString("status_type", "added_photos");
        
        request.setParameters(params);
        request.executeAsync();
    }
    
    /**
     * Uploads the file at fileLocation the same way as postImageToFacebook and shares notification
     * id 7423 with it. If the file can't be opened, newUploadVideoRequest throws
     * FileNotFoundException; the stack trace is printed and no request or notification is made.
     */
    public void postVideoToFacebook(String fileLocation, String title) {
    	try {
			Request request = Request.newUploadVideoRequest(Session.getActiveSession(), new File(fileLocation), new Request.Callback() {
			    @Override
			    public void onCompleted(com.facebook.Response response) {
			        if (response.getError() == null) {
						NotificationCompat.Builder mBuilder;
						mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_2_notify).setContentTitle("Facebook").setAutoCancel(true).setContentText(getString(R.string.fb_upload_video2));
						mBuilder.setContentIntent(null);
						int mNotificationId = 7423;
						// Gets an instance of the NotificationManager service
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Builds the notification and issues it.
						mNotificationManager.notify(mNotificationId, mBuilder.build());
			        } 
			        else {                   
						NotificationCompat.Builder mBuilder;
						mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.drawable.icon_2_notify).setContentTitle("Facebook").setAutoCancel(true).setContentText(getString(R.string.fb_upload_video_error));
						mBuilder.setContentIntent(null);
						int mNotificationId = 7423;
						// Gets an instance of the NotificationManager service
						NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Builds the notification and issues it.
						mNotificationManager.notify(mNotificationId, mBuilder.build());                	
			        }
			    }
			});
	        // The parameters are read and set back unchanged; unlike the photo upload, no extra
	        // field is added.
	        Bundle params = request.getParameters();
	
	        request.setParameters(params);
	        request.executeAsync();
    	} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
    }
    
    public boolean isFacebookLoggedIn() {
    	Session session = Session.getActiveSession();
    	// Returns false when there is no active session, the session is closed, or its access
    	// token is empty. The checks short-circuit left to right, so getAccessToken is reached
    	// only for a non-null, open session.
    	return !(session == null || session.isClosed() || session.getAccessToken().isEmpty());
    }
    
    /**
     * Requires both a logged-in session and publish permission, and logs the outcome under the V1
     * tag before returning it.
     */
    public boolean checkFacebookPublish() {
    	boolean takeAction = false;
    	
    	// are we currently logged in?
    	if (isFacebookLoggedIn()) {
    		// do we have permission to post?
    	    if (hasPublishPermission()) {
    		    takeAction = true;
            }
    	}
    	
    	if (takeAction) {
    		Log.d("V1","checkFacebookPublish = true");
    	}
    	else {
    		Log.d("V1","checkFacebookPublish = false");    		
    	}
    	return takeAction;
    }
	
    /**
     * Creates the data cast manager on the first call, using the app id and namespace from string
     * resources; enableFeatures(31) is applied once, at creation. Stop-on-disconnect is set again
     * on every call, so a different value set by a caller lasts only until the next call.
     */
    public static DataCastManager getAnalyzerCastManager(Context context) {
    	if (mAnalyzerCastMgr == null) {
        	mAnalyzerCastMgr = DataCastManager.initialize(context,
                    context.getString(R.string.app_id),
                    context.getString(R.string.namespace));
            mAnalyzerCastMgr.enableFeatures(31);
        }
    	mAnalyzerCastMgr.setStopOnDisconnect(true);
        return mAnalyzerCastMgr;
    }
    
    
    /**
     * Creates the video cast manager once, with STYLED_ID as the receiver id, and returns the same
     * instance afterwards. Unlike the analyzer manager, no setting is applied on each call.
     */
    public static VideoCastManager getCastManager(Context context) {
    	if (mCastMgr == null) {
        	mCastMgr = VideoCastManager.initialize(context, STYLED_ID, null, null);
            mCastMgr.enableFeatures(31);
        }
        return mCastMgr;
    }
    
    public void setTargetServerDevice(ServerDevice server) {
    	mTargetDevice = server;
    }
    
    public ServerDevice getTargetServerDevice() {
    	return mTargetDevice;	
    }
	
    public void setRemoteApi(SimpleRemoteApi remote) {
    	mRemoteApi = remote;
    }

    public SimpleRemoteApi getRemoteApi() {
    	return mRemoteApi;
    }
	
    public void setSupportedApiList(Set<String> list) {
    	mSupportedApiSet = list;
    }

    public Set<String> getSupportedApiList() {
    	return mSupportedApiSet;
    }
	
	/**
	 * Sets the calling thread's context class loader to the loader that loaded this class.
	 * onCreate calls it, so it applies to the main thread.
	 */
	private static void fixClassLoaderIssue()
	{
	    ClassLoader myClassLoader = V1GolfLib.class.getClassLoader();
	    Thread.currentThread().setContextClassLoader(myClassLoader);
	}
	
	public static boolean isKindleFire()
	{
	  // Matches on the build manufacturer plus either an exact model name or a model prefix; all
	  // comparisons are case-sensitive.
	  return Build.MANUFACTURER.equals("Amazon") && (Build.MODEL.equals("Kindle Fire") || Build.MODEL.startsWith("KF")); 
	}

	public void setFiboFlag ( Boolean flag ) {
		fiboFlag = flag;
	}
	
	public Boolean getFiboFlag () {
		return fiboFlag;
	}
	
	/**
	 * Copies the app database file named v1android onto the storage root picked by
	 * getStorageDirectory, overwriting any earlier copy. Nothing happens if the database doesn't
	 * exist, and any error is only printed. Each call also reruns storage detection, with all its
	 * side effects on fields and preferences.
	 */
	public void backupDatabase() {
		String myDirectory = getStorageDirectory();
		try {
			// following lines backup the current database to the sd card
			File currentDB = getDatabasePath("v1android");
			String backupDBPath = myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/v1android";
			File backupDB = new File(backupDBPath);
			if (currentDB.exists()) {
				FileInputStream src_input = new FileInputStream(currentDB);
				FileOutputStream dst_input = null;
				try {
					dst_input = new FileOutputStream(backupDB);
					FileChannel src = src_input.getChannel();
					FileChannel dst = dst_input.getChannel();
					// The channel transfer copies the file without a byte loop in Java code. The
					// finally block closes both streams even if the transfer throws.
					dst.transferFrom(src, 0, src.size());
					src.close();
					dst.close();
				} finally {
					src_input.close();
					if (dst_input != null) {
						dst_input.close();
					}
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Minimal HTTP server on port 8080 that answers every request with the current JPEG bytes,
	 * whatever the path, method or parameters. setImage swaps the bytes that later requests
	 * receive.
	 */
	private class WebServer extends HTTPD {
        public WebServer(byte[] image) {
            super(8080);
            webServerImage = image;
        }
        public byte[] webServerImage;
        
        public void setImage(byte[] image) {
        	this.webServerImage = image;
        }
        
        @Override 
        public Response serve(String uri, Method method,
                Map<String, String> header,
                Map<String, String> parameters,
                Map<String, String> files) {
                 	
            // A new stream is built for each request, so every client reads the whole image from
            // the start. A null image makes the ByteArrayInputStream constructor throw.
            ByteArrayInputStream bs = new ByteArrayInputStream(webServerImage);
            Response request = new Response(Response.Status.OK,"image/jpeg",bs); 
            // no-cache makes clients fetch the image again each time, so a swapped image shows up.
            // The CORS header lets pages from one fixed origin read the response.
            request.addHeader("cache-control", "no-cache");
            request.addHeader("Connection", "keep-alive");
            request.addHeader("Access-Control-Allow-Origin", "https://www.coaching.example");
        	return request;
        }
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		mAppContext = getApplicationContext();

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
		ImageLoader.getInstance().init(config);
		
		// The Intercom keys depend on the build: the pro check is tested first, then the sports
		// package name, and otherwise the default set is used.
		if ( Utils.isProApp(this) ) {
			Intercom.initialize(this, "YOUR_INTERCOM_API_KEY_PRO", "YOUR_INTERCOM_APP_ID_PRO");
		} else if (getApplicationContext().getPackageName().equals("com.v1.v1sports")) {
			Intercom.initialize(this, "YOUR_INTERCOM_API_KEY_SPORTS", "YOUR_INTERCOM_APP_ID_SPORTS");
		} else {
			Intercom.initialize(this, "YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID");
		}
		
		
		fixClassLoaderIssue();
	    
		PackageManager pm = getPackageManager();
		
		PackageInfo pi;
		// If the package lookup fails, a fallback PackageInfo with versionName 0.0.0 is used; it
		// has only three parts, so nonMarketCode stays 0.
		try {
		    pi = pm.getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		    pi = new PackageInfo();
			pi.versionName = "0.0.0";
			pi.versionCode = 6999;		    
		}
		
		nonMarketCode = 0;

		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();

		String[] amazonTest = TextUtils.split(pi.versionName,"\\.");

		if (amazonTest.length > 3) {
			if (amazonTest[3].equals("1")) {
				nonMarketCode = 1;
			}
			else if (amazonTest[3].equals("2")) {
				nonMarketCode = 2;
			}// end else if
		}// end if
	}// end onCreate() function

	public int getNonMarketCode() {
		return nonMarketCode;
	}
	
	/**
	 * Returns the cached mount-scan result, or null while it is unknown. The first call with
	 * nothing cached starts GetExternalStorage on the thread pool and returns null at once. The
	 * value appears only after that task's onPostExecute, so early callers such as
	 * getStorageDirectory see null.
	 */
	public String getExternalStorage() {
		if (externalStorage == null) {
			if (externalStorageAsync == false) {
				externalStorageAsync = true;
				GetExternalStorage externalStorageTask = new GetExternalStorage();
				try {
				   externalStorageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				catch (Exception e) {           	
				}
			}
			return null;
		}
		else {
			return externalStorage;
		}
	}

	/**
	 * Registers the signed-in user with Intercom and sends name, email and two pro flags as
	 * separate attribute updates. When no user is stored and the app is not pro, it asks the
	 * server's app settings whether to register an unidentified user.
	 */
	public void registerIntercomUser() {
		UserAttributes userAttributesB;
		UserAttributes userAttributesC;
		UserAttributes userAttributesD;
		UserAttributes userAttributesE;
		UserAttributes userAttributesF;
		String Login_String2;
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		// "0" is the default returned when LoggedInUser_ISA is missing, so it stands for no
		// signed-in user.
		if (!Login_String2.equals("0")) {
			Intercom.client().registerIdentifiedUser(Registration.create().withUserId(Login_String2));
			
			// An empty name or email is not sent.
			if (!app_preferences.getString("FullName", "").equals("")) {
				UserAttributes userAttributesA = new UserAttributes.Builder()
						.withName(app_preferences.getString("FullName", ""))
						.build();
				Intercom.client().updateUser(userAttributesA);
			}
			if (!app_preferences.getString("emailAddress", "").equals("")) {
				userAttributesB = new UserAttributes.Builder()
						.withEmail(app_preferences.getString("emailAddress", ""))
						.build();
				Intercom.client().updateUser(userAttributesB);
			}
			
			// Both custom attributes carry the same boolean from Utils.isProApp.
			if ( Utils.isProApp(this) ) {
				userAttributesC = new UserAttributes.Builder()
						.withCustomAttribute("pro_flag", true)
						.build();
				Intercom.client().updateUser(userAttributesC);
				userAttributesE = new UserAttributes.Builder()
						.withCustomAttribute("v1_pro_app", true)
						.build();
				Intercom.client().updateUser(userAttributesE);
			} else {
				userAttributesD = new UserAttributes.Builder()
						.withCustomAttribute("pro_flag", false)
						.build();
				Intercom.client().updateUser(userAttributesD);
				userAttributesF = new UserAttributes.Builder()
						.withCustomAttribute("v1_pro_app", false)
						.build();
				Intercom.client().updateUser(userAttributesF);
			}
		} else if (!Utils.isProApp(this)) {
			try {
				// Pro builds without a signed-in user register nobody. Here runAppSettingsCheck
				// blocks this thread until the settings download ends. If that wait was
				// interrupted it returns null, containsKey then throws, and the catch below prints
				// the error.
				Map appSettings = runAppSettingsCheck();

				if (appSettings.containsKey("UnidentFlag")) {
					// The value is compared case-insensitively, so True and TRUE also register.
					if (appSettings.get("UnidentFlag").toString().toLowerCase().equals("true")) {
						Intercom.client().registerUnidentifiedUser();
					}// end if
				}// end if
			} catch (Exception e) {
				e.printStackTrace();
			}// end try-catch			
		}// end if-else
	}// end registerIntercomUser() function
	
	/**
	 * Runs ProAppCheck on the thread pool and waits for it, so the caller blocks until the request
	 * finishes or times out. Returns null on interrupt or task failure; otherwise it returns an
	 * array of the Authorized, LockFlag and NotifyFlag values, any of which may be null.
	 */
	public String[] runProAppCheck(String academy, String account) {
		String[] proAppResponse;
		try {
			proAppResponse = new ProAppCheck().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,academy,account).get();
		} catch (InterruptedException e) {
			proAppResponse = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			proAppResponse = null;
			e.printStackTrace();
		}
		return proAppResponse;
	}

	/**
	 * Blocking wrapper around AppSettings. Returns the key/value map, which is empty after a
	 * timeout, or null if the wait was interrupted or the task failed.
	 */
	public Map runAppSettingsCheck() {
		Map appSettings;
		try {
			appSettings = new AppSettings().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR).get();
		} catch (InterruptedException e) {
			appSettings = null;
			e.printStackTrace();
		} catch (ExecutionException e) {
			appSettings = null;
			e.printStackTrace();
		}// end try-catch
		return appSettings;
	}// end runAppSettingsCheck() function
	
	/**
	 * An account id of "0" returns false without any network call. Otherwise V1GolfPlus runs while
	 * the caller waits for its answer, and that task also updates the stored purchase row.
	 * Interruption or task failure gives false.
	 */
	public Boolean runV1GolfPlusCheck(String accountID, String autoFlag, String authCode, String packageName) {
		Boolean v1GolfPlus;
		try {
			if (accountID.equals("0")) v1GolfPlus = false;
			else v1GolfPlus = new V1GolfPlus().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,accountID,autoFlag,authCode,packageName).get();
		} catch (InterruptedException e) {
			v1GolfPlus = false;
			e.printStackTrace();
		} catch (ExecutionException e) {
			v1GolfPlus = false;
			e.printStackTrace();
		}
		
		return v1GolfPlus;
	}

	/**
	 * Reads a plain-text key=value response line by line and keeps the values of three keys; a
	 * later line with the same key overrides an earlier one.
	 */
	private class ProAppCheck extends AsyncTask<String, Void, String[]> {
		protected String[] doInBackground(String... urls) {
			// The array is created before the request, so a timeout or error returns three nulls
			// rather than null. Values are copied in only after the whole body has been read.
			String[] outputArray = new String[3];
			String authorizedFlag, lockFlag, notifyFlag;
			try {
				String str;
				URL myURL = new URL("https://secure.coaching.example/android/pro_app_check.asp?AcademyID=" + urls[0] + "&InstructorID=" + urls[1]);
				Log.d("V1", myURL.toString());
				URLConnection ucon = myURL.openConnection(); 
				ucon.setConnectTimeout(15000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));

				authorizedFlag = null;
				lockFlag = null;
				notifyFlag = null;

				while ((str = br.readLine()) != null) {
					// Only lines whose key matches read splitArray[1]. Authorized=true gives
					// "true", but Authorized= splits into one element and throws; the catch prints
					// the error and the result stays all null.
					String[] splitArray = str.split("=");
					if (splitArray[0].equals("Authorized")) {
						authorizedFlag = splitArray[1];
					}//end if
					else if (splitArray[0].equals("LockFlag")) {
						lockFlag = splitArray[1]; 
					}//end else-if
					else if (splitArray[0].equals("NotifyFlag")) {
						notifyFlag = splitArray[1];
					}// end else if
				}				
				outputArray[0] = authorizedFlag;
				outputArray[1] = lockFlag;
				outputArray[2] = notifyFlag;

				br.close();
				bis.close();			    
				is.close();
			}
			catch (SocketTimeoutException ste) {
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return outputArray;
		}// end doInBackground() function
	}// end ProAppCheck class
	
	/**
	 * Downloads the settings for the Android client and returns every key=value line as a map
	 * entry; a repeated key keeps its last value.
	 */
	private class AppSettings extends AsyncTask<String, Void, Map> {
		protected Map doInBackground(String... urls) {
			String str;
			Map outputArray = new HashMap();
			
			try {
				URL myURL = new URL("https://secure.coaching.example/scripts/app_settings.asp?OS=Android");
				Log.d("V1", myURL.toString());
				URLConnection ucon = myURL.openConnection(); 
				ucon.setConnectTimeout(15000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));

				try {
					while ((str = br.readLine()) != null) {
						String[] splitArray = str.split("=");
						// A line with no '=', or one ending in '=', splits into one element, so
						// splitArray[1] throws. The finally block closes the streams, and the
						// outer catch returns the pairs gathered so far. A line a=b=c stores only
						// b.
						outputArray.put(splitArray[0], splitArray[1]);
					}
				} finally {
					br.close();
					bis.close();
					is.close();
				}
			}
			catch (SocketTimeoutException ste) {	
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return outputArray;
		}// end doInBackground() function
	}// end AppSettings class
	
	/**
	 * Asks the server whether the account holds the plus purchase and copies the answer into the
	 * PurchasedFlag of the store row with id 1000001. urls carries accountID, autoFlag, authCode
	 * and packageName in that order, matching runV1GolfPlusCheck.
	 */
	private class V1GolfPlus extends AsyncTask<String, Void, Boolean> {
		protected Boolean doInBackground(String... urls) {
			String str;
			Boolean authorizedFlag = false;

			try {
				URL myURL;
				
				// autoFlag "1" selects the request that also sends the package name and purchase
				// token; any other value sends the account id alone.
				if (urls[1].equals("1")) {
					myURL = new URL("https://secure.coaching.example/scripts/v1_golf_plus.asp?p=" + urls[3] + "&t=" + urls[2] + "&AccountID=" + urls[0] + "&a=1&OS=Android");
				}
				else {
					myURL = new URL("https://secure.coaching.example/scripts/v1_golf_plus.asp?AccountID=" + urls[0] + "&OS=Android");
				}

				// Logged without the query, which can carry the purchase token
				Log.d("V1", myURL.getProtocol() + "://" + myURL.getHost() + myURL.getPath());
				URLConnection ucon = myURL.openConnection(); 
				ucon.setConnectTimeout(15000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis));

				while ((str = br.readLine()) != null) {
					String[] splitArray = str.split("=");
					// Any V1GP=1 line sets the flag, and no later line clears it, so one positive
					// line is enough.
					if (splitArray[0].equals("V1GP") && splitArray[1].equals("1")) {
						authorizedFlag = true;
					}//end if
				}			

				br.close();
				bis.close();			    
				is.close();

				// The update runs only after a complete read; a timeout or error skips it and
				// leaves the stored flag unchanged.
				ContentValues args2 = new ContentValues();
				if (authorizedFlag) {
					args2.put("PurchasedFlag",1);
				}
				else {
					args2.put("PurchasedFlag",0);	
				}
				getContentResolver().update(Uri.parse("content://" + getPackageName() + ".library.db/" + "update_store_purchased" + "/" + "1000001"), args2, null, null);	
			}
			catch (SocketTimeoutException ste) {
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
			return authorizedFlag;
		}// end doInBackground() function
	}// end V1GolfPlus class
	
	/**
	 * Runs full storage detection, with its preference and directory side effects, and reports
	 * whether this process can write to the chosen root.
	 */
	public boolean canWriteToStorage() {
		String storage = getStorageDirectory();
		File storageFile = new File(storage);
		return storageFile.canWrite();
	}
	
	/**
	 * Chooses the root directory for app files and creates it. It probes a fixed list of
	 * vendor-specific card paths, then on API 19 and later the second entry of
	 * getExternalFilesDirs, then the mount-scan result, and stores the winner as hasInternalCode.
	 * The UseInternal preference and the media state then decide between that card and the default
	 * external storage directory. Every call reruns all of this and rewrites the storage fields
	 * and, in some cases, the UseInternal preference.
	 */
	public String getStorageDirectory() {
		String myDirectory = "";
		String sdDetectionPath = "";
		// Called first so the mount scan starts as early as possible; it returns null until that
		// background scan has finished.
		String getExternal = getExternalStorage();
		
		// Default root, kept when no card is chosen.
		myDirectory = "" + Environment.getExternalStorageDirectory();
		
		File sdDirectory = new File(myDirectory + "/external_sd/.android_secure");
		File htcDirectory = new File("/emmc");
		File tegra2Directory = new File("/Removable/MicroSD/LOST.DIR");
		File motoDirectory = new File("/mnt/sdcard-ext/LOST.DIR");
		File samsungDirectory = new File("/mnt/extSdCard/LOST.DIR");
		File samsung2Directory = new File("/storage/extSdCard/LOST.DIR");
		File tegraDirectory = new File("/storage/sdcard1/LOST.DIR");
		File htc2Directory = new File("/storage/ext_sd/LOST.DIR");
		File LGDirectory = new File("/storage/external_SD/LOST.DIR");
		
		// The probes run in this order and the first existing path wins. The first probe sets code
		// 1 but leaves externalDirectory unchanged.
		if (htcDirectory.exists()) {
			hasInternalCode = 1;
		}
		else if (sdDirectory.exists()) {
			hasInternalCode = 3;
			externalDirectory = myDirectory + "/external_sd";
		}		
		else if (motoDirectory.exists()) {
			hasInternalCode = 4;
			externalDirectory = "/mnt/sdcard-ext";
		}		
		else if (samsung2Directory.exists()) {
			hasInternalCode = 7;
			externalDirectory = "/storage/extSdCard";
		}
		else if (samsungDirectory.exists()) {
			hasInternalCode = 6;				
			externalDirectory = "/mnt/extSdCard";
		}		
		else if (tegraDirectory.exists()) {
			hasInternalCode = 8;
			externalDirectory = "/storage/sdcard1";
		}
		else if (htc2Directory.exists()) {
			hasInternalCode = 10;
			externalDirectory = "/storage/ext_sd";
		}
		else if (LGDirectory.exists()) {
			hasInternalCode = 11;
			externalDirectory = "/storage/external_SD";
		}
		else if (tegra2Directory.exists()) {
			hasInternalCode = 12;
			externalDirectory = "/Removable/MicroSD";
		}
		else {
			// On API 19 and later with no probe hit, the card root is derived from the second
			// app-specific external files directory, if the platform reports one.
			if (android.os.Build.VERSION.SDK_INT >= 19) {
				try {
					File[] derka = getApplicationContext().getExternalFilesDirs(null);
					if (derka != null && derka.length >1 && derka[1] != null) {
						String tempPath = derka[1].getPath();
						if (tempPath != null) {
							String[] tempArray = tempPath.split("/");
							if (tempArray != null) {
								// The root is made from the path components before the first
								// Android segment, with empty ones dropped. For example,
								// /storage/1A2B-3C4D/Android/data/pkg/files splits into "",
								// storage, 1A2B-3C4D, Android, ... and yields /storage/1A2B-3C4D.
								for (int i=0;i<tempArray.length;i++) {
									if (tempArray[i].equals("Android")) {
										for (int j=0;j<i;j++) {
											if (!tempArray[j].equals("")) sdDetectionPath = sdDetectionPath + "/" + tempArray[j];
										}
										break;
									}
								}
							}
						}
					}
					// A derived root that exists gives code 13. Otherwise a mount-scan result
					// gives code 9, and with neither the code becomes 0.
					if (!sdDetectionPath.equals("")) {
				        File sdTest = new File(sdDetectionPath);
				        if (sdTest.exists()) {
				  		   hasInternalCode = 13;
				  		   externalDirectory = sdDetectionPath;
				        }
				        else {
					        if (getExternal != null) {
					    		hasInternalCode = 9;
								externalDirectory = getExternal;
					        }
					        else {
					    		hasInternalCode = 0;
					        }
				        }
					}
					else {
				        if (getExternal != null) {
				    		hasInternalCode = 9;
							externalDirectory = getExternal;
				        }
				        else {
				    		hasInternalCode = 0;
				        }
					}
				} catch (Exception e) {
			        // Any exception during the derivation falls back to the same mount-scan rule.
			        if (getExternal != null) {
			    		hasInternalCode = 9;
						externalDirectory = getExternal;
			        }
			        else {
			    		hasInternalCode = 0;
			        }
				}
			}
			else {
		        // Before API 19, only the mount-scan result can supply a card.
		        if (getExternal != null) {
		    		hasInternalCode = 9;
					externalDirectory = getExternal;
		        }
		        else {
		    		hasInternalCode = 0;
		        }
			}
		}// end else
		
		Boolean useInternal = app_preferences.getBoolean("UseInternal", false);
		
		// Code 0 overrides the stored choice and saves UseInternal=true. Later calls then read
		// true and keep the default root even after a card appears, until the preference is set
		// back.
		if (hasInternalCode == 0) {
			editor.putBoolean("UseInternal", true);
			editor.commit();
			useInternal = true;
		}// end if
		
		// The first chain runs when internal storage isn't chosen and primary external storage is
		// mounted, or when the code is 0. Every case inside it needs !useInternal, so code 0, code
		// 1 and any code not listed keep the default root with nonRemovableFlag false.
		if ((!useInternal && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) || hasInternalCode <= 0) {
			if (!useInternal && hasInternalCode == 3) {
				myDirectory = myDirectory + "/external_sd";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 4) {
				myDirectory = "/mnt/sdcard-ext";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 6) {
				myDirectory = "/mnt/extSdCard";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 7) {
				myDirectory = "/storage/extSdCard";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 8) {
				myDirectory = "/storage/sdcard1";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 10) {
				myDirectory = "/storage/ext_sd";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 11) {
				myDirectory = "/storage/external_SD";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 12) {
				myDirectory = "/Removable/MicroSD";
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 13) {
				myDirectory = sdDetectionPath;
				nonRemovableFlag = false;				
			}
			else if (!useInternal && hasInternalCode == 9) {
				myDirectory = getExternal;
				nonRemovableFlag = false;				
			}
			else {
				nonRemovableFlag = false;
			}
		}
		else if (hasInternalCode == 1) {
			myDirectory = "/emmc";
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 2) {
			myDirectory = "/media";
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 3) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 4) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 6) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 7) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 8) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 10) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 12) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 13) {
			nonRemovableFlag = true;
		}
		else if (hasInternalCode == 9) {
			nonRemovableFlag = false;
		}
		else {
			nonRemovableFlag = false;				
		}
		
		
        // With a code above 0 and internal storage not chosen, API 19 and later put files under
        // the app-specific folder of the chosen root. For example, /storage/sdcard1 becomes
        // /storage/sdcard1/Android/data/<package>/files; the substring trims the trailing slash.
        // The bare root is kept in oldDirectory.
        if ((hasInternalCode > 0 && !useInternal) && android.os.Build.VERSION.SDK_INT >= 19) {
        	oldDirectory = myDirectory;
        	
        	myDirectory = myDirectory + "/Android/data/" + getPackageName() + "/files/";
        	myDirectory = myDirectory.substring(0, myDirectory.length() - 1);
        }
        
        getExternalCacheDir();
        
        // Both the root and its v1golf/Android/data/<package>/files subtree are created if they
        // are missing.
        File myDirectory0Test = new File(myDirectory);
        if (!myDirectory0Test.exists()) {
        	myDirectory0Test.mkdirs();
        }
        File myDirectoryTest = new File(myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/");
        if (!myDirectoryTest.exists()) {
        	myDirectoryTest.mkdirs();
        }
        
		return myDirectory;
	}// end getStorageDirectory() function
	
	/**
	 * Relative folder for app files under the storage root. On API 19 and later it is the suffix
	 * getStorageDirectory appends itself; before that it is the v1golf subtree that method
	 * creates. It starts and ends with a slash.
	 */
	public String getPathToDirectory() {
		String value = "";
		if (android.os.Build.VERSION.SDK_INT >= 19) {
			value = "/Android/data/" + getPackageName() + "/files/";
		}// end if
		else {
			value = "/v1golf/Android/data/" + getPackageName() + "/files/";
		}// end else
		return value;
	}// end getPathToDirectory() function
	
	/**
	 * Set only by getStorageDirectory on API 19 and later; null until then.
	 */
	public String getOldDirectory() {
		return oldDirectory;
	}
	
	/**
	 * Value from the most recent getStorageDirectory match; an empty string before any match.
	 */
	public String getExternalDirectory() {
		return externalDirectory;
	}

	/**
	 * Finds where a captured movie named movieFileName actually lives by testing, in order, a
	 * fixed list of camera folders under the storage root plus a few absolute paths. The first hit
	 * is returned, and most hits also store their folder in capture_save_location. If nothing
	 * matches, the literal string bumblebee is returned instead of null.
	 */
	public String getCaptureDirectory(String movieFileName) {
		String moviePath = "";
		String myDirectory = getStorageDirectory();
		String pref_savePath = "";

		if (!pref_savePath.equals("")) {
			moviePath = pref_savePath + movieFileName;
		}
		else {
			// The name is appended to the root with no separator, while later candidates add
			// folders that end in a slash. A root of /sdcard with the name /a.mp4 gives
			// /sdcard/a.mp4 here.
			moviePath = myDirectory + movieFileName;
		}
		
		File fileTest0 = new File(moviePath);
		
		// A hit on this first candidate is returned without touching capture_save_location.
		if (fileTest0.exists()) {
			
		}
		else {
			moviePath = myDirectory + "/DCIM/Camera/" + movieFileName;			
			File fileTest = new File(moviePath);
			if (fileTest.exists()) {
		    	this.editor.putString("capture_save_location", myDirectory + "/DCIM/Camera/");
		    	this.editor.commit();						    	
			}
			else {				
				moviePath = myDirectory + "/DCIM/100MEDIA/" + movieFileName;			
				File fileTest2 = new File(moviePath);
				if (fileTest2.exists()) {
			    	this.editor.putString("capture_save_location", myDirectory + "/DCIM/100MEDIA/");
			    	this.editor.commit();						    	
				}
				else {				
					// This candidate and the two dcim/Camera candidates near the end are absolute
					// paths and ignore the storage root.
					moviePath = "/emmc/DCIM/100MEDIA/" + movieFileName;			
					File fileTest3 = new File(moviePath);
					if (fileTest3.exists()) {
				    	this.editor.putString("capture_save_location", "/emmc/DCIM/100MEDIA/");
				    	this.editor.commit();						    	
					}
					else {
						moviePath = myDirectory + "/DCIM/Videos/" + movieFileName;			
						File fileTest4 = new File(moviePath);
						if (fileTest4.exists()) {
					    	this.editor.putString("capture_save_location", myDirectory + "/DCIM/Videos/");
					    	this.editor.commit();						    	
						}
						else {				
							moviePath = myDirectory + "/sd/DCIM/Camera/" + movieFileName;
							File fileTest5 = new File(moviePath);
							if (fileTest5.exists()) {
						    	this.editor.putString("capture_save_location", myDirectory + "/sd/DCIM/Camera/");
						    	this.editor.commit();						    	
							}
							else {	
								moviePath = myDirectory + "/sd/DCIM/Videos/" + movieFileName;
								File fileTest6 = new File(moviePath);
								if (fileTest6.exists()) {
							    	this.editor.putString("capture_save_location", myDirectory + "/sd/DCIM/Videos/");
							    	this.editor.commit();						    	
								}
								else {							
									moviePath = myDirectory + "/DCIM/100ANDRO/" + movieFileName;
									if (new File(moviePath).exists()) {
								    	this.editor.putString("capture_save_location", myDirectory + "/DCIM/100ANDRO/");
								    	this.editor.commit();						    	
									}
									else {	
										moviePath = myDirectory + "/sd/DCIM/100ANDRO/" + movieFileName;
										if (new File(moviePath).exists()) {
									    	this.editor.putString("capture_save_location", myDirectory + "/sd/DCIM/100ANDRO/");
									    	this.editor.commit();						    	
										}
										else {
											moviePath = myDirectory + "/emmc/DCIM/100MEDIA/" + movieFileName;
											if (new File(moviePath).exists()) {
										    	this.editor.putString("capture_save_location", myDirectory + "/emmc/DCIM/100MEDIA/");
										    	this.editor.commit();						    	
											}
											else {	
												moviePath =  myDirectory + "/external_sd/DCIM/Camera/" + movieFileName;
												if (new File(moviePath).exists()) {
											    	this.editor.putString("capture_save_location", myDirectory + "/external_sd/DCIM/Camera/");
											    	this.editor.commit();						    	
												}
												else {	
													moviePath =  myDirectory + "/external_sd/DCIM/Videos/" + movieFileName;
													if (new File(moviePath).exists()) {
												    	this.editor.putString("capture_save_location", myDirectory + "/external_sd/DCIM/Videos/");
												    	this.editor.commit();						    	
													}
													else {
														moviePath =  myDirectory + "/external_sd/DCIM/100ANDRO/" + movieFileName;													
														if (new File(moviePath).exists()) {
													    	this.editor.putString("capture_save_location", myDirectory + "/external_sd/DCIM/100ANDRO/");
													    	this.editor.commit();						    	
														}
														else {
															moviePath =  myDirectory + "/external_sd/DCIM/100MEDIA/" + movieFileName;													
															if (new File(moviePath).exists()) {
														    	this.editor.putString("capture_save_location", myDirectory + "/external_sd/DCIM/100MEDIA/");
														    	this.editor.commit();						    	
															}
															else {
															
																// A hit in the app's own v1golf files folder is
																// returned without recording a save location.
																moviePath =  myDirectory + "/v1golf/Android/data/" + getPackageName() + "/files/" + movieFileName;
																if (new File(moviePath).exists()) {
																}
																else {																
																	moviePath =  "/mnt/sdcard-ext/dcim/Camera/" + movieFileName;												
																	if (new File(moviePath).exists()) {
																    	this.editor.putString("capture_save_location", "/mnt/sdcard-ext/dcim/Camera/");
																    	this.editor.commit();						    	
																	}
																	else {		
																		moviePath =  "/mnt/extSdCard/dcim/Camera/" + movieFileName;												
																		if (new File(moviePath).exists()) {
																	    	this.editor.putString("capture_save_location", "/mnt/extSdCard/dcim/Camera/");
																	    	this.editor.commit();						    	
																		}
																		else {
																			moviePath =  "bumblebee";
																		}// end else
																	}// end else
																}// end else
															}
														}
													}
												}
											}
										}
									}// end else
								}
							}
						}
					}
				}		
			}
		}

		return moviePath;
	}
	
	/**
	 * Null until getStorageDirectory has run once.
	 */
	public Boolean getNonRemovableFlag() {
		return nonRemovableFlag;
	}
	
	/**
	 * 0 until getStorageDirectory has run once; the probe order there decides the value.
	 */
	public int getHasInternalCode() {
		return hasInternalCode;
	}
	
	/**
	 * Returns true when the external storage state is MEDIA_MOUNTED. Builds whose product name
	 * contains one marker, or whose model is one of three listed strings, also count as mounted
	 * when the state is anything but shared.
	 */
	public Boolean getStorageMountedFlag() {
		Boolean mountedFlag = false;
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && (Build.PRODUCT.contains("NOOK") || Build.MODEL.equals("ADR6300") || Build.MODEL.equals("ADR6400") || Build.MODEL.equals("ADR6400L")) && !Environment.getExternalStorageState().equals("shared")) {
			mountedFlag = true;
		}
		else if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			mountedFlag = false;
		}
		else {
			mountedFlag = true;
		}
		
		return mountedFlag;
	}

	/**
	 * Returns true when the active network is both available and connected. A network that exists
	 * but is not connected gives false, and an exception while querying gives false.
	 */
	public boolean checkInternetConnection() {
		try {
			// get Connectivity Manager object to check connection
			ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

			// Check for network connections
			if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
				return true;
			}
			if (cm.getActiveNetworkInfo() != null) {
				return false;
			} else {
				return true;
			}
		} catch (Exception e) {
			return false;
		}

	}
	
	/**
	 * Starts a new SelectLockerTask on the thread pool and returns null at once. executeOnExecutor
	 * runs onPreExecute on this thread before returning, so storage detection happens inside this
	 * call. A second call while a task runs replaces the static handle but does not cancel the
	 * first task.
	 */
	public String buildLocker() {
		SelectLockerTask = new SelectLockerTask();
		try {
		   SelectLockerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e) {           	
		}
		return null;
	}
	
	/**
	 * Starts the model/drill sync and, for the com.v1.v1golf2 package only, a second sync of its
	 * own catalogue. Both run on the thread pool in parallel, and the method returns null at once.
	 * Both tasks write modelsDrillsHash, so whichever finishes last leaves its hash.
	 */
	public String buildLibrary() {
		SelectLibraryTask = new SelectLibraryTask();
		try {
		   SelectLibraryTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		catch (Exception e) {           	
		}
		if (getPackageName().equals("com.v1.v1golf2")) {
			SelectLibraryTaskV1GP = new SelectLibraryTaskV1GP();
			try {
			   SelectLibraryTaskV1GP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			catch (Exception e) {           	
			}
		}
		return null;
	}
	
	/**
	 * Two-stage check: first checkInternetConnection, then a plain HTTP request to a probe host
	 * that the v1.probe.host system property can override, with a 3-second connect timeout. Status
	 * 200 means online. Any other status or an IOException means offline, while any other
	 * exception counts as online. hasInternets follows the result, except when the outer catch
	 * returns true.
	 */
	public boolean hasActiveInternetConnection(Context context) {
		try {
			if (checkInternetConnection()) {
				HttpURLConnection urlc = null;
				try {
					urlc = (HttpURLConnection) (new URL("http://" + System.getProperty("v1.probe.host", "203.0.113.10")).openConnection());
					// Connection: close asks the server not to keep the connection open, and
					// disconnect in the finally block releases it in every outcome.
					urlc.setRequestProperty("User-Agent", "Test");
					urlc.setRequestProperty("Connection", "close");
					urlc.setConnectTimeout(3000);
					urlc.connect();
					if (urlc.getResponseCode() == 200) {
						hasInternets = true;
						return true;
					} else {
						hasInternets = false;
						return false;
					}
				} catch (IOException e) {
					hasInternets = false;
					return false;
				} catch (Exception e) {
					hasInternets = true;
					return true;
				} finally {
					if (urlc != null) {
						urlc.disconnect();
					}
				}
			}
			else {
				hasInternets = false;
				return false;
			}
		} catch (Exception e) {
			return true;
		}
	}
	
	/**
	 * Copies the signed-in user's locker of videos from the server into the content provider.
	 * Existing rows are marked first, then each LockerRecord with a status below 4 is inserted or
	 * updated. Afterwards the delete_swings_mark route is called to pair with the earlier mark
	 * step. Every failure posts an error dialog on the main looper, and the task returns null.
	 */
	public class SelectLockerTask extends AsyncTask<String, Void, String> {
		private String myDirectory;
		private String Login_String = "";
		private String Login_String2 = "";

		/**
		 * Runs on the thread that calls buildLocker. It resolves the storage root once and reads
		 * both account ids, so the background work uses values fixed at the start; "0" means not
		 * signed in.
		 */
		protected void onPreExecute() {
			myDirectory = getStorageDirectory();
			
			Login_String = app_preferences.getString("LoggedInUser", "0");
			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		}

		protected String doInBackground(String... urls) {
			// Stays true when the user has no stored videos. In that case records are only
			// inserted and the final cleanup is skipped.
			Boolean newLocker = true;

			if (hasActiveInternetConnection(getApplicationContext())) {
				try {
					XmlPullParserFactory factory;
					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					String currentTag = "";
					String currentSwingID = "";
					String currentPath = "";
					String currentDesc = "";
					String setDesc = "";
					String currentStatusID = "";
					String currentInstructor = "";
					Long currentDate = null;
					String currentAcademy = "";
					Integer currentSwingType = 0;

					try {
						Cursor swingsCursor = getApplicationContext().getContentResolver().query(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "fetch_all_video" + "/" + Login_String + "/" + Login_String2), null, null, null, null);
						if (swingsCursor != null) {
							// A non-empty library switches to update mode: its rows are marked
							// first so the cleanup after parsing can act on them.
							if (swingsCursor.getCount() > 0) {
								getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swings_mark" + "/" + Login_String + "/" + Login_String2), null, null, null);
								newLocker = false;
							}
							swingsCursor.close();
							swingsCursor = null;
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}					
					
					try {
						URLConnection ucon;
						InputStream is = null;
						BufferedInputStream bis = null;
						URL url = new URL("https://secure.coaching.example/android/xml_locker2.asp?V1GA_AccountID=" + Login_String + "&ISA_AccountID=" + Login_String2);
						ucon = url.openConnection();
						// The connect timeout is 3 seconds and the read timeout 30 seconds. A
						// SocketTimeoutException from either lands in the Locker3 handler below.
						ucon.setConnectTimeout(3000);
						ucon.setReadTimeout(30000);
						is = ucon.getInputStream();
						bis = new BufferedInputStream(is);
						// The body is read byte by byte into a growable buffer that starts at 50
						// bytes. The streams are closed in finally even if a read fails.
						ByteArrayBuffer baf = new ByteArrayBuffer(50);
						int current = 0;
						try {
							while ((current = bis.read()) != -1) {
								baf.append((byte) current);
							}
						} finally {
							bis.close();
							is.close();
						}
						// Decodes the whole response with the platform default charset. Its
						// hashCode is stored as lockerHash before parsing, so it is saved even if
						// parsing later fails.
						String myString = new String(baf.toByteArray());

						editor.putInt("lockerHash", myString.hashCode());
						editor.commit();
						
						xpp.setInput(new StringReader(myString));
						int eventType = xpp.getEventType();
						// The loop also stops when the task is cancelled; the cleanup after it
						// still runs for an update-mode sync.
						while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
							if (eventType == XmlPullParser.START_TAG) {
								// currentTag keeps the name of the last opened element, and TEXT
								// events are routed by it into the current record's fields.
								currentTag = xpp.getName();
							} else if (eventType == XmlPullParser.TEXT) {
								if (currentTag.equals("SwingID")) {
									currentSwingID = xpp.getText();
								}// end if
								else if (currentTag.equals("Path")) {
									currentPath = xpp.getText();
								}// end else if
								else if (currentTag.equals("Description")) {
									currentDesc = xpp.getText();
								}// end else if
								else if (currentTag.equals("StatusID")) {
									currentStatusID = xpp.getText();
								}// end else if
								else if (currentTag.equals("Instructor")) {
									currentInstructor = xpp.getText();
								}// end else if
								else if (currentTag.equals("Date")) {
									//4 hours
									currentDate = Long.parseLong(xpp
											.getText()) + 14400;
									// For example, a server value of 1000000000 becomes
									// 1000014400, and then 1000018000 if that instant falls
									// outside daylight time in the device's default zone.
									if (!TimeZone.getDefault().inDaylightTime(new Date(currentDate * 1000))) {
										// Add an hour outside daylight saving time
										currentDate += 3600;
									}// end if
								}// end else if
								else if (currentTag.equals("SportID")) {
									// we don't use this for locker
								}// end else if
								else if (currentTag.equals("Academy")) {
									currentAcademy = xpp.getText();
								}// end else if
							} else if (eventType == XmlPullParser.END_TAG) {
								if ("LockerRecord".equals(xpp.getName())) {
									// Only records with StatusID below 4 are stored. An empty or
									// non-numeric status throws NumberFormatException, which ends
									// the whole sync through the outer catch and shows the Drills4
									// message.
									if (Integer.parseInt(currentStatusID) < 4) {
										// Looks up an existing row by swing id and academy; the
										// row count decides between update and insert below.
										Cursor swingsCursor = getApplicationContext().getContentResolver().query(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "fetch_swing_swingid" + "/" + currentSwingID + "/" + currentAcademy), null, null, null, null);
										Integer currentCounter = swingsCursor.getCount();
										if (currentCounter > 0) {
											setDesc = swingsCursor.getString(swingsCursor.getColumnIndexOrThrow("Description"));
											// The server text replaces the local description only
											// when exactly one of the two carries the [Unbilled]
											// marker; otherwise the local text is kept. For
											// example, local 'Drive [Unbilled]' and server 'Drive'
											// give 'Drive'. setDesc is used only by the update
											// path; inserts always take the server text.
											if ((currentDesc.contains("[Unbilled]")) && (!setDesc.contains("[Unbilled]"))) {
												setDesc = currentDesc;
											}
											else if ((setDesc.contains("[Unbilled]")) && (!currentDesc.contains("[Unbilled]"))) {
												setDesc = currentDesc;												
											}// end else if
										}
										swingsCursor.close();
										swingsCursor = null;
										
										String currentThumb;
										// Status 3 records get an _A thumbnail name and all others
										// _V; the path is relative to the storage root.
										if (!currentStatusID.equals("3")) {
											currentThumb = "/v1golf/Android/data/" + getPackageName() + "/files/"
											+ currentSwingID
											+ "_V.jpg";
										}
										else {
											currentThumb = "/v1golf/Android/data/" + getPackageName() + "/files/"
											+ currentSwingID
											+ "_A.jpg";								
										}
										// The video counts as present if either the listed path
										// exists or the same path with its last three characters
										// replaced by mp4 does. For example, 123.mov also matches
										// 123.mp4.
										if (!(new File(myDirectory
												+ "/v1golf/Android/data/" + getPackageName() + "/files/" + currentPath).exists()) && !(new File(myDirectory
														+ "/v1golf/Android/data/" + getPackageName() + "/files/" + currentPath.substring(0, currentPath.length() - 3) + "mp4").exists()) ) {
											// No local file: a new library gets a fresh row with
											// Downloaded_Flag 0. Otherwise an existing row is
											// updated and a missing row is inserted.
											if (newLocker) {
												// In the pro app every status except 3 is stored as
												// 0; each branch below repeats this rewrite.
												if (Utils.isProApp(getApplicationContext())) {
													if (currentStatusID.equals("3")) {
														currentStatusID = "3";
													}// end if
													else {
														currentStatusID = "0";
													}
												}
												
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",
														currentSwingID);
												initialValues.put("Path",
														currentPath);
												initialValues.put(
														"Description",
														currentDesc);
												initialValues.put("StatusID",
														currentStatusID);
												initialValues.put(
														"InstructorName",
														currentInstructor);
												initialValues.put("Date",
														currentDate);
												initialValues.put(
														"AcademyID",
														currentAcademy);
												initialValues.put("Thumb",
														currentThumb);
												initialValues.put(
														"DeleteFlag", false);
												initialValues.put("Organize", 0);
												initialValues.put("SwingType", 9);
												initialValues.put("AccountID", Login_String);
												initialValues.put("AccountID_ISA", Login_String2);
												initialValues.put("Downloaded_Flag", 0);
												initialValues.put("Orientation", 0);
												initialValues.put("StoreID", 0);
												
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);
											}// if new
											else {
												if (currentCounter > 0) {
													if (Utils.isProApp(getApplicationContext())) {
														if (currentStatusID.equals("3")) {
															currentStatusID = "3";
														}// end if
														else {
															currentStatusID = "0";
														}
													}
													
													ContentValues args2 = new ContentValues();
													args2.put("Path",currentPath);
													args2.put("Description",setDesc);
													args2.put("StatusID",currentStatusID);
													args2.put("InstructorName",currentInstructor);
													args2.put("Date",currentDate);
													args2.put("AcademyID",currentAcademy);
													args2.put("Thumb",currentThumb);
													args2.put("DeleteFlag",false);
													// The update includes neither SwingID, the account
													// ids, Organize nor Downloaded_Flag. It writes the
													// reconciled description.
													getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_swingid" + "/" + currentSwingID), args2, null, null);
												}
												else {
													if (Utils.isProApp(getApplicationContext())) {
														if (currentStatusID.equals("3")) {
															currentStatusID = "3";
														}// end if
														else {
															currentStatusID = "0";
														}
													}
													
													ContentValues initialValues = new ContentValues();
													initialValues.put("SwingID",
															currentSwingID);
													initialValues.put("Path",
															currentPath);
													initialValues.put(
															"Description",
															currentDesc);
													initialValues.put("StatusID",
															currentStatusID);
													initialValues.put(
															"InstructorName",
															currentInstructor);
													initialValues.put("Date",
															currentDate);
													initialValues.put(
															"AcademyID",
															currentAcademy);
													initialValues.put("Thumb",
															currentThumb);
													initialValues.put(
															"DeleteFlag", false);
													initialValues.put("Organize", 0);
													initialValues.put("SwingType", 9);
													initialValues.put("AccountID", Login_String);
													initialValues.put("AccountID_ISA", Login_String2);
													initialValues.put("Downloaded_Flag", 0);
													initialValues.put("Orientation", 0);
													initialValues.put("StoreID", 0);
													
													getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);
												}
											}
										}// end if
										else {

											// A local file exists: the record is inserted with
											// Downloaded_Flag 1 whether or not a row already
											// existed, and a separate update then sets its
											// Organize value to 9.
											if (Utils.isProApp(getApplicationContext())) {
												if (currentStatusID.equals("3")) {
													currentStatusID = "3";
												}// end if
												else {
													currentStatusID = "0";
												}
											}
											
											ContentValues initialValues = new ContentValues();
											initialValues.put("SwingID",
													currentSwingID);
											initialValues.put("Path",
													currentPath);
											initialValues.put(
													"Description",
													currentDesc);
											initialValues.put("StatusID",
													currentStatusID);
											initialValues.put(
													"InstructorName",
													currentInstructor);
											initialValues.put("Date",
													currentDate);
											initialValues.put(
													"AcademyID",
													currentAcademy);
											initialValues.put("Thumb",
													currentThumb);
											initialValues.put(
													"DeleteFlag", false);
											initialValues.put("Organize", 0);
											initialValues.put("SwingType", 9);
											initialValues.put("AccountID", Login_String);
											initialValues.put("AccountID_ISA", Login_String2);
											initialValues.put("Downloaded_Flag", 1);
											initialValues.put("Orientation", 0);
											initialValues.put("StoreID", 0);
											
											getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);
											
											ContentValues args2 = new ContentValues();
											args2.put("Organize",9);
											getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_misc" + "/" + currentSwingID), args2, null, null);	
										}// end else
									}// end if current status

									// Fields are reset after every LockerRecord, including skipped
									// ones, so a missing tag in the next record can't reuse an old
									// value.
									currentSwingID = "";
									currentPath = "";
									currentDesc = "";
									setDesc = "";
									currentStatusID = "";
									currentInstructor = "";
									currentDate = null;
									currentAcademy = "";
									currentSwingType = 0;
								}
							}
							eventType = xpp.next();
						}
						// Runs only after an update-mode sync, once the whole document is read or
						// the task is cancelled.
						if (!newLocker) {
							getApplicationContext().getContentResolver().delete(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "delete_swings_mark" + "/"), null, null);
						}					
						return null;
					} catch (SocketTimeoutException ste) {
						// This code runs on a worker thread, so the dialog is shown from a Handler
						// on the main looper. The dialog uses the application as its context, and
						// exceptions from show() are caught and dropped.
						if (getApplicationContext() != null){				
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Locker3)).create();
									try {
										net_error.show();
									} catch (Exception e) {
									}
								}
							});
						}
						return null;
					}
				} catch (Exception e) {
					// Every other failure ends here, including parser errors, bad numbers and
					// provider exceptions, and shows the Drills4 message.
					e.printStackTrace();
				
					if (getApplicationContext() != null){		
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Drills4)).create();
								try {
									net_error.show();
								} catch (Exception e) {
								}
							}
						});
					}
					return null;
				}
			} else {
				// No connection at all: a reconnect message is shown instead of a download.
				if (getApplicationContext() != null){				
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.network_reconnect)).create();
							try {
								net_error.show();
							} catch (Exception e) {
							}
						}
					});
				}
				return null;
			}
		}// end doInBackground() function
		
		/**
		 * Clears the static handle once the task completes. On cancellation AsyncTask calls
		 * onCancelled instead, so the handle keeps its value.
		 */
		protected void onPostExecute(String results) {
			try {
				SelectLockerTask = null;
			} catch (Exception e) {
				
			}
		}// end onPostExecute() function
	}// end SelectLockerTask class
	
	/**
	 * Replaces the model and drill rows with the catalogue the server lists for the current sport,
	 * academy and purchase account. Rows are deleted first. Each LockerRecord whose Instructor
	 * marks it as a model or a drill is then inserted, flagged as downloaded when its video file
	 * is already on disk. Records with any other Instructor value are skipped.
	 */
	public class SelectLibraryTask extends AsyncTask<String, Void, String> {
		private String myDirectory;
		private String Login_String2 = "";

		protected void onPreExecute() {
			myDirectory = getStorageDirectory();
			
			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		}

		protected String doInBackground(String... urls) {
			if (hasActiveInternetConnection(getApplicationContext())) {
				try {
					XmlPullParserFactory factory;
					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					String currentTag = "";
					String currentSwingID = "";
					String currentPath = "";
					String currentDesc = "";
					Long currentDate = null;
					String currentAcademy = "";
					Boolean modelFlag = false;
					Boolean drillFlag = false;
					String currentThumb = "";
					String currentInstructor = "";
					String currentStatusID = "";
					String currentStoreID = "";
					// Empty when no academy is stored; it is still sent as an empty query value.
					String currentAcademyID = app_preferences.getString("AcademyID", "");
					
					try {
						// The com.v1.v1golf2 package uses a different delete route from other
						// packages, and SelectLibraryTaskV1GP clears its own rows through a third
						// route. Delete errors are ignored and the download goes ahead.
						if (getPackageName().equals("com.v1.v1golf2")) {
							getApplicationContext().getContentResolver().delete(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "delete_all_model_nonv1gp" + "/"), null, null);
						}
						else {
							getApplicationContext().getContentResolver().delete(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "delete_all_model" + "/"), null, null);						
						}
					}
					catch (Exception e) {
					}		
					
					try {
						URLConnection ucon;
						InputStream is = null;
						BufferedInputStream bis = null;

						//Models
						URL url;
						// The sports package reads the sport and models account from preferences;
						// other packages take them from string resources.
						if (getApplicationContext().getPackageName().equals("com.v1.v1sports")) {
							url = new URL("https://secure.coaching.example/android/xml_locker_md_new2.asp?SportID=" + app_preferences.getString("v1sports_SportID", "") + "&ModelsAccount=" + app_preferences.getString("v1sports_SportID_AccountID", "") + "&AcademyID=" + currentAcademyID + "&PurchaseAccount=" + Login_String2);
						}// end if
						else {
							url = new URL("https://secure.coaching.example/android/xml_locker_md_new2.asp?SportID=" + getString(R.string.sportID) + "&ModelsAccount=" + getString(R.string.models_account) + "&AcademyID=" + currentAcademyID + "&PurchaseAccount=" + Login_String2);
						}// end else
						Log.d("V1",url.toString());
						ucon = url.openConnection();
						ucon.setConnectTimeout(3000);
						ucon.setReadTimeout(30000);
						is = ucon.getInputStream();
						bis = new BufferedInputStream(is, 1024);
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						String myString = new String(baf.toByteArray());

						bis.close();
						is.close();
						xpp.setInput(new StringReader(myString));
						int eventType = xpp.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
							// This else is reached only if the task is cancelled between the loop
							// test and this check. It shows a toast, posts onPostExecute to the
							// main looper and ends the loop.
							if (!isCancelled()) {
								if (eventType == XmlPullParser.START_TAG) {
									currentTag = xpp.getName();
								} else if (eventType == XmlPullParser.TEXT) {
									if (currentTag.equals("SwingID")) {
										currentSwingID = xpp.getText();
									}// end if
									else if (currentTag.equals("Path")) {
										currentPath = xpp.getText();
									}// end else if
									else if (currentTag.equals("Description")) {
										currentDesc = xpp.getText();
									}// end else if
									else if (currentTag.equals("StatusID")) {
										currentStatusID = xpp.getText();
									}// end else if
									else if (currentTag.equals("Instructor")) {
										currentInstructor = xpp.getText();
										// The Instructor text classifies the record: NO NAME marks
										// a model and the other listed value a drill. The flags
										// hold until the record's end tag.
										if (currentInstructor.equals("NO NAME")) {
											modelFlag = true;
										}// end if
										else if (currentInstructor.equals("iPhone Models")) {
											drillFlag = true;
										}// end else if
									}// end else if
									else if (currentTag.equals("Date")) {
										currentDate = Long.parseLong(xpp.getText());
									}// end else if
									else if (currentTag.equals("Academy")) {
										currentAcademy = xpp.getText();
									}// end else if
									else if (currentTag.equals("StoreID")) {
										currentStoreID = xpp.getText();
									}// end else if
								} else if (eventType == XmlPullParser.END_TAG) {
									if ("LockerRecord".equals(xpp.getName())) {
										
										// The thumbnail name follows the same flag: _model.jpg for
										// models and _drill.jpg for everything else, including
										// records that are skipped.
										if (modelFlag) {
											currentThumb = "/v1golf/Android/data/"
													+ getApplicationContext().getPackageName()
													+ "/files/" + currentSwingID + "_model.jpg";
										}// end if
										else {
											currentThumb = "/v1golf/Android/data/"
													+ getApplicationContext().getPackageName()
													+ "/files/" + currentSwingID + "_drill.jpg";
										}
										
										Log.d("V1",currentThumb);
										
										// Models (SwingType 10) test the listed path itself, and
										// drills (SwingType 4) test the .mp4 variant. A hit sets
										// Downloaded_Flag 1 and then sets Organize to the same
										// number as the SwingType through update_swing_misc.
										if (modelFlag) {
											if (new File(myDirectory
														+ "/v1golf/Android/data/" + getApplicationContext().getPackageName() + "/files/" + currentPath).exists()) {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",10);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",1);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
													
												ContentValues args2 = new ContentValues();
												args2.put("Organize",10);
												getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_misc" + "/" + currentSwingID), args2, null, null);												
											}
											else {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",10);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",0);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
											}											
										}// end if
										else if (drillFlag) {
											if (new File(myDirectory
														+ "/v1golf/Android/data/" + getApplicationContext().getPackageName() + "/files/" + currentPath.substring(0, currentPath.length() - 3) + "mp4").exists()) {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",4);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",1);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
													
												ContentValues args2 = new ContentValues();
												args2.put("Organize",4);
												getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_misc" + "/" + currentSwingID), args2, null, null);												
											}
											else {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",4);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",0);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
											}
										}// end else

										// Reset for every record, flags included, so one record's
										// model or drill flag can't carry into the next.
										currentSwingID = "";
										currentPath = "";
										currentDesc = "";
										currentStatusID = "";
										currentInstructor = "";
										currentDate = null;
										currentAcademy = "";
										currentStoreID = "";
										modelFlag = false;
										drillFlag = false;
									}
								}
								eventType = xpp.next();
							} else {
								if (getApplicationContext() != null){		
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.Models2), Toast.LENGTH_LONG).show();
											onPostExecute(null);
										}
									});
								}
								eventType = XmlPullParser.END_DOCUMENT;
							}
						}
						
						// Stored even after a cancelled parse. modelsDrillsChanged is cleared
						// here, and buildStore sets it again when a purchased item appears.
						editor.putInt("modelsDrillsHash", myString.hashCode());
						editor.putBoolean("modelsDrillsChanged", false);
						editor.commit();
						
						return null;
					} 
					catch (SocketTimeoutException ste) {
						// A connect or read timeout shows the Models3 message; other failures fall
						// through to the outer catch with Drills4.
						if (getApplicationContext() != null){				
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Models3)).create();
									try {
										net_error.show();
									} catch (Exception e) {
									}
								}
							});
						}
						return null;
					}	
				} 
				catch (Exception e) {
					if (getApplicationContext() != null){		
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Drills4)).create();
								try {
									net_error.show();
								} catch (Exception e) {
								}
							}
						});
					}
					return null;
				}
			} 
			else {
				if (getApplicationContext() != null){				
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.network_reconnect)).create();
							try {
								net_error.show();
							} catch (Exception e) {
							}
						}
					});
				}
				return null;
			}// end else
		}// doInBackground() function

		protected void onPostExecute(String results) {
			try {
				SelectLibraryTask = null;
			} catch (Exception e) {				
			}
		}// end onPostExecute() function

	}// end SelectLibraryTask class
	
	/**
	 * Uses the same parsing and insert rules as SelectLibraryTask, applied to a fixed catalogue
	 * request that sends no sport, academy or account. It first clears its rows through the
	 * delete_all_model_v1gp route.
	 */
	public class SelectLibraryTaskV1GP extends AsyncTask<String, Void, String> {
		private String myDirectory;
		private String Login_String2 = "";

		protected void onPreExecute() {
			myDirectory = getStorageDirectory();
			
			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		}

		protected String doInBackground(String... urls) {
			if (hasActiveInternetConnection(getApplicationContext())) {
				try {
					XmlPullParserFactory factory;
					factory = XmlPullParserFactory.newInstance();
					factory.setNamespaceAware(true);
					XmlPullParser xpp = factory.newPullParser();
					String currentTag = "";
					String currentSwingID = "";
					String currentPath = "";
					String currentDesc = "";
					Long currentDate = null;
					String currentAcademy = "";
					Boolean modelFlag = false;
					Boolean drillFlag = false;
					String currentThumb = "";
					String currentInstructor = "";
					String currentStatusID = "";
					String currentStoreID = "";
					String currentAcademyID = app_preferences.getString("AcademyID", "");
					
					try {
						getApplicationContext().getContentResolver().delete(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "delete_all_model_v1gp" + "/"), null, null);
					}
					catch (Exception e) {
					}		
					
					try {
						URLConnection ucon;
						InputStream is = null;
						BufferedInputStream bis = null;

						//Models
						URL url = new URL("https://secure.coaching.example/android/xml_locker_md_v1gp.asp");
						ucon = url.openConnection();
						ucon.setConnectTimeout(3000);
						ucon.setReadTimeout(30000);
						is = ucon.getInputStream();
						bis = new BufferedInputStream(is, 1024);
						ByteArrayBuffer baf = new ByteArrayBuffer(1024);
						int current = 0;
						while ((current = bis.read()) != -1) {
							baf.append((byte) current);
						}
						String myString = new String(baf.toByteArray());

						bis.close();
						is.close();
						xpp.setInput(new StringReader(myString));
						int eventType = xpp.getEventType();
						while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled()) {
							if (!isCancelled()) {
								if (eventType == XmlPullParser.START_TAG) {
									currentTag = xpp.getName();
								} else if (eventType == XmlPullParser.TEXT) {
									if (currentTag.equals("SwingID")) {
										currentSwingID = xpp.getText();
									}// end if
									else if (currentTag.equals("Path")) {
										currentPath = xpp.getText();
									}// end else if
									else if (currentTag.equals("Description")) {
										currentDesc = xpp.getText();
									}// end else if
									else if (currentTag.equals("StatusID")) {
										currentStatusID = xpp.getText();
									}// end else if
									else if (currentTag.equals("Instructor")) {
										currentInstructor = xpp.getText();
										if (currentInstructor.equals("NO NAME")) {
											modelFlag = true;
										}// end if
										else if (currentInstructor.equals("iPhone Models")) {
											drillFlag = true;
										}// end else if
									}// end else if
									else if (currentTag.equals("Date")) {
										currentDate = Long.parseLong(xpp.getText());
									}// end else if
									else if (currentTag.equals("Academy")) {
										currentAcademy = xpp.getText();
									}// end else if
									else if (currentTag.equals("StoreID")) {
										currentStoreID = xpp.getText();
									}// end else if
								} else if (eventType == XmlPullParser.END_TAG) {
									if ("LockerRecord".equals(xpp.getName())) {
										
										if (modelFlag) {
											currentThumb = "/v1golf/Android/data/"
													+ getApplicationContext().getPackageName()
													+ "/files/" + currentSwingID + "_model.jpg";
										}// end if
										else {
											currentThumb = "/v1golf/Android/data/"
													+ getApplicationContext().getPackageName()
													+ "/files/" + currentSwingID + "_drill.jpg";
										}
										
										Log.d("V1",currentThumb);
										
										if (modelFlag) {
											if (new File(myDirectory
														+ "/v1golf/Android/data/" + getApplicationContext().getPackageName() + "/files/" + currentPath).exists()) {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",10);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",1);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
													
												ContentValues args2 = new ContentValues();
												args2.put("Organize",10);
												getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_misc" + "/" + currentSwingID), args2, null, null);												
											}
											else {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",10);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",0);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
											}											
										}// end if
										else if (drillFlag) {
											if (new File(myDirectory
														+ "/v1golf/Android/data/" + getApplicationContext().getPackageName() + "/files/" + currentPath.substring(0, currentPath.length() - 3) + "mp4").exists()) {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",4);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",1);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
													
												ContentValues args2 = new ContentValues();
												args2.put("Organize",4);
												getApplicationContext().getContentResolver().update(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "update_swing_misc" + "/" + currentSwingID), args2, null, null);												
											}
											else {
												ContentValues initialValues = new ContentValues();
												initialValues.put("SwingID",currentSwingID);
												initialValues.put("Path",currentPath);
												initialValues.put("Description",currentDesc);
												initialValues.put("StatusID","0");
												initialValues.put("InstructorName","1");
												initialValues.put("Date",currentDate);
												initialValues.put("AcademyID",currentAcademy);
												initialValues.put("Thumb",currentThumb);
												initialValues.put("DeleteFlag",false);
												initialValues.put("Organize",0);
												initialValues.put("SwingType",4);
												initialValues.put("AccountID","0");
												initialValues.put("AccountID_ISA","0");
												initialValues.put("Downloaded_Flag",0);
												initialValues.put("Orientation",0);
												initialValues.put("StoreID",currentStoreID);
												getApplicationContext().getContentResolver().insert(Uri.parse("content://" + getApplicationContext().getPackageName() + ".library.db/" + "create_video"), initialValues);									
											}
										}// end else

										currentSwingID = "";
										currentPath = "";
										currentDesc = "";
										currentStatusID = "";
										currentInstructor = "";
										currentDate = null;
										currentAcademy = "";
										currentStoreID = "";
										modelFlag = false;
										drillFlag = false;
									}
								}
								eventType = xpp.next();
							} else {
								if (getApplicationContext() != null){		
									new Handler(Looper.getMainLooper()).post(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(getApplicationContext().getApplicationContext(), getString(R.string.Models2), Toast.LENGTH_LONG).show();
											onPostExecute(null);
										}
									});
								}
								eventType = XmlPullParser.END_DOCUMENT;
							}
						}
						
						editor.putInt("modelsDrillsHash", myString.hashCode());
						editor.putBoolean("modelsDrillsChanged", false);
						editor.commit();
						
						return null;
					} 
					catch (SocketTimeoutException ste) {
						if (getApplicationContext() != null){				
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Models3)).create();
									try {
										net_error.show();
									} catch (Exception e) {
									}
								}
							});
						}
						return null;
					}	
				} 
				catch (Exception e) {
					if (getApplicationContext() != null){		
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Drills4)).create();
								try {
									net_error.show();
								} catch (Exception e) {
								}
							}
						});
					}
					return null;
				}
			} 
			else {
				if (getApplicationContext() != null){				
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Dialog net_error = new AlertDialog.Builder(V1GolfLib.this).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.network_reconnect)).create();
							try {
								net_error.show();
							} catch (Exception e) {
							}
						}
					});
				}
				return null;
			}// end else
		}// doInBackground() function

		protected void onPostExecute(String results) {
			try {
				SelectLibraryTaskV1GP = null;
			} catch (Exception e) {				
			}
		}// end onPostExecute() function

	}// end SelectLibraryTaskv1GP class
	
	/**
	 * Store refresh that runs on the calling thread. It checks the plus status, downloads the
	 * store XML, and rebuilds the store table only when the payload hash differs from storeHash or
	 * force is set. A rebuild inserts the fixed plus row with id 1000001 first, then one row per
	 * qualifying StoreRecord, and collects product IDs into googlePlayIDs. Every path returns
	 * null, so callers read the results from the provider, the preferences and googlePlayIDs.
	 */
	public String buildStore(boolean force) {
	    // Cleared before anything else, so the list stays empty after an unforced call with an
	    // unchanged payload or after an early error.
	    googlePlayIDs.clear();
	    
		Log.d("V1","building store");
		// data variables
		String currentTag= "";
		String currentStoreID= "";
		String currentAccountID= "";
		String currentTitle= "";
		String currentDesc= "";
		String currentSportID= "";
		String currentItemType= "";
		String currentAcademy= "";
		int currentPurchasedFlag= 0;
		Long currentDate= null;
		String currentPrice= "";
		String currentAndroidProductID= "";
		String currentURL= "";
		String currentPackStoreIDs= "";
		String currentAcademyID = app_preferences.getString("AcademyID", "");

		
		String Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		
		String str;
		boolean authorizedFlag = false;
		try {
			// Same plus check as V1GolfPlus, without the purchase token, run inline. A failure
			// leaves authorizedFlag false and does not stop the store refresh.
			URL myURL = new URL("https://secure.coaching.example/scripts/v1_golf_plus.asp?AccountID=" + Login_String2 + "&OS=Android");
			Log.d("V1",  myURL.toString());
			URLConnection ucon = myURL.openConnection(); 
			ucon.setConnectTimeout(15000);
			InputStream is = ucon.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			BufferedReader br = new BufferedReader(new InputStreamReader(bis));

			while ((str = br.readLine()) != null) {
				String[] splitArray = str.split("=");
				if (splitArray[0].equals("V1GP") && splitArray[1].equals("1")) {
					authorizedFlag = true;
				}//end if
			}			

			br.close();
			bis.close();			    
			is.close();
		}
		catch (SocketTimeoutException ste) {			
		}
		catch (Exception e) {
			e.printStackTrace();
		}	

		// The plus row's flag is updated even when the store is not rebuilt afterwards.
		try {
			ContentValues args2 = new ContentValues();
			if (authorizedFlag) {
				args2.put("PurchasedFlag",1);
			}
			else {
				args2.put("PurchasedFlag",0);	
			}
			getContentResolver().update(Uri.parse("content://" + getPackageName() + ".library.db/" + "update_store_purchased" + "/" + "1000001"), args2, null, null);	
			
			XmlPullParserFactory factory;
			URL url;
			
			
			if (getPackageName().equals("com.v1.v1sports")) {
				url = new URL("https://secure.coaching.example/android/xml_store2.asp?sportid=" + app_preferences.getString("v1sports_SportID", "") + "&PurchaseAccount=" + Login_String2 + "&AcademyID=" + currentAcademyID);
			}// end if
			else {
				url = new URL("https://secure.coaching.example/android/xml_store2.asp?sportid=" + getString(R.string.sportID) + "&PurchaseAccount=" + Login_String2 + "&AcademyID=" + currentAcademyID);
			}// end else
			
			Log.d("V1",url.toString());
			URLConnection ucon = url.openConnection();
				ucon.setConnectTimeout(3000);
				ucon.setReadTimeout(30000);
				InputStream is = ucon.getInputStream();
				BufferedInputStream bis = new BufferedInputStream(is, 1024);
				ByteArrayBuffer baf = new ByteArrayBuffer(1024);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}
				String myString = new String(baf.toByteArray());
				
				bis.close();
				is.close();
				
				int storeHash = app_preferences.getInt("storeHash", 0);
				boolean buildStore;
				// storeChanged records whether the payload differs from the last stored one.
				// storeHash defaults to 0, so the first run rebuilds unless the payload's hashCode
				// happens to be 0.
				if (myString.hashCode() != storeHash) {
					editor.putBoolean("storeChanged", true);
					buildStore = true;
				}
				else {
					editor.putBoolean("storeChanged",false);
					buildStore = false;
				}
				editor.commit();
				
				Log.d("V1","buildStore = " + buildStore);
				Log.d("V1","force = " + force);
				
				// Unchanged payload and no force: return before the store table is touched.
				if (!buildStore && !force) {
					return null;
				}
				
				// The whole table is cleared, then rebuilt from the fixed row plus the parsed
				// records.
				getContentResolver().delete(Uri.parse("content://" + getPackageName() + ".library.db/" + "delete_all_store" + "/"), null, null);
				
				Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
				
				// The fixed row's price, product ID and date are constants here, not values read
				// from the server.
				ContentValues initialValues = new ContentValues();
				initialValues.put("StoreID", "1000001");
				initialValues.put("AccountID_ISA", "1000001");
				initialValues.put("Title", "V1 Golf Plus");
				initialValues.put("Description", "V1 Golf Plus");
				initialValues.put("SportID", "GOLF");
				initialValues.put("AcademyID", "");
				initialValues.put("ItemType", "-1");
				initialValues.put("Date", "1370450486");
				// The fixed row's PurchasedFlag comes from the inline plus check and is stored as
				// a string, while parsed rows store an int.
				if (!authorizedFlag) {
					initialValues.put("PurchasedFlag", "0");
				}
				else {
					initialValues.put("PurchasedFlag", "1");
				}
				initialValues.put("Price", "39.95");
				initialValues.put("AndroidProductID", "v1_golf_plus_annual");
				initialValues.put("ProductURL", "");
				initialValues.put("PackStoreIDs", "");

				getContentResolver().insert(Uri.parse("content://" + getPackageName() + ".library.db/" + "create_store"), initialValues);
				googlePlayIDs.add("v1_golf_plus_annual");
				
				// initialize parser
				factory = XmlPullParserFactory.newInstance();
				factory.setNamespaceAware(true);
				XmlPullParser xpp = factory.newPullParser();
						
				// parse xml 
				xpp.setInput(new StringReader(myString));
				int eventType = xpp.getEventType();
				// Tokens are read with nextToken, so the loop also sees token types that next()
				// would fold away; only START_TAG, TEXT and END_TAG are acted on.
				while (eventType != XmlPullParser.END_DOCUMENT) {
					if (eventType == XmlPullParser.START_TAG) {
						currentTag = xpp.getName();
					} else if (eventType == XmlPullParser.TEXT) {
						if (currentTag.equals("StoreID")) {
							currentStoreID = xpp.getText();
						}// end if
						else if (currentTag.equals("AccountID")) {
							currentAccountID = xpp.getText();
						}// end else if
						else if (currentTag.equals("Title")) {
							currentTitle = xpp.getText();
						}// end else if
						else if (currentTag.equals("Description")) {
							currentDesc = xpp.getText();
						}// end else if
						else if (currentTag.equals("SportID")) {
							currentSportID = xpp.getText();
						}// end else if
						else if (currentTag.equals("AcademyID")) {
							currentAcademy = xpp.getText();
						}// end else if
						else if (currentTag.equals("ItemType")) {
							currentItemType = xpp.getText();
						}// end else if
						else if (currentTag.equals("Date")) {
							currentDate = Long.parseLong(xpp.getText());
						}// end else if
						else if (currentTag.equals("PurchasedFlag")) {
							// A purchased item marks models and drills as changed. The editor
							// write is committed with storeHash at the end, and SelectLibraryTask
							// clears the flag after its next sync.
							currentPurchasedFlag = Integer.parseInt(xpp.getText());
							
							if (currentPurchasedFlag == 1) {
								editor.putBoolean("modelsDrillsChanged", true);
							}
						}// end else if
						else if (currentTag.equals("Price")) {
							currentPrice = xpp.getText();
						}// end else if
						else if (currentTag.equals("AndroidProductID")) {
							currentAndroidProductID = xpp.getText();
						}// end else if
						else if (currentTag.equals("URL")) {
							currentURL = xpp.getText();
						}// end else if
						else if (currentTag.equals("FreeFlag")) {
							// FreeFlag 1 turns the freeFlag preference off; any other value leaves
							// it unchanged.
							if (xpp.getText().equals("1")) {
								editor.putBoolean("freeFlag", false);
							}
						}// end else if
						else if (currentTag.equals("PackStoreIDs")) {
							currentPackStoreIDs = xpp.getText();
						}// end else if
					} else if (eventType == XmlPullParser.END_TAG) {
						if ("StoreRecord".equals(xpp.getName())) {
							// With nonMarketCode 0 every record is kept; otherwise only records
							// with ItemType 2 are stored.
							if (getNonMarketCode() == 0 || currentItemType.equals("2")) {
								ContentValues initialValuesX = new ContentValues();
								initialValuesX.put("StoreID", currentStoreID);
								initialValuesX.put("AccountID_ISA", currentAccountID);
								initialValuesX.put("Title", currentTitle);
								initialValuesX.put("Description", currentDesc);
								initialValuesX.put("SportID", currentSportID);
								initialValuesX.put("AcademyID", currentAcademy);
								initialValuesX.put("ItemType", currentItemType);
								initialValuesX.put("Date", currentDate);
								initialValuesX.put("PurchasedFlag", currentPurchasedFlag);
								initialValuesX.put("Price", currentPrice);
								initialValuesX.put("AndroidProductID", currentAndroidProductID);
								initialValuesX.put("ProductURL", currentURL);
								initialValuesX.put("PackStoreIDs", currentPackStoreIDs);
		
								getContentResolver().insert(Uri.parse("content://" + getPackageName() + ".library.db/" + "create_store"), initialValuesX);	
								int i = 0;
								// Empty product IDs are not collected.
								if (!currentAndroidProductID.equals("")) {
								    googlePlayIDs.add(currentAndroidProductID);
								    Log.d("V1","google play id " + i + " = " + currentAndroidProductID);
								    i++;
								}
							}
							
							currentStoreID = "";
							currentAccountID = "";
							currentTitle = "";
							currentDesc = "";
							currentSportID = "";
							currentAcademy = "";
							currentItemType = "";
							currentDate = null;
							currentPurchasedFlag = 0;
							currentPrice = "";
							currentAndroidProductID = "";
							currentURL = "";
							currentPackStoreIDs = "";
						}// end if
					}// end else if
					eventType = xpp.nextToken();
				}// end while
				
				// The hash is stored only after a full parse. After a failed rebuild, the next
				// call with the same payload still sees a different hash and rebuilds again.
				editor.putInt("storeHash", myString.hashCode());
				editor.putBoolean("storeChanged",false);
				editor.commit();

		// catch/fail cases	
		}catch (SocketTimeoutException ste) {
			// The dialogs here use the application context directly on the calling thread.
			// Exceptions from show() are caught, so the method still returns null.
			try {
				new AlertDialog.Builder(this)
				.setTitle(getString(R.string.error))
				.setPositiveButton(getString(R.string.ok), null)
				.setMessage(getString(R.string.Store3)).create().show();
			} catch (Exception e) {

			}
		}catch (Exception e) {
			Log.e("V1","Exception",e);			
			try {
				new AlertDialog.Builder(this)
				.setTitle(this.getString(R.string.error))
				.setPositiveButton(this.getString(R.string.ok), null)
				.setMessage(this.getString(R.string.Drills4)).create().show();
			} catch (Exception ed) {
				
			}
		}

		return null;
	}	

	@SuppressWarnings("deprecation")
	public static int getDisplayRotation(Activity activity)
	{
	    Display display = activity.getWindowManager().getDefaultDisplay();

	    int rotation;
	    // getOrientation is the pre-API-8 name of getRotation; both return a Surface.ROTATION_*
	    // constant.
	    if (Build.VERSION.SDK_INT < 8) {
	        rotation = activity.getWindowManager().getDefaultDisplay().getOrientation();
	    }
	    else {
	        rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
	    }

	    int widthPixel = 0;
	    int heightPixel = 0;
	    // Undoing the current rotation gives the width and height in the natural orientation. For
	    // example, an 800x1280 portrait-natural device held sideways reports 1280x800 at
	    // ROTATION_90, which becomes 800x1280 here.
	    switch (rotation) {
	        case Surface.ROTATION_90:
	        case Surface.ROTATION_270:
	            widthPixel = display.getHeight();
	            heightPixel = display.getWidth();
	            break;
	        case Surface.ROTATION_0:
	        case Surface.ROTATION_180:
	            widthPixel = display.getWidth();
	            heightPixel = display.getHeight();
	            break;
	    }

	    int returnValue;
	    // Each inner branch tests the smaller of the current width and height. A landscape-natural
	    // 1280x800 display gives 800 > 720, so 1. A portrait-natural 800x1280 display gives 800,
	    // which is not above 800, so 0.
	    if (widthPixel > heightPixel) {
	    	if (display.getWidth() > display.getHeight()) {
	    		if (display.getHeight() > 720) {	    		
	    			returnValue = 1;
	    		}
	    		else {
	    			returnValue = 0;
	    		}
	    	}
	    	else {
	    		if (display.getWidth() > 720) {	    		
	    			returnValue = 1;
	    		}
	    		else {
	    			returnValue = 0;
	    		}	    		
	    	}
	    }
	    else {
	    	if (display.getWidth() > display.getHeight()) {
	    		if (display.getHeight() > 800) {	    		
	    			returnValue = 1;
	    		}
	    		else {
	    			returnValue = 0;
	    		}
	    	}
	    	else {
	    		if (display.getWidth() > 800) {	    		
	    			returnValue = 1;
	    		}
	    		else {
	    			returnValue = 0;
	    		}
	    	}
	    }

	    return returnValue;
	}
	
	/**
	 * Finds a card mount point by running the mount command and scanning its output; the result
	 * goes to externalStorage on the main thread.
	 */
	private class GetExternalStorage extends AsyncTask<String, Integer, String> {		
		protected String doInBackground(String... movies) {
			try {
				String path = null;
	
				//Mounted SD card will belongs to the VFAT file system.
				Process process = null;
				try {
					process = new ProcessBuilder().command("mount")
			                .redirectErrorStream(true).start();
			
			        try {
			    	    // waitFor runs before the output is read, so the whole listing is read
			    	    // after the command has exited.
			    	    process.waitFor();
						InputStream is = process.getInputStream();
						String s = "";
			            byte[] buffer = new byte[1024];
			            int count;
			            while((count = is.read(buffer)) != -1){
			            	s = s + new String(buffer, 0, count);
			            }
			            is.close();
			            
			            //mount can list SD cards to VFAT, we can find one to check if it exists.  
			            String[] lines = s.split("\n");
			            for(int i=0; i<lines.length; i++){
			              // The first line that contains vfat and vold but not asec, ignoring
			              // case, supplies its second space-separated field. For example, the line
			              // '/dev/block/vold/179:1 /mnt/media vfat rw' yields /mnt/media.
			              if(lines[i].toLowerCase().contains("vfat") 
								&& lines[i].toLowerCase().contains("vold")
			        			&& !lines[i].toLowerCase().contains("asec")){
			            	path = lines[i].split(" ")[1];
			            	break;
			              } 
			            }
			        } catch (Exception e) {
			        	e.printStackTrace();
			        }
			        // destroy runs whether or not reading succeeded, which releases the process.
			        process.destroy();
				} catch (Exception e) {
					e.printStackTrace();
				}//end inner try-catch
				
				return path;
			} catch (Exception ex){
				ex.printStackTrace();
			}			
			return null;
		}// end doInBackground() function
		
		/**
		 * Runs on the main thread after the scan, and getExternalStorage returns this field from
		 * then on.
		 */
		protected void onPostExecute(String result){
			externalStorage = result;
		}// end onPostExecute() function
	}// end GetExternalStorage class
}// end V1GolfLib class
