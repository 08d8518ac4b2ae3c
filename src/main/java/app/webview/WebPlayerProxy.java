/*
 * WebPlayerListener implementation that keeps a reference to the WebVideoPlayer it serves.
 */
package app.webview;

public class WebPlayerProxy implements WebPlayerListener {

    public final WebVideoPlayer player;

    public WebPlayerProxy(WebVideoPlayer player) {
        this.player = player;
    }


}
