/*
 * Stand-in for FTDI's D2XX driver (com.ftdi.j2xx) and the PGA300 sensor behind it, written for
 * this project from the app's own calls; it is not FTDI code. It has only the members the app
 * uses.
 *
 * One opened USB adapter with a simulated sensor on its serial line. Every answer is computed from
 * the sensor's memory:
 * - control and status page (0x00): a 256-byte register array; writes store, reads return.
 * - EEPROM page (0x50): 0x00-0x7F read the 128-byte EEPROM (writes there are ignored); 0x80-0x87
 *   are the 8-byte EEPROM cache, 0x88 the block address register, 0x89 the EEPROM control
 *   register: writing 4 to 0x89 programs the cache into EEPROM bytes (reg0x88 & 0x0F) * 8 .. +7
 *   (the cache keeps its contents). Other addresses from 0x80 up store and return plainly.
 * Frames written with write(), each starting with 0x55:
 *   0x55, 0x01|page, addr, value   write register
 *   0x55, 0x02|page, addr          read register: latches page and address
 *   0x55, 0x73                     read response: queues the byte at the latched page/address
 * The EEPROM is loaded when the device is opened from the data file named by the system property
 * "ftdi.eeprom" (default "stubs/pga300-eeprom.txt", relative to the working directory): hex bytes
 * separated by white space, '#' starts a comment to the end of the line, exactly 128 bytes.
 * The device is usable while it is open and its index is below the system property "ftdi.devices"
 * (default 1); otherwise read, write and getQueueStatus return -1 and the setters return false.
 */
package com.ftdi.j2xx;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayDeque;

public class FT_Device {

    /** System property naming the EEPROM data file. */
    static final String EEPROM_PROPERTY = "ftdi.eeprom";
    static final String EEPROM_DEFAULT = "stubs/pga300-eeprom.txt";

    private static final int EEPROM_SIZE = 128;
    private static final int FRAME_START = 0x55;
    private static final int CMD_WRITE = 0x01;
    private static final int CMD_READ = 0x02;
    private static final int CMD_READ_RESPONSE = 0x73;
    private static final int PAGE_CONTROL = 0x00;
    private static final int PAGE_EEPROM = 0x50;
    private static final int REG_CACHE = 0x80;
    private static final int REG_BLOCK_ADDRESS = 0x88;
    private static final int REG_EEPROM_CONTROL = 0x89;
    private static final int EEPROM_PROGRAM = 0x04;

    /** What getDeviceInfo returns: the USB adapter's serial number, not the sensor's. */
    public static class DeviceInfo {
        public String serialNumber;
    }

    private final int index;
    private boolean open = true;

    private final byte[] eeprom;
    private final byte[] controlPage = new byte[256];
    /** EEPROM page registers from 0x80 up (cache, block address, control, others). */
    private final byte[] eepromRegisters = new byte[128];
    private int latchedPage = PAGE_CONTROL;
    private int latchedAddress = 0;
    private final ArrayDeque<Byte> receiveQueue = new ArrayDeque<Byte>();

    FT_Device(int index) {
        this.index = index;
        this.eeprom = loadEeprom();
    }

    private boolean usable() {
        return open && index < D2xxManager.attachedDevices();
    }

    public synchronized boolean isOpen() {
        return open;
    }

    public synchronized void close() {
        open = false;
    }

    public synchronized DeviceInfo getDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.serialNumber = "FT-STANDIN-" + index;
        return info;
    }

    public synchronized boolean setBitMode(byte mask, byte mode) {
        return usable();
    }

    public synchronized boolean setBaudRate(int baudRate) {
        return usable();
    }

    public synchronized boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        return usable();
    }

    /** Number of bytes waiting in the receive queue, or -1 when the device is not usable. */
    public synchronized int getQueueStatus() {
        return usable() ? receiveQueue.size() : -1;
    }

    /** Moves up to length queued bytes into data; returns the count moved, or -1. */
    public synchronized int read(byte[] data, int length) {
        if (!usable() || data == null || length < 0) {
            return -1;
        }
        int n = Math.min(Math.min(length, data.length), receiveQueue.size());
        for (int i = 0; i < n; i++) {
            data[i] = receiveQueue.poll();
        }
        return n;
    }

    /**
     * Runs the frames in the first length bytes of data; returns length, or -1 when the device is
     * not usable or a frame is not one of the three above.
     */
    public synchronized int write(byte[] data, int length) {
        if (!usable()) {
            return -1;
        }
        int i = 0;
        while (i + 1 < length && (data[i] & 0xFF) == FRAME_START) {
            int cmd = data[i + 1] & 0xFF;
            int page = cmd & 0xF0;
            if (cmd == CMD_READ_RESPONSE) {
                receiveQueue.add(readRegister(latchedPage, latchedAddress));
                i += 2;
            } else if (page != PAGE_CONTROL && page != PAGE_EEPROM) {
                return -1;
            } else if ((cmd & 0x0F) == CMD_READ && i + 3 <= length) {
                latchedPage = page;
                latchedAddress = data[i + 2] & 0xFF;
                i += 3;
            } else if ((cmd & 0x0F) == CMD_WRITE && i + 4 <= length) {
                writeRegister(page, data[i + 2] & 0xFF, data[i + 3]);
                i += 4;
            } else {
                return -1;
            }
        }
        return i == length ? length : -1;
    }

    private byte readRegister(int page, int address) {
        if (page == PAGE_CONTROL) {
            return controlPage[address];
        }
        if (address < EEPROM_SIZE) {
            return eeprom[address];
        }
        return eepromRegisters[address - REG_CACHE];
    }

    private void writeRegister(int page, int address, byte value) {
        if (page == PAGE_CONTROL) {
            controlPage[address] = value;
            return;
        }
        if (address < EEPROM_SIZE) {
            return; // the EEPROM is programmed only through the cache
        }
        eepromRegisters[address - REG_CACHE] = value;
        if (address == REG_EEPROM_CONTROL && value == EEPROM_PROGRAM) {
            int block = eepromRegisters[REG_BLOCK_ADDRESS - REG_CACHE] & 0x0F;
            System.arraycopy(eepromRegisters, 0, eeprom, block * 8, 8);
        }
    }

    /** Reads the EEPROM data file; a missing file or one without exactly 128 bytes is an error. */
    private static byte[] loadEeprom() {
        Path path = Paths.get(System.getProperty(EEPROM_PROPERTY, EEPROM_DEFAULT));
        byte[] bytes = new byte[EEPROM_SIZE];
        int count = 0;
        try {
            for (String line : Files.readAllLines(path, StandardCharsets.UTF_8)) {
                for (String token : line.replaceAll("#.*", "").trim().split("\\s+")) {
                    if (!token.isEmpty() && count++ < EEPROM_SIZE) {
                        bytes[count - 1] = (byte) Integer.parseInt(token, 16);
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("FTDI stand-in: cannot read EEPROM data file " + path, e);
        }
        if (count != EEPROM_SIZE) {
            throw new IllegalStateException("FTDI stand-in: EEPROM data file " + path + " has "
                    + count + " bytes, expected " + EEPROM_SIZE);
        }
        return bytes;
    }
}
