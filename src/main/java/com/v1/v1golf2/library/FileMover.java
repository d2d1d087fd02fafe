/*
 * Copies the stream in 8 KB chunks, truncating any existing file first.
 */
package com.v1.v1golf2.library;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Copies a stream into a file, replacing it. */
public class FileMover {
	private final InputStream mInput;
	private final String mDestination;

	public FileMover(InputStream input, String destination) {
		mInput = input;
		mDestination = destination;
	}

	public void moveIt() throws IOException {
		OutputStream out;
		try {
			out = new FileOutputStream(mDestination);
		} catch (IOException e) {
			mInput.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int n;
			// read returns -1 only at end of stream; a short read just loops again.
			while ((n = mInput.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			mInput.close();
		}
	}
}
