/*
 * Shows and edits one student's profile (name, email, phone, SMS switch and headshot) inside
 * StudentsActivity. Student rows are read and written through the app's own content provider URIs,
 * and the "current student" choice is kept in the default SharedPreferences. onCreate loads those
 * preferences and the storage directory; onCreateView picks a student id from the activity or from
 * the saved current student and passes the row to popuplateFields, which binds the views, wires
 * the select and delete buttons and loads the headshot. myStudentID is the state the handlers
 * share: "-1" marks a student not yet created, and createNew replaces it with the id of the
 * inserted row. Deleting removes the student's lesson and video files and rows before the student
 * row; saveCurrent writes edited fields back to the provider.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ToggleButton;

import java.io.File;

/**
 * Assumes its host is a StudentsActivity that is also a BaseFragmentActivity, because the handlers
 * cast getActivity() to both types. The list fragment with id students_list_fragment must be in
 * the same fragment manager for createNew and deleteStudent.
 */
public class StudentsFragment_Bio extends BaseFragment {

    /**
     * Root view inflated in onCreateView. Every findViewById in this class goes through it, so
     * popuplateFields, saveCurrent, onResume and onActivityResult need onCreateView to have run
     * first.
     */
    private FrameLayout viewer = null;

    /**
     * Static, so every instance shares these two values. onCreate reloads them from "LoggedInUser"
     * and "LoggedInUser_ISA", and each falls back to "0" when its key is absent.
     */
    static String Login_String = "0";
    /**
     * Appended after the student id in both history URIs that the delete flow queries, so it
     * narrows which lessons and videos get removed.
     */
    static String Login_String2 = "0";
    String currentSwingID = "";
    String currentStatusID = "";
    int visibleHolder = 1;
    FragmentManager fm;
    /**
     * Only dialogFlag gets true from this declaration; paidFlag stays null until onCreate reads
     * "PaidFlag", which defaults to true.
     */
    Boolean paidFlag, dialogFlag = true;
    SharedPreferences app_preferences;
    SharedPreferences.Editor editor;
    /**
     * Static root for every file path here. Each path is built as myDirectory +
     * "/v1golf/Android/data/" + package name + "/files/" + file name.
     */
    static String myDirectory = "";
    SwipeRefreshLayout pullToRefreshView;
    /**
     * myStudentID is null until popuplateFields runs and "-1" while the student is unsaved.
     * firstName and lastName hold the last parsed name and feed createNew and the preference
     * writes.
     */
    String myStudentID = null, firstName = "", lastName = "";
    /**
     * Set to the newest instance in onCreate and shared statically, so it always points at the
     * most recently created fragment.
     */
    static StudentsFragment_Bio me;

    String mCurFilter;
    Boolean mDualPane;
    static ColorStateList csl;
    EditText nameText, emailText, phoneText;
    ToggleButton smsButton;
    Button selectStudent, deleteStudent;
    private V1GolfLib application;
    ImageView headshot;
    static String _lastswingid = "";
    static int myCounter = 0;
    /**
     * Static and shared by all instances; onDestroy calls Reset on it only when it is non-null.
     */
    private static DrawableBackgroundDownloader d;

    /**
     * Besides the normal teardown, resets the shared downloader so no state is carried to the next
     * instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("V1", "bio on destroy");
        if (d != null) {
            d.Reset();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Published before anything else in onCreate, so other code reading the static sees this
        // instance as soon as it exists.
        me = this;

        // The cast requires the application class to be V1GolfLib, which supplies the storage
        // directory read on the next step.
        application = (V1GolfLib) getActivity().getApplication();

        myDirectory = application.getStorageDirectory();

        app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // A single editor is kept for the fragment's life. Edits made through it persist only at
        // the commit calls in the select, delete and save paths.
        editor = app_preferences.edit();

        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        // When "PaidFlag" was never stored, this resolves to true.
        paidFlag = app_preferences.getBoolean("PaidFlag", true);

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {


        // attachToRoot is false, so the fragment manager attaches the returned view itself and the
        // FrameLayout cast applies to the inflated root.
        viewer = (FrameLayout)inflater.inflate(R.layout.students_bio, container, false);

        // "0" is the sentinel for no current student, both here and wherever the preference is
        // cleared.
        String currentStudent = app_preferences.getString("currentStudent_StudentID", "0");

        // An id supplied by the activity wins over the saved current student; the saved one is
        // used only when this is null.
        String activityStudent = ((StudentsActivity) getActivity())
                .getStudentID();

        if (activityStudent != null) {

            // Calling loadInBackground directly runs the provider query synchronously on the
            // calling thread, here the UI thread, and returns the cursor at once.
            Cursor studentCursor = new CursorLoader(
                    getActivity(),
                    Uri.parse("content://" + getActivity().getPackageName()
                            + ".library.db/fetch_student_studentid/"
                            + activityStudent), null, null, null,
                    null).loadInBackground();

            // popuplateFields runs only if a row matches. Otherwise nothing is bound and
            // myStudentID stays null, which saveCurrent treats as nothing to save.
            if (studentCursor.getCount() > 0) {
                Log.d("V1", "populate A");
                // The name is passed as FirstName + " " + LastName. For example, "Jane" and "Doe"
                // give "Jane Doe", which popuplateFields later splits at the first space. The
                // row's _id becomes the student id.
                popuplateFields(
                        (studentCursor.getString(studentCursor.getColumnIndexOrThrow("FirstName"))+" "+studentCursor.getString(studentCursor.getColumnIndexOrThrow("LastName"))),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("Email")),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("PhoneNumber")),
                        studentCursor.getInt(studentCursor.getColumnIndexOrThrow("SMSFlag")),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("_id")));
            }

            // Closed right after the values are copied out, since popuplateFields keeps only
            // strings and an int.
            studentCursor.close();
        } else if (!currentStudent.equals("0")) {

            // Fallback when the activity supplied no id: show the student saved as current, if one
            // was saved.
            Cursor studentCursor = new CursorLoader(getActivity(),
                    Uri.parse("content://" + getActivity().getPackageName()
                            + ".library.db/fetch_student_studentid/"
                            + currentStudent), null, null, null, null)
                    .loadInBackground();

            // In this branch only, the activity's currentStudentID is also set to the saved id, so
            // the activity knows which student the bio shows.
            if (studentCursor.getCount() > 0) {
                Log.d("V1", "populate B");
                popuplateFields(
                        (studentCursor.getString(studentCursor.getColumnIndexOrThrow("FirstName"))+" "+studentCursor.getString(studentCursor.getColumnIndexOrThrow("LastName"))),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("Email")),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("PhoneNumber")),
                        studentCursor.getInt(studentCursor.getColumnIndexOrThrow("SMSFlag")),
                        studentCursor.getString(studentCursor.getColumnIndexOrThrow("_id")));

                ((StudentsActivity) getActivity()).currentStudentID = currentStudent;
            }

            studentCursor.close();
        }

        // Keeps the soft keyboard hidden when the bio appears, even though its fields are
        // editable.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        return viewer;
    }

    /**
     * Flag 0 labels the button "create" and hides delete. Any other flag shows delete and labels
     * the button "select" or "deselect", depending on whether myStudentID equals the saved current
     * id. The buttons must already be bound by popuplateFields.
     */
    public void changeBioButton(int flag) {
        if (flag == 0) {
            // new student, not yet created
            selectStudent.setText(getString(R.string.create_student));
            deleteStudent.setVisibility(View.GONE);
        } else {
            deleteStudent.setVisibility(View.VISIBLE);
            String currentStudent = app_preferences.getString(
                    "currentStudent_StudentID", "0");
            // The || short-circuits: when the saved id is "0", myStudentID is not compared at all.
            if (currentStudent.equals("0")
                    || !myStudentID.equals(currentStudent)) {
                // this student is not the current student
                selectStudent.setText(getString(R.string.select_student));
            } else {
                selectStudent
                        .setText(getString(R.string.deselect_student));
            }
        }
    }

    /**
     * Binds the views again on each call, then sets name parts, id, button labels, click handlers
     * and the headshot. The text fields are overwritten only when a different or unsaved student
     * is shown.
     */
    public void popuplateFields(String name, String email, String phone,
            int sms, String studentid) {

        nameText = (EditText) viewer.findViewById(R.id.bio_name);
        emailText = (EditText) viewer.findViewById(R.id.bio_email);
        phoneText = (EditText) viewer.findViewById(R.id.bio_phone);
        smsButton = (ToggleButton) viewer.findViewById(R.id.smsSwitch);
        selectStudent = (Button) viewer.findViewById(R.id.select_student);
        deleteStudent = (Button) viewer.findViewById(R.id.delete_student);
        // Becomes true when the incoming id matches the id already shown. In that case the edit
        // fields keep whatever the user has typed.
        Boolean sameFlag = false;

        // When a student was already shown, the name parts come from the current text box, not the
        // incoming name. "Jane Ann Doe" splits with limit 2 into "Jane" and "Ann Doe". A single
        // word leaves lastName at its earlier value.
        if (myStudentID != null) {
            String[] split = nameText.getText().toString().trim().split(" ", 2);
            if (split.length > 0) {
                firstName = split[0];
                if (split.length > 1) {
                    lastName = split[1];
                }
            }
            if (myStudentID.equals(studentid))
                sameFlag = true;
        } else {
            // On the first call, the name passed in from the cursor is split the same way.
            String[] split = name.split(" ", 2);
            if (split.length > 0) {
                firstName = split[0];
                if (split.length > 1) {
                    lastName = split[1];
                }
            }
        }
        // Replaced before changeBioButton runs, because that method compares myStudentID with the
        // saved current id.
        myStudentID = studentid;

        // "-1" is the unsaved-student id, so the button offers to create the student rather than
        // select them.
        if (studentid.equals("-1")) {
            changeBioButton(0);
        } else {
            changeBioButton(1);
        }

        // A new listener replaces the previous one on every popuplateFields call, so the handler
        // always acts on the current myStudentID.
        deleteStudent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The local Dialog shadows the deleteStudent button field. Yes removes the
                // student's lesson and video files and rows, then the student. No removes only the
                // student row. Cancel does nothing.
                Dialog deleteStudent = new AlertDialog.Builder(getActivity())
                        .setTitle(getString(R.string.delete_student))
                        .setMessage(getString(R.string.delete_student_also))
                        .setPositiveButton(getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {

                                        Log.d("V1", "BIO - myStudentID = "
                                                + myStudentID);
                                        // Lessons for this student and Login_String2, queried
                                        // synchronously on the UI thread.
                                        Cursor mSwingsCursor = new CursorLoader(
                                                getActivity(),
                                                Uri.parse("content://"
                                                        + getActivity()
                                                                .getPackageName()
                                                        + ".library.db/fetch_students_history_lessons/"
                                                        + myStudentID + "/"
                                                        + Login_String2), null,
                                                null, null, null)
                                                .loadInBackground();

                                        // Nothing is removed for lessons when the query returns
                                        // null; the video pass and the student delete still run.
                                        if (mSwingsCursor != null) {
                                            Log.d("V1", "BIO - Swings Count = "
                                                    + mSwingsCursor.getCount());

                                            // Runs getCount() times and advances with moveToNext
                                            // at the end of each pass, so each row is read once.
                                            for (int i = 0; i < mSwingsCursor
                                                    .getCount(); i++) {

                                                // Path is the swing's file name under the files
                                                // directory; its siblings share the same stem.
                                                String modelChecker = mSwingsCursor
                                                        .getString(mSwingsCursor
                                                                .getColumnIndexOrThrow("Path"));

                                                Log.d("V1", "BIO - KEY_PATH = "
                                                        + modelChecker);
                                                Log.d("V1",
                                                        "BIO - KEY_SWINGID = "
                                                                + mSwingsCursor
                                                                        .getString(mSwingsCursor
                                                                                .getColumnIndexOrThrow("SwingID")));

                                                // substring(0, length - 3) removes the last three
                                                // characters, so the extension is swapped. For
                                                // example, "1234_swing.mp4" becomes "1234_swing." +
                                                // "jpg". A Path shorter than three characters would
                                                // make substring throw.
                                                File jpgFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "jpg");
                                                // File.delete returns false when the file is absent,
                                                // and the result is ignored, so a missing sibling
                                                // does not stop the loop.
                                                jpgFile.delete();
                                                File etcFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "etc");
                                                etcFile.delete();
                                                // The same stem is tried with pcm, mp4 and 3gp next,
                                                // covering each sibling format whether or not it
                                                // exists.
                                                File pcmFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "pcm");
                                                pcmFile.delete();
                                                File mp4File = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "mp4");
                                                mp4File.delete();
                                                File gpFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "3gp");
                                                gpFile.delete();
                                                // Finally the file named exactly by Path is removed,
                                                // whatever its extension.
                                                File swingFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker);
                                                swingFile.delete();

                                                // Inbox rows for the swing are removed before the
                                                // swing row itself; both deletes are keyed by
                                                // SwingID.
                                                getActivity()
                                                        .getContentResolver()
                                                        .delete(Uri.parse("content://"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + ".library.db/delete_inbox_swingid/"
                                                                + mSwingsCursor
                                                                        .getString(mSwingsCursor
                                                                                .getColumnIndexOrThrow("SwingID"))),
                                                                null, null);
                                                getActivity()
                                                        .getContentResolver()
                                                        .delete(Uri.parse("content://"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + ".library.db/delete_swing_swingid/"
                                                                + mSwingsCursor
                                                                        .getString(mSwingsCursor
                                                                                .getColumnIndexOrThrow("SwingID"))),
                                                                null, null);
                                                // Advances only after every step for this row has
                                                // run, so each delete uses the same row's SwingID.
                                                mSwingsCursor.moveToNext();
                                            }
                                            // Closed before the variable is reused for the video
                                            // query.
                                            mSwingsCursor.close();
                                        }

                                        // Second pass over the student's videos, with the same
                                        // Login_String2 filter and the same per-row steps as the
                                        // lesson pass.
                                        mSwingsCursor = new CursorLoader(
                                                getActivity(),
                                                Uri.parse("content://"
                                                        + getActivity()
                                                                .getPackageName()
                                                        + ".library.db/fetch_students_history_videos/"
                                                        + myStudentID + "/"
                                                        + Login_String2), null,
                                                null, null, null)
                                                .loadInBackground();

                                        // A null cursor skips the video pass, and the student
                                        // delete below still runs.
                                        if (mSwingsCursor != null) {

                                            for (int i = 0; i < mSwingsCursor
                                                    .getCount(); i++) {

                                                // Each video row is handled like a lesson row: the
                                                // five sibling files, the Path file, then the inbox
                                                // and swing rows.
                                                String modelChecker = mSwingsCursor
                                                        .getString(mSwingsCursor
                                                                .getColumnIndexOrThrow("Path"));

                                                // Same extension swap as the lesson pass: the last
                                                // three characters of Path are replaced by each
                                                // sibling's extension.
                                                File jpgFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "jpg");
                                                jpgFile.delete();
                                                File etcFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "etc");
                                                etcFile.delete();
                                                File pcmFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "pcm");
                                                pcmFile.delete();
                                                File mp4File = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "mp4");
                                                mp4File.delete();
                                                File gpFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker
                                                                        .substring(
                                                                                0,
                                                                                modelChecker
                                                                                        .length() - 3)
                                                                + "3gp");
                                                gpFile.delete();
                                                File swingFile = new File(
                                                        myDirectory
                                                                + "/v1golf/Android/data/"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + "/files/"
                                                                + modelChecker);
                                                // The file named exactly by Path is deleted last,
                                                // after the five sibling formats.
                                                swingFile.delete();

                                                // Inbox entries go first, then the swing row,
                                                // matching the order used in the lesson pass.
                                                getActivity()
                                                        .getContentResolver()
                                                        .delete(Uri.parse("content://"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + ".library.db/delete_inbox_swingid/"
                                                                + mSwingsCursor
                                                                        .getString(mSwingsCursor
                                                                                .getColumnIndexOrThrow("SwingID"))),
                                                                null, null);
                                                getActivity()
                                                        .getContentResolver()
                                                        .delete(Uri.parse("content://"
                                                                + getActivity()
                                                                        .getPackageName()
                                                                + ".library.db/delete_swing_swingid/"
                                                                + mSwingsCursor
                                                                        .getString(mSwingsCursor
                                                                                .getColumnIndexOrThrow("SwingID"))),
                                                                null, null);
                                                mSwingsCursor.moveToNext();
                                            }
                                            // Closing here finishes both history passes; the
                                            // student row has not been touched yet.
                                            mSwingsCursor.close();
                                        }

                                        // Runs only after both passes, so the history rows are
                                        // found while the student row still exists.
                                        deleteStudent();
                                    }
                                })
                        .setNeutralButton(getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        // "No" keeps the swing files and rows and removes only the
                                        // student row through deleteStudent.
                                        deleteStudent();

                                    }
                                })
                        .setNegativeButton(getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).create();
                // Any exception from show is swallowed, so when the dialog cannot be shown nothing
                // happens.
                try {
                    deleteStudent.show();
                } catch (Exception e) {
                }

            }

        });

        // Toggles this student in or out of the saved current-student preferences. For an unsaved
        // student it creates the row first, once the email passes the check.
        selectStudent.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {


                // goFlag becomes true only when this student is made current. The two calls that
                // follow re-enable the activity's pager and tabs on every tap, whichever branch
                // runs.
                boolean goFlag = false;

                ((StudentsActivity) getActivity()).mViewPager.setPagingEnabled(true);
                ((StudentsActivity) getActivity()).mTabs.setUsable(true);

                // Read again on each tap, because another screen or the delete path may have
                // changed it.
                String currentStudent = app_preferences.getString(
                        "currentStudent_StudentID", "0");

                // True means select; false means this student is already current, so the tap
                // deselects.
                if (currentStudent.equals("0")
                        || !myStudentID.equals(currentStudent)) {
                    // this student is not the current student
                    // set this student as the current student

                    String[] split = nameText.getText().toString().split(" ", 2);

                    // The name box is split at the first space and each part is trimmed. "Jane"
                    // alone gives lastName "", which decides whether a space is stored in
                    // currentStudent_Name.
                    if (split.length>0) {
                        firstName = split[0].trim();
                        if (split.length>1) {
                            lastName = split[1].trim();
                        } else {
                            lastName = "";
                        }
                    }

                    if (myStudentID.equals("-1")) {
                        if (!emailText
                                .getText().toString().isEmpty()) {

                            // email was filled out

                            if (emailText.getText().toString()
                                    .contains("@")
                                    && emailText.getText().toString()
                                            .contains(".")) {

                                // all valid

                                createNew();
                                // createNew has already swapped myStudentID for the new row id, so
                                // the preference write below stores the real id, not "-1".
                                goFlag = true;

                            } else {
                                // Invalid email: an error dialog with just an OK button. goFlag
                                // stays false, so nothing is saved.
                                Dialog net_error = new AlertDialog.Builder(
                                        getActivity())
                                        .setTitle(getString(R.string.error))
                                        .setPositiveButton(
                                                getString(R.string.ok), null)
                                                .setMessage(
                                                getString(R.string.Join6))
                                                .create();
                                try {
                                    net_error.show();
                                } catch (Exception e) {
                                }
                            }

                        } else {
                            // Empty email: the same kind of dialog, with the Join0 message.
                            Dialog net_error = new AlertDialog.Builder(
                                    getActivity())
                                    .setTitle(getString(R.string.error))
                                    .setPositiveButton(
                                            getString(R.string.ok), null)
                                            .setMessage(
                                            getString(R.string.Join0))
                                            .create();
                            try {
                                net_error.show();
                            } catch (Exception e) {
                            }

                        }
                    } else {
                        // An existing student needs no validation and becomes current straight
                        // away.
                        goFlag = true;
                    }

                    // Preferences are written only after validation passes, or right away for an
                    // existing student.
                    if (goFlag) {

                        // With lastName "" the stored name is only firstName, so no trailing space
                        // is saved.
                        editor.putString("currentStudent_StudentID",
                                myStudentID);
                        if (!lastName.equals("")) {
                            editor.putString("currentStudent_Name", firstName+" "+lastName);
                        } else {
                            editor.putString("currentStudent_Name", firstName);
                        }
                        // The SMS switch and trimmed phone are stored next to the id and name, so
                        // other screens can read the current student's contact details without a
                        // query.
                        editor.putBoolean("currentStudent_SMS",
                                smsButton.isChecked());
                        editor.putString("currentStudent_Phone",
                                                phoneText.getText().toString().trim());
                        // commit writes synchronously, so the values are stored before
                        // bannerLayoutUpdate runs.
                        editor.commit();
                        ((BaseFragmentActivity) getActivity())
                                .bannerLayoutUpdate();

                        // When the activity's fromWhere is set, selecting a student also ends the
                        // activity with RESULT_OK.
                        if (((StudentsActivity) getActivity()).fromWhere != null) {
                            getActivity().setResult(Activity.RESULT_OK);
                            getActivity().finish();
                        }
                    }

                } else {
                    // Deselect path: restores the app name as the action-bar title when an action
                    // bar exists, then resets the four keys to the values meaning no current
                    // student.
                    if (getActivity().getActionBar() != null)
                        getActivity().getActionBar()
                                .setTitle(getString(R.string.app_name));
                    // Uses the same "0", "", false, "" values that deleteStudent writes when it
                    // clears the current student.
                    editor.putString("currentStudent_StudentID", "0");
                    editor.putString("currentStudent_Name", "");
                    editor.putBoolean("currentStudent_SMS", false);
                    editor.putString("currentStudent_Phone", "");
                    editor.commit();
                    ((BaseFragmentActivity) getActivity()).bannerLayoutUpdate();
                }

                // Refreshes the labels only after a successful select, switching the button to
                // "deselect" and showing delete.
                if (goFlag) {
                    changeBioButton(1);
                }
            }

        });


        // The headshot is looked up by student id first, then by the name passed in, then falls
        // back to the placeholder drawable.
        headshot = (ImageView) viewer.findViewById(R.id.image1);
        // For id "42" this resolves to ".../files/42_headshot.jpg" under myDirectory.
        File myFile = new File(myDirectory + "/v1golf/Android/data/"
                + getActivity().getPackageName() + "/files/" + studentid
                + "_headshot.jpg");
        if (myFile.exists()) {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            // A sample size of 1 decodes the photo at full resolution, with no downsampling.
            options2.inSampleSize = 1;
            options2.inPurgeable = true;
            Bitmap image2 = BitmapFactory.decodeFile(
                    myFile.getAbsolutePath(), options2);
            headshot.setImageBitmap(image2);
        } else {
            // The name-based file covers a photo stored under a student's name. createNew renames
            // such a file to the id form once the row exists.
            File myFile2 = new File(myDirectory + "/v1golf/Android/data/"
                    + getActivity().getPackageName() + "/files/" + name
                    + "_headshot.jpg");
            if (myFile2.exists()) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = 1;
                options2.inPurgeable = true;
                Bitmap image2 = BitmapFactory.decodeFile(
                        myFile2.getAbsolutePath(), options2);
                headshot.setImageBitmap(image2);
            } else {
                // With neither file present, the generic person image is shown.
                headshot.setImageResource(R.drawable.person);
            }
        }

        // Runs for every touch event delivered to the view, not just clicks. It passes
        // myStudentID, so an unsaved student is photographed under "-1". Returning false leaves
        // the event unconsumed.
        headshot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // open camera now
                ((StudentsActivity) getActivity()).takePicture(myStudentID);
                return false;
            }
        });

        // Fields are overwritten unless the same saved student is being shown again. An unsaved
        // "-1" student is always refreshed from the arguments.
        if (!sameFlag || myStudentID.equals("-1")) {

            nameText.setText(name.trim());
            emailText.setText(email.trim());
            phoneText.setText(phone.trim());
            // Any positive SMSFlag value turns the switch on; zero or a negative value leaves it
            // off.
            smsButton.setChecked(sms > 0);

        }

        // Select stays disabled while no real or pending student is shown, meaning myStudentID is
        // null or "0".
        if (myStudentID != null && !myStudentID.equals("0")) {
            selectStudent.setEnabled(true);
        } else {
            selectStudent.setEnabled(false);
        }

    }

    /**
     * Clears the current-student preferences if this student is current, blanks the bio pane,
     * deletes the student row and reloads the list fragment.
     */
    private void deleteStudent() {

        String currentStudent = app_preferences.getString(
                "currentStudent_StudentID", "0");
        // Preferences are cleared only when the deleted student is the saved current one;
        // otherwise the current selection is left as is.
        if (!currentStudent.equals("0") && myStudentID.equals(currentStudent)) {
            // this is current student slated for deletion, delete current
            // student
            if (getActivity().getActionBar() != null)
                getActivity().getActionBar().setTitle(
                        getString(R.string.app_name));

            // Same reset values as the deselect branch of the select handler, so both paths leave
            // the preferences alike.
            editor.putString("currentStudent_StudentID", "0");
            editor.putString("currentStudent_Name", "");
            editor.putBoolean("currentStudent_SMS", false);
            editor.putString("currentStudent_Phone", "");
            editor.commit();
            ((BaseFragmentActivity) getActivity()).bannerLayoutUpdate();
        }

        ((StudentsActivity) getActivity()).showBlank();

        // Removes only the student row. History rows and files are removed beforehand only when
        // the user chose Yes.
        getActivity()
                .getContentResolver()
                .delete(Uri.parse("content://"
                        + getActivity().getPackageName()
                        + ".library.db/delete_student/" + myStudentID), null,
                        null);

        // Assumes the list fragment is in the layout under students_list_fragment, because
        // refreshLoader is called on it directly.
        StudentsFragment_List listFragment = (StudentsFragment_List) getActivity()
                .getSupportFragmentManager().findFragmentById(
                        R.id.students_list_fragment);
        listFragment.refreshLoader();

    }

    /**
     * Inserts a student built from firstName and lastName, which the select handler has just set,
     * plus the current email, phone and SMS fields. It then adopts the returned id.
     */
    public void createNew() {

        ContentValues initialValues = new ContentValues();
        initialValues.put("FirstName", firstName.trim());
        initialValues.put("LastName", lastName.trim());
        initialValues.put("Email", emailText
                .getText().toString().trim());
        initialValues.put("PhoneNumber", phoneText
                .getText().toString().trim());
        initialValues.put("AccountID_ISA", "");
        // SMSFlag is stored from the switch as a boolean, while onCreateView reads it back with
        // getInt.
        initialValues.put("SMSFlag", smsButton.isChecked());

        // The provider answers with the new row's URI. If that URI were ".../create_student/57",
        // getLastPathSegment would give "57".
        Uri createStudent_Output = getActivity()
                .getContentResolver()
                .insert(Uri.parse("content://"
                        + getActivity().getPackageName()
                        + ".library.db/create_student"),
                        initialValues);

        // From here on the fragment treats the student as saved, so changeBioButton and the delete
        // handler use the real id.
        myStudentID = createStudent_Output.getLastPathSegment();

        // With an empty lastName this is "Jane ", and the trim below makes it "Jane", matching a
        // headshot saved under the bare name.
        String theName = firstName + " " + lastName;

        File myFile = new File(myDirectory
                + "/v1golf/Android/data/"
                + getActivity().getPackageName()
                + "/files/" + theName.trim()
                + "_headshot.jpg");
        // A headshot saved under the student's name is renamed to the id form, which the lookups
        // in popuplateFields, onResume and onActivityResult try first.
        if (myFile.exists()) {
            myFile.renameTo(new File(myDirectory
                    + "/v1golf/Android/data/"
                    + getActivity().getPackageName()
                    + "/files/"
                    + myStudentID + "_headshot.jpg"));
        }

        // A headshot taken while unsaved is filed under "-1", the id passed to takePicture. It is
        // moved to the new id after the name-based file.
        File myFile2 = new File(myDirectory
                + "/v1golf/Android/data/"
                + getActivity().getPackageName()
                + "/files/-1_headshot.jpg");
        if (myFile2.exists()) {
            myFile2.renameTo(new File(myDirectory
                    + "/v1golf/Android/data/"
                    + getActivity().getPackageName()
                    + "/files/"
                    + myStudentID + "_headshot.jpg"));
        }

        // Reloads the list so the new student shows up without leaving the screen.
        StudentsFragment_List listFragment = (StudentsFragment_List) getActivity()
                .getSupportFragmentManager().findFragmentById(
                        R.id.students_list_fragment);
        listFragment.refreshLoader();

        // Only the delete button is shown here; the select handler relabels the buttons through
        // changeBioButton afterwards.
        deleteStudent.setVisibility(View.VISIBLE);

    }

    /**
     * Writes the edited fields back to the student row, and to the current-student preferences
     * when this student is current. It does nothing while no student has been populated.
     */
    public void saveCurrent() {

        if (myStudentID != null) {

            // The views are looked up again into locals that shadow the fields, so this works from
            // the layout as it stands.
            EditText nameText = (EditText) viewer.findViewById(R.id.bio_name);
            EditText emailText = (EditText) viewer
                    .findViewById(R.id.bio_email);
            EditText phoneText = (EditText) viewer
                    .findViewById(R.id.bio_phone);
            ToggleButton smsButton = (ToggleButton) viewer
                    .findViewById(R.id.smsSwitch);

            // Splits at the first space, as elsewhere. "Jane Ann Doe" gives FirstName "Jane" and
            // LastName "Ann Doe".
            String[] split = nameText.getText().toString().split(" ", 2);
            String currentStudent = app_preferences.getString(
                    "currentStudent_StudentID", "0");
            ContentValues args2 = new ContentValues();

            // Without a second part, LastName is stored as "" so an earlier surname is cleared in
            // the row.
            if (split.length>0) {
                args2.put("FirstName", split[0].trim());
                if (split.length>1) {
                    args2.put("LastName", split[1].trim());
                    // This put is superseded by the one below when this is the current student,
                    // because both use the same key and the later put wins before commit.
                    if (myStudentID.equals(currentStudent)) {
                        editor.putString("currentStudent_Name", split[0].trim()+" "+split[1].trim());
                    }
                } else {
                    args2.put("LastName", "");
                    if (myStudentID.equals(currentStudent)) {
                        editor.putString("currentStudent_Name", split[0].trim());
                    }
                }
            }

            // The current student's preferences are kept in step with the row: the name untrimmed,
            // plus the SMS switch and trimmed phone, then the banner is refreshed.
            if (myStudentID.equals(currentStudent)) {
                // this student is the current student update current
                // student
                if (split.length>1) {
                    editor.putString("currentStudent_Name", split[0]+" "+split[1]);
                } else {
                    editor.putString("currentStudent_Name", split[0]);
                }
                editor.putBoolean("currentStudent_SMS",
                        smsButton.isChecked());
                editor.putString("currentStudent_Phone", phoneText.getText()
                        .toString().trim());
                editor.commit();
                ((BaseFragmentActivity) getActivity())
                        .bannerLayoutUpdate();
            }

            // Email, phone and SMS are always written, even if only the name changed, so the row
            // mirrors the form.
            args2.put("Email", emailText.getText().toString().trim());
            args2.put("PhoneNumber", phoneText.getText().toString().trim());
            args2.put("SMSFlag", smsButton.isChecked());

            // Updates the row for myStudentID, then asks the activity to refresh its list so the
            // edited name appears there.
            getActivity()
                    .getContentResolver()
                    .update(Uri.parse("content://"
                            + getActivity().getPackageName()
                            + ".library.db/update_student_studentid/"
                            + myStudentID), args2, null, null);
            ((StudentsActivity) getActivity()).refreshList();
        }
    }

    /**
     * System.gc only suggests a collection to the runtime, so there is no guarantee the decoded
     * headshot bitmaps are released.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.d("V1", "bio on pause");
        System.gc();
    }

    /**
     * Reloads the headshot with the same id, name, placeholder order, picking up a photo taken
     * while paused. Any Exception or OutOfMemoryError is ignored, which leaves the previous image
     * in place.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d("V1", "bio on resume");
        try {
            headshot = (ImageView) viewer.findViewById(R.id.image1);
            File myFile = new File(myDirectory + "/v1golf/Android/data/"
                    + getActivity().getPackageName() + "/files/" + myStudentID
                    + "_headshot.jpg");
            if (myFile.exists()) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = 1;
                options2.inPurgeable = true;
                Bitmap image2 = BitmapFactory.decodeFile(
                        myFile.getAbsolutePath(), options2);
                headshot.setImageBitmap(image2);
            } else {
                // The fallback uses the name box's current untrimmed text, not the name passed to
                // popuplateFields, so edits made since then affect which file is found.
                File myFile2 = new File(myDirectory + "/v1golf/Android/data/"
                        + getActivity().getPackageName() + "/files/"
                        + nameText.getText().toString() + "_headshot.jpg");
                if (myFile2.exists()) {
                    BitmapFactory.Options options2 = new BitmapFactory.Options();
                    options2.inSampleSize = 1;
                    options2.inPurgeable = true;
                    Bitmap image2 = BitmapFactory.decodeFile(
                            myFile2.getAbsolutePath(), options2);
                    headshot.setImageBitmap(image2);
                } else {
                    headshot.setImageResource(R.drawable.person);
                }
            }
        } catch (OutOfMemoryError e) {
        } catch (Exception e) {
        }

    }

    /**
     * Ignores the request and result codes and the returned data. It reloads the headshot from
     * disk the same way as onResume, but without catching decode failures.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("V1", "picture taken");
        headshot = (ImageView) viewer.findViewById(R.id.image1);
        File myFile = new File(myDirectory + "/v1golf/Android/data/"
                + getActivity().getPackageName() + "/files/" + myStudentID
                + "_headshot.jpg");
        if (myFile.exists()) {
            BitmapFactory.Options options2 = new BitmapFactory.Options();
            options2.inSampleSize = 1;
            options2.inPurgeable = true;
            Bitmap image2 = BitmapFactory.decodeFile(
                    myFile.getAbsolutePath(), options2);
            headshot.setImageBitmap(image2);
        } else {
            File myFile2 = new File(myDirectory + "/v1golf/Android/data/"
                    + getActivity().getPackageName() + "/files/"
                    + nameText.getText().toString() + "_headshot.jpg");
            // If no file exists under the id or the current name, the placeholder is shown again.
            if (myFile2.exists()) {
                BitmapFactory.Options options2 = new BitmapFactory.Options();
                options2.inSampleSize = 1;
                options2.inPurgeable = true;
                Bitmap image2 = BitmapFactory.decodeFile(
                        myFile2.getAbsolutePath(), options2);
                headshot.setImageBitmap(image2);
            } else {
                headshot.setImageResource(R.drawable.person);
            }
        }

    }

}
