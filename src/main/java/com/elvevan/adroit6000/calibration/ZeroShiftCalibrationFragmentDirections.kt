/*
 * Builds the NavDirections for the two actions leaving the zero shift screen. One action goes to
 * the calibration data screen with no arguments, and the other goes to the current-input screen
 * with an Int packed into a Bundle.
 */
package com.elvevan.adroit6000.calibration

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class ZeroShiftCalibrationFragmentDirections private constructor() {
  private data class ActionZeroShiftToUserInCurrentFrag(
    val extraZeroCalibration: Int = 0
  ) : NavDirections {
    override
    fun getActionId(): Int = R.id.action_zero_shift_to_userInCurrentFrag

    override
    fun getArguments(): Bundle {
      val result = Bundle()
      // The receiving screen can only find the value under this key string, so the key and the
      // argument name must change together.
      result.putInt("extraZeroCalibration", this.extraZeroCalibration)
      return result
    }
  }

  companion object {
    fun actionZeroShiftFragToCalibrationDataFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_zeroShiftFrag_to_calibrationDataFragment)

    fun actionZeroShiftToUserInCurrentFrag(extraZeroCalibration: Int = 0): NavDirections =
        ActionZeroShiftToUserInCurrentFrag(extraZeroCalibration)
  }
}
