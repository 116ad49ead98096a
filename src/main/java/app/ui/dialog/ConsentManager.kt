package app.ui.dialog

import android.app.Activity
import android.util.Log

import app.ads.DebugConfig

import com.google.android.ump.ConsentForm
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * Asks the consent SDK for the user's consent, shows its forms and tells whether ads may be
 * requested.
 */
class ConsentManager private constructor(activity: Activity) {

    interface ConsentStatusListener {
        fun onConsentStatus(consentInformation: ConsentInformation)
    }

    private val consentInformation = UserMessagingPlatform.getConsentInformation(activity)
    private var listener: ConsentStatusListener? = null

    val isPrivacyOptionsRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun setListener(listener: ConsentStatusListener) {
        this.listener = listener
    }

    /**
     * Updates the consent information; on success the consent form is loaded and shown when one
     * is required, and the listener is told once that is settled.
     */
    fun requestConsentInfo(activity: Activity) {
        val parameters = ConsentRequestParameters.Builder().build()
        consentInformation.requestConsentInfoUpdate(activity, parameters, {
            UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity) { formError ->
                log(formError)
                listener?.onConsentStatus(consentInformation)
            }
        }, { requestError -> log(requestError) })
    }

    fun canRequestAds(): Boolean = consentInformation.canRequestAds()

    fun showConsentForm(activity: Activity, onDismissed: (FormError?) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity,
                ConsentForm.OnConsentFormDismissedListener { onDismissed(it) })
    }

    private fun log(error: FormError?) {
        if (error != null && DebugConfig.enabled) {
            Log.d(TAG, "${error.errorCode}: ${error.message}")
        }
    }

    companion object {
        private val TAG = ConsentManager::class.java.simpleName

        fun getInstance(activity: Activity) = ConsentManager(activity)
    }
}
