/*
 * Drives the wrap-up screen of a lesson review, where the user captions the lesson, picks sharing
 * targets and then sends, saves to the outbox, or discards it. Send and save follow the same path.
 * They build a sharing bitmask, write a WVX playlist when the host activity's wrap-up list has
 * more than one clip, and store the caption through the content provider. They then look up the
 * swing's student and update or create the matching inbox row before finishing the activity. Send
 * also starts UploadVideo with the lesson and student details, and every step reads
 * currentSwingID, getWrapup and handleCheckbox from the host, so the fragment must sit in a
 * ReviewLessonActivity.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.flurry.android.FlurryAgent;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

/**
 * Retains its instance across configuration changes, so viewer and the static fields outlive a
 * single view.
 */
public class ReviewLessonFragment_Controls extends BaseFragment {
    /**
     * Root view kept between onCreateView calls; the old one is detached from its parent before a
     * new layout is inflated.
     */
    private FrameLayout viewer = null;
   
    String currentSwingID ="";
    String currentStatusID = "";
    int visibleHolder =1;
	Boolean dialogFlag=true;
	private ToggleButton youtube;
	private ToggleButton facebook;
	private ToggleButton twitter;
	private ToggleButton sms;
	private V1GolfLib application;
	/**
	 * Set to the latest instance in onCreate; being static, it is shared by every instance.
	 */
	static ReviewLessonFragment_Controls me;
  	private static DrawableBackgroundDownloader d;
    /**
     * Read from preferences in onCreate; Login_String2 is passed as the instructor ID for uploads
     * and new inbox rows.
     */
    static String Login_String="0", Login_String2="0";
    /**
     * Storage root from V1GolfLib; the playlist and all swing file paths are built under it.
     */
    static String myDirectory="";
    static String _lastswingid="";
    static int myCounter = 0;
    static ColorStateList csl;
 
    SharedPreferences app_preferences;
	SharedPreferences.Editor editor;

    Boolean paidFlag;
   
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Resets the static downloader only if one has been set.
        if(d!=null){
            d.Reset();
        }
   	}

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        me = this;
        application = (V1GolfLib)getActivity().getApplication();
    	myDirectory = application.getStorageDirectory();

		app_preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		editor = app_preferences.edit();
		// Both default to "0" when no user is stored in preferences.
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        paidFlag = app_preferences.getBoolean("PaidFlag", true);

        // Keeps this fragment alive across configuration changes, which is why onCreateView
        // detaches the previously built viewer.
        setRetainInstance(true);
	}
	EditText descBox;
    Button sendButton;
    Button discardButton;
    String mCurFilter;
    Boolean mDualPane;
    FragmentManager fm;
    SwipeRefreshLayout pullToRefreshView;
    /**
     * False when the layout hides the social row; send and save then take the SMS choice from the
     * currentStudent_SMS preference instead of the sms toggle.
     */
    private Boolean isSMSvisible = true;


	/**
	 * Logs a Flurry event and shows an error dialog about the pro app. With lockFlag true it shows
	 * the locked-down message, and OK disables sendButton, leaving only save or discard. With
	 * false it shows the other message, and OK just dismisses.
	 */
	private void proAppDialog(boolean lockFlag)
	{
		HashMap<String, String> parameters = new HashMap<String, String>();
		parameters.put("Page", "WrapUp");
		FlurryAgent.onEvent("Pro App Dialog", parameters);

		AlertDialog.Builder derka = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.error);
		derka.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Lock the Send button
				if (lockFlag == true) {
					sendButton.setEnabled(false);
				}
			}
		})
				.setNegativeButton(R.string.send_email2, new DialogInterface.OnClickListener() {
					// Left empty because the real handler is attached to the button after show,
					// replacing this one.
					public void onClick(DialogInterface dialog, int which) {

					}
				});

		if (lockFlag == true) {
			derka.setMessage(R.string.v1pro_locked_down);
		} else {
			derka.setMessage(R.string.v1pro_not_locked_down);
		}

		AlertDialog net_error = derka.create();
		// The dialog is shown only while the activity isn't finishing; any exception from showing
		// is swallowed so the view still builds.
		try {
			if (getActivity().isFinishing() == false) {
				net_error.show();
				// -2 is DialogInterface.BUTTON_NEGATIVE. Setting the button's own click listener
				// after show bypasses the dialog's auto-dismiss, so the dialog stays open while
				// the email app launches.
				Button theButton = net_error.getButton(-2);
				theButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent emailIntent = new Intent();
						emailIntent.setAction("android.intent.action.SENDTO");
						emailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
						emailIntent.setData(Uri.parse("mailto:" + getString(R.string.sales_sendto)));
						emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.v1pro_email_subject));
						// If no app can handle the SENDTO intent, the exception is ignored and
						// nothing happens.
						try { startActivity(emailIntent); } catch (Exception e) {}
					}
				});
			}
		} catch (Exception e) {

		}
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// The retained instance may still hold a viewer attached to an old parent, so it is
    	// detached before being replaced.
    	if(viewer!=null) {

    		ViewGroup parent = (ViewGroup) viewer.getParent();
    		if(parent != null) {
    			parent.removeView(viewer);
    		}
    	}
    	viewer = (FrameLayout) inflater.inflate(R.layout.reviewlesson_controls_fragment, container,false);

        RelativeLayout top = (RelativeLayout)viewer.findViewById(R.id.top_menu);
        top.setVisibility(View.GONE);
        // The top menu is shown only below API level 11; on newer versions it stays hidden.
        if(Build.VERSION.SDK_INT < 11){
            top.setVisibility(View.VISIBLE);
        }

		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        descBox = (EditText)viewer.findViewById(R.id.desc_box);
		youtube = (ToggleButton)viewer.findViewById(R.id.youtube_switch);
		facebook = (ToggleButton)viewer.findViewById(R.id.facebook_switch);
		twitter = (ToggleButton)viewer.findViewById(R.id.twitter_switch);
		sms = (ToggleButton)viewer.findViewById(R.id.sms_switch);
		// When the inflated youtube toggle carries a tag, the whole social row is hidden and
		// isSMSvisible is cleared. None of the toggle setup below then runs.
		if (youtube.getTag() != null) {
			LinearLayout social_layout = (LinearLayout) viewer.findViewById(R.id.social_layout);
			social_layout.setVisibility(View.GONE);
			isSMSvisible = false;
		}
		else
		{
			// With the V1Pro_AcademyYouTube preference at "0", all three sharing toggles are
			// disabled, since checking facebook or twitter forces youtube on.
			if (app_preferences.getString("V1Pro_AcademyYouTube", "0").equals("0")) {
				youtube.setEnabled(false);
				twitter.setEnabled(false);
				facebook.setEnabled(false);
			}
			if (app_preferences.getString("V1Pro_AcademyFacebook", "0").equals("0")) {
				facebook.setEnabled(false);
			}
			else
			{
				// Checking facebook forces youtube on and locks it. Youtube is unlocked only when
				// both facebook and twitter are off, and it stays checked. Example: facebook on,
				// twitter off, so youtube is checked and disabled; facebook off again, so youtube
				// is enabled but still checked.
				facebook.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if ((!isChecked) && (!twitter.isChecked()))
						{
							youtube.setEnabled(true);
						}
						else
						{
							youtube.setChecked(true);
							youtube.setEnabled(false);
						}
					}
				});
			}
			if (app_preferences.getString("V1Pro_AcademyTwitter", "0").equals("0")) {
				twitter.setEnabled(false);
			}
			else
			{
				// Mirrors the facebook listener, testing facebook's state instead of twitter's.
				twitter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						if ((!isChecked) && (!facebook.isChecked()))
						{
							youtube.setEnabled(true);
						}
						else
						{
							youtube.setChecked(true);
							youtube.setEnabled(false);
						}
					}
				});
			}

			// The sms toggle is hidden unless the current student has SMS enabled in preferences.
			if (app_preferences.getBoolean("currentStudent_SMS", false) == false)
			{
				sms.setVisibility(View.GONE);
			}
		}
        
        discardButton = (Button) viewer.findViewById(R.id.discard_lesson);
        discardButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
            	discardLesson();
			}
		});
      
        sendButton = (Button) viewer.findViewById(R.id.send_now);
        // Runs the same steps as saveToOutbox and also starts UploadVideo. Here the inbox step
        // runs only when the swing ID and academy ID are non-blank.
        sendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Bitmask of sharing targets: youtube 1, facebook 2, twitter 4. Example: youtube
				// and twitter on gives 1 + 4 = 5.
				int social = 0;

				if (youtube.isChecked() == true) {
					social += 1;
				}
				if (facebook.isChecked() == true) {
					social += 2;
				}
				if (twitter.isChecked() == true) {
					social += 4;
				}

				// Create the WVX playlist
				String wvxOutput = "<ASX VERSION=\"3.0\">\n";
				wvxOutput = wvxOutput + "<BASE HREF=\"http://www.golfstore.example/SwingStore/\"/>\n";
				wvxOutput = wvxOutput + "<TITLE>" + descBox.getText() + "</TITLE>\n";
				((ReviewLessonActivity) getActivity()).handleCheckbox();
				ArrayList<SearchResults> listTitles = ((ReviewLessonActivity) getActivity()).getWrapup();
				// The playlist is written only when the wrap-up list holds at least two clips;
				// with one clip, none, or null, no .wvx file is created.
				if ((listTitles != null) && (listTitles.size() > 1)) {
					for (int ii = 0; ii < listTitles.size(); ++ii) {
						wvxOutput = wvxOutput + "<ENTRY>\n";
						wvxOutput = wvxOutput + "<TITLE>" + listTitles.get(ii).getName() + "</TITLE>\n";
						// The clip whose URL is this swing's own file, currentSwingID + ".mp4", is
						// referenced as lesson.wmv, and every other clip keeps its URL. Example:
						// with ID "s1", the entry "s1.mp4" becomes lesson.wmv.
						if (listTitles.get(ii).getURL().equals(((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4")) {
							wvxOutput = wvxOutput + "<REF HREF=\"lesson.wmv\"/>\n";
						} else {
							wvxOutput = wvxOutput + "<REF HREF=\"" + listTitles.get(ii).getURL() + "\"/>\n";
						}
						wvxOutput = wvxOutput + "</ENTRY>\n";
					}
					wvxOutput = wvxOutput + "</ASX>\n";

					// The playlist is named after the swing ID in the app's files folder;
					// FileWriter overwrites any earlier file of that name.
					String wvxPath = myDirectory
							+ "/v1golf/Android/data/"
							+ getActivity().getPackageName() + "/files/"
							+ ((ReviewLessonActivity) getActivity()).currentSwingID
							+ ".wvx";

					// Write errors are only printed, and sending continues without the playlist.
					try {
						File outputFile = new File(wvxPath);
						BufferedWriter writer = new BufferedWriter(
								new FileWriter(outputFile));

						writer.write(wvxOutput);
						writer.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.d("V1", wvxOutput);
				}

				Log.d("V1", "swing id=" + ((ReviewLessonActivity) getActivity()).currentSwingID);
				Log.d("V1", "description=" + descBox.getText());
				Log.d("V1", "instructor=" + Login_String2);
				Log.d("V1", "sportID=" + getString(R.string.sportID));

				// Update the caption
				ContentValues args2 = new ContentValues();
				args2.put("Description", descBox.getText().toString());
				// The caption is saved to the swing row before the student lookup, so it is kept
				// even if nothing is sent.
				getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_swing_misc/" + ((ReviewLessonActivity) getActivity()).currentSwingID), args2, null, null);

				// Look up the student for this swing and start the upload
				Cursor myCursor3 = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_student_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID), null, null, null, null).loadInBackground();

				// loadInBackground runs the query on the calling thread here. A null or empty
				// cursor means no student was found, so nothing is uploaded and the activity stays
				// open.
				if (myCursor3 != null) {
					if (myCursor3.getCount() > 0) {
						Log.d("V1", "academyID=" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
						Log.d("V1", "student name=" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("FirstName")) + " " + myCursor3.getString(myCursor3.getColumnIndexOrThrow("LastName")));
						Log.d("V1", "student email=" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("Email")));
						// UploadVideo gets the path as a bare file name, and fb_fanpage carries
						// the social bitmask.
						Intent z = new Intent(getActivity(), UploadVideo.class);
						z.putExtra("Path", ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4");
						z.putExtra("Description", descBox.getText().toString());
						z.putExtra("AssignInstructor", Login_String2);
						z.putExtra("AssignAcademy", myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
						z.putExtra("isLesson", true);
						z.putExtra("distanceFlag", ((ReviewLessonActivity) getActivity()).distanceFlag);
						z.putExtra("swing_id", ((ReviewLessonActivity) getActivity()).currentSwingID);
						z.putExtra("sport_id", getString(R.string.sportID));

						z.putExtra("student_name", myCursor3.getString(myCursor3.getColumnIndexOrThrow("FirstName")) + " " + myCursor3.getString(myCursor3.getColumnIndexOrThrow("LastName")));
						z.putExtra("student_email", myCursor3.getString(myCursor3.getColumnIndexOrThrow("Email")));
						// The phone number is added when sms is checked, or when the social row is
						// hidden and the student has SMS enabled in preferences.
						if ((sms.isChecked() == true) || ((isSMSvisible == false) && (app_preferences.getBoolean("currentStudent_SMS", false) == true))) {
							z.putExtra("student_phone", myCursor3.getString(myCursor3.getColumnIndexOrThrow("PhoneNumber")));
						}

						z.putExtra("fb_fanpage", social);

						// The upload activity starts before the inbox row is written and before
						// this activity finishes.
						startActivity(z);
						long theTime = new Date().getTime();

						// Check whether we need to update the Inbox
						if ((((ReviewLessonActivity) getActivity()).currentSwingID != null) && (((ReviewLessonActivity) getActivity()).currentSwingID.trim().length() > 0) &&
								(myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")) != null) && (myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")).length() > 0)) {
							// The inbox lookup key is currentSwingID minus its last seven
							// characters plus the academy ID, so the ID needs at least seven
							// characters. The guard above only checks that the swing and academy
							// IDs are non-blank.
							Cursor checkerCursor = new CursorLoader(getActivity(), Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_inbox_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID.substring(0, ((ReviewLessonActivity) getActivity()).currentSwingID.length() - 7) + "/" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID"))), null, null, null, null).loadInBackground();

							// Update the existing Inbox entry or create a new one
							if ((checkerCursor != null) && (checkerCursor.getCount() > 0)) {
								// An existing inbox row is pointed at this lesson: path, lesson
								// flag and swing ID change, and its other columns stay as they
								// were.
								ContentValues args3 = new ContentValues();
								args3.put("Path", ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4");
								args3.put("LessonFlag", 1);
								args3.put("SwingID", ((ReviewLessonActivity) getActivity()).currentSwingID);
								getActivity().getContentResolver().update(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/update_inbox_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID.substring(0, ((ReviewLessonActivity) getActivity()).currentSwingID.length() - 7)), args3, null, null);
								checkerCursor.close();
							} else {
								// Builds a new inbox row; both timestamps are the current time in
								// whole seconds, truncated, so 90,500 ms becomes 90.
								ContentValues initialValues2 = new ContentValues();
								initialValues2.put("InstructorID", Login_String2);
								initialValues2.put("LessonFlag", 1);
								initialValues2.put("Path", ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4");
								initialValues2.put("SwingID", ((ReviewLessonActivity) getActivity()).currentSwingID);
								initialValues2.put("AcademyID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
								initialValues2.put("StudentID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("_id")));
								initialValues2.put("Description", descBox.getText().toString());
								initialValues2.put("DateUpload", TimeUnit.SECONDS.convert(theTime, TimeUnit.MILLISECONDS));
								initialValues2.put("DateAccept", TimeUnit.SECONDS.convert(theTime, TimeUnit.MILLISECONDS));
								initialValues2.put("SportID", getString(R.string.sportID));
								initialValues2.put("Thumb", myCursor3.getString(myCursor3.getColumnIndexOrThrow("Thumb")));
								initialValues2.put("InstructorName", app_preferences.getString("FullName", ""));
								initialValues2.put("Social", social);
								// Same SMS rule as the phone extra: forced true when the social
								// row is hidden and the student has SMS, otherwise taken from the
								// toggle.
								if ((isSMSvisible == false) && (app_preferences.getBoolean("currentStudent_SMS", false) == true)) {
									initialValues2.put("SMSFlag", true);
								} else {
									initialValues2.put("SMSFlag", sms.isChecked());
								}
								initialValues2.put("DistanceFlag", false);
								getActivity().getContentResolver().insert(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/create_inbox"), initialValues2);
								if (checkerCursor != null) {
									checkerCursor.close();
								}
							}
						}


						// Result 0 marks a sent or saved lesson, while discardLesson finishes with
						// 1.
						getActivity().setResult(0);
						getActivity().finish();
						getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					} else {
						Log.d("V1", "cant find swing");
					}
					myCursor3.close();
				}
			}
		});

		Button saveOutboxButton = (Button) viewer.findViewById(R.id.save_outbox);
		saveOutboxButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v)
			{
				saveToOutbox();
			}
		});
		// runProAppCheck returns three strings compared with "True" and "False". Index 0 "False"
		// with 1 "True" shows the locking dialog, and 0 and 1 "False" with 2 "True" shows the
		// non-locking one. Any other combination, a null array or a null entry shows nothing.
		String[] authorizedCheck = application.runProAppCheck(app_preferences.getString("V1Pro_AcademyID",""), Login_String2);
		if ((authorizedCheck != null) && (authorizedCheck[0] != null) && (authorizedCheck[1] != null) && (authorizedCheck[2] != null))
		{
			if ((authorizedCheck[0].equals("False")) && (authorizedCheck[1].equals("True")))
			{
				proAppDialog(true);
			}
			else if ((authorizedCheck[0].equals("False")) && (authorizedCheck[1].equals("False")) && (authorizedCheck[2].equals("True")))
			{
				proAppDialog(false);
			}
		}
        return viewer;
    }


	/**
	 * Asks for confirmation, then deletes the swing's files and database row and finishes with
	 * result 1. The dialog is not cancelable, so only Yes or No closes it.
	 */
	private void discardLesson()
	{
		Dialog delete_me = new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.are_you_sure_title))
			.setMessage(R.string.ays_discard)
			.setCancelable(false)
			.setPositiveButton(R.string.yes,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// modelChecker minus its last three characters is currentSwingID plus ".", so each
				// file below is the swing ID with another extension. Example: "s1.mp4" gives
				// "s1.jpg", "s1.etc", "s1.pcm" and so on.
				String modelChecker = ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4";
				File file6 = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker.substring(0, modelChecker.length() - 3)
						+ "jpg");
				// File.delete returns false for a missing file, and the result is ignored, so
				// absent files don't stop the discard.
				file6.delete();
				File file5 = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker.substring(0, modelChecker.length() - 3)
						+ "etc");
				file5.delete();
				File file4 = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker.substring(0, modelChecker.length() - 3)
						+ "pcm");
				file4.delete();
				File file3 = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker.substring(0, modelChecker.length() - 3)
						+ "mp4");
				file3.delete();
				File file2 = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker.substring(0, modelChecker.length() - 3)
						+ "3gp");
				file2.delete();
				File file = new File(myDirectory
						+ "/v1golf/Android/data/"
						+ getActivity().getPackageName() + "/files/"
						+ modelChecker);
				file.delete();
				// The swing's database row is removed by swing ID after its files.
				getActivity().getContentResolver().delete(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/delete_swing_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID), null, null);


                getActivity().setResult(1);
                getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		})
		.create();
		
		// Errors from show are swallowed, leaving the lesson untouched.
		try{
	        delete_me.show();
	    }catch (Exception e){}


	}

	/**
	 * Runs the same steps as Send without starting UploadVideo, so the lesson stays local with
	 * only its inbox row written. Unlike Send, the inbox lookup runs without first checking the
	 * swing or academy ID.
	 */
	private void saveToOutbox()
	{
		// Same bitmask as Send: youtube 1, facebook 2, twitter 4.
		int social = 0;


		if (youtube.isChecked() == true)
		{
			social += 1;
		}
		if (facebook.isChecked() == true)
		{
			social += 2;
		}
		if (twitter.isChecked() == true)
		{
			social += 4;
		}

		// Create the WVX playlist
		String wvxOutput = "<ASX VERSION=\"3.0\">\n";
		wvxOutput = wvxOutput + "<BASE HREF=\"http://www.golfstore.example/SwingStore/\"/>\n";
		wvxOutput = wvxOutput + "<TITLE>" + descBox.getText() + "</TITLE>\n";
		((ReviewLessonActivity) getActivity()).handleCheckbox();
		ArrayList<SearchResults> listTitles = ((ReviewLessonActivity) getActivity()).getWrapup();
		// The playlist is written only for two or more clips, as in Send.
		if ((listTitles != null) && (listTitles.size() > 1))
		{
			for (int ii=0; ii < listTitles.size(); ++ii)
			{
				wvxOutput = wvxOutput + "<ENTRY>\n";
				wvxOutput = wvxOutput + "<TITLE>" + listTitles.get(ii).getName() + "</TITLE>\n";
				// The swing's own clip maps to lesson.wmv, and other clips keep their URL.
				if (listTitles.get(ii).getURL().equals(((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4"))
				{
					wvxOutput = wvxOutput + "<REF HREF=\"lesson.wmv\"/>\n";
				}
				else
				{
					wvxOutput = wvxOutput + "<REF HREF=\"" + listTitles.get(ii).getURL() + "\"/>\n";
				}
				wvxOutput = wvxOutput + "</ENTRY>\n";
			}
			wvxOutput = wvxOutput + "</ASX>\n";

			String wvxPath = myDirectory
					+ "/v1golf/Android/data/"
					+ getActivity().getPackageName() + "/files/"
					+ ((ReviewLessonActivity) getActivity()).currentSwingID
					+ ".wvx";

			// Write errors are printed and ignored, and the save continues.
			try
			{
				File outputFile = new File(wvxPath);
				BufferedWriter writer = new BufferedWriter(
						new FileWriter(outputFile));

				writer.write(wvxOutput);
				writer.close();
			}
			catch (FileNotFoundException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
			Log.d("V1",wvxOutput);
		}


		Log.d("V1","swing id="+((ReviewLessonActivity) getActivity()).currentSwingID);
		Log.d("V1","description="+descBox.getText());
		Log.d("V1","instructor="+Login_String2);
		Log.d("V1","sportID="+getString(R.string.sportID));

		// Update the caption
		ContentValues args2 = new ContentValues();
		args2.put("Description", descBox.getText().toString());
		// The caption is stored first, even if the student lookup then fails.
		getActivity().getContentResolver().update(
				Uri.parse("content://" +getActivity().getPackageName()+ ".library.db/update_swing_misc/" + ((ReviewLessonActivity) getActivity()).currentSwingID),
				args2, null, null);

		// Look up the student for this swing
		Cursor myCursor3 = new CursorLoader(getActivity(),
				Uri.parse("content://" +getActivity().getPackageName()+ ".library.db/fetch_student_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID),
				null, null, null, null).loadInBackground();

		// On a null or empty student cursor no inbox row is written and the activity stays open.
		if (myCursor3 != null)
		{
			if (myCursor3.getCount()>0)
			{
				Log.d("V1","academyID="+myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
				Log.d("V1","student name="+myCursor3.getString(myCursor3.getColumnIndexOrThrow("FirstName"))+" "+myCursor3.getString(myCursor3.getColumnIndexOrThrow("LastName")));
				Log.d("V1","student email="+myCursor3.getString(myCursor3.getColumnIndexOrThrow("Email")));
				Log.d("V1", "student id="+myCursor3.getString(myCursor3.getColumnIndexOrThrow("_id")));

				long theTime = new Date().getTime();

				// Update the existing Inbox entry or create a new one
				Cursor checkerCursor  = new CursorLoader(getActivity(),
						Uri.parse("content://" + getActivity().getPackageName() + ".library.db/fetch_inbox_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID.substring(0, ((ReviewLessonActivity) getActivity()).currentSwingID.length() -7 ) + "/" + myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID"))),null,null,null,null)
						.loadInBackground();

				// The lookup key is the swing ID minus its last seven characters plus the academy
				// ID, so the ID needs at least seven characters. A matching row is updated in
				// place; otherwise a full row is inserted.
				if ((checkerCursor != null) && (checkerCursor.getCount() > 0))
				{
					ContentValues args3 = new ContentValues();
					args3.put("Path",   ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4");
					args3.put("LessonFlag", 1);
					args3.put("SwingID", ((ReviewLessonActivity) getActivity()).currentSwingID.toString());
					getActivity().getContentResolver().update(Uri.parse(
									"content://" + getActivity().getPackageName() + ".library.db/update_inbox_swingid/" + ((ReviewLessonActivity) getActivity()).currentSwingID.substring(0, ((ReviewLessonActivity) getActivity()).currentSwingID.length() -7)),
							args3, null, null);
					checkerCursor.close();
				}
				else
				{
					ContentValues initialValues2 = new ContentValues();
					initialValues2.put("InstructorID", Login_String2);
					initialValues2.put("LessonFlag", 1);
					initialValues2.put("Path", ((ReviewLessonActivity) getActivity()).currentSwingID + ".mp4");
					initialValues2.put("SwingID", ((ReviewLessonActivity) getActivity()).currentSwingID);
					initialValues2.put("AcademyID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("AcademyID")));
					initialValues2.put("StudentID", myCursor3.getString(myCursor3.getColumnIndexOrThrow("_id")));
					initialValues2.put("Description", descBox.getText().toString());
					// Timestamps are whole seconds, truncated from milliseconds.
					initialValues2.put("DateUpload", TimeUnit.SECONDS.convert(theTime, TimeUnit.MILLISECONDS));
					initialValues2.put("DateAccept", TimeUnit.SECONDS.convert(theTime, TimeUnit.MILLISECONDS));
					initialValues2.put("SportID", getString(R.string.sportID));
					initialValues2.put("Thumb", myCursor3.getString(myCursor3.getColumnIndexOrThrow("Thumb")));
					initialValues2.put("InstructorName", app_preferences.getString("FullName", ""));
					initialValues2.put("Social", social);
					// SMSFlag is forced true when the social row is hidden and the student has
					// SMS; otherwise it follows the sms toggle.
					if ((isSMSvisible == false) && (app_preferences.getBoolean("currentStudent_SMS", false) == true))
					{
						initialValues2.put("SMSFlag", true);
					}
					else
					{
						initialValues2.put("SMSFlag", sms.isChecked());
					}
					initialValues2.put("DistanceFlag", false);
					getActivity().getContentResolver().insert(Uri.parse("content://" + getActivity().getPackageName() + ".library.db/create_inbox"), initialValues2);
					if (checkerCursor != null)
					{
						checkerCursor.close();
					}
				}

				// Result 0, the same as after Send.
				getActivity().setResult(0);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
			else
			{
				Log.d("V1","cant find swing");
			}
			myCursor3.close();
		}
	}
   
    @Override
    public void onPause(){
        super.onPause();
        System.gc();
   	}
	
    @Override
    public void onResume(){
    	super.onResume();
		// descBox is null until the view is first built. On resume the caption is replaced by the
		// text in the host activity's other description box, when that box exists.
		if (descBox != null) {
			Log.d("V1", "this desc box = " + descBox.getText());
			EditText otherDescBox = ((ReviewLessonActivity) getActivity()).getOtherDesc();
			if (otherDescBox != null) {
				Log.d("V1", "other desc box = " + otherDescBox.getText());
				descBox.setText(otherDescBox.getText());
			}
		}
    }

}
