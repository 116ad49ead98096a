/*
 * Drives MainActivity under Robolectric through its five fields: date, time, zone, GPS week and
 * seconds of week. The tests cover start-up on the current moment, conversion in both directions,
 * the wheel, date and zone pickers, warnings for values out of range, the Now action and its
 * interstitial countdown, sharing, rotation, the stored night mode and the banner's visibility.
 * fill types values straight into the fields, and click idles the main looper so that posted work
 * has run before the asserts. assertShowsNow parses the shown moment back and checks it against
 * the clock and against GpsTime. Several tests read the GpsTimeCalculatorPrefs file directly.
 */
package com.mivalix.convertor.gpslocaltime

import android.app.DatePickerDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.fragment.app.DialogFragment
import app.ui.AdViewListener
import app.ui.GpsTime
import app.ui.NumberWheelPickerDialog
import app.ui.TimeWheelPickerDialog
import app.ui.dialog.SelectListDialog
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    /**
     * The file in which the activity is expected to keep the interstitial count and the night mode
     * index, opened here so tests can read or preset them.
     */
    private val prefs = RuntimeEnvironment.getApplication()
            .getSharedPreferences("GpsTimeCalculatorPrefs", Context.MODE_PRIVATE)

    /**
     * Every launched activity, so that closeActivities can pause, stop and destroy each one after
     * the test.
     */
    private val controllers = mutableListOf<ActivityController<MainActivity>>()

    private fun launch() = Robolectric.buildActivity(MainActivity::class.java).setup().also { controllers += it }

    /** Activities left open would be recreated by a later test's change of the night mode. */
    @After
    fun closeActivities() = controllers.forEach { it.pause().stop().destroy() }

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Sets the fields as a user would leave them without going through the pickers, so the next
     * button reads exactly these strings.
     */
    private fun MainActivity.fill(date: String, time: String, zone: String, week: String, seconds: String) {
        findViewById<TextView>(R.id.dateTextView).text = date
        findViewById<TextView>(R.id.timeTextView).text = time
        findViewById<TextView>(R.id.timeZoneTextView).text = zone
        findViewById<TextView>(R.id.weekTextView).text = week
        findViewById<TextView>(R.id.secondsOfWeekTextView).text = seconds
    }

    /**
     * Idling after performClick lets the dialogs, fragments and toasts posted by the click exist
     * before the test looks for them.
     */
    private fun MainActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun wheel(dialog: android.app.Dialog, id: Int) = dialog.findViewById<NumberPicker>(id)

    /**
     * The zone field reads like "UTC+01:00", which TimeZone.getTimeZone does not accept as a
     * custom id, so UTC is swapped for GMT to give "GMT+01:00" before parsing date and time to
     * epoch milliseconds.
     */
    private fun MainActivity.shownMillis(): Long {
        val format = SimpleDateFormat("yyyy-MMM-dd HH:mm:ss", Locale.US)
        format.timeZone = TimeZone.getTimeZone(text(R.id.timeZoneTextView).replace("UTC", "GMT"))
        return format.parse(text(R.id.dateTextView) + " " + text(R.id.timeTextView))!!.time
    }

    /**
     * Passes when the shown moment is within 3 seconds of the clock, the week field equals
     * GpsTime's week padded to four digits (week 2000 shows as "2000"), and the seconds field is
     * within one second of GpsTime's.
     */
    private fun MainActivity.assertShowsNow() {
        val shown = shownMillis()
        assertTrue(Math.abs(shown - System.currentTimeMillis()) < 3000)
        // GpsTime is built from the shown moment, not from the clock, so week and seconds are
        // compared for the same instant the date and time fields show.
        val gps = GpsTime(Calendar.getInstance().apply { timeInMillis = shown })
        assertEquals(String.format("%04d", gps.week), text(R.id.weekTextView))
        assertTrue(Math.abs(text(R.id.secondsOfWeekTextView).toInt() - gps.seconds) <= 1.0)
    }

    @Test
    fun startsOnTheCurrentMomentInTheDefaultZone() {
        val activity = launch().get()
        assertEquals("UTC+00:00", activity.text(R.id.timeZoneTextView))
        assertTrue(activity.text(R.id.dateTextView).matches(Regex("\\d{4}-[A-Z][a-z]{2}-\\d\\d")))
        assertTrue(activity.text(R.id.timeTextView).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertTrue(activity.text(R.id.weekTextView).matches(Regex("\\d{4}")))
        // The seconds of the week are padded to six digits; the largest, 604799, fills all six.
        assertTrue(activity.text(R.id.secondsOfWeekTextView).matches(Regex("\\d{6}")))
        activity.assertShowsNow()
    }

    @Test
    fun convertsGpsTimeToLocalTimeAndBack() {
        val activity = launch().get()
        activity.fill("2000-Jan-01", "00:00:00", "UTC+01:00", "2000", "000000")
        activity.click(R.id.convertButton)
        // Week 2000 starts on 2018-05-06 00:00:00 GPS, 18 leap seconds ahead of UTC.
        assertEquals("2018-May-06", activity.text(R.id.dateTextView))
        // Worked: week 2000, second 0 is 2018-05-06 00:00:00 GPS, which minus 18 leap seconds is
        // 2018-05-05 23:59:42 UTC, and one hour ahead in UTC+01:00 gives 00:59:42 on May 6.
        assertEquals("00:59:42", activity.text(R.id.timeTextView))
        assertEquals("Converted to local time", ShadowToast.getTextOfLatestToast())

        // One second past the result above: 00:59:43 in UTC+01:00 is 23:59:43 UTC, plus 18 leap
        // seconds is 00:00:01 GPS on May 6, so week 2000 and second 1; week and seconds start at
        // zero to show both are overwritten.
        activity.fill("2018-May-06", "00:59:43", "UTC+01:00", "0000", "000000")
        activity.click(R.id.convertToGPSTimeButton)
        assertEquals("2000", activity.text(R.id.weekTextView))
        assertEquals("000001", activity.text(R.id.secondsOfWeekTextView))
        assertEquals("Converted to GPS time", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun weekWheelOpensOnTheShownWeekAndAppliesItsDigits() {
        val activity = launch().get()
        activity.findViewById<TextView>(R.id.weekTextView).text = "1234"
        activity.click(R.id.weekButton)
        val dialog = ShadowDialog.getLatestDialog() as NumberWheelPickerDialog
        // Wheel 1 holds the lowest digit; the two wheels past the four digits are hidden.
        assertEquals(listOf(4, 3, 2, 1), listOf(R.id.wheelDigit1, R.id.wheelDigit2, R.id.wheelDigit3,
                R.id.wheelDigit4).map { wheel(dialog, it).value })
        assertEquals(View.GONE, wheel(dialog, R.id.wheelDigit5).visibility)
        assertEquals(View.GONE, wheel(dialog, R.id.wheelDigit6).visibility)
        assertEquals(View.VISIBLE, wheel(dialog, R.id.wheelDigit4).visibility)

        // Wheel 1 is the lowest digit, so 9 there turns 1234 into 1239.
        wheel(dialog, R.id.wheelDigit1).value = 9
        dialog.findViewById<View>(R.id.applyButton).performClick()
        assertEquals("1239", activity.text(R.id.weekTextView))
        assertTrue(!dialog.isShowing)
    }

    @Test
    fun secondsWheelAppliesItsSixDigits() {
        val activity = launch().get()
        activity.findViewById<TextView>(R.id.secondsOfWeekTextView).text = "604799"
        activity.click(R.id.secondsOfWeekButton)
        val dialog = ShadowDialog.getLatestDialog() as NumberWheelPickerDialog
        assertEquals(View.VISIBLE, wheel(dialog, R.id.wheelDigit6).visibility)
        // Wheel 6 holds the highest digit of 604799, which is 6.
        assertEquals(6, wheel(dialog, R.id.wheelDigit6).value)
        wheel(dialog, R.id.wheelDigit6).value = 0
        dialog.findViewById<View>(R.id.applyButton).performClick()
        // Leading zeros are kept, so the field shows six digits, 004799, rather than 4799.
        assertEquals("004799", activity.text(R.id.secondsOfWeekTextView))
    }

    @Test
    fun negativeWeekAndYearPast2100ShowWarningsInsteadOfPickers() {
        val activity = launch().get()
        // A moment before the GPS epoch converts to a negative week.
        activity.fill("1980-Jan-01", "12:00:00", "UTC+00:00", "0000", "000000")
        activity.click(R.id.convertToGPSTimeButton)
        assertEquals("-001", activity.text(R.id.weekTextView))
        activity.click(R.id.weekButton)
        assertEquals("Cannot show negative week -1.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)

        // 2101 is rejected with a warning, while 2100 opens the picker in the next test, so the
        // limit lies between those two years.
        activity.findViewById<TextView>(R.id.dateTextView).text = "2101-Jan-01"
        activity.click(R.id.dateButton)
        assertEquals("Year 2101 is too large to display.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // A rejected year must not add the datePicker fragment at all.
        assertEquals(null, activity.supportFragmentManager.findFragmentByTag("datePicker"))
    }

    @Test
    fun datePickerOpensOnTheShownDateAndWritesThePickedDate() {
        val activity = launch().get()
        activity.findViewById<TextView>(R.id.dateTextView).text = "2100-Dec-31"
        activity.click(R.id.dateButton)
        val fragment = activity.supportFragmentManager.findFragmentByTag("datePicker") as DialogFragment
        val dialog = fragment.dialog as DatePickerDialog
        // DatePicker months start at zero, so December is 11, and updateDate(2020, 1, 29) picks
        // February 29 of a leap year.
        assertEquals(listOf(2100, 11, 31), dialog.datePicker.run { listOf(year, month, dayOfMonth) })
        dialog.updateDate(2020, 1, 29)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The picked date reaches the activity only after the positive button's click has run on
        // the main looper.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("2020-Feb-29", activity.text(R.id.dateTextView))
    }

    @Test
    fun timeWheelsOpenOnTheShownTimeAndWriteThePickedTime() {
        val activity = launch().get()
        activity.findViewById<TextView>(R.id.timeTextView).text = "07:08:09"
        activity.click(R.id.timeButton)
        val dialog = ShadowDialog.getLatestDialog() as TimeWheelPickerDialog
        assertEquals(listOf(7, 8, 9), listOf(R.id.hourWheel, R.id.minuteWheel, R.id.secondWheel)
                .map { wheel(dialog, it).value })
        wheel(dialog, R.id.hourWheel).value = 23
        dialog.findViewById<View>(R.id.applyButton).performClick()
        // Only the hour wheel changed, so minutes and seconds keep 08 and 09.
        assertEquals("23:08:09", activity.text(R.id.timeTextView))
    }

    @Test
    fun chosenZoneIsShownAndStoredForTheNextStart() {
        val activity = launch().get()
        activity.click(R.id.timeZoneButton)
        val dialog = ShadowDialog.getLatestDialog() as SelectListDialog
        // The dialog's content is a bare ListView, so it is the first child of
        // android.R.id.content.
        val list = dialog.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        val zones = activity.resources.getStringArray(R.array.FullTimezones)
        val berlin = zones.indexOf("(UTC+01:00) Berlin")
        // Clicking the "(UTC+01:00) Berlin" row gives the dialog's listener that entry; the zone
        // field is expected to show only its offset, UTC+01:00.
        list.performItemClick(list.adapter.getView(berlin, null, list), berlin, berlin.toLong())
        assertEquals("UTC+01:00", activity.text(R.id.timeZoneTextView))
        assertTrue(!dialog.isShowing)

        // A second launch in the same test must read the stored zone, and it still shows the
        // current moment in that zone.
        val next = launch().get()
        assertEquals("UTC+01:00", next.text(R.id.timeZoneTextView))
        next.assertShowsNow()
    }

    @Test
    fun nowSetsTheCurrentMomentAndCountsDown() {
        val controller = launch()
        val activity = controller.get()
        // A half-hour offset is set to check that Now keeps the zone while replacing the date,
        // time, week and seconds.
        activity.fill("2000-Jan-01", "00:00:00", "UTC-03:30", "0001", "000001")
        activity.click(R.id.nowButton)
        activity.assertShowsNow()
        assertEquals("UTC-03:30", activity.text(R.id.timeZoneTextView))
        // Each Now, by button or by menu, lowers keyInterstitialCount by one: 3 after the first
        // press, 2 after the menu item and 1 after a press in a new activity, so the count lives
        // in preferences and not in the activity.
        assertEquals(3, prefs.getInt("keyInterstitialCount", 0))
        shadowOf(activity).clickMenuItem(R.id.menu_set_time_now)
        assertEquals(2, prefs.getInt("keyInterstitialCount", 0))

        launch().get().click(R.id.nowButton)
        assertEquals(1, prefs.getInt("keyInterstitialCount", 0))
    }

    @Test
    fun shareSendsTheShownValues() {
        val activity = launch().get()
        activity.fill("2018-May-06", "00:59:42", "UTC+01:00", "2000", "000000")
        shadowOf(activity).clickMenuItem(R.id.menu_share)
        // Share starts a chooser that wraps the send intent carried in EXTRA_INTENT.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        // A header line names the fields and the date pattern, and the second line holds the shown
        // values in that order, joined by commas.
        assertEquals("week,seconds,yyyy-MMM-dd HH:mm:ss zzz\n2000,000000,2018-May-06 00:59:42 UTC+01:00",
                send.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun rotationRebuildsTheFieldsFromTheKeptGpsTimeAndZone() {
        val controller = launch()
        controller.get().fill("2000-Jan-01", "00:00:00", "UTC+01:00", "2000", "000000")
        // The typed date 2000-Jan-01 is not kept: after recreation the date and time are rebuilt
        // from week 2000, second 0 and UTC+01:00, giving the same 2018-May-06 00:59:42 as the
        // conversion test.
        controller.recreate()
        val activity = controller.get()
        assertEquals("2018-May-06", activity.text(R.id.dateTextView))
        assertEquals("00:59:42", activity.text(R.id.timeTextView))
        assertEquals("UTC+01:00", activity.text(R.id.timeZoneTextView))
        assertEquals("2000", activity.text(R.id.weekTextView))
        assertEquals("000000", activity.text(R.id.secondsOfWeekTextView))
    }

    @Test
    fun storedNightModeIndexIsAppliedAtStart() {
        // commit writes synchronously, so the index is in place before launch reads it; index 1 is
        // expected to select MODE_NIGHT_YES and index 0 MODE_NIGHT_NO.
        prefs.edit().putInt("prefNightModeIdx", 1).commit()
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        prefs.edit().putInt("prefNightModeIdx", 0).commit()
        launch()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun bannerShowsOnlyWhileItHoldsALoadedAd() {
        val controller = launch()
        val adView = controller.get().findViewById<AdView>(R.id.mainAdView)
        // Consent allows ads, so a load was asked for; the stand-in's load fails and the banner
        // stays hidden.
        assertEquals(1, ShadowLog.getLogsForTag("AdView").size)
        assertEquals(View.GONE, adView.visibility)
        val listener = adView.adListener as AdViewListener
        // The listener is driven by hand: a loaded ad shows the banner, and a failure after a
        // pause and resume hides it again.
        listener.onAdLoaded()
        assertEquals(View.VISIBLE, adView.visibility)
        controller.pause().resume()
        listener.onAdFailedToLoad(LoadAdError())
        assertEquals(View.GONE, adView.visibility)
    }
}
