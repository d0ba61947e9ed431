/*
 * Shows a connected sensor's coefficient data and lets the user open calibration-mode screens or
 * run a factory reset, with every sensor command going through SensorOperationsViewModel and the
 * activity's sensorManager. When the view is created, it first requests the communication mode,
 * then reads the coefficients once that status arrives, and then wires the buttons and the
 * LiveData observers. The next, zero-shift and factory-reset actions disable the action buttons
 * and show the progress bar. The matching result observer re-enables them and then stores and
 * shows the data, navigates, or shows a toast. A USB detach event received while the fragment is
 * started sends the user back to the sensor connection screen.
 */
package com.elvevan.adroit6000.sensorinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.addCallback
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FFC
import com.elvevan.adroit6000.FV
import com.elvevan.adroit6000.FZC
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.dialog.AlertDialogFragment
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.util.getViewModelFactory
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import timber.log.Timber

@Suppress("DEPRECATION")
class SensorInformationFragment : Fragment(),
    AlertDialogFragment.OnFragmentInteractionListener {

    /**
     * Fragment-scoped view model: commands are sent through it, and their outcomes come back on
     * its LiveData fields.
     */
    private val viewModel: SensorOperationsViewModel by viewModels { getViewModelFactory() }
    /**
     * Assigned in initLiveData, which must run before setLiveObserver or access throws. The first
     * value of the Pair is the success flag and the second is the payload.
     */
    private lateinit var isDataReadDone: LiveData<Pair<Boolean, Pga300Coefficients>>
    private lateinit var isCommunicationModeSet: LiveData<Pair<Boolean, Int>>
    /**
     * Set in onCreateView; the cast throws if the host activity is not a SensorInfoActivity.
     */
    private lateinit var sensorInfoActivity : SensorInfoActivity
    private lateinit var callback :  OnBackPressedCallback

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The callback is registered disabled and tied to this fragment's lifecycle; only while
        // enabled does a back press go to the connection screen instead of the default handling.
        callback = requireActivity().onBackPressedDispatcher.addCallback(
            this,
            false
        ) { navigateBackToSensorConnection() }
    }

    private fun navigateBackToSensorConnection() {
        val action = SensorInformationFragmentDirections.actionSensorInfoFragmentToSensorConnectionFragment()
        findNavController().navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        sensorInfoActivity = (activity as SensorInfoActivity)
        return inflater.inflate(R.layout.sensor_details, container, false)
    }

    override fun onStart() {
        super.onStart()
        // Registering in onStart and unregistering in onStop means detach events reach this
        // fragment only while it is started.
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }


    /**
     * MAIN thread mode makes the navigation run on the UI thread, whichever thread posted the
     * event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent)
    {
        navigateBackToSensorConnection()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs in onViewCreated because disableAction needs requireView. initLiveData must
        // come before setLiveObserver, which observes the fields it assigns.
        readCoefficientData()
        initView()
        initLiveData()
        setLiveObserver()
    }

    private fun readCoefficientData() {
        // Setting the communication mode comes first. Each emission of setCommStatus then triggers
        // the coefficient read, whatever value it carries.
        viewModel.setCommunicationMode(sensorInfoActivity.sensorManager)
        viewModel.setCommStatus.observe(viewLifecycleOwner, Observer {
            viewModel.readCoefficientData(sensorInfoActivity.sensorManager)
        })
        disableAction()
    }

    private fun setLiveObserver() {

        // Each result observer re-enables the buttons before handling the outcome, so a failed
        // operation still leaves the screen usable.
        isDataReadDone.observe(viewLifecycleOwner, Observer {
            enableAction()
            if (it.first) {
                // The coefficients are saved to prefs before the serial number is shown.
                prefs.pga300Coefficients = it.second
                setCoefficientData(it.second)

            } else {
                showMessage(getString(R.string.failure_message_read_coefficient))
            }
        })

        isCommunicationModeSet.observe(viewLifecycleOwner, Observer {
            enableAction()
            if (it.first) {
                // it.second becomes the extraZeroCalibration argument of the next screen.
                navigateToUserInCurrent(it.second)
            } else {
                showMessage(getString(R.string.failure_message_calibration_mode))
            }
        })

        viewModel.resetFactoryStatus.observe(viewLifecycleOwner, Observer {
            enableAction()
            // A null status counts as a failure, just like false.
            if (it != null && it) {
                showMessage(getString(R.string.message_factory_settings))
            } else {
                showMessage(getString(R.string.error_message_factory_settings))
            }
        })
    }

    /**
     * Reverses disableAction; btn_verify is touched by neither method.
     */
    private fun enableAction() {
        requireView().findViewById<ProgressBar>(R.id.prgb_information).visibility =
            View.GONE
        requireView().findViewById<Button>(R.id.btn_restore_factory).isEnabled =
            (true)
        requireView().findViewById<Button>(R.id.btn_zero_shift).isEnabled =
            (true)
        requireView().findViewById<Button>(R.id.btn_next).isEnabled =
            (true)
    }

    private fun setCoefficientData(pga300Coefficients: Pga300Coefficients) {
        requireView().findViewById<TextView>(R.id.txtv_value_srno).text =
            pga300Coefficients.serialNumber.toString()
    }

    private fun showAlertFactoryReset() {
        AlertDialogFragment.getInstance(
            getString(R.string.title_alert),
            getString(R.string.message_factory_reset),
            R.string.action_accept,
            R.string.action_decline
        ).apply {
            // Request code 10 on the target fragment lets the dialog call onPositiveClick or
            // onNegativeClick here; setTargetFragment is deprecated, which the class-level
            // suppression covers.
            setTargetFragment(this@SensorInformationFragment, 10)
        }.show(parentFragmentManager, "TAG_FACTORY")
    }

    private fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    /**
     * Only links the fields to the view model's LiveData; no observation starts here.
     */
    private fun initLiveData() {
        isDataReadDone = viewModel.readCoefficientsData
        isCommunicationModeSet = viewModel.setCommunicationStatus
    }

    // The last argument of setSensorMode tells which screen mode follows once calibration mode is set
    private fun initView() {

        requireView().findViewById<Button>(R.id.btn_next).setOnClickListener {
            disableAction()
            viewModel.setSensorMode(
                sensorInfoActivity.sensorManager,
                SensorMode.SENSOR_MODE_CALIBRATION,
                FFC
            )
        }
        requireView().findViewById<Button>(R.id.btn_zero_shift).setOnClickListener {
            disableAction()
            viewModel.setSensorMode(
                sensorInfoActivity.sensorManager,
                SensorMode.SENSOR_MODE_CALIBRATION,
                FZC
            )
        }
        requireView().findViewById<Button>(R.id.btn_restore_factory).setOnClickListener {
            Timber.i("btn_restore_factory: setOnClickListener()-->")
            showAlertFactoryReset()
        }
        requireView().findViewById<Button>(R.id.btn_verify).setOnClickListener {
            viewModel.setSensorMode(
                sensorInfoActivity.sensorManager,
                SensorMode.SENSOR_MODE_CALIBRATION,
                FV
            )
        }
    }


    /**
     * Reached only through onPositiveClick, after the user accepts the reset dialog.
     */
    private fun actionFactoryReset() {
        disableAction()
        viewModel.factoryReset(sensorInfoActivity.sensorManager)
    }

    /**
     * Blocks further commands and shows progress until a result observer calls enableAction.
     */
    private fun disableAction() {
        requireView().findViewById<Button>(R.id.btn_restore_factory).isEnabled =
            (false)
        requireView().findViewById<Button>(R.id.btn_zero_shift).isEnabled =
            (false)
        requireView().findViewById<Button>(R.id.btn_next).isEnabled =
            (false)
        requireView().findViewById<ProgressBar>(R.id.prgb_information).visibility =
            View.VISIBLE
    }


    /**
     * For example, a type of 2 arrives as extraZeroCalibration = 2 in the destination's arguments.
     */
    private fun navigateToUserInCurrent(type: Int) {
        val action =
            SensorInformationFragmentDirections.actionSensorInfoFragmentToUserInCurrentFrag(type)
        findNavController().navigate(action)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Keeps the back callback from acting after the fragment is destroyed.
        callback.isEnabled = false
    }

    override fun onPositiveClick() {
        actionFactoryReset()
    }

    override fun onNegativeClick() {
        Timber.i("btn_restore_factory: onNegativeClick()--> decline-->")
    }

}
