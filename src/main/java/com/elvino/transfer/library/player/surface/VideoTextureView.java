/*
 * Shows video in a TextureView and drives a SurfaceProvider callback from the texture lifecycle
 * instead of a SurfaceHolder. After setCallBack, reset makes this view its own
 * SurfaceTextureListener. When a texture becomes available it is wrapped in a Surface, its size is
 * recorded, the QtMediaPlayer is notified and playback starts. A size change records the new size
 * and starts playback again, and destruction releases the texture and the Surface before telling
 * the provider. Measurement goes to the provider, and release frees the Surface and clears
 * hasCallback while leaving playerCallback set.
 */
package com.elvino.transfer.library.player.surface;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;

import util.text.StringFormatter;
import app.player.qt.QtMediaPlayer;
import app.log2.Logger2;
import app.player.surface.SurfaceCallback;
import app.player.surface.SurfaceHost;
import app.player.surface.SurfaceProvider;
import app.player.surface.VideoPlayer;

@TargetApi(14)
public class VideoTextureView extends TextureView implements SurfaceHost, TextureView.SurfaceTextureListener {

    /**
     * True between setCallBack and release; only onConfigurationChanged consults it, while the
     * other callbacks check playerCallback instead.
     */
    public boolean hasCallback;
    public SurfaceCallback playerCallback;

    public int surfaceHeight;

    public int surfaceWidth;

    /**
     * Wraps the current SurfaceTexture; created in onSurfaceTextureAvailable and released and
     * nulled on destruction or release.
     */
    public Surface surface;

    /**
     * Last layout mode passed to setFormat2.
     */
    public int layoutMode = 0;

    public String tag = "QT_VideoTextureView";

    public VideoTextureView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }
    public VideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoTextureView(Context context) {
        super(context);
    }
    @Override
    public void prepare() {
    }

    @Override
    public void resize(int w,int h){
        this.setMeasuredDimension(w, h);
    }

    @Override
    public void reset() {
        if (playerCallback == null) {
            return;
        }
        Logger2.info(tag, "initSurfaceView");
        // Because the listener is only registered with a callback present, no texture events
        // arrive before setCallBack.
        setSurfaceTextureListener(this);

    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        // A TextureView has no SurfaceHolder; its rendering target is the surface field instead.
        return null;
    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public int getSurfaceType() {
        // 1 marks a TextureView based surface
        return 1;
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    @Override
    public View getSurfaceView() {
        return this;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger2.info(tag, "onConfigurationChanged");
        // After release, configuration changes stop reaching the provider even though
        // playerCallback is still set.
        if (!hasCallback) {
            return;
        }
        if (playerCallback != null) {
            ((SurfaceProvider) playerCallback).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger2.info(tag, "onDetachedFromWindow");
        // Detaching only logs on the provider's and the player's tags; the Surface is left to
        // onSurfaceTextureDestroyed.
        if (playerCallback != null) {
            SurfaceProvider provider = (SurfaceProvider) playerCallback;
            Logger2.debug(provider.tag, "onSurfaceDetachedFromWindow");
            VideoPlayer player = provider.player;
            if (player != null) {
                Logger2.info(((QtMediaPlayer) player).tag, "onSurfaceDetachedFromWindow");
            }
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (playerCallback != null && ((SurfaceProvider) playerCallback).measureVideo(widthSpec, heightSpec)) {
            return;
        }

        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Logger2.info(tag, "onSurfaceTextureAvailable");
        if (playerCallback == null) {
            return;
        }
        // The parameter shadows the field, so this.surface is the wrapping Surface and surface is
        // the SurfaceTexture.
        this.surface = new Surface(surface);
        surfaceWidth = width;
        surfaceHeight = height;
        // Any exception from notifying the player or starting playback is logged and swallowed,
        // and the Surface and size stay stored.
        try {
            VideoPlayer player = ((SurfaceProvider) playerCallback).player;
            if (player != null) {
                ((QtMediaPlayer) player).onSurfaceCreated();
            }
            ((SurfaceProvider) playerCallback).startPlayback();
        } catch (Exception e) {
            StringFormatter.logError(e, StringFormatter.newBuilder("available error="), tag);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Logger2.info(tag, "onSurfaceTextureDestroyed");
        // Both the texture and its wrapping Surface are released here, whether or not a callback
        // is set.
        if (surface != null) {
            surface.release();
        }

        if (this.surface != null) {
            this.surface.release();
        }
        this.surface = null;
        if (playerCallback != null) {
            ((SurfaceProvider) playerCallback).onSurfaceDestroyed();
        }
        // Returning true tells TextureView that nothing renders into the texture after this call.
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (playerCallback == null) {
            return;
        }
        Logger2.info(tag, "onSurfaceTextureSizeChanged width = "+width+" height = "+height);
        // The stored size changes before playback is restarted, in the same order as when the
        // texture becomes available.
        surfaceWidth = width;
        surfaceHeight = height;
        ((SurfaceProvider) playerCallback).startPlayback();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void release() {
        try {
            // Release failures are only printed; the finally block still nulls the field, so a
            // second release does nothing.
            if (surface != null){
                surface.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            this.surface = null;
        }
        hasCallback = false;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        // From Android N on the background is never applied, as TextureView there rejects non-null
        // backgrounds; below N a null background is ignored instead of clearing the current one.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            if (background != null) {
                super.setBackgroundDrawable(background);
            }
        }
    }

    @Override
    public void setCallBack(SurfaceCallback playerCallback) {
        this.playerCallback = playerCallback;
        hasCallback = true;
    }

    @Override
    public void setFormat2(int w, int h, int layoutMode) {
        // playerCallback is cast and called without a null check, so setCallBack must come first.
        this.layoutMode = layoutMode;
        ((SurfaceProvider) playerCallback).getState();
    }

    @Override
    public void setOffset(int px, int py) {
        Logger2.debug(tag, "setFixedSize");
        // Triggers a new measure pass, which goes through onMeasure and the provider's
        // measureVideo.
        requestLayout();
    }

    public void setSurfaceHeight(int height) {
        surfaceHeight = height;

    }

    public void setSurfaceWidth(int width) {
        surfaceWidth = width;
    }
}
