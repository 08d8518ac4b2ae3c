/*
 * Holds the video path, output path and progress listener for an audio-extraction job, plus an
 * AudioDetacher field; it declares no methods.
 */
package app.media.transcode;

import player.core.logging.LogSink;

public class TranscodeRequest implements LogSink {

    public AudioDetacher detacher;
    /**
     * 视频文件路径
     */
    public String videoPath;
    /**
     * 目标文件输出路径
     */
    public String resultPath;

    public DetachProgressListener progressListener;

    public TranscodeRequest(String videoPath, String resultPath, DetachProgressListener progressListener) {
        this.videoPath = videoPath;
        this.resultPath = resultPath;
        this.progressListener = progressListener;
    }
}
