// Stand-in for the action-camera SDK's canvas holder factory: the holder of a SurfaceView's
// surface, whose holder a streamer can follow as the surface comes and goes.
package com.torterex.wsdk.domain.streaming.view;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.torterex.wsdk.domain.streaming.contract.ICanvasHolder;

public final class CanvasHolderFactory {

	public static final class SurfaceCanvasHolder implements ICanvasHolder {

		private final SurfaceHolder mHolder;

		SurfaceCanvasHolder(SurfaceView view) {
			mHolder = view.getHolder();
		}

		@Override
		public Surface getSurface() {
			return mHolder.getSurface();
		}

		public SurfaceHolder getSurfaceHolder() {
			return mHolder;
		}
	}

	private CanvasHolderFactory() {
	}

	public static ICanvasHolder createCanvasHolder(View view) {
		return new SurfaceCanvasHolder((SurfaceView) view);
	}
}
