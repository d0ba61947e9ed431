/*
 * Runs a timed GPIO start-up sequence on an FTDI device as a suspend routine paced by coroutine
 * delays. It first makes three bit-mode writes, then pulses the OWI activation line, and finally
 * raises the TX line. The two fields hold the device and the last bus byte written.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import com.elvevan.adroit6000.ftdi.enums.GpioBitPosition
import com.elvevan.adroit6000.ftdi.enums.LogicLevel
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr
import com.ftdi.j2xx.FT_Device
import kotlinx.coroutines.delay

class UnikSensor : IUnikSenosr {

    /**
     * Overwritten before each setBitMode call, so it always holds the most recent pattern written
     * to the bus.
     */
    private var currentGpioBusValue: Byte = 0

    /**
     * When null, every safe setBitMode call yields null, so activation returns null before any
     * pulse is sent.
     */
    private var ftDevice: FT_Device? = null

    // One-wire activation routine: switches the GPIO bus in CBUS bit-bang mode (0x20),
    // then pulses the OWI activation line with timed pauses and finally raises the TX line.
    internal suspend fun activateOwiCommunication(): Boolean? {
        var gpioOperation: Boolean?
        currentGpioBusValue = 0xF9.toByte()
        gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, 0x20.toByte())
        delay(500L)

        // Each later write runs only if the previous one returned true; a false or null result
        // skips the rest and is returned at the check below.
        if (gpioOperation == true) {
            currentGpioBusValue = 0xFA.toByte()
            gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, 0x20.toByte())
            delay(500L)
        }

        if (gpioOperation == true) {
            currentGpioBusValue = 0xF8.toByte()
            gpioOperation = ftDevice?.setBitMode(currentGpioBusValue, 0x20.toByte())
            delay(50L)
        }

        if (gpioOperation != true) {
            return gpioOperation
        }

        delay(50L)
        // Pulse pattern: three high/low pulses 8 ms apart, a 115 ms low gap, then three more
        // pulses; the results of these calls are not checked.
        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(115L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelHigh)
        delay(8L)

        controlGpio(GpioBitPosition.GPIO_OWI_ACT, LogicLevel.LogicLevelLow)
        delay(8L)

        delay(8L)

        delay(8L)

        // Only this call's result is returned, after about a further second of waiting.
        gpioOperation = controlGpio(GpioBitPosition.GPIO_OWI_TX, LogicLevel.LogicLevelHigh)
        delay(8L)

        delay(1000L)
        return gpioOperation
    }
}
