/*
 * Sits between a caller's PlayRequest and a MediaPlayerCore view. makePlayer picks and creates a
 * core, takes audio focus and registers the headset, screen and Bluetooth receiver; startPlay
 * hands the core its URLs, subtitles and start position; destroyPlayer tears all of it down again.
 * The core reports back through the PlayerControl callbacks here, which record timing and
 * buffering figures in a PlayerSwitchReport, drive a BufferedProgressHandler percentage, pause or
 * resume the danmaku session and forward each event to the request's callBack. onError can close
 * the current core and rebuild it as another type, with playerFlags remembering which types were
 * already tried. Several callbacks read playerParams without a null check, so makePlayer must run
 * first.
 */
package app.play.stats;

import android.app.Activity;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.exoplayer.ext.feature.R;
import com.elvino.transfer.library.player.MediaPlayerCore;
import com.elvino.transfer.library.player.danmaku.view.ZGDanmakuView;

import util.text.StringFormatter;
import app.common.util.CommonUtilsKt;
import media.encrypt.EncryptInfo;
import player.core.PlayerControl;
import player.core.PlayerEvents;
import player.core.VideoPlayer;
import player.core.controller.ControllerViewManager;
import player.core.controller.MediaController;
import app.danmaku.config.DanmakuConfig;
import app.danmaku.core.ZGDanmakuController;
import app.base.lib.media.danmaku.engine.surface.DefaultDanmakuRenderer;
import app.player.qt.QtMediaPlayer;
import player.exo.source.ExoMediaPlayer;
import app.video.frame.FrameWorker;
import player.core.model.MediaInfo2;
import player.core.logging.PlayerLogger;
import app.log2.Logger2;
import app.video.metadata.MetadataRetriever;
import app.video.metadata.VideoMetadata;
import player.core.subtitle.SubtitleCue;
import app.video.sdk.core.player.subtitle.SubtitleLoadThread;
import media.library.player.kit.core.subtitle.SubtitleInfo;
import app.thread.Dispatcher;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackEntry;
import media.metadata.TrackGroup2;
import app.webview.WebVideoPlayer;
import app.player.qt.PlayerUtils;
import app.media.audio.AudioFocusHolder;
import app.media.audio.AudioFocusListener;
import app.media.audio.CodecTypeLoader;
import app.danmaku.DanmakuController;
import app.danmaku.DanmakuModel;
import app.danmaku.DanmakuPanel;
import app.danmaku.DanmakuUiHost;
import app.danmaku.LinesMeasureTask;
import app.log.LogAdapter;
import player.orientation.AutoRotateManager;
import app.progress.BufferedProgressHandler;
import app.progress.ProgressCallback;
import player.screenswitch.ScreenSwitchProxy;
import app.stream.server.MediaServer;
import app.player.stats.PlayConfig;
import app.player.stats.PlayerSwitchReport;
import app.stats.event.EventBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class MediaPlayerManager implements PlayerControl, DanmakuUiHost, AudioFocusHolder.AudioFocusCallback, ProgressCallback {
    /**
     * All four filters are registered for headsetReceiver in makePlayer. The single
     * unregisterReceiver call in destroyPlayer removes every registration of that receiver at
     * once.
     */
    public static final IntentFilter headsetFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
    public static final IntentFilter screenOnFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    public static final IntentFilter screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    /**
     * This literal is the same action string as BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED,
     * which the receiver compares against.
     */
    public static final IntentFilter bluetoothHeadsetFilter = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
    /**
     * The current session's request, set by makePlayer. onError and onTracksChanged rewrite its
     * playerType, and many callbacks below dereference it without a null check.
     */
    public PlayRequest.Request playerParams;
    /**
     * Rebuilt on every requestAudioFocus call, because abandonAudioFocus nulls it first. It stays
     * null when the core is a WebVideoPlayer.
     */
    public AudioFocusHolder audioFocusHelper;
    /**
     * Created once per manager in makePlayer and kept across core switches. resetStats zeroes its
     * fields instead of replacing the object.
     */
    public PlayerSwitchReport playStats;
    /**
     * Only created for requests that are not pure audio. destroyFullScreenView restores the window
     * and drops it.
     */
    public ScreenSwitchProxy fullScreenHelper;
    /**
     * Non-null from the start of startDanmaku until stopDanmaku, even when no panel could be
     * built. That means it also blocks a second start.
     */
    public DanmakuController danmakuSession;
    /**
     * Created in makePlayer when orientationOpen is set. Its listening is stopped there and
     * started again in onPrepared and rePlay.
     */
    public AutoRotateManager autoRotateManager;
    /**
     * Filled at most once per file by loadMetadata and cleared in destroyPlayer.
     */
    public VideoMetadata videoMetadata;
    // Frames of the playing file for the A-B repeat thumbnails (VideoPlayerPresenter.loadThumbnails).
    public player.core.frame.VideoFrameExtractor frameExtractor;
    /**
     * Seven characters cut from an UnsupportedFormatException message, starting at its "-->"
     * marker (see onError).
     */
    public String unsupportedFormatMarker;
    /**
     * The last session id the core reported; zero until then. startPlayback resends it to callBack
     * only when it is non-zero.
     */
    public int audioSessionId;
    /**
     * Handed its release message and dropped by releaseFrameWorker.
     */
    public FrameWorker frameWorker;
    /**
     * Created in onPlayerCoreCreated only when the request sets needCoreBuffProg and not
     * fixedFullscreen. Without it, buffering percentages go straight to callBack.
     */
    public BufferedProgressHandler bufferedProgressHandler;
    /**
     * Reused across makePlayer calls, including the core switches made from onError. destroyPlayer
     * is the method here that sets it back to null.
     */
    public MediaPlayerCore playerCore = null;
    // bit mask of the player cores that have already been tried
    public int playerFlags = 0;
    /**
     * Updated from the screen on and off broadcasts. A plugged wired headset or a connected
     * Bluetooth headset restarts playback only while this is true.
     */
    public boolean isScreenOn = true;
    /**
     * Set when a transient focus loss pauses audio-only playback that was running. The next focus
     * gain consumes it, so only playback paused that way is resumed.
     */
    public boolean resumeAfterFocus = false;
    /**
     * Error code of the core that failed just before the switch to 1001. When 1001 fails too,
     * onError adds this to its own code in the final report.
     */
    public int lastErrCode = 0;
    /**
     * One receiver serves all four filters, so each intent runs through three independent checks:
     * the wired-headset "state" extra, the screen on/off actions and the Bluetooth headset action.
     */
    public final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(final Context context, final Intent intent) {
            // ACTION_HEADSET_PLUG carries state 0 for unplugged and 1 for plugged. Any other
            // value, or a missing extra, does nothing.
            if (intent != null && intent.hasExtra("state")) {
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        // Unplugging pauses only when the request opts in with headsetHandle and
                        // the core reports itself ready.
                        if (playerCore != null && playerParams != null
                                && playerParams.headsetHandle && playerCore.isPlayerReady())
                            pausePlayback();
                        break;
                    case 1:
                        // Plugging in resumes only an active core in video mode, while the screen
                        // is on and the activity window has focus. A background or pure-audio
                        // session is left alone.
                        if (playerCore != null
                                && playerCore.isPlayerActive() && isScreenOn && playerParams != null
                                && !playerParams.isPureAudioMode && MediaPlayerManager.this.context instanceof Activity
                                && ((Activity) MediaPlayerManager.this.context).hasWindowFocus())
                            startPlayback();
                        break;
                    default:
                        break;
                }
            }
            // Screen off pauses unless the request is pure audio or the controller is visible.
            // isScreenOn is updated in every case.
            if (intent != null && Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                isScreenOn = false;
                if (playerCore != null && playerParams != null
                        && !playerParams.isPureAudioMode && !playerParams.callBack.isControllerVisible())
                    pausePlayback();
            } else if (intent != null && Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                isScreenOn = true;
            }
            if (intent != null && BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED.equals(intent.getAction())) {
                // A missing EXTRA_STATE counts as disconnected. These two branches mirror the
                // wired cases above, except that disconnecting does not check isPlayerReady.
                int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_DISCONNECTED);
                switch (state) {
                    case BluetoothHeadset.STATE_DISCONNECTED:
                        if (playerCore != null && playerParams != null
                                && playerParams.headsetHandle)
                            pausePlayback();
                        break;
                    case BluetoothHeadset.STATE_CONNECTED:
                        if (playerCore != null
                                && playerCore.isPlayerActive() && isScreenOn && playerParams != null
                                && !playerParams.isPureAudioMode && MediaPlayerManager.this.context instanceof Activity
                                && ((Activity) MediaPlayerManager.this.context).hasWindowFocus())
                            startPlayback();
                        break;
                    default:
                        break;
                }
            }
        }
    };
    /**
     * Starts the danmaku session when run. stopDanmaku removes it from the core's queue, so a
     * pending post cannot restart danmaku after a stop.
     */
    public Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            startDanmaku();
        }
    };
    public AutoRotateManager.RotationCallback rotationCallback = new AutoRotateManager.RotationCallback() {
        // Each settled sensor orientation is requested for the activity that shows the player.
        @Override
        public void onRightOriented() {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onTopOriented() {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        @Override
        public void onLeftOriented() {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }

        @Override
        public void onBottomOriented() {
            requestOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        }

        // An application context cannot take an orientation request, so the sensor callbacks do
        // nothing unless context is an Activity.
        private void requestOrientation(int orientation) {
            if (context instanceof Activity) {
                ((Activity) context).setRequestedOrientation(orientation);
            }
        }
    };
    /**
     * Receivers and audio focus use this context's application context. Danmaku, orientation
     * changes, full-screen restore and the window-focus checks need it to be an Activity.
     */
    public Context context;
    public LogAdapter logAdapter;

    public MediaPlayerManager(Context appContext) {
        context = appContext;
        LogAdapter adapter = logAdapter = new LogAdapter();
        // Logger2 holds one weak listener slot, and the newest manager's adapter replaces the
        // previous one. logAdapter keeps the strong reference that keeps the adapter alive.
        if (Logger2.listenerRef != null) {
            Logger2.listenerRef.clear();
            Logger2.listenerRef = null;
        }
        Logger2.listenerRef = new WeakReference<PlayerLogger>(adapter);
    }

    /**
     * The getters below forward to the core. With no core they return a fixed fallback: null, -1,
     * 0 or, for the brand, an empty string.
     */
    public MediaTrackInfo getAudioFormat() {
        return playerCore != null ? playerCore.getAudioFormat() : null;
    }

    public String getBrand() {
        return (playerCore != null && playerCore.getBrand() != null) ? playerCore.getBrand() : "";
    }

    public int getCurrState() {
        return playerCore != null ? playerCore.getCurrState() : -1;
    }

    public int getCurrentPosition() {
        return playerCore != null ? playerCore.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return playerCore != null ? playerCore.getDuration() : -1;
    }

    public int getPlayerType() {
        return playerCore != null ? playerCore.getPlayerType() : -1;
    }

    public int getPrevState() {
        return playerCore != null ? playerCore.getPrevState() : -1;
    }

    /**
     * Copies the current PlayerSwitchReport into a new PlayConfig field by field, so later
     * callbacks that update the report do not change the snapshot. The exception is tracks, which
     * is the same list object. Returns null before makePlayer has created the report.
     */
    public PlayConfig buildStatsSnapshot() {
        PlayerSwitchReport stats = playStats;
        if (stats != null) {
            PlayConfig config = new PlayConfig();
            config.startTime = stats.startTime;
            config.autoBufferingTime = stats.autoBufferingTime;
            config.autoBufferingCount = stats.autoBufferingCount;
            config.manualBufferingTime = stats.manualBufferingTime;
            config.manualBufferingCount = stats.manualBufferingCount;
            config.startPosition = stats.startPosition;
            config.playedTime += stats.playedTime;
            config.openTime = stats.openTime;
            config.preparedTime = stats.preparedTime;
            config.firstFrameTime = stats.firstFrameTime;
            config.surfaceCreatedTime = stats.surfaceCreatedTime;
            config.pauseTime = stats.pauseTime;
            config.resumeTime = stats.resumeTime;
            config.seekStart = stats.seekStart;
            config.seekEnd = stats.seekEnd;
            config.bufferTime = stats.bufferTime;
            config.secondTracksTime = stats.secondTracksTime;
            config.writeTime = stats.writeTime;
            config.decodeTime = stats.decodeTime;
            config.renderTime = stats.renderTime;
            config.idleTime = stats.idleTime;
            config.totalTime = stats.totalTime;
            config.packetCount = stats.packetCount;
            config.seekOffset = stats.seekOffset;
            config.scheme = stats.scheme;
            config.isNetwork = stats.isNetwork;
            config.errorCount = stats.errorCount;
            config.retryCount = stats.retryCount;
            config.sourceUrl = stats.sourceUrl;
            config.bufferCount = stats.bufferCount;
            config.moovSize = stats.moovSize;
            config.fileSize = stats.fileSize;
            config.encryptHeaderTag = stats.encryptHeaderTag;
            config.bufferStartTime = stats.bufferStartTime;
            config.bufferEndTime = stats.bufferEndTime;
            // The parse log is flattened to its text form; a null log leaves the config's default
            // in place.
            StringBuilder parseLog = stats.parseIndexLog;
            if (parseLog != null) {
                config.parseIndexLog = parseLog.toString();
            }
            config.ffmpegErrorCode = stats.ffmpegErrorCode;
            config.ffmpegErrorExtra = stats.ffmpegErrorExtra;
            config.switchCount = stats.switchCount;
            config.tracks = stats.tracks;
            return config;
        }
        return null;
    }

    public TrackGroup2 getTrackInfo() {
        return playerCore != null ? playerCore.getTrackInfo() : null;
    }

    public MediaTrackInfo getVideoFormat() {
        return playerCore != null ? playerCore.getVideoFormat() : null;
    }

    public int getVideoHeight() {
        return playerCore != null ? playerCore.getVideoHeight() : 0;
    }

    public int getVideoWidth() {
        return playerCore != null ? playerCore.getVideoWidth() : 0;
    }

    /**
     * True only when the inner player is seekable, the URLs do not pass hasValidUriScheme and the
     * device runs API 23 or later. A missing core, player or request gives false.
     */
    public boolean canUseHardwareDecode() {
        return (playerCore != null && playerCore.player != null && playerCore.player.isSeekable()) && (playerParams != null && !CommonUtilsKt.hasValidUriScheme(playerParams.urls)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Uses isPlayerReady, the same test the unplug branch applies before pausing.
     */
    public boolean isPlaying() {
        return playerCore != null && playerCore.isPlayerReady();
    }

    /**
     * Detects a WebVideoPlayer core by instance check, not by player type. onError never switches
     * away from such a core, and requestAudioFocus creates no holder for it.
     */
    public boolean isNativeCore() {
        return playerCore != null && (playerCore.player instanceof WebVideoPlayer);
    }

    /**
     * Sends state-machine event 12291 to the core, then lets toggleDanmaku follow the core's new
     * state. Focus is abandoned only for video playback, or when there is no request. Pure-audio
     * and videoToAudio sessions keep their listener, so a later gain can resume them through
     * focusChanged.
     */
    public void pausePlayback() {
        Logger2.info("QT_MediaPlayerManager", "playerPause");
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.debug("QT_MediaPlayerCore", "pause");
            if (core.stateMachine != null) {
                core.stateMachine.dispatch(12291);
            }
        }
        toggleDanmaku();
        if (playerParams == null || (!playerParams.isPureAudioMode && !playerParams.videoToAudio)) {
            abandonAudioFocus();
        }
    }

    /**
     * Sends event 12290, syncs danmaku with the core's state and asks for audio focus again. A
     * stored non-zero session id is then repeated to callBack.
     */
    public void startPlayback() {
        Logger2.info("QT_MediaPlayerManager", "playerStart");
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.debug("QT_MediaPlayerCore", "start");
            if (core.stateMachine != null) {
                core.stateMachine.dispatch(12290);
            }
        }
        toggleDanmaku();
        requestAudioFocus();
        if (playerParams != null && playerParams.callBack != null && audioSessionId != 0)
            playerParams.callBack.onAudioSessionId(audioSessionId);
    }

    /**
     * Sends event 12294 and restarts the stats clock, so later elapsed figures count from the
     * replay. Orientation listening and audio focus are turned back on, as onPrepared and
     * startPlayback do.
     */
    public void rePlay() {
        Logger2.info("QT_MediaPlayerManager", "rePlay");
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.debug("QT_MediaPlayerCore", "rePlay");
            if (core.stateMachine != null) {
                core.stateMachine.dispatch(12294);
            }
            if (playStats != null) {
                playStats.startTime = CommonUtilsKt.getStableElapsedTime();
            }
        }
        if (autoRotateManager != null) {
            autoRotateManager.startListening();
        }
        toggleDanmaku();
        requestAudioFocus();
    }

    /**
     * Posts message 8 to the worker's handler only while the worker is not released and its thread
     * is alive. The field is cleared in every case, so the worker is not reached again from here.
     */
    public void releaseFrameWorker() {
        FrameWorker worker = frameWorker;
        if (worker != null && !worker.released && worker.handlerThread.isAlive())
            worker.workHandler
                    .obtainMessage(8)
                    .sendToTarget();
        frameWorker = null;
    }

    /**
     * Starts by abandoning any earlier request, which also throws away the old holder, then builds
     * a fresh AudioFocusHolder with a new listener and an AudioManager from the application
     * context. Below API 26, focus is requested on STREAM_MUSIC. From API 26, an AudioFocusRequest
     * with media usage and delayed gain allowed is built and stored on the holder, because
     * abandonAudioFocus needs that same object to release it.
     */
    public final void requestAudioFocus() {
        Logger2.info("QT_MediaPlayerManager", "requestAudioFocus");
        abandonAudioFocus();
        // A WebVideoPlayer core gets no holder, so the rest of this method does nothing for it.
        if (audioFocusHelper == null && !isNativeCore())
            audioFocusHelper = new AudioFocusHolder(this);
        AudioFocusHolder holder = audioFocusHelper;
        if (holder != null && context != null) {
            Context applicationContext = context.getApplicationContext();
            if (holder.focusListener == null) {
                holder.focusListener = new AudioFocusListener(holder);
            }
            if (holder.audioManager == null && applicationContext != null) {
                holder.audioManager = (AudioManager) applicationContext.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
            }
            AudioManager audioManager = holder.audioManager;
            if (audioManager != null) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                    audioManager.requestAudioFocus(holder.focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
                } else {
                    holder.audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                            .setUsage(AudioAttributes.USAGE_MEDIA).build();
                    AudioFocusRequest request = holder.focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(holder.audioAttributes).setAcceptsDelayedFocusGain(true)
                            .setOnAudioFocusChangeListener(holder.focusListener).build();
                    holder.audioManager.requestAudioFocus(request);
                }
            }
        }
    }

    @Override
    public void onSubtitleParsed(SubtitleInfo result) {
        EventBuilder event = app.activation.state.Logger2.createEvent("subtitle_parse");
        event.put("type", "result");
        event.put("source_path", result.sourcePath);
        event.put("mime_type", result.mimeType);
        event.put("suffix", CommonUtilsKt.getFileExtension(result.sourcePath));
        event.put("used_time", String.valueOf(result.usedTime));
        event.put("status", String.valueOf(result.status));
        event.put("msg", result.msg);
        event.put("subtitle", result.subtitle);
        event.send();
    }

    @Override
    public void onPlayerCoreCreated(int coreType) {
        Logger2.info("QT_MediaPlayerManager", "onPlayerCoreCreated coreType=" + coreType);
        if (bufferedProgressHandler == null && !playerParams.fixedFullscreen) {
            VideoPlayer player = playerCore.player;
            if (player != null && playerParams.needCoreBuffProg) {
                bufferedProgressHandler = new BufferedProgressHandler(playerCore.getHandler(), this, getPlayerType());
            }
        }
    }

    @Override
    public void onPrepared(int position) {
        Logger2.info("QT_MediaPlayerManager", "onPrepared");
        if (playerParams.callBack != null) {
            playerParams.callBack.onPrepared(position);
        }
        if (playStats != null) {
            playStats.startPosition = position;
            playStats.playedTime = 0L;
            playStats.preparedTime = CommonUtilsKt.elapsedSince(playStats.startTime);
            StringFormatter.appendLongAndLog(StringFormatter.builder("onPrepared mStartPos =").append(playStats.startPosition).append(" mT2="), playStats.preparedTime,
                    "QT_PlayerManagerStat");
        }

        // danmaku start
        if (fullScreenHelper != null && fullScreenHelper.isFullScreen()) {
            startDanmaku();
        }
        if (autoRotateManager != null) {
            autoRotateManager.startListening();
        }
    }

    @Override
    public void onVM3U8Info(int what, int extra) {
        Logger2.debug("QT_MediaPlayerManager", "onVM3U8Info what=" + what + " extra=" + extra);
    }

    /**
     * Sends the percentage to both the request callback and the core's controller view.
     * onBufferingUpdate differs: it routes through the progress handler when one exists.
     */
    public void dispatchBufferingUpdate(int percent) {
        if (playerParams.callBack != null)
            playerParams.callBack.onBufferingUpdate(percent);
        if (playerCore != null && playerCore.getControllerView() != null) {
            playerCore.getControllerView().onBufferingUpdate(percent);
        }
    }

    /**
     * Negative positions are ignored. The seek goes straight to the inner player without passing
     * through the state machine.
     */
    public void seekTo(int position) {
        Logger2.info("QT_MediaPlayerManager", "seekTo position=" + position);
        if (position >= 0) {
            MediaPlayerCore core = playerCore;
            if (core != null) {
                Logger2.debug("QT_MediaPlayerCore", "seekTo msec=" + position);
                if (core.player != null) {
                    core.player.seekTo(position);
                }
            }
        }
    }

    @Override
    public void loadMetadata() {
        if (playerParams != null && playerParams.urls != null && videoMetadata == null
                && MetadataRetriever.isAvailable() && !CommonUtilsKt.hasValidUriScheme(playerParams.urls)) {
            MetadataRetriever retriever = MetadataRetriever.getInstance();
            videoMetadata = retriever.retrieveMetadata(playerParams.urls[0],
                    PlayerUtils.getEncryptInfo(playerParams, context, true));
        }
    }

    @Override
    public boolean isLiveMode() {
        return false;
    }

    @Override
    public boolean isExoSoftInstalled() {
        Logger2.debug("QT_MediaPlayerManager", "isExoSoftInstall");
        return playerParams.callBack != null && playerParams.callBack.isExoSoftInstalled();
    }

    @Override
    public void onTransferInit() {
        if (playStats != null && playStats.resumeTime == 0) {
            playStats.resumeTime = CommonUtilsKt.elapsedSince(playStats.startTime + playStats.pauseTime);
            StringFormatter.appendLongAndLog(StringFormatter.builder("onTransferInit =  t1_2="), playStats.resumeTime, "QT_PlayerManagerStat");
        }
    }

    @Override
    public void onCompletion() {
        Logger2.info("QT_MediaPlayerManager", "onCompletion");

        if (playerParams.callBack != null)
            playerParams.callBack.onCompletion();

        // danmaku stop
        stopDanmaku();
    }

    @Override
    public boolean isMuted() {
        return playerParams != null ? playerParams.isWebViewPauseTimers : true;
    }

    @Override
    public void onSurfaceViewCreated() {
        if (playStats != null && playStats.surfaceCreatedTime == 0) {
            playStats.surfaceCreatedTime = CommonUtilsKt.elapsedSince(playStats.startTime);
            StringFormatter.appendLongAndLog(StringFormatter.builder("surfaceViewCreated =  t01_0="), playStats.surfaceCreatedTime, "QT_PlayerManagerStat");
        }
    }

    @Override
    public void onCreatePlay() {
        if (playStats != null && playStats.pauseTime == 0) {
            playStats.pauseTime = CommonUtilsKt.elapsedSince(playStats.startTime);
            StringFormatter.appendLongAndLog(StringFormatter.builder("createPlay =  t01_1="), playStats.pauseTime, "QT_PlayerManagerStat");
        }
    }

    @Override
    public void onSurfaceChanged() {
        Logger2.info("QT_MediaPlayerManager", "surfaceChanged");
        if (fullScreenHelper != null) {
            fullScreenHelper.switchScreen();
        }
    }

    @Override
    public void onBitrate(long bitrate) {
        if (playerParams != null && playerParams.callBack != null) {
            playerParams.callBack.onBitrate(bitrate);
        }
    }

    @Override
    public void onBufferingUpdate(int per) {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            float progress = per;
            // after the moov box has been read, the remaining buffering fills the last 20%
            if (!progressHandler.bufferingEnded && progressHandler.moovKnown && progressHandler.progress >= 80.0F && progress < 100.0F) {
                // For example, per 50 gives 50 × 0.19999999 + 80 ≈ 90, and per 0 gives 80, so the
                // bar does not drop back below the moov stage.
                progress = progress * 0.19999999F + 80.0F;
                Logger2.debug("QT_SDKBufferedProgressHandler", "bufferedProgress progress=" + progress);
            }
            progressHandler.updateProgress(progress);
        } else if (playerParams.callBack != null)
            playerParams.callBack.onBufferingUpdate(per);
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        Logger2.info("QT_MediaPlayerManager", "onMediaInfoBufferingEnd");

        if (playerCore == null)
            return;

        PlayerSwitchReport stats = playStats;
        if (stats != null) {
            long bufferingStart = stats.bufferingStartTime;
            // A zero start time means no interval is open, for example right after resetStats, so
            // nothing is counted.
            if (bufferingStart > 0L) {
                long elapsed = CommonUtilsKt.elapsedSince(bufferingStart);
                if (stats.bufferingType == 0) {
                    stats.autoBufferingCount += 1L;
                    stats.autoBufferingTime += elapsed;
                    StringFormatter.appendLongAndLog(StringFormatter.builder("onMediaInfoBufferingEnd mTmAuto = "), stats.autoBufferingTime, "QT_PlayerManagerStat");
                } else {
                    stats.manualBufferingCount += 1L;
                    stats.manualBufferingTime += elapsed;
                    StringFormatter.appendLongAndLog(StringFormatter.builder("onMediaInfoBufferingEnd mTmManu = "), stats.manualBufferingTime, "QT_PlayerManagerStat");
                }
                stats.bufferingStartTime = 0L;
            }
            stats.seekPosition = -1L;
        }
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("bufferingEnd mLastProgress=").append(progressHandler.progress).toString());
            progressHandler.bufferingEnded = true;
            progressHandler.transferredBytes = 0L;
            progressHandler.reset();
        }
        if (playerParams.callBack != null)
            playerParams.callBack.onMediaInfoBufferingEnd();

        if (danmakuSession != null && playerCore.getCurrState() == 3) {
            DanmakuController controller = danmakuSession;
            Logger2.debug(controller.TAG, "onMediaInfoBufferingEnd");
            if (controller.danmakuView != null) {
                controller.danmakuView.onResume();
            }
        }
    }

    /**
     * Stamps the start of a buffering interval and classifies it against the last seek position.
     * It then drops the progress bar to 0 and pauses danmaku while the core is in state 3, the
     * same state the end callback resumes in.
     */
    @Override
    public void onMediaInfoBufferingStart() {
        Logger2.info("QT_MediaPlayerManager", "onMediaInfoBufferingStart");

        if (playerCore == null)
            return;

        PlayerSwitchReport stats = playStats;
        if (stats != null) {
            stats.bufferingStartTime = CommonUtilsKt.getStableElapsedTime();
            long position = stats.playerCore.getCurrentPosition();
            long seekPosition = stats.seekPosition;
            // buffering close to the last seek counts as manual, otherwise as automatic
            if (seekPosition != -1L && (seekPosition - 4000L >= position || position <= seekPosition + 4000L)) {
                // For example, seekPosition 10000 with position 12000 passes the second test
                // (12000 <= 14000), so this interval counts as manual.
                stats.bufferingType = 1;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onMediaInfoBufferingStart mNumManu = "), stats.manualBufferingCount, "QT_PlayerManagerStat");
            } else {
                // seekPosition -1, as set at buffering end and by resetStats, always lands here as
                // automatic.
                stats.bufferingType = 0;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onMediaInfoBufferingStart mNumAuto = "), stats.autoBufferingCount, "QT_PlayerManagerStat");
            }
        }
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("bufferingStart mLastProgress=").append(progressHandler.progress).toString());
            Logger2.debug("QT_SDKBufferedProgressHandler", "start mLastProgress=" + progressHandler.progress + "--progress=" + 0.0F);
            progressHandler.updateProgress(0.0F);
        }
        if (playerParams.callBack != null)
            playerParams.callBack.onMediaInfoBufferingStart();

        if (danmakuSession != null && playerCore.getCurrState() == 3) {
            DanmakuController controller = danmakuSession;
            Logger2.debug(controller.TAG, "onMediaInfoBufferingStart");
            if (controller.danmakuView != null) {
                controller.danmakuView.onPause();
            }
        }
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> cues) {
        if (playerParams != null && playerParams.callBack != null)
            playerParams.callBack.onSubtitleCues(cues);
    }

    @Override
    public void onRenderedFirstFrame() {
        Logger2.info("QT_MediaPlayerManager", "onRenderedFirstFrame");
        playerFlags |= 0x3e9;
        if (playStats != null) {
            playStats.firstFrameTime = CommonUtilsKt.elapsedSince(playStats.startTime);
            StringFormatter.appendLongAndLog(StringFormatter.builder("onRenderedFirstFrame = mT3="), playStats.firstFrameTime, "QT_PlayerManagerStat");
        }
        if (playerParams.callBack != null)
            playerParams.callBack.onRenderedFirstFrame();

        if (bufferedProgressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("renderedFirstFrame mLastProgress=").append(bufferedProgressHandler.progress).toString());
        }
    }

    @Override
    public int getBufferedPercent() {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("getProgress mLastProgress=").append(progressHandler.progress).toString());
            return (int) progressHandler.progress;
        }
        return 0;
    }

    @Override
    public void onPlayerPlay() {
        Logger2.debug("QT_MediaPlayerManager", "onPlayerPlay");
        if (playerParams.callBack != null)
            playerParams.callBack.onPlayerPlay();
    }

    /**
     * True for core types 1004, 2001 and 1008, and for 1001 on API 23 or later. With no core the
     * type is -1, which gives false.
     */
    public boolean usesSystemDecoder() {
        int streamType = getPlayerType();
        return streamType == 1004 || streamType == 2001 || streamType == 1008
                || (streamType == 1001 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M);
    }

    /**
     * Puts the report back to start-of-session values, so the zero-guarded one-shot fields can be
     * recorded again. seekPosition becomes -1, which buffering classification treats as no seek.
     * startTime becomes 0 until startPlay or rePlay sets it.
     */
    public final void resetStats() {
        PlayerSwitchReport stats = playStats;
        if (stats != null) {
            stats.startPosition = 0L;
            stats.playedTime = 0L;
            stats.autoBufferingTime = 0L;
            stats.autoBufferingCount = 0L;
            stats.manualBufferingTime = 0L;
            stats.manualBufferingCount = 0L;
            stats.seekPosition = -1L;
            stats.startTime = 0L;
            stats.bufferingStartTime = 0L;
            stats.bufferingType = 0;
            stats.openTime = 0L;
            stats.preparedTime = 0L;
            stats.firstFrameTime = 0L;
            stats.pauseTime = 0L;
            stats.resumeTime = 0L;
            stats.seekStart = 0L;
            stats.bufferTime = 0L;
            stats.writeTime = 0L;
            stats.seekEnd = 0L;
            stats.secondTracksTime = 0L;
            stats.decodeTime = 0L;
            stats.renderTime = 0L;
            stats.idleTime = 0L;
            stats.totalTime = 0L;
            stats.packetCount = 0L;
            stats.seekOffset = 0L;
            stats.surfaceCreatedTime = 0L;
            stats.scheme = null;
            stats.isNetwork = false;
            stats.errorCount = 0;
            stats.retryCount = 0;
            stats.bufferCount = 0;
            stats.sourceUrl = null;
            stats.moovSize = 0L;
            stats.fileSize = 0L;
            stats.encryptHeaderTag = 0;
            stats.bufferStartTime = 0L;
            stats.bufferEndTime = 0L;
            stats.ffmpegErrorCode = 0;
            stats.ffmpegErrorExtra = 0;
            stats.switchCount = 0;
            stats.tracks = null;
            stats.parseIndexLog = null;
        }
    }

    /**
     * Builds a danmaku session. It needs an Activity context and a core, and returns at once while
     * a session exists. The controller is stored before the remaining checks, so when the surface
     * type is 1 or movieId is empty the session stays empty and still blocks later starts until
     * stopDanmaku. Otherwise a DanmakuPanel is wired to the core's danmaku view and the activity's
     * input widgets, a DanmakuModel is created, and the panel is opened or hidden according to
     * DanmakuController.danmakuEnabled.
     */
    public final void startDanmaku() {
        Logger2.info("QT_MediaPlayerManager", "onDanmakuContinue");
        if (danmakuSession == null && playerCore != null && context instanceof Activity) {
            DanmakuController controller = new DanmakuController();
            danmakuSession = controller;
            PlayRequest.Request params = playerParams;
            MediaPlayerCore core = playerCore;
            Context activityContext = context;
            Logger2.debug(controller.TAG, "danmakuStart");
            controller.player = core;
            if (core != null && core.getSurfaceType() != 1 && params != null && !TextUtils.isEmpty(params.movieId)) {
                MediaPlayerCore controllerCore = controller.player;
                String videoId = params.movieId;
                String videoTitle = params.danmakuTitle;
                controller.context = activityContext;
                controller.player = controllerCore;
                controller.videoPath = videoId;
                controller.tipsHost = this;
                DanmakuPanel panel = new DanmakuPanel();
                controller.danmakuView = panel;
                Context panelContext = panel.context = controller.context;
                panel.mediaPlayerCore = controllerCore;
                panel.listener = controller;
                // R.id.danmaku_view must exist in the core's layout. Without it the panel is
                // dropped and no model is created, leaving a session that has no view.
                ZGDanmakuView danmakuView = controllerCore.findViewById(R.id.danmaku_view);
                panel.danmakuView = danmakuView;
                boolean panelReady;
                if (danmakuView == null) {
                    panelReady = false;
                } else {
                    danmakuView.setZOrderMediaOverlay(true);
                    Activity activity = (Activity) panelContext;
                    panel.controlSa = activity.findViewById(R.id.damaku_et_view);
                    (panel.inputEditText = (EditText) activity.findViewById(R.id.damaku_et)).addTextChangedListener(panel.textWatcher);
                    panel.inputEditText.setOnEditorActionListener(panel.editorActionListener);
                    panel.toggleImage = panel.mediaPlayerCore.findViewById(R.id.danmaku_btn);
                    panel.iconView = panel.mediaPlayerCore.findViewById(R.id.danmaku_input);
                    // These limits are static fields of DanmakuConfig, so -1 here applies to every
                    // danmaku view in the process, not just this panel.
                    DanmakuConfig.maxScrollLines = -1;
                    DanmakuConfig.maxTopLines = -1;
                    DanmakuConfig.maxBottomLines = -1;
                    DanmakuConfig.maxSpecialLines = -1;
                    panel.danmakuView.setLines(10);
                    panel.danmakuView.setLeading(0.0F);
                    panel.danmakuView.setLineHeight(18.0F);
                    panel.danmakuView.setDanmakuCountListener(panel.danmakuCallback);
                    // Queued on DanmakuPanel's static handler with a 1000 ms delay.
                    DanmakuPanel.handler.postDelayed(new LinesMeasureTask(panel), 1000L);
                    View decorView = panel.rootView = ((Activity) panel.context).getWindow().getDecorView();
                    // Failures while registering the layout listener are caught and printed, so
                    // initialized is still set and setup goes on.
                    try {
                        if (decorView.getViewTreeObserver().isAlive()) {
                            panel.rootView.getViewTreeObserver().addOnGlobalLayoutListener(panel);
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    panel.initialized = true;
                    panelReady = true;
                }
                if (!panelReady) {
                    controller.danmakuView = null;
                } else {
                    controller.model = new DanmakuModel(controller.context, videoId, controller, videoTitle);
                }
                DanmakuPanel startedPanel = controller.danmakuView;
                // A panel exists only when the view lookup succeeded. Everything below, including
                // the send button and the state sync, is skipped otherwise.
                if (startedPanel != null) {
                    startedPanel.started = true;
                    Logger2.debug(controller.TAG, "onStart");
                    if (controller.danmakuView != null) {
                        controller.danmakuView.onStart();
                    }
                    controller.onStartModel();
                    Logger2.debug(controller.TAG, StringFormatter.builder("onStart usedCache = ").append(controller.pendingStart).toString());
                    // danmakuEnabled is static on DanmakuController, so the on/off choice carries
                    // over into the next session.
                    if (DanmakuController.danmakuEnabled) {
                        Logger2.debug(controller.TAG, "onOpen");
                        controller.danmakuOn = true;
                        if (controller.danmakuView != null) {
                            controller.danmakuView.onOpen();
                        }
                    } else {
                        Logger2.debug(controller.TAG, "onClose");
                        controller.danmakuOn = false;
                        DanmakuPanel closedPanel = controller.danmakuView;
                        if (closedPanel != null) {
                            Logger2.debug(closedPanel.TAG, "onClose");
                            ZGDanmakuView view = closedPanel.danmakuView;
                            if (view != null) {
                                Log.i("ZGDanmaku", "ZGDanmakuView hide");
                                // When danmaku is disabled, the renderer is flagged hidden and one
                                // frame is requested if it is running. The toggle icon is switched
                                // to its closed image.
                                ZGDanmakuController engine = view.controller;
                                ((DefaultDanmakuRenderer) engine.listener).hidden = true;
                                if (engine.renderer.isRunning()) {
                                    view.requestRender();
                                }
                            }
                            closedPanel.toggleImage.setImageResource(R.drawable.player_danmaku_btn_close);
                        }
                    }
                    // Syncs danmaku to the current playback position. The second argument here is
                    // true, whereas onSeekTo passes isPlaying().
                    controller.onSeek(controller.player.getCurrentPosition(), true);
                    Logger2.info("QT_MediaPlayerManager", "onDanmakuStart isOpen=true isShow=" + DanmakuController.danmakuEnabled);
                    View sendView = ((Activity) activityContext).findViewById(R.id.damaku_send);
                    if (sendView != null) {
                        sendView.setOnClickListener(controller::sendDanmaku);
                    }
                    MediaPlayerCore sessionCore = controller.player;
                    if (sessionCore != null && controller.danmakuView != null) {
                        // States 4 and 3 are the ones toggleDanmaku also handles, so the new panel
                        // starts paused or running to match the core.
                        int currState = sessionCore.getCurrState();
                        if (currState == 4) {
                            controller.danmakuView.onPause();
                        } else if (currState == 3) {
                            controller.danmakuView.onResume();
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the panel and the model, marks the panel stopped and hides the activity's danmaku
     * input row, then forgets the session so startDanmaku can build a new one. hideControllerTask
     * is removed from the core whether or not a session existed.
     */
    public final void stopDanmaku() {
        Logger2.info("QT_MediaPlayerManager", "danmakuStop");

        DanmakuController controller = danmakuSession;
        if (controller != null) {
            Logger2.debug(controller.TAG, "danmakuStop");
            Logger2.debug(controller.TAG, "onStop");
            if (controller.danmakuView != null) {
                controller.danmakuView.onStop();
            }
            if (controller.model != null) {
                controller.model.onStop();
            }
            if (controller.danmakuView != null) {
                controller.danmakuView.stopped = true;
            }
            // If R.id.damaku_et_view is missing, setVisibility throws NullPointerException. It is
            // caught so the session is still cleared below.
            try {
                if (controller.context != null && controller.context instanceof Activity) {
                    ((Activity) controller.context).findViewById(R.id.damaku_et_view).setVisibility(View.GONE);
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            danmakuSession = null;
        }

        if (playerCore != null) {
            playerCore.removeCallbacks(hideControllerTask);
        }
    }

    /**
     * Follows the core's state after a start or pause: state 4 pauses the panel and state 3
     * resumes it. The model is paused or resumed too, but only when danmaku is enabled, a model
     * exists and pendingStart is false. Any other state changes nothing.
     */
    public final void toggleDanmaku() {
        Logger2.debug("QT_MediaPlayerManager", "danmakuToggle");
        DanmakuController controller = danmakuSession;
        if (controller != null && controller.player != null) {
            int currState = controller.player.getCurrState();
            if (currState == 4) {
                Logger2.debug(controller.TAG, "onPause");
                if (controller.danmakuView != null) {
                    controller.danmakuView.onPause();
                }
                if (DanmakuController.danmakuEnabled && !controller.pendingStart && controller.model != null) {
                    controller.model.onPause();
                }
            } else if (currState == 3) {
                Logger2.debug(controller.TAG, "onResume");
                if (controller.danmakuView != null) {
                    controller.danmakuView.onResume();
                }
                if (DanmakuController.danmakuEnabled && !controller.pendingStart && controller.model != null) {
                    controller.model.onResume();
                }
            }
        }
    }

    /**
     * Tears down in a fixed order. Progress ticking stops first, then danmaku and full screen are
     * undone while the core still exists, then the core is paused, closed, its handler emptied and
     * its views removed. After that, playerFlags returns to 0 so the next makePlayer starts the
     * core-switch chain afresh, and focus, receiver, frame worker, stats, rotation and metadata
     * are released.
     */
    public void destroyPlayer() {
        Logger2.info("QT_MediaPlayerManager", "destroy");

        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("release mLastProgress=").append(progressHandler.progress).toString());
            progressHandler.reset();
            progressHandler.handler.removeCallbacks(progressHandler.bufferTicker);
        }

        // danmaku stop
        stopDanmaku();
        destroyFullScreenView();
        Logger2.info("QT_MediaPlayerManager", "performDestroy");
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.info("QT_MediaPlayerCore", "destroy");
            core.removeControllerView();
            core.releaseTimedText();
            if (core.stateMachine != null) {
                core.stateMachine.dispatch(12291);
            }
            core.closePlayer();
            // Event 4097 follows closePlayer, the same event startPlay sends after its seek. busy
            // is then cleared directly on the state machine.
            if (core.stateMachine != null) {
                core.stateMachine.dispatch(4097);
                core.stateMachine.busy = false;
            }
            Handler coreHandler = core.playerHandler;
            // removeCallbacksAndMessages(null) drops every pending runnable and message on the
            // core's handler.
            if (coreHandler != null) {
                coreHandler.removeCallbacksAndMessages(null);
            }
            try {
                core.removeAllViews();
            } catch (Exception e) {
                StringFormatter.logError(e, StringFormatter.builder("removeAllViews error="), "QT_MediaPlayerCore");
            }
            core.callback = null;
            playerCore = null;
        }
        playerFlags = 0;
        abandonAudioFocus();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, for example when makePlayer never ran. Here the failure is logged instead of
        // propagating.
        try {
            context.getApplicationContext().unregisterReceiver(headsetReceiver);
        } catch (Exception e) {
            StringFormatter.logError(e, StringFormatter.builder("unregisterReceiver error="), "QT_MediaPlayerManager");
        }

        releaseFrameWorker();
        resetStats();
        if (autoRotateManager != null) {
            autoRotateManager.stopListening();
            autoRotateManager = null;
        }
        videoMetadata = null;

        // The shared slot is cleared here only while it still holds this manager's adapter.
        if (Logger2.listenerRef != null && Logger2.listenerRef.get() == logAdapter) {
            Logger2.listenerRef.clear();
            Logger2.listenerRef = null;
        }
        logAdapter = null;
    }

    /**
     * Undoes full screen only when the player had been moved into the request's fullContainer
     * (playerContainerChange). The container is emptied and hidden, FLAG_FULLSCREEN is cleared and
     * orientation returns to sensor portrait. The helper is dropped in every case where one
     * existed.
     */
    public void destroyFullScreenView() {
        ScreenSwitchProxy proxy = fullScreenHelper;
        if (proxy != null) {
            Logger2.debug("QT_ScreenSwitchProxy",
                    StringFormatter.builder("destroyFullScreenView isFullScreen=").append(proxy.isFullScreen()).toString());
            if (proxy.isFullScreen()) {
                if (proxy.player != null && proxy.player.playerParams != null && proxy.player.playerParams.playerContainerChange) {
                    ViewGroup fullContainer = proxy.player.playerParams.fullContainer;
                    if (fullContainer != null) {
                        fullContainer.removeAllViews();
                        proxy.player.playerParams.fullContainer.setVisibility(View.GONE);
                    }
                    ((Activity) proxy.context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    ((Activity) proxy.context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                }
            }
            fullScreenHelper = null;
        }
    }

    /**
     * Releases focus with the same API the request used: the listener below API 26, the stored
     * AudioFocusRequest from API 26. Every holder field and the holder itself are then cleared, so
     * the next requestAudioFocus starts from a new holder.
     */
    public final void abandonAudioFocus() {
        Logger2.info("QT_MediaPlayerManager", "dismissAudioFocus");
        AudioFocusHolder holder = audioFocusHelper;
        if (holder != null) {
            AudioManager audioManager = holder.audioManager;
            if (audioManager != null) {
                AudioManager.OnAudioFocusChangeListener listener = holder.focusListener;
                if (listener != null) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        audioManager.abandonAudioFocus(listener);
                    } else {
                        AudioFocusRequest request = holder.focusRequest;
                        if (request != null) {
                            audioManager.abandonAudioFocusRequest(request);
                        }
                    }
                }
            }
            holder.focusRequest = null;
            holder.audioAttributes = null;
            holder.audioManager = null;
            holder.focusListener = null;
            holder.callback = null;
        }
        audioFocusHelper = null;
    }

    @Override
    public void focusChanged(int change) {
        if (playerParams != null && playerParams.phoneStateHandle) {
            Logger2.info("QT_MediaPlayerManager", "resolve focusChange=" + change);
            switch (change) {
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    if ((playerParams.isPureAudioMode || playerParams.videoToAudio) && isPlaying()) {
                        resumeAfterFocus = true;
                        Logger2.info("QT_MediaPlayerManager", "audio pause, and continueToPlay, focusChange=" + change);
                    }
                    // In audio-only modes pausePlayback does not abandon focus, so the listener
                    // stays registered for the gain that resumes playback.
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    pausePlayback();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE:
                    // video mode resumes while the window has focus
                    if (!playerParams.isPureAudioMode && !playerParams.videoToAudio && !isPlaying()
                            && context instanceof Activity && ((Activity) context).hasWindowFocus())
                        startPlayback();
                    // audio mode resumes only if it was paused by a focus loss
                    if ((playerParams.isPureAudioMode || playerParams.videoToAudio) && !isPlaying()
                            && resumeAfterFocus) {
                        resumeAfterFocus = false;
                        startPlayback();
                        Logger2.info("QT_MediaPlayerManager", "audio continueToPlay, focusChange=" + change);
                    }
                    break;
                default:
                    break;
            }
        }
        if (playerParams != null && playerParams.callBack != null)
            playerParams.callBack.focusChanged(change);
    }

    /**
     * Stops progress ticking, then reports a RuntimeException whose message joins what, extra and
     * errCode with "-" and appends msg through appendAll. For example, what 1, extra 404 and
     * errCode 7 start the message with "1-404-7". The exception goes to Logger2's listener, or to
     * logcat when none is set.
     */
    public final void reportPlayerError(int what, int extra, String msg, int errCode) {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("playerError mLastProgress=").append(progressHandler.progress).toString());
            progressHandler.reset();
            progressHandler.handler.removeCallbacks(progressHandler.bufferTicker);
        }
        RuntimeException exception = new RuntimeException(StringFormatter.appendAll(new StringBuilder().append(what).append("-").append(extra).append("-").append(errCode), "-", msg));
        // The listener is the adapter from the Logger2 weak slot, so once destroyPlayer has
        // cleared that slot, reports fall back to Log.e.
        PlayerLogger logger = Logger2.getListener();
        if (logger != null) {
            logger.error("QT_MediaPlayerManager", exception);
        } else {
            Log.e("QT_MediaPlayerManager", Logger2.stackTraceToString(exception));
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        Logger2.info("QT_MediaPlayerManager", "onVideoSizeChanged width=" + width + " height=" + height);

        if (fullScreenHelper != null) {
            fullScreenHelper.switchScreen();
        }
    }

    /**
     * Sizes the core view, then centres the inner player inside it at the same width and height.
     * Nothing happens until the core has a player.
     */
    public void setVideoAreaSize(final int videoAreaWidth, final int videoAreaHeight) {
        Logger2.info("QT_MediaPlayerManager", "setVideoAreaSize w=" + videoAreaWidth + " h=" + videoAreaHeight);
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.debug("QT_MediaPlayerCore", "setVideoAreaSize w=" + videoAreaWidth + " h=" + videoAreaHeight);
            if (core.player != null) {
                core.setLayoutParams(new FrameLayout.LayoutParams(videoAreaWidth, videoAreaHeight));
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(videoAreaWidth, videoAreaHeight);
                params.gravity = Gravity.CENTER;
                params.width = videoAreaWidth;
                params.height = videoAreaHeight;
                core.player.setLayoutParams(params);
            }
        }
    }

    @Override
    public void onAudioRenderedFirstFrame() {
        if (playerCore.getVideoFormat() == null && !playerParams.isPureAudioMode) {
            Logger2.info("QT_MediaPlayerManager", "onAudioRenderedFirstFrame video mode but not video");
            onRenderedFirstFrame();
        } else {
            Logger2.info("QT_MediaPlayerManager", "onAudioRenderedFirstFrame audio mode");
            if (playerParams.callBack != null)
                playerParams.callBack.onAudioRenderedFirstFrame();
        }
    }

    /**
     * Resolves the requested player and surface types to a core type and creates or reuses the
     * MediaPlayerCore. It then takes audio focus, registers the receiver, and builds the stats
     * report, full-screen helper and rotation manager on first use. onError calls this again to
     * switch cores, so each step either reuses what exists or repeats; the receiver is registered
     * again on every call.
     */
    public void makePlayer(@NonNull PlayRequest params) {
        long startTime = CommonUtilsKt.getStableElapsedTime();
        if (params instanceof PlayRequest.Request) {
            playerParams = (PlayRequest.Request) params;
        } else {
            // Any other PlayRequest subtype is rejected before playerParams or any other state
            // changes.
            throw new IllegalArgumentException("This params must instanceof PlayerManagerParamsImpl!");
        }
        Logger2.info("QT_MediaPlayerManager", StringFormatter.builder("makePlayer params=").append(playerParams.toString()).toString());
        Context appContext = context;
        PlayRequest.Request request = playerParams;
        MediaPlayerCore coreView = playerCore;

        int player = request.playerType;
        int coreType = 1008;
        // Accepted player types are 1000 to 1008 and 2000 to 2001. Anything else, such as 1500 or
        // 999, becomes 1000. Surface types other than 0, 1 and 2 become 0.
        if (player < 1000 || player > 2001 || player > 1008 && player < 2000) {
            player = 1000;
        }
        int surface = request.surfaceType;
        if (surface != 0 && surface != 1 && surface != 2) {
            surface = 0;
        }
        // Type 1000 resolves to 1004 when exoEnable is set and to 1001 otherwise, because the
        // else-if test is true whenever exoEnable is false. The 1008 default therefore never
        // survives this branch, and other accepted types are used as given.
        if (player == 1000) {
            if (request.exoEnable) {
                coreType = 1004;
                // Below API 26, a core whose container will change is forced onto surface type 1.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && request.playerContainerChange) {
                    surface = 1;
                }
            } else if (!isExoSoftInstalled() || !request.exoEnable) {
                coreType = 1001;
            }
        } else {
            coreType = player;
        }

        if (coreView == null) {
            coreView = new MediaPlayerCore(appContext);
        }
        // Routes the core's events into the PlayerControl methods of this manager. It is set again
        // on a reused core.
        coreView.setMediaPlayerCallback(this);
        // Pure-audio cores get surface -1, and a controller only in videoToAudio mode with
        // needControllerViewMan set.
        if (request.isPureAudioMode) {
            coreView.create(coreType, -1, request.videoToAudio && request.needControllerViewMan, request.fixedFullscreen);
        } else {
            coreView.create(coreType, surface, request.needControllerViewMan, request.fixedFullscreen);
        }
        playerCore = coreView;

        requestAudioFocus();
        // Each call registers headsetReceiver again for all four filters. The single unregister in
        // destroyPlayer removes them all.
        context.getApplicationContext().registerReceiver(headsetReceiver, headsetFilter);
        context.getApplicationContext().registerReceiver(headsetReceiver, screenOnFilter);
        context.getApplicationContext().registerReceiver(headsetReceiver, screenOffFilter);
        context.getApplicationContext().registerReceiver(headsetReceiver, bluetoothHeadsetFilter);

        // playerFlags is 0 until a frame renders or a core switch runs, so the full-screen
        // container is emptied only on a fresh start.
        if (playerParams != null && playerParams.fullContainer != null && playerFlags == 0) {
            playerParams.fullContainer.removeAllViews();
        }

        if (playStats == null) {
            // The report holds a back reference to this manager, which onMediaInfoBufferingStart
            // reads the position through.
            playStats = new PlayerSwitchReport(this);
        }

        if (fullScreenHelper == null) {
            if (playerParams != null && !playerParams.isPureAudioMode) {
                fullScreenHelper = new ScreenSwitchProxy(context, this);
            }
        }

        if (autoRotateManager == null) {
            if (playerParams != null && playerParams.orientationOpen) {
                (autoRotateManager = new AutoRotateManager(context)).callback = rotationCallback;
            }
        }
        // Rotation listening stays off while the core prepares, and onPrepared or rePlay turns it
        // back on.
        if (autoRotateManager != null) {
            autoRotateManager.stopListening();
        }

        // How long this method took is kept as bufferStartTime, once per session.
        long makedTime = CommonUtilsKt.elapsedSince(startTime);
        if (playStats.bufferStartTime == 0) {
            playStats.bufferStartTime = makedTime;
            Logger2.info("QT_PlayerManagerStat", StringFormatter.builder("makedTime t_make=").append(playStats.bufferStartTime).toString());
        }
    }

    @Override
    public void onTracks(long time) {
        if (playStats != null) {
            if (playStats.bufferTime == 0) {
                playStats.bufferTime = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onTracks =  t12_2="), playStats.bufferTime, "QT_PlayerManagerStat");
            } else if (playStats.secondTracksTime == 0) {
                playStats.secondTracksTime = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onTracks =  t12_2_2="), playStats.secondTracksTime, "QT_PlayerManagerStat");
            }
        }
    }

    @Override
    public boolean isApolloInstalled() {
        Logger2.debug("QT_MediaPlayerManager", "isApolloInstall");
        return playerParams.callBack != null && playerParams.callBack.isApolloInstalled();
    }

    @Override
    public void onSniffed(long time) {
        if (playStats != null) {
            if (playStats.seekStart == 0) {
                playStats.seekStart = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onSnif =  t12_1="), playStats.seekStart, "QT_PlayerManagerStat");
            } else if (playStats.seekEnd == 0) {
                playStats.seekEnd = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onSnif =  t12_1_2="), playStats.seekEnd, "QT_PlayerManagerStat");
            }
        }
    }

    @Override
    public void onSeekComplete() {
        Logger2.debug("QT_MediaPlayerManager", "onSeekComplete");
        if (playerParams.callBack != null)
            playerParams.callBack.onSeekComplete();
    }

    @Override
    public void onHardwareEnabled() {
        if (playStats != null) {
            playStats.switchCount = 1;
            StringFormatter.appendAndLog(StringFormatter.builder("hardwareEable =  hardwareEable ="), playStats.switchCount, "QT_PlayerManagerStat");
        }
    }

    @Override
    public boolean isFfmpegParseEnabled() {
        return playerParams != null && playerParams.ffmpegParseEnable;
    }

    public void setLooping(boolean isLooping) {
        Logger2.info("QT_MediaPlayerManager", "setLooping isLooping=" + isLooping);
    }

    public void setMute(boolean isMute) {
        if (playerCore != null)
            playerCore.setMute(isMute);
    }

    @Override
    public void recordParseIndex(int index, int result) {
        if (playStats != null) {
            Logger2.info("QT_PlayerManagerStat", "hitParseIndexModel = " + index);
            if (playStats.parseIndexLog == null) {
                playStats.parseIndexLog = new StringBuilder();
            }
            playStats.parseIndexLog.append(index).append("_").append(result).append("_");
        }
    }

    @Override
    public void recordFfmpegError(int errorCode, int extra) {
        if (playStats != null) {
            Logger2.info("QT_PlayerManagerStat", "ffmpegParseErrorCode = " + errorCode);
            playStats.ffmpegErrorCode = errorCode;
            playStats.ffmpegErrorExtra = extra;
        }
    }

    /**
     * Swaps the core's controller only when the new one has a different id. The old controller is
     * destroyed and its view removed, the new view is added if it has no parent yet, and the view
     * manager becomes its listener before initView. A controller with the current id is ignored.
     */
    public void addControllerView(MediaController controller) {
        Logger2.info("QT_MediaPlayerManager", "addControllerView");
        MediaPlayerCore core = playerCore;
        if (core != null) {
            Logger2.debug("QT_MediaPlayerCore", "addControllerView");
            ControllerViewManager viewManager = core.controllerManager;
            if (viewManager != null && controller != null && viewManager.container != null) {
                Logger2.debug("QT_PlayerControllerViewManager", "add");
                MediaController current = viewManager.controller;
                if (current == null || current.getControllerId() != controller.getControllerId()) {
                    if (viewManager.controller != null) {
                        viewManager.controller.destroy();
                        View oldView = viewManager.controller.getView();
                        if (oldView != null) {
                            viewManager.container.removeView(oldView);
                        }
                    }
                    viewManager.controller = controller;
                    View view = controller.getView();
                    // ViewGroup.addView throws IllegalStateException for a child that already has
                    // a parent, so such a view is left where it is.
                    if (view != null && view.getParent() == null) {
                        viewManager.container.addView(view);
                    }
                    controller.setControllerListener(viewManager);
                    controller.initView();
                }
            }
        }
    }

    /**
     * Logs a subtitle_parse "start" event, interrupts and drops any loader still running, and
     * clears the core's timed-text source. It then starts a daemon SubtitleLoadThread for the new
     * path. An empty or null path just clears the current subtitles.
     */
    public void addTimedTextSource(String path) {
        if (!TextUtils.isEmpty(path)) {
            EventBuilder event = app.activation.state.Logger2.createEvent("subtitle_parse");
            event.put("type", "start");
            event.put("source_path", path);
            event.put("suffix", CommonUtilsKt.getFileExtension(path));
            event.send();
        }

        MediaPlayerCore core = playerCore;
        if (core != null) {
            StringFormatter.logWithPrefix("addTimedTextSource path=", path, "QT_MediaPlayerCore");
            Thread previousThread = core.timedTextThread;
            if (previousThread != null) {
                previousThread.interrupt();
                core.timedTextThread = null;
            }
            core.timedTextSource = null;
            if (!TextUtils.isEmpty(path)) {
                SubtitleLoadThread loadThread = core.timedTextThread = new SubtitleLoadThread(path, core);
                try {
                    loadThread.setDaemon(true);
                    core.timedTextThread.start();
                } catch (IllegalThreadStateException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onPlayerPause() {
        Logger2.debug("QT_MediaPlayerManager", "onPlayerPause");
        if (playerParams.callBack != null)
            playerParams.callBack.onPlayerPause();
        if (playerParams == null || (!playerParams.isPureAudioMode && !playerParams.videoToAudio)) {
            abandonAudioFocus();
        }
    }

    @Override
    public boolean onError(int what, int extra, String msg, int errCode) {
        Logger2.error("QT_MediaPlayerManager", StringFormatter.concat("onError what=", what, " extra=", extra, " errCode=").append(errCode).append(" msg=").append(msg).toString());

        boolean ret = false;
        // 如果在使用Exo，并且服务端错误，不需要走客户端的错误处理
        if ((getPlayerType() == 1004 || getPlayerType() == 1008)
                && (extra >= 400 && extra <= 499) && playerParams != null && playerParams.callBack != null) {
            if (playStats != null) {
                playStats.errorCount = what;
                playStats.retryCount = extra;
                playStats.sourceUrl = msg;
                playStats.bufferCount = errCode;
            }
            reportPlayerError(what, extra, msg, errCode);
            ret = playerParams.callBack.onError(what, extra, msg, errCode);
            return ret;
        }

        // This stage fires only when a QtMediaPlayer wraps an ExoMediaPlayer whose sourceConfig
        // has been sniffed. A "Network is unreachable" message is passed through unchanged;
        // anything else is sent with extra -9999 and an "online decrypt error=" prefix.
        if (playerParams != null && playerParams.callBack != null && CommonUtilsKt.hasValidUriScheme(playerParams.urls)) {
            boolean onlineDecodeError = playerCore != null && (playerCore.player instanceof QtMediaPlayer)
                    && (((QtMediaPlayer) playerCore.player).player instanceof ExoMediaPlayer)
                    && ((ExoMediaPlayer) ((QtMediaPlayer) playerCore.player).player).sourceConfig != null
                    && ((ExoMediaPlayer) ((QtMediaPlayer) playerCore.player).player).sourceConfig.sniffed;
            if (onlineDecodeError) {
                if (playStats != null) {
                    playStats.errorCount = what;
                    playStats.retryCount = extra;
                    playStats.sourceUrl = msg;
                    playStats.bufferCount = errCode;
                }
                reportPlayerError(what, extra, msg, errCode);
                if (!TextUtils.isEmpty(msg) && msg.contains("ConnectException: Network is unreachable")) {
                    ret = playerParams.callBack.onError(what, extra, msg, errCode);
                } else {
                    ret = playerParams.callBack.onError(what, -9999, StringFormatter.format("online decrypt error=", msg), errCode);
                }
                return ret;
            }
        }

        if ((getPlayerType() == 1004 || getPlayerType() == 1008)
                && (msg != null && msg.contains("UnsupportedFormatException"))) {
            // For example, when "-->" starts at index 20 of a long enough message, characters 20
            // to 26 are kept, arrow included. A marker at index 0, or one followed by fewer than
            // eight characters, is not recorded.
            int markerIndex = msg.indexOf("-->");
            if (markerIndex > 0 && msg.length() > (markerIndex + 7)) {
                unsupportedFormatMarker = msg.substring(markerIndex, markerIndex + 7);
            }
        }

        int player = playerCore.getPlayerType();
        Logger2.info("QT_MediaPlayerManager", StringFormatter.concat("switchNativeCore what=", what, "--extra=", extra, "--msg=").append(msg).append("--playerCore=")
                .append(player).append("--errCode=").append(errCode).toString());

        // fall back from one core to the next until the native core has been tried
        if (playerCore != null && playerParams != null && !isNativeCore()
                && ((playerFlags & 0x3e9) != 1001
                || what == 5 && player == 1004 && (playerFlags & 0x3f0) != 1008)) {
            // Trace from a fresh start with flags 0. Core 1004 fails: flags become 0x3EC, and
            // since 0x3EC & 0x3F0 is 0x3E0, the switch to 1008 is taken, leaving 0x3FC. When 1008
            // fails, 0x3FC & 0x3EC equals 1004, so it falls to 1001 with flags 0x3FD. A failure
            // there finds 0x3FD & 0x3E9 equal to 1001 and reports instead of switching.
            playerFlags |= player;
            int needPlayerCore = 0;
            if (1004 == player) {
                if (isExoSoftInstalled() && playerParams.exoEnable && (playerFlags & 0x3f0) != 1008) {
                    playerFlags |= 0x3f0;
                    needPlayerCore = 1008;
                } else {
                    // Keeps the failing core's code, so a later final error from 1001 can add it.
                    lastErrCode = errCode;
                    playerFlags |= 0x3e9;
                    needPlayerCore = 1001;
                }
            } else if (1008 == player) {
                if (playerParams.exoEnable && (playerFlags & 0x3ec) != 1004) {
                    playerFlags |= 0x3ec;
                    needPlayerCore = 1004;
                } else {
                    lastErrCode = errCode;
                    playerFlags |= 0x3e9;
                    needPlayerCore = 1001;
                }
            } else {
                // Any other core type, including 1001, only marks 1001 as tried. needPlayerCore
                // stays 0, so the error falls through to the report below.
                playerFlags |= 0x3e9;
            }
            // The switch reports the old and new core, clears the stats, rewrites the request's
            // playerType, closes the current player and runs makePlayer and startPlay(null) again
            // on the same core view.
            if (needPlayerCore != 0) {
                if (playStats != null) {
                    playStats.report(context.getApplicationContext(), what, extra, msg, player, needPlayerCore, playerParams, errCode);
                }
                resetStats();
                playerParams.playerType = needPlayerCore;
                playerCore.closePlayer();
                makePlayer(playerParams);
                startPlay(null);
                ret = true;
            }
        }

        if (ret) {
            return true;
        }
        // For example, lastErrCode 3 from the earlier core plus 1001's own errCode 5 is reported
        // as 8.
        if (playerCore.getPlayerType() == 1001) {
            errCode = lastErrCode + errCode;
        }
        Log.e("QT_MediaPlayerManager", "errCode = " + errCode);
        if (playStats != null) {
            playStats.errorCount = what;
            playStats.retryCount = extra;
            playStats.sourceUrl = msg;
            playStats.bufferCount = errCode;
        }
        setLooping(false);
        reportPlayerError(what, extra, msg, errCode);
        if (playerParams.callBack != null)
            ret = playerParams.callBack.onError(what, extra, msg, errCode);
        return ret;
    }

    @Override
    public void onSeekTo(int position, int prevPosition) {
        Logger2.debug("QT_MediaPlayerManager", "onSeekTo position=" + position + " prevPosition=" + prevPosition);

        PlayerSwitchReport stats = playStats;
        if (stats != null) {
            Logger2.debug("QT_PlayerManagerStat", "onSeekTo position = " + position + " prevPosition=" + prevPosition);
            long seekPosition = stats.seekPosition = position;
            long startPosition = stats.startPosition;
            if (startPosition != 0L) {
                long playedTime = stats.playedTime;
                stats.playedTime = Math.abs(prevPosition - startPosition) + playedTime;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onSeekTo mStartPos != 0, mPlayedTime= "), stats.playedTime, "QT_PlayerManagerStat");
            } else {
                stats.playedTime += (long) prevPosition;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onSeekTo mStartPos == 0, mPlayedTime= "), stats.playedTime, "QT_PlayerManagerStat");
            }
            stats.startPosition = seekPosition;
        }
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            Logger2.debug("QT_SDKBufferedProgressHandler",
                    StringFormatter.builder("seek mLastProgress=").append(progressHandler.progress).toString());
            progressHandler.reset();
            progressHandler.updateProgress(0.0F);
        }
        if (danmakuSession != null)
            danmakuSession.onSeek(position, isPlaying());
        if (playerParams.callBack != null)
            playerParams.callBack.onSeekTo(position, prevPosition);
    }

    @Override
    public void onTrackIndex(long time) {
        if (playStats != null) {
            if (playStats.writeTime == 0) {
                playStats.writeTime = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onIndex =  t12_3="), playStats.writeTime, "QT_PlayerManagerStat");
            } else if (playStats.decodeTime == 0) {
                playStats.decodeTime = time;
                StringFormatter.appendLongAndLog(StringFormatter.builder("onIndex =  t12_3_2="), playStats.decodeTime, "QT_PlayerManagerStat");
            }
        }
    }

    @Override
    public void onTransferStart(boolean isNetwork, String scheme) {
        Logger2.info("QT_MediaPlayerManager", "onTransferStart isNetwork=" + isNetwork + " scheme=" + scheme);
        if (playStats != null && playStats.openTime == 0) {
            playStats.openTime = CommonUtilsKt.elapsedSince(playStats.startTime);
            playStats.isNetwork = isNetwork;
            playStats.scheme = scheme;
            Logger2.debug("QT_PlayerManagerStat", "onTransferStart =  mT1=" + playStats.openTime + " isNetwork=" + isNetwork + " scheme=" + scheme);
        }
        if (playerParams.callBack != null)
            playerParams.callBack.onTransferStart(isNetwork, scheme);
    }

    @Override
    public void onTransferProgress(boolean isNetwork, int progress) {
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            long transferred = progressHandler.transferredBytes + progress;
            progressHandler.transferredBytes = transferred;
            long moovSize = progressHandler.moovSize;
            // reading the moov box fills the first 80% of the progress
            if (moovSize > 0L) {
                if (transferred <= moovSize) {
                    progressHandler.updateProgress(transferred * 0.8F * 100.0F / moovSize);
                } else {
                    progressHandler.updateProgress(80.0F);
                    progressHandler.moovSize = 0L;
                }
            }
        }
        if (playerParams.callBack != null)
            playerParams.callBack.onTransferProgress(isNetwork, progress);
    }

    @Override
    public void onTransferEnd(boolean isNetwork) {
        Logger2.info("QT_MediaPlayerManager", "onTransferEnd isNetwork=" + isNetwork);
        if (playerParams.callBack != null)
            playerParams.callBack.onTransferEnd(isNetwork);
    }

    @Override
    public void onTracksChanged(boolean isModerateResolution, TrackGroup2 tracks, boolean isSwitch) {
        Logger2.info("QT_MediaPlayerManager", "onTracksChanged");
        if (isSwitch && (playerParams.playerType == 1004 || playerParams.playerType == 1008)) {
            if (playStats != null)
                playStats.report(context.getApplicationContext(), -2147483646, -2147483646, "Exo decoder changed", playerParams.playerType, getPlayerType(), playerParams, -2147483646);
            playerParams.playerType = getPlayerType();
        }
        if (playerParams.callBack != null) {
            playerParams.callBack.onCurrentCore(getPlayerType());
            playerParams.callBack.onTracksChanged(isModerateResolution, tracks, isSwitch);
        }
        EncryptInfo encryptInfo = PlayerUtils.getEncryptInfo(playerParams, context, true);
        if ((encryptInfo == null || encryptInfo.trackCount < 1) && tracks != null) {
            if (tracks.extraTracks != null && !tracks.extraTracks.isEmpty()) {
                if (playerParams.playerType == 1004 || playerParams.playerType == 1008) {
                    boolean unsupported = false;
                    // The loop stops at the first selected extra track. With none selected,
                    // unsupported ends false.
                    for (TrackEntry extra : tracks.extraTracks) {
                        unsupported = extra.selected;
                        if (unsupported) {
                            break;
                        }
                    }
                    if (!unsupported) {
                        if (playStats != null) {
                            playStats.report(context.getApplicationContext(), -2147483647, -2147483647, "UnsupportedAudioFormat", getPlayerType(), getPlayerType(), playerParams, -2147483646);
                        }
                    }
                }
            }
        }
    }

    /**
     * Starts the stats clock, binds the optional PlayStatInfo, hands the URLs to the core and
     * loads subtitles from ccUrl. It then drives the state machine through 12291, a seek to the
     * requested position, 4097 and 12289, in that order. It must follow makePlayer, since
     * playerCore and playerParams are used without null checks.
     */
    public void startPlay(PlayStatInfo info) {
        if (playStats != null) {
            playStats.startTime = CommonUtilsKt.getStableElapsedTime();
        }

        if (info != null) {
            PlayerUtils.bindPlayStat(info, this);
        }

        // URLs go straight to the core except for type 1003, and for 1001 below API 23. In those
        // cases a local, valid media file is rewritten through PlayerUtils.decryptUrl into
        // extraUrls and MediaServer is started; a missing or invalid file still falls back to the
        // plain URLs.
        if (playerParams.playerType != 1003 && (playerParams.playerType != 1001
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)) {
            playerCore.setMediaUrl(playerParams.urls);
        } else {
            File ioFile = new File(playerParams.urls[0]);
            if (!ioFile.exists() || !app.common.util.MediaFilesKt.isValidMediaFile(playerParams.urls[0], context)) {
                playerCore.setMediaUrl(playerParams.urls);
            } else {
                String filePath = Uri.fromFile(ioFile).getPath();
                playerParams.extraUrls = new String[1];
                EncryptInfo encryptInfo = PlayerUtils.getEncryptInfo(playerParams, context, true);
                boolean pureAudioMode = playerParams.isPureAudioMode;
                // Type 1003 without encrypted track info is passed to decryptUrl as not pure
                // audio, even when the request is pure audio.
                if (playerParams.playerType == 1003 && (encryptInfo == null || encryptInfo.trackCount < 1)) {
                    pureAudioMode = false;
                }
                // An empty path from Uri.fromFile falls back to the raw first URL.
                playerParams.extraUrls[0] = PlayerUtils.decryptUrl(TextUtils.isEmpty(filePath) ? playerParams.urls[0] : filePath, pureAudioMode);
                playerCore.setMediaUrl(playerParams.extraUrls);
                MediaServer.getInstance().start();
            }
        }
        playerCore.setHttpHeaders(playerParams.httpHeaders);
        addTimedTextSource(playerParams.ccUrl);

        playerCore.requestFocus();
        MediaPlayerCore core = playerCore;
        int finalPosition = playerParams.position;
        Logger2.info("QT_MediaPlayerCore", "play msec=" + finalPosition);
        if (core.stateMachine != null) {
            core.stateMachine.dispatch(12291);
        }
        if (core.player != null) {
            // A QtMediaPlayer is reset and its surface layout refreshed before the seek to
            // playerParams.position.
            if (core.player instanceof QtMediaPlayer) {
                ((QtMediaPlayer) core.player).resetPlayer();
                QtMediaPlayer qtPlayer = (QtMediaPlayer) core.player;
                Logger2.debug(qtPlayer.tag, "resetHolderSize");
                if (qtPlayer.surfaceContainer != null) {
                    qtPlayer.surfaceContainer.updateVideoLayout();
                }
            }
            core.player.seekTo(finalPosition);
        }
        if (core.stateMachine != null) {
            core.stateMachine.dispatch(4097);
        }
        if (core.getControllerView() != null) {
            core.getControllerView().reset();
        }
        Logger2.debug("QT_MediaPlayerCore", "startPlay");
        if (core.stateMachine != null) {
            core.stateMachine.dispatch(12289);
        }
        playerCore.setPureAudioMode(playerParams != null && playerParams.isPureAudioMode);
        // A CodecTypeLoader is queued on Dispatcher while the shared codec list is still null.
        if (app.activation.state.Logger2.codecTypes == null) {
            Dispatcher.execute(new CodecTypeLoader());
        }

        // startedTime is taken just before the onCurrentCore callback, so bufferEndTime holds how
        // long that callback took, recorded once per session.
        long startedTime = CommonUtilsKt.getStableElapsedTime();
        if (playerParams != null && playerParams.callBack != null) {
            playerParams.callBack.onCurrentCore(getPlayerType());
        }
        if (playStats != null) {
            long elapsed = CommonUtilsKt.elapsedSince(startedTime);
            if (playStats.bufferEndTime == 0) {
                playStats.bufferEndTime = elapsed;
                Logger2.info("QT_PlayerManagerStat", StringFormatter.builder("startedTime t_start=").append(playStats.bufferEndTime).toString());
            }
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {
        audioSessionId = sessionId;
        Logger2.info("QT_MediaPlayerManager", "onAudioSessionId=" + sessionId);
        if (playerParams != null && playerParams.callBack != null)
            playerParams.callBack.onAudioSessionId(sessionId);
    }

    @Override
    public void onEncryptInfo(EncryptInfo encryptInfo) {
        if (playerParams != null) {
            playerParams.encryptInfo = encryptInfo;
        }
    }

    @Override
    public void onMoovReaded(long moovSize, long available) {
        Logger2.info("QT_MediaPlayerManager", StringFormatter.concatLong("onMoovReaded moovSize=", moovSize, "--available=").append(available).toString());
        if (playStats != null) {
            playStats.moovSize = moovSize;
            playStats.fileSize = available;
        }
        BufferedProgressHandler progressHandler = bufferedProgressHandler;
        if (progressHandler != null) {
            StringFormatter.appendLongAndLog(StringFormatter.concatLong("moovReaded moovSize=", moovSize, "--available="), available, "QT_SDKBufferedProgressHandler");
            if (progressHandler.moovSize <= 0L) {
                progressHandler.moovSize = moovSize;
                if (moovSize > 0L) {
                    progressHandler.moovKnown = true;
                }
            }
        }
    }

    @Override
    public void onSniffer(String brand, long available) {
        Logger2.info("QT_MediaPlayerManager", "onSniffer brand=" + brand + "--available=" + available);
        if (playStats != null) {
            if (brand != null && brand.length() > 12 && app.common.util.MediaFilesKt.isEncryptedFlag(brand.substring(brand.length() - 12))) {
                playStats.encryptHeaderTag = 2;
            }
        }
    }

    @Override
    public void onDecodeInit(long renderTime, long idleTime, long totalTime, long packetCount, int decoderType) {
        if (playStats != null && playStats.renderTime == 0) {
            playStats.renderTime = renderTime;
            playStats.idleTime = idleTime;
            playStats.totalTime = totalTime;
            playStats.packetCount = packetCount;
            StringFormatter.appendLongAndLog(StringFormatter.concatLong("onDecodeInit =  t23_1=", renderTime, " t23_1_1 = ").append(idleTime).append(" t23_1_2 = ").append(totalTime).append(" t23_1_3 = "), packetCount, "QT_PlayerManagerStat");
        }
    }

    @Override
    public void onFirstFrameCost(int frameType, long cost) {
        if (playStats != null && playStats.seekOffset == 0) {
            playStats.seekOffset = cost;
            StringFormatter.appendLongAndLog(StringFormatter.builder("firstFrameCost =  t23_2="), playStats.seekOffset, "QT_PlayerManagerStat");
        }
    }

    @Override
    public void onMediaInfoList(List<MediaInfo2> infos) {
        if (playStats != null) {
            playStats.tracks = infos;
        }
    }

    /** The core's video layout mode, 1 when there is no core. */
    public int getVideoMode() {
        return playerCore != null ? playerCore.getVideoMode() : 1;
    }

    /** BufferedProgressHandler's 300 ms poll (cores 1001 and 2001): the core's buffered percent. */
    public void checkBufferState() {
        MediaPlayerCore core = playerCore;
        if (core != null && core.player != null && bufferedProgressHandler != null) {
            bufferedProgressHandler.updateProgress(core.player.getBufferPercent());
        }
    }

    @Override
    public void onCurrentCore(int coreType) {
        PlayerEvents.onSelectTrack(this, coreType);
    }
}
