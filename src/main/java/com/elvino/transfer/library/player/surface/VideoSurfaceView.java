/*
 * Shows video in a SurfaceView and forwards the surface lifecycle to a player callback that must
 * be a SurfaceProvider. After setCallBack, reset registers the holder callback and picks the
 * surface type from the provider's state. surfaceCreated then stores the holder and notifies the
 * QtMediaPlayer, surfaceChanged records the size and starts playback, and surfaceDestroyed clears
 * the holder and tells the provider. Measurement and configuration changes also go to the
 * provider. release drops the callback, and holder events are ignored after that.
 */
package com.elvino.transfer.library.player.surface;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import app.player.qt.QtMediaPlayer;
import app.log2.Logger2;
import app.player.surface.SurfaceCallback;
import app.player.surface.SurfaceHost;
import app.player.surface.SurfaceProvider;
import app.player.surface.SurfaceUtils;
import app.player.surface.VideoPlayer;

public class VideoSurfaceView extends SurfaceView implements SurfaceHost {

    /**
     * Set by setCallBack and cleared by release; every forwarding path checks it for null and
     * casts it to SurfaceProvider, so any other SurfaceCallback would throw ClassCastException.
     */
    public SurfaceCallback playerCallback;

    /**
     * Last size reported by surfaceChanged or set through the setters; prepare derives the fixed
     * buffer size from it.
     */
    public int surfaceHeight;

    public int surfaceWidth;

    /**
     * Null until surfaceCreated runs and again after surfaceDestroyed, so getSurfaceHolder returns
     * null while no surface exists.
     */
    public SurfaceHolder surfaceHolder = null;

    public String tag = "QT_VideoSurfaceView";

    public SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            if (playerCallback == null) {
                return;
            }
            Logger2.info(tag, "surfaceChanged w = "+width+" h = "+height);
            holder.setKeepScreenOn(true);
            // The size is stored before startPlayback, so the getters already return the new size
            // when playback starts.
            surfaceWidth = width;
            surfaceHeight = height;

            ((SurfaceProvider)playerCallback).startPlayback();

        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            if (playerCallback == null) {
                return;
            }
            Logger2.info(tag, "surfaceCreated");
            surfaceHolder = holder;
            surfaceHolder.addCallback(surfaceCallback);
            // The player is cast to QtMediaPlayer, so only that implementation can be attached
            // here; a null player skips the notification.
            VideoPlayer player = ((SurfaceProvider)playerCallback).player;
            if (player != null) {
                ((QtMediaPlayer)player).onSurfaceCreated();
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (playerCallback == null) {
                return;
            }
            Logger2.info(tag, "surfaceDestroyed");
            // Cleared before the provider is told, so getSurfaceHolder already returns null during
            // onSurfaceDestroyed.
            surfaceHolder = null;
            ((SurfaceProvider)playerCallback).onSurfaceDestroyed();
        }
    };


    public VideoSurfaceView(Context context, AttributeSet attrs, int defStyleAttr){
        super(context,attrs,defStyleAttr);
    }
    public VideoSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoSurfaceView(Context context) {
        super(context);
    }

    @Override
    public void resize(int w,int h){
        // Sets the measured size directly, without a measure pass.
        this.setMeasuredDimension(w, h);
    }

    @Override
    public void reset() {
        if (playerCallback == null) {
            return;
        }
        Logger2.info(tag, "initSurfaceView");

        // Without this registration none of the lifecycle events above reach the provider.
        getHolder().addCallback(surfaceCallback);
        // Play states 1003, 1004 and 1008 get a normal RGBA surface, all others push buffers
        if (((SurfaceProvider)playerCallback).getState() != 1003
                && ((SurfaceProvider)playerCallback).getState() != 1004
                && ((SurfaceProvider)playerCallback).getState() != 1008) {
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        } else {
            getHolder().setFormat(PixelFormat.RGBA_8888);
            getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
        }

    }

    @Override
    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    @Override
    public SurfaceHolder getSurfaceHolder() {
        return surfaceHolder;
    }

    @Override
    public int getSurfaceType() {
        // 0 marks a SurfaceView based surface
        return 0;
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
        if (playerCallback != null) {
            ((SurfaceProvider)playerCallback).onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // When measureVideo returns true this method returns without measuring, so the provider
        // must already have set the measured dimension itself.
        if (playerCallback != null && ((SurfaceProvider)playerCallback).measureVideo(widthSpec, heightSpec)) {
            return;
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void prepare() {
        // Fixes the buffer one pixel below the last surface size, e.g. 1280x720 becomes 1279x719;
        // a zero or negative size gives 0.
        getHolder().setFixedSize(surfaceWidth > 0 ? surfaceWidth - 1 : 0, surfaceHeight > 0 ? surfaceHeight - 1 : 0);

    }

    @Override
    public void release() {
        // Only the callback is dropped; the holder callback stays registered but returns early
        // from then on.
        playerCallback = null;
    }

    @Override
    public void setCallBack(SurfaceCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    @Override
    public void setFormat2(int w, int h, int layoutMode) {
        SurfaceUtils.applyConfig(this, w, h, layoutMode);
    }

    @Override
    public void setOffset(int px, int py) {
        // Passes px and py to setFixedSize as the buffer width and height.
        getHolder().setFixedSize(px, py);
    }

    public void setSurfaceHeight(int height) {
        surfaceHeight = height;

    }

    public void setSurfaceWidth(int width) {
        surfaceWidth = width;
    }
}
