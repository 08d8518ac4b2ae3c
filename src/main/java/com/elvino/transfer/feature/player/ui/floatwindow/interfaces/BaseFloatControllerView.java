package com.elvino.transfer.feature.player.ui.floatwindow.interfaces;

import android.content.Context;
import android.graphics.Rect;
import android.widget.FrameLayout;

/**
 * The controls shown inside the floating window. FloatWindowController hit-tests taps against the
 * rects below (in the view's own coordinates) and calls the matching perform* method; the drag
 * listener pauses the auto-hide while a finger is down and reports corner resizes.
 */
public abstract class BaseFloatControllerView extends FrameLayout {

    public enum DragState {
        DRAGING, DRAG_END
    }

    public BaseFloatControllerView(Context context) {
        super(context);
    }

    public abstract Rect getZoomTouchRect();

    public abstract Rect getCloseTouchRect();

    public abstract Rect getFullScreenTouchRect();

    public abstract Rect getMuteRect();

    public abstract Rect getFastBackwardRect();

    public abstract Rect getFastForwardRect();

    public abstract boolean isActive();

    public abstract void setActive(boolean active);

    public abstract void toggleActive();

    public abstract void performZoomClick();

    public abstract void performCloseClick();

    public abstract void performFullScreenClick();

    public abstract void performVolumeClick();

    public abstract void performFastBackward();

    public abstract void performFastForward();

    public abstract void performDoubleTap();

    public abstract void initController();

    public abstract void postActiveRunnable();

    public abstract void removeActiveRunnable();

    public abstract void onDragSize(DragState dragState);
}
