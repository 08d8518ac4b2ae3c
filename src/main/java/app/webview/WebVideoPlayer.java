/*
 * Adapts a page-based YoutubeWebPlayer to the BasePlayer contract: commands such as seekTo, pause
 * and start are forwarded to webPlayer, and page events come back as integer codes that
 * postMessage routes to handleMessage on the main thread. The paused, pendingStart and position
 * fields let a seek made while paused wait until playback resumes. scheduleProgress asks the page
 * for its loaded amount 500 ms later through progressTask, with at most one request pending. Once
 * release has run, released stays true and incoming messages are ignored.
 */
package app.webview;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import java.util.Map;

import player.core.BasePlayer;
import player.core.PlayerStateCallback;
import player.core.VideoPlayer;
import app.player.qt.BufferingSource;
import app.player.qt.ListenerUtils;
import player.core.progress.BufferedProgressHandler;

/**
 * 基于Web引擎的播放器，在内部实现时，会调用宿主页面的js函数来控制页面播放，并从页面中把播放进度等数据再回传出来。
 */
public class WebVideoPlayer extends BasePlayer implements BufferingSource.BufferingListener {

    /**
     * Null-checked at every use here; without it, forwarding calls are skipped and getters return
     * 0 or false.
     */
    public YoutubeWebPlayer webPlayer;
    /**
     * Set when seekTo arrives while paused; message 10011 consumes it to seek to position on
     * resume, and pause and release clear it.
     */
    public boolean pendingStart;
    public BufferedProgressHandler stats;
    /**
     * True from scheduleProgress until progressTask runs or cancelProgress is called, so at most
     * one poll is pending on handler.
     */
    public boolean progressScheduled;
    public boolean paused;
    public boolean prepared;
    public PlayerStateCallback listener;
    /**
     * Main-looper handler, so progress polls and messages posted from other threads both run on
     * the main thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean released;
    public int position = 0;
    /**
     * Skips the page call if the poll was cancelled or the page is not loaded; the instanceof test
     * also rejects a null webPlayer. Clearing the flag afterward lets the next scheduleProgress
     * post again.
     */
    public Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (progressScheduled) {
                if (webPlayer instanceof YoutubeWebPlayer && webPlayer.pageLoaded) {
                    webPlayer.webView.loadUrl("javascript:getCurrentVideoLoaded()");
                }
            }
            progressScheduled = false;
        }
    };
    public WebPlayerListener delegate = new WebPlayerProxy(this);

    public WebVideoPlayer(Context context) {
        super(context);
    }

    /**
     * Called on the main thread, the message is handled before returning; from any other thread it
     * is queued on the main looper behind work already posted there.
     */
    public static void postMessage(WebVideoPlayer webVideoPlayer, int what, Message message) {
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            webVideoPlayer.handleMessage(what, message);
        } else {
            webVideoPlayer.handler.post(new DeliverMessageTask(webVideoPlayer, what, message));
        }
    }

    @Override
    public void setPreparedFlags() {


    }

    @Override
    public boolean isPlaying() {
        // Calling equals on the enum constant makes a null playerState count as not playing.
        return webPlayer != null && VideoPlayer.PlaybackState.PLAYING.equals(webPlayer.playerState);
    }


    @Override
    public boolean seekTo(int msec) {
        // Negative targets clamp to 0, so seekTo(-300) seeks to 0.
        if (msec < 0) {
            msec = 0;
        }

        if (webPlayer == null) {
            return false;
        }
        // Seek statistics and onSeekStart are reported even when the seek is deferred below.
        if (stats != null) {
            stats.seek();
        }

        if (listener != null) {
            listener.onSeekStart();
        }
        this.position = msec;
        if (this.paused) {//暂停状态下记下msc下次开始播时seekto
            pendingStart = true;
            // Returns false because nothing reached the page yet; message 10011 later calls
            // seekTo(position) after clearing paused.
            return false;
        }
        webPlayer.seekTo(msec);
        return true;
    }

    @Override
    public int getSurfaceType() {
        return 0;
    }

    @Override
    public int getPlayerState() {
        // Fixed value, also passed to onPlayerCreated for message 10018.
        return 2001;
    }

    @Override
    public void setVideoLayout(final int percent) {
    }

    /**
     * Set active url.
     */
    @Override
    public void setDataSource(String[] videoUrls) {
        if (webPlayer != null) {
            // Only the first URL is used; with a webPlayer present, videoUrls must hold at least
            // one element.
            webPlayer.videoUrl = videoUrls[0];
        }
        if (listener != null) {
            listener.onMediaInfoBufferingStart();//触发开始loading 方法
        }
        if (stats != null) {
            stats.bufferingStart();
        }
    }

    @Override
    public void setLooping(boolean loop) {
        if (webPlayer != null) {
            webPlayer.setLooping(loop);
        }
    }

    @Override
    public void setHeaders(Map<String, String> headers) {
    }

    /**
     * Runs on the caller's thread; postMessage is the route that moves it to the main thread.
     * Codes without a case are ignored.
     */
    public final void handleMessage(int what, Message msg) {
        if (released) {//如果再释放则播放器各种事件都不再处理
            return;
        }
        switch (what) {
            case 10000: // progress update
                scheduleProgress();
                break;
            case 10002: // prepared
                if (webPlayer != null) {
                    webPlayer.resetState();
                }
                // A prepared page starts unpaused with no poll pending.
                cancelProgress();
                paused = false;
                if (webPlayer != null) {
                    webPlayer.resetState();
                }
                if (listener != null) {
                    listener.onPrepared(0);
                }
                break;
            case 10005: // playback started
                paused = false;
                scheduleProgress();
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case 10003: // seek complete
                if (listener != null) {
                    listener.onSeekEnd();
                }
                break;
            case 30001://buffeing 开始
                if (stats != null) {
                    stats.bufferingStart();
                }
                if (listener != null) {
                    listener.onMediaInfoBufferingStart();
                }
                break;
            case 30003://buffeing 结束
                if (stats != null) {
                    stats.bufferingEnd();
                }
                if (listener != null) {
                    listener.onMediaInfoBufferingEnd();
                }
                break;
            case 30002://buffeing update
                // msg.obj must be an Integer here; null or another type throws. At 100 or more
                // polling stops, while a value below 100, such as 40, schedules another poll.
                int percent = (Integer) msg.obj;
                if (percent >= 100) {
                    cancelProgress();
                } else {
                    scheduleProgress();
                }
                break;
            case 20001: // rendering start
                if (stats != null) {
                    // The first frame closes the statistics' buffering span but sends no
                    // onMediaInfoBufferingEnd.
                    stats.bufferingEnd();
                }
                if (listener != null) {
                    listener.onVideoRenderedFirstFrame();
                }
                break;
            case 10018: { // player changed
                if (listener != null) {
                    listener.onPlayerCreated(getPlayerState());
                }
                break;
            }
            case 10011://启动播放
                if (this.paused) {
                    if (this.listener != null) {
                        this.listener.onResumed();
                    }
                    // paused must be false before the seekTo below, or seekTo would only defer
                    // again. Example: pause() then seekTo(30000) stores 30000; this message then
                    // resumes and sends webPlayer.seekTo(30000).
                    this.paused = false;
                    if (pendingStart) {
                        pendingStart = false;
                        seekTo(position);//恢复时回滚到已经播的位置
                    }
                } else {
                    // When not paused, this message starts playback.
                    start();
                }
                cancelProgress();//计划任务清除
                break;
            case 10004: // error
                if (stats != null) {
                    stats.stopProgress();
                }
                if (listener != null) {
                    // extra stays 10086 unless msg.obj is a String holding an integer; a parse
                    // failure keeps the default. A missing error_code in the data bundle reads as
                    // 0.
                    int extra = 10086;
                    try {
                        if (msg.obj instanceof String) {
                            extra = Integer.parseInt((String) msg.obj);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    listener.onError(msg.getData().getInt("error_code"), extra, "", 200000);
                }
                cancelProgress();
                break;

            default:
                break;
        }

    }

    /**
     * Repeated calls while a poll is pending are ignored, so a burst of events yields one page
     * query 500 ms after the first.
     */
    public final void scheduleProgress() {
        if (progressScheduled) {
            return;
        }
        progressScheduled = true;
        handler.postDelayed(progressTask, 500);
    }

    public final void cancelProgress() {
        // Both steps are needed: removing the callback alone would leave the flag true and block
        // every later scheduleProgress.
        progressScheduled = false;
        handler.removeCallbacks(progressTask);
    }

    @Override
    public int getCurrentPosition() {
        return webPlayer != null ? webPlayer.currentPosition : 0;
    }

    /**
     * Reads webPlayer.position, a separate field from the currentPosition returned by
     * getCurrentPosition.
     */
    public int getPosition() {
        return webPlayer != null ? webPlayer.position : 0;
    }

    @Override
    public int getDuration() {
        return webPlayer != null ? webPlayer.duration : 0;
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
    public int getBufferPercent() {
        // Reports the statistics' last progress narrowed to int, or 0 without stats.
        return stats != null ? (int) stats.lastProgress : 0;
    }

    @Override
    public void onDestroy() {
        // Only pauses the web timers; nothing is released here.
        if (webPlayer != null && webPlayer.webView != null) {
            webPlayer.webView.pauseTimers2();
        }
    }

    @Override
    public boolean isPlayable() {
        //check web player's play able
        return webPlayer != null;
    }

    @Override
    public boolean isSeekable() {
        return webPlayer != null;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams lp) {
        if (webPlayer != null) {
            View cv = webPlayer.getContentView();
            if (cv != null) {
                cv.setLayoutParams(lp);
            }
        }

    }

    @Override
    public void setBackgroundColor(int color) {
        if (webPlayer != null) {
            View cv = webPlayer.getContentView();
            if (cv != null) {
                cv.setBackgroundColor(color);
            }
        }
    }

    @Override
    public void setMute(boolean mute) {
        if (webPlayer != null) {
            webPlayer.setMute(mute);
        }

    }

    @Override
    public void setSpeed(float speed) {
        if (webPlayer != null) {
            webPlayer.setSpeed(speed);
        }

    }

    @Override
    public boolean isInPlaybackState() {
        return webPlayer != null && webPlayer.isInPlaybackState();
    }

    @Override
    public void requestSurfaceFocus() {
        if (webPlayer != null) {
            View cv = webPlayer.getContentView();
            if (cv != null) {
                cv.requestFocus();
            }
        }
    }

    public void restart() {
        if (webPlayer != null) {
            webPlayer.restart();
        }
    }

    @Override
    public void pause() {
        if (webPlayer != null) {
            // Repeated pauses do nothing; the first one also drops any deferred seek.
            if (!paused) {
                paused = true;
                pendingStart = false;
                this.webPlayer.pause();
            }
        }
    }

    @Override
    public void start() {
        if (webPlayer != null) {
            webPlayer.start();
        }
    }

    @Override
    public void release() {
        // Order: stop statistics and polling, pause the page if not already paused, release it,
        // then set released and drop the listener so late messages and callbacks reach no one.
        if (stats != null) {
            stats.release();
        }
        cancelProgress();
        if (webPlayer != null) {
            if (!paused) {
                paused = true;
                pendingStart = false;
                this.webPlayer.pause();
            }
        }

        if (webPlayer != null) {
            this.webPlayer.release();
        }

        pendingStart = false;
        released = true;
        this.listener = null;
    }

    /**
     * close and destroyPlayer both just call release.
     */
    @Override
    public void close() {
        this.release();
    }

    @Override
    public void onBufferingUpdate(BufferingSource source, int percent) {
        // Forwards the percent to the listener only; stats are not updated here.
        if (listener != null) {
            listener.onBufferingUpdate(percent);
        }
    }

    public void registerListeners() {
        // Registers this player with ListenerUtils as a buffering listener.
        ListenerUtils.addBufferingListener(this);
    }

    /**
     * The 300 ms buffering poll asks the page for its loaded amount.
     */
    @Override
    public void onBuffering() {
        // While a poll is pending, further calls add nothing.
        scheduleProgress();
    }

    @Override
    public Bitmap captureFrame() {
        return null;
    }

    @Override
    public void destroyPlayer() {
        this.release();
    }

    @Override
    public boolean isPlayingNow() {
        return isPlaying();
    }

    @Override
    public int getVideoSarNum() {
        return 0;
    }
}
