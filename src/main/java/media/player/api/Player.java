package media.player.api;

/**
 * Provides an interface for receiving media commands and delivering status
 * updates
 * 
 */
public interface Player {

    /**
     * Chooses how the time passed to seekWithMode is read. After a source is set,
     * SetSourceCallback asks for an Absolute seek to the requested start position.
     */
    public enum SeekMode {
        Absolute,
        Relative
    }

    /**
     * Receives status and position changes. It is attached with setStatusListener and detached
     * with removeStatusListener. Calls come asynchronously while media plays, not as replies to a
     * request.
     */
    public static interface StatusListener {
        /**
         * The position is passed next to the status because PlayerStatus has no position field. A
         * listener that needs both must take them from this call.
         */
        public void onStatusChanged(PlayerStatus status, long position);
    }

    /**
     * Loads a specified media item source to be played.
     * 
     * @param source
     *         media item to be played
     */
    public void load(String source, String streamType, boolean drmSupport, boolean killPlayer);

    /**
     * Seek to the beginning of the specified duration of the media item being
     * played.
     * 
     * @param time
     *         amount of time to seek ahead in the media item
     */
    public void seek(long time);
    
    /**
     * Seeks using the given mode.
     * 
     * @param mode
     * Absolute or Relative
     * @param time
     *         amount of time to seek ahead in the media item
     * @see Player.SeekMode
     */
    
    public void seekWithMode(SeekMode mode, long time);

    /**
     * Stops media playback and removes source.
     */
    public void stop();

    /**
     * Mutes or unmutes playback of the specified media item.
     * 
     * @param state
     *         true if media should be muted
     */
    public void setMute(boolean state);

    /**
     * This function returns the mute state of the player.
     * 
     * @return true/false
     */
    public boolean isMute();

    /**
     * Sets the volume level for playback of the specified media item.
     * 
     * @param volume
     *         volume level
     */
    public void setVolume(double volume);

    /**
     * This function returns the volume level of the player.
     * 
     * @return volume level
     */
    public double getVolume();

    /**
     * Pauses the player and can be resumed by play.
     * 
     * @see #play()
     */
    public void pause();

    /**
     * Plays the loaded media.
     */
    public void play();

    /**
     * Returns the player status of asset being played.
     * 
     * @return PlayerStatus
     * 
     * @see PlayerStatus
     */
    public PlayerStatus getStatus();

    /**
     * Returns the playback position in the media item currently being played.
     * 
     * @return the position within the loaded media
     */
    public long getPosition();

    /**
     * Returns the duration of the loaded media.
     * 
     * @return media duration
     */
    public long getDuration();

    /**
     * Returns the current media info fetched from the current media.
     * 
     * @return media info
     * @see MediaInfo2
     */
    public MediaInfo2 getMediaInfo();

    /**
     * Sets the current player style for the overlay ui on main player render
     * layer.
     * 
     * @param style
     *         JSON style object
     */
    public void setPlayerStyle(String style);

    /**
     * Sends a command to the player.
     * 
     * @param command
     *         command to send
     */
    public void sendCommand(String command);

    /**
     * Sets a status listener to recieve status and position changes
     * asynchronously during media playback.
     * 
     * @param listener
     *         interface to listen for status changes
     * 
     * @see Player.StatusListener
     */
    public void setStatusListener(StatusListener listener);

    /**
     * Removes a status listener.
     * 
     * @param listener
     *         listener to remove
     */
    public void removeStatusListener(StatusListener listener);

    /**
     * Returns a boolean value indicating whether the Media MIME type is
     * supported.
     * 
     * @param mimeType
     * @return boolean value
     */
    public boolean isMimeTypeSupported(String mimeType);

}
