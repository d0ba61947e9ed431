package com.elvevan.adroit6000.ftdi.sensor

/**
 * {@hide For internal use only}
 *
 * Interface for <code>ISensor</code> object.  This is so the
 * UI application is not reliant on the implementation class, but
 * the interface
 *
 */
interface ISensor {
    /**
     * @return Return the number of devices connected to the device.
     */
    fun getDeviceCount(): Int
    /**
     * No contract for order or repeated calls is given here, so check the implementation before
     * relying on either.
     */
    fun disconnect()
    fun connect()
    fun openDevice()
}
