@file:JvmName("UNIK6000ApplicationKt")

package com.elvevan.adroit6000

import com.elvevan.adroit6000.util.Prefs

/**
 * The lazy read captures prefs on first use; if that happens before onCreate sets it, the !!
 * throws.
 */
private val prefsLazy by lazy { UNIK6000Application.prefs!! }

fun getPrefs(): Prefs = prefsLazy

val prefs: Prefs
    @JvmName("prefs") get() = getPrefs()
