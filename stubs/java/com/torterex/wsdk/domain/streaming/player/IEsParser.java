// Stand-in for the action-camera SDK's elementary-stream parser contract and what it finds.
package com.torterex.wsdk.domain.streaming.player;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface IEsParser {

	class MetadataHolder {
		public int width;
		public int height;
	}

	void parse(ByteBuffer frame, MetadataHolder metadata) throws IOException;
}
