package player.core.subtitle;

/**
 * A loaded subtitle, as the player hands it to the views (getCC). SubtitleEntity is the parsed
 * form of a local file.
 */
public interface Subtitle {
}
