/*
 * A Glide target that stores a loaded image as the icon of the SiteInfo passed in.
 */
package app.player.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvino.transfer.feature.player.ui.model.SiteInfo;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

public class SiteIconTarget extends CustomTarget<Object> {
    public final SiteInfo siteInfo;

    public SiteIconTarget(final VideoPlayerPresenter presenter, final SiteInfo siteInfo) {
        // Integer.MIN_VALUE for both sides is Glide's Target.SIZE_ORIGINAL, so the image is loaded
        // at its own size.
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.siteInfo = siteInfo;
    }

    @Override
    public void onResourceReady(@NonNull Object resource, @Nullable Transition<? super Object> transition) {
        // The cast works only for a bitmap load; any other resource type throws
        // ClassCastException.
        Bitmap bitmap = (Bitmap) resource;
        this.siteInfo.setIcon(bitmap);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
    }
}
