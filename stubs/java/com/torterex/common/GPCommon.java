// Stand-in for the action-camera SDK's common helpers: unregisters a receiver that may not be
// registered (any more) without throwing.
package com.torterex.common;

import android.content.BroadcastReceiver;
import android.content.Context;

public final class GPCommon {

	private GPCommon() {
	}

	public static void safeUnregisterReceiver(Context context, BroadcastReceiver receiver) {
		if (context == null || receiver == null) {
			return;
		}
		try {
			context.unregisterReceiver(receiver);
		} catch (IllegalArgumentException e) {
			// not registered
		}
	}
}
