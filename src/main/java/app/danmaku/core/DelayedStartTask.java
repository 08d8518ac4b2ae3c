package app.danmaku.core;

/**
 * Starts the controller's render worker once the renderer is initialized (DanmakuPanel.onStart
 * sets it as the renderer's initCallback).
 */
public class DelayedStartTask implements Runnable {
    public final ZGDanmakuController controller;

    public DelayedStartTask(ZGDanmakuController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        new Thread(controller.renderer).start();
    }
}
