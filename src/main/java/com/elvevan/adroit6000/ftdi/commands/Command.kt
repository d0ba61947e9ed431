package com.elvevan.adroit6000.ftdi.commands

/**
 * Command bytes are OR-ed or compared as single bytes.
 */
const val BIT_BANG_MODE_MASK: Byte = 0x20

const val CMD_WRITE: Byte = 0x01
const val CMD_READ_INITIALIZATION: Byte = 0x02
const val CMD_EEPROM_ERASE_AND_PROGRAM: Byte = 0x04

/**
 * Micro PGA Register values
 * */
const val REG_MICRO_INTERFACE_CONTROL: Byte = 0x0C

/**
 * Interface Select Type
 * */
const val INTERFACE_SEL_DI_ACCESS: Byte = 0x01

/**
 * EEPROM Register values
 * */
const val REG_EEPROM_PAGE_ADDRESS: Byte = 0x88.toByte()
/**
 * Values 0x80 and above need toByte() because a Byte literal only reaches 0x7F; 0x89 is stored as
 * -119.
 */
const val REG_EEPROM_CONTROL: Byte = 0x89.toByte()
const val REG_EEPROM_CACHE_BYTE0: Byte = 0x80.toByte()



/**
 * EEPROM page sizes
 * */
const val EEPROM_PAGE_SIZE: Byte  = 8

/**
 * Time to wait for an EEPROM write operation to complete, in ms
 */
const val EEPROM_WRITE_CYCLE_TIME              = 200L

/**
 * Delay after activation, in ms
 */
const val DELAY_AFTER_ACTIVATION               = 1000L

/**
 * Half bit interval in us
 */
const val ACTIVE_PULSE_WIDTH                   = 8L

/**
 * Micro PGA states
 * */
const val MICRO_PGA_RUNNING                    = 0x00.toByte()
/**
 * Value written to the micro interface control register to hold the micro in reset; 0x00 lets it
 * run.
 */
const val MICRO_PGA_RESET                      = 0x02.toByte()

/**
 * Delay after VDD control, in ms
 */
const val DELAY_AFTER_VDD_CONTROL              = 500L

/**
 * Delay after enabling power, in ms
 */
const val DELAY_AFTER_POWER_ENABLE             = 1000L

/**
 * Delay after OWI TX control, in ms
 */
const val DELAY_AFTER_OWI_TX_CONTROL           = 50L

/**
 * Time between pulse bursts, in ms
 */
const val DELAY_BETWEEN_TWO_PULSE_BURSTS       = 115L

/**
 * Positions of each byte within a four-byte value, most significant byte first
 */
const val BYTE_0_INDEX                         = 3
/**
 * For a value 0x11223344, byte 0 (0x44) goes at index 3 and byte 3 (0x11) at index 0.
 */
const val BYTE_1_INDEX                         = 2
const val BYTE_2_INDEX                         = 1
const val BYTE_3_INDEX                         = 0


/**
 *  Interface Addresses
 */

const val H0_Address: Byte			=0x00
/**
 * Each coefficient address is two apart from the next, so each occupies two bytes.
 */
const val G0_Address: Byte			=0x02
const val N0_Address: Byte			=0x04
const val H1_Address: Byte			=0x06
const val G1_Address: Byte			=0x08
const val N1_Address: Byte			=0x0A
const val H2_Address: Byte			=0x0C
const val G2_Address: Byte			=0x0E
const val N2_Address: Byte			=0x10
const val H3_Address: Byte			=0x36
const val G3_Address: Byte			=0x38
const val N3_Address: Byte			=0x3A
const val M0_Address: Byte			=0x3C
const val M1_Address: Byte			=0x3E
const val M2_Address: Byte			=0x40
const val M3_Address: Byte			=0x42
const val DAC_MIN_Address: Byte			=0x48
const val SERIAL_NO_Address: Byte			=0x50
const val SYNC_FIELD: Byte			=0x55
const val DAC_SEN_Address: Byte			=0x54

/**
 * Backup copies start at 0x58 with the same two-byte spacing and order as the primary addresses.
 */
const val Backup_H0_Address: Byte   =0x58
const val Backup_G0_Address: Byte   =0x5A
const val Backup_N0_Address: Byte   =0x5C
const val Backup_H1_Address: Byte   =0x5E
const val Backup_G1_Address: Byte   =0x60
const val Backup_N1_Address: Byte   =0x62
const val Backup_H2_Address: Byte   =0x64
const val Backup_G2_Address: Byte   =0x66
const val Backup_N2_Address: Byte   =0x68
const val Backup_H3_Address: Byte   =0x6A
const val Backup_G3_Address: Byte   =0x6C
const val Backup_N3_Address: Byte   =0x6E
const val Backup_M0_Address: Byte	=0x70
const val Backup_M1_Address: Byte	=0x72
const val Backup_M2_Address: Byte	=0x74
const val Backup_M3_Address: Byte	=0x76
const val Backup_DAC_MIN_Address: Byte       =0x78.toByte()


//Interface Commands
const val CMD_READ_RESPONSE: Byte     = 0x73

/**
 * Polling interval between status reads, in ms.
 */
const val DELAY_GETQSTATUS_POLLING_INTERVAL: Long = 2
