package com.v1.v1golf2.library;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Vector;

public class StudentsActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, StudentsFragment_List.OnStudentSelectedListener, StudentsFragment_HistoryLessons.OnVideoSelectedListener, StudentsFragment_HistoryVideos.OnVideoSelectedListener{

	String myDirectory = ""; //Store a link to the user files location
	boolean mDualPane;
	FragmentManager fm;
	/**
	 * These are static, so every instance shares them, and each onCreate reloads them from
	 * preferences. "0" is the default when nobody is logged in.
	 */
	static String Login_String = "0", Login_String2="0"; //Store the ID and ISA status of the logged in user
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private V1GolfLib application;
	String fromWhere; //fromWhere lets us know which activity we came from originally
	String currentSwingID = "", currentStatusID = ""; //Current library details
	Boolean paidFlag; //Whether the app is paid or free, read from preferences
	String currentStudentID = null; //Current student details for populating
	
	private SwipeyTabsPagerAdapter adapter;
    CustomViewPager mViewPager;  //View Pager is the swipe animation feature for moving from fragment to fragment
    SwipeyTabs mTabs;
    
    //Make an easy call to get the selected student
    String getStudentID()
    {
    	return currentStudentID;
    }
    
    //Callback if you select a student in the list from the left
	@Override
	public void onStudentSelected(String StudentName, String StudentEmail, String StudentPhone, int StudentSMS, String StudentID) {
		Log.d("V1", "onStudentSelected is Bio Visible=" + fragments.get(0).isVisible() + " / StudentID=" + StudentID + " / Name="+ StudentName);
    	TextView holder_layout = (TextView) findViewById(R.id.holder);
    	if (holder_layout != null)//This is portrait mode - so if we select, we have a list and a swipey activity - so we hide or show the list so that they each don't take up too much space
    		holder_layout.setVisibility(View.GONE);
    	LinearLayout list_layout = (LinearLayout) findViewById(R.id.list_layout);
    	// The list is only collapsed in layouts that set a tag on it. The holder above exists only
    	// in some layouts, hence its null check.
    	if (list_layout.getTag() != null && list_layout.getVisibility() == View.VISIBLE) 
    	{
    		list_layout.setVisibility(View.GONE);
    	}
    	mViewPager.setPagingEnabled(true); //Enable swiping and tabs now that a student is selected
		mTabs.setUsable(true);
		currentStudentID = StudentID; //Set the current student ID for later actions

		StudentsFragment_Bio viewer5 = (StudentsFragment_Bio) fragments.get(0);
    	
    	// The previous student's edits must be saved before popuplateFields overwrites the bio
    	// fields. Skipping this on first selection avoids saving an empty form.
    	if (fragments.get(0).isVisible())//If this is the second time around, we need to save the student, just in case so we don't lose changes
    		viewer5.saveCurrent();
		Log.d("V1", "populate C");
		viewer5.popuplateFields(StudentName, StudentEmail, StudentPhone, StudentSMS, StudentID); //We triggered an action from the left list, so now we need to populate the fragment with the selected student's data
    	StudentsFragment_HistoryVideos viewer2 = (StudentsFragment_HistoryVideos) fragments.get(1); //Triggered an action, need to set the cursor to be the right student id
   		viewer2.updateCursor(StudentID);
    	StudentsFragment_HistoryLessons viewer3 = (StudentsFragment_HistoryLessons) fragments.get(2); //Triggered an action, need to set the cursor to be the right student id
	   	viewer3.updateCursor(StudentID);
	   	StudentsFragment_List viewer4 = (StudentsFragment_List) getSupportFragmentManager().findFragmentById(R.id.students_list_fragment); //Triggered an action, need to refresh the list
	   	viewer4.refreshLoader();
	   	mViewPager.setCurrentItem(0); //Make sure we're on the bio tab now for viewing the student
	   	setPagerPage(0, adapter.getItem(0));
	}
	
	void saveCurrent() //Save the bio information of the current student
	{
		StudentsFragment_Bio viewer5 = (StudentsFragment_Bio) fragments.get(0); //Identify Bio page and tell it to save itself
		viewer5.saveCurrent();
	}
	
	void hidePreview()
	{
		Log.d("V1", "hide preview");

		Fragment preview = getSupportFragmentManager().findFragmentById(R.id.students_preview_fragment); //Hides the preview fragment and shows the swipey layout
		if (preview != null)
		{
		    FragmentManager fm = getSupportFragmentManager();
		    FragmentTransaction ft = fm.beginTransaction();
		    ft.hide(preview);
		    // This allows state loss so the preview can be hidden even after the state has been
		    // saved. executePendingTransactions applies the hide before the swipey layout is
		    // shown.
		    ft.commitAllowingStateLoss();
		    fm.executePendingTransactions(); //Just make sure it's done executing
		    LinearLayout swipey = (LinearLayout) findViewById(R.id.swipey_layout);
		    swipey.setVisibility(View.VISIBLE);
		}
	}
    
    private File createImageFile(String myStudentID) throws IOException //Headshot file for the given student, or the current student if none is given
	{
	    File image = null;

    	// A null argument means the current student. If currentStudentID is also null, the file
    	// name becomes "null_headshot.jpg".
    	if (myStudentID == null)
	    	image = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + currentStudentID + "_headshot.jpg");
	    else
	    	image = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + myStudentID + "_headshot.jpg");

	    return image;
	}
	  
    File f;
    
    void takePicture(String myStudentID) //We can pass in the student ID, if we want to take the pic for a different student
    {
    	Log.d("V1", "touching hedshot");
		try {
	        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	        f = createImageFile(myStudentID);
	        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f)); //Save the image to the phone, in the app's folder
	        startActivityForResult(takePictureIntent, 0);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    void clearHistory()
    {
    	// fragments is empty until setUpFragments runs. The size check avoids an index error on
    	// get(1) and get(2).
    	if (fragments.size() > 2) //Look the history videos and lessons, and update their cursor so they're pointing to a student with no videos and no lessons
    	{
			StudentsFragment_HistoryVideos viewer = (StudentsFragment_HistoryVideos) fragments.get(1);
			// "0" is used as a student ID that has no videos or lessons, which empties both
			// history tabs.
			viewer.updateCursor("0");
			StudentsFragment_HistoryLessons viewer2 = (StudentsFragment_HistoryLessons) fragments.get(2);
			viewer2.updateCursor("0");
    	}
    }
    
	@Override
	public void onVideoSelected(String SwingID, String Academy, Integer ViewFeeder) 
	{
        PreviewFragment preview = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.students_preview_fragment); //Get references
        Fragment list = (Fragment) getSupportFragmentManager().findFragmentById(R.id.students_list_fragment);
        preview.setUpView(SwingID, Academy, ViewFeeder, 0); //Tell preview to set up
	   	FragmentManager fm = getSupportFragmentManager();
	   	FragmentTransaction ft = fm.beginTransaction();
        ft.show(preview);
        // The hide is only put on the back stack when the list is showing, so Back then pops the
        // preview instead of leaving the screen.
        if (list.isHidden() == false) //Make the preview have a if / else based on if it is on top of the list fragment or not - the left list
        	ft.addToBackStack(null);
        ft.commit();
        fm.executePendingTransactions();
	    LinearLayout swipey = (LinearLayout) findViewById(R.id.swipey_layout);
	    LinearLayout previewlayout = (LinearLayout) findViewById(R.id.preview_layout);
	    swipey.setVisibility(View.GONE);
	    
	    if (previewlayout != null)
	    	previewlayout.setVisibility(View.VISIBLE);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // setTheme has to run before setContentView below to affect the inflated views.
        if (android.os.Build.VERSION.SDK_INT >= 11)//Use the Holo theme unless the app has its own theme
    	{
	        if (!Consts.appsWithCutomTheme.contains(getPackageName()))
	        {
		    	setTheme(android.R.style.Theme_Holo);
	        }
    	}
        
    	Log.d("V1", "students activity create");
    	
        // This restores the selected student after rotation or process recreation. The key must
        // match the one written in onSaveInstanceState.
        if (savedInstanceState != null)//If the user tilted the phone or switched apps, we need to recall what student was selected
        {
    		Log.d("V1", "save instance not null");
        	String bundleStudentID = savedInstanceState.getString("currentStudentID");
        	if (bundleStudentID != null)
        	{
        		Log.d("V1", "bundleStudentID not null");
        		currentStudentID = bundleStudentID;
        		Log.d("V1", "bundleStudentID is " + currentStudentID);
        	}
        }
		Bundle extras = getIntent().getExtras();
		if (extras != null) 
		{
			fromWhere = extras.getString("fromWhere");
		}
		application = (V1GolfLib) getApplication();
		myDirectory = application.getStorageDirectory();

	    setContentView(R.layout.students_activity_fragment); 
	    app_preferences = PreferenceManager.getDefaultSharedPreferences(this); //Get the logged in user's ID so selected student's are the right ones
	    editor = app_preferences.edit();
	    Login_String = app_preferences.getString("LoggedInUser", "0");
	    Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
	    // If the preference was never written, the app is treated as paid.
	    paidFlag = app_preferences.getBoolean("PaidFlag", true);
	    
	    loader(getString(R.string.v1pro_students));
	    
	    setUpFragments();
    }
    
    public int getActiveTab () //Currently selected tab
    {
    	return mViewPager.getCurrentItem();
    }
    
    public void refreshList()
    {
	   	StudentsFragment_List viewer4 = (StudentsFragment_List) getSupportFragmentManager().findFragmentById(R.id.students_list_fragment);
	   	viewer4.refreshLoader();
    }
    
    public void deselect()
    {
	   	StudentsFragment_List viewer4 = (StudentsFragment_List) getSupportFragmentManager().findFragmentById(R.id.students_list_fragment);
	   	viewer4.getListView().setItemChecked(-1, true);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
    	super.onSaveInstanceState(outState);
        Log.d("V1", "students activity on save instance");
    	outState.putString("currentStudentID", currentStudentID);
    	Log.d("V1", "onSaveInstanceState saving id as " + currentStudentID);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
    	super.onRestoreInstanceState(savedInstanceState);
        Log.d("V1", "students activity on restore instance");
    	// This runs after onCreate and overwrites currentStudentID again, with null if the key is
    	// absent.
    	currentStudentID = savedInstanceState.getString("currentStudentID");
    	Log.d("V1", "onRestoreInstanceState restoring id as " + currentStudentID);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
        Log.d("V1", "students activity on resume");
    	bannerLayoutUpdate();
    	
        // commit can throw once state is saved. Any failure here is logged, and the activity
        // carries on with the preview possibly still visible.
        try{
	        Fragment preview = getSupportFragmentManager().findFragmentById(R.id.students_preview_fragment);
	        FragmentManager fm = getSupportFragmentManager();
	        FragmentTransaction ft = fm.beginTransaction();
	    
	        if (preview != null){
	        	ft.hide(preview);
	        }
	        ft.commit();
	        fm.executePendingTransactions();
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    }
    }
    
    @Override
    public void onStart() //Again, just standard code from Flurry to log the session
    {
        super.onStart();
        // This is paired with onEndSession in onStop, so each visible period is one analytics
        // session.
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }
    
    @Override
    public void onStop()//Again, just standard code from Flurry to log the session
    {
       super.onStop();
       FlurryAgent.onEndSession(this);
    }

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    // Request code 0 is the one takePicture passes to startActivityForResult; the two must
	    // stay equal.
	    if (requestCode == 0) //Take picture for headshot
	    {
	        if (resultCode != RESULT_CANCELED) 
	        {
	            // f lives only in this instance and is not saved with the instance state. If the
	            // activity was recreated while the camera was open, f is null and the result is
	            // ignored.
	            if (resultCode == RESULT_OK && f != null)
	            {
	            	int width = 240;
	            	int height = 320;
	            	
              		BitmapFactory.Options options = new BitmapFactory.Options();
	            	options.inPreferredConfig = Bitmap.Config.ARGB_8888; 
	            	Bitmap bitmap = BitmapFactory.decodeFile(f.toString(), options);
	            	// createScaledBitmap takes width before height, so this call yields a bitmap
	            	// 320 wide by 240 high.
	            	Bitmap scaledphoto = Bitmap.createScaledBitmap(bitmap, height, width, true);
	            	try
	            	{
	        	    	// The decode above must finish before this stream opens, because opening
	        	    	// it truncates the camera's file. The scaled copy then overwrites the
	        	    	// original in place.
	        	    	FileOutputStream out = new FileOutputStream(f);
		        	    scaledphoto.compress(Bitmap.CompressFormat.JPEG, 50, out);
		        	    out.close();
	            	}
	            	catch(Exception e)
	            	{
	            	    e.printStackTrace();
	            	}
	            }
	        }
	    }
	    else if (requestCode == 1) //Create student from contact
	    {
	    	Log.d("V1", "in here");
	    	// On cancel, the history tabs are pointed back at the current student.
	    	if (resultCode == RESULT_CANCELED)
	    	{
	        	StudentsFragment_HistoryVideos viewer2 = (StudentsFragment_HistoryVideos) fragments.get(1);
	        	viewer2.updateCursor(currentStudentID);
	        	StudentsFragment_HistoryLessons viewer3 = (StudentsFragment_HistoryLessons) fragments.get(2);
	        	viewer3.updateCursor(currentStudentID);
	    	}
	    	else
	    	{
	    		String name = "", number = "", email = "";
		    	Cursor c = null, cursor = null;
	
		    	try
		    	{
			        Uri result = data.getData();
			        Log.d("V1", "Got a result: " + result.toString());
			        // The picked contact's URI ends in its contact ID, which keys the email, data
			        // and phone queries below.
			        String id = result.getLastPathSegment();
			        cursor = getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + "=?", new String[]{id}, null);
			        int emailIdx = cursor.getColumnIndex(Email.DATA1);
			        if (cursor.moveToFirst()) {
			            email = cursor.getString(emailIdx);
			            Log.v("V1", "Got email: " + email);
			        } else {
			            Log.w("V1", "No results");
			        }
			        cursor.close();
			        cursor = getContentResolver().query(Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?", new String[]{id, StructuredName.CONTENT_ITEM_TYPE}, null);
		            int nameX = cursor.getColumnIndex(StructuredName.DISPLAY_NAME);
			        if (cursor.moveToFirst()) {
			            name = cursor.getString(nameX);
			            Log.v("V1", "Got name: " + name);
			        } else {
			            Log.w("V1", "No results");
			        }
		            c = getContentResolver().query(Phone.CONTENT_URI, new String[]{StructuredName.DISPLAY_NAME, Phone.NUMBER, Phone.PHOTO_ID}, Phone.CONTACT_ID
		                    + "=?", new String[]{id}, null);
	
		            if (c != null && c.moveToFirst()) {
	
		                // name starts as "" and only becomes null if the data row held a null
		                // name. When no data row was found it stays "", and this fallback to the
		                // phone row's name does not run.
		                if (name == null) {
		                    name = c.getString(0);
		                }
		                number = c.getString(1);
		        
	                    Bitmap my_btmp = queryContactImage(c.getInt(2));
	                    if (my_btmp != null)
	                    {
	                    	Log.d("V1", "height=" + my_btmp.getHeight());
	                    	Log.d("V1", "width=" + my_btmp.getWidth());
	                        try{
	                            
	                            // The contact photo is saved under the contact's name rather than
	                            // an ID, because the new student is populated below with ID "-1".
	                            File file = new File(myDirectory + "/v1golf/Android/data/" + this.getPackageName() + "/files/" + name + "_headshot.jpg");
	                            FileOutputStream out = new FileOutputStream(file);
	        		            my_btmp.compress(Bitmap.CompressFormat.JPEG, 50, out);
	        		            out.close();
	                        } catch(Exception e){
	                            e.printStackTrace();
	                        }
	                    }
		            }
		        } finally {
		            if (c != null) {
		                c.close();
		            }
		            if (cursor != null)
		            	cursor.close();
					TextView holder_layout = (TextView) findViewById(R.id.holder);
				    if (holder_layout != null)
				    	holder_layout.setVisibility(View.GONE);
			    	LinearLayout list_layout = (LinearLayout) findViewById(R.id.list_layout);
			    	if (list_layout.getTag() != null && list_layout.getVisibility() == View.VISIBLE) 
			    	{
			    		list_layout.setVisibility(View.GONE);
			    	}
			    	StudentsFragment_Bio viewer5 = (StudentsFragment_Bio) fragments.get(0);
					viewer5.popuplateFields(name, email, number, 0, "-1"); //SMS flag 0, student id "-1"
		        }
	    	}
	    }
	}
	
	/**
	 * Returns null when no data row has this ID or the row holds no photo blob.
	 */
	private Bitmap queryContactImage(int imageDataRow) {
	    Bitmap bitmap = null;
	    Cursor c = getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
	            ContactsContract.CommonDataKinds.Photo.PHOTO
	    }, ContactsContract.Data._ID + "=?", new String[]{
	            Integer.toString(imageDataRow)
	    }, null);
	    byte[] imageBytes = null;
	    if (c != null) {
	        if (c.moveToFirst()) {
	            imageBytes = c.getBlob(0);
	        }
	        c.close();
	    }

	    if (imageBytes != null) {
	        bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	    }

	    return bitmap;
	}
	
    List<Fragment> fragments = new Vector<Fragment>();
    void setUpFragments()
    {
        mViewPager = (CustomViewPager)findViewById(R.id.viewpager);  //The dynamic view that holds the three separate fragments
        mTabs = (SwipeyTabs)findViewById(R.id.swipeytabs);  //The tab bar above the pager
        

		Log.d("V1", "fragments set up enter");
        // The index order here is fixed: 0 is Bio, 1 is HistoryVideos and 2 is HistoryLessons. The
        // casts on fragments.get(n) throughout this class and TITLES in getTab all rely on it.
        fragments = new Vector<Fragment>(); //Setup our array of fragments
		fragments.add(Fragment.instantiate(this, StudentsFragment_Bio.class.getName())); //Fragments are instantiated with the class name
	    fragments.add(Fragment.instantiate(this, StudentsFragment_HistoryVideos.class.getName()));
	    fragments.add(Fragment.instantiate(this, StudentsFragment_HistoryLessons.class.getName()));
        
	    adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager(), fragments);   //Our customized SwipeyAdapter
        mViewPager.setAdapter(adapter);   //Set the viewpager with our custom adapter
        mTabs.setAdapter(adapter);    //Inline adapter for the tab indicators
        mViewPager.setOnPageChangeListener(this); //Forward page changes to the tabs
        // With three pages, a limit of 2 keeps all of them live together, so the history tabs can
        // be updated while Bio is showing.
        mViewPager.setOffscreenPageLimit(2); //Number of fragments beyond visible that we keep live - ideally we should try to make it lazyloading?
        mViewPager.setCurrentItem(0);
    	setPagerPage(0, adapter.getItem(0));
    	Log.d("V1", "fragments set up exit");
    }
    
    public void switchContent(Fragment fragment, String tag) {   
        if (fragment != null)
        {
    		Log.d("V1", "switch content is going");
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            // The fragment is added on the back stack, so Back removes it again.
            ft.add(R.id.students_preview_fragment, fragment, tag);
            ft.addToBackStack(null);
            
            ft.commit();
        }
    }
    
    @Override
    public void onBackPressed() 
    {
        Fragment preview = getSupportFragmentManager().findFragmentById(R.id.students_preview_fragment);
	    FragmentManager fm = getSupportFragmentManager();
	    FragmentTransaction ft = fm.beginTransaction();
	    // Back is handled in three cases. An audio capture fragment is removed and paging
	    // re-enabled. Any other visible preview is hidden and the history tabs are refreshed.
	    // Otherwise the bio is saved and the list is shown, or the activity exits.
	    if (preview != null && preview instanceof CaptureAudioFragment && preview.isVisible())
    	{
    		mViewPager.setPagingEnabled(true); //Enable swiping and tabs again
    		mTabs.setUsable(true);
	    	ft.remove(preview);
		    ft.commit();
		    fm.executePendingTransactions();
    	}
	    else if (preview != null && preview.isVisible())
	    {
	    	ft.hide(preview);
	    	ft.commit();
	    	fm.executePendingTransactions();
		    LinearLayout swipey = (LinearLayout) findViewById(R.id.swipey_layout);
		    swipey.setVisibility(View.VISIBLE);
		    StudentsFragment_HistoryVideos viewer = (StudentsFragment_HistoryVideos) fragments.get(1);
		    viewer.refreshLoader();
		    StudentsFragment_HistoryLessons viewer2 = (StudentsFragment_HistoryLessons) fragments.get(2);
		    viewer2.refreshLoader();
		    deselect();
	    }
	    //edit student fields
	    else //this is sending someone out of the students list - we need to save if we click to leave
	    {
	    	StudentsFragment_Bio viewer5 = (StudentsFragment_Bio) fragments.get(0);
	    	// The "Create Student" label means no student is selected, so there is nothing to
	    	// save.
	    	if (viewer5.selectStudent == null || viewer5.selectStudent.getText().equals(getString(R.string.create_student))) //This is "Create Student" to say no student selected// do nothing
	    	{
	    		
	    	}
    		else //if not create student, then save the current student
	    	{
		    	viewer5.saveCurrent();
	    	}
	    	LinearLayout list_layout = (LinearLayout) findViewById(R.id.list_layout);
	    	// The first Back brings a collapsed list back; only a Back with the list already
	    	// visible leaves the activity.
	    	if (list_layout.getVisibility() == View.GONE) 
	    	{
	    		list_layout.setVisibility(View.VISIBLE);
	        	deselect();
	    	}
	    	else
	    		super.onBackPressed();
	    }
    }
    
    public void showBlank()
    {
    	TextView holder_layout = (TextView) findViewById(R.id.holder);
    	if (holder_layout != null)
    		holder_layout.setVisibility(View.VISIBLE);
    	LinearLayout list_layout = (LinearLayout) findViewById(R.id.list_layout);
    	list_layout.setVisibility(View.VISIBLE);
    }
    
    public void setBio()
    {
    	// Bio-only mode: with tabs unusable, onPageSelected and tab clicks are ignored until a
    	// student is selected.
    	mViewPager.setPagingEnabled(false); //Disable swiping because we're on bio we don't want it to swipe
		mViewPager.setCurrentItem(0);
    	setPagerPage(0, adapter.getItem(0));
		mTabs.setUsable(false);
		Log.d("V1", "tabs are not clickable");
    }
    
    //Forward pager events to the swipey tabs
    @Override
    public void onPageScrollStateChanged(int state) {
        mTabs.onPageScrollStateChanged(state);
    }
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        mTabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }
    @Override
    public void onPageSelected(int position) {
    	// Page changes are forwarded to the tabs only while they are usable, which matches the tab
    	// click handler.
    	if (mTabs.getUsable() == true)
    	{
        	setPagerPage(position, adapter.getItem(position));
            mTabs.onPageSelected(position);
    	}
    }
    
    private class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter {

        private final Context mContext;
        private List<Fragment> mFragments;
        public SwipeyTabsPagerAdapter(final Context context, final FragmentManager fm, List<Fragment> fragments) {
            super(fm);

            mContext = context;
            mFragments = fragments;
        }
        
        @Override
        public Fragment getItem(final int position) {
        	return mFragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
        	Fragment fragment = (Fragment) super.instantiateItem(container, position); //May be a fragment restored by the manager
        	mFragments.set(position, fragment);
        	return fragment;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
        
        @Override
        public TextView getTab(final int position, final SwipeyTabs root) {
            // The titles must match the fragment order. A position above 2 throws.
            final String[] TITLES = { getString(R.string.bio).toUpperCase(), getString(R.string.videos).toUpperCase(), getString(R.string.lessons).toUpperCase() };
            final TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.swipey_tab_indicator, root, false);
            view.setText(TITLES[position]);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                	if (mTabs.getUsable() == true)
                	{
                		setPagerPage(position, adapter.getItem(position));
                		mViewPager.setCurrentItem(position);
                	}
                }
            });
            return view;
        }
    }
}
