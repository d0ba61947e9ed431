/*
 * Holds the single Int argument given to the current-value input screen and converts it to and
 * from a Bundle under one fixed key.
 */
package com.elvevan.adroit6000.userinput

import android.os.Bundle
import androidx.navigation.NavArgs

data class UserInMinMaxCurrentFragmentArgs(
  val extraZeroCalibration: Int = 0
) : NavArgs {
  fun toBundle(): Bundle {
    val result = Bundle()
    result.putInt("extraZeroCalibration", this.extraZeroCalibration)
    return result
  }

  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): UserInMinMaxCurrentFragmentArgs {
      bundle.setClassLoader(UserInMinMaxCurrentFragmentArgs::class.java.classLoader)
      val __extraZeroCalibration : Int
      // A missing key yields 0, the constructor's default, so navigating without arguments acts
      // like passing 0.
      if (bundle.containsKey("extraZeroCalibration")) {
        __extraZeroCalibration = bundle.getInt("extraZeroCalibration")
      } else {
        __extraZeroCalibration = 0
      }
      return UserInMinMaxCurrentFragmentArgs(__extraZeroCalibration)
    }
  }
}
