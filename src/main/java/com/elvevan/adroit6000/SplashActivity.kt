package com.elvevan.adroit6000

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity

class SplashActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both branches start the same screen, so the accepted-terms preference does not change
        // where the app goes from here.
        if(getPrefs().isTermsAccepted) {

            startActivity(SensorInfoActivity.start(this))
        } else {
            startActivity(SensorInfoActivity.start(this))
        }
        // The splash is finished so that Back from the next screen does not return to it.
        finish()
    }
}
