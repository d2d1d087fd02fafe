// Stand-in for the action-camera SDK's contract of a streamer that draws into a view's surface.
package com.torterex.wsdk.domain.streaming.contract;

import android.view.View;

public interface IHasVideoSink {

	void setSurface(View view, ICanvasHolder canvasHolder);
}
