/*
 * Listener subtype with no callbacks; EventManager keeps these in serviceListeners.
 */
package e.e.a.h.listeners;

public interface ServiceListener extends Listener {

}
