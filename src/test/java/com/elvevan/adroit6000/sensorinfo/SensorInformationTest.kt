/*
 * Tests the sensor-information screen: the coefficients read at connect, a read that fails
 * partway, and the factory restore, which copies the backup block over the working coefficients
 * only when the dialog is accepted. The tests compare whole coefficient records, read back from
 * the EEPROM after each step.
 */
package com.elvevan.adroit6000.sensorinfo

import android.widget.Button
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.getPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowDialog

class SensorInformationTest : AppTest() {

    // Data class equality compares backupData by reference, so every compared record shares this one.
    private val raw = ByteArray(4)

    /** The working coefficients, serial number and DAC sensitivity of stubs/pga300-eeprom.txt. */
    private val working = Pga300Coefficients(
        h0 = 1040, h1 = 16200, h2 = -210, h3 = 12, g0 = -120, g1 = 300, g2 = 15, g3 = -3,
        n0 = 50, n1 = -40, n2 = 7, n3 = 2, m0 = 500, m1 = -60, m2 = 9, m3 = -1, dacMin = 3210,
        serialNumber = 20201234, dacSensitivity = 800.0f, backupData = raw
    )

    /** The same with the factory backup block (0x58..0x79) in place of the working coefficients. */
    private val restored = working.copy(
        h0 = 1000, h1 = 16000, h2 = -200, h3 = 10, g0 = -100, g1 = 280, g2 = 14, g3 = -2,
        n0 = 40, n1 = -35, n2 = 6, n3 = 1, m0 = 480, m1 = -55, m2 = 8, m3 = -1, dacMin = 3200
    )

    /**
     * Reads the EEPROM back and swaps in the shared raw array, so that equality compares only the
     * coefficient fields.
     */
    private fun eeprom() = sensorCoefficients().copy(backupData = raw)

    private fun assertButtonsEnabled() {
        for (id in listOf(R.id.btn_next, R.id.btn_zero_shift, R.id.btn_restore_factory)) {
            assertTrue(view<Button>(id).isEnabled)
        }
    }

    @Test
    fun informationShowsTheSerialNumberAndKeepsTheCoefficients() {
        connect()
        assertEquals("20201234", text(R.id.txtv_value_srno))
        // The coefficients kept in the preferences match the EEPROM file.
        assertEquals(working, getPrefs().pga300Coefficients!!.copy(backupData = raw))
    }

    @Test
    fun failedReadShowsItsToastAndEnablesTheButtons() {
        openConnectionScreen()
        view<Button>(R.id.btn_connect).performClick()
        // After seven seconds the read is still running, so the buttons are disabled; removing the
        // device then makes the rest of the read fail.
        idle(7) // the information screen is reading the EEPROM
        assertFalse(view<Button>(R.id.btn_next).isEnabled)
        System.setProperty("ftdi.devices", "0")
        idle()
        assertEquals(activity.getString(R.string.failure_message_read_coefficient), toast())
        assertButtonsEnabled()
    }

    @Test
    fun restoreFactoryWritesTheBackupOnlyWhenAccepted() {
        connect()
        click(R.id.btn_restore_factory)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        // Declining writes nothing and shows no toast.
        answerDialog(accept = false)
        assertNull(toast())
        assertEquals(working, eeprom())

        click(R.id.btn_restore_factory)
        answerDialog(accept = true)
        assertEquals(activity.getString(R.string.message_factory_settings), toast())
        assertEquals(restored, eeprom())
    }

    @Test
    fun failedRestoreShowsItsToastAndEnablesTheButtons() {
        connect()
        // Removing the device after connect makes the restore's write fail.
        System.setProperty("ftdi.devices", "0")
        click(R.id.btn_restore_factory)
        answerDialog(accept = true)
        assertEquals(activity.getString(R.string.error_message_factory_settings), toast())
        // After the failure, the three buttons are enabled again, so the user can retry.
        assertButtonsEnabled()
    }
}
