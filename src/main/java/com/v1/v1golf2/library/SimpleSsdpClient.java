package com.v1.v1golf2.library;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashSet;
import java.util.Set;

/**
 * Finds cameras on the joined network by SSDP: sends M-SEARCH to the SSDP group and reads the
 * replies that arrive within the search time; each new LOCATION is the URL of a device description,
 * which is fetched and handed on as a ServerDevice. search looks for cameras with the Web API,
 * search2 for UPnP media servers (the DLNA path). The group's address is read from the
 * v1.ssdp.host setting, the SSDP group by default.
 */
public class SimpleSsdpClient {

    /** Told of each device found and of the end of a search, on the search's own thread. */
    public interface SearchResultHandler {
        void onDeviceFound(ServerDevice device);

        void onFinished();

        /** The search ended with no device found, or could not be sent. */
        void onErrorFinished();
    }

    static final String SSDP_ADDR = System.getProperty("v1.ssdp.host", "239.255.255.250");
    static final int SSDP_PORT = 1900;
    private static final String ST_WEB_API = "urn:schemas-sony-com:service:ScalarWebAPI:1";
    private static final String ST_MEDIA_SERVER = "urn:schemas-upnp-org:device:MediaServer:1";
    private static final int SEARCH_MILLIS = 4000;

    private volatile boolean mSearching = false;

    public boolean isSearching() {
        return mSearching;
    }

    public boolean search(SearchResultHandler handler) {
        return search(ST_WEB_API, handler);
    }

    public boolean search2(SearchResultHandler handler) {
        return search(ST_MEDIA_SERVER, handler);
    }

    private boolean search(final String searchTarget, final SearchResultHandler handler) {
        if (mSearching) {
            return false;
        }
        mSearching = true;
        new Thread() {
            public void run() {
                Set<String> locations = new HashSet<String>();
                String request = "M-SEARCH * HTTP/1.1\r\nHOST: " + SSDP_ADDR + ":" + SSDP_PORT + "\r\n"
                        + "MAN: \"ssdp:discover\"\r\nMX: 1\r\nST: " + searchTarget + "\r\n\r\n";
                DatagramSocket socket = null;
                try {
                    socket = new DatagramSocket();
                    byte[] bytes = request.getBytes("UTF-8");
                    socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName(SSDP_ADDR), SSDP_PORT));
                    long end = System.currentTimeMillis() + SEARCH_MILLIS;
                    byte[] buffer = new byte[1024];
                    while (System.currentTimeMillis() < end) {
                        DatagramPacket reply = new DatagramPacket(buffer, buffer.length);
                        socket.setSoTimeout((int) Math.max(1, end - System.currentTimeMillis()));
                        try {
                            socket.receive(reply);
                        } catch (SocketTimeoutException e) {
                            break;
                        }
                        String location = header(new String(reply.getData(), 0, reply.getLength(), "UTF-8"), "LOCATION");
                        if (location != null && locations.add(location)) {
                            try {
                                handler.onDeviceFound(ServerDevice.fetch(location));
                            } catch (IOException e) {
                                locations.remove(location);
                            }
                        }
                    }
                } catch (IOException e) {
                    locations.clear();
                } finally {
                    if (socket != null) {
                        socket.close();
                    }
                    mSearching = false;
                }
                if (locations.isEmpty()) {
                    handler.onErrorFinished();
                } else {
                    handler.onFinished();
                }
            }
        }.start();
        return true;
    }

    /** A header of an SSDP reply, or null. */
    private static String header(String reply, String name) {
        for (String line : reply.split("\r\n")) {
            int colon = line.indexOf(':');
            if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase(name)) {
                return line.substring(colon + 1).trim();
            }
        }
        return null;
    }
}
