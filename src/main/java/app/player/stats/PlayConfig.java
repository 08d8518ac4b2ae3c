package app.player.stats;

import java.util.List;

import player.core.model.MediaInfo2;

/**
 * A snapshot of one playback's timings and state, copied from PlayerSwitchReport by
 * MediaPlayerManager.buildStatsSnapshot and read by the play start, success, end and error reporters.
 */
public class PlayConfig {
    // copied by MediaPlayerManager.buildStatsSnapshot
    public long startTime;
    public long autoBufferingTime;
    public long autoBufferingCount;
    public long manualBufferingTime;
    public long manualBufferingCount;
    public long startPosition;
    public long playedTime;
    public long openTime;
    public long preparedTime;
    public long firstFrameTime;
    public long surfaceCreatedTime;
    public long pauseTime;
    public long resumeTime;
    public long seekStart;
    public long seekEnd;
    public long bufferTime;
    public long secondTracksTime;
    public long writeTime;
    public long decodeTime;
    public long renderTime;
    public long idleTime;
    public long totalTime;
    public long packetCount;
    public long seekOffset;
    public String scheme;
    public boolean isNetwork;
    public int errorCount;
    public int retryCount;
    public String sourceUrl;
    public long bufferCount;
    public long moovSize;
    public long fileSize;
    public int encryptHeaderTag;
    public long bufferStartTime;
    public long bufferEndTime;
    public String parseIndexLog;
    public int ffmpegErrorCode;
    public int ffmpegErrorExtra;
    public int switchCount;
    public List<MediaInfo2> tracks;

    // read by the reporters
    public long playTime;
    public long lastPosition;
    public long networkFileSize;
    public long elapsedTime;
    public String hitModel;
    public long autoTimeMs;
    public int autoCount;
    public long manuTimeMs;
    public int manuCount;
    public List<MediaInfo2> mediaInfos;
    public List<MediaInfo2> trackInfos;
    public int what;
    public int extra;
    public int errCode;
    public String msg;
    public long tMake;
    public long tStart;
    public boolean sizeKnown;
    public int knownVideoSize;
    public int ffmpegFormatError;
    public boolean hardwareEnabled;
    public long t1, t2, t3, t1_0, t1_1, t1_2, t2_1, t2_1_2, t2_2, t2_2_2, t2_3, t2_3_2, t3_1, t3_1_1, t3_1_2, t3_1_3, t3_2;
}
