/*
 * Copies a whole file through the two streams' NIO channels.
 */
package com.v1.v1golf2.library;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtils {

	/** Copies the whole input file to the output file, then closes both streams. */
	public static void copyFile(FileInputStream fromFile, FileOutputStream toFile) throws IOException {
		try {
			FileChannel fromChannel = fromFile.getChannel();
			FileChannel toChannel = toFile.getChannel();
			long size = fromChannel.size();
			long position = 0;
			while (position < size) {
				// transferTo may move fewer bytes than asked, so position advances by each call's
				// count until it reaches size; e.g. 10 MB may go as 8 MB, then 2 MB.
				position += fromChannel.transferTo(position, size - position, toChannel);
			}
		} finally {
			// The nested finally closes the output even when closing the input throws.
			try {
				fromFile.close();
			} finally {
				toFile.close();
			}
		}
	}
}
