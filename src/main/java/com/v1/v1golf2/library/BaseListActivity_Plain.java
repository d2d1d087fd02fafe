/*
 * Base list screen that applies the Holo theme and an Up-enabled action bar on Honeycomb and
 * later, remembers whether it was opened from the dashboard, and closes itself when a "kill"
 * broadcast of type text/plain arrives. The receiver is registered on the first resume and
 * unregistered on destroy. The Up button and, in one case, the Back key both return to Dashboard.
 * Up also broadcasts the kill, so every open screen of this kind finishes.
 */
package com.v1.v1golf2.library;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

public class BaseListActivity_Plain extends ListActivity {
    // From Intent
    @SuppressWarnings("CanBeFinal")
    private Boolean fromDash = false;
    public void setFromDash(Boolean value){
        fromDash = value;
    }
    public Boolean getFromDash(){
        return this.fromDash;
    }
    private KillReceiver mKillReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(!Consts.appsWithCutomTheme.contains(getPackageName())){
                setTheme(android.R.style.Theme_Holo);
            }
            final ActionBar actionBar = getActionBar();
            if (actionBar != null){
                actionBar.setDisplayUseLogoEnabled(true);
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getBoolean yields false when the key is missing, so fromDash stays false unless the
            // sender set it to true.
            this.setFromDash(extras.getBoolean("fromDash"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // If the activity is destroyed before any onResume, mKillReceiver is still null and the
        // failing call is absorbed here.
        try{
            unregisterReceiver(mKillReceiver);
        } catch (Exception e){}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The null check keeps a later resume from registering a second receiver; the one receiver
        // lives until onDestroy.
        if (mKillReceiver == null) {
            mKillReceiver = new KillReceiver();
            // The filter requires both the action and the MIME type, which is why the sender below
            // sets type text/plain as well.
            IntentFilter filter = IntentFilter.create("kill", "text/plain");
            registerReceiver(mKillReceiver, filter);
        }
    }

    @Override public boolean onOptionsItemSelected(android.view.MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                Intent dashboard_intent = new Intent(this, Dashboard.class);
                // CLEAR_TOP with SINGLE_TOP brings back an existing Dashboard and drops the
                // screens above it, instead of stacking a new one.
                dashboard_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashboard_intent);
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

                Intent mySendIntent = new Intent("kill");
                mySendIntent.setType("text/plain");
                sendBroadcast(mySendIntent);
                break;
        }
        // Every menu item is reported as handled, not only Home.
        return true;
    }

    @Override
    public void onBackPressed(){
        //if dashboard is closed and this was opened from the dashboard: go to dashboard
        //otherwise: normal back press
        if (Dashboard.mainActivityIsOpen() || (!Dashboard.mainActivityIsOpen() && !getFromDash())){
            // The test reduces to "dashboard open, or fromDash false"; only a closed dashboard
            // together with fromDash true takes the else branch.
            super.onBackPressed();
        } else {
            Intent dashboard_intent = new Intent(this, Dashboard.class);
            dashboard_intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboard_intent);
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
            finish();
        }
    }

    /**
     * Finishes the enclosing activity on any matching broadcast, whichever instance sent it,
     * including this one.
     */
    private final class KillReceiver extends BroadcastReceiver {
        public void onReceive(Context  context, Intent intent) {
            finish();
        }
    }
}
