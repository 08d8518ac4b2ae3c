/*
 * Declares an empty type; SeekPreviewController stores one and casts it to
 * LocalMediaPlayerWrapper.
 */
package app.player.config.marker;

public interface Marker {
}
