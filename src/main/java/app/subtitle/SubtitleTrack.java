package app.subtitle;

/**
 * One track of a subtitle file. language is the key of its cues in SubtitleEntity.cueMap;
 * only enabled tracks are shown.
 */
public class SubtitleTrack {
    public String name;
    public String language;
    public String title;
    public boolean enabled;

    public SubtitleTrack(String name, String language, String title, boolean enabled) {
        this.name = name;
        this.language = language;
        this.title = title;
        this.enabled = enabled;
    }
}
