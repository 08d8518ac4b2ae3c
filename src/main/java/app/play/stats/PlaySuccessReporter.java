/*
 * A Task that builds and sends one play_succ event when it runs. It combines the play request, the
 * stat record and the PlayConfig timing marks with track metadata, decoder names, file sizes and
 * encryption details. When encryptHeaderTag is 2, it also adds a string made from the last 512
 * bytes of the local file, which makes run do blocking disk I/O. It reports source.playSessionId,
 * the id PlayStartReporter writes for the same request.
 */
package app.play.stats;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.log2.ByteUtils;
import app.player.stats.PlayConfig;
import app.player.stats.PlayerSwitchReport;
import app.session.contract.Marker;
import app.stats.event.EventBuilder;
import app.thread.Task;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import media.encrypt.EncryptInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public final class PlaySuccessReporter extends Task {
    public final Context context;
    public final PlayStatInfo.PlayStatRecord info;
    public final PlayRequest.Request source;
    public final PlayConfig config;
    public final int coreType;
    /**
     * Duration and position are reported exactly as passed in, with no unit conversion.
     */
    public final long duration;
    public final long position;
    public final MediaTrackInfo videoInfo;
    public final MediaTrackInfo audioInfo;
    public final String brand;
    /**
     * extraTracks is counted as audio_track_num and tracks as subtitle_track_num.
     */
    public final TrackGroup2 trackInfo;


    /**
     * Only stores the arguments. videoInfo, audioInfo and trackInfo may be null, and run then
     * reports empty strings or -1 for their fields.
     */
    public PlaySuccessReporter(PlayRequest.Request source,
                        PlayStatInfo.PlayStatRecord info,
                        PlayConfig config,
                        int coreType,
                        Context context,
                        MediaTrackInfo videoInfo,
                        MediaTrackInfo audioInfo,
                        TrackGroup2 trackInfo,
                        long duration,
                        long position,
                        String brand) {
        this.source = source;
        this.info = info;
        this.config = config;
        this.coreType = coreType;
        this.context = context;
        this.videoInfo = videoInfo;
        this.audioInfo = audioInfo;
        this.duration = duration;
        this.position = position;
        this.brand = brand;
        this.trackInfo = trackInfo;
    }


    @Override
    public void run() {

        final PlayRequest.Request source = this.source;
        final PlayStatInfo.PlayStatRecord recorder = this.info;
        final PlayConfig config = this.config;
        final int coreType = this.coreType;
        final Context context = this.context;

        final MediaTrackInfo videoInfo = this.videoInfo;
        final MediaTrackInfo audioInfo = this.audioInfo;
        final TrackGroup2 trackInfo = this.trackInfo;
        final long duration = this.duration;
        final long position = this.position;
        final String brand = this.brand;

        // tStart is reported as t_start. The other timing marks are copied as raw values, and none
        // of them has this value subtracted.
        final long base = config.tStart;
        // Declared outside the try so that the finally block can reach it.
        RandomAccessFile ra = null;


        final Pair<String, String> rawUrl = Logger2.getMediaUrls(source.urls, source.isPureAudioMode);
        final Pair<String, String> rawSuffix = Logger2.getMediaSuffixes(source.urls, source.isPureAudioMode);

        // -1 means no track group or list was available, while 0 means the list was present but
        // empty.
        int audioSize = -1;
        if (trackInfo != null && trackInfo.extraTracks != null) {
            audioSize = trackInfo.extraTracks.size();
        }
        int subTitle = -1;
        if (trackInfo != null && trackInfo.tracks != null) {
            subTitle = trackInfo.tracks.size();
        }

        // Same single-url rule as the start event, but the third argument is false here where the
        // start event passes true.
        final EncryptInfo encryptInfo = source.urls.length == 1 ? app.player.qt.PlayerUtils.getEncryptInfo(source, context, false) : null;
        // When the size is already known, the disk lookup is skipped and audio is reported as 0,
        // not -1. For example, knownVideoSize 5000 gives video_file_size 5000 and audio_file_size
        // 0.
        final Pair<Integer, Integer> fileSize = !config.sizeKnown
                ? Logger2.getMediaFileSizes(source.urls, source.isPureAudioMode)
                : Pair.create(config.knownVideoSize, 0);

        // For encrypted local files, report the last 512 bytes; stays null when reading fails
        String encryptTail = "";
        // rawUrl.first is used as a local file path. A tag other than 2, a missing url, a missing
        // file or a file under 1024 bytes all leave the tail as an empty string.
        if (config.encryptHeaderTag == 2 && rawUrl != null && !TextUtils.isEmpty(rawUrl.first)) {
            File file = new File(rawUrl.first);
            // For a 2048-byte file the seek lands at 1536, so the buffer covers bytes 1536 to
            // 2047.
            if (file.exists() && file.length() >= 1024) {
                // An empty string means no read was attempted. Null means a read was attempted but
                // no string was produced.
                encryptTail = null;
                try {
                    ra = new RandomAccessFile(file, "r");
                    ra.seek(file.length() - 512);
                    byte[] encrypt = new byte[512];
                    ra.read(encrypt);
                    // ByteUtils.bytesToString turns the buffer into the value sent as
                    // video_file_tailer.
                    encryptTail = ByteUtils.bytesToString(encrypt);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Runs on success and on failure alike. If opening the file threw, ra is still
                    // null when passed here.
                    CommonUtilsKt.closeQuietly(ra);
                }
            }
        }

        // Builds track_elst with one segment per MediaInfo2: trackCount, a colon, the joined start
        // times, an underscore, the joined end times, an underscore, then hasBFrame= with that
        // entry's isLive value and a semicolon. For example, trackCount 1 with isLive false gives
        // "1:<starts>_<ends>_hasBFrame=false;". A null or empty list leaves the string empty.
        StringBuilder format = new StringBuilder();
        List<MediaInfo2> trackInfos = config.trackInfos;
        if (trackInfos != null && !trackInfos.isEmpty()) {
            for (MediaInfo2 traceInfo : config.trackInfos) {
                format.append(traceInfo.trackCount).append(":");
                format.append(CommonUtilsKt.joinLongs(traceInfo.startTimes)).append("_");
                format.append(CommonUtilsKt.joinLongs(traceInfo.endTimes)).append("_");
                format.append("hasBFrame=").append(traceInfo.isLive).append(";");
            }
        }


        Marker m = Logger2.newEvent("play_succ");
        final String type = recorder.type;
        // Same cast as in the start event, so newEvent must return an EventBuilder.
        EventBuilder builder = (EventBuilder) m;

        builder.put("type", type);
        builder.put("from", recorder.from);
        builder.put("referer", recorder.referer);
        // Takes the constructor's duration, not recorder.duration as the start event does.
        builder.put("duration", String.valueOf(duration));
        builder.put("position", String.valueOf(position));

        builder.put("video_suffix", rawSuffix != null ? rawSuffix.first : "");
        builder.put("audio_suffix", rawSuffix != null ? rawSuffix.second : "");
        builder.put("video_url", rawUrl != null ? rawUrl.first : "");
        builder.put("audio_url", rawUrl != null ? rawUrl.second : "");
        builder.put("core_type", String.valueOf(coreType));

        builder.put("t_start", String.valueOf(base));
        // Each timing mark is copied from PlayConfig under its own name, with no arithmetic on it
        // here.
        builder.put("t1", String.valueOf(config.t1));
        builder.put("t2", String.valueOf(config.t2));
        builder.put("t3", String.valueOf(config.t3));

        builder.put("t1_0", String.valueOf(config.t1_0));
        builder.put("t1_1", String.valueOf(config.t1_1));
        builder.put("t1_2", String.valueOf(config.t1_2));

        builder.put("t2_1", String.valueOf(config.t2_1));
        builder.put("t2_1_2", String.valueOf(config.t2_1_2));
        builder.put("t2_2", String.valueOf(config.t2_2));
        builder.put("t2_2_2", String.valueOf(config.t2_2_2));
        builder.put("t2_3", String.valueOf(config.t2_3));
        builder.put("t2_3_2", String.valueOf(config.t2_3_2));
        builder.put("t3_1", String.valueOf(config.t3_1));
        builder.put("t3_1_1", String.valueOf(config.t3_1_1));
        builder.put("t3_1_2", String.valueOf(config.t3_1_2));
        builder.put("t3_1_3", String.valueOf(config.t3_1_3));
        builder.put("t3_2", String.valueOf(config.t3_2));

        builder.put("scheme", config.scheme);
        // Video fields fall back to empty strings when videoInfo is null, and audio fields do the
        // same when audioInfo is null.
        builder.put("bitrate", videoInfo != null ? String.valueOf(videoInfo.bitrate) : "");
        builder.put("container_mime_type", videoInfo != null ? videoInfo.containerMimeType : "");
        builder.put("video_mime_type", videoInfo != null ? videoInfo.sampleMimeType : "");
        builder.put("audio_mime_type", audioInfo != null ? audioInfo.sampleMimeType : "");
        builder.put("width", videoInfo != null ? String.valueOf(videoInfo.width) : "");
        builder.put("height", videoInfo != null ? String.valueOf(videoInfo.height) : "");
        builder.put("frame_rate", videoInfo != null ? String.valueOf(videoInfo.frameRate) : "");
        builder.put("rotation", videoInfo != null ? String.valueOf(videoInfo.rotation) : "");

        // Colour fields also need colorInfo, so they are empty when videoInfo is present but
        // colorInfo is null.
        builder.put("color_space", videoInfo != null && videoInfo.colorInfo != null ? String.valueOf(videoInfo.colorInfo.colorSpace) : "");
        builder.put("color_range", videoInfo != null && videoInfo.colorInfo != null ? String.valueOf(videoInfo.colorInfo.colorRange) : "");
        builder.put("color_transfer", videoInfo != null && videoInfo.colorInfo != null ? String.valueOf(videoInfo.colorInfo.colorTransfer) : "");

        builder.put("sample_rate", audioInfo != null ? String.valueOf(audioInfo.sampleRate) : "");
        builder.put("channel_count", audioInfo != null ? String.valueOf(audioInfo.channelCount) : "");
        builder.put("pcm_encoding", audioInfo != null ? String.valueOf(audioInfo.pcmEncoding) : "");

        builder.put("language", audioInfo != null ? audioInfo.language : "");
        builder.put("video_decode_name", videoInfo != null ? videoInfo.decodeName : "");
        builder.put("video_decode_type", videoInfo != null ? videoInfo.decodeType : "");
        // Decode modes fall back to -1, unlike the other track fields, which fall back to empty
        // strings.
        builder.put("video_decode_mode", String.valueOf(videoInfo != null ? videoInfo.decodeMode : -1));
        builder.put("audio_decode_mode", String.valueOf(audioInfo != null ? audioInfo.decodeMode : -1));
        builder.put("audio_decode_name", audioInfo != null ? audioInfo.decodeName : "");
        builder.put("audio_decode_type", audioInfo != null ? audioInfo.decodeType : "");

        builder.put("media_source", source.mediaSource);
        builder.put("audio_track_num", String.valueOf(audioSize));

        builder.put("is_encrypt", encryptInfo != null ? "1" : "0");
        builder.put("encrypt_video_len", encryptInfo != null ? String.valueOf(encryptInfo.videoLen) : "0");
        builder.put("encrypt_encrypt_len", encryptInfo != null ? String.valueOf(encryptInfo.encryptLen) : "0");
        builder.put("encrypt_audio_len", encryptInfo != null ? String.valueOf(encryptInfo.audioLen) : "0");
        builder.put("encrypt_thumb_len", encryptInfo != null ? String.valueOf(encryptInfo.thumbLen) : "0");
        builder.put("encrypt_app_version", encryptInfo != null ? String.valueOf(encryptInfo.appVersion) : "");
        builder.put("encrypt_app_channel", encryptInfo != null ? String.valueOf(encryptInfo.appChannel) : "");
        builder.put("encrypt_app_name", encryptInfo != null ? String.valueOf(encryptInfo.appName) : "");
        builder.put("encrypt_video_source", encryptInfo != null ? String.valueOf(encryptInfo.videoSource) : "");
        builder.put("encrypt_video_id", encryptInfo != null ? String.valueOf(encryptInfo.videoId) : "");
        builder.put("encrypt_time", encryptInfo != null ? String.valueOf(encryptInfo.encryptTime) : "");
        builder.put("encrypt_verify_succ", encryptInfo != null ? String.valueOf(encryptInfo.verifySucc) : "");
        builder.put("encrypt_ver_fit", encryptInfo != null ? String.valueOf(encryptInfo.verFit) : "");
        builder.put("encrypt_version", encryptInfo != null ? String.valueOf(encryptInfo.version) : "");

        builder.put("protocol", source.protocol);
        // Both decoder fields read the static Logger2.decoders pair: video from first and audio
        // from second. A null pair gives empty strings.
        Pair videoDecoders = Logger2.decoders;
        builder.put("video_decoders", videoDecoders != null ? (String) videoDecoders.first : "");
        Pair audioDecoders = Logger2.decoders;
        builder.put("audio_decoders", audioDecoders != null ? (String) audioDecoders.second : "");

        builder.put("video_file_size", String.valueOf(fileSize != null ? fileSize.first : Integer.valueOf(-1)));
        builder.put("audio_file_size", String.valueOf(fileSize != null ? fileSize.second : Integer.valueOf(-1)));
        builder.put("subtitle_track_num", String.valueOf(subTitle));
        builder.put("moov_size", String.valueOf(config.moovSize));
        builder.put("brand", brand);
        builder.put("encrypt_header_tag", String.valueOf(config.encryptHeaderTag));
        // The empty-string or null tail set above is passed to put unchanged.
        builder.put("video_file_tailer", encryptTail);
        builder.put("hit_model", config.hitModel);
        // The two values are joined with an underscore; for example, format error 1 and code -2
        // give "1_-2".
        builder.put("ffmpeg_format_errorcode", config.ffmpegFormatError + "_" + config.ffmpegErrorCode);
        builder.put("hardware_enable", String.valueOf(config.hardwareEnabled));
        builder.put("play_session_id", source.playSessionId);
        // The static counter is read when run executes, so it shows PlayerSwitchReport's value at
        // send time, not at construction.
        builder.put("start_count", String.valueOf(PlayerSwitchReport.startCount));
        builder.put("track_elst", format.toString());
        // Extras are added after every fixed field, just before the event is sent.
        builder.putAll(recorder.extras);
        builder.send();


    }

}
