/*
 * Maps a reading between the pressure and output ranges by linear interpolation: the
 * calculatePercent methods turn a measurement into its fraction of the span, rounded half-up to
 * four decimals, and the calculateDes methods scale that fraction onto the other span and add its
 * minimum.
 */
package com.elvevan.adroit6000.verify

import androidx.lifecycle.ViewModel

import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode

class VerifyInputViewModel : ViewModel() {

    fun calculatePercentP(minP: BigDecimal, maxP: BigDecimal, measP: BigDecimal): BigDecimal {
        // Throws ArithmeticException when maxP equals minP, since the span is then zero.
        return measP.subtract(minP).divide(maxP.subtract(minP), 4, RoundingMode.HALF_UP)
    }

    fun calculateDesO(percP: BigDecimal, maxO: BigDecimal, minO: BigDecimal): BigDecimal {
        return (percP.multiply(maxO.subtract(minO), MathContext.DECIMAL128)).add(minO)
    }

    fun calculatePercentO(minO: BigDecimal, maxO: BigDecimal, measO: BigDecimal): BigDecimal {
        return measO.subtract(minO).divide(maxO.subtract(minO), 4, RoundingMode.HALF_UP)
    }

    fun calculateDesP(percO: BigDecimal, maxP: BigDecimal, minP: BigDecimal): BigDecimal {
        return (percO.multiply(maxP.subtract(minP), MathContext.DECIMAL128)).add(minP)
    }
}
