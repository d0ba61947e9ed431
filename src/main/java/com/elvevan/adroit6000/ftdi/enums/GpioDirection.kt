package com.elvevan.adroit6000.ftdi.enums

import kotlin.experimental.inv
import kotlin.experimental.or

/**
 * {@hide private} This enum is used internally.
 * <p>
 * This enumeration is used to configure the GPIO pins available on the
 * FT232R.  The value is the inverse of the four lower bits (0b11110000).
 *
 */
enum class GpioDirection(var dir: Byte) {
    /**
     * ORing all four pin masks gives 0x0F, and inv() turns it into 0xF0, which is the value the
     * enum comment describes.
     */
    GPIO_OWI_VDD_TX_ACT_POWER_ENABLE_DIRECTION_OUT(((1).toByte() or (2).toByte()/*0b00000010*/ or (4).toByte()/*0b00000100*/ or (8).toByte()/*0b00001000*/).inv())
}
