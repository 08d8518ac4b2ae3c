package app.player.control.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Ends the zoom label's fade-out after a pinch: the label leaves the layout, opaque for the next pinch. */
public class ZoomTextHideListener extends AnimatorListenerAdapter {

    private final PlayerControllerView controllerView;

    public ZoomTextHideListener(PlayerControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controllerView.zoomSizeText.setVisibility(View.GONE);
        controllerView.zoomSizeText.setAlpha(1.0F);
    }
}
