/*
 * Screen that checks a sensor against its stored calibration: the user picks from a dropdown
 * whether to verify pressure or output, types the measured value of the other quantity, and is
 * shown the value expected from the calibration ranges. The dropdown choice sets type and swaps
 * which input card is visible. The calculate button reads prefs.calibrationData, converts its
 * bounds to BigDecimal, and hands them to VerifyInputViewModel for the two-step interpolation.
 * Back presses and the close button leave through the navigation graph to different destinations.
 */
package com.elvevan.adroit6000.verify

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
import androidx.fragment.app.viewModels
import androidx.navigation.fragment.findNavController

import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FV
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.util.getViewModelFactory
import com.elvevan.adroit6000.util.showMessage
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textfield.TextInputEditText

import java.math.BigDecimal

class VerifyInputsFragment : Fragment() {

    /**
     * Registered in onCreate with this fragment as lifecycle owner, so it only intercepts back
     * presses while the fragment is at least started.
     */
    private lateinit var callback: OnBackPressedCallback
    private lateinit var verifyOptions: Array<String>

    private val viewModel by viewModels<VerifyInputViewModel> { getViewModelFactory() }

    /**
     * Tags for the two verification modes; they are only compared against type in the calculate
     * handler, so the values just need to differ.
     */
    private val TYPE_PRESSURE = 1001
    private val TYPE_OUTPUT = 1002
    /**
     * Stays null until a dropdown item is picked, so pressing calculate first falls to the else
     * branch with the empty-quantity message.
     */
    private var type: Int? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Replaces the default back behaviour: back goes to the user-in-current screen instead of
        // popping the back stack.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateToUserInCurrentFrag()
        }
    }

    private fun navigateToUserInCurrentFrag() {
        // Passes FV as extraZeroCalibration to the destination.
        findNavController().navigate(VerifyInputsFragmentDirections.actionVerifyInputFragmentToUserInCurrentFrag(FV))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.verify_input_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Loaded before setAdapter because the adapter is built from this array.
        verifyOptions = resources.getStringArray(R.array.verifyArray)

        setAdapter()
        initViews()
    }

    private fun initViews() {
        requireView().findViewById<Button>(R.id.btn_calculate).setOnClickListener {
            // A null calibration skips every input check and goes straight to the
            // calibration-missing message at the end.
            val cal = prefs.calibrationData
            cal?.also {
                val minP = BigDecimal(it.minPressure)
                val maxP = BigDecimal(it.maxPressure)
                val minO = BigDecimal(it.minOutput)
                val maxO = BigDecimal(it.maxOutput)

                when (type) {
                    TYPE_PRESSURE -> {
                        val oMeas =
                            requireView().findViewById<TextInputEditText>(R.id.txti_output_meas).text.toString()
                        // An empty or non-numeric entry such as "-" or "." gets the empty-value
                        // message.
                        if (oMeas.toDoubleOrNull() != null) {
                            // The text is parsed through Double, so the BigDecimal carries a
                            // Double's precision rather than the exact digits typed, while the
                            // message shows the raw string oMeas.
                            val oMeasBd: BigDecimal = oMeas.toDouble().toBigDecimal()
                            // Example: with output 4 to 20 and pressure 0 to 100, a reading of 12
                            // gives percO 8/16 = 0.5000 and desP 0.5000 * 100 + 0 = 50.0000; equal
                            // min and max output makes the divide throw.
                            viewModel.calculatePercentO(minO, maxO, oMeasBd)
                                .also { percO ->
                                    val desP = viewModel.calculateDesP(percO, maxP, minP)
                                    requireView().findViewById<TextView>(R.id.txtv_message).text =
                                        getString(
                                            R.string.message_verify_pressure,
                                            oMeas, prefs.selectedUnit, desP,
                                            prefs.selectedPressureUnit
                                        )
                                }
                        } else {
                            showMessage(getString(R.string.error_empty_value))
                        }
                    }

                    TYPE_OUTPUT -> {
                        val pMeas =
                            requireView().findViewById<TextInputEditText>(R.id.txti_pressure_meas).text.toString()
                        if (pMeas.toDoubleOrNull() != null) {
                            // Mirror of the pressure branch: the measured pressure becomes a
                            // fraction of the pressure span and is mapped onto the output span,
                            // and the units in the message swap order accordingly.
                            val pMeasBd: BigDecimal = pMeas.toDouble().toBigDecimal()
                            viewModel.calculatePercentP(minP, maxP, pMeasBd).also { percP ->
                                val desO = viewModel.calculateDesO(percP, maxO, minO)
                                requireView().findViewById<TextView>(R.id.txtv_message).text =
                                    getString(
                                        R.string.message_verify_output, pMeas,
                                        prefs.selectedPressureUnit, desO, prefs.selectedUnit
                                    )
                            }
                        } else {
                            showMessage(getString(R.string.error_empty_value))
                        }
                    }

                    else -> {
                        showMessage(getString(R.string.error_message_empty_quantity))
                    }
                }
            } ?: run {
                showMessage(getString(R.string.failure_message_calibration_data_not_null))
            }
        }

        // Close leaves to the sensor-info screen, whereas back goes to the user-in-current screen.
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            navigateToSensorInfo()
        }
    }

    private fun navigateToSensorInfo() {
        findNavController().navigate(VerifyInputsFragmentDirections.actionVerifyInputFragmentToSensorInfoFragment())
    }

    private fun setAdapter() {
        val adapter = ArrayAdapter(
            context!!,
            R.layout.item_unit_popup,
            verifyOptions
        )

        requireView().findViewById<AutoCompleteTextView>(R.id.filled_exposed_verify)
            .setAdapter(adapter)

        requireView().findViewById<AutoCompleteTextView>(R.id.filled_exposed_verify)
            .setOnItemClickListener { _, _, position, _ ->
                if (position == 0) {
                    type = TYPE_PRESSURE
                    requireView().findViewById<MaterialCardView>(R.id.card_view_input_op).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialCardView>(R.id.card_view_input_press).visibility =
                        View.GONE
                } else {
                    type = TYPE_OUTPUT
                    requireView().findViewById<MaterialCardView>(R.id.card_view_input_press).visibility =
                        View.VISIBLE
                    requireView().findViewById<MaterialCardView>(R.id.card_view_input_op).visibility =
                        View.GONE
                }
            }
    }
}
