package com.elvevan.adroit6000

import android.content.DialogInterface
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.navigation.fragment.NavHostFragment
import com.elvevan.adroit6000.data.Pga300Coefficients
import com.elvevan.adroit6000.ftdi.enums.SensorMode
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * Shared steps of the app's tests: the app starts fresh with the stand-in sensor of stubs/
 * attached, and the tests act on the screens as a user does, letting the main looper's clock run
 * the sensor's timed steps.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    lateinit var controller: ActivityController<SensorInfoActivity>
    val activity: SensorInfoActivity get() = controller.get()

    @Before
    fun freshApp() {
        System.setProperty("ftdi.devices", "1")
        getPrefs().clearAll()
    }

    @After
    fun closeApp() {
        if (::controller.isInitialized) controller.pause().stop().destroy()
    }

    fun openConnectionScreen() {
        controller = Robolectric.buildActivity(SensorInfoActivity::class.java).setup()
    }

    /** Opens the connection screen and connects; the sensor-information screen has read the sensor. */
    fun connect() {
        openConnectionScreen()
        click(R.id.btn_connect)
    }

    fun idle(seconds: Long = 90) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds))
    }

    val screen: Fragment
        get() = (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    fun <T : View> view(id: Int): T = screen.requireView().findViewById(id)

    fun click(id: Int) {
        view<View>(id).performClick()
        idle()
    }

    fun type(id: Int, text: String) = view<EditText>(id).setText(text)

    fun text(id: Int) = view<TextView>(id).text.toString()

    /** Picks entry [position] of an exposed dropdown the way a user's tap does. */
    fun pick(id: Int, position: Int) {
        val dropdown = view<AutoCompleteTextView>(id)
        dropdown.showDropDown()
        idle(1)
        dropdown.listSelection = position
        idle(1)
        dropdown.performCompletion()
        idle()
    }

    /** Answers the confirm dialog on screen: its Accept button is the dialog's negative button. */
    fun answerDialog(accept: Boolean) {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(if (accept) DialogInterface.BUTTON_NEGATIVE else DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    /** Reads the sensor's EEPROM back through the app's own sensor, on the device still open. */
    fun sensorCoefficients(): Pga300Coefficients {
        var read: Pair<Boolean, Pga300Coefficients>? = null
        activity.lifecycleScope.launch {
            activity.sensorManager.sensor.setSensorMode(SensorMode.SENSOR_MODE_COMMUNICATION)
            read = activity.sensorManager.sensor.readPGA300Coefficients()
        }
        idle()
        assertTrue(read!!.first)
        return read!!.second
    }
}
