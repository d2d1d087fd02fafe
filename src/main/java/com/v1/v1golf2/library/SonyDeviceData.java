/*
 * One shared instance whose methods all lock on it, so the service's search thread can add devices
 * while screens read them.
 */
package com.v1.v1golf2.library;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/** The UPnP devices SonyDLNAService has found, and the one chosen, shared with the screens. */
public class SonyDeviceData {

    private static final SonyDeviceData INSTANCE = new SonyDeviceData();

    private final List<Device> devices = new ArrayList<Device>();
    private Device selectedDevice;

    public static SonyDeviceData getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a snapshot array: devices added later are not in it, and an empty list gives a
     * zero-length array.
     */
    public synchronized Device[] getDevices() {
        return devices.toArray(new Device[devices.size()]);
    }

    synchronized void addDevice(Device device) {
        devices.add(device);
    }

    public synchronized Device getSelectedDevice() {
        return selectedDevice;
    }

    public synchronized void setSelectedDevice(Device device) {
        selectedDevice = device;
    }
}
