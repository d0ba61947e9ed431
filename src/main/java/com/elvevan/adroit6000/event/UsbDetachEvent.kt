/*
 * Declares an empty class with no fields, so instances carry only their type.
 */
package com.elvevan.adroit6000.event

class UsbDetachEvent()  {
}
