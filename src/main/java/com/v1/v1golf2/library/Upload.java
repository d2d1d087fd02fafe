/*
 * Lets the user send one stored swing video to an academy, an instructor or a student, and hands
 * off to UploadVideo through the shared intent z, which gathers its extras along the way. onCreate
 * checks the wifi-only setting and the network, loads the swing row from the local content
 * provider and then picks a route: a pending academy from preferences, a reassign for swing type
 * 9, a student list in the pro app, a prompt offering the recent instructor, or the academy list.
 * Each academy choice goes through doMembershipCheck, which blocks on MembershipCheckTask and then
 * shows a subscription dialog or goes on to BuildInstructorCursor or straight to UploadVideo. The
 * list tasks fill a MatrixCursor and a matching string list, so the position of a tapped dialog
 * item is also a cursor row. Membership values (single, swings), the alert dialog and z are
 * activity fields shared by the tasks and listeners.
 */
package com.v1.v1golf2.library;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.CursorLoader;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Most fields are written in onCreate or by a background task and then read later by dialog
 * listeners, so they must be set before the dialog that uses them is shown.
 */
public class Upload extends BaseActivity {
	
	private V1GolfLib application;
	
	Button choose, back, upload, voice_memo;
	
	String SwingPath;
	/**
	 * Read first from saved instance state, then from the launching intent's extras.
	 */
	String SwingID = null;
	EditText descText;	
	/**
	 * Academy ID used in the swing lookup URI; filled in with a default when neither the saved
	 * state nor the intent supplies one.
	 */
	String Academy = null;	
	Integer ViewFeeder = null;
	SharedPreferences app_preferences = null;
	SharedPreferences.Editor editor;
	/**
	 * The "0" default read from preferences stands for no signed-in account; Login_String2 is the
	 * account ID sent to the membership, academy and instructor requests for most academies.
	 */
	String Login_String = "";
	String Login_String2 = "";
	/**
	 * Set just before InstructorProfile is started and read again in onActivityResult to pick the
	 * account ID for Billing.
	 */
	String Login_AcademyID = "";
	
	/**
	 * Holds the most recent list dialog; onActivityResult and onKeyDown dismiss or cancel
	 * whichever one it points to.
	 */
	AlertDialog alert;		
	TextView tv2;
	
	RelativeLayout.LayoutParams myRel;
	
	/**
	 * Each MatrixCursor is rebuilt together with its string list below, so list index i and cursor
	 * row i describe the same entry and a click position can be passed to moveToPosition.
	 */
	MatrixCursor myStudents;
	MatrixCursor myInstructors;
	MatrixCursor myAcademies;
	
	List<String> myStudents_List = new LinkedList<String>();
    List<String> myInstructors_List = new LinkedList<String>();
    List<String> myAcademies_List = new LinkedList<String>();
    
    /**
     * z is the UploadVideo intent built in onCreate; listeners add Assign* or move* extras to it
     * before starting it.
     */
    Intent m,z;
    
	int width,height,SwingType,academiesCount,studentsCount;
	
	Dialog upload_assign;
	/**
	 * "-1" means no academy is waiting in preferences.
	 */
	String new_academyID = "-1";
	String new_academyName = "";
	
	String currentAcademyID;
	String currentAcademyName;
	String recent_InstructorID,recent_InstructorName;
	
	Integer selectedLabel;
	
	String hold;
	DisplayMetrics dm;
	String academyAssign,academyName;
	
	DialogInterface dialog_handle;
	
	/**
	 * Stays null until onCreate reads the intent extra.
	 */
	Boolean moveCommand;
	
	String myDirectory = "";
	String mp4_filename = "";
	
	/**
	 * Written by MembershipCheckTask on a worker thread and read in doMembershipCheck only after
	 * get() returns; neither is reset between checks, so a field the server leaves out keeps its
	 * previous value.
	 */
	float single = 0;
	int swings = 0;
		
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);    
        
        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = app_preferences.edit();	
		
	  // this will return the application object
		application = (V1GolfLib) getApplication();		
		FlurryAgent.onPageView();
     
        // When wifi-only is on, the upload needs wifi enabled and an active network of type wifi;
        // otherwise only the dialog below is shown and none of the rest of onCreate runs.
        boolean wifi_only = app_preferences.getBoolean("wifionly", false);
        WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE); 
        
        NetworkInfo activeNetwork = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Both buttons finish this activity; the settings button also opens ApplicationSettings
        // first.
        if (wifi_only == true && (wifi.isWifiEnabled() == false || activeNetwork == null || activeNetwork.getType() != ConnectivityManager.TYPE_WIFI)) {  
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        	builder.setTitle(getString(R.string.wifionly_title));  	   
        	builder.setMessage(getString(R.string.wifionly_message));        	       
        	builder.setCancelable(false);        	
        	builder.setPositiveButton(R.string.wifionly_settings, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {        		
        			Intent z = new Intent(Upload.this, ApplicationSettings.class);  	
        			startActivity(z);
        			finish(); 
        		}		                    
        	});        		      	      
        	builder.setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface dialog, int id) {
        			finish();  
				}		                    
			});  	      	        	  	        		 	  	  	  		  				
        	AlertDialog alert = builder.create();
	        try {
	        	// A dialog is shown only while the activity is not finishing, and any exception
	        	// from show() is just logged.
	        	if (!isFinishing()) {
	        		alert.show();
	        	}
	        } catch (Exception f) {
	        	f.printStackTrace();
	        }		        
		} else {
			
			// Either account being other than "0" allows routing further down.
			Login_String = app_preferences.getString("LoggedInUser", "0");   
			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");   
			
	        // The intent must carry extras, since getString is called on them here with no null
	        // check.
	        Bundle extras = getIntent().getExtras();
	        String fromAnalyzer = extras.getString("FromAnalyzer");
		    
		    if (fromAnalyzer != null && fromAnalyzer.equals("true")) {
		    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		    }
		    
			new_academyID = app_preferences.getString("new_academyid", "-1");
			new_academyName = app_preferences.getString("new_academyname", "");
			
			currentAcademyID = app_preferences.getString("AcademyID", "");
			currentAcademyName = app_preferences.getString("AcademyName", "");
			
			recent_InstructorID = app_preferences.getString("InstructorID", "");
			recent_InstructorName = app_preferences.getString("InstructorName", "");
	        
	        // The "CADI" value resets the stored academy preferences; the local currentAcademyID
	        // and new_academyID keep the values read above for the rest of this call.
	        if (currentAcademyID.equals("CADI") || new_academyID.equals("CADI")) {
	        	editor.putString("new_academyid", "-1");  
				editor.putString("new_academyname", ""); 
				editor.putString("AcademyID", "");  
		        editor.putString("AcademyName", ""); 
				editor.commit();  
	        }	       
	        
			// Saved instance state wins over the intent extra, so after recreation the activity
			// keeps the swing it was started with.
			SwingID = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("SwingID");			
			if (SwingID == null) SwingID = (extras != null) ? extras.getString("SwingID") : null;
			
			Academy = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("AcademyID");			
			if (Academy == null) Academy = (extras != null) ? extras.getString("AcademyID") : null;

			// getBoolean gives false when the key is missing, so moveCommand is null only when
			// there are no extras.
			if (moveCommand == null) moveCommand = (extras != null) ? extras.getBoolean("moveCommand") : null;
			
			// With no academy, the pro app falls back to its stored V1Pro_AcademyID and other
			// builds to the default academy string; "SKIP_ME" uses the same fallback but also
			// clears currentAcademyID, which leads the later routing to skip the recent-instructor
			// prompt.
			if (Academy == null) {
				if (Utils.isProApp(Upload.this)) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(Upload.this);
					Academy = app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy));						
				} else {
					Academy = getString(R.string.default_academy);	
				}				
			} else if (Academy.equals("SKIP_ME")) {
				if (Utils.isProApp(Upload.this)) {
					SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(Upload.this);
					Academy = app_preferences.getString("V1Pro_AcademyID", getString(R.string.default_academy));						
				} else {
					Academy = getString(R.string.default_academy);	
				}
				currentAcademyID = "";				
			}
			
			myDirectory = application.getStorageDirectory();
			
		    // Without an internet connection only the reconnect error dialog is shown.
		    if (hasActiveInternetConnection(this)) {	 
		    	
				Uri mUri = Uri.parse("content://"+getPackageName()+".library.db/fetch_swing_swingid/"+SwingID+"/"+Academy);				
		        
				// loadInBackground is called directly, so the query runs on the current thread
				// before routing continues.
				Cursor myCursor = new CursorLoader(this, mUri, null, null, null, null).loadInBackground();

				if (myCursor.getCount() > 0) {
					
			    	SwingPath = myCursor.getString(myCursor.getColumnIndexOrThrow("Path"));	
			    	// Swaps the last three characters of the stored path for "mp4", for example
			    	// "swing42.3gp" becomes "swing42.mp4".
			    	mp4_filename = SwingPath.substring(0,SwingPath.length()-3) + "mp4";
			    	
					SwingType = myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType"));
			    	
			    	z = new Intent(this, UploadVideo.class);
			    	z.putExtra("Path", SwingPath);  
			    	z.putExtra("SwingID", SwingID);
			    	z.putExtra("Description",myCursor.getString(myCursor.getColumnIndexOrThrow("Description")));
			    	z.putExtra("Thumb",myCursor.getString(myCursor.getColumnIndexOrThrow("Thumb")));
				    	
				    if (fromAnalyzer != null && fromAnalyzer.equals("true")) {
				    	z.putExtra("FromAnalyzer", "true");
				    }		    		
				    
				    // The converted video is looked up under the storage directory at the same
				    // package-specific files path.
				    File mp4file = new File(myDirectory+"/v1golf/Android/data/"+getPackageName()+"/files/"+ mp4_filename);	
					
					// A missing mp4 is an error for every swing type except 9; the dialog finishes
					// the activity.
					if (!mp4file.exists() && myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")) != 9) {
						Dialog net_error = new AlertDialog.Builder(Upload.this) 
							.setTitle(getString(R.string.error))
							.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									finish();
								}
							})
							.setMessage(getString(R.string.Upload11)) 
							.create(); 
						try {
							if (!isFinishing()) {
								net_error.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
				        }	
										
					} else if ((!Login_String.equals("0") || !Login_String2.equals("0")) && 
							(myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")) == 7 || 
							myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")) == 2 || 
							(myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")) == 9 && myCursor.getString(myCursor.getColumnIndexOrThrow("StatusID")).equals("0")))) {
							
						// This branch runs only when some account is signed in and the swing type
						// is 7 or 2, or 9 with StatusID "0"; other swings get no dialog at all. A
						// pending academy from preferences comes first and is used once, since its
						// key is set back to "-1" at once.
						if (!new_academyID.equals("-1")) {
							editor.putString("new_academyid", "-1");  
							editor.commit();  
							
							academyAssign = new_academyID;
							academyName = new_academyName;
	        			
							// Moving to another academy deletes all stored model drills and resets
							// SplashVersion to "0".
							if (!currentAcademyID.equals(academyAssign)) {
				        	  	getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_all_modeldrill/"), null, null);
				        	  	editor.putString("SplashVersion", "0");
							}
	        			
							editor.commit();    						
				    		
							// An empty pending academy ID cannot be checked, so the user gets a
							// toast and the activity closes.
							if (academyAssign.equals("")) {
								Toast.makeText(getApplicationContext(), getString(R.string.Upload12), Toast.LENGTH_LONG).show();	
								finish();
							} else {
				    			try {
									doMembershipCheck(true, academyAssign, "0",academyName);
				    			} catch (Exception e2) {
									e2.printStackTrace();
								}
							}
						} else if (SwingType == 9) {							
							// Swing type 9 reuses the academy saved with the swing, and AssignFlag
							// "1" makes the instructor list run in reassign mode.
							academyAssign = myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID"));
							
							if (!currentAcademyID.equals(academyAssign)) {	        		
								editor.putString("SplashVersion", "0");
							}
		        			
							editor.commit();   
							
							try {
								doMembershipCheck(true, academyAssign, "1",academyName);
		        			
							} catch (Exception e2) {
								e2.printStackTrace();
							}          				
					    
							// If we're in the Pro app
						} else if (Utils.isProApp(getApplicationContext())) {
							
							try {
								new BuildMoveCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
							} catch (Exception e2) {
								e2.printStackTrace();
							}
									
						} else if (!currentAcademyID.equals("") && !currentAcademyID.equals(getString(R.string.default_academy)) && !currentAcademyID.equals("ALL")) {
								
							// With no recent instructor, the else branch below goes straight to
							// the instructor list for the current academy.
							if (!recent_InstructorID.equals("")) {
								
								String myMessage;
								String myLabel;
								
								// When the recent instructor was unassigned, the message leaves
								// out the name and no extra send-to-instructor button is added.
								if (recent_InstructorName.equals(getString(R.string.unassigned)) || recent_InstructorName.equals("Leave Unassigned")) {
									myMessage = getString(R.string.upload_last_instructor2) + "\n\n";
									myMessage += getString(R.string.upload_last_instructor_academy) + currentAcademyName;										
									myLabel = getString(R.string.upload);
								} else {
									// The title for the named-instructor case is the eighth entry
									// of the help_topics array.
									String[] mySelection = getResources().getStringArray(R.array.help_topics);
									myLabel = mySelection[7];
									myMessage = getString(R.string.upload_last_instructor) + "\n\n";
									myMessage += getString(R.string.upload_last_instructor_name) + recent_InstructorName + "\n";    				
									myMessage += getString(R.string.upload_last_instructor_academy) + currentAcademyName;
								}
								
								AlertDialog.Builder myBuilder = new AlertDialog.Builder(Upload.this);
								myBuilder.setTitle(myLabel);
								
								if (!recent_InstructorName.equals(getString(R.string.unassigned)) && !recent_InstructorName.equals("Leave Unassigned")) {
									
									View myButtons = getLayoutInflater().inflate(R.layout.button_layout, null);
									myBuilder.setView(myButtons);
									
									Button myButton1 = (Button) myButtons.findViewById(R.id.button1);
									myButton1.setText(R.string.select_academy);
									myButton1.setText(R.string.upload_toinstructor);
									myButton1.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											
											// Sends to the recent instructor; whereToGo is false,
											// so after the membership check z is started directly
											// with these extras.
											z.putExtra("AssignInstructor", recent_InstructorID); 
							    			z.putExtra("AssignAcademy",currentAcademyID); 
							    			z.putExtra("AssignName",currentAcademyName); 
							    			z.putExtra("AssignInstructorName",recent_InstructorName);  
							    			
							    			try {
												doMembershipCheck(false,currentAcademyID,"1",currentAcademyName);
											} catch (Exception e) {				
												e.printStackTrace();
											}
											
											// Do all the other work over there
										}
									});
									
								}
								
					     		// Sends to the locker with instructor "-1" and no membership
					     		// check.
					     		myBuilder.setPositiveButton(R.string.upload_tolocker, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										
										z.putExtra("AssignInstructor", "-1"); 
						    			z.putExtra("AssignAcademy",currentAcademyID); 
						    			z.putExtra("AssignName",currentAcademyName); 
						    			z.putExtra("AssignInstructorName",getString(R.string.unassigned));  
						    			
						    			startActivity(z);
										finish();										
									}	        		        		
								});
					     		
					     		// Opens the full instructor list for the current academy in
					     		// new-upload mode (AssignFlag "0").
					     		myBuilder.setNeutralButton(R.string.upload_chooseinstructor, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										
						    			try {
											doMembershipCheck(true,currentAcademyID,"0",currentAcademyName);
										} catch (Exception e) {				
											e.printStackTrace();
										}
									}	        		        		
								});
				    			
					     		// Lets the user pick another academy from the list built by
					     		// BuildAcademyCursor.
					     		myBuilder.setNegativeButton(R.string.select_academy, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										
										try {
											new BuildAcademyCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
										} catch (Exception e) {
											e.printStackTrace();
										}
									}	        		        		
								});
						         
								// Dismissing the prompt by back or outside touch closes the
								// activity.
								myBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {      	
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
					            
								myBuilder.setMessage(myMessage);
								// Kept in a field so onDestroy can dismiss it if it is still
								// showing.
								upload_assign = myBuilder.create(); 	
								
								try {
									upload_assign.show();
								} catch (Exception e) {
									// do nothing
								}
								
							} else {				
								
								try {
									doMembershipCheck(true,currentAcademyID,"0",currentAcademyName);
								} catch (Exception e) {				
									e.printStackTrace();
								}
							}
						} else {
			    			try {
								new BuildAcademyCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
			    			} catch (Exception e2) {
								e2.printStackTrace();
							}	
						}	        		        			
					}	
				} 
				// Closed once every branch has read the columns it needs; listeners that run later
				// only use z and the fields.
				myCursor.close();
		    } else {
				// Without a connection the user can only confirm and close.
				Dialog net_error = new AlertDialog.Builder(this) 
					.setTitle(getString(R.string.error))
					.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							finish();
						}
					})
					.setMessage(getString(R.string.network_reconnect))
					.create(); 
				try {
		        	if (!isFinishing()) {
		        		net_error.show();              		
		        	}
				} catch (Exception e) {
					e.printStackTrace();
		        }	
		    }		        	
		}
    }

	@Override
	protected void onDestroy() {
		// A dialog still showing when the activity is destroyed is dismissed here.
		if (upload_assign != null && upload_assign.isShowing()) {
			upload_assign.dismiss();
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The analytics session is opened in onStart and ended in onStop, so each visible period
		// counts as one session.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}

	@Override
	public void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}  
	
	/**
	 * whereToGo true leads on to the instructor list for AcademyID, and false starts z at once;
	 * AssignFlag is handed to BuildInstructorCursor as its second parameter.
	 */
	public void doMembershipCheck(Boolean whereToGo, String AcademyID, String AssignFlag, String AcademyName) {
		try {
			MembershipCheckTask myTask = new MembershipCheckTask();
			// get() blocks the calling thread until the server reply is parsed; see
			// MembershipCheckTask for the meaning of each code.
			int membershipCheck = myTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AcademyID,Login_String2).get();
			
			// Codes 0, 3 and 4 let the upload go ahead; every other code needs a subscription
			// decision from the user.
			if (membershipCheck != 0 && membershipCheck != 3 && membershipCheck != 4) {
    			
    			AlertDialog.Builder builder = new AlertDialog.Builder(Upload.this);  
    			builder.setTitle(getString(R.string.subscription_title));        	 
    			builder.setCancelable(false); 
    			
    			// Code 7 (single fee, not yet a customer) opens Membership with WTD 0 and shows no
    			// dialog.
    			if (membershipCheck == 7) {
    				Intent i = new Intent(Upload.this,Membership.class);
    				i.putExtra("WTD", 0);
    				i.putExtra("AcademyID", AcademyID);
    				i.putExtra("AccountID", Login_String2);
    				startActivity(i);
    				finish();
    			} else {
    				// Codes 1 and 5 fetch the server instructor list ("True"); codes 2 and 6 pass
    				// "False", so the list holds only the unassigned row in new-upload mode, or is
    				// empty in reassign mode, in which case the activity closes with a toast.
    				if (membershipCheck == 1 || membershipCheck == 5) {
    					builder.setPositiveButton(R.string.subscription_send, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							
    							if (whereToGo) {				
    								try {							
    									new BuildInstructorCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AcademyID, AssignFlag, AcademyName, "True");								
    								} catch (Exception e2) {
    									e2.printStackTrace();
    								}
    							} else {
    								startActivity(z);
    								finish();								
    							}
    						}	        		        		
    					});
    				} else {
    					builder.setPositiveButton(R.string.subscription_send, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							
    							if (whereToGo) {
    								
    								try {									
    									new BuildInstructorCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AcademyID, AssignFlag, AcademyName, "False");									
    								} catch (Exception e2) {
    									e2.printStackTrace();
    								}
    							} else {
    								startActivity(z);
    								finish();								
    							}
    						}	        		        		
    					});
    				}
    				
    				// The visit button opens Membership with WTD 1 for codes 1 and 2 and with WTD
    				// 2 for codes 5 and 6.
    				if (membershipCheck == 1 || membershipCheck == 2) {
    					builder.setNeutralButton(R.string.subscription_visit, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							Intent i = new Intent(Upload.this,Membership.class);
    							i.putExtra("WTD", 1);
    							i.putExtra("AcademyID", AcademyID);
    							i.putExtra("AccountID", Login_String2);
    							startActivity(i);
    							finish();
    						}	        		        		
    					});
    				} else {
    					builder.setNeutralButton(R.string.subscription_visit, new DialogInterface.OnClickListener() {
    						public void onClick(DialogInterface dialog, int id) {
    							Intent i = new Intent(Upload.this,Membership.class);
    							i.putExtra("WTD", 2);
    							i.putExtra("AcademyID", AcademyID);
    							i.putExtra("AccountID", Login_String2);
    							startActivity(i);
    							finish();
    						}	        		        		
    					});
    				}
    				
    				builder.setNegativeButton(R.string.subscription_cancel, new DialogInterface.OnClickListener() {
    					public void onClick(DialogInterface dialog, int id) {
    						dialog.cancel();
    						finish();
    					}	        		        		
    				});
    				
    				// single is shown in the device's currency format, for example 4.99 becomes
    				// "$4.99" in a US locale.
    				NumberFormat formatter = NumberFormat.getCurrencyInstance();
    				final String moneyString = formatter.format(single);
    				
    				// Each code that reaches here (1, 2, 5 or 6) gets its own message.
    				if (membershipCheck == 1) {
    					builder.setMessage(getString(R.string.membership_nosub_fee) + moneyString + getString(R.string.membership_nosub_fee2));
    				} else if (membershipCheck == 2) {
    					builder.setMessage(getString(R.string.membership_nosub_signup));
    				} else if (membershipCheck == 5) {
    					builder.setMessage(getString(R.string.membership_sub_noswings_fee) + moneyString + getString(R.string.membership_sub_noswings_fee2));
    				} else if (membershipCheck == 6) {
    					builder.setMessage(getString(R.string.membership_sub_noswings_update));
    				}
    				
    				AlertDialog alert = builder.create();			
    		        try {
    		        	if (!isFinishing()) {
    		        		alert.show();
    		        	}
    		        } catch (Exception e) {
    		        	e.printStackTrace();
    		        }       	 
    			}
    		} else {
    			// Codes 3 and 4 show the remaining swing count from the server before going on.
    			if (membershipCheck == 3) {
    				Toast.makeText(getApplicationContext(), swings + getString(R.string.membership_sub_trialswings), Toast.LENGTH_LONG).show();
    			} else if (membershipCheck == 4) {
    				Toast.makeText(getApplicationContext(), swings + getString(R.string.membership_sub_swings), Toast.LENGTH_LONG).show();
    			}
    			
    			if (whereToGo) {
    				
    				try {							
    					new BuildInstructorCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, AcademyID, AssignFlag, AcademyName, "True");
    				} catch (Exception e2) {
    					e2.printStackTrace();
    				}
    			} else {
    				startActivity(z);
    				finish();								
    			}
    		}
			
		} catch (Exception e1) {
			// Any failure, including one thrown by the membership task through get(), is only
			// logged, and no dialog or activity follows.
			e1.printStackTrace();
		}		
	}
	 
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) { 
		
		// Request 0 comes back from InstructorProfile: a result above 1 goes on with the upload, 0
		// opens Billing as request 1, and 1 or a negative result leaves the instructor list as it
		// is.
		if (requestCode == 0) {
			Log.d("V1","profile result="+resultCode);
			
			if (resultCode > 1) {
				alert.dismiss();
				startActivity(z);
				finish();
			} else if (resultCode == 0) {
				Intent h = new Intent(Upload.this,Billing.class);
				
				// The account ID follows the same rule as the instructor request: the V1GA academy
				// uses Login_String, all others Login_String2.
				if (Login_AcademyID.equals("V1GA")) {  
					h.putExtra("AccountID", Login_String);
				} else {  
					h.putExtra("AccountID", Login_String2);  
				}
				
				h.putExtra("AcademyID", Login_AcademyID);
				startActivityForResult(h, 1);					
			}
			
		} else if (requestCode == 1) {
			// After Billing, result 1 starts the upload; with any result the list dialog is
			// dismissed and the activity closes.
			if (resultCode == 1) {
				startActivity(z);
			}
			alert.dismiss();
			finish();	
		}		
	}	
	
	@Override	
	public boolean onKeyDown( int keyCode, KeyEvent event )
	{
		// Keys other than back are not handled; back closes the activity and cancels any list
		// dialog that is showing.
		if ( keyCode != KeyEvent.KEYCODE_BACK ) return false;
		
		finish();
		
		if (alert != null) {
			if(alert.isShowing()==true)
				alert.cancel();			
		}
		
		return false;
	}	
	
    /**
     * Builds fast-scroll sections from the first letter of each item, upper-cased.
     */
    class MyListAdaptor extends ArrayAdapter<String> implements
		SectionIndexer {
    	HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
    	String[] sections;

    	public MyListAdaptor(Context context,LinkedList<String> items) {
    		super(context, R.layout.list_item, items);
    		int size = items.size();
    		for (int x = 0; x < size; x++) {
    			String str = items.get(x);

    			// Every item must be non-empty, since substring(0, 1) throws on "".
    			String ch = str.substring(0, 1);
    			ch = ch.toUpperCase();

    			// A later item with the same letter overwrites an earlier one, so a letter maps to
    			// its last position, for example ["Adam", "Alice", "Bob"] gives A to 1 and B to 2.
    			alphaIndexer.put(ch, x);
    		}

    		Set<String> sectionLetters = alphaIndexer.keySet();
    		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
    		Collections.sort(sectionList);
    		sections = new String[sectionList.size()];
    		sectionList.toArray(sections);
    	}

    	/**
    	 * Looks up the section letter at index section in sorted order and returns the position
    	 * stored for it.
    	 */
    	@Override
    	public int getPositionForSection(int section) {
    		return alphaIndexer.get(sections[section]);
    	}

    	@Override
    	public int getSectionForPosition(int position) {
    		// Every position is reported as section 0.
    		return 0;
    	}

    	@Override
    	public Object[] getSections() {
    		return sections;
    	}
    }
    
    
    /**
     * Parameters are academy ID, AssignFlag ("1" means reassign), academy name and "True"/"False"
     * for whether to fetch instructors from the server; they are returned unchanged so
     * onPostExecute can route on them.
     */
    public class BuildInstructorCursor extends AsyncTask<String, String, String[]> {
        
    	/**
    	 * Filled from the third field of server lines for academies other than V1GA and ALL, and
    	 * used as the title when no academy name was passed in.
    	 */
    	String tempAcademyName;    	
	    ProgressDialog instdialog;
	     
	    protected void onPreExecute()
	    {		    	
	    	instdialog = new ProgressDialog(Upload.this);
	    	instdialog.setMessage(getString(R.string.Upload3));
	    	instdialog.setCanceledOnTouchOutside(false);	    		        	
	    	// Cancelling the progress dialog cancels the task and closes the activity.
	    	instdialog.setOnCancelListener(new DialogInterface.OnCancelListener() {      	
	    		public void onCancel(DialogInterface arg0) {							
	    			Toast.makeText(getApplicationContext(), getString(R.string.load_cancel), Toast.LENGTH_SHORT).show();	
	    			instdialog.dismiss();
	    			removeDialog(0);
	    			cancel(true);  
	    			finish();
	    		}      
	    	});
	    	
	    	try {
	    		instdialog.show();
	    	} catch (Exception e) {
	    		// do nothing
	    	}
		}
		    

		@Override
		protected String[] doInBackground(String... params) {
			
			int rowCount = 0;			
			String[] CURSOR_COLUMNS2 = new String[] { "_id", "InstructorID","InstructorName" };
		    
		    // The cursor and list are rebuilt from empty on each run to keep their positions
		    // matched.
		    myInstructors = new MatrixCursor(CURSOR_COLUMNS2); 
			myInstructors_List.clear();	
			
			Object[] rowObject;			
			
        	if (!params[1].equals("1")) { // only show Unassign for new uploads, not reassign
        		// The unassigned row has InstructorID "-1", which later keeps V1GA and ALL picks
        		// from opening the instructor profile.
        		rowObject = new Object[] { -1, "-1", getString(R.string.unassigned)};           
				myInstructors.addRow(rowObject);				
				myInstructors_List.add(getString(R.string.unassigned));
        	}			
			
        	if (params[3].equals("True")) {			
        		try {			
				    URL url2;
				    // V1GA is requested with Login_String; other academies are requested with
				    // Login_String2 and the app's sport ID.
				    if (params[0].equals("V1GA")) {
				    	url2 = new URL("https://secure.lessonhub.example/android/academies_pros_new.asp?AccountID=" + Login_String + "&AcademyID=" + params[0]);        		 			    	    	
				    } else {
						url2 = new URL("https://secure.lessonhub.example/android/academies_pros_new.asp?SportID=" + getString(R.string.sportID) + "&AccountID=" + Login_String2 + "&AcademyID=" + params[0]);
				    }        		 		
				    
				    Log.d("V1",url2.toString());

					URLConnection ucon2 = url2.openConnection();	
					// Connect timeout is 3 seconds and read timeout 15 seconds; either failure is
					// caught below.
					ucon2.setConnectTimeout(3000);
					ucon2.setReadTimeout(15000);
					InputStream is2 = ucon2.getInputStream();
					try {
						
					BufferedInputStream bis2 = new BufferedInputStream(is2);
					BufferedReader br2 = new BufferedReader(new InputStreamReader(bis2,"UTF-8"),8192); 

					String strLine2;						
					while ((strLine2 = br2.readLine()) != null) {
						// Each line is split on "=" into ID, name and a third field, for example
						// "42=Jane+Doe=50".
						String[] splitArray2 = strLine2.split("=");
						    		
						// For V1GA and ALL the third field is shown as a price, for example "Jane
						// Doe - $50"; for others it is taken as the academy name, and the cursor
						// keeps the name with "+" turned into spaces while the list keeps it as
						// sent.
						if (params[0].equals("V1GA") || params[0].equals("ALL") ) {  
							rowObject = new Object[] { rowCount, splitArray2[0],splitArray2[1] + " - $" + splitArray2[2]}; 
						} else {
							tempAcademyName = splitArray2[2];
							rowObject = new Object[] { rowCount, splitArray2[0],splitArray2[1].replace("+", " ")}; 
						}    		
	
						rowCount++;
		                // A line with fewer than three fields throws, which stops reading; the
		                // rows added so far stay and the catch below shows a toast.
		                myInstructors_List.add(splitArray2[1]);
						myInstructors.addRow(rowObject);
					}
						
					br2.close();
					bis2.close();	    			
					} finally {
						is2.close();
					}
					
				} catch (SocketTimeoutException e) {			    	  
					// doInBackground runs off the main thread, so toasts are posted with
					// runOnUiThread.
					runOnUiThread(new Runnable() {   
				    	public void run() {
				    		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
				    	}  
				    });
				} catch (Exception e) {
					runOnUiThread(new Runnable() {   
				    	public void run() {
				    		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
				    	}  
				    });
				}   
        	}
				
			return params;
		}     	

		protected void onPostExecute(String[] result)  { 
			if (instdialog != null && instdialog.isShowing()) {			
				try {
					instdialog.dismiss();
				} catch (Exception e) {
					// do nothing
				}										
			}        		

			AlertDialog.Builder builder2 = new AlertDialog.Builder(Upload.this);
			
			String four_letter;
			
			// Title name: a fixed label for ALL, tempAcademyName when no name was passed,
			// otherwise the passed name.
			if (result[0].equals("ALL")) {
				four_letter = "V1 Sports Academy";
			} else if (result[2] == null) {
				four_letter = tempAcademyName;
			} else {
				four_letter = result[2];
			}
			
			builder2.setTitle(getString(R.string.Upload4a) + " " + four_letter + " " + getString(R.string.Upload4b));  
			
	    	// Type 9 swings keep their academy, so no switch-academy button is offered.
	    	if (SwingType != 9) {
	    		builder2.setPositiveButton(getString(R.string.select_academy), new DialogInterface.OnClickListener() {
	    			public void onClick(DialogInterface dialog, int id) {
	    				dialog.cancel();
	    				try {
							new BuildAcademyCursor().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new URL[]{});
						} catch (Exception e) {
							// do nothing
						}
	            	}        		        	
	    		});
	    	}
    		
    		builder2.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    		    	finish();
            	}        		        	
    		});

			    
			builder2.setCancelable(false);
			builder2.setItems(myInstructors_List.toArray(new CharSequence[myInstructors_List.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
        		 	// In reassign mode the pick is sent at once by AssignVideo with swing,
        		 	// instructor, account, academy and instructor name, and the activity closes
        		 	// without waiting for the reply.
        		 	if (result[1].equals("1")) {
		            	dialog.dismiss();        		            		
		            	myInstructors.moveToPosition(item);    						          						            		
		            	            		
						try {
							
							AssignVideo assignVideo = new AssignVideo();
							
							if (result[0].equals("V1GA")) {
								assignVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SwingID, myInstructors.getString(1),Login_String,"V1GA",myInstructors.getString(2));  										
							} else {
								assignVideo.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, SwingID, myInstructors.getString(1),Login_String,result[0],myInstructors.getString(2));  										
							}      
							
						} catch (Exception e) {
							e.printStackTrace();
						}                  
		            	 
		            	finish();
        		 	} else {
	            		myInstructors.moveToPosition(item);
	
	            		// An empty academy ID, instructor ID or instructor name closes the
	            		// activity with a toast.
	            		if (result[0].equals("")) {
		            		dialog.dismiss();		            		
		            		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
		            		finish();	
	            		} else {
	            			
	            			if (myInstructors.getString(1).equals("")) {
	            				dialog.dismiss();		            		
			            		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
			            		finish();	
			            		
	            			} else if (myInstructors.getString(2).equals("")) { 
	            				dialog.dismiss();		            		
			            		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
			            		finish();	
			            		
	            			} else {
		            			if (z != null && result[0] != null && myInstructors.getString(1) != null && myInstructors.getString(2) != null) {
				            		
					    			z.putExtra("AssignInstructor", myInstructors.getString(1));  
					    			z.putExtra("AssignAcademy",result[0]);   
					    			z.putExtra("AssignName",result[2]);  
					    			z.putExtra("AssignInstructorName",myInstructors.getString(2));     					    			
					    			
					    			// The chosen academy is remembered as current unless it is the
					    			// default or ALL.
					    			if (!result[0].equals(getString(R.string.default_academy)) && !result[0].equals("ALL")) {
					    				editor.putString("AcademyID", result[0]);  
					    		        editor.putString("AcademyName", result[2]);  
					    			}
									editor.commit();
					    			
					        	  	// Picking a real instructor in V1GA or ALL opens
					        	  	// InstructorProfile for a result, and onActivityResult decides
					        	  	// whether to go on; every other pick starts the upload right
					        	  	// away.
					        	  	if ((result[0].equals("V1GA") || result[0].equals("ALL")) && !myInstructors.getString(1).equals("-1")) {
					        	  		Login_AcademyID = result[0];
					        	  		Intent h = new Intent(Upload.this,InstructorProfile.class);
					        	  		h.putExtra("InstructorID", myInstructors.getString(1));
					        	  		
					        	  		if (result[0].equals("V1GA")) {  
					        	  			h.putExtra("AccountID", Login_String);
					        	  		} else {  
					        	  			h.putExtra("AccountID", Login_String2);  
					        	  		}
					        	  		
					        	  		h.putExtra("AcademyID", Login_AcademyID);
					      						startActivityForResult(h,0);					        	  		
					        	  	} else {
						        	  	dialog.dismiss();    
						        	  	startActivity(z);
						    			finish();
					        	  	}						    			
			            		} else {
			            			dialog.dismiss();		            		
				            		Toast.makeText(getApplicationContext(), getString(R.string.Upload7), Toast.LENGTH_LONG).show();
				            		finish();		            								    		
			            		} 
							}
	            		}	            		
        		 	}	
            	}
	     	});     
	     
		    // The count includes the unassigned row, so it is zero only in reassign mode when no
		    // instructors were read, and then the activity closes.
		    if (myInstructors.getCount()!= 0) {		        	
        		alert = builder2.create();	
        		try {  				 				
			    	// Fast scroll needs API level 11 or later.
			    	if (Build.VERSION.SDK_INT >= 11) { 
			    		alert.getListView().setFastScrollEnabled(true);
			    		alert.getListView().setFastScrollAlwaysVisible(false);
			    	}
	        		
			    	if (!isFinishing()) {
	  			    	alert.show();	
	        		}
        		} catch (Exception e) {	
        			e.printStackTrace();
			    }
		    } else {
		    	finish();
		    	Toast.makeText(getApplicationContext(),  getString(R.string.Upload8), Toast.LENGTH_LONG).show();
		    }
	    }        
    }

    /**
     * Arguments are swing ID, instructor ID, account ID, academy ID and instructor name; V1GA and
     * other academies use different assign endpoints.
     */
    private class AssignVideo extends AsyncTask<String, Void, String[]> {			

		@Override			
		protected String[] doInBackground(final String... args) {

        	try {
        		URL myURL;
				
        		if (args[3].equals("V1GA")) {  						
					myURL = new URL("https://secure.lessonhub.example/_assign2.asp?SwingID="+args[0]+"&InstructorID="+args[1]+"&AccountID="+args[2]);
				} else {  						
					myURL = new URL("https://www.coachportal.example/_myassign2.asp?SwingID="+args[0]+"&InstructorID="+args[1]+"&AccountID="+args[2]+"&AcademyID="+args[3]);
				}		    

        		Log.d("V1",myURL.toString());
        		
                URLConnection ucon = myURL.openConnection();
        		// Opening the stream sends the request; the body is not read, and any exception
        		// makes the result null.
        		InputStream is = ucon.getInputStream();
        		is.close();   

        	} catch (SocketTimeoutException d) {				
    			d.printStackTrace();
    			return null;
    		  } catch (Exception e) {				
    			e.printStackTrace();
    			return null;
    		}


			return args;
		}

		@Override
        protected void onPostExecute(final String[] args) {
	
			super.onPostExecute(args);
			
			// Null reports a network error; otherwise the local swing row gets StatusID 1, which
			// keeps it out of the type 9 route that needs StatusID "0".
			if (args == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.network_reconnect), Toast.LENGTH_LONG).show();
			} else {
				ContentValues args2 = new ContentValues();
				args2.put("StatusID", 1);    
				getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_misc/"+args[0]), args2,null,null);  
				// The toast shows the academy ID and the instructor name.
				Toast.makeText(getApplicationContext(), getString(R.string.Upload5) + " " + args[3] + " " + getString(R.string.Upload6) + " " + args[4], Toast.LENGTH_LONG).show();
			}			
		}
    }
    
    /**
     * Builds the move targets: the user's own locker first, then every student from the local
     * provider.
     */
    public class BuildMoveCursor extends AsyncTask<URL, Integer, Long> {
		
		ProgressDialog instdialog2;		
	    
	    protected void onPreExecute()
	    {		    	
	    	instdialog2 = new ProgressDialog(Upload.this);
	    	instdialog2.setMessage(getString(R.string.Upload1));
	    	instdialog2.setCanceledOnTouchOutside(false);	    		        	
	    	instdialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {      	
	    		public void onCancel(DialogInterface arg0) {							
	    			Toast.makeText(getApplicationContext(), getString(R.string.load_cancel), Toast.LENGTH_SHORT).show();
	    			instdialog2.dismiss();
	    			removeDialog(0);
	    			cancel(true);  
	    			finish();
	    		}      
	    	});
	    	
	    	try {
	    		instdialog2.show();
	    	} catch (Exception e) {
	    		// do nothing
	    	}    		
		}

		@Override
		protected Long doInBackground(URL... urls) {
			
			String[] CURSOR_COLUMNS = new String[] { "_id", "StudentID","StudentName","StudentEmail" };
		   
			myStudents_List.clear();        	        	 
			myStudents = new MatrixCursor(CURSOR_COLUMNS);  
			
			// The locker row uses _id -3, the ISA account ID and the stored email; the -3 is how a
			// click is told apart from a student row.
			Object[] rowObject = new Object[] { -3, Login_String2,getString(R.string.my_locker),app_preferences.getString("emailAddress", "")};           
			
        	myStudents.addRow(rowObject);    
        	myStudents_List.add(getString(R.string.my_locker));

			try {				
				Cursor mSwingsCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_students/"), null, null, null, null); 				
		    	
		    	if (mSwingsCursor != null) {
		    		 for (int i = 0; i < mSwingsCursor.getCount(); i++) {				    		
					        rowObject = new Object[] {i,mSwingsCursor.getInt(mSwingsCursor.getColumnIndexOrThrow("AccountID_ISA")), 
					        		mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("FirstName"))+ " " + 
					        		mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("LastName")), 
					        		mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Email"))}; 
				
							myStudents.addRow(rowObject); 
							myStudents_List.add(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("FirstName")) + " " + mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("LastName")));
							mSwingsCursor.moveToNext();
					}
			    		
					mSwingsCursor.close();
		    	}				
			} catch (Exception e1) {
				
				// On failure a toast is shown and the rows added so far are still offered.
				e1.printStackTrace();
				
				runOnUiThread(new Runnable() {   
			    	public void run() {
				  		Toast.makeText(getApplicationContext(), getString(R.string.Upload14), Toast.LENGTH_LONG).show();
			    	}  
			    });					
			}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Long result) {

			// If the progress dialog is gone because it was cancelled, no list is shown.
			if (instdialog2 != null && instdialog2.isShowing()) {			
				try {
					instdialog2.dismiss();
				} catch (Exception e) {
					// do nothing
				}										
			} else {
				return;				
			}        		
			
			studentsCount = myStudents.getCount();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Upload.this);
			builder.setTitle(getString(R.string.choose_student_move));  
			
    		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    		   	 	finish();
            	}        		        	
    		});

            builder.setCancelable(false);
            
            builder.setItems(myStudents_List.toArray(new CharSequence[myStudents_List.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
            		// A pick adds moveCommand, the target email and a name (FullName from
            		// preferences for the locker) plus the current academy to z, then starts the
            		// upload.
            		myStudents.moveToPosition(item);
            		
					z.putExtra("moveCommand", true); 							
					z.putExtra("moveEmail",myStudents.getString(3));  

					if (myStudents.getInt(0) == -3) {				
						z.putExtra("moveName",app_preferences.getString("FullName", ""));   
					} else {
						z.putExtra("moveName",myStudents.getString(2));  
					}
					
	    			z.putExtra("AssignAcademy",currentAcademyID); 
	    			z.putExtra("AssignName",currentAcademyName); 									
                	
                	dialog.dismiss();
                	startActivity(z);
                	
    				finish();
            	}
            });

            alert = builder.create();
            try {
            	if (android.os.Build.VERSION.SDK_INT >= 11) {
            		alert.getListView().setFastScrollEnabled(true);
            		alert.getListView().setFastScrollAlwaysVisible(false);
            	}
            	
            	if (!isFinishing()) {
            		alert.show();        
    		    }			    	        	
            } catch (Exception e) {
            	// do nothing
            } 
		}			
    }    
    
    /**
     * Builds the academy choices: an add-academy row, fixed academies for each signed-in account,
     * then the academies returned by the server.
     */
    public class BuildAcademyCursor extends AsyncTask<URL, Integer, Long> {
		
		ProgressDialog instdialog2;		    	    	    	    
	    
	    protected void onPreExecute()
	    {		    	
	    	instdialog2 = new ProgressDialog(Upload.this);
	    	instdialog2.setMessage(getString(R.string.Upload1));
	    	instdialog2.setCanceledOnTouchOutside(false);	    		        	
	    	instdialog2.setOnCancelListener(new DialogInterface.OnCancelListener() {      	
	    		public void onCancel(DialogInterface arg0) {							
	    			Toast.makeText(getApplicationContext(), getString(R.string.load_cancel), Toast.LENGTH_SHORT).show();
	    			instdialog2.dismiss();
	    			removeDialog(0);
	    			cancel(true);  
	    			finish();
	    		}      
	    	});
	    	
	    	try {
	    		instdialog2.show();
	    	} catch (Exception e) {
	    		// do nothing
	    	}    		
		}

		@Override
		protected Long doInBackground(URL... urls) {
						
			int rowCount = 0;
			
			String[] CURSOR_COLUMNS = new String[] { "_id", "AcademyID","AcademyName"};
		   
			myAcademies_List.clear();        	        	 
			myAcademies = new MatrixCursor(CURSOR_COLUMNS);  
			
			// The "XXX" row opens academy search instead of an academy.
			Object[] rowObject = new Object[] { -3, "XXX","(" + getString(R.string.add_academy) +")"};           
        	
        	myAcademies.addRow(rowObject);      
        	myAcademies_List.add("(" + getString(R.string.add_academy) +")");
        	
        	// Outside com.v1.rightviewpro, V1GA is listed only for a signed-in Login_String and
        	// ALL only for Login_String2; that package lists only RVPA.
        	if (!getPackageName().equals("com.v1.rightviewpro")) { 
            	if (!Login_String.equals("0")) {
    	        	rowObject = new Object[] { -2, "V1GA", "V1 Golf Academy"}; 
    	        	myAcademies.addRow(rowObject); 
    	        	myAcademies_List.add("V1 Golf Academy");
            	} 
        		
            	if (!Login_String2.equals("0")) {
            		rowObject = new Object[] { -1, "ALL", "V1 Sports Academy"}; 
            		myAcademies.addRow(rowObject);      
                	myAcademies_List.add("V1 Sports Academy");
            	}  
        	} else {
        		if (!Login_String2.equals("0")) {
            		rowObject = new Object[] { -1, "RVPA", "RightViewPro Academy"}; 
            		myAcademies.addRow(rowObject);      
                	myAcademies_List.add("RightViewPro Academy");
            	} 	        		
        	}           	
        	
	        try {
	        	URL url;
	      		// The com.v1.v1sports package takes its sport ID from preferences, with the
	      		// resource value as default.
	      		if (getPackageName().equals("com.v1.v1sports")) {
	      			url = new URL("https://secure.lessonhub.example/android/academies.asp?SportID=" + app_preferences.getString("v1sports_SportID",getString(R.string.sportID)) + "&AccountID=" + Login_String2);
	      		} else {
	      			url = new URL("https://secure.lessonhub.example/android/academies.asp?SportID=" + getString(R.string.sportID) + "&AccountID=" + Login_String2);
	      		}	
						    		
        		Log.d("V1",url.toString());

        		URLConnection ucon = url.openConnection();	
				ucon.setConnectTimeout(3000);
				ucon.setReadTimeout(15000);
				InputStream is = ucon.getInputStream();
				try {
					
				BufferedInputStream bis = new BufferedInputStream(is);
				BufferedReader br = new BufferedReader(new InputStreamReader(bis,"UTF-8"),8192); 

				String strLine;
				
				while ((strLine = br.readLine()) != null) {
					// Server lines equal to "0" are skipped, and so is RVPA, which is handled by
					// the fixed rows.
					if (!strLine.equals("0")) {
						String[] splitArray = strLine.split("=");
						  		
	        	  		if (!splitArray[0].equals("RVPA")) {     		
	        	  	        // Lines have the form "ID=Name"; a line with no "=" throws, ending the
	        	  	        // read with a toast while keeping the earlier rows.
	        	  	        rowObject = new Object[] { rowCount,splitArray[0], splitArray[1]}; 
	        	  					        	  	
	                        rowCount++;
	                        myAcademies.addRow(rowObject);	
	                        myAcademies_List.add(splitArray[1]);
	        	  		} 
	    			}
				}
				
				br.close();
				bis.close();
				} finally {
		    		is.close();
				}						
        	} catch (SocketTimeoutException e) {				
        		runOnUiThread(new Runnable() {   
			    	public void run() {
				  		Toast.makeText(getApplicationContext(), getString(R.string.Upload14), Toast.LENGTH_LONG).show();
			    	}  
			    });
        	} catch (Exception e) {
        		e.printStackTrace();
        		runOnUiThread(new Runnable() {   
			    	public void run() {
				  		Toast.makeText(getApplicationContext(), getString(R.string.Upload14), Toast.LENGTH_LONG).show();
			    	}  
			    });
			}
			
			return null;
		}
		
		@Override
        protected void onPostExecute(Long result) {

			// If the progress dialog was cancelled, no list is shown.
			if (instdialog2 != null && instdialog2.isShowing()) {			
				try {
					instdialog2.dismiss();
				} catch (Exception e) {
					// do nothing
				}										
			} else {
				return;								
			}        		
			
			academiesCount = myAcademies.getCount();
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Upload.this);
			builder.setTitle(getString(R.string.Upload2));  
			
    		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int id) {
    				dialog.cancel();
    		   	 	finish();
            	}        		        	
    		});

            builder.setCancelable(false);
            
            builder.setItems(myAcademies_List.toArray(new CharSequence[myAcademies_List.size()]), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                	myAcademies.moveToPosition(item);                	               	
                	dialog.dismiss();
                	
                	// The add-academy row hands the swing ID and current academy to AcademySearch
                	// and closes this activity.
                	if (myAcademies.getString(1).equals("XXX")) {
						Intent zz = new Intent(Upload.this, AcademySearch.class);
						zz.putExtra("swing_id", SwingID);
						zz.putExtra("academy", Academy);
    					startActivity(zz);
    					finish();
                	} else {
	                	// The SplashVersion reset is only staged here; the next editor.commit(),
	                	// such as the one after an instructor is picked, writes it.
	                	if (!currentAcademyID.equals(myAcademies.getString(1))) { 
	                		editor.putString("SplashVersion", "0");
	                	}      				       
	                	
	                	try {					                						
							doMembershipCheck(true,myAcademies.getString(1),"0",myAcademies.getString(2));							              				
						} catch (Exception e) {		
							// do nothing
						}
                	}                	
            	}
            });

            alert = builder.create();
	        try {
            	if (android.os.Build.VERSION.SDK_INT >= 11) {
            		alert.getListView().setFastScrollEnabled(true);
            		alert.getListView().setFastScrollAlwaysVisible(false);
            	}
            	
            	if (!isFinishing()) {
            		alert.show(); 
    		    }
            } catch (Exception e) {
                // do nothing
            }			    	        	
		}			
    }        
    
	/**
	 * Takes academy ID and account ID and returns one of the codes listed below; V1GA is never
	 * checked and always gives 0.
	 */
	private class MembershipCheckTask extends AsyncTask<String, Integer, Integer> {
		
		@Override
	    protected Integer doInBackground(String... args) {
						
			// 0: no membership, proceed
			// 1: no subscription, single fee, existing customer
			// 2: no subscription, no single fee
			// 3: subscription with trial active
			// 4: subscription with swings left
			// 5: subscription, no swings left, single fee
			// 6: subscription, no swings left, no single fee
			// 7: no subscription, single fee, not a customer yet
			
			int proceedValue = 0;
			
			if (!args[0].equals("V1GA")) {
				
				Boolean membership = false;
				Boolean subscription = false;
				Boolean trial = false;
				Boolean customer = false;				
				
				try {
					URL url = new URL("https://coachportal.example/academy/include/membership/test.asp?AccountID=" + args[1] + "&AcademyID=" + args[0]);
					Log.d("V1","https://coachportal.example/academy/include/membership/test.asp?AccountID=" + args[1] + "&AcademyID=" + args[0]);					
					
					URLConnection ucon = url.openConnection();	
					ucon.setConnectTimeout(2000);
					// Connect timeout is 2 seconds and read timeout 30 seconds.
					ucon.setReadTimeout(30000);
					InputStream is = ucon.getInputStream();
					
					BufferedInputStream bis = new BufferedInputStream(is);
					BufferedReader br = new BufferedReader(new InputStreamReader(bis)); 
					String myString = null;		 
					
			        // Each reply line is "Key=Value"; Boolean.valueOf is true only for "true" in
			        // any case, and numbers that fail to parse throw out of the task, reaching
			        // doMembershipCheck through get().
			        while ((myString = br.readLine()) != null) {
						String[] splitArray = myString.split("=");					
						
						if (splitArray[0].equals("Membership")) {
							membership = Boolean.valueOf(splitArray[1]);
						} else if (splitArray[0].equals("Subscription")) {
							subscription = Boolean.valueOf(splitArray[1]);
						} else if (splitArray[0].equals("Trial")) {
							trial = Boolean.valueOf(splitArray[1]);
						} else if (splitArray[0].equals("Single")) {
		        	  		single = Float.valueOf(splitArray[1]);
						} else if (splitArray[0].equals("Swings")) {
							swings = Integer.valueOf(splitArray[1]);
						} else if (splitArray[0].equals("CustomerID")) {
							customer = Boolean.valueOf(splitArray[1]); 
						}
						
			        }
			        
					br.close();
					bis.close();
					is.close();
				
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					// On a network failure every flag stays false, so the result is 0 and the
					// upload goes ahead.
					e.printStackTrace();
				}
				
				Log.d("V1","membership=" + membership);  
				Log.d("V1","subscription=" + subscription);
				Log.d("V1","trial=" + trial);
				Log.d("V1","swings=" + swings);
				Log.d("V1","single=" + single);
				Log.d("V1","customer=" + customer);
				
				// Example: Membership=true, Subscription=false, Single=4.99, CustomerID=false
				// gives 7; with Subscription=true, Trial=false and Swings=3 it gives 4.
				if (!membership) {
					proceedValue = 0;				
				} else if (subscription) {
					if (trial) {
						proceedValue = 3;
					} else if (swings > 0) {
						proceedValue = 4;
					} else if (single > 0) {
						proceedValue = 5;
					} else {
						proceedValue = 6;
					}					
				} else if (single > 0) {
					if (customer) {
						proceedValue = 1;
					} else {
						proceedValue = 7;
					}			
				} else {
					proceedValue = 2;
				} 				
				
			}
			
			return proceedValue;
		}	
	}
    
}
