package e.e.a.h.listeners;

/**
 * Declares no callbacks; EventManager holds these in errorListeners.
 */
public interface NetworkListener extends Listener {

}
