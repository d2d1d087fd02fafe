/*
 * Handles cloud-to-device messaging broadcasts: registration results and pushed swing messages. A
 * new registration ID is saved to the default shared preferences and sent by AddReg to a server,
 * along with the name from getUsername. Pushed messages are dispatched on their numeric
 * message_type. Types 1–3 insert or update a swing row through the app's content provider, 0 shows
 * a plain text message, 4 fetches an encoding status on a background thread, and 5 deletes a row;
 * each ends in a notification. onReceive must set the context field, and handleMessage the mNM
 * field, before either notification method runs.
 */
package com.v1.v1golf2.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

public class C2DMReceiver extends BroadcastReceiver {

	/**
	 * Preference key under which the most recent registration ID is kept.
	 */
	private static String REGISTRATION_KEY = "c2dmRgistrationKey";
	/**
	 * Notification id used by showNotification, so each new text or delete notice replaces the
	 * previous one in the shade.
	 */
	private static int SWING_NOTIFICATIONS = 481516;
	/**
	 * Notification id used by showNotification2 for every swing and encoding notice, so these
	 * replace one another rather than stacking.
	 */
	private static int ENCODE_NOTIFICATIONS = 2342;

	/**
	 * Saved in onReceive and read later by getUsername, both notification builders, and AddReg's
	 * background thread.
	 */
	private Context context;
	/**
	 * Assigned only in handleMessage; both notification methods call notify on it.
	 */
	private NotificationManager mNM;

	/**
	 * Dispatches on the intent action; RECEIVE intents without a message_type extra are ignored.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;

		if ( intent.getAction().equals("com.google.android.c2dm.intent.REGISTRATION") ) {
			handleRegistration(context, intent);
		} else if ( intent.getAction().equals("com.google.android.c2dm.intent.RECEIVE") && intent.getStringExtra("message_type") != null ) {
			handleMessage(context, intent);
		}
	}


	/**
	 * The checks run in a fixed order: an error extra wins over unregistered, and a registration
	 * ID is acted on only when neither is present.
	 */
	private void handleRegistration(Context context, Intent intent) {
		String registration = intent.getStringExtra("registration_id"); 
		if (intent.getStringExtra("error") != null) {
			String error = intent.getStringExtra("error");
			if(error.equals("SERVICE_NOT_AVAILABLE")){
				Log.d("V1", "SERVICE_NOT_AVAILABLE");
			}else if(error.equals("ACCOUNT_MISSING")){
				Log.d("V1", "ACCOUNT_MISSING");
			}else if(error.equals("AUTHENTICATION_FAILED")){
				Log.d("V1", "AUTHENTICATION_FAILED");
			}else if(error.equals("TOO_MANY_REGISTRATIONS")){
				Log.d("V1", "TOO_MANY_REGISTRATIONS");
			}else if(error.equals("INVALID_SENDER")){
				Log.d("V1", "INVALID_SENDER");
			}else if(error.equals("PHONE_REGISTRATION_ERROR")){
				Log.d("V1", "PHONE_REGISTRATION_ERROR");
			}
		} else if (intent.getStringExtra("unregistered") != null) {
			Log.d("V1", "unregistered");
		} else if (registration != null) {

			// The ID is stored locally before the upload is attempted, so it is kept even if the
			// network call fails.
			SharedPreferences app_preferences = PreferenceManager.getDefaultSharedPreferences(context);

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putString(REGISTRATION_KEY, registration);
			editor.commit();
			try{
				// getUsername runs here on the calling thread before the task starts. The thread
				// pool executor lets the upload run alongside other AsyncTasks instead of queuing
				// behind them on the default serial executor.
				new AddReg().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, registration, getUsername());	
			}catch(Exception e){
			}
		}
	}

	/**
	 * message_type is parsed as an int for each branch. Values 0–5 are handled and any other
	 * number falls through with no action.
	 */
	private void handleMessage(Context context, Intent intent) {


		mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		String currentSwingID;

		if(Integer.parseInt(intent.getStringExtra("message_type"))>0 && Integer.parseInt(intent.getStringExtra("message_type"))<4){
			String currentSwingID1 = intent.getStringExtra("swing_id");
			String currentAcademy = intent.getStringExtra("swing_academy_id");

			// Looks up an existing swing by swing id and academy id, both embedded in the content
			// URI path.
			final Cursor mSwingsCursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_swing_swingid/" + currentSwingID1 +"/"+ currentAcademy), null, null, null, null);
			if (mSwingsCursor != null) {
				String currentDesc;
				String currentStatusID;
				String currentInstructor;
				Long currentDate;
				
				// No stored row, so a complete row is built from the message extras and inserted.
				if(mSwingsCursor.getCount()==0){
					String currentPath = intent.getStringExtra("path");
					currentDesc = intent.getStringExtra("desc");
					currentStatusID = intent.getStringExtra("status_id");
					currentInstructor = intent.getStringExtra("instructor_id");
					currentDate = Long.parseLong(intent.getStringExtra("swing_date"));
					String accountID_V1GA = intent.getStringExtra("account_id_v1ga");
					String accountID_ISA = intent.getStringExtra("account_id_isa");

					String currentThumb;

					// The thumbnail suffix depends on status: "3" gives _A, anything else _V. For
					// example, swing 123 with status 3 maps to .../files/123_A.jpg.
					if(!currentStatusID.equals("3")){
						currentThumb = "/v1golf/Android/data/" + context.getPackageName() + "/files/" + currentSwingID1 + "_V.jpg";
					}else{
						currentThumb = "/v1golf/Android/data/" + context.getPackageName() + "/files/" + currentSwingID1 + "_A.jpg";
					}


					ContentValues initialValues1 = new ContentValues();
					initialValues1.put("SwingID", currentSwingID1);
					initialValues1.put("Path", currentPath);
					initialValues1.put("Description", currentDesc);
					initialValues1.put("StatusID",currentStatusID);
					initialValues1.put("InstructorName",currentInstructor);
					initialValues1.put("Date",currentDate);
					initialValues1.put("AcademyID",currentAcademy);
					initialValues1.put("Thumb",currentThumb);

					// Fields the message does not carry get fixed starting values. SwingType is
					// always 9 for rows created here.
					initialValues1.put("DeleteFlag",false);
					initialValues1.put("Organize",0);
					initialValues1.put("SwingType",9);

					initialValues1.put("AccountID",accountID_V1GA);
					initialValues1.put("AccountID_ISA",accountID_ISA);
					initialValues1.put("Downloaded_Flag",0);
					initialValues1.put("Orientation",0);
					initialValues1.put("StoreID", 0);


					context.getContentResolver().insert(Uri.parse("content://" + context.getPackageName() + ".library.db/create_video"), initialValues1);

					String swing_title = currentDesc + " - " + currentSwingID1;

					// The raw message_type string is passed on, so showNotification2 switches on
					// the same 1–3 value that selected this branch.
					showNotification2(currentSwingID1,currentPath,9,false,currentAcademy,currentDesc,intent.getStringExtra("message_type"));
				}else{
					// Existing row: status, instructor, date and academy come from the message,
					// while SwingID, Description and Path are taken from the stored row.
					currentInstructor = intent.getStringExtra("instructor_id");
					currentDate = Long.parseLong(intent.getStringExtra("swing_date"));
					currentSwingID = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("SwingID"));
					currentDesc = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"));
					String currentPath = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Path"));
					currentStatusID = intent.getStringExtra("status_id");


					ContentValues args = new ContentValues();
					args.put("StatusID", currentStatusID);
					args.put("InstructorName",currentInstructor);
					args.put("Date",currentDate);
					args.put("AcademyID",currentAcademy);


					// Path and Description are only included in the update when non-empty.
					if(!currentPath.equals("")){
						args.put("Path", currentPath);
					}

					if(!currentDesc.equals("")){
						args.put("Description", currentDesc);
					}

					context.getContentResolver().update(Uri.parse("content://" + context.getPackageName() + ".library.db/update_swing_swingid/" + currentSwingID), args, null, null);


					String swing_title = currentDesc + " - " + currentSwingID;

					// Status "1" updates the row silently; any other status also posts a
					// notification.
					if(!currentStatusID.equals("1")){
						showNotification2(currentSwingID,currentPath,9,false,currentAcademy,currentDesc,intent.getStringExtra("message_type"));
					}

				}


				mSwingsCursor.close();
			}
		}else if(Integer.parseInt(intent.getStringExtra("message_type"))==0){
			// Type 0 carries its text in the message extra and is shown as-is.
			String message = intent.getStringExtra("message");
			showNotification(R.drawable.icon_2_notify, message, intent.getStringExtra("message_type"));
		}else if(Integer.parseInt(intent.getStringExtra("message_type"))==4){


			// Type 4 finds the queued upload whose Path matches the path extra.
			final Cursor mSwingsCursor = context.getContentResolver().query(Uri.parse("content://" + context.getPackageName() + ".library.db/fetch_queued_path/" + intent.getStringExtra("path")), null, null, null, null);
			if (mSwingsCursor != null) {

				if(mSwingsCursor.getCount()>0){
					// Values are copied out of the cursor into locals because the cursor is closed
					// below while the thread may still be running.
					String QueuedMediaID = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("MediaID"));
					String QueuedPath = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Path"));
					String QueuedSwingID = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("SwingID"));
					int QueuedSwingType = mSwingsCursor.getInt(mSwingsCursor.getColumnIndexOrThrow("SwingType"));
					String QueuedAcademy = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("AcademyID"));
					String QueuedDesc = mSwingsCursor.getString(mSwingsCursor.getColumnIndexOrThrow("Description"));

					// The status is fetched off the main thread, where network access is refused.
					final PendingResult pending = goAsync();
					// goAsync keeps the broadcast alive after onReceive returns. pending.finish
					// must stay the last call in run, after the notification is posted.
					new Thread() {
						public void run() {
							// Starts as "", so a timeout, a failed request or a line without '='
							// all leave error_flag false and produce the success notice.
							String Media_Status = "";

							try {
								URL url2 = new URL("https://secure.swingservice.example/android/encode.asp?MediaID=" + QueuedMediaID);
								URLConnection ucon = url2.openConnection();
								// The connect timeout is 3 seconds and the read timeout is 30
								// seconds.
								ucon.setConnectTimeout(3000); //set the connection timeout

								ucon.setReadTimeout(30000); //set the Read timeout
								InputStream is = ucon.getInputStream();
								BufferedInputStream bis = new BufferedInputStream(is);

								BufferedReader br;
								String strLine;
								br = new BufferedReader(new InputStreamReader(bis));
								try {
									strLine = br.readLine();
									// response line has the form key=status
									String[] allTag = strLine.split("=");
									// Takes the text after the first '='. For a response line
									// "status=Error", allTag[1] is "Error".
									Media_Status=allTag[1];
								} finally {
									br.close();
									bis.close();
									is.close();
								}
							}catch (Exception e) {}

							// Only an exact, case-sensitive "Error" counts as a failed encode.
							boolean error_flag = Media_Status.equals("Error");

							showNotification2(QueuedSwingID,QueuedPath,QueuedSwingType,error_flag,QueuedAcademy,QueuedDesc,"4");
							pending.finish();
						}
					}.start();
				}


				mSwingsCursor.close();
			}

		}else if(Integer.parseInt(intent.getStringExtra("message_type"))==5){
			// Type 5 removes the local row by swing id, then posts a delete notice using
			// showNotification.
			currentSwingID = intent.getStringExtra("swing_id");
			context.getContentResolver().delete(Uri.parse("content://" + context.getPackageName() + ".library.db/delete_swing_swingid/"+currentSwingID), null, null);
			showNotification(R.drawable.icon_2,currentSwingID, "5");
		}
	}


	/**
	 * Builds a NotificationCompat notice whose tap opens NotifyingRedirect with a NotifyRedirect
	 * code: 2 for types 0–3, 3 for type 4 and 5 for type 5. For type 5, textId is a swing id and
	 * is prefixed with the swing_pound string. For the other types it is shown unchanged. An
	 * unlisted type leaves the title null and the code 0.
	 */
	private void showNotification(int moodId, String textId, String notifyType) {
		CharSequence text = null;
		CharSequence text2 = null;
		String notifyTitle = null;
		int notifyRedirect = 0;

		switch(Integer.parseInt(notifyType)){
		case 0: // Test Message
			notifyRedirect = 2;
			notifyTitle = "Test Message";
			text = textId;
			text2 = text;
			break;
		case 1: // New Video 
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.neww) + " " + context.getString(R.string.video);
			text = textId;
			text2 = text;
			break;
		case 2: // Accepted
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.accepted) + " " + context.getString(R.string.video);
			text = textId;
			text2 = text;
			break;
		case 3: // Analyzed
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.analyzed) + " " + context.getString(R.string.video);
			text = textId;
			text2 = text;
			break;
		case 4:
			notifyRedirect = 3;
			notifyTitle = context.getString(R.string.NS4) + " " + context.getString(R.string.video);
			text = textId;
			text2 = text;
			break;
		case 5: // Delete
			notifyRedirect = 5;
			notifyTitle = context.getString(R.string.deleted) + " " + context.getString(R.string.video);
			text = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId;
			text2 = context.getString(R.string.swing_pound)  + textId;
			break;
		default:

		}


		// The data URI built from elapsedRealtime makes each Intent distinct under
		// Intent.filterEquals. Because of that, getActivity with flags 0 creates a new
		// PendingIntent instead of returning an earlier one with stale extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NotifyingRedirect.class).putExtra("NotifyRedirect", notifyRedirect).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())).putExtra("Refresh", "True"), 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

		builder.setSmallIcon(moodId);
		builder.setTicker(text);
		builder.setWhen(System.currentTimeMillis());
		builder.setLights(Color.RED, 300, 1000);
		builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
		builder.setContentIntent(contentIntent);
		builder.setContentTitle(notifyTitle);
		builder.setContentText(text2);
		builder.setAutoCancel(true);

		// Shows the notice under SWING_NOTIFICATIONS, replacing any earlier one with that id.
		mNM.notify(SWING_NOTIFICATIONS, builder.build());

	}


	/**
	 * Builds a legacy Notification with a custom RemoteViews layout. The switch uses the String
	 * swingType, the message type; the Integer swingtype is only forwarded as the SwingType extra.
	 * For example, type 1 with textId 123 and desc "Drive" gives content text swing_pound + "123 -
	 * Drive".
	 */
	private void showNotification2(String textId, String path, Integer swingtype, boolean error_flag, String academy, String desc, String swingType) {
		CharSequence text = null;
		CharSequence text2 = null;
		Notification notification = null;
		String notifyTitle = null;
		int notifyRedirect = 0;

		switch(Integer.parseInt(swingType)){
		case 0: // Test Message
			notifyRedirect = 2;
			notifyTitle = "Test Message";
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
		case 1: // New Video 
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.neww) + " " + context.getString(R.string.video);
			text = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " - " + desc;
			text2 = context.getString(R.string.swing_pound)  + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
		case 2: // Accepted
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.accepted) + " " + context.getString(R.string.video);
			text = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " - " + desc;
			text2 = context.getString(R.string.swing_pound)  + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
		case 3: // Analyzed
			notifyRedirect = 2;
			notifyTitle = context.getString(R.string.analyzed) + " " + context.getString(R.string.video);
			text = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " - " + desc;
			text2 = context.getString(R.string.swing_pound)  + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
		case 4: // Encoding result, error or success
			notifyRedirect = 3;
			notifyTitle = context.getString(R.string.NS4) + " " + context.getString(R.string.video);

			// error_flag chooses the NS1 and NS2 strings for a failure, and NS3 and NS4 otherwise.
			// The ticker text omits the title.
			if(error_flag){
				text2 = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " " + context.getString(R.string.NS1);
				notification = new Notification(R.drawable.icon_2_notify, context.getString(R.string.swing_pound)  + textId + " " + context.getString(R.string.NS2), System.currentTimeMillis());
			}else{
				text2 = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " " + context.getString(R.string.NS3);
				notification = new Notification(R.drawable.icon_2_notify, context.getString(R.string.swing_pound)  + textId + " " + context.getString(R.string.NS4), System.currentTimeMillis());
			}
			break;
		case 5: // Delete
			notifyRedirect = 5;
			notifyTitle = context.getString(R.string.deleted) + " " + context.getString(R.string.video);
			text = notifyTitle + ": " + context.getString(R.string.swing_pound)  + textId + " - " + desc;
			text2 = context.getString(R.string.swing_pound)  + textId + " - " + desc;
			notification = new Notification(R.drawable.icon_2_notify, text, System.currentTimeMillis());
			break;
		default:

		}

		// The custom layout always shows icon_2 plus the title and content text chosen above;
		// text2 stays null for type 0.
		RemoteViews viewah = new RemoteViews(context.getPackageName(), R.layout.notification);
		viewah.setImageViewResource(R.id.status_icon, R.drawable.icon_2);
		viewah.setTextViewText(R.id.status_text, notifyTitle);
		viewah.setTextViewText(R.id.status_text2, text2);

		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		notification.ledARGB = Color.RED;
		notification.ledOnMS = 300;
		notification.ledOffMS = 1000;
		// FLAG_SHOW_LIGHTS is needed for the ledARGB and on/off timings above to take effect.
		notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;


		PendingIntent contentIntent;

		// On error the content intent wraps a bare Intent with no target or swing extras.
		// Otherwise it opens NotifyingRedirect carrying description, type, id, path and academy.
		if(error_flag){
			contentIntent = PendingIntent.getActivity(context, 0,new Intent(),0);
		}else{
			contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, NotifyingRedirect.class).putExtra("NotifyRedirect", notifyRedirect).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP).setData(Uri.parse("foobar://" + SystemClock.elapsedRealtime())).putExtra("Description", desc).putExtra("SwingType", swingtype).putExtra("SwingID", textId).putExtra("Path", path).putExtra("AcademyID", academy), 0);
		}


		notification.contentView = viewah;
		notification.contentIntent = contentIntent;

		// Posts under ENCODE_NOTIFICATIONS, shared by all swing and encoding notices.
		mNM.notify(ENCODE_NOTIFICATIONS, notification);

	}


	public String getUsername() {
		final AccountManager manager = AccountManager.get(context);
		final Account[] accounts = manager.getAccountsByType("com.google");
		final List<String> possibleEmails = new LinkedList<String>();

		for (final Account account : accounts) {
			possibleEmails.add(account.name);
		}

		String email = null;
		if(!possibleEmails.isEmpty() && possibleEmails.get(0) != null){
			email = possibleEmails.get(0);
			final String[] parts = email.split("@");
			if(parts.length > 0 && parts[0] != null){

				// gmail accounts are reported without the domain
				if(parts[1].equals("gmail.com")){

					email = parts[0];
				}
			}else{

				email = null;
			}
		}else{

			email = null;
		}

		return email;
	}


	/**
	 * Takes the registration ID as strings[0] and the username as strings[1], and reports them to
	 * the server in a GET query. The result is always "1" and is not used by any shown code.
	 */
	private class AddReg extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... strings) {

			try {
				URL url;

				// String.valueOf turns a null username into the literal text "null" before it is
				// URL-encoded.
				url = new URL("https://www.swingservice.example/android/c2dm_reg.asp?Product=" + Build.PRODUCT + "&Package=" + context.getPackageName() + "&reg=" + URLEncoder.encode(strings[0], "utf-8") + "&AID=" + URLEncoder.encode(String.valueOf(strings[1]), "utf-8"));

				URLConnection ucon = url.openConnection();
				// Allows 1 second to connect and 30 seconds to read.
				ucon.setConnectTimeout(1000);
				ucon.setReadTimeout(30000);
				// Opening the input stream is what sends the request. The response body is closed
				// unread.
				InputStream is = ucon.getInputStream();
				is.close();
			} catch (Exception e) {

			}


			return "1";
		}
	}
}
