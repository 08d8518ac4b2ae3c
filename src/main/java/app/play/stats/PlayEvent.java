package app.play.stats;

import java.util.HashMap;

/**
 * What the play end and play error reporters send beside the player's stats: where the playback came
 * from and how it ended.
 */
public class PlayEvent {

    public static class PlayEventInfo {
        public String type;
        public String from;
        public String referer;
        public String endType;
        public HashMap<String, String> extras;
    }
}
