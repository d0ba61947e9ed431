package com.elvevan.adroit6000.ftdi.enums

/**
 * The byte is the page value itself, so reordering these entries does not change what is sent.
 */
enum class Pga300MemoryPage(val memPage: Byte) {
    /**
     * Master Control and Status page
     */
    CONTROL_AND_STATUS_ZERO_PAGE(0),

    /**
     * Sensor Parameter page -- as contained in the EEPROM
     */
    EEPROM_PAGE((0x50).toByte())
}
