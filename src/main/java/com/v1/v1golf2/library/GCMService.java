/*
 * Handles incoming Google Cloud Messaging pushes on the IntentService worker thread. Each intent
 * first refreshes the instance-ID token and passes it to the Intercom push client. Regular
 * messages then go to handleMessage, but only while the "pushNotify" preference is on.
 * handleMessage reads "v1_message_type" and, through the app's content provider, inserts, updates,
 * looks up or deletes swing rows before posting through showNotification or showNotification2.
 * Both notify methods use the NotificationManager field that handleMessage sets first.
 * onHandleIntent ends by releasing the wake lock taken by GCMReceiver.
 */
package com.v1.v1golf2.library;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import io.intercom.android.sdk.push.IntercomPushClient;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

/**
 * As an IntentService, calls to onHandleIntent run one at a time on a single background thread, so
 * blocking network and database work below does not touch the UI thread.
 */
public class GCMService extends IntentService {
	public static final String TAG = "V1";
	public static final int NOTIFICATION_ID = 112321321;
	/**
	 * Single id for every showNotification post, so a newer message replaces the previous one
	 * instead of stacking.
	 */
	private static int SWING_NOTIFICATIONS = 481516;
	/**
	 * Separate id for showNotification2, so a swing or encode notice and a plain message can be on
	 * screen at the same time; each still replaces its own predecessor.
	 */
	private static int ENCODE_NOTIFICATIONS = 2342;

	/**
	 * Assigned at the start of handleMessage; both notify methods read it, so they only work after
	 * that assignment.
	 */
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;
	/**
	 * One push client per service instance, reused for each token refresh.
	 */
	private final IntercomPushClient intercomPushClient = new IntercomPushClient();
	
	public GCMService() {
		super("GCMService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {


		// GOOGLE CLOUD MESSAGING
		InstanceID instanceID = InstanceID.getInstance(this);
		String senderId = getString(R.string.intercom_gcm_sender_id);

		// Stays null if getToken throws; the token is then not sent, but message handling below
		// still runs.
		String token = null;
		try {
			// getToken does network I/O, which is allowed here because this method runs off the
			// main thread.
			token = instanceID.getToken(senderId, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
			intercomPushClient.sendTokenToIntercom(getApplication(), token);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// The getExtras method returns the message data as a Bundle.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type; only regular GCM
			 * messages are handled, everything else is ignored.
			 */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i(TAG, "Received: " + extras.toString());


				// The preference defaults to true, so pushes are handled unless the user switched
				// them off; when off, the message is only logged.
				if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pushNotify", true)){
					handleMessage(intent);	
				}
				
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Dispatches on the numeric "v1_message_type" extra: 1 to 3 insert or update a swing row, 0
	 * shows a plain text, 4 checks a queued upload's encode status, 5 deletes a row. Other numbers
	 * do nothing; a non-numeric value throws NumberFormatException from parseInt.
	 */
	private void handleMessage(Intent intent){

		String currentSwingID;
		String currentStatusID;
		String currentPath = "";
		String currentDesc = "";
		String currentInstructor;
		Long currentDate;
		String currentAcademy;
		String currentThumb;
		String accountID_V1GA;
		String accountID_ISA;

		// Fetched here because both showNotification and showNotification2 post through this
		// field.
		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);



		// FIRST, let's see if this is a multi-video update (such as purchases)
		// or something not related to a video at all

		if(intent.getStringExtra("v1_message_type")!=null){
			// this gives us messages 0-5

			if(Integer.parseInt(intent.getStringExtra("v1_message_type"))>0 && Integer.parseInt(intent.getStringExtra("v1_message_type"))<4){
				// potential good cases for a new or update swing message...

				currentSwingID = intent.getStringExtra("swing_id");
				// The lookup key is swing id plus academy id, so the same swing id under two
				// academies maps to different rows.
				currentAcademy = intent.getStringExtra("swing_academy_id");


				// For swing "123" in academy "7" the URI ends in fetch_swing_swingid/123/7.
				Cursor mSwingsCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_swing_swingid/" + currentSwingID + "/" + currentAcademy), null, null, null, null);

				if(mSwingsCursor != null){
					// No matching row means this push describes a swing not yet stored locally, so
					// a new row is built from the push extras.
					if(mSwingsCursor.getCount() == 0){
						// must be a new video record

						currentPath = intent.getStringExtra("path");
						try {
							// The description arrives URL-encoded: "Driver%20swing" or
							// "Driver+swing" both decode to "Driver swing". If decoding throws,
							// currentDesc stays "".
							currentDesc = URLDecoder.decode(intent.getStringExtra("desc"), "UTF8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						currentStatusID = intent.getStringExtra("status_id");
						currentInstructor = intent.getStringExtra("instructor_id");
						// swing_date must be a decimal epoch value in a string; a missing or
						// non-numeric extra throws NumberFormatException.
						currentDate = Long.parseLong(intent.getStringExtra("swing_date"));

						accountID_V1GA = intent.getStringExtra("account_id_v1ga");
						accountID_ISA = intent.getStringExtra("account_id_isa");


						// If hasn't been analyzed, show video thumbnail, else show analysis thumbnail

						if (currentStatusID.equals("3")) {
							// video is annotated so show that picture
							currentThumb = "/v1golf/Android/data/"+this.getPackageName()+"/files/" + currentSwingID + "_A.jpg";
						} else {
							// For swing "123" with status "2" the thumbnail becomes
							// .../files/123_V.jpg; with status "3" it would be 123_A.jpg.
							currentThumb = "/v1golf/Android/data/"+this.getPackageName()+"/files/" + currentSwingID + "_V.jpg";
						}


						// A new row gets fixed starting values: not deleted, not downloaded,
						// Organize, Orientation and StoreID 0, and SwingType 9, the same 9 passed
						// to showNotification2 below.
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
						initialValues.put("AccountID", accountID_V1GA);
						initialValues.put("AccountID_ISA", accountID_ISA);
						initialValues.put("Downloaded_Flag", 0);
						initialValues.put("Orientation", 0);
						initialValues.put("StoreID", 0);

						getContentResolver().insert(Uri.parse("content://"+getPackageName()+".library.db/create_video"), initialValues);

						String multiVideoString = currentDesc + " - " + currentSwingID;

						// The notification title follows the push's message type string (1, 2 or
						// 3), not the StatusID.
						showNotification2(currentSwingID, currentPath, 9, false, currentAcademy, currentDesc, intent.getStringExtra("v1_message_type"));
					} else {
						// video exists, so we might need to update description, for example...

						currentInstructor = intent.getStringExtra("instructor_id");
						// For an existing row, SwingID, Description and Path come from the stored
						// row, while status, instructor and date come from the push; the push's
						// own "desc" is not read here.
						currentDate = Long.parseLong(intent.getStringExtra("swing_date"));
						currentSwingID = mSwingsCursor.getString(
								mSwingsCursor.getColumnIndexOrThrow("SwingID"));
						currentDesc = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"));
						currentPath = mSwingsCursor.getString(
								mSwingsCursor.getColumnIndexOrThrow("Path"));
						currentStatusID = intent.getStringExtra("status_id");


						ContentValues initialValues = new ContentValues();
						initialValues.put("StatusID", currentStatusID);
						initialValues.put("InstructorName", currentInstructor);
						initialValues.put("Date", currentDate);
						initialValues.put("AcademyID", currentAcademy);
						// Only non-empty stored values are written back, so an empty Path or
						// Description is left untouched by this update.
						if (!currentPath.equals("")) {
							initialValues.put("Path", currentPath);
						}
						if (!currentDesc.equals("")) {
							initialValues.put("Description", currentDesc);
						}

						// The update is keyed by swing id alone, without the academy used in the
						// lookup.
						int mSwingsCursor2 = getContentResolver().update(Uri.parse("content://"+getPackageName()+".library.db/update_swing_swingid/" + currentSwingID), initialValues, null, null);


						String multiVideoString = currentDesc + " - " + currentSwingID;

						// Status "1" updates the row silently; any other status also posts a
						// notification.
						if (!currentStatusID.equals("1")) {
							showNotification2(currentSwingID, currentPath, 9, false, currentAcademy, currentDesc, intent.getStringExtra("v1_message_type"));
						}

					}
					// Closed on both the insert and update branches, after the row values have
					// been read.
					mSwingsCursor.close();
				}
			}else if(Integer.parseInt(intent.getStringExtra("v1_message_type"))==0){
				String c2dmMessage;
				c2dmMessage = intent.getStringExtra("message");
				// Type 0 shows the pushed "message" text as both ticker and body.
				showNotification(R.drawable.icon_2_notify, c2dmMessage, intent.getStringExtra("v1_message_type"));
			}else if(Integer.parseInt(intent.getStringExtra("v1_message_type"))==4){ // queued video, so let's figure out how they want to handle it
				// Check queued video status
				Cursor mSwingsCursor = getContentResolver().query(Uri.parse("content://"+getPackageName()+".library.db/fetch_queued_path/" + intent.getStringExtra("path")), null, null, null, null);
				if(mSwingsCursor != null){
					if(mSwingsCursor.getCount()>0){
						String Media_Status;
						String QueuedMediaID;
						String QueuedPath;
						String QueuedSwingID;
						int QueuedSwingType;
						String QueuedAcademy;
						String QueuedDesc;

						QueuedMediaID = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("MediaID"));
						QueuedPath = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Path"));
						QueuedSwingID = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("SwingID"));
						QueuedSwingType = mSwingsCursor.getInt(mSwingsCursor.getColumnIndexOrThrow("SwingType"));
						QueuedAcademy = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("AcademyID"));
						QueuedDesc = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"));

						// Stays "" if the status request fails in any way, which makes error_flag
						// false and shows the success wording.
						Media_Status = "";

						// fetch the encoding status from the server
						try {
							URL url = new URL("https://secure.swingacademy.example/android/encode.asp?MediaID=" + QueuedMediaID);
							URLConnection ucon = url.openConnection();
							// Connect and read limits of 3 s and 30 s bound how long this worker
							// thread can wait on the status server.
							ucon.setConnectTimeout(3000);
							ucon.setReadTimeout(30000);
							InputStream is = ucon.getInputStream();
							BufferedInputStream bis = new BufferedInputStream(is);
							BufferedReader br = null;

							br = new BufferedReader(new InputStreamReader(bis));

							try {
								String strLine = br.readLine();
								// The first response line is split on "=": for "Status=Error"
								// element 1 is "Error". A line with no "=" throws, and the catch
								// below leaves Media_Status as "".
								Media_Status = strLine.split("=")[1];
							} finally {
								// Reader, buffer and raw stream are closed in that order even when
								// parsing throws.
								br.close();
								bis.close();
								is.close();
							}

						} catch (Exception e) {
						}

						// Only the exact text "Error" counts as a failed encode; any other reply
						// is treated as success.
						boolean error_flag = Media_Status.equals("Error");

						// The literal "4" selects the encode-status case in showNotification2,
						// while QueuedSwingType from the row rides along as an intent extra.
						showNotification2(QueuedSwingID, QueuedPath, QueuedSwingType, error_flag, QueuedAcademy, QueuedDesc, "4");
					}

					mSwingsCursor.close();
				}


			}else if(Integer.parseInt(intent.getStringExtra("v1_message_type"))==5){ // delete notification

				currentSwingID = intent.getStringExtra("swing_id");

				// Deletes by swing id alone, then shows that id as the notification text.
				getContentResolver().delete(Uri.parse("content://"+getPackageName()+".library.db/delete_swing_swingid/" + currentSwingID),null, null);

				showNotification(R.drawable.icon_2, currentSwingID, "5");
			}
		}


	}


	// Put the message into a notification and post it.
	private void showNotification(int moodId, String textId, String notifyType) {

		// notifyRedirect tells NotifyingRedirect where to go: 2 for types 0 to 3, 3 for 4 and 5
		// for 5. A type outside 0 to 5 leaves 0 and null title and text.
		int notifyRedirect = 0;
		String notifyTitle = null;
		CharSequence text = null;
		CharSequence text2 = null;

		// notifyType is the same numeric string that handleMessage received as "v1_message_type".
		switch (Integer.parseInt(notifyType)){
		case 0:
			notifyRedirect = 2;
			notifyTitle = "Test Message";

			text = textId;
			text2 = text;

		break;

			// 1 = NEW VIDEO
		case 1:
			notifyRedirect = 2;
			notifyTitle = getString(R.string.neww) + " " + getString(R.string.video);
			text = textId;
			text2 = text;


			break;
			// 2 = ACCEPTED VIDEO
		case 2:

			notifyRedirect = 2;
			notifyTitle = getString(R.string.accepted) + " " + getString(R.string.video);
			text = textId;
			text2 = text;
			break;
			// 3 = ANALYZED VIDEO
		case 3:

			notifyRedirect = 2;
			notifyTitle = getString(R.string.analyzed) + " " + getString(R.string.video);
			text = textId;
			text2 = text;
			break;

		case 4:

			notifyRedirect = 3;
			notifyTitle = getString(R.string.NS4) + " " + getString(R.string.video);
			text = textId;
			text2 = text;
			break;
			// 5 = DELETED VIDEO
		case 5:
			notifyRedirect = 5;
			notifyTitle = getString(R.string.deleted) + " " + getString(R.string.video);

			// For swing "123" the ticker reads "<deleted> <video>: <swing_pound>123", while the
			// body drops the title prefix.
			text = notifyTitle + ": " + getString(R.string.swing_pound) + textId;
			text2 = getString(R.string.swing_pound) + textId;

			break;

		}

		// The data URI built from elapsedRealtime makes each Intent differ, so with request code 0
		// and no flags a new PendingIntent is created instead of matching an earlier one that
		// holds older extras.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, NotifyingRedirect.class).putExtra("NotifyRedirect", notifyRedirect).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime()))
				.putExtra("Refresh", "True"), 0);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
		mBuilder.setSmallIcon(moodId);
		mBuilder.setTicker(text);
		mBuilder.setWhen(System.currentTimeMillis());
		// Red LED, 300 ms on and 1000 ms off.
		mBuilder.setLights(0xffff0000, 300, 1000);
		mBuilder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_SOUND);
		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContentTitle(notifyTitle);
		mBuilder.setContentText(text2);
		mBuilder.setAutoCancel(true);
		mNotificationManager.notify(SWING_NOTIFICATIONS, mBuilder.build());

	}

	/**
	 * Two type parameters: the String swingType selects the wording and redirect, while the
	 * Integer swingtype is only forwarded as the "SwingType" extra. Builds a Notification with a
	 * custom RemoteViews body.
	 */
	private void showNotification2(String textId, String path, Integer swingtype, boolean error_flag, String academy, String desc, String swingType) {
		PendingIntent contentIntent = null;
		CharSequence text = null;
		CharSequence text2 = null;
		Notification notification = null;
		String notifyTitle = null;
		int notifyRedirect= 0;


		switch (Integer.parseInt(swingType)){
		case 0:
			notifyRedirect = 2;
			notifyTitle = "Test Message";
			// Type 0 leaves text and text2 null, so there is no ticker and the second layout line
			// is empty.
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
		break;

			// 1 = NEW VIDEO
		case 1:
			notifyRedirect = 2;
			notifyTitle = getString(R.string.neww) + " " + getString(R.string.video);
			text = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " - " + desc;
			text2 = getString(R.string.swing_pound) + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());

			break;
			// 2 = ACCEPTED VIDEO
		case 2:

			notifyRedirect = 2;
			notifyTitle = getString(R.string.accepted) + " " + getString(R.string.video);
			text = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " - " + desc;
			text2 = getString(R.string.swing_pound) + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
			// 3 = ANALYZED VIDEO
		case 3:

			notifyRedirect = 2;
			notifyTitle = getString(R.string.analyzed) + " " + getString(R.string.video);
			text = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " - " + desc;
			text2 = getString(R.string.swing_pound) + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;

		case 4:
			notifyRedirect = 3;
			notifyTitle = getString(R.string.NS4) + " " + getString(R.string.video);

			if(error_flag){
				// For type 4, error_flag selects the NS1 body with NS2 ticker, or the NS3 body
				// with NS4 ticker; text stays null because the ticker is passed directly.
				text2 = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " " + getString(R.string.NS1);
				notification = new Notification(R.drawable.icon_2_notify, getString(R.string.swing_pound) + textId + " " + getString(R.string.NS2), System.currentTimeMillis());
			} else {
				text2 = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " " + getString(R.string.NS3);
				notification = new Notification(R.drawable.icon_2_notify, getString(R.string.swing_pound) + textId + " " + getString(R.string.NS4), System.currentTimeMillis());
			}
			
			
			break;
			// 5 = DELETED VIDEO
		case 5:
			notifyRedirect = 5;
			notifyTitle = getString(R.string.deleted) + " " + getString(R.string.video);

			text = notifyTitle + ": " + getString(R.string.swing_pound) + textId + " - " + desc;
			text2 = getString(R.string.swing_pound) + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());

			break;

		}


		// The custom layout shows the title and text2; the ticker text set in the cases above is
		// separate from it.
		RemoteViews viewah = new RemoteViews(getPackageName(), R.layout.notification);
		viewah.setImageViewResource(R.id.status_icon, R.drawable.icon_2);
		viewah.setTextViewText(R.id.status_text, notifyTitle);
		viewah.setTextViewText(R.id.status_text2, text2);

		// Sound, vibration, LED and auto-cancel are set on the fields directly, matching what
		// showNotification does through the builder.
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;

		notification.ledARGB = 0xffff0000;
		notification.ledOnMS=300;
		notification.ledOffMS=1000;
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;


		// On an encode error the PendingIntent wraps an empty Intent, so tapping opens no screen;
		// otherwise NotifyingRedirect receives the swing's id, path, academy, description and
		// type.
		if(error_flag){
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(), 0);
		} else {
			contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, NotifyingRedirect.class).putExtra("NotifyRedirect", notifyRedirect).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())).putExtra("Description", desc).putExtra("SwingType", swingtype).putExtra("SwingID", textId).putExtra("Path", path).putExtra("AcademyID", academy), 0);
		}

		notification.contentView = viewah;

		notification.contentIntent = contentIntent;

		// Uses ENCODE_NOTIFICATIONS, so each swing or encode notice replaces the previous one
		// posted by this method.
		mNotificationManager.notify(ENCODE_NOTIFICATIONS, notification);

	}          
}
