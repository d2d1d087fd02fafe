/*
 * Handles launches from a notification. An extra QuickFinish equal to 1 closes it at once.
 * Otherwise it looks at the most recent running task: if that task's base activity is this class,
 * it starts SplashScreen with the original extras and data plus FromNotify; if not, it passes the
 * intent to redirectFunction. The activity finishes in every case.
 */
package com.v1.v1golf2.library;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;

import java.util.Iterator;
import java.util.List;

public class NotifyingRedirect extends BaseActivity {
    
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The theme is set before super.onCreate so that it applies to this activity's window.
    	if (Build.VERSION.SDK_INT >= 11) {
    		setTheme(android.R.style.Theme_Holo);
    	} 
        super.onCreate(savedInstanceState);
        FlurryAgent.onPageView();
        
    	
    	Bundle extras = getIntent().getExtras();

		if (extras != null) {
			if (extras.getInt("QuickFinish") == 1) {
				finish();
				return;
			} 
		}
		
		ActivityManager am = (ActivityManager)getSystemService(Activity.ACTIVITY_SERVICE);
		// Tasks come back most recent first, so the single next() call below reads only the
		// current task.
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(50);
		Iterator<ActivityManager.RunningTaskInfo> itTaskList =  taskList.iterator();
		// Only the topmost task is checked
	    if (itTaskList.hasNext()) {
	        ActivityManager.RunningTaskInfo aTask =  itTaskList.next();

	        // The base activity is this redirect only when the task was started by it, so the app
	        // is started from SplashScreen; otherwise redirectFunction handles the intent inside
	        // the running app.
	        if(aTask.baseActivity.getClassName().equals("com.v1.v1golf2.library.NotifyingRedirect")) {
	            Intent n = new Intent(this,SplashScreen.class);
				if (extras != null) {
					n.putExtras(extras);
				}
				n.putExtra("FromNotify", "true");
				n.setData(getIntent().getData());
				startActivity(n);
	        }
	        else {
	            redirectFunction(getIntent());
	        }

	    } 
    		// The activity finishes after starting the next screen, or right away if no task was
    		// returned.
    		finish();
    		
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
	
}
