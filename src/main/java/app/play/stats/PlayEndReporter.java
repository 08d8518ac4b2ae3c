/*
 * Builds and sends one "play_end" statistics event when run() executes as a Task. The constructor
 * only stores its inputs in final fields. run() reads them back, adds the playback distance to the
 * shared PlayConfig's playTime, and resolves URL, suffix, file-size, encryption and per-track
 * edit-list data. It then puts every value into the EventBuilder obtained from
 * Logger2.createMarker and sends it. Because run() changes stats.playTime and does not update
 * stats.lastPosition, running the same PlayConfig through run() twice adds the distance twice.
 */
package app.play.stats;

import android.content.Context;
import android.util.Pair;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.stats.event.EventBuilder;
import app.player.stats.PlayConfig;
import app.player.stats.PlayerSwitchReport;
import app.session.contract.Marker;
import app.thread.Task;
import app.video.metadata.VideoMetadata;
import media.encrypt.EncryptInfo;
import media.metadata.MediaTrackInfo;
import player.core.model.MediaInfo2;

/**
 * Every input is captured as a final field at construction, so the event reports the values passed
 * in then, not values read later from the player. The exception is the mutable PlayConfig, which
 * is shared and also changed by run().
 */
public final class PlayEndReporter extends Task {
    public final PlayEvent.PlayEventInfo info;
    public final PlayConfig stats;
    public final PlayRequest.Request params;
    public final Context context;
    public final int coreType;
    public final long duration;
    /**
     * Position in the same units as stats.lastPosition. It is reported as "position" and is also
     * used to advance stats.playTime.
     */
    public final long position;
    public final VideoMetadata ffmpegInfo;
    public final MediaTrackInfo videoTrack;
    public final MediaTrackInfo audioTrack;
    /**
     * Player state at the time the report was made, sent as "curr_state".
     */
    public final int state;
    public final String brand;

    /**
     * Nothing is checked here. run() dereferences params (urls, isPureAudioMode), info and stats
     * without null tests, so they must be non-null before run() executes. videoTrack, audioTrack,
     * ffmpegInfo and brand may be null: the track and ffmpeg fields fall back to "" and brand is
     * put as given.
     */
    public PlayEndReporter(PlayRequest.Request params, PlayEvent.PlayEventInfo info, PlayConfig stats, int coreType, Context context,
                    MediaTrackInfo videoTrack,
                    MediaTrackInfo audioTrack,
                    long duration,
                    long position,
                    String brand,
                    VideoMetadata ffmpegInfo,
                    int state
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
    }

    @Override
    public void run() {
        // Fields are copied into locals of the same names, so the long put chain below reads only
        // locals.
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
        // Either pair may come back null. Every use below tests for that and substitutes "" for
        // both the video and the audio half.
        Pair<String, String> urls = Logger2.getUrlPair(params.urls, params.isPureAudioMode);
        Pair<String, String> sfx = Logger2.getSuffixPair(params.urls, params.isPureAudioMode);
        // Adds the absolute distance since the last recorded position. For example, lastPosition
        // 30000 and position 45000 add 15000. A backward seek from 30000 to 10000 adds 20000, not
        // -20000. The updated total is what "play_time" reports.
        stats.playTime += (Math.abs(position - stats.lastPosition));
        Pair fileInfo = null;
        // For local playback the sizes come from Logger2 per URL. For network playback the pair is
        // (networkFileSize, 0), so "audio_file_size" is 0 in that case. The -1 fallback below
        // applies only if getFileSizePair returns null.
        if (!stats.isNetwork)
            fileInfo = Logger2.getFileSizePair(params.urls, params.isPureAudioMode);
        else
            fileInfo = android.util.Pair.create(stats.networkFileSize, 0);

        EncryptInfo encryptInfo = null;
        // Encryption data is only looked up when exactly one URL is given. With any other count
        // encryptInfo stays null, so "is_encrypt" and the length fields report "0" and the other
        // encrypt_* fields report "".
        if (params.urls.length == 1)
            encryptInfo = app.player.qt.PlayerUtils.getEncryptInfo(params, context, false);
        StringBuilder trackElst = new StringBuilder();
        // Builds one entry per MediaInfo2 in the form trackCount ":" start times "_" end times
        // "_hasBFrame=" mi.isLive ";". For two entries the result is two such segments
        // concatenated. A null or empty list leaves "track_elst" as "".
        if (stats.mediaInfos != null && !stats.mediaInfos.isEmpty())
            for (MediaInfo2 mi : stats.mediaInfos) {
                trackElst.append(mi.trackCount);
                trackElst.append(":");
                trackElst.append(CommonUtilsKt.joinLongs(mi.startTimes));
                trackElst.append("_");
                trackElst.append(CommonUtilsKt.joinLongs(mi.endTimes));
                trackElst.append("_").append("hasBFrame=").append(mi.isLive).append(";");
            }
        // The Marker returned for "play_end" is used as an EventBuilder. If createMarker returned
        // another Marker type, this cast would throw ClassCastException and nothing would be sent.
        Marker marker = Logger2.createMarker("play_end");
        EventBuilder builder = (EventBuilder) marker;
        // Every value is converted to a String before it is put. Fields derived from videoTrack
        // give "" when it is null. The moov and sample-offset fields prefer the video track, fall
        // back to the audio track, and give "" only when both are absent. Decode modes default to
        // -1. "video_decoders", "audio_decoders" and "start_count" come from static state on
        // Logger2 and PlayerSwitchReport, not from this task's inputs. info.extras is added last,
        // after all fixed keys.
        builder
                .put("type", info.type)
                .put("from", info.from)
                .put("referer", info.referer)
                .put("duration", String.valueOf(duration))
                .put("position", String.valueOf(position))
                .put("end_type", info.endType)
                .put("play_time", String.valueOf(stats.playTime))
                .put("core_type", String.valueOf(coreType))
                .put("t1", String.valueOf(stats.t1))
                .put("t2", String.valueOf(stats.t2))
                .put("t3", String.valueOf(stats.t3))
                .put("t1_0", String.valueOf(stats.t1_0))
                .put("t1_1", String.valueOf(stats.t1_1))
                .put("t1_2", String.valueOf(stats.t1_2))
                .put("t2_1", String.valueOf(stats.t2_1))
                .put("t2_1_2", String.valueOf(stats.t2_1_2))
                .put("t2_2", String.valueOf(stats.t2_2))
                .put("t2_2_2", String.valueOf(stats.t2_2_2))
                .put("t2_3", String.valueOf(stats.t2_3))
                .put("t2_3_2", String.valueOf(stats.t2_3_2))
                .put("t3_1", String.valueOf(stats.t3_1))
                .put("t3_1_1", String.valueOf(stats.t3_1_1))
                .put("t3_1_2", String.valueOf(stats.t3_1_2))
                .put("t3_1_3", String.valueOf(stats.t3_1_3))
                .put("t3_2", String.valueOf(stats.t3_2))
                .put("hit_model", stats.hitModel)
                .put("tm_auto", String.valueOf(stats.autoTimeMs))
                .put("num_auto", String.valueOf(stats.autoCount))
                .put("tm_manu", String.valueOf(stats.manuTimeMs))
                .put("num_manu", String.valueOf(stats.manuCount))
                .put("video_suffix", sfx != null ? sfx.first : "")
                .put("audio_suffix", sfx != null ? sfx.second : "")
                .put("video_url", urls != null ? urls.first : "")
                .put("audio_url", urls != null ? urls.second : "")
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
                .put("moov_end_position", videoTrack != null ? String.valueOf(videoTrack.moovEndPosition) : audioTrack == null ? "" : String.valueOf(audioTrack.moovEndPosition))
                .put("first_sample_start_offset", videoTrack != null ? String.valueOf(videoTrack.firstSampleOffset) : audioTrack == null ? "" : String.valueOf(audioTrack.firstSampleOffset))
                .put("last_sample_end_offset", videoTrack != null ? String.valueOf(videoTrack.lastSampleEnd) : audioTrack == null ? "" : String.valueOf(audioTrack.lastSampleEnd))
                .put("video_file_size", String.valueOf(fileInfo != null ? fileInfo.first : Integer.valueOf(-1)))
                .put("audio_file_size", String.valueOf(fileInfo != null ? fileInfo.second : Integer.valueOf(-1)))
                .put("is_network", String.valueOf(stats.isNetwork))
                .put("permission", String.valueOf(Logger2.getPermissionState(context)))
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
                .put("video_decode_name", videoTrack != null ? videoTrack.decodeName : "")
                .put("video_decode_type", videoTrack != null ? videoTrack.decodeType : "")
                .put("video_decode_mode", String.valueOf(videoTrack != null ? videoTrack.decodeMode : -1))
                .put("audio_decode_mode", String.valueOf(audioTrack != null ? audioTrack.decodeMode : -1))
                .put("audio_decode_name", audioTrack != null ? audioTrack.decodeName : "")
                .put("audio_decode_type", audioTrack != null ? audioTrack.decodeType : "")
                .put("moov_size", String.valueOf(stats.moovSize))
                .put("encrypt_header_tag", String.valueOf(stats.encryptHeaderTag))
                .put("play_session_id", params.playSessionId)
                .put("start_count", String.valueOf(PlayerSwitchReport.startCount))
                .put("track_elst", trackElst.toString())
                .putAll(info.extras);
        // Sent only after every field, including info.extras, has been put. An exception in any
        // earlier step prevents the event from being sent.
        builder.send();
    }
}
