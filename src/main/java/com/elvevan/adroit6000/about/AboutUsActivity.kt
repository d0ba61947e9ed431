/*
 * Shows the about screen. initViews writes the installed package's versionName into the version
 * text view, sets the title and turns on the action bar's up arrow.
 */
package com.elvevan.adroit6000.about

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.widget.TextView
import com.elvevan.adroit6000.BaseActivity
import com.elvevan.adroit6000.R

class AboutUsActivity: BaseActivity() {

    private fun setApplicationVersion() {
        // The ellipsis stays as the displayed text if the package lookup throws.
        var appVersion = getString(R.string.ellipsis)
        try {
            // This looks up the app's own package; flags 0 asks for basic package info only.
            val pInfo: PackageInfo = packageManager.getPackageInfo(packageName, 0)
            appVersion = pInfo.versionName
        } catch (e1: PackageManager.NameNotFoundException) {
            e1.printStackTrace()
        }
        val versionTextView: TextView = findViewById(R.id.tv_app_version)
        versionTextView.text = appVersion
    }

    override fun initViews() {
        setApplicationVersion()

        setTitle(R.string.about_us)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    override fun getLayoutResource() = R.layout.about_us_activity

    companion object StartActivityFactory {
        fun start(context: Context): Intent = Intent(context, AboutUsActivity::class.java)
    }
}
