/*
 * Builds the navigation actions that leave the actual-value input screen, each as a NavDirections
 * a NavController can run. Two actions carry no arguments and use ActionOnlyNavDirections. The
 * action to the current-value screen wraps one Int in a private data class that supplies its own
 * Bundle.
 */
package com.elvevan.adroit6000.userinput

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class UserInMinMaxActualFragmentDirections private constructor() {
  private data class ActionUserInActualFragToUserInCurrentFrag(
    val extraZeroCalibration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_userInActualFrag_to_userInCurrentFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // This key must equal the one UserInMinMaxCurrentFragmentArgs.fromBundle reads, or the
      // target screen falls back to 0.
      result.putInt("extraZeroCalibration", this.extraZeroCalibration)
      return result
    }
  }

  companion object {
    fun actionUserInActualFragToCalibrationDataFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInActualFrag_to_calibrationDataFragment)

    fun actionUserInActualFragToUserInCurrentFrag(extraZeroCalibration: Int = 0): NavDirections =
        ActionUserInActualFragToUserInCurrentFrag(extraZeroCalibration)

    fun actionUserInActualFragToSensorConnectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInActualFrag_to_sensorConnectionFragment)
  }
}
