// Stand-in for the action-camera SDK's video renderer factory contract.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

public interface IVideoRendererFactory {
}
