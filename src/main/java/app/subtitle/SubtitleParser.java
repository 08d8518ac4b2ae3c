package app.subtitle;

import java.io.IOException;
import java.io.InputStream;

import player.core.subtitle.Subtitle;

/**
 * Reads one subtitle file format into a Subtitle; encoding null or empty means UTF-8.
 */
public interface SubtitleParser {
    Subtitle parse(InputStream data, String encoding, String name) throws IOException;
}
