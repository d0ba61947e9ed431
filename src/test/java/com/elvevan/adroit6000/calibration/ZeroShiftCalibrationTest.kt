/*
 * Tests the zero-shift path: from the sensor-information screen, through the ranges, to the
 * zero-shift screen, where one measured output at one applied pressure gives an offset that moves
 * only H0. The write test reads the EEPROM back to check that H0 changed and DAC_MIN did not. The
 * refusal test walks each input check in turn, and the back test checks the screen order in both
 * directions.
 */
package com.elvevan.adroit6000.calibration

import android.view.View
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.calibrationstatus.CalCompletionStatFragment
import com.elvevan.adroit6000.userinput.UserInMinMaxCurrentFragment
import com.elvevan.adroit6000.userinput.enterRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ZeroShiftCalibrationTest : AppTest() {

    /** Sensor information, Zero shift, ranges 4..20 mA over 0..10 bar: the zero-shift screen. */
    private fun openZeroShiftScreen() {
        connect()
        click(R.id.btn_zero_shift)
        enterRanges()
        assertTrue(screen is ZeroShiftCalibrationFragment)
    }

    /**
     * Types the measured output, picks the pressure unit by its list position (the tests use 0 for
     * mbar and 1 for bar), types the pressure and presses calculate.
     */
    private fun calculate(output: String, pressureUnit: Int, pressure: String) {
        type(R.id.txti_measured_output_val, output)
        pick(R.id.filled_exposed_measp_unit, pressureUnit)
        type(R.id.txti_applied_pressure, pressure)
        click(R.id.btn_calculate_zero_offset)
    }

    @Test
    fun zeroShiftCalibrationWritesTheNewH0() {
        openZeroShiftScreen()
        // 2500 mbar = 2.5 bar is 25% of the range: 8 mA expected, 7.9 measured, shift 0.1 mA.
        calculate("7.9", 0, "2500")
        assertTrue(screen is CalibrationDataFragment)
        assertEquals(View.VISIBLE, view<View>(R.id.cnsl_zsc).visibility)
        // The screen shows the pressure converted to bar, and a span of 1.0, because a zero shift
        // leaves the span alone.
        assertEquals("2.5", text(R.id.txtv_value_meas_p))
        assertEquals("1.0", text(R.id.txtv_span_shift))
        assertEquals("0.1", text(R.id.txtv_zero_shift))
        click(R.id.btn_yes)
        answerDialog(accept = true)
        assertTrue(screen is CalCompletionStatFragment)
        assertEquals(activity.getString(R.string.msg_cal_completed), text(R.id.txtv_cal_completion_msg))
        // H0 = 1040 + 0.1 mA x 800 DAC counts per mA; DAC_MIN stays 3210.
        val written = sensorCoefficients()
        assertEquals(1120, written.h0.toInt())
        assertEquals(3210, written.dacMin.toInt())
    }

    @Test
    fun zeroShiftScreenRefusesValuesOutsideTheRanges() {
        openZeroShiftScreen()
        // With both fields still empty, calculate gives the empty-value toast.
        click(R.id.btn_calculate_zero_offset)
        assertEquals(activity.getString(R.string.error_empty_value), toast())
        // A lone "." is no number; a pressure needs its unit.
        type(R.id.txti_measured_output_val, ".")
        type(R.id.txti_applied_pressure, "5")
        click(R.id.btn_calculate_zero_offset)
        assertEquals(activity.getString(R.string.error_empty_value), toast())
        type(R.id.txti_measured_output_val, "8")
        // Output and pressure now parse, but no pressure unit has been picked yet.
        click(R.id.btn_calculate_zero_offset)
        assertEquals(activity.getString(R.string.error_message_empty_pressure_unit), toast())
        // Pressure limits -0.1..10.1 bar, output limits 3.6..22 mA.
        for ((output, pressure, message) in listOf(
            Triple("8", "-0.2", R.string.error_message_p_meas),
            Triple("8", "10.2", R.string.error_message_p_meas),
            Triple("3.5", "5", R.string.error_message_o_meas),
            Triple("22.1", "5", R.string.error_message_o_meas)
        )) {
            // Each case lies just past one limit, with the pressure given in bar (position 1), and
            // each stays on the zero-shift screen with its own toast.
            calculate(output, 1, pressure)
            assertTrue(screen is ZeroShiftCalibrationFragment)
            assertEquals(activity.getString(message), toast())
        }
    }

    @Test
    fun backGoesToTheInputScreenAndFromCalibrationDataToZeroShift() {
        openZeroShiftScreen()
        back()
        assertTrue(screen is UserInMinMaxCurrentFragment)
        click(R.id.btn_next)
        // The same point as 2500 mbar, here entered as 2.5 in bar.
        calculate("7.9", 1, "2.5")
        assertTrue(screen is CalibrationDataFragment)
        back()
        assertTrue(screen is ZeroShiftCalibrationFragment)
        back()
        assertTrue(screen is UserInMinMaxCurrentFragment)
    }

    private fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }
}
