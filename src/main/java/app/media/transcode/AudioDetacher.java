/*
 * Copies the first audio track of a video into a new MPEG-4 file without re-encoding, reading
 * samples with MediaExtractor and writing them through MediaMuxer. detach() needs extractor and
 * startTimeMs to be assigned first, since this class never sets them. It reports progress per
 * written sample and returns a DetachResult coded 1, -2 or -3, together with the elapsed
 * milliseconds. The finally block releases and nulls both extractor and muxer, so a second call
 * finds extractor null, and the resulting exception yields -3.
 */
package app.media.transcode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Build;

import app.log2.Logger2;

import java.nio.ByteBuffer;

/**
 * 抽取视频中的音频轨数据,保存成audio-only文件.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioDetacher {

    public static final String TAG = TranscodeRequest.class.getSimpleName();
    public long startTimeMs;
    public MediaMuxer muxer;
    public MediaExtractor extractor;
    public MediaFormat audioFormat;
    public boolean stopFlag;
    /**
     * 视频文件路径
     */
    public String videoPath;
    /**
     * 目标文件输出路径
     */
    public String resultPath;
    public DetachProgressListener progressListener;

    public AudioDetacher(String videoPath, String resultPath, DetachProgressListener progressListener) {
        this.videoPath = videoPath;
        this.resultPath = resultPath;
        this.progressListener = progressListener;
    }

    /**
     * @return 转换结果 1：成功, -2: 无音频轨(无声视频), -3:转换过程发生异常
     */
    public final DetachResult detach() {
        try {
            int trackCount = extractor.getTrackCount();

            int audioTrackIndex = -1;
            boolean hasAudioTrack = false;
            // Only the first track whose MIME starts with audio/ is selected; with tracks
            // video/avc and then audio/mp4a-latm, index 1 is used.
            for (int i = 0; i < trackCount; i++) {
                // 查找音频轨
                MediaFormat trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);

                if (mime.startsWith("audio/")) {
                    audioTrackIndex = i;
                    hasAudioTrack = true;

                    extractor.selectTrack(audioTrackIndex);
                    break;
                }
            }

            // Returns before the muxer is created, so a silent video produces no output file.
            if (!hasAudioTrack) { // 无音频轨(无声视频)
                Logger2.debug(TAG, "Audio detach no audio track!");
                return new DetachResult(-2, "No audio track!", System.currentTimeMillis() - startTimeMs);
            }

            muxer = new MediaMuxer(resultPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            audioFormat = extractor.getTrackFormat(audioTrackIndex);
            // A format without a duration or max input size key throws here, and that exception
            // ends in result -3.
            long duration = audioFormat.getLong(MediaFormat.KEY_DURATION);

            // MediaMuxer requires every track to be added before start(); the returned index
            // addresses the output track on each write.
            int dstAudioTrackIndex = muxer.addTrack(audioFormat);
            muxer.start();

            int maxBufferSize = audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
            // One buffer sized for the largest sample is reused for every read, and offset 0 is
            // written each time.
            ByteBuffer byteBuffer = ByteBuffer.allocate(maxBufferSize);

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            int sampleSize;
            int count = 0;
            // readSampleData returns a negative size at the end of the stream, which ends the
            // loop.
            while ((sampleSize = extractor.readSampleData(byteBuffer, 0)) >= 0) {
                // Samples are skipped until the first sync sample, with count staying 0; if
                // samples 0 and 1 are not sync and sample 2 is, writing starts at sample 2 with
                // its own timestamp.
                if (count == 0 && extractor.getSampleFlags() != MediaExtractor.SAMPLE_FLAG_SYNC) { //第一帧audioSample必须是KEY_FRAME
                    extractor.advance();
                    continue;
                }

                count++;

                info.size = sampleSize;
                info.flags = extractor.getSampleFlags();
                info.offset = 0;
                long sampleTimeUs = extractor.getSampleTime();
                info.presentationTimeUs = sampleTimeUs;

                if (progressListener != null) {
                    // With a duration of 10,000,000 µs and a sample at 2,500,000 µs, the listener
                    // gets 0.25; when the duration is 0 or less, it gets the raw microsecond time
                    // as progress.
                    float progress = sampleTimeUs;
                    if (duration > 0) {
                        progress = progress * 1.0F / duration;
                    }
                    progressListener.onProgress(progress, sampleTimeUs);
                }

                muxer.writeSampleData(dstAudioTrackIndex, byteBuffer, info);
                extractor.advance();
            }

            Logger2.debug(TAG, "Audio detach success! count=" + count);
            return new DetachResult(1, "Success! videoPath=" + videoPath + ",resultPath=" + resultPath, System.currentTimeMillis() - startTimeMs);
        } catch (Exception e) {
            Logger2.debug(TAG, "Audio detach fail width exception!");
            return new DetachResult(-3, Logger2.stackTraceToString(e), System.currentTimeMillis() - startTimeMs);
        } catch (NoClassDefFoundError e) {
            Logger2.debug(TAG, "Audio detach fail width exception!");
            return new DetachResult(-3, Logger2.stackTraceToString(e), System.currentTimeMillis() - startTimeMs);
        } finally {
            if (muxer != null) {
                // Release failures are only printed, so they never replace the result already
                // being returned.
                try {
                    muxer.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                muxer = null;
            }

            if (extractor != null) {
                try {
                    extractor.release();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                extractor = null;
            }
        }
    }
}
