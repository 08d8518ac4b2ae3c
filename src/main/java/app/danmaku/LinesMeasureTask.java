/*
 * Computes how many danmaku lines fit in the panel's view and applies that count, capped at 10.
 */
package app.danmaku;

import app.common.util.CommonUtilsKt;
import app.base.lib.media.danmaku.engine.surface.DefaultDanmakuRenderer;
import app.danmaku.entity.DanmakuEntity;

/**
 * 计算可容纳的弹幕行数
 */
public class LinesMeasureTask implements Runnable{

    public final DanmakuPanel panel;

    public LinesMeasureTask(DanmakuPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        DefaultDanmakuRenderer config = panel.danmakuView.renderer;
        DanmakuEntity danmaku = new DanmakuEntity(0, "Measure Text Height!");
        danmaku.setTextSize(18.0F);
        // Line height is the sample text's measured height plus a zero-dp margin; e.g. a view
        // height of 600 with 40 per line gives 15, so 10 is used.
        panel.danmakuView.setLines(Math.min(10, config.viewHeight
                / (danmaku.measureHeight() + CommonUtilsKt.dpToPx(panel.danmakuView.context, 0.0F))));
    }

}
