package com.v1.v1golf2.library;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each push and hands it to GCMService while holding a wake lock, which GCMService releases
 * through completeWakefulIntent when it is done.
 */
public class GCMReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), GCMService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
