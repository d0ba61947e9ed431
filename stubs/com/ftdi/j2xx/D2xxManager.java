/*
 * Stand-in for FTDI's D2XX driver (com.ftdi.j2xx) and the PGA300 sensor behind it, written for
 * this project from the app's own calls; it is not FTDI code. It has only the members the app
 * uses. The number of attached devices is the system property "ftdi.devices" (default 1), read on
 * every call, so that "no device" (0) and a detach (set it to 0 while a device is open) can be run.
 */
package com.ftdi.j2xx;

import android.content.Context;

public class D2xxManager {

    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_BITMODE_CBUS_BITBANG = 0x20;

    /** System property holding the number of attached devices; default 1. */
    static final String DEVICES_PROPERTY = "ftdi.devices";

    private static final D2xxManager INSTANCE = new D2xxManager();

    /** Thrown by the real driver when it cannot start; the stand-in never throws it. */
    public static class D2xxException extends java.io.IOException {
        private static final long serialVersionUID = 1L;
    }

    private D2xxManager() {
    }

    /** Returns the one shared manager. */
    public static D2xxManager getInstance(Context context) throws D2xxException {
        return INSTANCE;
    }

    /** Number of attached devices, from the system property "ftdi.devices" (default 1). */
    static int attachedDevices() {
        return Math.max(0, Integer.getInteger(DEVICES_PROPERTY, 1));
    }

    /** Returns the number of attached devices, read afresh on each call. */
    public int createDeviceInfoList(Context context) {
        return attachedDevices();
    }

    /**
     * Opens the device at index and powers up its sensor, whose EEPROM is loaded from the data
     * file (see FT_Device); returns null when no device is attached at that index.
     */
    public FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= attachedDevices()) {
            return null;
        }
        return new FT_Device(index);
    }
}
