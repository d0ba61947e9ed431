/*
 * Gathers a sensor's PGA300 calibration set through a chain of EEPROM reads and packs it into one
 * Pga300Coefficients object. Each read helper fills element 0 of a small array and returns a
 * success flag. The method uses that flag to stop early, so the result is either true with the
 * full set or false with the set filled up to the failing field. Reads run in a fixed order:
 * sixteen 16-bit coefficients, then serial number, DAC minimum and last the DAC sensitivity float.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr

class UnikSensor : IUnikSenosr {

    // Reads the PGA300 coefficients from the EEPROM one by one and stops at the first failed read.
    suspend fun readPGA300Coefficients(): Pair<Boolean, Pga300Coefficients> {
        // All 16-bit reads share this one buffer, and only index 0 is ever read back.
        val sv = ShortArray(2)
        var gotCoeff: Boolean
        // Fields not reached before a failed read keep whatever defaults Pga300Coefficients gives
        // them.
        val coefficients = Pga300Coefficients()

        //H0 - Address: 0x00, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(0, sv)
        // A false flag returns at once with the fields read so far; addresses are passed in
        // decimal, so 0x00 is 0 and 0x0c is 12.
        if (gotCoeff) coefficients.h0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        // Zeroing clears the previous coefficient out of sv before the next read.
        sv[0] = 0

        //H1 - Address: 0x06, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(6, sv)
        if (gotCoeff) coefficients.h1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //H2 - Address: 0x0c, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(12, sv)
        if (gotCoeff) coefficients.h2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //H3 - Address: 0x36, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(54, sv)
        // Reads follow coefficient groups H, G, N, M rather than address order, so this one jumps
        // to 0x36, passed as 3*16+6 = 54.
        if (gotCoeff) coefficients.h3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G0 - Address: 0x02, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(2, sv)
        if (gotCoeff) coefficients.g0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G1 - Address: 0x08, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(8, sv)
        if (gotCoeff) coefficients.g1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G2 - Address: 0x0e, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(14, sv)
        if (gotCoeff) coefficients.g2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G3 - Address: 0x38, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(56, sv)
        if (gotCoeff) coefficients.g3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N0 - Address: 0x04, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(4, sv)
        if (gotCoeff) coefficients.n0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N1 - Address: 0x0a, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(10, sv)
        if (gotCoeff) coefficients.n1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N2 - Address: 0x10, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(16, sv)
        if (gotCoeff) coefficients.n2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N3 - Address: 0x3A, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(58, sv)
        if (gotCoeff) coefficients.n3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M0 - Address: 0x3c, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(60, sv)
        if (gotCoeff) coefficients.m0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M1 - Address: 0x3e, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(62, sv)
        if (gotCoeff) coefficients.m1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M2 - Address: 0x40, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(64, sv)
        if (gotCoeff) coefficients.m2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M3 - Address: 0x42, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(66, sv)
        if (gotCoeff) coefficients.m3 = sv[0]
        else return Pair(gotCoeff, coefficients)


        // The serial number gets its own Int buffer, read from 0x50 passed as 5*16 = 80.
        val isn = IntArray(2)
        isn[0] = 0

        //Serial number - Address: 0x50
        gotCoeff = readIntFromPga300Eeprom(80, isn)
        if (gotCoeff) coefficients.serialNumber = isn[0]
        else return Pair(gotCoeff, coefficients)
        // sv still holds M3 here, since no reset followed that read; this clears it before the DAC
        // minimum read.
        sv[0] = 0

        //DAC min - Address: 0x48
        gotCoeff = readShortFromPga300Eeprom(72, sv)
        if (gotCoeff) coefficients.dacMin = sv[0]
        else return Pair(gotCoeff, coefficients)

        //DAC sensitivity - Address: 0x54, raw bytes are kept as backup data
        val fv = FloatArray(2)
        // bvs goes in with fv so the float read can also return four bytes, which are copied into
        // backupData indices 0 to 3.
        val bvs = ByteArray(4)
        fv[0] = 0.0f

        gotCoeff = readFloatFromPga300Eeprom(84, fv, bvs)
        // Unlike the earlier reads, a failure here does not return early and leaves dacSensitivity
        // and backupData unset.
        if (gotCoeff) {
            coefficients.dacSensitivity = fv[0]
            coefficients.backupData[0] = bvs[0]
            coefficients.backupData[1] = bvs[1]
            coefficients.backupData[2] = bvs[2]
            coefficients.backupData[3] = bvs[3]
        }

        // The flag is true only when every read succeeded, because any earlier failure already
        // returned and this holds the float read's result.
        return Pair(gotCoeff, coefficients)
    }

}
