/*
 * Runs two sensor operations in viewModelScope and publishes each Boolean result in its own
 * LiveData for observers.
 */
package com.elvevan.adroit6000.sensorinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elvevan.adroit6000.ftdi.UNIKManager
import com.elvevan.adroit6000.ftdi.enums.SensorMode

import kotlinx.coroutines.launch

class SensorInfoViewModel : ViewModel() {

    val initGpioStatus = MutableLiveData<Boolean>()

    val setCommunicationStatus = MutableLiveData<Boolean>()

    fun initGpio(sensorManager: UNIKManager) {
        viewModelScope.launch {
            // viewModelScope launches on the main dispatcher, so value can be set directly; the
            // job is cancelled when the ViewModel is cleared.
            initGpioStatus.value = sensorManager.sensor.initGPIO()
        }
    }

    fun setCommunicationMode(sensorManager: UNIKManager) {
        viewModelScope.launch {
            // With postValue, if several results arrive before the main thread runs, observers see
            // only the last one.
            setCommunicationStatus.postValue(
                sensorManager.sensor.setSensorMode(
                    SensorMode.SENSOR_MODE_COMMUNICATION
                )
            )
        }
    }
}
