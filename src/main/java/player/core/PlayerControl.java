/*
 * Declares the events and queries passed up from a playback core: prepare, completion, errors,
 * play, pause and seek, surface and first-frame rendering, size changes, buffering and transfer
 * progress, tracks, subtitles, encryption and decoder statistics. Implementers must supply every
 * abstract method. The default methods at the end let an implementer ignore the remaining events.
 */
package player.core;

import java.util.List;

import media.library.player.kit.core.subtitle.SubtitleInfo;
import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleCue;
import media.encrypt.EncryptInfo;

/**
 * What MediaPlayerCore relays to the one that drives it (MediaPlayerManager). The events that
 * manager does not take are answered here: nothing happens, and the queries give the core's own
 * defaults.
 */
public interface PlayerControl {

    void onPrepared(int position);

    void onCompletion();

    boolean onError(int what, int extra, String msg, int errCode);

    void onPlayerCoreCreated(int coreType);

    void onCreatePlay();

    void onSurfaceViewCreated();

    void onSurfaceChanged();

    void onRenderedFirstFrame();

    void onAudioRenderedFirstFrame();

    void onPlayerPlay();

    void onPlayerPause();

    void onSeekComplete();

    void onVideoSizeChanged(int width, int height);

    void onVM3U8Info(int what, int extra);

    void onBitrate(long bitrate);

    void onBufferingUpdate(int per);

    void onMediaInfoBufferingStart();

    void onMediaInfoBufferingEnd();

    void onSubtitleCues(List<SubtitleCue> cues);

    void onSubtitleParsed(SubtitleInfo result);

    void onTracksChanged(boolean isModerateResolution, TrackGroup2 tracks, boolean isSwitch);

    void onMediaInfoList(List<MediaInfo2> infos);

    void onEncryptInfo(EncryptInfo encryptInfo);

    /**
     * onTransferStart, onTransferProgress and onTransferEnd each carry an isNetwork flag, so a
     * listener can tell network transfers apart in every one of them.
     */
    void onTransferStart(boolean isNetwork, String scheme);

    int getBufferedPercent();

    boolean isApolloInstalled();

    boolean isExoSoftInstalled();

    void onCurrentCore(int coreType);

    void onTransferInit();

    void onTransferProgress(boolean isNetwork, int progress);

    void onTransferEnd(boolean isNetwork);

    boolean isLiveMode();

    boolean isMuted();

    void loadMetadata();

    void onTracks(long time);

    void onTrackIndex(long time);

    void onSniffed(long time);

    void onSniffer(String brand, long available);

    void onMoovReaded(long moovSize, long available);

    void onHardwareEnabled();

    boolean isFfmpegParseEnabled();

    void recordParseIndex(int index, int result);

    void recordFfmpegError(int errorCode, int extra);

    void onSeekTo(int position, int prevPosition);

    void onAudioSessionId(int sessionId);

    void onDecodeInit(long renderTime, long idleTime, long totalTime, long packetCount, int decoderType);

    void onFirstFrameCost(int frameType, long cost);

    /**
     * Unless overridden, this answers false, so auto play stays off.
     */
    default boolean canAutoPlay() {
        return false;
    }

    /**
     * Unless overridden, this reports that no decoder is installed.
     */
    default boolean isDecoderInstalled() {
        return false;
    }

    /**
     * Unlike the other boolean defaults here, this one answers true unless overridden.
     */
    default boolean onBackPressed() {
        return true;
    }

    /**
     * Each default void method from here to the end has an empty body, so these events are dropped
     * unless an implementer overrides them.
     */
    default void onPositionChanged(long position) {
    }

    default void onSizeChanged(int width, int height) {
    }

    default void onViewportChanged(int width, int height) {
    }

    default void onSeekRange(int minPos, int maxPos) {
    }

    default void onDurationChanged(long duration) {
    }

    default void onTimeChanged(long time) {
    }

    default void onTimeUpdate(long time) {
    }

    default void onInfo(int what) {
    }

    default void onEvent(String name, long value) {
    }

    default void onDroppedFrames(int count, long elapsed) {
    }

    default void onLoadProgress(long first, long second) {
    }

    default void onLoadStatistics(long first, long second, long third, long fourth, int count) {
    }

    default void onNetworkChanged(boolean connected, int error) {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    default void onReady() {
    }

    default void onRestart() {
    }

    default void onFinish() {
    }

    default void onPause() {
    }

    default void onStop() {
    }
}
