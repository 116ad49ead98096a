/*
 * Hosts SettingsFragment under a toolbar whose up arrow acts like back. Before creation it applies
 * the night mode stored by SettingsFragment as an index into R.array.dark_theme_values.
 */
package com.mivalix.convertor.gpslocaltime

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar

import app.ui.SettingsFragment

import com.mivalix.convertor.gpslocaltime.common.App

import app.ads.PrefsAdsHelper

class AboutFragmentActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {

        // Defaults to index 0, the first value of the array, when nothing is stored yet.
        val nightModeIdx = PrefsAdsHelper.getPreference(
                App.getInstance(),
                "GpsTimeCalculatorPrefs",
                "prefNightModeIdx",
                0) as Int
        val nightModeValue = resources.getStringArray(R.array.dark_theme_values)[nightModeIdx]
        // Set before super.onCreate so the mode is in force when the activity is created.
        AppCompatDelegate.setDefaultNightMode(Integer.parseInt(nightModeValue))

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about_fragment)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // After a recreate, such as the one SettingsFragment triggers, the fragment manager
        // restores the existing fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) {
            supportFragmentManager
                    .beginTransaction()
                    .add(R.id.container, SettingsFragment())
                    .commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // android.R.id.home is the up arrow enabled just above.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }
}
