package app.player.control.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a video's cover image: the pure-audio cover, or the thumbnail that stays over the
 * player until the first frame shows. Nothing is set once the controller has no view any more.
 */
public class CoverLoadListener extends CustomTarget<Bitmap> {

    private final PlayerControllerView controller;
    private final ImageView cover;
    private final boolean showAudioCover;

    public CoverLoadListener(PlayerControllerView controller, ImageView cover, boolean showAudioCover) {
        this.controller = controller;
        this.cover = cover;
        this.showAudioCover = showAudioCover;
    }

    @Override
    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        if (controller.rootView == null || cover == null) return;
        cover.setImageBitmap(resource);
        if (!showAudioCover) {
            cover.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadCleared(Drawable placeholder) {
        if (cover != null) cover.setImageDrawable(placeholder);
    }
}
