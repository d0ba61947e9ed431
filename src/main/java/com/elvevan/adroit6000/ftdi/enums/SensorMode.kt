package com.elvevan.adroit6000.ftdi.enums

/** {@hide private} This enum is used internally.
 * This states is used internally for the states of the driver, it is not
 * exposed publically (hidden)
 *
 */
enum class SensorMode {
    /**
     * the sensor is ready to receive commands, and can be used for data
     */
    SENSOR_MODE_COMMUNICATION,

    /**
     * the sensor is currently being calibrated, and can NOT receive any commands except
     * those used for calibration
     */
    SENSOR_MODE_CALIBRATION
}
