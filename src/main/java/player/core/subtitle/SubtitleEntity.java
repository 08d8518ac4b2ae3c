package player.core.subtitle;

import java.util.HashMap;
import java.util.List;

import app.subtitle.SubtitleTrack;

/**
 * A parsed subtitle file: its tracks and, per track key, the cues in time order.
 */
public class SubtitleEntity implements Subtitle {
    public String name;
    public List<SubtitleTrack> tracks;
    public HashMap<String, List<Cue>> cueMap;
    /** The file the cues were read from, and its language (copied onto a translated entity). */
    public String path;
    public String language;

    /**
     * The key under which a track's cues are stored in cueMap; a file without a name gets
     * "default".
     */
    public String createTrackKey(String name) {
        return name == null || name.isEmpty() ? "default" : name;
    }
}
