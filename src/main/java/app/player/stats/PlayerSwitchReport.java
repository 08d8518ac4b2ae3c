/*
 * Builds and sends one "player_switch_core" analytics event describing playback when the player
 * core is switched. report snapshots the format, track, metadata, duration, position, state and
 * brand values from playerCore on the calling thread. It then hands a Task to Dispatcher that adds
 * request details, file sizes, optional 512-byte file headers and encryption info, along with this
 * object's public timing and size fields. Those fields are set by other code and are read only
 * when the task runs, so later changes can still appear in the event. report does nothing until
 * startTime is nonzero and playerCore is set.
 */
package app.player.stats;

import android.content.Context;
import android.util.Pair;

import app.activation.state.Logger2;
import app.common.util.CommonUtilsKt;
import app.play.stats.MediaPlayerManager;
import app.play.stats.PlayRequest;
import app.stats.event.EventBuilder;
import app.thread.Dispatcher;
import app.thread.Task;
import app.video.metadata.VideoMetadata;
import media.encrypt.EncryptInfo;
import media.encrypt.cipher.ByteWiper;
import media.encrypt.header.FileHeaderDecoder;
import media.metadata.MediaTrackInfo;
import media.metadata.TrackGroup2;
import player.core.model.MediaInfo2;
import util.text.StringFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Per-playback counters and timings that other code writes directly; report reads only some of
 * them, such as the timings, sizes, scheme, tracks, moovSize and encryptHeaderTag.
 */
public class PlayerSwitchReport {
    /**
     * Static, so one value is shared by every instance; the task reads it at run time and sends it
     * as start_count.
     */
    public static int startCount;
    /**
     * Chooses the size source: when true the event uses fileSize, and when false it asks Logger2
     * for the sizes of the request's URLs.
     */
    public boolean isNetwork;
    public long lastBitrate;
    public MediaPlayerManager playerCore;
    // the caller's play record (PlayerUtils.bindPlayStat), for the reporters
    public app.play.stats.PlayStatInfo statInfo;
    public long openTime;
    public long preparedTime;
    public long firstFrameTime;
    public long stopTime;
    public long pauseTime;
    public long resumeTime;
    public long seekStart;
    public long seekEnd;
    public long seekOffset;
    public long bufferCount;
    public long bufferStartTime;
    public long bufferEndTime;
    public long bufferTime;
    public long readTime;
    public long writeTime;
    public long decodeTime;
    public long renderTime;
    public long idleTime;
    public long totalTime;
    public long moovSize;
    public long startTime;
    public long durationMs;
    /**
     * Reported as video_file_size only when isNetwork is true; in that case the audio size is sent
     * as 0.
     */
    public long fileSize;
    public int currentState;
    public int lastState;
    public long packetCount;
    public int seekCount;
    public int stallCount;
    public int switchCount;
    public long moovEndPosition;
    public long firstSampleOffset;
    public long lastSampleOffset;
    public long lastPosition;
    public long lastErrorTime;
    public int errorCount;
    public StringBuilder parseIndexLog;
    /**
     * Each entry becomes one segment of the track_elst value; null or empty sends an empty string.
     */
    public List<MediaInfo2> tracks;
    public String scheme;
    public int encryptHeaderTag;
    public String sourceUrl;
    public int bufferCount2;
    public long autoBufferingTime;
    public long autoBufferingCount;
    public long manualBufferingTime;
    public long manualBufferingCount;
    public long bufferingStartTime;
    public int bufferingType;
    public long startPosition;
    public long playedTime;
    public long surfaceCreatedTime;
    public long secondTracksTime;
    public int retryCount;
    public long seekPosition;
    public int ffmpegErrorCode;
    public int ffmpegErrorExtra;

    /**
     * Only firstSampleOffset starts at a nonzero value (-1); fields not set here keep Java
     * defaults. startTime stays 0, so report is a no-op until something sets it.
     */
    public PlayerSwitchReport(MediaPlayerManager player) {
        this.moovSize = 0L;
        this.firstSampleOffset = -1L;
        this.lastSampleOffset = 0L;
        this.fileSize = 0L;
        this.currentState = 0;
        this.lastState = 0;
        this.seekCount = 0;
        this.stallCount = 0;
        this.switchCount = 0;
        this.moovEndPosition = 0L;
        this.errorCount = 0;
        this.parseIndexLog = null;
        this.playerCore = player;
    }

    /**
     * what, extra, msg, prevCore, currCore and errCode are sent as given, converted to strings.
     * request and request.urls must be non-null because the task dereferences them. The method
     * returns once the task is queued.
     */
    public void report(final Context context, final int what, final int extra, final String msg, final int prevCore, final int currCore, final PlayRequest.Request request, final int errCode) {
        // A zero startTime means no start was recorded, so no event is built.
        if (this.startTime == 0) {
            return;
        }
        if (this.playerCore == null) {
            return;
        }
        // These player values are captured now, on the calling thread, so they describe the player
        // at the moment of the call even if it changes before the task runs.
        final MediaTrackInfo videoFormat = this.playerCore.getVideoFormat();
        final MediaTrackInfo audioFormat = this.playerCore.getAudioFormat();
        final TrackGroup2 trackInfo = this.playerCore.getTrackInfo();
        final VideoMetadata videoMetadata = this.playerCore.videoMetadata;
        final long duration = this.playerCore.getDuration();
        final long currentPosition = this.playerCore.getCurrentPosition();
        final String unsupportedFormatMarker = this.playerCore.unsupportedFormatMarker;
        final int prevState = this.playerCore.getPrevState();
        final String brand = this.playerCore.getBrand();
        Task task = new Task() {

            @Override
            public void run() {
                String marker;
                String videoHeader;
                // The pair's first element is the video path and its second the audio path, as
                // later sent under video_url and audio_url; the second pair provides the suffixes.
                Pair<String, String> urlPair = Logger2.getUrlPair(request.urls, request.isPureAudioMode);
                Pair<String, String> fileSizePair = Logger2.getSuffixPair(request.urls, request.isPureAudioMode);
                Pair<?, ?> sizes;
                // When sizes comes back null, video_file_size and audio_file_size are both sent as
                // -1.
                if (!isNetwork) {
                    sizes = Logger2.getFileSizes(request.urls, request.isPureAudioMode);
                } else {
                    sizes = Pair.create(fileSize, 0);
                }
                String type = request.isPureAudioMode ? "music" : "video";
                // An empty marker lets it be appended to the video decode type without adding the
                // text "null".
                if (unsupportedFormatMarker == null) {
                    marker = "";
                } else {
                    marker = unsupportedFormatMarker;
                }
                String audioHeader = null;
                // -1 separates missing track info from a list with zero entries. This count comes
                // from extraTracks, while the subtitle count comes from tracks.
                int audioTrackNum = -1;
                if (!(trackInfo == null || trackInfo.extraTracks == null)) {
                    audioTrackNum = trackInfo.extraTracks.size();
                }
                int subtitleTrackNum = -1;
                if (!(trackInfo == null || trackInfo.tracks == null)) {
                    subtitleTrackNum = trackInfo.tracks.size();
                }
                EncryptInfo encryptInfo = null;
                // Encryption info is looked up only for single-URL requests; otherwise it stays
                // null and is_encrypt is sent as "0".
                if (request.urls.length == 1) {
                    encryptInfo = app.player.qt.PlayerUtils.getEncryptInfo(request, context, false);
                }
                // Headers are read only when currCore is 1001 and a URL pair exists; in every
                // other case both are sent as empty strings.
                if (currCore != 1001 || urlPair == null) {
                    videoHeader = "";
                    audioHeader = "";
                } else if (encryptInfo != null) {
                    String videoPath = urlPair.first;
                    if (CommonUtilsKt.isNullOrEmpty(videoPath)) {
                        videoHeader = null;
                    } else {
                        File file = new File(videoPath);
                        if (file.exists()) {
                            FileInputStream stream = null;
                            try {
                                stream = new FileInputStream(file);
                                stream.skip(encryptInfo.videoLen);
                                byte[] header = new byte[512];
                                stream.read(header);
                                // The 512 bytes go through ByteWiper.transform before decoding;
                                // the audio header below is decoded without this step.
                                ByteWiper.transform(header, 0, 512);
                                videoHeader = FileHeaderDecoder.decode(header);
                            } catch (IOException e) {
                                e.printStackTrace();
                                videoHeader = null;
                            } finally {
                                CommonUtilsKt.closeQuietly(stream);
                            }
                        } else {
                            videoHeader = null;
                        }
                    }
                    // This header is read only when audioLen is positive, and it stays null on any
                    // failure. For example, with videoLen 1000 and encryptLen 200 the read starts
                    // at byte 1200.
                    String audioPath = urlPair.first;
                    if (!CommonUtilsKt.isNullOrEmpty(audioPath)) {
                        File file = new File(audioPath);
                        if (file.exists() && encryptInfo.audioLen > 0) {
                            FileInputStream stream = null;
                            try {
                                stream = new FileInputStream(file);
                                // the audio part follows the video and encrypted sections of the same file
                                stream.skip(encryptInfo.encryptLen + encryptInfo.videoLen);
                                byte[] header = new byte[512];
                                stream.read(header);
                                audioHeader = FileHeaderDecoder.decode(header);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                CommonUtilsKt.closeQuietly(stream);
                            }
                        }
                    }
                } else {
                    // Unencrypted branch: the first 512 bytes of each path are read through the
                    // shared helper.
                    videoHeader = CommonUtilsKt.readFileHeader(urlPair.first, 512);
                    audioHeader = CommonUtilsKt.readFileHeader(urlPair.second, 512);
                }
                // Each track entry produces "trackCount:starts_ends_hasBFrame=isLive;". For
                // example, an entry with trackCount 2 and isLive false yields "2:<joined
                // startTimes>_<joined endTimes>_hasBFrame=false;".
                StringBuilder sb = new StringBuilder();
                if (tracks != null) {
                    if (!tracks.isEmpty()) {
                        for (MediaInfo2 mediaInfo2 : tracks) {
                            sb.append(mediaInfo2.trackCount);
                            sb.append(":");
                            sb.append(CommonUtilsKt.joinLongs(mediaInfo2.startTimes));
                            sb.append("_");
                            sb.append(CommonUtilsKt.joinLongs(mediaInfo2.endTimes));
                            sb.append("_");
                            sb.append("hasBFrame=");
                            sb.append(mediaInfo2.isLive);
                            sb.append(";");
                        }
                    }
                }
                // Every value is a string. Fields of this report such as openTime, scheme and
                // moovSize are read at this point, not when report was called.
                EventBuilder event = Logger2.newEvent("player_switch_core");
                event.put("type", type);
                event.put("duration", String.valueOf(duration));
                event.put("position", String.valueOf(currentPosition));
                event.put("what", String.valueOf(what));
                event.put("extra", String.valueOf(extra));
                event.put("msg", msg);
                event.put("prev_core", String.valueOf(prevCore));
                event.put("curr_core", String.valueOf(currCore));
                event.put("video_suffix", fileSizePair != null ? fileSizePair.first : "");
                event.put("audio_suffix", fileSizePair != null ? fileSizePair.second : "");
                event.put("video_url", urlPair != null ? urlPair.first : "");
                event.put("audio_url", urlPair != null ? urlPair.second : "");
                event.put("scheme", scheme);
                // t1, t2 and t3 carry the open, prepared and first-frame timestamps in that order.
                event.put("t1", String.valueOf(openTime));
                event.put("t2", String.valueOf(preparedTime));
                event.put("t3", String.valueOf(firstFrameTime));
                event.put("bitrate", videoFormat != null ? String.valueOf(videoFormat.bitrate) : "");
                event.put("container_mime_type", videoFormat != null ? videoFormat.containerMimeType : "");
                event.put("video_mime_type", videoFormat != null ? videoFormat.sampleMimeType : "");
                event.put("audio_mime_type", audioFormat != null ? audioFormat.sampleMimeType : "");
                event.put("width", videoFormat != null ? String.valueOf(videoFormat.width) : "");
                event.put("height", videoFormat != null ? String.valueOf(videoFormat.height) : "");
                event.put("frame_rate", videoFormat != null ? String.valueOf(videoFormat.frameRate) : "");
                event.put("rotation", videoFormat != null ? String.valueOf(videoFormat.rotation) : "");
                event.put("color_space", (videoFormat == null || videoFormat.colorInfo == null) ? "" : String.valueOf(videoFormat.colorInfo.colorSpace));
                event.put("color_range", (videoFormat == null || videoFormat.colorInfo == null) ? "" : String.valueOf(videoFormat.colorInfo.colorRange));
                event.put("color_transfer", (videoFormat == null || videoFormat.colorInfo == null) ? "" : String.valueOf(videoFormat.colorInfo.colorTransfer));
                event.put("sample_rate", audioFormat != null ? String.valueOf(audioFormat.sampleRate) : "");
                event.put("channel_count", audioFormat != null ? String.valueOf(audioFormat.channelCount) : "");
                event.put("pcm_encoding", audioFormat != null ? String.valueOf(audioFormat.pcmEncoding) : "");
                event.put("language", audioFormat != null ? audioFormat.language : "");
                event.put("permission", String.valueOf(Logger2.getPermissionState(context)));
                event.put("video_decode_name", videoFormat != null ? videoFormat.decodeName : "");
                // The decode type and marker are concatenated; without a video format, only the
                // marker is sent.
                event.put("video_decode_type", videoFormat != null ? StringFormatter.appendAll(new StringBuilder(), videoFormat.decodeType, marker) : marker);
                // Without a format, the decode mode is sent as -1 rather than an empty string.
                event.put("video_decode_mode", String.valueOf(videoFormat != null ? videoFormat.decodeMode : -1));
                event.put("audio_decode_mode", String.valueOf(audioFormat != null ? audioFormat.decodeMode : -1));
                event.put("audio_decode_name", audioFormat != null ? audioFormat.decodeName : "");
                event.put("audio_decode_type", audioFormat != null ? audioFormat.decodeType : "");
                // These three keys take startTime, endTime and duration from the video format,
                // then fall back to the audio format, and otherwise send "".
                event.put("moov_end_position", videoFormat != null ? String.valueOf(videoFormat.startTime) : audioFormat == null ? "" : String.valueOf(audioFormat.startTime));
                event.put("first_sample_start_offset", videoFormat != null ? String.valueOf(videoFormat.endTime) : audioFormat == null ? "" : String.valueOf(audioFormat.endTime));
                event.put("last_sample_end_offset", videoFormat != null ? String.valueOf(videoFormat.duration) : audioFormat == null ? "" : String.valueOf(audioFormat.duration));
                event.put("video_file_size", String.valueOf(sizes != null ? sizes.first : -1));
                event.put("audio_file_size", String.valueOf(sizes != null ? sizes.second : Integer.valueOf(-1)));
                event.put("is_network", String.valueOf(isNetwork));
                // Measured from startTime at the moment the task runs, not when report was called.
                event.put("elapsed_time", String.valueOf(CommonUtilsKt.elapsedSince(startTime)));
                // The curr_state key carries the getPrevState value captured before the task was
                // created.
                event.put("curr_state", String.valueOf(prevState));
                event.put("ffmpeg_mime_type", videoMetadata != null ? videoMetadata.mimeType : "");
                event.put("ffmpeg_video_codec", videoMetadata != null ? videoMetadata.videoCodec : "");
                event.put("ffmpeg_audio_codec", videoMetadata != null ? videoMetadata.audioCodec : "");
                event.put("ffmpeg_file_size", videoMetadata != null ? videoMetadata.fileSize : "");
                event.put("ffmpeg_duration", videoMetadata != null ? videoMetadata.duration : "");
                event.put("brand", brand);
                // Logger2.decoders is read once for each key; its first element holds the video
                // decoder text and its second the audio, both cast to String.
                Pair<?, ?> videoDecoders = Logger2.decoders;
                event.put("video_decoders", videoDecoders != null ? (String) videoDecoders.first : "");
                Pair<?, ?> audioDecoders = Logger2.decoders;
                event.put("audio_decoders", audioDecoders != null ? (String) audioDecoders.second : "");
                // Without encryption info, the length fields default to "0" and the descriptive
                // fields to "".
                event.put("is_encrypt", encryptInfo != null ? "1" : "0");
                event.put("encrypt_video_len", encryptInfo != null ? String.valueOf(encryptInfo.videoLen) : "0");
                event.put("encrypt_encrypt_len", encryptInfo != null ? String.valueOf(encryptInfo.encryptLen) : "0");
                event.put("encrypt_audio_len", encryptInfo != null ? String.valueOf(encryptInfo.audioLen) : "0");
                event.put("encrypt_thumb_len", encryptInfo != null ? String.valueOf(encryptInfo.thumbLen) : "0");
                event.put("encrypt_app_version", encryptInfo != null ? String.valueOf(encryptInfo.appVersion) : "");
                event.put("encrypt_app_channel", encryptInfo != null ? String.valueOf(encryptInfo.appChannel) : "");
                event.put("encrypt_app_name", encryptInfo != null ? String.valueOf(encryptInfo.appName) : "");
                event.put("encrypt_video_source", encryptInfo != null ? String.valueOf(encryptInfo.videoSource) : "");
                event.put("encrypt_video_id", encryptInfo != null ? String.valueOf(encryptInfo.videoId) : "");
                event.put("encrypt_time", encryptInfo != null ? String.valueOf(encryptInfo.encryptTime) : "");
                event.put("encrypt_verify_succ", encryptInfo != null ? String.valueOf(encryptInfo.verifySucc) : "");
                event.put("encrypt_ver_fit", encryptInfo != null ? String.valueOf(encryptInfo.verFit) : "");
                event.put("encrypt_version", encryptInfo != null ? String.valueOf(encryptInfo.version) : "");
                event.put("protocol", request.protocol);
                event.put("video_file_header", videoHeader);
                event.put("audio_file_header", audioHeader);
                event.put("audio_track_num", String.valueOf(audioTrackNum));
                event.put("subtitle_track_num", String.valueOf(subtitleTrackNum));
                event.put("moov_size", String.valueOf(moovSize));
                event.put("encrypt_header_tag", String.valueOf(encryptHeaderTag));
                event.put("err_code", String.valueOf(errCode));
                event.put("play_session_id", request.playSessionId);
                // The static counter is read when the task runs, so increments made after report
                // was called are included.
                event.put("start_count", String.valueOf(startCount));
                event.put("track_elst", sb.toString());
                // After this call the event is complete; no value is sent for keys not added
                // above.
                event.send();
            }
        };
        // The task runs through Dispatcher, and report does not wait for it or see its result.
        Dispatcher.execute(task);
    }
}
