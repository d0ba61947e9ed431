/*
 * Runs sensor commands through a UNIKManager's sensor inside viewModelScope coroutines and
 * publishes each outcome to a LiveData field. Callers do not get results back from these methods;
 * they observe the matching field instead. Factory reset chains two calls: it reads the backup
 * coefficients, then writes them back.
 */
package com.elvevan.adroit6000.sensorinfo

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.UNIKManager
import com.elvevan.adroit6000.ftdi.enums.SensorMode

import kotlinx.coroutines.launch

class SensorOperationsViewModel : ViewModel() {

    val readCoefficientsData = MutableLiveData<Pair<Boolean, Pga300Coefficients>>()
    val resetFactoryStatus = MutableLiveData<Boolean>()
    val setCommStatus = MutableLiveData<Boolean>()
    /**
     * Pairs the success flag with the caller's type value, so observers can tell which request a
     * result answers.
     */
    val setCommunicationStatus = MutableLiveData<Pair<Boolean, Int>>()

    fun setSensorMode(sensorManager: UNIKManager, sensorMode: SensorMode, type: Int) {
        viewModelScope.launch {
            // The == true comparison reports any result other than true, including null, as false.
            setCommunicationStatus.value =
                Pair(sensorManager.sensor.setSensorMode(sensorMode) == true, type)
        }
    }

    fun setCommunicationMode(sensorManager: UNIKManager) {
        viewModelScope.launch {
            // Unlike the other methods, this uses postValue, which delivers the value to observers
            // later on the main thread.
            setCommStatus.postValue(
                sensorManager.sensor.setSensorMode(SensorMode.SENSOR_MODE_COMMUNICATION)
            )
        }
    }

    fun readCoefficientData(sensorManager: UNIKManager) {
        viewModelScope.launch {
            readCoefficientsData.value =
                sensorManager.sensor.readPGA300Coefficients()
        }
    }

    fun factoryReset(sensorManager: UNIKManager) {
        viewModelScope.launch {
            // Restore the sensor by writing back its backup coefficients
            val pairWriteCoefficientData =
                sensorManager.sensor.readBackupPGA300Coefficients()

            // The backup is written only when the read reports true; a failed read posts false.
            if (pairWriteCoefficientData.first) {
                val coefficientData = pairWriteCoefficientData.second
                resetFactoryStatus.value = sensorManager.sensor.writePGA300Coefficients(coefficientData)
            } else resetFactoryStatus.value = false
        }
    }
}
