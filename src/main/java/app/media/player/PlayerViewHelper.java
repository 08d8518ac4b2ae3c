/*
 * Holds a single static method that accepts a PlayerContainer attach-state listener and a view.
 */
package app.media.player;

import android.view.View;

import com.elvino.transfer.feature.player.view.PlayerContainer;

public final class PlayerViewHelper {
    public static void bindPlayerView(final PlayerContainer.AttachStateListener helper, final View view) {
    }
}
