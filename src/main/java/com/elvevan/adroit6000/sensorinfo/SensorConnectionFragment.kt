/*
 * Runs a two-step sensor connection: the connect button starts the sensor through the host
 * activity's sensorManager, then asks the view model to set up GPIO. When the GPIO status reports
 * true, the observer requests the communication mode. When that status reports true, the progress
 * bar hides and the screen navigates to sensor info. Any other status re-enables the button and
 * shows a toast. A second button goes straight to the verify destination with the FV value.
 */
package com.elvevan.adroit6000.sensorinfo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.navigation.NavDirections
import androidx.navigation.fragment.findNavController
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.FV
import com.elvevan.adroit6000.util.getViewModelFactory

class SensorConnectionFragment : Fragment() {

    private val viewModel: SensorInfoViewModel by viewModels { getViewModelFactory() }

    private lateinit var sensorInfoActivity: SensorInfoActivity

    private lateinit var isGpioDone: LiveData<Boolean>
    private lateinit var isSetCommDone: LiveData<Boolean>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The `as` cast throws if the host activity is not a SensorInfoActivity; every later
        // sensorManager access depends on this field.
        sensorInfoActivity = activity as SensorInfoActivity
        return inflater.inflate(R.layout.sensor_connection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: initLiveData must set the lateinit fields before initLiveDataObservers
        // reads them, or Kotlin throws UninitializedPropertyAccessException.
        initView()
        initLiveData()
        initLiveDataObservers()
    }

    private fun initLiveDataObservers() {
        // LiveData hands its current value to a new observer, so a status the view model already
        // holds is acted on again when the view is recreated. A null value counts as failure
        // because of the `== true` test.
        isGpioDone.observe(viewLifecycleOwner, Observer {
            if (it == true) {
                viewModel.setCommunicationMode(sensorInfoActivity.sensorManager)
            } else {
                requireView().findViewById<Button>(R.id.btn_connect).isEnabled = true
                showMessage(getString(R.string.failure_message_gpio))
            }
        })
        isSetCommDone.observe(viewLifecycleOwner, Observer {
            // The button is re-enabled on both outcomes, but the progress bar is hidden only on
            // success.
            requireView().findViewById<Button>(R.id.btn_connect).isEnabled = true
            if (it == true) {
                requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility = View.GONE
                navigateToSensorInfo()
            } else showMessage(getString(R.string.failure_message_communication_mode))
        })
    }


    private fun showMessage(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    private fun initLiveData() {
        isGpioDone = viewModel.initGpioStatus
        isSetCommDone = viewModel.setCommunicationStatus
    }

    private fun initView() {
        requireView().findViewById<Button>(R.id.btn_connect).setOnClickListener {
            sensorInfoActivity.sensorManager.initSensor()
            // The button stays disabled while the steps run; each failure path and the
            // communication-mode result re-enable it.
            requireView().findViewById<Button>(R.id.btn_connect).isEnabled = false
            // isConnected is read right after initSensor, so whether GPIO setup starts depends on
            // that call's synchronous outcome.
            if (sensorInfoActivity.sensorManager.isConnected) {
                requireView().findViewById<ProgressBar>(R.id.prgb_connection).visibility = View.VISIBLE
                viewModel.initGpio(sensorInfoActivity.sensorManager)
            } else {
                requireView().findViewById<Button>(R.id.btn_connect).isEnabled = true
                showMessage(getString(R.string.failure_message_gpio))
            }
        }
        requireView().findViewById<Button>(R.id.btn_verify1).setOnClickListener {
            // FV goes to the verify destination as extraZeroCalibration.
            navigateToUserInCurrent(FV)
        }
    }

    /**
     * The int is passed through unchanged as the destination's extraZeroCalibration argument.
     */
    private fun navigateToUserInCurrent(type: Int) {
        val action =
            SensorConnectionFragmentDirections.actionSensorConnectionFragmentToSensorInfoFragmentVerify(
                type
            )
        findNavController().navigate(action)
    }

    private fun navigateToSensorInfo() {
        val action =
            SensorConnectionFragmentDirections.actionSensorConnectionFragmentToSensorInfoFragment()
        findNavController().navigate(action)
    }
}
