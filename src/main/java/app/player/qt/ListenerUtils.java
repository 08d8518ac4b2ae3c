/*
 * Final utility class with one static helper taking a BufferingSource.BufferingListener.
 */
package app.player.qt;

public final class ListenerUtils {

    public static void addBufferingListener(BufferingSource.BufferingListener $this$addBufferingListener) {
    }

}
