package e.e.a.h.listeners;

/**
 * Base type of the listeners held by the event manager.
 */
public interface Listener {
}
