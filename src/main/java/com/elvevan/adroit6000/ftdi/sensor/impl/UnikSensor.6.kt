/*
 * Builds a Pga300Coefficients record by reading seventeen short values from fixed EEPROM addresses
 * through readShortFromPga300Eeprom, one value per field. Each read fills slot 0 of a shared
 * two-element ShortArray. That slot is copied into the matching field only when the read reports
 * success. The sequence stops at the first failure and returns false along with whatever fields
 * were already filled, so callers must check the Boolean before trusting the record.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr

/**
 * Implements IUnikSenosr and holds no state of its own, so each call starts from a freshly
 * constructed coefficient record.
 */
class UnikSensor : IUnikSenosr {

    // Reads each coefficient from its EEPROM address in turn; the first failed read ends the sequence.
    override suspend fun readBackupPGA300Coefficients():Pair<Boolean, Pga300Coefficients> {
        var retValb = false
        // One buffer is reused for every read, and only index 0 is read back after each call.
        val shortPram = ShortArray(2)
        val intPram = IntArray(2)
        val floatPram = FloatArray(2)
        val bytePram = ByteArray(4)
        // Any field not reached before a failure keeps the value this constructor gives it.
        var pga300Coefficients = Pga300Coefficients()

        var res =  false

        shortPram[0] = 0x00
        intPram[0] = 0
        floatPram[0] = 0.0f
        // Fields are filled in the order h0 to h3, g0 to g3, n0 to n3, m0 to m3, then dacMin, so
        // the first twelve reads do not go in ascending address order.
        retValb =  readShortFromPga300Eeprom(0x58, shortPram)
        if (retValb) {
            pga300Coefficients.h0 = shortPram[0]
        } else {
            // Example: if the read for h2 fails, the result is false with h0 and h1 set and every
            // later field as constructed.
            return Pair(retValb, pga300Coefficients)
        }

        // The slot is cleared before each read, so a read that reports success without writing the
        // slot yields 0 rather than the previous coefficient.
        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x5E, shortPram)
        if (retValb) {
            pga300Coefficients.h1 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x64, shortPram)
        if (retValb) {
            pga300Coefficients.h2 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x6A, shortPram)
        if (retValb) {
            pga300Coefficients.h3 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x5A, shortPram)
        if (retValb) {
            pga300Coefficients.g0 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x60, shortPram)
        if (retValb) {
            pga300Coefficients.g1 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x66, shortPram)
        if (retValb) {
            pga300Coefficients.g2 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x6C, shortPram)
        if (retValb) {
            pga300Coefficients.g3 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x5C, shortPram)
        if (retValb) {
            pga300Coefficients.n0 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x62, shortPram)
        if (retValb) {
            pga300Coefficients.n1 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x68, shortPram)
        if (retValb) {
            pga300Coefficients.n2 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x6E, shortPram)
        if (retValb) {
            pga300Coefficients.n3 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        // From here on, the m coefficients and dacMin are read from consecutive addresses two
        // apart.
        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x70, shortPram)
        if (retValb) {
            pga300Coefficients.m0 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x72, shortPram)
        if (retValb) {
            pga300Coefficients.m1 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x74, shortPram)
        if (retValb) {
            pga300Coefficients.m2 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x76, shortPram)
        if (retValb) {
            pga300Coefficients.m3 = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortPram[0] = 0x00
        retValb =  readShortFromPga300Eeprom(0x78, shortPram)
        if (retValb) {
            pga300Coefficients.dacMin = shortPram[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        // Every failed read has already returned, so reaching this line means all seventeen reads
        // succeeded and the first element is always true.
        return Pair(retValb, pga300Coefficients)
    }


}
