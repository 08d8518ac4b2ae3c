/*
 * Declares an event binding made from an event name and a view event listener.
 */
package app.event

class EventBinding(mEvent: String, mViewEventListener: ViewEventListener)
