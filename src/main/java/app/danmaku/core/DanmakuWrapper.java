package app.danmaku.core;

import app.base.lib.media.danmaku.engine.surface.DanmakuCallback;

/**
 * Keeps the controller passed at construction; the final field never changes.
 */
public class DanmakuWrapper implements DanmakuCallback {
    public final DanmakuController controller;

    public DanmakuWrapper(DanmakuController controller) {
        this.controller = controller;
    }

}
