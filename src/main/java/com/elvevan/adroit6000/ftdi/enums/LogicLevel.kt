package com.elvevan.adroit6000.ftdi.enums

/**
 * Represent the logic level of a GP bit.
 *
 */
enum class LogicLevel {
    /**
     * set a zero voltage level, "0", low level, etc.
     */
    LogicLevelLow,

    /**
     * set a high voltage level, "1", high level, etc.
     */
    LogicLevelHigh
}
