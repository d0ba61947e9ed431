/*
 * Carries the two shift values and the coefficients that the calibration-status screen receives
 * through navigation. toBundle packs them into a Bundle, and fromBundle rebuilds them from it;
 * both use the same string keys. The coefficients are stored as Parcelable if their class
 * implements it, otherwise as Serializable, and any other type throws
 * UnsupportedOperationException in both directions. fromBundle checks each key in turn and throws
 * IllegalArgumentException on the first one that is missing, or when the coefficients are null.
 */
package com.elvevan.adroit6000.calibrationstatus

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.elvevan.adroit6000.data.Pga300Coefficients
import java.io.Serializable

data class CalibrationStatusFragmentArgs(
    val extraSpanShift: Float,
    val extraZeroOutShift: Float,
    val extraCoefficient: Pga300Coefficients
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putFloat("extraSpanShift", this.extraSpanShift)
        result.putFloat("extraZeroOutShift", this.extraZeroOutShift)
        // The check looks at the class, not the instance, and Parcelable is tested first, so a
        // type that implements both is stored as Parcelable.
        if (Parcelable::class.java.isAssignableFrom(Pga300Coefficients::class.java)) {
            result.putParcelable("extraCoefficient", this.extraCoefficient as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Pga300Coefficients::class.java)) {
            result.putSerializable("extraCoefficient", this.extraCoefficient as Serializable)
        } else {
            throw UnsupportedOperationException(Pga300Coefficients::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CalibrationStatusFragmentArgs {
            // Setting the app's class loader lets the bundle rebuild the app's own coefficients
            // class when it is read.
            bundle.setClassLoader(CalibrationStatusFragmentArgs::class.java.classLoader)
            val spanShiftKey: String = "extraSpanShift"
            // containsKey is checked first because getFloat returns 0.0 for a missing key, and
            // that could not be told apart from a real zero shift.
            if (!bundle.containsKey(spanShiftKey)) {
                throw IllegalArgumentException("Required argument \"extraSpanShift\" is missing and does not have an android:defaultValue")
            } else {
                val spanShift: Float = bundle.getFloat("extraSpanShift")
                val zeroOutShiftKey: String = "extraZeroOutShift"
                if (!bundle.containsKey(zeroOutShiftKey)) {
                    throw IllegalArgumentException("Required argument \"extraZeroOutShift\" is missing and does not have an android:defaultValue")
                } else {
                    val zeroOutShift: Float = bundle.getFloat("extraZeroOutShift")
                    val coefficientKey: String = "extraCoefficient"
                    if (!bundle.containsKey(coefficientKey)) {
                        throw IllegalArgumentException("Required argument \"extraCoefficient\" is missing and does not have an android:defaultValue")
                    } else {
                        var coefficient: Pga300Coefficients?
                        if (!Parcelable::class.java.isAssignableFrom(Pga300Coefficients::class.java) && !Serializable::class.java.isAssignableFrom(Pga300Coefficients::class.java)) {
                            throw UnsupportedOperationException(Pga300Coefficients::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                        } else {
                            // The cast allows null, so a key that is present but holds null
                            // reaches the explicit check below rather than failing here; a stored
                            // object of another type would throw ClassCastException.
                            coefficient = bundle.get("extraCoefficient") as Pga300Coefficients?
                            if (coefficient == null) {
                                throw IllegalArgumentException("Argument \"extraCoefficient\" is marked as non-null but was passed a null value.")
                            } else {
                                return CalibrationStatusFragmentArgs(spanShift, zeroOutShift, coefficient)
                            }
                        }
                    }
                }
            }
        }
    }
}
