/*
 * Shows the stored videos of one organize group in a list fragment, with a preview fragment beside
 * it when the layout has one. onCreate reads the group name, selected position and organize id
 * from saved state first and from the launching intent second, then passes a section-plus-group
 * label to loader. A picked video either fills the in-layout preview fragment and refreshes the
 * list, or starts PreviewActivity with this screen's row, name, id and sort as parent extras. When
 * that activity returns RESULT_OK, this screen closes. Back navigation goes to the capture screen
 * when the screen was opened from the camera app, and otherwise to StoredActivity or the dismissal
 * of an audio capture fragment.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

public class StoredDetailActivity extends BaseFragmentActivity implements StoredDetailFragment.OnVideoSelectedListener, StoredDetailFragment.OnChangedListener {
	String myText = null;
	Integer selectedPosition;
	/**
	 * Set from outside this class and forwarded to PreviewActivity as parentSelectedPosition.
	 */
	public Integer selectedRow;
	/**
	 * Forwarded unchanged as parentStoredSort so the preview screen knows the list's sort order.
	 */
	public int stored_sort;
	public boolean sonyCamApp = false;
	Integer organizedID = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Packages listed in Consts.appsWithCutomTheme keep their own theme, and all others get
		// Holo on Honeycomb and later.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB && !Consts.appsWithCutomTheme.contains(this.getPackageName())) {
			this.setTheme(android.R.style.Theme_Holo);
		}

		setContentView(R.layout.stored_detail_fragment);

		// get the passed parameters
		myText = (savedInstanceState == null) ? null : (String) savedInstanceState.getSerializable("OrganizeName");
		if (myText == null) {
			Bundle extras = getIntent().getExtras();
			myText = (extras != null) ? extras.getString("OrganizeName") : null;
		}
		selectedPosition = (savedInstanceState == null) ? null : (Integer)savedInstanceState.getSerializable("selectedPosition");
		// Bundle.getInt returns 0 for a missing key, so this stays null only when the intent has
		// no extras at all, and the same holds for organizedID below.
		if (selectedPosition == null) {
			Bundle extras2 = getIntent().getExtras();    
			selectedPosition = (extras2 != null) ? extras2.getInt("selectedPosition") : null;
		}
		organizedID = (savedInstanceState == null) ? null : (Integer)savedInstanceState.getSerializable("Organize");
		if (organizedID == null) {
			Bundle extras = getIntent().getExtras();    
			organizedID = (extras != null) ? extras.getInt("Organize") : null;
		}
		sonyCamApp = (getIntent().getExtras()).getBoolean("fromSonyCamApp", false);
		
		// add stored to title
		final TextView myTitle = (TextView) findViewById(R.id.title_text);
		// Only pre-Honeycomb devices append the section name to the title view, so newer devices
		// show the label given to loader without this suffix.
		if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			if (Utils.isProApp(this)) {
				myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.library));
			} else {
				myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.stored));
			}
		}

		if (Utils.isProApp(this)) {
			loader(getString(R.string.library) + getString(R.string.space_dash) + myText);
		} else {
			loader(getString(R.string.stored) + getString(R.string.space_dash) + myText);
		}
		
		bannerLayoutUpdate();
	}

	public void onStart() {
		super.onStart();

		// Each onStart opens an analytics session that the matching onStop closes.
		FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
	}
	
	public void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}
	
	public void refreshLoader(){
		// Relies on the list fragment being declared in stored_detail_fragment under this id.
		StoredDetailFragment viewer = (StoredDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
		viewer.refreshLoader();
	}
	
	@Override
	public void onVideoSelected(Integer OrganizedID, String SwingID, String Academy, Integer selectedPosition, int SwingType) {
		
	}
	
	@Override
	public void onVideoSelected(String SwingID, String Academy, Integer ViewFeeder, final int SwingType) {
		// check and see if preview fragment exists
		PreviewFragment viewer = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.preview_fragment);

		// A missing preview pane, or one not placed in the layout, means single-pane mode, so the
		// preview opens as its own activity.
		if (viewer == null || !viewer.isInLayout()) {
			// start PreviewActivity
			Intent showContent = new Intent(getApplicationContext(), PreviewActivity.class);
			showContent.putExtra("SwingID", SwingID);
			showContent.putExtra("AcademyID", Academy);
			showContent.putExtra("ViewFeeder", ViewFeeder);
			showContent.putExtra("From", "Stored");
			showContent.putExtra("parentSelectedPosition", selectedRow);
			showContent.putExtra("parentOrganizedKeyName", myText);
			showContent.putExtra("parentOrganizedID", organizedID);
			showContent.putExtra("parentStoredSort", stored_sort);
			// Request code 0 is the code onActivityResult checks.
			startActivityForResult(showContent, 0);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		} else {
			viewer.setUpView(SwingID, Academy, ViewFeeder, SwingType);

			// refresh thumb
			StoredDetailFragment list = (StoredDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
			if (viewer != null && viewer.isInLayout()) {
				list.refreshLoader();
			}
		}
	}
	
	@Override
	public void onFragmentChanged() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // A RESULT_OK from the preview activity finishes this screen as well, so the user goes
	    // past it.
	    if(requestCode == 0){
	        if(resultCode == RESULT_OK){		    
	            finish();
	    	}
	    }
	}

	public void switchContent(Fragment fragment, String TAG) {

		if (fragment != null) {
			Log.d("V1", "in here 3");
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction ft = manager.beginTransaction();
			ft.add(R.id.preview_fragment, fragment, TAG);
			// Because of the back-stack entry, the added fragment is popped before the activity
			// itself is left.
			ft.addToBackStack(null);
			ft.commit();
		}
	}

	public void doSony() {
		if (sonyCamApp) {
			Intent intent = new Intent(this, CaptureVideo3.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The flag is passed on here, unlike in onBackPressed, which starts the same screen
			// without it.
			intent.putExtra("fromSonyCamApp", true);
			startActivity(intent);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (sonyCamApp) {
			Intent intent = new Intent(this, CaptureVideo3.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		} else {
			Fragment videoPlaybackFragment = getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			// if an audio capture fragment is showing, remove it; otherwise go back to the stored view.
			if (videoPlaybackFragment != null && videoPlaybackFragment instanceof CaptureAudioFragment && videoPlaybackFragment.isVisible()) {
				ft.remove(videoPlaybackFragment);
				ft.commit();
			} else {
				Intent i = new Intent(getApplicationContext(), StoredActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing StoredActivity and drops the
				// activities above it rather than stacking a new copy.
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
				// Slides left-to-right, the reverse of the animation used when the preview opens.
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		}
	}
}
