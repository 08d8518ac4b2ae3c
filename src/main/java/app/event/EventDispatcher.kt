/*
 * Generic contract for sending an EventBinding to a target of type T.
 */
package app.event

interface EventDispatcher<T> {
    fun dispatch(target: T, binding: EventBinding)
}
