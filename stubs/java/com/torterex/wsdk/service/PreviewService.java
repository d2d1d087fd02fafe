// Stand-in for the action-camera SDK's preview service: started and stopped by PreviewWindow; it
// keeps no stream.
package com.torterex.wsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PreviewService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
