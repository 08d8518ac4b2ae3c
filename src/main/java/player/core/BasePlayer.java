/*
 * Holds the state and listener slots that concrete players share. Subclasses write duration and
 * currentPosition, and the getters return them unchanged. release zeroes both values, marks the
 * web proxy's player as unprepared when a kernel listener is set, then drops every listener
 * reference. The remaining VideoPlayer queries and lifecycle calls go to PlayerQueries, which
 * answers with fixed defaults.
 */
package player.core;

import android.content.Context;

import app.log2.Logger2;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import app.webview.WebPlayerProxy;

/**
 * 播放器基类
 */
public abstract class BasePlayer implements VideoPlayer {

    public Context context;

    public OnControlListener controlListener;
    public OnErrorListener errorListener;
    public OnPreparedListener preparedListener;
    public OnBufferListener bufferListener;
    public OnCompletionListener completionListener;
    public OnKernelListener kernelListener;
    /**
     * Both stay 0 until a subclass writes them, and release sets them back to 0.
     */
    public int duration = 0;
    public int currentPosition = 0;

    public BasePlayer(Context context) {
        this.context = context;
    }

    @Override
    public int getCurrentPosition() {
        return this.currentPosition;
    }

    @Override
    public int getDuration() {
        return this.duration;
    }

    @Override
    public void release() {
        this.duration = 0;
        this.currentPosition = 0;

        // The kernel listener is cast to WebPlayerProxy here. Its player's prepared flag has to be
        // cleared before kernelListener is nulled below, because after that the proxy can no
        // longer be reached.
        if (this.kernelListener != null) {
            WebPlayerProxy proxy = (WebPlayerProxy) this.kernelListener;
            Logger2.info("QT_WebMediaPlayer", "onDestroy");
            proxy.player.prepared = false;
        }
        controlListener = null;
        errorListener = null;
        preparedListener = null;
        bufferListener = null;
        completionListener = null;
        kernelListener = null;
    }

    @Override
    public boolean isPlayingUrl(String url) {
        return PlayerQueries.isPlayingUrl(this, url);
    }

    @Override
    public boolean isCachedUrl(String url) {
        return PlayerQueries.isCachedUrl(this, url);
    }

    @Override
    public TrackGroup2 getSurfaceInfo() {
        return PlayerQueries.getSurfaceInfo(this);
    }

    @Override
    public void onDestroy() {
        PlayerQueries.onDestroy(this);
    }

    @Override
    public MediaTrackInfo getTrackInfo() {
        return PlayerQueries.getTrackInfo(this);
    }

    @Override
    public MediaTrackInfo getSubtitleInfo() {
        return PlayerQueries.getSubtitleInfo(this);
    }

    @Override
    public boolean isSeekable() {
        return PlayerQueries.isSeekable(this);
    }

    @Override
    public void onResume() {
        PlayerQueries.onResume(this);
    }
}
