/*
 * Runnable bound to one DanmakuController. When run with a tips host set, it logs and reads the
 * player event adapter from the host's parameters without calling it.
 */
package app.danmaku;

import app.log2.Logger2;
import app.play.stats.MediaPlayerManager;
import app.player.config.PlayerEventAdapter;

public class DanmakuTipsTask implements Runnable {
    public final DanmakuController owner;

    public DanmakuTipsTask(DanmakuController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        DanmakuUiHost tipsHost = this.owner.tipsHost;
        if (tipsHost != null) {
            // The tips host must be a MediaPlayerManager, or this cast throws.
            MediaPlayerManager manager = (MediaPlayerManager) tipsHost;
            Logger2.debug("QT_MediaPlayerManager", "onShowDanmakuTips");
            PlayerEventAdapter eventAdapter = manager.playerParams.callBack;
        }
    }
}
