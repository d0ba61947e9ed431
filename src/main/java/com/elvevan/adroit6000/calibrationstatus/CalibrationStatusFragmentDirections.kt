/*
 * Builds the navigation actions that leave the calibration-status screen, each tied to an action
 * id in R. Three of them carry no arguments and use ActionOnlyNavDirections. The action to the
 * completion screen carries a success flag in its argument bundle. The private constructor means
 * the class is used only through its companion functions.
 */
package com.elvevan.adroit6000.calibrationstatus

import android.os.Bundle
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R

class CalibrationStatusFragmentDirections private constructor() {
    /**
     * As a data class, two directions with the same flag compare equal. The flag defaults to
     * false, so callers that omit it pass an unsuccessful result.
     */
    private data class ActionCalibrationStatusFragmentToCalibrationCompletionStatus(
        val extraIsCalSuccessful: Boolean = false
    ) :
        NavDirections {
        override fun getActionId(): Int =
            R.id.action_calibrationStatusFragment_to_calibrationCompletionStatus

        /**
         * Each call builds a new Bundle that holds only the flag.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("extraIsCalSuccessful", this.extraIsCalSuccessful)
            return result
        }
    }

    companion object {
        fun actionCalibrationStatusFragmentToCalibrationDataFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_calibrationStatusFragment_to_calibrationDataFragment)
        }

        fun actionCalibrationStatusFragmentToCalibrationCompletionStatus(extraIsCalSuccessful: Boolean = false): NavDirections {
            return ActionCalibrationStatusFragmentToCalibrationCompletionStatus(extraIsCalSuccessful)
        }

        fun actionCalibrationStatusFragmentToSensorConnectionFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_calibrationStatusFragment_to_sensorConnectionFragment)
        }

        fun actionCalibrationStatusFragmentToSensorInfoFragment(): NavDirections {
            return ActionOnlyNavDirections(R.id.action_calibrationStatusFragment_to_sensorInfoFragment)
        }
    }
}
