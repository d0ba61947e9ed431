package com.elvevan.adroit6000.sensorinfo

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.elvevan.adroit6000.ANDROID_HARDWARE_USB_ACTION_USB_DEVICE_DETACHED

/**
 * Hands the platform's USB detach broadcast to the listener that runs the disconnect steps.
 */
class UsbDetachActivityReceiver(private val listener: UsbDetachActivityListener) : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ANDROID_HARDWARE_USB_ACTION_USB_DEVICE_DETACHED) {
            listener.executeSensorDisconnectSequence()
        }
    }
}
