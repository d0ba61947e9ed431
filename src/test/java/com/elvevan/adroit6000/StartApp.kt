package com.elvevan.adroit6000

import android.app.Activity
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start command, not a test (surefire leaves it out): Robolectric, the host, creates
 * UNIK6000Application from the manifest; this launches SplashActivity with the stand-in sensor of
 * stubs/ attached, follows it to the screen it opens and prints that screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        System.setProperty("ftdi.devices", System.getProperty("ftdi.devices") ?: "1")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val next = shadowOf(splash).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val screenClass = Class.forName(next.component!!.className) as Class<Activity>
        val screen = Robolectric.buildActivity(screenClass, next).setup().get()
        shadowOf(getMainLooper()).idle()
        println("== ${(screen as AppCompatActivity).supportActionBar?.title ?: screen.title} ==")
        printVisible(screen.window.decorView)
    }

    private fun printVisible(view: View) {
        if (!view.isShown) return
        when (view) {
            is Button -> println("[${view.text}]")
            is TextView -> if (view.text.isNotEmpty()) println(view.text)
            is ViewGroup -> (0 until view.childCount).forEach { printVisible(view.getChildAt(it)) }
        }
    }
}
