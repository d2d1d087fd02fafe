// Stand-in for the action-camera SDK's holder of the surface a preview is drawn on.
package com.torterex.wsdk.domain.streaming.contract;

import android.view.Surface;

public interface ICanvasHolder {

	Surface getSurface();
}
