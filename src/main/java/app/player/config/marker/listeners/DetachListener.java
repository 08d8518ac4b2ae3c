/*
 * Clears the owning ClickListenerWrapper's inner listener when the window detaches, so later
 * dialog clicks do nothing.
 */
package app.player.config.marker.listeners;

import android.view.ViewTreeObserver;

public class DetachListener implements ViewTreeObserver.OnWindowAttachListener {
    public final ClickListenerWrapper owner;

    public DetachListener(ClickListenerWrapper owner) {
        this.owner = owner;
    }

    @Override
    public void onWindowDetached() {
        this.owner.listener = null;
    }

    /**
     * Re-attaching does not restore the cleared listener.
     */
    @Override
    public void onWindowAttached() {
    }
}
