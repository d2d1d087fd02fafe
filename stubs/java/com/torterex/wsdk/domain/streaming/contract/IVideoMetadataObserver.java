// Stand-in for the action-camera SDK's observer of the preview video's size.
package com.torterex.wsdk.domain.streaming.contract;

public interface IVideoMetadataObserver {

	void onVideoResolution(int width, int height);
}
