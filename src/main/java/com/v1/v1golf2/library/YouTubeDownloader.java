/*
 * Lets the user paste a YouTube link, pulls the video ID out of it, and downloads the video as an
 * MP4 into the app's storage folder. The click handler starts YouTube_GetURL, which looks up the
 * stream address from the video info page. That task's onPostExecute starts DownloadFile, which
 * copies the stream to disk behind the progress dialog from onCreateDialog. DownloadFile then
 * writes a JPEG thumbnail, inserts a swing record through the app's content provider, and closes
 * the activity. The fields filename and path are shared by all these steps: filename is set on
 * each click and path is set at the end of onCreate.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StatFs;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;

public class YouTubeDownloader extends BaseActivity {

	private V1GolfLib application;
	/**
	 * Set to "<videoID>.mp4" on each valid click; DownloadFile, the thumbnail step and the
	 * database record all take their names from it, so it must be set before YouTube_GetURL runs.
	 */
	String filename = "";
	/**
	 * Destination folder ending in a slash, so callers append filename directly; set at the end of
	 * onCreate and also used as the StatFs target when checking free space.
	 */
	String path = "";

	EditText youTubeURL;

	Button downloadButton;

	// progress dialog to show user that the download is processing.
	ProgressDialog mProgressBar;

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be chosen before super.onCreate and setContentView, or it would not
		// apply to the inflated views; the action bar only exists from API 11.
		if (Build.VERSION.SDK_INT >= 11) {
			// Check if App has custom theme else set to Holo
			if (!Consts.appsWithCutomTheme.contains(this.getPackageName()))
				setTheme(android.R.style.Theme_Holo);

			ActionBar actionBar = getActionBar();

			if (actionBar != null) {
				actionBar.setDisplayUseLogoEnabled(true);
				actionBar.setDisplayHomeAsUpEnabled(true);
			}
		}

		super.onCreate(savedInstanceState);

		// setup page
		setContentView(R.layout.youtube_download);

		youTubeURL = (EditText) findViewById(R.id.shareURL);
		downloadButton = (Button) findViewById(R.id.download_button);

		downloadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// A missing connection gets its own dialog whose OK button closes the activity,
				// while a bad link only dismisses its dialog so the user can retry.
				if (hasActiveInternetConnection(YouTubeDownloader.this)) {
					// youtube url entered
					if (youTubeURL.getText().toString().contains("youtube")
							|| youTubeURL.getText().toString()
									.contains("youtu.be")) {
						String theURL = youTubeURL.getText().toString();
						String theID = "";
						if (theURL.contains("v=")) {
							String[] splitter = theURL.split("v=");
							String[] splitter2 = (splitter.length > 1 ? splitter[1] : "").split("&");
							theID = splitter2[0];

						} else if (theURL.contains("/")) {
							String[] splitter = theURL.split("/");

							if (splitter.length > 0)
								theID = splitter[splitter.length - 1];

						}

						// An empty ID, for example a link with "v=" but nothing after it, falls
						// through to the error dialog instead of starting a lookup.
						if (!theID.equals("")) {

							filename = theID + ".mp4";
							try {
								new YouTube_GetURL()
										.executeOnExecutor(
												AsyncTask.THREAD_POOL_EXECUTOR,
												theID);
							} catch (Exception c) {
								// do nothing
							}

							// The keyboard is hidden after the lookup is started so the progress
							// dialog that appears later is not covered.
							InputMethodManager inputManager = (InputMethodManager) YouTubeDownloader.this
									.getSystemService(INPUT_METHOD_SERVICE);
							inputManager.hideSoftInputFromWindow(
									getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);

						} else {
							Dialog net_error;
							net_error = new AlertDialog.Builder(
									YouTubeDownloader.this)
									.setTitle(
											getString(R.string.youtube_error))
									.setPositiveButton(
											getString(R.string.ok),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int item) {

													dialog.dismiss();
												}

											})
									.setMessage(
											getString(R.string.youtube_error_text))
									.create();

							// Showing a dialog on a finishing activity would fail, so each error
							// dialog is guarded the same way.
							if (!isFinishing())
								net_error.show();
						}

					} else {
						Dialog net_error;
						net_error = new AlertDialog.Builder(
								YouTubeDownloader.this)
								.setTitle(getString(R.string.youtube_error))
								.setPositiveButton(
										getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface dialog,
													int item) {

												dialog.dismiss();
											}

										})
								.setMessage(
										getString(R.string.youtube_error_text))
								.create();

						if (!isFinishing())
							net_error.show();
					}

				} else {
					Dialog net_error;
					net_error = new AlertDialog.Builder(YouTubeDownloader.this)
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int item) {
											finish();
										}

									}).setMessage(getString(R.string.network_reconnect))
							.create();

					if (!isFinishing())
						net_error.show();
				}
			}

		});

		FlurryAgent.onPageView();

		application = (V1GolfLib) getApplication();
		// Built after the click listener is installed, but a click can only reach DownloadFile
		// after the lookup task finishes, so path is set by then.
		path = application.getStorageDirectory() + "/v1golf/Android/data/"
				+ getPackageName() + "/files/";
	}

	// for top action bar menu
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Only the home (up) button is handled; it returns to Dashboard, clearing activities above
		// it, and true is returned for every item.
		switch (item.getItemId()) {

		case android.R.id.home:
			Intent intent = new Intent(YouTubeDownloader.this, Dashboard.class);

			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			break;
		}
		return true;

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
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onSearchRequested() {

		// Returning false turns off the search key for this screen.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		// Id 0 is the only dialog; showDialog(0) in DownloadFile.onPreExecute creates it here once
		// and keeps it in mProgressBar, which onProgressUpdate and onPostExecute then use
		// directly.
		case 0: // we set this to 0
			mProgressBar = new ProgressDialog(this);
			mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressBar.setMessage(getString(R.string.DEV4));
			mProgressBar.setTitle(getString(R.string.DEV5));
			return mProgressBar;

		}
		return null;
	}

	// ----------------------------------------------------------

	// download part
	DownloadFile DownloadFile;

	/**
	 * Takes the resolved stream URL, streams it to path + filename while publishing progress, and
	 * returns true only when the copy completed without an exception.
	 */
	private class DownloadFile extends AsyncTask<String, String, Boolean>

	{

		@Override
		protected void onPreExecute() {

			// show the dialog box for downloading video status
			try {
				showDialog(0);

			} catch (Exception c) {
				// do nothing
			}
		}

		@SuppressWarnings("deprecation")
		@Override
		protected Boolean doInBackground(String... url) {

			SharedPreferences app_preferences;
			app_preferences = PreferenceManager
					.getDefaultSharedPreferences(YouTubeDownloader.this);

			// With "wifionly" set and Wi-Fi off or not the active network, nothing is downloaded.
			boolean wifi_only = app_preferences.getBoolean("wifionly", false);
			WifiManager wifi = (WifiManager) getSystemService(WIFI_SERVICE);
			NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();

			// you need to have wifi connection
			if (wifi_only && (!wifi.isWifiEnabled() || activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)) {

				return false;

			} else {

				if (hasActiveInternetConnection(YouTubeDownloader.this)) {

					boolean successful = false;
					try {
						// open the connection
						URL myUrl = new URL(url[0]);
						URLConnection c = myUrl.openConnection();
						c.connect();
						// connected

						int lenghtOfFile = c.getContentLength();

						StatFs stat = new StatFs(path);
						// Both factors are cast to long before multiplying so that large storage
						// does not overflow int.
						long bytesAvailable = (long) stat.getAvailableBlocks()
								* (long) stat.getBlockSize();

						Log.d("V1", "length=" + lenghtOfFile);

						// check if it fits on phone memory

						if (lenghtOfFile < bytesAvailable) {
							// download the file
							InputStream input = new BufferedInputStream(
									myUrl.openStream(), 1024 * 32);

							OutputStream output = null;
							try {
							output = new FileOutputStream(path
									+ filename);

							byte data[] = new byte[1024 * 32];
							long total = 0;
							long Start = 0;
							int count;

							// The copy loop runs only for a positive reported length, since the
							// percentage divides by it.
							if (lenghtOfFile > 0)
								while ((count = input.read(data)) != -1
										&& !isCancelled()) {
									if (!isCancelled()) {

										if (total == 0)
											Start = System.currentTimeMillis() / 1000;

										total += count;

										// Example: for a 2,000,000 byte file with 500,000 bytes
										// read, progress is 500,000 × 100 / 2,000,000 = 25, k2 is
										// 488 and k1 is 1953 (whole kB).
										long k1 = lenghtOfFile / 1024;
										long k2 = total / 1024;
										long Delta_sec = System
												.currentTimeMillis() / 1000
												- Start;
										// Delta_sec is whole seconds as a long, so this test
										// passes only once at least one second has passed since
										// the first chunk; before that only the percentage is
										// published.
										if (Delta_sec > 0.05) {
											double speedScale = total / 1024.0
													/ Delta_sec; // kB/sec
											// Speed is rounded to one decimal; example: 500,000
											// bytes in 1 s gives 488.28 kB/s, shown as 488.3.
											double speedScale_ = (double) Math
													.round(10 * speedScale) / 10;
											int finishIN = (int) ((lenghtOfFile - total) / 1024.0 / speedScale_); // sec
											// Remaining seconds are rounded up to whole minutes:
											// 1,500,000 bytes left at 488.3 kB/s is about 2 s, and
											// (2 + 59) / 60 gives 1 min.
											int finishIN_ = ((finishIN + 59) / 60); // min
											publishProgress(""
													+ (((long) (total * 100)) / lenghtOfFile),
													k2 + "", k1 + "",
													speedScale_ + "", finishIN_
															+ "");
										} else {
											publishProgress(
													""
															+ (((long) (total * 100)) / lenghtOfFile),
													"", "", "", "");
										}
										output.write(data, 0, count);

									} else {
										if (mProgressBar.isShowing()) {
											dismissDialog(0);
										}
									}

								}
							output.flush();
							successful = true;
							} finally {
							// Both streams are closed on every exit path, including when the write
							// fails partway.
							if (output != null)
								output.close();
							input.close();
							}
						}

					} catch (OutOfMemoryError e) {

					} catch (SocketTimeoutException e) {

					} catch (FileNotFoundException e) {

					} catch (Exception e) {
						e.printStackTrace();
					}
					return successful;
				}

			}
			return false;
		}

		// ----------------------------------------------------------------
		// here is the progress bar
		@Override
		public void onProgressUpdate(String... progress) {
			// progress[0] is the integer percentage from doInBackground; the other four slots are
			// empty strings until the speed is known.
			mProgressBar.setProgress((int) Float.parseFloat(progress[0]));
			if (progress[1] != "") {
				mProgressBar.setMessage(progress[1] + "/" + progress[2]
						+ " kB\n(" + progress[3] + " kB/s, <" + progress[4]
						+ " min)");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) { // almost done

			// all done

			Date currentTime_1 = new Date();

			// dismiss the progress bar

			mProgressBar.dismiss();

			// A failed or refused download closes the activity without creating a thumbnail or a
			// database row.
			if (!result) {
				finish();
				return;
			}

			Bitmap b;

			try {
				// The thumbnail name replaces the four characters of ".mp4", so "abc123.mp4" gives
				// "abc123.jpg" in the same folder.
				b = ThumbnailUtils.createVideoThumbnail(path + filename, 1);
				FileOutputStream thumbOut = new FileOutputStream(new File(path
								+ filename.substring(0, filename.length() - 4)
								+ ".jpg"));
				try {
					b.compress(Bitmap.CompressFormat.JPEG, 75, thumbOut);
				} finally {
					thumbOut.close();
				}
				b.recycle();
			} catch (OutOfMemoryError x) {
				x.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			// An English-locale Resources is built so that "Imported" can be found in the labels
			// array whatever the device language is.
			Configuration conf = getResources().getConfiguration();
			conf.locale = new Locale("en");
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			Resources rs = new Resources(getAssets(), metrics, conf);

			CharSequence[] MyLabels = rs.getStringArray(R.array.labels);
			int the_Label = 0;

			for (int i = 0; i <= MyLabels.length - 1; i++) {
				if (MyLabels[i].equals("Imported")) {
					// Organize stores a 1-based label position; if "Imported" is missing, the
					// value stays 0.
					the_Label = i + 1;
					break;
				}
			}

			ContentValues initialValues = new ContentValues();

			initialValues.put("SwingID",
					filename.substring(0, filename.length() - 4)); // put
																	// SwingID

			initialValues.put("Path", filename); // put Path

			initialValues.put("Description", getString(R.string.youtube_title)); // put
																					// Description

			initialValues.put("StatusID", "0"); // put StatusID

			initialValues.put("InstructorName", "1"); // put InstructorName

			Long lngDate = currentTime_1.getTime();
			// The record stores seconds since the epoch; the conversion truncates, so
			// 1,700,000,000,999 ms becomes 1,700,000,000.
			lngDate = TimeUnit.SECONDS.convert(lngDate,
					TimeUnit.MILLISECONDS);

			initialValues.put("Date", lngDate); // put Date

			initialValues.put("AcademyID",
					app_preferences.getString("V1Pro_AcademyID", "")); // put
																		// AcademyID

			initialValues.put(
					"Thumb",
					path
							+ filename.substring(0, filename.length() - 4)
							+ ".jpg"); // put thumb

			initialValues.put("DeleteFlag", false); // put DeleteFlag

			initialValues.put("Organize", the_Label); // put organize

			initialValues.put("SwingType", 7); // put swing type

			initialValues.put("AccountID", "0"); // put AccountID

			initialValues.put("AccountID_ISA", "0"); // put AccountID_ISA

			initialValues.put("Downloaded_Flag", 0); // put Downloaded_Flag

			initialValues.put("Orientation", 0);

			initialValues.put("StoreID", 0);
			
			// The row goes to the create_video path of the provider whose authority is the package
			// name followed by ".library.db".
			YouTubeDownloader.this.getContentResolver().insert(
					Uri.parse("content://"+YouTubeDownloader.this.getPackageName()+".library.db/create_video"), initialValues);

			// The activity closes after the insert; a failed download closes it without inserting.
			finish();

		}
	}

	// ----------------------------------------------------------
	// resolves the video's download URL from the YouTube video info

	private class YouTube_GetURL extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... s) {
			try {
				String myType = "video/mp4";
				String URL = null;

				URL youtubeURL = new URL(
						"http://www.youtube.com/get_video_info?video_id="
								+ s[0] + "&asv=3&el=detailpage&hl=en_US");
				URLConnection ucon = youtubeURL.openConnection();
				
				// Connecting may take at most 1 second and each read at most 30 seconds; a timeout
				// lands in the catch below and yields null.
				ucon.setConnectTimeout(1000);
				ucon.setReadTimeout(30000);
				
				InputStream is = ucon.getInputStream();
				try {

				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(
						bis, "UTF-8"), 8192);

				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1) {
					baf.append((byte) current);
				}

				/* Convert the Bytes read to a String. */
				String myString = new String(baf.toByteArray());
				// The response is a query string: the url_encoded_fmt_stream_map value is decoded
				// once, split by "," into streams, and each stream is split by "&" into its own
				// fields.
				String[] tokens = myString.split("&");
				for (int i = 0; i < tokens.length; i++) {
					if (tokens[i].contains("url_encoded_fmt_stream_map")) {
						String result = URLDecoder.decode(tokens[i], "UTF-8");
						String[] tokens2 = result.split(",");
						for (int j = 0; j < tokens2.length; j++) {
							String[] tokens3 = tokens2[j].split("&");
							String type = null;
							String quality = null;
							for (int k = 0; k < tokens3.length; k++) {
								String result2 = URLDecoder.decode(tokens3[k],
										"UTF-8");
								if (result2.contains("type"))
									type = result2.split("=")[1];
								if (result2.contains("quality"))
									quality = result2.split("=")[1];
								if (result2.contains("sig")) {
									@SuppressWarnings("unused")
									String sig = result2.split("=")[1];
								}
								// The url field is kept still encoded here and decoded only once
								// on return; a later stream overwrites it until the break below.
								if (result2.contains("url"))
									URL = tokens3[k].split("=")[1];
							}
							// The loop stops at the first MP4 stream whose quality is large,
							// medium or low; if none matches, URL holds the last stream's url
							// seen.
							if (type.contains(myType)) {
								if (quality.equals("large")
										|| quality.equals("medium")
										|| quality.equals("low"))
									break;
							}
						}
					}
				}
				br.close();
				bis.close();
				is.close();
				return URLDecoder.decode(URL, "UTF-8");
				} finally {
					is.close();
				}

			} catch (Exception e) {

			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			if (result != null) {
				Log.d("V1", "trying to download " + result);

				// The new task is stored in the DownloadFile field, and it reads filename and path
				// when it runs; starting it may throw, which is reported with a toast instead.
				DownloadFile = new DownloadFile();
				try {
					DownloadFile.executeOnExecutor(
							AsyncTask.THREAD_POOL_EXECUTOR, result);

				} catch (Exception c) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.DEV10),
							Toast.LENGTH_LONG).show();
				}
			} else {
				Dialog net_error;
				net_error = new AlertDialog.Builder(YouTubeDownloader.this)
						.setTitle(getString(R.string.youtube_error))
						.setPositiveButton(getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int item) {

										dialog.dismiss();
									}

								}).setMessage(getString(R.string.youtube_error_text))
						.create();

				if (!isFinishing())
					net_error.show();
			}
		}
	}

}
