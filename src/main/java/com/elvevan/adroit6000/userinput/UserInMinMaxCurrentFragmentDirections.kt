/*
 * Lists the navigation actions that leave the current-value input screen, each a factory returning
 * ActionOnlyNavDirections for one action id. None of them passes arguments, so every target screen
 * gets an empty argument Bundle.
 */
package com.elvevan.adroit6000.userinput

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

/**
 * The private constructor blocks instances, so callers use only the companion functions.
 */
class UserInMinMaxCurrentFragmentDirections private constructor() {
  companion object {
    fun actionUserInCurrentFragToUserInActualFrag(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInCurrentFrag_to_userInActualFrag)

    fun actionUserInCurrentFragToSensorInfoFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInCurrentFrag_to_sensorInfoFragment)

    fun actionUserInCurrentFragToSensorConnectionFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInCurrentFrag_to_sensorConnectionFragment)

    fun actionUserInCurrentFragToZeroShiftFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInCurrentFrag_to_zeroShiftFragment)

    fun actionUserInCurrentFragToVerifyFragment(): NavDirections =
        ActionOnlyNavDirections(R.id.action_userInCurrentFrag_to_verifyFragment)
  }
}
