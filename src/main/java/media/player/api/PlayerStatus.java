package media.player.api;

/**
 * Container for player states.
 * 
 */
public class PlayerStatus {

    /**
     * Enumerator of different Playback states of the Player
     */
    public static enum PlaybackState {
        /**
         * StatusCallback asks for position and duration only when the state is neither NoSource
         * nor PreparingMedia.
         */
        NoSource, PreparingMedia, ReadyToPlay, Playing, Paused, Seeking, Finished, Error
    };

    /**
     * Enumerator of different Quality states of the Player
     */
    public static enum QualityLevel {
        Good, WarningContent, WarningBandwidth, ErrorContent, ErrorChannel, ErrorUnknown
    };

    /**
     * Is playback in the Media Item ended or not.
     */
    public boolean ended = false;

    /**
     * Is Media Item player is in buffering state or not.
     */
    public boolean buffering = false;

    /**
     * Mute state of the player.
     */
    public boolean muted;

    /**
     * Whether muted was reported (a remote player may leave it out).
     */
    public boolean mutedSet;

    /**
     * Volume level of the player.
     */
    public double volume;

    /**
     * Whether volume was reported (a remote player may leave it out).
     */
    public boolean volumeSet;

    /**
     * Player playback state.
     */
    public PlaybackState state;

    /**
     * Player Quality state.
     */
    public QualityLevel quality;

    /**
     * Constructor
     * 
     * @param state
     *         Initial playback state
     * @param quality
     *         Initial quality state
     */
    public PlayerStatus(PlaybackState state, QualityLevel quality) {
        // Only state and quality are set here. muted and volume keep the Java defaults false and
        // 0.0, and ended and buffering start false.
        this.state = state;
        this.quality = quality;
    }

}
