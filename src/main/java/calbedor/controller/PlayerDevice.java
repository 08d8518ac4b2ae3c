package calbedor.controller;

import media.player.api.MediaInfo2;
import media.player.api.Player;
import media.player.api.PlayerStatus;

import java.util.concurrent.Future;

/**
 * A proxy for a remote Player device
 * The player methods are asynchronous and return a PlayerFuture.
 * A PlayerFuture has the normal Future (Java API) interface plus
 * the ability to register a callback when the function completes
 */
public interface PlayerDevice {
    /**
     * @return device id of the proxied player device
     */
    String getId();

    /**
     * @return device name of the proxied player device
     */
    String getName();

    /**
     * @param mimeType a string in the format of a mime type
     * @return future that will yield true if the mimetype is supported
     * on the remote device, false if not.
     */
    PlayerFuture<Boolean> isMimeTypeSupported(String mimeType);

    /**
     * @return future that will return false if not muted, true otherwise
     */
    PlayerFuture<Boolean> isMute();

    /**
     * @param mute whether or not to mute
     * @return future that will return when completed.
     */
    PlayerFuture<Void> setMute(boolean mute);

    /**
     * @return get Media info for the play that is active on the remote device
     */
    PlayerFuture<MediaInfo2> getMediaInfo();

    /**
     * @return the position that the remote device believes it is playing
     */
    PlayerFuture<Long> getPosition();

    /**
     * @return this gets the volume on the remote device
     */
    PlayerFuture<Double> getVolume();

    /**
     * This sets the remote volume
     *
     * @param volume the volume to set
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> setVolume(double volume);

    /**
     * @return the duration of the stream that is playing on the remote device
     */
    PlayerFuture<Long> getDuration();

    /**
     * @return future that will yield the status of the remote player
     */
    PlayerFuture<PlayerStatus> getStatus();

    /**
     * Add an {@link Player.StatusListener} to this instance
     *
     * @param listener listener
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> addStatusListener(Player.StatusListener listener);

    /**
     * Remove a {@link Player.StatusListener} from this instance
     *
     * @param listener listener
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> removeStatusListener(Player.StatusListener listener);

    /**
     * Start playing the current media item
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> play();

    /**
     * Pause playing the current media item
     *
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> pause();

    /**
     * Stop playing the current media item
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> stop();

    /**
     * Send a command (any command) to the remote device.
     *
     * @param command the command to send
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> sendCommand(String command);

    /**
     * Set the interval between status updates
     * delivered to StatusListeners
     *
     * @param microseconds the update interval
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> setUpdateInterval(long microseconds);

    /**
     * Seek in the current media item
     * @param mode Relative to the current position or absolute in the stream
     * @param pos position to seek to
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> seek(Player.SeekMode mode, long pos);

    /**
     * Set the mediaSource for the remote player
     * @param mediaLoc path to the media to be loaded
     * @param mediaType type of the media to be loaded
     * @param autoplay autoplay flag passed to the remote player
     * @param loopback loopback flag passed to the remote player
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> setMediaSource(String mediaLoc, String mediaType, boolean autoplay, boolean loopback);

    /**
     * Set style data on the remote player
     *
     * @param styleJson a JSON string with the style data
     * @return a PlayerFuture that completes when done
     */
    PlayerFuture<Void> setStyleData(String styleJson);

    //--------------
    // PlayerFuture interface
    //--------------

    /**
     * Callback interface for {@link PlayerFuture}
     */
    public interface FutureListener<T> {
        void onComplete(Future<T> future);
    }

    /**
     * Future interface for player device calls
     */
    public interface PlayerFuture<T> extends Future<T> {

        /**
         * Add the callback to be called when the Future is completed.
         *
         * @param callback listener notified on completion
         */
        void addCallback(FutureListener<T> callback);
    }
}
