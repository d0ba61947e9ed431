/*
 * Collects a pressure range and an output range for a calibration, checks them, saves them and
 * moves on to the next screen. onCreate keeps a copy of the stored calibration data and takes over
 * the back button. onViewCreated loads the two unit arrays, sets up both dropdowns and the
 * buttons, and refills the fields from that copy when one exists. Picking an output unit locks or
 * unlocks the output fields, and picking a pressure unit converts the pressures already typed. The
 * Next button checks the input, stores a CalibrationData and shift values in prefs, and navigates
 * by calibration type. While the fragment is started, a USB detach sends the user to the
 * connection screen.
 */
package com.elvevan.adroit6000.userinput

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView.OnItemClickListener
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.DO_MIN_HIGH_EQ
import com.elvevan.adroit6000.DO_MIN_LOW_EQ
import com.elvevan.adroit6000.FFC
import com.elvevan.adroit6000.FZC
import com.elvevan.adroit6000.MSSA
import com.elvevan.adroit6000.RULE_CONST_10
import com.elvevan.adroit6000.RULE_CONST_4
import com.elvevan.adroit6000.RULE_CONST_DP_MIN
import com.elvevan.adroit6000.RULE_DP_MAX_HIGH
import com.elvevan.adroit6000.RULE_DP_MAX_LOW
import com.elvevan.adroit6000.RULE_PMAX_PMIN
import com.elvevan.adroit6000.data.CalibrationData
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.unit.PressureUnits
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.util.showMessage
import com.google.android.material.textfield.TextInputEditText
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserInMinMaxCurrentFragment : Fragment() {
    /**
     * Assigned in onCreate and disabled in onDestroy, so it is lateinit and not nullable.
     */
    private lateinit var  callback :  OnBackPressedCallback
    /**
     * The pressure unit used for every conversion to bar. It stays null until a pressure entry is
     * picked or restored, and validateData blocks saving while it is null.
     */
    private var selectedPressure: PressureUnits?=null
    /**
     * A copy of prefs.calibrationData taken once in onCreate. Data saved later by the Next button
     * only shows up here after the fragment is created again.
     */
    private  var previousCalibrationData :  CalibrationData?=null
    /**
     * The display names from pressureUnitArray. A name's position in this array is the key used to
     * look up PressureUnitToSensorOrderMap.
     */
    private lateinit var pressureUnit : Array<String>
    private lateinit var units  : Array<String>
    /**
     * Only the pressure dropdown listener writes this. setPreviousSetting restores
     * selectedPressure but leaves this field unset.
     */
    private var selectedPressureUnit: String?=null
    /**
     * Compared against the literals "mA" and "V" to decide locking and the voltage-only rules. It
     * stays null until a unit is picked or restored.
     */
    private var selectedUnit :String?= null
    /**
     * extraZeroCalibration is copied into the saved data and also picks the next screen.
     */
    private val args : UserInMinMaxCurrentFragmentArgs by navArgs()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Because the callback is bound to this fragment's lifecycle, a back press only goes to
        // sensor information while the fragment is at least started.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this){
            navigateToSensorInformation()
        }
        initCalibrationData()
    }
    private  fun initCalibrationData(){
        previousCalibrationData = prefs.calibrationData
    }

    private fun navigateToSensorInformation() {
        val action  = UserInMinMaxCurrentFragmentDirections.actionUserInCurrentFragToSensorInfoFragment()
        findNavController().navigate(action)
    }

    private fun setAdapter() {
        val unitAdapter = ArrayAdapter(requireContext(),R.layout.item_unit_popup,units)
        (requireView()
            .findViewById<View>(R.id.filled_exposed_dropdown_unit) as AutoCompleteTextView).setAdapter(unitAdapter)
        (requireView()
            .findViewById<View>(R.id.filled_exposed_dropdown_unit) as AutoCompleteTextView).onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                selectedUnit  = units[position]
                // The first unit entry locks the outputs to fixed values. Any other entry unlocks
                // them and also clears whatever was typed there.
                if (position == 0) disabledOutput() else enableOutput()
                // The labels are set after enableOutput or disabledOutput, so they always match
                // the current state of the fields.
                setOutputUnit(selectedUnit)
                prefs.selectedUnit = selectedUnit
                // Errors from an earlier Next press would otherwise stay on fields whose text has
                // just been replaced.
                clear_validation_o()
            }
    }

    private fun clear_validation_o() {
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).error=null
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).error=null
    }

    private fun setOutputUnit(outputUnit: String?) {
        requireView().findViewById<TextView>(R.id.txtv_min_output).text = outputUnit
        requireView().findViewById<TextView>(R.id.txtv_max_output).text = outputUnit
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.user_in_current_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both arrays must be loaded before the adapters and setPreviousSetting read them, because
        // they are lateinit and reading them earlier throws.
        units  = resources.getStringArray(R.array.outputUnitArray)
        pressureUnit  = resources.getStringArray(R.array.pressureUnitArray)
        setAdapter()
        setPressureAdapter()
        initViews()
        // With no stored calibration, every field keeps whatever the layout starts with.
        if(previousCalibrationData!=null){
            setPreviousSetting()
        }
    }

    /**
     * Refills the form from the stored data and the unit names in prefs, then applies the same
     * unit labels and locking rules that the dropdown listeners use.
     */
    private fun setPreviousSetting() {
        // Only runs after onViewCreated has checked the copy for null.
        requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).setText(previousCalibrationData?.minPressure.toString())
        requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).setText(previousCalibrationData?.maxPressure.toString())
        val pressureUnit = prefs.selectedPressureUnit
        selectedUnit = prefs.selectedUnit
        // The local pressureUnit hides the array field, so this.pressureUnit is needed for the
        // index lookup. This uses the same position key as the pressure dropdown listener.
        selectedPressure = PressureUnits.PressureUnitToSensorOrderMap?.get(this.pressureUnit.indexOf(pressureUnit))
        // Passing false as the filter flag sets the text without opening the suggestion list.
        requireView().findViewById<AutoCompleteTextView>(R.id.filled_exposed_dropdown_pressure_unit).setText(pressureUnit,false)
        requireView().findViewById<AutoCompleteTextView>(R.id.filled_exposed_dropdown_unit).setText(selectedUnit,false)
        setPressureUnit(pressureUnit)
        setOutputUnit(selectedUnit)
        // This must run after the labels. On the unlocked path, enableOutput empties the fields
        // before the stored outputs are written back in.
        setPreviousDataForOutput(selectedUnit)
    }

    private fun setPreviousDataForOutput(unit: String?) {
        // For "mA" the stored outputs are ignored and the fields show the fixed 4 and 20 again.
        if("mA" == unit) disabledOutput() else{
            enableOutput()
            requireView().findViewById<TextInputEditText>(R.id.txti_min_output).setText(previousCalibrationData?.minOutput.toString())
            requireView().findViewById<TextInputEditText>(R.id.txti_max_output).setText(previousCalibrationData?.maxOutput.toString())
        }
    }

    private fun setPressureAdapter() {
        val pressureAdapter = ArrayAdapter(requireContext(),R.layout.item_unit_popup,pressureUnit)
        (requireView()
            .findViewById<View>(R.id.filled_exposed_dropdown_pressure_unit) as AutoCompleteTextView).setAdapter(pressureAdapter)
        (requireView()
            .findViewById<View>(R.id.filled_exposed_dropdown_pressure_unit) as AutoCompleteTextView).onItemClickListener =
            OnItemClickListener { _, _, position, _ ->
                val previousPressureUnit =  selectedPressure
                // The old unit is saved first so the typed values can be converted from it into
                // the new one.
                selectedPressure = PressureUnits.PressureUnitToSensorOrderMap?.get(position)
                selectedPressureUnit = pressureUnit[position]
                setPressureUnit(selectedPressureUnit)
                prefs.selectedPressureUnit = selectedPressureUnit
                // On the first pick the old unit is null, so convertToSelectedUnit leaves the
                // numbers as typed and only the unit changes.
                convertToSelectedUnit(previousPressureUnit, selectedPressure)
                clear_validation_p()
            }
    }

    private fun clear_validation_p() {
        requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).error=null
        requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).error=null
    }

    // Re-expresses the entered pressure limits in the newly selected unit
    private fun convertToSelectedUnit(previousPressureUnit: PressureUnits?, selectedPressure: PressureUnits?) {
        // Reads the fields as they are right now, so text that isn't a number is skipped and not
        // converted.
        val pmin = requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).text.toString()
        val pmax = requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString()
        when{
            // Each single-branch when works like an if, so the minimum and maximum are handled
            // separately. A valid minimum is converted even when the maximum is empty.
            pmin.toDoubleOrNull() != null && previousPressureUnit!=null -> requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure)
                .setText(
                    selectedPressure?.convertFromUnit(pmin.toDouble(), previousPressureUnit).toString()
                )
        }
        when{
            pmax.toDoubleOrNull() != null && previousPressureUnit!=null -> requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure)
                .setText(
                    selectedPressure?.convertFromUnit(pmax.toDouble(), previousPressureUnit).toString()
                )
        }
    }

    private fun setPressureUnit(pressureUnit: String?) {
        requireView().findViewById<TextView>(R.id.txtv_min_pressure).text = pressureUnit
        requireView().findViewById<TextView>(R.id.txtv_max_pressure).text = pressureUnit
    }

    // Current output is fixed to 4..20 and not editable
    private fun disabledOutput() {
        // The values go in before the fields are disabled and never hold anything else while
        // locked, so validation and saving read exactly 4 and 20.
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).setText(4.toString())
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).setText(20.toString())
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).isEnabled = false
        // TYPE_NULL stops the soft keyboard from opening for these fields.
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).inputType = InputType.TYPE_NULL
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).isEnabled = false
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).inputType = InputType.TYPE_NULL
    }

    private fun enableOutput() {
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).isEnabled = true
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).isEnabled = true
        // Switching to an editable unit clears the fields. For example, going from one editable
        // unit to another discards outputs such as 0 and 10.
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).setText("")
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).setText("")
        requireView().findViewById<TextInputEditText>(R.id.txti_min_output).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        requireView().findViewById<TextInputEditText>(R.id.txti_max_output).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means detach events are only
        // delivered while the fragment is started.
        EventBus.getDefault().register(this)
    }
    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent) {
        // MAIN thread mode delivers the event on the UI thread, which navigation needs.
        findNavController().navigate(UserInMinMaxCurrentFragmentDirections.actionUserInCurrentFragToSensorConnectionFragment())
    }

    /**
     * The message does not block anything. The Next handler calls this and then checks and saves
     * the input anyway.
     */
    private fun warning(){
        // Shown when the minimum output is below 0.5, checked only when the field holds a number.
        if(requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toDoubleOrNull() != null && requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toDouble() < 0.5){
            showMessage(getString(R.string.Current_apply_msg))
        }
    }
    private fun initViews() {
        // With no key listener the unit field can't be typed into, so selectedUnit only ever takes
        // values from the array.
        requireView().findViewById<AutoCompleteTextView>(R.id.filled_exposed_dropdown_unit).keyListener = null
        requireView().findViewById<Button>(R.id.current_info).setOnClickListener {
            // The info button hides itself when tapped, and nothing here shows it again.
            requireView().findViewById<Button>(R.id.current_info).visibility = View.GONE
        }
        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            warning()
            // validateData runs first so the numeric parses in the rule checks never see an empty
            // or non-numeric field, or no pressure unit.
            if(validateData() && validateDataAsPerRule()){
                val min_output  = requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString()
                val max_output  = requireView().findViewById<TextInputEditText>(R.id.txti_max_output).text.toString()
                val pmin_input  = requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).text.toString()
                val pmax_input =  requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString()
                // minPressure and maxPressure are stored as typed, in the selected unit. minDP and
                // maxDP are the same values converted to bar using selectedPressure.
                val calibrationData = CalibrationData(
                    minOutput = getValue(min_output),
                    maxOutput = getValue(max_output),
                    minPressure = getValue(pmin_input),
                    maxPressure = getValue(pmax_input),
                    isZeroShiftCalibration = args.extraZeroCalibration,
                    minDP =  PressureUnits.bar.convertFromUnit(pmin_input.toDouble(),selectedPressure),
                    maxDP =  PressureUnits.bar.convertFromUnit(pmax_input.toDouble(),selectedPressure))
                // Everything goes to prefs before navigating, and that saved data is what
                // setPreviousSetting reads on the next visit.
                prefs.calibrationData =  calibrationData
                prefs.MSSA = MSSA
                // This passes the output span to calculateMaximumShift. For the locked 4 and 20 it
                // stores 0.8.
                prefs.MZSA = calculateMaximumShift(min_output.toFloat(),max_output.toFloat())
                // FZC leads to zero shift, FFC to actual input, any other calibration type to
                // verify.
                when (args.extraZeroCalibration == FZC) {
                    true -> navigateToZeroShift()
                    false -> when (args.extraZeroCalibration == FFC) {
                        true -> navigateToUserInActual()
                        false -> navigateToVerify()
                    }
                }
            }
        }
    }
    private fun navigateToVerify() {
        findNavController().navigate(UserInMinMaxCurrentFragmentDirections.actionUserInCurrentFragToVerifyFragment())
    }
    private fun navigateToZeroShift() {
        findNavController().navigate(UserInMinMaxCurrentFragmentDirections.actionUserInCurrentFragToZeroShiftFragment())
    }
    private fun navigateToUserInActual() {
        findNavController().navigate(UserInMinMaxCurrentFragmentDirections.actionUserInCurrentFragToUserInActualFrag())
    }

    private fun getValue(input: String): Double {
        return input.toDouble()
    }

    /**
     * Checks min output, max output, min pressure, max pressure and then the pressure unit. It
     * stops at the first problem, so only one error shows at a time.
     */
    private fun validateData(): Boolean {
        if (requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toDoubleOrNull() == null){
            requireView().findViewById<TextInputEditText>(R.id.txti_min_output).error =  getString(R.string.error_empty_value);return false
        }
        if(requireView().findViewById<TextInputEditText>(R.id.txti_max_output).text.toString().toDoubleOrNull() == null){
            requireView().findViewById<TextInputEditText>(R.id.txti_max_output).error = getString(R.string.error_empty_value);return false
        }
        if(requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).text.toString().toDoubleOrNull() == null){
            requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).error = getString(R.string.error_empty_value);return false
        }
        if(requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString().toDoubleOrNull() == null){
            requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).error = getString(R.string.error_empty_value);return false
        }
        if(selectedPressure == null){
            showMessage(getString(R.string.error_message_empty_pressure_unit));return false
        }
        return true
    }

    /**
     * Branches are tried in order, and the first that matches shows its message and returns false.
     * Output values are read as Float and pressures are compared after conversion to bar. Every
     * parse relies on validateData having passed.
     */
    private fun validateDataAsPerRule(): Boolean {
        when {
            "V" == selectedUnit && requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toFloat() < DO_MIN_LOW_EQ -> {showMessage(getString(R.string.error_msg_domin_low));return false}
            "V" == selectedUnit && requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toFloat() > DO_MIN_HIGH_EQ -> {showMessage(getString(R.string.error_msg_domin_high));return false}
            "V" == selectedUnit && requireView().findViewById<TextInputEditText>(R.id.txti_max_output).text.toString().toFloat() < RULE_CONST_4 -> {showMessage(getString(R.string.error_msg_domax_low));return false}
            "V" == selectedUnit && requireView().findViewById<TextInputEditText>(R.id.txti_max_output).text.toString().toFloat() > RULE_CONST_10 -> {showMessage(getString(R.string.error_msg_domax_high));return false}
            // The span check applies to every output unit, unlike the four checks above it, which
            // only apply when the unit is "V". For locked current the span is 20 - 4 = 16.
            requireView().findViewById<TextInputEditText>(R.id.txti_max_output).text.toString().toFloat() - requireView().findViewById<TextInputEditText>(R.id.txti_min_output).text.toString().toFloat() < RULE_CONST_4 -> {showMessage(getString(R.string.fail_message_domin_domax));return false}
            PressureUnits.bar.convertFromUnit(requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).text.toString().toDouble(),selectedPressure) < RULE_CONST_DP_MIN -> {showMessage(getString(R.string.fail_message_dpmin));return false}
            PressureUnits.bar.convertFromUnit(requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString().toDouble(),selectedPressure) < RULE_DP_MAX_LOW -> {showMessage(getString(R.string.error_msg_dpmax_low));return false}
            PressureUnits.bar.convertFromUnit(requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString().toDouble(),selectedPressure) > RULE_DP_MAX_HIGH -> {showMessage(getString(R.string.error_msg_dpmax_high));return false}
            // The pressure span is measured in bar after both ends are converted, so the limit
            // applies the same way whatever unit was picked.
            PressureUnits.bar.convertFromUnit(requireView().findViewById<TextInputEditText>(R.id.txti_max_pressure).text.toString().toDouble(),selectedPressure) -PressureUnits.bar.convertFromUnit(requireView().findViewById<TextInputEditText>(R.id.txti_min_pressure).text.toString().toDouble(),selectedPressure) < RULE_PMAX_PMIN ->{ showMessage(getString(R.string.failure_message_pmax_pmin));return false}
        }
        return true
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turning the callback off keeps the back override from running after this fragment is
        // destroyed.
        callback.isEnabled= false
    }
    /**
     * Returns 5% of the output span. For example, 0 and 10 gives 10 * 0.05 = 0.5, and a reversed
     * range would give a negative result.
     */
    private fun calculateMaximumShift(minOutput: Float, maxOutput: Float): Float {
        val delta = maxOutput - minOutput
        return delta * 0.05f
    }
}
