/*
 * Collects a measured output and an applied pressure in a chosen unit, checks them against the
 * stored calibration range, and writes them into prefs.calibrationData before moving to the
 * calibration data screen. onViewCreated loads the unit names, wires the calculate button and
 * fills the unit dropdown. Picking a unit maps the list position to a PressureUnits value and
 * rewrites any typed pressure in that unit. The calculate button runs validateInputs first, so the
 * parsing in getValue only sees numeric text.
 */
package com.elvevan.adroit6000.calibration

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FZC
import com.elvevan.adroit6000.RULE_OMAX
import com.elvevan.adroit6000.RULE_OMIN
import com.elvevan.adroit6000.RULE_PMAX
import com.elvevan.adroit6000.RULE_PMIN
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.ftdi.unit.PressureUnits
import com.elvevan.adroit6000.util.showMessage
import kotlinx.android.synthetic.main.zero_shift_calibration_fragment.*

/**
 * A simple [Fragment] subclass that takes the measured output and applied
 * pressure for the zero shift calibration.
 */
class ZeroShiftCalibrationFragment : Fragment() {
    // Unit the applied-pressure field is currently expressed in; it stays null until the user
    // picks one, and validation fails while it is null.
    private var selectedPressure: PressureUnits? = null
    private var selectedPressureUnit: String? = null
    // Unit labels from R.array.pressureUnitArray; initViews fills it, so it must run before
    // setPressureAdapter reads it.
    private lateinit var pressureUnit: Array<String>
    private lateinit var callback: OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back goes to the current-input screen instead of popping the stack; the callback is
        // tied to this fragment's lifecycle.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateToUserInCurrentFrag()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(
            R.layout.zero_shift_calibration_fragment,
            container,
            false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        setPressureAdapter()
    }

    private fun setPressureAdapter() {
        val unitPopupAdapter =
            ArrayAdapter(
                context!!,
                R.layout.item_unit_popup,
                pressureUnit
            )
        filled_exposed_measp_unit.setAdapter(unitPopupAdapter)

        filled_exposed_measp_unit.setOnItemClickListener { _, _, position, _ ->
            val previousPressure = selectedPressure
            // The dropdown position is also the key into PressureUnitToSensorOrderMap, so the
            // string array order must match that map.
            selectedPressure = PressureUnits.PressureUnitToSensorOrderMap?.get(position)
            selectedPressureUnit = pressureUnit[position]
            setPressureUnit(selectedPressureUnit)
            convertToSelectedUnit(previousPressure, selectedPressure)
        }
    }

    private fun convertToSelectedUnit(
        previousPressure: PressureUnits?,
        selectedPressure: PressureUnits?
    ) {
        val appliedPressure = txti_applied_pressure.text.toString()
        // Conversion is skipped when the field is not numeric or no unit was picked before, so the
        // first pick only relabels the value.
        if (appliedPressure.toDoubleOrNull() != null && previousPressure != null) {
            txti_applied_pressure.setText(
                selectedPressure?.convertFromUnit(
                    appliedPressure.toDouble(),
                    previousPressure
                ).toString()
            )
        }
    }

    private fun setPressureUnit(selectedPressureUnit: String?) {
        txtv_zero_shift_pressure.text = selectedPressureUnit
    }

    private fun initViews() {
        actual_info_zero.setOnClickListener {
            actual_info_zero.visibility = View.GONE
        }
        pressureUnit = resources.getStringArray(R.array.pressureUnitArray)
        btn_calculate_zero_offset.setOnClickListener {
            if (validateInputs()) {
                val calibrationData = prefs.calibrationData
                if (calibrationData != null) {
                    calibrationData.measO = getValue(txti_measured_output_val.text.toString())
                    // Whatever unit was displayed, the pressure is stored after
                    // PressureUnits.bar.convertFromUnit with the selected unit, the same form that
                    // validateInputs checks against the range.
                    calibrationData.measP = PressureUnits.bar.convertFromUnit(getValue(txti_applied_pressure.text.toString()), selectedPressure)
                    prefs.calibrationData =calibrationData
                    navigateToCalibrationDataFragment()
                } else {
                    showMessage(this@ZeroShiftCalibrationFragment.getString(R.string.failure_message_calibration_data_not_null))
                }
            }
        }

    }

    private fun getValue(value: String): Double {
        return value.toDouble()
    }

    private fun navigateToCalibrationDataFragment() {
        val directions =
            ZeroShiftCalibrationFragmentDirections.actionZeroShiftFragToCalibrationDataFragment()
        findNavController().navigate(directions)
    }
    private fun navigateToUserInCurrentFrag() {
        val action =
            ZeroShiftCalibrationFragmentDirections.actionZeroShiftToUserInCurrentFrag(
                FZC
            )
        findNavController().navigate(action)
    }
    // Checks run in order and stop at the first failure, each with its own message: stored data
    // present, both fields numeric, unit chosen, pressure in range, output in range.
    private fun validateInputs(): Boolean {
        val mO = txti_measured_output_val.text.toString()
        val mP = txti_applied_pressure.text.toString()
        val calibrationData = prefs.calibrationData
        if (calibrationData == null) {
            showMessage(this.getString(R.string.failure_message_calibration_data_not_null))
            return false
        }
        if (mO.toDoubleOrNull() == null) {
            showMessage(this.getString(R.string.error_empty_value))
            return false
        }
        if (mP.toDoubleOrNull() == null) {
            showMessage(this.getString(R.string.error_empty_value))
            return false
        }
        if (selectedPressure == null) {
            showMessage(this.getString(R.string.error_message_empty_pressure_unit))
            return false
        }
        // Pressure and output limits are widened by a small tolerance around the stored range
        val minDP = if (calibrationData.minDP < 0) calibrationData.minDP * RULE_PMAX else if (calibrationData.minDP != 0.0) calibrationData.minDP * RULE_PMIN else -0.1
        val maxDP = if (calibrationData.maxDP != 0.0) calibrationData.maxDP * RULE_PMAX else 0.1
        if (minDP > PressureUnits.bar.convertFromUnit(mP.toDouble(), selectedPressure) || PressureUnits.bar.convertFromUnit(mP.toDouble(), selectedPressure) > maxDP) {
            showMessage(this.getString(R.string.error_message_p_meas))
            return false
        }
        // The stored output limits are scaled by RULE_OMIN and RULE_OMAX and compared with the raw
        // measured output, which gets no unit conversion.
        if (calibrationData.minOutput * RULE_OMIN > mO.toDouble() || mO.toDouble() > calibrationData.maxOutput * RULE_OMAX) {
            showMessage(this.getString(R.string.error_message_o_meas))
            return false
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disabling the callback stops it from handling back presses once the fragment is
        // destroyed.
        callback.isEnabled = false
    }
}
