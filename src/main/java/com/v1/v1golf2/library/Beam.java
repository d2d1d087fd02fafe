/*
 * Receives an NFC Beam message whose first record payload holds slash-separated swing fields. If
 * the swing is not already in the app's content provider, it records it there, then starts
 * DownloadEncodedVideo for it and closes. onNewIntent only stores the new intent, and onResume
 * checks for the NDEF-discovered action before handing the intent to processIntent, which ends
 * with finish(). createMimeRecord builds a MIME-typed NDEF record from a type string and a
 * payload.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.CursorLoader;
import android.util.Log;

import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Beam extends Activity {
    private V1GolfLib application;
    String myDirectory;

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        application = (V1GolfLib) getApplication();
        // The storage root read here prefixes the thumbnail path built in processIntent.
        myDirectory  = application.getStorageDirectory();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
            processIntent(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // onResume gets called after this to handle the intent
        setIntent(intent);
    }

    void processIntent(Intent intent) {
        Parcelable[] rawMsgs=intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        // Only the first message and its first record are read; any further ones are ignored.
        NdefMessage msg= (NdefMessage)rawMsgs[0];

        byte[] payload = msg.getRecords()[0].getPayload();
        // The payload bytes are decoded with the platform default charset.
        String beamMessage = new String(payload);
        if (beamMessage != null) {
            try{
                // The fields come in this order: swing ID, academy ID, description, swing type,
                // path. A payload with fewer than five fields throws on indexing and lands in the
                // outer catch, so nothing is stored or launched.
                String[] params = beamMessage.split("/");
                if(params.length > 1){
                    String SwingID_inside = params[0];
                    String Academy_inside = params[1];
                    String Desc_inside = params[2];
                    String SwingType_inside = params[3];
                    String Path_inside = params[4];

                    // Check to see if this video already exists.. if not add
                    final Uri  cursorURI = Uri.parse("content://" + this.getPackageName() + ".library.db/fetch_swing_swingid/" + SwingID_inside + "/" + Academy_inside);
                    // A lookup by swing ID and academy decides between inserting a new row and
                    // only logging; loadInBackground runs the query synchronously on this thread.
                    CursorLoader cursorLoader = new CursorLoader(this, cursorURI, null, null, null, null);
                    Cursor myCursor = cursorLoader.loadInBackground();
                    if(myCursor.getCount() == 0){
                        Date currentTime_1 = new Date();

                        // Drops the last four characters, which is a three-letter extension with
                        // its dot: swing.mp4 becomes swing.jpg.
                        final String filename_thumb = Path_inside.substring(0, Path_inside.length() - 4) + ".jpg"; // thumbnail namefile
                        final String filePath_thumb = myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + filename_thumb;
                        CharSequence[] myLabels = getResources().getStringArray(R.array.labels);
                        // One past the count of the labels array: with 6 labels, the beamed video
                        // gets 7 for both Organize and SwingType.
                        int beamLabel = myLabels.length + 1;

                        ContentValues initialValues = new ContentValues();
                        try{
                            initialValues.put("SwingID", SwingID_inside);
                            initialValues.put("Path", Path_inside);
                            initialValues.put("Description", getString(R.string.beamed_video));
                            initialValues.put("StatusID", "3");
                            initialValues.put("InstructorName", "1");
                            // Stored in whole seconds: 5,400 ms becomes 5.
                            initialValues.put("Date", TimeUnit.SECONDS.convert(currentTime_1.getTime(), TimeUnit.MILLISECONDS));
                            initialValues.put("AcademyID", Academy_inside);
                            initialValues.put("Thumb", filePath_thumb);
                            initialValues.put("DeleteFlag", false);
                            initialValues.put("Organize", beamLabel);
                            initialValues.put("SwingType", beamLabel);
                            initialValues.put("AccountID", "0");
                            initialValues.put("AccountID_ISA", "0");
                            initialValues.put("Downloaded_Flag", 1);
                            initialValues.put("Orientation", 0);
                            initialValues.put("StoreID", 0);
                            final Uri uri_insert = Uri.parse("content://" + this.getPackageName() + ".library.db/create_video");
                            getContentResolver().insert(uri_insert, initialValues);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Log.d("V1","Beam.java - cursor count greater than zero");
                    }
                    myCursor.close();
                    /* launch the download */
                    Intent m = new Intent(this, DownloadEncodedVideo.class);
                    m.putExtra("Path", Path_inside);
                    m.putExtra("SwingID", SwingID_inside);
                    m.putExtra("Description", Desc_inside);
                    m.putExtra("AcademyID", Academy_inside);
                    // parseInt on a non-numeric swing type throws here, before startActivity, and
                    // the outer catch skips the launch.
                    m.putExtra("SwingType", Integer.parseInt(SwingType_inside));
                    m.putExtra("Beamed", true);
                    startActivity(m);
                }
            } catch (Exception e) { }
        }
        // Runs for handled and rejected payloads alike, so the activity closes whether or not a
        // download was started.
        finish();
    }

    /**
     * Creates a MIME-type NDEF record.
     */
    public NdefRecord createMimeRecord(String mimeType, byte[] payload) {
        // The MIME type goes in as US-ASCII bytes, and the record ID is empty.
        byte[] mimeBytes = mimeType.getBytes(Charset.forName("US-ASCII"));
        NdefRecord mimeRecord = new NdefRecord(
                NdefRecord.TNF_MIME_MEDIA, mimeBytes, new byte[0], payload);
        return mimeRecord;
    }
}
