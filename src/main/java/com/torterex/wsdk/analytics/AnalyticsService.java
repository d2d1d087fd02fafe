package com.torterex.wsdk.analytics;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.torterex.wsdk.domain.camera.connection.CameraWifiManager;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

/***
 * Analytics service to fetch analytics from the camera and upload
 * to server for processing.
 */
public class AnalyticsService extends IntentService {
	// analytics params passed into the intent service
	public static final String EXTRA_COMMAND = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_COMMAND";
	public static final String EXTRA_CAMERA_SERIAL_NUMBER = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_SERIAL_NUMBER";
	public static final String EXTRA_CAMERA_ADDRESS = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ADDRESS";
	public static final String EXTRA_CAMERA_ANALYTICS_STATUS = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_STATUS";
	public static final String EXTRA_CAMERA_ANALYTICS_GET= "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_GET";
	public static final String EXTRA_CAMERA_ANALYTICS_CLEAR = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_CAMERA_ANALYTICS_CLEAR";
	public static final String EXTRA_DEBUG_BUILD_MODE = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_DEBUG_BUILD_MODE";
	public static final String EXTRA_ENDPOINT_URL = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_ENDPOINT_URL";
	public static final String EXTRA_ENDPOINT_ENVIRONMENT = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_ENDPOINT_ENVIRONMENT";
	public static final String EXTRA_TESTER_NAME = "com.torterex.wsdk.analytics.AnalyticsService.EXTRA_TESTER_NAME";

	// commands for the analytic service
	public final static int COMMAND_DOWNLOAD = 1;
	public final static int COMMAND_UPLOAD = 2;
	public final static int COMMAND_SET_DEBUG_BUILD_MODE = 3;
	public final static int COMMAND_SET_ENDPOINT_URL = 4;
	public final static int COMMAND_SET_TESTER_NAME = 5;

	private final static int ANALYTICS_NOT_READY = 0;
	private final static int ANALYTICS_READY = 1;
	private final static int ANALYTICS_ON_CONNECTION = 2;

	private final static String ANALYTICS_APPEND_EXTENSION = ".ap";
	private final static String ANALYTICS_GZIP_EXTENSION = ".gz";
	private final static String ANALYTICS_FILE_NAME_DELIMITER = "_";

	// connection timeouts
	private final static int URL_CONNECT_TIMEOUT = 15000;
	/**
	 * 15000 ms, i.e. 15 s, used for both camera and server connections.
	 */
	private final static int URL_READ_TIMEOUT = 15000;

	// upload analytics limit
	private final static int FILE_CACHE_LIMIT = 1024 * 1024;  // 1 MB

	// analytics directory name
	private final static String ANALYTICS_DIR = "analytics";

	private static final String TAG = AnalyticsService.class.getSimpleName();

	/* Static private vars*/
	private static int mCurrentAnalyticsStatus = ANALYTICS_NOT_READY;
	private static String mLastCameraSerialNumber = "";
	private static long mCurrentCacheSize = 0;
	private static boolean mIsDebugMode = false;
	private static String mEndpointUrl = "";
	private static String mEnvironment = "";
	private static String mTesterName = "";

	public AnalyticsService() {
		super(AnalyticsService.class.getSimpleName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// see what command
		int command = intent.getIntExtra(AnalyticsService.EXTRA_COMMAND, -1);
		CameraWifiManager cameraWifi = new CameraWifiManager(this);

		// fetch command
		if ((command == COMMAND_DOWNLOAD) && cameraWifi.isConnectedToCamera()) {
			// get parameters from the intent
			String cameraSN = intent.getStringExtra(AnalyticsService.EXTRA_CAMERA_SERIAL_NUMBER);
			String cameraAddress = intent.getStringExtra(AnalyticsService.EXTRA_CAMERA_ADDRESS);
			int cameraAnalyticsStatus = intent.getIntExtra(AnalyticsService.EXTRA_CAMERA_ANALYTICS_STATUS, -1);
			String cameraAnalyticsGet = intent.getStringExtra(AnalyticsService.EXTRA_CAMERA_ANALYTICS_GET);
			String cameraAnalyticsClear = intent.getStringExtra(AnalyticsService.EXTRA_CAMERA_ANALYTICS_CLEAR);

			fetchAnalyticsFromCamera(cameraAnalyticsStatus, cameraSN, cameraAddress, cameraAnalyticsGet, cameraAnalyticsClear);
		}
		// upload command
		else if (command == COMMAND_UPLOAD) {
			// use default endpoint if not set
			if (TextUtils.isEmpty(mEndpointUrl)) {
				// The default is chosen from debug mode at the first upload with no endpoint.
				// Toggling debug mode later does not change an endpoint that is already set.
				// TextUtils.isEmpty also covers a null stored from a missing extra.
				mEndpointUrl = isDebugMode() ?
						"https://dse-collector.staging.example/dse-ep/MessageProxy" :
						"https://dse-collector.prod.example/dse-ep/MessageProxy";
				mEnvironment = isDebugMode() ? "staging" : "production";

			}
			uploadAnalyticsToServer();
		} else if (command == COMMAND_SET_DEBUG_BUILD_MODE) {
			mIsDebugMode = intent.getBooleanExtra(AnalyticsService.EXTRA_DEBUG_BUILD_MODE, false);
		} else if (command == COMMAND_SET_ENDPOINT_URL) {
			// A missing extra stores null here. The next upload then falls back to the default
			// endpoint and environment.
			mEndpointUrl = intent.getStringExtra(AnalyticsService.EXTRA_ENDPOINT_URL);
			mEnvironment = intent.getStringExtra(AnalyticsService.EXTRA_ENDPOINT_ENVIRONMENT);
		} else if (command == COMMAND_SET_TESTER_NAME) {
			mTesterName = intent.getStringExtra(AnalyticsService.EXTRA_TESTER_NAME);
		}
	}

	/**
	 * Enable/disable network change receiver
	 */
	private void setNetworkMonitorEnabled(boolean enabled) {
		Log.i(TAG, "analytics network monitor enabled: " + enabled);
		ComponentName receiver = new ComponentName(this, AnalyticsNetworkMonitor.class);
		PackageManager pm = getPackageManager();
		pm.setComponentEnabledSetting(receiver,
				enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
	}

	/**
	 * Are the analytics on the camera ready or available for download?
	 */
	private boolean canFetch(int cameraStatus, String cameraSN) {
		boolean justReady = (mCurrentAnalyticsStatus == ANALYTICS_NOT_READY) && (cameraStatus == ANALYTICS_READY);
		boolean justConnected = (mCurrentAnalyticsStatus == ANALYTICS_NOT_READY) && (cameraStatus == ANALYTICS_ON_CONNECTION);
		// Despite the name, this is true when the serial number differs from the last one seen. A
		// new camera always gets fetched.
		boolean sameCamera = !mLastCameraSerialNumber.equals(cameraSN);

		// reset current status and read from camera if we just been setup as ready or connected
		mCurrentAnalyticsStatus = cameraStatus;
		mLastCameraSerialNumber = cameraSN;
		return (justReady || justConnected || sameCamera);
	}

	/**
	 * Fetch analytics from the camera
	 */
	private void fetchAnalyticsFromCamera(int cameraAnalyticsStatus, String cameraSN, String cameraAddress, String cameraAnalyticsGet, String cameraAnalyticsClear) {
		// see if we can fetch from the camera
		if (canFetch(cameraAnalyticsStatus, cameraSN)) {
			AnalyticsDownloader downloader = new AnalyticsDownloader(this);

			// delete oldest file if over quota
			if (!downloader.cacheLimitOk()) {
				downloader.deleteOldFiles();
			}

			// download analytics from camera; if fetched then clear analytics
			Pair<Boolean, Number> response = downloader.fetchAnalyticsFromCamera(cameraSN, cameraAddress, cameraAnalyticsGet);
			// The camera is cleared only after its analytics were saved with a 2xx response.
			if (response.first) {
				downloader.clearAnalyticsFromCamera(cameraAnalyticsClear);
			}

			// be sure we are enabled again for network changes
			setNetworkMonitorEnabled(true);
		}
	}

	/**
	 * Uploads analytics files setting a priority for the newest files and cleaning up
	 * existing zip files.  Must have the correct headers to be accepted by the endpoint.
	 *
	 */
	private void uploadAnalyticsToServer() {
		File analyticsDir = getDir(ANALYTICS_DIR, Context.MODE_PRIVATE);
		// upload all files at once using a streaming connection
		AnalyticsUploader uploader = new AnalyticsUploader(this);
		if (uploader.uploadAnalytics(analyticsDir)) {
			// clear files on successful upload
			uploader.deleteAnalytics();
			setNetworkMonitorEnabled(false);
			mCurrentAnalyticsStatus = ANALYTICS_NOT_READY;
			Log.i(TAG, "Upload success.");
		}
		// This is reset whether or not the upload succeeded, so the next download request passes
		// canFetch for any camera.
		mLastCameraSerialNumber = "";
	}

	private static class AnalyticsUploader {
		private Context mContext;
		private File mAnalyticsDir;

		public AnalyticsUploader(Context ctx) {
			mContext = ctx;
		}

		public boolean uploadAnalytics(File analyticsDir) {
			boolean uploadSuccess = false;
			mAnalyticsDir = analyticsDir;

			// get zipped files
			Map<String, List<File>> zippedFilesMap = appendAndGzipAnalyticsFiles(analyticsDir);
			// An empty map returns false. The caller then keeps the monitor enabled and does not
			// reset the status.
			if ((zippedFilesMap != null) && !zippedFilesMap.isEmpty()) {
				// upload each list of zips
				uploadSuccess = true;
				for (final String serialNum : zippedFilesMap.keySet()) {
					List<File> zippedFiles = zippedFilesMap.get(serialNum);
					for (File zipFile : zippedFiles) {
						Pair<Boolean, Number> response = uploadFile(serialNum, zipFile);
						// Uploading stops at the first failure. Files already sent are not
						// deleted, because deleteAnalytics runs only when every file succeeds, and
						// then it clears the whole directory.
						if (!response.first) {
							if (isDebugMode()) {
								Log.e(TAG, "Failed to upload file " + zipFile + ".  Will try again later.  Rsp: " + response.second);
							}
							uploadSuccess = false;
							break;
						}
					}
					if (!uploadSuccess) {
						break;
					}
				}
			}
			return uploadSuccess;
		}

		public void deleteAnalytics() {
			if (mAnalyticsDir != null) {
				deleteAnalyticsFiles(mAnalyticsDir);
			}
		}

		/**
		 * The following does as follows
		 * - sort files by timestamp (oldest first)
		 * - group files by camera serial number
		 * - create and archive filename
		 * - append (cat files together)
		 * - gzip archive file
		 * - return list of zipped files
		 */
		private Map<String, List<File>> appendAndGzipAnalyticsFiles(File analyticsDir) {
			// sort by timestamp so we append, zip in upload for the quota
			File[] files = getSortedFilesByTimeStamp(analyticsDir);

			// sort the files into the hashmaps
			Map<String, List<File>> filesMap = new HashMap<String, List<File>>();
			Map<String, List<File>> zippedFilesMap = new HashMap<String, List<File>>();
			Map<String, List<File>> zippedFileNamesMap = new HashMap<String, List<File>>();
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				// Names look like SERIAL_millis or SERIAL_millis.ap.gz, so tokens[0] is the serial
				// number for both kinds of file.
				String[] tokens = f.getName().split(ANALYTICS_FILE_NAME_DELIMITER);
				// Any name containing ".gz" is treated as an archive left from an earlier round
				// and is queued unchanged.
				if (!f.getName().contains(ANALYTICS_GZIP_EXTENSION)) {
					// check if we have appended from this serial number
					List<File> fl = filesMap.get(tokens[0]);
					if (fl == null) {
						// create a new file list for this serial number
						fl = new ArrayList<File>();
						filesMap.put(tokens[0], fl);
					}
					fl.add(f);
				} else {
					// keep track of any zipped files to upload
					String zippedFileName = analyticsDir + "/" + f.getName();
					List<File> fl = zippedFileNamesMap.get(tokens[0]);
					if (fl == null) {
						// create a new file list for this serial number
						fl = new ArrayList<File>();
						zippedFileNamesMap.put(tokens[0], fl);
					}
					fl.add(new File(zippedFileName));
				}
			}

			// loop through the hashmap and create archive files for each serial number
			Iterator it = filesMap.keySet().iterator();
			while (it.hasNext()) {
				String cameraSerialNum = (String) it.next();

				List<File> filesToAppend = filesMap.get(cameraSerialNum);

				// append the files together
				String appendFileName =
						analyticsDir.getAbsolutePath() + "/" + cameraSerialNum + ANALYTICS_FILE_NAME_DELIMITER + System.currentTimeMillis();

				String appendedFileWithExt = appendFileName + ANALYTICS_APPEND_EXTENSION;
				if (appendAnalyticsFiles(appendedFileWithExt, filesToAppend)) {
					// zip it and save in the map
					String zippedFile = gzipAnalyticsFile(appendedFileWithExt);
					if (!TextUtils.isEmpty(zippedFile)) {
						List<File> fl = zippedFilesMap.get(cameraSerialNum);
						if (fl == null) {
							// create a new file list for this serial number
							fl = new ArrayList<File>();
							zippedFilesMap.put(cameraSerialNum, fl);
						}
						fl.add(new File(zippedFile));
					} else {
						Log.e(TAG, "Error zipping file");
						// On any append or gzip failure no new archives are uploaded this round.
						// Archives found on disk are still added by the loop below.
						zippedFilesMap.clear();
						break;
					}
				} else {
					Log.e(TAG, "Error appending files to " + appendedFileWithExt);
					zippedFilesMap.clear();
					break;
				}
			}

			// add the files from the map
			it = zippedFileNamesMap.keySet().iterator();
			while (it.hasNext()) {
				String cameraSerialNum = (String) it.next();
				List<File> existingZippedFiles = zippedFileNamesMap.get(cameraSerialNum);

				List<File> fl = zippedFilesMap.get(cameraSerialNum);
				if (fl == null) {
					// Within one serial, archives made this round come before older ones. Serials
					// come in HashMap order, which is unspecified.
					zippedFilesMap.put(cameraSerialNum, existingZippedFiles);
				} else {
					fl.addAll(existingZippedFiles);
				}
			}

			return zippedFilesMap;
		}

		/**
		 * Append list of files to the output filename
		 */
		private boolean appendAnalyticsFiles(String outputFileName, List<File> inputFiles) {
			boolean appendSuccess = false;
			if ((inputFiles != null) && !inputFiles.isEmpty() && !TextUtils.isEmpty(outputFileName)) {
				BufferedInputStream input = null;
				BufferedOutputStream output = null;

				try {
					output = new BufferedOutputStream(new FileOutputStream(outputFileName));
					long written = 0;
					int filesAppended = 0;

					for (File file : inputFiles) {
						input = new BufferedInputStream(new FileInputStream(file));

						// append file
						written += writeToStream(input, output);
						filesAppended++;
						input.close();

						// remove from cache size
						mCurrentCacheSize -= file.length();
						file.delete();
					}
					output.flush();
					appendSuccess = true;
				} catch (IOException e) {
					Log.e(TAG, "Error creating analytics upload file: " + e.getMessage());
				} finally {
					closeQuietly(input);
					closeQuietly(output);
				}
			} else {
				Log.e(TAG, "Invalid parameters in appendAnalyticsFiles");
			}
			return appendSuccess;
		}

		/**
		 * Gzips the given file.  The filename is returned with the ANALYTICS_GZIP_EXTENSION
		 * (passed in file is removed on success), or null on failure.
		 */
		private String gzipAnalyticsFile(String fileNameToZip) {
			String gzipFileName = null;

			if (TextUtils.isEmpty(fileNameToZip)) {
				Log.e(TAG, "Invalid parameter in gzipAnalyticsFile");
			} else {
				gzipFileName = fileNameToZip + ANALYTICS_GZIP_EXTENSION;
				GZIPOutputStream output = null;
				BufferedInputStream input = null;
				File f = new File(fileNameToZip);
				try {
					output = new GZIPOutputStream(new FileOutputStream(gzipFileName));
					input = new BufferedInputStream(new FileInputStream(f));

					// zip the file
					writeToStream(input, output);

				} catch (IOException e) {
					Log.e(TAG, "Error gzipping analytics file " + fileNameToZip + ": " + e.getMessage());
					gzipFileName = null;
				} finally {
					// close the streams
					closeQuietly(input);
					closeQuietly(output);

					// delete the 'un-gzipped' file once it has been gzipped
					if (gzipFileName != null) {
						f.delete();
					}
				}
			}

			return gzipFileName;
		}

		/***
		 * Delete all files in the analytics directory
		 */
		private void deleteAnalyticsFiles(File analyticsDir) {
			if (analyticsDir != null) {
				File[] files = analyticsDir.listFiles();
				for (int i = 0; i < files.length; i++) {
					files[i].delete();
				}
				mCurrentCacheSize = 0;
			}
		}

		/***
		 * Uploads the given file to the server (via streaming upload).
		 */
		private Pair<Boolean, Number> uploadFile(String serialNum, File fileToUpload) {
			HttpURLConnection urlConnection = null;
			int rsp = 0;

			if (fileToUpload == null) {
				return new Pair<Boolean, Number>(false, 0);
			}

			Log.i(TAG, "uploading analytics...");
			try {
				// the endpoint URL
				urlConnection = getUrlConnectionEndpoint();
				urlConnection.setReadTimeout(URL_READ_TIMEOUT);
				urlConnection.setConnectTimeout(URL_CONNECT_TIMEOUT);
				urlConnection.setDoOutput(true);
				// A chunk length of 0 selects the default chunk size. The gzip body is streamed
				// without buffering and without knowing its length up front.
				urlConnection.setChunkedStreamingMode(0);

				// insert the necessary headers
				Map<String, String> headers = getHeadersMap(serialNum);
				for (String key : headers.keySet()) {
					urlConnection.setRequestProperty(key, headers.get(key));
				}

				if (isDebugMode()) {
					// for debugging, display headers sent
					displayHeaders(headers);
					Log.d(TAG, "uploading " + fileToUpload.getName());
				}

				// add the file and upload
				BufferedInputStream input = new BufferedInputStream(new FileInputStream(fileToUpload));
				try {
					BufferedOutputStream output = new BufferedOutputStream(urlConnection.getOutputStream());
					writeToStream(input, output);
					output.close();
				} finally {
					closeQuietly(input);
				}
				rsp = urlConnection.getResponseCode();
			} catch (Exception e) {
				handleHttpException(e);
				return new Pair<Boolean, Number>(false, rsp);
			} finally {
				// The disconnect runs on every path, including the early return after an
				// exception.
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			Log.i(TAG, "uploadFiles() done: rsp " + rsp);

			// Only 2xx counts as success, e.g. 204 / 100 == 2. A response code of -1 (no valid
			// HTTP reply) fails the rsp > 0 test.
			return ((rsp > 0) &&
					(rsp / 100 == 2)) ? new Pair<Boolean, Number>(true, rsp) : new Pair<Boolean, Number>(false, rsp);
		}

		/**
		 * Constructs key value pair headers map for the url connection.
		 */
		private Map<String, String> getHeadersMap(String serialNum) {
			// One TokenInfo per request, so the r, dt and access_token headers come from the same
			// random number and timestamp.
			TokenInfo tokenInfo = new TokenInfo();

			final String tagContentType = "Content-Type";
			final String tagUserAgent = "User-Agent";
			final String tagDataCategory = "_xgpdatacategory_";
			final String tagEnvironment = "_xgpenvironment_";
			final String tagSerialNum = "camera_sn";
			final String tagRandomNumber = "r";
			final String tagGoProUniversalTime = "dt";
			final String tagAccessToken = "access_token";
			final String tagTesterName = "tester";

			Map<String, String> headers = new HashMap<String, String>();
			headers.put(tagContentType, "application/x-gzip");
			headers.put(tagUserAgent, getHeaderUserAgent());
			headers.put(tagDataCategory, getHeaderDataCategory());
			headers.put(tagEnvironment, getHeaderEnvironment());
			headers.put(tagSerialNum, serialNum);
			headers.put(tagRandomNumber, tokenInfo.getRandomNumber());
			headers.put(tagGoProUniversalTime, tokenInfo.getGoProUniversalTime());
			headers.put(tagAccessToken, tokenInfo.getToken());

			// add tester name header if debug
			if (isDebugMode()) {
				headers.put(tagTesterName, getHeaderTesterName());
			}

			return headers;
		}

		/***
		 * Opens a connection to the configured endpoint
		 * @throws IOException
		 */
		private HttpURLConnection getUrlConnectionEndpoint() throws IOException {
			Log.d(TAG, "debugMode: " + isDebugMode());
			if (isDebugMode()) {
				Log.d(TAG, "upload to: " + mEndpointUrl);
			}
			// A URL that is not https makes this cast throw. uploadFile catches it and reports
			// failure with rsp 0.
			return (HttpsURLConnection) new URL(mEndpointUrl).openConnection();
		}

		/**
		 * This sets the _xgpdatacategory_ to a common category name for all incoming
		 * messages.
		 */
		private String getHeaderDataCategory() {
			return "mobile-camera-analytics";
		}

		/**
		 * Returns the header identifying which environment to target
		 */
		private String getHeaderEnvironment() {
			return mEnvironment;
		}

		/**
		 * Returns the tester name header
		 */
		private String getHeaderTesterName() {
			return mTesterName;
		}

		/**
		 * Build user agent from all the device details
		 */
		private String getHeaderUserAgent() {
			StringBuilder userAgent = new StringBuilder();
			// Produces MANUFACTURER/MODEL/RELEASE/versionName. The version part is left out if the
			// package lookup fails.
			userAgent.append(Build.MANUFACTURER);
			userAgent.append("/");
			userAgent.append(Build.MODEL);
			userAgent.append("/");
			userAgent.append(Build.VERSION.RELEASE);

			try {
				String pkg = mContext.getPackageName();
				PackageInfo info = mContext.getPackageManager().getPackageInfo(pkg, 0);
				userAgent.append("/");
				userAgent.append(info.versionName);
			} catch (PackageManager.NameNotFoundException e) {
			}

			return userAgent.toString();
		}

		/**
		 * For debugging, display headers in the Map passed in.
		 */
		private void displayHeaders(Map<String, String> headers) {
			for (String key : headers.keySet()) {
				// keep the access token out of the log
				String value = "access_token".equals(key) ? "***" : headers.get(key);
				Log.i(TAG, "upload header: " + key + "=" + value);
			}
		}
	}

	/***
	 * Download helpers
	 *
	 */
	private static class AnalyticsDownloader {
		private Context mContext;
		private String mCameraAddress;

		public AnalyticsDownloader(Context ctx) {
			mContext = ctx;
		}

		public boolean cacheLimitOk() {
			// This is checked before a download, so one fetch can take the cache past the limit of
			// 1048576 bytes. The size is static and starts at 0 in each new process.
			return (mCurrentCacheSize < FILE_CACHE_LIMIT);
		}

		/***
		 * Deletes the oldest analytics file.
		 */
		public void deleteOldFiles() {
			File analyticsDir = mContext.getDir(ANALYTICS_DIR, Context.MODE_PRIVATE);
			File[] files = getSortedFilesByTimeStamp(analyticsDir);
			// Only the single oldest file is removed per call, so the cache can still be over the
			// limit afterwards.
			mCurrentCacheSize -= files[0].length();
			files[0].delete();
		}

		/***
		 * Does the actual fetch and save to file
		 */
		public Pair<Boolean, Number> fetchAnalyticsFromCamera(String cameraSN, String cameraAddress, String cameraAnalyticsGet) {
			mCameraAddress = cameraAddress;

			String fileUrl = "http://" + mCameraAddress + ":8080" + cameraAnalyticsGet;
			HttpURLConnection urlConnection = null;
			InputStream input = null;
			BufferedOutputStream output = null;
			int rsp = 0;

			try {
				// create the directory and file name
				File analyticsDir = mContext.getDir(ANALYTICS_DIR, Context.MODE_PRIVATE);
				File outFile = new File(analyticsDir, cameraSN + ANALYTICS_FILE_NAME_DELIMITER + Long.toString(System.currentTimeMillis()));
				// The file name is built from the camera serial number, so a serial containing
				// path separators or ".." could point outside the analytics directory. Comparing
				// canonical paths rejects that before any file is opened.
				if (!analyticsDir.getCanonicalFile().equals(outFile.getCanonicalFile().getParentFile())) {
					throw new IOException("Analytics file outside of analytics directory: " + outFile.getName());
				}
				// The output file is created before the camera request is made. A non-2xx response
				// or a failed transfer therefore leaves an empty or partial file in the directory,
				// and the next upload appends it like any other.
				output = new BufferedOutputStream(new FileOutputStream(outFile, false));
			} catch (Exception e) {
				handleFileException(e);
				return new Pair<Boolean, Number>((Boolean) false, (Number) rsp);
			}

			try {
				// download from the camera
				URL url = new URL(fileUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(URL_READ_TIMEOUT);
				urlConnection.setConnectTimeout(URL_CONNECT_TIMEOUT);

				rsp = urlConnection.getResponseCode();
				Log.i(TAG, "fetchAnalyticsFromCamera: rsp " + rsp);
				if ((rsp > 0) && (rsp / 100 == 2)) {
					input = new BufferedInputStream(urlConnection.getInputStream());

					// write the file and update cache size
					long written = writeToStream(input, output);
					// Only bytes from a successful transfer are counted in the cache size.
					mCurrentCacheSize += written;
				} else {
					return new Pair<Boolean, Number>(false, (Number) rsp);
				}
			} catch (Exception e) {
				handleHttpException(e);
				return new Pair<Boolean, Number>(false, rsp);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
				closeQuietly(input);
				closeQuietly(output);
			}
			Log.i(TAG, "fetchAnalyticsFromCamera() done: rsp " + rsp);

			return new Pair<Boolean, Number>(true, (Number) rsp);
		}

		/***
		 * Deletes old analytics messages from the camera
		 */
		public Pair<Boolean, Number> clearAnalyticsFromCamera(String cameraAnalyticsPost) {
			// The address is set only by fetchAnalyticsFromCamera on this same instance, so
			// clearing must follow a fetch.
			if (TextUtils.isEmpty(mCameraAddress)) {
				Log.d(TAG, "Cannot clear analytics from an unknown camera address");
				return new Pair<Boolean, Number>(false, (Number) (-1));
			}

			String fileUrl = "http://" + mCameraAddress + ":8080" + cameraAnalyticsPost;
			HttpURLConnection urlConnection = null;
			int rsp = 0;

			try {
				URL url = new URL(fileUrl);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setReadTimeout(URL_READ_TIMEOUT);
				urlConnection.setConnectTimeout(URL_CONNECT_TIMEOUT);

				// check response from post
				rsp = urlConnection.getResponseCode();
				if ((rsp > 0) && (rsp / 100 == 2)) {
				} else {
					Log.d(TAG, "Analytics clear fail: " + rsp);
					return new Pair<Boolean, Number>(false, (Number) rsp);
				}
			} catch (Exception e) {
				handleHttpException(e);
				return new Pair<Boolean, Number>(false, rsp);
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
			Log.i(TAG, "clearAnalyticsFromCamera() done: rsp " + rsp);

			return new Pair<Boolean, Number>(true, (Number) rsp);
		}

		private static void handleFileException(Exception e) {
			if (e instanceof FileNotFoundException) {
				// this shouldn't happen...
				Log.d(TAG, "FileNotFoundException " + e.getMessage());
			} else {
				Log.d(TAG, "Exception: ", e);
			}
		}
	}

	private static File[] getSortedFilesByTimeStamp(File analyticsDir) {
		File[] analyticsFiles = analyticsDir.listFiles();

		// sort the files by the time stamp
		AnalyticsFile[] aFiles = new AnalyticsFile[analyticsFiles.length];
		for (int i = 0; i < analyticsFiles.length; i++) {
			aFiles[i] = new AnalyticsFile(analyticsFiles[i]);
		}
		Arrays.sort(aFiles);

		// re-set the sorted array
		for (int i = 0; i < analyticsFiles.length; i++) {
			// The sorted files are written back into the array returned by listFiles and returned.
			analyticsFiles[i] = aFiles[i].file;
		}
		return analyticsFiles;
	}

	private static void handleHttpException(Exception e) {
		if (e instanceof SSLException) {
			Log.w(TAG, "SSLException: " + e.getMessage());
		} else if (e instanceof SocketException) {
			Log.w(TAG, "SocketException: " + e.getMessage());
		} else if (e instanceof SocketTimeoutException) {
			Log.w(TAG, "SocketTimeoutException: " + e.getMessage());
		} else if (e instanceof InterruptedIOException) {
			Log.w(TAG, "InterruptedIOException: " + e.getMessage());
			Log.i(TAG, "interrupted " + Thread.currentThread().getName());
			Thread.currentThread().interrupt();
		} else {
			Log.e(TAG, "Exception: ", e);
		}
	}

	/**
	 * Returns the number of bytes copied. Neither stream is flushed or closed here; the caller
	 * owns both.
	 */
	private static long writeToStream(InputStream inroStream, OutputStream outroStream) throws IOException {
		long written = 0;
		byte[] buf = new byte[2048];
		int len = 0;

		// write to stream
		while ((len = inroStream.read(buf)) != -1) {
			outroStream.write(buf, 0, len);
			written += len;
		}
		return written;
	}

	/**
	 * Helper class for ordering analytics files by timestamp
	 */
	private static class AnalyticsFile implements Comparable<AnalyticsFile> {
		public File file;
		public long timeStamp;

		public AnalyticsFile(File file) {
			this.file = file;
			this.timeStamp = file.lastModified();
		}

		@Override
		public int compareTo(AnalyticsFile another) {
			// Explicit comparison instead of subtraction avoids long overflow. The order is
			// ascending lastModified, oldest first. Arrays.sort on objects is stable, so equal
			// timestamps keep listFiles order.
			return timeStamp < another.timeStamp ? -1 : timeStamp == another.timeStamp ? 0 : 1;
		}
	}

	// closeQuietly, eat the exception
	private static void closeQuietly(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException ioe) {
			// ignore
		}
	}

	/**
	 * This hashes the given data string according to the SHA-512 algorithm.
	 * This is used for calculating the string portion of the access_token
	 * header for the DSE endpoint.
	 *
	 * @param dataString The string to hash.
	 * @return Hex formatted hashed value of inputted data string
	 */
	private static String hashThisString(String dataString) {
		String hashResult = null;
		try {
			MessageDigest messageDigest = MessageDigest.getInstance("SHA-512");

			/* Hash string */
			messageDigest.update(dataString.getBytes("utf-8"), 0, dataString.length());
			byte[] digest = messageDigest.digest();

			/* Convert to hex formatting */
			final StringBuilder hexString = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xf0 before the unsigned shift avoids sign extension. Byte 0xF0
				// (-16) gives 240 >>> 4 = 15, which is 'f'. Each byte yields two characters, high
				// nibble first, so a 64-byte SHA-512 digest becomes 128 hex characters.
				int i = b & 0xf0;
				i = i >>> 4;
				int bufCount = 0;
				do {
					// 0x30 is '0' and 0x61 is 'a', so the digits are lowercase, e.g. byte 0x3c
					// becomes "3c".
					hexString.append((i >= 0) && (i <= 9) ? (char) (i + 0x30) : (char) (i - 0x0a + 0x61));
					i = b & 0x0F;
				} while ((bufCount++) < 1);
			}
			hashResult = hexString.toString();
		} catch (Exception e) {
			Log.e(TAG, "Should not have thrown this exception: " + e);
		}

		return hashResult;
	}

	/**
	 * Helper class for the token and headers used for analytics uploads to DSE endpoint
	 */
	private static class TokenInfo {
		private final String mRandomNumber;
		private final String mGoProUniversalTime;
		private final String mToken;

		public TokenInfo() {

			mRandomNumber = Integer.toString(generateRandomNumber());
			mGoProUniversalTime = generateGoProUniversalTime();
			mToken = generateToken(mRandomNumber, mGoProUniversalTime);
		}

		public String getRandomNumber() {
			return mRandomNumber;
		}

		public String getGoProUniversalTime() {
			return mGoProUniversalTime;
		}

		public String getToken() {
			return mToken;
		}

		private String generateToken(String randomNumber, String goProUniversalTime) {
			final String passwordHash = "ACCESS_TOKEN_SECRET_PLACEHOLDER";
			// The hash input is the random number, then the timestamp, then the constant, in that
			// order. The same two values are sent as the r and dt headers.
			final String myData = randomNumber + goProUniversalTime + passwordHash;
			return hashThisString(myData);
		}

		private int generateRandomNumber() {
			int rand_num = -1;
			try {
				SecureRandom srand = SecureRandom.getInstance("SHA1PRNG");
				byte[] seed_data = new byte[4];
				srand.nextBytes(seed_data);
				ByteBuffer wrapper = ByteBuffer.wrap(seed_data);

				rand_num = wrapper.getInt();
			} catch (NoSuchAlgorithmException e) {
				// Fallback on using simple random number generator
				rand_num = new Random().nextInt();
			}
			// The header value is sent without a minus sign.
			if (0 > rand_num) {
				rand_num *= -1; // Flip the sign
			}

			return rand_num;
		}

		private String generateGoProUniversalTime() {
			// SSSS pads the milliseconds to four digits, e.g. 123 ms is written as "0123".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSS'Z'");
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			String dateString = sdf.format(new Date());
			return dateString;
		}
	}

	/**
	 * @return whether debug mode is on
	 */
	private static boolean isDebugMode() {
		return mIsDebugMode;
	}
}
