/*
 * Shows the videos for one locker status, or search results, and opens the chosen video either in
 * the preview pane of a wide layout or in PreviewActivity. onCreate works out the query, selected
 * position, status id and status name, taking saved state first and the intent extras second, and
 * uses them to build the title. These values, along with selectedRow and locker_sort, are
 * forwarded to PreviewActivity as parent extras, and a RESULT_OK from it closes this screen too.
 * Back either removes an audio-capture fragment from the preview pane or returns to
 * LockerActivity.
 */
package com.v1.v1golf2.library;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class LockerDetailActivity extends BaseFragmentActivity implements LockerDetailFragment.OnVideoSelectedListener, LockerDetailFragment.OnChangedListener {

    Integer selectedPosition;
    String query;
    String myText = null;
    String statusID = null;
    public Integer selectedRow = 0;
    public int locker_sort;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(this.getPackageName()))
            setTheme(android.R.style.Theme_Holo);

        setContentView(R.layout.locker_detail_fragment);

        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

            query = intent.getStringExtra(SearchManager.QUERY);
        } else {
            // A non-search launch stores "-78" as the query. Later checks compare against it to
            // choose between the status name and the search label.
            query = "-78";
        }


        // Saved state wins over the extras. If extras exist but lack the key, getInt gives 0.
        selectedPosition = savedInstanceState == null ? null : (Integer) savedInstanceState.getSerializable("selectedPosition");
        if (selectedPosition == null) {
            Bundle extras = getIntent().getExtras();
            selectedPosition = extras != null ? extras.getInt("selectedPosition") : null;
        }

        myText = null;
        if (query.equals("-78")) {
            // Only a non-search launch needs the status name; for a search, myText stays null.
            myText = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("StatusIDName");
            if (myText == null) {
                Bundle extras = getIntent().getExtras();
                myText = extras != null ? extras.getString("StatusIDName") : null;
            }

            final TextView myTitle = (TextView) this.findViewById(R.id.title_text);
            if (Build.VERSION.SDK_INT < 11)
                myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + myText);
        } else {
            final TextView myTitle = (TextView) this.findViewById(R.id.title_text);
            if (Build.VERSION.SDK_INT < 11)
                myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.search));
        }

        // Looked up the same way as selectedPosition: saved state first, then the StatusID extra.
        statusID = savedInstanceState == null ? null : (String) savedInstanceState.getSerializable("StatusID");
        if (statusID == null) {
            Bundle extras = getIntent().getExtras();
            statusID = extras != null ? extras.getString("StatusID") : null;
        }
        // For a status launch the title is the locker name, space_dash, then the status name; a
        // search shows the search label in its place.
        loader(getString(R.string.locker) + getString(R.string.space_dash) + (query.equals("-78") ? myText : getString(R.string.search)));
        bannerLayoutUpdate();
    }

    public void onStart() {
        super.onStart();
        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    public void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onVideoSelected(String SwingID, String Academy, Integer ViewFeeder) {
        PreviewFragment viewer = (PreviewFragment) getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
        // In the two-pane layout the video opens in the preview pane and the list reloads;
        // otherwise PreviewActivity is started.
        if (viewer != null && viewer.isInLayout()) {

            viewer.setUpView(SwingID, Academy, ViewFeeder, 0);

            LockerDetailFragment list = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
            if (viewer != null && viewer.isInLayout()) {
                list.refreshLoader();
            }

        } else {
            Intent showContent = new Intent(getApplicationContext(), PreviewActivity.class);
            showContent.putExtra("SwingID", SwingID);
            showContent.putExtra("AcademyID", Academy);
            showContent.putExtra("ViewFeeder", ViewFeeder);
            showContent.putExtra("From", "Locker");

            // The parent extras carry this screen's selected row, status, status name, query and
            // sort to PreviewActivity.
            showContent.putExtra("parentSelectedPosition", selectedRow);
            showContent.putExtra("parentKeyStatus", statusID);
            showContent.putExtra("parentKeyStatusName", myText);
            showContent.putExtra("parentLockerQuery", query);
            showContent.putExtra("parentLockerSort", locker_sort);

            // Request code 0 is the one that onActivityResult checks.
            startActivityForResult(showContent, 0);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    public void onVideoSelected(String Status, String SwingID, String Academy, Integer selectedPosition) {
    }

    @Override
    public void onFragmentChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            // RESULT_OK from the preview closes this screen as well; any other result keeps it
            // open.
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    /**
     * The fragment is added over whatever is already in the preview container and recorded on the
     * back stack; a null fragment is ignored.
     */
    public void switchContent(Fragment fragment, String tag) {
        if (fragment != null) {
            FragmentManager manager = getSupportFragmentManager();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(R.id.preview_fragment, fragment, tag);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    public void onBackPressed() {
        Fragment preview = getSupportFragmentManager().findFragmentById(R.id.preview_fragment);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft2 = fm.beginTransaction();
        // Only a visible CaptureAudioFragment in the preview pane is removed here; every other
        // case goes back to LockerActivity. super.onBackPressed is not called in either branch.
        if (preview != null && preview instanceof CaptureAudioFragment && preview.isVisible()) {
            ft2.remove(preview);
            ft2.commit();

        } else {
            Intent i = new Intent(getApplicationContext(), LockerActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings back the LockerActivity already in the
            // task and clears the activities above it, rather than starting a second one.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            this.startActivity(i);
            finish();
            this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        }
    }

    public void refreshLoader() {
        // Expects the detail fragment to be present in this layout, and passes the refresh
        // straight to it.
        LockerDetailFragment viewer = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
        viewer.refreshLoader();
    }
}
