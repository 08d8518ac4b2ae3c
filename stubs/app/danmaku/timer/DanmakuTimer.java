// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.danmaku.timer;

/** The renderer's shared clock, moved to the player position. */
public class DanmakuTimer {
    private static final DanmakuTimer INSTANCE = new DanmakuTimer();
    public volatile long time;

    public static DanmakuTimer getInstance() {
        return INSTANCE;
    }

    public void seek(long positionMs) {
        time = positionMs;
    }
}
