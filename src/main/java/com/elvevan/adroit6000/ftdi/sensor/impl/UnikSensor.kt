/*
 * Controls a USB FTDI device in CBUS bit-bang mode to switch sensor power and the one-wire ACT, TX
 * and VDD lines, and runs the timed steps that put a PGA300 into communication or calibration
 * mode. connect must run first, because ftD2xx is a lateinit property that every device-count
 * query needs. ftDevice is the handle behind every call, and each call returns null when there is
 * no handle. currentGpioBusValue mirrors the last pin byte, and initGPIO seeds it before
 * controlGpio changes single pins in it.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import android.content.Context
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.commands.*
import com.elvevan.adroit6000.ftdi.driver.IDriverAdapter
import com.elvevan.adroit6000.ftdi.enums.GpioBitPosition
import com.elvevan.adroit6000.ftdi.enums.GpioDirection
import com.elvevan.adroit6000.ftdi.enums.LogicLevel
import com.elvevan.adroit6000.ftdi.enums.Pga300MemoryPage
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.ftdi.exception.ERROR_503
import com.elvevan.adroit6000.ftdi.exception.UnikException
import com.elvevan.adroit6000.ftdi.sensor.IUnikSensor
import com.elvevan.adroit6000.util.byteArrayToFloat
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or
import kotlinx.coroutines.delay
import timber.log.Timber

class UnikSensor(val context: Context, private val driverAdapter: IDriverAdapter): IUnikSensor {

    private var ftDevice: FT_Device? = null
    /**
     * Calling getDeviceCount before connect throws UninitializedPropertyAccessException, because
     * nothing else assigns this.
     */
    private lateinit var ftD2xx: D2xxManager
    // USB communication constants.
    private val USB_BAUD_RATE = 1200

    /**
     * This changes only after a write succeeds, so it always matches the last byte the device
     * accepted.
     */
    private var currentGpioBusValue: Byte = 0


    /**
     * Any D2xxException from the adapter reaches callers only as UnikException(503).
     */
    override fun connect() {
        try {
            ftD2xx = driverAdapter.connect(context)
        } catch (e: D2xxManager.D2xxException) {
            /**
            * Create and throw UnikException
 */
            throw UnikException(ERROR_503)
        }
    }

    override fun getDeviceCount(): Int {
        return ftD2xx.createDeviceInfoList(context)
    }

    fun isConnected(): Boolean = ftDevice?.isOpen() ?: false

    fun getDeviceInfo(): String? = ftDevice?.deviceInfo?.serialNumber

    /**
     * Returns null when there is no device handle; otherwise it returns the driver's result for
     * 1200 baud.
     */
    fun setBaudRate(): Boolean? = ftDevice?.setBaudRate(USB_BAUD_RATE)


    /**
     * Sets 8 data bits, 2 stop bits and no parity; returns null when there is no handle.
     */
    fun setDataCharacteristics(): Boolean? = ftDevice?.setDataCharacteristics(
        D2xxManager.FT_DATA_BITS_8, D2xxManager.FT_STOP_BITS_2,
        D2xxManager.FT_PARITY_NONE
    )

    suspend fun initGPIO(): Boolean? {

        currentGpioBusValue = 0x00

        // The direction bits and the power-enable bit are combined, so the sensor is powered from
        // the first write. The mirror is assigned even if the write then fails.
        currentGpioBusValue =
            (GpioDirection.GPIO_OWI_VDD_TX_ACT_POWER_ENABLE_DIRECTION_OUT.dir or GpioBitPosition.GPIO_POWER_ENABLE.pos)
        val bStatus = ftDevice?.setBitMode(currentGpioBusValue, D2xxManager.FT_BITMODE_CBUS_BITBANG)
        // Waits one second whatever bStatus is, so the state can settle before the next call.
        delay(DELAY_AFTER_POWER_ENABLE)
        return bStatus
    }


    /**
     * Allows the calling function to change the given GPIO pin's output state to the logic
     * value specified.
     *
     *
     * The GPIO pin's direction must be already set to output for this function to succeed.
     *
     * @param gpioPosition - GPIO bit position.
     * @param logicValue   - Logical level to write to the given GPIO bit position.
     * @return true if successful.
     */
    private fun controlGpio(gpioPosition: GpioBitPosition, logicValue: LogicLevel): Boolean? {

        // Read-modify-write on the mirror: with a mirror of 0x30 and a pin of 0x01, High writes
        // 0x31 and Low writes 0x30 & ~0x01 = 0x30. A failed write leaves the mirror unchanged.
        var result:Boolean? = false
            if (LogicLevel.LogicLevelHigh == logicValue) {
                val updatedByte = currentGpioBusValue or gpioPosition.pos
                result = ftDevice?.setBitMode(updatedByte, D2xxManager.FT_BITMODE_CBUS_BITBANG)
                if ((result == true)) {
                    currentGpioBusValue = updatedByte
                }
            } else if (LogicLevel.LogicLevelLow == logicValue) {
                val sValue = gpioPosition.pos.inv()
                val updatedByte = currentGpioBusValue and sValue
                result = ftDevice?.setBitMode(updatedByte, D2xxManager.FT_BITMODE_CBUS_BITBANG)
                if ((result == true)) {
                    currentGpioBusValue = updatedByte
                }
            } else {
                // Here no write happens and the result stays false.
                Timber.i("ELSE--> LogicLevel.LogicLevelLow")
            }

        return result
    }

    /**
     * This function instructs the onboard microcontroller to place the PGA300 into
     * the requested sensor mode.
     *
     * @param sensorMode - Sensor mode enumeration entry indicating mode.
     * @return true if successful.
     */
    suspend fun setSensorMode(sensorMode: SensorMode): Boolean? {

        // A mode that matches neither branch returns false. A null result from any step is passed
        // back as null.
        var result:Boolean? = false

        /*
        * Set PGA300 the mode of operation according to the user's selection.
        */
        if (SensorMode.SENSOR_MODE_COMMUNICATION == sensorMode) {

            // If activation fails, the method stops before writing to register 12 of the control
            // page. Otherwise it returns the result of writing 1 there.
            result = activateOwiCommunication()
            if(result != true){
                return result
            }
            // Allow PGA300 device to settle before continuing.
            delay(50)

            result = writeToPGA300Memory(
                Pga300MemoryPage.CONTROL_AND_STATUS_ZERO_PAGE,
                REG_MICRO_INTERFACE_CONTROL, INTERFACE_SEL_DI_ACCESS
            )

            delay(50)

        }else if (SensorMode.SENSOR_MODE_CALIBRATION == sensorMode) {
            /*
         * Power cycle VDD for this mode.
         *
         */
            result = writeToPGA300Memory(
                Pga300MemoryPage.CONTROL_AND_STATUS_ZERO_PAGE,
                REG_MICRO_INTERFACE_CONTROL, MICRO_PGA_RESET
            )
            if (result!= true) {
                return result
            }

            delay(100)
            result = writeToPGA300Memory(
                Pga300MemoryPage.CONTROL_AND_STATUS_ZERO_PAGE,
                REG_MICRO_INTERFACE_CONTROL, MICRO_PGA_RUNNING
            )
            if (result!= true) {
                return result
            }
            // add a delay to allow the IC to power down.
            delay(50)

            /* turn OFF power to the sensor. */
            result = controlGpio(GpioBitPosition.GPIO_POWER_ENABLE, LogicLevel.LogicLevelLow)
            if (result != true) {
                return result
            }

            // Wait for power down.
            delay(500)
            /* turn back on power to the sensor. */
            result = controlGpio(GpioBitPosition.GPIO_POWER_ENABLE, LogicLevel.LogicLevelHigh)
            if (result != true) {
                return result
            }

            // Wait for proper sensor startup.
            delay(500)

        /* Drive the ACT line high. */
            result = controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
            // ACT high, TX low and VDD high are chained. Each step runs only if the one before
            // succeeded, so the result is the first failure or the VDD write result.
            if(result == true) {
                /*
             * Finally configure the TX line to be LOW.
             *
             */
                result = controlGpio(GpioBitPosition.GPIO_OWI_TX, LogicLevel.LogicLevelLow)

                if (result == true) {

                    /*
                // OWI_VDD line to high.
                */
                    result = controlGpio(GpioBitPosition.GPIO_OWI_VDD, LogicLevel.LogicLevelHigh)

                    // The 500 ms startup wait happens only when the TX write succeeded.
                    delay(DELAY_AFTER_VDD_CONTROL)

                }
            }

        }else {
            Timber.i("setSensorMode()--> else.")
        }

        return result
    }

    /*
     * Runs a timed GPIO start-up sequence on an FTDI device as a suspend routine paced by coroutine
     * delays. It first makes three bit-mode writes, then pulses the OWI activation line, and finally
     * raises the TX line. The two fields hold the device and the last bus byte written.
     */
    // One-wire activation routine: switches the GPIO bus in CBUS bit-bang mode (0x20),
    // then pulses the OWI activation line with timed pauses and finally raises the TX line.
    internal suspend fun activateOwiCommunication(): Boolean? {
        var gpioOperation: Boolean?
        currentGpioBusValue = 0xF9.toByte()
        gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, BIT_BANG_MODE_MASK)
        delay(500L)

        // Each later write runs only if the previous one returned true; a false or null result
        // skips the rest and is returned at the check below.
        if (gpioOperation == true) {
            currentGpioBusValue = 0xFA.toByte()
            gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, BIT_BANG_MODE_MASK)
            delay(500L)
        }

        if (gpioOperation == true) {
            currentGpioBusValue = 0xF8.toByte()
            gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, BIT_BANG_MODE_MASK)
            delay(50L)
        }

        if (gpioOperation != true) {
            return gpioOperation
        }

        delay(50L)
        // Pulse pattern: three high/low pulses 8 ms apart, a 115 ms low gap, then three more
        // pulses; the results of these calls are not checked.
        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(DELAY_BETWEEN_TWO_PULSE_BURSTS)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(ACTIVE_PULSE_WIDTH)

        delay(ACTIVE_PULSE_WIDTH)

        delay(ACTIVE_PULSE_WIDTH)

        // Only this call's result is returned, after about a further second of waiting.
        gpioOperation = controlGpio(GpioBitPosition.GPIO_OWI_TX, LogicLevel.LogicLevelHigh)
        delay(ACTIVE_PULSE_WIDTH)

        delay(DELAY_AFTER_ACTIVATION)
        return gpioOperation
    }

    /*
     * Reads and writes EEPROM bytes on an attached chip through a serial device, using short command
     * frames that start with 0x55. Both public methods build on the two private helpers. A read drains
     * stale input, sends an address frame and then a 0x55 0x73 request, and polls the queue for the
     * reply. The 16-bit write reads a whole 8-byte EEPROM block into staging bytes, replaces two of
     * them and commits each change by writing 4 to 0x89. All calls share the one device field, and
     * each step runs only if the previous one succeeded.
     */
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
        cmdBuf[0] = SYNC_FIELD
        // The low bits of the second byte select the command, 2 for this read and 1 in the write
        // helper, combined with the page code.
        cmdBuf[1] = CMD_READ_INITIALIZATION or memoryPage.memPage
        cmdBuf[2] = address
        val wCnt: Int? = ftDevice?.write(cmdBuf, 3)
        b = wCnt != null && wCnt == 3
        if (b) {
            cmdBuf[0] = SYNC_FIELD
            cmdBuf[1] = CMD_READ_RESPONSE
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
                delay(DELAY_GETQSTATUS_POLLING_INTERVAL)
                ++i
            }
        }
        return b
    }

    private fun writeToPGA300Memory(memoryPage: Pga300MemoryPage, address: Byte, b: Byte): Boolean {
        var retVal = false
        val cmdBuf = ByteArray(20)
        cmdBuf[0] = SYNC_FIELD
        cmdBuf[1] = CMD_WRITE or memoryPage.memPage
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
        b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, REG_EEPROM_PAGE_ADDRESS, ba1) // 0x88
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
            b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, REG_EEPROM_CONTROL, CMD_EEPROM_ERASE_AND_PROGRAM)
            delay(EEPROM_WRITE_CYCLE_TIME)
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
            b = writeToPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, REG_EEPROM_CONTROL, CMD_EEPROM_ERASE_AND_PROGRAM)
            delay(EEPROM_WRITE_CYCLE_TIME)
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
            val low = if (cmdBuf[0] < 0) cmdBuf[0] + 256 else cmdBuf[0].toInt()
            b = readFromPGA300Memory(Pga300MemoryPage.EEPROM_PAGE, (address + 1).toByte(), cmdBuf, 1)
            if (b) {
                val high = if (cmdBuf[0] < 0) cmdBuf[0] + 256 else cmdBuf[0].toInt()
                // A low byte of 0x34 and a high byte of 0x12 combine to 0x1234; a high byte of
                // 0x80 or above makes the short negative.
                val returnValue = (low or (high shl 8)).toShort()
                value[0] = returnValue
            }
        }
        return b
    }

    /*
     * Reads four consecutive EEPROM bytes through readFromPGA300Memory and assembles them into either
     * an Int or a Float. Each routine asks for one byte per call and advances the address by one
     * between calls. It stops issuing reads at the first call that returns false, and then leaves its
     * output untouched. Neither routine keeps state between calls; the buffers are local, apart from
     * the caller's backupData.
     */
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

    /*
     * Gathers a sensor's PGA300 calibration set through a chain of EEPROM reads and packs it into one
     * Pga300Coefficients object. Each read helper fills element 0 of a small array and returns a
     * success flag. The method uses that flag to stop early, so the result is either true with the
     * full set or false with the set filled up to the failing field. Reads run in a fixed order:
     * sixteen 16-bit coefficients, then serial number, DAC minimum and last the DAC sensitivity float.
     */
    // Reads the PGA300 coefficients from the EEPROM one by one and stops at the first failed read.
    suspend fun readPGA300Coefficients(): Pair<Boolean, Pga300Coefficients> {
        // All 16-bit reads share this one buffer, and only index 0 is ever read back.
        val sv = ShortArray(2)
        var gotCoeff: Boolean
        // Fields not reached before a failed read keep whatever defaults Pga300Coefficients gives
        // them.
        val coefficients = Pga300Coefficients()

        //H0 - Address: 0x00, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(H0_Address, sv)
        // A false flag returns at once with the fields read so far.
        if (gotCoeff) coefficients.h0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        // Zeroing clears the previous coefficient out of sv before the next read.
        sv[0] = 0

        //H1 - Address: 0x06, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(H1_Address, sv)
        if (gotCoeff) coefficients.h1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //H2 - Address: 0x0c, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(H2_Address, sv)
        if (gotCoeff) coefficients.h2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //H3 - Address: 0x36, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(H3_Address, sv)
        // Reads follow coefficient groups H, G, N, M rather than address order, so this one jumps
        // to 0x36.
        if (gotCoeff) coefficients.h3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G0 - Address: 0x02, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(G0_Address, sv)
        if (gotCoeff) coefficients.g0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G1 - Address: 0x08, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(G1_Address, sv)
        if (gotCoeff) coefficients.g1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G2 - Address: 0x0e, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(G2_Address, sv)
        if (gotCoeff) coefficients.g2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //G3 - Address: 0x38, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(G3_Address, sv)
        if (gotCoeff) coefficients.g3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N0 - Address: 0x04, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(N0_Address, sv)
        if (gotCoeff) coefficients.n0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N1 - Address: 0x0a, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(N1_Address, sv)
        if (gotCoeff) coefficients.n1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N2 - Address: 0x10, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(N2_Address, sv)
        if (gotCoeff) coefficients.n2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //N3 - Address: 0x3A, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(N3_Address, sv)
        if (gotCoeff) coefficients.n3 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M0 - Address: 0x3c, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(M0_Address, sv)
        if (gotCoeff) coefficients.m0 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M1 - Address: 0x3e, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(M1_Address, sv)
        if (gotCoeff) coefficients.m1 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M2 - Address: 0x40, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(M2_Address, sv)
        if (gotCoeff) coefficients.m2 = sv[0]
        else return Pair(gotCoeff, coefficients)
        sv[0] = 0

        //M3 - Address: 0x42, Size: Single read - 16 bits
        gotCoeff = readShortFromPga300Eeprom(M3_Address, sv)
        if (gotCoeff) coefficients.m3 = sv[0]
        else return Pair(gotCoeff, coefficients)


        // The serial number gets its own Int buffer, read from 0x50.
        val isn = IntArray(2)
        isn[0] = 0

        //Serial number - Address: 0x50
        gotCoeff = readIntFromPga300Eeprom(SERIAL_NO_Address, isn)
        if (gotCoeff) coefficients.serialNumber = isn[0]
        else return Pair(gotCoeff, coefficients)
        // sv still holds M3 here, since no reset followed that read; this clears it before the DAC
        // minimum read.
        sv[0] = 0

        //DAC min - Address: 0x48
        gotCoeff = readShortFromPga300Eeprom(DAC_MIN_Address, sv)
        if (gotCoeff) coefficients.dacMin = sv[0]
        else return Pair(gotCoeff, coefficients)

        //DAC sensitivity - Address: 0x54, raw bytes are kept as backup data
        val fv = FloatArray(2)
        // bvs goes in with fv so the float read can also return four bytes, which are copied into
        // backupData indices 0 to 3.
        val bvs = ByteArray(4)
        fv[0] = 0.0f

        gotCoeff = readFloatFromPga300Eeprom(DAC_SEN_Address, fv, bvs)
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

    /*
     * Builds a Pga300Coefficients record by reading seventeen short values from fixed EEPROM addresses
     * through readShortFromPga300Eeprom, one value per field. Each read fills slot 0 of a shared
     * two-element ShortArray. That slot is copied into the matching field only when the read reports
     * success. The sequence stops at the first failure and returns false along with whatever fields
     * were already filled, so callers must check the Boolean before trusting the record.
     */
    // Reads each coefficient from its EEPROM address in turn; the first failed read ends the sequence.
    override suspend fun readBackupPGA300Coefficients():Pair<Boolean, Pga300Coefficients> {
        var retValb = false
        // One buffer is reused for every read, and only index 0 is read back after each call.
        val shortParam = ShortArray(2)
        // Any field not reached before a failure keeps the value this constructor gives it.
        var pga300Coefficients = Pga300Coefficients()

        shortParam[0] = 0x00
        // Fields are filled in the order h0 to h3, g0 to g3, n0 to n3, m0 to m3, then dacMin, so
        // the first twelve reads do not go in ascending address order.
        retValb =  readShortFromPga300Eeprom(Backup_H0_Address, shortParam)
        if (retValb) {
            pga300Coefficients.h0 = shortParam[0]
        } else {
            // Example: if the read for h2 fails, the result is false with h0 and h1 set and every
            // later field as constructed.
            return Pair(retValb, pga300Coefficients)
        }

        // The slot is cleared before each read, so a read that reports success without writing the
        // slot yields 0 rather than the previous coefficient.
        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_H1_Address, shortParam)
        if (retValb) {
            pga300Coefficients.h1 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_H2_Address, shortParam)
        if (retValb) {
            pga300Coefficients.h2 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_H3_Address, shortParam)
        if (retValb) {
            pga300Coefficients.h3 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_G0_Address, shortParam)
        if (retValb) {
            pga300Coefficients.g0 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_G1_Address, shortParam)
        if (retValb) {
            pga300Coefficients.g1 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_G2_Address, shortParam)
        if (retValb) {
            pga300Coefficients.g2 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_G3_Address, shortParam)
        if (retValb) {
            pga300Coefficients.g3 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_N0_Address, shortParam)
        if (retValb) {
            pga300Coefficients.n0 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_N1_Address, shortParam)
        if (retValb) {
            pga300Coefficients.n1 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_N2_Address, shortParam)
        if (retValb) {
            pga300Coefficients.n2 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_N3_Address, shortParam)
        if (retValb) {
            pga300Coefficients.n3 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        // From here on, the m coefficients and dacMin are read from consecutive addresses two
        // apart.
        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_M0_Address, shortParam)
        if (retValb) {
            pga300Coefficients.m0 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_M1_Address, shortParam)
        if (retValb) {
            pga300Coefficients.m1 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_M2_Address, shortParam)
        if (retValb) {
            pga300Coefficients.m2 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_M3_Address, shortParam)
        if (retValb) {
            pga300Coefficients.m3 = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        shortParam[0] = 0x00
        retValb =  readShortFromPga300Eeprom(Backup_DAC_MIN_Address, shortParam)
        if (retValb) {
            pga300Coefficients.dacMin = shortParam[0]
        } else {
            return Pair(retValb, pga300Coefficients)
        }

        // Every failed read has already returned, so reaching this line means all seventeen reads
        // succeeded and the first element is always true.
        return Pair(retValb, pga300Coefficients)
    }

    /*
     * Writes a set of PGA300 coefficients to EEPROM as 16-bit values, and opens or closes the first
     * FTDI device through the D2xx manager. openDevice stores the device in ftDevice, and disconnect
     * later passes it to the driver adapter, so openDevice has to run first. ftD2xx must be assigned
     * before openDevice is called.
     */
    // Writes each coefficient to its EEPROM address, stopping at the first failed write.
    suspend fun writePGA300Coefficients(pga300CoefficientsData: Pga300Coefficients): Boolean {

        // The coefficients are interleaved in steps of 2 bytes: h0 is at 0, g0 at 2, n0 at 4, and h1
        // at 6. Writes that already succeeded are not rolled back.
        if (!writeShortToPga300Eeprom(H0_Address, pga300CoefficientsData.h0)) return false
        if (!writeShortToPga300Eeprom(H1_Address, pga300CoefficientsData.h1)) return false
        if (!writeShortToPga300Eeprom(H2_Address, pga300CoefficientsData.h2)) return false
        if (!writeShortToPga300Eeprom(H3_Address, pga300CoefficientsData.h3)) return false

        if (!writeShortToPga300Eeprom(G0_Address, pga300CoefficientsData.g0)) return false
        if (!writeShortToPga300Eeprom(G1_Address, pga300CoefficientsData.g1)) return false
        if (!writeShortToPga300Eeprom(G2_Address, pga300CoefficientsData.g2)) return false
        if (!writeShortToPga300Eeprom(G3_Address, pga300CoefficientsData.g3)) return false

        if (!writeShortToPga300Eeprom(N0_Address, pga300CoefficientsData.n0)) return false
        if (!writeShortToPga300Eeprom(N1_Address, pga300CoefficientsData.n1)) return false
        if (!writeShortToPga300Eeprom(N2_Address, pga300CoefficientsData.n2)) return false
        if (!writeShortToPga300Eeprom(N3_Address, pga300CoefficientsData.n3)) return false

        if (!writeShortToPga300Eeprom(M0_Address, pga300CoefficientsData.m0)) return false
        if (!writeShortToPga300Eeprom(M1_Address, pga300CoefficientsData.m1)) return false
        if (!writeShortToPga300Eeprom(M2_Address, pga300CoefficientsData.m2)) return false
        if (!writeShortToPga300Eeprom(M3_Address, pga300CoefficientsData.m3)) return false
        // The method returns true only when all seventeen writes succeed.
        return writeShortToPga300Eeprom(DAC_MIN_Address, pga300CoefficientsData.dacMin)
    }

    override fun disconnect() {
        ftDevice?.let { device ->
            if (device.isOpen) {
                driverAdapter.disconnect(
                    ftDevice = ftDevice!!
                )
            }
        }
    }

    override fun openDevice() {
        // Index 0 opens the first enumerated device. Calling this again replaces the reference without
        // closing the previous device.
        ftDevice = ftD2xx.openByIndex(
            context,
            0
        )
    }
}
