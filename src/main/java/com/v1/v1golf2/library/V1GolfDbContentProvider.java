/*
 * Serves one SQLite database through a ContentProvider: recorded videos in the locker table, an
 * upload queue, store items, organize labels and, in some builds, an inbox and a student roster.
 * The URI path alone chooses the operation. onCreate registers every path on a static UriMatcher
 * under the package name plus ".library.db". query, insert, update and delete then switch on the
 * matched code to pick a table, a where clause built from path segments, and a sort order.
 * DatabaseHelper creates and migrates the schema, and its single static instance is shared with
 * the static loadNewData, so onCreate must run before any query. Each insert, update and delete
 * whose URI matches notifies observers of that URI.
 */
package com.v1.v1golf2.library;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;

import com.v1.v1golf2.library.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class V1GolfDbContentProvider extends ContentProvider {
	/**
	 * File name of the database; importDatabase also uses it through Context.getDatabasePath to
	 * find the file it overwrites.
	 */
	private static final String DATABASE_NAME = "v1android";
	/**
	 * Videos, models and drills all live in this one table and are told apart by SwingType, so
	 * nearly every fetch, count, update and delete URI below targets it.
	 */
	private static final String DATABASE_TABLE = "locker"; // swings
	private static final String DATABASE_TABLE3 = "queue";
	private static final String DATABASE_TABLE5 = "store";
	private static final String DATABASE_TABLE6 = "inbox";
	private static final String DATABASE_TABLE7 = "students";
	/**
	 * Created only when Utils.isProApp reports true, in DatabaseHelper.onCreate and nowhere else.
	 * The student URIs and the inbox joins therefore depend on that flag having been true when the
	 * database was first created.
	 */
	private static final String DATABASE_STUDENTS =
			"create table students (_id integer primary key autoincrement, " + 
					"FirstName text not null," + 
					"LastName text not null," +
					"PhotoPath text," +
					"Email text not null," +
					"PhoneNumber text," + 
					"SMSFlag boolean," +
					"Notes text," +
					"AccountID_ISA text not null);";
	/**
	 * LessonFlag separates the three views over this table: the inbox URIs read rows with
	 * LessonFlag 0, the outbox URIs 1 and the sent URIs 2. StudentID is joined to students._id by
	 * several queries.
	 */
	private static final String DATABASE_INBOX =
			"create table inbox (_id integer primary key autoincrement," +
					"InstructorID text not null," + 
					"LessonFlag text not null," +
					"LockerID integer," + 
					"SwingID text not null," + 
					"AcademyID text not null," +
					"StudentID integer not null," +
					"Description text," + 
					"DateUpload long not null," + 
					"DateAccept long," +
					"DateSent long," +
					"SportID text," +
					"Thumb text," +
					"Path path," + 
					"InstructorName text," + 
					"Social integer," +
					"SMSFlag boolean," +
					"DistanceFlag boolean);";
	/**
	 * Column order here matches the seed insert in DatabaseHelper.onCreate. StoreID, Orientation,
	 * InstructorID, StudentID and SportID are also added by ALTER statements in onUpgrade for
	 * older files, so a new column must be added both here and as an upgrade step.
	 */
	private static final String DATABASE_CREATE =
			"create table locker (_id integer primary key autoincrement, " + 
					"SwingID text not null," + 
					"Path text not null," + 
					"Description text not null," +
					"StatusID text not null," +
					"InstructorName text not null," +
					"Date long not null," +
					"AcademyID text not null," +
					"Thumb text not null," +
					"DeleteFlag boolean not null," +
					"Organize int not null," +
					"SwingType int not null," +
					"AccountID text not null," +
					"AccountID_ISA text not null," +
					"Downloaded_Flag int not null," +
					"Orientation int not null," +
					"StoreID int not null," +
					"InstructorID text," +
					"StudentID text," +
					"SportID text);";
	private static final String DATABASE_CREATE_TEMP =
			"create table locker_temp (_id integer primary key autoincrement, " + 
					"SwingID text not null," + 
					"Path text not null," + 
					"Description text not null," +
					"StatusID text not null," +
					"InstructorName text not null," +
					"Date long not null," +
					"AcademyID text not null," +
					"Thumb text not null," +
					"DeleteFlag boolean not null," +
					"Organize int not null," +
					"SwingType int not null," +
					"AccountID text not null," +
					"AccountID_ISA text not null," +
					"Downloaded_Flag int not null," +
					"Orientation int not null," +
					"StoreID int not null," +
					"InstructorID text," +
					"StudentID text," + 
					"SportID text);";
	private static final String DATABASE_CREATE2 =
			"create table tips (_id integer primary key autoincrement, " + 
					"TipID text not null," + 
					"Description text not null);";
	/**
	 * onUpgrade drops and recreates this table on every version change, so queued rows do not
	 * survive an upgrade.
	 */
	private static final String DATABASE_CREATE3 =
			"create table queue (_id integer primary key autoincrement, " + 
					"MediaID text not null," + 
					"Path text not null," +
					"SwingID text not null," +
					"SwingType int not null," + 
					"AcademyID text not null," + 
					"Description text not null);";
	/**
	 * Like the queue table, this table is dropped and rebuilt on every upgrade, so purchase flags
	 * stored here are lost when DATABASE_VERSION rises.
	 */
	private static final String DATABASE_CREATE5 =
			"create table store (_id integer primary key autoincrement, " + 
					"StoreID integer not null," + 
					"AccountID_ISA text not null," +
					"Title text not null," +
					"Description text not null," +
					"SportID text not null," + 
					"AcademyID text not null," + 
					"ItemType text not null," +
					"Date text not null," +
					"PurchasedFlag int not null," +
					"Price text not null," +
					"AndroidProductID text," + 
					"ProductURL text," + 
					"PackStoreIDs text);";
	/**
	 * Holds the label names seeded in onCreate and onUpgrade. On a fresh table the autoincrement
	 * _id values run 1 to 17 in insertion order.
	 */
	private static final String DATABASE_CREATE7 =
			"create table organize (_id integer primary key autoincrement, " +
					"Description text not null);";
	/**
	 * These KEY_ strings are the column names used in SQL, in projection maps and in the
	 * ContentValues callers pass in. KEY_COUNT and the Header and Name keys are not table columns;
	 * they name columns of the MatrixCursors built by StoredVideos and StatusIDs.
	 */
	public static final String KEY_SWINGID = "SwingID";
	public static final String KEY_ACADEMY = "AcademyID";
	public static final String KEY_ACCOUNTID = "AccountID";
	public static final String KEY_ACCOUNTID_ISA = "AccountID_ISA";
	public static final String KEY_INSTRUCTOR = "InstructorName";
	public static final String KEY_STATUS = "StatusID";
	public static final String KEY_PATH = "Path";
	public static final String KEY_DESC = "Description";
	public static final String KEY_THUMB = "Thumb";
	public static final String KEY_DELFLAG = "DeleteFlag";
	public static final String KEY_DLFLAG = "Downloaded_Flag";
	public static final String KEY_ROWID = "_id";
	public static final String KEY_DATE = "Date";
	public static final String KEY_DATE_SENT = "DateSent";
	public static final String KEY_DATE_ACCEPT = "DateAccept";
	public static final String KEY_DATE_UPLOAD = "DateUpload";
	public static final String KEY_LOCKERID = "LockerID";
	public static final String KEY_INSTRUCTORID = "InstructorID";
	public static final String KEY_SOCIAL = "Social";
	public static final String KEY_SPORTID = "SportID";
	public static final String KEY_MEDIAID = "MediaID";
	public static final String KEY_TIPID = "TipID";
	public static final String KEY_ORGANIZE = "Organize";
	public static final String KEY_ORGANIZE_HEADER = "OrganizeHeader";
	public static final String KEY_STATUS_HEADER = "StatusIDHeader";
	public static final String KEY_COUNT = "Count";
	public static final String KEY_ORGANIZE_NAME = "OrganizeName";
	public static final String KEY_STATUS_NAME = "StatusIDName";
	public static final String KEY_ACADEMYNAME = "AcademyName";
	public static final String KEY_SWINGTYPE = "SwingType";
	public static final String KEY_LESSONFLAG = "LessonFlag";
	public static final String KEY_TITLE = "Title";
	public static final String KEY_PRICE = "Price";
	public static final String KEY_ITEMTYPE = "ItemType";
	public static final String KEY_PURCHASEDFLAG = "PurchasedFlag";
	public static final String KEY_STOREID = "StoreID";
	public static final String KEY_PRODUCTURL = "ProductURL";
	public static final String KEY_PRODUCTID = "AndroidProductID";
	public static final String KEY_FIRSTNAME = "FirstName";
	public static final String KEY_LASTNAME = "LastName";
	public static final String KEY_PHOTO = "PhotoPath";
	public static final String KEY_EMAIL = "Email";
	public static final String KEY_PHONE = "PhoneNumber";
	public static final String KEY_SMSFLAG = "SMSFlag";
	public static final String KEY_NOTES = "Notes";
	public static final String KEY_PACKSTOREIDS = "PackStoreIDs";
	public static final String KEY_STUDENTID = "StudentID";
	public static final String KEY_DISTANCE = "DistanceFlag";
	public static final String KEY_ORIENTATION = "Orientation";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open. That keeps the
	 * locker rows but rebuilds queue, store and organize.
	 */
	private static final int DATABASE_VERSION = 168;
//--------------------------------------------------------------
//----Create the list of swings to distinct labels URIs.--------
//--------------------------------------------------------------
	private static final int FETCH_USED_LABELS = 0;
	/**
	 * Each code is a case label in the switches of query, delete, insert and update, so every
	 * value must be distinct; two equal values would not compile. The numbers are arbitrary and
	 * are not contiguous.
	 */
	private static final int FETCH_LABELED_SWINGS = 1;
	private static final int FETCH_MODELS = 2;
	private static final int FETCH_MODELS_V1GP = 89;
	private static final int FETCH_MODELS_NONV1GP = 90;
	private static final int CREATE_VIDEO = 3;
	private static final int FETCH_SWINGS_ORANIZEDID = 4;
	private static final int CREATE_QUEUED = 5;
	private static final int DELETE_SWING = 6;
	private static final int DELETE_SWING_SWINGID = 7;
	private static final int DELETE_QUEUED = 8;
	private static final int DELETE_QUEUED_SWINGID = 9;
	private static final int DELETE_ALL_SWING = 10;
	private static final int DELETE_ALL_MODELDRILL = 11;
	private static final int DELETE_ALL_MODEL = 12;
	private static final int DELETE_ALL_MODEL_V1GP = 91;
	private static final int DELETE_ALL_MODEL_NONV1GP = 92;
	private static final int DELETE_ALL_DRILL = 13;
	private static final int DELETE_ALL_CAPIMP = 14;
	private static final int DELETE_ALL_QUEUE = 15;
	private static final int DELETE_ALL_ACCEPT = 75;
	private static final int DELETE_ALL_LESSONS = 76;
	private static final int FETCH_STATUSIDS = 16;
	private static final int FETCH_ALL_VIDEO = 17;
	private static final int FETCH_FEED = 87;
	private static final int FETCH_DRILLS = 18;
	private static final int FETCH_DRILLS2 = 55;
	private static final int FETCH_EVERY_VIDEO = 85;
	private static final int DELETE_ALL_INBOX = 74;
	private static final int DELETE_ALL_STORE = 44;
	private static final int FETCH_RECENT_QUEUED = 21;
	private static final int FETCH_WRAPUP_DRILLS = 80;
	private static final int FETCH_LESSON_VIDEOS = 81;
	private static final int FETCH_SWING = 22;
	private static final int FETCH_SWING_SWINGID = 23;
	private static final int FETCH_SWING_SWINGID2 = 83;
	private static final int FETCH_SWING_SWINGID_SWINGTYPE = 77;
	private static final int FETCH_SWING_PATH = 24;
	private static final int FETCH_SWING_STATUSID = 25;
	private static final int FETCH_SWING_DESC = 26;
	private static final int FETCH_QUEUED_SWINGID = 28;
	private static final int FETCH_QUEUED_PATH = 42;
	private static final int COUNT_DOWNLOADED_MODELS = 29;
	private static final int COUNT_DOWNLOADING_VIDEO = 30;
	private static final int UPDATE_UPLOAD_SWINGID = 31;
	private static final int UPDATE_SWING = 86;
	private static final int UPDATE_SWING_SWINGID = 32;
	private static final int UPDATE_SWING_MISC = 33;
	private static final int UPDATE_SWINGS_ACCOUNTS = 36;
	private static final int UPDATE_SWINGS_MARK = 37;
	private static final int DELETE_SWINGS_MARK = 38;
	private static final int LOCKER = 39;
	private static final int FETCH_USED_LABELS2 = 40;
	private static final int FETCH_STATUSIDS2 = 41;
	private static final int FETCH_STORE = 43;
	private static final int FETCH_ALL_STORE = 46;
	private static final int FETCH_STORE_SPORTID = 47;
	private static final int CREATE_STORE = 45;
	private static final int UPDATE_STORE_PURCHASED = 48;
	private static final int FETCH_STORE_PRODUCTID = 50;
	private static final int FETCH_STUDENT_STUDENTID = 68;
	private static final int UPDATE_STUDENT_STUDENTID = 69;
	private static final int UPDATE_INBOX_SWINGID = 70;
	private static final int UPDATE_LOCKER_PATH = 73;
	private static final int FETCH_STORE_PURCHASED = 51;
	private static final int DELETE_ALL_BEAM = 52;
	private static final int FETCH_LABELED_SWINGS_DESC = 53;
	private static final int FETCH_SWINGS_ORANIZEDID_DESC = 54;
	private static final int CREATE_INBOX = 56;
	private static final int CREATE_STUDENT = 57;
	private static final int FETCH_INBOX = 58;
	private static final int FETCH_INBOX_INSTRUCTOR = 65;
	private static final int FETCH_INBOX_SWINGID = 66;
	private static final int DELETE_INBOX = 59;
	private static final int DELETE_INBOX_SWINGID = 78;
	private static final int DELETE_STUDENT = 84;
	private static final int FETCH_STUDENT_ACCOUNTID = 60;
	private static final int FETCH_STUDENTS = 61;
	private static final int FETCH_STUDENTS_HISTORY_VIDEOS = 62;
	private static final int FETCH_STUDENTS_HISTORY_LESSONS = 64;
	private static final int FETCH_STUDENT_SWINGID = 63;
	private static final int FETCH_OUTBOX_INSTRUCTOR = 67;
	private static final int FETCH_SENT_INSTRUCTOR = 71;
	private static final int FETCH_OUTBOX_SWINGID = 72;
	private static final int FETCH_SENT_SWINGID = 79;
	private static final int UPDATE_STORE_PRODUCTID = 82;
	private static final int FETCH_STUDENT_EMAIL = 88;
	/**
	 * Set from string resources in onCreate and read by the static loadNewData to label StatusID 0
	 * to 3. They stay null if onCreate has not run or its resource lookups failed.
	 */
	static String new_string;
	static String assigned_string;
	static String accepted_string;
	static String analyzed_string;
	static String LiveFolder1;
	static String LiveFolder2;
	static String LiveFolder3;
	static String LiveFolder4;
	/**
	 * The one helper behind all database access, including the static loadNewData. It is assigned
	 * in onCreate, so every entry point assumes onCreate has already run.
	 */
	static DatabaseHelper mDbHelper;
	/**
	 * Row placed in error cursors: -2 as _id and the two LiveFolder strings. It stays null when
	 * resource loading in onCreate fails, and newErrorCursor then returns an empty cursor.
	 */
	static private Object[] ERROR_MESSAGE_ROW;
	/**
	 * Columns that loadNewData reads from locker: _id, Description and Date feed the output row,
	 * StatusID picks the label, and the rest ride along in the distinct query.
	 */
	private static final String[] LOCKER_COLUMN_NAMES = new String[] { KEY_ROWID,KEY_SWINGID, KEY_DESC,
		KEY_DATE, KEY_ACCOUNTID, KEY_ACCOUNTID_ISA, KEY_ACADEMY, KEY_STATUS};

	/**
	 * Columns of the cursor loadNewData returns: the row id, a name taken from Description, and a
	 * description string built as AcademyID, date and status label.
	 */
	private static final String[] CURSOR_COLUMNS = new String[] {
		KEY_ROWID, "name", "description" };
	
	/**
	 * Columns of the StoredVideos cursor: row id, organize value, matching video count, label
	 * title, and "title (count)" for display.
	 */
	private static final String[] STORED_COLUMNS = new String[] {
		KEY_ROWID, KEY_ORGANIZE, KEY_COUNT, KEY_ORGANIZE_NAME, KEY_ORGANIZE_HEADER };
	
	/**
	 * Same layout as STORED_COLUMNS, but keyed by StatusID for the StatusIDs cursor.
	 */
	private static final String[] STATUS_COLUMNS = new String[] {
		KEY_ROWID, KEY_STATUS, KEY_COUNT, KEY_STATUS_NAME, KEY_STATUS_HEADER };
	
	private static final String[] CURSOR_ERROR_COLUMNS = new String[] {
		KEY_ROWID, "name", "description" };
	/**
	 * Static cursor that gets the error row appended in onCreate. The error responses in query
	 * build a fresh cursor through newErrorCursor instead.
	 */
	private static MatrixCursor sErrorCursor =
		new MatrixCursor(CURSOR_ERROR_COLUMNS);

	/**
	 * Static and therefore shared by every provider instance in the process. It is filled in
	 * onCreate because the authority depends on the runtime package name.
	 */
	private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

	/**
	 * With a projection map set, SQLiteQueryBuilder rejects a requested column missing from the
	 * map with IllegalArgumentException. A null projection selects every mapped column. URIs that
	 * set no map pass the caller's projection through unchecked.
	 */
	private static HashMap<String, String> swingsProjectionMap;
	private static HashMap<String, String> queueProjectionMap;
	private static HashMap<String, String> labelsProjectionMap;
	private static HashMap<String, String> statusProjectionMap;
	private static HashMap<String, String> inboxProjectionMap;
	private static HashMap<String, String> studentsProjectionMap;
	private static HashMap<String, String> storeProjectionMap;
	static {
		studentsProjectionMap = new HashMap<String, String>();
		studentsProjectionMap.put(KEY_ROWID, KEY_ROWID);
		studentsProjectionMap.put(KEY_FIRSTNAME, KEY_FIRSTNAME);
		studentsProjectionMap.put(KEY_LASTNAME, KEY_LASTNAME);
		studentsProjectionMap.put(KEY_PHOTO, KEY_PHOTO);
		studentsProjectionMap.put(KEY_EMAIL, KEY_EMAIL);
		studentsProjectionMap.put(KEY_PHONE, KEY_PHONE);
		studentsProjectionMap.put(KEY_SMSFLAG, KEY_SMSFLAG);
		studentsProjectionMap.put(KEY_NOTES, KEY_NOTES);
		studentsProjectionMap.put(KEY_ACCOUNTID_ISA, KEY_ACCOUNTID_ISA);

		// Only _id and Organize are mapped, so FETCH_USED_LABELS with a null projection returns
		// exactly the two columns StoredVideos reads.
		labelsProjectionMap = new HashMap<String, String>();
		labelsProjectionMap.put(KEY_ROWID, KEY_ROWID);
		labelsProjectionMap.put(KEY_ORGANIZE, KEY_ORGANIZE);

		// Maps only _id and StatusID, the two columns StatusIDs reads from each FETCH_STATUSIDS
		// group.
		statusProjectionMap = new HashMap<String, String>();
		statusProjectionMap.put(KEY_ROWID, KEY_ROWID);
		statusProjectionMap.put(KEY_STATUS, KEY_STATUS);

		inboxProjectionMap = new HashMap<String, String>();
		inboxProjectionMap.put(KEY_ROWID, KEY_ROWID);
		inboxProjectionMap.put(KEY_INSTRUCTORID, KEY_INSTRUCTORID);
		inboxProjectionMap.put(KEY_LESSONFLAG, KEY_LESSONFLAG);
		inboxProjectionMap.put(KEY_LOCKERID, KEY_LOCKERID);
		inboxProjectionMap.put(KEY_SWINGID, KEY_SWINGID);
		inboxProjectionMap.put(KEY_ACADEMY, KEY_ACADEMY);
		inboxProjectionMap.put(KEY_STUDENTID, KEY_STUDENTID);
		inboxProjectionMap.put(KEY_DESC, KEY_DESC);
		inboxProjectionMap.put(KEY_DATE_UPLOAD, KEY_DATE_UPLOAD);
		inboxProjectionMap.put(KEY_DATE_ACCEPT, KEY_DATE_ACCEPT);
		inboxProjectionMap.put(KEY_DATE_SENT, KEY_DATE_SENT);
		inboxProjectionMap.put(KEY_SPORTID, KEY_SPORTID);
		inboxProjectionMap.put(KEY_PATH, KEY_PATH);

		// Every locker column except InstructorID and SportID is mapped. Queries using this map
		// therefore cannot request those two columns, and a null projection omits them.
		swingsProjectionMap = new HashMap<String, String>();
		swingsProjectionMap.put(KEY_ROWID, KEY_ROWID);
		swingsProjectionMap.put(KEY_SWINGID, KEY_SWINGID);
		swingsProjectionMap.put(KEY_PATH, KEY_PATH);
		swingsProjectionMap.put(KEY_DESC, KEY_DESC);
		swingsProjectionMap.put(KEY_STATUS, KEY_STATUS);
		swingsProjectionMap.put(KEY_INSTRUCTOR, KEY_INSTRUCTOR);
		swingsProjectionMap.put(KEY_DATE, KEY_DATE);
		swingsProjectionMap.put(KEY_ACADEMY, KEY_ACADEMY);
		swingsProjectionMap.put(KEY_THUMB, KEY_THUMB);
		swingsProjectionMap.put(KEY_DELFLAG, KEY_DELFLAG);
		swingsProjectionMap.put(KEY_ORGANIZE, KEY_ORGANIZE);
		swingsProjectionMap.put(KEY_SWINGTYPE, KEY_SWINGTYPE);
		swingsProjectionMap.put(KEY_ACCOUNTID, KEY_ACCOUNTID);
		swingsProjectionMap.put(KEY_ACCOUNTID_ISA, KEY_ACCOUNTID_ISA);
		swingsProjectionMap.put(KEY_DLFLAG, KEY_DLFLAG);
		swingsProjectionMap.put(KEY_ORIENTATION, KEY_ORIENTATION);
		swingsProjectionMap.put(KEY_STOREID, KEY_STOREID);
		swingsProjectionMap.put(KEY_STUDENTID, KEY_STUDENTID);

		queueProjectionMap = new HashMap<String, String>();
		queueProjectionMap.put(KEY_ROWID, KEY_ROWID);
		queueProjectionMap.put(KEY_MEDIAID, KEY_MEDIAID);
		queueProjectionMap.put(KEY_PATH, KEY_PATH);
		queueProjectionMap.put(KEY_SWINGID, KEY_SWINGID);
		queueProjectionMap.put(KEY_SWINGTYPE, KEY_SWINGTYPE);
		queueProjectionMap.put(KEY_ACADEMY, KEY_ACADEMY);
		queueProjectionMap.put(KEY_DESC, KEY_DESC);

		storeProjectionMap = new HashMap<String, String>();
		storeProjectionMap.put(KEY_ROWID, KEY_ROWID);
		storeProjectionMap.put(KEY_STOREID, KEY_STOREID);
		storeProjectionMap.put(KEY_ACCOUNTID_ISA, KEY_ACCOUNTID_ISA);
		storeProjectionMap.put(KEY_TITLE, KEY_TITLE);
		storeProjectionMap.put(KEY_DESC, KEY_DESC);
		storeProjectionMap.put(KEY_SPORTID, KEY_SPORTID);
		storeProjectionMap.put(KEY_ACADEMY, KEY_ACADEMY);
		storeProjectionMap.put(KEY_ITEMTYPE, KEY_ITEMTYPE);
		storeProjectionMap.put(KEY_DATE, KEY_DATE);
		storeProjectionMap.put(KEY_PURCHASEDFLAG, KEY_PURCHASEDFLAG);
		storeProjectionMap.put(KEY_PRICE, KEY_PRICE);
		storeProjectionMap.put(KEY_PRODUCTID, KEY_PRODUCTID);
		storeProjectionMap.put(KEY_PRODUCTURL, KEY_PRODUCTURL);
		storeProjectionMap.put(KEY_PACKSTOREIDS, KEY_PACKSTOREIDS);
	}

	/**
	 * Passed to DatabaseHelper in onCreate, so every cursor from the helper's databases, including
	 * those made by SQLiteQueryBuilder, is a LeaklessCursor.
	 */
	class LeaklessCursorFactory implements SQLiteDatabase.CursorFactory {
		@Override
		public Cursor newCursor(SQLiteDatabase db,
				SQLiteCursorDriver masterQuery, String editTable,
				SQLiteQuery query) {

			return new LeaklessCursor(db, masterQuery, editTable, query);
		}
	}


	/**
	 * Inner, non-static class, so each instance holds a reference to the provider as well as the
	 * database kept in mDatabase. Apart from that it behaves as a plain SQLiteCursor.
	 */
	public class LeaklessCursor extends SQLiteCursor {

		static final String TAG = "LeaklessCursor";


		final SQLiteDatabase mDatabase;

		public LeaklessCursor(SQLiteDatabase database,
				SQLiteCursorDriver driver, String table, SQLiteQuery query) {

			super(database, driver, table, query);

			mDatabase = database;
		}

		@Override
		public void close() {

			// Delegates entirely to SQLiteCursor.close; the stored database reference is not
			// closed here.
			super.close();

		}
	}


	/**
	 * Static nested helper that opens the database with DATABASE_NAME and DATABASE_VERSION and
	 * creates, migrates or replaces it. myContext supplies the database path, the package name
	 * checks and preferences.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		private Context myContext;

		DatabaseHelper(Context context, SQLiteDatabase.CursorFactory factory) {
			super(context, DATABASE_NAME, factory, DATABASE_VERSION);
			myContext = context;
		}

		/**
		 * Replaces the live database file with the file at inputFileName. It returns true after
		 * the copy and a reopen, and false, with nothing copied, when the input file does not
		 * exist.
		 */
		public boolean importDatabase(String inputFileName) throws IOException {
			final String DB_FILEPATH = myContext.getDatabasePath(DATABASE_NAME).getPath();
			// Closes the helper's open connection before the file under it is overwritten. The
			// next getReadableDatabase or getWritableDatabase then opens the new file.
			close();

			File newDb = new File(inputFileName);
			File oldDb = new File(DB_FILEPATH);
			if (newDb.exists()) {
				// On a device where the database was never created, its parent directory may not
				// exist yet, and the output stream could not be opened.
				if (!oldDb.exists()) {
					oldDb.getParentFile().mkdirs();
				}
				Log.d("V1", "importing database");
				FileUtils.copyFile(new FileInputStream(newDb),
						new FileOutputStream(oldDb));
				// Opening the copied file runs SQLiteOpenHelper's version check, so an imported
				// file with an older user_version goes through onUpgrade right away. The handle is
				// closed at once; later calls reopen it.
				getWritableDatabase().close();
				return true;
			} else {
				return false;
			}
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.d("V1", "creating database");
			db.execSQL(DATABASE_CREATE);
			// The seed row has SwingType -1, so every query that filters SwingType >= 0 or a
			// specific type skips it. Its Organize of 1 still makes FETCH_USED_LABELS, which
			// filters only on Organize > 0, return an Organize 1 group.
			db.execSQL("insert into locker (SwingID, Path, Description, StatusID, InstructorName, Date, AcademyID, Thumb, DeleteFlag, Organize, SwingType, AccountID, AccountID_ISA, Downloaded_Flag, Orientation, StoreID, SportID) values ('0', 'asdf', 'asdf', '-1', 'asdf', 'Today', 'XXXX', 'asdf', 0, 1, -1, '0', '0', 0, 0, 0, '');");
			db.execSQL(DATABASE_CREATE3);
			db.execSQL(DATABASE_CREATE5);
			db.execSQL(DATABASE_CREATE7);
			Log.d("V1", "is pro app = " + Utils.isProApp(myContext));
			// Checked once, at creation. A build that later reports true will not gain these
			// tables, because onUpgrade does not create them.
			if (Utils.isProApp(myContext)) {
				db.execSQL(DATABASE_INBOX);
				db.execSQL(DATABASE_STUDENTS);
			}
			// One package name gets the first label set and every other package gets the second.
			// Both sets have 17 rows, with 'All' at _id 1 and 'Beamed' last.
			if (myContext.getPackageName().equals("com.v1.rightviewpro")) {
				db.execSQL("insert into organize (Description) values ('All');");
				db.execSQL("insert into organize (Description) values ('Captured');");
				db.execSQL("insert into organize (Description) values ('Catcher View');");
				db.execSQL("insert into organize (Description) values ('Drills');");
				db.execSQL("insert into organize (Description) values ('Fastball');");
				db.execSQL("insert into organize (Description) values ('Favorites');");
				db.execSQL("insert into organize (Description) values ('Front View');");
				db.execSQL("insert into organize (Description) values ('Imported');");
				db.execSQL("insert into organize (Description) values ('Locker');");
				db.execSQL("insert into organize (Description) values ('Models');");
				db.execSQL("insert into organize (Description) values ('Not Well Hit');");
				db.execSQL("insert into organize (Description) values ('Off Speed');");
				db.execSQL("insert into organize (Description) values ('Synced');");
				db.execSQL("insert into organize (Description) values ('Well Hit');");
				db.execSQL("insert into organize (Description) values ('Student Lessons');");
				db.execSQL("insert into organize (Description) values ('Student Videos');");
				db.execSQL("insert into organize (Description) values ('Beamed');");
			} else {
				db.execSQL("insert into organize (Description) values ('All');");
				db.execSQL("insert into organize (Description) values ('Captured');");
				db.execSQL("insert into organize (Description) values ('Down-the-line');");
				db.execSQL("insert into organize (Description) values ('Drills');");
				db.execSQL("insert into organize (Description) values ('Face-on');");
				db.execSQL("insert into organize (Description) values ('Favorites');");
				db.execSQL("insert into organize (Description) values ('Imported');");
				db.execSQL("insert into organize (Description) values ('Irons');");
				db.execSQL("insert into organize (Description) values ('Locker');");
				db.execSQL("insert into organize (Description) values ('Models');");
				db.execSQL("insert into organize (Description) values ('New');");
				db.execSQL("insert into organize (Description) values ('Other');");
				db.execSQL("insert into organize (Description) values ('Synced');");
				db.execSQL("insert into organize (Description) values ('Woods');");
				db.execSQL("insert into organize (Description) values ('Student Lessons');");
				db.execSQL("insert into organize (Description) values ('Student Videos');");
				db.execSQL("insert into organize (Description) values ('Beamed');");
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.d("V1", "oldVersion = " + oldVersion);
			Log.d("V1", "newVersion = " + newVersion);
			// Adds StoreID and Orientation with default 0 to satisfy their NOT NULL declarations
			// on existing rows. An old version of 135 or 136 skips this step.
			if (newVersion>oldVersion && newVersion >= 137 && oldVersion < 135) {
				db.execSQL("ALTER TABLE locker ADD COLUMN StoreID INTEGER NOT NULL DEFAULT 0");
				db.execSQL("ALTER TABLE locker ADD COLUMN Orientation INTEGER NOT NULL DEFAULT 0");
				// For the one package name checked here, records in default shared preferences
				// that modelsDrillsChanged is true, committed synchronously.
				if (myContext.getPackageName().equals("com.v1.rightviewpro")) {
					final SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(myContext);
					SharedPreferences.Editor editor = appPreferences.edit();
					editor.putBoolean("modelsDrillsChanged", true);
					editor.commit();
				}
			}
			if (newVersion>oldVersion && newVersion >= 152 && oldVersion < 152) {
				// Each of these three steps adds a nullable text column defaulting to '' to
				// existing locker rows, matching the columns at the end of DATABASE_CREATE.
				db.execSQL("ALTER TABLE locker ADD COLUMN InstructorID TEXT DEFAULT ''");
			}
			if (newVersion>oldVersion && newVersion >= 155 && oldVersion < 155) {
				db.execSQL("ALTER TABLE locker ADD COLUMN StudentID TEXT DEFAULT ''");
			}
			if (newVersion>oldVersion && newVersion >= 158 && oldVersion < 158) {
				db.execSQL("ALTER TABLE locker ADD COLUMN SportID TEXT DEFAULT ''");
			}
			
			// Drops and recreates these three tables with no data migration, whatever the old
			// version. Locker, inbox and students are left untouched.
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE3);
			db.execSQL("DROP TABLE IF EXISTS organize");
			db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE5);
			db.execSQL(DATABASE_CREATE3);
			db.execSQL(DATABASE_CREATE5);
			db.execSQL(DATABASE_CREATE7);
			// The organize table was just dropped, so the same label set as onCreate is inserted
			// again, giving _id 1 to 17 in the same order.
			if (myContext.getPackageName().equals("com.v1.rightviewpro")) {
				db.execSQL("insert into organize (Description) values ('All');");
				db.execSQL("insert into organize (Description) values ('Captured');");
				db.execSQL("insert into organize (Description) values ('Catcher View');");
				db.execSQL("insert into organize (Description) values ('Drills');");
				db.execSQL("insert into organize (Description) values ('Fastball');");
				db.execSQL("insert into organize (Description) values ('Favorites');");
				db.execSQL("insert into organize (Description) values ('Front View');");
				db.execSQL("insert into organize (Description) values ('Imported');");
				db.execSQL("insert into organize (Description) values ('Locker');");
				db.execSQL("insert into organize (Description) values ('Models');");
				db.execSQL("insert into organize (Description) values ('Not Well Hit');");
				db.execSQL("insert into organize (Description) values ('Off Speed');");
				db.execSQL("insert into organize (Description) values ('Synced');");
				db.execSQL("insert into organize (Description) values ('Well Hit');");
				db.execSQL("insert into organize (Description) values ('Student Lessons');");
				db.execSQL("insert into organize (Description) values ('Student Videos');");
				db.execSQL("insert into organize (Description) values ('Beamed');");
			} else {
				db.execSQL("insert into organize (Description) values ('All');");
				db.execSQL("insert into organize (Description) values ('Captured');");
				db.execSQL("insert into organize (Description) values ('Down-the-line');");
				db.execSQL("insert into organize (Description) values ('Drills');");
				db.execSQL("insert into organize (Description) values ('Face-on');");
				db.execSQL("insert into organize (Description) values ('Favorites');");
				db.execSQL("insert into organize (Description) values ('Imported');");
				db.execSQL("insert into organize (Description) values ('Irons');");
				db.execSQL("insert into organize (Description) values ('Locker');");
				db.execSQL("insert into organize (Description) values ('Models');");
				db.execSQL("insert into organize (Description) values ('New');");
				db.execSQL("insert into organize (Description) values ('Other');");
				db.execSQL("insert into organize (Description) values ('Synced');");
				db.execSQL("insert into organize (Description) values ('Woods');");
				db.execSQL("insert into organize (Description) values ('Student Lessons');");
				db.execSQL("insert into organize (Description) values ('Student Videos');");
				db.execSQL("insert into organize (Description) values ('Beamed');");
			}
		}
	}

	@Override
	public boolean onCreate() {
		// The authority is built from the runtime package name, so the same library code answers
		// under a different authority in each app package that includes it.
		String AUTHORITY = getContext().getPackageName()+".library.db";
		//---create integer ids to allow for multiple URI patterns---
		URI_MATCHER.addURI(AUTHORITY, "fetch_used_labels", FETCH_USED_LABELS);
		// In UriMatcher, # matches one segment of digits only and * matches any one segment. Codes
		// registered with # may therefore splice that segment straight into SQL, as FETCH_SWING
		// and DELETE_SWING do.
		URI_MATCHER.addURI(AUTHORITY, "fetch_labeled_swings/#", FETCH_LABELED_SWINGS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_models/*/#", FETCH_MODELS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_models_v1gp/*/#", FETCH_MODELS_V1GP);
		URI_MATCHER.addURI(AUTHORITY, "fetch_models_nonv1gp/*/#", FETCH_MODELS_NONV1GP);
		URI_MATCHER.addURI(AUTHORITY, "create_video", CREATE_VIDEO);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swings_organizedid/#/#", FETCH_SWINGS_ORANIZEDID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swings_organizedid_desc/#/#", FETCH_SWINGS_ORANIZEDID_DESC);
		URI_MATCHER.addURI(AUTHORITY, "fetch_labeled_swings_desc/#", FETCH_LABELED_SWINGS_DESC);
		URI_MATCHER.addURI(AUTHORITY, "create_queued", CREATE_QUEUED);
		URI_MATCHER.addURI(AUTHORITY, "delete_swing/#", DELETE_SWING);
		URI_MATCHER.addURI(AUTHORITY, "delete_student/*", DELETE_STUDENT);
		URI_MATCHER.addURI(AUTHORITY, "delete_swing_swingid/*", DELETE_SWING_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "delete_queued/*", DELETE_QUEUED);
		URI_MATCHER.addURI(AUTHORITY, "delete_queued_swingid/*/*", DELETE_QUEUED_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_swing", DELETE_ALL_SWING);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_modeldrill", DELETE_ALL_MODELDRILL);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_model", DELETE_ALL_MODEL);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_model_v1gp", DELETE_ALL_MODEL_V1GP);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_model_nonv1gp", DELETE_ALL_MODEL_NONV1GP);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_drill", DELETE_ALL_DRILL);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_capimp", DELETE_ALL_CAPIMP);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_beam", DELETE_ALL_BEAM);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_queue", DELETE_ALL_QUEUE);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_accept", DELETE_ALL_ACCEPT);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_lessons", DELETE_ALL_LESSONS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_statusids/*/*", FETCH_STATUSIDS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_all_video/*/*", FETCH_ALL_VIDEO);
		URI_MATCHER.addURI(AUTHORITY, "fetch_feed/*/*", FETCH_FEED);
		URI_MATCHER.addURI(AUTHORITY, "fetch_drills/*/#", FETCH_DRILLS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_drills2/*/#", FETCH_DRILLS2);
		URI_MATCHER.addURI(AUTHORITY, "fetch_every_video", FETCH_EVERY_VIDEO);
		URI_MATCHER.addURI(AUTHORITY, "fetch_recent_queued", FETCH_RECENT_QUEUED);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing/#", FETCH_SWING);
		URI_MATCHER.addURI(AUTHORITY, "update_swing/#", UPDATE_SWING);
		// These two patterns differ only in segment count. Two segments after the prefix give
		// FETCH_SWING_SWINGID, matched with an academy; one segment gives FETCH_SWING_SWINGID2,
		// which requires an empty AcademyID.
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_swingid/*/*", FETCH_SWING_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_swingid/*", FETCH_SWING_SWINGID2);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_path/*", FETCH_SWING_PATH);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_statusid/*/*/*/*", FETCH_SWING_STATUSID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_desc/*/*/*/*", FETCH_SWING_DESC);
		URI_MATCHER.addURI(AUTHORITY, "fetch_queued_swingid/*/*", FETCH_QUEUED_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "count_downloaded_models", COUNT_DOWNLOADED_MODELS);
		URI_MATCHER.addURI(AUTHORITY, "count_downloading_video", COUNT_DOWNLOADING_VIDEO);
		URI_MATCHER.addURI(AUTHORITY, "update_upload_swingid/*", UPDATE_UPLOAD_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "update_swing_swingid/*", UPDATE_SWING_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "update_swing_misc/*", UPDATE_SWING_MISC);
		URI_MATCHER.addURI(AUTHORITY, "update_swings_accounts", UPDATE_SWINGS_ACCOUNTS);
		URI_MATCHER.addURI(AUTHORITY, "update_swings_mark/*/*", UPDATE_SWINGS_MARK);
		URI_MATCHER.addURI(AUTHORITY, "delete_swings_mark", DELETE_SWINGS_MARK);
		URI_MATCHER.addURI(AUTHORITY, "locker", LOCKER);
		URI_MATCHER.addURI(AUTHORITY, "fetch_used_labels2", FETCH_USED_LABELS2);
		URI_MATCHER.addURI(AUTHORITY, "fetch_statusids2/*/*", FETCH_STATUSIDS2);
		URI_MATCHER.addURI(AUTHORITY, "fetch_queued_path/*", FETCH_QUEUED_PATH);
		URI_MATCHER.addURI(AUTHORITY, "create_store", CREATE_STORE);
		URI_MATCHER.addURI(AUTHORITY, "create_inbox", CREATE_INBOX);
		URI_MATCHER.addURI(AUTHORITY, "create_student", CREATE_STUDENT);
		URI_MATCHER.addURI(AUTHORITY, "fetch_store/*", FETCH_STORE);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_store", DELETE_ALL_STORE);
		URI_MATCHER.addURI(AUTHORITY, "fetch_all_store", FETCH_ALL_STORE);
		URI_MATCHER.addURI(AUTHORITY, "fetch_store_sportid/*", FETCH_STORE_SPORTID);
		URI_MATCHER.addURI(AUTHORITY, "update_store_purchased/#", UPDATE_STORE_PURCHASED);
		URI_MATCHER.addURI(AUTHORITY, "update_store_productid/*", UPDATE_STORE_PRODUCTID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_store_productid/*", FETCH_STORE_PRODUCTID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_store_purchased", FETCH_STORE_PURCHASED);
		URI_MATCHER.addURI(AUTHORITY, "fetch_student_studentid/*", FETCH_STUDENT_STUDENTID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_student_email/*", FETCH_STUDENT_EMAIL);
		URI_MATCHER.addURI(AUTHORITY, "update_student_studentid/*", UPDATE_STUDENT_STUDENTID);
		URI_MATCHER.addURI(AUTHORITY, "update_inbox_swingid/*", UPDATE_INBOX_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_sent_instructor/*", FETCH_SENT_INSTRUCTOR);
		URI_MATCHER.addURI(AUTHORITY, "fetch_inbox/*", FETCH_INBOX);
		URI_MATCHER.addURI(AUTHORITY, "fetch_inbox_instructor/*", FETCH_INBOX_INSTRUCTOR);
		URI_MATCHER.addURI(AUTHORITY, "delete_inbox/*", DELETE_INBOX);
		URI_MATCHER.addURI(AUTHORITY, "delete_all_inbox", DELETE_ALL_INBOX);
		URI_MATCHER.addURI(AUTHORITY, "fetch_student_accountid/*", FETCH_STUDENT_ACCOUNTID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_students", FETCH_STUDENTS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_students_history_videos/*/*", FETCH_STUDENTS_HISTORY_VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_students_history_lessons/*/*", FETCH_STUDENTS_HISTORY_LESSONS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_student_swingid/*", FETCH_STUDENT_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_inbox_swingid/*/*", FETCH_INBOX_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_outbox_instructor/*", FETCH_OUTBOX_INSTRUCTOR);
		URI_MATCHER.addURI(AUTHORITY, "fetch_outbox_swingid/*/*", FETCH_OUTBOX_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_sent_swingid/*/*", FETCH_SENT_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_swing_swingid_swingtype/*/*/*", FETCH_SWING_SWINGID_SWINGTYPE);
		URI_MATCHER.addURI(AUTHORITY, "delete_inbox_swingid/*", DELETE_INBOX_SWINGID);
		URI_MATCHER.addURI(AUTHORITY, "fetch_wrapup_drills/*/*", FETCH_WRAPUP_DRILLS);
		URI_MATCHER.addURI(AUTHORITY, "fetch_lesson_videos/*/*", FETCH_LESSON_VIDEOS);
		URI_MATCHER.addURI(AUTHORITY, "update_locker_path", UPDATE_LOCKER_PATH);
		// Created on every onCreate call and stored in a static field, so the latest provider
		// instance's helper serves all callers, including the static loadNewData.
		mDbHelper = new DatabaseHelper(getContext(),
				new LeaklessCursorFactory());
		// Any failure here is swallowed. The status strings and ERROR_MESSAGE_ROW then stay null,
		// so status labels in loadNewData come out null and newErrorCursor returns a cursor with
		// no rows.
		try {
			new_string = getContext().getString(R.string.neww);
			assigned_string = getContext().getString(R.string.assigned);
			accepted_string = getContext().getString(R.string.accepted);
			analyzed_string = getContext().getString(R.string.analyzed);
			
			LiveFolder1 = getContext().getString(R.string.LiveFolder1);
			LiveFolder2 = getContext().getString(R.string.LiveFolder2);
			
			ERROR_MESSAGE_ROW = new Object[] { -2, LiveFolder1, LiveFolder2 };
			// Appends one more row to the static cursor each time onCreate runs.
			sErrorCursor.addRow(ERROR_MESSAGE_ROW);
		} catch (Exception e) {
		}
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String groupBy = null;
		String limit = null;
		// each URI sets its own sort order; the caller's is not used
		sortOrder = null;
		switch (URI_MATCHER.match(uri)) {
		// Returns one row per distinct Organize value above 0, taken from all locker rows whatever
		// their SwingType, so the seed row contributes Organize 1. StoredVideos walks this result.
		case FETCH_USED_LABELS:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(labelsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ORGANIZE + ">0");
			groupBy = KEY_ORGANIZE;
			sortOrder = null;
			break;
		case FETCH_USED_LABELS2:
			// Returns the per-label summary built by StoredVideos instead of a database cursor,
			// positioned on its first row like the other results.
			MatrixCursor mc = StoredVideos();
			mc.setNotificationUri(getContext().getContentResolver(), uri);
			if (mc != null) {
				mc.moveToFirst();
			}
			return mc;
		// The only path segment is a sort code: "2" sorts by Date ascending and any other digits
		// sort by Date descending. StoredVideos counts the rows of this result for the Organize 1
		// entry.
		case FETCH_LABELED_SWINGS:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + ">=0 and " + KEY_ORGANIZE + ">0");
			String sort = uri.getLastPathSegment();
			if (sort.equals("2")) {
				sortOrder = KEY_DATE + " asc";
			} else {
				sortOrder = KEY_DATE + " desc";
			}
			groupBy = null; 
			break;
		// Sort code "0" orders by StoreID, then Description ascending, then newest Date first; any
		// other code reverses Description and Date and keeps StoreID ascending.
		case FETCH_LABELED_SWINGS_DESC:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + ">=0 and " + KEY_ORGANIZE + ">0");
			String sort2 = uri.getLastPathSegment();
			if (sort2.equals("0")) {
				sortOrder = "StoreID asc, " + KEY_DESC + " asc, " + KEY_DATE + " desc";
			} else {
				sortOrder = "StoreID asc, " + KEY_DESC + " desc, " + KEY_DATE + " asc";
			}

			groupBy = null; 
			break;
		// Segment 1 is a search text, or "$" for no text filter; segment 2 is a sort code from 0
		// to 3. For "fetch_models/iron/2" the where clause is Description LIKE '%iron%' on
		// SwingType 10 rows whose AccountID and AccountID_ISA are both 0, sorted by Date ascending
		// first. Any other sort code leaves sortOrder null, so no order is imposed.
		case FETCH_MODELS:
			final List<String> models = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			if (!models.get(1).equals("$")) {
				qb.appendWhere(KEY_DESC + " LIKE ? and " + KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10");
				// The text goes in as a bound LIKE pattern wrapped in %, so a % or _ inside it
				// still acts as a wildcard.
				selectionArgs = new String[] { "%" + models.get(1) + "%" };
			} else {
				qb.appendWhere(KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10");
			}
			if (models.get(2).equals("0")) {
				// substr(Description, 1, 5) groups rows by their first five characters before
				// StoreID and the full Description decide the order.
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			} else if (models.get(2).equals("1")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " desc";
			} else if (models.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc"; 
			} else if (models.get(2).equals("3")) {
				sortOrder = KEY_DATE + " desc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			}
			groupBy = null; 
			break;
		// Same as FETCH_MODELS but keeps only rows whose Description has '[' as its second
		// character, as in "A[bc". FETCH_MODELS_NONV1GP and DELETE_ALL_MODEL_V1GP use the same
		// test.
		case FETCH_MODELS_V1GP:
			final List<String> models_v1gp = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			if (!models_v1gp.get(1).equals("$")) {
				qb.appendWhere(KEY_DESC + " LIKE ? and " + KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) = '['");
				selectionArgs = new String[] { "%" + models_v1gp.get(1) + "%" };
			} else {
				qb.appendWhere(KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) = '['");
			}
			if (models_v1gp.get(2).equals("0")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			} else if (models_v1gp.get(2).equals("1")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " desc";
			} else if (models_v1gp.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc"; 
			} else if (models_v1gp.get(2).equals("3")) {
				sortOrder = KEY_DATE + " desc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			}
			groupBy = null; 
			break;
		// Complement of FETCH_MODELS_V1GP: same filters and sort codes, but keeps rows whose
		// second Description character is not '['.
		case FETCH_MODELS_NONV1GP:
			final List<String> models_nonv1gp = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			if (!models_nonv1gp.get(1).equals("$")) {
				qb.appendWhere(KEY_DESC + " LIKE ? and " + KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) != '['");
				selectionArgs = new String[] { "%" + models_nonv1gp.get(1) + "%" };
			} else {
				qb.appendWhere(KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) != '['");
			}
			if (models_nonv1gp.get(2).equals("0")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			} else if (models_nonv1gp.get(2).equals("1")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " desc";
			} else if (models_nonv1gp.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc"; 
			} else if (models_nonv1gp.get(2).equals("3")) {
				sortOrder = KEY_DATE + " desc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			}
			groupBy = null; 
			break;
		// Newest queue row only: ordered by _id descending with limit 1, and this is the only case
		// that sets limit.
		case FETCH_RECENT_QUEUED:
			qb.setTables(DATABASE_TABLE3);
			qb.setProjectionMap(queueProjectionMap);
			qb.setDistinct(true);
			sortOrder = KEY_ROWID + " desc";
			groupBy = null; 
			limit = "1";
			break;
		// Segment 1 is the Organize value and segment 2 the sort code. Both are matched by #, so
		// only digits reach the concatenated clause. "fetch_swings_organizedid/5/2" selects
		// Organize 5 rows with SwingType >= 0 in ascending Date order.
		case FETCH_SWINGS_ORANIZEDID:
			final List<String> swings = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + ">=0 and " + KEY_ORGANIZE + "=" + swings.get(1));
			if (swings.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc";
			} else {
				sortOrder = KEY_DATE + " desc";
			}
			groupBy = null; 
			break;
		// Same selection as FETCH_SWINGS_ORANIZEDID. Sort code "0" orders by StoreID, Description
		// ascending, newest first; any other code flips the Description and Date directions.
		case FETCH_SWINGS_ORANIZEDID_DESC:
			final List<String> swings_desc = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + ">=0 and " + KEY_ORGANIZE + "=" + swings_desc.get(1));
			if (swings_desc.get(2).equals("0")) {
				sortOrder = "StoreID asc, " + KEY_DESC + " asc, " + KEY_DATE + " desc";
			} else {
				sortOrder = "StoreID asc, " + KEY_DESC + " desc, " + KEY_DATE + " asc";
			}

			groupBy = null; 
			break;
		// Drill listing: same search and sort rules as FETCH_MODELS but for SwingType 4 rows with
		// both account ids 0. FETCH_DRILLS2 below builds the identical query under its own path.
		case FETCH_DRILLS:
			final List<String> drills = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			if (!drills.get(1).equals("$")) {
				qb.appendWhere(KEY_DESC + " LIKE ? and " + KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=4");
				selectionArgs = new String[] { "%" + drills.get(1) + "%" };
			} else {
				qb.appendWhere(KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=4");
			}	
			if (drills.get(2).equals("0")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			} else if (drills.get(2).equals("1")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " desc";
			} else if (drills.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc"; 
			} else if (drills.get(2).equals("3")) {
				sortOrder = KEY_DATE + " desc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			}
			groupBy = null; 
			break;
		case FETCH_DRILLS2:
			final List<String> drills2 = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			if (!drills2.get(1).equals("$")) {
				qb.appendWhere(KEY_DESC + " LIKE ? and " + KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=4");
				selectionArgs = new String[] { "%" + drills2.get(1) + "%" };
			} else {
				qb.appendWhere(KEY_ACCOUNTID + "=0 and " + KEY_ACCOUNTID_ISA + "=0 and " + KEY_SWINGTYPE + "=4");
			}	
			if (drills2.get(2).equals("0")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			} else if (drills2.get(2).equals("1")) {
				sortOrder = "substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " desc";
			} else if (drills2.get(2).equals("2")) {
				sortOrder = KEY_DATE + " asc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc"; 
			} else if (drills2.get(2).equals("3")) {
				sortOrder = KEY_DATE + " desc, substr(" + KEY_DESC + ", 1, 5) asc, StoreID asc, " + KEY_DESC + " asc";
			}
			groupBy = null; 
			break;
		// One row per distinct StatusID among locker rows of the given AccountID and
		// AccountID_ISA, from segments 1 and 2. appendArgs puts the path values first because the
		// builder's where clause precedes any caller selection.
		case FETCH_STATUSIDS:
			final List<String> statusid = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(statusProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=?");
			selectionArgs = appendArgs(new String[] { statusid.get(1), statusid.get(2) }, selectionArgs);
			groupBy = KEY_STATUS; 
			sortOrder = null;
			break;
		// Returns the per-status summary from StatusIDs for the account pair in segments 1 and 2.
		case FETCH_STATUSIDS2:
			final List<String> statusid2 = uri.getPathSegments();
			mc = StatusIDs(statusid2.get(1), statusid2.get(2));
			mc.setNotificationUri(getContext().getContentResolver(), uri);
			if (mc != null) {
				mc.moveToFirst();
			}
			return mc;
		// SwingType 9 rows of the given account pair, ordered by SwingID. FETCH_FEED below selects
		// the same rows, newest Date first.
		case FETCH_ALL_VIDEO:
			final List<String> allvideos = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + "=9");
			selectionArgs = appendArgs(new String[] { allvideos.get(1), allvideos.get(2) }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_SWINGID + " asc";
			break;
		case FETCH_FEED:
			final List<String> feed = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + "=9");
			selectionArgs = appendArgs(new String[] { feed.get(1), feed.get(2) }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE + " desc";
			break;
		// Every locker row with SwingType >= 0, which excludes the seed row. No sort order is set.
		case FETCH_EVERY_VIDEO:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + ">=0");
			groupBy = null; 
			break;
		// The row id segment is matched by #, so it is always digits when spliced into the clause.
		case FETCH_SWING:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ROWID + "=" + uri.getLastPathSegment());
			groupBy = null;
			sortOrder = null;
			break;
		case FETCH_SWING_SWINGID:
			final List<String> swingid = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=?");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					swingid.get(1),
					swingid.get(2)
			};
			break;
		case FETCH_SWING_SWINGID2:
			final List<String> swingid2 = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			// The one-segment form matches only rows stored with an empty AcademyID.
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=''");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					swingid2.get(1)
			};
			break;
		// Matches SwingID, AcademyID and SwingType from segments 1 to 3 as bound strings. SQLite's
		// column affinity lets the text '9' compare equal to the integer SwingType 9.
		case FETCH_SWING_SWINGID_SWINGTYPE:
			final List<String> swingid_swingtype = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=? and " + KEY_SWINGTYPE + "=?");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					swingid_swingtype.get(1),
					swingid_swingtype.get(2),
					swingid_swingtype.get(3)
			};
			break;
		// getLastPathSegment returns the decoded segment, so a file path must be sent as one
		// encoded segment; an unencoded slash would split it and the pattern would no longer
		// match.
		case FETCH_SWING_PATH:
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_PATH + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null;
			sortOrder = null;
			break;
		// Segments: account id, ISA id, StatusID, sort code. StatusIDs calls this with sort code
		// "0" only to count each status's SwingType 9 rows. Codes 0 and 1 sort by Description and
		// codes 2 and 3 by Date, ascending then descending.
		case FETCH_SWING_STATUSID:
			final List<String> statusids = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_STATUS + "=? and " + KEY_SWINGTYPE + "=9");
			selectionArgs = appendArgs(new String[] { statusids.get(1), statusids.get(2), statusids.get(3) }, selectionArgs);
			if (statusids.get(4).equals("0")) {
				sortOrder = KEY_DESC + " asc";
			} else if (statusids.get(4).equals("1")) {
				sortOrder = KEY_DESC + " desc";
			} else if (statusids.get(4).equals("2")) { 
				sortOrder = KEY_DATE + " asc"; 
			} else if (statusids.get(4).equals("3")) {
				sortOrder = KEY_DATE + " desc";
			}
			groupBy = null; 
			break;
		// Segment 3 is a search text matched anywhere in Description. The caller's selectionArgs
		// are replaced rather than appended, unlike FETCH_SWING_STATUSID.
		case FETCH_SWING_DESC:
			final List<String> description = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_DESC + " like ? and " + KEY_SWINGTYPE + "=9");
			selectionArgs = new String[] { description.get(1), description.get(2), "%" + description.get(3) + "%" };
			if (description.get(4).equals("0")) {
				sortOrder = KEY_DESC + " asc";
			} else if (description.get(4).equals("1")) {
				sortOrder = KEY_DESC + " desc";
			} else if (description.get(4).equals("2")) { 
				sortOrder = KEY_DATE + " asc"; 
			} else if (description.get(4).equals("3")) {
				sortOrder = KEY_DATE + " desc";
			}
			groupBy = null; 
			break;
		case FETCH_QUEUED_SWINGID:
			final List<String> queued = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE3);
			qb.setProjectionMap(queueProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=?");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					queued.get(1),
					queued.get(2)
			};
			break;
		case FETCH_QUEUED_PATH:
			qb.setTables(DATABASE_TABLE3);
			qb.setProjectionMap(queueProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_PATH + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; sortOrder = null;
			break;
		// The projection is forced to Description with distinct on, so rows with equal Description
		// collapse and the row count is the number of different downloaded SwingType 10
		// descriptions.
		case COUNT_DOWNLOADED_MODELS:
			qb.setTables(DATABASE_TABLE);
			projection = new String[] {
					KEY_DESC
			};
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + "=10 and " + KEY_DLFLAG + "=1");
			groupBy = null; sortOrder = null;
			break;
		// Returns only the _id of rows whose Downloaded_Flag is 2, for counting.
		case COUNT_DOWNLOADING_VIDEO:
			qb.setTables(DATABASE_TABLE);
			projection = new String[] {
					KEY_ROWID 
			};
			qb.setDistinct(true);
			qb.appendWhere(KEY_DLFLAG + "=2");
			groupBy = null; 
			sortOrder = null;
			break;
		// Builds the summary cursor for the logged-in account read from default shared
		// preferences. When both LoggedInUser and LoggedInUser_ISA are missing or "0", or building
		// fails, it returns the error cursor instead.
		case LOCKER:
			final SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
			String AccountID = appPreferences.getString("LoggedInUser","0");
			String AccountID_ISA = appPreferences.getString("LoggedInUser_ISA","0");
			if (AccountID.equals("0") && AccountID_ISA.equals("0")) {
				return newErrorCursor();
			}
			try {
				mc = loadNewData(this, AccountID, AccountID_ISA);
				mc.setNotificationUri(getContext().getContentResolver(), uri);
				mc.moveToFirst();
				return mc;
			} catch (Exception e) {
				e.printStackTrace();
				return newErrorCursor();
			}
		// Store lookup by StoreID. FETCH_STORE_SPORTID below appends caller arguments the same
		// way, while FETCH_STORE_PRODUCTID replaces them.
		case FETCH_STORE:
			qb.setTables(DATABASE_TABLE5);
			qb.setProjectionMap(storeProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_STOREID + "=?");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_ALL_STORE:
			qb.setTables(DATABASE_TABLE5);
			qb.setProjectionMap(storeProjectionMap);
			qb.setDistinct(true);
			sortOrder = KEY_ITEMTYPE + " asc, " + KEY_TITLE + " asc";
			groupBy = null; 
			break;
		case FETCH_STORE_SPORTID:
			qb.setTables(DATABASE_TABLE5);
			qb.setProjectionMap(storeProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SPORTID + "=?");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_STORE_PRODUCTID:
			qb.setTables(DATABASE_TABLE5);
			qb.setProjectionMap(storeProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_PRODUCTID + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_STORE_PURCHASED:
			qb.setTables(DATABASE_TABLE5);
			qb.setProjectionMap(storeProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_PURCHASEDFLAG + "=1");
			groupBy = null; 
			sortOrder = KEY_ITEMTYPE + " asc, " + KEY_DESC + " asc";
			break;
		// inbox is LEFT OUTER JOINed to students on StudentID, so inbox rows without a matching
		// student still return, with null student columns. _id is qualified with the table name
		// because both tables have one.
		case FETCH_INBOX:
			qb.setTables(DATABASE_TABLE6 + " LEFT OUTER JOIN " + DATABASE_TABLE7 + " ON (" + DATABASE_TABLE7 + "." + KEY_ROWID + " = " + DATABASE_TABLE6 + "." + KEY_STUDENTID + ")");
			qb.setDistinct(true);
			qb.appendWhere(DATABASE_TABLE6 + "." + KEY_ROWID + "=?");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			break;
		// No projection map is set for the joined inbox queries, so the caller's projection goes
		// through unchecked. LessonFlag 0 selects inbox rows; the outbox and sent cases below use
		// 1 and 2.
		case FETCH_INBOX_INSTRUCTOR:
			qb.setTables(DATABASE_TABLE6 + " LEFT OUTER JOIN " + DATABASE_TABLE7 + " ON (" + DATABASE_TABLE7 + "." + KEY_ROWID + " = " + DATABASE_TABLE6 + "." + KEY_STUDENTID + ")");
			qb.setDistinct(true);
			qb.appendWhere(KEY_INSTRUCTORID + "=? and " + KEY_LESSONFLAG + "==0");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE_UPLOAD + " desc";
			break;
		// Reads inbox alone, with no join, matching SwingID and AcademyID from the path; the
		// outbox and sent variants below differ only in LessonFlag.
		case FETCH_INBOX_SWINGID:
			final List<String> inbox_swingid = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE6);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=? and " + KEY_LESSONFLAG + "==0");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					inbox_swingid.get(1),
					inbox_swingid.get(2)
			};
			break;
		case FETCH_OUTBOX_INSTRUCTOR:
			qb.setTables(DATABASE_TABLE6 + " LEFT OUTER JOIN " + DATABASE_TABLE7 + " ON (" + DATABASE_TABLE7 + "." + KEY_ROWID + " = " + DATABASE_TABLE6 + "." + KEY_STUDENTID + ")");
			qb.setDistinct(true);
			qb.appendWhere(KEY_INSTRUCTORID + "=? and " + KEY_LESSONFLAG + "==1");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE_UPLOAD + " desc";
			break;
		case FETCH_SENT_INSTRUCTOR:
			qb.setTables(DATABASE_TABLE6 + " LEFT OUTER JOIN " + DATABASE_TABLE7 + " ON (" + DATABASE_TABLE7 + "." + KEY_ROWID + " = " + DATABASE_TABLE6 + "." + KEY_STUDENTID + ")");
			qb.setDistinct(true);
			qb.appendWhere(KEY_INSTRUCTORID + "=? and " + KEY_LESSONFLAG + "==2");
			selectionArgs = appendArgs(new String[] { uri.getLastPathSegment() }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE_UPLOAD + " desc";
			break;
		// Looks a student up by AccountID_ISA; the next two cases look up by _id and by Email,
		// each as a single bound value.
		case FETCH_STUDENT_ACCOUNTID:
			qb.setTables(DATABASE_TABLE7);
			qb.setProjectionMap(studentsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ACCOUNTID_ISA + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_STUDENT_STUDENTID:
			qb.setTables(DATABASE_TABLE7);
			qb.setProjectionMap(studentsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_ROWID + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_STUDENT_EMAIL:
			qb.setTables(DATABASE_TABLE7);
			qb.setProjectionMap(studentsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_EMAIL + "=?");
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; 
			sortOrder = null;
			break;
		// Every student, ordered by last name. The caller's projection is used as is.
		case FETCH_STUDENTS:
			qb.setTables(DATABASE_TABLE7);
			qb.setDistinct(true);
			groupBy = null; 
			sortOrder = KEY_LASTNAME + " asc";
			break;
		// A student's locker rows split by StatusID: this URI returns those not equal to '3' and
		// FETCH_STUDENTS_HISTORY_LESSONS those equal to '3'. Both sort newest first.
		case FETCH_STUDENTS_HISTORY_VIDEOS:
			final List<String> students_history = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setDistinct(true);
			qb.appendWhere(KEY_STUDENTID + "=? and " + KEY_STATUS + "!='3'");
			selectionArgs = appendArgs(new String[] { students_history.get(1) }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE + " desc";
			break;
		case FETCH_STUDENTS_HISTORY_LESSONS:
			final List<String> lesson_history = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setDistinct(true);
			qb.appendWhere(KEY_STUDENTID + "=? and " + KEY_STATUS + "='3'");
			selectionArgs = appendArgs(new String[] { lesson_history.get(1) }, selectionArgs);
			groupBy = null; 
			sortOrder = KEY_DATE + " desc";
			break;
		// Joins locker and students through the comma table list and the where clause, which pairs
		// students._id with locker.StudentID. A SwingID with no linked student returns no rows.
		case FETCH_STUDENT_SWINGID:
			String[] tables2 = { DATABASE_TABLE, DATABASE_TABLE7 };
			qb.setTables(TextUtils.join(", ", tables2)); 
			projection = new String[] {
					DATABASE_TABLE7 + "." + KEY_FIRSTNAME,
					DATABASE_TABLE7 + "." + KEY_LASTNAME,
					DATABASE_TABLE7 + "." + KEY_EMAIL,
					DATABASE_TABLE + "." + KEY_ACADEMY,
					DATABASE_TABLE7 + "." + KEY_ROWID,
					DATABASE_TABLE + "." + KEY_THUMB,
					DATABASE_TABLE7 + "." + KEY_PHONE
			};
			qb.setDistinct(true);
			qb.appendWhere(DATABASE_TABLE + "." + KEY_SWINGID + "=? and " + DATABASE_TABLE7 + "." + KEY_ROWID + " = " + DATABASE_TABLE + "." + KEY_STUDENTID);
			selectionArgs = new String[] { uri.getLastPathSegment() };
			groupBy = null; 
			sortOrder = null;
			break;
		case FETCH_OUTBOX_SWINGID:
			final List<String> outbox_swingid = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE6);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=? and " + KEY_LESSONFLAG + "==1");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					outbox_swingid.get(1),
					outbox_swingid.get(2)
			};
			break;
		case FETCH_SENT_SWINGID:
			final List<String> sent_swingid = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE6);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGID + "=? and " + KEY_ACADEMY + "=? and " + KEY_LESSONFLAG + "==2");
			groupBy = null;
			sortOrder = null;
			selectionArgs = new String[] { 
					sent_swingid.get(1),
					sent_swingid.get(2)
			};
			break;
		// Returns every SwingType 4 row regardless of account, plus the given account pair's
		// SwingType 9 rows with StatusID 3, newest first.
		case FETCH_WRAPUP_DRILLS:
			final List<String> wrapup_drills = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + "=4 or (" + KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + "=9 and " + KEY_STATUS + "=3)");
			selectionArgs = appendArgs(new String[] { wrapup_drills.get(1), wrapup_drills.get(2) }, selectionArgs);
			sortOrder = KEY_DATE + " desc";
			groupBy = null; 
			break;
		// Combines SwingType 2 and 7 rows, downloaded SwingType 10 rows, and the account's
		// downloaded SwingType 9 rows whose StatusID is not 3. Ordering by SwingType descending
		// lists them in that reverse type order.
		case FETCH_LESSON_VIDEOS:
			final List<String> lesson_videos = uri.getPathSegments();
			qb.setTables(DATABASE_TABLE);
			qb.setProjectionMap(swingsProjectionMap);
			qb.setDistinct(true);
			qb.appendWhere(KEY_SWINGTYPE + "=2 or " + KEY_SWINGTYPE + "=7 or (" + KEY_SWINGTYPE + "=10 and " + KEY_DLFLAG + "=1) or (" + KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + "=9 and " + KEY_STATUS + "!=3 and " + KEY_DLFLAG + "=1)");
			selectionArgs = appendArgs(new String[] { lesson_videos.get(1), lesson_videos.get(2) }, selectionArgs);
			sortOrder = KEY_SWINGTYPE + " desc";
			groupBy = null; 
			break;
		default:
			// An unmatched URI gives UriMatcher.NO_MATCH, which reaches here and throws before any
			// database access.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Shared execution for every case that broke out of the switch. It runs on the readable
		// database and places the cursor on its first row, so an iterating caller must test
		// isAfterLast before the first read rather than call moveToNext.
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			Cursor c = qb.query(db, projection, selection, selectionArgs, groupBy, null, sortOrder, limit);
			c.setNotificationUri(getContext().getContentResolver(), uri);
			if (c != null) {
				c.moveToFirst();
			}
			return c;
		} catch (Exception e) {
			e.printStackTrace();
			getContext().getContentResolver().notifyChange(uri, null);
			return null;
		}

	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int rowsAffected;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case DELETE_STUDENT:
			String student = uri.getLastPathSegment();
			rowsAffected = db.delete(DATABASE_TABLE7, KEY_ROWID + "=?", new String[] { student });
			break;
		case DELETE_INBOX_SWINGID:
			String inbox_swingid = uri.getLastPathSegment();
			rowsAffected = db.delete(DATABASE_TABLE6, KEY_SWINGID + "=?", new String[] { inbox_swingid });
			break;
		case DELETE_INBOX:
			String instructor = uri.getLastPathSegment();
			rowsAffected = db.delete(DATABASE_TABLE6, KEY_INSTRUCTORID + "=? and " + KEY_LESSONFLAG + "==0", new String[] { instructor });
			break;
		case DELETE_ALL_INBOX:
			// "1" as the where clause deletes all rows and still returns their count; the same
			// form clears the queue and store tables below.
			rowsAffected = db.delete(DATABASE_TABLE6, "1", null);
			break;
		case DELETE_SWINGS_MARK:
			// Removes SwingType 9 rows flagged by UPDATE_SWINGS_MARK, whose update sets DeleteFlag
			// to true, stored as 1.
			rowsAffected = db.delete(DATABASE_TABLE, KEY_DELFLAG + "=1 and " + KEY_SWINGTYPE + "=9", null);
			break;
		case DELETE_QUEUED:
			String mediaid = uri.getLastPathSegment();
			rowsAffected = db.delete(DATABASE_TABLE3, KEY_MEDIAID + "=?",
					new String[] { mediaid });
			break;
		case DELETE_QUEUED_SWINGID:
			final List<String> delete_mediaid = uri.getPathSegments();
			rowsAffected = db.delete(DATABASE_TABLE3, "SwingID=? and AcademyID=?", new String[] { 
					delete_mediaid.get(1),
					delete_mediaid.get(2)
			});
			break;
		case DELETE_SWING:
			String swingid = uri.getLastPathSegment();
			// The id comes from a # segment, so only digits are concatenated into the clause.
			rowsAffected = db.delete(DATABASE_TABLE, KEY_ROWID + "=" + swingid, null);
			break;
		case DELETE_SWING_SWINGID:
			swingid = uri.getLastPathSegment();
			// Matches SwingID in every academy, unlike the fetch URIs, which also match AcademyID.
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGID + "=?", new String[] { swingid });
			break;
		case DELETE_ALL_SWING:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=9", null);
			break;
		case DELETE_ALL_DRILL:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=4", null);
			break;
		case DELETE_ALL_MODELDRILL:
			// Removes SwingType 4 and 10 rows together; the next cases remove each type alone or
			// split type 10 by the second-character '[' test.
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=4 or " + KEY_SWINGTYPE + "=10", null);
			break;
		case DELETE_ALL_MODEL:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=10", null);
			break;
		case DELETE_ALL_MODEL_V1GP:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) = '['", null);
			break;
		case DELETE_ALL_MODEL_NONV1GP:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=10 and substr(" + KEY_DESC + ", 2, 1) != '['", null);
			break;
		case DELETE_ALL_CAPIMP:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=2 or " + KEY_SWINGTYPE + "=7", null);
			break;
		case DELETE_ALL_QUEUE:
			rowsAffected = db.delete(DATABASE_TABLE3, "1", null);
			break;
		case DELETE_ALL_STORE:
			rowsAffected = db.delete(DATABASE_TABLE5, "1", null);
			break;
		case DELETE_ALL_ACCEPT:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=16", null);
			break;
		case DELETE_ALL_LESSONS:
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=15", null);
			break;
		case DELETE_ALL_BEAM:
			// Label value one past the label array length, the same value StoredVideos treats as
			// its beamed group. With 16 labels in R.array.labels, rows with SwingType 17 are
			// deleted.
			final CharSequence[] myLabels = getContext().getResources().getStringArray(
					R.array.labels);
			int beamLabel = myLabels.length + 1; //Get the index of the last option
			rowsAffected = db.delete(DATABASE_TABLE, KEY_SWINGTYPE + "=" + beamLabel, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Reached only when a case matched, since the default throws. The URI used for the delete
		// is the one notified.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long rowID;
		ContentValues myValues;
		// Works on a copy of the caller's values, and a null argument becomes empty values. With
		// an empty set and no nullColumnHack the insert fails and SQLiteDatabase.insert returns
		// -1.
		if (values != null) {
			myValues = new ContentValues(values);
		} else {
			myValues = new ContentValues();
		}
		Uri _uri = null;
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		switch (URI_MATCHER.match(uri)) {
		case CREATE_STUDENT:
			rowID = db.insert(DATABASE_TABLE7, null, myValues);
			// SQLiteDatabase.insert returns -1 on any failure, such as a missing NOT NULL column,
			// and the returned URI then ends in -1 instead of an exception being thrown.
			_uri = ContentUris.withAppendedId(uri, rowID);
			break;
		case CREATE_INBOX:
			rowID = db.insert(DATABASE_TABLE6, null, myValues);
			_uri = ContentUris.withAppendedId(uri, rowID);
			break;
		case CREATE_VIDEO:
			rowID = db.insert(DATABASE_TABLE, null, myValues);
			_uri = ContentUris.withAppendedId(uri, rowID);
			break;
		case CREATE_QUEUED:
			rowID = db.insert(DATABASE_TABLE3, null, myValues);
			_uri = ContentUris.withAppendedId(uri, rowID);
			break;
		case CREATE_STORE:
			rowID = db.insert(DATABASE_TABLE5, null, myValues);
			_uri = ContentUris.withAppendedId(uri, rowID);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Observers are notified even when the insert returned -1.
		getContext().getContentResolver().notifyChange(uri, null);
		return _uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		int rowsAffected;
		ContentValues my_Values;
		if (values != null) {
			my_Values = new ContentValues(values);
		} else {
			my_Values = new ContentValues();
		}
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		// updateWithOnConflict is only called on SDK 8 and later; the branch below handles older
		// releases with plain update.
		if (Build.VERSION.SDK_INT >= 8) {
			switch (URI_MATCHER.match(uri)) {
			case UPDATE_STUDENT_STUDENTID:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE7, my_Values, 
						KEY_ROWID + "=?",
						new String[] { uri.getLastPathSegment() }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_INBOX_SWINGID:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE6, my_Values, 
						KEY_SWINGID + "=?",
						new String[] { uri.getLastPathSegment() }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_UPLOAD_SWINGID:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values, 
						KEY_SWINGID + "=?",
						new String[] { uri.getLastPathSegment() }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_STORE_PRODUCTID:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE5, my_Values, 
						KEY_PRODUCTID + "=?",
						new String[] { uri.getLastPathSegment() }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_STORE_PURCHASED:
				// The StoreID segment is matched by #, so it is digits when concatenated;
				// UPDATE_SWING below relies on the same rule for the row id.
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE5, my_Values, 
						KEY_STOREID + "=" +
								uri.getLastPathSegment(),
								null, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_LOCKER_PATH:
				// An empty where clause puts no WHERE in the statement, so the given values are
				// written to every locker row.
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values, 
						"",
						null, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_SWING:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values, 
						KEY_ROWID + "=" + uri.getLastPathSegment(),
						null, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_SWING_SWINGID:
				// AcademyID is read from the values being written, so it is both the match key and
				// the value written back. The values must carry AcademyID as a String, or the cast
				// throws.
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values,
						KEY_SWINGID + "=? and " + KEY_ACADEMY + "=?", new String[] { 
								uri.getLastPathSegment(), (String) my_Values.get(KEY_ACADEMY) }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_SWING_MISC:
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values, KEY_SWINGID + 
						"=?",
						new String[] { uri.getLastPathSegment() }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_SWINGS_ACCOUNTS:
				// Writes both account ids onto rows recorded under only one of them. With values
				// AccountID 5 and AccountID_ISA 7, rows (AccountID '5', ISA 0) and (AccountID 0,
				// ISA '7') both end up as 5 and 7. A missing key becomes the text "null" through
				// String.valueOf.
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values,
						"(" + KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=0) OR (" + KEY_ACCOUNTID + "=0 and " +
						KEY_ACCOUNTID_ISA + "=?)", new String[] {
								String.valueOf(my_Values.get(KEY_ACCOUNTID)),
								String.valueOf(my_Values.get(KEY_ACCOUNTID_ISA)) },
						SQLiteDatabase.CONFLICT_IGNORE);
				break;
			case UPDATE_SWINGS_MARK:
				List<String> mark = uri.getPathSegments();
				// Adds DeleteFlag true, stored as 1, on top of the caller's values for every
				// SwingType 9 row of the account pair in the path. DELETE_SWINGS_MARK later
				// removes exactly those rows.
				my_Values.put(KEY_DELFLAG, true);
				rowsAffected = db.updateWithOnConflict(DATABASE_TABLE, my_Values, KEY_ACCOUNTID + 
						"=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + 
						"=9", new String[] { mark.get(1), mark.get(2) }, SQLiteDatabase.CONFLICT_IGNORE);
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		} else {
			switch (URI_MATCHER.match(uri)) {
			case UPDATE_INBOX_SWINGID:
				rowsAffected = db.update(DATABASE_TABLE6, my_Values, KEY_SWINGID + 
						"=?", new String[] { uri.getLastPathSegment() });
				break;
			case UPDATE_UPLOAD_SWINGID:
				rowsAffected = db.update(DATABASE_TABLE, my_Values, KEY_SWINGID + 
						"=?", new String[] { uri.getLastPathSegment() });
				break;
			case UPDATE_LOCKER_PATH:
				rowsAffected = db.update(DATABASE_TABLE, my_Values, "", null);
				break;
			case UPDATE_STORE_PURCHASED:
				rowsAffected = db.update(DATABASE_TABLE5, my_Values, KEY_STOREID + 
						"=" + uri.getLastPathSegment(), null);
				break;
			case UPDATE_SWING:
				rowsAffected = db.update(DATABASE_TABLE, my_Values, KEY_ROWID + 
						"=" + uri.getLastPathSegment(), null);
				break;
			case UPDATE_SWING_SWINGID:
				rowsAffected = db.update(DATABASE_TABLE, my_Values,
						KEY_SWINGID + "=? and " + KEY_ACADEMY + "=?", new String[] { 
								uri.getLastPathSegment(), (String) my_Values.get(KEY_ACADEMY) });
				break;
			case UPDATE_SWING_MISC:
				rowsAffected = db.update(DATABASE_TABLE, my_Values, KEY_SWINGID + 
						"=?", new String[] { uri.getLastPathSegment() });
				break;
			case UPDATE_SWINGS_ACCOUNTS:
				rowsAffected = db.update(DATABASE_TABLE, my_Values,
						"(" + KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=0) OR (" + KEY_ACCOUNTID + "=0 and " +
						KEY_ACCOUNTID_ISA + "=?)", new String[] {
								String.valueOf(my_Values.get(KEY_ACCOUNTID)),
								String.valueOf(my_Values.get(KEY_ACCOUNTID_ISA)) });
				break;
			case UPDATE_SWINGS_MARK:
				List<String> mark = uri.getPathSegments();
				my_Values.put(KEY_DELFLAG, true);
				rowsAffected = db.update(DATABASE_TABLE, my_Values, KEY_ACCOUNTID + 
						"=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + 
						"=9", new String[] { mark.get(1), mark.get(2) });
				break;
			default:
				throw new IllegalArgumentException("Unknown URI " + uri);
			}
		}
		// Runs only after a matched case; the notification carries the same URI the caller passed.
		getContext().getContentResolver().notifyChange(uri, null);
		return rowsAffected;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Merges path-derived arguments with the caller's, path values first, because
	 * SQLiteQueryBuilder places the appendWhere clause ahead of the caller's selection. ["a","b"]
	 * with ["c"] gives ["a","b","c"]; with null or empty caller arguments, whereArgs is returned
	 * unchanged.
	 */
	private static String[] appendArgs(String[] whereArgs, String[] selectionArgs) {
		if (selectionArgs == null || selectionArgs.length == 0) {
			return whereArgs;
		}
		String[] all = new String[whereArgs.length + selectionArgs.length];
		System.arraycopy(whereArgs, 0, all, 0, whereArgs.length);
		System.arraycopy(selectionArgs, 0, all, whereArgs.length, selectionArgs.length);
		return all;
	}

	/**
	 * Builds a fresh single-row cursor each call so callers can close it. It is empty when
	 * onCreate could not build ERROR_MESSAGE_ROW.
	 */
	private static MatrixCursor newErrorCursor() {
		MatrixCursor c = new MatrixCursor(CURSOR_ERROR_COLUMNS);
		if (ERROR_MESSAGE_ROW != null) {
			c.addRow(ERROR_MESSAGE_ROW);
		}
		return c;
	}

	/**
	 * Returns one row per SwingType 9 video of the account pair, newest Date first: the row id,
	 * the Description, and a line joining AcademyID, the formatted date and a status label. It
	 * reads through the static mDbHelper and never uses the provider argument.
	 */
	public static MatrixCursor loadNewData(ContentProvider provider, String AccountID, String AccountID_ISA) {
		MatrixCursor myList = new MatrixCursor(CURSOR_COLUMNS);

		Cursor myQuery = null;
		try {
			SQLiteDatabase db = mDbHelper.getReadableDatabase();
			// The distinct flag applies across the eight LOCKER_COLUMN_NAMES, so only fully
			// identical rows collapse. The seed row never matches, since its SwingType is -1.
			myQuery = db.query(true, DATABASE_TABLE, LOCKER_COLUMN_NAMES, KEY_ACCOUNTID + "=? and " + KEY_ACCOUNTID_ISA + "=? and " + KEY_SWINGTYPE + "=9", new String[] { AccountID, AccountID_ISA }, null, null, KEY_DATE + " desc", null);

			while (myQuery.moveToNext()) {
				String status = "";
				final int myStatus = myQuery.getInt(myQuery.getColumnIndex(KEY_STATUS));
				// StatusID 0 to 3 map to the strings loaded in onCreate; any other value leaves
				// the label empty.
				switch(myStatus){
				case 0:
					status = new_string;
					break;
				case 1:
					status = assigned_string;
					break;
				case 2:
					status =  accepted_string;
					break;
				case 3:
					status = analyzed_string;
					break;
				}

				// Date is parsed as whole seconds and converted to milliseconds before formatting,
				// so "1000" becomes 1,000,000 ms. A value above Integer.MAX_VALUE, or one that is
				// not a number, throws NumberFormatException; the LOCKER case turns that into the
				// error cursor.
				Object[] rowObject = new Object[] {
						myQuery.getInt(myQuery.getColumnIndex(KEY_ROWID)),
						myQuery.getString(myQuery.getColumnIndex(KEY_DESC)),
						myQuery.getString(myQuery.getColumnIndex(KEY_ACADEMY)) + " - " + 
								DateFormat.format("MM/dd/yyy hh:mm:ss a", TimeUnit.MILLISECONDS.convert(Integer.parseInt(myQuery.getString(myQuery.getColumnIndex(KEY_DATE))), TimeUnit.SECONDS)) + " - " + status
				};
				myList.addRow(rowObject);
			}
		} finally {
			// The finally block closes the database cursor even when parsing or formatting throws
			// part way through.
			myQuery.close();
		}
		return myList;
	}

	/**
	 * Lists each Organize group in use with a title and a count of its videos. Each group costs
	 * one extra call back into query, routed through the same URI_MATCHER cases.
	 */
	private MatrixCursor StoredVideos() {
		MatrixCursor myList = new MatrixCursor(STORED_COLUMNS);

		String title = "";
		Cursor mainQuery = null;
		final CharSequence[] items = getContext().getResources().getStringArray(
				R.array.labels);
		try {
			// Calls query directly rather than through a ContentResolver, so the result comes back
			// already on its first row.
			mainQuery = this.query(Uri.parse("content://"+getContext().getPackageName()+".library.db/fetch_used_labels"), null, null, null, null);
			if (mainQuery != null) {
				// The stored sort preference, 0 by default, only sets the order of the per-label
				// queries used for counting, so it does not change any count.
				int SortORM = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("Stored_Sort", 0);

				// The loop tests isAfterLast first and advances at the end because query already
				// moved to the first row; calling moveToNext first would skip the first group.
				while (!mainQuery.isAfterLast()) {
					Cursor cursorquery = null;
					// Organize 1 is counted over every labeled video through FETCH_LABELED_SWINGS,
					// which matches SwingType >= 0 and Organize > 0, instead of over Organize 1
					// rows alone.
					if (mainQuery.getString(mainQuery.getColumnIndex(KEY_ORGANIZE)).equals("1")) {
						title = getContext().getString(R.string.all);
						cursorquery = this.query(Uri.parse("content://"+getContext().getPackageName()+".library.db/fetch_labeled_swings/" + SortORM), null, null, null, null);
					} else {
						CharSequence[] myLabels = getContext().getResources().getStringArray(R.array.labels);
						// The value one past the label count is titled beamed, the same value
						// DELETE_ALL_BEAM uses.
						int beamLabel = myLabels.length + 1;
						if (mainQuery.getString(mainQuery.getColumnIndex(KEY_ORGANIZE)).equals(beamLabel + "")) {
							title = getContext().getString(R.string.beamed);	
						} else {
							// Other values index the labels array from 1, so Organize 3 takes
							// items[2]. A value above the array length plus one throws
							// ArrayIndexOutOfBoundsException.
							title = items[Integer.parseInt(mainQuery.getString(mainQuery.getColumnIndex(KEY_ORGANIZE))) - 1].toString();
						}
						cursorquery = this.query(Uri.parse("content://"+getContext().getPackageName()+".library.db/fetch_swings_organizedid/" + mainQuery.getString(mainQuery.getColumnIndex(KEY_ORGANIZE)) + "/" + SortORM), null, null, null, null);
					}

					if (cursorquery != null) {

						// The count is the row count of the per-label query. The header, for
						// example "Drills (4)", is what a list can display directly.
						Object[] rowObject = new Object[] {
								mainQuery.getInt(mainQuery.getColumnIndex(KEY_ROWID)),
								mainQuery.getString(mainQuery.getColumnIndex(KEY_ORGANIZE)),
								cursorquery.getCount(),
								title,
								title + " (" + cursorquery.getCount() + ")"
						};
						myList.addRow(rowObject);
						cursorquery.close();
					}

					mainQuery.moveToNext();
				}
			}
		} finally {
			if (mainQuery != null) {
				mainQuery.close();
			}
		}
		return myList;
	}
	
	/**
	 * Builds one row per distinct StatusID of the account pair, each with a title and the number
	 * of its SwingType 9 videos. It returns whatever rows were built so far if any step throws.
	 */
	private MatrixCursor StatusIDs(String AccountID, String AccountID_ISA) {
		MatrixCursor myList = new MatrixCursor(STATUS_COLUMNS);

		Cursor mainQuery = null;
		String title = "";
		try {
			mainQuery = this.query(Uri.parse("content://"+getContext().getPackageName()+".library.db/fetch_statusids/" + AccountID + "/" + AccountID_ISA), null, null, null, null);
			while (mainQuery != null && !mainQuery.isAfterLast()) {
				// Sort code "0" is fixed because only the row count of this result is used.
				Cursor cursorquery = this.query(Uri.parse("content://"+getContext().getPackageName()+".library.db/fetch_swing_statusid/" + AccountID + "/" + AccountID_ISA + "/" + mainQuery.getString(mainQuery.getColumnIndex(KEY_STATUS)) + "/0"), null, null, null, null);

				// StatusID 0 and 3 take different titles when Utils.isProApp is true. A value
				// outside 0 to 3 keeps the previous iteration's title.
				switch(Integer.parseInt(mainQuery.getString(mainQuery.getColumnIndex(KEY_STATUS)))){
				case 0:
					if (Utils.isProApp(getContext())) {
						title = getContext().getString(R.string.v1pro_myvideos);
					} else {
						title = getContext().getString(R.string.neww);
					}
					break;
				case 1:
					title = getContext().getString(R.string.assigned);
					break;
				case 2:
					title = getContext().getString(R.string.accepted);
					break;
				case 3:
					if (Utils.isProApp(getContext())) {
						title = getContext().getString(R.string.v1pro_mydrills);
					} else {
						title = getContext().getString(R.string.analyzed);
					}
					break;
				}


				// A null count query, which query returns after an exception, leaves this status
				// out of the result.
				if (cursorquery != null) {
					Object[] rowObject = new Object[] {
							mainQuery.getInt(mainQuery.getColumnIndex(KEY_ROWID)),
							mainQuery.getString(mainQuery.getColumnIndex(KEY_STATUS)),
							cursorquery.getCount(),
							title,
							title + " (" + cursorquery.getCount() + ")"
					};
					myList.addRow(rowObject);

					cursorquery.close();
				}
				mainQuery.moveToNext();
			}
		} catch (Exception e) {
			return myList;
		} finally {
			if (mainQuery != null) {
				mainQuery.close();
			}
		}
		return myList;
	}
}
