package app.danmaku;

/**
 * Resumes playback when the danmaku input closes (DanmakuPanel.onGlobalLayout), unless the
 * controller is locked.
 */
public interface DanmakuPlayCallback {
    void resume();
}
