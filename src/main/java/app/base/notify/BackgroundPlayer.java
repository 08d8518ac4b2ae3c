package app.base.notify;

import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService;

import app.common.CommonEnv;

/** Background play: the foreground service with the notification that keeps the audio going. */
public final class BackgroundPlayer {
    public static final Companion Companion = new Companion();
    private static final BackgroundPlayer INSTANCE = new BackgroundPlayer();

    private BackgroundPlayer() {
    }

    public void stop() {
        VideoPlayerService.Companion.stop(CommonEnv.getContext());
    }

    public static final class Companion {
        private Companion() {
        }

        public BackgroundPlayer getInstance() {
            return INSTANCE;
        }
    }
}
