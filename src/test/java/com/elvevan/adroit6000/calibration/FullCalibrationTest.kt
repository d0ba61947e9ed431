/*
 * Walks the whole full-calibration path by typing each field: connect, ranges of 4..20 mA over
 * 0..10 bar, measured 4.1 and 19.9 mA at 0 and 10 bar, then an accepted write. The screen asserted
 * after each step locates a broken step in the flow.
 */
package com.elvevan.adroit6000.calibration

import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.calibrationstatus.CalCompletionStatFragment
import com.elvevan.adroit6000.userinput.UserInMinMaxActualFragment
import com.elvevan.adroit6000.userinput.UserInMinMaxCurrentFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class FullCalibrationTest : AppTest() {

    @Test
    fun fullCalibrationWritesTheNewCoefficients() {
        connect()
        // The serial number comes from the sensor's EEPROM file, read when Connect opens the
        // information screen.
        assertEquals("20201234", text(R.id.txtv_value_srno))
        click(R.id.btn_next)
        assertTrue(screen is UserInMinMaxCurrentFragment)
        pick(R.id.filled_exposed_dropdown_unit, 0)
        pick(R.id.filled_exposed_dropdown_pressure_unit, 1)
        type(R.id.txti_min_pressure, "0")
        type(R.id.txti_max_pressure, "10")
        click(R.id.btn_next)
        assertTrue(screen is UserInMinMaxActualFragment)
        type(R.id.txti_low_output, "4.1")
        type(R.id.txti_high_output, "19.9")
        type(R.id.txti_low_pressure, "0")
        type(R.id.txti_high_pressure, "10")
        click(R.id.btn_actual_next)
        assertTrue(screen is CalibrationDataFragment)
        // A wanted span of 16 mA over a measured 15.8 mA (19.9 - 4.1) gives 1.0126582.
        assertEquals("1.0126582", text(R.id.txtv_span_shift))
        assertEquals("-0.1005", text(R.id.txtv_zero_shift))
        click(R.id.btn_yes)
        answerDialog(accept = true)
        assertTrue(screen is CalCompletionStatFragment)
        assertEquals(activity.getString(R.string.msg_cal_completed), text(R.id.txtv_cal_completion_msg))
    }
}
