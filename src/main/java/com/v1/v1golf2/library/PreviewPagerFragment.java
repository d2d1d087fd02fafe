/*
 * Pages through a list of swing previews. The factory copies the parent list's settings into
 * fields. onCreateView sets up the ViewPager and its adapter, and onActivityCreated starts a
 * cursor loader. onCreateLoader picks a content URI from the source (Stored or Locker), the
 * organize id, the sort and the query. onLoadFinished gives the cursor to the adapter and jumps to
 * the selected position. For each page, the adapter looks up the swing row by _id and builds a
 * PreviewFragment for it.
 */
package com.v1.v1golf2.library;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

public class PreviewPagerFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	View myContent;
	
	/**
	 * Keeps one page on each side of the current one alive.
	 */
	private static final int OFF_SCREEN_PAGE_LIMIT = 1;
	
	String SwingID = null;
	String Academy = null; 
    String FromWhere = null;
    Integer ViewFeeder = null;
    Integer parentSelectedPosition = null;
    String parentOrganizeKeyName = null;
    /**
     * Static: newInstance writes it for the class, not for the new instance, so every
     * PreviewPagerFragment sees the most recent value.
     */
    static Integer parentOrganizedID = null;
    Integer parentStoredSort = null;
    Integer parentLockerSort = null;
    String parentKeyStatus = null;
    String parentKeyStatusName = null;
    String parentLockerQuery = null;

	ProgressBar mProgressBar;
	 
	private PreviewViewPager previewPager;
	
	private PreviewFragmentAdapter mAdapter;
	
	/**
	 * Settings are held in plain fields, not in the arguments bundle, so only instances made
	 * through this factory carry them.
	 */
	public static PreviewPagerFragment newInstance(String SwingID, String Academy
			,String FromWhere,Integer ViewFeeder,Integer parentSelectedPosition
			,String parentOrganizeKeyName,Integer parentOrganizedID
			,Integer parentStoredSort,Integer parentLockerSort
			,String parentKeyStatus,String parentKeyStatusName,String parentLockerQuery) {
		PreviewPagerFragment fragment = new PreviewPagerFragment();
		fragment.SwingID = SwingID;
		fragment.Academy = Academy;
		fragment.FromWhere = FromWhere;
		fragment.ViewFeeder = ViewFeeder;
		fragment.parentSelectedPosition = parentSelectedPosition;
		fragment.parentOrganizeKeyName = parentOrganizeKeyName; 
		PreviewPagerFragment.parentOrganizedID = parentOrganizedID;
		fragment.parentStoredSort = parentStoredSort;
		fragment.parentLockerSort = parentLockerSort;
		fragment.parentKeyStatus = parentKeyStatus;
		fragment.parentKeyStatusName = parentKeyStatusName;
		fragment.parentLockerQuery = parentLockerQuery;
		return fragment;
	}
		
	public PreviewPagerFragment() {
		// Required empty public constructor		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		
		myContent = inflater.inflate(R.layout.fragment_preview_pager, null);
		mProgressBar = (ProgressBar)myContent.findViewById(R.id.preview_frag_progressbar);
		previewPager = (PreviewViewPager)myContent.findViewById(R.id.preview_viewpager);
		
		previewPager.setOffscreenPageLimit(OFF_SCREEN_PAGE_LIMIT);
		
		mAdapter = new PreviewFragmentAdapter(getChildFragmentManager());
		previewPager.setAdapter(mAdapter);
		
		return myContent;
    }
	
	/**
	 * @return the current position in the view pager
	 */
	public Integer getCurrentPosition() {
		if(previewPager != null) {
			return previewPager.getCurrentItem();
		} else {
			return null;
		}
		
	}
	
	/**
	 * The position is also stored, so onLoadFinished applies it again once data arrives.
	 */
	public void setCurrentPosition(int pos) {
		parentSelectedPosition = pos;
		if(previewPager != null) {
			previewPager.setCurrentItem(pos);
		} else {
			Log.v("test","previewPager is null");
		}
		
	}
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Uses loader id 0 on the activity's LoaderManager. If a loader with that id already
        // exists, it is reused rather than created anew.
        getActivity().getSupportLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.  This
        // fragment only has one Loader, so we don't care about the ID.
    	CursorLoader cusLoad = null;
		// For Stored, a sort of 0 or 1 picks the _desc endpoints and any other sort the plain
		// ones. An organize id other than null, 0 or 1 filters by organize id, and otherwise
		// labeled swings are fetched. Example: id 5 with sort 2 gives
		// fetch_swings_organizedid/5/2, and id 1 with sort 0 gives fetch_labeled_swings_desc/0.
		if (FromWhere != null && FromWhere.equals("Stored")) { // for loading stored swings
			if(parentOrganizedID != null && parentOrganizedID != 0 && parentOrganizedID != 1) {
	        	if(parentStoredSort != 0 && parentStoredSort != 1) {
		    		cusLoad = new CursorLoader(getActivity(),
		    	            Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_swings_organizedid/" 
		    	        		+ parentOrganizedID + "/" + parentStoredSort), null,null, null, null);	
	        	} else {
	        		cusLoad = new CursorLoader(getActivity(),
		    	            Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_swings_organizedid_desc/" 
		    	        		+ parentOrganizedID + "/" + parentStoredSort), null,null, null, null);
	        		
	        	}
	        } else {
	        	if(parentStoredSort != 0 && parentStoredSort != 1) {
		    		cusLoad = new CursorLoader(getActivity(),
		    	            Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_labeled_swings/" 
		    	        		+ parentStoredSort), null,null, null, null);
	        	} else {
		    		cusLoad = new CursorLoader(getActivity(),
		    	            Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_labeled_swings_desc/" 
		    	        		+ parentStoredSort ), null, null, null, null);
		    		
	        	}
	        }
	    	return cusLoad;
			
		}else if ("Locker".equals(FromWhere)) { // for loading locker swings
			// The login strings of the host activity become path segments of both Locker URIs.
			String Login_String = ((BaseFragmentActivity)getActivity()).Login_String;
			String Login_String2 = ((BaseFragmentActivity)getActivity()).Login_String2;
			
			// With query "-78", swings are fetched by status. If no status was passed, the first
			// StatusID for the login is read synchronously on this thread before the loader is
			// built.
			if(parentLockerQuery.equals("-78")){
				if(parentKeyStatus == null){
					CursorLoader Loader2= new CursorLoader(getActivity(), Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_statusids2/"+Login_String+"/"+Login_String2), null, null, null, null);
					Cursor helper = Loader2.loadInBackground();
			        if (helper.getCount() > 0)   {
			        	parentKeyStatus = helper.getString(helper.getColumnIndexOrThrow("StatusID"));
			        }
			        helper.close();
				}
		        Log.d("V1","content://"+ getActivity().getPackageName() + ".library.db/fetch_swing_statusid/"+Login_String+"/"+Login_String2+"/"+parentKeyStatus+"/"+parentLockerSort);
				cusLoad = new CursorLoader(getActivity(), Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_swing_statusid/"+Login_String+"/"+Login_String2+"/"+parentKeyStatus+"/"+parentLockerSort), null, null, null, null);
				return cusLoad;
			} else {
				// Any other query is URI-encoded into a description search, followed by the locker
				// sort.
				CursorLoader Loader= new CursorLoader(getActivity(), 
		    			Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_swing_desc/"+Login_String+"/"+Login_String2+"/"+Uri.encode(parentLockerQuery)+"/"+parentLockerSort), null,null, null, null);
		    	return Loader;  		
			}
		} else {
			return null;
		}
   
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Swap the new cursor in.  (The framework will take care of closing the
        // old cursor once we return.)
    	mProgressBar.setVisibility(View.GONE);
    	
    	// Without a selected position, the data is never given to the adapter.
    	if(mAdapter != null && parentSelectedPosition != null) {
    		mAdapter.setContent(data);
    		mAdapter.notifyDataSetChanged();
    		// The pager moves only when the position exists. With 5 rows, position 3 is selected,
    		// but position 5 leaves the pager where it is.
    		if(mAdapter.getCount() > parentSelectedPosition) {
        		previewPager.setCurrentItem(parentSelectedPosition);
    		}
    	}
    	
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // This is called when the last Cursor provided to onLoadFinished()
        // above is about to be closed.
       
    }
    
    /**
     * Pages come from the cursor given through setContent, one page per row.
     */
    class PreviewFragmentAdapter extends FragmentPagerAdapter {
    	private Cursor mCursor; 
    	public PreviewFragmentAdapter(FragmentManager fm) {
    		super(fm);
    	}
    	
    	@Override
		public Fragment getItem(int position) {
			PreviewFragment fragment = null;
			if(mCursor != null) {
				// Each page runs its own synchronous query by the row's _id. It builds the
				// fragment from SwingID, AcademyID and SwingType, then closes that per-page cursor
				// and leaves the shared cursor open.
				mCursor.moveToPosition(position);
				
				Cursor myCursor= new CursorLoader(getActivity(), 
		    			Uri.parse("content://"+ getActivity().getPackageName() + ".library.db/fetch_swing/"+mCursor.getInt(mCursor.getColumnIndexOrThrow("_id"))), null,null, null, null).loadInBackground();
				
				fragment = new PreviewFragment();
				fragment = PreviewFragment.newInstance(myCursor.getString(myCursor.getColumnIndexOrThrow("SwingID")),myCursor.getString(myCursor.getColumnIndexOrThrow("AcademyID")),1
						,myCursor.getInt(myCursor.getColumnIndexOrThrow("SwingType")));			
				myCursor.close();
				return fragment;
			} else {
				fragment = new PreviewFragment();
				return fragment;
			}
		}
    	
    	@Override
		public int getCount() {
    		// With no cursor the count is 0, so the pager shows no pages until onLoadFinished
    		// supplies data.
    		return mCursor != null? mCursor.getCount() : 0;
		}
    	
    	public void setContent(Cursor cursor) {
    		mCursor = cursor;
    	}
    	
    }


}
