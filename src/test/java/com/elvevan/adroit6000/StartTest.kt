/*
 * Checks where the app starts: SplashActivity opens the terms screen until the terms are accepted,
 * and the connection screen after that, while the terms screen's two buttons decide that stored
 * flag. AppTest.freshApp clears the preferences before each test, so every test begins with the
 * terms unaccepted.
 */
package com.elvevan.adroit6000

import android.app.Activity
import com.elvevan.adroit6000.sensorinfo.SensorInfoActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class StartTest : AppTest() {

    private fun launch(): Activity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /**
     * Reads the component of the intent the activity started last; the !! fails the test when the
     * activity started nothing.
     */
    private fun nextScreen(activity: Activity) = shadowOf(activity).nextStartedActivity.component!!.className

    @Test
    fun launcherOpensTermsOnFirstStartAndConnectionScreenOnceAccepted() {
        assertEquals(TermsAndConditionActivity::class.java.name, nextScreen(launch()))
        getPrefs().isTermsAccepted = true
        assertEquals(SensorInfoActivity::class.java.name, nextScreen(launch()))
    }

    @Test
    fun acceptingTheTermsStoresThemAndOpensTheConnectionScreen() {
        val terms = Robolectric.buildActivity(TermsAndConditionActivity::class.java).setup().get()
        terms.findViewById<android.view.View>(R.id.btn_accept).performClick()
        assertTrue(getPrefs().isTermsAccepted)
        assertEquals(SensorInfoActivity::class.java.name, nextScreen(terms))
        assertTrue(terms.isFinishing)
    }

    @Test
    fun decliningTheTermsClosesTheScreenAndLeavesThemUnaccepted() {
        val terms = Robolectric.buildActivity(TermsAndConditionActivity::class.java).setup().get()
        terms.findViewById<android.view.View>(R.id.btn_decline).performClick()
        assertTrue(terms.isFinishing)
        assertFalse(getPrefs().isTermsAccepted)
        // A fresh launch still leads to the terms, so declining stored nothing.
        assertEquals(TermsAndConditionActivity::class.java.name, nextScreen(launch()))
    }
}
