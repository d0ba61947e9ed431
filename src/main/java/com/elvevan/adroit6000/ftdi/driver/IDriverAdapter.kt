package com.elvevan.adroit6000.ftdi.driver

import android.content.Context
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device

/**
 * This interface handles USB operations for an FTDI device
 */
interface IDriverAdapter {
    /**
     * Reads data from an open device for the amount specified.
     * @param ftDevice  Device instance
     */
    fun readData(ftDevice: FT_Device, data: ByteArray, length: Int): Int

    /**
     * Writes data to an open device.
     * @param ftDevice   Device instance
     */
    fun writeData(ftDevice: FT_Device, data: ByteArray, length: Int): Int

    /**
     * Obtains the D2XX device manager.
     *
     * @return the D2XX device manager
     */
    @Throws(D2xxManager.D2xxException::class)
    fun connect(context: Context): D2xxManager

    /**
     * Returns the number of connected devices
     */
    fun getConnectedDeviceCount(context: Context, ftD2xx: D2xxManager): Int

    /**
     * Disconnects connected device
     */
    fun disconnect(ftDevice: FT_Device)
}
