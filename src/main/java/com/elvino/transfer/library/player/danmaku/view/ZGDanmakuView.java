package com.elvino.transfer.library.player.danmaku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import app.base.lib.media.danmaku.engine.surface.DefaultDanmakuRenderer;
import app.danmaku.core.ZGDanmakuController;

/**
 * The danmaku overlay view. The GL surface it draws on is a renderer, so this is a plain view:
 * it builds its controller and renderer the way the app reads them and keeps the settings it is
 * given; it draws nothing.
 */
public class ZGDanmakuView extends View {
    public final Context context;
    public final DefaultDanmakuRenderer renderer = new DefaultDanmakuRenderer();
    public final ZGDanmakuController controller;
    public int renderMode;
    public int lines;
    public float leading;
    public float lineHeight;
    public Object countListener;

    public ZGDanmakuView(Context context) {
        this(context, null);
    }

    public ZGDanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        controller = new ZGDanmakuController(context, renderer);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderer.onSurfaceCreated(h);
    }

    public void setRenderMode(int mode) {
        renderMode = mode;
    }

    public void requestRender() {
        invalidate();
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
    }

    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setLeading(float leading) {
        this.leading = leading;
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setDanmakuCountListener(Object listener) {
        countListener = listener;
    }

    /** Drops every danmaku waiting to be drawn. */
    public void clear() {
        controller.danmakuQueue.clear();
    }
}
