/*
 * Extends MediaController with callbacks for size changes, preparation, release, bitrate, subtitle
 * cues and a video-switch prompt with duration, plus seeking and full-screen queries.
 */
package app.player.control;

import app.player.config.PlayerVideoInfo;

import player.core.controller.MediaController;
import player.core.subtitle.SubtitleCue;

import java.util.List;

public interface PlayerCallback extends MediaController {
    void onSizeChanged2(final int width, final int height);

    boolean isSeeking();

    boolean isFullScreenMode();

    void onPrepared();

    void onRelease();

    void onBitrate(final long bitrate);

    void showVideoSwitchView(final PlayerVideoInfo info, final int duration);

    void onSubtitleCues(List<SubtitleCue> subtitleCues);
}
