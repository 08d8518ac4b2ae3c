/*
 * Base for players whose content is shown in a WebView2: the constructor requires a non-null web
 * view, records its core type and registers a FullScreenCallback on it. release destroys and drops
 * the web view, after which getContentView returns null, while onDestroy only pauses its timers.
 */
package app.webview;

import android.content.Context;
import android.view.View;

import player.core.BasePlayer;

public abstract class BaseWebPlayer extends BasePlayer {

    public WebView2 webView; // content WebView2
    public int webCoreType;

    public WebView2.ViewListener listener;
    // Set by the web view while a page element is shown full screen.
    public WebView2.FullScreenHandle fullScreenHandle;
    public int fullScreenMode;

    public BaseWebPlayer(Context context, WebView2 webView) {
        super(context);
        if (webView == null) throw new IllegalArgumentException("webView can not be null");
        this.webView = webView;
        this.webCoreType = webView.getWebCoreType();
        this.webView.setFullScreenListener(new FullScreenCallback());
    }

    public View getContentView() {
        return webView != null ? webView.getView() : null;
    }


    //-----------------Begin Fullscreen Callback Section--------------------------------------


    public class FullScreenCallback implements WebView2.FullScreenListener{
        /**
         * Gives the callback access to the player that owns the web view.
         */
        public final BaseWebPlayer player = BaseWebPlayer.this;

    }


    //------------------ End Fullscreen Callback Section------------------------------------

    /**
     * 释放播放器
     */
    @Override
    public void release() {
        super.release();
        if (webView != null) {
            webView.destroy();
            // Nulling the field makes a second release skip destroy.
            webView = null;
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.pauseTimers2();
        }
    }

}
