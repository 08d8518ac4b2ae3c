package app.config

/** Argument checks of the config callers: fail with the caller's message when a needed value is missing. */
object Preconditions {
    @JvmStatic
    fun <T> checkNotNull(reference: T?, errorMessage: Any): T =
        reference ?: throw NullPointerException(errorMessage.toString())
}
