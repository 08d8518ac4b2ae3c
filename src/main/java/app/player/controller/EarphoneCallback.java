/*
 * Turns media-session transport callbacks into player commands. Each of the four callbacks first
 * builds an "earphone_action" event whose "act" value names the command, then calls the matching
 * presenter method. All four share the presenter given at construction.
 */
package app.player.controller;

import android.support.v4.media.session.MediaSessionCompat;

import app.activation.state.Logger2;

public class EarphoneCallback extends MediaSessionCompat.Callback {
    public final VideoPlayerPresenter controller;

    public EarphoneCallback(final VideoPlayerPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void onPause() {
        Logger2.getEventBuilder("earphone_action")
               .add("act", "pause");
        this.controller.pausePlay();
    }

    @Override
    public void onPlay() {
        Logger2.getEventBuilder("earphone_action")
               .add("act", "play");
        this.controller.play();
    }

    @Override
    public void onSkipToNext() {
        Logger2.getEventBuilder("earphone_action")
               .add("act", "next");
        this.controller.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        Logger2.getEventBuilder("earphone_action")
               .add("act", "pre");
        this.controller.playPrevious();
    }
}
