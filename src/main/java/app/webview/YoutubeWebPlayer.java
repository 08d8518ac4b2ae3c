/*
 * Drives an embedded video page inside a WebView2. loadVideo fills the placeholders in an HTML
 * template read from a raw resource and loads it under a youtube.com base URL. After that,
 * playback commands go to the page as javascript: URLs. The flags pageLoaded, htmlLoaded,
 * playRequested and errorOccurred are shared state that decides whether a call cues a video at
 * once, loads the template, or is dropped. PlayerWebViewClient answers the page's resource
 * requests from the WebCache disk cache, and JsCallbackHandler turns script errors into messages
 * sent through WebVideoPlayer.postMessage. release puts every flag back to its initial value, so
 * the next load starts over.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;

import com.google.android.exoplayer.ext.library.R;

import app.common.util.CommonUtilsKt;
import app.log2.ByteUtils;
import app.log2.Logger2;
import player.core.VideoPlayer.PlaybackState;
import web.cache.CacheSettings;
import web.cache.WebCache;
import util.text.StringFormatter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Most script commands are sent only when pageLoaded is true. Before that, they are dropped, or,
 * for seekTo, routed through loadVideo.
 */
public class YoutubeWebPlayer extends BaseWebPlayer {
    /**
     * Value passed to cueVideo. It is set by setDataSource (first array entry) and by loadVideo,
     * and cleared by release.
     */
    public String videoUrl;
    public PlaybackState playerState;
    /**
     * start sends onVideoPlay only when this and pageLoaded are both true.
     */
    public boolean playRequested;
    /**
     * Gates most javascript: commands. While it is false, loadVideo loads the HTML template
     * instead of cueing.
     */
    public boolean pageLoaded;
    /**
     * Set once the template has been handed to the web view, so loadVideo does not load it twice.
     * It is cleared by release, and by onError before the page has loaded.
     */
    public boolean htmlLoaded;
    /**
     * While true, JsCallbackHandler.onError returns without reporting. loadVideo clears it.
     */
    public boolean errorOccurred;
    public boolean playPending;
    /**
     * Options from the last loadVideo call, read back by PendingPlayTask. The key start_seconds
     * gives the cue start in seconds.
     */
    public Map<String, String> params;

    /**
     * Set by seekTo after onSeekTo has been sent to a loaded page.
     */
    public boolean seekPending;
    public int position;
    public JsCallbackHandler jsHandler;
    /**
     * Fields of these settings fill the template placeholders in loadVideo.
     */
    public CacheSettings playerOptions;
    // The page's loaded fraction in percent, set by the web view's script bridge.
    public int bufferedPercent;

    /**
     * The web view client and JS handler are installed before the network check, so the template
     * preload started below already has request interception and error callbacks.
     */
    public YoutubeWebPlayer(Context context, WebView2 webView2) {
        super(context, webView2);
        this.playerState = PlaybackState.NONE;
        this.playRequested = false;
        this.pageLoaded = false;
        this.htmlLoaded = false;
        this.errorOccurred = false;
        this.playPending = false;

        // Creates the shared WebCache singleton on first use, so later request interception finds
        // an instance.
        if (WebCache.instance == null) {
            WebCache.instance = new WebCache(context);
        }
        WebCache webCache = WebCache.instance;

        this.webView.setWebViewClientCallBack(new YoutubeWebPlayer.PlayerWebViewClient(this));

        this.playerOptions = new CacheSettings();
        this.jsHandler = new JsCallbackHandler();
        this.webView.setJsHandler(this.jsHandler);
        // The active network is tried first, then any getAllNetworkInfo entry that reports itself
        // connected. A null manager or any exception leaves the flag false.
        boolean hasNetWorkConnected = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr == null) {
                Log.w("ConnectivityStatus", "isQuickNet,ConnectivityManager==null");
            } else {
                NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
                hasNetWorkConnected = activeNetwork != null && activeNetwork.isConnected();
                if (!hasNetWorkConnected) {
                    NetworkInfo[] allNetwork = connMgr.getAllNetworkInfo();
                    if (allNetwork != null) {
                        for (int i = 0; i < allNetwork.length; i++) {
                            if (allNetwork[i] != null && allNetwork[i].isConnected()) {
                                activeNetwork = allNetwork[i];
                                hasNetWorkConnected = true;
                                break;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // With a connection, loadVideo("", null) loads the template early. Because pageLoaded is
        // still false it loads the template and does not cue, and cueVideo2 skips empty urls
        // anyway.
        if (hasNetWorkConnected) {
            Logger2.debug("QT_YoutubeWebPlayer", "setUrl url=");
            this.loadVideo("", null);
            // Errors from this preload are ignored until a video is requested.
            this.errorOccurred = true;
        }

        this.seekPending = false;
    }

    /**
     * Only players[0] is stored. Nothing loads until loadVideo or seekTo runs.
     */
    @Override
    public void setDataSource(String[] players) {
        this.videoUrl = players[0];
    }

    /**
     * Resets the request flags and stores url and params, then takes one of three paths: cue at
     * once on a loaded page, load the template if it has not been loaded, or do nothing while it
     * is still loading. In that last case the stored url and params can be cued later, as
     * PendingPlayTask does.
     */
    public final void loadVideo(String url, Map<String, String> params) {
        StringFormatter.logWithPrefix("playVideo url=", url, "QT_YoutubeWebPlayer");
        this.playRequested = false;
        this.playPending = false;
        this.videoUrl = url;
        this.errorOccurred = false;
        this.params = params;
        if (this.pageLoaded) {
            this.cueVideo2(url, params);
        } else if (!this.htmlLoaded) {
            InputStream in = null;
            String html = "";

            try {
                in = this.context.getResources().openRawResource(R.raw.ytplayer);
                // Lines are rejoined with \n because readLine strips line terminators.
                if (in != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
                    StringBuilder strBuilder = new StringBuilder("");

                    String line;
                    while ((line = reader.readLine()) != null) {
                        strBuilder.append(line).append("\n");
                    }

                    // The finally block also closes the stream quietly, which covers exceptions
                    // thrown while reading.
                    in.close();
                    String bgColor = "#000000";
                    // Every occurrence of each bracketed placeholder is replaced by String.valueOf
                    // of a playerOptions field.
                    html = strBuilder.toString()
                            .replace("[BG_COLOR]", bgColor)
                            .replace("[AUTO_PLAY]", String.valueOf(this.playerOptions.cacheEnabled))
                            .replace("[AUTO_HIDE]", String.valueOf(this.playerOptions.offlineMode))
                            .replace("[REL]", String.valueOf(this.playerOptions.clearOnStart))
                            .replace("[SHOW_INFO]", String.valueOf(this.playerOptions.maxCacheDays))
                            .replace("[ENABLE_JS_API]", String.valueOf(this.playerOptions.compressEnabled))
                            .replace("[DISABLE_KB]", String.valueOf(this.playerOptions.verifyEnabled))
                            .replace("[IV_LOAD_POLICY]", String.valueOf(this.playerOptions.maxRetries))
                            .replace("[ORIGIN]", String.valueOf(this.playerOptions.homeUrl))
                            .replace("[FS]", String.valueOf(this.playerOptions.minVersion))
                            .replace("[CONTROLS]", String.valueOf(this.playerOptions.debugLevel));
                    Logger2.debug("QT_YoutubeWebPlayer", html);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                CommonUtilsKt.closeQuietly(in);
            }

            // The template is loaded even if reading failed, in which case html is empty. Setting
            // htmlLoaded afterward makes later loadVideo calls wait instead of reloading.
            this.webView.loadDataWithBaseURL("http://www.youtube.com", html, "text/html", "utf-8", null);
            this.htmlLoaded = true;
        }

    }

    @Override
    public void setBackgroundColor(int paramBackground) {
        View isFullscreen = this.getContentView();
        if (isFullscreen != null) {
            isFullscreen.setBackgroundColor(paramBackground);
        }

    }

    /**
     * Clears playback bookkeeping but keeps videoUrl, pageLoaded and htmlLoaded, so the page need
     * not be reloaded. release clears those as well.
     */
    public void resetState() {
        this.position = 0;
        this.playerState = PlaybackState.NONE;
        this.playRequested = false;
        this.playPending = false;
        this.params = null;
    }

    public int getPosition() {
        return position;
    }

    @Override
    public boolean isInPlaybackState() {
        // CUED counts, so the player is in playback state as soon as cueVideo2 sends a non-empty
        // url. NONE does not count.
        return PlaybackState.CUED.equals(this.playerState)
                || PlaybackState.PAUSED.equals(this.playerState)
                || PlaybackState.BUFFERING.equals(this.playerState)
                || PlaybackState.PLAYING.equals(this.playerState);
    }

    @Override
    public void pause() {
        Logger2.debug("QT_YoutubeWebPlayer", "pause");
        if (this.pageLoaded && !PlaybackState.PAUSED.equals(this.playerState)) {
            this.webView.loadUrl("javascript:onVideoPause()");
        }

    }

    @Override
    public void release() {
        // pause and onVideoStop are sent before pageLoaded is cleared below, since both act only
        // on a loaded page. Afterward the next loadVideo reloads the template.
        this.pause();
        Logger2.debug("QT_YoutubeWebPlayer", "stop");
        if (this.pageLoaded) {
            this.webView.loadUrl("javascript:onVideoStop()");
        }
        super.release();
        this.resetState();
        this.playerState = PlaybackState.NONE;
        this.playRequested = false;
        this.playPending = false;
        this.videoUrl = null;
        this.pageLoaded = false;
        this.htmlLoaded = false;
        this.params = null;
    }

    @Override
    public void start() {
        Logger2.debug("QT_YoutubeWebPlayer", "start");
        if (this.pageLoaded) {
            if (this.playRequested) {
                this.webView.loadUrl("javascript:onVideoPlay()");
            }
        }
        // kernelListener must be a WebPlayerProxy or the cast throws ClassCastException. Message
        // code 10000 is posted whether or not a play command was sent.
        if (this.kernelListener != null) {
            WebPlayerProxy callback = (WebPlayerProxy) this.kernelListener;
            Logger2.info("QT_WebMediaPlayer", "onStart");
            WebVideoPlayer.postMessage(callback.player, 10000, null);
        }
    }

    @Override
    public void requestSurfaceFocus() {
        View contentView = this.getContentView();
        if (contentView != null) {
            contentView.requestFocus();
        }
    }

    /**
     * On an unloaded page, seekTo(0) goes through loadVideo with start_seconds 0. On a loaded page
     * it sends onSeekTo(0).
     */
    public void restart() {
        if (!this.pageLoaded) {
            resetState();
        }
        this.currentPosition = this.position = 0;
        this.seekTo(0);
    }

    @Override
    public void close() {
        release();
    }

    @Override
    public void destroyPlayer() {
        release();
    }

    @Override
    public void setVideoLayout(int percent) {
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParam) {
        View contentView = this.getContentView();
        if (contentView != null) {
            contentView.setLayoutParams(layoutParam);
        }
    }

    /**
     * A null or empty url does nothing. start_seconds must be a decimal integer string, or
     * Integer.valueOf throws NumberFormatException. Example: {start_seconds="12"} sends
     * cueVideo('…',12) and sets currentPosition to 12 * 1000L = 12000, computed in long and then
     * narrowed to int.
     */
    public final void cueVideo2(String url, Map<String, String> params) {
        Logger2.debug("QT_YoutubeWebPlayer", "executePlay url=" + url);
        if (!TextUtils.isEmpty(url)) {
            int start_seconds = 0;
            if (params != null && params.containsKey("start_seconds")) {
                start_seconds = Integer.valueOf(params.get("start_seconds"));
            }
            playerState = PlaybackState.CUED;
            // Escape the id so it cannot break out of the JavaScript string literal.
            String safeUrl = url.replace("\\", "\\\\").replace("'", "\\'");
            webView.loadUrl("javascript:cueVideo('" + safeUrl + "'," + start_seconds + ")");
            this.currentPosition = (int) (start_seconds * 1000L);
        }
    }

    @Override
    public void setSpeed(float speed) {
        if (webView != null && this.pageLoaded) {
            // Rates outside (0, 2] are ignored without notice, for example 0 or 2.5.
            if (speed > 0.0f && speed <= 2.0f) {
                this.webView.loadUrl("javascript:setPlaybackRate(" + speed + ")");
                Logger2.debug("QT_YoutubeWebPlayer", "setPlaySpeed=" + speed);
            }
        }
    }

    @Override
    public void setMute(boolean isMute) {
        if (webView != null && this.pageLoaded) {
            Logger2.debug("QT_YoutubeWebPlayer", "setMute=" + isMute);
            this.webView.loadUrl("javascript:setMute(" + isMute + ")");
        }
    }

    @Override
    public boolean seekTo(int position) {
        Logger2.debug("QT_YoutubeWebPlayer", "seekTo position=" + position);

        if (this.pageLoaded) {
            this.currentPosition = position;
            // Milliseconds become whole seconds by truncation: seekTo(1999) sends onSeekTo(1),
            // while currentPosition keeps 1999.
            this.webView.loadUrl("javascript:onSeekTo(" + (int) (position / 1000f) + ")");
            this.seekPending = true;
        } else {
            // Before the page is loaded, the seek becomes a new loadVideo of the stored url with
            // start_seconds. That resets the flags and, on the first call, loads the template.
            HashMap<String, String> optionsMap = new HashMap<>();
            optionsMap.put("start_seconds", String.valueOf((int) (position / 1000f)));
            this.loadVideo(this.videoUrl, optionsMap);
        }
        // Returns true on both paths.
        return true;
    }

    @Override
    public boolean isPlaying() {
        return PlaybackState.PLAYING.equals(this.playerState);
    }

    @Override
    public void setLooping(boolean isLooping) {
        if (webView != null && this.pageLoaded) {
            this.webView.loadUrl("javascript:setLoop(" + isLooping + ")");
            Logger2.debug("QT_YoutubeWebPlayer", "setLooping=" + isLooping);
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
    }

    @Override
    public Bitmap captureFrame() {
        return null;
    }

    @Override
    public int getPlayerState() {
        // Fixed code, independent of playerState.
        return 2001;
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }

    @Override
    public void setPreparedFlags() {
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public int getVideoWidth() {
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    @Override
    public boolean isPlayable() {
        return true;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }


    /**
     * Serves page requests from the WebCache disk cache when preloading is enabled and the cache
     * is valid. A null result means no local response is supplied.
     */
    public class PlayerWebViewClient extends WebView2.ResourceInterceptor {
        public WeakReference<YoutubeWebPlayer> playerRef;

        public PlayerWebViewClient(YoutubeWebPlayer webPlayer) {
            this.playerRef = new WeakReference<YoutubeWebPlayer>(webPlayer);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(View view, String url) {
            Context context = YoutubeWebPlayer.this.context;
            if (WebCache.instance == null) {
                WebCache.instance = new WebCache(context);
            }
            WebCache webCache = WebCache.instance;
            WebResourceResponse ret;
            if (!TextUtils.isEmpty(url)) {
                String pngType = "image/png";
                // Urls ending in default.jpg or favicon.ico, and any .png, get an image/png
                // response with no data stream. This check runs before any cache lookup.
                if (url.endsWith("default.jpg") || url.endsWith("favicon.ico") || url.endsWith(".png")) {
                    Logger2.debug("c", "load video cover image from local: " + url);
                    ret = new WebResourceResponse("image/png", null, null);
                } else if (webCache.preloadEnabled && webCache.cacheValid) {
                    String fileName;
                    try {
                        // The cache file name is ByteUtils.toHex of the MD5 digest of the url's
                        // UTF-8 bytes. Either exception falls back to an empty name.
                        fileName = ByteUtils.toHex(MessageDigest.getInstance("md5").digest(url.getBytes("utf-8")));
                    } catch (NoSuchAlgorithmException e) {
                        e.printStackTrace();
                        fileName = "";
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        fileName = "";
                    }
                    // The cache directory is resolved once, from the app-private ytb_cache
                    // directory (mode 0 is MODE_PRIVATE), and kept in baseUrl with a trailing
                    // slash.
                    if (webCache.baseUrl == null) {
                        webCache.baseUrl = webCache.appContext.getDir("ytb_cache", 0).getAbsolutePath() + "/";
                    }
                    String cacheDir = webCache.baseUrl;
                    if (!url.endsWith(".js") && !url.endsWith(".ttf")) {
                        if (url.endsWith(".png") || url.endsWith(".jpg") || url.endsWith(".jpeg")) {
                            ret = webCache.loadCached(fileName, !url.endsWith(".png") ? "image/jpeg" : pngType, false);
                            if (ret != null) {
                                StringFormatter.logWithPrefix("hit cache... : ", url, "c");
                            } else {
                                // On a miss a download into the cache directory is started, and
                                // this request gets null.
                                webCache.startDownload(url, cacheDir, fileName);
                                ret = null;
                            }
                        } else {
                            ret = null;
                        }
                    } else {
                        String cacheName;
                        if (url.endsWith(".ttf")) {
                            cacheName = StringFormatter.concat(fileName, ".ttf");
                        } else {
                            cacheName = StringFormatter.concat(fileName, ".js");
                        }
                        // .js and .ttf are both served as text/html, with the third argument true,
                        // unlike the image lookup.
                        ret = webCache.loadCached(cacheName, "text/html", true);
                        if (ret != null) {
                            StringFormatter.logWithPrefix("hit cache... : ", url, "c");
                        } else {
                            webCache.startDownload(url, cacheDir, cacheName);
                            ret = null;
                        }
                    }
                } else {
                    ret = null;
                }
            } else {
                ret = null;
            }
            if (ret != null) {
                return ret;
            }
            return null;
        }
    }

    /**
     * Installed through setJsHandler. onError reports page errors to the control listener's
     * player.
     */
    public class JsCallbackHandler implements JsHandler {
        // Outer player, read by PendingPlayTask.
        public final YoutubeWebPlayer player = YoutubeWebPlayer.this;

        /**
         * An error before the page loads clears htmlLoaded, so the next loadVideo reloads the
         * template. Errors are then dropped while errorOccurred is true, as after the
         * constructor's preload. Otherwise controlListener must be a WebPlayerProxy: a Message
         * with the error text and error_code 1002 is posted as code 10004, and the proxy player's
         * prepared flag is cleared.
         */
        public void onError(String error) {
            if (!YoutubeWebPlayer.this.pageLoaded) {
                YoutubeWebPlayer.this.htmlLoaded = false;
            }
            if (YoutubeWebPlayer.this.errorOccurred) {
                return;
            }
            StringFormatter.logWithPrefix("onError: ", error, "QT_YoutubeWebPlayer");
            if (YoutubeWebPlayer.this.controlListener != null) {
                WebPlayerProxy callback = (WebPlayerProxy) YoutubeWebPlayer.this.controlListener;
                Logger2.info("QT_WebMediaPlayer", "onError: what=1002;extra=" + error);
                Message message = Message.obtain();
                message.obj = error;
                message.getData().putInt("error_code", 1002);
                WebVideoPlayer.postMessage(callback.player, 10004, message);
                callback.player.prepared = false;
            }
        }
    }
}
