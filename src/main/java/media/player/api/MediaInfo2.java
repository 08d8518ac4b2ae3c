package media.player.api;

/**
 * Media information container.
 * 
 */
public class MediaInfo2 {

    /**
     * Source media information to be played
     */
    public String source;

    /**
     * Metadata media information to be played
     */
    public String metadata;

    /**
     * Extra Info media information to be played
     */
    public String extraInfo;

    /**
     * Constructor
     * 
     * @param source
     *         source media information to be played
     * @param metaData
     *         meta data media information to be played
     * @param info
     *         extra info information about the media
     */
    public MediaInfo2(String source, String metaData, String info) {
        // Values are stored as given, with no null check. MediaInfoCallback parses metadata as
        // JSON object text, so a null or non-JSON metadata turns that request into an error reply.
        this.source = source;
        this.metadata = metaData;
        this.extraInfo = info;
    }
}
