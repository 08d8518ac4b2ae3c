/*
 * Declares an empty listener interface that has no methods to implement.
 */
package app.danmaku.core;

public interface DanmakuListener {
}
