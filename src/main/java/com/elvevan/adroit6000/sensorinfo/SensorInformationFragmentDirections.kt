/*
 * Builds the NavDirections for leaving the sensor information screen. One direction carries an Int
 * under the key "extraZeroCalibration", and the other carries no arguments. The private
 * constructor leaves the companion factories as the only entry point.
 */
package com.elvevan.adroit6000.sensorinfo

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class SensorInformationFragmentDirections private constructor() {
  private data class ActionSensorInfoFragmentToUserInCurrentFrag(
    val extraZeroCalibration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_sensorInfoFragment_to_userInCurrentFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // With the default, an omitted argument arrives as 0.
      result.putInt("extraZeroCalibration", this.extraZeroCalibration)
      return result
    }
  }

  companion object {
    fun actionSensorInfoFragmentToUserInCurrentFrag(extraZeroCalibration: Int = 0): NavDirections =
        ActionSensorInfoFragmentToUserInCurrentFrag(extraZeroCalibration)

    fun actionSensorInfoFragmentToSensorConnectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_sensorInfoFragment_to_sensorConnectionFragment)
  }
}
