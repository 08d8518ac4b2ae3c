/*
 * Runnable that replays one player message through WebVideoPlayer.handleMessage; postMessage uses
 * it to move delivery from another thread onto the main looper.
 */
package app.webview;

import android.os.Message;

public class DeliverMessageTask implements Runnable {

    public final WebVideoPlayer player;
    public final int what;
    public final Message message;

    public DeliverMessageTask(WebVideoPlayer player, int what, Message msg) {
        this.player = player;
        this.what = what;
        this.message = msg;
    }

    @Override
    public void run() {
        player.handleMessage(what, message);
    }
}
