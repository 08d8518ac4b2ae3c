/*
 * Callback for a change notice, sent by EventManager.notifyChange with no arguments.
 */
package e.e.a.h.listeners;

public interface ChangeListener extends Listener {

    void onChange();
}
