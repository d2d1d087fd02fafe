/*
 * Hosts three message lists (in, out and sent) as swipeable pages under a SwipeyTabs strip, plus a
 * preview pane that takes the strip's place when an item is picked. onCreate reuses or creates the
 * three list fragments and hands one list to an adapter shared by the ViewPager and the tab strip.
 * Selections from any list arrive through onInboxSelected, which records swing ID, academy and
 * view-feeder value, swaps the list area for the preview layout and fills the preview fragment.
 * Back, a page change or deselect clear that selection. The selection is saved in
 * onSaveInstanceState and replayed on restore, so the preview reopens after the activity is
 * recreated.
 */
package com.v1.v1golf2.library;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.List;
import java.util.Vector;

public class InboxActivity extends BaseFragmentActivity implements
    ViewPager.OnPageChangeListener,InboxFragment_In.OnInboxSelectedListener,InboxFragment_Out.OnInboxSelectedListener,InboxFragment_Sent.OnInboxSelectedListener{
	
	String myDirectory = "";
	String currentSwingID = "";
	String currentStatusID = "";
	
	/**
	 * Holds the in, out and sent fragments at positions 0, 1 and 2; deselect and refreshLoaders
	 * cast by position, so this order must match the adapter and the tab titles.
	 */
	private List<Fragment> fragments = new Vector<Fragment>();
    private SwipeyTabsPagerAdapter adapter;
    CustomViewPager mViewPager;
    SwipeyTabs mTabs;
    /**
     * Static, so every instance shares the values last read from preferences in onCreate; "0" is
     * stored when no user is saved.
     */
    static String Login_String = "0";
	static String Login_String2 = "0";
    
    private V1GolfLib application;
    FragmentManager fm;
	SharedPreferences app_preferences;
	SharedPreferences.Editor editor;
	private LinearLayout swipeyLayout;

	Boolean paidFlag;
	
	private static final String INSTANCE_STATE_SELECTED_SWING_KEY = "selected_swing_id_key";
	private static final String INSTANCE_STATE_ACADEMY_KEY = "selected_academy_key";
	private static final String INSTANCE_STATE_VIEWFEEDER_KEY = "selected_viewfeeder_key";
	
	/**
	 * "" and -1 mean nothing is selected; onRestoreInstanceState replays a selection only when
	 * none of the three holds its sentinel.
	 */
	private String curSelectedSwingID = "";
	private String curAcademy = "";
	private Integer curViewFeeder = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	
    	if (android.os.Build.VERSION.SDK_INT >= 11 && !(Consts.appsWithCutomTheme.contains(getPackageName())))
    	    setTheme(android.R.style.Theme_Holo);
    	
        Log.d("V1", "inbox activity create");
 
    	application = (V1GolfLib)getApplication();
    	myDirectory = application.getStorageDirectory();
    	
    	setContentView(R.layout.inbox_activity_fragment);
        
        mViewPager = (CustomViewPager)findViewById(R.id.viewpager);
        mTabs = (SwipeyTabs)findViewById(R.id.swipeytabs);
        
		app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
		editor = app_preferences.edit();
    	Login_String = app_preferences.getString("LoggedInUser", "0");
    	Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
    	// PaidFlag reads as true when the preference was never written.
    	paidFlag = app_preferences.getBoolean("PaidFlag", true);
    	
    	swipeyLayout = (LinearLayout)findViewById(R.id.swipey_layout);
        
        
        TextView myTitle = (TextView)findViewById(R.id.title_text);
        // Below API 11 the inbox name is appended to the title bar text after the space_dash
        // string.
        if (android.os.Build.VERSION.SDK_INT < 11)
	        myTitle.setText(myTitle.getText()+getString(R.string.space_dash)+getString(R.string.inbox));
        
       	loader(getString(R.string.inbox));

        // Each page is looked up first, so after recreation the fragments the fragment manager
        // restored are reused instead of being added a second time.
        fragments = new Vector<Fragment>();
        fragments.add(findOrInstantiate(0, InboxFragment_In.class.getName()));
        fragments.add(findOrInstantiate(1, InboxFragment_Out.class.getName()));
        fragments.add(findOrInstantiate(2, InboxFragment_Sent.class.getName()));

        adapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        mTabs.setAdapter(adapter);
        mViewPager.setOnPageChangeListener(this);
    	// With three pages, a limit of 2 keeps every page within reach of any current page, so all
    	// three fragments are kept while the activity runs.
    	mViewPager.setOffscreenPageLimit(2);
    	mViewPager.setCurrentItem(0);
        // setPagerPage is called directly for page 0 rather than waiting for a page change.
        setPagerPage(0, adapter.getItem(0));
    }
    
    private Fragment findOrInstantiate(int position, String className) {
        // FragmentPagerAdapter tags each page it adds as "android:switcher:<pager id>:<position>";
        // a hit means the fragment survived recreation, otherwise a new instance is built from the
        // class name.
        Fragment f = getSupportFragmentManager().findFragmentByTag("android:switcher:" + mViewPager.getId() + ":" + position);
        return f != null ? f : Fragment.instantiate(this, className);
    }
    
    @Override
	public void onBackPressed() { 
    	
    	// Back first closes a capture audio fragment, then the preview pane, and only then leaves
    	// the activity; any exception falls back to the default back behaviour.
    	try{
    		
    		// Check for capture audio fragment
    		Fragment preview = getSupportFragmentManager().findFragmentById(R.id.inbox_preview_fragment);
    		
    		// While capture audio is shown, paging and tab clicks are disabled, so both are
    		// switched back on before the fragment is removed.
    		if (preview instanceof CaptureAudioFragment){
    			// Re-enable swipe and click controls
    			mViewPager.setPagingEnabled(true);
    			mTabs.setUsable(true);
    			
    			// Remove the fragment
    			FragmentManager manager = getSupportFragmentManager();
    			FragmentTransaction ft = manager.beginTransaction();
				ft.remove(preview);
				ft.commit();
    		}else{
    			LinearLayout preview_layout = (LinearLayout)findViewById(R.id.fragment_layout);
		    	
		    	// A GONE tab area means the preview pane is open, so back swaps the two layouts
		    	// back and clears the selection instead of leaving.
		    	if(swipeyLayout.getVisibility() == View.GONE){
		    		swipeyLayout.setVisibility(View.VISIBLE);
		    		preview_layout.setVisibility(View.GONE);
		    		deselect();
		    	}else{
		    		super.onBackPressed();
		    	}
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    		super.onBackPressed();
    	}
    }
    
    
    @Override
    protected void onResume() {
    	Log.d("V1", "inbox activity resume");
    	
    	bannerLayoutUpdate();
        super.onResume();
    }
    
    public int getActiveTab(){
    	return mViewPager.getCurrentItem();
    }
    
	public boolean isListVisible() {
    	boolean returnValue = false;
    	// Gives true only when the tab area exists and is VISIBLE; a null layout, or one that is
    	// INVISIBLE or GONE, gives false.
    	if(swipeyLayout == null){
    		Log.d("V1", "swipey is null");
    	}else{
    		Log.d("V1", "swipey visibility = " + swipeyLayout.getVisibility());
    		
    		if(swipeyLayout.getVisibility() == View.VISIBLE)
    			returnValue = true;
    	}
    	return returnValue;
    }
    
	@Override
	public void onStart() 
	{
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}
	
	@Override
	public void onStop() 
	{
	   	super.onStop();
	    FlurryAgent.onEndSession(this);
	}
	
	/**
	 * Scroll state and offsets are forwarded so the tab strip follows the pager as it moves.
	 */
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
        // Switching pages hides any open preview, clears the selection and reloads each added
        // list, so a preview picked on one tab does not stay open on another.
        setPagerPage(position, adapter.getItem(position));
     	mTabs.onPageSelected(position);
     	
    	// Close preview if user slides over
     	PreviewFragment preview = (PreviewFragment)getSupportFragmentManager().findFragmentById(R.id.inbox_preview_fragment);
        if(preview != null){
        	preview.hidePreview();
        }
     	
     	deselect();
     	refreshLoaders();
    }
    
    public void deselect(){
    	curSelectedSwingID = "";
		curAcademy = "";
		curViewFeeder = -1;
		
    	// Passing -1 to setItemChecked checks no row, which clears the highlight; fragments that
    	// are not added are skipped because their list view may not exist.
    	if(fragments.get(0).isAdded())
    		((InboxFragment_In)fragments.get(0)).getListView().setItemChecked(-1, true);
    	if(fragments.get(1).isAdded())
    		((InboxFragment_Out)fragments.get(1)).getListView().setItemChecked(-1, true);
    	if(fragments.get(2).isAdded())
    		((InboxFragment_Sent)fragments.get(2)).getListView().setItemChecked(-1, true);
    }
    
    public void refreshLoaders(){
    	if(fragments.get(0).isAdded()){
    		((InboxFragment_In)fragments.get(0)).refreshLoader();
    	}
     	if(fragments.get(1).isAdded()){
     		((InboxFragment_Out)fragments.get(1)).refreshLoader();
    	}
     	if(fragments.get(2).isAdded()){
     		((InboxFragment_Sent)fragments.get(2)).refreshLoader();
    	}
    }
    
    /**
     * Adds the fragment in the preview container and records it on the back stack under the same
     * tag; a null fragment does nothing.
     */
    public void switchContent(Fragment fragment, String tag) {
    	
		// Extra check to make sure fragment actually exists
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(R.id.inbox_preview_fragment, fragment, tag);
			ft.addToBackStack(tag);
			ft.commit();
		}
	}
    
    @Override
    public void onInboxSelected(String SwingID, String Academy, Integer ViewFeeder) {
    	curSelectedSwingID = SwingID;
		curAcademy = Academy;
		curViewFeeder =(Integer) ViewFeeder;
		
		// Remove a visible capture audio fragment first
		Fragment preview = (Fragment) getSupportFragmentManager().findFragmentById(R.id.inbox_preview_fragment);
		if (preview != null)
			if (preview instanceof CaptureAudioFragment)
				if (preview.isVisible()){
					mViewPager.setPagingEnabled(true);
					mTabs.setUsable(true);
					
					FragmentManager fm = getSupportFragmentManager();
					FragmentTransaction ft = fm.beginTransaction();
					ft.remove(preview);
					ft.commit();
					// Running the removal now, not later, lets the lookup below find the preview
					// fragment instead of the capture audio fragment being removed.
					fm.executePendingTransactions();
				}
    	
    	PreviewFragment previewFragment = (PreviewFragment)getSupportFragmentManager().findFragmentById(R.id.inbox_preview_fragment);

    	LinearLayout preview_layout = (LinearLayout)findViewById(R.id.fragment_layout);
    	swipeyLayout = (LinearLayout)findViewById(R.id.swipey_layout);
    	
    	// The layouts are swapped only when the preview is hidden, so picking another item while
    	// it is open just reloads its content.
    	if(preview_layout.getVisibility() == View.GONE){
    		preview_layout.setVisibility(View.VISIBLE);
    		swipeyLayout.setVisibility(View.GONE);
    	}
    	
    	previewFragment.setUpView(SwingID, Academy, ViewFeeder, 0);
    }

    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	super.onRestoreInstanceState(savedInstanceState);
    	
    	String prevSwingID = savedInstanceState.getString(INSTANCE_STATE_SELECTED_SWING_KEY, "");
    	String prevAcademy = savedInstanceState.getString(INSTANCE_STATE_ACADEMY_KEY, "");
    	Integer prevViewFeeder = (Integer) savedInstanceState.getInt(INSTANCE_STATE_VIEWFEEDER_KEY, -1);
    	// All three values must be set; the state saved after deselect ("", "", -1) is skipped, so
    	// a closed preview stays closed after recreation.
    	if(!prevSwingID.equals("") && !prevAcademy.equals("") && prevViewFeeder != -1){
    		Log.v("test", "called");
    		onInboxSelected(prevSwingID,prevAcademy,prevViewFeeder);
    	}

    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Writes the current selection, or the empty sentinels after deselect, so
    	// onRestoreInstanceState can reopen the same preview.
    	outState.putString(INSTANCE_STATE_SELECTED_SWING_KEY, curSelectedSwingID);
    	outState.putString(INSTANCE_STATE_ACADEMY_KEY, curAcademy);
    	outState.putInt(INSTANCE_STATE_VIEWFEEDER_KEY, curViewFeeder);
    	super.onSaveInstanceState(outState);
    }
	  
    	/**
    	 * Serves the shared fragment list to both the ViewPager and the tab strip, so they show
    	 * the same three pages in the same order.
    	 */
    	private class SwipeyTabsPagerAdapter extends FragmentPagerAdapter implements SwipeyTabsAdapter {
	        private final Context mContext;
	        private List<Fragment> mFragments;
	        
	        public SwipeyTabsPagerAdapter(Context context, FragmentManager fm, List<Fragment> fragments) {
	            super(fm);
	            mContext = context;
	            mFragments = fragments;
	        }
	        
	        @Override
	        public Fragment getItem(int position) {
	            return mFragments.get(position);
	        }
	    
	        @Override
	        public int getCount() {
	            return mFragments.size();
	        }
	        
	        
	        @Override
	        public TextView getTab(final int position, SwipeyTabs root) {
	            // Titles follow the fragment order, 0 inbox, 1 outbox and 2 sent, upper-cased;
	            // there are exactly three, one per fragment.
	            String[] TITLES = new String[] {
	            	getString(R.string.inbox).toUpperCase(),
	            	getString(R.string.outbox).toUpperCase(),
	            	getString(R.string.sent).toUpperCase()
	            };
	            TextView view = (TextView) LayoutInflater.from(mContext).inflate(R.layout.swipey_tab_indicator, root, false);
	            view.setText(TITLES[position]);
	            view.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View v) {
	                	// Clicks are ignored while the strip reports itself unusable; the shown
	                	// code makes it usable again whenever a capture audio fragment is removed.
	                	if(mTabs.getUsable())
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
