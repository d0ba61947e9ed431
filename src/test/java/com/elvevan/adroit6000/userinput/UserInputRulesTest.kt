/*
 * Drives the range input screen (UserInMinMaxCurrentFragment) and the actual values screen
 * (UserInMinMaxActualFragment) through AppTest's type, pick and click helpers. Each refusal is
 * checked by its field error or toast, and by the screen not moving on. One test checks the
 * pressure unit switch and what is stored in prefs once the ranges pass. The actual values screen
 * is reached with enterRanges, so its limits come from that helper's defaults.
 */
package com.elvevan.adroit6000.userinput

import android.widget.EditText
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.data.CalibrationData
import com.elvevan.adroit6000.prefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** The full calibration's two input screens, opened from sensor information with Next. */
class UserInputRulesTest : AppTest() {

    private fun openInputScreen() {
        connect()
        click(R.id.btn_next)
        assertTrue(screen is UserInMinMaxCurrentFragment)
    }

    /** Taps [next] with the fields empty, then holding ".", one by one: each gets the error, then [values]. */
    private fun assertEmptyFieldsRefused(next: Int, values: List<Pair<Int, String>>) {
        for ((id, value) in values) {
            // A lone "." is refused as empty too, since it holds no number.
            for (entry in listOf("", ".")) {
                type(id, entry)
                // The error is cleared first so the assertion sees the one set by this click, not
                // one left from the previous entry.
                view<EditText>(id).error = null
                click(next)
                assertEquals(activity.getString(R.string.error_empty_value), view<EditText>(id).error?.toString())
            }
            // Filling each field before moving to the next keeps the field under test the first
            // empty one in the list.
            type(id, value)
        }
    }

    @Test
    fun inputScreenRefusesInputByItsRules() {
        openInputScreen()
        // Index 1 of the output unit is V, which lets the min and max output fields be typed into.
        pick(R.id.filled_exposed_dropdown_unit, 1)
        assertEmptyFieldsRefused(R.id.btn_next, listOf(R.id.txti_min_output to "1", R.id.txti_max_output to "5",
            R.id.txti_min_pressure to "0", R.id.txti_max_pressure to "10"))
        // All four fields now hold valid values, so the only refusal left is the missing pressure
        // unit.
        click(R.id.btn_next)
        assertEquals(activity.getString(R.string.error_message_empty_pressure_unit), toast())
        pick(R.id.filled_exposed_dropdown_pressure_unit, 1)
        // Output in V, pressure in bar: min output, max output, min pressure, max pressure.
        for ((values, message) in listOf(
            listOf("-1", "5", "0", "10") to R.string.error_msg_domin_low,
            listOf("6.5", "10", "0", "10") to R.string.error_msg_domin_high,
            listOf("0", "3", "0", "10") to R.string.error_msg_domax_low,
            listOf("1", "11", "0", "10") to R.string.error_msg_domax_high,
            listOf("1", "4.5", "0", "10") to R.string.fail_message_domin_domax,
            listOf("1", "5", "-1.1", "10") to R.string.fail_message_dpmin,
            listOf("1", "5", "-1", "-0.5") to R.string.error_msg_dpmax_low,
            listOf("1", "5", "0", "701") to R.string.error_msg_dpmax_high,
            listOf("1", "5", "0", "0.03") to R.string.failure_message_pmax_pmin
        )) {
            listOf(R.id.txti_min_output, R.id.txti_max_output, R.id.txti_min_pressure, R.id.txti_max_pressure)
                .zip(values).forEach { (id, value) -> type(id, value) }
            click(R.id.btn_next)
            // A refused entry keeps the user on the same screen.
            assertTrue(screen is UserInMinMaxCurrentFragment)
            assertEquals(activity.getString(message), toast())
        }
    }

    @Test
    fun inputScreenConvertsPressuresAndStoresThemWithBarLimits() {
        openInputScreen()
        pick(R.id.filled_exposed_dropdown_unit, 1)
        type(R.id.txti_min_output, "1")
        type(R.id.txti_max_output, "5")
        pick(R.id.filled_exposed_dropdown_pressure_unit, 1)
        type(R.id.txti_min_pressure, "1")
        type(R.id.txti_max_pressure, "2")
        // Moving from bar (index 1) to mbar (index 0) converts the typed values, so 1 bar becomes
        // 1000.0 mbar.
        pick(R.id.filled_exposed_dropdown_pressure_unit, 0)
        assertEquals("1000.0", text(R.id.txti_min_pressure))
        assertEquals("2000.0", text(R.id.txti_max_pressure))
        click(R.id.btn_next)
        assertTrue(screen is UserInMinMaxActualFragment)
        // Pressures are stored in the picked unit (mbar), while minDP and maxDP keep the same
        // limits in bar.
        assertEquals(
            CalibrationData(minOutput = 1.0, maxOutput = 5.0, minPressure = 1000.0, maxPressure = 2000.0,
                minDP = 1.0, maxDP = 2.0, isZeroShiftCalibration = 101),
            prefs.calibrationData
        )
        assertEquals(0.1f, prefs.MSSA, 0f)
        // 5% of the 4 V output span.
        assertEquals(0.2f, prefs.MZSA, 0f)
    }

    @Test
    fun actualValuesScreenRefusesInputByItsRules() {
        openInputScreen()
        // With the defaults, output is in mA and fixed at 4..20, and pressure is 0..10 bar.
        enterRanges()
        assertTrue(screen is UserInMinMaxActualFragment)
        // The fields open with the stored values (0.0 at first): the user clears them.
        val fields = listOf(R.id.txti_low_output, R.id.txti_high_output, R.id.txti_low_pressure, R.id.txti_high_pressure)
        fields.forEach { type(it, "") }
        assertEmptyFieldsRefused(R.id.btn_actual_next, fields.zip(listOf("4", "20", "0", "10")))
        // Ranges 4..20 mA and 0..10 bar: pressures -0.1..10.1 bar and outputs 3.6..22 mA pass.
        for ((values, message) in listOf(
            listOf("4", "20", "-0.2", "10") to R.string.failure_message_min_dp,
            listOf("4", "20", "0", "10.2") to R.string.failure_message_pmax_dpmax,
            listOf("4", "20", "5", "4") to R.string.failure_message_pmin,
            listOf("3.5", "20", "0", "10") to R.string.failure_message_domin_omin,
            listOf("4", "22.1", "0", "10") to R.string.failure_message_omax_domax,
            listOf("10", "9", "0", "10") to R.string.failure_message_omin
        )) {
            // Each row breaks one rule. For example, 3.5 mA is below the 3.6 mA floor, and a low
            // pressure of 5 bar above a high of 4 bar is refused.
            enterActuals(values[0], values[1], values[2], values[3])
            assertTrue(screen is UserInMinMaxActualFragment)
            assertEquals(activity.getString(message), toast())
        }
    }
}
