package app.subtitle.client;

/**
 * What a SubtitleClient search looks for: the video file (searched by its hash and size), a title
 * text and an IMDb id; each that is set adds one query.
 */
public class SearchQuery {
    public String filePath;
    public String text;
    public String imdbId;
}
