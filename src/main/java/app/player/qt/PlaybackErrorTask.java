/*
 * Runnable that, once posted, prints a playback failure, turns its stack trace into text and, if
 * the player still has a callback, reports it through onError with fixed codes.
 */
package app.player.qt;

import player.core.PlayerStateCallback;
import app.log2.Logger2;

public class PlaybackErrorTask implements Runnable {

    public final Exception error;

    public final QtMediaPlayer player;

    public PlaybackErrorTask(QtMediaPlayer player, Exception error) {
        this.player = player;
        this.error = error;
    }

    @Override
    public void run() {
        error.printStackTrace();
        String detailException = Logger2.stackTraceToString(error);
        PlayerStateCallback callback = player.callback;
        if (callback != null) {
            callback.onError(1, 0, detailException, 100000);
        }
    }

}
