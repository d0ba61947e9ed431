package com.elvevan.adroit6000.ftdi.unit

import android.util.SparseArray

/**
 * Enum representing all the possible pressure units that the sensor can handle
 *
 */
enum class PressureUnits(
    /**
     * @return unit name.
     */
    override val unitName: String,
    /**
     * The multiplier used to convert evenly from one unit
     * to a common unit.  For example to convert
     * <code>this</code> unit into the common unit, just divide this unit by
     * the unitMultiplier.  Conversely, if you need to convert the value out of the common unit,
     * multiply by the unitMultiplier
     */
    private val unitMultiplier: Double
) :
    IParameterUnit {
    /**
     * The multipliers are per mbar, so the common unit is mbar and its own multiplier is 1.0. For
     * example, 1 bar converts to 1 / 0.001 = 1000 mbar.
     */
    mBar("mbar", 1.0),
    bar("bar", 0.001),
    psi("psi", 0.01450377),
    pascal("Pa", 100.0),
    hPascal("hPa", 1.0),
    kPascal("kPa", 0.1),
    MPascal("MPa", 0.0001),
    mmHg("mmHg", 0.750075008),
    cmHg("cmHg", 0.075018755),
    mHg("mHg", 0.000750062),
    inHg("inHg", 0.029529971),
    KgPerCmSquare("Kg/cm2", 0.001019716),
    KgPerMSquare("Kg/m2", 10.19716213),
    mmH2O("mmH20", 10.19783806),
    cmH2O("cmH20", 1.019783806),
    mH20("mH20", 0.010197443),
    torr("torr", 0.750075008),
    atm("atm", 0.000986923),
    poundsPerFtSquare("lb/ft2", 2.088543423),
    /**
     * Some units share a display name, so use the enum constant rather than unitName to tell them
     * apart.
     */
    inH2O4C("inH2O", 0.401477437),
    inH2O20C("inH2O", 0.402187902),
    FtH2O4C("FtH2O", 0.033456229),
    FtH2O20C("FtH2O", 0.033515659),
    FtH2O60F("FtH2O", 0.033488317);

    /**
     * Converts to a common reference unit in a simple unit conversion
     * (i.e Kilograms might be converted to grams, psi might be converted to pascal)
     * @param value passed in value to convert (typically this is a sensor reading)
     * @return a value that is in this units common reference unit after conversion
     */
    override fun convertToCommonUnit(value: Double): Double {
        // A multiplier of zero would produce an infinity or NaN here, so every multiplier must
        // stay non-zero.
        return value / unitMultiplier
    }

    /**
     * Worked example: converting 14.50377 psi to bar gives 14.50377 / 0.01450377 = 1000 mbar, then
     * 1000 × 0.001 = 1 bar. Passing a null fromUnit throws NullPointerException because of the !!
     * operator.
     */
    override fun convertFromUnit(value: Double, fromUnit: IParameterUnit?): Double {
        return this.unitMultiplier * fromUnit!!.convertToCommonUnit(value)
    }

    companion object {
        /**
         * We want to know which sensor order position a given unit maps to.  For example,
         * the psi unit maps to number 2.
         *
         *
         * This is why we can't just use the sensor/user value ordinal.  Therefore, we are creating a
         * map that has int->Units.  We will have to update this whenever we update the sensor order bytes
         */
        var PressureUnitToSensorOrderMap: SparseArray<PressureUnits>? = SparseArray<PressureUnits>()

        /**
         * The keys are sensor order positions, so they must match the sensor's byte order. Calling
         * get() with an unmapped key returns null.
         */
        init {
            // static constructor for pressure unit map
            PressureUnitToSensorOrderMap!!.put(0, mBar)
            PressureUnitToSensorOrderMap!!.put(1, bar)
            PressureUnitToSensorOrderMap!!.put(2, psi)
            PressureUnitToSensorOrderMap!!.put(3, pascal)
            PressureUnitToSensorOrderMap!!.put(4, hPascal)
            PressureUnitToSensorOrderMap!!.put(5, kPascal)
            PressureUnitToSensorOrderMap!!.put(6, MPascal)
            PressureUnitToSensorOrderMap!!.put(7, mmHg)
            PressureUnitToSensorOrderMap!!.put(8, cmHg)
            PressureUnitToSensorOrderMap!!.put(9, mHg)
            PressureUnitToSensorOrderMap!!.put(10, inHg)
            PressureUnitToSensorOrderMap!!.put(11, KgPerCmSquare)
            PressureUnitToSensorOrderMap!!.put(12, KgPerMSquare)
            PressureUnitToSensorOrderMap!!.put(13, mmH2O)
            PressureUnitToSensorOrderMap!!.put(14, cmH2O)
            PressureUnitToSensorOrderMap!!.put(15, mH20)
            PressureUnitToSensorOrderMap!!.put(16, torr)
            PressureUnitToSensorOrderMap!!.put(17, atm)
            PressureUnitToSensorOrderMap!!.put(18, poundsPerFtSquare)
            PressureUnitToSensorOrderMap!!.put(19, inH2O4C)
            PressureUnitToSensorOrderMap!!.put(20, inH2O20C)
            PressureUnitToSensorOrderMap!!.put(21, FtH2O4C)
            PressureUnitToSensorOrderMap!!.put(22, FtH2O20C)
            PressureUnitToSensorOrderMap!!.put(23, FtH2O60F)
        }
    }
}
