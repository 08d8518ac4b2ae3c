/*
 * The playback queries and text-display callback that subtitle threads and views use.
 */
package app.player.subtitle2;

import player.core.subtitle.Subtitle;

public interface SubtitlePlaybackSource {
    Subtitle getCC();

    long getCurrPosition();

    long getDuration();
    void onDisplay(final String source, final long duration, final String text);
    boolean isInPlaybackState();

}
