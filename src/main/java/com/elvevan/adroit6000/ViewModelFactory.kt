/*
 * Resolves the five listed view model classes for ViewModelProvider and rejects any other class
 * with IllegalArgumentException.
 */
package com.elvevan.adroit6000

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.elvevan.adroit6000.calibration.CalibrationDataViewModel
import com.elvevan.adroit6000.calibrationstatus.CalibrationStatusViewModel
import com.elvevan.adroit6000.sensorinfo.SensorInfoViewModel
import com.elvevan.adroit6000.sensorinfo.SensorOperationsViewModel
import com.elvevan.adroit6000.verify.VerifyInputViewModel

class ViewModelFactory : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Rejects unknown classes; the returned instance comes from the base factory
        when {
            // Branches are checked top to bottom and the first class that isAssignableFrom matches
            // wins.
            modelClass.isAssignableFrom(CalibrationDataViewModel::class.java) -> CalibrationDataViewModel()
            modelClass.isAssignableFrom(SensorInfoViewModel::class.java) -> SensorInfoViewModel()
            modelClass.isAssignableFrom(SensorOperationsViewModel::class.java) -> SensorOperationsViewModel()
            modelClass.isAssignableFrom(CalibrationStatusViewModel::class.java) -> CalibrationStatusViewModel()
            modelClass.isAssignableFrom(VerifyInputViewModel::class.java) -> VerifyInputViewModel()
            else -> throw IllegalArgumentException("Unknown ViewModel class: " + modelClass.name)
        }
        // NewInstanceFactory builds the result by reflectively calling the class's public
        // no-argument constructor, so each listed view model needs one. The instances built in the
        // when branches are discarded.
        return super.create(modelClass)
    }
}
