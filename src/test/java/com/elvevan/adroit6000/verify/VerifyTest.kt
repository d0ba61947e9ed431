/*
 * Checks the verify path from sensor information (btn_verify) and from the connection screen
 * (btn_verify1). Both go through the range input screen to VerifyInputsFragment, which maps a
 * value linearly between the entered output and pressure ranges. Each test first clicks calculate
 * with missing input and reads the refusal toast.
 */
package com.elvevan.adroit6000.verify

import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.userinput.UserInMinMaxCurrentFragment
import com.elvevan.adroit6000.userinput.enterRanges
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class VerifyTest : AppTest() {

    @Test
    fun verifyFromSensorInformationShowsTheExpectedPressure() {
        connect()
        click(R.id.btn_verify)
        assertTrue(screen is UserInMinMaxCurrentFragment)
        enterRanges()
        assertTrue(screen is VerifyInputsFragment)
        click(R.id.btn_calculate)
        // No quantity is picked yet, so the first refusal names it.
        assertEquals(activity.getString(R.string.error_message_empty_quantity), toast())
        // Index 0 asks for a measured output and returns a pressure.
        pick(R.id.filled_exposed_verify, 0)
        click(R.id.btn_calculate)
        assertEquals(activity.getString(R.string.error_empty_value), toast())
        type(R.id.txti_output_meas, ".")
        click(R.id.btn_calculate)
        assertEquals(activity.getString(R.string.error_empty_value), toast())
        // 8 mA is 25% of 4..20 mA: 2.5 bar of 0..10 bar.
        type(R.id.txti_output_meas, "8")
        click(R.id.btn_calculate)
        assertEquals("For a measured output of 8 mA the expected pressure is 2.5000 bar", text(R.id.txtv_message))
        // Back from the verify screen goes to the range input screen, not to sensor information.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(screen is UserInMinMaxCurrentFragment)
    }

    @Test
    fun verifyFromTheConnectionScreenNeedsNoDevice() {
        openConnectionScreen()
        click(R.id.btn_verify1)
        enterRanges(outputUnit = 1, minO = "1", maxO = "5", pressureUnit = 0, minP = "0", maxP = "1000")
        assertTrue(screen is VerifyInputsFragment)
        // Index 1 asks for an applied pressure and returns an output; a lone "-" counts as empty.
        pick(R.id.filled_exposed_verify, 1)
        type(R.id.txti_pressure_meas, "-")
        click(R.id.btn_calculate)
        assertEquals(activity.getString(R.string.error_empty_value), toast())
        // 250 mbar is 25% of 0..1000 mbar: 2 V of 1..5 V.
        type(R.id.txti_pressure_meas, "250")
        click(R.id.btn_calculate)
        assertEquals("For an applied pressure of 250 mbar the expected output is 2.0000 V", text(R.id.txtv_message))
    }
}
