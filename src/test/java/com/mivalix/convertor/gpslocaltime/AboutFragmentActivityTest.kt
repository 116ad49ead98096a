/*
 * Drives the about screen under Robolectric: the preference summaries, the legal notices dialog,
 * the night mode choice and the up arrow. Each launch goes through launch, which records its
 * controller so that closeActivities can tear every activity down after the test. The night mode
 * test idles the main looper after setting the value, because storing the choice, applying it and
 * recreating the screen run as work posted to that looper; only after that does the controller
 * hand back the recreated activity.
 */
package com.mivalix.convertor.gpslocaltime

import android.content.Context
import android.content.res.Configuration
import android.os.Looper
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class AboutFragmentActivityTest {

    private val controllers = mutableListOf<ActivityController<AboutFragmentActivity>>()

    /**
     * setup creates, starts and resumes the activity; its controller is recorded before being
     * returned.
     */
    private fun launch() = Robolectric.buildActivity(AboutFragmentActivity::class.java).setup().also { controllers += it }

    /** Activities left open would be recreated by a later test's change of the night mode. */
    @After
    fun closeActivities() = controllers.forEach { it.pause().stop().destroy() }

    /**
     * The preferences live in the fragment held by R.id.container, and the cast fails if any other
     * fragment type is there.
     */
    private fun AboutFragmentActivity.settings() =
            supportFragmentManager.findFragmentById(R.id.container) as PreferenceFragmentCompat

    @Test
    fun showsTheAboutPreferencesAndTheLegalNotices() {
        val activity = launch().get()
        val fragment = activity.settings()
        assertEquals("1.10.60", fragment.findPreference<Preference>("prefVersion")!!.summary)
        val advertisement = fragment.findPreference<Preference>("prefAdvertisement")!!
        assertEquals("Privacy Options", advertisement.summary)
        // The consent stand-in requires no privacy options.
        assertFalse(advertisement.isSelectable)
        assertEquals("Light", fragment.findPreference<Preference>("prefNightMode")!!.summary)

        // Clicking the preference is expected to open an AlertDialog, which ShadowAlertDialog
        // records as the latest one.
        fragment.findPreference<Preference>("prefLegalNotices")!!.performClick()
        assertEquals("Legal Notices", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).title)
    }

    @Test
    fun nightModeChoiceIsStoredAppliedAndRecreatesTheScreen() {
        val controller = launch()
        val before = controller.get()
        val nightMode = before.settings().findPreference<ListPreference>("prefNightMode")!!
        // The entry value "2" is expected to be stored as index 1 in prefNightModeIdx, not as the
        // value itself, and to select MODE_NIGHT_YES.
        nightMode.value = "2"
        shadowOf(Looper.getMainLooper()).idle()
        val prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("GpsTimeCalculatorPrefs", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("prefNightModeIdx", 0))
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // After the idle the controller holds the activity built by the recreation, so it must be
        // a new object that carries the night bit in its ui mode.
        val recreated = controller.get()
        assertNotSame(before, recreated)
        assertEquals(Configuration.UI_MODE_NIGHT_YES,
                recreated.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
        assertEquals("Dark", recreated.settings().findPreference<Preference>("prefNightMode")!!.summary)
    }

    @Test
    fun upArrowClosesTheScreen() {
        val activity = launch().get()
        // android.R.id.home is the id sent by the action bar's up arrow.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        assertTrue(activity.isFinishing)
    }
}
