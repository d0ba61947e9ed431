/*
 * Tests the connection screen's options menu: About opens a screen that shows the version name,
 * and User manual asks for storage permission before copying the bundled PDF into the app's
 * Downloads folder and the public one. The tests feed permission answers to
 * onRequestPermissionsResult by hand, with request code 5, in the shape a grant or a refusal would
 * take.
 */
package com.elvevan.adroit6000.sensorinfo

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.elvevan.adroit6000.AppTest
import com.elvevan.adroit6000.R
import com.elvevan.adroit6000.about.AboutUsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class MenuTest : AppTest() {

    private val manual = "ADROIT6000 User Manual.pdf"
    private val storage = Manifest.permission.WRITE_EXTERNAL_STORAGE

    @Test
    fun aboutShowsTheVersionNameAndItsUpArrowReturns() {
        openConnectionScreen()
        shadowOf(activity).clickMenuItem(R.id.menuItemAboutUs)
        val intent = shadowOf(activity).nextStartedActivity
        val about = Robolectric.buildActivity(AboutUsActivity::class.java, intent).setup().get()
        assertEquals("1.0", about.findViewById<TextView>(R.id.tv_app_version).text.toString())
        shadowOf(about).clickMenuItem(android.R.id.home)
        assertTrue(about.isFinishing)
    }

    @Test
    fun userManualAsksForStorageThenCopiesTheManualToBothDownloadsFolders() {
        openConnectionScreen()
        shadowOf(activity).clickMenuItem(R.id.menuItemUserManual)
        // Without the permission, the menu tap asks for it.
        assertEquals(listOf(storage), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        // Granting in the shadow first makes later permission checks pass.
        shadowOf(activity.application).grantPermissions(storage)
        activity.onRequestPermissionsResult(5, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_GRANTED))
        val appCopy = File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), manual)
        val publicCopy = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), manual)
        val asset = activity.assets.open(manual).use { it.readBytes() }
        // Both copies must match the asset byte for byte.
        assertTrue(asset.contentEquals(appCopy.readBytes()))
        assertTrue(asset.contentEquals(publicCopy.readBytes()))
        assertEquals(activity.getString(R.string.file_saved), toast())
    }

    @Test
    fun refusedStoragePermissionExplainsAndAsksAgain() {
        openConnectionScreen()
        // A refusal shows the explanation even though no request came before it.
        activity.onRequestPermissionsResult(5, arrayOf(storage), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertExplanationShown()

        // With the rationale flag set, the menu shows the explanation first, and its positive
        // button requests the permission again.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(storage, true)
        shadowOf(activity).clickMenuItem(R.id.menuItemUserManual)
        val explanation = assertExplanationShown()
        explanation.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(storage), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())
    }

    private fun assertExplanationShown(): AlertDialog {
        idle()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(activity.getString(R.string.file_storage_message),
            dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        // Dismissing the dialog means the next check's isShowing can be true only for a newly
        // shown dialog.
        dialog.dismiss()
        return dialog
    }
}
