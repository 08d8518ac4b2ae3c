package com.elvino.transfer.feature.player.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The frame a player core is placed in. The presenter and ScreenSwitchProxy check for it when they
 * move the core between the normal and the float screen.
 */
public class PlayerContainer extends FrameLayout {

    /** Told when the container's view is attached to a window (ContainerAttachListener). */
    public interface AttachStateListener {
        void onViewAttachedToWindow(View view);
    }

    public PlayerContainer(Context context) {
        super(context);
    }
}
