/*
 * Shows the stored calibration inputs, derives a span shift and a zero-offset shift from them and
 * the sensor's stored PGA300 coefficients, and drives writing the new coefficients to the sensor.
 * onViewCreated loads the inputs from prefs, fills one of two layouts and runs
 * calculateParameters. calculateParameters either accepts its result into newArgsCoefficients or
 * holds it in pairOfSpanAndZOS and newCoefficients behind an unusual-input dialog. Confirming with
 * Yes asks the view model to put the sensor into communication mode. The view model's status
 * LiveData then chain communication, write and read-back, and each observer starts the next step.
 * The isUnusualDialogShown flag tells the two dialogs apart, because both answer through the same
 * onPositiveClick and onNegativeClick.
 */
package com.elvevan.adroit6000.calibration

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FFC
import com.elvevan.adroit6000.FZC
import com.elvevan.adroit6000.NORM
import com.elvevan.adroit6000.calibrationstatus.CalibrationStatusFragmentArgs
import com.elvevan.adroit6000.calibrationstatus.CalibrationStatusFragmentDirections
import com.elvevan.adroit6000.data.CalibrationData
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.dialog.AlertDialogFragment
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity
import com.elvevan.adroit6000.util.getViewModelFactory
import com.elvevan.adroit6000.util.showMessage

import java.math.BigDecimal

import kotlin.math.abs

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import timber.log.Timber

/**
 * Implements the dialog listener so that both the confirmation dialog and the unusual-input dialog
 * call back into this fragment.
 */
class CalibrationDataFragment : Fragment(),
    AlertDialogFragment.OnFragmentInteractionListener {

    private val args: CalibrationStatusFragmentArgs by navArgs()
    /**
     * Built through the shared factory helper. It performs the shift and coefficient calculations
     * and all sensor calls, and reports sensor results through the LiveData observed in
     * initObservers.
     */
    private val viewModel: CalibrationDataViewModel by viewModels { getViewModelFactory() }

    /**
     * Set in onViewCreated by casting the host activity. Its sensorManager is passed to every
     * sensor call, so the host must be a SensorInfoActivity or the cast throws.
     */
    private lateinit var sensorInfoActivity: SensorInfoActivity
    /**
     * Kept so that onDestroy can disable the back-press handler registered in onCreate.
     */
    private lateinit var callback: OnBackPressedCallback
    /**
     * Loaded from prefs in setCalibrationData. Its isZeroShiftCalibration value selects the
     * layout, the calculation path and the back and decline navigation.
     */
    private var calData: CalibrationData? = null
    /**
     * The coefficient set queued for writing. It is also the reference that the read-back is
     * compared against, so it must stay unchanged between the write and the read.
     */
    private var newArgsCoefficients: Pga300Coefficients? = null
    /**
     * True while the unusual-input dialog is the open one, so that the shared dialog callbacks
     * know which dialog answered.
     */
    private var isUnusualDialogShown: Boolean = false

    //Unusual values
    private var pairOfSpanAndZOS : Pair<Float, Float>? = null
    /**
     * Out-of-tolerance coefficients, held together with pairOfSpanAndZOS until the user accepts
     * them in onPositiveClick.
     */
    private var newCoefficients : Pga300Coefficients? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The back press only navigates once calData is loaded. With the value FZC it returns to
        // the zero-shift screen, and with any other value it returns to the user-input screen. If
        // calData is null, the press is consumed and nothing happens.
        requireActivity().onBackPressedDispatcher.addCallback(this) {
            calData?.let {
                if (it.isZeroShiftCalibration == FZC){
                    navigateBackToZeroCalFragment()
                }
                else{
                    navigateBackToUserInActual()
                }
            }
        }.also { callback = it }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.calibration_data_fragment, container, false)
    }

    /**
     * Order matters here. calData must be loaded before calculateParameters reads it. The activity
     * reference and the observers must be in place before any dialog can start a sensor call.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sensorInfoActivity = activity as SensorInfoActivity
        setCalibrationData()
        initViews()
        initObservers()
        calculateParameters()
    }

    override fun onStart() {
        super.onStart()
        // The fragment is registered only between onStart and onStop, so USB detach events are
        // handled only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread, which navigation requires. Any detach sends the user back to
     * the sensor connection screen, whatever step is running.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent) {
        findNavController().navigate(
                CalibrationDataFragmentDirections.actionCalibrationDataFragmentToSensorConnectionFragment())
    }

    @SuppressLint("StringFormatMatches")
    private fun setCalibrationData(){
        // Requires prefs to hold calibration data, because the !! below throws on null.
        calData = prefs.calibrationData

        // The value FZC selects the zero-shift layout, which shows the values without units, the
        // pressures in bar. Every other value shows the full calibration layout, whose values carry
        // units.
        if (calData!!.isZeroShiftCalibration == FZC) {
            // Only one of the two layouts is visible at a time. The other is set to GONE so that
            // it takes no space.
            requireView().findViewById<ConstraintLayout>(R.id.cnsl_zsc).visibility =
                    View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cnsl_complete_calibration).visibility =
            View.GONE
            requireView().findViewById<TextView>(R.id.txtv_value_zsc_mindp)?.text =
                    calData?.minDP.toString()
            requireView().findViewById<TextView>(R.id.txtv_value_zsc_maxdp)?.text =
                    calData?.maxDP.toString()
            requireView().findViewById<TextView>(R.id.txtv_value_zsc_mino)?.text =
                    calData?.minOutput.toString()
            requireView().findViewById<TextView>(R.id.txtv_value_zsc_maxo)?.text =
                    calData?.maxOutput.toString()
            requireView().findViewById<TextView>(R.id.txtv_value_meas_o)?.text =
                    calData?.measO.toString()
            requireView().findViewById<TextView>(R.id.txtv_value_meas_p)?.text =
                    calData?.measP.toString()
        }
        else {
            requireView().findViewById<ConstraintLayout>(R.id.cnsl_zsc).visibility =
                    View.GONE
            requireView().findViewById<ConstraintLayout>(
                    R.id.cnsl_complete_calibration
            ).visibility = View.VISIBLE
            // unit labels the output values and pressureUnit labels the pressures. Both go through
            // the same value-and-unit format string.
            val unit = prefs.selectedUnit
            val pressureUnit = prefs.selectedPressureUnit


            requireView().findViewById<TextView>(R.id.txtv_value_min_output).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.minOutput,
                    unit)

            requireView().findViewById<TextView>(R.id.txtv_value_max_output).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.maxOutput,
                    unit)

            requireView().findViewById<TextView>(R.id.txtv_value_min_pressure).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.minPressure,
                    pressureUnit)

            requireView().findViewById<TextView>(R.id.txtv_value_max_pressure).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.maxPressure,
                    pressureUnit)

            requireView().findViewById<TextView>(R.id.txtv_value_low_output).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.lowOutput,
                    unit)

            requireView().findViewById<TextView>(R.id.txtv_value_high_output).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.highOutput,
                    unit)

            requireView().findViewById<TextView>(R.id.txtv_value_low_pressure).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.lowPressure,
                    pressureUnit)

            requireView().findViewById<TextView>(R.id.txtv_value_high_pressure).text =
                getString(R.string.value_unit_calibration_data,
                    calData?.highPressure,
                    pressureUnit)
        }
    }

    private fun navigateToSensorInformationScreen() {
        findNavController().navigate(CalibrationDataFragmentDirections.actionUserInActualFragToSensorInformationFragment())
    }

    private fun navigateBackToZeroCalFragment() {
        findNavController().navigate(CalibrationDataFragmentDirections.actionCalibrationDataFragmentToZeroShiftFrag())
    }

    private fun navigateBackToUserInActual() {
        findNavController().navigate(CalibrationDataFragmentDirections.actionCalibrationDataFragmentToUserInActualFrag())
    }

    /**
     * Yes opens the confirmation dialog with request code 10. Its positive answer reaches
     * onPositiveClick while isUnusualDialogShown is false. No goes to the sensor information
     * screen without writing anything.
     */
    private fun initViews() {
        requireView().findViewById<Button>(R.id.btn_yes).setOnClickListener {
            AlertDialogFragment.FragmentFactory.getInstance(getString(R.string.title_alert),
                    getString(R.string.message_alert_cal),
                    R.string.action_accept,
                    R.string.action_decline).apply {
                setTargetFragment(this@CalibrationDataFragment,
                    10)
            }.show(parentFragmentManager, "TAG")
        }

        requireView().findViewById<Button>(R.id.btn_no).setOnClickListener {
            navigateToSensorInformationScreen()
        }
    }

    /**
     * Each observer first hides the progress bar and shows it again only when it starts the next
     * step, so a failed step leaves the bar hidden and shows a message instead.
     */
    private fun initObservers() {
        viewModel.setCommunicationStatus.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility =
                View.GONE
            // A null status counts as a failure.
            if (it != null && it) {
                requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility =
                    View.VISIBLE
                // Nothing is written unless validation or the unusual-input dialog accepted a
                // coefficient set; only then is newArgsCoefficients assigned.
                newArgsCoefficients?.let { args ->
                    viewModel.writeCoefficientData(sensorInfoActivity.sensorManager, args)
                }
            } else {
                showMessage(this@CalibrationDataFragment,
                    getString(R.string.failure_message_communication_mode))
            }
        })

        viewModel.setWriteCoefficientStatus.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility =
                View.GONE
            if (it != null && it) {

                requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility =
                        View.VISIBLE

                // Reads the coefficients back so that the write can be checked against the set
                // that was sent.
                viewModel.readCoefficientData(sensorInfoActivity.sensorManager)
            } else {
                showMessage(this@CalibrationDataFragment,
                    getString(R.string.error_message_write_coefficient))
            }
        })
        viewModel.setReadStatus.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility = View.GONE
            // it.first is the read success flag and it.second holds the coefficients that were
            // read. Comparing with == true treats a null flag as a failure.
            if (it.first == true) {
                val res = newArgsCoefficients?.let { it1 -> validateReadCoefficient(it1, it.second) }
                if (res!!) {
                    navigateToCalCompletionStat(true)
                } else {
                    showMessage(this@CalibrationDataFragment,
                        getString(R.string.error_msg_read_write_fail))
                }
            } else {
                showMessage(this@CalibrationDataFragment,
                    getString(R.string.error_msg_read_write_fail))
            }
        })
    }

    /**
     * Passes true after a verified read-back and false when the user declines the confirmation
     * dialog.
     */
    private fun navigateToCalCompletionStat(calibrationStatus: Boolean) {
        val action =
            CalibrationStatusFragmentDirections.actionCalibrationStatusFragmentToCalibrationCompletionStatus(
                calibrationStatus
            )
        findNavController().navigate(action)
    }

    /**
     * Only h0, h3 and dacMin are compared, so a difference in any other field still counts as a
     * match.
     */
    private fun validateReadCoefficient(
        oldCoefficients: Pga300Coefficients,
        newCoefficients: Pga300Coefficients
    ) = oldCoefficients.h0 == newCoefficients.h0 && oldCoefficients.h3 == newCoefficients.h3 &&
            oldCoefficients.dacMin == newCoefficients.dacMin


    /**
     * Derives the shifts and new coefficients for the mode in calData, then validates them in two
     * stages. First every coefficient is checked against NORM, then the shifts are checked against
     * the MSSA and MZSA tolerances. A NORM failure abandons the calibration and goes to the sensor
     * information screen. A tolerance failure offers the result through the unusual-input dialog
     * instead.
     */
    private fun calculateParameters() {

        prefs.pga300Coefficients?.let { coefficientData ->

            val minDacV = BigDecimal(coefficientData.dacMin.toInt())

            // Checked before any conversion, because BigDecimal(String) throws
            // NumberFormatException for the text NaN or Infinity.
            if ((coefficientData.dacSensitivity.isNaN()  || coefficientData.dacSensitivity.isInfinite())) {
                showMessage(this@CalibrationDataFragment,getString(R.string.error_message_wrong_value))
                return
            }
            // Built from the float's string so the short decimal form is used. For example, 0.1f
            // becomes 0.1 rather than the binary expansion 0.100000001490116119384765625.
            val sensV = BigDecimal(coefficientData.dacSensitivity.toString())
             // The value FFC selects the full two-point calculation. The later else branch
             // dereferences calData with !!, so a null calData throws there instead of being
             // skipped.
             if (calData != null && calData!!.isZeroShiftCalibration == FFC) {
                // Each input is converted through its string for the same exact-decimal reason.
                // minDP and maxDP give the pressure range, and minP and maxP give the low and high
                // test pressures.
                val minO = BigDecimal(calData?.minOutput!!.toString())
                val maxO = BigDecimal(calData?.maxOutput!!.toString())
                val minPressure = BigDecimal(calData?.minDP!!.toString())
                val maxPressure = BigDecimal(calData?.maxDP!!.toString())
                val lowO = BigDecimal(calData?.lowOutput!!.toString())
                val highO = BigDecimal(calData?.highOutput!!.toString())
                val lowP = BigDecimal(calData?.minP!!.toString())
                val highP = BigDecimal(calData?.maxP!!.toString())

                Timber.i("minDP = $minPressure maxDP = $maxPressure minP = $lowP maxP = $highP")

                // The calls below use first as the span shift and second as the zero shift.
                val spanAndZeroShift = viewModel.performCalculation(
                    minO,
                    maxO,
                    minPressure,
                    maxPressure,
                    lowO,
                    highO,
                    lowP,
                    highP,
                    sensV,
                    minDacV
                )
                val zeroShift = spanAndZeroShift.second
                // The zero-offset shift is computed from the span, the DAC minimum, the zero shift
                // and the sensitivity. It is paired with the span for display and validation,
                // while the raw zero shift feeds the coefficient calculation.
                val zeroOffsetShift = viewModel.calculateZOS(
                    BigDecimal(spanAndZeroShift.first.toString()),
                    minDacV,
                    BigDecimal.valueOf(zeroShift),
                    sensV
                )
                val spanAndZeroOffsetShift = Pair(spanAndZeroShift.first, zeroOffsetShift)
                Timber.i(
                    "Old coefficient data ${coefficientData.toString()}"
                )
                // The new coefficients come from the old set plus the span and the raw zero shift,
                // not the zero-offset shift.
                val calculatedCoefficients = viewModel.performCoefficientCalculation(
                    coefficientData,
                    spanAndZeroShift.first,
                    zeroShift
                )

                // Runs before the tolerance check, so a set with any field above NORM is never
                // offered for acceptance.
                if (!validateCoefficientAndDAC(calculatedCoefficients)) {
                    showMessage(this@CalibrationDataFragment, getString(R.string.error_message_shift_not_possible))
                    navigateToSensorInformationScreen()
                    return
                }

                if (validateCalibrationData(
                        spanAndZeroOffsetShift,
                        zeroOffsetShift,calculatedCoefficients,coefficientData,minDacV,sensV)) {
                    // An in-tolerance result is queued and shown immediately, without asking the
                    // user.
                    newArgsCoefficients = calculatedCoefficients
                    setCalculatedParameters(spanAndZeroOffsetShift.first, spanAndZeroOffsetShift.second)
                }
                else{
                    // Out-of-tolerance results are kept aside. They are only displayed and queued
                    // for writing if the user accepts the unusual-input dialog.
                    pairOfSpanAndZOS = spanAndZeroOffsetShift
                    newCoefficients = calculatedCoefficients
                    calibrationUnusualInputs()
                }

            }
            else if (calData!!.isZeroShiftCalibration == FZC) {
                val calMinO = BigDecimal(calData!!.minOutput.toString())
                val calMaxO = BigDecimal(calData!!.maxOutput.toString())
                val calMinP = BigDecimal(calData!!.minDP.toString())
                val calMaxP = BigDecimal(calData!!.maxDP.toString())
                val calMeasO = BigDecimal(calData!!.measO.toString())
                val calMeasP = BigDecimal(calData!!.measP.toString())
                // The stored dacSensitivity serves as the nominal span on this path.
                val nominalSpan = coefficientData.dacSensitivity

                val percentP = viewModel.calculatePercentP(calMeasP, calMaxP, calMinP)
                val tOut = viewModel.calculateTout(percentP, calMinO, calMaxO)

                val nominalOutput = viewModel.calculateZeroOffsetShift(tOut, calMeasO)

                // The same value, converted to Float, is displayed and validated as the
                // zero-offset shift.
                val zeroOffsetShift = nominalOutput.toFloat()
                val zeroShiftAndSpanShift = viewModel.calculateZeroShiftAndSpanShift(
                    nominalOutput,
                    BigDecimal(nominalSpan.toString())
                )
                val spanAndZeroOffsetShift = Pair(zeroShiftAndSpanShift.first, zeroOffsetShift)
                // Only the second element of the shift pair goes into the coefficient calculation
                // here. The call takes two arguments, where the full path passes three.
                val calculatedCoefficients = viewModel.performCoefficientCalculation(
                    coefficientData,
                    zeroShiftAndSpanShift.second
                )

                if (!validateCoefficientAndDAC(calculatedCoefficients)) {
                    showMessage(this@CalibrationDataFragment, getString(R.string.error_message_shift_not_possible))
                    navigateToSensorInformationScreen()
                } else {
                    if (validateCalibrationData(
                            spanAndZeroOffsetShift,
                            zeroOffsetShift,calculatedCoefficients, coefficientData,minDacV,sensV)) {
                        newArgsCoefficients = calculatedCoefficients
                        setCalculatedParameters(spanAndZeroOffsetShift.first, spanAndZeroOffsetShift.second)
                    } else {
                        pairOfSpanAndZOS = spanAndZeroOffsetShift
                        newCoefficients = calculatedCoefficients
                        calibrationUnusualInputs()
                    }
                }
            }
        } ?: showMessage(this@CalibrationDataFragment,
                         getString(R.string.failure_message_read_coefficient))
    }

    /**
     * Both values are shown with Float.toString, so for example 1.0f appears as 1.0.
     */
    private fun setCalculatedParameters(spanShift: Float, zeroOffsetShift: Float) {
        requireView().findViewById<TextView>(R.id.txtv_span_shift).text = spanShift.toString()
        requireView().findViewById<TextView>(R.id.txtv_zero_shift).text = zeroOffsetShift.toString()
    }

    /**
     * This dialog shares request code 10 and the tag with the confirmation dialog, so the flag,
     * set first, is what routes the answer. It is not cancelable, so the user has to answer with
     * one of the buttons.
     */
    private fun calibrationUnusualInputs() {
        isUnusualDialogShown = true
        AlertDialogFragment.FragmentFactory.getInstance(getString(R.string.title_alert),
            getString(R.string.message_alert_unusual_input),
            R.string.action_accept,
            R.string.action_decline).apply {
            setTargetFragment(this@CalibrationDataFragment,
                10)
            isCancelable = false
        }.show(parentFragmentManager, "TAG")
    }

    /**
     * Runs four checks in order, shows the message for the first one that fails and returns false.
     * For example, with MSSA 0.05 a span shift of 1.03 passes because |1.03 − 1| = 0.03. A span
     * shift of 0.94 fails because |0.94 − 1| = 0.06.
     */
    private fun validateCalibrationData(
        pairOfShift: Pair<Float, Float>,
        zos: Float,
        newCoefficientData: Pga300Coefficients,
        oldCoefficientData: Pga300Coefficients, minDAC: BigDecimal, sensDAC: BigDecimal
    ): Boolean {

        val spanShift = pairOfShift.first

        val mssa = prefs.MSSA
        val mzsa = prefs.MZSA

        // oss is computed from the new and old h1, and ozs from the new and old h0 together with
        // oss. The coefficient set itself is therefore checked, not only the shifts that produced
        // it.
        val oss = viewModel.calculateOSS(BigDecimal.valueOf(newCoefficientData.h1.toLong()), BigDecimal.valueOf(oldCoefficientData.h1.toLong()))
        val ozs = viewModel.calculateOZS(BigDecimal.valueOf(newCoefficientData.h0.toLong()), BigDecimal.valueOf(oldCoefficientData.h0.toLong()), oss)

        val calculatedZos = viewModel.calculateZOSLHSSide(oss, minDAC, ozs, sensDAC)

        if (abs(spanShift - 1) > mssa) {
            showMessage(this@CalibrationDataFragment, getString(R.string.error_msg_span_shift))
            return false
        }
        else if (abs(oss.toFloat() - 1) > mssa) {
            showMessage(this@CalibrationDataFragment, getString(R.string.error_msg_span_shift))
            return false
        }
        else if (abs(zos) > mzsa) {
            showMessage(this@CalibrationDataFragment, getString(R.string.error_msg_zero_shift))
            return false
        }
        else if (calculatedZos > mzsa) {
            showMessage(this@CalibrationDataFragment, getString(R.string.error_msg_zero_shift))
            return false
        }
        return true
    }

    private fun navigateToCalStatFragment(
        pairOfShift: Pair<Float, Float>,
        coefficientData: Pga300Coefficients
    ) {
        val directions =
            CalibrationDataFragmentDirections.actionCalibrationDataFragmentToCalibrationStatusFragment(
                pairOfShift.first, pairOfShift.second, coefficientData
            )
        findNavController().navigate(directions)
    }

    /**
     * Disables the back-press handler registered in onCreate once the fragment is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        callback.isEnabled = false
    }

    /**
     * Rejects the set when any one of its 18 fields exceeds NORM: h0–h3, g0–g3, n0–n3, m0–m3,
     * dacMin or dacSensitivity. A field exactly equal to NORM passes.
     */
    private fun validateCoefficientAndDAC(newCoefficientData: Pga300Coefficients): Boolean {
        return !(newCoefficientData.h0 > NORM || newCoefficientData.h1 > NORM || newCoefficientData.h2 > NORM
                || newCoefficientData.h3 > NORM || newCoefficientData.g0 > NORM || newCoefficientData.g1 > NORM
                || newCoefficientData.g2 > NORM || newCoefficientData.g3 > NORM || newCoefficientData.n0 > NORM
                || newCoefficientData.n1 > NORM || newCoefficientData.n2 > NORM || newCoefficientData.n3 > NORM
                || newCoefficientData.m0 > NORM || newCoefficientData.m1 > NORM || newCoefficientData.m2 > NORM
                || newCoefficientData.m3 > NORM || newCoefficientData.dacMin > NORM || newCoefficientData.dacSensitivity > NORM)
    }

    /**
     * On the unusual-input dialog, accepting displays the shifts and keeps their coefficients for
     * writing. Writing starts from the confirmation dialog, which first switches the sensor to
     * communication mode.
     */
    override fun onPositiveClick() {
        if (isUnusualDialogShown) {
            isUnusualDialogShown = false
            // pairOfSpanAndZOS is assigned before calibrationUnusualInputs raises the flag, so it
            // is present whenever this branch runs.
            setCalculatedParameters(pairOfSpanAndZOS!!.first, pairOfSpanAndZOS!!.second)
            newArgsCoefficients = newCoefficients
        } else {
            requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility =
                    View.VISIBLE

            // Starts the chain observed in initObservers. A successful communication-mode result
            // triggers the write of newArgsCoefficients.
            viewModel.setSensorMode(
                sensorInfoActivity.sensorManager,
                SensorMode.SENSOR_MODE_COMMUNICATION
            )
        }
    }

    /**
     * Declining the unusual-input dialog leaves without queueing the held result and returns to
     * the input screen for the mode. Declining the confirmation dialog reports the calibration as
     * not completed.
     */
    override fun onNegativeClick() {
        if (isUnusualDialogShown) {
            isUnusualDialogShown = false
            calData?.let {
                if (it.isZeroShiftCalibration == FFC) {
                    navigateBackToUserInActual()
                    return
                }
            }
            // Reached only for values other than FFC, because FFC returned above. A value that is
            // neither FFC nor FZC leaves the user on this screen.
            if (calData!!.isZeroShiftCalibration == FZC) {
                navigateBackToZeroCalFragment()
            }
        } else {
            navigateToCalCompletionStat(false)
        }
    }
}
