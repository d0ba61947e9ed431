/*
 * Holds one process-wide manager that builds a sensor from the given context and driver adapter.
 * Callers get it through getInstance and then call initSensor, which connects, counts devices,
 * opens and configures in one pass and stores the outcome in isConnected.
 */
package com.elvevan.adroit6000.ftdi

import android.content.Context
import com.elvevan.adroit6000.ftdi.driver.IDriverAdapter
import com.elvevan.adroit6000.ftdi.exception.UnikException
import com.elvevan.adroit6000.ftdi.sensor.UnikBuilder
import com.elvevan.adroit6000.ftdi.sensor.impl.UnikSensor
import timber.log.Timber

class UNIKManager(val context: Context, private val driver: IDriverAdapter) {

    val sensor = UnikBuilder.Builder().context(context).driverAdapter(driver).unikSensor().build().unikSensor
    var isConnected = false

    private var devCount = -1

    companion object {
        @Volatile
        private var INSTANCE: UNIKManager? = null

        /**
         * Only the first call's context and driver are used; the second null check inside the lock
         * stops two threads from both creating an instance.
         */
        fun getInstance(context: Context, driver: IDriverAdapter) =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: UNIKManager(
                    context,
                    driver
                ).also { INSTANCE = it }
            }

    }

    /**
     * A failed connect is only logged, so the later steps still run, and the baud rate and data
     * characteristics are set only if the sensor reports a connection.
     */
    fun initSensor() {
        try {
            sensor.connect()
        } catch (e: UnikException) {
            Timber.e(e, "Unable to connect to device please try again later.")
        }

        devCount = sensor.getDeviceCount()
        Timber.i("DEVICE COUNT: $devCount")

        if (devCount > 0) {
            sensor.openDevice()
        } else {
            Timber.i("Failed to establish connection with FTDI.")
        }
        isConnected = sensor.isConnected()

        if (isConnected) {
            Timber.i("Baud rate status ${sensor.setBaudRate()}")
            Timber.i("CHAR status ${sensor.setDataCharacteristics()}")
        }

        Timber.e("Connection status : $isConnected")

    }

}
