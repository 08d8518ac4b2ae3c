/*
 * Abstract PlayerEventListener that turns each callback into a call on the static PlayerEvents
 * helper, passing itself first and then the callback's arguments unchanged. Subclasses supply
 * onRenderFrame. The pairing between each callback and its helper is set here and does not follow
 * the names. For example onVideoSizeChanged goes to onBufferRange, onStop to onPaused, onResume to
 * onStopped, onStart to onCompleted and onFinished to onStarted, so edits must follow this mapping
 * rather than the names.
 */
package app.player.config;

import media.encrypt.EncryptInfo;
import player.core.PlayerEventListener;
import player.core.PlayerEvents;
import player.core.model.MediaInfo2;
import player.core.subtitle.SubtitleStyle;

import java.util.List;

public abstract class PlayerEventAdapter implements PlayerEventListener {
    public abstract void onRenderFrame();

    @Override
    public void onFlagChanged(boolean flag) {
        PlayerEvents.onLoadingChanged(this, flag);
    }

    @Override
    public void onStateCodeChanged(boolean flag, int code) {
        PlayerEvents.onPlayStateChanged(this, flag, code);
    }

    @Override
    public void onSizeChanged(int width, int height) {
        PlayerEvents.onSizeChanged(this, width, height);
    }

    @Override
    public void onVideoSizeChanged(int width, int height) {
        PlayerEvents.onBufferRange(this, width, height);
    }

    @Override
    public void onIndexChanged(int index) {
        PlayerEvents.onSelectTrack(this, index);
    }

    @Override
    public void onErrorInfo(boolean flag, String message) {
        PlayerEvents.onMessage(this, flag, message);
    }

    @Override
    public void onSeekComplete(long value) {
        // onSeekComplete, onTimeUpdate and onDurationUpdate pass their single long unchanged to
        // onCacheChanged, onPositionChanged and onCacheDuration respectively.
        PlayerEvents.onCacheChanged(this, value);
    }

    @Override
    public void onTimeUpdate(long value) {
        PlayerEvents.onPositionChanged(this, value);
    }

    @Override
    public void onDurationUpdate(long value) {
        PlayerEvents.onCacheDuration(this, value);
    }

    @Override
    public void onBufferProgress(long start, long end) {
        PlayerEvents.onRangeChanged(this, start, end);
    }

    @Override
    public void onNamedValue(String name, long value) {
        PlayerEvents.onUrlTime(this, name, value);
    }

    @Override
    public void onStatsReport(long value, long value2, long value3, long value4, int index) {
        // All five stats values, including the trailing index, are passed to onSegmentChanged in
        // the same order.
        PlayerEvents.onSegmentChanged(this, value, value2, value3, value4, index);
    }

    @Override
    public void onTrackValue(int index, long value) {
        PlayerEvents.onTrackTime(this, index, value);
    }

    /**
     * Argument types carry over: the EncryptInfo given here goes to onEncryptInfo, the
     * SubtitleStyle below to onSubtitleStyle, and the MediaInfo2 list to onTracksReady.
     */
    @Override
    public void onSubtitleChanged(EncryptInfo encryptInfo) {
        PlayerEvents.onEncryptInfo(this, encryptInfo);
    }

    @Override
    public void onTrackChanged(SubtitleStyle trackInfo) {
        PlayerEvents.onSubtitleStyle(this, trackInfo);
    }

    @Override
    public void onSubtitleListChanged(List<MediaInfo2> list) {
        PlayerEvents.onTracksReady(this, list);
    }

    @Override
    public void onPauseEvent() {
        PlayerEvents.onReset(this);
    }

    @Override
    public void onStop() {
        PlayerEvents.onPaused(this);
    }

    @Override
    public void onResume() {
        PlayerEvents.onStopped(this);
    }

    public void onComplete() {
        throw null;
    }

    @Override
    public void onStart() {
        PlayerEvents.onCompleted(this);
    }

    /**
     * Release is forwarded as PlayerEvents.onError with no codes attached.
     */
    @Override
    public void onRelease() {
        PlayerEvents.onError(this);
    }

    public void onTick() {
        throw null;
    }

    @Override
    public void onError(int what, int extra) {
    }

    @Override
    public void onBufferingChanged(int what, int extra) {
    }

    public void onSeek(int i) {
        throw null;
    }

    @Override
    public void onFinished() {
        PlayerEvents.onStarted(this);
    }

    @Override
    public void onOpen() {
    }

    public void onRecover() {
        throw null;
    }

    public void onClose() {
        throw null;
    }

    public void onPrepare() {
        throw null;
    }

    @Override
    public boolean isReadyToPlay() {
        return false;
    }

    /**
     * The state queries below delegate to PlayerEvents with this adapter: isPlaying uses isReady,
     * isMuted uses isBuffering and getBufferedPercent uses getRetryCount.
     */
    @Override
    public boolean isPlaying() {
        return PlayerEvents.isReady(this);
    }

    @Override
    public boolean isMuted() {
        return PlayerEvents.isBuffering(this);
    }

    public boolean isLooping() {
        throw null;
    }

    public boolean isSeekable() {
        throw null;
    }

    @Override
    public int getBufferedPercent() {
        return PlayerEvents.getRetryCount(this);
    }
}
