/*
 * Tests the sensor's EEPROM access directly, through coroutines on the activity's scope that run
 * as the main looper's clock advances. One test checks that a short write changes only its own
 * address. The other cuts the device during a read to check that reads and writes give up at the
 * first failed step and report false.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import android.os.Looper.getMainLooper
import androidx.lifecycle.lifecycleScope
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.data.Pga300Coefficients
import kotlinx.coroutines.launch
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** UnikSensor on the stand-in device that Connect opened. */
class UnikSensorTest : AppTest() {

    private val sensor get() = activity.sensorManager.sensor

    @Test
    fun shortWriteChangesOnlyItsTwoBytesOfTheBlock() {
        connect()
        var written = false
        val block = ShortArray(4) // 0x08..0x0F: G1, N1, H2, G2
        activity.lifecycleScope.launch {
            written = sensor.writeShortToPga300Eeprom(0x0A, -1234)
            val value = ShortArray(1)
            for (i in 0..3) {
                sensor.readShortFromPga300Eeprom((0x08 + 2 * i).toByte(), value)
                block[i] = value[0]
            }
        }
        idle()
        assertTrue(written)
        // The neighbouring values keep what the EEPROM file holds: G1 300, H2 -210, G2 15.
        assertArrayEquals(shortArrayOf(300, -1234, -210, 15), block)
    }

    @Test
    fun readAndWriteStopAtTheFirstFailure() {
        connect()
        var read: Pair<Boolean, Pga300Coefficients>? = null
        activity.lifecycleScope.launch { read = sensor.readPGA300Coefficients() }
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(450)) // H0 and H1 read, H2 not yet
        sensor.disconnect()
        // It starts as true, so only the coroutine can make it false.
        var written = true
        activity.lifecycleScope.launch { written = sensor.writePGA300Coefficients(Pga300Coefficients()) }
        idle()
        assertFalse(read!!.first)
        val c = read!!.second
        // H0 and H1 hold what was read before the cut; every field after them keeps its zero
        // default.
        assertEquals(listOf<Short>(1040, 16200, 0, 0, 0), listOf(c.h0, c.h1, c.h2, c.m3, c.dacMin))
        assertEquals(0, c.serialNumber)
        assertEquals(0f, c.dacSensitivity, 0f)
        assertFalse(written)
    }
}
