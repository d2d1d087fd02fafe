/*
 * Shows an instructor's inbox of submitted swings as a list fed by a CursorLoader over the app's
 * content provider, and refreshes that local data from a remote XML feed. When the activity is
 * created, on pull-to-refresh and through refreshMe, SelectDataTask deletes the user's cached
 * inbox rows, downloads the feed, parses each LockerRecord, creates missing student rows and
 * inserts inbox rows, then restarts loader 0 so the list re-queries. The login IDs read from
 * default shared preferences are static state used both in the loader URI and in the feed request,
 * so they must be set before a load or refresh starts. EfficientAdapter binds each row's names,
 * description, date, academy and a remote thumbnail, and a click hands the row's SwingID and
 * AcademyID to the host activity through OnInboxSelectedListener.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class InboxFragment_In extends BaseListFragment implements LoaderManager.LoaderCallbacks<Cursor>
{

  static InboxFragment_In me;
  EfficientAdapter mAdapter;
  FragmentManager fm;
  private FrameLayout viewer = null;
  String statusID;
  /**
   * Static downloader that is replaced each time an EfficientAdapter is constructed, so every
   * instance of this fragment shares the most recent one.
   */
  private static DrawableBackgroundDownloader d;
  private V1GolfLib application;
  /**
   * Static handle to the latest refresh task. onStop and the progress dialog's cancel listener
   * cancel through it, and onPostExecute clears it. Because it is static and overwritten by each
   * new task, a cancel always reaches the newest task, not necessarily the one that showed the
   * dialog.
   */
  static SelectDataTask SelectDataTask_2;
  /**
   * Holds the "LoggedInUser" preference (default "0") and is sent as V1GA_InstructorID in the feed
   * request.
   */
  static String Login_String = "0";
  /**
   * Holds the "LoggedInUser_ISA" preference (default "0"). It is the last path segment of the
   * loader, delete and feed URIs, and it is stored as InstructorID on each inserted inbox row.
   */
  static String Login_String2 = "0";
  /**
   * Storage root that bindView prefixes to thumb paths. It is static so that the static adapter
   * class can read it.
   */
  static String myDirectory = "";
  /**
   * Decremented by each CreateThumbnail run that passes the connection check.
   */
  static int myCounter = 0;
  SharedPreferences app_preferences;
  SharedPreferences.Editor editor;
  /**
   * Read once by SelectDataTask.onPreExecute to decide whether to show the blocking progress
   * dialog, then reset to false. Only the first load in onActivityCreated sets it true.
   */
  Boolean dialogFlag = false;
  
  SwipeRefreshLayout pullToRefreshView;

  Boolean paidFlag;
  
  Boolean mDualPane;
  
  // If non-null, this is the current filter the user has provided.
  String mCurFilter;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    InboxFragment_In.me = this;
    
    // Requires the Application object to be a V1GolfLib; anything else throws ClassCastException
    // here.
    application = (V1GolfLib) this.getActivity().getApplication();
    myDirectory = application.getStorageDirectory();

    app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
    // This editor is also used from SelectDataTask's background thread to store the feed hash.
    editor = app_preferences.edit();
    Login_String = app_preferences.getString("LoggedInUser", "0");
    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

    paidFlag = app_preferences.getBoolean("PaidFlag", true);
    
  }

  /**
   * Re-queries the provider for the current Login_String2 without touching the network.
   */
  public void refreshLoader()
  {
    LoaderManager lm = getLoaderManager();
    lm.restartLoader(0, null, this);
  }

  /**
   * Starts a network refresh with no progress dialog. Any exception thrown while starting the task
   * is swallowed, so the list simply keeps its current rows.
   */
  public void refreshMe()
  {
    SelectDataTask_2 = new SelectDataTask();
    try
    {
      dialogFlag = false;
      SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    catch (Exception e1)
    {
    }
  }
  
  @Override
  public void onStop()
  {
    super.onStop();
    
    if (SelectDataTask_2 != null)
    {
      // cancel(true) interrupts the worker thread and makes the XML loop stop at its next
      // isCancelled check. onCancelled then runs instead of onPostExecute, so the loader is not
      // restarted.
      SelectDataTask_2.cancel(true);
    }
    
  }
  
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    viewer = (FrameLayout) inflater.inflate(R.layout.list_view3, container, false);
    
    return viewer;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // The refresh layout is looked up in the activity's view tree rather than in viewer. It must
    // therefore exist there by onActivityCreated, or the listener call below throws.
    pullToRefreshView = (SwipeRefreshLayout) this.getActivity().findViewById(R.id.pull_to_refresh_listview);
    pullToRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
    {

      @Override
      public void onRefresh()
      {
        SelectDataTask_2 = new SelectDataTask();
        try
        {
          dialogFlag = false;
          SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        catch (Exception e)
        {
        }
      }
    });
    
    this.getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    // Starts with no cursor until the loader delivers one. Flag 2 is
    // CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
    mAdapter = new EfficientAdapter(this.getActivity(), null, 2);
    setListAdapter(mAdapter);
    registerForContextMenu(this.getListView());
    // Cached rows are loaded first, so the list fills from the local database while the network
    // task below runs. The task restarts this same loader id 0 when it finishes.
    getLoaderManager().initLoader(0, null, this);
    
    SelectDataTask_2 = new SelectDataTask();
    try
    {
      // Only this first load shows the progress dialog; pull-to-refresh uses the swipe spinner
      // instead.
      dialogFlag = true;
      SelectDataTask_2.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }
    catch (Exception e1)
    {
    }
    
  }
  
 
  @Override
  public void onListItemClick(ListView l, View v, int position, long id)
  {
    // Moves the adapter's shared cursor to the clicked row. getColumnIndexOrThrow throws
    // IllegalArgumentException if the query lacks SwingID or AcademyID. The fixed value 4 is
    // passed as the listener's UpdateFlag.
    mAdapter.getCursor().moveToPosition(position);
    inboxSelectedListener.onInboxSelected(mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("SwingID")), mAdapter.getCursor().getString(mAdapter.getCursor().getColumnIndexOrThrow("AcademyID")), 4);
    // Keeps the clicked row highlighted under the single-choice mode set in onActivityCreated.
    getListView().setItemChecked(position,true);
  }
  
  @Override
  public void onResume()
  {
    super.onResume();

    Login_String = app_preferences.getString("LoggedInUser", "0");
    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

    try
    {
      LoaderManager lm = getLoaderManager();
      // The login strings are re-read before this restart, so the loader started here uses the
      // current values.
      lm.restartLoader(0, null, this);
    }
    catch (Exception e2)
    {
      e2.printStackTrace();
    }
    
  }
 
  @Override
  public Loader<Cursor> onCreateLoader(int id, Bundle args)
  {
    // Login_String2 is read only when the loader is created, so a changed login takes effect only
    // through restartLoader.
    return new CursorLoader(this.getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_inbox_instructor/" + Login_String2), null, null, null, null);
  }
 
  @Override
  public void onLoadFinished(Loader<Cursor> loader, Cursor data)
  {
    // The loader owns the cursors. swapCursor hands back the old one without closing it, and the
    // LoaderManager closes it.
    mAdapter.swapCursor(data);
    LinearLayout mProgress = (LinearLayout) viewer.findViewById(R.id.progressContainer);
    RelativeLayout mList = (RelativeLayout) viewer.findViewById(R.id.tab_layout);
    // The progress container is hidden and the list shown on the first delivered result, even if
    // that cursor has no rows.
    mProgress.setVisibility(View.GONE);
    mList.setVisibility(View.VISIBLE);
  }
 
  @Override
  public void onLoaderReset(Loader<Cursor> loader)
  {
    // Drops the adapter's reference before the loader closes the cursor, so binding never touches
    // a closed cursor.
    mAdapter.swapCursor(null);
  }

  
  /**
   * Synchronises the local inbox with the remote feed on a pool thread. Every path returns null,
   * so callers learn the outcome only through the dialogs shown and the loader restart in
   * onPostExecute.
   */
  private class SelectDataTask extends AsyncTask<String, Void, String>
  {

    /**
     * Built with getActivity() when the task is constructed, so a task may only be created while
     * the fragment is attached.
     */
    private final ProgressDialog myProgressDialog = new ProgressDialog(getActivity());

    protected void onPreExecute()
    {

      Log.d("V1", "select data task running - " + System.currentTimeMillis());
      
      if (dialogFlag)
      {
        myProgressDialog.setMessage(getString(R.string.Inbox1));
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setCanceledOnTouchOutside(false);
        // Backing out of the dialog dismisses it and cancels the task held in the static handle.
        myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
          @Override
          public void onCancel(DialogInterface arg0)
          {
            if (SelectDataTask.this.myProgressDialog != null && SelectDataTask.this.myProgressDialog.isShowing())
            {
              SelectDataTask.this.myProgressDialog.dismiss();
            }

            if (SelectDataTask_2 != null)
            {
              SelectDataTask_2.cancel(true);
            }

          }
        });

        try
        {
          myProgressDialog.show();
        }
        catch (Exception e)
        {
        }
      }
      
      // Resets the flag so later tasks show no dialog unless their caller sets it again.
      dialogFlag = false;

    }

    protected String doInBackground(String... args)
    {

      // Without a connection nothing is deleted or downloaded, and a network_reconnect error is
      // posted to the UI thread. The cached rows stay in the list.
      if (hasActiveInternetConnection(getActivity()))
      {

        String currentTag = "";
        String currentSwingID = "";
        String currentStatusID = "";
        String currentFirstName = "";
        String currentLastName = "";
        String currentDesc = "";
        Long currentDateUpload = null;
        Long currentDateAccept = null;
        String currentPath = "";
        String currentEmail = "";
        String currentAcademy = "";
        String currentSportID = "";
        String currentAccount = "";
        String currentPhone = "";

        try
        {
          // The instructor's cached inbox rows are deleted before the download. If the request or
          // parsing then fails, the local inbox stays empty or partly filled until a later refresh
          // succeeds. A failed delete is ignored.
          getActivity().getContentResolver().delete(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/delete_inbox/" + Login_String2), null, null);
        }
        catch (Exception e1)
        {

        }

        URL myURL;

        try
        {
          myURL = new URL("https://secure.lessonhub.example/android/xml_inbox.asp?V1GA_InstructorID=" + Login_String + "&ISA_InstructorID=" + Login_String2);
          URLConnection ucon = myURL.openConnection();
          // Allows 3 seconds to connect and 30 seconds per read. A timeout raises
          // SocketTimeoutException, which has its own handler below.
          ucon.setConnectTimeout(3000);
          ucon.setReadTimeout(30000);
          InputStream is = ucon.getInputStream();
          BufferedInputStream bis = new BufferedInputStream(is);

          // Reads the whole body one byte at a time into a buffer that grows from 50 bytes.
          ByteArrayBuffer baf = new ByteArrayBuffer(50);
          int current = 0;

          try
          {
            while ((current = bis.read()) != -1)
            {
              baf.append((byte) current);
            }
          }
          finally
          {
            bis.close();
          }

          // Decodes the body with the platform default charset.
          String myString = new String(baf.toByteArray());
          // Stores the hash of the raw response as "inboxHash". The commit runs synchronously on
          // this background thread.
          editor.putInt("inboxHash", myString.hashCode());
          editor.commit();
          bis.close();
          is.close();

          XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
          factory.setNamespaceAware(true);
          XmlPullParser xpp = factory.newPullParser();

          xpp.setInput(new StringReader(myString));
          // currentTag keeps the name of the most recent start tag, and each TEXT event is stored
          // in the field that matches that name. Text under unlisted tags is ignored.
          int eventType = xpp.getEventType();

          // The loop also stops when the task is cancelled. Rows inserted before that point stay
          // in the database.
          while (eventType != XmlPullParser.END_DOCUMENT && !isCancelled())
          {

            if (eventType == XmlPullParser.START_TAG)
            {
              currentTag = xpp.getName();
            }
            else if (eventType == XmlPullParser.TEXT)
            {
              if (currentTag.equals("SwingID"))
              {
                currentSwingID = xpp.getText();
              }
              else if (currentTag.equals("StatusID"))
              {
                currentStatusID = xpp.getText();
              }
              else if (currentTag.equals("FirstName"))
              {
                currentFirstName = xpp.getText();
              }
              else if (currentTag.equals("LastName"))
              {
                currentLastName = xpp.getText();
              }
              else if (currentTag.equals("Description"))
              {
                currentDesc = xpp.getText();
              }
              else if (currentTag.equals("DateUpload"))
              {
                // A non-numeric value throws NumberFormatException, which the generic handler
                // turns into the Drills4 error and which stops parsing.
                currentDateUpload = Long.parseLong(xpp.getText());
                // The value is in seconds and is multiplied by 1000 for the Date check. If that
                // instant is not in the device's daylight time, 3600 seconds are added. For
                // example, 1000 becomes 4600; a daylight-time instant is kept as is.
                if (!TimeZone.getDefault().inDaylightTime(new Date((long) currentDateUpload * 1000)))
                {
                  currentDateUpload = currentDateUpload + 3600;
                }
              }
              else if (currentTag.equals("DateAccept"))
              {
                currentDateAccept = Long.parseLong(xpp.getText());
                if (!TimeZone.getDefault().inDaylightTime(new Date((long) currentDateAccept * 1000)))
                {
                  currentDateAccept = currentDateAccept + 3600;
                }
              }
              else if (currentTag.equals("Path"))
              {
                currentPath = xpp.getText();
              }
              else if (currentTag.equals("Email"))
              {
                currentEmail = xpp.getText();
              }
              else if (currentTag.equals("Academy"))
              {
                // Academy is trimmed, unlike the other fields, before it goes into the outbox
                // lookup URI and the inbox row.
                currentAcademy = xpp.getText().trim();
              }
              else if (currentTag.equals("SportID"))
              {
                currentSportID = xpp.getText();
              }
              else if (currentTag.equals("AccountID"))
              {
                currentAccount = xpp.getText();
              }
              else if (currentTag.equals("Phone"))
              {
                currentPhone = xpp.getText();
              }

            }
            else if (eventType == XmlPullParser.END_TAG)
            {

              // The closing LockerRecord tag is the point where the collected fields are written
              // and then reset.
              if ("LockerRecord".equals(xpp.getName()))
              {

                // Only records whose StatusID is below 3 are stored: "2" is kept and "3" is
                // skipped. An empty or non-numeric StatusID throws, and the generic handler
                // catches it.
                if (Integer.parseInt(currentStatusID) < 3)
                {

                  Cursor myCursor = null;

                  // check if swingID as been rejected
                  myCursor = getActivity().getContentResolver().query(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_outbox_swingid/" + currentSwingID + "_lesson/" + currentAcademy), null, null, null, null);

                  // An outbox row for this swing ID with the "_lesson" suffix under this academy
                  // means the record is skipped. Only the cursor is closed here.
                  if (myCursor != null && myCursor.getCount() > 0)
                  {
                    myCursor.close();
                  }
                  else
                  {

                    // check if student as been created, if not create student in
                    // database
                    myCursor = getActivity().getContentResolver().query(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_student_accountid/" + currentAccount), null, null, null, null);

                    String currentStudentID = "";

                    // When no student has this AccountID, one is created from the record's name,
                    // email, phone and account. The new id is the last segment of the URI returned
                    // by the insert.
                    if (myCursor.getCount() == 0)
                    {
                      ContentValues initialValues = new ContentValues();
                      initialValues.put("FirstName", currentFirstName);
                      initialValues.put("LastName", currentLastName);
                      initialValues.put("Email", currentEmail);
                      initialValues.put("PhoneNumber", currentPhone);
                      initialValues.put("AccountID_ISA", currentAccount);
                      initialValues.put("SMSFlag", 0);
                      currentStudentID = getActivity().getContentResolver().insert(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/create_student"), initialValues).getLastPathSegment();
                    }
                    else
                    {
                      currentStudentID = myCursor.getString(myCursor.getColumnIndexOrThrow("_id"));
                    }
                    myCursor.close();

                    // Stored as a relative path that starts with "/v1golf", so bindView takes its
                    // first branch and prefixes myDirectory.
                    String currentThumb = "/v1golf/Android/data/" + getActivity().getPackageName() + "/files/" + currentSwingID + "_V.jpg";

                    // DateUpload and DateAccept are put as null when the record had no such tag.
                    // InstructorName comes from the "FullName" preference, with a default of "".
                    ContentValues initialValues = new ContentValues();
                    initialValues.put("InstructorID", Login_String2);
                    initialValues.put("LessonFlag", 0);
                    initialValues.put("SwingID", currentSwingID);
                    initialValues.put("AcademyID", currentAcademy);
                    initialValues.put("StudentID", currentStudentID);
                    initialValues.put("Description", currentDesc);
                    initialValues.put("DateUpload", currentDateUpload);
                    initialValues.put("DateAccept", currentDateAccept);
                    initialValues.put("InstructorName", app_preferences.getString("FullName", ""));
                    initialValues.put("SportID", currentSportID);
                    initialValues.put("Thumb", currentThumb);
                    initialValues.put("Path", currentPath);
                    initialValues.put("DistanceFlag", true);
                    
                    getActivity().getContentResolver().insert(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/create_inbox"), initialValues);

                  }
                }

                // Every per-record field is cleared so values cannot carry into the next record.
                // currentTag is not reset here.
                currentSwingID = "";
                currentStatusID = "";
                currentFirstName = "";
                currentLastName = "";
                currentDesc = "";
                currentDateUpload = null;
                currentDateAccept = null;
                currentPath = "";
                currentEmail = "";
                currentAcademy = "";
                currentSportID = "";
                currentAccount = "";
                currentPhone = "";
              }
            }
            eventType = xpp.next();
          }

          // The success path returns null; onPostExecute ignores the result.
          return null;
        }
        catch (SocketTimeoutException s)
        {
          // A connect or read timeout dismisses the dialog and posts the Locker3 error to the UI
          // thread. Control then falls through to the final return.
          if (myProgressDialog != null && myProgressDialog.isShowing())
          {
            try
            {
              myProgressDialog.dismiss();
            }
            catch (Exception e)
            {

            }
          }

          if (getActivity() != null)
          {
            getActivity().runOnUiThread(new Runnable()
            {
              public void run()
              {

                Dialog net_error = new AlertDialog.Builder(InboxFragment_In.this.getActivity()).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Locker3)).create();
                try
                {
                  net_error.show();
                }
                catch (Exception e)
                {
                };

              }
            });
          }
        }
        catch (InterruptedIOException i)
        {
          // SocketTimeoutException is caught above, so this handler sees other interrupted I/O,
          // including the interrupt from cancel(true). It dismisses the dialog and shows no error.
          if (myProgressDialog != null && myProgressDialog.isShowing())
          {
            try
            {
              myProgressDialog.dismiss();
            }
            catch (Exception e)
            {

            }
          }
          i.printStackTrace();
          return null;
        }
        catch (Exception e)
        {

          // Every other failure lands here, including I/O errors, XML errors, bad numbers and
          // provider errors. It shows the Drills4 error.
          if (myProgressDialog != null && myProgressDialog.isShowing())
          {
            try
            {
              myProgressDialog.dismiss();
            }
            catch (Exception e1)
            {

            }
          }

          e.printStackTrace();

          if (getActivity() != null)
          {
            getActivity().runOnUiThread(new Runnable()
            {
              public void run()
              {

                Dialog net_error = new AlertDialog.Builder(InboxFragment_In.this.getActivity()).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.Drills4)).create();
                try
                {
                  net_error.show();
                }
                catch (Exception e)
                {
                };
              }

            });
          }

          return null;
        }
        
      }
      else
      {
        // getActivity() is null once the fragment is detached, and then no dialog is posted.
        if (getActivity() != null)
        {
          getActivity().runOnUiThread(new Runnable()
          {
            public void run()
            {

              Dialog net_error = new AlertDialog.Builder(InboxFragment_In.this.getActivity()).setTitle(getString(R.string.error)).setPositiveButton(getString(R.string.ok), null).setMessage(getString(R.string.network_reconnect)).create();
              try
              {
                net_error.show();
              }
              catch (Exception e)
              {
              };
            }

          });
        }
      }
      
      return null;

    }

    @Override
    protected void onCancelled(String result)
    {
      // On cancel, the dialog is dismissed and the swipe spinner stopped, but the loader is not
      // restarted. The list therefore keeps its last query results even though rows may have been
      // deleted.
      if (myProgressDialog != null && myProgressDialog.isShowing())
      {
        try
        {
          myProgressDialog.dismiss();
        }
        catch (Exception e)
        {

        }
      }

      try
      {
        pullToRefreshView.setRefreshing(false);
      }
      catch (Exception e)
      {
      }
    }

    protected void onPostExecute(String result)
    {
      
      if (myProgressDialog != null && myProgressDialog.isShowing())
      {
        try
        {
          myProgressDialog.dismiss();
        }
        catch (Exception e)
        {

        }
      }

      try
      {
        if (InboxFragment_In.this.getActivity() != null)
        {
          // Hands screen orientation back to the user's setting.
          InboxFragment_In.this.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }

        pullToRefreshView.setRefreshing(false);
        LoaderManager lm = getLoaderManager();
        // Restarting loader 0 makes the list re-query the rows just inserted.
        lm.restartLoader(0, null, InboxFragment_In.this);

        // Clearing the static handle leaves onStop nothing to cancel after a finished refresh.
        SelectDataTask_2 = null;

      }
      catch (Exception e)
      {
      }
    }

  }
  
  
  /**
   * Caches a row's child views so bindView can skip findViewById; newView stores it on the row
   * with setTag.
   */
  static class ViewHolder
  {
    ImageView icon;
    TextView text;
    TextView text2;
    TextView swingid;
    TextView academy;
  }

  /**
   * Declared static, so it cannot reach the fragment instance and relies on the static myDirectory
   * and d instead.
   */
  private static class EfficientAdapter extends CursorAdapter
  {
    private final LayoutInflater mInflater;

    public EfficientAdapter(Context context, Cursor c, int flags)
    {
      super(context, c, flags);
      // Cache the LayoutInflate to avoid asking for a new one each time.
      mInflater = LayoutInflater.from(context);

      d = new DrawableBackgroundDownloader();
    }

    // The bindView method is used to bind all data to a given view
    // such as setting the text on a TextView.
    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
      // Retrieve the holder stored on the recycled view
      ViewHolder holder = (ViewHolder) view.getTag();

      // getColumnIndex returns -1 for a missing column. Reading index -1 throws, and the catch
      // below then blanks the row.
      int nameIndex = cursor.getColumnIndex("FirstName");
      int lastNameIndex = cursor.getColumnIndex("LastName");
      int descIndex = cursor.getColumnIndex("Description");
      int dateIndex = cursor.getColumnIndex("DateUpload");
      int swingIndex = cursor.getColumnIndex("SwingID");
      int academyIndex = cursor.getColumnIndex("AcademyID");
      int sportIndex = cursor.getColumnIndex("SportID");
      int pathIndex = cursor.getColumnIndex("Thumb");
      int idIndex = cursor.getColumnIndex("_id");

      try
      {
        String _firstname = cursor.getString(nameIndex);
        String _lastname = cursor.getString(lastNameIndex);
        String _desc = cursor.getString(descIndex);
        // DateUpload is read as seconds; the conversion below multiplies by 1000, so 1000 becomes
        // 1000000 ms for the formatter.
        int _date = cursor.getInt(dateIndex);
        String _swingid = cursor.getString(swingIndex);
        String _academy = cursor.getString(academyIndex);
        String _sportid = cursor.getString(sportIndex);
        String _thumb = cursor.getString(pathIndex);
        int _id = cursor.getInt(idIndex);

        String bitMapFile = "";
        // A thumb shorter than 7 characters, or a null thumb, throws here. The catch below
        // swallows it and clears the row. Otherwise, when the path does not start with
        // "/v1golf", only the part after the first "/v1golf/" is kept. Example:
        // "/sdcard/v1golf/a/b.jpg" becomes myDirectory + "/v1golf/a/b.jpg".
        if (_thumb.substring(0, 7).equals("/v1golf"))
        {
          bitMapFile = myDirectory + _thumb;
        }
        else
        {

          String[] separated = _thumb.split("/v1golf/");
          if (separated.length > 1)
          {
            bitMapFile = myDirectory + "/v1golf/" + separated[1];
          }
          else
          {
            bitMapFile = myDirectory + _thumb;
          }
        }

        long date = TimeUnit.MILLISECONDS.convert(_date, TimeUnit.SECONDS);
        CustomDateFormatter dateFormat = new CustomDateFormatter(date, CustomDateFormatter.timeFormatType.SHORT);
        String dateString = dateFormat.format();

        // create a DisplayImageOptions object
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheOnDisk(true).cacheInMemory(false).build();

        // The thumbnail is fetched by URL from the row's academy and swing ID with Status=0. It is
        // cached on disk but not in memory.
        ImageLoader.getInstance().displayImage("https://secure.lessonhub.example/android/thumb_swingid3.asp?AcademyID=" + _academy + "&SwingID=" + _swingid + "&Status=0", holder.icon, options);

        holder.text2.setText(_desc + "\n" + dateString);

        // The unassigned label is used only when both names are null.
        if (_firstname == null && _lastname == null)
        {
          holder.text.setText(context.getString(R.string.v1pro_unassigned));
        }
        else
        {
          holder.text.setText(_firstname + " " + _lastname);
        }

        // A null academy throws here, and the catch clears the row.
        holder.academy.setText(_academy.trim() + "/" + _sportid);

      }
      catch (Exception ex)
      {
        // The recycled row is blanked so it never shows another row's data after a bind failure.
        holder.text.setText("");
        holder.text2.setText("");
        holder.academy.setText("");
        holder.icon.setImageDrawable(null);
      }

    }

    // The newView method is used to inflate a new view and return it,
    // you don't bind any data to the view at this point.
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
      // Inflates a row, caches its children in a ViewHolder via setTag, and binds the current
      // cursor row immediately.
      View view = mInflater.inflate(R.layout.locker_item, parent, false);
      ViewHolder holder = new ViewHolder();
      holder.icon = (ImageView) view.findViewById(R.id.icon2);
      holder.text = (TextView) view.findViewById(R.id.firstLine);
      holder.text2 = (TextView) view.findViewById(R.id.secondLine);
      holder.academy = (TextView) view.findViewById(R.id.academy);
      holder.swingid = (TextView) view.findViewById(R.id.swingid);

      view.setTag(holder);
      bindView(view, context, cursor);
      return view;
    }
  }

  /**
   * Downloads a thumbnail for one swing. params[0] is the destination file, params[1] the swing
   * ID, params[2] the status and params[3] the academy ID. The first response body is itself an
   * image URL; that image is decoded and written to params[0] as JPEG at quality 100.
   */
  private class CreateThumbnail extends AsyncTask<String, Integer, String>
  {

    @Override
    protected String doInBackground(String... params)
    {

      if (InboxFragment_In.this.hasActiveInternetConnection(InboxFragment_In.this.getActivity()))
      {

        Bitmap bitmap = null;

        String image_URL = null;
        try
        {
          URL myURL = new URL("https://secure.lessonhub.example/android/thumb_swingid2.asp?AcademyID=" + params[3] + "&SwingID=" + params[1] + "&Status=" + params[2]);
          URLConnection ucon = myURL.openConnection();
          InputStream is = ucon.getInputStream();
          BufferedInputStream bis = new BufferedInputStream(is, 1024);

          ByteArrayBuffer baf = new ByteArrayBuffer(1024);
          int current = 0;
          while ((current = bis.read()) != -1)
          {
            baf.append((byte) current);
          }

          // The whole response body, with no trimming, becomes the image URL.
          image_URL = new String(baf.toByteArray());
          is.close();
          bis.close();
          baf.clear();

        }
        catch (Exception e)
        {
          e.printStackTrace();
        }

        if (image_URL != null)
        {
          URL urlz = null;
          try
          {
            // A malformed URL leaves urlz null, so the decode below throws and the generic catch
            // leaves bitmap null.
            urlz = new URL(image_URL);
          }
          catch (MalformedURLException e)
          {
            e.printStackTrace();
          }

          try
          {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeStream(urlz.openStream(), null, options);
          }
          catch (OutOfMemoryError I)
          {
            I.printStackTrace();
          }
          catch (IOException I)
          {

            // When the image cannot be read, the app icon is decoded instead, so a file is still
            // written.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inPurgeable = true;

            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon, options);

            I.printStackTrace();
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }

          try
          {
            // A null bitmap throws NullPointerException here, which is caught, and no file is
            // written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(params[0])));
          }
          catch (FileNotFoundException ex)
          {
            ex.printStackTrace();
          }
          catch (NullPointerException n)
          {
            n.printStackTrace();
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }

          try
          {
            bitmap.recycle();
          }
          catch (Exception ex)
          {
            ex.printStackTrace();
          }

          bitmap = null;
        }

        // Decremented only when the connection check passed; otherwise the counter is left
        // unchanged.
        myCounter--;
      }

      // Returns the destination path whether or not a file was written.
      return params[0];
    }

    // Reloads the list once no thumbnails are pending
    protected void onPostExecute(String pathz)
    {

      if (LockerDetailFragment.myCounter == 0)
      {
        try
        {
          LoaderManager lm = getLoaderManager();
          lm.restartLoader(0, null, InboxFragment_In.this);
        }
        catch (Exception e)
        {
        }
      }

    }
  }
  
  // Container Activity must implement this interface
  public interface OnInboxSelectedListener
  {
    /**
     * Called from onListItemClick with the row's SwingID, its AcademyID as the second argument and
     * 4 as UpdateFlag.
     */
    public void onInboxSelected(String SwingID, String UserEmail, Integer UpdateFlag);
  }
  
  /**
   * Stays null until onAttach runs, so list clicks depend on the fragment being attached.
   */
  private OnInboxSelectedListener inboxSelectedListener;

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    // This makes sure that the container activity has implemented
    // the callback interface. If not, it throws an exception
    try
    {
      // A host that does not implement the interface gets a ClassCastException at attach time
      // rather than on the first click.
      inboxSelectedListener = (OnInboxSelectedListener) activity;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement OnLockerSelectedListener");
    }
  }
  
  
}
