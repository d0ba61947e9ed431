/*
 * Navigation directions leaving the verify screen: one action carries an extraZeroCalibration
 * integer in its argument bundle, the other carries none. Callers get them through the companion
 * factories, since the outer class cannot be instantiated.
 */
package com.elvevan.adroit6000.verify

import android.os.Bundle

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections

import com.elvevan.adroit6000.R

class VerifyInputsFragmentDirections private constructor() {
  private data class ActionVerifyInputFragmentToUserInCurrentFrag(
    val extraZeroCalibration: Int = 0
  ) : NavDirections {
    override fun getActionId(): Int = R.id.action_verify_input_fragment_to_userInCurrentFrag

    override fun getArguments(): Bundle {
      val result = Bundle()
      // Stored under the property's own name; it is 0 when the caller passes no value.
      result.putInt("extraZeroCalibration", this.extraZeroCalibration)
      return result
    }
  }

  companion object {
    fun actionVerifyInputFragmentToUserInCurrentFrag(extraZeroCalibration: Int = 0): NavDirections
        = ActionVerifyInputFragmentToUserInCurrentFrag(extraZeroCalibration)

    fun actionVerifyInputFragmentToSensorInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_verify_input_fragment_to_sensorInfoFragment)
  }
}
