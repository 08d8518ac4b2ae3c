// Stand-in for the ZGDanmaku OpenGL danmaku renderer (not served; a renderer gets a plain stand-in
// that lets the app's danmaku code run): called members only, no drawing.
package app.danmaku.entity;

import android.content.Context;
import android.graphics.Paint;

/** One danmaku to draw: its text, timing, paint and box. */
public class DanmakuEntity {
    public final long id;
    public final String text;
    public long startTime;
    public long endTime;
    public float textSize;
    public Paint textPaint;
    public int iconResId;
    public float iconWidth, iconHeight, iconOffsetX, iconOffsetY;
    public int backgroundResId;
    public float paddingLeft, paddingTop, paddingRight, paddingBottom;
    public boolean scrollable = true;
    public boolean fixedPosition;
    public boolean isOwn;
    public boolean onSend;
    public Context context;
    public int minWidth;

    public DanmakuEntity(long id, String text) {
        this.id = id;
        this.text = text;
    }

    public void setTextSize(float size) {
        textSize = size;
        if (textPaint != null) {
            textPaint.setTextSize(size);
        }
    }

    public void initTextPaint() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
    }

    /** The text's line height in pixels at the current size. */
    public int measureHeight() {
        if (textPaint == null) {
            initTextPaint();
        }
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        int height = (int) Math.ceil(metrics.descent - metrics.ascent);
        // a host without font metrics (a JVM test) gets one text size a line
        return height > 0 ? height : (int) Math.ceil(textSize);
    }
}
