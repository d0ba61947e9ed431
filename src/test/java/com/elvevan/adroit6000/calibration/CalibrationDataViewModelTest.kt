package com.elvevan.adroit6000.calibration

import com.elvevan.adroit6000.data.Pga300Coefficients
import org.junit.Assert.assertEquals
import org.junit.Test
import java.math.BigDecimal

/** The calibration arithmetic against values worked out by hand (DAC sensitivity 800 counts/mA). */
class CalibrationDataViewModelTest {
    private val viewModel = CalibrationDataViewModel()
    private fun bd(value: String) = BigDecimal(value)

    @Test
    fun twoPointCalibrationGivesSpanAndZeroShift() {
        // Wanted 4..20 mA over 0..10 bar; measured 4.2 mA at 0.5 bar and 19.8 mA at 10.5 bar.
        // Slope 15.6 / 10 = 1.56 mA/bar, 1248 counts/bar; outputs at 0 and 10 bar: 3.42 and 19.02.
        // Span 16 / 15.6 = 1.02564103; real DAC_MIN 3200 - 0.5 x 1248 = 2576.
        // Zero -0.2 x 800 + 0.5 x 1248 + (1 - 1.02564103) x 2576 = 397.95 -> 398.
        val (span, zero) = viewModel.performCalculation(
            bd("4"), bd("20"), bd("0"), bd("10"), bd("4.2"), bd("19.8"), bd("0.5"), bd("10.5"),
            bd("800"), bd("3200")
        )
        assertEquals(1.02564103f, span, 0f)
        assertEquals(398L, zero)
    }

    @Test
    fun newCoefficientsScaleBySpanAndShiftH0AndDacMin() {
        val old = Pga300Coefficients(h0 = 100, h1 = 16200, h3 = 3, n1 = -7, dacMin = 3200, serialNumber = 42, dacSensitivity = 800f)
        val new = viewModel.performCoefficientCalculation(old, 1.5f, 10L)
        // H0 100 x 1.5 + 10, H1 x 1.5, 4.5 and -10.5 round half up, DAC_MIN 3200 x 1.5 + 10.
        assertEquals(
            Pga300Coefficients(h0 = 160, h1 = 24300, h3 = 5, n1 = -10, dacMin = 4810, serialNumber = 42,
                dacSensitivity = 800f, backupData = new.backupData),
            new
        )
    }

    @Test
    fun coefficientsPastTheSixteenBitRangeAreClampedNotWrapped() {
        val old = Pga300Coefficients(h0 = 30000, h1 = -30000, dacMin = 3200, dacSensitivity = 800f)
        val new = viewModel.performCoefficientCalculation(old, 1.2f, 0L)
        assertEquals(Pair(32767.toShort(), (-32768).toShort()), Pair(new.h0, new.h1))
        assertEquals(32767.toShort(), viewModel.performCoefficientCalculation(old, 3000L).h0)
    }

    @Test
    fun zeroShiftMovesOnlyH0() {
        // 2.5 bar of 0..10 bar is 25%: 8 mA wanted on 4..20 mA, 7.9 measured, 0.1 mA x 800 = 80.
        val percent = viewModel.calculatePercentP(bd("2.5"), bd("10"), bd("0"))
        val target = viewModel.calculateTout(percent, bd("4"), bd("20"))
        val offset = viewModel.calculateZeroOffsetShift(target, bd("7.9"))
        assertEquals(0, bd("0.1").compareTo(offset))
        val (span, zero) = viewModel.calculateZeroShiftAndSpanShift(offset, bd("800"))
        assertEquals(Pair(1f, 80L), Pair(span, zero))
        val old = Pga300Coefficients(h0 = 1040, h1 = 16200, g0 = -120, m3 = -1, dacMin = 3210, dacSensitivity = 800f)
        val new = viewModel.performCoefficientCalculation(old, zero)
        assertEquals(old.copy(h0 = 1120, backupData = new.backupData), new)
    }
}
