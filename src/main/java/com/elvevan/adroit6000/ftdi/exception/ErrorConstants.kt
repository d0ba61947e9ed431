package com.elvevan.adroit6000.ftdi.exception

/**
 * if a device is NOT connected,
 * but we see a need to use it
 */
const val ERROR_503 = 503
