package common.core.base.lib.config

object Checks {
    /** Fails with the message when the value is missing. */
    @JvmStatic
    fun check(value: Any?, message: String) {
        if (value == null) throw IllegalStateException(message)
    }
}
