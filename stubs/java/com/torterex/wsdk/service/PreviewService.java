// Stand-in for the action-camera SDK's preview service: while a preview window streams a camera
// (op 1 with the camera's guid; op 2 when it stops), it keeps that camera's preview on, turning it
// back on whenever the camera reports it off (as a camera does after a recording). It stops itself
// when no camera is left to keep.
package com.torterex.wsdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.torterex.common.Log;
import com.torterex.wsdk.domain.camera.CameraCollection;
import com.torterex.wsdk.domain.camera.GoProCamera;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PreviewService extends Service {

	public static final String TAG = PreviewService.class.getSimpleName();
	public static final String EXTRA_OP_CODE = "extra_op_code";
	public static final String EXTRA_GUID = "extra_guid";
	public static final int OP_START = 1;
	public static final int OP_STOP = 2;
	private static final long KEEP_ALIVE_MILLIS = 2000;

	private final Set<String> mGuids = new HashSet<String>();
	private ScheduledExecutorService mExecutor;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String guid = intent == null ? null : intent.getStringExtra(EXTRA_GUID);
		int op = intent == null ? 0 : intent.getIntExtra(EXTRA_OP_CODE, 0);
		synchronized (mGuids) {
			if (op == OP_START && guid != null) {
				mGuids.add(guid);
			} else if (op == OP_STOP) {
				mGuids.remove(guid);
			}
			if (mGuids.isEmpty()) {
				stopSelf();
				return START_NOT_STICKY;
			}
		}
		if (mExecutor == null) {
			mExecutor = Executors.newSingleThreadScheduledExecutor();
			mExecutor.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					keepPreviewOn();
				}
			}, 0, KEEP_ALIVE_MILLIS, TimeUnit.MILLISECONDS);
		}
		return START_NOT_STICKY;
	}

	private void keepPreviewOn() {
		Set<String> guids;
		synchronized (mGuids) {
			guids = new HashSet<String>(mGuids);
		}
		for (String guid : guids) {
			GoProCamera camera = CameraCollection.getInstance().get(guid);
			if (camera != null && camera.isInitialized() && camera.isCameraOn() && !camera.isPreviewOn()) {
				Log.d(TAG, "preview off: turning it on");
				camera.remoteSendCommand("camera/PV", 2);
			}
		}
	}

	@Override
	public void onDestroy() {
		if (mExecutor != null) {
			mExecutor.shutdownNow();
			mExecutor = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
