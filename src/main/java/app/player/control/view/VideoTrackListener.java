package app.player.control.view;

import app.player.control.model.MediaInfo2;

/** Told which entry of a track or speed list was chosen. */
public interface VideoTrackListener {
    void onTrackSelected(MediaInfo2 item);
}
