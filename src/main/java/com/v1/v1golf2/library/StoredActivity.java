/*
 * Hosts the stored-swing list and, in a wide layout, its detail pane, and routes selections
 * between them. onCreate picks the theme and title by SDK level and pro status, then the base
 * activity's loader and bannerLayoutUpdate fill the screen. Choosing a group updates the detail
 * fragment in place when it is in the layout, or else opens StoredDetailActivity. Choosing a video
 * always opens that activity, with the group label looked up in a string array. onStart and onStop
 * bracket a Flurry analytics session.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.v1.v1golf2.library.util.Utils;

public class StoredActivity extends BaseFragmentActivity implements
        StoredDetailFragment.OnChangedListener,
        StoredFragment.OnStoredSelectedListener,
        StoredDetailFragment.OnVideoSelectedListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On SDK 11 and above the Holo theme is applied unless the package is listed in
        // Consts.appsWithCutomTheme; it is set before setContentView so the layout picks it up.
        if (Build.VERSION.SDK_INT >= 11) {
            if (!Consts.appsWithCutomTheme.contains(getPackageName())) {
                setTheme(android.R.style.Theme_Holo);
            }
        }
        
        setContentView(R.layout.stored_activity_fragment);

        TextView myTitle = (TextView)findViewById(R.id.title_text);
        // Below SDK 11 the title view gets space_dash plus the library string for pro apps, or the
        // stored string otherwise.
        if (Build.VERSION.SDK_INT < 11) {
            if (Utils.isProApp(this)) {
                myTitle.setText(myTitle.getText() + getString(
                        R.string.space_dash) + getString(R.string.library));
            } else{
                myTitle.setText(myTitle.getText() + getString(
                        R.string.space_dash) + getString(R.string.stored));
            }
        }

        if (Utils.isProApp(this)) {
            loader(getString(R.string.library));
        } else {
            loader(getString(R.string.stored));
        }

        bannerLayoutUpdate();
    }

    @Override
    public void onStart() {
        super.onStart();

        FlurryAgent.onStartSession(this, getString(R.string.flurry_id));
    }

    @Override
    public void onStop() {
        super.onStop();

        FlurryAgent.onEndSession(this);
    }

    @Override
        public void onStoredSelected(Integer OrganizeID, String OrganizeName) {
        StoredDetailFragment viewer = (StoredDetailFragment)
                getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
        if (viewer != null && viewer.isInLayout()) {
            viewer.updateCursor(OrganizeID);
        }
        else{
            Intent showContent = new Intent(getApplicationContext(), StoredDetailActivity.class);
            showContent.putExtra("Organize", OrganizeID);
            showContent.putExtra("OrganizeName", OrganizeName);
            startActivity(showContent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onVideoSelected(Integer OrganizedID, String SwingID, String Academy, Integer selectedPosition, int SwingType){
        Log.d("V1", "OrganizedID=" + OrganizedID);
        CharSequence[] myLabels = getResources().getStringArray(R.array.labels);
        String theLabel = null;
        for(int i = 0; i <= myLabels.length -1; i++){
            if (OrganizedID <= 1){
                theLabel = getString(R.string.all);
                break;
            }
            if(i == OrganizedID) {
                theLabel = myLabels[i - 1].toString();
                break;
            }
        }
        Intent i = new Intent(getApplicationContext(), StoredDetailActivity.class);
        i.putExtra("Organize", OrganizedID);
        if (theLabel != null){
            i.putExtra("OrganizeName", theLabel);
        }
        i.putExtra("SwingID", SwingID);
        i.putExtra("AcademyID", Academy);
        i.putExtra("selectedPosition", selectedPosition);
        startActivity(i);

        StoredDetailFragment viewer = (StoredDetailFragment)
                getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
        // The slide animation is applied only when the detail pane is in the layout.
        if (viewer != null && viewer.isInLayout())
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * This overload takes no action here.
     */
    @Override
    public void onVideoSelected(String SwingID, String Academy, Integer ViewFeeder, int SwingType){

    }

    /**
     * Callback method from {@link StoredDetailFragment.OnChangedListener} in order
     * to refresh the current loader of StoredFragment and StoredDetailFragment.
     *
     *
     * @see StoredDetailFragment.OnChangedListener
     */
    @Override
    public void onFragmentChanged() {
        //refresh the StoredFragment to display to user only if StoredFragment is relevant (in layout)
        StoredFragment list = (StoredFragment) getSupportFragmentManager().findFragmentById(R.id.stored_activity_fragment);
        if (list != null && list.isInLayout())
            list.refreshLoader();

        //refresh the StoredDetailFragment to display to user only if StoredDetailFragment is relevant (in layout)
        StoredDetailFragment list2= (StoredDetailFragment) getSupportFragmentManager().findFragmentById(R.id.stored_detail_fragment);
        if (list2 != null && list2.isInLayout())
            list2.refreshLoader();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (Build.VERSION.SDK_INT >= 11) {
            if (this.getLocalClassName().contains("library.StoredActivity")
                    && Utils.isProApp(this)) {
                menu.add(Menu.NONE, 10, Menu.NONE,
                        " " + getString(R.string.add_content))
                        .setIcon(R.drawable.new_add_128_white)
                        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM |
                                MenuItem.SHOW_AS_ACTION_WITH_TEXT);
            }
        }
        return true;
    }
}
