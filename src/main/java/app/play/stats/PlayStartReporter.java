/*
 * A Task that builds and sends one play_start event for a play request when it runs. It reads the
 * request's urls through Logger2 helpers that return video and audio pairs for url, suffix and
 * file size. It derives a play session id and writes it back into the request, then copies in the
 * stat record, player core type, start time and encryption details. PlaySuccessReporter reports
 * source.playSessionId for the same request, so that event carries this id only if this task ran
 * first.
 */
package app.play.stats;

import android.content.Context;
import android.os.SystemClock;
import android.util.Pair;

import app.activation.state.Logger2;
import app.player.stats.PlayConfig;
import app.player.stats.PlayerSwitchReport;
import app.session.contract.Marker;
import app.stats.event.EventBuilder;
import app.thread.Task;
import media.encrypt.EncryptInfo;

public final class PlayStartReporter extends Task {
    public final Context context;
    public final PlayStatInfo.PlayStatRecord info;
    public final PlayRequest.Request source;
    public final PlayConfig config;
    public final int coreType;
    public final long startTime;

    /**
     * Only stores the arguments; the request and the record are read when run executes, in
     * whatever state they are in by then.
     */
    public PlayStartReporter(PlayRequest.Request source, PlayStatInfo.PlayStatRecord info, PlayConfig config, int coreType, Context context, long startTime) {
        this.source = source;
        this.info = info;
        this.config = config;
        this.coreType = coreType;
        this.context = context;
        this.startTime = startTime;
    }


    @Override
    public void run() {

        final PlayStatInfo.PlayStatRecord recorder = this.info;
        final PlayConfig config = this.config;
        final int coreType = this.coreType;
        final Context context = this.context;

        final PlayRequest.Request source = this.source;
        final long start = this.startTime;
        // Encryption details are looked up only when the request has exactly one url. With several
        // urls, every encrypt_ field falls back to "0" or an empty string.
        final EncryptInfo encryptInfo = source.urls.length == 1 ? app.player.qt.PlayerUtils.getEncryptInfo(source, context, true) : null;
        // In each pair, first feeds the video_ fields and second the audio_ fields. A null pair
        // gives empty strings, or -1 for the file sizes.
        final Pair<String, String> rawUrl = Logger2.getMediaUrls(source.urls, source.isPureAudioMode);
        final Pair<String, String> rawSuffix = Logger2.getMediaSuffixes(source.urls, source.isPureAudioMode);
        final Pair<Integer, Integer> fileSize = Logger2.getMediaFileSizes(source.urls, source.isPureAudioMode);


        // urls must hold at least one entry because urls[0] is read below. This hash and the url
        // hash are added in int arithmetic and only then widened to long, so their sum can wrap.
        final int base = source.hashCode();

        // Session id mixes the request hash, the first url hash, wall clock and uptime
        long idFormat = base + source.urls[0].hashCode();
        long sessionId = idFormat + System.currentTimeMillis();
        long playSessionId = sessionId + SystemClock.elapsedRealtime();
        // Written back into the request so that the later success event reports the same
        // play_session_id.
        source.playSessionId = String.valueOf(playSessionId);

        Marker m = Logger2.newEvent("play_start");
        final String type = recorder.type;

        // The cast assumes newEvent returns an EventBuilder; any other Marker type would throw
        // ClassCastException here.
        EventBuilder builder = (EventBuilder) m;

        builder.put("type", type);
        builder.put("from", recorder.from);
        builder.put("referer", recorder.referer);
        // Duration comes from the stat record here, whereas the success event takes it from its
        // own constructor.
        builder.put("duration", String.valueOf(recorder.duration));
        builder.put("video_suffix", rawSuffix != null ? rawSuffix.first : "");
        builder.put("audio_suffix", rawSuffix != null ? rawSuffix.second : "");
        builder.put("video_url", rawUrl != null ? rawUrl.first : "");
        builder.put("audio_url", rawUrl != null ? rawUrl.second : "");
        builder.put("core_type", String.valueOf(coreType));
        // t0 is the startTime given to the constructor, reported without any conversion.
        builder.put("t0", String.valueOf(start));
        builder.put("media_source", source.mediaSource);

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

        // The boxed -1 keeps both branches of type Integer, so a missing size is reported as "-1".
        builder.put("video_file_size", String.valueOf(fileSize != null ? fileSize.first : Integer.valueOf(-1)));
        builder.put("audio_file_size", String.valueOf(fileSize != null ? fileSize.second : Integer.valueOf(-1)));
        builder.put("t_make", String.valueOf(config.tMake));
        builder.put("play_session_id", source.playSessionId);
        builder.put("start_count", String.valueOf(PlayerSwitchReport.startCount));
        builder.putAll(recorder.extras);
        // If anything above throws, for example an empty url array, no event is sent.
        builder.send();


    }

}
