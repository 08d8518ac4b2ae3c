/*
 * Start and stop callbacks, driven by EventManager.notifyStart and notifyStop.
 */
package e.e.a.h.listeners;

public interface LifecycleListener extends Listener {

    void onStart();

    void onStop();
}
