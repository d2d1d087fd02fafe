// Stand-in for the action-camera SDK's stream downloader contract: each call does one step of the
// download, putting what it fetched into the segment.
package com.torterex.wsdk.domain.streaming.contract;

import com.torterex.wsdk.domain.streaming.downloader.Segment;

import java.io.IOException;

public interface IDownloader {

	void fill(Segment segment) throws IOException, IllegalStateException, InterruptedException;
}
