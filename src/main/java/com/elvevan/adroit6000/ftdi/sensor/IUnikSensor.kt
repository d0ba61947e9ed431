package com.elvevan.adroit6000.ftdi.sensor

import com.elvevan.adroit6000.data.Pga300Coefficients

/**
 * {@hide For internal use only}
 *
 * Interface to identify a Unik object, rather than just the standard one.
 *
 */
interface IUnikSensor : ISensor {
    suspend fun readBackupPGA300Coefficients(): Pair<Boolean, Pga300Coefficients>
}
