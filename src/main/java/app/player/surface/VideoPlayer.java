/*
 * Declares no methods; SurfaceProvider holds one and casts it to QtMediaPlayer before each call.
 */
package app.player.surface;

public interface VideoPlayer {
}
