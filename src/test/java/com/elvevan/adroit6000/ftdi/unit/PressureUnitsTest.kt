/*
 * Checks unit conversion: convertFromUnit takes a value in the argument's unit and returns it in
 * the receiver's unit, as each comparison shows for mbar, bar, psi, kPa and Pa.
 */
package com.elvevan.adroit6000.ftdi.unit

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PressureUnitsTest {

    @Test
    fun convertsThroughMbar() {
        assertEquals(1000.0, PressureUnits.mBar.convertFromUnit(1.0, PressureUnits.bar), 1e-9)
        assertEquals(1.0, PressureUnits.bar.convertFromUnit(14.50377, PressureUnits.psi), 1e-9)
        assertEquals(100.0, PressureUnits.kPascal.convertFromUnit(1.0, PressureUnits.bar), 1e-9)
        // 50000 Pa is 0.5 bar.
        assertEquals(0.5, PressureUnits.bar.convertFromUnit(50000.0, PressureUnits.pascal), 1e-9)
        // The sensor order map gives the unit of each entry of the pressure-unit list.
        assertEquals(PressureUnits.psi, PressureUnits.PressureUnitToSensorOrderMap!!.get(2))
    }
}
