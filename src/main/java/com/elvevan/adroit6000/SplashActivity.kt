package com.elvevan.adroit6000

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Accepted terms go straight to the connection screen; otherwise the terms are shown first.
        if(getPrefs().isTermsAccepted) {

            startActivity(SensorInfoActivity.start(this))
        } else {
            startActivity(TermsAndConditionActivity.start(this))
        }
        // The splash is finished so that Back from the next screen does not return to it.
        finish()
    }
}
