/*
 * Builds the NavDirections for actions leaving the calibration screens. Each companion factory
 * pairs an R.id action with a Bundle of named arguments, and the destination must read them back
 * under the same key strings. The concrete classes are private, so callers see only NavDirections.
 * Routes without arguments use ActionOnlyNavDirections.
 */
package com.elvevan.adroit6000.calibration

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.data.Pga300Coefficients
import java.io.Serializable

/**
 * The private constructor blocks instances, so only the companion factories are used.
 */
class CalibrationDataFragmentDirections private constructor() {
    /**
     * As a data class, two directions built from equal values compare equal.
     */
    private data class ActionCalibrationDataFragmentToCalibrationStatusFragment(
        val extraSpanShift: Float,
        val extraZeroOutShift: Float,
        val extraCoefficient: Pga300Coefficients
    ) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_calibrationDataFragment_to_calibrationStatusFragment

        /**
         * Each call builds a fresh Bundle holding the two float shifts and the coefficients.
         */
        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putFloat("extraSpanShift", this.extraSpanShift)
            result.putFloat("extraZeroOutShift", this.extraZeroOutShift)
            // The branch depends on Pga300Coefficients' type. Parcelable is checked first, so a
            // type implementing both is stored as a parcelable.
            if (Parcelable::class.java.isAssignableFrom(Pga300Coefficients::class.java)) {
                result.putParcelable("extraCoefficient", this.extraCoefficient as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Pga300Coefficients::class.java)) {
                result.putSerializable("extraCoefficient", this.extraCoefficient as Serializable)
            } else {
                // If neither interface is implemented, getArguments throws instead of returning a
                // partial bundle.
                throw UnsupportedOperationException(Pga300Coefficients::class.java.name +
                        " must implement Parcelable or Serializable or must be an Enum.")
            }
            return result
        }
    }

    /**
     * Omitting the argument sends extraZeroCalibration as 0.
     */
    private data class ActionUserInActualFragToSensorInformationFragment(val extraZeroCalibration: Int
    = 0) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_userInActualFrag_to_sensorInformationFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putInt("extraZeroCalibration", this.extraZeroCalibration)
            return result
        }
    }

    /**
     * Omitting the argument sends extraIsCalSuccessful as false.
     */
    private data class ActionCalibrationStatusFragmentToCalibrationCompletionStatus(val extraIsCalSuccessful: Boolean
    = false) : NavDirections {
        override fun getActionId(): Int =
            R.id.action_calibrationStatusFragment_to_calibrationCompletionStatus

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putBoolean("extraIsCalSuccessful", this.extraIsCalSuccessful)
            return result
        }
    }

    companion object {
        fun actionCalibrationDataFragmentToCalibrationStatusFragment(
            extraSpanShift: Float,
            extraZeroOutShift: Float,
            extraCoefficient: Pga300Coefficients
        ): NavDirections =
                ActionCalibrationDataFragmentToCalibrationStatusFragment(
                extraSpanShift, extraZeroOutShift, extraCoefficient
        )

        /**
         * ActionOnlyNavDirections carries just the action id with empty arguments.
         */
        fun actionCalibrationDataFragmentToUserInActualFrag(): NavDirections =
                ActionOnlyNavDirections(R.id.action_calibrationDataFragment_to_userInActualFrag)

        fun actionCalibrationDataFragmentToZeroShiftFrag(): NavDirections =
                ActionOnlyNavDirections(R.id.action_calibrationDataFragment_to_zeroShiftFrag)

        fun actionCalibrationDataFragmentToSensorConnectionFragment(): NavDirections =
                ActionOnlyNavDirections(R.id.action_calibrationDataFragment_to_sensorConnectionFragment)

        fun actionUserInActualFragToSensorInformationFragment(extraZeroCalibration: Int = 0): NavDirections =
                ActionUserInActualFragToSensorInformationFragment(extraZeroCalibration)

        fun actionCalibrationStatusFragmentToCalibrationCompletionStatus(
            extraIsCalSuccessful: Boolean = false
        ): NavDirections =
                ActionCalibrationStatusFragmentToCalibrationCompletionStatus(extraIsCalSuccessful)
    }
}
