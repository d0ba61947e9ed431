package com.elvevan.adroit6000

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

/**
 * Shared frame of the app's screens: sets the layout the subclass names, makes its toolbar the
 * action bar, then lets the subclass bind its views.
 */
abstract class BaseActivity : AppCompatActivity() {

    lateinit var toolbar: Toolbar

    abstract fun getLayoutResource(): Int

    abstract fun initViews()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResource())
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        initViews()
    }

    // The up arrow returns to the screen this one was opened from.
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }
}
