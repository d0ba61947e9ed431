/*
 * Shows the terms screen with the layout named by getLayoutResource. Accepting stores a flag in
 * the shared prefs and opens the sensor info screen. Declining only closes this screen.
 */
package com.elvevan.adroit6000

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity

class TermsAndConditionActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setTitle(R.string.title_terms_activity)
    }

    override fun initViews() {
        findViewById<Button>(R.id.btn_accept).setOnClickListener {
            // The flag is written before navigating, so SplashActivity skips this screen on later
            // launches.
            getPrefs().isTermsAccepted = true
            startActivity(SensorInfoActivity.start(this))
            // Finishing removes the terms screen from the back stack, so Back does not return to
            // it.
            finish()
        }

        findViewById<Button>(R.id.btn_decline).setOnClickListener {
            // The flag stays unset, so the splash shows the terms again on the next launch.
            finish()
        }
    }

    override fun getLayoutResource() = R.layout.terms_activity

    companion object StartActivityFactory {
        fun start(context: Context): Intent = Intent(context, TermsAndConditionActivity::class.java)
    }
}
