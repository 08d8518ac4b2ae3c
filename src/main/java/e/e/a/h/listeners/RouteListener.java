/*
 * Callback that receives the NetworkPrefs event passed through EventManager.notifyRoute.
 */
package e.e.a.h.listeners;

import app.support.NetworkPrefs;

public interface RouteListener extends Listener {

    void onRoute(NetworkPrefs event);
}
