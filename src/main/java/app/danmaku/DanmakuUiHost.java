/*
 * Marker interface with no methods, used as the controller's tips host type.
 */
package app.danmaku;

public interface DanmakuUiHost {
}
