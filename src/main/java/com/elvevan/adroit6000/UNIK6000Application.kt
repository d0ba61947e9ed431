package com.elvevan.adroit6000

import android.app.Application
import com.elvevan.adroit6000.util.Prefs

class UNIK6000Application: Application() {
    companion object {
        var prefs: Prefs? = null
    }

    override fun onCreate() {
        // prefs is assigned before super.onCreate, so it is set before any activity can call
        // getPrefs().
        prefs = Prefs(applicationContext)
        super.onCreate()
    }
}
