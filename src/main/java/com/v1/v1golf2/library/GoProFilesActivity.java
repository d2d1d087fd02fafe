/*
 * Shows the video clips stored on a networked camera in a swipeable pager and lets the user
 * download one to local storage, register it in the app's video database and open it for analysis.
 * onCreate looks up the camera by the GUID in the intent and starts ParseContent, which fetches
 * the media list in the background, keeps only the videos as GoProList entries and hands them to
 * MyPagerAdapter. The buttons on each page start DownloadFile, which streams the clip into the
 * app's files directory while updating the progress dialog from onCreateDialog, then calls
 * importMovie to insert the database row and save a thumbnail. When the download was started from
 * the analyze button, or the file is already local, LoadingContent passes the name on to movingOn,
 * which opens the next screen and finishes this one. The shared dialog field is replaced by
 * whichever step shows a loading dialog next.
 */
package com.v1.v1golf2.library;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.torterex.wsdk.domain.appRoll.CameraMedia;
import com.torterex.wsdk.domain.appRoll.MediaGateway;
import com.torterex.wsdk.domain.appRoll.MediaResponse;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.v1.v1golf2.library.util.Utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class GoProFilesActivity extends BaseActivity_Plain {

    private static final String TAG = "gopro";
    public static final String EXTRA_CAMERA_GUID = "extra_camera_guid";
    public static final String PREFS_NAME = "MyPrefsFile";

    Button importButton;
    String wifiSSID;
    String wifiPass;
    private PagerAdapter adapter;
    /**
     * Custom container around the pager; onCreate takes the ViewPager from it through
     * getViewPager.
     */
    private PagerContainer mContainer;
    /**
     * Created only by onCreateDialog(PROGRESS_DIALOG); DownloadFile reads it in onProgressUpdate
     * and onPostExecute, so showDialog must have run before the first progress update arrives.
     */
    ProgressDialog mProgressBar;
    /**
     * Storage root from the application; every local clip and thumbnail path is built as this plus
     * "/v1golf/Android/data/", the package name and "/files/".
     */
    String myDirectory = "";
    private ViewPager pager;
    /**
     * Filled by ParseContent on its background thread and shared by reference with the adapter
     * that is built from it.
     */
    ArrayList<GoProList> goProList;
    /**
     * Shared by the import button, LoadingContent and ParseContent; each of them overwrites it
     * with a new dialog, so only the latest one can be dismissed through this field.
     */
    private ProgressDialog dialog;
    private GoProCamera mCamera;
    private MediaGateway mMediaGateway;
    private int last_wifi = -1;
    private static final int SHOW_IMPORT = 6;
    static final int PROGRESS_DIALOG = 0;
    private V1GolfLib application;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_gopro);

        // Lifts the StrictMode thread policy for the main thread, so disk or network calls made
        // there are not flagged or penalised.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        application = (V1GolfLib) getApplication();
        myDirectory = application.getStorageDirectory();

        goProList = new ArrayList<GoProList>();
        getIntent().getStringExtra("whichOne");
        // The camera is found by the GUID passed under the "derka" extra; ParseContent and the
        // page buttons read its IP address to build media URIs.
        String cameraGuid = getIntent().getStringExtra("derka");
        mCamera = CameraCollection.getInstance().get(cameraGuid);
        mMediaGateway = new MediaGateway(this);

        mContainer = (PagerContainer) findViewById(R.id.pager_container);

        importButton = (Button) findViewById(R.id.import_button);
        // Dismisses any dialog already showing and puts up a cancelable message dialog in its
        // place; show failures are only logged.
        importButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dialog = new ProgressDialog(GoProFilesActivity.this);
                dialog.setMessage(getString(R.string.sony_connect_switch_capture));
                dialog.setCancelable(true);
                try {
                    dialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Turning off child clipping lets pages draw beyond the pager's bounds, which
        // ParseContent.onPostExecute later shrinks to two thirds of the screen and centres.
        pager = mContainer.getViewPager();
        pager.setPageMargin(15);
        pager.setClipChildren(false);

        try {
            // Runs on the thread pool so the media-list fetch does not wait behind other
            // AsyncTasks; any exception from starting the task is swallowed.
            ParseContent parseTask = new ParseContent();
            parseTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "0");
        } catch (Exception e) {
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected Dialog onCreateDialog(int id) {
        // Only PROGRESS_DIALOG builds a dialog: a non-cancelable horizontal bar kept in
        // mProgressBar for DownloadFile; any other id yields null.
        switch (id) {
            case PROGRESS_DIALOG:
                mProgressBar = new ProgressDialog(this);
                mProgressBar.setCancelable(false);
                mProgressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                return mProgressBar;
            default:
                return null;
        }
    }

    /**
     * Opens the next screen for a clip and finishes this activity; filePath receives the bare file
     * name, not the full local path.
     */
    private void movingOn(String filePath, String instructor, String selected) {

        // With the arguments LoadingContent passes from this class, instructor is "" and selected
        // is "False" or "false", and equals is case-sensitive, so this first branch runs and
        // AnalyzeActivity is opened with the full trim range 0 to 1000.
        if (!instructor.equals("1920x1080") && !selected.equals("True")) {
            Intent trim_intent = new Intent(GoProFilesActivity.this, AnalyzeActivity.class);
            trim_intent.putExtra("Encoded_Path", filePath);
            trim_intent.putExtra("Trim_Start", (float) 0.000);
            trim_intent.putExtra("Trim_Finish", (float) 1000);
            trim_intent.putExtra("TrimFlag", 0);
            trim_intent.putExtra("TrimOrientation", 0);
            trim_intent.putExtra("swing_type", 2);
            trim_intent.putExtra("desc", getString(R.string.captured_video));
            startActivity(trim_intent);
            this.finish();
        } else {
            // Reached only when instructor is exactly "1920x1080" or selected is exactly "True";
            // it sends the clip to TrimVideo flagged as an import.
            Intent intent = new Intent(GoProFilesActivity.this, TrimVideo.class);
            intent.putExtra("swing_type", 7);
            intent.putExtra("Encoded_Path", filePath);
            intent.putExtra("desc", getString(R.string.imported_video));
            intent.putExtra("fromCapture", false);
            intent.putExtra("fromImport", true);
            intent.putExtra("fromSony", true);
            startActivity(intent);
            this.finish();
        }
    }

    /**
     * Inserts a database row for a downloaded clip and fetches its camera screennail into a local
     * JPEG; any failure while building or inserting the row shows the Import5 toast and finishes
     * the activity.
     */
    private void importMovie(final String fileName, String resolution, final String thumb) {

        Locale myLocale = Locale.getDefault();

        // Builds an English Resources object so the label array can be searched for the fixed
        // English word "Imported", whatever the device language.
        Configuration conf = getResources().getConfiguration();
        conf.locale = new Locale("en");
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        Resources resources = new Resources(getAssets(), metrics, conf);
        CharSequence[] myLabels = resources.getStringArray(R.array.labels);

        // Organize takes the 1-based position of "Imported", for example index 2 gives 3; if the
        // word is absent it stays 0.
        int theLabel = 0;
        try {
            for (int i = 0; i <= myLabels.length - 1; i++) {
                if (myLabels[i].equals("Imported")) {
                    theLabel = i + 1;
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this.getApplicationContext(), getString(R.string.Import5),
                    Toast.LENGTH_SHORT).show();
            GoProFilesActivity.this.finish();
            return;
        }

        // Switches the configuration back to the locale captured at the start of this
        // method.
        conf = getResources().getConfiguration();
        conf.locale = myLocale;
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        resources = new Resources(getAssets(), metrics, conf);

        try {
            // The Date column stores whole seconds since the epoch, so a time of 12,345 ms becomes
            // 12.
            Date currentTime_1 = new Date();
            ContentValues initialValues = new ContentValues();
            // The last four characters are dropped as the extension, so "GOPR0001.MP4" becomes the
            // SwingID "GOPR0001"; a name shorter than four characters throws and reaches the catch
            // below.
            initialValues.put("SwingID", fileName.substring(0, fileName.length() - 4));
            initialValues.put("Path", fileName);
            initialValues.put("Description", getString(R.string.imported_video));
            initialValues.put("StatusID", "0");
            initialValues.put("InstructorName", "1");
            initialValues.put("Date",
                    TimeUnit.SECONDS.convert(currentTime_1.getTime(), TimeUnit.MILLISECONDS));
            // Pro builds use the academy stored in default preferences under "V1Pro_AcademyID",
            // falling back to default_academy; other builds always use default_academy.
            if (Utils.isProApp(this)) {
                SharedPreferences app_preferences = PreferenceManager
                        .getDefaultSharedPreferences(this);
                String retrievedActiveUserName = app_preferences.getString("V1Pro_AcademyID",
                        getString(R.string.default_academy));
                initialValues.put("AcademyID", retrievedActiveUserName);
            } else {
                initialValues.put("AcademyID", getString(R.string.default_academy));
            }
            // Same path that the thumbnail thread below writes to, so the row points at that file
            // even before the thread has finished.
            initialValues.put("Thumb", myDirectory
                    + "/v1golf/Android/data/"
                    + getPackageName() + "/files/" + fileName.substring(0, fileName.length() - 4)
                    + ".jpg");
            initialValues.put("DeleteFlag", false);
            initialValues.put("Organize", theLabel);
            initialValues.put("SwingType", 7);
            initialValues.put("AccountID", "0");
            initialValues.put("AccountID_ISA", "0");
            initialValues.put("Downloaded_Flag", 1);
            initialValues.put("Orientation", 0);
            initialValues.put("StoreID", 0);
            // The row goes through the app's own content provider, addressed as package name plus
            // ".library.db/create_video".
            getContentResolver().insert(
                    Uri.parse("content://" + getPackageName() + ".library.db/create_video"),
                    initialValues);

            // Save the camera's screennail as the local thumbnail in the background
            Thread thread = new Thread(new Runnable() {
                // Downloads and decodes the screennail from the thumb URL, then writes it as a
                // 75-quality JPEG; the input stream is closed even if decoding fails.
                public void run() {
                    File myFile = new File(myDirectory + "/v1golf/Android/data/"
                            + getPackageName() + "/files/"
                            + fileName.substring(0, fileName.length() - 4) + ".jpg");
                    FileOutputStream fos;

                    try {
                        Bitmap bmp = null;
                        URL url = new URL(thumb.toString());
                        InputStream in = url.openStream();
                        try {
                            bmp = BitmapFactory.decodeStream(in);
                        } finally {
                            in.close();
                        }

                        // decodeStream gives null for data it cannot decode, in which case no file
                        // is written; errors while writing are swallowed, network errors are
                        // logged.
                        if (bmp != null) {
                            try {
                                fos = new FileOutputStream(myFile);
                                try {
                                    bmp.compress(CompressFormat.JPEG, 75, fos);
                                } finally {
                                    fos.close();
                                }
                            } catch (Exception e) {
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();

            Toast.makeText(this.getApplicationContext(), getString(R.string.Import5),
                    Toast.LENGTH_SHORT).show();
            GoProFilesActivity.this.finish();
        }
    }

    /**
     * Shows a cancelable loading dialog (cancelling finishes the activity) and then hands its
     * arguments to movingOn on the UI thread.
     */
    private class LoadingContent extends AsyncTask<String, Integer, String[]> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            try {
                dialog = new ProgressDialog(GoProFilesActivity.this);
                dialog.setMessage(getString(R.string.sony_connect_loading));
                dialog.setCancelable(true);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        GoProFilesActivity.this.finish();
                    }
                });
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String[] doInBackground(String... param) {

            // No background work is done; the arguments pass straight through to onPostExecute.
            return param;
        }

        @Override
        protected void onPostExecute(String[] result) {
            // Uses elements 0, 1 and 3 as file name, instructor and selected; callers must pass at
            // least four strings.
            GoProFilesActivity.this.movingOn(result[0], result[1], result[3]);
        }
    }

    /**
     * Accepts null and only logs an IOException from close, so the finally block in DownloadFile
     * can call it on streams that were never opened or are already closed.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are, in order: download URL, local target path, file name, resolution, thumbnail
     * URL, "yes" to go on to analysis after import, and a time flag; the same array is returned on
     * success.
     */
    @SuppressWarnings("deprecation")
    private class DownloadFile extends AsyncTask<String, String, String[]> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            HashMap<String, String> parameters = new HashMap<String, String>();
            // Logs an analytics event with an empty parameter map before the transfer starts.
            FlurryAgent.onEvent("Sony - Transfer Video", parameters);

            try {
                // Shows the horizontal bar built in onCreateDialog; failure to show it is ignored.
                showDialog(PROGRESS_DIALOG);
            } catch (Exception e) {
            }
        }

        @Override
        protected String[] doInBackground(String... param) {

            int count;
            HttpURLConnection conection = null;
            InputStream input = null;
            FileOutputStream output = null;
            boolean completed = false;

            try {

                URL url = new URL(param[0]);
                conection = (HttpURLConnection) url.openConnection();
                conection.setRequestMethod("GET");
                // The content length is -1 when the server does not send it; progress is then
                // never published and the bar stays at zero.
                int lenghtOfFile = conection.getContentLength();
                input = conection.getInputStream();

                output = new FileOutputStream(param[1]);

                byte data[] = new byte[16384];
                long total = 0;

                // Progress is the whole-number percent received, for example 5,000,000 of
                // 20,000,000 bytes gives 25; total is a long so the multiplication by 100 does not
                // overflow.
                while ((count = input.read(data)) > 0) {
                    total += count;
                    if (lenghtOfFile > 0)
                        publishProgress("" + (total * 100) / lenghtOfFile);
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                // Set only after every byte was written, flushed and the output closed; any
                // exception or error above leaves it false.
                completed = true;
                input.close();
            } catch (OutOfMemoryError o) {
                o.printStackTrace();
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (FileNotFoundException f) {
                f.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                closeQuietly(output);
                closeQuietly(input);
                if (conection != null)
                    conection.disconnect();
            }
            // Null is returned when the copy fails, so onPostExecute skips the import.
            if (!completed) {
                // A partial file is deleted so the page's exists check does not mistake it for a
                // finished download.
                new File(param[1]).delete();
                return null;
            }
            return param;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            // The percent arrives as a string and is parsed back to an int for the bar.
            mProgressBar.setProgress((int) Float.parseFloat(progress[0]));
        }

        @Override
        protected void onPostExecute(String[] result) {
            // The progress bar is dismissed whether or not the download succeeded.
            if (mProgressBar.isShowing()) {
                dismissDialog(PROGRESS_DIALOG);
            }

            if (result == null) {
                Toast.makeText(GoProFilesActivity.this.getApplicationContext(),
                        getString(R.string.Import5), Toast.LENGTH_SHORT).show();
                return;
            }

            // Passes the file name, the resolution argument and the thumbnail URL.
            GoProFilesActivity.this.importMovie(result[2], result[3], result[4]);

            // Only the analyze button passes "yes"; a plain download stops after the import.
            if (result[5].equals("yes")) {
                LoadingContent loadingTask = new LoadingContent();
                loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, result[2],
                        result[3], result[6], "false");
            }
        }
    }

    /**
     * Builds one page per GoProList entry with a thumbnail, the camera path as title and action
     * buttons; views are created in code, not inflated.
     */
    private class MyPagerAdapter extends PagerAdapter {

        private ArrayList<GoProList> x;
        DisplayImageOptions options;

        public MyPagerAdapter(ArrayList<GoProList> videoList) {
            this.x = videoList;

            // Thumbnails are cached on disk but not in memory, and EXIF orientation is honoured
            // when decoding.
            options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false)
                    .considerExifParams(true).build();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            // Thumbnail, title and button row stack in one RelativeLayout; only the button row is
            // pinned to the bottom.
            RelativeLayout v = new RelativeLayout(GoProFilesActivity.this);
            LayoutParams portLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            v.setLayoutParams(portLayout);

            final ImageView thumb = new ImageView(GoProFilesActivity.this);
            LayoutParams thumbParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            thumb.setLayoutParams(thumbParams);

            if (thumb != null) {
                // The worker thread only posts the load back to the UI thread, where ImageLoader
                // is called with this page's screennail URL.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    ImageLoader.getInstance().displayImage(
                                            x.get(position).thumbNail, thumb, options);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
            }

            TextView title = new TextView(GoProFilesActivity.this);
            LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            title.setLayoutParams(titleParams);
            title.setGravity(Gravity.CENTER_HORIZONTAL);
            if (title != null) {
                // The title shows the clip's path on the camera, not the local path.
                title.setText(x.get(position).filePath);
            }

            LinearLayout buttons = new LinearLayout(GoProFilesActivity.this);
            LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            buttonsParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            buttons.setLayoutParams(buttonsParams);
            buttons.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

            final String cameraDirPath = myDirectory
                    + "/v1golf/Android/data/"
                    + getPackageName() + "/files/";
            // Local target for this clip: the shared files directory plus the file name taken from
            // the camera path.
            final String filePath = cameraDirPath + x.get(position).fileName;

            final Button analyze = new Button(GoProFilesActivity.this);

            // The download button is added only if the clip was missing when the page was built;
            // pages are not rebuilt after a download.
            if (!(new File(filePath).exists())) {
                Button download = new Button(GoProFilesActivity.this);
                download.setText(R.string.download);
                download.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Re-checks on click, since the clip may have been downloaded after the
                        // page was built; the download then runs with "no", so it ends after
                        // import.
                        if (!(new File(filePath).exists())) {
                            final String cameraDirPath = myDirectory + "/v1golf/Android/data/"
                                    + getPackageName() + "/files/";
                            final String filePath = cameraDirPath + x.get(position).fileName;

                            final String timeFlag = "False";
                            DownloadFile downloadTask = new DownloadFile();
                            downloadTask
                                    .executeOnExecutor(
                                            AsyncTask.THREAD_POOL_EXECUTOR,
                                            mMediaGateway.getVideoDownloadUri(
                                                    mCamera.getIpAddress(), x.get(position).filePath,
                                                    true).toString(), filePath, x.get(position).fileName,
                                            "", x.get(position).thumbNail, "no", timeFlag);
                        } else {
                            // If the file now exists, the click is forwarded to the analyze
                            // button, which opens it directly.
                            analyze.performClick();
                        }
                    }
                });
                buttons.addView(download);
            }

            analyze.setText(R.string.analyze);
            analyze.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String timeFlag = "False";
                    // A local clip goes straight to LoadingContent; otherwise it is downloaded
                    // first with "yes", so DownloadFile continues to LoadingContent after
                    // importing.
                    if ((new File(filePath).exists())) {
                        LoadingContent loadingTask = new LoadingContent();
                        loadingTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                x.get(position).fileName, "", "", timeFlag);
                    } else {
                        DownloadFile downloadTask = new DownloadFile();
                        downloadTask
                                .executeOnExecutor(
                                        AsyncTask.THREAD_POOL_EXECUTOR,
                                        mMediaGateway.getVideoDownloadUri(
                                                mCamera.getIpAddress(), x.get(position).filePath,
                                                true).toString(), filePath, x.get(position).fileName,
                                        "", x.get(position).thumbNail, "yes", timeFlag);
                    }
                }
            });
            buttons.addView(analyze);

            v.addView(thumb);
            v.addView(title);
            v.addView(buttons);
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages are rebuilt from scratch in instantiateItem, so a removed view is simply
            // dropped.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return this.x.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so identity comparison
            // matches them.
            return view == object;
        }
    }

    /**
     * Fetches the camera's media list off the UI thread, builds the adapter there, and sizes the
     * pager and attaches the adapter on the UI thread.
     */
    private class ParseContent extends AsyncTask<String, Integer, String> {

        @SuppressWarnings("deprecation")
        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(GoProFilesActivity.this);
            dialog.setMessage(getString(R.string.sony_connect_loading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    GoProFilesActivity.this.finish();
                }
            });
            try {
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            final MediaResponse<CameraMedia> mediaList;
            try {
                // On an IOException the task returns early, the adapter stays null and the pager
                // is left empty, but onPostExecute still dismisses the dialog.
                mediaList = mMediaGateway.fetchMediaList(mCamera.getIpAddress());
            } catch (IOException e) {
                Log.d(TAG, "error retrieving media list", e);
                return null;
            }

            mediaList.getSdCardGuid();

            final List<CameraMedia> cameraMediaList = mediaList.getData();

            // An empty list also leaves the adapter null.
            if (cameraMediaList.size() != 0) {

                try {
                    for (CameraMedia cameraMedia : cameraMediaList) {
                        if (cameraMedia.isVideo()) {
                            // The file name is the last path segment, so "100GOPRO/GOPR0001.MP4"
                            // yields "GOPR0001.MP4".
                            String[] splitMeArray = cameraMedia.getFilePathOnCamera().split("/");

                            goProList.add(new GoProList(mMediaGateway.getScreennailUri(
                                    mCamera.getIpAddress(), cameraMedia.getFilePathOnCamera(), true)
                                    .toString(), cameraMedia.getFilePathOnCamera(),
                                    splitMeArray[splitMeArray.length - 1]));

                        }
                    }

                    // Assigned on the background thread and read in onPostExecute; an exception
                    // while building the list skips this line and leaves the adapter null.
                    adapter = new MyPagerAdapter(goProList);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; the adapter field carries the outcome instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // The pager gets two thirds of the display in each dimension, so a 1920 by 1080
            // display gives 1280 by 720.
            int calcPager = (int) (display.getHeight() / 1.5);
            int calcPagerWidth = (int) (display.getWidth() / 1.5);

            FrameLayout.LayoutParams pagerParams = new FrameLayout.LayoutParams(calcPagerWidth,
                    calcPager);
            pagerParams.gravity = Gravity.CENTER;
            pager.setLayoutParams(pagerParams);

            if (adapter != null) {
                // With four or more clips, four pages on each side are kept alive so neighbouring
                // thumbnails are not reloaded while swiping.
                if (adapter.getCount() >= 4) {
                    pager.setOffscreenPageLimit(4);
                }
                pager.setAdapter(adapter);
            }

            try {
                // Dismisses the loading dialog shown in onPreExecute if it is still the one in the
                // shared field.
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * One video on the camera: its screennail URL, its path on the camera, and its file name used
     * for the local copy.
     */
    public class GoProList {

        public String thumbNail;
        public String filePath;
        public String fileName;

        public GoProList(String thumbNail, String filePath, String fileName) {
            this.thumbNail = thumbNail;
            this.filePath = filePath;
            this.fileName = fileName;
        }
    }

}
