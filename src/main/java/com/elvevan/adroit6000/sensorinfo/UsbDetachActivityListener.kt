/*
 * Single callback that an implementer supplies to run its sensor disconnect sequence.
 */
package com.elvevan.adroit6000.sensorinfo

interface UsbDetachActivityListener {

     fun executeSensorDisconnectSequence()

}
