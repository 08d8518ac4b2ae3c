/*
 * Wraps the platform WebView as a WebView2 host for a web video player and sets it up at
 * construction for scripts, DOM storage, cache-first loading and autoplay. Page script reports
 * back through JavaScript prompt() calls. ChromeClient parses those calls by message name, updates
 * the player's state and posts numbered messages to the player's proxy listeners. ViewClient lets
 * a resource interceptor answer requests, blocks navigation while that interceptor is set, and
 * routes load errors to the player's JsHandler. Both clients read the enclosing view's jsHandler,
 * webViewClientCallBack and fullScreenListener fields on each callback, so a callback that arrives
 * while its field is null falls back to default WebView behaviour.
 */
package com.elvino.transfer.library.player.web.system;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import util.text.StringFormatter;
import player.core.VideoPlayer;
import app.log2.Logger2;
import app.log2.NumberParser;
import app.webview.BaseWebPlayer;
import app.webview.JsHandler;
import app.webview.PendingPlayTask;
import app.webview.WebPlayerProxy;
import app.webview.WebVideoPlayer;
import app.webview.WebView2;
import app.webview.YoutubeWebPlayer;

import java.lang.ref.WeakReference;

/**
 * SystemWebView基于系统Webview
 */
@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
public class SystemWebView extends WebView implements WebView2<WebView> {
    // ChromeClient.getDefaultVideoPoster fills this lazily with a 1x1 bitmap and returns the same
    // bitmap on later calls.
    public Bitmap defaultVideoPoster;
    // ChromeClient casts this to BaseWebPlayer.FullScreenCallback on entering or leaving full
    // screen. destroy sets it to null, so full-screen callbacks after that point do nothing.
    public FullScreenListener fullScreenListener;
    // When non-null it answers intercepted requests. ViewClient also casts it to
    // YoutubeWebPlayer.PlayerWebViewClient for navigation and error handling, so it must be of
    // that type.
    public ResourceInterceptor webViewClientCallBack;
    // Decides whether destroy pauses WebView timers. Those timers are shared by every WebView in
    // the process, so pausing them from one instance also halts script timers in the others.
    public boolean pauseTimersOnDestroy;

    // Same as pauseTimers, except that any exception is printed and swallowed.
    @Override
    public void pauseTimers2() {
        try {
            pauseTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    // When non-null, ChromeClient consumes every JavaScript prompt as a player event and no prompt
    // dialog is shown.
    public JsHandler jsHandler;

    // The clients set below are inner classes that read this instance's fields on every callback,
    // so handlers assigned later take effect without registering the clients again.
    public SystemWebView(Context context, boolean pauseTimersOnDestroy) {
        super(context);
        this.pauseTimersOnDestroy = pauseTimersOnDestroy;

        WebSettings webSettings = this.getSettings();
        // Settings are applied only when the framework returns a settings object; the view setup
        // after this block runs either way.
        if (null != webSettings) {

            // 设置文件可以从文件系统读取
            webSettings.setAllowFileAccess(true);
            webSettings.setAllowContentAccess(true);

            webSettings.setDatabaseEnabled(true);
            //  h5的localstorage是这里来管理的
            webSettings.setDomStorageEnabled(true);
            //  设置优先渲染
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            // 优先使用缓存
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webSettings.setPluginState(WebSettings.PluginState.ON);

            // 允许运行 Javascript 脚本
            webSettings.setJavaScriptEnabled(true);
            // 设置了使页面可以合适的大小去查看
            webSettings.setLoadWithOverviewMode(true);
            // Lets media start from page script without a user tap, so a play request issued after
            // the onReady prompt can begin playback.
            webSettings.setMediaPlaybackRequiresUserGesture(false);

            // Compatibility mode lets an HTTPS page load some HTTP sub-resources such as media,
            // while other mixed content stays blocked.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        }


        // 水平滚动条.
        this.setHorizontalScrollBarEnabled(false);
        // 垂直滚动条.
        this.setVerticalScrollBarEnabled(false);
        // 保证可以获得焦点,响应界面上的事件.
        this.setClickable(true);

        // 设置不使用默认黑色背景.
        setBackgroundColor(Color.TRANSPARENT);
        // 设置视频支持全屏播放
        setWebChromeClient(new ChromeClient());
        // 防止调用系统浏览器
        setWebViewClient(new ViewClient());

        // Timers are process-wide, so an earlier instance destroyed with pauseTimersOnDestroy may
        // have left them paused. Resuming them here restarts script timers for this page.
        // Exceptions are printed and ignored.
        try {
            resumeTimers();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setCanMultiplexing(boolean canMultiplexing) {

    }

    public void setIsUseExternalUi(boolean isUseExternalUi) {

    }

    @Override
    public void setJsHandler(JsHandler jsHandler) {
        this.jsHandler = jsHandler;
    }

    @Override
    public void setWebViewClientCallBack(ResourceInterceptor webViewClientCallBack) {
        this.webViewClientCallBack = webViewClientCallBack;
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    @Override
    public int getWebCoreType() {
        return 1;
    }



    // Teardown runs in order. The listener is cleared first, so full-screen callbacks fired during
    // teardown skip the player. Loading about:blank replaces the current page and its media before
    // pausing. The view is detached from its parent before the native destroy. Any exception ends
    // teardown early and is only logged at debug level.
    @Override
    public void destroy() {
        fullScreenListener = null;
        try {

            if (pauseTimersOnDestroy) {
                pauseTimers();
            }
            // 还是加上防范
            super.loadUrl("about:blank");
            super.onPause();

            if (getParent() != null) {
                ((ViewGroup) getParent()).removeView(this);
            }
            super.destroy();
        } catch (Exception e) {
            Logger2.debug("SystemWebView",e.getMessage());
        }

    }

    @Override
    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    @Override
    public WebView getView() {
        return this;
    }

    @Override
    public void loadUrl(String url) {
        super.loadUrl(url);
    }


    @Override
    public void setFullScreenListener(FullScreenListener listener) {
        fullScreenListener = listener;
    }



    /**
     * processes HTTP requests and error codes across the scope of a single web view.
     * 可以通过重写shouldOverrideUrlLoading()来响应点击网页中的一些url，这样就不会通过系统无谓的跳转到系统浏览器，而不去为页面中的这些部分留下连接。
     */
    public class ViewClient extends WebViewClient {

        /**
         * On API 21 and up, each sub-resource request is offered to the interceptor by URL string.
         * A non-null answer is rebuilt from only its MIME type, encoding and data stream, so any
         * status code or headers it carried are not passed on. A null answer, or no interceptor,
         * lets the WebView load the resource itself.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {

            if (webViewClientCallBack != null) {
                WebResourceResponse response = webViewClientCallBack.shouldInterceptRequest(view, request.getUrl().toString());
                if (response != null) {
                    return new WebResourceResponse(response.getMimeType(), response.getEncoding(), response.getData());
                }
            }

            return super.shouldInterceptRequest(view, request);
        }

        /**
         * The string-based variant keeps default behaviour, so the interceptor is consulted only
         * through the request-based overload above.
         */
        @SuppressWarnings("deprecation")
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * With an interceptor set, every navigation is blocked by returning true, which keeps the
         * player page in place. The URL reporting that the iframe API failed to load is also
         * forwarded to the player's JsHandler.onError. The player is held weakly, so each step is
         * null-checked in case it has been released.
         */
        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // 有回调时拦截所有跳转，YouTube iframe API 加载失败时通知播放器
            if (webViewClientCallBack != null) {
                YoutubeWebPlayer.PlayerWebViewClient client = (YoutubeWebPlayer.PlayerWebViewClient) webViewClientCallBack;
                if (!TextUtils.isEmpty(url) && "ytplayer://onYouTubeIframeAPIFailedToLoad".equals(url)) {
                    WeakReference<YoutubeWebPlayer> playerRef = client.playerRef;
                    if (playerRef != null && playerRef.get() != null && client.playerRef.get().jsHandler != null) {
                        client.playerRef.get().jsHandler.onError(url);
                    }
                }
                return true;
            }

            // Without an interceptor, the default loading decision applies.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

        }

        /**
         * A certificate error cancels the load, and no error reaches the player from this
         * callback.
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // 证书错误时取消加载
            handler.cancel();
        }

        /**
         * The int-code variant first runs default handling, then passes the error description to
         * the player's JsHandler.onError through the same weak reference. Nothing is sent when the
         * player or its handler is gone.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            if (webViewClientCallBack != null) {
                YoutubeWebPlayer.PlayerWebViewClient client = (YoutubeWebPlayer.PlayerWebViewClient) webViewClientCallBack;
                WeakReference<YoutubeWebPlayer> playerRef = client.playerRef;
                if (playerRef != null && playerRef.get() != null && client.playerRef.get().jsHandler != null) {
                    client.playerRef.get().jsHandler.onError(description);
                }

            }
        }

    }

    /**
     * web chrome client
     */
    public class ChromeClient extends WebChromeClient {

        /**
         * Page script reports events by calling prompt(name, value), so message carries the event
         * name and defaultValue its payload. With a handler set, every prompt is confirmed and
         * true is returned, even for unknown names, so prompt() returns to the script without a
         * dialog. Without a handler, the default dialog behaviour applies.
         */
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                                  JsPromptResult result) {
            // 本地js 注入的接口代理类的拦截
            if (jsHandler != null) {
                // Any JsHandler set here must be a YoutubeWebPlayer.JsCallbackHandler, or this cast
                // throws.
                YoutubeWebPlayer.JsCallbackHandler playerJsHandler = (YoutubeWebPlayer.JsCallbackHandler) jsHandler;
                if (!TextUtils.isEmpty(message)) {
                    // The deferred play task is posted only on the first ready event, because
                    // pageLoaded is set right after. Later ready events only log and post code
                    // 10018 to the buffer listener's player again.
                    if ("onReady".equals(message)) {
                        YoutubeWebPlayer player = playerJsHandler.player;
                        if (!player.pageLoaded) {
                            WebView2 webView = player.webView;
                            if (webView != null && webView.getView() != null) {
                                // post queues the task to run later on the UI thread, after this
                                // callback has returned.
                                playerJsHandler.player.webView.getView().post(new PendingPlayTask(playerJsHandler));
                            }
                        }
                        playerJsHandler.player.pageLoaded = true;
                        StringFormatter.logWithPrefix("onReady: ", defaultValue, "QT_YoutubeWebPlayer");
                        VideoPlayer.OnBufferListener infoListener = playerJsHandler.player.bufferListener;
                        if (infoListener != null) {
                            // Listeners are cast to WebPlayerProxy throughout, and each message is
                            // posted to that proxy's player field, not to the YoutubeWebPlayer
                            // handling the prompt.
                            WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                            Message msg = Message.obtain();
                            WebVideoPlayer.postMessage(webVideoPlayer.player, 10018, msg);
                        }
                    } else if ("onStateChange".equals(message)) {
                        // State changes are ignored until the player has a non-empty videoUrl.
                        if (!TextUtils.isEmpty(playerJsHandler.player.videoUrl)) {
                            Logger2.debug("QT_YoutubeWebPlayer",
                                    StringFormatter.builder(StringFormatter.join("onStateChange: ", defaultValue, ", mCurrentState="))
                                            .append(playerJsHandler.player.playerState).toString());
                            YoutubeWebPlayer player = playerJsHandler.player;
                            // 首次收到状态变化时回调准备完成
                            if (!player.playRequested) {
                                player.playRequested = true;
                                VideoPlayer.OnPreparedListener preparedListener = player.preparedListener;
                                if (preparedListener != null) {
                                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) preparedListener;
                                    Logger2.info("QT_WebMediaPlayer", "onPrepared");
                                    Message msg = Message.obtain();
                                    WebVideoPlayer.postMessage(webVideoPlayer.player, 10003, msg);
                                    webVideoPlayer.player.prepared = true;
                                }
                            }
                            // This compares against the previous state before the branches below
                            // overwrite it, so leaving BUFFERING for any other state posts 30003
                            // once. For example, BUFFERING followed by PLAYING posts 30003 and
                            // then the PLAYING messages.
                            if (playerJsHandler.player.playerState == VideoPlayer.PlaybackState.BUFFERING && !"BUFFERING".equals(defaultValue)) {
                                VideoPlayer.OnBufferListener infoListener = playerJsHandler.player.bufferListener;
                                if (infoListener != null) {
                                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                                    Message msg = Message.obtain();
                                    WebVideoPlayer.postMessage(webVideoPlayer.player, 30003, msg);
                                }
                            }
                            // UNSTARTED is matched ignoring case, while the other names must match
                            // exactly. An unrecognised name sets the state to NONE.
                            if ("UNSTARTED".equalsIgnoreCase(defaultValue)) {
                                playerJsHandler.player.playerState = VideoPlayer.PlaybackState.UNSTARTED;
                            } else if ("PLAYING".equals(defaultValue)) {
                                YoutubeWebPlayer playingPlayer = playerJsHandler.player;
                                // playPending lets 20001 go out only on the first PLAYING report.
                                // Code 10005 below is posted on each move into PLAYING from
                                // another state, so PAUSED to PLAYING posts 10005 but not 20001.
                                if (!playingPlayer.playPending) {
                                    playingPlayer.playPending = true;
                                    VideoPlayer.OnBufferListener infoListener = playingPlayer.bufferListener;
                                    if (infoListener != null) {
                                        WebVideoPlayer.postMessage(((WebPlayerProxy) infoListener).player, 20001, null);
                                    }
                                }
                                if (!VideoPlayer.PlaybackState.PLAYING.equals(playerJsHandler.player.playerState)) {
                                    YoutubeWebPlayer statePlayer = playerJsHandler.player;
                                    statePlayer.playerState = VideoPlayer.PlaybackState.PLAYING;
                                    VideoPlayer.OnBufferListener infoListener = statePlayer.bufferListener;
                                    if (infoListener != null) {
                                        WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                                        Logger2.info("QT_WebMediaPlayer", "onPlay");
                                        WebVideoPlayer.postMessage(webVideoPlayer.player, 10005, null);
                                    }
                                }
                            } else if ("BUFFERING".equals(defaultValue)) {
                                YoutubeWebPlayer bufferingPlayer = playerJsHandler.player;
                                VideoPlayer.OnBufferListener infoListener = bufferingPlayer.bufferListener;
                                // Code 30001 is posted only when entering BUFFERING, so repeated
                                // BUFFERING reports do not notify again. The state is still set to
                                // BUFFERING each time.
                                if (infoListener != null && bufferingPlayer.playerState != VideoPlayer.PlaybackState.BUFFERING) {
                                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                                    Message msg = Message.obtain();
                                    WebVideoPlayer.postMessage(webVideoPlayer.player, 30001, msg);
                                }
                                playerJsHandler.player.playerState = VideoPlayer.PlaybackState.BUFFERING;
                            } else if ("PAUSED".equals(defaultValue)) {
                                // PAUSED notifies on every report, without checking the previous
                                // state.
                                YoutubeWebPlayer pausedPlayer = playerJsHandler.player;
                                pausedPlayer.playerState = VideoPlayer.PlaybackState.PAUSED;
                                VideoPlayer.OnBufferListener infoListener = pausedPlayer.bufferListener;
                                if (infoListener != null) {
                                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                                    Logger2.info("QT_WebMediaPlayer", "onPause");
                                    WebVideoPlayer.postMessage(webVideoPlayer.player, 10011, null);
                                }
                            } else if ("ENDED".equals(defaultValue)) {
                                // ENDED also notifies on every report, but through the completion
                                // listener rather than the buffer listener.
                                YoutubeWebPlayer endedPlayer = playerJsHandler.player;
                                endedPlayer.playerState = VideoPlayer.PlaybackState.ENDED;
                                VideoPlayer.OnCompletionListener completionListener = endedPlayer.completionListener;
                                if (completionListener != null) {
                                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) completionListener;
                                    Logger2.info("QT_WebMediaPlayer", "onCompletion");
                                    WebVideoPlayer.postMessage(webVideoPlayer.player, 10002, null);
                                }
                            } else if ("CUED".equals(defaultValue)) {
                                playerJsHandler.player.playerState = VideoPlayer.PlaybackState.CUED;
                            } else {
                                playerJsHandler.player.playerState = VideoPlayer.PlaybackState.NONE;
                            }
                        }
                    } else if ("onPlaybackQualityChange".equals(message)) {
                        StringFormatter.logWithPrefix("onPlaybackQualityChange: ", defaultValue, "QT_YoutubeWebPlayer");
                    } else if ("onError".equals(message)) {
                        // The payload string is handed to the handler's onError unchanged.
                        playerJsHandler.onError(defaultValue);
                    } else if ("duration".equals(message) && !TextUtils.isEmpty(defaultValue)) {
                        // Duration arrives in whole seconds and is stored in milliseconds, so "42"
                        // gives 42000. The product is computed as a long and then narrowed to int.
                        int seconds = NumberParser.parseInt(defaultValue);
                        playerJsHandler.player.duration = (int) (seconds * 1000L);
                        Logger2.debug("QT_YoutubeWebPlayer", "ms  duration: " + seconds);
                    } else if ("logs".equals(message)) {
                        StringFormatter.logWithPrefix("logs: ", defaultValue, "QT_YoutubeWebPlayer");
                    } else if ("currentSeconds".equals(message) && !TextUtils.isEmpty(defaultValue)) {
                        // The position report in seconds is converted to milliseconds, so "75"
                        // becomes 75000.
                        int position = (int) (NumberParser.parseInt(defaultValue) * 1000L);
                        YoutubeWebPlayer player = playerJsHandler.player;
                        // seek 后首次上报的进度与当前进度相差过大时忽略
                        if (player.seekPending && Math.abs(position - player.currentPosition) > 1000) {
                            // After a seek, the first report is dropped if it is more than 1000 ms
                            // from the stored position. For example, a stored 60000 and a report
                            // of 5000 differ by 55000, so 60000 is kept. Both branches clear
                            // seekPending, so only one report per seek is checked.
                            playerJsHandler.player.seekPending = false;
                        } else {
                            YoutubeWebPlayer positionPlayer = playerJsHandler.player;
                            positionPlayer.seekPending = false;
                            positionPlayer.currentPosition = position;
                        }
                    } else if ("currentVideoLoaded".equals(message) && !TextUtils.isEmpty(defaultValue)) {
                        // The loaded fraction is scaled to a whole percent with truncation, so
                        // "0.375" gives 37. The percent is stored on the player and sent as the
                        // message object with code 30002.
                        int percent = (int) (NumberParser.parseFloat(defaultValue) * 100.0F);
                        YoutubeWebPlayer player = playerJsHandler.player;
                        player.bufferedPercent = percent;
                        VideoPlayer.OnBufferListener infoListener = player.bufferListener;
                        if (infoListener != null) {
                            WebPlayerProxy webVideoPlayer = (WebPlayerProxy) infoListener;
                            Message msg = Message.obtain();
                            msg.obj = percent;
                            WebVideoPlayer.postMessage(webVideoPlayer.player, 30002, msg);
                        }
                    }
                }
                // confirm resolves the pending prompt for every message that reaches here,
                // recognised or not.
                result.confirm();
                return true;
            }
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }


        /**
         * Returns a cached 1x1 RGB_565 bitmap as the poster for video elements in place of the
         * framework default. If creating it throws, the framework default is returned and creation
         * is retried on the next call.
         */
        @Override
        public Bitmap getDefaultVideoPoster() {
            if (defaultVideoPoster == null) {
                try {
                    defaultVideoPoster = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
                } catch (Exception ignore) {
                    ;
                }
            }
            if (defaultVideoPoster == null) {
                return super.getDefaultVideoPoster();
            }
            return defaultVideoPoster;
        }


        /**
         * On entering full screen, a new FullScreenHandle is stored on the player whenever a
         * full-screen listener is set, even if there is no control listener. Code 10007 is posted
         * in both branches, but the message carries the full-screen view only when fullScreenMode
         * is 1; otherwise its object is null.
         */
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            super.onShowCustomView(view, callback);
            if (fullScreenListener != null) {
                FullScreenHandle handle = new FullScreenHandle() {};
                BaseWebPlayer.FullScreenCallback fullScreenCallback = (BaseWebPlayer.FullScreenCallback) fullScreenListener;
                BaseWebPlayer player = fullScreenCallback.player;
                player.fullScreenHandle = handle;
                if (player.controlListener != null) {
                    // 模式为 1 时把全屏 View 交给播放器
                    if (player.fullScreenMode == 1) {
                        WebPlayerProxy webVideoPlayer = (WebPlayerProxy) fullScreenCallback.player.controlListener;
                        Logger2.info("QT_WebMediaPlayer", "onEnterFullScreen");
                        Message msg = Message.obtain();
                        msg.obj = view;
                        WebVideoPlayer.postMessage(webVideoPlayer.player, 10007, msg);
                    } else {
                        WebPlayerProxy webVideoPlayer = (WebPlayerProxy) fullScreenCallback.player.controlListener;
                        Logger2.info("QT_WebMediaPlayer", "onEnterFullScreen");
                        Message msg = Message.obtain();
                        msg.obj = null;
                        WebVideoPlayer.postMessage(webVideoPlayer.player, 10007, msg);
                    }
                }

            }

        }


        /**
         * On leaving full screen, the player's handle is cleared and code 10008 is posted with no
         * payload to the control listener's player.
         */
        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (fullScreenListener != null) {
                BaseWebPlayer player = ((BaseWebPlayer.FullScreenCallback) fullScreenListener).player;
                player.fullScreenHandle = null;
                VideoPlayer.OnControlListener onFullScreenListener = player.controlListener;
                if (onFullScreenListener != null) {
                    WebPlayerProxy webVideoPlayer = (WebPlayerProxy) onFullScreenListener;
                    Logger2.info("QT_WebMediaPlayer", "onExitFullScreen");
                    WebVideoPlayer.postMessage(webVideoPlayer.player, 10008, null);
                }
            }

        }

    }


}
