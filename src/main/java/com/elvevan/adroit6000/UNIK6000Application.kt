/*
 * Creates the single Prefs instance at process start and exposes it through getPrefs() and prefs.
 */
@file:JvmName("UNIK6000ApplicationKt")

package com.elvevan.adroit6000

import android.app.Application
import com.elvevan.adroit6000.util.Prefs

class UNIK6000Application: Application() {
    companion object {
        var prefs: Prefs? = null
    }

    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
    }
}

/**
 * Access before onCreate assigns prefs throws via !!; afterwards the reference is cached.
 */
private val prefsLazy by lazy { UNIK6000Application.prefs!! }

fun getPrefs(): Prefs = prefsLazy

val prefs: Prefs
    @JvmName("prefs") get() = getPrefs()
