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
    GPIO_OWI_VDD_TX_ACT_POWER_ENABLE_DIRECTION_OUT((GpioBitPosition.GPIO_OWI_VDD.pos or GpioBitPosition.GPIO_OWI_TX.pos or GpioBitPosition.GPIO_OWI_ACT.pos or GpioBitPosition.GPIO_POWER_ENABLE.pos).inv())
}
