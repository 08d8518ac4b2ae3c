/*
 * Holds the result of one subtitle search: the SubtitleInfo plus the list of matching subtitle
 * entries, either of which may be null.
 */
package app.subtitle.client;

import app.subtitle.model.SubtitleEntry;
import media.library.player.kit.core.subtitle.SubtitleInfo;

import java.util.ArrayList;

public class SearchResult {
    public SubtitleInfo subtitleInfo;
    public ArrayList<SubtitleEntry> subtitles;

    public SearchResult() {
    }

    public SearchResult(SubtitleInfo subtitleInfo, ArrayList<SubtitleEntry> subtitles) {
        this.subtitleInfo = subtitleInfo;
        this.subtitles = subtitles;
    }
}
