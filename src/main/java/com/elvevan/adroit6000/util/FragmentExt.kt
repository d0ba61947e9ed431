/*
 * Small fragment helpers: a view model factory and a long toast, also callable from Java under its
 * own name.
 */
package com.elvevan.adroit6000.util

import android.widget.Toast
import androidx.fragment.app.Fragment
import com.elvevan.adroit6000.ViewModelFactory

fun getViewModelFactory() =
    ViewModelFactory()

fun Fragment.showMessage(message: String) {
    Toast.makeText(this.context, message, Toast.LENGTH_LONG).show()
}

/**
 * The extension and this function have the same JVM signature, and JvmName gives this one a
 * distinct name so they don't clash.
 */
@JvmName("showFragmentMessage")
fun showMessage(fragment: Fragment, message: String) = fragment.showMessage(message)
