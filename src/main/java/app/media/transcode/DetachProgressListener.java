package app.media.transcode;

/**
 * Called from detach() on its thread once per written sample. The progress may be raw microseconds
 * when the duration is 0.
 */
public interface DetachProgressListener {

    /**
     * 当转换进度有变化时回调.
     *
     * @param progress, 0~1F, 值不确定(不一定是match(currentTimeUs, totalTimeUS))
     * @param currentTimeUs 当前转换的时间位置
     */
    void onProgress(float progress, long currentTimeUs);
}
