/*
 * Declares what a video surface exposes to the player: callback registration, format and size
 * setup, its holder and view, offsets, resizing and a prepare, reset and release lifecycle.
 */
package app.player.surface;

import android.view.SurfaceHolder;
import android.view.View;

public interface SurfaceHost {

    void setCallBack(SurfaceCallback callback);

    void setFormat2(int format, int width, int height);

    int getSurfaceType();

    SurfaceHolder getSurfaceHolder();

    View getSurfaceView();

    int getSurfaceWidth();

    int getSurfaceHeight();

    void setOffset(int offsetX, int offsetY);

    void prepare();

    void reset();

    void release();

    void resize(int width, int height);
}
