/*
 * Gives each of four GPIO signals its own bit in the low nibble, so masks can be ORed.
 */
package com.elvevan.adroit6000.ftdi.enums

enum class GpioBitPosition(val pos: Byte) {
    GPIO_OWI_VDD(((1).toByte()/*0b00000001*/)),
    GPIO_OWI_TX(((1 shl 1).toByte()/*0b00000010*/)),
    GPIO_OWI_ACT(((1 shl 2).toByte()/*0b00000100*/)),
    GPIO_POWER_ENABLE(((1 shl 3).toByte()/*0b00001000*/))
}
