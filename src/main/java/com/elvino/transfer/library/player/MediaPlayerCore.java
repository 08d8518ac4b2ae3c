/*
 * Hosts one video player inside a FrameLayout and passes its events on to a single PlayerControl
 * callback, while keeping a StateMachine and an optional on-screen controller in step. create
 * builds either a WebVideoPlayer (core types from 2000 up) or a QtMediaPlayer with its own render
 * surface, puts the player's view at child index 0, then makes a fresh StateMachine and dispatches
 * event 4097 to it. The player calls back through the PlayerStateCallback and SubtitleListener
 * methods; several of them update the state machine or the controller before reaching the
 * callback. A MessageHandler, held only weakly by this view, switches the player background
 * between black and transparent and hands a parsed subtitle to the controller once playback is
 * active. Most getters and setters reach through to the player, and some act only when it is a
 * QtMediaPlayer whose engine is an ExoMediaPlayer.
 */
package com.elvino.transfer.library.player;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.elvino.transfer.library.player.surface.VideoSurfaceView;
import com.elvino.transfer.library.player.surface.VideoTextureView;

import app.webview.BaseWebPlayer;
import player.core.PlayerControl;
import player.core.PlayerStateCallback;
import player.core.VideoPlayer;
import player.core.controller.MediaController;
import player.core.controller.ControllerViewManager;
import app.player.qt.BufferingSource;
import app.player.qt.PlayerStrategy;
import app.player.qt.QtMediaPlayer;
import player.exo.source.ExoMediaPlayer;
import player.core.model.MediaInfo2;
import player.core.progress.BufferedProgressHandler;
import app.player.state.StateMachine;
import player.core.subtitle.Subtitle;
import player.core.subtitle.SubtitleCue;
import media.library.player.kit.core.subtitle.SubtitleInfo;
import media.library.player.kit.core.subtitle.SubtitleListener;
import app.video.sdk.core.player.subtitle.SubtitleLoadThread;
import app.player.subtitle2.SubtitlePlaybackSource;
import app.player.surface.SurfaceHost;
import app.player.surface.SurfaceProvider;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import app.log2.BitmapCapture;
import app.log2.Logger2;
import app.webview.YoutubeWebPlayer;
import app.webview.WebPlayerListener;
import app.webview.WebVideoPlayer;
import com.elvino.transfer.library.player.web.system.SystemWebView;
import app.common.util.CommonUtilsKt;
import media.encrypt.EncryptInfo;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.SimpleExoPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class MediaPlayerCore extends FrameLayout implements PlayerStateCallback, SubtitleListener {

    private static final String TAG = "QT_MediaPlayerCore";

    /**
     * Application context stored by init and used by create to build every player, surface and web
     * view.
     */
    public Context context;
    /**
     * Created in init and returned by getHandler; onPrepared and onSubtitleInfo post subtitle
     * queries to it, and startPlayback posts the background update.
     */
    public MessageHandler playerHandler;
    /**
     * Set only by setMediaUrl and read back by getMediaUrl; the array reference is stored as
     * given, not copied.
     */
    public String[] mediaUrl;
    /**
     * Null until the first create, and replaced by a new instance on each later create, so every
     * use here checks for null first.
     */
    public StateMachine stateMachine;
    /**
     * Target of the forwarded events; while it is null events are dropped and queries return
     * defaults such as false, 0 or -1, except onBackPressed, which returns true.
     */
    public PlayerControl callback;
    public SubtitlePlaybackSource subtitleSource;
    /**
     * Set by onSubtitleInfo, cleared by releaseTimedText, and handed to the controller when a
     * subtitle query message runs.
     */
    public Subtitle timedTextSource;
    /**
     * The loader of the subtitle file that timedTextSource comes from, while it runs.
     */
    public SubtitleLoadThread timedTextThread;
    /**
     * Made by create only when a controller is asked for and none exists yet, so it carries over
     * between create calls until releaseControllerManager drops it.
     */
    public ControllerViewManager controllerManager;
    /**
     * Copied from create's enableHWDecode; it picks where getLoadingPercentage reads from and
     * whether buffering updates reach the controller.
     */
    public boolean useNativeCore;
    /**
     * The current player; null before the first create and after closePlayer.
     */
    public VideoPlayer player = null;

    public MediaPlayerCore(Context context) {
        // The view itself is built on the application context rather than on the context passed
        // in.
        super(context.getApplicationContext());
        init(context);
    }

    public MediaPlayerCore(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init(context);
    }

    /**
     * Runs from both constructors; it sets up the shared preferences, the message handler and the
     * black background.
     */
    public final void init(Context context) {
        Context appContext = this.context = context.getApplicationContext();
        // The preferences live in a static field, so only the first instance to get here creates
        // them and later instances reuse them.
        if (CommonUtilsKt.prefs == null) {
            // Mode 0 is Context.MODE_PRIVATE.
            CommonUtilsKt.prefs = appContext.getApplicationContext().getSharedPreferences("QuantumPlayer", 0);
        }
        // Handler's no-argument constructor binds to the looper of the thread that builds this
        // view, so its messages run on that thread.
        playerHandler = new MessageHandler(this);
        setBackgroundColor(this.context.getResources().getColor(android.R.color.black));
    }

    @Override
    public void onPositionChanged(long newPosition) {
        if (callback != null) {
            callback.onPositionChanged(newPosition);
        }
    }

    @Override
    public boolean isQtEnabled() {
        if (callback != null) {
            return callback.isDecoderInstalled();
        }
        return false;
    }

    /**
     * The order matters: the state machine moves first (event 4099), then the callback hears
     * onPrepared, and only then is a subtitle query posted.
     */
    @Override
    public void onPrepared(int playerType) {
        Logger2.debug(TAG, "onPrepared");
        if (stateMachine != null) {
            stateMachine.dispatch(4099);
        }
        if (callback != null) {
            callback.onPrepared(playerType);
            // When BitmapCapture reports no frame capture for the value from getPlayerType, the
            // callback also gets onRenderedFirstFrame here, straight after onPrepared.
            if (!BitmapCapture.isFrameCaptureSupported(getPlayerType())) {
                callback.onRenderedFirstFrame();
            }
        }
        if (playerHandler != null) {
            // Removing before sending keeps at most one query pending; when it runs, a subtitle
            // that arrived before the player was active is handed to the controller.
            playerHandler.removeMessages(MessageHandler.MESSAGE_QUERY_SUBTITLE_FILE);
            playerHandler.sendEmptyMessage(MessageHandler.MESSAGE_QUERY_SUBTITLE_FILE);
        }
    }

    @Override
    public void onPlayerCreated(int playerType) {
        if (callback != null) {
            callback.onPlayerCoreCreated(playerType);
        }
    }

    @Override
    public void onSurfaceCreated() {
        if (callback != null) {
            callback.onSurfaceViewCreated();
        }
    }

    @Override
    public void onSurfaceChanged() {
        if (callback != null) {
            callback.onSurfaceChanged();
        }
    }

    /**
     * A web player resuming from pause plays on as a start does.
     */
    @Override
    public void onResumed() {
        onStart();
    }

    /**
     * The start of a web player's seek carries no position; the end reaches the callback through
     * onSeekEnd.
     */
    @Override
    public void onSeekStart() {
    }

    /**
     * Returns the player's getPlayerState value, or -1 without a player; startPlayback compares
     * the same value with 2001.
     */
    public int getPlayerType() {
        if (player != null) {
            return player.getPlayerState();
        }
        return -1;
    }

    @Override
    public void onVM3U8Info(int cmp, int crypt) {
        Logger2.debug(TAG, "onVM3U8Info");
        if (callback != null) {
            callback.onVM3U8Info(cmp, crypt);
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Logger2.info(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
        if (callback != null) {
            callback.onVideoSizeChanged(width, height);
        }
    }

    @Override
    public void onSeekEnd() {
        Logger2.debug(TAG, "onSeekComplete");
        if (callback != null) {
            callback.onSeekComplete();
        }
    }

    public MediaTrackInfo getAudioFormat() {
        if (player != null) {
            return player.getSubtitleInfo();
        }
        return null;
    }

    public MediaTrackInfo getVideoFormat() {
        if (player != null) {
            return player.getTrackInfo();
        }
        return null;
    }

    @Override
    public void onPrepareStarted() {
        if (callback != null) {
            callback.onCreatePlay();
        }
    }

    /**
     * Gives an empty string unless the player is a QtMediaPlayer whose engine is an
     * ExoMediaPlayer, in which case it gives that engine's brand field.
     */
    public String getBrand() {
        String brand = "";
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                BufferingSource engine = ((QtMediaPlayer) player).player;
                if (engine instanceof ExoMediaPlayer) {
                    brand = ((ExoMediaPlayer) engine).brand;
                }
            }
        }
        return brand;
    }

    @Override
    public boolean canAutoPlay() {
        if (callback != null) {
            return callback.canAutoPlay();
        }
        return false;
    }

    /**
     * Always reads the player, unlike getLoadingPercentage, which reads the callback when the
     * native core is off.
     */
    public int getBufferPercentage() {
        if (player != null) {
            return player.getBufferPercent();
        }
        return 0;
    }

    public Subtitle getCC() {
        return timedTextSource;
    }

    public TrackGroup2 getTrackInfo() {
        if (player != null) {
            return player.getSurfaceInfo();
        }
        return null;
    }

    public MediaController getControllerView() {
        if (controllerManager != null) {
            return controllerManager.controller;
        }
        return null;
    }

    /**
     * Gives -1 before create; onError compares this value with 6 to decide whether to report an
     * error at all.
     */
    @Override
    public int getCurrState() {
        if (stateMachine != null) {
            return stateMachine.stateId;
        }
        return -1;
    }

    public Bitmap getCurrentFrame() {
        if (player != null) {
            return player.captureFrame();
        }
        return null;
    }

    public int getCurrentPosition() {
        if (player != null) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (player != null) {
            return player.getDuration();
        }
        return 0;
    }

    /**
     * Reaches down to the ExoPlayer instance and returns its current video Format as an Object; it
     * is null for web players, other engines, or before ExoPlayer has a video format.
     */
    public Object getFormat() {
        Format format = null;
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                BufferingSource engine = ((QtMediaPlayer) player).player;
                if (engine instanceof ExoMediaPlayer) {
                    SimpleExoPlayer exoPlayer = ((ExoMediaPlayer) engine).exoPlayer;
                    if (exoPlayer != null) {
                        format = exoPlayer.getVideoFormat();
                    }
                }
            }
        }
        return format;
    }

    @Override
    public Handler getHandler() {
        return playerHandler;
    }

    /**
     * With useNativeCore the percentage comes from the player, otherwise from the callback; with
     * neither source present it is 0.
     */
    public int getLoadingPercentage() {
        if (useNativeCore) {
            if (player != null) {
                return player.getBufferPercent();
            }
        } else {
            if (callback != null) {
                return callback.getBufferedPercent();
            }
        }
        return 0;
    }

    public String[] getMediaUrl() {
        return mediaUrl;
    }

    public int getPrevState() {
        if (stateMachine != null) {
            return stateMachine.prevStateId;
        }
        return -1;
    }

    /**
     * Gives -1 without a player, the value onAudioRenderedFirstFrame checks for.
     */
    public int getSurfaceType() {
        if (player != null) {
            return player.getSurfaceType();
        }
        return -1;
    }

    /**
     * Only a QtMediaPlayer has a render surface to return; a web player or no player gives null.
     */
    public SurfaceHost getSurfaceView() {
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                QtMediaPlayer qtPlayer = (QtMediaPlayer) player;
                return qtPlayer.renderSurface;
            }
        }
        return null;
    }

    public int getVideoHeight() {
        if (player != null) {
            return player.getVideoHeight();
        }
        return 0;
    }

    /**
     * Defaults to 1 when the player is not a QtMediaPlayer or has no surface container;
     * setVideoMode writes the field read here.
     */
    public int getVideoMode() {
        int mode = 1;
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                SurfaceProvider container = ((QtMediaPlayer) player).surfaceContainer;
                if (container != null) {
                    mode = container.videoMode;
                }
            }
        }
        return mode;
    }

    public int getVideoWidth() {
        if (player != null) {
            return player.getVideoWidth();
        }
        return 0;
    }

    @Override
    public boolean isApolloInstall() {
        Logger2.debug(TAG, "isApolloInstall");
        if (callback != null) {
            return callback.isApolloInstalled();
        }
        return false;
    }

    @Override
    public boolean isExoSoftInstall() {
        Logger2.debug(TAG, "isExoSoftInstall");
        if (callback != null) {
            return callback.isExoSoftInstalled();
        }
        return false;
    }

    @Override
    public void onStop() {
        if (callback != null) {
            callback.onStop();
        }
    }

    /**
     * The state machine gets event 4101 before the callback hears of completion, so the callback
     * sees the updated state.
     */
    @Override
    public void onCompletion() {
        Logger2.info(TAG, "onCompletion");
        if (stateMachine != null) {
            stateMachine.dispatch(4101);
        }
        if (callback != null) {
            callback.onCompletion();
        }
    }

    /**
     * Without a callback it answers true; create also calls this through the web player's listener
     * to get the flag passed to SystemWebView.
     */
    @Override
    public boolean onBackPressed() {
        if (callback != null) {
            return callback.onBackPressed();
        }
        return true;
    }

    @Override
    public void onPause() {
        if (callback != null) {
            callback.onPause();
        }
    }

    @Override
    public void onRestart() {
        if (callback != null) {
            callback.onRestart();
        }
    }

    @Override
    public void onFinish() {
        if (callback != null) {
            callback.onFinish();
        }
    }

    @Override
    public void onBitrate(long bitrate) {
        if (callback != null) {
            callback.onBitrate(bitrate);
        }
    }

    /**
     * The controller hears buffering progress only with the native core on; the callback always
     * hears it.
     */
    @Override
    public void onBufferingUpdate(int percentage) {
        if (useNativeCore) {
            if (getControllerView() != null) {
                getControllerView().onBufferingUpdate(percentage);
            }
        }
        if (callback != null) {
            callback.onBufferingUpdate(percentage);
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        if (callback != null) {
            callback.onAudioSessionId(sessionId);
        }
    }

    /**
     * Clears the busy flag that onMediaInfoBufferingStart sets, so the two must arrive in pairs to
     * keep the flag accurate.
     */
    @Override
    public void onMediaInfoBufferingEnd() {
        Logger2.debug(TAG, "onMediaInfoBufferingEnd");
        if (stateMachine != null) {
            stateMachine.busy = false;
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingEnd();
        }
        if (callback != null) {
            callback.onMediaInfoBufferingEnd();
        }
    }

    @Override
    public void onMediaInfoBufferingStart() {
        Logger2.debug(TAG, "onMediaInfoBufferingStart");
        if (stateMachine != null) {
            stateMachine.busy = true;
        }
        if (getControllerView() != null) {
            getControllerView().onMediaInfoBufferingStart();
        }
        if (callback != null) {
            callback.onMediaInfoBufferingStart();
        }
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> subtitleCues) {
        if (callback != null) {
            callback.onSubtitleCues(subtitleCues);
        }
    }

    /**
     * Also reached from onResumed, so a resumed web player updates the controller, the callback
     * and the state just as a fresh start does.
     */
    @Override
    public void onStart() {
        Logger2.debug(TAG, "onWebViewPlaying");
        if (getControllerView() != null) {
            getControllerView().playingState();
        }
        if (callback != null) {
            callback.onPlayerPlay();
        }
        // Writes the state fields directly instead of dispatching an event; a repeat call while
        // already in state 3 changes nothing, so prevStateId keeps the state held before the first
        // call.
        StateMachine machine = stateMachine;
        if (machine != null) {
            int currState = machine.stateId;
            // move the state machine to the playing state (3) unless it is already there
            if (currState != 3) {
                machine.prevStateId = currState;
                machine.current = machine.states.get(3);
                machine.stateId = 3;
                // Logged under the StateMachine tag, matching the line the machine itself writes
                // on a state change.
                Logger2.debug(StateMachine.TAG,
                        "setCurrState mPrevState=" + machine.prevStateId + ", currStateInt=" + machine.stateId);
            }
        }
    }

    @Override
    public void onVideoRenderedFirstFrame() {
        Logger2.info(TAG, "onVideoRenderedFirstFrame");
        if (getControllerView() != null) {
            getControllerView().renderedFirstFrame();
        }
        if (callback != null) {
            callback.onRenderedFirstFrame();
        }
    }

    /**
     * The controller's first-frame handling also runs on the first audio frame when the player
     * reports null track info and does have a surface type, i.e. one other than -1.
     */
    @Override
    public void onAudioRenderedFirstFrame() {
        Logger2.info(TAG, "onAudioRenderedFirstFrame");
        if (player != null) {
            if (player.getTrackInfo() == null && getSurfaceType() != -1) {
                if (getControllerView() != null) {
                    getControllerView().renderedFirstFrame();
                }
            }
        }
        if (callback != null) {
            callback.onAudioRenderedFirstFrame();
        }
    }

    @Override
    public void onTimeChanged(long time) {
        if (callback != null) {
            callback.onTimeChanged(time);
        }
    }

    /**
     * Closes the player, then removes the child at index 0 only when it is a SurfaceHost, then
     * calls the player's onResume before dropping the reference.
     */
    public void closePlayer() {
        Logger2.debug(TAG, "closePlayer");
        if (player != null) {
            player.close();
        }
        // create puts both kinds of player view at index 0, so this check decides whether that
        // view is removed here.
        if (getChildAt(0) instanceof SurfaceHost) {
            removeViewAt(0);
        }
        if (player != null) {
            player.onResume();
        }
        player = null;
    }

    /**
     * Stops a subtitle load that is still running and forgets the loaded subtitle.
     */
    public void releaseTimedText() {
        // Interrupting asks the loader to stop; its reference is dropped at once, so a later load
        // starts from a fresh thread.
        if (timedTextThread != null) {
            timedTextThread.interrupt();
            timedTextThread = null;
        }
        timedTextSource = null;
    }

    /**
     * Detaches the manager from its container and drops it without removing the controller view;
     * removeControllerView needs the manager and its container, so it must run before this.
     */
    public void releaseControllerManager() {
        ControllerViewManager host = controllerManager;
        if (host != null) {
            Logger2.debug("QT_PlayerControllerViewManager", "destroy");
            host.container = null;
            controllerManager = null;
        }
    }

    @Override
    public void onDurationChanged(long duration) {
        if (callback != null) {
            callback.onDurationChanged(duration);
        }
    }

    @Override
    public void onSeekRange(int minPos, int maxPos) {
        if (callback != null) {
            callback.onSeekRange(minPos, maxPos);
        }
    }

    @Override
    public void onReady() {
        if (callback != null) {
            callback.onReady();
        }
    }

    @Override
    public void onSizeChanged(int width, int height) {
        if (callback != null) {
            callback.onSizeChanged(width, height);
        }
    }

    @Override
    public void onViewportChanged(int width, int height) {
        if (callback != null) {
            callback.onViewportChanged(width, height);
        }
    }

    /**
     * Returns the controller's answer to a configuration change, or false when there is no manager
     * or controller.
     */
    @Override
    public boolean onConfigChanged(Configuration config) {
        boolean result = false;
        if (controllerManager != null) {
            if (controllerManager.controller != null) {
                result = controllerManager.controller.handleConfigChange();
            }
        }
        return result;
    }

    @Override
    public void onWebViewPause() {
        Logger2.debug(TAG, "onWebViewPause");
        if (getControllerView() != null) {
            getControllerView().pauseState();
        }
        if (callback != null) {
            callback.onPlayerPause();
        }
    }

    /**
     * An error that arrives while the state is 6 is ignored and returns false; otherwise the state
     * machine gets 4100, the callback gets the details, and the call returns true.
     */
    @Override
    public boolean onError(int mediaInfo, int actualType, String serverAddress, int error) {
        Logger2.debug(TAG, "onError");
        if (getCurrState() == 6) {
            return false;
        }
        if (stateMachine != null) {
            stateMachine.dispatch(4100);
        }
        if (callback != null) {
            callback.onError(mediaInfo, actualType, serverAddress, error);
        }
        return true;
    }

    /**
     * The argument is dereferenced at once, so it must not be null; it replaces any earlier
     * subtitle.
     */
    @Override
    public void onSubtitleInfo(SubtitleInfo subtitleInfo) {
        timedTextSource = subtitleInfo.subtitle;
        if (callback != null) {
            callback.onSubtitleParsed(subtitleInfo);
        }
        // If the player is not active yet when the query runs, nothing is handed over; the query
        // posted by onPrepared retries once the player is prepared.
        if (playerHandler != null) {
            playerHandler.removeMessages(MessageHandler.MESSAGE_QUERY_SUBTITLE_FILE);
            playerHandler.sendEmptyMessage(MessageHandler.MESSAGE_QUERY_SUBTITLE_FILE);
        }
    }

    @Override
    public void onTimeUpdate(long time) {
        if (callback != null) {
            callback.onTimeUpdate(time);
        }
    }

    @Override
    public void onTransferStart(boolean network, String url) {
        Logger2.debug(TAG, "onTransferStart isNetwork=" + network + " scheme=" + url);
        if (callback != null) {
            callback.onTransferStart(network, url);
        }
    }

    @Override
    public void onNetworkChanged(boolean connected, int error) {
        if (callback != null) {
            callback.onNetworkChanged(connected, error);
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (callback != null) {
            callback.onVisibilityChanged(visible);
        }
    }

    @Override
    public void onGroupChanged(boolean seekable, TrackGroup2 trackGroups, boolean appleAudio) {
        Logger2.debug(TAG, "onTracksChanged");
        if (callback != null) {
            callback.onTracksChanged(seekable, trackGroups, appleAudio);
        }
    }

    @Override
    public void onEncryptInfo(EncryptInfo logo) {
        if (callback != null) {
            callback.onEncryptInfo(logo);
        }
    }

    @Override
    public void onLoadProgress(long first, long second) {
        if (callback != null) {
            callback.onLoadProgress(first, second);
        }
    }

    @Override
    public void onEvent(String name, long value) {
        if (callback != null) {
            callback.onEvent(name, value);
        }
    }

    @Override
    public void onLoadStatistics(long first, long second, long third, long fourth, int count) {
        if (callback != null) {
            callback.onLoadStatistics(first, second, third, fourth, count);
        }
    }

    @Override
    public void onDroppedFrames(int count, long elapsed) {
        if (callback != null) {
            callback.onDroppedFrames(count, elapsed);
        }
    }

    @Override
    public void onInfo(int what) {
        if (callback != null) {
            callback.onInfo(what);
        }
    }

    @Override
    public void onTracksReady(List<MediaInfo2> items) {
        if (callback != null) {
            callback.onMediaInfoList(items);
        }
    }

    /**
     * Like the other setters below, this does nothing without a player, so values set before
     * create are not kept.
     */
    public void setHttpHeaders(Map<String, String> headers) {
        if (player != null) {
            player.setHeaders(headers);
        }
    }

    public void setLooping(boolean enable) {
        if (player != null) {
            player.setLooping(enable);
        }
    }

    public void setMediaPlayerCallback(PlayerControl callback) {
        Logger2.debug(TAG, "setMediaPlayerCallback");
        this.callback = callback;
    }

    public void setMediaUrl(String source[]) {
        mediaUrl = source;
    }

    public void setMute(boolean mute) {
        if (player != null) {
            player.setMute(mute);
        }
    }

    public void setPlaySpeed(float speed) {
        if (player != null) {
            player.setSpeed(speed);
        }
    }

    /**
     * The flag is stored on the engine even when the ExoPlayer instance is null; renderers are
     * switched only once that instance and its track selector exist.
     */
    public void setPureAudioMode(boolean pure) {
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                BufferingSource engine = ((QtMediaPlayer) player).player;
                if (engine instanceof ExoMediaPlayer) {
                    ExoMediaPlayer exoMediaPlayer = (ExoMediaPlayer) engine;
                    exoMediaPlayer.pureAudioMode = pure;
                    SimpleExoPlayer exoPlayer = exoMediaPlayer.exoPlayer;
                    if (exoPlayer != null) {
                        // The track selector is cast to DefaultTrackSelector, so this path relies
                        // on ExoPlayer having been built with one.
                        DefaultTrackSelector selector = (DefaultTrackSelector) exoPlayer.getTrackSelector();
                        if (selector != null && exoPlayer.getRendererCount() != 0) {
                            DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
                            // disable or enable every video renderer (track type 2)
                            for (int index = 0; index < exoPlayer.getRendererCount(); index++) {
                                // Example: with renderers ordered video, audio, text, only index 0
                                // is disabled when pure is true and enabled again when it is
                                // false.
                                if (C.TRACK_TYPE_VIDEO == exoPlayer.getRendererType(index)) {
                                    parameters.setRendererDisabled(index, pure);
                                }
                            }
                            // The new parameters take effect only when built and set back on the
                            // selector.
                            selector.setParameters(parameters.build());
                        }
                    }
                }
            }
        }
    }

    public void setScale(float value) {
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                SurfaceProvider container = ((QtMediaPlayer) player).surfaceContainer;
                if (container != null) {
                    container.setScale(value);
                }
            }
        }
    }

    public void setSubtitleOffset(long offset) {
        // ExoPlayer 2.14.2 gives its text renderer no time offset, so subtitles carried in the
        // media keep their own timing. Subtitle files take their offset in SubtitleThread.
    }

    public void setVideoLayout(int mode) {
        Logger2.debug(TAG, "setVideoLayout mode=" + mode);
        if (player != null) {
            player.setVideoLayout(mode);
        }
    }

    /**
     * Writes the mode that getVideoMode reads; it has no effect for a web player or a
     * QtMediaPlayer without a surface container.
     */
    public void setVideoMode(int mode) {
        if (player != null) {
            if (player instanceof QtMediaPlayer) {
                SurfaceProvider container = ((QtMediaPlayer) player).surfaceContainer;
                if (container != null) {
                    container.videoMode = mode;
                }
            }
        }
    }

    /**
     * The message handler checks this before giving a subtitle to the controller.
     */
    public boolean isPlayerActive() {
        if (player != null) {
            return player.isInPlaybackState();
        }
        return false;
    }

    public boolean isPlayerReady() {
        if (player != null) {
            return player.isPlayingNow();
        }
        return false;
    }

    /**
     * Removes and destroys the controller only when both the controller and its container are set;
     * the manager itself stays, so a later create does not make a new one.
     */
    public void removeControllerView() {
        Logger2.debug(TAG, "removeControllerView");
        ControllerViewManager host = controllerManager;
        if (host != null) {
            Logger2.debug("QT_PlayerControllerViewManager", "remove");
            MediaController controller = host.controller;
            if (controller != null && host.container != null) {
                View view = controller.getView();
                if (view != null) {
                    host.container.removeView(view);
                }
                host.controller.destroy();
                host.controller = null;
            }
        }
    }

    /**
     * Starts the player, then schedules the background update and, unless the player state is
     * 2001, tells the controller and callback that playback began.
     */
    public void startPlayback() {
        Logger2.debug(TAG, "setPlayState");
        VideoPlayer currPlayer = player;
        if (currPlayer == null) {
            return;
        }
        currPlayer.start();
        if (playerHandler != null) {
            playerHandler.removeMessages(MessageHandler.MESSAGE_UPDATE_WIDGET);
            // After 100 ms the handler cancels any pending black-background message and makes the
            // player's background transparent.
            playerHandler.sendEmptyMessageDelayed(MessageHandler.MESSAGE_UPDATE_WIDGET, 100);
        }
        if (currPlayer.getPlayerState() != 2001) {
            if (getControllerView() != null) {
                getControllerView().playingState();
            }
            if (callback != null) {
                callback.onPlayerPlay();
            }
        }
    }

    /**
     * Builds a new player of the asked core type, adds its view at index 0, creates the controller
     * if needed and resets the state machine.
     */
    public void create(int coreType, int surfaceType, boolean showController, boolean enableHWDecode) {
        Logger2.debug(TAG, "create playerType=" + coreType + " surfaceType=" + surfaceType);
        useNativeCore = enableHWDecode;
        // Only an earlier web player is released here; other kinds of player are not released by
        // this method.
        if (this.player instanceof WebVideoPlayer) {
            this.player.release();
        }
        // Core types of 2000 and above choose the web path; 1008, for example, goes to the
        // QtMediaPlayer path.
        if (coreType >= 2000) {
            WebVideoPlayer webPlayer = new WebVideoPlayer(context);
            webPlayer.listener = this;
            YoutubeWebPlayer contentPlayer = null;
            // The inner web player is built only when the new WebVideoPlayer does not already hold
            // one.
            if (webPlayer.webPlayer == null) {
                SystemWebView webView;
                try {
                    // webPlayer.listener is this object, so the flag is this class's onBackPressed
                    // result.
                    webView = new SystemWebView(webPlayer.context, webPlayer.listener.onBackPressed());
                } catch (Exception e) {
                    e.printStackTrace();
                    webView = null;
                }
                if (webView != null) {
                    webPlayer.webPlayer = new YoutubeWebPlayer(webPlayer.context, webView);
                }
            }
            if (webPlayer.webPlayer != null) {
                BaseWebPlayer basePlayer = webPlayer.webPlayer;
                // All six listeners of the inner player share the WebVideoPlayer's one delegate.
                WebPlayerListener listener = webPlayer.delegate;
                basePlayer.preparedListener = listener;
                basePlayer.completionListener = listener;
                basePlayer.errorListener = listener;
                basePlayer.kernelListener = listener;
                basePlayer.controlListener = listener;
                basePlayer.bufferListener = listener;
                // The progress handler is made only when enableHWDecode is set.
                if (enableHWDecode) {
                    (webPlayer.stats = new BufferedProgressHandler(null, webPlayer.handler))
                            .setProgressListener(webPlayer);
                }
                contentPlayer = webPlayer.webPlayer;
            }
            if (contentPlayer != null) {
                View contentView = contentPlayer.getContentView();
                if (contentView != null) {
                    // A view that still has a parent cannot be added to another, so it is first
                    // detached from its old parent.
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }
                    // Index 0 puts the content first in drawing order, beneath children added
                    // after it.
                    addView(contentView, 0);
                }
            }
            player = webPlayer;
        } else {
            QtMediaPlayer qtPlayer = new QtMediaPlayer(context);
            qtPlayer.callback = this;
            qtPlayer.enableHardwareDecode = enableHWDecode;
            qtPlayer.decodeMode = surfaceType;
            int actualSurfaceType = -1;
            // A surface type of -1 builds no surface container, so no render surface exists and no
            // view is added below.
            if (surfaceType != -1) {
                SurfaceProvider container = new SurfaceProvider(qtPlayer.context);
                qtPlayer.surfaceContainer = container;
                container.player = qtPlayer;
                container.surfaceReady = true;
                // Type 1 gets a texture view and any other type except 2 gets a surface view.
                if (surfaceType == 1) {
                    container.surfaceHolder = new VideoTextureView(container.context);
                } else if (surfaceType != 2) {
                    container.surfaceHolder = new VideoSurfaceView(container.context);
                }
                Logger2.info(container.tag,
                        "surfaceType = " + surfaceType + " SURFACE_TYPE = " + container.surfaceHolder.getSurfaceType());
                container.surfaceHolder.setCallBack(container);
                qtPlayer.renderSurface = container.surfaceHolder;
            }
            qtPlayer.handler = new Handler(Looper.getMainLooper());
            qtPlayer.videoWidth = 0;
            qtPlayer.videoHeight = 0;
            PlayerStrategy strategy = new PlayerStrategy(qtPlayer.context, qtPlayer);
            qtPlayer.playerFactory = strategy;
            // Mapping: 1000 and 1004 give 1004; 1008 gives 1008 only when exo-soft is reported
            // installed, else 1004; 1003 gives 1003 only when Apollo is reported installed, else
            // 1001; any other type gives 1001.
            if (coreType == 1004 || coreType == 1000) {
                strategy.playerType = 1004;
            } else if (coreType == 1008) {
                // The install check goes through the QtMediaPlayer's callback, which is this
                // object; without a PlayerControl it answers false, so 1008 becomes 1004.
                PlayerStateCallback strategyCallback = ((QtMediaPlayer) strategy.listener).callback;
                if (strategyCallback != null && strategyCallback.isExoSoftInstall()) {
                    strategy.playerType = 1008;
                } else {
                    strategy.playerType = 1004;
                }
            } else if (coreType == 1003) {
                PlayerStateCallback strategyCallback = ((QtMediaPlayer) strategy.listener).callback;
                if (strategyCallback != null && strategyCallback.isApolloInstall()) {
                    strategy.playerType = 1003;
                } else {
                    strategy.playerType = 1001;
                }
            } else {
                strategy.playerType = 1001;
            }
            Logger2.debug("QT_MediaPlayerStrategy",
                    "assignPlayerType coreType=" + coreType + ", mPlayerType=" + strategy.playerType);
            SurfaceHost surfaceView = qtPlayer.renderSurface;
            if (surfaceView != null) {
                // The render surface is reset before it is attached to this view.
                surfaceView.reset();
            }
            String message = "initVideoView assignCoreType=" + coreType + " assignSurfaceType=" + surfaceType
                    + " playerType=" + qtPlayer.getPlayerState() + " surfaceType=";
            SurfaceProvider container = qtPlayer.surfaceContainer;
            if (container != null) {
                SurfaceHost surface = container.surfaceHolder;
                if (surface != null) {
                    actualSurfaceType = surface.getSurfaceType();
                }
            }
            Logger2.info(qtPlayer.tag, message + actualSurfaceType);
            qtPlayer.setBackgroundColor(Color.BLACK);
            // The render surface becomes child 0, the index that closePlayer later checks.
            View renderSurface = qtPlayer.getSurfaceView();
            if (renderSurface != null) {
                addView(renderSurface, 0);
            }
            player = qtPlayer;
        }
        // The controller is made once and reused across later create calls.
        if (showController && controllerManager == null) {
            controllerManager = new ControllerViewManager(this);
        }
        // Each create discards the earlier state machine and starts a new one with event 4097.
        stateMachine = new StateMachine(this);
        stateMachine.dispatch(4097);
    }

    /**
     * Runs the delayed background changes and the subtitle hand-off on the looper it was built on.
     */
    public static class MessageHandler extends Handler {

        final static int MESSAGE_UPDATE_WIDGET = 0x09;
        final static int MESSAGE_SHOW_BLACK_COLOR = 0x08;
        final static int MESSAGE_QUERY_SUBTITLE_FILE = 0x10;

        /**
         * A weak reference keeps pending messages from holding the view in memory after it is
         * discarded.
         */
        public WeakReference<MediaPlayerCore> viewRef;

        public MessageHandler(MediaPlayerCore owner) {
            viewRef = new WeakReference<MediaPlayerCore>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            MediaPlayerCore playerWrapper = viewRef.get();
            // Once the view has been collected, messages are dropped.
            if (playerWrapper == null) {
                return;
            }
            switch (msg.what) {

                case MESSAGE_UPDATE_WIDGET:
                    // Cancelling a pending black-background message first makes sure the
                    // transparent background is the one left in place.
                    removeMessages(MESSAGE_SHOW_BLACK_COLOR);
                    if (playerWrapper.player != null) {
                        playerWrapper.player.setBackgroundColor(Color.TRANSPARENT);
                    }
                    break;

                case MESSAGE_SHOW_BLACK_COLOR:
                    if (playerWrapper.player != null) {
                        playerWrapper.player.setBackgroundColor(Color.BLACK);
                    }
                    break;

                case MESSAGE_QUERY_SUBTITLE_FILE:
                    // The subtitle reaches the controller only when the player is active, a
                    // controller exists and a subtitle has been loaded; otherwise the message does
                    // nothing.
                    if (playerWrapper.isPlayerActive()) {
                        if (playerWrapper.getControllerView() != null) {
                            if (playerWrapper.timedTextSource != null) {
                                playerWrapper.getControllerView().addTimedTextSource(playerWrapper.timedTextSource);
                            }
                        }
                    }
                    break;

                default:
                    break;

            }
        }

    }

}
