/*
 * Implements IDriverAdapter by passing each call straight to the FTDI D2xx manager or device
 * object, with no buffering or retry.
 */
package com.elvevan.adroit6000.ftdi.driver

import android.content.Context
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device

class FtdiUsbDriverAdapter : IDriverAdapter {

    override fun readData(ftDevice: FT_Device, data: ByteArray, length: Int): Int {
        return ftDevice.read(data, length)
    }

    override fun writeData(ftDevice: FT_Device, data: ByteArray, length: Int): Int {
        return ftDevice.write(data, length)
    }

    @Throws(D2xxManager.D2xxException::class)
    override fun connect(context: Context): D2xxManager {
        // The non-null assertion turns a null manager into a NullPointerException instead of
        // returning null.
        return D2xxManager.getInstance(context)!!
    }

    override fun getConnectedDeviceCount(context: Context, ftD2xx: D2xxManager) : Int {
        return ftD2xx.createDeviceInfoList(context)
    }

    override fun disconnect(ftDevice: FT_Device) {
        ftDevice.close()
    }

}
