/*
 * Writes a set of PGA300 coefficients to EEPROM as 16-bit values, and opens or closes the first
 * FTDI device through the D2xx manager. openDevice stores the device in ftDevice, and disconnect
 * later passes it to the driver adapter, so openDevice has to run first. ftD2xx must be assigned
 * before openDevice is called.
 */
package com.elvevan.adroit6000.ftdi.sensor.impl

import android.content.Context
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.driver.IDriverAdapter
import com.elvevan.adroit6000.ftdi.sensor.IUnikSenosr
import com.ftdi.j2xx.D2xxManager
import com.ftdi.j2xx.FT_Device

class UnikSensor(
  private val context: Context,
  private val driverAdapter: IDriverAdapter
) :
  IUnikSenosr {
  /**
   * Stays null until openDevice runs, and disconnect does nothing while it is null.
   */
  private var ftDevice: FT_Device? = null
  /**
   * Because this is lateinit, reading it before assignment throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var ftD2xx: D2xxManager


  // Writes each coefficient to its EEPROM address, stopping at the first failed write.
  suspend fun writePGA300Coefficients(pga300CoefficientsData: Pga300Coefficients): Boolean {

    // The coefficients are interleaved in steps of 2 bytes: h0 is at 0, g0 at 2, n0 at 4, and h1
    // at 6. Writes that already succeeded are not rolled back.
    if (!writeShortToPga300Eeprom(0, pga300CoefficientsData.h0)) return false
    if (!writeShortToPga300Eeprom(6, pga300CoefficientsData.h1)) return false
    if (!writeShortToPga300Eeprom(12, pga300CoefficientsData.h2)) return false
    if (!writeShortToPga300Eeprom(54, pga300CoefficientsData.h3)) return false

    if (!writeShortToPga300Eeprom(2, pga300CoefficientsData.g0)) return false
    if (!writeShortToPga300Eeprom(8, pga300CoefficientsData.g1)) return false
    if (!writeShortToPga300Eeprom(14, pga300CoefficientsData.g2)) return false
    if (!writeShortToPga300Eeprom(56, pga300CoefficientsData.g3)) return false

    if (!writeShortToPga300Eeprom(4, pga300CoefficientsData.n0)) return false
    if (!writeShortToPga300Eeprom(10, pga300CoefficientsData.n1)) return false
    if (!writeShortToPga300Eeprom(16, pga300CoefficientsData.n2)) return false
    if (!writeShortToPga300Eeprom(58, pga300CoefficientsData.n3)) return false

    if (!writeShortToPga300Eeprom(60, pga300CoefficientsData.m0)) return false
    if (!writeShortToPga300Eeprom(62, pga300CoefficientsData.m1)) return false
    if (!writeShortToPga300Eeprom(64, pga300CoefficientsData.m2)) return false
    if (!writeShortToPga300Eeprom(66, pga300CoefficientsData.m3)) return false
    // The method returns true only when all seventeen writes succeed.
    return writeShortToPga300Eeprom(72, pga300CoefficientsData.dacMin)
  }

  override fun disconnect() {
    ftDevice?.let { device ->
      if (device.isOpen) {
        driverAdapter.disconnect(
          ftDevice = ftDevice!!
        )
      }
    }
  }

  override fun openDevice() {
    // Index 0 opens the first enumerated device. Calling this again replaces the reference without
    // closing the previous device.
    ftDevice = ftD2xx.openByIndex(
      context,
      0
    )
  }
}
