/*
 * Reads four consecutive EEPROM bytes through readFromPGA300Memory and assembles them into either
 * an Int or a Float. Each routine asks for one byte per call and advances the address by one
 * between calls. It stops issuing reads at the first call that returns false, and then leaves its
 * output untouched. Neither routine keeps state between calls; the buffers are local, apart from
 * the caller's backupData.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import com.elvevan.adroit6000.ftdi.enums.Pga300MemoryPage
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr
import com.elvevan.adroit6000.util.byteArrayToFloat

// Suspending routines that read integer and float values from PGA300 EEPROM
// memory, one byte at a time.
class UnikSensor : IUnikSenosr {

    /**
     * Returns false without reading when readValue is null. The first byte read is the least
     * significant: bytes 0x01, 0x02, 0x03, 0x04 at address to address+3 give 0x04030201.
     */
    private suspend fun readIntFromPga300Eeprom(address: Byte, readValue: IntArray?): Boolean {
        var addressToRead: Byte = address
        val readbackBuf = ByteArray(2)
        var response: Boolean = false
        var value: Int

        if (readValue == null) {
            return response
        }

        value = 0
        response = readFromPGA300Memory(
            Pga300MemoryPage.EEPROM_PAGE,
            addressToRead, readbackBuf, 1
        )

        if (response) {
            // Byte is signed, so adding 256 maps negative bytes into 0..255, e.g. -1 becomes 255.
            // Without this, toInt would sign-extend and fill the upper bits that later ORs rely
            // on.
            value =
                if (readbackBuf[0] < 0) readbackBuf[0] + 256 else readbackBuf[0].toInt()
            readbackBuf[0] = 0x0000

            // The address is kept as a Byte, so toByte wraps it: 127 + 1 becomes -128.
            addressToRead = (addressToRead + 1).toByte()
            response =
                readFromPGA300Memory(
                    Pga300MemoryPage.EEPROM_PAGE,
                    addressToRead,
                    readbackBuf, 1
                )
        }

        if (response) {
            value =
                value or ((if (readbackBuf[0] < 0) readbackBuf[0] + 256 else readbackBuf[0].toInt()) shl 8)
            readbackBuf[0] = 0x0000
            addressToRead = (addressToRead + 1).toByte()
            response =
                readFromPGA300Memory(
                    Pga300MemoryPage.EEPROM_PAGE,
                    addressToRead,
                    readbackBuf, 1
                )
        }

        if (response) {
            value =
                value or ((if (readbackBuf[0] < 0) readbackBuf[0] + 256 else readbackBuf[0].toInt()) shl 16)
            readbackBuf[0] = 0x0000
            addressToRead = (addressToRead + 1).toByte()
            response =
                readFromPGA300Memory(
                    Pga300MemoryPage.EEPROM_PAGE,
                    addressToRead,
                    readbackBuf, 1
                )
        }

        if (response) {
            value =
                value or ((if (readbackBuf[0] < 0) readbackBuf[0] + 256 else readbackBuf[0].toInt()) shl 24)
            // readValue is written only when all four reads succeeded.
            readValue[0] = value
        }

        return response
    }

    /**
     * backupData needs at least four elements; it receives the raw bytes only when all four reads
     * succeed.
     */
    private suspend fun readFloatFromPga300Eeprom(address: Byte,
                                                  readValue: FloatArray?,
                                                  backupData: ByteArray): Boolean {
        var addressToRead: Byte = address
        val readbackBuf = ByteArray(2)
        val floatData = ByteArray(4)
        var response: Boolean = false

        if (readValue == null) {
            return response
        }

        response = readFromPGA300Memory(
            Pga300MemoryPage.EEPROM_PAGE,
            addressToRead, readbackBuf, 1
        )

        if (response) {
            // Bytes are stored in reverse read order: reads A, B, C, D leave floatData as D, C, B,
            // A before conversion.
            floatData[3] = readbackBuf[0]
            //MSB
            readbackBuf[0] = 0x0000

            addressToRead = (addressToRead + 1).toByte()
            response = readFromPGA300Memory(
                Pga300MemoryPage.EEPROM_PAGE,
                addressToRead, readbackBuf, 1
            )
        }
        if (response) {
            floatData[2] = readbackBuf[0]
            readbackBuf[0] = 0x0000
            addressToRead = (addressToRead + 1).toByte()
            response = readFromPGA300Memory(
                Pga300MemoryPage.EEPROM_PAGE,
                addressToRead, readbackBuf, 1
            )
        }
        if (response) {
            floatData[1] = readbackBuf[0]
            readbackBuf[0] = 0x0000
            addressToRead = (addressToRead + 1).toByte()
            response =
                readFromPGA300Memory(
                    Pga300MemoryPage.EEPROM_PAGE,
                    addressToRead, readbackBuf, 1
                )
        }
        if (response) {
            floatData[0] = readbackBuf[0]
            //LSB
            backupData[0] = floatData[0]
            backupData[1] = floatData[1]
            backupData[2] = floatData[2]
            backupData[3] = floatData[3]

            readValue[0] = byteArrayToFloat(floatData)
        }

        return response
    }
}
