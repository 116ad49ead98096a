/*
 * Builds the settings screen from R.xml.about on the "GpsTimeCalculatorPrefs" file. It shows a
 * fixed version summary, an advertisement entry that opens the consent form through
 * ConsentManager, and a night mode list. When the night mode entry changes while the fragment is
 * resumed, the chosen index is saved under "prefNightModeIdx", the mode is applied and the
 * activity is recreated. An activity that reads that index at creation, such as
 * AboutFragmentActivity, then picks it up. The change listener is registered in onResume and
 * removed in onPause, so changes are handled only while the screen is in front.
 */
package app.ui

import android.app.AlertDialog
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat

import app.ads.DebugConfig
import app.ads.PrefsAdsHelper
import app.ui.dialog.ConsentManager

import com.google.android.ump.FormError
import com.mivalix.convertor.gpslocaltime.R
import com.mivalix.convertor.gpslocaltime.common.App

/**
 * Settings screen backed by the "GpsTimeCalculatorPrefs" file, the same file PrefsAdsHelper
 * reads the night mode index from.
 */
class SettingsFragment : PreferenceFragmentCompat(), Preference.OnPreferenceClickListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Lazy, so requireActivity runs on first use in onCreatePreferences, once the fragment is
     * attached; calling it before attachment throws.
     */
    private val helper: ConsentManager by lazy {
        ConsentManager.getInstance(requireActivity())
    }

    /**
     * Registers this fragment as the entry's click listener, which routes taps to
     * onPreferenceClick; a missing entry is passed over by the safe calls.
     */
    private fun bindAdvertisementPref(preferenceName: String) {
        val advertisementPref = findPreference<Preference>(preferenceName)
        // Only the advertisement entry gets the privacy options label and has whether privacy
        // options are required passed to isSelectable.
        if (preferenceName == PREF_ADVERTISEMENT) {
            val privacyOptionsRequired = helper.isPrivacyOptionsRequired
            advertisementPref?.summary = "Privacy Options"
            // A non-selectable entry takes no taps, so the consent form can be opened from here
            // only when privacy options are required.
            advertisementPref?.isSelectable = privacyOptionsRequired
        }
        advertisementPref?.onPreferenceClickListener = this
    }

    /**
     * Gives the list a value first, defaulting to its first item. For "prefNightMode" it applies
     * the stored value as the night mode and shows the matching entry label as summary; any other
     * key just shows the raw value as summary.
     */
    private fun bindNightModePref(preferenceName: String) {
        val nightModePref = findPreference<Preference>(preferenceName) as ListPreference?
        if (nightModePref?.value == null) {
            nightModePref?.setValueIndex(0)
        }
        var updatedText: CharSequence
        if (preferenceName == "prefNightMode") {
            // findIndexOfValue gives -1 when the stored value is not among the list's values; then
            // neither the mode nor the summary is touched.
            val index = if (nightModePref != null) nightModePref.findIndexOfValue(nightModePref.value) else null
            if (index != null && index == -1) {
                return
            }
            // The list's stored values are parsed as integers and passed straight to
            // setDefaultNightMode, so each value has to be a night mode constant.
            val nightModeValue = Integer.parseInt(nightModePref?.value!!)
            AppCompatDelegate.setDefaultNightMode(nightModeValue)
            val items = nightModePref?.entries
            updatedText = items!![index!!]

        } else {
            if(nightModePref == null) {
                return
            }
            updatedText = "${nightModePref?.value}"
        }
        nightModePref?.summary = updatedText
    }

    private fun setStaticSummary(preferenceName: String, value: String) {
        val pref = findPreference<Preference>(preferenceName)
        pref?.isSelectable = false
        pref?.summary = value
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val activity = requireActivity()
        // Consent info is requested before bindAdvertisementPref reads isPrivacyOptionsRequired.
        helper.requestConsentInfo(activity)

        // The file name is set before the XML is inflated, so the entries read and write that file
        // rather than the default preferences.
        preferenceManager.setSharedPreferencesName("GpsTimeCalculatorPrefs")
        addPreferencesFromResource(R.xml.about)

        try {
            setStaticSummary("prefVersion", "1.10.60")

            bindAdvertisementPref(PREF_ADVERTISEMENT)
            bindNightModePref("prefNightMode")
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun logMessage(error: FormError?) {
        // Errors are logged only when one is present and debug output is enabled.
        if (error != null && DebugConfig.enabled) {
            Log.d("javaClass", "${error.errorCode}: ${error.message}")
        }
    }

    override fun onPreferenceTreeClick(preference: Preference?): Boolean {

        // The key match ignores case, and a null preference or key gives false. The dialog is
        // shown and the click is still passed to super, whose result is returned.
        if (preference?.key.equals("prefLegalNotices", true)) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(resources.getString(R.string.legal_notices))
            builder.setMessage("The Software is provided \"as is\" without warranty of any kind, " +
                    "either express or implied, including without limitation any implied warranties of condition, " +
                    "uninterrupted use, merchantability, fitness for a particular purpose, or non-infringement")
            builder.show()
        }

        return super.onPreferenceTreeClick(preference)
    }

    override fun onPause() {
        super.onPause()
        // Pairs with the registration in onResume, so no change callbacks arrive while the
        // fragment is paused.
        preferenceManager
                .sharedPreferences
                .unregisterOnSharedPreferenceChangeListener(this)
    }

    override fun onResume() {
        super.onResume()
        preferenceManager
                .sharedPreferences
                .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        // A null key becomes the text "null", which matches no entry.
        val pref = findPreference<Preference>(key.toString())
        val nightModeValue: Int

        if (key == "prefNightMode") {
            val nightModePref = pref as ListPreference
            val index = nightModePref.findIndexOfValue(nightModePref.value)
            nightModePref.summary = nightModePref.entries[index]

            // Index 1 selects night mode; any other index, e.g. 0, selects day mode.
            nightModeValue = when (index) {
                1 -> AppCompatDelegate.MODE_NIGHT_YES
                else -> AppCompatDelegate.MODE_NIGHT_NO
            }

            // The index, not the mapped mode, is stored, because AboutFragmentActivity looks it up
            // in R.array.dark_theme_values on creation.
            PrefsAdsHelper.putPreference(App.getInstance(),
                    "GpsTimeCalculatorPrefs",
                    "prefNightModeIdx",
                    index)
            AppCompatDelegate.setDefaultNightMode(nightModeValue)
            // Recreating rebuilds the activity so the new mode takes effect on screen.
            activity?.recreate()

        }
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Only the advertisement key, compared ignoring case, opens the consent form, and any
        // error it reports goes to logMessage. Returning true marks every click as handled.
        val requiresConsent = preference.key.equals(PREF_ADVERTISEMENT, true)
        if (requiresConsent) {
            val activity = requireActivity()
            helper.showConsentForm(activity) { logMessage(it) }
        }
        return true
    }

    companion object {
        private const val PREF_ADVERTISEMENT = "prefAdvertisement"
    }
}
