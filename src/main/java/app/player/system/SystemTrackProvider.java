/*
 * Builds audio and subtitle track groups from MediaPlayer.getTrackInfo and caches each group after
 * its first successful build, so later calls return the same object. Every track is identified by
 * its index in the full track array written as a decimal string, and selectTrack parses that
 * string back to choose the track. getTrackGroups merges both lists into the cached audio group.
 */
package app.player.system;

import android.media.MediaFormat;
import android.media.MediaPlayer;

import app.log2.BitmapCapture;
import app.player.qt.PlayerStateUtils;
import app.player.qt.TrackInfoHelper;
import media.metadata.TrackEntry;
import media.metadata.TrackGroup2;

import java.util.ArrayList;

public class SystemTrackProvider implements TrackInfoHelper {
    public MediaPlayer mediaPlayer;
    public TrackGroup2 audioTracks;
    public TrackGroup2 subtitleTracks;

    public SystemTrackProvider(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
    }

    @Override
    public boolean isTrackAvailable(String trackId) {
        return false;
    }

    @Override
    public boolean selectTrack(String trackIndex) {
        // trackIndex must be a decimal index into getTrackInfo, e.g. "2"; non-numeric text or an
        // index the player rejects is caught and reported as false.
        if (mediaPlayer != null) {
            try {
                mediaPlayer.selectTrack(Integer.valueOf(trackIndex));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    @Override
    public boolean hasVideoTrack() {
        return true;
    }

    @Override
    public boolean hasTextTrack() {
        return PlayerStateUtils.isReady(this);
    }

    public TrackGroup2 getAudioTracks() {
        // Cached after the first successful build; a null player returns null without caching.
        if (audioTracks != null) return audioTracks;
        try {
            if (mediaPlayer != null) {
                audioTracks = new TrackGroup2();
                // title holds the selected audio track's index as text, "-1" when none is
                // selected, and is matched against each entry's name below.
                audioTracks.title = String.valueOf(mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO));
                ArrayList<TrackEntry> audios = new ArrayList<>();
                MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
                for (int i = 0; i < trackInfos.length; i++) {
                    MediaPlayer.TrackInfo trackInfo = trackInfos[i];
                    if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO) {
                        TrackEntry track = new TrackEntry();
                        // The name is the index in the full track array, not the position among
                        // audio tracks: for [video, audio, audio] the entries are "1" and "2".
                        track.name = String.valueOf(i);
                        track.selected = track.name.equals(audioTracks.title);
                        MediaFormat mediaFormat = trackInfo.getFormat();
                        if (mediaFormat != null) {
                            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                        }
                        String language = trackInfo.getLanguage();
                        // mimeType receives the display name of the track's language, not a MIME
                        // type.
                        track.mimeType = BitmapCapture.languageName(trackInfo.getLanguage());
                        audios.add(track);
                    }
                }
                audioTracks.extraTracks = audios;
                return audioTracks;
            }
        } catch (Exception e) {
            // The partial group is dropped so the next call rebuilds it rather than returning it.
            audioTracks = null;
            e.printStackTrace();
        }
        return null;
    }

    public TrackGroup2 getSubtitleTracks() {
        if (subtitleTracks != null) return subtitleTracks;
        try {
            if (mediaPlayer != null) {
                subtitleTracks = new TrackGroup2();
                int selectedTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE);
                // A selected subtitle track takes precedence; if none, a selected timed-text track
                // is used, otherwise groupId stays "-1".
                if (selectedTrack == -1) {
                    selectedTrack = mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT);
                }
                subtitleTracks.groupId = String.valueOf(selectedTrack);
                ArrayList<TrackEntry> subtitles = new ArrayList<>();
                MediaPlayer.TrackInfo[] trackInfos = mediaPlayer.getTrackInfo();
                for (int i = 0; i < trackInfos.length; i++) {
                    MediaPlayer.TrackInfo trackInfo = trackInfos[i];
                    if (trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
                    || trackInfo.getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT) {
                        TrackEntry track = new TrackEntry();
                        track.name = String.valueOf(i);
                        // Compared as integers here, where audio matches by string.
                        track.selected = i == selectedTrack;
                        MediaFormat mediaFormat = trackInfo.getFormat();
                        if (mediaFormat != null) {
                            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
                        }
                        String language = trackInfo.getLanguage();
                        track.mimeType = BitmapCapture.languageName(trackInfo.getLanguage());
                        subtitles.add(track);
                    }
                }
                // Stored in tracks while the audio list uses extraTracks, so getTrackGroups can
                // carry both lists in one group.
                subtitleTracks.tracks = subtitles;
                return subtitleTracks;
            }
        } catch (Exception e) {
            subtitleTracks = null;
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public TrackGroup2 getTrackGroups() {
        TrackGroup2 audios = getAudioTracks();
        TrackGroup2 subtitles = getSubtitleTracks();
        if (subtitles == null) {
            return audios;
        } else if (audios == null) {
            return subtitles;
        }
        // Both lists are written into the cached audio group, so it keeps the subtitle tracks and
        // groupId on every later call; if either group is null the other is returned alone, and
        // null when both fail.
        audios.tracks = subtitles.tracks;
        audios.groupId = subtitles.groupId;
        return audios;
    }
}
