/*
 * Lists what a media controller can read from the player under it (position, duration, state,
 * buffering, subtitles and the surface) and what it can change (layout, scale, surface size and
 * translation of the video).
 */
package player.core.controller;

import player.core.subtitle.Subtitle;
import app.player.surface.SurfaceHost;

public interface ControllerHost {

    int getCurrentPosition();
    boolean isPlayerReady();
    void setVideoLayout(int layout);

    Subtitle getCC();

    int getCurrState();

    int getDuration();

    SurfaceHost getSurfaceView();

    boolean isPlaying();

    int getBufferPercent();

    boolean isInPlaybackState();

    void setScale(float scale);

    void setSurfaceSize(int width, int height);

    void setTranslation(float x, float y);
}
