/*
 * Forwards dialog button clicks to a replaceable inner listener. Nulling listener, as
 * DetachListener does when its window detaches, cuts the link.
 */
package app.player.config.marker.listeners;

import android.content.DialogInterface;

public class ClickListenerWrapper implements DialogInterface.OnClickListener {
    public DialogInterface.OnClickListener listener;

    public ClickListenerWrapper(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int whichButton) {
        DialogInterface.OnClickListener listener = this.listener;
        // Once the inner listener is cleared, clicks are dropped silently.
        if (listener != null) {
            listener.onClick(dialogInterface, whichButton);
        }

    }
}
