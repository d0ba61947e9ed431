/*
 * Builds the NavDirections for the two actions that leave the connection screen. The sensor info
 * action carries only an action id. The verify action carries one Int argument packed into a
 * Bundle. The private constructor means callers use only the companion functions.
 */
package com.elvevan.adroit6000.sensorinfo

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class SensorConnectionFragmentDirections private constructor() {
    private data class ActionSensorConnectionFragmentToSensorInfoFragmentVerify(
        val extraZeroCalibration: Int = 0
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_sensorConnectionFragment_to_sensorInfoFragment_verify

        /**
         * A new Bundle is built on each call. The key string must match the one the verify
         * destination reads.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("extraZeroCalibration", this.extraZeroCalibration)
            return result
        }
    }

    companion object {
        fun actionSensorConnectionFragmentToSensorInfoFragment(): NavDirections =
            ActionOnlyNavDirections(R.id.action_sensorConnectionFragment_to_sensorInfoFragment)

        /**
         * Calling this with no argument sends 0 as extraZeroCalibration.
         */
        fun actionSensorConnectionFragmentToSensorInfoFragmentVerify(
            extraZeroCalibration: Int = 0
        ): NavDirections =
            ActionSensorConnectionFragmentToSensorInfoFragmentVerify(extraZeroCalibration)
    }
}
