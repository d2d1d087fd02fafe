// Stand-in for the action-camera SDK's file source: plays the transport-stream files (.ts) of a
// folder in name order, one file a second, round and round, as if they came from the camera.
package com.torterex.wsdk.domain.streaming.downloader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

class FileSourceDownloader extends BaseDownloader {

	private final File mDir;
	private int mNext;

	FileSourceDownloader(Context context, String dir) {
		super(null);
		mDir = new File(dir);
	}

	@Override
	public void fill(Segment segment) throws IOException, InterruptedException {
		File[] files = mDir.listFiles();
		if (files != null) {
			files = Arrays.stream(files).filter(f -> f.getName().endsWith(".ts")).sorted().toArray(File[]::new);
		}
		if (files == null || files.length == 0) {
			throw new IOException("no .ts files in " + mDir);
		}
		File file = files[mNext++ % files.length];
		byte[] buffer = new byte[4096];
		try (FileInputStream in = new FileInputStream(file)) {
			for (int n; (n = in.read(buffer, 0, Math.min(buffer.length, segment.buffer().remaining()))) > 0;) {
				segment.buffer().put(buffer, 0, n);
			}
		}
		notifyPlaybackReady();
		Thread.sleep(1000);
	}
}
