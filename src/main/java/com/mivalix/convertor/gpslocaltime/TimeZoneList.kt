/*
 * Lets the user pick a time zone from R.array.FullTimezones, listed through TimeZoneAdapter. A tap
 * extracts the UTC offset of the chosen entry, returns it as the "timeZoneOffset" extra with
 * RESULT_OK and closes the screen.
 */
package com.mivalix.convertor.gpslocaltime

import android.app.Activity
import android.app.ListActivity
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import app.ui.TimeZoneAdapter

class TimeZoneList : ListActivity() {

    private lateinit var mTimeZones: List<String>

    private fun handleTimeZoneSelected(parent: AdapterView<*>?, clickedView: View?, position: Int, id: Long) {

        // Entries look like "(UTC+01:00) Name"; group 1 is the offset
        val pattern = "\\((UTC[+-]\\d\\d:\\d\\d)\\) (.+)".toPattern()
        // The adapter is built from mTimeZones itself, so position indexes this list.
        val matcher = pattern.matcher(mTimeZones[position])
        // An entry that does not match the pattern returns an empty offset.
        val timeZoneOffset = if (matcher.find()) matcher.group(1) else ""
        // The intent that started this activity is reused as the result, so its own extras go back
        // along with the offset.
        intent.putExtra("timeZoneOffset", timeZoneOffset)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "Select Time Zone"
        val timeZoneArray = resources.getStringArray(R.array.FullTimezones)
        mTimeZones = timeZoneArray.asList()
        listAdapter = TimeZoneAdapter(this, mTimeZones.toTypedArray())
        listView.setOnItemClickListener { parent, clickedView, position, id -> handleTimeZoneSelected(parent, clickedView, position, id) }
    }
}
