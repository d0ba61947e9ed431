/*
 * Works out span and zero corrections for a sensor's stored PGA300 coefficients, and runs the
 * sensor calls that switch its mode and read or write those coefficients. In the two-point path,
 * performCalculation turns reference and measured values into a Float span shift and a Long zero
 * shift. The span-and-zero performCoefficientCalculation then scales an old coefficient set with
 * those shifts. In the single-point path, calculatePercentP, calculateTout and
 * calculateZeroOffsetShift feed calculateZeroShiftAndSpanShift, whose zero shift goes to the
 * zero-only overload. Sensor results are posted to the LiveData fields inside viewModelScope
 * coroutines.
 */
package com.elvevan.adroit6000.calibration

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.UNIKManager
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import java.math.BigDecimal
import java.math.MathContext
import java.math.RoundingMode
import kotlinx.coroutines.launch
import kotlin.math.roundToLong

class CalibrationDataViewModel : ViewModel() {

    /**
     * Each status field holds the last value posted by its sensor call. Nothing here clears them,
     * so a newly attached observer is handed the previous result.
     */
    val setCommunicationStatus = MutableLiveData<Boolean?>()
    val setCalibrationStatus = MutableLiveData<Boolean?>()
    val setWriteCoefficientStatus = MutableLiveData<Boolean?>()
    val setReadStatus = MutableLiveData<Pair<Boolean, Pga300Coefficients>>()
    /**
     * DECIMAL128 keeps 34 significant digits, but only the multiplies that pass it are bounded;
     * the divides use their own fixed scales.
     */
    private val mathContext: MathContext = MathContext.DECIMAL128

    /**
     * Slope of output over pressure, kept to 4 decimals: maxO 4.5, minO 0.5, maxP 100, minP 0
     * gives 0.0400. A slope below 0.00005 rounds to zero, and maxP equal to minP throws
     * ArithmeticException.
     */
    private fun calculateOutputPressure(
        maxO: BigDecimal, minO: BigDecimal, maxP: BigDecimal, minP: BigDecimal
    ): BigDecimal {
        return maxO.subtract(minO)
            .divide(maxP.subtract(minP), 4, RoundingMode.HALF_UP)
    }

    /**
     * Slope times sensDAC, rounded to a whole number through a double; sensDAC 1000 at slope 0.04
     * gives 40.
     */
    private fun calculateD2P(outputPressure: BigDecimal, sensDAC: BigDecimal) =
        BigDecimal.valueOf(sensDAC.multiply(outputPressure, mathContext).toDouble().roundToLong())

    /**
     * Moves minO along the slope from minP to minDP; minO 0.5, slope 0.04, minP 2, minDP 0 gives
     * 0.42.
     */
    private fun calculateMeasuredOutputMin(
        minO: BigDecimal,
        outputPressure: BigDecimal,
        minP: BigDecimal,
        minDP: BigDecimal
    ) = minO.subtract(outputPressure.multiply(minP.subtract(minDP), mathContext))

    /**
     * Same projection at the top end, from maxP to maxDP.
     */
    private fun calculateMeasuredOutputMax(
        maxO: BigDecimal,
        outputPressure: BigDecimal,
        maxP: BigDecimal,
        maxDP: BigDecimal
    ) = maxO.subtract(outputPressure.multiply(maxP.subtract(maxDP), mathContext))

    /**
     * Moves minDAC by (minP - minDP) steps of d2p, so it matches the projected minimum output.
     */
    private fun calculateRealMinimumDAC(
        minDAC: BigDecimal, minP: BigDecimal, minDP: BigDecimal, d2p: BigDecimal
    ) = minDAC.subtract(minP.subtract(minDP).multiply(d2p, mathContext))

    /**
     * Ratio of the maxDO-minDO span to the projected output span, kept to 8 decimals. Equal
     * projected max and min throw ArithmeticException.
     */
    private fun calculateTheSpanShift(
        maxDO: BigDecimal, minDO: BigDecimal, maxMO: BigDecimal, minMO: BigDecimal
    ) = maxDO.subtract(minDO)
        .divide(maxMO.subtract(minMO), 8, RoundingMode.HALF_UP)

    /**
     * Sums three terms: the gap between minDO and minO in DAC counts, the d2p offset between minP
     * and minDP, and the drift of minMDAC under the new span. The sum is rounded to a Long. With
     * minDO equal to minO, minP equal to minDP and a span of 1, the result is 0.
     */
    private fun calculateZeroShift(
        minDO: BigDecimal,
        minO: BigDecimal,
        sensDAC: BigDecimal,
        minP: BigDecimal,
        minDP: BigDecimal,
        d2p: BigDecimal,
        spanShift: BigDecimal,
        minMDAC: BigDecimal
    ) = minDO.subtract(minO).multiply(sensDAC, mathContext)
        .add(minP.subtract(minDP).multiply(d2p, mathContext))
        .add(BigDecimal(1).subtract(spanShift).multiply(minMDAC, mathContext)).toDouble()
        .roundToLong()

    /**
     * Each step needs the one before it, so the order of the calls below cannot change.
     */
    fun performCalculation(
        minDO: BigDecimal,
        maxDO: BigDecimal,
        minDP: BigDecimal,
        maxDP: BigDecimal,
        minO: BigDecimal,
        maxO: BigDecimal,
        minP: BigDecimal,
        maxP: BigDecimal,
        sensDAC: BigDecimal,
        minDAC: BigDecimal
    ): Pair<Float, Long> {
        val outputPressure = calculateOutputPressure(maxO, minO, maxP, minP)
        // d2p must exist before realMinimumDAC, and both projected outputs must exist before
        // spanShift.
        val d2p = calculateD2P(outputPressure, sensDAC)
        val measuredOutputMin = calculateMeasuredOutputMin(minO, outputPressure, minP, minDP)
        val measuredOutputMax = calculateMeasuredOutputMax(maxO, outputPressure, maxP, maxDP)
        val realMinimumDAC = calculateRealMinimumDAC(minDAC, minP, minDP, d2p)
        val spanShift = calculateTheSpanShift(maxDO, minDO, measuredOutputMax, measuredOutputMin)
        val zeroShift =
            calculateZeroShift(minDO, minO, sensDAC, minP, minDP, d2p, spanShift, realMinimumDAC)
        // Converting spanShift to Float keeps only about 7 significant digits of its 8-decimal
        // value.
        return Pair(spanShift.toFloat(), zeroShift)
    }

    /**
     * Adds (spanShift - 1) x minDAC to zeroShift and converts the sum back to output units by
     * dividing by sensDAC, kept to 4 decimals. A zero sensDAC throws.
     */
    fun calculateZOS(
        spanShift: BigDecimal, minDAC: BigDecimal, zeroShift: BigDecimal, sensDAC: BigDecimal
    ) = spanShift.subtract(BigDecimal.valueOf(1)).multiply(minDAC).add(zeroShift)
        .divide(sensDAC, 4, RoundingMode.HALF_UP).toFloat()

    /**
     * Recovers the applied span from a before-and-after H1 pair; an oldH1 of 0 throws
     * ArithmeticException.
     */
    fun calculateOSS(
        newH1: BigDecimal, oldH1: BigDecimal
    ) = newH1.divide(oldH1, 8, RoundingMode.HALF_UP)

    /**
     * Recovers the zero shift by removing the scaled old H0 from the new H0.
     */
    fun calculateOZS(
        newH0: BigDecimal, oldH0: BigDecimal, oss: BigDecimal
    ) = newH0.subtract(oldH0.multiply(oss))

    /**
     * Same form as calculateZOS but built from recovered coefficients, and the sign is dropped
     * through abs before dividing.
     */
    fun calculateZOSLHSSide(
        oss: BigDecimal, minDAC: BigDecimal, ozs: BigDecimal, dacSens: BigDecimal
    ) = oss.subtract(BigDecimal.valueOf(1)).multiply(minDAC).add(ozs)
        .abs().divide(dacSens, 4, RoundingMode.HALF_UP).toFloat()

    /**
     * Rounded to Long, then clamped to -32768..32767, so a result outside the 16-bit range keeps
     * its sign; e.g. 30000 x 1.2 = 36000 becomes 32767.
     */
    private fun calculateCoefficientH0(
        previousH0: Short, spanShift: Float, zeroShift: Long
    ): Short = (previousH0 * spanShift + zeroShift).roundToLong()
        .coerceIn(Short.MIN_VALUE.toLong(), Short.MAX_VALUE.toLong()).toShort()

    /**
     * Two-argument public overload: the output-unit offset times sensDAC, rounded to DAC counts.
     * For example, 0.02 x 1000 gives 20.
     */
    fun calculateZeroShift(dosValue: BigDecimal, sensDAC: BigDecimal): Long {
        return (dosValue.multiply(sensDAC, MathContext.DECIMAL128)).toDouble().roundToLong()
    }

    /**
     * The same 16-bit clamp as H0 applies here; a spanShift of 1.0 returns the value unchanged.
     */
    private fun calculateOtherCoefficient(
        previousValue: Short, spanShift: Float
    ): Short = (previousValue * spanShift).roundToLong()
        .coerceIn(Short.MIN_VALUE.toLong(), Short.MAX_VALUE.toLong()).toShort()

    /**
     * Same form as H0 but applied to dacMin, so the DAC floor moves with the output; the 16-bit
     * clamp applies.
     */
    private fun calculateNDACMin(
        previousDacMin: Short, spanShift: Float, zeroShift: Long
    ): Short = (spanShift * previousDacMin + zeroShift).roundToLong()
        .coerceIn(Short.MIN_VALUE.toLong(), Short.MAX_VALUE.toLong()).toShort()

    /**
     * H0 and dacMin get both shifts, the fifteen H, G, N and M coefficients 1 to 3 get the span
     * only, and dacSensitivity and serialNumber are copied.
     */
    fun performCoefficientCalculation(
        oldCoefficientData: Pga300Coefficients, spanShift: Float, zeroShift: Long
    ): Pga300Coefficients {
        val calculateCoefficientH0 =
            calculateCoefficientH0(oldCoefficientData.h0, spanShift, zeroShift)
        val calculateCoefficientH1 = calculateOtherCoefficient(oldCoefficientData.h1, spanShift)
        val calculateCoefficientH2 = calculateOtherCoefficient(oldCoefficientData.h2, spanShift)
        val calculateCoefficientH3 = calculateOtherCoefficient(oldCoefficientData.h3, spanShift)
        val calculateCoefficientG0 = calculateOtherCoefficient(oldCoefficientData.g0, spanShift)
        val calculateCoefficientG1 = calculateOtherCoefficient(oldCoefficientData.g1, spanShift)
        val calculateCoefficientG2 = calculateOtherCoefficient(oldCoefficientData.g2, spanShift)
        val calculateCoefficientG3 = calculateOtherCoefficient(oldCoefficientData.g3, spanShift)
        val calculateCoefficientN0 = calculateOtherCoefficient(oldCoefficientData.n0, spanShift)
        val calculateCoefficientN1 = calculateOtherCoefficient(oldCoefficientData.n1, spanShift)
        val calculateCoefficientN2 = calculateOtherCoefficient(oldCoefficientData.n2, spanShift)
        val calculateCoefficientN3 = calculateOtherCoefficient(oldCoefficientData.n3, spanShift)
        val calculateCoefficientM0 = calculateOtherCoefficient(oldCoefficientData.m0, spanShift)
        val calculateCoefficientM1 = calculateOtherCoefficient(oldCoefficientData.m1, spanShift)
        val calculateCoefficientM2 = calculateOtherCoefficient(oldCoefficientData.m2, spanShift)
        val calculateCoefficientM3 = calculateOtherCoefficient(oldCoefficientData.m3, spanShift)
        val calculateNDACMin =
            calculateNDACMin(oldCoefficientData.dacMin, spanShift, zeroShift)
        val calculateNDACSens = oldCoefficientData.dacSensitivity
        val sensorSerialNumber = oldCoefficientData.serialNumber
        // The arguments are positional, so their order must match the Pga300Coefficients
        // constructor, including serialNumber before the DAC sensitivity.
        return Pga300Coefficients(
            calculateCoefficientH0,
            calculateCoefficientH1,
            calculateCoefficientH2,
            calculateCoefficientH3,
            calculateCoefficientG0,
            calculateCoefficientG1,
            calculateCoefficientG2,
            calculateCoefficientG3,
            calculateCoefficientN0,
            calculateCoefficientN1,
            calculateCoefficientN2,
            calculateCoefficientN3,
            calculateCoefficientM0,
            calculateCoefficientM1,
            calculateCoefficientM2,
            calculateCoefficientM3,
            calculateNDACMin,
            sensorSerialNumber,
            calculateNDACSens
        )
    }

    /**
     * Fraction of the pressure range at measP, to 8 decimals; measP 50 on 0..100 gives 0.5. Equal
     * maxP and minP throw.
     */
    fun calculatePercentP(measP: BigDecimal, maxP: BigDecimal, minP: BigDecimal): BigDecimal {
        return measP.subtract(minP).divide(maxP.subtract(minP), 8, RoundingMode.HALF_UP)
    }

    /**
     * Maps that fraction onto the output range: 0.5 on 0.5..4.5 gives 2.5.
     */
    fun calculateTout(percentP: BigDecimal, minO: BigDecimal, maxO: BigDecimal): BigDecimal {
        return (percentP.multiply(maxO.subtract(minO))).add(minO)
    }

    /**
     * Positive when the measured output reads below the target.
     */
    fun calculateZeroOffsetShift(outT: BigDecimal, measO: BigDecimal): BigDecimal {
        return outT.subtract(measO)
    }

    /**
     * Span stays fixed at 1, so only the offset changes. The zero shift is zos x sensDAC rounded
     * through a double, for example 0.02 x 1000 gives 20.
     */
    fun calculateZeroShiftAndSpanShift(
        zos: BigDecimal, sensDAC: BigDecimal
    ): Pair<Float, Long> {
        val zeroShift = zos.multiply(sensDAC).toDouble().roundToLong()
        val spanShift = 1F
        return Pair(spanShift, zeroShift)
    }

    // Zero-shift only: H0 is recalculated, every other coefficient is carried over unchanged
    fun performCoefficientCalculation(
        oldCoefficientData: Pga300Coefficients, zeroShift: Long
    ): Pga300Coefficients {
        // A span of 1 reduces this to previousH0 + zeroShift, with the same 16-bit clamp.
        val calculateCoefficientH0 =
            calculateCoefficientH0(oldCoefficientData.h0, 1F, zeroShift)
        val newCalculatedH1 = oldCoefficientData.h1
        val newCalculatedH2 = oldCoefficientData.h2
        val newCalculatedH3 = oldCoefficientData.h3
        val newCalculatedG0 = oldCoefficientData.g0
        val newCalculatedG1 = oldCoefficientData.g1
        val newCalculatedG2 = oldCoefficientData.g2
        val newCalculatedG3 = oldCoefficientData.g3
        val newCalculatedN0 = oldCoefficientData.n0
        val newCalculatedN1 = oldCoefficientData.n1
        val newCalculatedN2 = oldCoefficientData.n2
        val newCalculatedN3 = oldCoefficientData.n3
        val newCalculatedM0 = oldCoefficientData.m0
        val newCalculatedM1 = oldCoefficientData.m1
        val newCalculatedM2 = oldCoefficientData.m2
        val newCalculatedM3 = oldCoefficientData.m3
        val newCalculatedNDACMin = oldCoefficientData.dacMin
        val newCalculatedNDACSens = oldCoefficientData.dacSensitivity
        val sensorSerialNumber = oldCoefficientData.serialNumber
        return Pga300Coefficients(
            calculateCoefficientH0,
            newCalculatedH1,
            newCalculatedH2,
            newCalculatedH3,
            newCalculatedG0,
            newCalculatedG1,
            newCalculatedG2,
            newCalculatedG3,
            newCalculatedN0,
            newCalculatedN1,
            newCalculatedN2,
            newCalculatedN3,
            newCalculatedM0,
            newCalculatedM1,
            newCalculatedM2,
            newCalculatedM3,
            newCalculatedNDACMin,
            sensorSerialNumber,
            newCalculatedNDACSens
        )
    }

    /**
     * viewModelScope runs on the main dispatcher, so the LiveData value can be set directly. The
     * coroutine is cancelled when the ViewModel is cleared.
     */
    fun setSensorMode(
        sensorManager: UNIKManager,
        sensorMode: SensorMode
    ) {
        viewModelScope.launch { setCommunicationStatus.value = sensorManager.sensor.setSensorMode(sensorMode) }
    }

    fun setSensorModeToCalibration(
        sensorManager: UNIKManager
    ) {
        // Same call as setSensorMode, but the result goes to setCalibrationStatus so observers of
        // the general mode switch are not triggered.
        viewModelScope.launch { setCalibrationStatus.value = sensorManager.sensor.setSensorMode(SensorMode.SENSOR_MODE_CALIBRATION) }
    }

    fun readCoefficientData(sensorManager: UNIKManager) {
        // The Pair is published as returned by the read; observers must check the flag before
        // using the coefficients.
        viewModelScope.launch { setReadStatus.value = sensorManager.sensor.readPGA300Coefficients() }
    }


    fun writeCoefficientData(
        sensorManager: UNIKManager,
        pga300Coefficients: Pga300Coefficients
    ) {
        // The returned write result is posted to setWriteCoefficientStatus.
        viewModelScope.launch { setWriteCoefficientStatus.value = sensorManager.sensor.writePGA300Coefficients(pga300Coefficients) }
    }
}
