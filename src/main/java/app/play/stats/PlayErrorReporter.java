/*
 * Builds and sends one "play_error" statistics event from a Task, mirroring the end-of-play
 * reporter in structure. The constructor stores the inputs, including a decode suffix. run()
 * resolves URL, suffix, file-size and encryption data and then fills an EventBuilder from
 * Logger2.createMarker. It adds the error fields what, extra, err_code and msg from the shared
 * PlayConfig, and reads that config without changing it. Compared with the end reporter, it sends
 * only the top-level t1 to t3 timings, with no play_time, switch counts or track_elst. It also
 * joins decodeSuffix onto the video decode type.
 */
package app.play.stats;

import android.content.Context;
import android.util.Pair;

import app.activation.state.Logger2;
import util.text.StringFormatter;
import app.common.util.CommonUtilsKt;
import app.stats.event.EventBuilder;
import app.player.stats.PlayConfig;
import app.player.stats.PlayerSwitchReport;
import app.session.contract.Marker;
import app.thread.Task;
import app.video.metadata.VideoMetadata;
import media.encrypt.EncryptInfo;
import media.metadata.MediaTrackInfo;

/**
 * The inputs are held as a snapshot in final fields. The PlayConfig is the only mutable object,
 * and it is read here, not written.
 */
public final class PlayErrorReporter extends Task {
    public final PlayEvent.PlayEventInfo info;
    public final PlayConfig stats;
    public final PlayRequest.Request params;
    public final Context context;
    public final int coreType;
    public final long duration;
    public final long position;
    /**
     * Text joined after the video track's decodeType in "video_decode_type". It may be null; run()
     * treats null as "".
     */
    public final String decodeSuffix;
    public final String brand;
    public final int state;
    public final VideoMetadata ffmpegInfo;
    public final MediaTrackInfo videoTrack;
    /**
     * Either track may be null. Each field taken from a null track reports "" or, for decode
     * modes, -1.
     */
    public final MediaTrackInfo audioTrack;

    /**
     * Nothing is validated here. run() dereferences params.urls, info and stats directly, so they
     * must be non-null when the task runs.
     */
    public PlayErrorReporter(PlayRequest.Request params, PlayEvent.PlayEventInfo info, PlayConfig stats, int coreType, Context context,
                      MediaTrackInfo videoTrack,
                      MediaTrackInfo audioTrack,
                      long duration,
                      long position,
                      String brand,
                      VideoMetadata ffmpegInfo,
                      int state,
                      String decodeSuffix
    ) {
        this.params = params;
        this.info = info;
        this.stats = stats;
        this.coreType = coreType;
        this.context = context;
        this.videoTrack = videoTrack;
        this.audioTrack = audioTrack;
        this.duration = duration;
        this.position = position;
        this.brand = brand;
        this.ffmpegInfo = ffmpegInfo;
        this.state = state;
        this.decodeSuffix = decodeSuffix;
    }

    @Override
    public void run() {
        // The fields are copied into same-named locals. decodeSuffix in particular is reassigned
        // locally below, so the field itself keeps its original possibly-null value.
        PlayRequest.Request params = this.params;
        PlayEvent.PlayEventInfo info = this.info;
        PlayConfig stats = this.stats;
        int coreType = this.coreType;
        Context context = this.context;
        MediaTrackInfo videoTrack = this.videoTrack;
        MediaTrackInfo audioTrack = this.audioTrack;
        long duration = this.duration;
        long position = this.position;
        String brand = this.brand;
        VideoMetadata ffmpegInfo = this.ffmpegInfo;
        int state = this.state;
        String decodeSuffix = this.decodeSuffix;

        // Either pair may be null. Every use below falls back to "" for both the video and the
        // audio part.
        Pair<String, String> urls = Logger2.getUrlPair(params.urls, params.isPureAudioMode);
        Pair<String, String> sfx = Logger2.getSuffixPair(params.urls, params.isPureAudioMode);
        // Local sources get per-URL sizes from Logger2. Network sources report (networkFileSize,
        // 0), so "audio_file_size" is 0 for them. -1 appears only if Logger2 returns null.
        Pair fileInfo = null;
        if (!stats.isNetwork)
            fileInfo = Logger2.getFileSizePair(params.urls, params.isPureAudioMode);
        else
            fileInfo = android.util.Pair.create(stats.networkFileSize, 0);

        // Needed because, without a video track, the suffix is put on its own as
        // "video_decode_type". A null here would otherwise pass null as that value.
        if (decodeSuffix == null)
            decodeSuffix = "";

        // Encryption data is read only for a single-URL request. For any other URL count,
        // "is_encrypt" is "0", the length fields are "0", and the other encrypt_* fields are "".
        EncryptInfo encryptInfo = null;
        if (params.urls.length == 1)
            encryptInfo = app.player.qt.PlayerUtils.getEncryptInfo(params, context, false);
        // The returned Marker must be an EventBuilder. Any other implementation makes the cast
        // throw before any field is put.
        Marker marker = Logger2.createMarker("play_error");
        EventBuilder builder = (EventBuilder) marker;
        // "video_decode_type" is decodeType joined with decodeSuffix through
        // StringFormatter.appendAll when a video track exists, and the suffix alone otherwise. The
        // moov and sample-offset fields prefer the video track, then the audio track, then "".
        // "video_decoders", "audio_decoders" and "start_count" come from static state, not from
        // this task's inputs. info.extras is added last.
        builder
                .put("type", info.type)
                .put("from", info.from)
                .put("referer", info.referer)
                .put("duration", String.valueOf(duration))
                .put("position", String.valueOf(position))
                .put("what", String.valueOf(stats.what))
                .put("extra", String.valueOf(stats.extra))
                .put("err_code", String.valueOf(stats.errCode))
                .put("msg", stats.msg)
                .put("video_suffix", sfx != null ? sfx.first : "")
                .put("audio_suffix", sfx != null ? sfx.second : "")
                .put("video_url", urls != null ? urls.first : "")
                .put("audio_url", urls != null ? urls.second : "")
                .put("core_type", String.valueOf(coreType))
                .put("t1", String.valueOf(stats.t1))
                .put("t2", String.valueOf(stats.t2))
                .put("t3", String.valueOf(stats.t3))
                .put("scheme", stats.scheme)
                .put("bitrate", videoTrack != null ? String.valueOf(videoTrack.bitrate) : "")
                .put("container_mime_type", videoTrack != null ? videoTrack.containerMimeType : "")
                .put("video_mime_type", videoTrack != null ? videoTrack.sampleMimeType : "")
                .put("audio_mime_type", audioTrack != null ? audioTrack.sampleMimeType : "")
                .put("width", videoTrack != null ? String.valueOf(videoTrack.width) : "")
                .put("height", videoTrack != null ? String.valueOf(videoTrack.height) : "")
                .put("frame_rate", videoTrack != null ? String.valueOf(videoTrack.frameRate) : "")
                .put("rotation", videoTrack != null ? String.valueOf(videoTrack.rotation) : "")
                .put("color_space", videoTrack != null && videoTrack.colorInfo != null ? String.valueOf(videoTrack.colorInfo.colorSpace) : "")
                .put("color_range", videoTrack != null && videoTrack.colorInfo != null ? String.valueOf(videoTrack.colorInfo.colorRange) : "")
                .put("color_transfer", videoTrack != null && videoTrack.colorInfo != null ? String.valueOf(videoTrack.colorInfo.colorTransfer) : "")
                .put("sample_rate", audioTrack != null ? String.valueOf(audioTrack.sampleRate) : "")
                .put("channel_count", audioTrack != null ? String.valueOf(audioTrack.channelCount) : "")
                .put("pcm_encoding", audioTrack != null ? String.valueOf(audioTrack.pcmEncoding) : "")
                .put("language", audioTrack != null ? audioTrack.language : "")
                .put("permission", String.valueOf(Logger2.getPermissionState(context)))
                .put("video_decode_name", videoTrack != null ? videoTrack.decodeName : "")
                .put("video_decode_type", videoTrack != null ? StringFormatter.appendAll(new StringBuilder(), videoTrack.decodeType, decodeSuffix) : decodeSuffix)
                .put("video_decode_mode", String.valueOf(videoTrack != null ? videoTrack.decodeMode : -1))
                .put("audio_decode_mode", String.valueOf(audioTrack != null ? audioTrack.decodeMode : -1))
                .put("audio_decode_name", audioTrack != null ? audioTrack.decodeName : "")
                .put("audio_decode_type", audioTrack != null ? audioTrack.decodeType : "")
                .put("moov_end_position", videoTrack != null ? String.valueOf(videoTrack.moovEndPosition) : audioTrack == null ? "" : String.valueOf(audioTrack.moovEndPosition))
                .put("first_sample_start_offset", videoTrack != null ? String.valueOf(videoTrack.firstSampleOffset) : audioTrack == null ? "" : String.valueOf(audioTrack.firstSampleOffset))
                .put("last_sample_end_offset", videoTrack != null ? String.valueOf(videoTrack.lastSampleEnd) : audioTrack == null ? "" : String.valueOf(audioTrack.lastSampleEnd))
                .put("video_file_size", String.valueOf(fileInfo != null ? fileInfo.first : Integer.valueOf(-1)))
                .put("audio_file_size", String.valueOf(fileInfo != null ? fileInfo.second : Integer.valueOf(-1)))
                .put("is_network", String.valueOf(stats.isNetwork))
                .put("elapsed_time", String.valueOf(CommonUtilsKt.elapsedSince(stats.elapsedTime)))
                .put("curr_state", String.valueOf(state))
                .put("ffmpeg_mime_type", ffmpegInfo != null ? ffmpegInfo.mimeType : "")
                .put("ffmpeg_video_codec", ffmpegInfo != null ? ffmpegInfo.videoCodec : "")
                .put("ffmpeg_audio_codec", ffmpegInfo != null ? ffmpegInfo.audioCodec : "")
                .put("ffmpeg_file_size", ffmpegInfo != null ? ffmpegInfo.fileSize : "")
                .put("ffmpeg_duration", ffmpegInfo != null ? ffmpegInfo.duration : "")
                .put("media_source", params.mediaSource)
                .put("brand", brand)
                .put("video_decoders", Logger2.decoderPair != null ? (String) Logger2.decoderPair.first : "")
                .put("audio_decoders", Logger2.decoderPair != null ? (String) Logger2.decoderPair.second : "")
                .put("is_encrypt", encryptInfo != null ? "1" : "0")
                .put("encrypt_video_len", encryptInfo != null ? String.valueOf(encryptInfo.videoLen) : "0")
                .put("encrypt_encrypt_len", encryptInfo != null ? String.valueOf(encryptInfo.encryptLen) : "0")
                .put("encrypt_audio_len", encryptInfo != null ? String.valueOf(encryptInfo.audioLen) : "0")
                .put("encrypt_thumb_len", encryptInfo != null ? String.valueOf(encryptInfo.thumbLen) : "0")
                .put("encrypt_app_version", encryptInfo != null ? String.valueOf(encryptInfo.appVersion) : "")
                .put("encrypt_app_channel", encryptInfo != null ? String.valueOf(encryptInfo.appChannel) : "")
                .put("encrypt_app_name", encryptInfo != null ? String.valueOf(encryptInfo.appName) : "")
                .put("encrypt_video_source", encryptInfo != null ? String.valueOf(encryptInfo.videoSource) : "")
                .put("encrypt_video_id", encryptInfo != null ? String.valueOf(encryptInfo.videoId) : "")
                .put("encrypt_time", encryptInfo != null ? String.valueOf(encryptInfo.encryptTime) : "")
                .put("encrypt_verify_succ", encryptInfo != null ? String.valueOf(encryptInfo.verifySucc) : "")
                .put("encrypt_ver_fit", encryptInfo != null ? String.valueOf(encryptInfo.verFit) : "")
                .put("encrypt_version", encryptInfo != null ? String.valueOf(encryptInfo.version) : "")
                .put("protocol", params.protocol)
                .put("moov_size", String.valueOf(stats.moovSize))
                .put("encrypt_header_tag", String.valueOf(stats.encryptHeaderTag))
                .put("play_session_id", params.playSessionId)
                .put("start_count", String.valueOf(PlayerSwitchReport.startCount))
                .putAll(info.extras);
        // The event goes out only after every put, including info.extras, has completed.
        builder.send();
    }
}
