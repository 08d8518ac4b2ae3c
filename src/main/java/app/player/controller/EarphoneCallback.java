package app.player.controller;

import android.support.v4.media.session.MediaSessionCompat;

import app.activation.state.Logger2;

/**
 * Turns media-session button events into presenter actions. Each one is logged as an
 * "earphone_action" event whose "act" value names the button.
 */
public class EarphoneCallback extends MediaSessionCompat.Callback {
    public final VideoPlayerPresenter controller;

    public EarphoneCallback(final VideoPlayerPresenter controller) {
        this.controller = controller;
    }

    @Override
    public void onPause() {
        VideoPlayerPresenter videoplayerpresenter;
        Logger2.getEventBuilder("earphone_action")
               .add("act", "pause");
        // The event is recorded before the presenter acts, so it is logged even if the action
        // throws.
        videoplayerpresenter = this.controller;
        videoplayerpresenter.pausePlay();
    }

    @Override
    public void onPlay() {
        VideoPlayerPresenter videoplayerpresenter;
        Logger2.getEventBuilder("earphone_action")
               .add("act", "play");
        videoplayerpresenter = this.controller;
        videoplayerpresenter.play();
    }

    @Override
    public void onSkipToNext() {
        VideoPlayerPresenter videoplayerpresenter;
        Logger2.getEventBuilder("earphone_action")
               .add("act", "next");
        videoplayerpresenter = this.controller;
        videoplayerpresenter.playNext();
    }

    @Override
    public void onSkipToPrevious() {
        VideoPlayerPresenter videoplayerpresenter;
        Logger2.getEventBuilder("earphone_action")
               .add("act", "pre");
        videoplayerpresenter = this.controller;
        videoplayerpresenter.playPrevious();
    }
}
