package app.event

/**
 * Receives the events a view fires at its view model.
 */
interface ViewEventListener {
    fun onViewEvent(event: String, value: Any)
}
