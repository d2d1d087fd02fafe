// Stand-in for the action-camera SDK's LTP downloader: the transport stream that a camera with LTP
// sends as UDP datagrams to port 8554 is gathered into the segment, a second's silence ending a fill.
package com.torterex.wsdk.domain.streaming.downloader;

import com.torterex.wsdk.domain.streaming.contract.ISupportsPlaybackReady;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;

class UdpDownloader extends BaseDownloader {

	static final int UDP_PORT = 8554;
	private static final int FILL_BYTES = 64 * 1024;

	private final byte[] mDatagram = new byte[65536];
	private DatagramSocket mSocket;

	UdpDownloader(ISupportsPlaybackReady.OnPlaybackReadyListener onPlaybackReadyListener) {
		super(onPlaybackReadyListener);
	}

	@Override
	public void fill(Segment segment) throws IOException, InterruptedException {
		if (mSocket == null) {
			mSocket = new DatagramSocket(UDP_PORT);
			mSocket.setSoTimeout(1000);
		}
		int start = segment.buffer().position();
		try {
			while (segment.buffer().position() - start < FILL_BYTES && !Thread.currentThread().isInterrupted()) {
				DatagramPacket packet = new DatagramPacket(mDatagram, mDatagram.length);
				mSocket.receive(packet);
				if (packet.getLength() > segment.buffer().remaining()) {
					break;
				}
				segment.buffer().put(mDatagram, 0, packet.getLength());
			}
		} catch (SocketTimeoutException e) {
			// nothing more for now
		}
		if (Thread.currentThread().isInterrupted()) {
			mSocket.close();
			mSocket = null;
			throw new InterruptedException();
		}
		if (segment.buffer().position() > start) {
			notifyPlaybackReady();
		}
	}
}
