package com.elvevan.adroit6000.ftdi.unit

/**
 * {@hide For Internal use only}
 * General interface for a unit.  When creating a new object,
 * the following criteria should be met:
 *
 *  * unit name (i.e. Fahrenheit) to common reference unit must work
 *    * (i.e Fahrenheit to Celcius in this example)
 *  * common reference unit to new unit should also work
 *    * ( i.e Celcuis to fahrenheit )
 *
 */
interface IParameterUnit {
    /**
     *
     * @return unit name.
     */
    val unitName: String

    /**
     * Converts to a common reference unit in a simple unit conversion
     * (i.e Kilograms might be converted to grams, psi might be converted to pascal)
     * @param value passed in value to convert (typically this is a sensor reading)
     * @return a value that is in this units common reference unit after conversion
     */
    fun convertToCommonUnit(value: Double): Double
    /**
     * The value is first brought to the common unit by fromUnit and then scaled into this unit. A
     * null fromUnit is not handled in this interface.
     */
    fun convertFromUnit(value: Double, fromUnit: IParameterUnit?): Double

    /**
     * @return unit name.
     */
    override fun toString(): String
}
