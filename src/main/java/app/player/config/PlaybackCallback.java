/*
 * Listener type held by AbstractPlayerWrapper and PlayerOptions.Builder, and taken by
 * PlaybackGuard.canPlay.
 */
package app.player.config;

public interface PlaybackCallback {
    boolean isReady();

    void onCompletion();
}
