/*
 * Sets up and drives danmaku rendering. The constructor reads two shader sources from assets,
 * creates a RenderState, and passes both into a ControllerViewManager together with the listener.
 * It then applies default text size, line spacing and line height through the setters. The spacing
 * and height setters store their results in the manager's fields. resume only acts while the
 * manager is not stopped. It stamps a resume time on the listener, clears its paused flag, and
 * then resumes the manager.
 */
package app.danmaku.core;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import app.common.util.CommonUtilsKt;
import app.base.lib.media.danmaku.engine.gl.RenderState;
import app.danmaku.entity.DanmakuEntity;
import app.base.lib.media.danmaku.engine.surface.DanmakuRenderer;
import app.base.lib.media.danmaku.engine.surface.DefaultDanmakuRenderer;

public class ZGDanmakuController implements DanmakuApi {

    public Context context;
    public DanmakuRenderer listener;

    public String vertexShader;
    public String fragmentShader;


    public RenderState engine;
    public ControllerViewManager renderer;
    /** Danmaku waiting to be drawn, added by the app (loaded ones and the user's own). */
    public final java.util.List<DanmakuEntity> danmakuQueue = new java.util.concurrent.CopyOnWriteArrayList<>();

    public ZGDanmakuController(Context context, DanmakuRenderer listener) {
        this.listener = listener;
        this.context = context;

        vertexShader = CommonUtilsKt.readAssetText("vertex.sh", context.getResources());
        fragmentShader = CommonUtilsKt.readAssetText("frag.sh", this.context.getResources());
        engine = new RenderState();
        // This must follow the shader reads and engine creation, which it takes as arguments, and
        // must precede the setters below, which write into its fields.
        renderer = new ControllerViewManager(engine, this.listener, this.vertexShader, this.fragmentShader);

        // setTextSize also checks the listener, so a null listener makes construction throw
        // NullPointerException here.
        setTextSize(50.0f);
        setLineSpacing(0.0f);
        setTextHeight(20.0f);
    }

    public boolean isRunning() {
        // Running means only that the manager's stopped flag is clear.
        return !renderer.stopped;
    }

    /**
     * 设置弹幕之间的垂直间距。
     */
    public void setLineSpacing(float gap) {
        int px = CommonUtilsKt.dpToPx(context, gap);
        renderer.lineSpacing = px;
    }


    /**
     * 已废弃，换算结果不再生效。
     */
    @Deprecated
    public void setTextSize(float size) {
        CommonUtilsKt.dpToPx(context, size);
        // Any listener that is not a DefaultDanmakuRenderer fails this cast with
        // ClassCastException. A null listener reaches throw null, which raises
        // NullPointerException.
        if ((DefaultDanmakuRenderer) listener == null) {
            throw null;
        }
    }

    /**
     * 设置每行弹幕的高度，按给定值测量文本得到行高。
     */
    public void setTextHeight(float height) {
        // This is a temporary entity at time 0, used only for measuring and never added to
        // danmakuQueue. Its height at the given text size becomes the row height.
        DanmakuEntity item = new DanmakuEntity(0L, "Measure Text Height!");
        item.setTextSize(height);

        renderer.lineHeight = item.measureHeight();
    }

    /**
     * 使渲染线程继续执行。
     */
    public void resume() {
        if (!isRunning()) {
            // Once the manager has stopped, this returns early, so resume cannot restart a stopped
            // controller.
            return;
        }
        Log.i("ZGDanmaku", "ZGDanmakuController resume now.");
        DefaultDanmakuRenderer config = (DefaultDanmakuRenderer) listener;
        if (config == null) {
            throw null;
        }
        // The elapsed-realtime clock is monotonic and keeps counting during deep sleep. The time
        // is stored before paused is cleared and before the manager resumes.
        config.resumeTime = SystemClock.elapsedRealtime();

        config.paused = false;
        renderer.resume();
    }
}
