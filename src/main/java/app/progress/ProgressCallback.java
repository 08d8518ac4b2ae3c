package app.progress;

/**
 * 进度回调接口
 */
public interface ProgressCallback {
}
