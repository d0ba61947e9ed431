/*
 * Drives the full calibration from the actual-values screen onward: each test connects, enters the
 * ranges, then enters the measured outputs, and checks which screen and message follow. The
 * unusual and out-of-range cases show that the data screen can ask first, or send the user back,
 * before anything is written. The back test checks that values entered in another unit return in
 * the range's unit.
 */
package com.elvevan.adroit6000.calibration

import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.calibrationstatus.CalCompletionStatFragment
import com.elvevan.adroit6000.sensorinfo.SensorConnectionFragment
import com.elvevan.adroit6000.sensorinfo.SensorInformationFragment
import com.elvevan.adroit6000.userinput.UserInMinMaxActualFragment
import com.elvevan.adroit6000.userinput.UserInMinMaxCurrentFragment
import com.elvevan.adroit6000.userinput.enterActuals
import com.elvevan.adroit6000.userinput.enterRanges
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** The calibration-data screen of the full calibration (4..20 mA over 0..10 bar) and what follows it. */
class CalibrationDataScreenTest : AppTest() {

    /**
     * Ends on the actual-values screen; the assert makes a failed earlier step show here and not
     * later.
     */
    private fun openActualValues() {
        connect()
        click(R.id.btn_next)
        enterRanges()
        assertTrue(screen is UserInMinMaxActualFragment)
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }

    /**
     * The coefficient test points ftdi.eeprom at its own file; clearing it keeps the next test on
     * the default EEPROM file.
     */
    @After
    fun defaultSensor() {
        System.clearProperty("ftdi.eeprom")
    }

    @Test
    fun decliningTheWriteShowsRevertedAndHomeReturnsToConnection() {
        openActualValues()
        enterActuals("4.1", "19.9")
        click(R.id.btn_yes)
        // Declining the write still leads to the completion screen, but with the reverted message
        // in place of the completed one.
        answerDialog(accept = false)
        assertTrue(screen is CalCompletionStatFragment)
        assertEquals(activity.getString(R.string.msg_reverted_cal_settings), text(R.id.txtv_cal_completion_msg))
        // The completion screen has put the sensor in calibration mode.
        assertEquals(activity.getString(R.string.success_msg_communication_mode), toast())
        click(R.id.btn_home)
        assertTrue(screen is SensorConnectionFragment)
    }

    @Test
    fun unusualInputsAskFirstDeclineGoesBackAcceptShowsAndWritesTheShifts() {
        openActualValues()
        // Measured span 14 mA for 16 wanted: span shift 1.1428571, past MSSA 0.1.
        enterActuals("5", "19")
        assertTrue(screen is CalibrationDataFragment)
        assertEquals(activity.getString(R.string.error_msg_span_shift), toast())
        // Declining this first dialog returns to the actual-values screen; pressing its next
        // button again reopens the data screen, whose span field stays empty until the dialog is
        // accepted.
        answerDialog(accept = false)
        assertTrue(screen is UserInMinMaxActualFragment)
        click(R.id.btn_actual_next)
        assertEquals("", text(R.id.txtv_span_shift))
        answerDialog(accept = true)
        assertTrue(screen is CalibrationDataFragment)
        // The expected text is 16 / 14 printed as a Float, which rounds to 1.1428572.
        assertEquals("1.1428572", text(R.id.txtv_span_shift))
        assertEquals("-1.0005", text(R.id.txtv_zero_shift))
        click(R.id.btn_yes)
        answerDialog(accept = true)
        assertTrue(screen is CalCompletionStatFragment)
        assertEquals(activity.getString(R.string.msg_cal_completed), text(R.id.txtv_cal_completion_msg))
    }

    @Test
    fun coefficientsOutOfRangeRefuseTheShift() {
        // A sensor whose DAC sensitivity reads 40000.0, past the 32768 limit.
        val eeprom = File.createTempFile("pga300-eeprom", ".txt").apply { deleteOnExit() }
        // The edited copy goes to a temporary file, and setting ftdi.eeprom before Connect makes
        // the opened device read that file.
        eeprom.writeText(File("stubs/pga300-eeprom.txt").readText().replace("00 00 48 44", "00 40 1C 47"))
        System.setProperty("ftdi.eeprom", eeprom.path)
        openActualValues()
        enterActuals("4.1", "19.9")
        // The refusal sends the user back to the sensor-information screen and does not show the
        // data screen.
        assertTrue(screen is SensorInformationFragment)
        assertEquals(activity.getString(R.string.error_message_shift_not_possible), toast())
    }

    @Test
    fun backGoesToSensorInformationInputAndActualValues() {
        connect()
        click(R.id.btn_next)
        back()
        assertTrue(screen is SensorInformationFragment)
        click(R.id.btn_next)
        enterRanges()
        back()
        assertTrue(screen is UserInMinMaxCurrentFragment)
        click(R.id.btn_next)
        // Measured in mbar: back on the actual values they show in the range's bar.
        pick(R.id.txil_pressure_unit_actual, 0)
        enterActuals("4.1", "19.9", "0", "10000")
        assertTrue(screen is CalibrationDataFragment)
        back()
        assertTrue(screen is UserInMinMaxActualFragment)
        assertEquals(listOf("10.0", "bar"), listOf(text(R.id.txti_high_pressure), text(R.id.txtv_high_pressure)))
        click(R.id.btn_actual_next)
        assertTrue(screen is CalibrationDataFragment)
        // Because 10000 mbar is read as 10 bar, the span is the same as with bar input: 16 / (19.9
        // - 4.1) = 1.0126582.
        assertEquals("1.0126582", text(R.id.txtv_span_shift))
    }
}
