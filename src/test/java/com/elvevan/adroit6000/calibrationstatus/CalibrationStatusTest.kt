/*
 * Tests the calibration-status screen, which shows a span and a zero shift together with a set of
 * coefficients and writes those coefficients on Yes. Each test first reaches the data screen of
 * the full calibration. It then navigates to the status screen with fixed shifts and the connected
 * sensor's coefficients, changing only H0. The H0 read back afterwards shows which coefficients
 * were written.
 */
package com.elvevan.adroit6000.calibrationstatus

import androidx.navigation.fragment.findNavController
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.calibration.CalibrationDataFragment
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.sensorinfo.SensorInformationFragment
import com.elvevan.adroit6000.userinput.enterActuals
import com.elvevan.adroit6000.userinput.enterRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** No screen navigates to the status screen: it is opened through its graph destination. */
class CalibrationStatusTest : AppTest() {

    /** The calibration-data screen of the full calibration, as FullCalibrationTest reaches it. */
    private fun openCalibrationData() {
        connect()
        click(R.id.btn_next)
        enterRanges()
        enterActuals("4.1", "19.9")
    }

    /** From the calibration-data screen, with its shifts and the sensor's coefficients but [h0]. */
    private fun openStatusScreen(h0: Short) {
        // prefs.pga300Coefficients is filled once connect has read the sensor; without it, the !!
        // throws.
        val coefficients = prefs.pga300Coefficients!!.copy(h0 = h0)
        screen.findNavController().navigate(
            R.id.action_calibrationDataFragment_to_calibrationStatusFragment,
            CalibrationStatusFragmentArgs(1.0126582f, -0.1005f, coefficients).toBundle()
        )
        idle()
        assertTrue(screen is CalibrationStatusFragment)
    }

    @Test
    fun statusScreenShowsTheShiftsAndWritesOnYes() {
        openCalibrationData()
        openStatusScreen(1100)
        assertEquals("1.0126582", text(R.id.txtv_span_shift1))
        assertEquals("-0.1005", text(R.id.txtv_zero_shift1))
        click(R.id.btn_yes1)
        answerDialog(accept = true)
        assertTrue(screen is CalCompletionStatFragment)
        assertEquals(activity.getString(R.string.msg_cal_completed), text(R.id.txtv_cal_completion_msg))
        // H0 reads back as 1100, the value passed as the argument, not the sensor's 1040; so the
        // screen writes the coefficients it was given.
        assertEquals(1100, sensorCoefficients().h0.toInt())
    }

    @Test
    fun backReturnsToCalibrationDataAndNoToSensorInformation() {
        openCalibrationData()
        openStatusScreen(1100)
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is CalibrationDataFragment)
        openStatusScreen(1100)
        // No leads back to the sensor-information screen and skips the data screen.
        click(R.id.btn_no2)
        assertTrue(screen is SensorInformationFragment)
    }
}
