package player.core;

import android.content.res.Configuration;

import java.util.List;

import app.log2.Logger2;
import app.player.qt.QtMediaPlayer;
import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleCue;

/**
 * The decoder's events as QtMediaPlayer passes them on: each goes to the player's state callback
 * where that has a counterpart; the decoder details it has none for are logged.
 */
public class PlayerController {
    private static final String TAG = "QT_PlayerController";
    public final QtMediaPlayer player;

    public PlayerController(QtMediaPlayer player) {
        this.player = player;
    }

    /**
     * The callback's state, or -1 without a callback.
     */
    public int getCurrState() {
        PlayerStateCallback callback = player.callback;
        return callback != null ? callback.getCurrState() : -1;
    }

    /**
     * True when the callback takes the change itself, so the surface keeps its layout.
     */
    public boolean onConfigurationChanged(Configuration configuration) {
        return player.callback != null && player.callback.onConfigChanged(configuration);
    }

    public void onSeekStarted(int target, int from) {
        Logger2.debug(TAG, "onSeekStarted target=" + target + " from=" + from);
        if (player.callback != null) {
            player.callback.onSeekStart();
        }
    }

    public void onPlaybackCompleted() {
        // Keeps the final position readable after the end.
        player.getCurrentPosition();
        if (player.callback != null) {
            player.callback.onCompletion();
        }
    }

    public void onSubtitleCues(List<SubtitleCue> cues) {
        if (player.callback != null) {
            player.callback.onSubtitleCues(cues);
        }
    }

    public void onSubtitleTracks(List<MediaInfo2> tracks) {
        if (player.callback != null) {
            player.callback.onTracksReady(tracks);
        }
    }

    public void onTracksChanged(boolean hasText, TrackGroup2 trackGroups, boolean typeChanged) {
        if (player.callback != null) {
            player.callback.onGroupChanged(hasText, trackGroups, typeChanged);
        }
    }

    public void onLoadingStateChanged() {
        Logger2.debug(TAG, "onLoadingStateChanged");
    }

    public void onSniffed(String brand, long available) {
        Logger2.debug(TAG, "onSniffed brand=" + brand + " available=" + available);
    }

    public void onMoovReaded(long moovSize, long available) {
        Logger2.debug(TAG, "onMoovReaded moovSize=" + moovSize + " available=" + available);
    }

    public void onBufferPercentage(int audioSessionId) {
        Logger2.debug(TAG, "audioSessionId=" + audioSessionId);
        if (player.callback != null) {
            player.callback.onAudioSessionId(audioSessionId);
        }
    }

    public void onDecoderInit(long elapsedRealtimeMs, long initializationMs, long decoderCreationMs,
                              long decoderInitializedMs, int decodeIndex) {
        Logger2.debug(TAG, "onDecoderInit initializationMs=" + initializationMs + " decodeIndex=" + decodeIndex);
    }

    public void onDecoderInitialized(int decoderType, long latencyMs) {
        Logger2.debug(TAG, "onDecoderInitialized type=" + decoderType + " latencyMs=" + latencyMs);
    }

    public void onHardwareEnabled() {
        Logger2.debug(TAG, "onHardwareEnabled");
    }

    public void onTransferStart(boolean isNetwork, String scheme) {
        Logger2.debug(TAG, "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
    }

    public void onTransferEnd(boolean isNetwork) {
        Logger2.debug(TAG, "onTransferEnd isNetwork=" + isNetwork);
    }

    public void onBytesTransferred(boolean isNetwork, int bytes) {
        if (isNetwork) {
            Logger2.debug(TAG, "onBytesTransferred bytes=" + bytes);
        }
    }
}
