package app.engine;

import android.os.Build;

import app.media.player.PlayerTypeUtils;
import app.play.stats.MediaPlayerManager;

/**
 * The engine of one player session: what the core playing now can do.
 */
public class MediaEngine {
    public final MediaPlayerManager manager;

    public MediaEngine(MediaPlayerManager manager) {
        this.manager = manager;
    }

    /** A speed change needs a core; the system player takes one from Android M on. */
    public boolean isSpeedSupported() {
        if (manager == null || manager.playerCore == null) {
            return false;
        }
        return !PlayerTypeUtils.isSystemPlayer(manager.getPlayerType())
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }
}
