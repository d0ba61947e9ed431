/*
 * Tests Connect with and without a device; AppTest sets ftdi.devices to 1 before each test, and 0
 * leaves no device to open.
 */
package com.elvevan.adroit6000.sensorinfo

import android.widget.Button
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SensorConnectionTest : AppTest() {

    @Test
    fun connectOpensTheSensorAndTheInformationScreen() {
        connect()
        assertTrue(activity.sensorManager.isConnected)
        assertTrue(screen is SensorInformationFragment)
    }

    @Test
    fun connectWithoutDeviceShowsFailureAndEnablesConnectAgain() {
        // It is set before connect, so Connect finds no device.
        System.setProperty("ftdi.devices", "0")
        connect()
        assertEquals(activity.getString(R.string.failure_message_gpio), toast())
        assertTrue(view<Button>(R.id.btn_connect).isEnabled)
        assertTrue(screen is SensorConnectionFragment)
    }
}
