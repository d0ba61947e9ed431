/*
 * Compile-time constants shared across the package: numeric thresholds and tolerances of mixed
 * Int, Double and Float types, three integer codes, and one intent action string.
 */
package com.elvevan.adroit6000

const val RULE_DP_MAX_HIGH = 700
const val RULE_DP_MAX_LOW = 0.0
const val RULE_PMAX_PMIN = 0.035
const val RULE_CONST_DP_MIN = -1.035
const val RULE_PMAX = 1.01
const val RULE_PMIN = 0.99
const val RULE_OMAX = 1.1
const val RULE_OMIN = 0.9
const val RULE_CONST_4 = 4
const val RULE_CONST_10 = 10
const val MIN_OMAX_TOLERANCE = 0.1
const val MIN_OMIN_TOLERANCE = -0.1
const val DO_MIN_HIGH_EQ = 6F
const val DO_MIN_LOW_EQ = 0F
const val MSSA = 0.1F
const val NORM = 32768
const val FFC = 101
const val FZC = 102
const val FV = 103
/**
 * Same text as the platform's UsbManager.ACTION_USB_DEVICE_DETACHED broadcast action.
 */
const val ANDROID_HARDWARE_USB_ACTION_USB_DEVICE_DETACHED = "android.hardware.usb.action.USB_DEVICE_DETACHED"
