package app.transfer.env

/**
 * Build flavour switches. This is a release build, so the debug servers and paths are off.
 */
object DebugEnv {
    val isDebug: Boolean = "release" == "debug"
}
