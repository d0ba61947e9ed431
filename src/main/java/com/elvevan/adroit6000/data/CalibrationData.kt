/*
 * Holds mutable calibration ranges, measured readings and an integer flag, with every value
 * defaulting to zero.
 */
package com.elvevan.adroit6000.data

/**
 * Generated equals, hashCode and copy use all sixteen properties, so changing any field alters
 * equality and the hash.
 */
data class CalibrationData(
    var minOutput: Double = 0.0,
    var maxOutput: Double = 0.0,
    var minPressure: Double = 0.0,
    var maxPressure: Double = 0.0,
    var lowOutput: Double = 0.0,
    var highOutput: Double = 0.0,
    var lowPressure: Double = 0.0,
    var highPressure: Double = 0.0,
    var minDP: Double = 0.0,
    var maxDP: Double = 0.0,
    var minP: Double = 0.0,
    var maxP: Double = 0.0,
    var dos: Double = 0.0,
    var measP: Double = 0.0,
    var measO: Double = 0.0,
    var isZeroShiftCalibration : Int = 0
)
