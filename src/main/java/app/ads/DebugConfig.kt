package app.ads

/** The app's one debug flag: debug-only logging runs when it is on. Off in this build. */
object DebugConfig {
    const val enabled = false
}
