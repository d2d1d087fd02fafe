// Stand-in for the action-camera SDK's default video renderer factory.
package com.torterex.wsdk.domain.streaming.player.exoplayer;

public class DefaultRendererFactory implements IVideoRendererFactory {
}
