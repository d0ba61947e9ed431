/*
 * Shows whether a calibration run succeeded and sends the user back to the sensor connection
 * screen. Once the view exists, it takes the hosting SensorInfoActivity, wires the home button,
 * observes the view model's communication status and asks for calibration mode, then reports the
 * outcome as a message. From onStart to onStop the fragment is registered on the default EventBus,
 * so a USB detach also navigates home.
 */
package com.elvevan.adroit6000.calibrationstatus

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity
import com.elvevan.adroit6000.util.getViewModelFactory
import com.elvevan.adroit6000.util.showMessage
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CalCompletionStatFragment : Fragment() {

    /**
     * Assigned in onViewCreated; any use before then throws UninitializedPropertyAccessException.
     */
    private lateinit var sensorInfoActivity: SensorInfoActivity
    private val args: CalCompletionStatFragmentArgs by navArgs()
    private val viewModel: CalibrationStatusViewModel by viewModels { getViewModelFactory() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.completion_stat_fragment, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Throws ClassCastException if the fragment is hosted by any other activity.
        sensorInfoActivity = (activity as SensorInfoActivity)
        initViews()
        initObserver()

        // The result is not returned here; it arrives later through setCommunicationStatus, which
        // initObserver has already subscribed to.
        viewModel.setSensorMode(
            sensorInfoActivity.sensorManager,
            SensorMode.SENSOR_MODE_CALIBRATION
        )

    }


    private fun initObserver() {
        viewModel.setCommunicationStatus.observe(viewLifecycleOwner, Observer {
            // Comparing with true sends both false and null to the failure message.
            if (it == true) {
                showMessage(
                    this,
                    getString(R.string.success_msg_communication_mode)
                )
            } else {
                showMessage(
                    this,
                    getString(R.string.failure_message_communication_mode)
                )
            }
        })
    }

    override fun onStop() {
        super.onStop()
        // Matches the register call in onStart, so the fragment holds one EventBus registration
        // while started and gets no detach events while stopped.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUsbDetachEvent(event: UsbDetachEvent) {
        navigateToHome()
    }

    private fun initViews() {
        requireView().findViewById<Button>(R.id.btn_home).setOnClickListener {
            navigateToHome()
        }
    }

    private fun navigateToHome() {
        val action =
            CalCompletionStatFragmentDirections.actionCalibrationCompletionStatusToSensorConnectionFragment()
        findNavController().navigate(action)
    }

    override fun onStart() {
        super.onStart()
        // Defaults to false when the argument was not passed, which shows the reverted-settings
        // text.
        val calSuccessful = args.extraIsCalSuccessful
        EventBus.getDefault().register(this)
        if (calSuccessful) {
            requireView().findViewById<TextView>(R.id.txtv_cal_completion_msg).text =
                getString(R.string.msg_cal_completed)
        } else {
            requireView().findViewById<TextView>(R.id.txtv_cal_completion_msg).text =
                getString(R.string.msg_reverted_cal_settings)
        }
    }
}
