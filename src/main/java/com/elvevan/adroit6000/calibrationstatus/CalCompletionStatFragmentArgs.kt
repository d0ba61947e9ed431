/*
 * Carries the completion screen's single boolean argument and converts it to and from a Bundle
 * under the key "extraIsCalSuccessful".
 */
package com.elvevan.adroit6000.calibrationstatus

import android.os.Bundle
import androidx.navigation.NavArgs

data class CalCompletionStatFragmentArgs(
    val extraIsCalSuccessful: Boolean = false,
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putBoolean("extraIsCalSuccessful", this.extraIsCalSuccessful)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CalCompletionStatFragmentArgs {
            bundle.classLoader = CalCompletionStatFragmentArgs::class.java.classLoader
            val __extraIsCalSuccessful : Boolean
            // A missing key yields false, the same as the constructor default, so a bundle without
            // the key reads as a failed calibration.
            if (bundle.containsKey("extraIsCalSuccessful")) {
                __extraIsCalSuccessful = bundle.getBoolean("extraIsCalSuccessful")
            } else {
                __extraIsCalSuccessful = false
            }
            return CalCompletionStatFragmentArgs(
                    __extraIsCalSuccessful
            )
        }
    }
}
