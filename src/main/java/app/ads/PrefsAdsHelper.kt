package app.ads

import android.content.Context
import android.os.Bundle
import android.util.Log
import com.mivalix.convertor.gpslocaltime.R
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration

abstract class PrefsAdsHelper {

    companion object {

        private val TAG = PrefsAdsHelper::class.java.simpleName

        /**
         * Reads [key] from [preferenceFile]. The type of [defValue] selects the getter;
         * a Double is read as a stored Float, and any other type returns [defValue] unchanged.
         * **/
        fun getPreference(context: Context, preferenceFile: String, key: String, defValue: Any) : Any {
            val sharedPreference = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)
            return when(defValue) {
                is Float -> sharedPreference.getFloat(key, defValue)
                is Double -> sharedPreference.getFloat(key, defValue.toFloat()).toDouble()
                is Int -> sharedPreference.getInt(key, defValue)
                is String -> sharedPreference.getString(key, defValue.toString()) as String
                is Long -> sharedPreference.getLong(key, defValue)
                else -> defValue
            }
        }

        /**
         * Writes [value] under [key] into [preferenceFile]; a Double is stored as a Float.
         * Other types are not stored.
         * **/
        fun putPreference(context: Context, preferenceFile: String, key: String, value: Any) {
            val sharedPreference = context.getSharedPreferences(preferenceFile, Context.MODE_PRIVATE)
            val editor = sharedPreference.edit()
            when (value) {
                is String -> editor.putString(key, value)
                is Double -> editor.putFloat(key, value.toFloat())
                is Int -> editor.putInt(key, value)
                is Long -> editor.putLong(key, value)
                else -> if (DebugConfig.enabled) Log.d(TAG, "Not implemented")
            }
            // apply updates the in-memory values at once and writes to disk in the background, so
            // reads right after see the new value.
            editor.apply()
        }

        /** Registers the test device ids from [R.array.test_devices] with [RequestConfiguration.Builder]
         * and loads an ad into [adView]; without [personalized] the request asks for non-personalized ads.
         * **/
        fun loadAd(context: Context, adView: AdView, personalized: Boolean) {
            val testDeviceIds = context.resources.getStringArray(R.array.test_devices).asList()
            val conf = RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build()
            // The request configuration is process-wide and applies to every later request, so it
            // is set before the ad request is built.
            MobileAds.setRequestConfiguration(conf)

            val adRequest = AdRequest.Builder()
                    .apply {
                        if (!personalized) {
                            val extras = Bundle()
                            // npa=1 is the AdMob network extra that asks for non-personalized ads.
                            extras.putString("npa", "1")
                            addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                        }
                    }.build()
            adView.loadAd(adRequest)
        }

    }
}
