package player.core.subtitle;

/**
 * One timed line of a subtitle file: the text shown from startTime (ms) until the next cue of
 * its track starts. Parsers end a line with an empty cue at its end time.
 */
public class Cue {
    public String text;
    public long startTime;
    /** End of the line (ms); a translated cue keeps the original's. */
    public long endTime;

    public Cue() {
    }

    public Cue(String text, long startTime) {
        this.text = text;
        this.startTime = startTime;
    }
}
