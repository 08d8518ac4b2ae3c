package app.player.controller;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.elvino.transfer.feature.player.ui.model.SiteInfo;

import e.g.a.t.k.c;
import e.g.a.t.l.f;

public class SiteIconTarget extends c {
    public final SiteInfo siteInfo;

    public SiteIconTarget(final VideoPlayerPresenter presenter, final SiteInfo siteInfo) {
        super(Integer.MIN_VALUE, Integer.MIN_VALUE);
        this.siteInfo = siteInfo;
    }

    @Override
    public void a(@NonNull Object resource, @Nullable f transition) {
        // Assumes every delivered resource is a Bitmap; any other type throws ClassCastException
        // here. The bitmap becomes the shared siteInfo's icon.
        Bitmap bitmap = (Bitmap) resource;
        this.siteInfo.setIcon(bitmap);
    }

    @Override
    public void c(@Nullable Drawable placeholder) {
    }
}
