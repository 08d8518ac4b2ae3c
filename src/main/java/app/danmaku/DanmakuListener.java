/*
 * Marker interface with no methods, implemented by DanmakuController.
 */
package app.danmaku;

public interface DanmakuListener {
}
