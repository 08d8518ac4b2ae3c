/*
 * Abstract app-side player base that only forwards its Context to player.core.BasePlayer.
 */
package app.player.qt;

import android.content.Context;

public abstract class BasePlayer extends player.core.BasePlayer {
    public BasePlayer(Context context) {
        super(context);
    }
}
