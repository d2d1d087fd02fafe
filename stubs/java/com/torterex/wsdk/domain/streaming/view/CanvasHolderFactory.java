// Stand-in for the action-camera SDK's canvas holder factory: wraps the preview's surface view.
package com.torterex.wsdk.domain.streaming.view;

import android.view.View;

import com.torterex.wsdk.domain.streaming.contract.ICanvasHolder;

public final class CanvasHolderFactory {

	private CanvasHolderFactory() {
	}

	public static ICanvasHolder createCanvasHolder(View view) {
		return new ICanvasHolder() {
		};
	}
}
