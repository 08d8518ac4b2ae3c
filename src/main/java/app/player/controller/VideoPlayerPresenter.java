package app.player.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.media.session.MediaSessionCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.transition.TransitionManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.reflect.TypeToken;
import com.player.ui.R;
import com.elvino.transfer.feature.player.base.dialog.BaseDialog;
import com.elvino.transfer.feature.player.ui.FloatPlayer;
import com.elvino.transfer.feature.player.ui.model.SiteInfo;
import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService;
import com.elvino.transfer.feature.player.ui.ui.dialog.FloatAuthorizationDialog;
import com.elvino.transfer.feature.player.ui.ui.dialog.PlayErrorDialog;
import com.elvino.transfer.feature.player.ui.ui.dialog.PlayerUIUpgradeDialog;
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoRateDialogFragment;
import com.elvino.transfer.feature.player.ui.utils.PlayerUICommonDialog;
import com.elvino.transfer.feature.player.view.PlayerContainer;
import com.elvino.transfer.library.player.MediaPlayerCore;

import app.activation.state.Logger2;
import app.stats.event.EventBuilder;
import app.base.PlayerEvent;
import app.base.ShareConfig;
import app.base.audio.EqualizerPresenter;
import app.base.notify.BackgroundPlayer;
import app.base.session.MediaSessionHolder;
import app.base.state.PlayStateTracker;
import app.base.util.ActivityStack;
import app.media.player.apollo.CountEventTracker;
import app.media.player.apollo.FileShareUtils;
import app.media.player.apollo.MimeTypeUtils;
import app.base.util.PlaySourceUtils;
import app.media.player.apollo.TimeMonitor;
import app.media.player.apollo.TimeMonitorHub;
import app.media.player.apollo.ToastUtils;
import app.common.AppContext;
import media.encrypt.EncryptInfo;
import app.common.util.CommonUtilsKt;
import app.common.util.FileHelper;
import app.common.util.StringUtils;
import app.common.util.ThreadUtils;
import app.config.Preconditions;
import app.config.RemoteConfigManager;
import app.media.capture.FrameCapture;
import player.core.controller.ControllerHost;
import media.metadata.TrackGroup2;
import app.media.player.PlayerTypeUtils;
import app.outline.AnalyticsOutline;
import app.player.config.LocalMediaPlayerWrapper;
import app.player.config.PlaybackCallback;
import app.player.config.PlaybackGuard;
import app.player.config.PlayerConfig;
import app.player.config.PlayerOptions;
import app.player.config.PlayerSetup;
import app.player.config.PlayerVideoInfo;
import app.player.config.Resettable;
import player.orientation.AutoRotateManager;
import app.player.callback.CastEventListener;
import app.player.callback.PlayerCallback;
import app.player.control.PlayerController;
import app.player.control.VolumeControl;
import app.player.control.utils.VideoRepeatHelper;
import app.player.control.view.FastWardController;
import app.player.control.view.CoverLoadListener;
import app.player.control.view.PlayerControllerView;
import app.audio.mp3convert.Mp3ConvertOperator;
import app.play.stats.MediaPlayerManager;
import app.player.db.SelectOrAddVideoInfoCoroutine;
import app.player.db.VideoDataUpdater;
import app.player.floatwindow.config.FloatWindowConfig;
import app.player.guide.GuideStepNavigation;
import app.player.permission.AuthResultListener;
import app.player.permission.OverlayPermission;
import player.screenswitch.ScreenSwitchProxy;
import app.player.service.PlayerFunctionService;
import app.player.model.PlayerOverlay;
import app.player.model.PlayerParams;
import app.player.model.VideoItemHelper;
import app.player.subtitle.BrightnessUtils;
import app.player.subtitle.SubtitleState;
import app.player.subtitle.UriPathUtilKt;
import app.player.subtitle.VolumeUtils;
import app.service.ServiceLocator;
import app.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import kotlinx.coroutines.Job;

import org.greenrobot.eventbus.EventBus;

/**
 * Controls one playback session of the video player: full screen, float window and background play.
 */
public class VideoPlayerPresenter implements
        Resettable,
        View.OnClickListener,
        PlaybackCallback,
        PlayerControls {

    private static final String TAG = "QT_PlayerPresenter";

    /**
     * Set in onCreate and cleared by performDestroy for the session-ending end types. The next
     * onCreate reads it to release a previous presenter that is still in background play.
     */
    @SuppressLint("StaticFieldLeak")
    public static VideoPlayerPresenter currentInstance;
    /**
     * Filled only by getOrCreate and emptied per tag by performDestroy for "normal", "error" and
     * "complete", so a tag maps to the same presenter until its session ends.
     */
    public static final HashMap<String, VideoPlayerPresenter> instancesByTag = new HashMap<>();

    // Float window callbacks
    public static Function2<String, String, Unit> exitFloatCallback = null;
    public static Function2<String, String, Unit> closeFloatCallback = null;

    /**
     * Set by the site-check callback in startPlayer. While it is true, tryPlayInterstitial returns
     * false, so the back key is not held up by the site guide.
     */
    public boolean isLoadingInfo;
    /**
     * Removed from the main-thread handler when onFullScreenResourceRelease tears the page down.
     */
    public Runnable pendingRunnable;
    /**
     * Read once by startPlayer, which then sends "restoreState" as the from tag and clears it.
     * performDestroy also clears it.
     */
    public boolean isRestoringState;
    /**
     * Told about the new video's settings on reset and about each new loop mode from
     * switchLoopMode.
     */
    public PlayerSettingsListener settingsListener;
    /**
     * Receives the playlist position after reset moves to another video.
     */
    public PlaylistCallback playbackListener;
    /**
     * The page's controls, which are cast to PlayerControllerView wherever they are used. The
     * float entry in onCreate sets this to null, reEnterFullMode sets it again, and the
     * session-ending destroy drops it.
     */
    public PlayerUiView playerView;
    /**
     * Gets onVideoChanged on reset and onPlayerError from onErrorListener. It is dropped when the
     * page's resources are released.
     */
    public PlayerCallback playerCallback;
    public TrackChangeListener trackListener;
    /**
     * Holds isPlaying() from the moment the float was asked for. The float entry in onCreate
     * resumes playback when it is true and pauses otherwise.
     */
    public boolean wasFloatMode;
    /**
     * Restored as the playlist by backToVideoMode. A null value makes backToVideoMode close the
     * page instead.
     */
    public List<PlayerVideoInfo> audioPlayList;   // backed-up audio playlist
    public List<PlayerVideoInfo> backupPlayList;  // backed-up video playlist
    /**
     * Makes startPlayer start at the stored playTime and hides the resume hint. startPlayer clears
     * it right after makePlayer, so only one start uses it.
     */
    public boolean isResumeFromHistory;
    public boolean isRecycled;
    public boolean isDisposed;
    /**
     * Cleared on every performDestroy.
     */
    public boolean isPrepared;
    /**
     * An Activity for full-screen play, and another context for the float or background play.
     * onCreate rejects non-Activity contexts for entry flags 0 and 3. Background play swaps in the
     * application context, and onFloatDestroy and the page release set it to null.
     */
    public Context context;
    public boolean isUnlockAdPending;
    /**
     * Created once by onCreate and kept across videos. reEnterFullMode, startPlayer, exitFloatMode
     * and enterFloatMode dereference it directly, so onCreate must run before any of them.
     */
    public PlayerModel playlistState;     // playlist / shuffle / repeat state
    /**
     * Created on the first startPlayer of a session and reused for later videos. Only the
     * session-ending destroy deactivates and releases it.
     */
    public MediaSessionHolder mediaSessionHolder;
    public PlayerVideoInfo videoInfo;           // current video
    /**
     * While this is true, playlist moves and entering the float are refused with a toast, and
     * seekTo stays inside abRepeatStart..abRepeatEnd.
     */
    public boolean isAbRepeatActive;
    /**
     * Created by startPlayer when missing and reused across "switch" and "to_video" destroys. Only
     * the session-ending end types set it back to null.
     */
    public LocalMediaPlayerWrapper playerWrapper;
    /**
     * Inclusive lower bound for seekTo while A-B repeat is active. exitAbRepeat resets it to 0.
     */
    public long abRepeatStart;
    /**
     * Inclusive upper bound for seekTo while A-B repeat is active. exitAbRepeat resets it to 0.
     */
    public long abRepeatEnd;
    /**
     * Computed in startPlayer from the music service flag and the item type. It decides whether
     * the music button shows, both there and in exitFloatMode.
     */
    public boolean canSwitchOrientation;
    /**
     * The running history lookup started by loadVideoInfo. cancelPlayInfoJob cancels it before a
     * new lookup and on teardown.
     */
    public Job playInfoJob;
    /**
     * Becomes 1 when getRequestedOrientation asked the activity for another orientation.
     * getRequestedOrientation and every performDestroy reset it to 0.
     */
    public int orientationState;
    /**
     * SystemClock.elapsedRealtime() taken when preparePlayerInfo accepts a video. It is handed to
     * the player options as the start time.
     */
    public long startTime;
    public CastPlayerView playerUi;          // attached UI
    public boolean hasBackPressed;
    /**
     * Media info loaded by preparePlayerInfo. verifySucc and verFit decide whether the video may
     * play at all.
     */
    public EncryptInfo playerInfo;
    /**
     * Set when a video plays to its end, so saveProgress and the seek methods leave the stored
     * full-duration position alone. preparePlayerInfo clears it for the next video.
     */
    public boolean isEnded = false;
    /**
     * Taken from the params only on the first start of a session. After that it follows setMute,
     * and each startPlayer passes it to the options.
     */
    public boolean isMuted = false;
    /**
     * Reapplied to each new player after the history lookup. Any performDestroy other than
     * "normal", "error" or "complete" resets it to 1.0, for example "switch".
     */
    public float playbackSpeed = 1.0F;
    public boolean isSpeedChanged = false;
    public final boolean isBackgroundPlayEnabled = Logger2.getBoolean("play_background", false);
    /**
     * Copied from params.from on every startPlayer. Analytics and the guide checks use it to tell
     * home sources from others.
     */
    public String sourceFrom = "";              // "from" tag for analytics
    public boolean isAudioMode = false;
    /**
     * Set when the end view or the switch view replaces an automatic move at the end of a video.
     */
    public boolean isSwitchingVideo = false;
    /**
     * True while the session plays with its page gone; onFullScreenResourceRelease sets it and
     * releaseBackgroundResources clears it.
     */
    public boolean isInBackground = false;
    public boolean isFullScreenRelease = false;
    /**
     * Zoom applied to the page's touch view. It is forced to 1.0 in the float and on each
     * performDestroy.
     */
    public float videoScale = 1.0F;
    /**
     * Keeps the full-screen zoom while the float forces videoScale to 1.0. exitFloatMode copies it
     * back.
     */
    public float lastVideoScale = 1.0F;
    /**
     * Makes updateRateGuide report the impression only on a change from hidden to shown.
     */
    public boolean isRateGuideShown = false;
    /**
     * Set by the error dialog's second action when the source is not a player source, in place of
     * ending the session.
     */
    public boolean isErrorDialogShown = false;
    /**
     * Set by pauseOrResumePlay only when a playing video is paused with controls attached. Nothing
     * in this class clears it.
     */
    public boolean isPausedByUser = false;
    // Pauses playback once the remaining time runs out
    public final Function1<Long, Unit> timerCallback = remaining -> {
        // Zero and negative values both count as run out, so a final tick at 0 pauses. A tick with
        // 1 left does nothing.
        if (remaining <= 0L) {
            pausePlay();
        }
        return null;
    };
    /**
     * startPlayer clears it only at its very end, so a start that returned early still counts as
     * the first one and takes its mute from the params again.
     */
    public boolean isFirstPlay = true;
    /**
     * Key of the TimeMonitorHub monitor that startPlayer reads for its t0 time. onCreate uses
     * "normal" and reset uses "switch".
     */
    public String playSessionId = "";           // time-monitor session id
    /**
     * When this is true, onFullScreenResourceRelease moves the session into background play
     * instead of ending it, then clears the flag.
     */
    public boolean isBackgroundPending = false;
    /**
     * -1 means unknown, and getScreenBrightness then falls back to the system setting.
     */
    public int screenBrightness = -1;
    /**
     * Set by backToVideoMode when the caller asked to return to the video.
     */
    public boolean isReturnToVideo = false;
    /**
     * When true, startPlayer shows the night-mode overlay in the controls.
     */
    public boolean isNightMode = false;
    public boolean isDestroyed = false;
    /**
     * Key in instancesByTag. It is also passed to dismissFloat and the float window so those calls
     * address this session's window.
     */
    public final String sessionTag;             // float-window tab tag

    public VideoPlayerPresenter(String sessionTag) {
        // The constructor does not register the presenter; only getOrCreate puts it into
        // instancesByTag.
        this.sessionTag = sessionTag;
    }

    /**
     * Get or create the instance for the given session tag.
     */
    public static VideoPlayerPresenter getOrCreate(String tag) {
        // Looks up first and inserts only on a miss, so repeated calls with the same tag return
        // the same presenter until performDestroy removes it.
        VideoPlayerPresenter presenter = instancesByTag.get(tag);
        if (presenter == null) {
            presenter = new VideoPlayerPresenter(tag);
            instancesByTag.put(tag, presenter);
        }
        return presenter;
    }

    /**
     * Opens the frame extractor the repeat view's thumbnails read (ThumbnailModelLoader); the
     * repeat view releases it when it closes.
     */
    public void loadThumbnails(String path) {
        // Does nothing without a player manager, and does nothing when an extractor is already
        // attached. Repeated calls therefore open only one extractor per manager.
        if (playerWrapper == null || playerWrapper.playerManager == null
                || playerWrapper.playerManager.frameExtractor != null) {
            return;
        }
        player.core.frame.VideoFrameExtractor extractor = new player.core.frame.VideoFrameExtractor();
        // The extractor gets the media info loaded for the same path, the same kind of info
        // preparePlayerInfo loads for the played file.
        extractor.setDataSource(path, app.common.util.MediaFilesKt.loadMediaInfo(path, context));
        playerWrapper.playerManager.frameExtractor = extractor;
    }

    /** The user finished the player guide by skipping it: it is not shown again. */
    public void skipGuide() {
        AppUtils.putValue("sp_key_finish_guide", true);
    }

    /** The float window started loading: the session's load timer starts unless it runs already. */
    public void onLoadingStart() {
        // Starts the monitor under the same session id that startPlayer later reads, so the
        // measured t0 runs from this loading start.
        if (playSessionId != null) {
            TimeMonitorHub.getInstance().getMonitor(playSessionId, 2).start();
        }
    }

    /**
     * Rotates the activity to fit the video when system auto rotation is off.
     * Returns 1 when the orientation was changed.
     */
    public int getRequestedOrientation() {
        // Callers skip their next step when this returns 1: exitFloatMode skips reEnterFullMode
        // and the history callback skips startPlayer. An orientation request made here therefore
        // holds back the playback setup.
        boolean autoRotate;
        if (context != null) {
            // Only rotate mode 2 reads the system auto-rotate setting. Any other mode, a missing
            // service or a null context counts as auto-rotate on, which leaves the orientation
            // alone and returns 0.
            PlayerFunctionService service = ServiceLocator.get(PlayerFunctionService.class);
            if (service != null && service.getRotateMode() == 2) {
                try {
                    autoRotate = Settings.System.getInt(context.getContentResolver(), "accelerometer_rotation") == 1;
                } catch (Settings.SettingNotFoundException e) {
                    // A missing system setting is read as auto-rotate off, so the video may still
                    // rotate the page.
                    autoRotate = false;
                }
            } else {
                autoRotate = true;
            }
        } else {
            autoRotate = true;
        }
        if (autoRotate) {
            orientationState = 0;
            return 0;
        }
        // Reset before deciding, so a call that changes nothing reports 0. Audio mode and
        // non-Activity contexts never rotate.
        orientationState = 0;
        if (context instanceof Activity && !isAudioMode) {
            // Without a video there is no size to fit, so the result is 0.
            if (videoInfo == null) return 0;
            int rotation = videoInfo.rotationDegrees;
            int width = videoInfo.width;
            int height = videoInfo.height;
            Logger2.logInfo(TAG, "orientationAdapter rotationDegrees=" + rotation
                    + " isOrientationAdapter=" + orientationState
                    + " width=" + width + " height=" + height, new Object[0]);
            // Decisions below compare the video with the page's current orientation. For rotation
            // 0 or 180 the stored size decides: 1280x720 seen in portrait asks for landscape,
            // 720x1280 seen in landscape asks for portrait, and a square video counts as landscape
            // because the check is width >= height.
            int currentOrientation = context.getResources().getConfiguration().orientation;
            // Audio-type items always want landscape. From portrait this asks for landscape and
            // returns 1; from landscape it returns 0.
            if (videoInfo.isAudioType()) {
                if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    orientationState = 1;
                }
                return orientationState;
            }
            // Only 90 and 270 count as sideways, and such videos are forced to portrait. Example:
            // 1920x1080 with rotation 90, viewed in landscape, requests portrait
            // and returns 1. Other non-zero values change nothing.
            if (rotation != 0 && rotation != 180) {
                if ((rotation == 90 || rotation == 270) && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    orientationState = 1;
                }
            } else if (width >= height && currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                orientationState = 1;
            } else if (width < height && currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                orientationState = 1;
            }
            return orientationState;
        }
        return orientationState;
    }

    /**
     * Play the next video in the playlist.
     */
    public void playNext() {
        // Nothing happens without a playlist model.
        if (playlistState == null) return;
        // In cycle state 3 the target comes from findCurrentIndex instead of the next position. A
        // result of -1 means no move.
        if (playlistState.cycleState == 3) {
            int idx = playlistState.findCurrentIndex();
            if (idx != -1) seekToPosition(idx);
        } else {
            // seekToNext saves progress and moves by one. Like seekToPosition, it refuses while
            // A-B repeat is active.
            seekToNext(1);
        }
    }

    public void playPrevious() {
        if (playlistState == null) return;
        // Cycle state 3 takes its target from findLastPlayedIndex rather than stepping back one
        // position; -1 means no move.
        if (playlistState.cycleState == 3) {
            int idx = playlistState.findLastPlayedIndex();
            if (idx != -1) seekToPosition(idx);
        } else {
            seekToNext(-1);
        }
    }

    public void onPlayerErrorHandled() {
        // The UI hears about the error first, then the event bus gets its message. The player is
        // then destroyed with "error", which ends the session and unregisters this presenter.
        CastEventListener listener = playerUi;
        if (listener != null) listener.onPlayerError();
        EventBus.getDefault().post("player_ui_destroy_for_error");
        performDestroy("error");
        // The stored position goes back to 0 after the destroy has saved it, so the failed video
        // next opens from the start.
        if (videoInfo != null) {
            videoInfo.playTime = 0L;
            VideoDataUpdater.INSTANCE.launchVideoUpdate(videoInfo);
        }
        // A page closes through the UI's back event. Otherwise this presenter runs in the float
        // window, and that window is dismissed.
        if (context instanceof Activity) {
            notifyBackEvent(false);
        } else {
            FloatPlayer.Companion.dismissFloat(true, sessionTag);
        }
    }

    /**
     * Exit float mode and return to full-screen.
     */
    public void reEnterFullMode() {
        // playMode 0 marks full screen and 1 marks the float, which startPlayer reads.
        // playlistState must already exist here.
        playlistState.playMode = 0;
        if (playerWrapper != null) {
            // notifyVideoResumed runs only for audio-type items, the same as in onCreate's float
            // entry.
            if (videoInfo != null && videoInfo.isAudioType()) {
                playerWrapper.notifyVideoResumed();
            }
        }
        if (playerWrapper != null) {
            Logger2.logInfo(TAG, "reEnterFullMode->exitFloatScreen", new Object[0]);
            // Full screen needs an Activity. If the float left another context here, the top
            // activity from ActivityStack is used when there is one; otherwise the context stays
            // as it is.
            if (!(context instanceof Activity)) {
                Logger2.logError(TAG, "mContext is Application",
                        new IllegalStateException(), new Object[0]);
                if (ActivityStack.getInstance().getTopActivity() != null) {
                    context = ActivityStack.getInstance().getTopActivity();
                }
            }
            // Order below: the wrapper and manager get the page context, the core leaves the
            // float, the view goes into the page container, then the controller and layout are
            // rebuilt, and the float is dismissed last.
            LocalMediaPlayerWrapper mpw = playerWrapper;
            Context ctx = context;
            FrameLayout container = playerUi.getPlayerViewContainer();
            mpw.context = ctx;
            if (mpw.playerManager != null) {
                // startPlayer reads isLooping to choose the float path, so clearing it makes later
                // starts attach to the page. System-player cores only move their output surface.
                if (PlayerTypeUtils.isSystemPlayer(mpw.getPlayerType())) {
                    mpw.playParams.isLooping = false;
                    mpw.setOutputSurfaceWorkaround(container);
                } else {
                    MediaPlayerManager pm = mpw.playerManager;
                    int callState = pm.getCurrState();
                    pm.context = ctx;
                    ScreenSwitchProxy ssp = pm.fullScreenHelper;
                    if (ssp != null) {
                        Logger2.logInfo("QT_ScreenSwitchProxy",
                                "exitFloatScreen mScreenState=" + ssp.screenState, new Object[0]);
                        // Skipped when screenState is already 258, so a second call does not pause
                        // and detach again. The player's state is saved before cores that are not
                        // native get paused.
                        if (ssp.screenState != 258 && ssp.player != null) {
                            ssp.context = container.getContext();
                            ssp.screenState = 258;
                            ssp.savedState = ssp.player.getCurrState();
                            if (!ssp.player.isNativeCore()) {
                                ssp.player.pausePlayback();
                            }
                            ssp.container = container;
                            // The core's PlayerContainer is taken out of its current parent so the
                            // page container can adopt it.
                            if (ssp.player.playerCore.getParent() instanceof PlayerContainer) {
                                FrameLayout parent = (PlayerContainer) ssp.player.playerCore.getParent();
                                if (parent.getParent() instanceof ViewGroup) {
                                    ((ViewGroup) parent.getParent()).removeView(parent);
                                }
                            }
                        }
                    }
                    // When the manager reports state 3 and type 1001 but is not playing, playback
                    // is started again before the surface moves.
                    if (callState == 3 && pm.getPlayerType() == 1001 && !pm.isPlaying()) {
                        pm.startPlayback();
                    }
                    // The core leaves the float window for the page's container
                    mpw.setOutputSurfaceWorkaround(container);
                    mpw.addControllerView();
                }
            }
            // The shared holder's switch callback now targets this page container, the same kind
            // of callback startPlayer installs for new starts.
            ScreenSwitchHolder.getInstance().switchCallback = given -> mpw.switchToNormalScreen(container, given);
            PlayerController controller = mpw.controller;
            if (controller instanceof PlayerControllerView) {
                PlayerControllerView pcv = (PlayerControllerView) controller;
                // The session's controls, which the float dropped, are the page's again
                playerView = pcv;
                MediaPlayerCore core = mpw.playerManager.playerCore;
                // The pending mode falls back to 1 when there is no core. setController below uses
                // the manager's own mode.
                pcv.pendingVideoMode = core != null ? core.getVideoMode() : 1;
            }
            mpw.setController(mpw, mpw.playerManager.getVideoMode());
            mpw.adjustVideoLayout(mpw.playerManager.getVideoWidth(), mpw.playerManager.getVideoHeight());
            // The float's subtitle listener no longer applies, so it is removed.
            mpw.subtitleListener = null;
            LocalMediaPlayerWrapper wrapper = playerWrapper;
            // An open speed dialog is refreshed with the session speed, so it shows any change
            // made during the float.
            float currentSpeed = playbackSpeed;
            PlayerSetup pvcm = wrapper.playerViewControllerManager;
            if (pvcm != null) {
                PlayerControllerView view = pvcm.playerView;
                if (view != null) {
                    VideoRateDialogFragment rateDialog = view.rateDialog;
                    if (rateDialog != null) {
                        rateDialog.notifyData(currentSpeed);
                    }
                }
            }
            // Dismissed with false here, while the error and completion paths pass true.
            FloatPlayer.Companion.dismissFloat(false, sessionTag);
            // Clearing the switching flag lets enterFloatMode run again.
            playlistState.playModeSwitching = false;
        } else {
            // Without a wrapper there is no player to move back, so the UI is asked to go back.
            Logger2.logInfo(TAG, "reEnterFullMode->startPlayer", new Object[0]);
            notifyBackEvent(false);
        }
    }

    private void reportExitEvent() {
        // Reports that the player was left, with the current source as the from tag.
        EventBuilder action = Logger2.newEvent("play_action");
        action.put("act", "exit");
        action.put("type", "video");
        action.put("from", sourceFrom);
        action.send();
    }

    /**
     * Save playback progress to the database.
     */
    private void saveProgress() {
        // After a completion, onCompletion has already stored the full duration, so nothing is
        // written here.
        if (isEnded) return;
        if (playerWrapper != null) {
            PlayerVideoInfo info = videoInfo;
            // A zero position or duration keeps the stored value, so a player that never started
            // does not wipe the saved progress. videoInfo must be set whenever a wrapper exists.
            if (playerWrapper.getCurrentPosition() != 0) {
                info.playTime = playerWrapper.getCurrentPosition();
            }
            if (playerWrapper.getDuration() != 0L) {
                info.durationTime = playerWrapper.getDuration();
            }
            VideoDataUpdater.INSTANCE.launchVideoUpdate(info);
        }
    }

    /** The system back key: the site guide may take it, as for the back button. */
    public boolean handleBackPress() {
        // True means a guide took the key and playback is paused.
        return tryPlayInterstitial();
    }

    /** The system back key: the exit guide may take it, as for the back button. */
    public boolean handleCastBackPress() {
        return tryPlayRewardAd();
    }

    /** The answer of the float-play guide: yes moves this video into the float window. */
    public void onFloatingGuideResult(boolean accepted) {
        // Passes no tip, initiate type 0 (reported as "auto") and false. No permission dialog
        // appears, the float opens only when overlay permission is already granted, and the page
        // gets no back event.
        if (accepted) {
            enterFloatMode(false, 0, false);
        }
    }

    /**
     * Shows the site guide for videos opened from home; pauses playback when it is shown.
     */
    private boolean tryPlayInterstitial() {
        // Returns false while the site check is still loading, so the back key goes straight
        // through.
        if (isLoadingInfo) return false;
        if (videoInfo == null) {
            Logger2.logError(TAG, "videoInfo is null",
                    new NullPointerException(), new Object[0]);
            return false;
        }
        SiteInfo siteInfo = videoInfo.siteInfo;
        // Only items with a named site and a home source reach the service. True means the guide
        // took the back action, and the callback passed in sends the back event.
        if (siteInfo != null && !TextUtils.isEmpty(siteInfo.getName())) {
            if (!PlaySourceUtils.isHomeSource(sourceFrom)) return false;
            if (Logger2.getService(PlayerFunctionService.class).showSiteGuide(context, siteInfo, () -> {
                notifyBackEvent(true);
                return null;
            })) {
                pausePlay();
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the exit guide; pauses playback when it is shown.
     */
    private boolean tryPlayRewardAd() {
        // The service decides whether its exit guide shows. The callback passed in sends the back
        // event.
        if (Logger2.getService(PlayerFunctionService.class).showExitGuide(context, sourceFrom, () -> {
            notifyBackEvent(true);
            return null;
        })) {
            pausePlay();
            return true;
        }
        return false;
    }

    /**
     * Start the player with the current video info: validates the file, builds the
     * play options, creates the player and sets up the overlays.
     */
    public void startPlayer() {
        Logger2.logInfo(TAG, "startPlayer " + videoInfo, new Object[0]);
        // With no video, the user gets a failure toast and the UI is asked to go back; nothing
        // else runs.
        if (videoInfo == null) {
            Logger2.logError(TAG, "startPlayer videoInfo is null",
                    new NullPointerException(), new Object[0]);
            ToastUtils.showToast(context.getString(R.string.player_fail));
            notifyBackEvent(false);
            return;
        }
        // The media buttons (headset, Bluetooth, system controls) reach the session through it
        if (mediaSessionHolder == null) {
            // The media session carries the media-button callback and stays active until the
            // session-ending destroy releases it.
            mediaSessionHolder = new MediaSessionHolder();
            mediaSessionHolder.mediaSession = new MediaSessionCompat(context, TAG);
            mediaSessionHolder.mediaSession.setCallback(new EarphoneCallback(this));
            mediaSessionHolder.mediaSession.setActive(true);
        }

        // Clamp volume
        int currentVol = VolumeUtils.currentVolume;
        // The shared volume is capped to the maximum, and any loudness enhancer left by a previous
        // video is released. performDestroy does the same release.
        int maxVol = VolumeUtils.maxVolume;
        if (currentVol > maxVol) {
            VolumeUtils.currentVolume = maxVol;
        }
        LoudnessEnhancer enhancer = VolumeUtils.loudnessEnhancer;
        if (enhancer != null) {
            enhancer.release();
        }
        VolumeUtils.loudnessEnhancer = null;

        String path = videoInfo.audioPath;
        // Resolve content URI to a file path
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && path != null && path.startsWith("content://")) {
            // Content URIs are mapped to a file path on Android N and above. If no path comes
            // back, the URI stays, and the local file checks below are skipped because they only
            // apply to non-content paths.
            String realPath = UriPathUtilKt.getPathFromUri(context, Uri.parse(path));
            Logger2.logInfo(TAG, "realPath=" + realPath, new Object[0]);
            if (!TextUtils.isEmpty(realPath)) {
                videoInfo.audioPath = realPath;
            }
        }

        PlayerParams.ResolvedPlayerParams params = playlistState.uiParams;

        // Local items must point to an existing file of at least 10240 bytes. A 5000-byte file
        // fails, and so does a path that isValidFile rejects, which is given size -1.
        if (videoInfo.isLocalType() && (videoInfo.audioPath == null || !videoInfo.audioPath.startsWith("content://"))) {
            File file = new File(videoInfo.audioPath == null ? "" : videoInfo.audioPath);
            long fileSize;
            if (!Logger2.isValidFile(file)) {
                fileSize = -1L;
            } else {
                fileSize = file.length();
            }
            if (TextUtils.isEmpty(videoInfo.audioPath)
                    || params == null
                    || fileSize < 10240L
                    || !file.exists()) {
                String fromTag = params != null ? params.from : "";
                String exceptionType = "";
                // The exception type is "file_too_small" when the path is set, the params exist
                // and the file exists but is short. It is "no_file" when any of those three is
                // missing. For example, an existing 2 KB file gives "file_too_small" and a deleted
                // file gives "no_file".
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.audioPath)
                        && params != null && file.exists()) {
                    if (fileSize < 10240L) {
                        exceptionType = "file_too_small";
                    }
                } else {
                    exceptionType = "no_file";
                }
                EventBuilder fail = Logger2.newEvent("play_exception");
                fail.put("type", "video");
                AnalyticsOutline.report(fail, "from", fromTag, "exception_type", exceptionType);
                Logger2.logWarn(TAG, "path isEmpty", new Object[0]);
                // A live Activity gets a dialog whose second callback re-enables SubtitleState and
                // sends the back event. A float, or a page that is finishing, gets a toast and the
                // float is dismissed.
                if (context instanceof Activity
                        && !((Activity) context).isDestroyed()
                        && !((Activity) context).isFinishing()) {
                    BaseDialog dialog = new PlayerUICommonDialog(
                            context,
                            context.getString(R.string.feedback_play_video_error),
                            context.getString(R.string.player_fail),
                            "",
                            context.getString(R.string.ok),
                            new Function0() {
                                @Override
                                public Object invoke() { return null; }
                            },
                            new Function0() {
                                @Override
                                public Object invoke() {
                                    if (context instanceof Activity) {
                                        SubtitleState.enabled = true;
                                        notifyBackEvent(true);
                                    }
                                    return null;
                                }
                            }
                    );
                    // Any exception from show() is only logged, and the method still returns
                    // without playing.
                    try {
                        dialog.show();
                    } catch (Exception e) {
                        Logger2.logError(TAG, "show exception dialog error", e, new Object[0]);
                    }
                } else {
                    ToastUtils.showToast(context.getString(R.string.player_fail));
                    FloatPlayer.Companion.dismissFloat(true, sessionTag);
                }
                return;
            }
        }

        // playMode 1 marks the float window, and the options carry that flag.
        boolean isFloat = playlistState.playMode == 1;
        sourceFrom = params.from;

        // Determine source type
        int sourceType = 1008;
        // Source type is 2000 for audio-type items. It is 1004 in audio mode, for decoder 2, or
        // for decoder 0 when the service is missing or chooses the soft decoder. Everything else
        // keeps 1008; for example, decoder 1 in video mode gives 1008.
        if (videoInfo.isAudioType()) {
            sourceType = 2000;
        } else if (!isAudioMode) {
            int decoderType = videoInfo.decoderType;
            if (decoderType != 2) {
                if (decoderType == 0) {
                    PlayerFunctionService decoderService = ServiceLocator.get(PlayerFunctionService.class);
                    if (decoderService == null || decoderService.useSoftDecoder()) {
                        sourceType = 1004;
                    }
                }
            } else {
                sourceType = 1004;
            }
        } else {
            sourceType = 1004;
        }
        // The more menu's decoder choice is stored on this video, which opens again with that core where it is
        VideoDecoderPresenter.getInstance().setVideoInfo(videoInfo);
        // Choosing another decoder restarts the same video. A "switch" destroy keeps the session
        // and saves the position, and isResumeFromHistory makes the new start resume there.
        VideoDecoderPresenter.getInstance().setOnIndexChanged(index -> {
            isResumeFromHistory = true;
            performDestroy("switch");
            startPlayer();
            return Unit.INSTANCE;
        });

        PlayerFunctionService service = ServiceLocator.get(PlayerFunctionService.class);
        SiteInfo siteInfo = videoInfo.siteInfo;
        // Sites with a URL get a favicon request when they have no icon yet. Their site check
        // feeds isLoadingInfo through its callback.
        if (siteInfo != null && !TextUtils.isEmpty(siteInfo.getUrl())) {
            if (siteInfo.getIcon() == null) {
                RequestBuilder iconRequest = Glide.with(context).asBitmap()
                        .load("https://www.google.cn/s2/favicons?sz=128&domain_url=" + siteInfo.getUrl());
                iconRequest.into(new SiteIconTarget(this, siteInfo));
            }
            service.checkSite(siteInfo.getUrl(), loading -> {
                isLoadingInfo = loading;
                return null;
            });
        }

        // This value decides whether the music button shows, here and again in exitFloatMode.
        canSwitchOrientation = service.isMusicEnabled() && !videoInfo.isAudioType() && !videoInfo.isRemoteType();
        boolean orientationAdapter = params.orientationOpen;
        boolean autoResume = service.isAutoResume();
        // Rotate mode 1 turns orientation adaptation off whatever the params ask.
        if (service.getRotateMode() == 1) {
            orientationAdapter = false;
        }
        // The start position is the stored playTime when resuming from history or when auto resume
        // is on, and 0 otherwise. For example, playTime 60000 with auto resume off starts at 0,
        // and the hint below offers to resume at that point.
        long startPosition = isResumeFromHistory ? videoInfo.playTime : autoResume ? videoInfo.playTime : 0L;

        // Only the first start takes mute from the params; later videos keep the session's current
        // mute state.
        if (isFirstPlay) {
            isMuted = params.muted;
        }

        String playFrom;
        // The restore marker is used once and then cleared.
        if (isRestoringState) {
            isRestoringState = false;
            playFrom = "restoreState";
        } else {
            playFrom = sourceFrom;
        }

        String audioPath;
        // The URL is the value VideoItemHelper.getDisplayName returns for items it can play, the
        // converted URL for audio-type items, or the stored path otherwise.
        if (ServiceLocator.get(VideoItemHelper.class) != null
                && ServiceLocator.get(VideoItemHelper.class).isPlayable(videoInfo)) {
            audioPath = ServiceLocator.get(VideoItemHelper.class).getDisplayName(videoInfo);
        } else if (videoInfo.isAudioType()) {
            audioPath = Logger2.getYoutubePlayUrl(videoInfo.audioPath);
        } else {
            audioPath = videoInfo.audioPath;
        }
        String remarkPath = videoInfo.remark;
        String[] pathArray;
        // The remark goes in as a second URL only when both strings are non-empty. The protocol is
        // taken from the first URL.
        if (!TextUtils.isEmpty(audioPath) && !TextUtils.isEmpty(remarkPath)) {
            pathArray = new String[]{audioPath, remarkPath};
        } else {
            pathArray = new String[]{audioPath};
        }
        String protocol = UriPathUtilKt.getSourceScheme(videoInfo.resolveType(), pathArray[0]);

        PlayerOptions.Builder builder = new PlayerOptions.Builder();
        PlayerVideoInfo optionInfo = builder.info = videoInfo;
        builder.sourceType = sourceType;
        builder.listener = this;
        builder.clickListener = this;
        builder.urls = pathArray;
        // Title without the file extension
        String title = optionInfo.title;
        if (StringUtils.isEmpty(title)) {
            title = "";
        } else {
            // Only the last dot is cut, so "clip.part1.mp4" becomes "clip.part1". A title with no
            // dot is kept whole.
            int dotIndex = title.lastIndexOf(".");
            if (dotIndex != -1) {
                title = title.substring(0, dotIndex);
            }
        }
        builder.title = title;
        builder.startPosition = (int) startPosition;
        builder.orientationOpen = orientationAdapter;
        builder.lockable = params.lockable;
        builder.continuousPlay = params.continuousPlay;
        builder.collection = params.collection;
        PlayerVideoInfo current = videoInfo;
        builder.isCollection = current.isCollection;
        builder.fullScreen = params.fullScreen;
        builder.audioTrackId = current.audioTrackId;
        builder.showVideoList = params.showVideoList;
        builder.showMusic = params.showMusic;
        builder.showFullScreenSwitch = params.showFullScreenSwitch;
        builder.showVolume = params.showVolume;
        builder.touchEnabled = true;
        builder.from = playFrom;
        builder.referrer = current.referrer;
        builder.startType = 1;
        builder.startTime = startTime;
        builder.isFloat = isFloat;
        builder.muted = isMuted;
        builder.speed = playbackSpeed;
        builder.loopMode = playlistState.cycleState;
        builder.cacheKey = current.cacheKey;
        builder.playerInfo = playerInfo;
        builder.audioMode = isAudioMode;
        // Audio-type items count as local play, as do paths that Logger2 reports as local.
        builder.isLocalPlay = current.isAudioType() || Logger2.isLocalPath(videoInfo.audioPath);
        builder.protocol = protocol;
        builder.backgroundPlay = isInBackground;
        builder.sourceName = videoInfo.mediaSource;

        PlayerConfig playerConfig = new PlayerConfig(builder);
        // The wrapper survives "switch" and "to_video" destroys, so only its context is refreshed.
        // After a session-ending destroy a new one is built.
        if (playerWrapper == null) {
            playerWrapper = new LocalMediaPlayerWrapper(context, sessionTag);
        } else {
            playerWrapper.context = context;
        }

        // Build protocol from PlayerVideoInfo if needed
        PlayerVideoInfo playVideoInfo = playerConfig.playItem;
        // When the options carry a path but no protocol, the protocol is computed again from the
        // item's own audioPath and resolve type.
        if (playVideoInfo != null) {
            if (!TextUtils.isEmpty(playVideoInfo.audioPath) && TextUtils.isEmpty(playerConfig.protocol)) {
                PlayerVideoInfo info = playerConfig.playItem;
                String localPath = info.audioPath;
                int resolvedType = info.resolveType();
                playerConfig.protocol = UriPathUtilKt.getSourceScheme(resolvedType, localPath);
            }
        }

        playerWrapper.makePlayer(playerConfig);

        // Offer to resume from the saved position
        boolean showResumeHint = videoInfo.playTime > 5000L && !isResumeFromHistory && !isAudioMode;
        // The resume hint needs more than 5000 of stored time: 5001 shows it and 5000 does not.
        // Audio mode and history resumes never show it. The history flag is cleared right after
        // use, so the next video does not inherit it.
        isResumeFromHistory = false;

        // View overlay setup
        if (playerView != null) {
            // Each button is set both visible and hidden by its condition, so reused controls do
            // not keep the previous video's state.
            boolean showMusic = canSwitchOrientation && !Logger2.isAudioFile(videoInfo);
            ((PlayerControllerView) playerView).musicButton.setVisibility(showMusic ? View.VISIBLE : View.GONE);
            ((PlayerControllerView) playerView).setSubtitleLayoutVisible(!isAudioMode);
            // The list button needs the list option and more than one video.
            boolean showList = params.showVideoList && playlistState.videoInfos.size() > 1;
            ((PlayerControllerView) playerView).videoListButton.setVisibility(showList ? View.VISIBLE : View.GONE);
            boolean showFloat = service.isFloatEnabled() && !Logger2.isAudioFile(videoInfo);
            PlayerControllerView pv = (PlayerControllerView) playerView;
            pv.floatScreenButton.setVisibility(showFloat ? View.VISIBLE : View.GONE);
            // With no float button, its tip is turned off as well.
            if (!showFloat) {
                pv.floatScreenButton.setNeedTip(false);
            }

            if (showResumeHint) {
                int resumeTime = (int) videoInfo.playTime;
                PlayerControllerView tipView = (PlayerControllerView) playerView;
                tipView.showLeftTip();
                tipView.leftTipLayout.findViewById(R.id.ivCloseLeftTip).setOnClickListener(v -> tipView.onCloseClick(v));
                // Any earlier hide task is removed before a new 4000 ms one is posted, so a quick
                // restart does not hide the new tip early.
                Runnable hideRunnable = tipView.pendingRunnable;
                tipView.leftTipLayout.removeCallbacks(hideRunnable);
                tipView.pendingRunnable = () -> tipView.hideLeftTip();
                tipView.leftTipLayout.postDelayed(tipView.pendingRunnable, 4000L);
                tipView.leftTipLayout.setVisibility(View.VISIBLE);
                // With auto resume, playback already started at the stored point, so the action
                // offers starting over. Without it, the action offers resuming at resumeTime.
                if (autoResume) {
                    EventBuilder event = Logger2.newEvent("play_action");
                    event.put("type", "video");
                    AnalyticsOutline.report(event, "imp", "0", "from", "video_play");
                    tipView.leftTipText.setText(R.string.video_tip_resume_play);
                    tipView.leftActionText.setText(R.string.video_start_over);
                    tipView.leftActionText.setOnClickListener(v -> tipView.onStartOverClick(v));
                } else {
                    EventBuilder event = Logger2.newEvent("play_action");
                    event.put("type", "video");
                    AnalyticsOutline.report(event, "imp", "1", "from", "video_play");
                    tipView.leftTipText.setText(
                            String.format(tipView.mContext.getString(R.string.video_resume_play_tip2),
                                    tipView.formatTime(resumeTime)));
                    tipView.leftActionText.setText(R.string.video_resume);
                    tipView.leftActionText.setOnClickListener(v -> tipView.onResumeClick(resumeTime, v));
                }
            } else {
                // Hide tip
                PlayerControllerView tipView = (PlayerControllerView) playerView;
                LinearLayout tipLayout = tipView.leftTipLayout;
                // The fade-out runs only when the tip layout exists.
                if (tipLayout != null) {
                    TransitionManager.beginDelayedTransition(tipLayout);
                    tipView.leftTipLayout.setVisibility(View.GONE);
                }
            }
        }

        PlayStateTracker stateTracker = ServiceLocator.get(PlayStateTracker.class);
        if (stateTracker != null) {
            stateTracker.setState("start_play", true);
        }

        // Time monitor: record the time until playback starts
        TimeMonitorHub hub = TimeMonitorHub.getInstance();
        // Only a started monitor for this session id records t0, which is the time since its
        // start. An old t0 is replaced, the value is reported once, and the monitor stops so a
        // later start does not record again.
        String monitorId = playSessionId;
        TimeMonitor monitor = hub.monitors.get(monitorId);
        if (monitor != null) {
            if (monitor.started) {
                if (monitor.timestamps.get("t0") != null) {
                    monitor.timestamps.remove("t0");
                }
                long elapsed = System.currentTimeMillis() - monitor.startTime;
                monitor.timestamps.put("t0", elapsed);
                monitor.log("t0: " + elapsed);
                reportTimeEvent(monitor.monitorId, "t0", Long.valueOf(elapsed));
                monitor.startTime = 0L;
                monitor.started = false;
            }
        }

        if (playerWrapper != null) {
            // Audio-type items load a cover image: the pure-audio layout's cover in audio mode,
            // the thumbnail otherwise. This is skipped when the view's activity has been
            // destroyed.
            if (videoInfo.isAudioType()) {
                LocalMediaPlayerWrapper mpw = playerWrapper;
                String coverUrl = Logger2.youTubeThumbnail(videoInfo.videoId);
                boolean showAudioCover = isAudioMode;
                PlayerSetup pvcm = mpw.playerViewControllerManager;
                if (pvcm != null) {
                    PlayerControllerView controller = pvcm.playerView;
                    if (controller != null) {
                        controller.thumbnailView.setAlpha(1.0F);
                        Context viewContext = controller.mContext;
                        if (!(viewContext instanceof Activity) || !((Activity) viewContext).isDestroyed()) {
                            ImageView cover;
                            if (showAudioCover) {
                                cover = (ImageView) controller.getPureAudioLayout().findViewById(R.id.ivCover);
                            } else {
                                cover = controller.thumbnailView;
                                cover.setAlpha(1.0F);
                            }
                            if (controller.presenter.isYoutubeVideo()) {
                                controller.youtubeWatermark.setVisibility(View.VISIBLE);
                            }
                            // The bitmap is center-cropped and cached on disk for all variants;
                            // CoverLoadListener places it.
                            Glide.with(controller.mContext).asBitmap().load(coverUrl)
                                    .apply(new RequestOptions().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL))
                                    .into(new CoverLoadListener(controller, cover, showAudioCover));
                        }
                    }
                }
            }
            LocalMediaPlayerWrapper mpw = playerWrapper;
            CastPlayerView ui = playerUi;
            Logger2.logInfo("QT_LocalMediaPlayerWrapper", "play", new Object[0]);
            // With a UI, the container is emptied before the core view goes in. isLooping selects
            // the float path, where the core enters the float window together with its controller
            // view.
            if (ui != null) {
                FrameLayout container = ui.getPlayerViewContainer();
                if (container != null) {
                    container.removeAllViews();
                    if (!mpw.playParams.isLooping) {
                        container.addView(mpw.getPlayerView());
                    } else {
                        mpw.enterFloatScreen(mpw.context, container, true,
                                ((FloatPlayer) ui).getFloatControllerView());
                    }
                    ui.prepareView();
                }
                MediaPlayerManager pm = mpw.playerManager;
                if (pm != null) {
                    pm.startPlay(Logger2.buildPlayStatInfo(mpw.playParams));
                }
                // The shared holder gets the playing item and a callback that returns playback to
                // this container.
                ScreenSwitchHolder.getInstance().currentVideo = mpw.playParams.playItem;
                ScreenSwitchHolder.getInstance().switchCallback = given -> mpw.switchToNormalScreen(container, given);
            } else {
                // Without a UI, as in background play, playback starts with no view attached.
                MediaPlayerManager pm = mpw.playerManager;
                if (pm != null) {
                    pm.startPlay(Logger2.buildPlayStatInfo(mpw.playParams));
                }
            }
        } else {
            Logger2.logError(TAG, "PlayerWrapper is null",
                    new NullPointerException("PlayerWrapper is null"), new Object[0]);
        }

        // The counters run only when startPlayer gets this far, not on its early returns.
        Logger2.putInt("video_play_count", Logger2.getInt("video_play_count", 0) + 1);
        CountEventTracker.track("video_count");
        if (isNightMode) {
            if (playerView != null) {
                ((PlayerControllerView) playerView).rootView.findViewById(R.id.viewNightMode).setVisibility(View.VISIBLE);
            }
        }

        PlayerVideoInfo finalInfo = videoInfo;
        if (finalInfo != null) {
            // The service hears about each played path.
            service.onVideoPlayed(finalInfo.path);
        }
        // Cleared last, so an early return keeps the next start treated as the first.
        isFirstPlay = false;
    }

    public void pauseOrResumePlay() {
        if (playerWrapper != null) {
            // The flag is set only when pausing a playing video with controls attached; resuming
            // does not clear it.
            if (playerWrapper.isPlaying() && playerView != null) {
                isPausedByUser = true;
            }
            playerWrapper.togglePlay(null);
        }
    }

    /**
     * Seek to next/previous video by relative offset.
     */
    public void seekToNext(int offset) {
        // Refused during A-B repeat. Progress is saved before moving unless the video ended, and
        // the model then picks the video by offset, for example -1 for previous.
        if (blockIfAbRepeat()) return;
        if (playlistState != null && playerWrapper != null && videoInfo != null) {
            if (!isEnded) {
                videoInfo.playTime = playerWrapper.getCurrentPosition();
                VideoDataUpdater.INSTANCE.launchVideoUpdate(videoInfo);
            }
            playlistState.moveByOffset(offset);
        }
    }

    /**
     * Seek to a specific playlist position.
     */
    public void seekToPosition(int index) {
        // Same as seekToNext but with an absolute index. videoInfo must be set whenever a wrapper
        // exists, because it is read without its own check.
        if (blockIfAbRepeat()) return;
        if (playlistState != null && playerWrapper != null) {
            if (!isEnded) {
                videoInfo.playTime = playerWrapper.getCurrentPosition();
                VideoDataUpdater.INSTANCE.launchVideoUpdate(videoInfo);
            }
            playlistState.seekToIndex(index);
        }
    }

    /**
     * Called when the current video finishes playback.
     * Handles shuffle/repeat logic and playlist advancement.
     */
    @Override
    public void onCompletion() {
        Logger2.logInfo(TAG, "onCompletion", new Object[0]);
        EventBuilder event = Logger2.newEvent("play_next_preview");
        event.put("act", "video_play_complete");
        event.send();

        // Cycle state 0 replays the same video and returns before isEnded is set, so progress
        // saving stays on for the replay.
        if (playerWrapper != null && playlistState.cycleState == 0) {
            playerWrapper.replay();
            Logger2.logInfo(TAG, "replay", new Object[0]);
            return;
        }

        // Marks the end, so saveProgress and the seek methods do not overwrite the full-duration
        // position stored next.
        isEnded = true;
        if (playerWrapper != null) {
            PlayerVideoInfo info = videoInfo;
            // The position is stored as equal to the duration.
            info.playTime = playerWrapper.getDuration();
            info.durationTime = playerWrapper.getDuration();
            VideoDataUpdater.INSTANCE.launchVideoUpdate(info);
        }
        CastEventListener listener = playerUi;
        if (listener != null) {
            listener.onSeekComplete();
        }

        // Determine if there's a next video
        boolean hasNext;
        // Cycle state 3 always has a next video. Other states need a position after currentPos;
        // for example, currentPos 4 in a list of 5 has none.
        if (playlistState.cycleState != 3) {
            if (!playlistState.videoInfos.isEmpty()) {
                int size = playlistState.videoInfos.size();
                hasNext = playlistState.currentPos + 1 < size;
            } else {
                hasNext = false;
            }
        } else {
            hasNext = true;
        }

        if (!hasNext) {
            Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
            // The remote show_video_end flag (1) shows the end view in place of leaving, except in
            // the float window. The overlay service is told the video ended.
            boolean showEndView = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ad_control", "video_switch_native")
                    .getInt("show_video_end", 0) == 1
                    && playlistState.playMode != 1;
            if (showEndView) {
                isSwitchingVideo = true;
                if (playerWrapper != null) {
                    PlayerController controller = playerWrapper.controller;
                    if (controller != null) {
                        controller.showVideoSwitchView(videoInfo, playlistState.currentPos);
                    }
                }
                Logger2.getService(PlayerOverlay.class).onVideoEnd(false,
                        playlistState.playMode == 1,
                        isAudioMode || isInBackground);
            } else {
                // Otherwise the session ends with "complete". A page then leaves unless a guide
                // holds it, and a float is dismissed with "complete" as its reason.
                performDestroy("complete");
                if (context instanceof Activity) {
                    SubtitleState.enabled = true;
                    playNextOrFinish();
                } else {
                    FloatPlayer.dismissFrom = "complete";
                    FloatPlayer.Companion.dismissFloat(true, sessionTag);
                }
            }
            return;
        }

        // With a next video but no cycle mode, the same ending applies.
        if (!playlistState.isCycleMode()) {
            performDestroy("complete");
            if (context instanceof Activity) {
                playNextOrFinish();
            } else {
                FloatPlayer.dismissFrom = "complete";
                FloatPlayer.Companion.dismissFloat(true, sessionTag);
            }
            return;
        }

        // Cycle mode: show the switch view or move on
        if (playlistState.isCycleMode()) {
            Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
            // The switch view needs the remote show_video_switch flag and a visible full-screen
            // video: not in the float, not in the background and not in audio mode.
            boolean showTransition = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ad_control", "video_switch_native")
                    .getInt("show_video_switch", 0) == 1
                    && playlistState.playMode != 1
                    && !isInBackground
                    && !isAudioMode;

            if (showTransition) {
                int nextIdx;
                // The target index matches what the move would use: findCurrentIndex in state 3,
                // currentPos + 1 otherwise. An index outside the list shows nothing and does not
                // move.
                if (playlistState.cycleState == 3) {
                    nextIdx = playlistState.findCurrentIndex();
                } else {
                    nextIdx = playlistState.currentPos + 1;
                }
                if (nextIdx >= 0 && nextIdx < playlistState.videoInfos.size()) {
                    isSwitchingVideo = true;
                    PlayerVideoInfo nextVideo = playlistState.videoInfos.get(nextIdx);
                    if (playerWrapper != null) {
                        PlayerController controller = playerWrapper.controller;
                        if (controller != null) {
                            controller.showVideoSwitchView(nextVideo, nextIdx);
                        }
                    }
                    Logger2.getService(PlayerOverlay.class).onVideoEnd(false,
                            playlistState.playMode == 1,
                            isAudioMode || isInBackground);
                }
            } else {
                // Without the switch view, playback moves on at once, the same way playNext does.
                if (playlistState.cycleState == 3) {
                    int idx = playlistState.findCurrentIndex();
                    if (idx != -1) seekToPosition(idx);
                } else {
                    seekToNext(1);
                }
            }
            // complete_next is reported in cycle mode whether or not a move happened.
            EventBuilder event2 = Logger2.newEvent("play_action");
            event2.put("act", "complete_next");
            event2.put("type", "video");
            event2.put("from", getFromTag());
            event2.send();
        }
    }

    /**
     * Leaves the player unless a guide is shown instead.
     */
    public void playNextOrFinish() {
        // The site guide is tried first, then the exit guide. The back event is sent only when
        // neither takes over.
        if (!tryPlayInterstitial() && !tryPlayRewardAd()) {
            notifyBackEvent(true);
        }
    }

    private void cancelPlayInfoJob() {
        // Cancels a running history lookup so its callback cannot start an old video. A job that
        // has already finished stays referenced.
        if (playInfoJob != null && playInfoJob.isActive()) {
            playInfoJob.cancel((CancellationException) null);
            playInfoJob = null;
        }
    }

    public void onExitFloatClick() {
        Logger2.logInfo(TAG, "exitFloatClick", new Object[0]);
        if (exitFloatCallback != null) {
            // isExiting is set and a 5000 ms timeout task is posted under key 2. exitFloatMode and
            // onFloatDestroy clear both.
            FloatWindowConfig.isExiting = true;
            ThreadUtils.main.postDelayed(2, FloatWindowConfig.exitTimeoutTask, 5000L);
            exitFloatCallback.invoke(sourceFrom, sessionTag);
        }
        // Set only when controls are attached. While it is true, enterFloatMode does nothing, and
        // reEnterFullMode clears it.
        if (playerView != null) {
            playlistState.playModeSwitching = true;
        }
        updateRateGuide(true);
    }

    /**
     * Exit float mode and return to full screen.
     */
    public void exitFloatMode() {
        FloatWindowConfig.isExiting = false;
        ThreadUtils.main.remove(FloatWindowConfig.exitTimeoutTask);
        Logger2.logInfo(TAG, "exitFloatMode", new Object[0]);
        // Blocks a new float request until reEnterFullMode clears the flag.
        playlistState.playModeSwitching = true;
        // reEnterFullMode is skipped when getRequestedOrientation reports a change (1).
        if (getRequestedOrientation() != 1) {
            reEnterFullMode();
        }
        // Restores the full-screen zoom kept when the float opened.
        videoScale = lastVideoScale;

        if (playerView != null) {
            // The controls are brought back in line with the page: zoom, scale mode, subtitle and
            // download buttons, then the bubble tip once the view has laid out.
            PlayerControllerView fwc = (PlayerControllerView) playerView;
            fwc.touchView.setZoomScale(fwc.presenter.videoScale);
            fwc.updateScaleMode();
            fwc.updateSubtitleButton();
            fwc.updateDownloadVisibility();
            fwc.rootView.post(() -> fwc.showBubbleTip());
            ControllerHost host = fwc.host;
            if (host != null) {
                // The seek bar's maximum comes from the host's duration.
                fwc.seekBar.setMax(host.getDuration());
            }
            boolean showMusic = canSwitchOrientation && !Logger2.isAudioFile(videoInfo);
            ((PlayerControllerView) playerView).musicButton.setVisibility(showMusic ? View.VISIBLE : View.GONE);
            PlayerModel state = playlistState;
            if (state != null) {
                // The list button again needs the list option and more than one video.
                boolean showList = state.uiParams.showVideoList && state.videoInfos.size() > 1;
                ((PlayerControllerView) playerView).videoListButton.setVisibility(showList ? View.VISIBLE : View.GONE);
            }
        }

        updateRateGuide(true);

        if (videoInfo != null) {
            String currentTrack = videoInfo.extraInfo;
            String subtitle = videoInfo.subtitlePath;
            // A subtitle file that is the selected track (extraInfo equals subtitlePath) is loaded
            // again so the page player shows it. Embedded track numbers and "-1" never match a
            // file path, so they are skipped.
            if (!TextUtils.isEmpty(subtitle) && subtitle.equals(currentTrack)) {
                setSubtitle(subtitle, videoInfo.subtitleOffset);
            }
        }
    }

    /**
     * Get the "from" tag for analytics based on current mode.
     */
    public String getFromTag() {
        if (isAudioMode) {
            return "audio_play";
        }
        return "video_play";
    }

    /**
     * Get the current screen brightness for the player.
     */
    public int getScreenBrightness() {
        // A null context returns 0 and caches nothing.
        if (context == null) return 0;
        PlayerFunctionService service = ServiceLocator.get(PlayerFunctionService.class);
        // A remembered preference is read first when the service keeps brightness. The system
        // setting is used only if the value is still negative, and -1 from both means unknown.
        if (service != null && service.isRememberBrightness()) {
            screenBrightness = CommonUtilsKt.getIntPref("player_screen_brightness", -1);
        }
        if (screenBrightness < 0) {
            screenBrightness = Settings.System.getInt(context.getContentResolver(), "screen_brightness", -1);
        }
        return screenBrightness;
    }

    /**
     * Get the current playlist shuffle/repeat mode.
     */
    public int getPlayMode() {
        // Without a playlist model the mode is 2.
        if (playlistState != null) return playlistState.cycleState;
        return 2;
    }

    @Nullable
    public TrackGroup2 getMediaInfo() {
        if (playerWrapper != null) {
            return playerWrapper.getMediaInfo();
        }
        return null;
    }

    /**
     * Whether the converted output file of the current video exists.
     */
    public boolean isLocalFileMissing() {
        String local = videoInfo.audioPath;
        return FileHelper.exists(Mp3ConvertOperator.OutputPathBuilder.build(local));
    }

    /**
     * Handle click events from UI buttons (play/pause, previous, next, etc.).
     */
    @Override
    public void onClick(View v) {
        // Each branch below handles one button id; ids not listed do nothing.
        int id = v.getId();

        // Both back buttons log and re-enable SubtitleState. The page's back icon leaves at once,
        // while the other back button first lets a guide take over.
        if (id == R.id.back_btn || id == R.id.ivPlayerBack) {
            Logger2.logInfo(TAG, "onClick back_bt", new Object[0]);
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("act", "back");
            event.put("type", "video");
            event.put("from", sourceFrom);
            event.send();
            SubtitleState.enabled = true;

            // Home and other sources differ only in the from value of video_back_home.
            if (PlaySourceUtils.isHomeSource(sourceFrom)) {
                // hasBackPressed is set when Logger2 asks to return home; notifyBackEvent also
                // sets it whenever a UI is attached.
                if (Logger2.shouldReturnHome()) {
                    hasBackPressed = true;
                }
                if (id == R.id.ivPlayerBack) {
                    notifyBackEvent(true);
                } else {
                    playNextOrFinish();
                }
                EventBuilder e = Logger2.newEvent("video_back_home");
                e.put("from", "pullup");
                e.put("act", "click");
                e.send();
            } else {
                if (Logger2.shouldReturnHome()) {
                    hasBackPressed = true;
                }
                if (id == R.id.ivPlayerBack) {
                    notifyBackEvent(true);
                } else {
                    playNextOrFinish();
                }
                EventBuilder e = Logger2.newEvent("video_back_home");
                e.put("from", "launch");
                e.put("act", "click");
                e.send();
            }
        } else if (id == R.id.previous_btn) {
            playPrevious();
        } else if (id == R.id.next_btn) {
            playNext();
        } else if (id == R.id.play_btn) {
            pauseOrResumePlay();
        } else if (id == R.id.player_enter_float_screen) {
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("type", "video");
            event.put("from", "video_play");
            event.put("act", "click_float");
            event.send();
            SubtitleState.enabled = true;
            // Button-initiated float (type 2) with the tip, so the overlay permission may be
            // requested, and the page gets the back event.
            enterFloatMode(true, 2, true);
        } else if (id == 503) {
            // Speed option; the tag holds the chosen speed
            Object tag = v.getTag();
            // A tag that is not a Float is ignored. The speed is stored even without a wrapper,
            // and the history callback applies it to the next player.
            if (tag instanceof Float) {
                float speed = (Float) tag;
                EventBuilder event = Logger2.newEvent("play_action");
                event.put("type", "video");
                event.put("from", getFromTag());
                event.put("act", "speed_play");
                event.put("state", "" + speed);
                event.send();
                playbackSpeed = speed;
                if (playerWrapper != null) {
                    CountEventTracker.track("speed_play_count");
                    isSpeedChanged = true;
                    playerWrapper.setPlaySpeed(speed);
                }
            }
        } else if (id == R.id.lock) {
            // These buttons only count their clicks here.
            CountEventTracker.track("lock_count");
        } else if (id == R.id.ivMute) {
            CountEventTracker.track("mute_count");
        } else if (id == R.id.scale_button) {
            CountEventTracker.track("scale_count");
        } else if (id == R.id.orientation) {
            CountEventTracker.track("orientation_count");
        } else if (id == R.id.player_share) {
            // Sharing needs a context.
            if (context == null) return;
            // Audio-type items share a text link built from audioPath through a chooser. Other
            // items share the file itself.
            if (videoInfo.isAudioType()) {
                // Youtube share
                Context ctx = context;
                String shareTitle = ctx.getResources().getString(R.string.video_share_to);
                String content = context.getResources().getString(R.string.video_share_text)
                        + "https://m.youtube.com/watch?v=" + videoInfo.audioPath;
                Intent intent = new Intent("android.intent.action.SEND");
                intent.putExtra("extra_share_from_player_base", true);
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", content);
                Intent chooser = Intent.createChooser(intent, shareTitle);
                // FLAG_ACTIVITY_NEW_TASK lets the chooser start from a context that is not an
                // Activity.
                chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(chooser);
            } else {
                Context ctx = context;
                FileShareUtils.shareFile(ctx, videoInfo.audioPath, ShareConfig.INSTANCE.getSharePackage(ctx),
                        context.getResources().getString(R.string.video_share_to), null);
                EventBuilder event = Logger2.newEvent("share_video");
                event.put("from", "video_play_more");
                // Size is logged in MiB and time in seconds; for example, 52428800 bytes logs
                // 50.0.
                event.put("size", "" + videoInfo.size / 1024.0F / 1024.0F);
                event.put("time", "" + videoInfo.durationTime / 1000L);
                event.put("format", MimeTypeUtils.getFormat(videoInfo.audioPath));
                event.put("is_encrypt", videoInfo.isEncrypted ? "1" : "0");
                event.send();
            }
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("type", "video");
            event.put("from", getFromTag());
            event.put("act", "play_share");
            event.send();
        } else if (id == R.id.tutorials) {
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("type", "video");
            event.put("from", getFromTag());
            event.put("act", "tutorials");
            event.send();
            if (playerWrapper != null) {
                PlayerSetup pvcm = playerWrapper.playerViewControllerManager;
                if (pvcm != null) {
                    FastWardController fwc = pvcm.playerView;
                    if (fwc != null) {
                        // Resets the step guide for this session tag inside the controls' root
                        // view.
                        GuideStepNavigation.resetShowGuide(fwc.presenter.sessionTag,
                                (ViewGroup) fwc.rootView);
                    }
                }
            }
        }
    }

    public boolean isPlayingVideo() {
        if (videoInfo != null) {
            return videoInfo.isRemoteType();
        }
        return false;
    }

    public boolean isYoutubeVideo() {
        if (videoInfo != null) {
            return videoInfo.isAudioType();
        }
        return false;
    }

    public Unit onUnlockAdCallback() {
        isUnlockAdPending = true;
        return null;
    }

    /**
     * Reset the player for the newly selected video in the playlist.
     */
    @Override
    public void reset() {
        // "switch" keeps the session: the wrapper and media session stay, and the speed goes back
        // to 1.0.
        performDestroy("switch");
        playSessionId = "switch";
        // A "switch" monitor measures the time until the new video starts.
        TimeMonitorHub.getInstance().getMonitor(playSessionId, 2).start();
        // Loads the model's current video. Playback starts later from the history lookup's
        // callback.
        preparePlayerInfo(context, playerUi, playlistState.getCurrentVideo());
        CastEventListener listener = playerUi;
        if (listener != null) listener.onReset();
        if (playbackListener != null) {
            playbackListener.onUpdatePlayingPosition(playlistState.currentPos);
        }
        PlayerVideoInfo info = playlistState.getCurrentVideo();
        // Without a current video, the listeners and media session are not told; preparePlayerInfo
        // has already returned early for null.
        if (info == null) return;
        if (settingsListener != null) {
            settingsListener.onUpdateSettingInfo(info.isCollection, info.decoderType,
                    info.isAudioType(), info.isRemoteType());
        }
        if (playerCallback != null) {
            playerCallback.onVideoChanged(info);
        }
        if (mediaSessionHolder != null) {
            // The media session gets the new title and duration, and state 3 at the stored
            // position.
            mediaSessionHolder.updateMetadata(info.title, "", "", info.durationTime);
            mediaSessionHolder.updatePlaybackState(3, info.playTime);
        }
        // The playing time starts from zero for the item now held in videoInfo.
        videoInfo.playingTime = 0L;
    }

    /**
     * Release background-play resources.
     */
    public void releaseBackgroundResources() {
        // Acts only in background play. The flags are cleared first, and isStopped true skips
        // stopping the background player and the exit report, so the release goes straight to the
        // "normal" destroy unless background play is pending again.
        if (isInBackground) {
            Logger2.logInfo(TAG, "onBackgroundPlayResourceRelease", new Object[0]);
            isInBackground = false;
            isAudioMode = false;
            onFullScreenResourceRelease(true, false);
        }
    }

    /**
     * Called when the float window is being destroyed.
     */
    public void onFloatDestroy() {
        Logger2.logInfo(TAG, "onFloatDestroy", new Object[0]);
        FloatWindowConfig.isExiting = false;
        ThreadUtils.main.remove(FloatWindowConfig.exitTimeoutTask);
        // The context and UI are dropped before the destroy, so nothing later reaches the closed
        // window. "normal" ends the whole session.
        context = null;
        playerUi = null;
        cancelPlayInfoJob();
        performDestroy("normal");
    }

    /**
     * Set mute state and update UI.
     */
    public void setMute(boolean mute, String source) {
        // The state is stored even without a core, so the next start uses it. The event's state is
        // "1" for muted and "2" for sound on, and it is sent only when there is a source.
        isMuted = mute;
        if (!TextUtils.isEmpty(source)) {
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("type", "video");
            event.put("from", source);
            event.put("act", "mute");
            String stateVal = isMuted ? "1" : "2";
            event.put("state", stateVal);
            event.send();
        }
        if (playerWrapper != null
                && playerWrapper.playerManager != null
                && playerWrapper.playerManager.playerCore != null) {
            playerWrapper.playerManager.playerCore.setMute(mute);
        }
        if (playerView != null) {
            ((PlayerControllerView) playerView).setMuteState(isMuted);
        }
    }

    /**
     * Load a new subtitle for the current video.
     */
    public void setSubtitle(String subtitle, long offset) {
        // An external file is stored as both the chosen track and the subtitle path, with its
        // offset, and saved. The embedded track is then turned off with "-1" and the old text
        // cleared before the file is added; an empty subtitle only clears.
        if (videoInfo == null) return;
        videoInfo.extraInfo = subtitle;
        videoInfo.subtitlePath = subtitle;
        videoInfo.subtitleOffset = offset;
        VideoDataUpdater.INSTANCE.launchVideoUpdate(videoInfo);
        if (playerView != null) {
            ((PlayerControllerView) playerView).setSubtitleLayoutVisible(true);
        }
        if (playerWrapper != null) {
            playerWrapper.selectTrack("-1");
            playerWrapper.clearSubtitle();
            if (!TextUtils.isEmpty(subtitle)) {
                LocalMediaPlayerWrapper mpw = playerWrapper;
                if (mpw.playerManager != null) {
                    mpw.playerManager.addTimedTextSource(subtitle);
                }
                if (mpw.controller != null) {
                    mpw.controller.refreshSubtitle();
                }
            }
        }
    }

    /**
     * Switch the subtitle track. A numeric value selects an embedded track,
     * anything else is loaded as an external subtitle file.
     */
    public boolean switchTrack(String path) {
        // videoInfo must be set; it is read without a check.
        PlayerVideoInfo info = videoInfo;
        String currentSub = info.subtitlePath;
        String currentExtra = info.extraInfo;
        // "-1" turns subtitles off.
        boolean isDisable = "-1".equals(path);
        // Turning off an external file that was selected tells the track listener.
        if (isDisable && !TextUtils.isEmpty(currentSub) && currentSub.equals(currentExtra)) {
            if (trackListener != null) {
                trackListener.onTracksChanged();
            }
        }
        // Leaving the off state for a path that is not a number, which is an external file, also
        // tells the listener.
        if ("-1".equals(currentExtra)) {
            try {
                Integer.valueOf(path);
            } catch (Exception e) {
                if (trackListener != null) {
                    trackListener.onTracksChanged();
                }
            }
        }
        // The choice is saved before the checks below, so the stored track follows the request
        // even when no player exists.
        videoInfo.extraInfo = path;
        VideoDataUpdater.INSTANCE.launchVideoUpdate(videoInfo);
        if (playerWrapper == null || TextUtils.isEmpty(path)) {
            return false;
        }
        if (playerView != null) {
            ((PlayerControllerView) playerView).setSubtitleLayoutVisible(!isDisable);
        }
        // Integer.valueOf serves only as a test. "2" selects embedded track 2 and returns
        // selectTrack's result; "sub.srt" throws, takes the external-file path and returns true.
        try {
            Integer.valueOf(path);
            playerWrapper.clearSubtitle();
            return playerWrapper.selectTrack(path);
        } catch (Exception e) {
            playerWrapper.selectTrack("-1");
            playerWrapper.clearSubtitle();
            if (!TextUtils.isEmpty(path)) {
                LocalMediaPlayerWrapper mpw = playerWrapper;
                if (mpw.playerManager != null) {
                    mpw.playerManager.addTimedTextSource(path);
                }
                if (mpw.controller != null) {
                    mpw.controller.refreshSubtitle();
                }
            }
            return true;
        }
    }

    /**
     * Check if AB repeat is active and block the action.
     */
    public boolean blockIfAbRepeat() {
        // Shows the toast and returns true while A-B repeat runs, and callers return at once.
        if (isAbRepeatActive) {
            ToastUtils.showResToast(R.string.video_tip_not_support_in_ab);
            return true;
        }
        return false;
    }

    /** Playing: the dialogs pause and resume by it, the notification shows its stop icon by it. */
    @Override
    public boolean isReady() {
        return playerWrapper != null && playerWrapper.playerManager != null && playerWrapper.playerManager.isPlaying();
    }

    @Override
    public void play() {
        startPlay();
    }

    /** Ends the session (performDestroy) with the given end type. */
    public void release(String endType) {
        performDestroy(endType);
    }

    /** Resumes playback: the dialogs and the recorder call it as they close over a paused video. */
    @Override
    public void release() {
        startPlay();
    }

    public void pausePlay() {
        if (playerWrapper != null) {
            playerWrapper.pausePlayback();
        }
    }

    public void startPlay() {
        LocalMediaPlayerWrapper mpw = playerWrapper;
        // Goes straight to the manager; nothing happens before a player exists.
        if (mpw != null) {
            Logger2.logDebug("QT_LocalMediaPlayerWrapper", "playerStart", new Object[0]);
            MediaPlayerManager pm = mpw.playerManager;
            if (pm != null) {
                pm.startPlayback();
            }
        }
    }

    public void updateRateGuide(boolean show) {
        // The impression is reported on each change from hidden to shown; repeated shows send
        // nothing.
        if (!isRateGuideShown && show) {
            EventBuilder event = Logger2.newEvent("rate_guide");
            event.put("from", "video_play");
            event.put("act", "imp_rate_button");
            event.send();
        }
        isRateGuideShown = show;
    }

    /**
     * Capture the current video frame.
     */
    public void captureFrame(String name) {
        LocalMediaPlayerWrapper mpw = playerWrapper;
        if (mpw != null) {
            MediaPlayerManager pm = mpw.playerManager;
            // The capture config is built from the core and the manager's context.
            if (pm != null) {
                new FrameCapture().capture(name, Logger2.buildCaptureConfig(pm.playerCore, pm.context, true));
            }
        }
    }

    /**
     * Toggle mute state and show a toast.
     */
    public void toggleMute(String source) {
        setMute(!isMuted, source);
        // The mute change happens even without a context; only the toast needs one.
        if (context == null) return;
        if (isMuted) {
            ToastUtils.showToast(context.getString(R.string.video_more_sound_off));
        } else {
            ToastUtils.showToast(context.getString(R.string.video_more_sound_on));
        }
    }

    public void exitAbRepeat(String reason) {
        // The repeat helper is stopped even when this presenter had no repeat running. The rest
        // runs only while repeat is active, and both bounds go back to 0.
        VideoRepeatHelper.stopRepeat();
        if (!isAbRepeatActive) return;
        isAbRepeatActive = false;
        abRepeatStart = 0L;
        abRepeatEnd = 0L;
        // The analytics report, the seek bar reset and hiding the tip all need the controls.
        if (playerView != null) {
            PlayerControllerView fwc = (PlayerControllerView) playerView;
            AnalyticsOutline.report(Logger2.newEvent("AB_repeat"), "act", "exit", "from", reason);
            fwc.seekBar.exitABRepeatMode();
            LinearLayout tipLayout = fwc.leftTipLayout;
            if (tipLayout != null) {
                tipLayout.setVisibility(View.GONE);
            }
            fwc.isNewVideo = false;
        }
    }

    /**
     * Binds the presenter to a player screen and starts, restores or moves playback
     * depending on how the player was entered.
     */
    public void onCreate(Context context, PlayerParams playerParams, CastPlayerView playerView, boolean isResumed) {
        Logger2.logInfo(TAG, "onCreate", new Object[0]);
        if (context == null) {
            throw new RuntimeException("The context must not be null!");
        }
        // A previous presenter still in background play is released before this one becomes
        // currentInstance.
        VideoPlayerPresenter previous = currentInstance;
        if (previous != null && previous.isInBackground) {
            previous.releaseBackgroundResources();
        }
        this.context = context;
        this.playerUi = playerView;
        currentInstance = this;
        // The model is kept across calls, so a later onCreate only updates its item from the new
        // params.
        if (playlistState == null) {
            playlistState = new PlayerModel(this, false);
        }
        playlistState.updateMediaItem(playerParams);
        // A resumed screen is treated as entry flag 0.
        if (isResumed) {
            playlistState.playEnterFlag = 0;
        }
        // Flags 0 and 3 need an Activity; any other flag, such as the float's 2, may run on
        // another context.
        if (!(context instanceof Activity)) {
            int flag = playlistState.playEnterFlag;
            if (flag == 0 || flag == 3) {
                throw new RuntimeException("The context must be activity's content!");
            }
        }

        int entryFlag = playlistState.playEnterFlag;

        // Flag 2: the float window takes over the existing player. It plays on if it was playing
        // when the float was asked for, and stays paused otherwise.
        if (entryFlag == 2) {
            Logger2.logInfo(TAG, "enterFloatMode", new Object[0]);
            playlistState.playMode = 1;
            CastPlayerView ui = playerUi;
            // Only a FloatPlayer UI with an existing wrapper gets the core.
            if (ui != null && ui instanceof FloatPlayer && playerWrapper != null) {
                if (videoInfo != null && videoInfo.isAudioType()) {
                    playerWrapper.notifyVideoResumed();
                }
                if (wasFloatMode) {
                    startPlay();
                } else {
                    pausePlay();
                }
                playerWrapper.enterFloatScreen(this.context, playerUi.getPlayerViewContainer(), false,
                        ((FloatPlayer) playerUi).getFloatControllerView());
                playerUi.prepareView();
            }
            playlistState.playModeSwitching = false;
            // The full-screen value of videoScale, which feeds setZoomScale, is kept in
            // lastVideoScale. The float uses 1.0, and exitFloatMode restores the kept value. Example:
            // 1.5 before float, 1.0 during, 1.5 after.
            lastVideoScale = videoScale;
            videoScale = 1.0F;
            if (this.playerView != null) {
                PlayerControllerView fwc = (PlayerControllerView) this.playerView;
                fwc.updateScaleMode();
                if (fwc.isPlayingVideo()) {
                    fwc.updateVideoMode();
                }
            }
            // The page's controls are dropped while in the float; reEnterFullMode sets them again.
            this.playerView = null;
            return;
        }
        // Flag 3: back from the float to this page. Without a video, the page is closed instead.
        if (entryFlag == 3) {
            if (videoInfo == null) {
                notifyBackEvent(false);
                Logger2.logError(TAG, "mVideoInfo is null",
                        new IllegalStateException(), new Object[0]);
                return;
            }
            exitFloatMode();
            return;
        }
        // A fresh start measures time under "normal", loads the current video and tells the
        // overlay service. A resumed screen skips this and keeps the running player.
        if (!isResumed) {
            playSessionId = "normal";
            TimeMonitorHub.getInstance().getMonitor(playSessionId, 2).start();
            preparePlayerInfo(context, playerView, playlistState.getCurrentVideo());
            PlayerParams.ResolvedPlayerParams params = playlistState.uiParams;
            PlayerOverlay overlay = Logger2.getService(PlayerOverlay.class);
            if (params != null) {
                PlayerVideoInfo info = videoInfo;
                if (info != null) {
                    overlay.onPlayerCreated(info.referrer, PlaySourceUtils.isHomeSource(params.from));
                } else {
                    overlay.onPlayerCreated(null, PlaySourceUtils.isHomeSource(null));
                }
            } else {
                overlay.onPlayerCreated(null, PlaySourceUtils.isHomeSource(null));
            }
        }
        // Every path that reaches this point registers the listener, which writes the overlay's
        // video mode into the current controls.
        ServiceLocator.get(PlayerOverlay.class).setVideoModeListener(mode -> {
            PlayerUiView view = this.playerView;
            if (view != null) {
                int videoMode = mode;
                PlayerControllerView controllerView = (PlayerControllerView) view;
                controllerView.pendingVideoMode = videoMode;
                controllerView.updateVideoMode();
            }
            return null;
        });
    }

    public boolean isPlaying() {
        if (playerWrapper != null) {
            return playerWrapper.isPlaying();
        }
        return false;
    }

    public void setScreenBrightness(int brightness) {
        screenBrightness = brightness;
        PlayerFunctionService service = ServiceLocator.get(PlayerFunctionService.class);
        // Stored in the preference only when the service remembers brightness.
        if (service != null && service.isRememberBrightness()) {
            CommonUtilsKt.putIntPref("player_screen_brightness", brightness);
        }
        Context ctx = context;
        if (ctx instanceof Activity) {
            Activity activity = (Activity) ctx;
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            // The window takes brightness divided by the maximum, and only when that ratio lies
            // within 0..1. With a maximum of 255, 128 gives about 0.5; -1 or 300 leave the window
            // value unchanged, though the attributes are still set again.
            float ratio = (float) brightness / BrightnessUtils.getMaxBrightness();
            if (ratio >= 0.0F && ratio <= 1.0F) {
                attributes.screenBrightness = ratio;
            }
            activity.getWindow().setAttributes(attributes);
        }
    }

    /**
     * Switches from audio playback back to the video playlist.
     */
    public void backToVideoMode(boolean returnToVideo) {
        Logger2.logInfo(TAG, "backToVideoMode", new Object[0]);
        // Without a backed-up playlist, the page simply closes.
        if (audioPlayList == null) {
            Context ctx = context;
            if (ctx instanceof Activity) {
                ((Activity) ctx).finish();
            }
            return;
        }
        // In background play with returnToVideo, only the background resources are released.
        if (isInBackground && returnToVideo) {
            releaseBackgroundResources();
            return;
        }
        EventBuilder event = Logger2.newEvent("play_action");
        event.put("type", "video");
        event.put("from", "audio_play");
        event.put("act", "back_to_video");
        event.send();
        // The backup becomes the playlist, and the position is where the current video sits in it;
        // indexOf gives -1 when the video is not found.
        playlistState.setVideoList(audioPlayList);
        PlayerModel state = playlistState;
        state.currentPos = state.videoInfos.indexOf(videoInfo);
        Context ctx = context;
        // The video restarts at the audio position: the service is stopped, the time is saved,
        // audio mode is turned off and history resume on, a "to_video" destroy keeps the session,
        // and the video is loaded again.
        if (ctx instanceof Activity && videoInfo != null) {
            VideoPlayerService.Companion.stop(ctx);
            LocalMediaPlayerWrapper mpw = playerWrapper;
            if (mpw != null) {
                videoInfo.playTime = mpw.getCurrentPosition();
                videoInfo.durationTime = playerWrapper.getDuration();
                isAudioMode = false;
                isResumeFromHistory = true;
                performDestroy("to_video");
                preparePlayerInfo(context, playerUi, videoInfo);
                if (returnToVideo) {
                    isReturnToVideo = true;
                }
            }
        }
        // Both backups are dropped, so a second call closes the page.
        audioPlayList = null;
        backupPlayList = null;
    }

    public void preparePlayerInfo(Context context, CastPlayerView playerView, PlayerVideoInfo playerVideoInfo) {
        // Runs only with a video, a context, and either background play or a UI; otherwise nothing
        // changes.
        if (playerVideoInfo != null && context != null && (isInBackground || playerView != null)) {
            Logger2.logInfo(TAG, "preparePlayerInfo videoInfo:" + playerVideoInfo, new Object[0]);
            // Media info is loaded for items whose resolveType is 0.
            if (playerVideoInfo.resolveType() == 0) {
                this.playerInfo = app.common.util.MediaFilesKt.loadMediaInfo(playerVideoInfo.audioPath, context);
            }
            EncryptInfo fileInfo = this.playerInfo;
            if (fileInfo != null) {
                // When verification fails, a toast is shown and either the float closes or the
                // page goes back in a task posted to this thread's handler. The video is not set.
                if (!fileInfo.verifySucc) {
                    ToastUtils.showResToast(R.string.player_ui_corrupted);
                    if (FloatPlayer.isFloatShowing()) {
                        FloatPlayer.Companion.dismissFloat(true, sessionTag);
                        return;
                    }
                    new Handler().post(() -> notifyBackEvent(false));
                    return;
                }
                // On a version mismatch, a toast is shown and either the float closes or an
                // upgrade dialog opens whose callback goes back.
                if (!fileInfo.verFit) {
                    ToastUtils.showResToast(R.string.player_ui_upgrade);
                    if (FloatPlayer.isFloatShowing()) {
                        FloatPlayer.Companion.dismissFloat(true, sessionTag);
                        return;
                    }
                    new PlayerUIUpgradeDialog(context, () -> {
                        notifyBackEvent(false);
                        return null;
                    }).show();
                    return;
                }
            }
            // Once the video is accepted, the end flag is cleared, the video and start time are
            // set, and the history lookup then starts playback.
            isEnded = false;
            this.videoInfo = playerVideoInfo;
            startTime = SystemClock.elapsedRealtime();
            loadVideoInfo(playerVideoInfo);
        }
    }

    /**
     * Saves progress and releases the player; "normal", "error" and "complete"
     * also end the whole session.
     */
    public void performDestroy(String endType) {
        Logger2.logInfo(TAG, "performDestroy endType=" + endType, new Object[0]);
        // Progress is saved while the wrapper still exists, because it reads the wrapper's
        // position.
        saveProgress();
        isRestoringState = false;
        isPrepared = false;
        LocalMediaPlayerWrapper mpw = playerWrapper;
        if (mpw != null) {
            Logger2.logDebug("QT_LocalMediaPlayerWrapper", "destroy endType=" + endType, new Object[0]);
            // The end report gets the end type. The stats callback is cleared before the player is
            // released.
            Logger2.reportPlayEnd(mpw.playParams, mpw.playerManager, endType);
            mpw.playStats.callBack = null;
            mpw.releasePlayer();
            MediaPlayerManager pm = mpw.playerManager;
            if (pm != null) {
                pm.destroyPlayer();
            }
        }
        // Types other than "normal", "error" and "complete", such as "switch" and "to_video", keep
        // the wrapper, media session and registration, and only reset the speed. The three
        // session-ending types release the media session, drop the wrapper and controls, reset the
        // play mode, release the audio effects when enabled, and unregister this presenter.
        if (!"normal".equals(endType) && !"error".equals(endType) && !"complete".equals(endType)) {
            playbackSpeed = 1.0F;
            isSpeedChanged = false;
        } else {
            MediaSessionHolder holder = mediaSessionHolder;
            if (holder != null) {
                MediaSessionCompat session = holder.mediaSession;
                session.setActive(false);
                MediaSessionCompat sessionToRelease = holder.mediaSession;
                sessionToRelease.release();
                mediaSessionHolder = null;
            }
            playerWrapper = null;
            PlayerModel state = playlistState;
            if (state != null) {
                state.playMode = 0;
                state.playModeSwitching = false;
            }
            playerView = null;
            // Each effect that exists is released, then all four are set to null and the holder is
            // marked released.
            if (Logger2.getService(PlayerFunctionService.class).isEqualizerEnabled()) {
                EqualizerPresenter effects = EqualizerPresenter.getInstance();
                Equalizer equalizer = effects.equalizer;
                if (equalizer != null) {
                    equalizer.release();
                }
                PresetReverb presetReverb = effects.presetReverb;
                if (presetReverb != null) {
                    presetReverb.release();
                }
                BassBoost bassBoost = effects.bassBoost;
                if (bassBoost != null) {
                    bassBoost.release();
                }
                Virtualizer virtualizer = effects.virtualizer;
                if (virtualizer != null) {
                    virtualizer.release();
                }
                effects.equalizer = null;
                effects.presetReverb = null;
                effects.bassBoost = null;
                effects.virtualizer = null;
                effects.isReleased = true;
            }
            if (isYoutubeVideo()) {
                EventBus.getDefault().post("youtube_webview_player_destroy");
            }
            currentInstance = null;
            instancesByTag.remove(sessionTag);
        }
        // These reset on every end type, whether or not the session ends.
        orientationState = 0;
        videoScale = 1.0F;
        lastVideoScale = 1.0F;
        LoudnessEnhancer enhancer = VolumeUtils.loudnessEnhancer;
        if (enhancer != null) {
            enhancer.release();
        }
        VolumeUtils.loudnessEnhancer = null;
    }

    /**
     * Loads the stored history of the video, then starts playback.
     */
    public void loadVideoInfo(PlayerVideoInfo playerVideoInfo) {
        // A running lookup is cancelled first, so only the latest video's callback starts
        // playback.
        cancelPlayInfoJob();
        Function1 callback = new Function1() {
            @Override
            public Object invoke(Object result) {
                PlayerVideoInfo loaded = (PlayerVideoInfo) result;
                // A null result means the lookup failed, and the user gets a toast and goes back.
                if (loaded != null) {
                    videoInfo = loaded;
                    long currentTimeMillis = System.currentTimeMillis();
                    PlayerVideoInfo current = videoInfo;
                    // The stored record replaces videoInfo and is stamped with the current time as
                    // its last play. Audio-type items get the fixed cache key.
                    current.lastPlayTime = currentTimeMillis;
                    if (current.isAudioType()) {
                        videoInfo.cacheKey = "youtube";
                    }
                    Logger2.logInfo(TAG, "updateHistoryInfo current position=" + loaded.playTime + "",
                            new Object[0]);
                    // Playback starts only when no rotation was requested. The speed is applied
                    // after makePlayer, because the new player starts at its own speed.
                    if (getRequestedOrientation() != 1) {
                        startPlayer();
                        LocalMediaPlayerWrapper mpw = playerWrapper;
                        if (mpw != null) {
                            mpw.setPlaySpeed(playbackSpeed);
                        }
                    }
                } else {
                    ToastUtils.showToast(context.getString(R.string.player_fail));
                    notifyBackEvent(false);
                }
                return null;
            }
        };
        SelectOrAddVideoInfoCoroutine lookup = new SelectOrAddVideoInfoCoroutine(playerVideoInfo, callback);
        // The lookup runs in GlobalScope on VideoDataUpdater's dispatcher and is kept in
        // playInfoJob for cancelling.
        playInfoJob = BuildersKt.launch(GlobalScope.INSTANCE, VideoDataUpdater.dispatcher, CoroutineStart.DEFAULT,
                (scope, continuation) -> lookup.selectOrAddVideoInfo(continuation));
    }

    public static Unit reportTimeEvent(String itemType, String act, Long duration) {
        EventBuilder event = Logger2.newEvent("play_action");
        event.put("act", act);
        // The duration is concatenated into a string, so null is logged as "null".
        event.put("duration", "" + duration);
        event.put("item_type", itemType);
        event.send();
        return null;
    }

    public void notifyBackEvent(boolean defaultStart) {
        CastEventListener listener = playerUi;
        // Without a UI nothing happens, and hasBackPressed stays as it was.
        if (listener != null) {
            hasBackPressed = true;
            listener.onBackEvent(defaultStart);
        }
    }

    /**
     * Opens the float window and moves the last activity's task to the back.
     */
    public Unit moveToBackground(Boolean hasHit) {
        // hasHit is unboxed here, so it must not be null.
        if (hasHit) {
            // Opens the float without a tip but with the back event, then moves the last activity
            // in the stack to the back. The stack is copied before pollLast, and any exception
            // from moveTaskToBack is ignored.
            enterFloatMode(false, 0, true);
            ActivityStack stack = (ActivityStack) ActivityStack.instanceHolder.getValue();
            if (stack.activities == null) {
                stack.activities = new LinkedList<>();
            }
            LinkedList activities = stack.activities;
            Activity last = (Activity) new LinkedList<>(activities).pollLast();
            if (last != null) {
                try {
                    last.moveTaskToBack(true);
                } catch (Exception ignore) {}
            }
        }
        return null;
    }

    /**
     * Called when full-screen resources are no longer needed; keeps playing in the
     * background when background play is pending.
     */
    public void onFullScreenResourceRelease(boolean isStopped, boolean isPaused) {
        Logger2.logInfo(TAG, "onFullScreenResourceRelease isBackgroundPlayDestroy=" + isStopped
                + " isDestroyForHiddenChange=" + isPaused, new Object[0]);
        // isStopped means the background player is already gone; otherwise it is stopped here.
        if (!isStopped) {
            BackgroundPlayer.Companion.getInstance().stop();
        }
        // With background play pending, the view and audio focus are given up but the session
        // stays alive. The controller manager, audio focus and auto-rotate listener are released,
        // the UI is dropped, the application context replaces the page, and the exit is reported.
        if (isBackgroundPending) {
            Logger2.logInfo(TAG, "enterBackgroundPlay", new Object[0]);
            isBackgroundPending = false;
            isInBackground = true;
            LocalMediaPlayerWrapper mpw = playerWrapper;
            if (mpw != null) {
                mpw.closePlayer();
                MediaPlayerManager pm = playerWrapper.playerManager;
                if (pm != null) {
                    MediaPlayerCore core = pm.playerCore;
                    if (core != null) {
                        core.releaseControllerManager();
                    }
                }
                MediaPlayerManager pm2 = playerWrapper.playerManager;
                if (pm2 != null) {
                    pm2.abandonAudioFocus();
                }
                MediaPlayerManager pm3 = playerWrapper.playerManager;
                if (pm3 != null) {
                    AutoRotateManager autoRotateManager = pm3.autoRotateManager;
                    if (autoRotateManager != null) {
                        autoRotateManager.stopListening();
                        pm3.autoRotateManager = null;
                    }
                }
                playerWrapper.releasePlayer();
                playerUi = null;
            }
            reportExitEvent();
            context = AppContext.INSTANCE.getContext();
            EventBus.getDefault().post(new PlayerEvent("player_ui_destroy",
                    Boolean.valueOf(PlaySourceUtils.isHomeSource(sourceFrom))));
            return;
        }
        // Otherwise, and only with a context: the service stops and the callback is dropped, and
        // an Activity context is dropped as well.
        Context ctx = context;
        if (ctx == null) return;
        VideoPlayerService.Companion.stop(ctx);
        playerCallback = null;
        if (context instanceof Activity) {
            context = null;
        }
        PlayerModel state = playlistState;
        // Outside the float the session ends with "normal". The UI is kept if a float is showing,
        // and the exit event goes out only when neither flag is set.
        if (state != null && state.playMode != 1) {
            performDestroy("normal");
            if (!FloatPlayer.isFloatShowing()) {
                playerUi = null;
            }
            isAudioMode = false;
            List<PlayerVideoInfo> list = backupPlayList;
            if (list != null) {
                list.clear();
                backupPlayList = null;
            }
            if (!isStopped && !isPaused) {
                reportExitEvent();
                EventBus.getDefault().post(new PlayerEvent("player_ui_destroy",
                        Boolean.valueOf(PlaySourceUtils.isHomeSource(sourceFrom))));
            }
            // The pending task is removed and any lookup is cancelled, so neither can act after
            // the page is gone.
            Runnable pending = pendingRunnable;
            if (pending != null) {
                ThreadUtils.main.remove(pending);
            }
            cancelPlayInfoJob();
        }
    }

    public void onSystemVolumeChanged(int volume) {
        EventBuilder event = Logger2.newEvent("play_action");
        event.put("type", "video");
        String from = isAudioMode ? "audio_play" : "video_play";
        event.put("from", from);
        event.put("act", "SysVol");
        event.send();
        LocalMediaPlayerWrapper mpw = playerWrapper;
        if (mpw != null) {
            // The player's volume control gets the percentage, and VolumeUtils stores the raw
            // value with the current from tag.
            float scaledVolume = VolumeUtils.volumeToPercent(volume);
            VolumeControl volumeControl = mpw.volumeControl;
            if (volumeControl != null) {
                volumeControl.setVolume(scaledVolume);
            }
        }
        VolumeUtils.setVolume(volume, getFromTag());
    }

    /**
     * Handles a player error: offers link repair for HTTP 4xx, an error report
     * dialog for local files, or leaves the player.
     */
    public void onErrorListener(int what, int extra, String message, int playPosition) {
        // HTTP 4xx in an activity with a page URL may be handed to link repair, which ends the
        // handling here. In the float window the error is handled at once, which ends it too.
        if (extra >= 400 && extra < 500) {
            if (context instanceof Activity) {
                if (videoInfo != null && !TextUtils.isEmpty(videoInfo.pageUrl)) {
                    PlayerFunctionService linkService = ServiceLocator.get(PlayerFunctionService.class);
                    if (linkService.handleLinkError(context, videoInfo.pageUrl, videoInfo.referrer, () -> {
                        notifyBackEvent(true);
                        return null;
                    })) {
                        return;
                    }
                }
            } else {
                onPlayerErrorHandled();
                return;
            }
        }
        Logger2.logWarn(TAG, "onErrorListener what=" + what
                + " extra=" + extra + " msg=" + message, new Object[0]);
        // A remote list of formats that are excluded from the report dialog, with ".mp4" when none
        // is configured.
        ArrayList<String> defaultFormats = new ArrayList<>();
        defaultFormats.add(".mp4");
        Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
        List filterFormats = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ui", "feedback")
                .getObject("filter_format", new TypeToken<List<String>>() {}.getType(), defaultFormats);
        String audioPath = videoInfo != null ? videoInfo.audioPath : "";
        // Files in a filtered format are not offered for upload
        boolean notFiltered = true;
        // Suffix match on the path: with [".mp4"], "/a/b.mp4" is excluded, and "/a/b.MP4" is not,
        // since endsWith is case-sensitive.
        Iterator iterator = filterFormats.iterator();
        while (iterator.hasNext()) {
            if (audioPath.endsWith((String) iterator.next())) {
                notFiltered = false;
                break;
            }
        }
        Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
        boolean uploadEncrypted = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ui", "feedback")
                .getBoolean("is_upload_encrypted", false);
        // Upload is allowed for files that isValidMediaFile rejects, or for every file when
        // is_upload_encrypted is on.
        boolean canUpload = !app.common.util.MediaFilesKt.isValidMediaFile(audioPath, context) || uploadEncrypted;
        PlayerFunctionService service = ServiceLocator.get(PlayerFunctionService.class);
        // The dialog needs feedback enabled, a local item, an allowed format and upload
        // permission. A float skips the dialog and ends the session at once.
        if (service.isFeedbackEnabled() && videoInfo.isLocalType() && notFiltered && canUpload) {
            if (context instanceof Activity) {
                String filePath = audioPath;
                // The first callback ends the session. The second does the same for player
                // sources, otherwise only marks the dialog shown, and in both cases posts the
                // upload with the path and position.
                new PlayErrorDialog(context, () -> {
                    onPlayerErrorHandled();
                    return null;
                }, () -> {
                    if (PlaySourceUtils.isPlayerSource(getFromTag())) {
                        onPlayerErrorHandled();
                    } else {
                        isErrorDialogShown = true;
                    }
                    new Handler().post(() -> service.uploadErrorFile(filePath, playPosition));
                    return null;
                }).show();
            } else {
                onPlayerErrorHandled();
            }
        } else {
            // In every other case the user gets a toast and the session ends.
            Context ctx = context;
            ToastUtils.showToast(ctx.getString(R.string.player_fail));
            onPlayerErrorHandled();
        }
        // Every path except link repair and the float window's HTTP 4xx reaches this callback.
        PlayerCallback listener = playerCallback;
        if (listener != null) {
            listener.onPlayerError();
        }
    }

    /**
     * Moves to the next loop mode and reports the change.
     */
    public void switchLoopMode(String point) {
        // The toasts need a context, so nothing changes without one.
        if (context == null) return;
        PlayerModel state = this.playlistState;
        if (state != null) {
            // Modes go 2 → 0 → 3 → 1 → 2. For example, from 1 the new mode is the default 2,
            // because that branch does not change it.
            int oldMode = state.cycleState;
            int newMode = 2;
            String modeStr;
            if (oldMode == 3) {
                // Only mode 0 turns the wrapper's auto play on. The moves 3 → 1 and 1 → 2 also set
                // continuousPlay to false and true.
                if (this.playerWrapper != null) {
                    this.playerWrapper.setAutoPlay(false);
                }
                PlayerParams.ResolvedPlayerParams params = this.playlistState.uiParams;
                if (params != null) {
                    params.continuousPlay = false;
                }
                ToastUtils.showToast(context.getString(R.string.video_more_loop_none));
                modeStr = "1  ";
                newMode = 1;
            } else if (oldMode == 1) {
                if (this.playerWrapper != null) {
                    this.playerWrapper.setAutoPlay(false);
                }
                PlayerParams.ResolvedPlayerParams params = this.playlistState.uiParams;
                if (params != null) {
                    params.continuousPlay = true;
                }
                ToastUtils.showToast(context.getString(R.string.video_more_loop_all));
                modeStr = "3 ";
            } else if (oldMode == 2) {
                if (this.playerWrapper != null) {
                    this.playerWrapper.setAutoPlay(true);
                }
                ToastUtils.showToast(context.getString(R.string.video_more_repeat_current));
                modeStr = "2  ";
                newMode = 0;
            } else {
                if (this.playerWrapper != null) {
                    this.playerWrapper.setAutoPlay(false);
                }
                ToastUtils.showResToast(R.string.video_shuffle_play);
                modeStr = "4  ";
                newMode = 3;
            }
            // The new mode is stored in the model and the preference, reported with its state
            // string, and passed to the settings listener.
            this.playlistState.cycleState = newMode;
            Logger2.putInt("video_loop_mode", newMode);
            EventBuilder event = Logger2.newEvent("play_action");
            event.put("type", "video");
            event.put("from", getFromTag());
            event.put("act", point);
            event.put("state", modeStr);
            event.send();
            if (this.settingsListener != null) {
                this.settingsListener.onLoopModeChange(newMode);
            }
        }
    }

    /**
     * Enter float window mode, asking for the overlay permission when needed.
     */
    public void enterFloatMode(boolean showTip, int initiateType, boolean showMainActivity) {
        PlayerModel state = this.playlistState;
        // Ignored while a switch is running, when already in the float, or during A-B repeat.
        // playlistState must exist.
        if (state.playModeSwitching || state.playMode == 1) {
            return;
        }
        if (blockIfAbRepeat()) {
            return;
        }
        CastEventListener listener = this.playerUi;
        if (listener != null) {
            listener.onBuffering();
        }
        // Type 1 is remembered as has_double_click_float. The reported origin is "button" for 2,
        // "double_click" for 1 and "auto" otherwise.
        if (initiateType == 1) {
            Logger2.putBoolean("has_double_click_float", true);
        }
        String popupFrom = "double_click";
        String initiateFrom;
        if (initiateType == 2) {
            initiateFrom = "button";
        } else if (initiateType == 1) {
            initiateFrom = "double_click";
        } else {
            initiateFrom = "auto";
        }
        // Remembered so onCreate's float entry can resume or stay paused.
        this.wasFloatMode = isPlaying();
        boolean willDisplay = false;
        // With a tip on an Activity: without permission the authorization dialog opens, and an
        // allow result opens the float later; with permission the float opens now. A tip on a
        // non-Activity context opens nothing, and without a tip only permission already granted
        // counts.
        if (showTip) {
            if (initiateType != 1) {
                popupFrom = "button";
            }
            Context context = this.context;
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                final String finalInitiateFrom = initiateFrom;
                AuthResultListener permissionOnly = (allowed) -> {
                    if (allowed) {
                        showFloatPlayer(showMainActivity, finalInitiateFrom);
                    }
                };
                boolean hasPermission = OverlayPermission.canDrawOverlays(activity);
                if (!hasPermission) {
                    OverlayPermission.overlayChecked = false;
                    if (activity != null) {
                        new FloatAuthorizationDialog(activity, this, permissionOnly, popupFrom).show();
                        // Still false here, so the float waits for the dialog's result.
                        willDisplay = hasPermission;
                    }
                } else {
                    willDisplay = hasPermission;
                }
            }
        } else {
            willDisplay = OverlayPermission.canDrawOverlays(this.context);
        }
        if (willDisplay) {
            showFloatPlayer(showMainActivity, initiateFrom);
        }
    }

    private void showFloatPlayer(boolean isPlaying, String initiateFrom) {
        // The parameter named isPlaying carries enterFloatMode's showMainActivity flag; when it is
        // true, the page gets the back event.
        if (context == null) return;
        if (playerWrapper != null) {
            playerWrapper.closePlayer();
        }
        // The wrapper's player is closed first, then the switch flag blocks new float requests.
        playlistState.playModeSwitching = true;
        int orientation = context.getResources().getConfiguration().orientation;
        boolean isLandscape = orientation == 0
                || orientation == 6
                || orientation == 8
                || orientation == 11
                || orientation == 2;
        // Clearing FLAG_FULLSCREEN and asking for portrait undoes the full-screen
        // landscape state before the float window appears.
        if (context instanceof Activity && isLandscape) {
            ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        if (context instanceof Activity) {
            if (isPlaying) {
                notifyBackEvent(false);
            }
            String tag = sessionTag;
            FloatPlayer.Companion companion = FloatPlayer.Companion;
            Logger2.logInfo("FloatPlayer", "show", new Object[0]);
            // The float is created only from an Activity and only when none is showing. Its params
            // carry entry flag 2, the flag onCreate handles as the float entry.
            if (!companion.isFloatShowing()) {
                PlayerParams.PlayerParamsBuilder builder = new PlayerParams.PlayerParamsBuilder();
                builder.playEnterFlag = 2;
                PlayerParams.ResolvedPlayerParams params = new PlayerParams.ResolvedPlayerParams(builder);
                new FloatPlayer(tag, params, initiateFrom);
            }
        }
    }

    /**
     * Seek to a specific position within the current video.
     */
    public void seekTo(int millis) {
        LocalMediaPlayerWrapper mpw = playerWrapper;
        if (mpw != null) {
            if (!isAbRepeatActive) {
                // No A-B repeat — seek freely
                mpw.seekTo(millis);
            } else {
                // A-B repeat active — only allow seek within [abRepeatStart, abRepeatEnd]
                long t = (long) millis;
                // The bounds are inclusive: with 10000..20000, 20000 seeks and 20001 is ignored.
                if (t <= abRepeatEnd && t >= abRepeatStart) {
                    mpw.seekTo(millis);
                }
            }
        }
    }

    public static Unit getNullCallback() {
        return null;
    }

    public boolean canPlay() {
        // PlaybackGuard makes the decision for this presenter.
        return PlaybackGuard.canPlay(this);
    }
}
