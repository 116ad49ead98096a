/*
 * Checks that App.getInstance returns the running application, and that PrefsAdsHelper writes
 * String, Int, Long and Double values to a named preference file and reads them back. The type of
 * the value read matches the type of the default that each read passes in. A Boolean write is
 * expected to store nothing, and a key that was never written returns its default.
 */
package com.mivalix.convertor.gpslocaltime

import android.content.Context
import app.ads.PrefsAdsHelper
import com.mivalix.convertor.gpslocaltime.common.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AppPrefsTest {

    @Test
    fun appServesTypedPreferenceReadsAndWrites() {
        val app = App.getInstance()
        assertSame(RuntimeEnvironment.getApplication(), app)
        val file = "GpsTimeCalculatorPrefs"
        PrefsAdsHelper.putPreference(app, file, "string", "GMT+01:00")
        PrefsAdsHelper.putPreference(app, file, "int", 3)
        PrefsAdsHelper.putPreference(app, file, "long", 5L)
        // 1.5 has an exact float form, so storing it as a Float loses nothing, and both reads
        // below can expect exactly 1.5.
        PrefsAdsHelper.putPreference(app, file, "double", 1.5)
        PrefsAdsHelper.putPreference(app, file, "boolean", true)
        assertEquals("GMT+01:00", PrefsAdsHelper.getPreference(app, file, "string", ""))
        assertEquals(3, PrefsAdsHelper.getPreference(app, file, "int", 0))
        assertEquals(5L, PrefsAdsHelper.getPreference(app, file, "long", 0L))
        // A Double is stored as a Float and read back through either type.
        assertEquals(1.5f, app.getSharedPreferences(file, Context.MODE_PRIVATE).getFloat("double", 0f))
        assertEquals(1.5, PrefsAdsHelper.getPreference(app, file, "double", 0.0))
        // The same stored Float read with a Float default comes back as 1.5f, while the Double
        // default above yields 1.5.
        assertEquals(1.5f, PrefsAdsHelper.getPreference(app, file, "double", 0f))
        // Other types are not stored, and their default comes back unchanged.
        assertFalse(app.getSharedPreferences(file, Context.MODE_PRIVATE).contains("boolean"))
        assertEquals(false, PrefsAdsHelper.getPreference(app, file, "boolean", false))
        assertEquals(7, PrefsAdsHelper.getPreference(app, file, "missing", 7))
    }
}
