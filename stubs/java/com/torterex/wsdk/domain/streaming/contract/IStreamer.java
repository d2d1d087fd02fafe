// Stand-in for the action-camera SDK's preview streamer contract.
package com.torterex.wsdk.domain.streaming.contract;

public interface IStreamer {

	void pause(String clientId);

	void resume(String clientId);

	void setAspectRatioStrategy(int strategy);
}
