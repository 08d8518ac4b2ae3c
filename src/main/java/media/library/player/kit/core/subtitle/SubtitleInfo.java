package media.library.player.kit.core.subtitle;

import player.core.subtitle.Subtitle;

/**
 * The outcome of loading one subtitle file for MediaPlayerCore: the parsed subtitle, or the status
 * and message of a failure, with the source and the time it took.
 */
public class SubtitleInfo {
    public Subtitle subtitle;
    public String sourcePath;
    public String mimeType;
    public long usedTime;
    public int status;
    public String msg;
}
