/*
 * Checks TimeZoneList and TimeZoneAdapter. A row splits an entry like "(UTC+01:00) Berlin" into a
 * name and an offset, and clicking the row finishes the activity with RESULT_OK and the offset in
 * the "timeZoneOffset" extra. The second test reuses a row for an entry that lacks that pattern
 * and expects the text from the earlier entry to stay.
 */
package com.mivalix.convertor.gpslocaltime

import android.app.Activity
import android.content.Intent
import android.widget.TextView
import app.ui.TimeZoneAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeZoneListTest {

    @Test
    fun clickedZoneIsReturnedAsItsOffset() {
        val activity = Robolectric.buildActivity(TimeZoneList::class.java, Intent()).setup().get()
        val list = activity.listView
        // Position 15 of the activity's list is expected to hold the Berlin entry.
        val row = list.adapter.getView(15, null, list)
        assertEquals("Berlin", row.findViewById<TextView>(R.id.timezone_name).text)
        assertEquals("UTC+01:00", row.findViewById<TextView>(R.id.timezone_offset).text)
        list.performItemClick(row, 15, 15)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("UTC+01:00", shadowOf(activity).resultIntent.getStringExtra("timeZoneOffset"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun entryNotMatchingThePatternKeepsTheRecycledRowText() {
        val activity = Robolectric.buildActivity(TimeZoneList::class.java, Intent()).setup().get()
        val adapter = TimeZoneAdapter(activity, arrayOf("(UTC+01:00) Berlin", "Berlin +1"))
        val row = adapter.getView(0, null, activity.listView)
        // "Berlin +1" has no "(UTC…)" prefix, so getView is expected to leave the reused row's
        // name and offset from position 0 untouched.
        adapter.getView(1, row, activity.listView)
        assertEquals("Berlin", row.findViewById<TextView>(R.id.timezone_name).text)
        assertEquals("UTC+01:00", row.findViewById<TextView>(R.id.timezone_offset).text)
    }
}
