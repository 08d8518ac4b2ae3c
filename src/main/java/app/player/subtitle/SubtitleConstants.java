package app.player.subtitle;

/**
 * Constants for subtitle functionality
 */
public interface SubtitleConstants {
    // Supported subtitle file extensions
    String[] supportedExtensions = {
        "smi",
        "sami",
        "srt",
        "sub",
        "sbv"
    };
}
