/*
 * Runnable that re-cues the handler's outer player with its stored videoUrl and params, but only
 * while that player still has a web view.
 */
package app.webview;

public class PendingPlayTask implements Runnable {
    public final YoutubeWebPlayer.JsCallbackHandler errorHandler;

    public PendingPlayTask(YoutubeWebPlayer.JsCallbackHandler handler) {
        this.errorHandler = handler;
    }

    @Override
    public void run() {
        if (this.errorHandler.player.webView != null) {
            this.errorHandler.player.cueVideo2(this.errorHandler.player.videoUrl, this.errorHandler.player.params);
        }
    }
}
