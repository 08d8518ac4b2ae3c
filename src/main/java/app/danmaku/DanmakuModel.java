/*
 * Schedules periodic windowed danmaku requests against the current playback position and keeps
 * that schedule in step with pause, resume and stop. requestRunnable records the start position
 * and asks for a window of requestInterval, and DanmakuDataCallback later decides the next delay.
 * onPause subtracts played time from the pending delay, and onResume reposts with what remains.
 * The handler and the three timing values are static, so all instances share one queue and one
 * timer state, while position, count and state fields are per instance. cacheAllDanmakuData
 * separately fetches a movie's full danmaku set and parses it on a new thread.
 */
package app.danmaku;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.common.util.CommonUtilsKt;
import app.log2.Logger2;
import app.movie.request.MovieRequest;
import app.network.http.NetworkRequest.ResponseListener;

public class DanmakuModel {

    public DanmakuModel(Context context, String movieId, DanmakuSink playerCallback, String danmakuRequestKey) {
        this.context = context;
        this.movieId = movieId;
        this.playerCallback = playerCallback;
        this.requestKey = danmakuRequestKey;

        long delay = 0;
        if (!TextUtils.isEmpty("danmaku_delay_time")) {
            delay = CommonUtilsKt.prefs.getLong("danmaku_delay_time", 0);
        }

        // A stored delay replaces the static interval only when it is at least 10000.
        // GET_DATA_DELAYED_TIME is reset to half the interval either way, e.g. a stored 80000
        // gives 40000.
        if (delay >= 10 * 1000) {
            requestInterval = delay;
        }
        GET_DATA_DELAYED_TIME = requestInterval / 2;
    }

    public Context context;
    public String movieId;
    public String requestKey;
    public DanmakuSink playerCallback; //播放器接口
    public boolean isRequesting = false;//是否正在请求数据
    public int requestNum = 0; //请求的次数
    public int requestState = 0; //这是一个防抖，0为默认按照跟随播放器进行操作，1为重新开始计时获取数据，2为停止获取数据

    public static Handler handler = new Handler();
    public static long requestInterval = 60 * 1000;
    public static long GET_DATA_DELAYED_TIME = 30 * 1000;
    public static long NEXT_REQUEST_DELAYED_TIME = 30 * 1000;
    public long startRequestPos = 0; //每次发起数据请求时候的起始播放时长
    public long startKeepTimePos = 0; //最后一次开始计时的起点

    public DanmakuPayload prevData = null; //用于保存上一次请求到的全量弹幕数据

    /**
     * 进行弹幕数据请求
     */
    public Runnable requestRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerCallback != null) {
                startRequestPos = ((DanmakuController) playerCallback).getCurrentPos();
                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData startRequestPos = " + startRequestPos + " movieId = " + movieId);
                isRequesting = true;
                long currPos = ((DanmakuController) playerCallback).getCurrentPos();
                // The first request starts its window at the current position; later ones start
                // half an interval ahead. With interval 60000, a first request at 100000 fetches
                // 100000 to 160000. The next, sent 30000 later at 130000, fetches 160000 to
                // 220000, so the windows join.
                long startTime = requestNum == 0 ? currPos : currPos + requestInterval / 2;
                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData start_time = " + startTime + " currPos = " + currPos + " requestNum = " + requestNum);
                MovieRequest.createMovieStatusRequest(
                        movieId,
                        requestKey,
                        String.valueOf(startTime),
                        String.valueOf(startTime + requestInterval),
                        String.valueOf(10000),
                        new DanmakuDataCallback(DanmakuModel.this)
                ).sendRequest();
            }
        }
    };

    public final void reset() {
        handler.removeCallbacks(requestRunnable);
        startRequestPos = 0;
        startKeepTimePos = 0;
        // Both timers go back to half the interval, matching the first-request delay; with the
        // default 60000 that is 30000.
        NEXT_REQUEST_DELAYED_TIME = GET_DATA_DELAYED_TIME = requestInterval / 2;
        isRequesting = false;
        requestNum = 0;
        requestState = 0;
    }

    public void onPause() {
        Logger2.debug("QT_PlayerDanmakuModel", "onPause isRequesting = " + isRequesting + " NEXT_REQUEST_DELAYED_TIME = " + NEXT_REQUEST_DELAYED_TIME);
        // While a request is in flight these calls are ignored, and DanmakuDataCallback decides
        // the schedule from the player state.
        if (!isRequesting) {
            // 防抖
            if (requestState == 2) {
                return;
            }
            // State 2 makes a second onPause without an onResume in between a no-op, so elapsed
            // time is not subtracted twice.
            requestState = 2;
            handler.removeCallbacks(requestRunnable);
            long currTime = ((DanmakuController) playerCallback).getCurrentPos();
            // Example: a pending 30000 delay started at position 50000 and paused at 62000 leaves
            // 18000. The result may drop below zero, which onResume corrects.
            NEXT_REQUEST_DELAYED_TIME -= currTime - startKeepTimePos;
            Logger2.debug("QT_PlayerDanmakuModel", "onPause currTime = " + currTime + " startKeepTimePos = " + startKeepTimePos + " NEXT_REQUEST_DELAYED_TIME = " + NEXT_REQUEST_DELAYED_TIME);
        }
    }

    public void onResume() {
        Logger2.debug("QT_PlayerDanmakuModel", "onResume isRequesting = " + isRequesting + " NEXT_REQUEST_DELAYED_TIME = " + NEXT_REQUEST_DELAYED_TIME);
        if (!isRequesting) {
            // 防抖
            if (requestState == 1) {
                return;
            }
            requestState = 1;
            // A remainder that is negative or longer than one period becomes
            // GET_DATA_DELAYED_TIME. A zero remainder posts the request at once.
            if (NEXT_REQUEST_DELAYED_TIME > GET_DATA_DELAYED_TIME || NEXT_REQUEST_DELAYED_TIME < 0) {
                NEXT_REQUEST_DELAYED_TIME = GET_DATA_DELAYED_TIME;
            }
            handler.removeCallbacks(requestRunnable);
            // requestNum is left to DanmakuDataCallback, so a resume after reset() still makes the
            // first request, whose window starts at the playback position.
            startKeepTimePos = ((DanmakuController) playerCallback).getCurrentPos();
            handler.postDelayed(requestRunnable, NEXT_REQUEST_DELAYED_TIME);
            Logger2.debug("QT_PlayerDanmakuModel", "onResume NEXT_REQUEST_DELAYED_TIME = " + NEXT_REQUEST_DELAYED_TIME + " startKeepTimePos = " + startKeepTimePos);
        }
    }

    public void onStop() {
        Logger2.debug("QT_PlayerDanmakuModel", "onStop");
        if (handler != null) {
            handler.removeCallbacks(requestRunnable);
        }
        // reset() clears the counters and requestState, so a later onResume starts again from a
        // first request.
        reset();
    }

    /**
     * 发起全量弹幕请求，并在子线程中解析结果
     */
    public static void cacheAllDanmakuData(String movieId, final DanmakuSink filter) {
        Logger2.debug("QT_PlayerDanmakuModel", "cacheAllDanmakuData movieId = " + movieId);
        MovieRequest.createMovieDetailRequest(movieId, new ResponseListener() {
            @Override
            public void onResponseFailure(Exception e, Object tag) {
                Logger2.debug("QT_PlayerDanmakuModel", "cacheAllDanmakuData onResponseFailure");
                e.printStackTrace();
            }

            @Override
            public void onResponseSuccess(Object res, Object tag, boolean fromMemory) {
                String resStr = (String) res;
                Logger2.debug("QT_PlayerDanmakuModel", "cacheAllDanmakuData res = " + resStr);
                // Responses of 100 characters or fewer, or a null filter, are ignored. Each
                // accepted response is parsed on its own new thread.
                if (resStr != null && resStr.length() > 100 && filter != null) {
                    new Thread(new DanmakuParseTask(filter, resStr)).start();
                }
            }
        }).sendRequest();
    }
}
