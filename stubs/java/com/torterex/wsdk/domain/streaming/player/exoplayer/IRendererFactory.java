// Stand-in for the action-camera SDK's renderer factory marker: a factory implements the video
// and/or audio form.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

public interface IRendererFactory {
}
