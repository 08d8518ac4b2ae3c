package player.core.subtitle;

/**
 * The subtitle style that PlayerControl.onSubtitleStyle hands on; its callers read no member of it.
 */
public class SubtitleStyle {
}
