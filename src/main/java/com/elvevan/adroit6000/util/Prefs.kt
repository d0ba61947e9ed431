/*
 * Stores app settings and calibration values in one SharedPreferences file behind Kotlin
 * properties. Plain values use typed getters and setters with defaults. The two data objects are
 * stored as JSON text through one Gson instance. Every setter writes with apply(), so later reads
 * see the change at once while the disk write runs in the background.
 */
package com.elvevan.adroit6000.util

import android.content.Context
import android.content.SharedPreferences
import com.elvevan.adroit6000.data.CalibrationData
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.google.gson.Gson
import com.google.gson.GsonBuilder

class Prefs(context: Context) {

    private val PREFS_FILENAME = "com.elvevan.adroit6000.prefs"
    /**
     * Mode 0 is Context.MODE_PRIVATE, so only this app reads the file.
     */
    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)

    private val KEY_IS_TERMS_CONDITION_ACCEPTED = "IS_TERMS_CONDITION_ACCEPTED"
    private val KEY_SELECTED_UNIT = "KEY_SELECTED_UNIT"
    private val KEY_CALIBRATION_DATA = "KEY_CALIBRATION_DATA"

    private val KEY_SELECTED_PRESSURE_UNIT = "KEY_SELECTED_PRESSURE_UNIT"

    private val KEY_COEFFICIENT_DATA = "KEY_COEFFICIENT_DATA"

    private val KEY_PRESSURE_ACTUAL_UNIT = "KEY_PRESSURE_ACTUAL_UNIT"


    private val KEY_MZSA = "KEY_MZSA"
    private val KEY_MSSA = "KEY_MSSA"

    /**
     * Allowing special floating point values lets NaN and infinite floats in the data objects
     * serialize instead of making Gson throw.
     */
    private val gson: Gson = GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create()

    var isTermsAccepted: Boolean
        get() {
            return prefs.getBoolean(KEY_IS_TERMS_CONDITION_ACCEPTED, false)
        }
        set(value) {
            prefs.edit().putBoolean(KEY_IS_TERMS_CONDITION_ACCEPTED, value).apply()
        }

    /**
     * The three unit strings are null until first set, and setting null removes the key.
     */
    var selectedUnit: String?
        get() {
            return prefs.getString(KEY_SELECTED_UNIT, null)
        }
        set(value) {
            prefs.edit().putString(KEY_SELECTED_UNIT, value).apply()
        }

    var selectedActualPressureUnit: String?
        get() {
            return prefs.getString(KEY_PRESSURE_ACTUAL_UNIT, null)
        }
        set(value) {
            prefs.edit().putString(KEY_PRESSURE_ACTUAL_UNIT, value).apply()
        }

    var selectedPressureUnit: String?
        get() {
            return prefs.getString(KEY_SELECTED_PRESSURE_UNIT, null)
        }
        set(value) {
            prefs.edit().putString(KEY_SELECTED_PRESSURE_UNIT, value).apply()
        }

    var calibrationData: CalibrationData?
        get() {
            val json = prefs.getString(KEY_CALIBRATION_DATA, null)
            return if (json != null) {
                gson.fromJson(json, CalibrationData::class.java)
            } else {
                null
            }
        }
        set(value) {
            // Setting null stores the JSON text null, which fromJson later reads back as null.
            val json = gson.toJson(value)
            prefs.edit().putString(KEY_CALIBRATION_DATA, json).apply()
        }

    var pga300Coefficients: Pga300Coefficients?
        get() {
            val json = prefs.getString(KEY_COEFFICIENT_DATA, null)
            if (json != null) {
                return gson.fromJson(json, Pga300Coefficients::class.java)
            } else {
                return null
            }
        }
        set(value) {
            val json = gson.toJson(value)
            prefs.edit().putString(KEY_COEFFICIENT_DATA, json).apply()
        }

    /**
     * Both floats default to 0 when never set, so a stored zero and an unset value read the same.
     */
    var MZSA: Float
        get() {
            return prefs.getFloat(KEY_MZSA, 0f)
        }
        set(value) {
            prefs.edit().putFloat(KEY_MZSA, value).apply()
        }

    var MSSA: Float
        get() {
            return prefs.getFloat(KEY_MSSA, 0f)
        }
        set(value) {
            prefs.edit().putFloat(KEY_MSSA, value).apply()
        }

    /**
     * Removes every key in this file, including the terms flag and both JSON objects.
     */
    fun clearAll() {
        prefs.edit().clear().apply()
    }
}
