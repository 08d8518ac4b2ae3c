/*
 * Wraps a ZGDanmakuController as a DanmakuCallback, keeping it in a final field that only the
 * constructor sets.
 */
package app.danmaku.core;

import app.base.lib.media.danmaku.engine.surface.DanmakuCallback;

public class DanmakuWrapper implements DanmakuCallback {
    public final ZGDanmakuController controller;

    public DanmakuWrapper(ZGDanmakuController controller) {
        this.controller = controller;
    }

}
