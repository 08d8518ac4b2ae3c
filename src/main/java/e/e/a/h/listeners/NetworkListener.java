package e.e.a.h.listeners;

/**
 * Declares no callbacks; EventManager holds these in networkListeners.
 */
public interface NetworkListener extends Listener {

}
