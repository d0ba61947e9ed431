/*
 * Checks that a USB detach broadcast returns the sensor information and range input screens to
 * SensorConnectionFragment and clears the stored PGA300 coefficients. detach() first sets
 * "ftdi.devices" to 0. D2xxManager reads that property on each call, so from then on the app sees
 * no attached device.
 */
package com.elvevan.adroit6000.sensorinfo

import android.content.Intent
import android.hardware.usb.UsbManager
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.getPrefs
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class UsbDetachTest : AppTest() {

    private fun detach() {
        System.setProperty("ftdi.devices", "0")
        activity.sendBroadcast(Intent(UsbManager.ACTION_USB_DEVICE_DETACHED))
        idle()
    }

    @Test
    fun detachClearsPrefsAndReturnsTheSensorInformationScreenToConnection() {
        connect()
        assertTrue(screen is SensorInformationFragment)
        // The coefficients are non-null here, so the null check after the detach shows that
        // detaching cleared them.
        assertNotNull(getPrefs().pga300Coefficients)
        detach()
        assertTrue(screen is SensorConnectionFragment)
        assertNull(getPrefs().pga300Coefficients)
    }

    @Test
    fun detachReturnsTheInputScreenToConnection() {
        connect()
        click(R.id.btn_next)
        detach()
        assertTrue(screen is SensorConnectionFragment)
    }
}
