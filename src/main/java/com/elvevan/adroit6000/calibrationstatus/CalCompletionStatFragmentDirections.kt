/*
 * Supplies the one navigation action out of the completion screen, an argument-free direction to
 * the sensor connection fragment used by navigateToHome.
 */
package com.elvevan.adroit6000.calibrationstatus

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class CalCompletionStatFragmentDirections private constructor() {
  companion object {
    fun actionCalibrationCompletionStatusToSensorConnectionFragment(): NavDirections = ActionOnlyNavDirections(R.id.action_calibrationCompletionStatus_to_sensorConnectionFragment)
  }
}
