/*
 * Runs a background polling loop that keeps the local swing library in step with a remote XML feed
 * and posts status notifications. onCreate builds the worker thread and onStart starts it once.
 * Each pass re-reads the account ids from preferences, downloads the feed, and re-parses it only
 * when its hash differs from the stored one. It then inserts or updates swing rows through the
 * content provider, adds to a notification count, checks one queued media item's encoding status,
 * and sleeps. onDestroy clears the running flag, interrupts the thread and cancels both
 * notifications.
 */
package com.v1.v1golf2.library;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.ByteArrayBuffer;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NotifyingService extends Service {

	/**
	 * Fixed id for the swing-update notification, so each new post replaces the previous one;
	 * onDestroy cancels it by this id.
	 */
	private static int SWING_NOTIFICATIONS = 481516;
	/**
	 * Separate id for encoding results, so they never replace the swing-update notification.
	 */
	private static int ENCODE_NOTIFICATIONS = 2342;	
	private NotificationManager mNM;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	/**
	 * Account ids re-read from preferences on every pass; they go into the request URL, the
	 * provider URIs and newly inserted rows.
	 */
	private String Login_String = "";
	private String Login_String2 = "";
	private Thread notifyingThread;
	
	/**
	 * Checked only at the top of each loop pass, so a pass already under way finishes before the
	 * thread stops.
	 */
	boolean running = true;
	
	Object[] rowObject;
	String [] CURSOR_COLUMNS = {"_id","ThumbPath","SwingID","StatusID","Academy"};
    MatrixCursor thumbnails = new MatrixCursor(CURSOR_COLUMNS);
			
	@Override
	public void onCreate() {
	    // Shared by both notification methods and by onDestroy.
	    mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

	    // Created here but started only in onStart; mTask runs on it.
	    notifyingThread = new Thread(null, mTask, "NotifyingService");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	    // onStart runs on every start request, so the liveness check keeps a second request from
	    // starting the same thread again.
	    if (!notifyingThread.isAlive()) {
	        notifyingThread.setDaemon(true);
	        notifyingThread.start();
	    }
	}

	@Override
	public void onDestroy() {
		Login_String = "";
		running = false;
	    if (notifyingThread != null) {
	        Thread moribund = notifyingThread;
	        notifyingThread = null;
	        moribund.interrupt();
	    }
	    mNM.cancel(SWING_NOTIFICATIONS);
	    mNM.cancel(ENCODE_NOTIFICATIONS);	    
	}
   
	/**
	 * Body of the polling thread. The locals declared below persist across passes. updateFlag and
	 * updatedSwings collect changes during a parse and are reset only after the notification block
	 * has used them.
	 */
	private Runnable mTask = new Runnable() {
        public void run() {
        	
            Boolean updateFlag = false;
            
            List<String> updatedSwings = new ArrayList<String>();
            
             // Swing info
            URLConnection ucon;
            InputStream is;
            BufferedInputStream bis;
            ByteArrayBuffer baf;
            int current = 0;
            String myString = "0";
            Cursor mSwingsCursor = null;
            XmlPullParserFactory factory;
            XmlPullParser xpp;
            String currentTag = "";
            String currentSwingID = "";
            String currentPath = "";
            String currentDesc = "";
            String currentStatusID = "";
            String currentInstructor = "";
            Long currentDate = null;
            String toNotify = "";
            
            int eventType;
            ContentValues initialValues;
            
            //queue
            String Media_Status = "";    
            Boolean error_flag;

                        
            // Preferences and their editor are obtained once per thread. The editor is committed
            // after the feed hash is saved and after the notification count is saved.
            app_preferences = PreferenceManager
    				.getDefaultSharedPreferences(com.v1.v1golf2.library.NotifyingService.this);    		
    		editor = app_preferences.edit();   
                   	                   		
    		while(running)
    		{    
    			// Both ids default to "0" when nothing is stored.
    			Login_String = app_preferences.getString("LoggedInUser", "0");
    			Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
    			int current_lockerHash = app_preferences.getInt("lockerHash", 0);   
    			
    			// If the stored account value contains any of these words, the service asks to
    			// stop itself. This branch skips the request, the queue check and the sleep for
    			// the pass.
    			if (Login_String.contains("operation") || Login_String.contains("Network") || Login_String.contains("Connection") || Login_String.contains("Host"))
                {    					                
                     stopSelf();
                }
    			else    			
    			{    			
	    			// The "0" default counts as non-empty, so the feed is requested unless both
	    			// preferences hold an empty string.
	    			if (!Login_String.equals("") || !Login_String2.equals(""))
	    			{
		     			try 
		            	{
		     				ucon = new URL("https://secure.lessons.example/android/xml_locker2.asp?V1GA_AccountID="+Login_String+"&ISA_AccountID="+Login_String2).openConnection();		     								        
		            		// Connect timeout of 3 seconds, read timeout of 30 seconds; a timeout
		            		// throws and lands in the generic catch below.
		            		ucon.setConnectTimeout(3000);
		            		ucon.setReadTimeout(30000);
		            		is = ucon.getInputStream();
		            		bis = new BufferedInputStream(is);
		            		// The buffer starts at 50 bytes and grows as the body is copied in one
		            		// byte at a time.
		            		baf = new ByteArrayBuffer(50);
		            		
		            		try {
		            		while ((current = bis.read()) != -1) {
		            		    baf.append((byte)current);
		            		}
		            		} finally {
		            		bis.close();
		            		is.close();
		            		}
		            		
		          			// The bytes are decoded with the platform default charset before
		          			// hashing and parsing.
		          			myString = new String(baf.toByteArray());                                                     			   
      	
		          			// An unchanged body hashes to the stored value, so the provider is not
		          			// touched and nothing is parsed. On first use the stored hash defaults
		          			// to 0, so any body whose hash is not 0 is processed.
		          			if (current_lockerHash != myString.hashCode())
		          			{      	
		          				// Marks the accounts' swings before parsing. The update and insert
		          				// below both write DeleteFlag false, and the mark-delete after the
		          				// parse removes whatever rows are still marked.
		          				getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swings_mark/"+Login_String+"/"+Login_String2), null, null, null);
		          				
		          				factory = XmlPullParserFactory.newInstance();
		          				factory.setNamespaceAware(true);
		          				xpp = factory.newPullParser();
		          				
		          				xpp.setInput( new StringReader(myString));
		          				
		          				eventType = xpp.getEventType();
		          				
		          				// A start tag only records its name. Text events are routed by the
		          				// most recently seen tag name, so field values are collected one
		          				// by one into the current* locals.
		          				while (eventType != XmlPullParser.END_DOCUMENT) {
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
		          						
		          						else if (currentTag.equals("Path"))
		          						{
		          							currentPath = xpp.getText();
		          						}
		          						
		          						else if (currentTag.equals("Description"))
		          						{
		          							currentDesc = xpp.getText();
		          						}
		          						
		          						else if (currentTag.equals("StatusID"))
		          						{
		          							currentStatusID = xpp.getText();
		          						}
		          						
		          						else if (currentTag.equals("Instructor"))
		          						{
		          							currentInstructor = xpp.getText();
		          						}
		          						
		          						else if (currentTag.equals("Date"))
		          						{
		          							currentDate = Long.parseLong(xpp.getText());
		          						}
		          						
		          						else if (currentTag.equals("Academy"))
		          						{
		          							// Academy acts as the record terminator. The swing is
		          							// processed when this text arrives, so each record's
		          							// other fields must come before it in the feed.
		          							String currentAcademy = xpp.getText();		          						
		          							
		          							// Only statuses 0 to 3 are synced. An empty or
		          							// non-numeric StatusID throws, the rest of the parse
		          							// is abandoned, and the hash is not saved, so the feed
		          							// is parsed again next pass.
		          							if (Integer.parseInt(currentStatusID) < 4)
				          					{
			          						
					          					mSwingsCursor =	getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_swing_swingid/"+currentSwingID+"/"+currentAcademy), null, null, null, null);	
					          					
					          					String currentThumb;
					          					
					          					// Analyzed swings (status 3) use the _A thumbnail;
					          					// statuses 0 to 2 use _V.
					          					if (!currentStatusID.equals("3"))
					          					{
					          						currentThumb = "/v1golf/Android/data/"+getPackageName()+"/files/"+currentSwingID+"_V.jpg";
					          					}
					          					else
					          					{
					          						currentThumb = "/v1golf/Android/data/"+getPackageName()+"/files/"+currentSwingID+"_A.jpg";
					          					}
					          					
					          					
					          					// No local row for this swing id and academy means
					          					// it is new, so it is counted and its status text
					          					// becomes the candidate notification message.
					          					if (mSwingsCursor.getCount() == 0)
					          					{
					          						updateFlag = true;
					          						updatedSwings.add(currentSwingID);
					          						
					          						// toNotify keeps the text of the last changed swing.
					          						// It is shown only when the total pending count is
					          						// exactly 1.
					          						switch (Integer.parseInt(currentStatusID))
						          					{	
						          						case 0:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.neww);				          	
						          							break;
						          						}
						          						case 1:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.assigned);				          	
						          							break;
						          						}
						          						case 2:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.accepted);				          	
						          							break;
						          						}
						          						case 3:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.analyzed);				          	
						          							break; 
						          							
						          						}
						          						
						          					}    
					          					}
					          					else if (!currentStatusID.equals(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("StatusID"))) && !currentStatusID.equals("1") || !currentDesc.equals(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"))) && mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description")).contains("Unbilled"))
					          					{				          					

					          						updateFlag = true;		   
					          						updatedSwings.add(currentSwingID);		
					          						
					          						switch (Integer.parseInt(currentStatusID))
						          					{	
						          						case 0:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.neww);				          	
						          							break;
						          						}
						          						case 1:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.assigned);				          	
						          							break;
						          						}
						          						case 2:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.accepted);				          	
						          							break;
						          						}
						          						case 3:
						          						{
						          							toNotify = getString(R.string.swing_pound)+currentSwingID+" - "+getString(R.string.analyzed);				          	
						          							break;              											
						          						}
						          					}
					          					}		
					          						
					          					// An existing row is updated in place; otherwise a
					          					// new row is inserted.
					          					if (mSwingsCursor.getCount() > 0)
					          					{              	
					          						
					          						String setDesc = "";
					          						
					          						// The stored description is kept unless it contains
					          						// "Unbilled" and differs from the feed's, in which
					          						// case the feed's text replaces it.
					          						if (currentDesc.equals(mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"))) || !mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description")).contains("Unbilled"))
							          				{
							          					setDesc = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"));
							          				}
					          						else
							          				{
							          					setDesc = currentDesc;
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
					          						
					          						// Rewrites the row by swing id, clearing DeleteFlag
					          						// so the later mark-delete keeps it.
					          						getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_swingid/"+currentSwingID), args, null, null);
					          					}
					          					else
					          					{						
					          						// New rows get fixed starting values for columns the
					          						// feed does not supply, and record which accounts
					          						// they belong to.
					          						initialValues = new ContentValues();
					               					initialValues.put("SwingID",currentSwingID);
					               					initialValues.put("Path",currentPath);
					               					initialValues.put("Description",currentDesc);
					               					initialValues.put("StatusID",currentStatusID);
					               					initialValues.put("InstructorName",currentInstructor);              					               					
					               					initialValues.put("Date",currentDate);               					
					               					initialValues.put("AcademyID",currentAcademy);               					
					               					initialValues.put("Thumb",currentThumb);	               					
					               					initialValues.put("DeleteFlag",false);	               					
					               					initialValues.put("Organize", Integer.valueOf(0));	               					
					               					initialValues.put("SwingType", 9);	               					
					               					initialValues.put("AccountID",Login_String);	               					
					               					initialValues.put("AccountID_ISA",Login_String2);	               					
					               					initialValues.put("Downloaded_Flag",0);
					               					initialValues.put("Orientation",0);
					               					initialValues.put("StoreID",0);
					               					
					               					getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), initialValues);            				
					          					} 
				          					}
		          						
		          						// Closed after every record, including skipped ones with
		          						// status 4 or more, where it may still be null or left
		          						// from a previous record.
		          						if (mSwingsCursor != null)
		          						{
		          							mSwingsCursor.close();
		          							mSwingsCursor = null;
		          						}
		          						// Clearing the fields keeps one record's values from
		          						// leaking into the next. currentAcademy needs no reset
		          						// because it is local to the Academy branch.
		          						currentSwingID = "";
		          						currentPath = "";
		          						currentDesc = "";
		          						currentStatusID = "";         					               							               					
		          						currentInstructor = "";              					               					
		          						currentDate = null;              					               					
		          						
		          					}		          			
				          		
		          					}		          				
		          					
		          					eventType = xpp.next();
		          				}
		          				
		          				// The new hash is only staged here. It reaches preferences at the
		          				// commit below, after the mark-delete, so a pass that throws
		          				// earlier leaves the old hash in place.
		          				editor.putInt("lockerHash", myString.hashCode());
		          				
		          				// The deleted-row count is not used.
		          				if (getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_swings_mark/"), null, null) > 0)
		          				{
		          				}
		          					
		          		       	editor.commit();		                     		          				
		          			}	          			
		            		
		            	} 
		            	catch (OutOfMemoryError e) 
		            	{	    
		            		
		            	}		     			
		     			catch (Exception e)
		     			{
		     				// Releases a cursor left open when an exception interrupted a record.
		     				if (mSwingsCursor != null)
		     				{
		     					mSwingsCursor.close();
		     					mSwingsCursor = null;
		     				}
		     				
		     			}
		     			
    					// Null once onDestroy has run, so a stopping service posts nothing.
    					if (notifyingThread != null) 
		     			{	    				
		     				if (updateFlag == true)
		     				{	    					
		     					// The count adds up over passes in preferences. For example, with
		     					// 2 already stored and 1 new change, 3 is saved and the text reads
		     					// as swings updated: 3; with 0 stored and 1 change, the
		     					// single-swing text from toNotify is shown.
		     					Integer currentNotifications = app_preferences.getInt("currentNotifications", 0);	    					
		     					editor.putInt("currentNotifications", (currentNotifications+updatedSwings.size()));	
		     					editor.commit();
		     					
		     					if (Boolean.valueOf(app_preferences.getBoolean("notify", true)))
		     					{
			     					if (currentNotifications+updatedSwings.size() > 1)
			     					{			     							     							     					
			     						toNotify = getString(R.string.swings_updated)+": "+(currentNotifications+updatedSwings.size());			     						
			     					}	
			     					showNotification(R.drawable.icon_2_notify, toNotify);				     					
		     					}
		     			
		     					// Reset so the next pass counts only its own changes.
		     					updateFlag = false;
		         				updatedSwings = new ArrayList<String>();
		     				}	    					    					
		     			}
		     		}

	     			// Only one queued item is checked per pass. Columns are read by name, since the
	     			// provider returns them in its projection map's order.
	     			Cursor mQueueCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_recent_queued/"), null, null, null, null);	
	     			String QueuedMediaID;
	     			String QueuedPath;
	     			String QueuedSwingID;
	     			Integer QueuedSwingType;
	     			String QueuedAcademy;
	     			String QueuedDesc;	     			
	     			
					// Only the first queued row is read.
					if (mQueueCursor != null && mQueueCursor.getCount() > 0)
					{	
						mQueueCursor.moveToFirst();								
						QueuedMediaID = mQueueCursor.getString(mQueueCursor.getColumnIndexOrThrow("MediaID")); 
						QueuedPath = mQueueCursor.getString(mQueueCursor.getColumnIndexOrThrow("Path"));  
						QueuedSwingID = mQueueCursor.getString(mQueueCursor.getColumnIndexOrThrow("SwingID"));		             						
						QueuedSwingType = mQueueCursor.getInt(mQueueCursor.getColumnIndexOrThrow("SwingType"));		             						
						QueuedAcademy = mQueueCursor.getString(mQueueCursor.getColumnIndexOrThrow("AcademyID"));
						QueuedDesc = mQueueCursor.getString(mQueueCursor.getColumnIndexOrThrow("Description"));
						Media_Status = "";
						BufferedReader br = null;
		         												         						
						try 
						{            	
							// Get Media Status 
							ucon = new URL("https://secure.lessons.example/android/encode.asp?MediaID="+QueuedMediaID).openConnection();
							ucon.setConnectTimeout(3000);
							ucon.setReadTimeout(30000);
							is = ucon.getInputStream();
							bis = new BufferedInputStream(is);
							br = new BufferedReader( new InputStreamReader(bis));

							// Only the first response line is read. The part after the first "="
							// is the status, so "key=Finished" gives "Finished". A line without
							// "=" throws, and the status stays empty.
							String strLine = br.readLine();
							
							String str_array[] = strLine.split("=");
							Media_Status = str_array[1];                             	  				
							
							br.close();
							bis.close();
							is.close();
						} 
						catch (Exception e) 
						{
							if (br != null)
							{
								try
								{
									br.close();
								}
								catch (Exception e2)
								{
								}
							}
							
						}
		                
						// Any status other than Finished or Error leaves the queue row alone, so
						// the same item is checked again next pass.
						error_flag = (Media_Status.equals("Error"));	
						
						if (Media_Status.equals("Finished") || error_flag)
						{	
							if (Boolean.valueOf(app_preferences.getBoolean("notify", true)))
		     				{
		                        showNotification2(R.drawable.icon_2_notify, QueuedSwingID, QueuedPath, QueuedSwingType, error_flag, QueuedAcademy, QueuedDesc);
		     				}
	                        
	                        // A finished or failed item leaves the queue once it has been
	                        // reported, or once it is found finished or failed while notifications
	                        // are turned off.
	                        if (QueuedMediaID != null && !QueuedMediaID.equals(""))
	                        {
	                        	getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_queued/"+QueuedMediaID), null, null);
	                        }
						}
						mQueueCursor.close();						
					}	
					else if (mQueueCursor != null)
					{
						mQueueCursor.close();
					}
					// Sleep for the configured notify frequency
                    try
                    {
                    	// The frequency is stored as a string of milliseconds; the default 300000
                    	// is five minutes. An interrupt from onDestroy ends the sleep early, and
                    	// the loop then sees running false and exits.
                    	Thread.sleep(Integer.parseInt(app_preferences.getString("notify_frequency", "300000")));
                    }
                    catch (InterruptedException e)
                    {
                    }
		     	}                					  			
    		}     		
        }
    };

    /**
     * Clients that bind get a plain Binder with no extra operations.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
    
    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new Binder() {
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply,
                int flags) throws RemoteException {
            return super.onTransact(code, data, reply, flags);
        }
    };
    
    /**
     * Posts the swing-update notification. Tapping it opens NotifyingRedirect with NotifyRedirect
     * 2 and Refresh set.
     */
    private void showNotification(int moodId, String textId) {
        // Same text for the ticker and the expanded notification
        CharSequence text = textId;

        // The data URI built from elapsedRealtime makes each intent differ in its data, so this
        // PendingIntent is not matched to an earlier one whose extras would be reused.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
                new Intent(this, NotifyingRedirect.class).putExtra("NotifyRedirect",2).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())).putExtra("Refresh", "True"), 0);
        
   	     NotificationCompat.Builder mBuilder =
   	    		 new NotificationCompat.Builder(this);
   	
   	    mBuilder.setSmallIcon(moodId); 
   	    mBuilder.setTicker(text);
   	    mBuilder.setWhen(System.currentTimeMillis());   	    
   	    // Red LED, on for 300 ms and off for 1000 ms.
   	    mBuilder.setLights(0xffff0000, 300, 1000);
   	    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
   	    
   	    mBuilder.setContentIntent(contentIntent);
   	    mBuilder.setContentTitle(getText(R.string.notify_title));
	    // The same text is used for the ticker and the expanded body.
	    mBuilder.setContentText(text);
   	    mBuilder.setAutoCancel(true); 
   	    
   	    // Pass the Notification to the NotificationManager:
   	    mNM.notify(SWING_NOTIFICATIONS,mBuilder.build());
    }
    
    /**
     * Posts an encoding result for one queued swing. The text and the tap action depend on
     * error_flag.
     */
    private void showNotification2(int moodId, String textId, String path, Integer swingtype, boolean error_flag, String academyid, String desc) {
        CharSequence text;
        
        Notification notification = null;    
        
        if (error_flag)
        {
        	// The failure texts use the NS1 and NS2 resources; success below uses NS3 and NS4.
        	text = getString(R.string.swing_pound)+textId+" "+getString(R.string.NS1);
        	notification = new Notification(moodId, getString(R.string.swing_pound)+textId+" "+getString(R.string.NS2),System.currentTimeMillis());
        }
        else
        {
        	text = getString(R.string.swing_pound)+textId+" "+getString(R.string.NS3);
        	notification = new Notification(moodId, getString(R.string.swing_pound)+textId+" "+getString(R.string.NS4),System.currentTimeMillis());
        }
        
        notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		
		// LED
		notification.ledARGB = 0xffff0000;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        
        PendingIntent contentIntent;
        
        if (error_flag)
        {       
        	// For a failed encode, the tap intent names no activity, so tapping does not open the
        	// redirect screen.
        	contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
        }
        else
        {
        	// On success the extras carry the swing's id, path, type, academy and description,
        	// with Encoded set, so the redirect can open that swing. The timestamped data URI
        	// keeps each result's intent distinct.
        	contentIntent = PendingIntent.getActivity(this, 0,
        		new Intent(this, NotifyingRedirect.class).putExtra("NotifyRedirect",3).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())).putExtra("Description",desc).putExtra("SwingType",swingtype).putExtra("SwingID",textId).putExtra("Path",path).putExtra("AcademyID",academyid).putExtra("Encoded", "true"), 0);
		}               
  
   	    NotificationCompat.Builder mBuilder =
   	    		 new NotificationCompat.Builder(this);
   	
   	    mBuilder.setSmallIcon(moodId); 
   	    mBuilder.setTicker(text);
   	    mBuilder.setWhen(System.currentTimeMillis());   	    
   	    mBuilder.setLights(0xffff0000, 300, 1000);
   	    mBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
   	    
   	    mBuilder.setContentIntent(contentIntent);
   	    mBuilder.setContentTitle(getText(R.string.notify_title2));

	    mBuilder.setContentText(text);
   	    mBuilder.setAutoCancel(true); 

   	    // Reusing one id means a later encoding result replaces an earlier one that is still
   	    // showing.
   	    mNM.notify(ENCODE_NOTIFICATIONS,mBuilder.build());
    }
}
