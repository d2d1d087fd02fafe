/*
 * Hosts the locker screen, which is a list of locker statuses plus a detail pane when the layout
 * includes one. It routes the fragments' callbacks either between the two panes or to
 * LockerDetailActivity. onCreate reads the login ids and flags from the default shared preferences
 * and builds the screen. onResume checks the login again each time the screen returns and leaves
 * if nobody is logged in. Selecting a status either refreshes the detail pane in place or opens
 * the detail activity, and a change reported by the detail pane refreshes whichever lists are in
 * the layout.
 */
package com.v1.v1golf2.library;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

public class LockerActivity extends BaseFragmentActivity implements LockerDetailFragment.OnChangedListener, LockerFragment.OnLockerSelectedListener, LockerDetailFragment.OnVideoSelectedListener {

    private V1GolfLib application;
    String myDirectory = "";
    SharedPreferences app_preferences;
    Boolean locker_changed, paidFlag;
    SharedPreferences.Editor editor;
    FragmentManager fm;

    /**
     * Static, so the last values read are shared by every instance. Both default to "0", which
     * onResume treats as logged out.
     */
    static String Login_String = "0";
    static String Login_String2 = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Packages listed in Consts.appsWithCutomTheme keep their own theme; all others get Holo
        // on API 11 and above.
        if (Build.VERSION.SDK_INT >= 11 && !Consts.appsWithCutomTheme.contains(this.getPackageName()))
            setTheme(android.R.style.Theme_Holo);

        application = (V1GolfLib) getApplication();
        myDirectory = application.getStorageDirectory();

        app_preferences = PreferenceManager.getDefaultSharedPreferences(this);
        editor = app_preferences.edit();

        setContentView(R.layout.locker_activity_fragment);

        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");
        // Both flags default to true when the preference has never been written.
        paidFlag = app_preferences.getBoolean("PaidFlag", true);
        locker_changed = app_preferences.getBoolean("lockerChanged", true);

        final TextView myTitle = (TextView) this.findViewById(R.id.title_text);
        // Only below API 11 is the locker name appended to the title view, after space_dash.
        if (Build.VERSION.SDK_INT < 11) {
            myTitle.setText(myTitle.getText() + getString(R.string.space_dash) + getString(R.string.locker));
        }

        loader(getString(R.string.locker));

        bannerLayoutUpdate();
    }

    @Override
    protected void onResume() {

        super.onResume();
        Login_String = app_preferences.getString("LoggedInUser", "0");
        Login_String2 = app_preferences.getString("LoggedInUser_ISA", "0");

        // Both login ids must be "0" to count as logged out. The Dashboard and the "kill"
        // broadcast go out only if the Dashboard is not already open, but this activity finishes
        // in either case.
        if (Login_String.equals("0") && Login_String2.equals("0")) {
            if (!Dashboard.mainActivityIsOpen()) {
                Intent intent = new Intent(this, Dashboard.class);
                // CLEAR_TOP together with SINGLE_TOP reuses a Dashboard already in the task
                // instead of stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                this.startActivity(intent);
                Intent i = new Intent("kill");
                i.setType("text/plain");
                this.sendBroadcast(i);
                this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            }
            finish();
        }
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
    public void onLockerSelected(String Status, String StatusName) {
        LockerDetailFragment viewer = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);

        Log.d("V1", Status);
        Log.d("V1", StatusName);
        // isInLayout is true only when the detail fragment comes from this layout, i.e. the
        // two-pane case. The pane is then updated in place instead of starting an activity.
        if (viewer != null && viewer.isInLayout()) {
            viewer.updateCursor(Status);
        } else {
            Intent showContent = new Intent(getApplicationContext(), LockerDetailActivity.class);
            showContent.putExtra("StatusID", Status);
            showContent.putExtra("StatusIDName", StatusName);
            startActivity(showContent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    @Override
    public void onVideoSelected(String Status, String SwingID, String Academy, Integer selectedPosition) {

        String theLabel = null;
        // Statuses "0" to "3" map to labels. Any other status leaves theLabel null, so no
        // StatusIDName extra is sent.
        if (Status.equals("0")) {
            theLabel = getString(R.string.neww);
        } else if (Status.equals("1")) {
            theLabel = getString(R.string.assigned);
        } else if (Status.equals("2")) {
            theLabel = getString(R.string.accepted);
        } else if (Status.equals("3")) {
            theLabel = getString(R.string.analyzed);
        }
        Intent i = new Intent(getApplicationContext(), LockerDetailActivity.class);

        i.putExtra("StatusID", Status);
        if (theLabel != null) {
            i.putExtra("StatusIDName", theLabel);
        }
        i.putExtra("SwingID", SwingID);
        i.putExtra("AcademyID", Academy);
        i.putExtra("selectedPosition", selectedPosition);
        // The detail activity is started in both layouts; only the slide animation depends on the
        // detail pane being present.
        startActivity(i);

        LockerDetailFragment viewer = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);

        if (viewer != null && viewer.isInLayout()) {
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
    }

    /**
     * This overload of the detail fragment's callback is not acted on here.
     */
    @Override
    public void onVideoSelected(String SwingID, String Academy, Integer ViewFeeder) {

    }

    @Override
    public void onFragmentChanged() {
        // Each list is refreshed only if it is part of the current layout.
        LockerFragment list = (LockerFragment) getSupportFragmentManager().findFragmentById(R.id.locker_activity_fragment);
        if (list != null && list.isInLayout()) {
            list.refreshLoader();
        }

        LockerDetailFragment list2 = (LockerDetailFragment) getSupportFragmentManager().findFragmentById(R.id.locker_detail_fragment);
        if (list2 != null && list2.isInLayout()) {
            Log.d("V1", "refreshing detail list");
            list2.refreshLoader();
        }
    }
}
