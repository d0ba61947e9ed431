package com.elvevan.adroit6000.ftdi.exception

/**
 * {@hide Internal use only}
 *
 * Unchecked Unik exception carrying an error code,
 * this allows us to throw a new exception to the UI caller.
 *
 */
class UnikException
/**
 *
 * @param errorCode see the ErrorConstants class
 * for a list of possible error codes
 */
    (private val errorCode: Int) : RuntimeException() {
}
