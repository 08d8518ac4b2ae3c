/*
 * Serves files from the app-private ytb_cache directory as WebResourceResponse objects, and queues
 * downloads on the shared DownloadHolder manager keyed by URL. clearCacheDir deletes that
 * directory and resets two stored preferences; CacheValidityTask calls it when a check fails.
 */
package web.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import app.common.util.CommonUtilsKt;
import player.core.logging.PlayerLogger;
import download.DownloadHolder;
import download.DownloadManager;
import download.DownloadTask;
import app.log2.Logger2;
import app.thread.Dispatcher;
import util.text.StringFormatter;

import java.io.File;
import java.io.FileInputStream;

public class WebCache {

    //app context
    public Context appContext;
    //缓存是否可用
    public boolean cacheValid = false;
    public String baseUrl;

    public boolean preloadEnabled = false;

    public static WebCache instance;

    public WebCache(Context ctx)  {
        // Keeps the application context rather than the caller's, since it is used later for
        // getDir.
        appContext = ctx.getApplicationContext();
        //检查缓存有效性，过期、出错过多或超过8M时清空缓存
        if (preloadEnabled) {
            Dispatcher.execute(new CacheValidityTask(this));
        }
    }

    public final void startDownload(String url, String prefix, String name) {
        try {
            DownloadManager current = DownloadHolder.INSTANCE.downloadManager;
            // A URL already in activeTasks is not queued again, and a null manager starts nothing.
            if (!(current != null && current.activeTasks.contains(url))) {
                DownloadManager manager = DownloadHolder.INSTANCE.downloadManager;
                if (manager != null && !manager.activeTasks.contains(url)) {
                    DownloadTask task = new DownloadTask(manager, url, prefix, name);
                    // Registered before dispatch, so a repeat call for this URL finds it while the
                    // task runs.
                    manager.activeTasks.put(url, task);
                    Dispatcher.execute(task);
                }
            }
            // Logged whether or not a task was started; with no listener it falls back to Log.w.
            String message = "no cache, start download: " + url;
            final PlayerLogger listener = Logger2.getListener();
            if (listener != null) {
                listener.info("", message);
            } else {
                Log.w("", String.valueOf(message));
            }
        } catch (Exception e) {
            StringFormatter.logError(e, StringFormatter.builder("download error:"), "");
        }
    }

    public final WebResourceResponse loadCached(String fileName, String mime, boolean hasCharset) {
        if (TextUtils.isEmpty(fileName)) {
            return null;
        }
        try {
            final File src = new File(appContext.getDir("ytb_cache", Context.MODE_PRIVATE), fileName);
            // A missing path, a directory or any exception while opening yields null; the opened
            // stream is handed to the response and is not closed here.
            if (src.exists() && src.isFile()) {
                return new WebResourceResponse(
                        mime,
                        hasCharset ? "utf-8" : null,
                        new FileInputStream(src));

            }
        } catch (Exception e) {

        }
        return null;
    }
    //清空缓存
    public static void clearCacheDir(WebCache cache, File file) {
        // Deletes the directory first, then stamps the long preference with the current time and
        // zeroes the int one; a failed preference write is swallowed, so the log line still runs.
        CommonUtilsKt.deleteDirectory(file);
        try{
            CommonUtilsKt.putLongPref("", System.currentTimeMillis());
            CommonUtilsKt.putIntPref("", 0);
        } catch (Exception ignored){}
        Logger2.debug("", "clear Cache!!!!");
    }
}
