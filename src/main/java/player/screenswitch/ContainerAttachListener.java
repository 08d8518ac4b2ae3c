/*
 * Moves the player's core view back into the container saved on ScreenSwitchProxy. reattachView
 * takes playerCore out of its current parent and adds it to proxy.container, then switches to the
 * original screen for player type 2001. It then clears proxy.container, so later calls return
 * early until a container is set again. Window-attach events are passed to PlayerViewHelper along
 * with this listener.
 */
package player.screenswitch;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.elvino.transfer.feature.player.view.PlayerContainer;

import app.play.stats.MediaPlayerManager;
import app.media.player.PlayerViewHelper;

public class ContainerAttachListener implements PlayerContainer.AttachStateListener {
    public final ScreenSwitchProxy proxy;

    public ContainerAttachListener(ScreenSwitchProxy proxy) {
        this.proxy = proxy;
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        PlayerViewHelper.bindPlayerView(this, v);
    }

    public void reattachView(View container) {
        if (proxy.player == null || proxy.container == null) {
            return;
        }
        MediaPlayerManager player = proxy.player;
        FrameLayout playerCore = player.playerCore;
        // Returning here leaves proxy.container set.
        if (playerCore == null) {
            return;
        }
        ViewGroup oldContainer = (ViewGroup) playerCore.getParent();
        // A core with no parent is not added anywhere, but the container is still cleared.
        if (oldContainer != null) {
            // If the core is already in the target container, nothing moves and no screen switch
            // happens.
            if (oldContainer != proxy.container) {
                oldContainer.removeView(proxy.player.playerCore);
                proxy.container.addView(proxy.player.playerCore);
                if (proxy.player.getPlayerType() == 2001) {
                    proxy.switchToOriginalScreen();
                }
            }
        }
        proxy.container = null;
    }
}
