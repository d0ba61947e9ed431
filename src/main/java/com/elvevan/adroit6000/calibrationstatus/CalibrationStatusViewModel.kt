/*
 * Runs sensor operations for the calibration-status screen in viewModelScope coroutines and posts
 * each result to its own LiveData. Each method takes the UNIKManager to use and works through its
 * sensor, and nothing is kept between calls. Each call starts its own coroutine and nothing here
 * orders them, so a caller that needs the mode set before a read should wait for the matching
 * LiveData.
 */
package com.elvevan.adroit6000.calibrationstatus

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.UNIKManager
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import kotlinx.coroutines.launch

class CalibrationStatusViewModel: ViewModel() {
    val setCommunicationStatus = MutableLiveData<Boolean>()
    val setCalibrationStatus = MutableLiveData<Boolean>()
    val setWriteCoefficientStatus = MutableLiveData<Boolean>()
    val setReadStatus = MutableLiveData<Pair<Boolean,Pga300Coefficients>>()

    fun setSensorMode(sensorManager: UNIKManager, sensorMode: SensorMode) {
        // Setting value directly works because viewModelScope runs on the main thread. If the
        // ViewModel is cleared first, the coroutine is cancelled and no result is posted.
        viewModelScope.launch {
            setCommunicationStatus.value = sensorManager.sensor.setSensorMode(sensorMode)
        }
    }

    /**
     * Same switch as setSensorMode with the calibration mode fixed, but the result goes to
     * setCalibrationStatus so observers can tell it apart.
     */
    fun setSensorModeToCalibration(sensorManager: UNIKManager) {
        viewModelScope.launch {
            setCalibrationStatus.value = sensorManager.sensor.setSensorMode(SensorMode.SENSOR_MODE_CALIBRATION)
        }
    }

    fun readCoefficientData(sensorManager: UNIKManager){
        viewModelScope.launch {
            // The pair holds a success flag and the coefficients read so far.
            setReadStatus.value = sensorManager.sensor.readPGA300Coefficients()
        }
    }

    /**
     * The caller's coefficients are passed straight to the sensor, and only the Boolean result is
     * posted.
     */
    fun writeCoefficientData(sensorManager: UNIKManager, pga300Coefficients: Pga300Coefficients){
        viewModelScope.launch {
            setWriteCoefficientStatus.value = sensorManager.sensor.writePGA300Coefficients(pga300Coefficients)
        }
    }
}
