/*
 * Plain holder that pairs a Context with a source URL at construction. callback, host and
 * playerView stay null until assigned through their public fields.
 */
package app.player.config;

import android.content.Context;

import app.player.control.PlayerCallback;
import app.player.control.PlayerControl;
import app.player.control.view.PlayerControllerView;

public class PlayerSetup {
    public PlayerControl callback = null;
    public PlayerCallback host = null;
    public PlayerControllerView playerView;
    public String sourceUrl;
    public Context context;

    public PlayerSetup(Context context, String url) {
        this.context = context;
        sourceUrl = url;
    }
}
