/*
 * Collects a calibration's low and high pressure and low and high output from the user, with the
 * pressure shown in a unit chosen from a dropdown. The saved calibration data is read once in
 * onCreate, and onViewCreated then loads the unit list, wires the views, picks the starting unit
 * and fills the fields with pressures converted from their stored bar copies. Changing the unit
 * converts the pressures already typed from the old unit to the new one. The Next button first
 * checks that all four fields are numbers, then checks them against limits from
 * prefs.calibrationData, and only then saves them with bar copies and moves on. While the screen
 * is started, a USB detach event sends the user to the sensor connection screen.
 */
package com.elvevan.adroit6000.userinput

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FFC
import com.elvevan.adroit6000.RULE_OMAX
import com.elvevan.adroit6000.RULE_OMIN
import com.elvevan.adroit6000.RULE_PMAX
import com.elvevan.adroit6000.RULE_PMIN
import com.elvevan.adroit6000.data.CalibrationData
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.unit.PressureUnits
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.util.showMessage
import com.google.android.material.textfield.TextInputEditText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInMinMaxActualFragment : Fragment() {

    /**
     * Set up in onCreate and turned off in onDestroy; while it is on, back press goes to the
     * current-input screen.
     */
    private lateinit var callback: OnBackPressedCallback
    /**
     * Filled in onViewCreated from a string array; a position in it picks both the dropdown entry
     * and the PressureUnitToSensorOrderMap key.
     */
    private lateinit var pressureUnit: Array<String>
    /**
     * The unit the pressure fields are in now; null when the map is null or has no entry for the
     * looked-up index.
     */
    private var selectedPressureUnit: PressureUnits? = null
    /**
     * A copy of prefs.calibrationData taken in onCreate, used only to fill the fields.
     */
    private var previousCalibrationData: CalibrationData? = null

    /**
     * The output labels show prefs.selectedUnit, which is kept apart from the pressure unit.
     */
    private fun setSelectedUnit() {
        requireView().findViewById<TextView>(R.id.txtv_low_output).text = prefs.selectedUnit
        requireView().findViewById<TextView>(R.id.txtv_high_output).text = prefs.selectedUnit
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Passing this ties the callback to the fragment's lifecycle, so back press works only
        // while the fragment is at least started.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this)
        {
            navigateBackToUserCurrentFrag()
        }

        initCalibrationData()
    }

    private fun initCalibrationData() {
        previousCalibrationData = prefs.calibrationData
    }

    private fun navigateBackToUserCurrentFrag() {
        // FFC is passed as the navigation argument to the current-input screen.
        val action =
            UserInMinMaxActualFragmentDirections.actionUserInActualFragToUserInCurrentFrag(FFC)
        findNavController().navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        return inflater.inflate(R.layout.user_in_actual_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters: the unit array must load before the adapter and the unit lookup, and
        // setSelectedPressureUnit must run before setPreviousValues, which converts through
        // selectedPressureUnit and leaves the pressures empty when it is null.
        pressureUnit = resources.getStringArray(R.array.pressureUnitArray)
        initViews()
        setAdapter()
        setSelectedUnit()
        setSelectedPressureUnit()
        setPreviousValues()
    }

    private fun setSelectedPressureUnit() {
        val pressure = prefs.selectedPressureUnit
        // indexOf gives -1 when the stored unit string is not in the array, so the map is asked
        // for key -1.
        val selectedUnit = PressureUnits.PressureUnitToSensorOrderMap?.get(
            pressureUnit.indexOf(
                pressure
            )
        )
        selectedPressureUnit = selectedUnit

        // Passing false stops the dropdown from filtering or popping up while it is filled in by
        // code.
        requireView().findViewById<AutoCompleteTextView>(R.id.txil_pressure_unit_actual)
            .setText(pressure, false)
        // The screen always starts in the global pressure unit and overwrites any actual unit
        // chosen before; setPreviousValues then reads this back for the labels.
        prefs.selectedActualPressureUnit = pressure

    }

    private fun setAdapter() {
        val adapter = ArrayAdapter<String>(
            requireContext(),
            R.layout.item_unit_popup,
            pressureUnit
        )
        (requireView().findViewById<AutoCompleteTextView>(R.id.txil_pressure_unit_actual))
            .setAdapter(adapter)

            requireView().findViewById<AutoCompleteTextView>(R.id.txil_pressure_unit_actual)
            .setOnItemClickListener { _, _, position, _ ->

                val prevUnit = selectedPressureUnit
                // The old unit is saved before selectedPressureUnit is changed, so
                // convertToSelectedUnit converts from the old unit to the new one.
                val unitSet = pressureUnit[position]
                selectedPressureUnit = PressureUnits.PressureUnitToSensorOrderMap?.get(position)

                requireView().findViewById<TextView>(R.id.txtv_low_pressure).text = unitSet
                requireView().findViewById<TextView>(R.id.txtv_high_pressure).text = unitSet

                prefs.selectedActualPressureUnit = unitSet
                convertToSelectedUnit(prevUnit, selectedPressureUnit)
                // Errors are cleared because the values under them have just changed.
                clear_validation_p()
            }
    }


    private fun clear_validation_p()
    {
        requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).error = null
        requireView().findViewById<TextInputEditText>(R.id.txti_low_output).error = null
        requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).error = null
        requireView().findViewById<TextInputEditText>(R.id.txti_high_output).error = null
    }

    private fun convertToSelectedUnit(
        previousPressureUnit: PressureUnits?,
        selectedPressure: PressureUnits?
    ) {
        val pressure = "${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}"
        val prange = "${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}"

        if (pressure.toDoubleOrNull() != null) {
            requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure)
                .setText("${selectedPressure?.convertFromUnit(pressure.toDouble(), previousPressureUnit)}")
        }
        if (prange.toDoubleOrNull() != null) {
            requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure)
                .setText("${selectedPressure?.convertFromUnit(prange.toDouble(), previousPressureUnit)}")
        }


    }

    private fun setPreviousValues() {
        // When previousCalibrationData is null, each field stays empty. The pressures are shown
        // from their bar copies in this screen's unit, whatever unit they were entered in.
        requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).setText("${previousCalibrationData?.let { selectedPressureUnit?.convertFromUnit(it.minP, PressureUnits.bar) } ?: ""}")
        requireView().findViewById<TextInputEditText>(R.id.txti_low_output).setText("${previousCalibrationData?.lowOutput ?: ""}")
        requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).setText("${previousCalibrationData?.let { selectedPressureUnit?.convertFromUnit(it.maxP, PressureUnits.bar) } ?: ""}")
        requireView().findViewById<TextInputEditText>(R.id.txti_high_output).setText("${previousCalibrationData?.highOutput ?: ""}")
        // The pressure labels change only when an actual unit has been stored.
        prefs.selectedActualPressureUnit?.let {
            requireView().findViewById<TextView>(R.id.txtv_low_pressure).text = it
            requireView().findViewById<TextView>(R.id.txtv_high_pressure).text = it
        }
    }

    override fun onStart() {
        super.onStart()
        // The fragment is subscribed only between onStart and onStop, so it does not get detach
        // events posted while it is stopped.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN mode runs the handler on the main thread, which navigation needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent) {
        val action =
            UserInMinMaxActualFragmentDirections.actionUserInActualFragToSensorConnectionFragment()
        findNavController().navigate(action)
    }

    // Shows a hint when the entered low output is below 0.5
    private fun warning()
    {
            // Only a number is compared; other text is left to validateData.
            if ("${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}".toDoubleOrNull() != null)
            {
                // The message is only a hint and does not stop saving; it appears before
                // validation, even when other fields fail.
                if ("${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}".toDouble() < 0.5)
                {
                    this.showMessage(getString(R.string.Pressure_Apply_msg))
                }
            }
    }

    private fun initViews() {
        requireView().findViewById<Button>(R.id.actual_info).setOnClickListener {
            // The info button hides itself when clicked.
            requireView().findViewById<Button>(R.id.actual_info).visibility= View.GONE
        }

        requireView().findViewById<Button>(R.id.btn_actual_next).setOnClickListener {

            warning()
            if (validateData() && validateDataByRule()) {

                prefs.calibrationData?.let {

                    it.lowOutput = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}")
                    it.highOutput = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_high_output).text}")
                    // lowPressure and highPressure keep the numbers as typed in the selected unit,
                    // while minP and maxP below keep bar copies, which setPreviousValues reads
                    // back.
                    it.lowPressure = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}")
                    it.highPressure = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}")

                    val minP = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}")
                    val maxP = getValue("${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}")
                    // bar.convertFromUnit(value, selectedPressureUnit) converts from the chosen
                    // unit into bar.
                    it.minP = PressureUnits.bar.convertFromUnit(minP, selectedPressureUnit)
                    it.maxP = PressureUnits.bar.convertFromUnit(maxP, selectedPressureUnit)
                    // The changed object is assigned back to prefs.calibrationData before
                    // navigating.
                    prefs.calibrationData = it
                    navigateToCalibrationData()
                } ?: kotlin.run {
                    this.showMessage(getString(R.string.failure_message_calibration_data_not_null))
                }
            }
        }
    }

    private fun navigateToCalibrationData() {
        val action = UserInMinMaxActualFragmentDirections.actionUserInActualFragToCalibrationDataFragment()
            findNavController().navigate(action)
    }

    private fun getValue(value: String): Double {
        return value.toDouble()
    }

    private fun validateData(): Boolean {
        // Fields are checked in a fixed order, and only the first one that is empty or not a
        // number gets an error.
        if ("${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}".toDoubleOrNull() == null) {
            // For example, with low output empty and high pressure set to abc, only low output
            // gets an error; high pressure is flagged on a later press once low output is fixed.
            requireView().findViewById<TextInputEditText>(R.id.txti_low_output).error =
                getString(R.string.error_empty_value)
            return false
        } else if ("${requireView().findViewById<TextInputEditText>(R.id.txti_high_output).text}".toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.txti_high_output).error =
                getString(R.string.error_empty_value)
            return false
        } else if ("${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}".toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).error =
                getString(R.string.error_empty_value)
            return false
        } else if ("${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}".toDoubleOrNull() == null) {
            requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).error =
                getString(R.string.error_empty_value)
            return false
        }
        return true
    }

    /**
     * The rules are checked in order, and only the first that fails shows its message. Pressure
     * limits come from minDP and maxDP in bar, and output limits from minOutput and maxOutput
     * scaled by RULE_OMIN and RULE_OMAX.
     */
    private fun validateDataByRule(): Boolean {
        val calibrationData = prefs.calibrationData
        calibrationData ?: kotlin.run {
            this.showMessage(getString(R.string.failure_message_calibration_data_not_null))
            return false
        }

        // A negative minDP is scaled by RULE_PMAX and a positive one by RULE_PMIN; with minDP 0
        // the floor is -0.1, so a low pressure of -0.2 bar fails.
        val dpMinValidation = if(calibrationData.minDP < 0.0) {
            calibrationData.minDP.times(RULE_PMAX)
        } else if(calibrationData.minDP != 0.0) {
            calibrationData.minDP.times(RULE_PMIN)
        } else {
            -0.1
        }

        // With maxDP 0 the ceiling is 0.1, so a high pressure of 0.2 bar fails.
        val dpMaxValidation =  if(calibrationData.maxDP != 0.0) {
            calibrationData.maxDP.times(RULE_PMAX)
        } else {
            0.1
        }

        // The low pressure is converted to bar before it is compared, because the DP limits are in
        // bar.
        if(dpMinValidation > PressureUnits.bar.convertFromUnit("${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}"
                .toDouble(),selectedPressureUnit)) {
            this.showMessage(getString(R.string.failure_message_min_dp))

            return false
        }else if(dpMaxValidation < PressureUnits.bar.convertFromUnit("${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}"
                .toDouble(),selectedPressureUnit)) {
            this.showMessage(getString(R.string.failure_message_pmax_dpmax))

            return false
        }else if ("${requireView().findViewById<TextInputEditText>(R.id.txti_high_pressure).text}".toDouble() <
            "${requireView().findViewById<TextInputEditText>(R.id.txti_low_pressure).text}".toDouble()
        ) {
            this.showMessage(getString(R.string.failure_message_pmin))

            return false
        }else if(calibrationData.minOutput.times(RULE_OMIN) > "${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}".toDouble()) {
            this.showMessage(getString(R.string.failure_message_domin_omin))

            return false
        }else if(calibrationData.maxOutput.times(RULE_OMAX) < "${requireView().findViewById<TextInputEditText>(R.id.txti_high_output).text}".toDouble())
        {
            this.showMessage(getString(R.string.failure_message_omax_domax))

            return false
        }else if ("${requireView().findViewById<TextInputEditText>(R.id.txti_high_output).text}".toDouble() <
            "${requireView().findViewById<TextInputEditText>(R.id.txti_low_output).text}".toDouble()) {
            this.showMessage(getString(R.string.failure_message_omin))
            return false
        }

        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turning the callback off means back presses are no longer sent to this fragment's
        // navigation once it is destroyed.
        callback.isEnabled = false
    }
}
