/*
 * Lists the supported driver kinds; FTDI is its only constant.
 */
package com.elvevan.adroit6000.ftdi.driver

enum class DriverType {
    FTDI
}
