/*
 * Wraps a decoder obtained from a PlayerStrategy behind the VideoPlayer interfaces, tracks
 * readiness flags and forwards decoder events to a PlayerStateCallback. setDataSource turns paths
 * into Uris, creates the decoder through playerFactory, attaches the listener fields declared at
 * the end and starts asynchronous preparation. PreparedHandler then marks the player prepared,
 * applies any pending seek and may start playback. Most queries and controls act only when a
 * decoder exists, prepared is set and the callback reports a playback state; otherwise they return
 * defaults such as 0, -1, null or the last cached value. Surface binding and several notifications
 * are posted to handler, which has to be assigned before opening, and close clears surfaces,
 * callback and flags so the next open starts fresh.
 */
package app.player.qt;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import player.core.PlayerController;
import player.core.PlayerListener;
import player.core.PlayerStateCallback;
import app.log2.Logger2;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.exo.source.ExoMediaPlayer;
import app.player.system.SystemMediaPlayer;
import app.player.surface.SurfaceHost;
import app.player.surface.SurfaceProvider;

import java.io.File;
import java.util.Map;

/**
 * Also registers itself as the decoder's PlayerListener when setDataSource builds a decoder.
 */
public class QtMediaPlayer extends BasePlayer implements PlayerStrategy.VideoPlayer, app.player.surface.VideoPlayer, PlayerListener {
    public String tag = "QT_NativeMediaPlayer";
    public SurfaceProvider surfaceContainer; // 核心view,视频内容显示的窗口
    public BufferingSource player = null;//解码器
    public PlayerStateCallback callback;//播放器操作的回调
    public PlayerController controller = new PlayerController(this);//解码器事件转给callback
    public boolean videoOutputFormatChanged;
    public boolean audioOutputFormatChanged;
    public int selectedAudioTrack = -1;
    public boolean prepared;// 准备好了，可以播放.
    public boolean sizeKnown;// 拿到宽和高.
    public boolean seekReady;//播放器已经准备好了，并且拿到视频时间和宽高，可以seek进度
    public boolean videoRendered = false;//防止多次回调首帧渲染,默认false
    public boolean audioRendered = false;//防止多次回调音频首帧渲染,默认false
    public int videoWidth;// 播放内容的宽度
    public int videoHeight;// 播放内容的高度
    /**
     * Pending seek target kept while no seek can be issued; setDataSource copies it into the new
     * PreparedHandler, and a non-zero value makes preparation auto-play.
     */
    public int seekWhenPrepared;// seek的进度position 在播放器没有prepared之前
    /**
     * Returned by getCurrentPosition whenever the decoder cannot be queried, so callers see the
     * last known position instead of 0; close resets it.
     */
    public int lastPosition = 0;//最后一次获取到的播放位置
    /**
     * Duration cache: positive values are reused, -1 marks it unknown, and setDataSource clears it
     * for each new decoder.
     */
    public int cachedDuration;
    public Uri[] videoUris;//播放的视频地址
    public Map<String, String> headers;//HTTP请求头
    /**
     * Runs posted surface, display and error work; it is dereferenced without null checks in
     * onSurfaceChanged, setDisplay and the setDataSource error path.
     */
    public Handler handler;
    public boolean enableHardwareDecode;
    public int decodeMode;// 为-1时打开视频不需要renderSurface

    public SurfaceHost renderSurface;
    /**
     * Builds decoders and supplies the type that getPlayerState reports, which selects the special
     * paths for types 1004 and 1008; while it is null getPlayerState returns -1.
     */
    public PlayerStrategy playerFactory;

    public QtMediaPlayer(Context context) {
        super(context.getApplicationContext());
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        Logger2.debug(tag, "stop");
        // Only pauses, and only when a prepared decoder is actually playing; the decoder stays
        // allocated until release or close.
        if (player != null && prepared && isInPlaybackState() && isPlayingNow()) {
            try {
                player.pause();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        View view = getSurfaceView();
        if (view != null) {
            view.setLayoutParams(params);
        }
    }

    @Override
    public boolean isCachedUrl(String Url) {
        if (player != null && isInPlaybackState() && prepared) {
            return player.isCached(Url);
        }
        return false;
    }


    /**
     * 获取播放器类型
     */
    @Override
    public int getPlayerState() {
        // Reports the decoder type chosen by the factory, not the callback's playback state.
        if (playerFactory != null) {
            return playerFactory.playerType;
        }
        return -1;
    }

    @Override
    public void setBackgroundColor(int color) {
        View view = getSurfaceView();
        if (view != null) {
            view.setBackgroundColor(color);
        }
    }

    @Override
    public TrackGroup2 getSurfaceInfo() {
        if (player != null && isInPlaybackState() && prepared) {
            return player.getTrackGroups();
        }
        return null;
    }

    public View getSurfaceView() {
        if (renderSurface != null) {
            return renderSurface.getSurfaceView();
        }
        return null;
    }

    /**
     * 播放内容的显示面板的尺寸发生变化
     */
    public void onSurfaceChanged() {
        // Until both callback and playerFactory are set, nothing happens, not even the callback
        // notification.
        if (callback == null || playerFactory == null) {
            return;
        }
        Logger2.info(tag, "surfaceChanged");
        int desiredPlayerType = playerFactory.playerType;

        if (player != null) {
            // Only a decoder of type 1001 that is already prepared gets its display rebound here;
            // other types keep their current output.
            if (renderSurface != null && desiredPlayerType != 1002) {
                if (desiredPlayerType == 1001) {
                    if (prepared) {
                        setDisplay();
                    }
                }
            }
        }
        // The notification goes through the same handler as the setDisplay task posted above, so
        // it runs after that binding.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSurfaceChanged();
                }
            }
        });
    }

    @Override
    public int getDuration() {
        // Types 1004 and 1008 are queried without the playback-state check or a try block; other
        // types also need isInPlaybackState and fall through to -1 if the query throws.
        if (player != null && prepared && (getPlayerState() == 1004 || getPlayerState() == 1008)) {
            // Only a positive duration is reused: if the decoder first reports 90000, later calls
            // return 90000 without asking again, while a reported 0 is queried again on the next
            // call.
            if (cachedDuration > 0) {
                return cachedDuration;
            } else {
                cachedDuration = player.getDuration();
                return cachedDuration;
            }
        } else if (player != null && prepared && isInPlaybackState()) {
            if (cachedDuration > 0) {
                return cachedDuration;
            }
            try {
                cachedDuration = player.getDuration();
                return cachedDuration;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reached when no decoder is usable or the query threw; -1 also empties the cache so the
        // next successful query refills it.
        cachedDuration = -1;
        return cachedDuration;
    }

    @Override
    public int getSurfaceType() {
        if (surfaceContainer != null && surfaceContainer.surfaceHolder != null) {
            return surfaceContainer.surfaceHolder.getSurfaceType();
        } else {
            return -1;
        }
    }


    @Override
    public boolean isPlaying() {
        // Unlike isPlayingNow, this asks the decoder directly without requiring prepared or a
        // playback state.
        return player != null && player.isPlaying();
    }

    @Override
    public int getBufferPercent() {
        if (player != null && prepared && isInPlaybackState()) {
            return player.getBufferPercentage();
        }
        return 0;
    }

    @Override
    public boolean isInPlaybackState() {
        if (callback == null || player == null) {
            return false;
        }
        // States 0, 1 and 6 reported by the callback count as not in playback; any other value
        // counts as in playback.
        int currState = callback.getCurrState();
        return currState != 0 && currState != 1 && currState != 6;
    }

    @Override
    public int getVideoSarNum() {
        if (player != null && prepared && isInPlaybackState()) {
            return player.getVideoSarNum();
        }
        return 0;
    }

    @Override
    public int getVideoWidth() {
        try {
            if (player != null && prepared && isInPlaybackState()) {
                return player.getVideoWidth();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }

    @Override
    public void onResume() {
        Logger2.info(tag, "releaseTexture");
        // Resuming only releases the decoder's texture; playback is not restarted here.
        if (player != null) {
            player.releaseTexture();
        }
    }

    public void onSurfaceCreated() {
        Logger2.info(tag, "surfaceCreated mSeekWhenPrepared1 = " + seekWhenPrepared);
        // The callback hears about the new surface first, then setDisplay posts the binding of
        // that surface to the decoder.
        if (callback != null) {
            callback.onSurfaceCreated();
        }
        setDisplay();
    }


    @Override
    public MediaTrackInfo getTrackInfo() {
        if (player != null) {
            return player.getVideoTrackInfo();
        }

        return null;
    }


    @Override
    public MediaTrackInfo getSubtitleInfo() {
        if (player != null) {
            return player.getAudioTrackInfo();
        }

        return null;
    }

    /**
     * 重置播放器
     */
    public void resetPlayer() {
        if (player != null) {
            // Exceptions from reset are printed and swallowed so the teardown sequences in close
            // and destroyPlayer carry on.
            try {
                player.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {
        Logger2.debug(tag, "pause");
        // Pause is skipped unless the decoder is prepared, in playback state and reports that it
        // is playing.
        if (player != null && prepared && isInPlaybackState() && isPlayingNow()) {
            try {
                player.pause();
                Logger2.debug(tag, "pause real");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isSeekable() {
        // Also needs sizeKnown, so a decoder that calls itself seekable stays unseekable here
        // until the first size event or setPreparedFlags.
        if (sizeKnown && player != null && player.isSeekable()) {
            return true;
        }
        return false;
    }

    public final void setDisplay() {
        Logger2.info(tag, "setDisplay");
        // The binding runs later on the handler, and is only posted if a decoder and a surface
        // container exist at this moment.
        if (player != null && surfaceContainer != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // player and surfaceContainer are read again inside the task because close or
                    // destroyPlayer may clear them before it runs; a null at that point skips
                    // binding.
                    BufferingSource mp = player;
                    SurfaceProvider container = surfaceContainer;
                    if (mp != null && container != null) {
                        try {
                            SurfaceHost holder = container.surfaceHolder;
                            if (holder != null) {
                                // 0: SurfaceHolder 方式, 1: TextureView 方式
                                switch (holder.getSurfaceType()) {
                                    case 0:
                                        mp.setDisplay(holder.getSurfaceHolder());
                                        break;
                                    case 1:
                                        mp.setVideoTextureView((TextureView) holder.getSurfaceView());
                                        break;
                                    // Any other surface type leaves the decoder without an output
                                    // surface.
                                    default:
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }
    }


    @Override
    public void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isPlayable() {
        return player != null && player.isPlayable();
    }

    @Override
    public void start() {
        Logger2.debug(tag, "start");
        // A start requested before preparation finishes is dropped; PreparedHandler calls start
        // itself when the callback state is 3.
        if (player != null && prepared && isInPlaybackState()) {
            try {
                player.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setPreparedFlags() {
        // Marks the player ready for queries and seeks in one step, without waiting for the
        // decoder's prepared and size events.
        prepared = true;
        sizeKnown = true;
        seekReady = true;
    }

    @Override
    public int getVideoHeight() {
        try {
            if (player != null && prepared && isInPlaybackState()) {
                return player.getVideoHeight();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    @Override
    public void requestSurfaceFocus() {
        View view = getSurfaceView();
        if (view != null) {
            view.requestFocus();
        }
    }

    @Override
    public void destroyPlayer() {
        // Order matters: pause, then reset (skipped for types 1004 and 1008), then release, and
        // finally drop the reference so later calls see no decoder.
        stopPlayback();
        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            resetPlayer();
        }
        release();
        // prepared and the other flags keep their values here; only close clears them.
        player = null;
    }

    @TargetApi(10)
    @Override
    public Bitmap captureFrame() {
        // Needs a prepared decoder in playback state and at least one opened Uri; the frame comes
        // from the first Uri's path at the current position, and any failure gives null.
        if (player == null || videoUris == null || videoUris.length == 0
                || !prepared || !isInPlaybackState()) {
            return null;
        } else {
            try {
                return player.captureFrame(videoUris[0].getPath(),
                        getCurrentPosition());
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 关闭播放器，并将相关数据置初始值
     */
    @Override
    public void close() {
        Logger2.info(tag, "closePlayer");
        // 停止播放
        stopPlayback();
        // Types 1004 and 1008 skip this reset and the decoder's stopPlayback below, so for them
        // only pause and release run.
        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            resetPlayer();
        }
        // 释放播放器
        release();
        if (getPlayerState() != 1004 && getPlayerState() != 1008) {
            if (player != null) {
                try {
                    player.stopPlayback();
                } catch (Exception e) {
                    // 不影响释放操作
                    e.printStackTrace();
                }
            }
        }
        // The container keeps no context or holder after closing, so a later setDisplay finds no
        // holder to bind.
        if (surfaceContainer != null) {
            surfaceContainer.context = null;
            surfaceContainer.surfaceHolder = null;
            surfaceContainer.surfaceReady = false;
        }
        if (renderSurface != null) {
            renderSurface.release();
        }
        renderSurface = null;
        surfaceContainer = null;
        // Without a callback isInPlaybackState is false, so most queries return their defaults
        // until a new callback is set.
        callback = null;

        // Flags and position go back to their initial values and the first-frame guards are
        // rearmed for the next open; the decoder reference itself is kept.
        prepared = false;
        sizeKnown = false;
        seekReady = false;
        videoRendered = false;
        audioRendered = false;
        videoUris = null;
        lastPosition = 0;
    }

    @Override
    public void setDataSource(String[] path) {
        //处理外部传过来的path
        videoUris = new Uri[path.length];
        for (int i = 0; i < path.length; i++) {
            Uri uri = Uri.parse(path[i].trim());
            String scheme = uri.getScheme();
            if (scheme == null || scheme.equals("file")) {//本地文件
                File file = new File(path[i]);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            } else {
                //网络文件
                if (TextUtils.isEmpty(uri.getPath())) {
                    File file = new File(path[i]);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                }
            }
            videoUris[i] = uri;
        }
        Logger2.info(tag, "openVideo");
        // Opening needs a callback and, unless decodeMode is -1, a render surface; otherwise only
        // the Uris are stored and the surface view is refreshed.
        if (videoUris == null || videoUris.length == 0 || callback == null || (decodeMode != -1 && renderSurface == null)) {
            //条件不满足时不打开视频
        } else {
            Logger2.info(tag, "openVideo mIsPrepared = " + prepared);
            // With an existing decoder and a surface-based mode the decoder is kept and only the
            // display is rebound; a new decoder is built otherwise, which includes every call with
            // decodeMode -1.
            if (player != null && decodeMode != -1) {
                setDisplay();
            } else {
                // Readiness flags and first-frame guards are reset before the new decoder exists,
                // so queries stay inactive until onPrepared or a size event sets them again.
                videoRendered = false;
                audioRendered = false;
                sizeKnown = false;
                seekReady = false;
                try {
                    prepared = false;
                    // clean Cache
                    cachedDuration = -1;
                    // playerFactory must be set; a null factory or any failure in the steps below
                    // lands in the catch and is reported through PlaybackErrorTask on the handler.
                    player = playerFactory.createMediaPlayer(this.callback.isQtEnabled(), enableHardwareDecode);
                    // 绑定到callback
                    if (callback != null) {
                        callback.onPlayerCreated(player.getPlayerType());
                    }
                    if (getPlayerState() != 1004 && getPlayerState() != 1008) {
                        resetPlayer();
                    }

                    // Listeners are attached before the data source is set and prepareAsync is
                    // called, so events raised during preparation reach this object.
                    player.setPlayerListener(this);
                    // The handler captures the pending seek now; for types 1004 and 1008 the outer
                    // field is cleared a few lines below, but the handler still passes the
                    // original position to callback.onPrepared.
                    preparedListener = new PreparedHandler(seekWhenPrepared);
                    player.setPreparedListener(preparedListener);
                    player.setVideoSizeListener(videoSizeListener);
                    player.setCompletionListener(completionListener);
                    player.setErrorListener(errorListener);
                    player.setBufferingListener(bufferingListener);
                    player.setInfoListener(infoListener);
                    player.setOnSeekCompleteListener(seekCompleteListener);
                    player.setOnTimedTextListener(timedTextListener);
                    player.setAudioSessionListener(audioSessionListener);
                    player.setMetadataListener(metadataListener);
                    player.setCacheFactory(cacheFactory);

                    player.setAudioUsage(AudioManager.STREAM_MUSIC);

                    player.setDataSource(videoUris, headers);

                    boolean autoPlay = false;

                    player.setScreenOn(true);
                    // A pending seek turns on autoPlay: seekWhenPrepared 30000 prepares with
                    // autoPlay true, while 0 prepares without it.
                    if (seekWhenPrepared != 0) {
                        autoPlay = true;
                    }

                    // Types 1004 and 1008 receive the seek before prepareAsync, and clearing the
                    // field stops onPrepared from seeking a second time.
                    if ((getPlayerState() == 1004 || getPlayerState() == 1008) && seekWhenPrepared != 0) {
                        player.seekTo(seekWhenPrepared);
                        seekWhenPrepared = 0;
                    }
                    // 准备播放器
                    player.prepareAsync(autoPlay);
                    callback.onPrepareStarted();
                } catch (Exception ex) {
                    // Failures while building or preparing the decoder are reported asynchronously
                    // instead of being thrown to the caller.
                    handler.post(new PlaybackErrorTask(this, ex));
                }
            }
        }
        // The surface view is laid out and redrawn again whether or not a decoder was opened.
        View view = getSurfaceView();
        if (view != null) {
            view.requestLayout();
            view.invalidate();
        }
        Logger2.info(tag, "statistics setVideoURI time = "
                + System.currentTimeMillis());
    }

    @Override
    public boolean seekTo(int position) {
        Logger2.debug(tag, "seekTo position = " + position);
        if (player != null && prepared
                && isInPlaybackState()
                && (getPlayerState() != 1004 ||
                getPlayerState() != 1008 || (
                (getPlayerState() == 1004 || getPlayerState() == 1008) &&
                        (decodeMode != -1 && sizeKnown || decodeMode == -1 && seekReady)))) {
            try {
                // Returns true only when the decoder accepted the seek without throwing;
                // completion arrives later through seekCompleteListener.
                player.seekTo(position);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            // A seek that cannot run now is kept in two places: the outer field for the check at
            // the end of onPrepared and the current PreparedHandler for its onPrepared report.
            seekWhenPrepared = position;
            if (preparedListener != null) {
                preparedListener.seekWhenPrepared = position;
            }
            return false;
        }
    }

    @Override
    public void setVideoLayout(int layout) {
        Logger2.debug(tag, "setVideoLayout mode = " + layout);
        // Layout changes are ignored until the player is prepared and in playback state, so a
        // layout chosen earlier must be applied again afterwards.
        if (prepared && isInPlaybackState()) {
            if (surfaceContainer != null) {
                surfaceContainer.setVideoLayout(layout);
            }
        }
    }

    @Override
    public boolean isPlayingNow() {
        // Exceptions from the decoder are swallowed and read as not playing; pause and
        // stopPlayback rely on this answer.
        if (player == null || !prepared || !isInPlaybackState()) {
            return false;
        }
        try {
            return player.isPlayingNow();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    @Override
    public void setLooping(boolean looping) {
        if (player != null)
            player.setLooping(looping);
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public boolean isPlayingUrl(String url) {
        if (player != null && isInPlaybackState() && prepared && videoUris != null && videoUris.length > 0) {
            return videoUris[0].toString().equals(url);
        }
        return false;
    }

    @Override
    public int getCurrentPosition() {
        // Every successful read is stored in lastPosition; when the decoder cannot be asked, or
        // throws, the stored value is returned instead.
        if (player != null && prepared && (getPlayerState() == 1004 || getPlayerState() == 1008)) {
            lastPosition = player.getCurrentPosition();
            return lastPosition;
        } else if (player != null && prepared
                && isInPlaybackState()) {
            try {
                lastPosition = player.getCurrentPosition();
                return lastPosition;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return lastPosition;
    }

    @Override
    public void setSpeed(float speed) {
        // Only decoders of these two classes receive the speed; any other decoder ignores the
        // call.
        if (player != null && (player instanceof ExoMediaPlayer || player instanceof SystemMediaPlayer)) {
            player.setPlaySpeed(speed);
        }
    }

    @Override
    public void setMute(boolean isMute) {
        if (player != null) {
            player.setMute(isMute);
        }
    }

    public BufferingSource.VideoSizeListener videoSizeListener = new BufferingSource.VideoSizeListener() {
        public void onVideoSizeChanged(BufferingSource mp, int width, int height, int sarNum) {
            Logger2.info(tag, "onVideoSizeChanged width = " + width + " height = "
                    + height);
            // sizeKnown, which isSeekable and seekTo read, is set as soon as any size arrives.
            sizeKnown = true;

            // These read the size back through the getters, which give 0 unless the player is
            // prepared and in playback state, whereas the holder and callback get the reported
            // width and height.
            videoWidth = getVideoWidth();
            videoHeight = getVideoHeight();
            SurfaceHost sfHolder = surfaceContainer == null ? null : surfaceContainer.surfaceHolder;
            if (sfHolder != null) {
                sfHolder.setFormat2(width, height, sarNum);
            }
            if (callback != null) {
                callback.onVideoSizeChanged(width, height);
            }
        }
    };
    public BufferingSource.CompletionListener completionListener = new CompletionAdapter();

    public class CompletionAdapter implements BufferingSource.CompletionListener {
        public QtMediaPlayer getOwner() {
            return QtMediaPlayer.this;
        }

        @Override
        public void onCompletion(BufferingSource mp) {
            // Completion is routed through controller rather than calling the callback directly.
            controller.onPlaybackCompleted();
        }
    }
    public BufferingSource.ErrorListener errorListener = new BufferingSource.ErrorListener() {
        public boolean onError(BufferingSource mp, int framework_err, int impl_err, String text, int code) {
            Logger2.info(tag, "Error: " + framework_err + "," + impl_err + ", errCode=" + code);
            // The callback's answer goes back to the decoder as whether the error was handled;
            // without a callback the error counts as unhandled.
            if (callback != null) {
                return callback.onError(framework_err, impl_err, text, code);
            }
            return false;
        }
    };

    public PreparedHandler preparedListener;

    public BufferingSource.BufferingListener bufferingListener = new BufferingSource.BufferingListener() {
        @Override
        public void onBufferingUpdate(BufferingSource mp, int percent) {
            if (callback != null) {
                callback.onBufferingUpdate(percent);
            }
        }

        @Override
        public void onBuffering() {
            // Only refreshes lastPosition; the returned value is discarded.
            getCurrentPosition();
        }
    };

    public BufferingSource.InfoListener infoListener = new InfoAdapter();

    public class InfoAdapter implements BufferingSource.InfoListener {
        public QtMediaPlayer getOwner() {
            return QtMediaPlayer.this;
        }

        @Override
        public boolean onInfo(BufferingSource mp, int what, int extra) {
            // Any event arriving while a decoder and a callback exist is reported as handled,
            // including codes not matched below.
            if (player != null && callback != null) {
                if (what == 701) {
                    Logger2.info(tag, "BufferingStart currPos = " + getCurrentPosition());
                    callback.onMediaInfoBufferingStart();
                } else if (what == 702) {
                    Logger2.info(tag, "BufferingEnd");
                    callback.onMediaInfoBufferingEnd();
                } else if (what == 3) {
                    Logger2.info(tag, "onVideoRenderedFirstFrame");
                    // The guard limits the first-frame notification to one per open; setDataSource
                    // and close reset it.
                    if (!videoRendered) {
                        videoRendered = true;
                        callback.onVideoRenderedFirstFrame();
                    }
                } else if (what == 607) {
                    Logger2.debug(tag, "onVM3U8Info");
                    callback.onVM3U8Info(what, extra);
                } else if (what == 4) {
                    Logger2.info(tag, "onAudioRenderedFirstFrame");
                    // Same one-time guard for the first audio frame.
                    if (!audioRendered) {
                        audioRendered = true;
                        callback.onAudioRenderedFirstFrame();
                    }
                }
                return true;
            }
            return false;
        }

    }

    public BufferingSource.OnSeekCompleteListener seekCompleteListener = new BufferingSource.OnSeekCompleteListener() {
        @Override
        public void onSeekComplete(BufferingSource mp) {
            if (callback != null) {
                callback.onSeekEnd();
            }
        }
    };

    public BufferingSource.OnTimedTextListener timedTextListener = new SurfaceCallbackImpl();

    public class SurfaceCallbackImpl implements BufferingSource.OnTimedTextListener {
        public QtMediaPlayer getOwner() {
            return QtMediaPlayer.this;
        }
    }

    public BufferingSource.AudioSessionListener audioSessionListener = new AudioSessionAdapter();

    public class AudioSessionAdapter implements BufferingSource.AudioSessionListener {
        public QtMediaPlayer getOwner() {
            return QtMediaPlayer.this;
        }

        @Override
        public void onAudioSessionId(int audioSessionId) {
            controller.onBufferPercentage(audioSessionId);
        }
    }

    public BufferingSource.MetadataListener metadataListener = new BufferingSource.MetadataListener() {
        @Override
        public void onTransferRate(long bytesPerSecond) {
            if (callback != null) {
                // Converts to bits per second: 250000 bytes per second is reported as 2000000.
                callback.onBitrate(bytesPerSecond * 8);
            }
        }
    };

    public BufferingSource.CacheFactory cacheFactory = new BufferingSource.CacheFactory() {
    };

    /**
     * Prepared listener created for each open in setDataSource; it holds its own copy of the
     * pending seek, passed to callback.onPrepared, separate from the outer seekWhenPrepared that
     * it applies through seekTo.
     */
    public final class PreparedHandler implements BufferingSource.PreparedListener {
        public int seekWhenPrepared; // recording the seek position while preparing

        public PreparedHandler(int seekWhenPrepared) {
            this.seekWhenPrepared = seekWhenPrepared;
        }

        public void onPrepared(BufferingSource mp) {
            // prepared is set first so that the start and seekTo calls below can pass their
            // prepared check.
            prepared = true;
            if (callback != null) {
                callback.onPrepared(seekWhenPrepared);
            }
            // Cleared after reporting so a repeated prepared event does not report the same
            // position again.
            seekWhenPrepared = 0;

            videoWidth = mp.getVideoWidth();
            videoHeight = mp.getVideoHeight();
            Logger2.info(tag, "onPrepared mVideoWidth=" + videoWidth + " mVideoHeight=" + videoHeight);
            // With known dimensions and a render surface, playback starts only if the surface
            // already matches the video size, otherwise start is not called here; without
            // dimensions or a surface it starts whenever the callback state is 3.
            if (videoWidth != 0 && videoHeight != 0 && renderSurface != null) {
                renderSurface.setOffset(videoWidth, videoHeight);
                if (renderSurface.getSurfaceWidth() == videoWidth && renderSurface.getSurfaceHeight() == videoHeight) {
                    if (callback != null && callback.getCurrState() == 3) {
                        start();
                    }
                }
            } else {
                if (callback != null && callback.getCurrState() == 3) {
                    start();
                }
            }

            // 使用外部记录的seek位置
            if (QtMediaPlayer.this.seekWhenPrepared != 0) {
                Logger2.info(tag, "onPrepared mSeekWhenPrepared = " + QtMediaPlayer.this.seekWhenPrepared);
                // The pending seek is cleared only if seekTo ran; a refused seek stays stored for
                // a later attempt.
                if (seekTo(QtMediaPlayer.this.seekWhenPrepared)) {
                    QtMediaPlayer.this.seekWhenPrepared = 0;
                }
            }
        }
    }
}
