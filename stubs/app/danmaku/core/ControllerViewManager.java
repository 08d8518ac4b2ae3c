// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.danmaku.core;

import app.base.lib.media.danmaku.engine.gl.RenderState;
import app.base.lib.media.danmaku.engine.surface.DanmakuRenderer;

/** The render worker: a Runnable the controller starts on its own thread; tracks position and run state. */
public class ControllerViewManager implements Runnable {
    public final RenderState state;
    public final DanmakuRenderer renderer;
    public final String vertexShader;
    public final String fragmentShader;
    public volatile boolean stopped = true;
    public volatile boolean paused;
    public volatile long position;
    public int lineSpacing;
    public int lineHeight;

    public ControllerViewManager(RenderState state, DanmakuRenderer renderer, String vertexShader, String fragmentShader) {
        this.state = state;
        this.renderer = renderer;
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    @Override
    public void run() {
        stopped = false;
        paused = false;
    }

    public boolean isRunning() {
        return !stopped && !paused;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public void seekTo(long positionMs) {
        position = positionMs;
    }
}
