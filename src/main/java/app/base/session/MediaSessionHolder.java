package app.base.session;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

/** The media session of a player session: what is playing and where, for media buttons and the system. */
public class MediaSessionHolder {
    public MediaSessionCompat mediaSession;

    public void updateMetadata(String title, String artist, String album, long duration) {
        mediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, album)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, duration)
                .build());
    }

    public void updatePlaybackState(int state, long position) {
        mediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, position, 1.0F)
                .build());
    }
}
