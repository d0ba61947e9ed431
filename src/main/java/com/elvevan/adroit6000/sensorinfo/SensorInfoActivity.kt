/*
 * Hosts the sensor-info navigation graph, keeps the toolbar title in step with the current
 * destination, and creates the UNIKManager exposed in the public sensorManager field. While the
 * activity is started, a receiver for USB detach broadcasts is registered. The detach sequence
 * clears prefs and then posts a UsbDetachEvent on the default EventBus. The options menu either
 * opens the about screen or copies the bundled user manual PDF out of the assets. The copy runs
 * only after a storage-permission check, which may pass through a rationale dialog and the
 * permission result callback first.
 */
package com.elvevan.adroit6000.sensorinfo

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.navigation.Navigation

import com.elvevan.adroit6000.BaseActivity
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.prefs
import com.elvevan.adroit6000.about.AboutUsActivity
import com.elvevan.adroit6000.event.UsbDetachEvent
import com.elvevan.adroit6000.ftdi.UNIKManager
import com.elvevan.adroit6000.ftdi.driver.FtdiUsbDriverAdapter
import com.google.android.material.dialog.MaterialAlertDialogBuilder

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import org.apache.commons.io.FileUtils
import org.greenrobot.eventbus.EventBus

import timber.log.Timber

class SensorInfoActivity : BaseActivity(), UsbDetachActivityListener {

    /**
     * Assigned in onCreate; the destination listener reads it on every navigation change.
     */
    private lateinit var navController: NavController

    /**
     * Public lateinit, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sensorManager: UNIKManager

    /**
     * Built with this activity as its listener; the one instance is registered in onStart and
     * unregistered in onStop, so each start/stop cycle stays balanced.
     */
    private val usbDetachActivityReceiver = UsbDetachActivityReceiver(this)

    /**
     * Request code linking requestExternalStoragePermission to onRequestPermissionsResult; results
     * with any other code are ignored there.
     */
    private val WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST = 5

    override fun getLayoutResource(): Int {
        return R.layout.home_activity_host
    }

    override fun initViews() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.i("On Create !")
        navController = Navigation.findNavController(this, R.id.nav_host_fragment)

        setTitle(R.string.title_connection)

        // The lambda ignores its arguments and reads currentDestination instead; a destination
        // without a label sets a null title.
        navController.addOnDestinationChangedListener { _, _, _ ->
            toolbar.title = navController.currentDestination?.label
        }

        sensorManager = UNIKManager.getInstance(this, FtdiUsbDriverAdapter())
    }

    override fun onStart() {
        super.onStart()
        Timber.i("On Start !")
        // Paired with the unregister in onStop, so a detach that happens while the activity is
        // stopped is not received here.
        registerReceiver(
            usbDetachActivityReceiver,
            IntentFilter(UsbManager.ACTION_USB_DEVICE_DETACHED)
        )
    }

    override fun onRestart() {
        super.onRestart()
        Timber.i("On Restart ! $intent")

    }

    override fun onResume() {
        super.onResume()
        Timber.i("On Resume !")
    }

    override fun onStop() {
        super.onStop()
        unregisterReceiver(usbDetachActivityReceiver)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.option_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuItemAboutUs) {
            startActivity(AboutUsActivity.start(this))
        } else if (item.itemId == R.id.menuItemUserManual) {
            Timber.i("User Manual.")
            initiateDownloadUserManual()
        }
        // Returns the superclass result for every item, including the two handled above.
        return super.onOptionsItemSelected(item)
    }

    companion object StartActivityFactory {
        /**
         * Builds the launch intent only; the caller passes it to startActivity.
         */
        fun start(context: Context) = Intent(context, SensorInfoActivity::class.java)
    }

    /**
     * Implements UsbDetachActivityListener; stored prefs are cleared before the UsbDetachEvent is
     * posted.
     */
    override fun executeSensorDisconnectSequence() {
        Timber.i("executeSensorDisconnectSequence !")
        prefs.clearAll()
        EventBus.getDefault().post(UsbDetachEvent())
    }

    private fun initiateDownloadUserManual() {
        // Three outcomes: granted goes straight to the copy; missing goes to the rationale dialog
        // when the system says one should be shown, otherwise straight to the request.
        if (isStoragePermissionMissing()) {
            // A missing permission is asked for first; the else branch means it is already
            // granted.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                showPermissionRequirementExplanationDialog()
            } else {
                requestExternalStoragePermission()
            }
        } else {
            startDownloadingUserManual()
        }
    }

    private fun showPermissionRequirementExplanationDialog() {
        // Decline does nothing and leaves the manual uncopied; accept issues the request again,
        // whose answer arrives in onRequestPermissionsResult.
        MaterialAlertDialogBuilder(this).setTitle(R.string.file_storage_permission)
            .setMessage(R.string.file_storage_message)
            .setNegativeButton(R.string.action_decline) { _, _ -> }
            .setPositiveButton(R.string.action_accept) { _, _ ->
                requestExternalStoragePermission()
            }
            .show()
    }

    // Returns true while the storage permission is still missing.
    private fun isStoragePermissionMissing(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) != PackageManager.PERMISSION_GRANTED
    }

    private fun requestExternalStoragePermission() {
        //Fire the request anyway
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        // An empty grantResults, as on a cancelled request, counts as a denial, so the rationale
        // dialog appears again.
        if (requestCode == WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST) {
            if (grantResults.size == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startDownloadingUserManual()
            } else {
                showPermissionRequirementExplanationDialog()
            }
        }
    }

    private fun startDownloadingUserManual() {
        // Opened before the try block, so an IOException here is not caught by it and leaves the
        // method.
        val inStream = assets.open("ADROIT6000 User Manual.pdf")
        val downloads = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            ""
        )
        // Public Downloads target, filled from the app-specific copy rather than straight from the
        // asset.
        val destination =
            File(downloads, "ADROIT6000 User Manual.pdf")

        // Written first, under the app's own external files directory.
        val appSpecificFile =
            File(
                getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "ADROIT6000 User Manual.pdf"
            )
        var outStream: FileOutputStream? = null
        try {
            outStream = FileOutputStream(appSpecificFile)
            // Streams the whole asset with a 1024-byte buffer before the second copy starts.
            inStream.copyTo(outStream, 1024)
            // An IOException from creating the file or from either copy is caught and shown as a
            // failure toast; an app-specific copy stays in place.
            FileUtils.copyFile(appSpecificFile, destination)
            Toast.makeText(this, R.string.file_saved, Toast.LENGTH_LONG).show()
        } catch (e: IOException) {
            Toast.makeText(this, R.string.failed, Toast.LENGTH_LONG).show()
        } finally {
            // Runs on success and failure alike; the output stream is flushed and then closed.
            inStream.close();
            outStream?.flush()
            outStream?.close()
        }
    }
}
