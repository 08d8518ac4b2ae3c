package app.player.control.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Ends the thumbnail's fade-out once playback shows: the thumbnail leaves the layout, opaque for its next use. */
public class ThumbnailFadeListener extends AnimatorListenerAdapter {

    private final PlayerControllerView controllerView;

    public ThumbnailFadeListener(PlayerControllerView controllerView) {
        this.controllerView = controllerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        controllerView.thumbnailView.setVisibility(View.GONE);
        controllerView.thumbnailView.setAlpha(1.0F);
    }
}
