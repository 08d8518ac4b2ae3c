package media.library.player.kit.core.subtitle;

/**
 * Hears when a subtitle file has been loaded.
 */
public interface SubtitleListener {
    void onSubtitleInfo(SubtitleInfo subtitleInfo);
}
