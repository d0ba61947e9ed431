package com.elvevan.adroit6000.userinput

import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R

/**
 * Fills the sensor-range screen and taps Next: output unit [outputUnit] (0 mA, fixed 4..20; 1 V
 * with [minO]..[maxO]), pressure unit [pressureUnit] (1 bar) with [minP]..[maxP].
 */
fun AppTest.enterRanges(
    outputUnit: Int = 0, minO: String = "", maxO: String = "",
    pressureUnit: Int = 1, minP: String = "0", maxP: String = "10"
) {
    pick(R.id.filled_exposed_dropdown_unit, outputUnit)
    if (outputUnit == 1) {
        type(R.id.txti_min_output, minO)
        type(R.id.txti_max_output, maxO)
    }
    pick(R.id.filled_exposed_dropdown_pressure_unit, pressureUnit)
    type(R.id.txti_min_pressure, minP)
    type(R.id.txti_max_pressure, maxP)
    click(R.id.btn_next)
}

/** Fills the actual-values screen (outputs measured at 0 and 10 bar unless told) and taps Next. */
fun AppTest.enterActuals(lowO: String, highO: String, lowP: String = "0", highP: String = "10") {
    type(R.id.txti_low_output, lowO)
    type(R.id.txti_high_output, highO)
    type(R.id.txti_low_pressure, lowP)
    type(R.id.txti_high_pressure, highP)
    click(R.id.btn_actual_next)
}
