/*
 * Plain mutable holder for a retry count, a last seek time starting at -1, and an elapsed time.
 */
package app.player.qt;

public class PlaybackStats {
    public int retryCount = 0;
    public long lastSeekTime = -1;
    public long elapsedTime = 0L;
}
