/*
 * Drives the on-screen controls of a video player: it inflates one controller layout, shows and
 * hides its buttons with 300 ms fades, and keeps the seek bar, buffering text and subtitles in
 * step with playback. Taps go to the presenter or are forwarded to the attached PlayerControl. The
 * overridden state callbacks (initView, prepareState, playingState, pauseState, playErrorState,
 * reset, renderedFirstFrame) switch icons and panels. The nested MessageHandler runs the timed
 * work: auto-hide after 3 s, a once-a-second progress refresh and a buffering indicator that waits
 * 1 s. Shared fields such as controllerVisible, isSeeking, isLocked, isAnimating and videoMode
 * steer later calls, and several panels are inflated from ViewStubs on first use.
 */
package app.player.control.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.DialogFragment;
import androidx.transition.TransitionManager;

import com.player.ui.R;
import com.elvino.transfer.feature.player.base.dialog.BaseDialogFragment;
import com.elvino.transfer.feature.player.base.dialog.BaseMenuDialogFragment;
import com.elvino.transfer.feature.player.base.equalizer.EqualizerDialogFragment;
import com.elvino.transfer.feature.player.base.widget.SkinColorPrimaryImageView;
import com.elvino.transfer.feature.player.base.widget.TipImageView;
import com.elvino.transfer.feature.player.ui.controller.views.ABSeekBar;
import com.elvino.transfer.feature.player.ui.controller.views.AdComingView;
import com.elvino.transfer.feature.player.ui.controller.views.CircleProgressBar;
import com.elvino.transfer.feature.player.ui.controller.views.FastWardArrowView;
import com.elvino.transfer.feature.player.ui.controller.views.FastWardRippleView;
import com.elvino.transfer.feature.player.ui.controller.views.PlayerTouchView;
import com.elvino.transfer.feature.player.ui.controller.views.VideoRecorderView;
import com.elvino.transfer.feature.player.ui.controller.views.VideoRepeatView;
import com.elvino.transfer.feature.player.ui.model.SubtitleCustomization;
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleLoadingDialog;
import com.elvino.transfer.feature.player.ui.subtitle.ui.SubtitleSettingDialogFragment;
import com.elvino.transfer.feature.player.ui.ui.VideoPlayerService;
import com.elvino.transfer.feature.player.ui.ui.dialog.Mp3ConvertDialog;
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoListDialogFragment;
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoRateDialogFragment;
import com.elvino.transfer.feature.player.ui.ui.dialog.VideoSettingDialogFragment;

import app.stats.event.EventBuilder;
import app.common.core.lib.media.player.sleep.SleepTimer;
import app.common.trace.Service2;
import app.stats.counter.KVDataCounter;
import app.media.player.apollo.DimenUtils;
import app.media.player.apollo.DrawableFactory;
import app.media.player.apollo.StatusBarUtils;
import app.media.player.apollo.ToastUtils;
import app.common.util.ViewInflater;
import app.config.Preconditions;
import app.config.RemoteConfigManager;
import app.service.ServiceLocator;
import app.engine.MediaEngine;
import app.activation.state.Logger2;
import app.player.config.GuideConfigKt;
import app.player.config.LocalMediaPlayerWrapper;
import app.player.config.PlayerVideoInfo;
import app.player.control.PlayerControl;
import app.player.control.PlayerController;
import app.player.control.PlayerControls;
import app.player.control.model.MediaInfo2;
import app.player.controller.PlayerMarker;
import app.player.controller.PlayerModel;
import app.player.controller.PlayerUiView;
import app.player.controller.VideoPlayerPresenter;
import app.player.db.VideoDataUpdater;
import app.player.guide.GuideStepNavigation;
import app.player.model.PlaybackCallback;
import app.player.model.PlayerOverlay;
import app.player.model.SeekSettings;
import app.player.model.VideoItemHelper;
import app.player.subtitle2.SubtitleManager;
import app.player.subtitle2.SubtitlePlaybackSource;
import app.player.subtitle2.SubtitleView;
import player.subtitle.translate.TranslateController;

import app.player.subtitle.BrightnessUtils;
import app.player.subtitle.FloatImageLoaderKt;
import player.core.controller.ControllerCallback;
import player.core.controller.ControllerHost;
import player.core.network.NetworkUtils;
import player.core.subtitle.Cue;
import player.core.subtitle.Subtitle;
import player.core.subtitle.SubtitleCue;
import player.core.subtitle.SubtitleEntity;
import skin.support.content.res.SkinCompatResources;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * One object serves as the click listener for every control, the subtitle playback source (getCC,
 * getCurrPosition, getDuration) and the presenter's UI. The constructor connects it to the
 * presenter by setting presenter.playerView.
 */
@SuppressLint("SetTextI18n")
public class PlayerControllerView extends FastWardController implements View.OnClickListener, SubtitlePlaybackSource, MoreController, PlayerMarker, PlayerUiView, PlayerController {

    public static final String TAG = PlayerControllerView.class.getSimpleName();

    /**
     * Message codes for MessageHandler. Pending timed actions are cancelled and re-queued by these
     * what values, so each code stands for at most one kind of scheduled work.
     */
    private static final int MSG_FADE_OUT = 1;
    private static final int MSG_SHOW_PROGRESS = 2;
    private static final int MSG_FADE_OUT_LOCK = 5;
    private static final int MSG_HIDE_CENTER_TIP = 6;
    private static final int MSG_HIDE_CONTROLS = 8;
    private static final int MSG_BUFFERING_START = 262;
    private static final int MSG_BUFFERING_END = 263;

    /**
     * Cleared by playingState after one use, and by the music and back-to-video taps, so those
     * mode switches do not pop the controls up when playback resumes.
     */
    public boolean showOnPlay; // whether to show controller when play start
    public View titlePart;
    public View controlLayout;
    public LinearLayout leftTipLayout;
    public View loadingLayout;
    public LinearLayout bufferingLayout;
    public TextView bufferingText;
    public TextView bufferingPercentText;
    public ImageView sloganView;
    public TextView leftTipText;
    public TextView leftActionText;
    public LinearLayout subtitleLayout;
    public FrameLayout bubbleLayout;

    public ImageView playButton;
    public TextView rateText;
    public ConstraintLayout pureAudioLayout;

    public ImageView previousButton;
    public ImageView nextButton;
    public View noNetworkView;

    public SkinColorPrimaryImageView muteButton;
    /**
     * True from showWithTimeout until hideControls; isShowing reports it, and showAdComing waits
     * for it to drop before sliding its banner in.
     */
    public boolean controllerVisible;
    /**
     * Set while the user drags the seek bar. While true, currentTimeOffset skips progress updates
     * and the progress loop stops re-posting itself, so the bar is not moved under the finger.
     */
    public boolean isSeeking;
    public ImageView orientationButton;
    public SkinColorPrimaryImageView lockButton;
    public ImageView equalizerButton;
    public ImageView musicButton;
    public ImageView videoListButton;
    public TipImageView moreButton, subtitleButton;
    public FrameLayout rateLayout;
    public TipImageView floatScreenButton;
    public FrameLayout downloadLayout;

    public TextView sleepTimeText;
    public FrameLayout adContainer;
    public ImageView youtubeWatermark;
    public ConstraintLayout contentLayout;
    public ImageView thumbnailView;

    public PlayerVideoInfo switchVideoInfo;
    public ObjectAnimator rotateAnimator;
    /**
     * Position passed to showVideoSwitchView; hideVideoSwitch seeks here when the next-video
     * screen closes without switching.
     */
    public int switchVideoPosition;
    /**
     * When true, the left tip follows the controls' visibility in setControlsVisibility, and reset
     * leaves A-B repeat with the reason new_video.
     */
    public boolean isNewVideo;
    public int screenRotation;

    public TextView zoomSizeText;
    /** The position a seek gesture has reached (the touch callback's updateProgress); the gesture's end seeks there. */
    public long currentPosition;
    /** The volume/brightness overlay of the swipe gestures, inflated on first use (getVolumeBrightnessView). */
    public View volumeBrightnessView;
    public ProgressBar volumeBrightnessBar;
    public ImageView volumeBrightnessIcon;
    public TextView brightnessText;
    public TextView volumeText;
    /**
     * Held as a field so the same instance can be posted and later removed; it only hides the
     * overlay if the overlay was ever inflated.
     */
    public final Runnable hideVolumeBrightnessRunnable = () -> {
        if (volumeBrightnessView != null) volumeBrightnessView.setVisibility(View.GONE);
    };
    /**
     * Set by VideoItemHelper's second callback in bindDownloadView. When false, setDownloadVisible
     * returns at once and leaves downloadLayout as it is.
     */
    public boolean isDownloadVisible = true;
    /**
     * Recomputed in reset; the show and hide paths of setControlsVisibility touch the equalizer
     * button only while this is true.
     */
    public boolean isEqualizerEnabled = true;
    public static boolean sFirstShow = true;

    /**
     * Set by enterRepeatMode and onReselectRepeat. While true, reset and the sleep timer reaching
     * zero call resetRepeat.
     */
    public boolean isRepeatActive = false;
    public VideoRepeatView repeatView;

    public VideoRecorderView recorderView;
    /**
     * True while the recorder flow owns the video surface. onResumeVisible then skips reapplying
     * layout and scale, and the recorder's hide callback clears it.
     */
    public boolean isRecording = false;

    public boolean orientationChanged = false;
    public boolean isSlogonLoaded = false;
    /**
     * True from the start to the end of a 300 ms fade. While set, setControlsVisibility ignores
     * every request and playingState does not re-show the controls.
     */
    public boolean isAnimating = false;
    /**
     * -1 means no pending mode; updateVideoMode adopts any other value once and then sets this
     * back to -1.
     */
    public int pendingVideoMode = -1;

    public AdComingView adComingView;
    public SeekPreviewController seekPreview;
    public VideoSettingPresenter settingPresenter;
    public TranslateController translateController;

    /**
     * Created in the constructor before the context check, so it is set even when setup stops
     * early.
     */
    public MessageHandler handler;

    /**
     * Inflates the left tip from its stub on the first call and caches its two text views. Later
     * calls do nothing, and it never changes visibility, so callers show or hide the layout
     * themselves.
     */
    public final void showLeftTip() {
        if (leftTipLayout == null) {
            ViewStub viewStub = rootView.findViewById(R.id.viewStubLeftTip);
            viewStub.inflate();
            leftTipLayout = rootView.findViewById(R.id.llLeftTip);
            leftTipLayout.setBackground(DrawableFactory.createRoundRectDrawable(0x99404040, Logger2.dp2px(mContext, 4.0F)));
            leftTipText = leftTipLayout.findViewById(R.id.tvLeftTip);
            leftActionText = leftTipLayout.findViewById(R.id.tvLeftAction);
        }
    }

    /**
     * Portrait and landscape constraint sets for the pure-audio panel, cloned when the panel is
     * first inflated. updateOrientationLayout and updatePureAudioViews apply one or the other to
     * the same ConstraintLayout.
     */
    public ConstraintSet pureAudioPortraitSet;
    public ConstraintSet pureAudioLandSet;

    public long bitrate; // bit per second
    /**
     * Last percent from onBufferingUpdate. onBitrate reuses it, so either update redraws both
     * numbers together.
     */
    public int bufferingPercent;

    public Runnable pendingRunnable;

    /**
     * Built once by updateSpeedItems and handed to the speed dialog. Each item's isSelected marks
     * the speed currently in use.
     */
    public List<MediaInfo2> speedItems;
    public VideoRateDialogFragment rateDialog;
    /**
     * Kept so showVideoSwitchView can dismiss the playlist dialog before the next-video screen
     * appears.
     */
    public VideoListDialogFragment videoListDialog;

    /**
     * Receives the remaining sleep time from SleepTimer. At 0 or below, it hides the label
     * and leaves A-B repeat. Registered in updateSleepTimer and removed in destroy.
     */
    public final Function1<Long, Unit> progressListener = new Function1<Long, Unit>() {
        @Override
        public Unit invoke(Long time) {
            if (sleepTimeText != null) {
                sleepTimeText.setText(Logger2.formatTime(time));
                if (time <= 0L) {
                    sleepTimeText.setVisibility(View.GONE);
                    if (isRepeatActive) {
                        resetRepeat();
                    }
                }
            }
            return null;
        }
    };

    // seek bar callback
    public final ABSeekBar.SeekChangeListener seekListener = new ABSeekBar.SeekChangeListener() {

        // Set on drag start and read on every change, so only changes reported as fromUser after a
        // user drag move playback.
        public boolean isUserSeeking = false;
        public long lastProgress = 0L;

        @Override
        public void onSeekStart() {
            // Both flags are set together; isSeeking stops the progress loop and currentTimeOffset
            // from overwriting the bar while the finger moves.
            isUserSeeking = isSeeking = true;
        }

        @Override
        public void onSeekChanged(SeekBar bar, boolean fromUser) {
            ControllerHost controllerHost = host;
            if (controllerHost == null) {
                return;
            }
            // Read before any seek is issued, so SubtitleManager gets the old position alongside
            // the new progress.
            long position = controllerHost.getCurrentPosition();
            if (isUserSeeking && fromUser) {
                // Programmatic progress changes, with fromUser false, never seek; only a user drag
                // does.
                presenter.seekTo(bar.getProgress());
            }
            long progress = bar.getProgress();
            SubtitleManager.INSTANCE.onSeek(presenter.sessionTag, progress, position);
            // Cleared before showWithDefaultTimeout so the progress loop that call starts can tick
            // again.
            isSeeking = false;
            showWithDefaultTimeout();
            // Ends the fast-forward/backward overlay: its arrow animations are cancelled, and the
            // bars and buttons it had hidden come back.
            getBackwardLayout().setVisibility(View.GONE);
            ((FastWardArrowView) rootView.findViewById(R.id.fwvStartTitle)).getAnimator().cancel();
            ((FastWardArrowView) rootView.findViewById(R.id.fwvEndTitle)).getAnimator().cancel();
            titlePart.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.VISIBLE);
            lockButton.setVisibility(View.VISIBLE);
            orientationButton.setVisibility(View.VISIBLE);
            setDownloadVisible(true, false);
            muteButton.setVisibility(View.VISIBLE);
            if (isEqualizerEnabled) {
                equalizerButton.setVisibility(View.VISIBLE);
            }
            if (isRateVisible() && GuideStepNavigation.isFirstGuideStep(presenter.sessionTag)) {
                rateLayout.setVisibility(View.VISIBLE);
            }
            // Snaps the bar and time labels to the host's position now that seeking has ended.
            currentTimeOffset();
            // The seek preview thumbnail closes when the drag ends.
            SeekPreviewController preview = seekPreview;
            if (preview != null) {
                preview.setImageVisibility(View.GONE);
                seekPreview.hideSeekPreview();
            }
        }
    };

    /**
     * A strong reference held by this view; the constructor gives TranslateController only a
     * WeakReference to it, so this field keeps the callback alive as long as the view. Translated
     * subtitles arrive here and are drawn into subtitleLayout.
     */
    public final TranslateController.SubtitleListener subtitleCallback = subtitle ->
            SubtitleManager.INSTANCE.showSubtitle(presenter.sessionTag, subtitle, mContext, this, subtitleLayout);

    /**
     * Sets the seek step, creates the handler, then inflates the layout and binds every control.
     * All view lookups run only after rootView exists. The context must be an Activity, because
     * the window calls at the end cast it.
     */
    public PlayerControllerView(Context context, String sessionTag) {
        super(context, sessionTag);
        // formatter writes into formatBuilder using the default locale.
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        // The seek step comes from SeekSettings in seconds: 10 gives 10000 ms for both directions.
        // SEEK_STEP_MS is static, so the most recently built controller sets it for every
        // instance.
        int seekSec = SeekSettings.INSTANCE.getSeekSeconds();
        int step = seekSec * 1000;
        FastWardController.SEEK_STEP_MS = step;
        forwardStep = step;
        backwardStep = step;

        handler = new MessageHandler(this);

        // Without a context nothing is inflated. rootView then stays null, which makes initView
        // report an error and most state callbacks return early.
        if (mContext == null) {
            Logger2.logE(TAG, "mContext is null");
            return;
        }
        // Registers this view as the presenter's UI before inflation starts.
        presenter.playerView = this;
        translateController = new TranslateController(mContext, presenter.sessionTag);
        translateController.listenerRef = new WeakReference<>(subtitleCallback);
        // Snapshot of the display rotation at construction; isPortrait reads the rotation again on
        // each call.
        screenRotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        // Inflation errors, including OutOfMemoryError, are logged and swallowed. The null check
        // on rootView afterwards decides whether setup continues.
        try {
            Service2 service = ServiceLocator.get(Service2.class);
            if (service != null) {
                service.logInfo("ControllerView inflate start", false);
            }
            rootView = ViewInflater.inflate(mContext, getClass().getSimpleName(), R.layout.player_movie_controller_view, null);
            if (service != null) {
                service.logInfo("ControllerView inflate end", false);
            }
        } catch (Exception e) {
            Logger2.logE(TAG, e.getMessage());
            e.printStackTrace();
        } catch (OutOfMemoryError error) {
            Logger2.logE(TAG, error.getMessage());
            error.printStackTrace();
        }
        if (rootView == null) return; // load View failed.
        // The seek preview and the settings presenter both work on the inflated root; the settings
        // presenter reports back through this view as its listener.
        seekPreview = new SeekPreviewController(rootView);
        settingPresenter = new VideoSettingPresenter(presenter.sessionTag, rootView);
        settingPresenter.listener = this;
        touchView = rootView.findViewById(R.id.bottom_view);
        touchView.setSessionTag(presenter.sessionTag);
        moreButton = rootView.findViewById(R.id.video_More);
        moreButton.setOnClickListener(this);
        // The more button gets a tip dot until the click_cut flag is set; the width and paddings
        // place the dot on the icon.
        if (!Logger2.getBoolean("click_cut", false)) {
            moreButton.setNeedTip(true);
            moreButton.setTipWidth(DimenUtils.dp2px(4));
            moreButton.setTipPaddingRight(Logger2.dp2px(mContext, 8.0F));
            moreButton.setTipPaddingTop(Logger2.dp2px(mContext, 2.0F));
        }
        // A registered PlaybackCallback that disables the more menu hides the button; without any
        // callback the button shows.
        PlaybackCallback callback = Logger2.getService(PlaybackCallback.class);
        if (callback != null && !callback.isMoreMenuEnabled()) {
            moreButton.setVisibility(View.GONE);
        } else {
            moreButton.setVisibility(View.VISIBLE);
        }
        floatScreenButton = rootView.findViewById(R.id.player_enter_float_screen);
        floatScreenButton.setOnClickListener(this);
        floatScreenButton.setTipPaddingTop(Logger2.dp2px(mContext, 4.0F));
        floatScreenButton.setTipPaddingRight(Logger2.dp2px(mContext, 4.0F));
        sleepTimeText = rootView.findViewById(R.id.tvSleepTime);
        adContainer = rootView.findViewById(R.id.flAdContainer);
        youtubeWatermark = rootView.findViewById(R.id.ivYoutubeWatemark);
        contentLayout = rootView.findViewById(R.id.clContent);
        zoomSizeText = rootView.findViewById(R.id.tvZoomSize);

        subtitleLayout = rootView.findViewById(R.id.subtitle_layout);
        bubbleLayout = rootView.findViewById(R.id.flControllViewBubble);
        sloganView = rootView.findViewById(R.id.ivSlogon);

        titlePart = rootView.findViewById(R.id.title_part);

        // Cutout padding is applied to the top bar, the bottom controls and both side containers,
        // each with its own argument.
        Logger2.applyCutoutPadding(titlePart, 7);

        controlLayout = rootView.findViewById(R.id.control_layout);
        Logger2.applyCutoutPadding(controlLayout, 13);
        Logger2.applyCutoutPadding((ViewGroup) rootView.findViewById(R.id.llLeftContainer), 5);
        Logger2.applyCutoutPadding((ViewGroup) rootView.findViewById(R.id.llRightContainer), 5);

        loadingLayout = rootView.findViewById(R.id.loading_layout);
        bufferingLayout = rootView.findViewById(R.id.llBuffering);
        bufferingText = rootView.findViewById(R.id.tvBufferingText);
        bufferingPercentText = rootView.findViewById(R.id.tvBuffering);
        ImageView backBtn = rootView.findViewById(R.id.back_btn);
        backBtn.setOnClickListener(this);

        // The seek bar's layered progress drawable uses the skin's accent colour for one layer, so
        // it follows the current skin.
        seekBar = rootView.findViewById(R.id.seekbar);
        seekBar.setSeekChangeListener(seekListener);
        seekBar.setProgressDrawable(DrawableFactory.createLayerDrawable(0x66FFFFFF, 0, 0x99FFFFFF, 0,
                SkinCompatResources.getColor(mContext, R.color.player_ui_colorAccent), 0));
        durationText = rootView.findViewById(R.id.duration);
        playedText = rootView.findViewById(R.id.has_played);
        titleText = rootView.findViewById(R.id.player_title);
        downloadLayout = rootView.findViewById(R.id.flDownload);

        orientationButton = rootView.findViewById(R.id.orientation);
        lockButton = rootView.findViewById(R.id.lock);
        muteButton = rootView.findViewById(R.id.ivMute);
        equalizerButton = rootView.findViewById(R.id.ivEqualizer);
        orientationButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        equalizerButton.setOnClickListener(this);
        muteButton.setAutoFilterLightColor(false);
        lockButton.setAutoFilterLightColor(false);
        centerTipText = rootView.findViewById(R.id.tvCenterTip);
        centerTipText.setVisibility(View.GONE);

        musicButton = rootView.findViewById(R.id.music);
        videoListButton = rootView.findViewById(R.id.video_list);
        subtitleButton = rootView.findViewById(R.id.ivSubTitle);
        subtitleButton.setTipPaddingTop((int) DimenUtils.dp2px(4));
        rateLayout = rootView.findViewById(R.id.flRate);

        // The playlist button starts hidden and nothing here shows it again, although its click is
        // still wired.
        videoListButton.setVisibility(View.GONE);

        musicButton.setOnClickListener(this);
        videoListButton.setOnClickListener(this);
        subtitleButton.setOnClickListener(this);

        previousButton = rootView.findViewById(R.id.previous_btn);
        previousButton.setOnClickListener(this);
        nextButton = rootView.findViewById(R.id.next_btn);
        nextButton.setOnClickListener(this);
        rateLayout.setOnClickListener(this);

        // Decides subtitle button visibility and its tip dot before the rest of the controls are
        // hidden below.
        updateSubtitleButton();

        // Every control starts hidden; showWithTimeout and setControlsVisibility reveal them
        // later.
        lockButton.setVisibility(View.GONE);
        orientationButton.setVisibility(View.GONE);
        muteButton.setVisibility(View.GONE);
        equalizerButton.setVisibility(View.GONE);
        rateLayout.setVisibility(View.GONE);
        setDownloadVisible(false, false);
        sleepTimeText.setVisibility(View.GONE);

        titlePart.setVisibility(View.GONE);
        bubbleLayout.setVisibility(View.GONE);
        controlLayout.setVisibility(View.GONE);

        forwardRipple = (FastWardRippleView) rootView.findViewById(R.id.player_fast_forward_ripple);
        backwardRipple = (FastWardRippleView) rootView.findViewById(R.id.player_fast_backward_ripple);
        thumbnailView = rootView.findViewById(R.id.player_iv_video_thumbnail);

        // The mute icon reflects the presenter's current state, so a controller built mid-session
        // matches it.
        muteButton.setImageResource(presenter.isMuted ? R.drawable.video_ic_playing_mute_checked : R.drawable.video_ic_playing_mute_normal);
        muteButton.setBackground(DrawableFactory.createRoundRectDrawable(0x77000000, Logger2.dp2px(mContext, 5.0F)));
        lockButton.setBackground(DrawableFactory.createRoundRectDrawable(0x77000000, Logger2.dp2px(mContext, 5.0F)));
        rateText = rootView.findViewById(R.id.rate_video);
        playButton = rootView.findViewById(R.id.play_btn);
        rateText.setOnClickListener(this);
        // Also sets the speed label's first text.
        updateSpeedItems();
        scaleButton = rootView.findViewById(R.id.scale_button);
        scaleButton.setOnClickListener(this);
        // The scale button and then the play button request focus.
        scaleButton.requestFocus();
        scaleButton.setFocusable(true);
        playButton.requestFocus();
        playButton.setFocusable(true);
        noNetworkView = rootView.findViewById(R.id.no_network_view);
        playButton.setOnClickListener(this);
        noNetworkView.setOnClickListener(this);
        noNetworkView.setVisibility(View.GONE);
        // INVISIBLE rather than GONE keeps the loading view's space in the layout.
        loadingLayout.setVisibility(View.INVISIBLE);
        updateScaleButton();

        // System bars are hidden here only on screens without a notch; translucent navigation is
        // requested on every screen.
        if (!Logger2.hasNotch(((Activity) mContext).getWindow()))
            Logger2.setSystemBarsVisibility((Activity) mContext, View.GONE);
        ((Activity) mContext).getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Applies the orientation layout; that call also ends by hiding the controls.
        updateOrientationLayout();
        // Hooks the sleep-timer label if a timer is already running.
        updateSleepTimer();
    }

    /**
     * Builds the fixed speed list once, from 2.0 down to 0.25. Every call then re-marks which
     * entry equals presenter.playbackSpeed and updates the label.
     */
    public final void updateSpeedItems() {
        if (speedItems == null) {
            speedItems = new ArrayList<>();
            MediaInfo2 item1 = new MediaInfo2();
            item1.rate = "2.0";
            speedItems.add(item1);
            MediaInfo2 item2 = new MediaInfo2();
            item2.rate = "1.75";
            speedItems.add(item2);
            MediaInfo2 item3 = new MediaInfo2();
            item3.rate = "1.5";
            speedItems.add(item3);
            MediaInfo2 item4 = new MediaInfo2();
            item4.rate = "1.25";
            speedItems.add(item4);
            MediaInfo2 item5 = new MediaInfo2();
            item5.rate = "1.0";
            speedItems.add(item5);
            MediaInfo2 item6 = new MediaInfo2();
            item6.rate = "0.75";
            speedItems.add(item6);
            MediaInfo2 item7 = new MediaInfo2();
            item7.rate = "0.5";
            speedItems.add(item7);
            MediaInfo2 item8 = new MediaInfo2();
            item8.rate = "0.25";
            speedItems.add(item8);
        }
        // Speeds are compared as exact floats: a playbackSpeed of 1.5 matches "1.5". A speed not
        // in the list leaves every item unselected and the label unchanged.
        for (MediaInfo2 item : speedItems) {
            if (presenter.playbackSpeed == Float.parseFloat(item.rate)) {
                // Until the user has changed speed, the label shows the generic speed text even
                // when 1.0 matches.
                if (presenter.isSpeedChanged) {
                    rateText.setText(item.rate + "x");
                } else {
                    rateText.setText(R.string.video_speed);
                }
                item.isSelected = true;
                continue;
            }
            item.isSelected = false;
        }
    }

    /**
     * Both must hold: the host is playing and the presenter reports video playback. The buffering
     * indicator and buffering text depend on this.
     */
    public final boolean isPlayingVideo() {
        return host.isPlaying() && presenter.isPlayingVideo();
    }

    /**
     * Uses the display rotation, not the configuration: rotation 0 or 180 counts as portrait, 90
     * or 270 as landscape.
     */
    public boolean isPortrait() {
        int rotation = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    /**
     * True only when the presenter's rate guide is on, PlaybackCallback allows rating and has a
     * guide available, and the new-user guide is past its first step.
     */
    public final boolean isRateVisible() {
        PlaybackCallback holder = ServiceLocator.get(PlaybackCallback.class);
        boolean isShow;
        if (presenter.isRateGuideShown && holder.isRateEnabled() && holder.isRateGuideAvailable()
                && !GuideStepNavigation.isFirstGuideStep(presenter.sessionTag)) {
            isShow = true;
        } else {
            isShow = false;
        }
        // Side effect: on the first true result with an empty rateLayout, the callback's view is
        // created, added and attached after layout. The child-count check keeps repeat calls from
        // adding more.
        if (isShow && rateLayout.getChildCount() == 0) {
            View view = holder.createView(rootView.getContext());
            if (view != null) {
                rateLayout.addView(view);
                rateLayout.post(() -> holder.attachTo(rateLayout));
            }
        }
        return isShow;
    }

    /**
     * Next-video screen, inflated from its stub by showVideoSwitchView; null until then.
     */
    public View switchView;

    /**
     * False both before inflation and while the screen is hidden.
     */
    public boolean isSwitchViewShowing() {
        View view = switchView;
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public void showBubbleTip() {
        GuideStepNavigation.startNewUserGuide(presenter.sessionTag, (ViewGroup) rootView, 0, 0, 0);
    }

    /**
     * The layout is first set with -1, then updateScaleMode applies the saved scale and videoMode
     * again. This is skipped while recording, since the recorder sets its own surface size.
     */
    public void onResumeVisible() {
        updateOrientationLayout();
        if (!isRecording) {
            host.setVideoLayout(-1);
            updateScaleMode();
        }
    }

    /**
     * Returns whether the ad container is open for a new ad. During A-B repeat it stays hidden and
     * false is returned; otherwise old ad views are removed first and true is returned.
     */
    public Boolean showAdOverlay() {
        if (presenter.isAbRepeatActive) {
            adContainer.setVisibility(View.GONE);
            return false;
        } else {
            adContainer.removeAllViews();
            adContainer.setVisibility(View.VISIBLE);
            return true;
        }
    }

    /**
     * The handler for controller message.
     */
    public static class MessageHandler extends Handler {

        /**
         * Weak, so a queued delayed message does not keep the controller reachable; once it is
         * gone or was never inflated, messages are dropped.
         */
        public final WeakReference<PlayerControllerView> playerRef;

        public MessageHandler(PlayerControllerView playerControllerView) {
            playerRef = new WeakReference<>(playerControllerView);
        }

        @Override
        public void handleMessage(Message msg) {
            int pos;
            PlayerControllerView controllerView = playerRef.get();
            if (controllerView == null || controllerView.rootView == null) return;
            switch (msg.what) {
                case MSG_FADE_OUT: {
                    ControllerHost controllerHost = controllerView.host;
                    // Auto-hide applies only in host state 3; in any other state, or without a
                    // host, a queued fade-out does nothing and the controls stay up.
                    if (controllerHost != null && controllerHost.getCurrState() == 3) {
                        controllerView.hideControls();
                    }
                    break;
                }
                case MSG_SHOW_PROGRESS: {
                    // Each tick refreshes the time labels and shows the controls, then re-posts
                    // itself aligned to the next whole second: pos 12345 gives a 655 ms delay. The
                    // loop stops while seeking, when the controls are hidden or when the host is
                    // not playing; hideControls also removes it.
                    pos = controllerView.currentTimeOffset();
                    try {
                        controllerView.setControlsVisibility(View.VISIBLE);
                    } catch (NullPointerException ignore) {
                        ignore.printStackTrace();
                    }
                    if (!controllerView.isSeeking && controllerView.getControlVisibility() == View.VISIBLE) {
                        ControllerHost controllerHost = controllerView.host;
                        if (controllerHost != null && controllerHost.isPlaying()) {
                            sendMessageDelayed(obtainMessage(MSG_SHOW_PROGRESS), 1000 - pos % 1000);
                        }
                    }
                    // Re-enables the buttons on every tick, undoing prepareState's disable once
                    // the loop runs.
                    controllerView.setEnabledState(true);
                    break;
                }
                // Unlike MSG_FADE_OUT, this hides in any state. The locked fade-out queues it so
                // the lock button fades 3 s after the rest of the controls.
                case MSG_FADE_OUT_LOCK:
                    controllerView.hideControls();
                    break;
                case MSG_HIDE_CENTER_TIP:
                    controllerView.centerTipText.setVisibility(View.GONE);
                    break;
                // Forwards the hide to PlayerControl instead of hiding this view's controls.
                case MSG_HIDE_CONTROLS: {
                    PlayerControl control = controllerView.playerControl;
                    if (control != null) {
                        control.hideControls();
                    }
                    break;
                }
                // Runs 1 s after buffering starts unless buffering ended first, and not while the
                // next-video screen shows. During video playback the buffering panel appears;
                // otherwise only the generic loading view shows.
                case MSG_BUFFERING_START:
                    if (controllerView.host != null && !controllerView.isSwitchViewShowing()) {
                        if (controllerView.isPlayingVideo()) {
                            LinearLayout layout = controllerView.bufferingLayout;
                            if (layout != null) {
                                layout.setVisibility(View.VISIBLE);
                                Integer slogonRes = Logger2.getService(PlaybackCallback.class).getSloganImageRes();
                                // Slogan branch, taken only when PlaybackCallback supplies a
                                // slogan image and isSlogonLoaded is false; bufferingText shows
                                // only for videos VideoItemHelper reports as downloadable.
                                if (!controllerView.isSlogonLoaded && slogonRes != null) {
                                    controllerView.sloganView.setImageResource(slogonRes);
                                    if (Logger2.getService(VideoItemHelper.class).isDownloadable(controllerView.presenter.videoInfo)) {
                                        controllerView.bufferingText.setVisibility(View.VISIBLE);
                                    } else {
                                        controllerView.bufferingText.setVisibility(View.GONE);
                                    }
                                    controllerView.sloganView.setVisibility(View.VISIBLE);
                                    PlayerVideoInfo videoInfo = controllerView.presenter.videoInfo;
                                    String referrer;
                                    if (videoInfo == null) {
                                        referrer = null;
                                    } else {
                                        referrer = videoInfo.referrer;
                                    }
                                    // parse referrer query parameters into a map
                                    HashMap<String, String> values = new HashMap<>();
                                    if (referrer != null) {
                                        // Example: the referrer "a=1&utm_source=x&flag" yields a→1
                                        // and utm_source→x; "flag" has no '=' and is dropped. For
                                        // "k=v=w" the first and last parts give k→w.
                                        List<String> tokens = StringsKt.split(referrer, new String[]{"&"}, false, 0);
                                        if (tokens != null) {
                                            ArrayList<String> result = new ArrayList<>();
                                            for (String token : tokens) {
                                                if (StringsKt.contains(token, "=", false)) {
                                                    result.add(token);
                                                }
                                            }
                                            for (String pair : result) {
                                                List<String> sp = StringsKt.split(pair, new String[]{"="}, false, 0);
                                                values.put(CollectionsKt.first(sp), CollectionsKt.last(sp));
                                            }
                                        }
                                    }
                                    // The raw referrer is stored too under "referrer", replacing
                                    // any query key of the same name.
                                    values.put("referrer", referrer == null ? "" : referrer);
                                    String utmSource = values.get("utm_source");
                                    // Remote config lists utm_source values for which the slogan
                                    // is hidden; the fallback list holds one entry. A
                                    // case-insensitive match hides the slogan, while no match,
                                    // including a referrer without utm_source, leaves it visible.
                                    ArrayList<String> defaultValue = new ArrayList<>();
                                    defaultValue.add("GP_THIRD");
                                    Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
                                    boolean noMatch = true;
                                    for (Iterator iterator = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ui", "slogon")
                                            .getObject("is_show_icon", new SlogonTypeToken(controllerView).getType(), defaultValue).iterator(); iterator.hasNext(); ) {
                                        String it = (String) iterator.next();
                                        if (it.equalsIgnoreCase(utmSource)) {
                                            noMatch = false;
                                            break;
                                        }
                                    }
                                    if (noMatch) {
                                        controllerView.sloganView.setVisibility(View.VISIBLE);
                                        // return leaves handleMessage at once, skipping the rest
                                        // of this case.
                                        return;
                                    }
                                    controllerView.sloganView.setVisibility(View.GONE);
                                    return;
                                }
                                // Without a slogan to load, only the percent panel shows: the
                                // extra text and slogan image are hidden.
                                controllerView.bufferingText.setVisibility(View.GONE);
                                controllerView.sloganView.setVisibility(View.GONE);
                            }
                        } else {
                            // When not playing video, the buffering panel gives way to the generic
                            // loading view.
                            LinearLayout layout = controllerView.bufferingLayout;
                            if (layout != null) {
                                layout.setVisibility(View.GONE);
                            }
                            controllerView.loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                // Hides both indicators. onMediaInfoBufferingEnd also drops a start message still
                // waiting, so buffering shorter than 1 s shows nothing.
                case MSG_BUFFERING_END:
                    if (controllerView.bufferingLayout != null) {
                        controllerView.bufferingLayout.setVisibility(View.GONE);
                    }
                    controllerView.loadingLayout.setVisibility(View.GONE);
                    break;
                default:
            }
        }
    }

    /**
     * Requests the opposite sensor orientation from the current configuration. An undefined
     * orientation requests nothing, yet orientationChanged is still set.
     */
    public final void toggleOrientation() {
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            Logger2.logI(TAG, "onConfigurationChanged land");
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            Logger2.logI(TAG, "onConfigurationChanged port");
            ((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        orientationChanged = true;
    }

    public final void updateScaleButton() {
        if (presenter.isYoutubeVideo()) {
            scaleButton.setVisibility(View.GONE);
        } else {
            scaleButton.setImageResource(R.drawable.player_screen_adapter);
            scaleButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Visible only when PlaybackCallback enables subtitles and the presenter is not in audio mode.
     * The tip dot shows until the subtitle tap sets click_subtitle, and only while
     * GuideConfigKt.isShowTranslate() holds.
     */
    public final void updateSubtitleButton() {
        if (ServiceLocator.get(PlaybackCallback.class).isSubtitleEnabled() && !presenter.isAudioMode) {
            subtitleButton.setVisibility(View.VISIBLE);
        } else {
            subtitleButton.setVisibility(View.GONE);
        }
        if (!Logger2.getBoolean("click_subtitle", false) && GuideConfigKt.isShowTranslate()) {
            subtitleButton.setNeedTip(true);
        } else {
            subtitleButton.setNeedTip(false);
        }
    }

    /**
     * Returns 0 without a host or while seeking, so a drag is never overwritten by a progress
     * update; otherwise it returns updateProgress's result for the host position, which the
     * progress loop uses to align its next tick.
     */
    public final int currentTimeOffset() {
        ControllerHost controllerHost = host;
        if (controllerHost != null && !isSeeking) {
            return updateProgress(controllerHost.getCurrentPosition());
        }
        return 0;
    }

    public void showWithDefaultTimeout() {
        Logger2.logD(TAG, "show");
        showWithTimeout(3000);
    }

    /**
     * Looks up the bar inside the current switchView; showVideoSwitch calls this after
     * re-inflating, so it stops the new bar, not the old one.
     */
    public void stopProgressAnimation() {
        CircleProgressBar bar = switchView.findViewById(R.id.circleProgressBar);
        bar.setStopAnimator(true);
    }

    public final boolean canDownloadCurrent() {
        PlayerVideoInfo videoInfo = presenter.videoInfo;
        VideoItemHelper itemHelper = ServiceLocator.get(VideoItemHelper.class);
        return videoInfo != null && itemHelper != null && itemHelper.isDownloadable(videoInfo);
    }

    /**
     * Closing the screen seeks to the stored switchVideoPosition and gives touch gestures back to
     * the player.
     */
    public final void hideVideoSwitch() {
        presenter.seekToPosition(switchVideoPosition);
        switchView.setVisibility(View.GONE);
        touchView.setVisibility(View.VISIBLE);
    }

    /**
     * Time labels are refreshed only on a hidden-to-shown change, while the progress loop is
     * started on every call. In host state 4 any queued fade-out is removed so the controls stay
     * up. A timeout of 0 queues no fade-out, but one already queued still fires.
     */
    public void showWithTimeout(int timeout) {
        Logger2.logD(TAG, "show(timeout)");
        if (rootView == null) return;
        if (!controllerVisible) currentTimeOffset();
        updatePlayButton();
        controllerVisible = true;
        handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        ControllerHost controllerHost = host;
        if (controllerHost == null) return;
        if (controllerHost.getCurrState() != 4) {
            Message msg = handler.obtainMessage(MSG_FADE_OUT);
            if (timeout != 0) {
                handler.removeMessages(MSG_FADE_OUT);
                handler.sendMessageDelayed(msg, timeout);
            }
        } else {
            handler.removeMessages(MSG_FADE_OUT);
        }
    }

    /**
     * Hides and empties the ad container; the Boolean argument is not read.
     */
    public Unit clearAdView(Boolean isClosed) {
        adContainer.setVisibility(View.GONE);
        adContainer.removeAllViews();
        return null;
    }

    @Override
    public void onDisplay(String eventName, long position, String eventId) {
    }

    /**
     * Logs the close and hides the left tip. leftTipLayout must already exist from showLeftTip,
     * because it is used without a null check.
     */
    public void onCloseClick(View view) {
        EventBuilder eventBuilder = Logger2.createEvent("play_action");
        eventBuilder.put("type", "video");
        eventBuilder.put("act", "click_close");
        eventBuilder.put("from", "video_play");
        eventBuilder.send();
        leftTipLayout.setVisibility(View.GONE);
    }

    /**
     * Logs the tap, seeks to 0 and closes the left tip.
     */
    public void onStartOverClick(View view) {
        EventBuilder eventBuilder = Logger2.createEvent("play_action");
        eventBuilder.put("type", "video");
        eventBuilder.put("act", "click_startover");
        eventBuilder.put("from", "video_play");
        eventBuilder.send();
        presenter.seekTo(0);
        leftTipLayout.setVisibility(View.GONE);
    }

    /**
     * A translated subtitle takes precedence over the host's track; null when neither exists.
     */
    @Override
    public Subtitle getCC() {
        SubtitleEntity entity = translateController.translatedEntity;
        if (entity != null) return entity;
        ControllerHost controllerHost = host;
        if (controllerHost != null) return controllerHost.getCC();
        return null;
    }

    /**
     * 0 without a host, which also keeps SubtitleManager's position reads defined before
     * attachment.
     */
    @Override
    public long getCurrPosition() {
        ControllerHost controllerHost = host;
        if (controllerHost != null) {
            return controllerHost.getCurrentPosition();
        }
        return 0L;
    }

    @Override
    public long getDuration() {
        ControllerHost controllerHost = host;
        if (controllerHost != null) {
            return controllerHost.getDuration();
        }
        return 0L;
    }

    /**
     * Delays the indicator by 1 s; onMediaInfoBufferingEnd cancels it if buffering finishes
     * sooner.
     */
    @Override
    public void onMediaInfoBufferingStart() {
        handler.sendEmptyMessageDelayed(MSG_BUFFERING_START, 1000L);
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        handler.removeMessages(MSG_BUFFERING_START);
        handler.sendEmptyMessage(MSG_BUFFERING_END);
    }

    @Override
    public View getView() {
        return rootView;
    }

    /**
     * Handles taps coming from child panels. After the id-specific step, every click is also
     * forwarded to playerControl when one is attached.
     */
    public void onChildClick(View view) {
        int id = view.getId();
        if (id == R.id.orientation) {
            toggleOrientation();
        } else if (id == R.id.video_track_layout) {
            PlayerTouchView touch = this.touchView;
            if (touch != null) {
                touch.setCloseGesture(false);
            }
        } else if (id == 503) {
            hideControls();
            Object rate = view.getTag();
            if (rate instanceof Float) {
                float curRate = (Float) rate;
                TextView text = rateText;
                if (text != null) text.setText(curRate + "x");
            }
        } else if (id == R.id.player_ab_repeat) {
            // enterRepeatMode type 0 starts A-B repeat; type 1 starts the recorder flow.
            enterRepeatMode(0);
        } else if (id == R.id.player_recorder) {
            enterRepeatMode(1);
        }
        PlayerControl control = playerControl;
        if (control != null) control.onControllerViewClick(view);
    }

    /**
     * Leaves A-B repeat with the reason normal.
     */
    public void onNormalClick(View view) {
        presenter.exitAbRepeat("normal");
    }

    /**
     * Restarts the 3 s auto-hide; removing first keeps exactly one fade-out queued.
     */
    public final void delayHideControls() {
        Logger2.logD(TAG, "updateFadeOut");
        Message msg = handler.obtainMessage(MSG_FADE_OUT);
        handler.removeMessages(MSG_FADE_OUT);
        handler.sendMessageDelayed(msg, 3000L);
    }

    @Override
    public void onBitrate(long bitrate) {
        this.bitrate = bitrate;
        // Redraws the buffering text with the new bitrate and the last stored percent.
        updateBufferingText(bufferingPercent, R.string.buffering, bitrate);
    }

    @Override
    public boolean isInPlaybackState() {
        ControllerHost controllerHost = host;
        if (controllerHost != null) {
            return controllerHost.isInPlaybackState();
        }
        return false;
    }

    /**
     * Applies the current orientation to the pure-audio panel (with a transition), to the
     * orientation icon and, if open, to the next-video screen, whose countdown continues from its
     * old bar. It then hides the cover, the centre tip and the controls.
     */
    public final void updateOrientationLayout() {
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (presenter.isAudioMode) {
                // getPureAudioLayout inflates the panel here if audio mode starts before it
                // exists.
                TransitionManager.beginDelayedTransition(getPureAudioLayout());
                pureAudioLandSet.applyTo(getPureAudioLayout());
                TextView tvTip = getPureAudioLayout().findViewById(R.id.tvTip);
                tvTip.setGravity(Gravity.START);
                tvTip.setPadding(0, 0, 0, Logger2.dp2px(mContext, 20.0F));
            }
            orientationButton.setImageResource(R.drawable.player_orientation_portrait);
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (presenter.isAudioMode) {
                TransitionManager.beginDelayedTransition(getPureAudioLayout());
                pureAudioPortraitSet.applyTo(getPureAudioLayout());
                TextView tvTip = getPureAudioLayout().findViewById(R.id.tvTip);
                tvTip.setGravity(Gravity.CENTER);
                tvTip.setPadding(0, Logger2.dp2px(mContext, 30.0F), 0, Logger2.dp2px(mContext, 20.0F));
            }
            orientationButton.setImageResource(R.drawable.player_orientation_landscape);
        }
        // Passing the old bar lets showVideoSwitch continue its countdown instead of starting a
        // new one.
        if (isSwitchViewShowing()) {
            showVideoSwitch((CircleProgressBar) switchView.findViewById(R.id.circleProgressBar));
        }
        View cover = coverView;
        if (cover != null) {
            cover.setVisibility(View.GONE);
        }
        centerTipText.setVisibility(View.GONE);
        hideControls();
    }

    @Override
    public void preparedStatus() {
    }

    /**
     * Pause icon only in host state 3; any other state, or no host, shows the play icon.
     */
    public void updatePlayButton() {
        ControllerHost controllerHost = host;
        if (controllerHost != null && controllerHost.getCurrState() == 3) {
            playButton.setImageResource(R.drawable.player_pause);
        } else {
            playButton.setImageResource(R.drawable.player_play);
        }
    }

    /**
     * Inflates from the stub matching the current orientation on first use, and clones both
     * constraint sets then. pureAudioLayout is set before updatePureAudioViews, which calls this
     * method again and must get the field back instead of inflating a second time.
     */
    public final ConstraintLayout getPureAudioLayout() {
        if (pureAudioLayout == null) {
            ViewStub stub;
            if (isPortrait()) {
                stub = rootView.findViewById(R.id.view_stub_pure_audio_portrait);
            } else {
                stub = rootView.findViewById(R.id.view_stub_pure_audio_land);
            }
            pureAudioLayout = (ConstraintLayout) stub.inflate();
            pureAudioPortraitSet = new ConstraintSet();
            pureAudioLandSet = new ConstraintSet();
            pureAudioPortraitSet.clone(mContext, R.layout.layout_pure_audio_portrait);
            pureAudioLandSet.clone(mContext, R.layout.layout_pure_audio_land);
            updatePureAudioViews();
        }
        return pureAudioLayout;
    }

    /**
     * Drops the ad tag that showVideoSwitch carries across re-inflations, so a later next-video
     * screen does not reuse an old ad.
     */
    public final void clearVideoSwitchTag() {
        View view = switchView;
        if (view != null) {
            FrameLayout flVideoSwitch = view.findViewById(R.id.flVideoSwitch);
            if (flVideoSwitch != null) {
                View clAd = flVideoSwitch.findViewById(R.id.clAd);
                if (clAd != null) {
                    clAd.setTag(null);
                }
            }
        }
    }

    /**
     * Rebinds the panel's two buttons to onClick and styles them with the skin's primary colour,
     * then applies the constraint set for the current orientation without a transition.
     */
    public final void updatePureAudioViews() {
        TextView tvBackToVideo = pureAudioLayout.findViewById(R.id.tvBackToVideo);
        TextView tvDownload = pureAudioLayout.findViewById(R.id.tvDownload);
        TextView tvTip = getPureAudioLayout().findViewById(R.id.tvTip);
        tvBackToVideo.setOnClickListener(this);
        tvDownload.setOnClickListener(this);
        tvBackToVideo.setBackground(DrawableFactory.createRippleDrawable(Logger2.dp2px(mContext, 16.0F),
                SkinCompatResources.getColor(mContext, R.color.player_ui_colorPrimary), 0x33000000, 0, 0));
        tvDownload.setBackground(DrawableFactory.createRippleDrawable(Logger2.dp2px(mContext, 16.0F),
                SkinCompatResources.getColor(mContext, R.color.player_ui_colorPrimary), 0x33000000, 0, 0));
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvBackToVideo, mContext.getResources().getDrawable(R.drawable.video_ic_pure_audio_play), null, null, null);
        // The download button turns into open-in-music when presenter.isLocalFileMissing() is
        // true, matching the tvDownload branch of onClick.
        if (presenter.isLocalFileMissing()) {
            tvDownload.setText(R.string.open_in_music);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvDownload, mContext.getResources().getDrawable(R.drawable.video_ic_open_in_music), null, null, null);
        } else {
            tvDownload.setText(R.string.save_to_mp3);
            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvDownload, mContext.getResources().getDrawable(R.drawable.video_ic_save_to_mp3), null, null, null);
        }
        int screenOrientation = mContext.getResources().getConfiguration().orientation;
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            pureAudioLandSet.applyTo(getPureAudioLayout());
            tvTip.setGravity(Gravity.START);
            tvTip.setPadding(0, 0, 0, Logger2.dp2px(mContext, 20.0F));
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            pureAudioPortraitSet.applyTo(getPureAudioLayout());
            tvTip.setGravity(Gravity.CENTER);
            tvTip.setPadding(0, Logger2.dp2px(mContext, 30.0F), 0, Logger2.dp2px(mContext, 20.0F));
        }
    }

    /**
     * A pending mode wins once and is then cleared. Each mode maps to its icon, and 2 or any
     * unknown value gets the adapter icon; updateScaleMode then pushes the scale and mode to the
     * host.
     */
    public final void updateVideoMode() {
        int pending = pendingVideoMode;
        if (pending != -1) {
            videoMode = pending;
            pendingVideoMode = -1;
        }
        Logger2.logI(TAG, "updateVideoMode mVideoMode=" + videoMode);
        int icon;
        switch (videoMode) {
            case 0:
                icon = R.drawable.player_screen_origin;
                break;
            case 1:
                icon = R.drawable.player_screen_adapter;
                break;
            case 3:
                icon = R.drawable.player_screen_w;
                break;
            case 4:
                icon = R.drawable.player_screen_16_9;
                break;
            case 5:
                icon = R.drawable.player_screen_4_3;
                break;
            case 6:
                icon = R.drawable.player_screen_18_9;
                break;
            case 7:
                icon = R.drawable.player_screen_h;
                break;
            default:
                icon = R.drawable.player_screen_adapter;
                break;
        }
        scaleButton.setImageResource(icon);
        updateScaleMode();
    }

    /**
     * Builds "<label>  <percent>%… " and appends a rate when bitrate is positive; for percent 40
     * and bitrate 0 no rate part is added.
     */
    public final void updateBufferingText(int percent, int res, long bitrate) {
        String bufferingString = mContext.getString(res) + "  " + percent + "%… ";
        if (bitrate > 0) {
            bufferingString += "(";
            // Values below 1024 are shown as they are: 800 gives "(800kb/s)". From 1024 up the
            // value is divided by 1024: 2048 gives "(2.00Mb/s)", formatted with the default
            // locale.
            if (bitrate < 1024) {
                bufferingString += bitrate + "kb";
            } else {
                bufferingString += String.format("%.2f", bitrate / 1024f) + "Mb";
            }
            bufferingString += "/s)";
        }
        bufferingPercentText.setText(bufferingString);
    }

    /**
     * Does nothing until the top bar is bound. All buttons follow the flag, apart from the special
     * case for the seek bar below.
     */
    public void setEnabledState(boolean enabled) {
        if (rootView != null) {
            View title = titlePart;
            if (title != null) {
                title.setEnabled(enabled);
                controlLayout.setEnabled(enabled);
                loadingLayout.setEnabled(enabled);
                ImageView play = playButton;
                if (play != null) {
                    play.setEnabled(enabled);
                }
                ImageView previous = this.previousButton;
                if (previous != null) {
                    previous.setEnabled(enabled);
                }
                ImageView next = this.nextButton;
                if (next != null) {
                    next.setEnabled(enabled);
                }
                // The seek bar is left alone in playerState 3, where initView has disabled it for
                // good.
                SeekBar bar = this.seekBar;
                if (bar != null && playerState != 3) {
                    bar.setEnabled(enabled);
                }
            }
        }
    }

    /**
     * Without a host nothing is applied; the scale comes from the presenter and the layout from
     * videoMode.
     */
    public final void updateScaleMode() {
        ControllerHost controllerHost = host;
        if (controllerHost != null) {
            controllerHost.setScale(presenter.videoScale);
            host.setVideoLayout(videoMode);
        }
    }

    /**
     * Player type 1001 forces videoMode 1. Without a rootView the failure is forwarded through
     * forwardError and nothing else is set up.
     */
    @Override
    public void initView() {
        PlayerControl control = playerControl;
        if (control != null && (sourceType = control.getPlayerType()) == 1001) {
            videoMode = 1;
        }
        updateSleepTimer();
        if (rootView == null) {
            PlayerControl errorControl = playerControl;
            if (errorControl != null) {
                errorControl.forwardError(4099, 4353);
            }
            return;
        }
        PlayerControl stateControl = playerControl;
        if (stateControl != null) {
            // Play scene -1 stops setup. Scenes 0, 4 and 5 show previous and next, any other scene
            // hides them; scene 2 also hides the seek bar and times, and scene 3 only disables
            // seeking.
            int mode = stateControl.getPlayScene();
            playerState = mode;
            if (mode == -1) return;
            if (mode != 0 && mode != 4 && mode != 5) {
                if (previousButton != null) previousButton.setVisibility(View.GONE);
                if (nextButton != null) nextButton.setVisibility(View.GONE);
            } else {
                if (previousButton != null) previousButton.setVisibility(View.VISIBLE);
                if (nextButton != null) nextButton.setVisibility(View.VISIBLE);
            }
            if (playerState == 2) {
                seekBar.setEnabled(false);
                seekBar.setVisibility(View.INVISIBLE);
                durationText.setVisibility(View.INVISIBLE);
                playedText.setVisibility(View.INVISIBLE);
            }
            if (playerState == 3) seekBar.setEnabled(false);
        }
    }

    /**
     * Hides the no-network view and stops and hides the ad countdown; a null noNetworkView means
     * the layout never bound, so it returns.
     */
    @Override
    public void completeState() {
        View view = noNetworkView;
        if (view == null) return;
        view.setVisibility(View.GONE);
        AdComingView comingView = adComingView;
        if (comingView != null) {
            CountDownTimer timer = comingView.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
            comingView.setVisibility(View.GONE);
        }
    }

    /**
     * Tears down what can outlive the view: the ad countdown timer, the queued fade-out,
     * subtitles, the system UI listener, the sleep-timer listener, the guide, the next-video
     * countdown and the translation loading dialog. The TranslateController is marked inactive
     * last.
     */
    @Override
    public void destroy() {
        AdComingView comingView = adComingView;
        if (comingView != null) {
            CountDownTimer timer = comingView.countDownTimer;
            if (timer != null) {
                timer.cancel();
            }
        }
        if (ServiceLocator.get(VideoItemHelper.class) != null) {
            ServiceLocator.get(VideoItemHelper.class).attachTo(downloadLayout);
        }
        handler.removeMessages(MSG_FADE_OUT);
        Logger2.logI(TAG, "onDestroy");
        SubtitleManager.INSTANCE.release();
        ((Activity) mContext).getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
        SleepTimer.removeListener(progressListener);
        GuideStepNavigation.clearGuide((ViewGroup) rootView);
        if (isSwitchViewShowing()) {
            CircleProgressBar bar = switchView.findViewById(R.id.circleProgressBar);
            if (bar != null) {
                bar.setStopAnimator(true);
            }
        }
        TranslateController controller = translateController;
        SubtitleLoadingDialog loadingDialog = controller.loadingDialog;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        controller.isActive = false;
    }

    @Override
    public void playingState() {
        Logger2.logI(TAG, "playingState");
        if (rootView == null) return;
        playButton.setImageResource(R.drawable.player_pause);
        setEnabledState(true);
        SubtitleView renderer = SubtitleManager.INSTANCE.getController();
        if (renderer != null) {
            renderer.resume();
        }
        // The cover spins one turn per 20 s, linearly (a null interpolator means linear for an
        // ObjectAnimator) and without end. Starting at its current angle continues from where
        // pauseState stopped it; an earlier animator is cancelled first so only one runs.
        if (presenter.isAudioMode) {
            if (rotateAnimator != null) {
                rotateAnimator.cancel();
                rotateAnimator = null;
            }
            View cover = getPureAudioLayout().findViewById(R.id.flCoverBg);
            rotateAnimator = ObjectAnimator.ofFloat(cover, View.ROTATION, cover.getRotation(), cover.getRotation() + 360.0F);
            rotateAnimator.setDuration(20000L);
            rotateAnimator.setInterpolator(null);
            rotateAnimator.setRepeatCount(-1);
            rotateAnimator.start();
        }
        // Controls reappear when showOnPlay asked for it once, or when they are already visible
        // and not mid-fade, which restarts the auto-hide.
        if (showOnPlay || (getControlVisibility() == View.VISIBLE && !isAnimating)) {
            showOnPlay = false;
            showWithDefaultTimeout();
        }
        // Starting playback clears any ad left in the container.
        adContainer.removeAllViews();
        adContainer.setVisibility(View.GONE);
    }

    @Override
    public void pauseState() {
        Logger2.logI(TAG, "pauseState");
        // Guarded on playButton too. Cancelling the animator leaves the cover at its current angle
        // for playingState to continue from.
        if (rootView != null && playButton != null) {
            noNetworkView.setVisibility(View.GONE);
            playButton.setImageResource(R.drawable.player_play);
            SubtitleManager.INSTANCE.pause();
            if (presenter.isAudioMode) {
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
            }
        }
    }

    @Override
    public void replayState() {
    }

    @Override
    public void playErrorState() {
        Logger2.logI(TAG, "playErrorState");
        if (rootView == null) return;
        setEnabledState(true);
        noNetworkView.setVisibility(View.GONE);
        String networkType = "unknown";
        try {
            networkType = NetworkUtils.getNetworkType(mContext);
        } catch (Exception e) {
        }
        // hasNetwork stays false when the lookup throws, so networkType keeps "unknown", or when
        // it returns "unknown" or null; then the no-network view shows and the controls hide.
        boolean hasNetwork = false;
        try {
            hasNetwork = !"unknown".endsWith(networkType);
        } catch (Exception e) {
        }
        if (!hasNetwork && mContext != null && rootView != null) {
            noNetworkView.setVisibility(View.VISIBLE);
            hideControls();
        }
    }

    /**
     * Prepares the controller for a new or reloaded video: refreshes flags and the seek range,
     * re-evaluates equalizer, rate and download buttons, ends any half-finished fade, releases
     * subtitles and the seek preview, and turns the pure-audio panel on or off.
     */
    @Override
    public void reset() {
        isSlogonLoaded = false;
        PlaybackCallback playbackCallback = ServiceLocator.get(PlaybackCallback.class);
        if (playbackCallback != null) {
            // Equalizer availability depends on PlaybackCallback when one is registered, and on
            // the presenter's video-type check in both cases.
            isEqualizerEnabled = playbackCallback.isEqualizerEnabled() && !presenter.isYoutubeVideo();
        } else {
            isEqualizerEnabled = !presenter.isYoutubeVideo();
        }
        PlayerVideoInfo videoInfo = presenter.videoInfo;
        if (videoInfo != null) {
            // The seek range and labels come from the stored info, cast to int; renderedFirstFrame
            // later replaces the maximum with the host's duration.
            seekBar.setMax((int) videoInfo.durationTime);
            seekBar.setProgress((int) videoInfo.currentPosition);
            durationText.setText(formatTime((int) videoInfo.durationTime));
            playedText.setText(formatTime((int) videoInfo.currentPosition));
        }
        bindDownloadView();
        if (getControlVisibility() == View.VISIBLE) {
            if (isEqualizerEnabled) {
                equalizerButton.setVisibility(View.VISIBLE);
            } else {
                equalizerButton.setVisibility(View.GONE);
            }
            if (isRateVisible()) {
                rateLayout.setVisibility(View.VISIBLE);
            } else {
                rateLayout.setVisibility(View.GONE);
            }
        }
        // A fade still running is cut short: its views are hidden directly and isAnimating is
        // cleared, so the next setControlsVisibility is not ignored.
        if (isAnimating) {
            titlePart.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.GONE);
            controlLayout.setVisibility(View.GONE);
            orientationButton.setVisibility(View.GONE);
            lockButton.setVisibility(View.GONE);
            muteButton.setVisibility(View.GONE);
            equalizerButton.setVisibility(View.GONE);
            setDownloadVisible(false, false);
            rateLayout.setVisibility(View.GONE);
            isAnimating = false;
            Logger2.setSystemBarsVisibility((Activity) mContext, View.GONE);
        }
        // Restarts the progress loop without leaving a second copy queued.
        if (getControlVisibility() == View.VISIBLE) {
            handler.removeMessages(MSG_SHOW_PROGRESS);
            handler.sendEmptyMessage(MSG_SHOW_PROGRESS);
        }
        Logger2.logI(TAG, "reset");
        updateSpeedItems();
        noNetworkView.setVisibility(View.GONE);
        PlayerTouchView touch = this.touchView;
        // Zoom returns to 1 for the new video.
        touch.setZoomScale(1.0F);
        updateScaleButton();
        SubtitleManager.INSTANCE.release();
        // The seek preview is hidden, detached from its media control and disabled.
        SeekPreviewController preview = seekPreview;
        if (preview != null) {
            preview.setImageVisibility(View.GONE);
            seekPreview.hideSeekPreview();
            SeekPreviewController previewController = seekPreview;
            previewController.mediaControl = null;
            previewController.enabled = false;
        }
        // Audio mode shows the panel and hides the buttons that only make sense for video.
        if (presenter.isAudioMode) {
            getPureAudioLayout().setVisibility(View.VISIBLE);
            updatePureAudioViews();
            musicButton.setVisibility(View.GONE);
            subtitleButton.setVisibility(View.GONE);
            scaleButton.setVisibility(View.GONE);
            floatScreenButton.setVisibility(View.GONE);
        } else {
            // Leaving audio mode hides the panel, if it was ever inflated, and stops the cover
            // rotation.
            ViewGroup group = pureAudioLayout;
            if (group != null) {
                group.setVisibility(View.GONE);
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
            }
        }
        updateDownloadVisibility();
        if (isRateVisible() && playbackCallback != null) {
            playbackCallback.attachTo(rateLayout);
        }
        updateSubtitleButton();
        clearVideoSwitchTag();
        VideoRecorderView recorder = this.recorderView;
        if (recorder != null) {
            recorder.hide();
        }
        // A-B repeat is left both by resetRepeat on the repeat view and, for a new video, through
        // the presenter.
        if (isRepeatActive) {
            resetRepeat();
        }
        if (isNewVideo) {
            presenter.exitAbRepeat("new_video");
        }
    }

    /**
     * For a downloadable video, it marks the video watched in VideoItemHelper and shows the button
     * only while the controls are up; otherwise it asks for the button to be hidden, which
     * isDownloadVisible can still block.
     */
    public final void updateDownloadVisibility() {
        if (canDownloadCurrent() && presenter.videoInfo != null) {
            VideoItemHelper itemHelper = ServiceLocator.get(VideoItemHelper.class);
            if (itemHelper != null) {
                itemHelper.markWatched(presenter.videoInfo);
            }
            if (getControlVisibility() == View.VISIBLE) {
                setDownloadVisible(true, false);
            }
        } else {
            setDownloadVisible(false, false);
        }
    }

    /**
     * Hands downloadLayout to VideoItemHelper.showTip with two callbacks: the first shows or hides
     * the controls, the second sets isDownloadVisible, which gates every later setDownloadVisible
     * call.
     */
    public final void bindDownloadView() {
        VideoItemHelper itemHelper = ServiceLocator.get(VideoItemHelper.class);
        if (itemHelper != null) {
            itemHelper.showTip(presenter.sessionTag, downloadLayout, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean isEnabled) {
                    if (isEnabled) {
                        showWithDefaultTimeout();
                    } else {
                        hideControls();
                    }
                    return null;
                }
            }, new Function1<Boolean, Unit>() {
                @Override
                public Unit invoke(Boolean isVisible) {
                    isDownloadVisible = isVisible;
                    return null;
                }
            });
        }
    }

    /**
     * Buttons are disabled until the first progress tick or playingState enables them again.
     */
    @Override
    public void prepareState() {
        Logger2.logI(TAG, "prepareState");
        if (rootView == null) return;
        noNetworkView.setVisibility(View.GONE);
        setEnabledState(false);
    }

    /**
     * Stops the progress loop, then asks for the hide and clears controllerVisible.
     * setControlsVisibility may skip the hide (no PlayerControl, a fade running, or controls
     * already hidden) while the flag is still cleared.
     */
    public void hideControls() {
        Logger2.logD(TAG, "hide");
        Handler messageHandler = handler;
        if (messageHandler == null) return;
        messageHandler.removeMessages(MSG_SHOW_PROGRESS);
        try {
            setControlsVisibility(View.GONE);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        controllerVisible = false;
    }

    public void hideLeftTip() {
        LinearLayout layout = leftTipLayout;
        if (layout != null) {
            TransitionManager.beginDelayedTransition(layout);
            leftTipLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Three paths: locked, unlocked show and unlocked hide. Calls are dropped without a
     * PlayerControl or while a fade runs, and the bubble layout receives the requested visibility
     * as a system UI change after layout.
     */
    public void setControlsVisibility(int visibility) {
        if (playerControl == null) {
            return;
        }
        if (isAnimating) {
            return;
        }
        FrameLayout bubble = bubbleLayout;
        if (bubble != null) {
            bubble.post(() -> bubbleLayout.dispatchSystemUiVisibilityChanged(visibility));
        }
        // Locked: subtitles go back to their base position. If the full controls are still up they
        // fade out, and 3 s later MSG_FADE_OUT_LOCK calls hideControls, which now finds them gone
        // with the lock visible and fades the lock out as well.
        if (isLocked) {
            subtitleLayout.setTranslationY(0.0F);
            if (visibility == View.GONE && getControlVisibility() == View.VISIBLE) {
                if (this.isNewVideo) {
                    leftTipLayout.setVisibility(visibility);
                }
                touchView.setBackgroundResource(0);
                titlePart.animate().alpha(0.0F).setDuration(300L).start();
                bubbleLayout.animate().alpha(0.0F).setDuration(300L).start();
                orientationButton.animate().alpha(0.0F).setDuration(300L).start();
                if (isEqualizerEnabled) {
                    equalizerButton.animate().alpha(0.0F).setDuration(300L).start();
                }
                muteButton.animate().alpha(0.0F).setDuration(300L).start();
                setDownloadVisible(false, true);
                if (isRateVisible()) {
                    rateLayout.animate().alpha(0.0F).setDuration(300L).start();
                    Logger2.getService(PlaybackCallback.class).attachTo(rateLayout);
                }
                sleepTimeText.animate().alpha(0.0F).setDuration(300L).start();
                controlLayout.animate().alpha(0.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        titlePart.setVisibility(View.GONE);
                        bubbleLayout.setVisibility(View.GONE);
                        controlLayout.setVisibility(View.GONE);
                        orientationButton.setVisibility(View.GONE);
                        if (isEqualizerEnabled) {
                            equalizerButton.setVisibility(View.GONE);
                        }
                        if (isRateVisible()) {
                            rateLayout.setVisibility(View.GONE);
                        }
                        setDownloadVisible(false, false);
                        muteButton.setVisibility(View.GONE);
                        sleepTimeText.setVisibility(View.GONE);
                        isAnimating = false;
                        Message msg = handler.obtainMessage(MSG_FADE_OUT_LOCK);
                        handler.removeMessages(MSG_FADE_OUT_LOCK);
                        handler.sendMessageDelayed(msg, 3000L);
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                    }
                }).start();
                Logger2.setSystemBarsVisibility((Activity) mContext, visibility);
            } else if (visibility == View.VISIBLE && lockButton.getVisibility() == View.GONE) {
                lockButton.setVisibility(View.VISIBLE);
                lockButton.animate().alpha(1.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                    }
                }).start();
            } else if (visibility == View.GONE && lockButton.getVisibility() == View.VISIBLE) {
                // Locked and hiding with the full controls already gone: only the lock button
                // fades out and becomes GONE.
                lockButton.animate().alpha(0.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        lockButton.setVisibility(View.GONE);
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                    }
                }).start();
            }
            return;
        }
        // When isLooping() is true the show path is skipped, and the hide path leaves the system
        // bars alone.
        boolean isFloating = playerControl.isLooping();
        if (visibility == View.VISIBLE && getControlVisibility() == View.GONE && !isFloating) {
            // The controls stay hidden while a gesture hint (clickLayout or titleLayout) is on
            // screen; the show request then ends without change.
            boolean gestureTipShown;
            LinearLayout gestureLayout = this.clickLayout;
            if (gestureLayout == null || !gestureLayout.isShown()) {
                LinearLayout seekLayout = this.titleLayout;
                gestureTipShown = seekLayout != null && seekLayout.isShown();
            } else {
                gestureTipShown = true;
            }
            if (!gestureTipShown) {
                if (this.isNewVideo) {
                    leftTipLayout.setVisibility(visibility);
                }
                titlePart.setVisibility(visibility);
                bubbleLayout.setVisibility(visibility);
                controlLayout.setVisibility(visibility);
                orientationButton.setVisibility(visibility);
                muteButton.setVisibility(visibility);
                // The download layout gets its visibility first and its alpha fade second, because
                // the animated form of setDownloadVisible only changes alpha.
                setDownloadVisible(true, false);
                titlePart.animate().alpha(1.0F).setDuration(300L).start();
                bubbleLayout.animate().alpha(1.0F).setDuration(300L).start();
                orientationButton.animate().alpha(1.0F).setDuration(300L).start();
                if (isEqualizerEnabled) {
                    equalizerButton.setVisibility(visibility);
                    equalizerButton.animate().alpha(1.0F).setDuration(300L).start();
                }
                setDownloadVisible(true, true);
                muteButton.animate().alpha(1.0F).setDuration(300L).start();
                if (isRateVisible()) {
                    rateLayout.setVisibility(visibility);
                    rateLayout.animate().alpha(1.0F).setDuration(300L).start();
                    Logger2.getService(PlaybackCallback.class).attachTo(rateLayout);
                }
                // The sleep label fades in only while a timer runs; its visibility below follows
                // the same rule.
                if (SleepTimer.isActive()) {
                    sleepTimeText.animate().alpha(1.0F).setDuration(300L).start();
                }
                // The lock button is revealed only if it is not already shown.
                if (!lockButton.isShown()) {
                    lockButton.setVisibility(visibility);
                    lockButton.animate().alpha(1.0F).setDuration(300L).start();
                }
                controlLayout.animate().alpha(1.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animator) {
                        isAnimating = false;
                    }

                    @Override
                    public void onAnimationStart(Animator animator) {
                        isAnimating = true;
                    }
                }).start();
                if (SleepTimer.isActive()) {
                    sleepTimeText.setVisibility(visibility);
                } else {
                    sleepTimeText.setVisibility(View.GONE);
                }
                Logger2.setSystemBarsVisibility((Activity) mContext, visibility);
                // Lifts the subtitles above the bottom bar by a dimension chosen by orientation;
                // the hide paths move them back to 0.
                subtitleLayout.setTranslationY(-mContext.getResources().getDimensionPixelSize(isPortrait() ? R.dimen.qb_px_80 : R.dimen.qb_px_50));
                return;
            }
        }
        // Hide path: views fade to alpha 0 over 300 ms and become GONE at the end. They keep alpha
        // 0 until the show path animates them back to 1.
        if (visibility == View.GONE && getControlVisibility() == View.VISIBLE) {
            if (this.isNewVideo) {
                leftTipLayout.setVisibility(visibility);
            }
            subtitleLayout.setTranslationY(0.0F);
            rateLayout.animate().alpha(0.0F).setDuration(300L).start();
            bubbleLayout.animate().alpha(0.0F).setDuration(300L).start();
            orientationButton.animate().alpha(0.0F).setDuration(300L).start();
            setDownloadVisible(false, true);
            equalizerButton.animate().alpha(0.0F).setDuration(300L).start();
            muteButton.animate().alpha(0.0F).setDuration(300L).start();
            rateLayout.animate().alpha(0.0F).setDuration(300L).start();
            if (SleepTimer.isActive()) {
                sleepTimeText.animate().alpha(0.0F).setDuration(300L).start();
            }
            if (lockButton.isShown()) {
                lockButton.animate().alpha(0.0F).setDuration(300L).start();
            }
            titlePart.animate().alpha(0.0F).setDuration(300L).start();
            controlLayout.animate().alpha(0.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animator) {
                    titlePart.setVisibility(View.GONE);
                    bubbleLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.GONE);
                    orientationButton.setVisibility(View.GONE);
                    muteButton.setVisibility(View.GONE);
                    if (isEqualizerEnabled) {
                        equalizerButton.setVisibility(View.GONE);
                    }
                    setDownloadVisible(false, false);
                    if (isRateVisible()) {
                        rateLayout.setVisibility(View.GONE);
                    }
                    lockButton.setVisibility(View.GONE);
                    sleepTimeText.setVisibility(View.GONE);
                    lockButton.setVisibility(View.GONE);
                    isAnimating = false;
                }

                @Override
                public void onAnimationStart(Animator animator) {
                    isAnimating = true;
                }
            }).start();
            // isLooping() true keeps the system bars as they are.
            if (!isFloating) {
                Logger2.setSystemBarsVisibility((Activity) mContext, visibility);
            }
        }
    }

    /**
     * The percent is stored even during audio playback, but the text is redrawn only while a video
     * plays.
     */
    @Override
    public void onBufferingUpdate(int percent) {
        this.bufferingPercent = percent;
        if (isPlayingVideo()) {
            updateBufferingText(percent, R.string.buffering, bitrate);
        }
    }

    /**
     * A SubtitleEntity without cues counts as damaged: a toast shows, presenter.setSubtitle is
     * posted to run after this call returns, and nothing is drawn.
     */
    @Override
    public void addTimedTextSource(Subtitle subtitle) {
        if (subtitle instanceof SubtitleEntity) {
            HashMap<String, List<Cue>> cueMap = ((SubtitleEntity) subtitle).cueMap;
            if (cueMap == null || cueMap.isEmpty()) {
                ToastUtils.showResToast(R.string.player_ui_subtitle_damaged);
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        presenter.setSubtitle("", 0L);
                    }
                });
                return;
            }
        }
        TranslateController controller = translateController;
        SubtitleEntity entity = controller.subtitleEntity;
        // Only the first subtitle becomes the translation source; later ones still show but leave
        // the source unchanged until clearSubtitle resets it.
        if (subtitle != null && entity == null) {
            if (subtitle instanceof SubtitleEntity) {
                controller.subtitleEntity = (SubtitleEntity) subtitle;
            }
            translateController.onSubtitleAdded(subtitle);
        }
        SubtitleManager.INSTANCE.showSubtitle(presenter.sessionTag, subtitle, mContext, this, subtitleLayout);
    }

    @Override
    public void onSubtitleCues(List<SubtitleCue> cues) {
        SubtitleManager.INSTANCE.showSubtitleText(presenter.sessionTag, cues, subtitleLayout, false);
    }

    /**
     * The rendered lines are cleared only when SubtitleManager reports a track id for this
     * session.
     */
    public void onSubtitleTrackChanged(int subtitleType, int subtitleId) {
        if (SubtitleManager.INSTANCE.hasTrackId(presenter.sessionTag)) {
            subtitleLayout.removeAllViews();
        }
    }

    /**
     * Releases rendering and forgets both the original and the translated subtitle, so the next
     * addTimedTextSource becomes the translation source.
     */
    public void clearSubtitle() {
        SubtitleManager.INSTANCE.release();
        TranslateController controller = translateController;
        controller.subtitleEntity = null;
        controller.translatedEntity = null;
    }

    /**
     * Only PlayerControl callbacks are kept. They must also implement PlayerControls, because the
     * cast for the touch view throws otherwise.
     */
    @Override
    public void setControllerCallback(ControllerCallback callback) {
        if (callback instanceof PlayerControl) {
            playerControl = (PlayerControl) callback;
            touchView.setMIControllerTouchCallBack((PlayerControls) callback);
        }
    }

    /**
     * Opens the next-video screen for info and remembers position for a later hideVideoSwitch. The
     * guide and the playlist dialog are closed first, and the buffering indicator is cleared in
     * every outcome.
     */
    @Override
    public void showVideoSwitchView(PlayerVideoInfo info, int position) {
        GuideStepNavigation.clearGuide((ViewGroup) rootView);
        switchVideoInfo = info;
        switchVideoPosition = position;
        DialogFragment listDialog = this.videoListDialog;
        if (listDialog != null) {
            listDialog.dismissAllowingStateLoss();
        }
        if (switchView == null) {
            ViewStub viewStub = rootView.findViewById(R.id.view_stub_switch_next);
            // Without the stub the screen cannot appear; only the buffering indicator is cleared.
            if (viewStub == null) {
                handler.sendEmptyMessage(MSG_BUFFERING_END);
                return;
            }
            switchView = viewStub.inflate();
        }
        switchView.setVisibility(View.VISIBLE);
        // Hiding touchView stops player gestures while the screen shows; hideVideoSwitch and the
        // replay button restore it.
        touchView.setVisibility(View.GONE);
        hideControls();
        showVideoSwitch(null);
        handler.sendEmptyMessage(MSG_BUFFERING_END);
    }

    /**
     * Reports VISIBLE when controlLayout is not bound, so callers treat an unbound layout as
     * showing.
     */
    public int getControlVisibility() {
        View view = controlLayout;
        if (view != null) {
            return view.getVisibility();
        }
        return View.VISIBLE;
    }

    /**
     * Inflates the recorder on first use. Its hide callback undoes the recording setup: subtitles
     * come back, isRecording is cleared, scale and layout are reapplied, the surface translation
     * is reset and the controls show.
     */
    public final VideoRecorderView getRecorderView() {
        if (recorderView == null) {
            ViewStub stub = rootView.findViewById(R.id.view_stub_recorder);
            recorderView = (VideoRecorderView) stub.inflate();
            recorderView.setSessionTag(presenter.sessionTag);
            recorderView.setOnHideCallback(() -> {
                setSubtitleLayoutVisible(true);
                isRecording = false;
                updateScaleMode();
                host.setTranslation(0.0F, 0.0F);
                showWithDefaultTimeout();
                return null;
            });
        }
        return recorderView;
    }

    /**
     * Inflates the overlay and caches its bar, icon and two labels on first use; later calls
     * return the cached view.
     */
    public final View getVolumeBrightnessView() {
        if (volumeBrightnessView == null) {
            ViewStub stub = rootView.findViewById(R.id.viewStubVolumeBrightness);
            volumeBrightnessView = stub.inflate();
            volumeBrightnessBar = volumeBrightnessView.findViewById(R.id.pbVolumeBrightness);
            volumeBrightnessIcon = volumeBrightnessView.findViewById(R.id.ivVolumeBrightness);
            brightnessText = volumeBrightnessView.findViewById(R.id.tvBrightness);
            volumeText = volumeBrightnessView.findViewById(R.id.tvVolume);
        }
        return volumeBrightnessView;
    }

    /**
     * Inflates the repeat view on first use and tags it with this session.
     */
    public final VideoRepeatView getRepeatView() {
        if (repeatView == null) {
            ViewStub stub = rootView.findViewById(R.id.view_stub_repeat);
            repeatView = (VideoRepeatView) stub.inflate();
            repeatView.setSessionTag(presenter.sessionTag);
        }
        return repeatView;
    }

    public void resetRepeat() {
        getRepeatView().exitRepeatMode(0);
    }

    /**
     * isDownloadVisible false makes this a no-op. A video that cannot be downloaded hides the
     * layout at once, even for an animated call. The animated form only changes alpha; visibility
     * stays as set before.
     */
    public final void setDownloadVisible(boolean isVisible, boolean isAnimator) {
        if (!isDownloadVisible) return;
        if (!canDownloadCurrent()) {
            downloadLayout.setVisibility(View.GONE);
            return;
        }
        if (isAnimator) {
            downloadLayout.animate().alpha(isVisible ? 1.0F : 0.0F).setDuration(300L).start();
        } else {
            downloadLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void setSubtitleLayoutVisible(boolean isVisible) {
        subtitleLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isGuideShowing() {
        return GuideStepNavigation.shouldShowGuide(presenter.sessionTag);
    }

    public boolean isRepeatActive() {
        return isRepeatActive;
    }

    public void setMuteState(boolean isMute) {
        muteButton.setImageResource(isMute ? R.drawable.video_ic_playing_mute_checked : R.drawable.video_ic_playing_mute_normal);
        muteButton.setSelected(isMute);
    }

    /**
     * A sign prefix plus formatTime of the absolute value: -1500 gives "-" followed by
     * formatTime(1500), and 0 gets "+".
     */
    public final String formatOffset(long offset) {
        String time = formatTime((int) Math.abs(offset));
        return offset < 0L ? "-" + time : "+" + time;
    }

    /**
     * Does nothing while the next-video screen shows. If the controls are up, it hides them and
     * tries again 500 ms later, repeating until they are down. It also needs rootView attached to
     * a parent.
     */
    public void showAdComing(int countDown) {
        if (isSwitchViewShowing()) {
            return;
        }
        if (controllerVisible) {
            hideControls();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showAdComing(countDown);
                }
            }, 500L);
            return;
        }
        View root = this.rootView;
        if (root != null && root.getParent() != null) {
            // One banner instance is reused across calls.
            if (adComingView == null) {
                adComingView = new AdComingView(this.rootView.getContext());
            }
            ViewGroup rightContainer = this.rootView.findViewById(R.id.llRightContainer);
            // Player gestures are closed during the countdown; the finish callback opens them
            // again.
            touchView.setCloseGesture(true);
            AdComingView comingView = adComingView;
            FrameLayout parentView = (FrameLayout) this.rootView;
            int right = rightContainer.getRight();
            comingView.rightOffset = right;
            // Measured unconstrained, since UNSPECIFIED ignores the size value, to learn its width
            // before layout.
            comingView.measure(View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(1073741823, View.MeasureSpec.UNSPECIFIED));
            // Added to the root only once; later calls restart the countdown on the same view.
            if (parentView.indexOfChild(comingView) < 0) {
                parentView.addView(comingView, comingView.createLayoutParams());
            }
            comingView.countDown = countDown;
            comingView.startCountDown();
            int measuredWidth = comingView.getMeasuredWidth();
            // Starts off screen to the right by its width plus the qb_px_16 dimension, then slides
            // to 0 over 600 ms with an overshoot.
            comingView.setTranslationX(comingView.getDimen(R.dimen.qb_px_16) + measuredWidth);
            comingView.animate().translationX(0.0F).setDuration(600L).setInterpolator(new OvershootInterpolator())
                    .setListener(new AdComingAnimListener(comingView, countDown)).start();
            // At the end of the countdown gestures reopen, PlayerOverlay is told, and playback
            // pauses.
            adComingView.setOnCountDownFinish(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    touchView.setCloseGesture(false);
                    ServiceLocator.get(PlayerOverlay.class).onAdComingFinished();
                    presenter.pausePlay();
                    return null;
                }
            });
        }
    }

    /**
     * Builds or rebuilds the next-video screen and runs its countdown. With null it starts a new
     * countdown; with the old bar, after an orientation change, it continues or stays stopped. It
     * ends by deciding whether the ad slot shows.
     */
    public final void showVideoSwitch(CircleProgressBar circleProgressBar) {
        if (switchVideoInfo == null) return;
        EventBuilder previewEvent = Logger2.createEvent("play_next_preview");
        String pageName = getNextPageName();
        previewEvent.put("page", pageName);
        previewEvent.send();
        // The ad tag on the old clAd is read before removeAllViews and put on the new clAd below,
        // so an ad survives re-inflation.
        FrameLayout flVideoSwitch = switchView.findViewById(R.id.flVideoSwitch);
        Object adTag;
        if (flVideoSwitch != null) {
            adTag = flVideoSwitch.findViewById(R.id.clAd) != null ? flVideoSwitch.findViewById(R.id.clAd).getTag() : null;
            flVideoSwitch.removeAllViews();
        } else {
            adTag = null;
        }
        // Portrait has one layout; landscape picks a layout from remote config, where "down" is
        // the default.
        if (isPortrait()) {
            LayoutInflater.from(mContext).inflate(R.layout.player_ui_video_switch_view_portrait, flVideoSwitch, true);
        } else {
            Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
            if ("down".equals(RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ad_control", "video_switch_native")
                    .getString("video_switch_native_place", "down"))) {
                LayoutInflater.from(mContext).inflate(R.layout.player_ui_video_switch_view_landscape_down, flVideoSwitch, true);
            } else {
                LayoutInflater.from(mContext).inflate(R.layout.player_ui_video_switch_view_landscape_up, flVideoSwitch, true);
            }
        }

        ImageView ivBack = switchView.findViewById(R.id.ivPlayerBack);
        ImageView ivCover = flVideoSwitch.findViewById(R.id.ivCover);
        TextView tvVideoName = flVideoSwitch.findViewById(R.id.tvVideoName);
        LinearLayout llReplay = flVideoSwitch.findViewById(R.id.llReplay);
        FrameLayout flCover = flVideoSwitch.findViewById(R.id.flCover);
        LinearLayout llNext = flVideoSwitch.findViewById(R.id.llNext);
        TextView tvUpNext = flVideoSwitch.findViewById(R.id.tvUpNext);
        // When the target is the current video, the screen becomes an exit prompt: the next icon
        // hides and both labels switch to exit texts.
        if (switchVideoInfo == presenter.videoInfo) {
            llNext.getChildAt(0).setVisibility(View.GONE);
            ((TextView) llNext.getChildAt(1)).setText(mContext.getString(R.string.player_ui_exit));
            tvUpNext.setText(mContext.getString(R.string.player_ui_exit_soon));
        }
        CircleProgressBar switchProgressBar = flVideoSwitch.findViewById(R.id.circleProgressBar);
        View split = switchView.findViewById(R.id.llSwitchAdDownParent);
        FloatImageLoaderKt.loadImage(ivCover, switchVideoInfo, mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_2));
        tvVideoName.setText(switchVideoInfo.title);
        if (circleProgressBar != null) {
            // A bar that had already stopped keeps the new one stopped too.
            if (circleProgressBar.stopped) {
                stopProgressAnimation();
            } else {
                long originalDuration = circleProgressBar.getOriginalDuration();
                Function0<Unit> resumeTimerTask = () -> {
                    EventBuilder event = Logger2.createEvent("play_next_preview");
                    event.put("act", "skip_auto");
                    event.put("page", getNextPageName());
                    event.send();
                    playNextVideo();
                    return null;
                };
                // continue the countdown from where the previous progress bar stopped
                float lastValue = circleProgressBar.getLastValue();
                switchProgressBar.originalDuration = originalDuration;
                // The remaining time is scaled by the angle left: an originalDuration of 5000 and
                // a lastValue of 90 leave (360-90)*5000/360 = 3750 ms, starting from 90.
                switchProgressBar.startAnimation((long) ((360 - lastValue) * originalDuration / 360.0F), resumeTimerTask, lastValue);
            }
        } else {
            Preconditions.checkNotNull(RemoteConfigManager.INSTANCE.getInstance(), "please call init method first");
            // The countdown length comes from remote config in seconds, default 5, so 5000 ms.
            long time = RemoteConfigManager.INSTANCE.getInstance().getFunction("app_ad_control", "video_switch_native").getInt("video_switch_countdown", 5)
                    * 1000;

            Function0<Unit> initTimerTask = () -> {
                EventBuilder event = Logger2.createEvent("play_next_preview");
                event.put("page", getNextPageName());
                event.put("act", "skip_auto");
                event.send();
                playNextVideo();
                return null;
            };
            switchProgressBar.originalDuration = time;
            switchProgressBar.startAnimation(time, initTimerTask, 0.0F);
        }
        // Replay closes the screen, stops the countdown, restores touch and content, replays
        // through the player wrapper and clears the ended flag and the saved ad tag.
        llReplay.setOnClickListener(v -> {
            EventBuilder event = Logger2.createEvent("play_next_preview");
            event.put("page", getNextPageName());
            event.put("act", "replay");
            event.send();
            switchView.setVisibility(View.GONE);
            switchProgressBar.setStopAnimator(true);
            touchView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            hideControls();
            VideoPlayerPresenter playerPresenter = presenter;
            LocalMediaPlayerWrapper player = playerPresenter.playerWrapper;
            if (player != null) {
                player.replay();
            }
            playerPresenter.isEnded = false;
            clearVideoSwitchTag();
        });
        // Tapping the cover closes the screen through hideVideoSwitch, which seeks to
        // switchVideoPosition.
        flCover.setOnClickListener(v -> {
            EventBuilder event = Logger2.createEvent("play_next_preview");
            event.put("page", getNextPageName());
            event.put("act", "skip_click");
            event.send();
            hideVideoSwitch();
        });
        // Same path as the countdown's end, logged as a manual next.
        llNext.setOnClickListener(v -> {
            EventBuilder event = Logger2.createEvent("play_next_preview");
            event.put("page", getNextPageName());
            event.put("act", "next");
            event.send();
            playNextVideo();
        });
        // The back button is only logged and forwarded to PlayerControl.
        ivBack.setOnClickListener(v -> {
            EventBuilder event = Logger2.createEvent("play_next_preview");
            event.put("page", getNextPageName());
            event.put("act", "back");
            event.send();
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(v);
            }
        });
        // The back button and the ad section sit below the status bar.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) ivBack.getLayoutParams();
        int statusHeight = StatusBarUtils.getStatusBarHeight(mContext);
        layoutParams.topMargin = mContext.getResources().getDimensionPixelOffset(R.dimen.qb_px_12) + statusHeight;
        if (split != null) {
            ((ViewGroup.MarginLayoutParams) split.getLayoutParams()).topMargin = StatusBarUtils.getStatusBarHeight(mContext);
        }
        // The ad slot starts hidden; showAd decides what appears.
        setAdButtonVisibility(View.GONE);
        if (switchView != null) {
            PlayerOverlay overlay = Logger2.getService(PlayerOverlay.class);
            boolean isPortrait = isPortrait();
            // Ad slot 2 is requested when an ad was carried over, when an ad for slot 2 is loaded,
            // or in portrait.
            if (adTag != null || overlay.isAdLoaded(2) || isPortrait) {
                ViewGroup adGroup = switchView.findViewById(R.id.clAd);
                adGroup.setTag(adTag);
                overlay.showAd(2, adGroup, new AdShowCallback(this), new AdHideCallback(this));
            }
        }
    }

    /**
     * Event page name: "play_exit" when the target is the current video, otherwise the
     * next-preview name.
     */
    public final String getNextPageName() {
        if (switchVideoInfo == presenter.videoInfo) {
            return "play_exit";
        }
        return "play_next_priview";
    }

    /**
     * Shows or hides both the ad area and its spacer, if present.
     */
    public final void setAdButtonVisibility(int visibility) {
        View view = switchView;
        if (view != null) {
            View clAd = view.findViewById(R.id.clAd);
            if (clAd != null) clAd.setVisibility(visibility);
            View switchSpace = switchView.findViewById(R.id.switchSpace);
            if (switchSpace != null) switchSpace.setVisibility(visibility);
        }
    }

    /**
     * If the target is the current video, the presenter plays the next one or finishes; otherwise
     * the screen closes through hideVideoSwitch, which seeks to switchVideoPosition.
     */
    public final void playNextVideo() {
        PlayerVideoInfo videoInfo = switchVideoInfo;
        VideoPlayerPresenter playerPresenter = presenter;
        if (videoInfo == playerPresenter.videoInfo) {
            playerPresenter.playNextOrFinish();
        } else {
            hideVideoSwitch();
        }
    }

    /**
     * Only while a sleep timer runs does this register progressListener and the presenter's
     * timerCallback; otherwise the sleep label is hidden.
     */
    public final void updateSleepTimer() {
        if (SleepTimer.isActive()) {
            SleepTimer.addListener(progressListener);
            VideoPlayerPresenter playerPresenter = presenter;
            if (SleepTimer.isActive()) {
                SleepTimer.addListener(playerPresenter.timerCallback);
            } else {
                SleepTimer.removeListener(playerPresenter.timerCallback);
            }
        } else {
            sleepTimeText.setVisibility(View.GONE);
        }
    }

    @Override
    public void renderedFirstFrame() {
        // keep the brightness chosen for the previous video
        int brightness = presenter.getScreenBrightness();
        WindowManager.LayoutParams layoutParams = ((Activity) mContext).getWindow().getAttributes();
        // Brightness is divided by the maximum: with a maximum of 255, 128 gives about 0.5. A
        // result outside 0 to 1 leaves the window's current brightness, though the attributes are
        // written back either way.
        float brightnessFloat = (float) brightness / BrightnessUtils.getMaxBrightness();
        if (brightnessFloat >= 0.0F && brightnessFloat <= 1.0F) {
            layoutParams.screenBrightness = brightnessFloat;
        }
        ((Activity) mContext).getWindow().setAttributes(layoutParams);

        youtubeWatermark.setVisibility(View.GONE);
        // The thumbnail fades to alpha 0 over 300 ms if it is still in the layout.
        if (thumbnailView.getVisibility() != View.GONE) {
            thumbnailView.animate().alpha(0.0F)
                    .setDuration(300L)
                    .setListener(new ThumbnailFadeListener(this));
        }
        PlayerVideoInfo videoInfo = presenter.videoInfo;
        if (videoInfo != null) {
            ControllerHost controllerHost = host;
            if (controllerHost != null) {
                // The stored duration and the seek range are taken from the host once frames
                // render.
                videoInfo.durationTime = controllerHost.getDuration();
                seekBar.setMax(host.getDuration());
            }
        }
    }

    @Override
    public boolean isShowing() {
        return controllerVisible;
    }

    @Override
    public boolean isSeeking() {
        return isSeeking;
    }

    /** The player core hands a configuration change here first: the layout follows the new orientation. */
    /** A subtitle source was added to the core: the subtitle view takes the core's track again. */
    @Override
    public void refreshSubtitle() {
        if (rootView == null) return;
        updateSubtitleButton();
        // getCC prefers the translated subtitle over the host's track.
        Subtitle cc = getCC();
        if (cc != null) {
            SubtitleManager.INSTANCE.showSubtitle(presenter.sessionTag, cc, mContext, this, subtitleLayout);
        }
    }

    /**
     * Returns false when the view never inflated; otherwise it relayouts through onResumeVisible
     * and reports the change as handled.
     */
    @Override
    public boolean handleConfigChange() {
        if (rootView == null) return false;
        onResumeVisible();
        return true;
    }

    @Override
    public boolean isFullScreenMode() {
        return !isPortrait();
    }

    @Override
    public void onPrepared() {
    }

    @Override
    public void onSizeChanged2(int width, int height) {
    }

    /** The fast-forward/backward overlay takes the top bar's place while it shows. */
    @Override
    public void hideTitle() {
        if (titlePart != null) titlePart.setVisibility(View.GONE);
    }

    /**
     * Nothing runs before inflation; otherwise only the no-network view is cleared.
     */
    @Override
    public void initState() {
        Logger2.logI(TAG, "initState");
        if (rootView == null) return;
        noNetworkView.setVisibility(View.GONE);
    }

    /**
     * The seek preview closes when a gesture ends, as it does when a seek-bar drag ends.
     */
    public void onGestureEnd() {
        SeekPreviewController preview = seekPreview;
        if (preview != null) {
            preview.setImageVisibility(View.GONE);
            seekPreview.hideSeekPreview();
        }
    }

    /**
     * Logs the tap, seeks to the given position and closes the left tip.
     */
    public void onResumeClick(int position, View view) {
        EventBuilder eventBuilder = Logger2.createEvent("play_action");
        eventBuilder.put("type", "video");
        eventBuilder.put("act", "click_resume");
        eventBuilder.put("from", "video_play");
        eventBuilder.send();
        presenter.seekTo(position);
        leftTipLayout.setVisibility(View.GONE);
    }

    /**
     * Reopens the A-B picker: hides the tip, controls and content, pauses, reloads thumbnails for
     * the repeat presenter's path (errors only logged), and makes the repeat view fully opaque and
     * visible.
     */
    public void onReselectRepeat(View view) {
        EventBuilder event = Logger2.createEvent("AB_repeat");
        event.put("act", "reselect");
        event.send();
        leftTipLayout.setVisibility(View.GONE);
        hideControls();
        contentLayout.setVisibility(View.GONE);
        isRepeatActive = true;
        VideoRepeatView repeat = getRepeatView();
        repeat.setEnterFrom("reselect");
        repeat.mPlayerPresenter.pausePlay();
        VideoPlayerPresenter repeatPresenter = repeat.mPlayerPresenter;
        PlayerVideoInfo videoInfo = repeatPresenter.videoInfo;
        try {
            repeatPresenter.loadThumbnails(videoInfo.path);
        } catch (Exception e) {
            e.printStackTrace();
        }
        View content = repeat.rootView;
        if (content != null) {
            content.setAlpha(1.0F);
        }
        repeat.setVisibility(View.VISIBLE);
    }

    /**
     * Static: both act only on the SubtitleManager singleton, so the subtitle dialog can hold them
     * without a reference to this view.
     */
    public static Unit onSubtitleOffsetChanged(Long offset) {
        long longValue = offset;
        SubtitleView renderer = SubtitleManager.INSTANCE.getController();
        if (renderer != null) {
            renderer.setTimeOffset(longValue);
        }
        return null;
    }

    /**
     * Passes new subtitle styling straight to SubtitleManager.
     */
    public static Unit onSubtitleCustomizationChanged(SubtitleCustomization customization) {
        SubtitleManager.INSTANCE.applyCustomization(customization);
        return null;
    }

    /**
     * Type 0 is A-B repeat, type 1 the recorder. Both hide the content and set isRepeatActive
     * before the repeat view is prepared.
     */
    public final void enterRepeatMode(int type) {
        contentLayout.setVisibility(View.GONE);
        isRepeatActive = true;
        if (type == 1) {
            setSubtitleLayoutVisible(false);
            isRecording = true;
            // Recorder: the video surface shrinks to 288 x 162 dp and, after layout, moves to the
            // repeat view's texture offset.
            host.setSurfaceSize(Logger2.dpToPx(288), Logger2.dpToPx(162));
            getRepeatView().post(() -> host.setTranslation(0.0F, getRepeatView().getTextureViewVerticalOffset()));
            // When recording starts: pause, seek to the start, pause again, then show the recorder
            // with the offset, the range and the host's surface.
            getRepeatView().setRecordStartCallback((screenOffsetPoint, startProgress, reverseEndProgress) -> {
                presenter.pausePlay();
                int offsetValue = screenOffsetPoint;
                long startValue = startProgress;
                long endValue = reverseEndProgress;
                setSubtitleLayoutVisible(false);
                getRecorderView().setVisibility(View.VISIBLE);
                isRecording = true;
                if (host != null) {
                    presenter.seekTo((int) startValue);
                    presenter.pausePlay();
                    getRecorderView().setDataResizeTextureView(offsetValue, startValue, endValue, host.getSurfaceView());
                }
                return null;
            });
        }
        VideoRepeatView abView = getRepeatView();
        // Gives the repeat view the live playback position, the chosen type and this controller as
        // owner.
        VideoRepeatView.ProgressSource source = new VideoRepeatView.ProgressSource() {
            @Override
            public long currentPosition() {
                return getCurrPosition();
            }

            @Override
            public int getMode() {
                return type;
            }

            @Override
            public PlayerControllerView getOwner() {
                return PlayerControllerView.this;
            }
        };
        VideoPlayerPresenter repeatPresenter = abView.mPlayerPresenter;
        PlayerVideoInfo videoInfo = repeatPresenter.videoInfo;
        // Everything below needs the repeat presenter's videoInfo; without it the content stays
        // hidden and isRepeatActive set, but no repeat view starts.
        if (videoInfo != null) {
            abView.setDuration(videoInfo.durationTime);
            try {
                repeatPresenter.loadThumbnails(videoInfo.path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            abView.mPlayerPresenter.pausePlay();
            abView.setProgressSource(source);
            abView.setType(type);
            abView.post(new RepeatViewStarter(abView));
        }
    }

    /**
     * Single listener for every control; it branches on the view id.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.back_btn) {
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.scale_button) {
            // Zoom is reset to 1 and the current mode reapplied before the mode is cycled below.
            touchView.setZoomScale(1.0F);
            presenter.videoScale = 1.0F;
            host.setScale(1.0F);
            host.setVideoLayout(videoMode);
            delayHideControls();
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
                Logger2.logI(TAG, "toggleVideoMode mVideoMode=" + videoMode);
                String tip;
                // Mode cycle: 0→1→7→3→4→6→5→0, each step with its own icon, tip and zoom event;
                // any other mode keeps its value and gets an empty tip.
                switch (videoMode) {
                    case 0: {
                        videoMode = 1;
                        scaleButton.setImageResource(R.drawable.player_screen_adapter);
                        tip = mContext.getString(R.string.screen_stretch);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "3");
                        event.send();
                        break;
                    }
                    case 1: {
                        videoMode = 7;
                        scaleButton.setImageResource(R.drawable.player_screen_h);
                        tip = mContext.getString(R.string.screen_fill);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "4");
                        event.send();
                        break;
                    }
                    case 3: {
                        videoMode = 4;
                        scaleButton.setImageResource(R.drawable.player_screen_16_9);
                        tip = mContext.getString(R.string.screen_16_9);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "6");
                        event.send();
                        break;
                    }
                    case 4: {
                        videoMode = 6;
                        scaleButton.setImageResource(R.drawable.player_screen_18_9);
                        tip = mContext.getString(R.string.screen_18_9);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "7");
                        event.send();
                        break;
                    }
                    case 5: {
                        videoMode = 0;
                        scaleButton.setImageResource(R.drawable.player_screen_origin);
                        tip = mContext.getString(R.string.screen_origin);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "2");
                        event.send();
                        break;
                    }
                    case 6: {
                        videoMode = 5;
                        scaleButton.setImageResource(R.drawable.player_screen_4_3);
                        tip = mContext.getString(R.string.screen_4_3);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "5");
                        event.send();
                        break;
                    }
                    case 7: {
                        videoMode = 3;
                        scaleButton.setImageResource(R.drawable.player_screen_w);
                        tip = mContext.getString(R.string.screen_fit);
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "video_play");
                        event.put("act", "zoom");
                        event.put("state", "1");
                        event.send();
                        break;
                    }
                    default:
                        tip = "";
                        break;
                }
                // The mode's name shows in the centre for 1 s; a newer tap restarts that timer.
                centerTipText.setText(tip);
                centerTipText.setVisibility(View.VISIBLE);
                Message msg = handler.obtainMessage(MSG_HIDE_CENTER_TIP);
                handler.removeMessages(MSG_HIDE_CENTER_TIP);
                handler.sendMessageDelayed(msg, 1000L);
                PlayerVideoInfo videoInfo = presenter.videoInfo;
                if (videoInfo != null) {
                    // The chosen mode is saved on the video info, then pushed to the host.
                    videoInfo.videoMode = videoMode;
                }
                updateScaleMode();
            }
            // The rate guide is updated and, when it qualifies, the rate view shown, whether or
            // not PlayerControl is attached.
            presenter.updateRateGuide(true);
            if (isRateVisible()) {
                rateLayout.setVisibility(View.VISIBLE);
            }
        } else if (id == R.id.play_btn) {
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.no_network_view) {
            if (NetworkUtils.isConnected(mContext)) {
                PlayerControl control = playerControl;
                if (control != null) {
                    control.onControllerViewClick(view);
                }
            } else {
                NetworkUtils.showToast(mContext, mContext.getString(R.string.g_network_error));
            }
        } else if (id == R.id.orientation) {
            delayHideControls();
            toggleOrientation();
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.lock) {
            Logger2.logI(TAG, "lock");
            // The lock state toggles. Locking hides everything and stops the progress loop, with
            // the lock button left to its own fade; unlocking shows the controls with the usual
            // timeout.
            isLocked = !isLocked;
            touchView.setScreenLock(isLocked);
            if (isLocked) {
                delayHideControls();
                handler.removeMessages(MSG_SHOW_PROGRESS);
                hideControls();
                lockButton.setSelected(true);
                lockButton.setImageResource(R.drawable.video_ic_playing_locked);
            } else {
                showWithDefaultTimeout();
                lockButton.setSelected(false);
                lockButton.setImageResource(R.drawable.video_ic_playing_unlock);
            }
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.ivMute) {
            // Mute toggles in the presenter and the icon is read back from the presenter's new
            // state.
            delayHideControls();
            VideoPlayerPresenter playerPresenter = presenter;
            playerPresenter.toggleMute(playerPresenter.getFromTag());
            muteButton.setImageResource(presenter.isMuted ? R.drawable.video_ic_playing_mute_checked
                    : R.drawable.video_ic_playing_mute_normal);
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.ivEqualizer) {
            EventBuilder event = Logger2.createEvent("play_action");
            event.put("type", "video");
            event.put("from", presenter.getFromTag());
            event.put("act", "equalizer");
            event.send();
            BaseMenuDialogFragment fragment = EqualizerDialogFragment.newInstance(presenter.isAudioMode);
            fragment.setFullScreen(true);
            Logger2.showDialog(fragment, mContext);
            presenter.updateRateGuide(true);
            hideControls();
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 7);
        } else if (id == R.id.rate_video) {
            // Without an engine that supports speed changes, only a toast shows; otherwise the
            // speed dialog opens with speedItems and advances the guide when dismissed.
            boolean speedSupported = false;
            LocalMediaPlayerWrapper player = presenter.playerWrapper;
            if (player != null) {
                MediaEngine engine = player.engine;
                if (engine != null) {
                    speedSupported = engine.isSpeedSupported();
                }
            }
            if (!speedSupported) {
                ToastUtils.showResToast(R.string.video_tip_sw_not_support);
            } else {
                hideControls();
                rateDialog = new VideoRateDialogFragment(mContext, speedItems, presenter.sessionTag);
                rateDialog.setMoreController(this);
                Logger2.showDialog(rateDialog, mContext);
                rateDialog.notifyList(speedItems);
                rateDialog.setOnDismissListener(dialog -> GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 6));
            }
            presenter.updateRateGuide(true);
        } else if (id == R.id.music) {
            // The has_click_music flag is written once; later taps find it set.
            if (!Logger2.getBooleanPref("has_click_music", false)) {
                Logger2.putBoolean("has_click_music", true);
            }
            showOnPlay = false;
            VideoPlayerPresenter playerPresenter = presenter;
            Logger2.logI("QT_PlayerPresenter", "enterVideoToAudioMode");
            if (!playerPresenter.isAudioMode) {
                // Audio mode needs a playlist; a missing one is logged with a NullPointerException
                // for its stack trace, and the mode is left unchanged.
                if (playerPresenter.playlistState == null) {
                    PlayerModel model;
                    Logger2.logE(VideoPlayerPresenter.class.getSimpleName(), "player list null!!!!",
                            new NullPointerException((model = playerPresenter.playlistState) != null ? model.toString() : "PlayerModel null"));
                } else {
                    // Keeps the full list as a backup and builds an audio list of local items
                    // only, moving the current index down by the non-local items before it:
                    // [local, online, local] with current 2 gives current 1.
                    ArrayList<PlayerVideoInfo> list = new ArrayList<>();
                    playerPresenter.backupPlayList = list;
                    list.addAll(playerPresenter.playlistState.videoInfos);
                    KVDataCounter.plus("video_to_music_count");
                    playerPresenter.audioPlayList = new ArrayList<>();
                    int size = playerPresenter.backupPlayList.size();
                    int currentIndex = playerPresenter.playlistState.currentPos;
                    int skippedBefore = 0;
                    for (int i = 0; i < size; i++) {
                        PlayerVideoInfo info = playerPresenter.backupPlayList.get(i);
                        if (info.isLocalType()) {
                            playerPresenter.audioPlayList.add(info);
                        } else if (i < currentIndex) {
                            skippedBefore++;
                        }
                    }
                    // The video surface is detached before the switch to audio.
                    playerPresenter.playerWrapper.setDisplay(null, false);
                    PlayerModel model = playerPresenter.playlistState;
                    model.currentPos = currentIndex - skippedBefore;
                    model.setVideoList(playerPresenter.audioPlayList);
                    EventBuilder event = Logger2.createEvent("play_action");
                    event.put("type", "video");
                    event.put("from", "video_play");
                    event.put("act", "video_audio");
                    event.send();
                    Context presenterContext = playerPresenter.context;
                    // With an Activity context and a current video, a background service starts,
                    // position and duration are saved, the player is torn down and rebuilt in
                    // audio mode.
                    if (presenterContext instanceof Activity && playerPresenter.videoInfo != null) {
                        VideoPlayerService.start(presenterContext, playerPresenter.sessionTag, false);
                        LocalMediaPlayerWrapper player = playerPresenter.playerWrapper;
                        if (player != null) {
                            playerPresenter.videoInfo.currentPosition = player.getCurrentPosition();
                            playerPresenter.videoInfo.durationTime = playerPresenter.playerWrapper.getDuration();
                            VideoDataUpdater.INSTANCE.launchVideoUpdate(playerPresenter.videoInfo);
                        }
                        playerPresenter.isAudioMode = true;
                        playerPresenter.isSwitchingVideo = true;
                        playerPresenter.performDestroy("to_audio");
                        playerPresenter.preparePlayerInfo(playerPresenter.context, playerPresenter.playerUi, playerPresenter.videoInfo);
                        ToastUtils.showResToast(R.string.video_turn_on_background_play);
                    }
                }
            }
            presenter.updateRateGuide(true);
            subtitleLayout.setVisibility(View.GONE);
            // The guide advances after the next layout pass.
            rootView.post(() -> GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 3));
        } else if (id == R.id.video_list) {
            if (playerControl == null) {
                return;
            }
            // Requires PlayerControl; opens the playlist full-screen and hides the controls.
            videoListDialog = VideoListDialogFragment.newInstance(presenter.sessionTag);
            videoListDialog.setFullScreen(true);
            Logger2.showDialog(videoListDialog, mContext);
            EventBuilder event = Logger2.createEvent("play_action");
            event.put("type", "video");
            event.put("from", presenter.getFromTag());
            event.put("act", "playlist");
            event.send();
            hideControls();
        } else if (id == R.id.ivSubTitle) {
            if (playerControl == null) {
                return;
            }
            EventBuilder event = Logger2.createEvent("play_action");
            event.put("type", "video");
            event.put("from", presenter.getFromTag());
            event.put("act", "subtitle");
            event.send();
            KVDataCounter.plus("subtitle_count");
            // The subtitle dialog reports offset and styling through the two static handlers;
            // opening it also sets click_subtitle and removes the tip dot.
            SubtitleSettingDialogFragment fragment = SubtitleSettingDialogFragment.newInstance(presenter.sessionTag);
            fragment.setFullScreen(true);
            fragment.setUpdateOffsetListener(PlayerControllerView::onSubtitleOffsetChanged);
            fragment.setCustomizationListener(PlayerControllerView::onSubtitleCustomizationChanged);
            Logger2.showDialog(fragment, mContext);
            hideControls();
            Logger2.putBoolean("click_subtitle", true);
            subtitleButton.setNeedTip(false);
        } else if (id == R.id.previous_btn || id == R.id.next_btn) {
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.player_enter_float_screen) {
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 2);
            PlayerControl control = playerControl;
            if (control != null) {
                control.onControllerViewClick(view);
            }
        } else if (id == R.id.video_More) {
            // The tip dot goes away on the first tap. The settings dialog is created with this
            // session tag, handed to the settings presenter, shown, and advances the guide when
            // dismissed.
            moreButton.setNeedTip(false);
            VideoSettingPresenter settings = this.settingPresenter;
            if (settings != null) {
                String sessionTag = settings.sessionTag;
                VideoSettingDialogFragment fragment = new VideoSettingDialogFragment();
                Bundle bundle = new Bundle();
                bundle.putString("session_tag", sessionTag);
                fragment.setArguments(bundle);
                settings.dialog = fragment;
                fragment.setVideoSettingListener(settings);
                VideoSettingDialogFragment settingDialog = settings.dialog;
                if (settingDialog != null) {
                    Context context = settings.contentView.getContext();
                    Logger2.showDialog(settingDialog, context);
                }
                BaseDialogFragment dialog = this.settingPresenter.dialog;
                if (dialog != null) {
                    dialog.setOnDismissListener(di -> GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 8));
                }
            }
            hideControls();
            EventBuilder event = Logger2.createEvent("play_action");
            event.put("type", "video");
            event.put("from", presenter.getFromTag());
            event.put("act", "more");
            event.send();
        } else if (id == R.id.tvBackToVideo) {
            ToastUtils.showResToast(R.string.video_turn_off_background_play);
            presenter.backToVideoMode(false);
            subtitleLayout.setVisibility(View.VISIBLE);
            showOnPlay = false;
            hideControls();
            GuideStepNavigation.nextGuide(presenter.sessionTag, (ViewGroup) rootView, 4);
        } else if (id == R.id.tvDownload) {
            // With presenter.isLocalFileMissing() true, the video is opened in a music player;
            // otherwise it goes to MP3 conversion.
            VideoPlayerPresenter playerPresenter = presenter;
            if (playerPresenter.isLocalFileMissing()) {
                Logger2.logI("QT_PlayerPresenter", "openInMusic");
                EventBuilder event = Logger2.createEvent("play_action");
                event.put("type", "video");
                event.put("from", "audio_play");
                event.put("act", "open_in_music");
                event.send();
                PlayerVideoInfo videoInfo = playerPresenter.videoInfo;
                // Videos of 5000 ms or less are refused unless the path ends in .flv.
                if (videoInfo.durationTime <= 5000L && !videoInfo.path.endsWith(".flv")) {
                    ToastUtils.showResToast(R.string.tip_video_transform_audio_too_short);
                } else {
                    playerPresenter.isPausedByUser = true;
                    playerPresenter.playerWrapper.pausePlayback();
                    PlaybackCallback callback = ServiceLocator.get(PlaybackCallback.class);
                    if (callback != null) {
                        Context presenterContext = playerPresenter.context;
                        String path = playerPresenter.videoInfo.path;
                        callback.openInMusicPlayer(presenterContext, path, Logger2.getVideoName(path), () -> Unit.INSTANCE);
                    }
                }
            } else {
                // The click count stops at 2; the event is sent when the second tap brings it to
                // 2, and never again.
                if (Logger2.getMusicDownloadClickCount() < 2) {
                    Logger2.putInt("click_download_music_count", Logger2.getMusicDownloadClickCount() + 1);
                    if (Logger2.getMusicDownloadClickCount() == 2) {
                        EventBuilder event = Logger2.createEvent("play_action");
                        event.put("type", "video");
                        event.put("from", "audio_play");
                        event.put("act", "video_audio_dl_second");
                        event.send();
                    }
                }
                // canUseMp3Converter gets a callback that pauses playback; only when it returns
                // true does the convert dialog open. On success, if presenter.isLocalFileMissing()
                // now holds, the button turns into open-in-music.
                if (Mp3ConvertDialog.canUseMp3Converter(playerPresenter.context, () -> {
                    playerPresenter.pausePlay();
                    return Unit.INSTANCE;
                })) {
                    new Mp3ConvertDialog(mContext, playerPresenter.videoInfo.path, "video_play").show((success, path) -> {
                        if (success && playerPresenter.isLocalFileMissing()) {
                            TextView tvDownload = getPureAudioLayout().findViewById(R.id.tvDownload);
                            tvDownload.setText(R.string.open_in_music);
                            TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(tvDownload,
                                    mContext.getResources().getDrawable(R.drawable.video_ic_open_in_music),
                                    null, null, null);
                        }
                        return null;
                    });
                }
            }
        } else if (id == R.id.flRate) {
            // Tapping the rate view turns the guide off, hides the view, opens rating through
            // PlaybackCallback and pauses playback.
            presenter.updateRateGuide(false);
            rateLayout.setVisibility(View.GONE);
            EventBuilder event = Logger2.createEvent("rate_guide");
            event.put("from", "video_play");
            event.put("act", "click_rate");
            event.send();
            PlaybackCallback callback = ServiceLocator.get(PlaybackCallback.class);
            if (callback != null) {
                callback.openRate(mContext, "video_play");
            }
            presenter.pausePlay();
        }
    }
}
