/*
 * Runs a sensor calibration flow that starts with the span and zero shifts passed in as navigation
 * arguments. When the user confirms in an alert dialog, three view model steps run in a chain:
 * switch the sensor to communication mode, write the coefficients, then read them back. Each step
 * publishes a status through LiveData, and the observer for that status starts the next step or
 * shows an error. The read-back coefficients are compared with the ones that were sent, and a
 * match opens the completion screen. The fragment is registered with EventBus only between onStart
 * and onStop, and a USB detach event in that window jumps to the connection screen.
 */
package com.elvevan.adroit6000.calibrationstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.dialog.AlertDialogFragment
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity
import com.elvevan.adroit6000.util.getViewModelFactory
import com.elvevan.adroit6000.util.showMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 *This fragment is responsible for writing calibration parameter into EEPROM and setting the sensor to calibration mode
 */
class CalibrationStatusFragment : Fragment(), AlertDialogFragment.OnFragmentInteractionListener {

    /**
     * Supplies extraCoefficient for writing and checking, and extraSpanShift and extraZeroOutShift
     * for display.
     */
    private val args: CalibrationStatusFragmentArgs by navArgs()

    private lateinit var callback: OnBackPressedCallback

    private val viewModel: CalibrationStatusViewModel by viewModels {
        getViewModelFactory()
    }

    private lateinit var sensorInfoActivity: SensorInfoActivity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered with this fragment as lifecycle owner, so Back goes to the calibration data
        // screen instead of popping the back stack.
        callback = requireActivity().onBackPressedDispatcher.addCallback(this) {
            navigateBackToCaliData()
        }
    }

    private fun navigateBackToCaliData() {
        val direction = CalibrationStatusFragmentDirections.actionCalibrationStatusFragmentToCalibrationDataFragment()
        findNavController().navigate(direction)
    }

    private fun navigateBackToSensorInfo() {
        val direction =
            CalibrationStatusFragmentDirections.actionCalibrationStatusFragmentToSensorInfoFragment()
        findNavController().navigate(direction)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.calibration_status_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before initObservers and onStart, because both use sensorManager from this
        // activity; the cast fails if another activity hosts the fragment.
        sensorInfoActivity = activity as SensorInfoActivity
        initViews()
        initObservers()
    }

    private fun initObservers() {
        //Observe sensor communication mode command status
        viewModel.setCommunicationStatus.observe(viewLifecycleOwner, Observer {
            // The bar is hidden first and shown again only when the chain moves on, so any failure
            // leaves it hidden next to the error message.
            requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility = View.GONE
            // A null status is treated the same as false, that is, as a failure.
            if (it != null && it) {
                requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility =
                    View.VISIBLE
                //Write calibration coefficient into EEPROM
                viewModel.writeCoefficientData(
                    sensorInfoActivity.sensorManager,
                    args.extraCoefficient
                )
            } else {
                showMessage(this, getString(R.string.failure_message_communication_mode))
            }
        })

        //Observe write coefficient command status
        viewModel.setWriteCoefficientStatus.observe(viewLifecycleOwner, Observer {
            // Reached only after a successful mode change has triggered writeCoefficientData with
            // the same coefficients given in the arguments.
            requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility = View.GONE
            if (it != null && it) {
                requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility =
                    View.VISIBLE
                //Read coefficient written into sensor EEPROM and Validate coefficients
                viewModel.readCoefficientData(sensorInfoActivity.sensorManager)
            } else {
                showMessage(this, getString(R.string.error_message_write_coefficient))
            }
        })

        //Observe validation after coefficient write
        viewModel.setReadStatus.observe(viewLifecycleOwner, Observer {
            requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility = View.GONE
            // A failed read and a read whose values don't match both show the same read/write
            // failure message.
            if (it.first == true) {
                if (validateReadCoefficient(args.extraCoefficient, it.second))
                    navigateToCalCompletionStat(true)
                else
                    showMessage(this, getString(R.string.error_msg_read_write_fail))
            } else {
                showMessage(this, getString(R.string.error_msg_read_write_fail))
            }
        })
    }

    /**
     * Validate calibration parameters which are read from sensor
     */
    private fun validateReadCoefficient(
        oldCoefficients: Pga300Coefficients,
        newCoefficients: Pga300Coefficients
    ): Boolean {
        // Only these three fields decide success. For example, if h0 and h3 match but dacMin was
        // read back differently, the result is false and no navigation happens.
        return (oldCoefficients.h0 == newCoefficients.h0
                && oldCoefficients.h3 == newCoefficients.h3
                && oldCoefficients.dacMin == newCoefficients.dacMin)
    }

    override fun onStart() {
        super.onStart()
        // Pairs with unregister in onStop, so detach events reach the fragment only while it is
        // started.
        EventBus.getDefault().register(this)
        // This runs on every onStart, so calibration mode is requested again each time the screen
        // comes back to the foreground.
        viewModel.setSensorModeToCalibration(sensorInfoActivity.sensorManager)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }

    /**
     * MAIN thread mode delivers the event on the main thread, which the navigate call below needs.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent) {
        val direction =
            CalibrationStatusFragmentDirections.actionCalibrationStatusFragmentToSensorConnectionFragment()
        findNavController().navigate(direction)
    }

    private fun initViews() {
        //Set data to views from the navigation arguments
        requireView().findViewById<TextView>(R.id.txtv_span_shift1).text =
            args.extraSpanShift.toString()
        requireView().findViewById<TextView>(R.id.txtv_zero_shift1).text =
            args.extraZeroOutShift.toString()


        // The Yes button only opens the confirmation dialog; sensor commands wait for
        // onPositiveClick.
        requireView().findViewById<Button>(R.id.btn_yes1).setOnClickListener {
            AlertDialogFragment.FragmentFactory.getInstance(
                getString(R.string.title_alert),
                getString(R.string.message_alert_cal),
                R.string.action_accept, R.string.action_decline
            ).apply {
                // Setting this fragment as the target lets the dialog call onPositiveClick or
                // onNegativeClick here; 10 is passed as the request code.
                setTargetFragment(this@CalibrationStatusFragment, 10)
            }.show(parentFragmentManager, "TAG")
        }
        requireView().findViewById<Button>(R.id.btn_no2).setOnClickListener {
            //navigate to sensor info fragment
            navigateBackToSensorInfo()
        }
    }

    /**
     * Starts the chain. The result arrives in the setCommunicationStatus observer, which then
     * triggers the coefficient write.
     */
    override fun onPositiveClick() {
        //onYesClick issue sensor Mode command
        requireView().findViewById<ProgressBar>(R.id.prgb_connection1).visibility = View.VISIBLE
        viewModel.setSensorMode(
            sensorInfoActivity.sensorManager,
            SensorMode.SENSOR_MODE_COMMUNICATION
        )
    }

    /**
     * Navigate to calibration completion status fragment
     * @param isCalSuccessful calibration result
     */
    private fun navigateToCalCompletionStat(isCalSuccessful: Boolean) {
        //navigate to Calibration completion stats fragment
        findNavController().navigate(
            CalibrationStatusFragmentDirections.actionCalibrationStatusFragmentToCalibrationCompletionStatus(
                isCalSuccessful
            )
        )
    }

    /**
     * Declining sends no sensor commands and opens the completion screen with a false result.
     */
    override fun onNegativeClick() {
        navigateToCalCompletionStat(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Turns off the back-press handler so it no longer redirects navigation once the fragment
        // is destroyed.
        callback.isEnabled = false
    }
}
