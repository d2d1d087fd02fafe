/*
 * Refreshes the signed-in user's swing locker by downloading an XML list from the server and
 * mirroring it into the app's content provider, while a progress dialog is shown. The constructor
 * reads the two account IDs and the storage directory, and onPreExecute shows the dialog.
 * doInBackground then marks any rows already stored, downloads and hashes the XML, and walks each
 * LockerRecord to insert or update one row per record with a status below 4. For an existing
 * locker it finally deletes the rows still marked. onPostExecute, onCancelled and both error
 * handlers dismiss the dialog, and failures raise an error alert on the UI thread.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.v1.v1golf2.library.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.TimeZone;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The String result is never used: every path through doInBackground returns null.
 */
public class RefreshLockerTask extends AsyncTask<String, Void, String> {
	
	SharedPreferences app_preferences;
	/**
	 * The editor is only used to store the lockerHash value.
	 */
	SharedPreferences.Editor editor;
	
	/**
	 * Serves as the content-resolver owner, string source and dialog parent, and runs the error
	 * alerts on the UI thread from the background thread.
	 */
	private Activity context;
	/**
	 * Root directory under which swing files are looked up on disk before a row is written.
	 */
	String myDirectory;
	
	private ProgressDialog myProgressDialog;
	/**
	 * Both IDs default to "0" when no user is stored, and they go into every provider URI and the
	 * request query. They are read once in the constructor, so later account changes are not seen
	 * by this task.
	 */
	String Login_String;
	String Login_String2;
	
    private V1GolfLib application;
	
	@Override
	protected void onPreExecute() {
		myProgressDialog = new ProgressDialog(context);
        myProgressDialog.setMessage(context.getString(R.string.Locker1));
        myProgressDialog.setIndeterminate(true);
        myProgressDialog.setCanceledOnTouchOutside(false);
        // Cancelling the dialog only dismisses it; it does not cancel the task.
        myProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (myProgressDialog != null && myProgressDialog.isShowing())
				    myProgressDialog.dismiss();
			}
		});
        // show() can throw when the activity window is no longer valid; the exception is swallowed
        // so the task still runs.
        try {
        	myProgressDialog.show();
        } catch (Exception e) {
        }
	}
	
	public RefreshLockerTask(Activity theContext) {
		context = theContext;
		
		app_preferences = PreferenceManager.getDefaultSharedPreferences(theContext);
		editor = app_preferences.edit();
		
		Login_String = app_preferences.getString("LoggedInUser", "0");
		Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
		
		application = (V1GolfLib)theContext.getApplication();
		myDirectory = application.getStorageDirectory();
	}
	
	protected String doInBackground(String... urls) {
        try {
        	// Per-record fields that are filled from text events and reset after each LockerRecord
        	// end tag.
        	String currentTag = "";
    		String currentSwingID = "";
    		String currentPath = "";
    		String currentDesc = "";
    		String setDesc = "";
    		String currentStatusID = "";
    		String currentInstructor = "";
    		Long currentDate = null;
    		String currentAcademy = "";
    		Integer myCounter = Integer.valueOf(0);
    		
		    // Stays true when the user has no stored rows or the query fails. It then makes
		    // off-disk records be inserted fresh and skips the final delete of marked rows.
		    Boolean newLocker = true;
		    
		    // Check to see if locker has been pulled before
		    try {
				Cursor mSwingsCursor_helper2 = context.getContentResolver().query(
					Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_all_video/" + Login_String + "/" + Login_String2),
					null, null, null, null);
				if (mSwingsCursor_helper2 != null) {
					if(mSwingsCursor_helper2.getCount() > 0) {
						// Mark existing records so the ones missing from the server can be deleted afterwards
						context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + ".library.db/update_swings_mark/" + Login_String + "/" + Login_String2), null, null, null);
						newLocker = false;
					}
					mSwingsCursor_helper2.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		    
            // The connect timeout is 3 s and the read timeout is 30 s; either one expiring lands
            // in the SocketTimeoutException handler below.
            URL url2 = new URL("https://secure.locker-host.example/android/xml_locker2.asp?V1GA_AccountID=" + Login_String + "&ISA_AccountID=" + Login_String2);
        	Log.d("V1", "hitting " + url2.getPath());

            URLConnection ucon = url2.openConnection();
            ucon.setConnectTimeout(3000);
            ucon.setReadTimeout(30000);
            InputStream is = ucon.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            
            // The buffer starts at 50 bytes and grows as each byte read from the stream is
            // appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int current = 0;
            try {
                while ((current = bis.read()) != -1) {
                    baf.append((byte) current);
                }
            } finally {
                bis.close();
            }
            
            // The bytes are decoded with the platform default charset.
            String myString = new String(baf.toByteArray());
            
            // The hash of the whole body is committed before parsing, so it is saved even if
            // parsing later throws.
            editor.putInt("lockerHash", myString.hashCode());
    		editor.commit();
            
            bis.close();
            is.close();
            
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance(); 
    		factory.setNamespaceAware(true);
    		XmlPullParser xpp = factory.newPullParser();
    		 
    		xpp.setInput(new StringReader ( myString ));   
    		int eventType = xpp.getEventType();
    		
    		// Parsing stops early when the task is cancelled; rows already written stay.
    		while (eventType != XmlPullParser.END_DOCUMENT && isCancelled() == false) {
    			// Text is routed by the most recent start tag's name, so each field takes the text
    			// that follows its own element.
    			if (eventType == XmlPullParser.START_TAG) {
    				currentTag = xpp.getName();
    			} else if (eventType == XmlPullParser.TEXT) {
    				if (currentTag.equals("SwingID")) {
    					currentSwingID = xpp.getText();
    				} else if (currentTag.equals("Path")) {
    					currentPath = xpp.getText();
					} else if (currentTag.equals("Description")) {
						currentDesc = xpp.getText();
					} else if (currentTag.equals("StatusID")) {
						currentStatusID = xpp.getText();
					} else if (currentTag.equals("Instructor")) {
						currentInstructor = xpp.getText();
					} else if (currentTag.equals("Date")) {
						// The server value is in seconds, since Date is built from currentDate *
						// 1000. For example, 1000 becomes 1000 + 14400 = 15400, and then 19000 if
						// that moment falls outside daylight saving time in the default zone.
						currentDate = Long.parseLong(xpp.getText()) + 60*60*4;
						// Add an hour when the date is outside daylight saving time
						if (TimeZone.getDefault().inDaylightTime(new Date(currentDate * 1000))) {
							// Currently DST
						} else {
						   // Not DST
						   currentDate += 60*60;
						}
					} else if (currentTag.equals("SportID")) {
						// SportID is not stored
					} else if (currentTag.equals("Academy")) {
						currentAcademy = xpp.getText();
					}
    			} else if (eventType == XmlPullParser.END_TAG) {
    				if (xpp.getName().equals("LockerRecord")) {
    					// An empty or non-numeric StatusID throws NumberFormatException, which
    					// reaches the generic catch and ends the whole refresh.
    					if (Integer.parseInt(currentStatusID) < 4) { // Only records with a status below 4 are stored
    						// For an existing record keep the stored description unless
    						// its [Unbilled] tag differs from the server's
    				       	Cursor mSwingsCursor_helper2 = context.getContentResolver().query(
    							Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_swing_swingid/" + currentSwingID + "/" + currentAcademy),
    							null, null, null, null);
    				       	// The count of stored rows with this SwingID and academy later decides
    				       	// between updating an existing row and inserting a new one.
    				       	myCounter = mSwingsCursor_helper2.getCount();
    						if (myCounter > 0) {
    				    		setDesc = mSwingsCursor_helper2.getString(mSwingsCursor_helper2.getColumnIndexOrThrow("Description"));
    				    		
    				    		// If exactly one of the two descriptions has the [Unbilled] tag,
    				    		// the server's description wins. For example, stored "Drive" and
    				    		// server "Drive [Unbilled]" gives the server text; if both have
    				    		// the tag or both lack it, the stored text is kept.
    				    		if ((currentDesc.contains("[Unbilled]") && setDesc.contains("[Unbilled]") == false) || (setDesc.contains("[Unbilled]") && currentDesc.contains("[Unbilled]") == false)) {
    				    			setDesc = currentDesc;
    				    		}
    						}
    						mSwingsCursor_helper2.close();
    						
    						String currentThumb;
    						// The thumb is a relative path: status "3" gives files/<SwingID>_A.jpg
    						// and any other status gives files/<SwingID>_V.jpg, e.g. 42_V.jpg.
    						if (!currentStatusID.equals("3")) {
    							currentThumb = "/v1golf/Android/data/" + context.getPackageName() + "/files/" + currentSwingID + "_V.jpg";
    						} else {
    							currentThumb = "/v1golf/Android/data/" + context.getPackageName() + "/files/" + currentSwingID + "_A.jpg";
    						}
    						
    						// The file counts as present under its own name or with its last three
    						// characters replaced by "mp4", e.g. "a.mov" and "a.mp4". A Path
    						// shorter than three characters throws in substring and ends the
    						// refresh.
    						File file = new File(myDirectory + "/v1golf/Android/data/" + context.getPackageName() + "/files/" + currentPath);
    				
    					    // There are four cases: the file is on disk; the locker is new; the
    					    // SwingID is already stored; otherwise the record is inserted as not
    					    // downloaded.
    					    if (file.exists() ||
    					    	new File(myDirectory + "/v1golf/Android/data/" + context.getPackageName() + "/files/" +  currentPath.substring(0, currentPath.length() - 3) + "mp4").exists()
    					    ) {
    					    	Log.d("V1", "adding swing id " + currentSwingID + " becasue it already exists on disk");
    					    	
    					    	if (Utils.isProApp(context) == true) {
    					    		// Pro app keeps status 3, any other status becomes 0
    					    		if (currentStatusID.equals("3")) {
        		    					currentStatusID = "3";
        		    				} else {
        		    					currentStatusID = "0";
        		    				}
    					    	}
    					    	
						    	Log.d("V1", "path is " + currentPath);
						    	Cursor myCursor = context.getContentResolver().query(
										Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_swing_path/" + currentPath),
										null, null, null, null);
								// The on-disk case looks the row up by Path, not by SwingID. A new
								// row is inserted with Downloaded_Flag 1, and a second update
								// keyed on SwingID then sets its Organize value to 9.
								if (myCursor.getCount() == 0) {
									Log.d("V1", "content://" + context.getPackageName() + ".library.db/fetch_swing_path/" + currentPath + " says that it's not in the DB");
    					    	
		    					    	ContentValues initialValues = new ContentValues();
		    							initialValues.put("SwingID", currentSwingID);
		    							initialValues.put("Path", currentPath);
		    							initialValues.put("Description", currentDesc);
		    							initialValues.put("StatusID", currentStatusID);
		    							initialValues.put("InstructorName", currentInstructor);
		    							initialValues.put("Date", currentDate);
		    							initialValues.put("AcademyID", currentAcademy);
		    							initialValues.put("Thumb", currentThumb);
		    							initialValues.put("DeleteFlag", false);
		    				           	initialValues.put("Organize", 0);
		    							initialValues.put("SwingType", 9);
		    							initialValues.put("AccountID", Login_String);
		    							initialValues.put("AccountID_ISA", Login_String2);
		    							initialValues.put("Downloaded_Flag", 1);
		    							initialValues.put("Orientation", 0);
		    							initialValues.put("StoreID", 0);
		    							Log.d("V1", "a: added " + currentSwingID);
		    							context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".library.db/create_video"), initialValues);
		    					    	
		    							// Set the Organize field of the new record to 9
		    							ContentValues args = new ContentValues();
		    							args.put("Organize", 9);
		    							context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + ".library.db/update_swing_misc/" + currentSwingID), args, null, null);
									} else { // It's in the database, but set deleteflag to 0
										ContentValues args = new ContentValues();
										args.put("DeleteFlag", 0);
	    								context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + ".library.db/update_swing_misc/" + currentSwingID), args, null, null);
									}
    					    	
	    							myCursor.close();
    					    } else if (newLocker) {
    					    	if (Utils.isProApp(context) == true) {
    					    		// Pro app keeps status 3, any other status becomes 0
    					    		if (currentStatusID.equals("3")) {
        		    					currentStatusID = "3";
        		    				} else {
        		    					currentStatusID = "0";
        		    				}
    					    	}
    					    	
    					    	ContentValues initialValues = new ContentValues();
    							initialValues.put("SwingID", currentSwingID);
    							initialValues.put("Path", currentPath);
    							initialValues.put("Description", currentDesc);
    							initialValues.put("StatusID", currentStatusID);
    							initialValues.put("InstructorName", currentInstructor);
    							initialValues.put("Date", currentDate);
    							initialValues.put("AcademyID", currentAcademy);
    							initialValues.put("Thumb", currentThumb);
    							initialValues.put("DeleteFlag", false);
    				           	initialValues.put("Organize", 0);
    							initialValues.put("SwingType", 9);
    							initialValues.put("AccountID", Login_String);
    							initialValues.put("AccountID_ISA", Login_String2);
    							initialValues.put("Downloaded_Flag", 0);
    							initialValues.put("Orientation", 0);
    							initialValues.put("StoreID", 0);

    							Log.d("V1", "b: added " + currentSwingID);
    							context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".library.db/create_video"), initialValues);

    					    } else if (myCounter > 0) {
    					    	if (Utils.isProApp(context) == true) {
    					    		// Pro app keeps status 3, any other status becomes 0
    					    		if (currentStatusID.equals("3")) {
        		    					currentStatusID = "3";
        		    				} else {
        		    					currentStatusID = "0";
        		    				}
    					    	}
    					    	
    					    	ContentValues args = new ContentValues();
    							args.put("Path", currentPath);
    							args.put("Description", setDesc);
    							args.put("StatusID", currentStatusID);
    							args.put("InstructorName", currentInstructor);
    							args.put("Date", currentDate);
    							args.put("AcademyID", currentAcademy);
    							args.put("Thumb", currentThumb);
    							args.put("DeleteFlag", false);
	    						context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + ".library.db/update_swing_swingid/" + currentSwingID), args, null, null);
    					    } else {
    					    	if (Utils.isProApp(context) == true) {
    					    		// Pro app keeps status 3, any other status becomes 0
    					    		if (currentStatusID.equals("3")) {
        		    					currentStatusID = "3";
        		    				} else {
        		    					currentStatusID = "0";
        		    				}
    					    	}
    					    	
    					    	ContentValues initialValues = new ContentValues();
    							initialValues.put("SwingID", currentSwingID);
    							initialValues.put("Path", currentPath);
    							initialValues.put("Description", currentDesc);
    							initialValues.put("StatusID", currentStatusID);
    							initialValues.put("InstructorName", currentInstructor);
    							initialValues.put("Date", currentDate);
    							initialValues.put("AcademyID", currentAcademy);
    							initialValues.put("Thumb", currentThumb);
    							initialValues.put("DeleteFlag", false);
    				           	initialValues.put("Organize", 0);
    							initialValues.put("SwingType", 9);
    							initialValues.put("AccountID", Login_String);
    							initialValues.put("AccountID_ISA", Login_String2);
    							initialValues.put("Downloaded_Flag", 0);
    							initialValues.put("Orientation", 0);
    							initialValues.put("StoreID", 0);

    							Log.d("V1", "c: added " + currentSwingID);
    							context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".library.db/create_video"), initialValues);
    					    }
    					} // if status id
    					
    					// The reset stops one record's values from carrying into the next record.
    					currentSwingID = "";
    		    		currentPath = "";
    		    		currentDesc = "";
    		    		setDesc = "";
    		    		currentStatusID = "";
    		    		currentInstructor = "";
    		    		currentDate = null;
    		    		currentAcademy = "";
    		    		myCounter = Integer.valueOf(0);
    				} // if end record
    			}
    			
    			eventType = xpp.next();
    		}
                
    		// Only an existing locker was marked at the start, so only then are rows that no
    		// record matched deleted.
    		if (newLocker == false) {
    			// Delete the records that are still marked after the refresh
    	        context.getContentResolver().delete(Uri.parse("content://" + context.getPackageName() + ".library.db/delete_swings_mark/"), null, null);
    		}
    		
    		return null;
        } catch (SocketTimeoutException e1) {
        	if (myProgressDialog != null && myProgressDialog.isShowing()) {
            	try {
                    myProgressDialog.dismiss();
            	} catch (Exception e) {}
            }
        	
        	context.runOnUiThread(new Runnable() {
                public void run() {
                	Dialog net_error = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error))
                    .setPositiveButton(context.getString(R.string.ok), null)
                    .setMessage(context.getString(R.string.Locker3)).create();
            		try {
                        net_error.show();
                    } catch (Exception e) {}
                }
            });
        	return null;
        } catch (Exception e) {
        	if (myProgressDialog != null && myProgressDialog.isShowing()) {
            	try {
                    myProgressDialog.dismiss();
            	} catch (Exception e1) {}
            }
        	
        	e.printStackTrace();
        	
        	context.runOnUiThread(new Runnable() {
                public void run() {
                	Dialog net_error = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error))
                    .setPositiveButton(context.getString(R.string.ok), null)
                    .setMessage(context.getString(R.string.Drills4)).create();
            		try {
                        net_error.show();
                    } catch (Exception e1) {}
                }
            });
        	return null;
        }
    }
    
    /**
     * This runs on the UI thread after doInBackground returns, including after either error path.
     */
    protected void onPostExecute(String string) {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
        	try {
                myProgressDialog.dismiss();
        	} catch (Exception e) {}
        }
    }

    /**
     * Runs in place of onPostExecute when the task is cancelled.
     */
    @Override
    protected void onCancelled(String result) {
        if (myProgressDialog != null && myProgressDialog.isShowing()) {
        	try {
                myProgressDialog.dismiss();
        	} catch (Exception e) {}
        }
    }
}
