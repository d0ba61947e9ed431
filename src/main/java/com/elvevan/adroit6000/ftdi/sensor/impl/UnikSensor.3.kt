/*
 * Reads and writes EEPROM bytes on an attached chip through a serial device, using short command
 * frames that start with 0x55. Both public methods build on the two private helpers. A read drains
 * stale input, sends an address frame and then a 0x55 0x73 request, and polls the queue for the
 * reply. The 16-bit write reads a whole 8-byte EEPROM block into staging bytes, replaces two of
 * them and commits each change by writing 4 to 0x89. All calls share the one device field, and
 * each step runs only if the previous one succeeded.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import com.elvevan.adroit6000.ftdi.enums.Pga300MemoryPage
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr
import com.ftdi.j2xx.FT_Device
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Sensor that talks to a PGA300 over an FTDI device.
 */
class UnikSensor: IUnikSenosr {
    /**
     * Single handle used by every helper; when it is null the ?. calls are skipped, and the null
     * write count makes that step report false.
     */
    private var ftDevice : FT_Device? = null

    /**
     * Returns true only if both command frames were fully written and, when enough bytes arrived
     * in time, exactly len bytes were read into value.
     */
    private suspend fun readFromPGA300Memory(memoryPage: Pga300MemoryPage, address: Byte, value: ByteArray, len: Int): Boolean {
        var b: Boolean
        val cmdBuf = ByteArray(10)
        val txBuf = ByteArray(200)

        delay(100) // Wait for replies to clear

        // Up to 200 pending bytes are discarded first so that an old reply is not read as this
        // one; txBuf is sized for that cap.
        val qCount = ftDevice?.queueStatus
        if (qCount != null && qCount > 0) {
            var rcnt = qCount
            if (rcnt > 200) {
                rcnt = 200
            }
            ftDevice?.read(txBuf, rcnt) // Read if any bytes are available
        } else {
            Timber.i("ELSE--> Read if any bytes are available")
        }
        cmdBuf[0] = 0x55
        // The low bits of the second byte select the command, 2 for this read and 1 in the write
        // helper, combined with the page code.
        cmdBuf[1] = (0x0002 or memoryPage.memPage).toByte()
        cmdBuf[2] = address
        val wCnt: Int? = ftDevice?.write(cmdBuf, 3)
        b = wCnt != null && wCnt == 3
        if (b) {
            cmdBuf[0] = 0x55
            cmdBuf[1] = 0x73
            b = ftDevice?.write(cmdBuf, 2) == 2
        }
        if (b) {
            // Poll up to 1000 times for the reply
            var i = 1
            // Waits about 2 ms between checks, so the poll runs for roughly two seconds at most.
            while (i <= 1000) {
                val rCnt = ftDevice?.queueStatus ?: throw NullPointerException()
                if (rCnt >= len) {
                    b = ftDevice?.read(value, len) == len
                    break
                }
                delay(2)
                ++i
            }
        }
        return b
    }

    private fun writeToPGA300Memory(memoryPage: Pga300MemoryPage, address: Byte, b: Byte): Boolean {
        var retVal = false
        val cmdBuf = ByteArray(20)
        cmdBuf[0] = 0x55
        cmdBuf[1] = (0x0001 or memoryPage.memPage).toByte()
        cmdBuf[2] = address
        cmdBuf[3] = b
        val wCnt = ftDevice?.write(cmdBuf, 4)
        if (wCnt != null && wCnt == 4) {
            retVal = true
        }
        return retVal
    }

    suspend fun writeShortToPga300Eeprom(address: Byte, s: Short): Boolean {
        // Example: address 0x13 gives ba1 2, ba2 0x83 and uwLoc 16, so the block bytes 0x10 to
        // 0x17 are read.
        val ba1 = (address.toInt() shr 3).toByte()  // upper 5 bits
        val ba2 = (0x80 or (address.toInt() and 0x07)).toByte() // lower 3 bits with bit 7 set
        val uwLoc = ba1 * 8
        val eepString = ByteArray(8)
        var eepChar = ByteArray(2)
        var b: Boolean

        // Read the 8 bytes at uwLoc; bytes that fail to read stay 0
        val byAddr = uwLoc.toByte()
        var i = 0
        while (i < 8) {
            b = readFromPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, (byAddr + i).toByte(), eepChar, 1)
            if (b) {
                eepString[i] = eepChar[0]
            }
            ++i
        }

        // Write the block address to 0x88
        b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, -120, ba1) // 0x88
        // Staging bytes 0x80 to 0x87 are filled with the block just read before the new bytes
        // overwrite two of them.
        if (b) {
            // Write the bytes read from EEPROM back to 0x80..0x87
            for (ii in 0..7) {
                if (b) {
                    eepChar[0] = eepString[ii]
                    // ii - 0x80 as a byte equals 0x80 + ii, so ii 0 to 7 maps to 0x80 to 0x87.
                    b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, (ii - 0x80).toByte(), eepChar[0])
                }
            }
        }
        if (b) {
            // Write the low byte of s
            b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, ba2, (s.toInt() and 0xFF).toByte())
        }
        if (b) {
            // Write 4 to 0x89, then wait for the EEPROM write
            b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, -119, 0x04)
            delay(200)
        }
        if (b) {
            // Write the high byte of s
            b = writeToPGA300Memory(
                Pga300MemoryPage.EEPROM_PAGE,
                (0x80 or ((1 + address) and 0x07)).toByte(),
                ((s.toInt() shr 8) and 0xFF).toByte()
            )
        }
        if (b) {
            // Write 4 to 0x89, then wait for the EEPROM write
            b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, -119, 0x04)
            delay(200)
        }
        return b
    }

    /**
     * Reads two bytes from EEPROM as a little-endian short into value[0].
     */
    suspend fun readShortFromPga300Eeprom(address: Byte, value: ShortArray?): Boolean {
        var b: Boolean
        val cmdBuf = ByteArray(2)
        // A null array returns false before the device is touched.
        if (value == null) {
            return false
        }
        b = readFromPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, address, cmdBuf, 1)
        if (b) {
            // Converts the signed byte to the range 0 to 255; for example, -1 becomes 255.
            val low = (if (cmdBuf[0] < 0) cmdBuf[0] + 256 else cmdBuf[0].toInt()).toShort()
            b = readFromPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, (address + 1).toByte(), cmdBuf, 1)
            if (b) {
                val high = if (cmdBuf[0] < 0) cmdBuf[0] + 256 else cmdBuf[0].toInt()
                // A low byte of 0x34 and a high byte of 0x12 combine to 0x1234; a high byte of
                // 0x80 or above makes the short negative.
                val returnValue = (low.toInt() or (high shl 8)).toShort()
                value[0] = returnValue
            }
        }
        return b
    }

}
