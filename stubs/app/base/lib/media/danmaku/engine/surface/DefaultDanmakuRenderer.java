// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.base.lib.media.danmaku.engine.surface;

/** The renderer's state flags: hidden, paused, initialized (then initCallback runs once). */
public class DefaultDanmakuRenderer implements DanmakuRenderer {
    public boolean hidden;
    public boolean paused;
    public boolean initialized;
    public Runnable initCallback;
    public long resumeTime;
    public int viewHeight;

    /** The surface is ready: marks the renderer initialized and runs a deferred start. */
    public void onSurfaceCreated(int height) {
        viewHeight = height;
        initialized = true;
        Runnable callback = initCallback;
        initCallback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
