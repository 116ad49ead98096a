package app.ui.dialog

import androidx.lifecycle.ViewModel

/**
 * Keeps screen values across a configuration change; a fresh model reports its first use once.
 */
class StateViewModel : ViewModel() {

    private var first = true
    private val storedValues = HashMap<String, Any?>()

    /** True on the first call only. */
    fun consumeFirstFlag(): Boolean {
        val wasFirst = first
        first = false
        return wasFirst
    }

    fun getStoredValue(key: String): Any? = storedValues[key]

    fun putStoredValue(key: String, value: Any?) {
        storedValues[key] = value
    }
}
