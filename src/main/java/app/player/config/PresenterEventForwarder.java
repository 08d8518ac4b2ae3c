package app.player.config;

import java.util.List;

import app.base.audio.EqualizerPresenter;
import app.media.player.apollo.ApolloChecker;
import app.player.callback.CastEventListener;
import app.player.control.view.PlayerControllerView;
import app.player.control.view.SeekPreviewController;
import app.player.controller.VideoPlayerPresenter;
import app.player.subtitle.VolumeUtils;
import media.encrypt.EncryptInfo;
import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.screenswitch.ScreenSwitchProxy;
import player.core.subtitle.SubtitleCue;
import media.library.player.kit.core.subtitle.SubtitleInfo;

/**
 * The host callback (PlayRequest.callBack) of a presenter's player: MediaPlayerManager reports the
 * playback events here, and they go on to the presenter and its page. Events the presenter does
 * not follow are left to PlayerEventAdapter.
 */
public class PresenterEventForwarder extends PlayerEventAdapter {
    public final VideoPlayerPresenter presenter;

    public PresenterEventForwarder(VideoPlayerPresenter presenter) {
        this.presenter = presenter;
    }

    private CastEventListener page() {
        return presenter.playerUi;
    }

    @Override
    public void onPrepared(int position) {
        presenter.isPrepared = true;
        if (page() != null) page().onPlaybackStart();
        // The seek bar's frame preview runs on this session's player (each new video resets it).
        if (presenter.playerView instanceof PlayerControllerView) {
            SeekPreviewController preview = ((PlayerControllerView) presenter.playerView).seekPreview;
            if (preview != null) {
                preview.mediaControl = presenter.playerWrapper;
                preview.enabled = true;
            }
        }
    }

    /** The effects (equalizer, reverb, loudness) work on the player's audio session: a new one takes them along. */
    @Override
    public void onAudioSessionId(int sessionId) {
        Integer known = VolumeUtils.INSTANCE.getAudioSessionId();
        if (known != null && known == sessionId) return;
        VolumeUtils.INSTANCE.setAudioSessionId(sessionId);
        EqualizerPresenter effects = EqualizerPresenter.getInstance();
        if (!effects.isReleased) effects.init(true);
    }

    @Override
    public void onCompletion() {
        presenter.onCompletion();
    }

    @Override
    public boolean onError(int what, int extra, String msg, int errCode) {
        int position = presenter.playerWrapper != null ? presenter.playerWrapper.getCurrentPosition() : 0;
        presenter.onErrorListener(what, extra, msg, position);
        return true;
    }

    @Override
    public void onPlayerPlay() {
        if (page() != null) page().onPlaying();
    }

    @Override
    public void onPlayerPause() {
        if (page() != null) page().onPlaybackPause();
    }

    @Override
    public void onSeekComplete() {
        if (page() != null) page().onSeekComplete();
    }

    @Override
    public void onMediaInfoBufferingStart() {
        if (page() != null) page().onMediaInfoBufferingStart();
    }

    @Override
    public void onMediaInfoBufferingEnd() {
        if (page() != null) page().onMediaInfoBufferingEnd();
    }

    @Override
    public void onTracksChanged(boolean isModerateResolution, TrackGroup2 tracks, boolean isSwitch) {
        if (presenter.trackListener != null) presenter.trackListener.onTracksChanged();
    }

    @Override
    public boolean isControllerVisible() {
        return presenter.playerView instanceof PlayerControllerView
                && ((PlayerControllerView) presenter.playerView).isShowing();
    }

    @Override
    public boolean isApolloInstalled() {
        return ApolloChecker.isApolloAvailable();
    }

    @Override
    public boolean isExoSoftInstalled() {
        return false;
    }

    @Override
    public boolean isReadyToPlay() {
        return presenter.isReady();
    }

    /** The float/page handover (ScreenSwitchProxy) resumes the video when it played as the handover began. */
    @Override
    public boolean isSeekable() {
        ScreenSwitchProxy handover = presenter.playerWrapper.playerManager.fullScreenHelper;
        return handover != null && handover.savedState == 3;
    }

    // Events the presenter does not follow.
    @Override public void onRenderFrame() { }
    @Override public void focusChanged(int change) { }
    @Override public void onPlayerCoreCreated(int coreType) { }
    @Override public void onCreatePlay() { }
    @Override public void onSurfaceViewCreated() { }
    @Override public void onSurfaceChanged() { }
    @Override public void onRenderedFirstFrame() { }
    @Override public void onAudioRenderedFirstFrame() { }
    @Override public void onVideoSizeChanged(int width, int height) { }
    @Override public void onVM3U8Info(int what, int extra) { }
    @Override public void onBitrate(long bitrate) { }
    @Override public void onBufferingUpdate(int per) { }
    @Override public void onSubtitleCues(List<SubtitleCue> cues) { }
    @Override public void onSubtitleParsed(SubtitleInfo result) { }
    @Override public void onMediaInfoList(List<MediaInfo2> infos) { }
    @Override public void onEncryptInfo(EncryptInfo encryptInfo) { }
    @Override public void onTransferStart(boolean isNetwork, String scheme) { }
    @Override public void onCurrentCore(int coreType) { }
    @Override public void onTransferInit() { }
    @Override public void onTransferProgress(boolean isNetwork, int progress) { }
    @Override public void onTransferEnd(boolean isNetwork) { }
    @Override public boolean isLiveMode() { return false; }
    @Override public void loadMetadata() { }
    @Override public void onTracks(long time) { }
    @Override public void onTrackIndex(long time) { }
    @Override public void onSniffed(long time) { }
    @Override public void onSniffer(String brand, long available) { }
    @Override public void onMoovReaded(long moovSize, long available) { }
    @Override public void onHardwareEnabled() { }
    @Override public boolean isFfmpegParseEnabled() { return false; }
    @Override public void recordParseIndex(int index, int result) { }
    @Override public void recordFfmpegError(int errorCode, int extra) { }
    @Override public void onSeekTo(int position, int prevPosition) { }
    @Override public void onDecodeInit(long renderTime, long idleTime, long totalTime, long packetCount, int decoderType) { }
    @Override public void onFirstFrameCost(int frameType, long cost) { }
}
