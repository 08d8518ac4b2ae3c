/*
 * canPlay returns true for every callback, null included, without reading it.
 */
package app.player.config;

public final class PlaybackGuard {
  public static boolean canPlay(PlaybackCallback callback) {
    return true;
  }
}
