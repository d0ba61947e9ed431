package com.elvevan.adroit6000.ftdi.sensor

/**
 * {@hide For internal use only}
 *
 * Interface to identify a Unik object, rather than just the standard one.
 *
 */
interface IUnikSenosr : ISensor
