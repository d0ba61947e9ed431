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
import com.elvevan.adroit6000.ftdi.driver.IDriverAdapter
import com.elvevan.adroit6000.ftdi.enums.GpioBitPosition
import com.elvevan.adroit6000.ftdi.enums.GpioDirection
import com.elvevan.adroit6000.ftdi.enums.LogicLevel
import com.elvevan.adroit6000.ftdi.enums.Pga300MemoryPage
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.ftdi.exception.UnikException
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device
import kotlinx.coroutines.delay
import timber.log.Timber
import kotlin.experimental.and
import kotlin.experimental.inv
import kotlin.experimental.or

class UnikSensor(val context: Context, private val driverAdapter: IDriverAdapter): IUnikSenosr {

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
            throw UnikException(503)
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
    fun setChart(): Boolean? = ftDevice?.setDataCharacteristics(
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
        delay(1000)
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
                val updatedByte = (currentGpioBusValue or gpioPosition.pos).toByte()
                result = ftDevice?.setBitMode(updatedByte, D2xxManager.FT_BITMODE_CBUS_BITBANG)
                if ((result == true)) {
                    currentGpioBusValue = updatedByte
                }
            } else if (LogicLevel.LogicLevelLow == logicValue) {
                val sValue = gpioPosition.pos.inv()
                val updatedByte = (currentGpioBusValue and sValue).toByte()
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
                12.toByte(), 1.toByte()
            )

            delay(50)

        }else if (SensorMode.SENSOR_MODE_CALIBRATION == sensorMode) {
            /*
         * Power cycle VDD for this mode.
         *
         */
            result = writeToPGA300Memory(
                Pga300MemoryPage.CONTROL_AND_STATUS_ZERO_PAGE,
                12.toByte(), 2.toByte()
            )
            if (result!= true) {
                return result
            }

            delay(100)
            result = writeToPGA300Memory(
                Pga300MemoryPage.CONTROL_AND_STATUS_ZERO_PAGE,
                12.toByte(), 0.toByte()
            )
            if (result!= true) {
                return result
            }
            // add a delay to allow the IC to power down.
            delay(50)

            /* turn OFF power to the sensor. */
            result = controlGpio(GpioBitPosition.GPIO_POWER_ENABLE, LogicLevel.LogicLevelLow)

            // Wait for power down.
            delay(500)
            /* turn back on power to the sensor. */
            result = controlGpio(GpioBitPosition.GPIO_POWER_ENABLE, LogicLevel.LogicLevelHigh)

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
                    delay(500)

                }
            }

        }else {
            Timber.i("setSensorMode()--> else.")
        }

        return result
    }

}
