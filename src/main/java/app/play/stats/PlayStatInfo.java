/*
 * Holds the per-play statistics that both reporters copy into their events. Values are collected
 * in the mutable builder, and a record copies them once when it is constructed.
 */
package app.play.stats;

import java.util.HashMap;

public class PlayStatInfo {

    public static class PlayStatRecord extends PlayStatInfo {
        public String type;
        public String from;
        public String referer;
        public long startTime;
        public long duration;
        public String url;
        public HashMap<String, String> extras;

        public PlayStatRecord(PlayStatBuilder builder) {
            type = builder.type;
            from = builder.from;
            referer = builder.referer;
            startTime = builder.startTime;
            duration = builder.duration;
            url = builder.url;
            // Only the map reference is copied, so later changes to the builder's extras map also
            // show up in the record.
            extras = builder.extras;
        }
    }

    public static final class PlayStatBuilder {

        public String type;
        public String from;
        public String referer;
        public long startTime;
        public long duration;
        public String url;
        public HashMap<String, String> extras;

    }


}
