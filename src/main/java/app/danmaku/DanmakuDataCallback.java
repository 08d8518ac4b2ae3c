/*
 * Parses one windowed danmaku response from the model's requestRunnable, hands the items to the
 * DanmakuController, and schedules the next request on the model's shared static handler.
 * Successful JSON becomes a DanmakuPayload keyed by item id. When the player state is 3 or 4,
 * items already delivered for an overlapping previous window are filtered out and the raw payload
 * is kept in model.prevData. The delay until the next request then follows from how much playback
 * time has passed since the request started. The callback writes model fields and static timing
 * values that DanmakuModel.onPause, onResume and reset also read, and it clears isRequesting so
 * those calls act again.
 */
package app.danmaku;

import app.common.util.CommonUtilsKt;
import app.log2.Logger2;
import app.network.http.NetworkRequest.ResponseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 处理弹幕数据
 */
public class DanmakuDataCallback implements ResponseListener {

    public final DanmakuModel model;

    public DanmakuDataCallback(DanmakuModel model) {
        this.model = model;
    }

    @Override
    public void onResponseFailure(Exception e, Object tag) {
        Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData onResponseFailure");
        // Clearing the flag lets onPause and onResume act again. No retry is scheduled here, so
        // polling stops until something else posts requestRunnable.
        model.isRequesting = false;
        e.printStackTrace();
    }

    @Override
    public void onResponseSuccess(Object res, Object obj, boolean fromMemory) {
        String resStr = (String) res;
        Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData onResponseSuccess res = " + resStr);

        // The payload keeps null entries and zero times when parsing fails or status is not "1".
        // The merge below then delivers it unfiltered, and the scheduling still runs.
        DanmakuPayload danmakuPayload = new DanmakuPayload();
        try {
            JSONObject json = new JSONObject(resStr);
            if ("1".equals(json.optString("status"))) {
                danmakuPayload.code = json.optInt("size");
                danmakuPayload.total = json.optInt("total");
                danmakuPayload.startTime = json.optLong("start_time");
                // duration holds the window's end time, not a length; the overlap test below
                // compares it as an end.
                danmakuPayload.duration = json.optLong("end_time");
                long delay = json.optLong("delay_time");
                // A server delay of at least 10000 is persisted. DanmakuModel's constructor reads
                // the same preference with the same bound into the static requestInterval, so the
                // new value applies to models created later.
                if (delay >= 10 * 1000) {
                    CommonUtilsKt.putLongPref("danmaku_delay_time", delay);
                }
                HashMap<String, DanmakuItem> entries = new HashMap();
                JSONArray jsonArray = json.optJSONArray("data");
                // If "data" is absent, optJSONArray gives null and length() throws. The outer
                // catch logs that, leaving entries unset.
                for (int i = 0; i < jsonArray.length(); i++) {
                    try {
                        JSONObject entry = jsonArray.getJSONObject(i);
                        // JSONObject.NULL equals null, so an item whose msg is JSON null is
                        // skipped. A missing msg makes get throw, which the inner catch logs
                        // before moving to the next item.
                        if (entry == null || entry.get("msg").equals(null)) {
                            continue;
                        }
                        DanmakuItem item = new DanmakuItem();
                        item.userId = entry.optString("id");
                        item.time = entry.optLong("offset_time");
                        item.text = entry.optString("msg");
                        item.type = entry.optInt("role");
                        if (item.text != null) {
                            // Items are keyed by id, so two items with the same id keep only the
                            // later one. The same key later recognises items already delivered in
                            // the previous window.
                            entries.put(item.userId, item);
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
                danmakuPayload.entries = entries;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        //状态控制逻辑
        if (model.playerCallback != null && DanmakuModel.handler != null) {

            DanmakuController danmakuPlayerCallback = (DanmakuController) model.playerCallback;

            Logger2.debug(danmakuPlayerCallback.TAG, "getCurrStatus");
            int state = -1;
            if (danmakuPlayerCallback.player != null) {
                state = danmakuPlayerCallback.player.getCurrState();
            }
            // Only states 3 and 4 deliver data. Any other state, including -1 when there is no
            // player, resets the model and drops this response.
            if (state == 3 || state == 4) {
                DanmakuPayload currDanmakuList;
                //根据起始时间和终止时间进行更新，把重复的时间过滤掉
                if (model.prevData != null) {
                    Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData prevDanmakuList = " + model.prevData.entries + " prevStartTime = " + model.prevData.startTime + " prevEndTime = " + model.prevData.duration);
                }
                // Filtering needs non-empty item maps on both sides; otherwise the new payload is
                // delivered whole.
                if (model.prevData != null && model.prevData.entries != null && !model.prevData.entries.isEmpty()
                        && danmakuPayload.entries != null && !danmakuPayload.entries.isEmpty()) {
                    long prevStartTime = model.prevData.startTime;
                    long prevEndTime = model.prevData.duration;
                    long currStartTime = danmakuPayload.startTime;
                    long currEndTime = danmakuPayload.duration;

                    // Windows overlap when either end of the new window falls inside the previous
                    // one, or the new window covers it. Items timed inside the previous window are dropped if their id was
                    // already received; items outside it are always kept.
                    if ((currStartTime >= prevStartTime && currStartTime <= prevEndTime)
                            || (currEndTime >= prevStartTime && currEndTime <= prevEndTime)
                            || (currStartTime <= prevStartTime && currEndTime >= prevEndTime)) {
                        // A copy is built so that the unfiltered danmakuPayload can still be saved
                        // as prevData below.
                        currDanmakuList = new DanmakuPayload();
                        currDanmakuList.code = danmakuPayload.code;
                        currDanmakuList.total = danmakuPayload.total;
                        currDanmakuList.startTime = danmakuPayload.startTime;
                        currDanmakuList.duration = danmakuPayload.duration;
                        currDanmakuList.entries = new HashMap<>();

                        Iterator itr = danmakuPayload.entries.entrySet().iterator();
                        while (itr.hasNext()) {
                            Map.Entry entry = (Map.Entry) itr.next();
                            String key = (String) entry.getKey();
                            DanmakuItem value = (DanmakuItem) entry.getValue();
                            // Example: with a previous window of 60000 to 120000, an item at 90000
                            // whose id was already received is dropped, and one at 130000 is kept
                            // whatever its id.
                            if (value.time >= prevStartTime && value.time <= prevEndTime) {
                                if (!model.prevData.entries.containsKey(key)) {
                                    //在上一次的时间范围内且上一次没有的弹幕才需要算上
                                    currDanmakuList.entries.put(key, value);
                                }
                            } else {
                                //时间不在考虑的范围内则需要算上
                                currDanmakuList.entries.put(key, value);
                            }
                        }
                    } else {
                        // 如果没有重复的时间段就直接全加入到列表中
                        currDanmakuList = danmakuPayload;
                    }
                } else {
                    //没有可比较的上一次数据时，直接使用本次的数据
                    currDanmakuList = danmakuPayload;
                }

                //保存信息，前面需要拿取上一次的，后面需要根据本次的信息决定是否需要重复
                model.prevData = danmakuPayload;

                // prevData was set to the full new payload, not the filtered one, so the next
                // comparison sees every id this window returned.
                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData currDanmakuList = " + currDanmakuList.entries);
                ((DanmakuController) model.playerCallback).setDanmakuData(currDanmakuList);

                //首次请求按半个请求间隔计时，之后按整个请求间隔
                if (model.requestNum == 0) {
                    // This value is the playback time that must pass between the start of one
                    // request and the next. With the default 60000 interval it is 30000 after the
                    // first request and 60000 after later ones.
                    DanmakuModel.GET_DATA_DELAYED_TIME = DanmakuModel.requestInterval / 2;
                } else if (model.requestNum >= 1) {
                    DanmakuModel.GET_DATA_DELAYED_TIME = DanmakuModel.requestInterval;
                }
                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData GET_DATA_DELAYED_TIME = " + DanmakuModel.GET_DATA_DELAYED_TIME + " requestNum = " + model.requestNum);

                long currPos = ((DanmakuController) model.playerCallback).getCurrentPos();
                // This is the playback time spent since requestRunnable recorded startRequestPos;
                // e.g. a start of 20000 and a current position of 40000 give 20000.
                long usedVideoTime = currPos - model.startRequestPos;
                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData currPos = " + currPos + " startRequestPos = " + model.startRequestPos + " usedVideoTime = " + usedVideoTime);
                long getDataDelayedTime = DanmakuModel.GET_DATA_DELAYED_TIME;
                // With a 30000 target and 20000 used, the else branch waits 10000 more. At 30000
                // or more used, the request goes out at once.
                if (usedVideoTime >= getDataDelayedTime) {
                    // 实际播放时间超过了定义时间
                    model.reset();
                    DanmakuModel.NEXT_REQUEST_DELAYED_TIME = 0;
                    if (state == 3) {
                        // 所以立即发送请求
                        model.startKeepTimePos = ((DanmakuController) model.playerCallback).getCurrentPos();
                        DanmakuModel.handler.post(model.requestRunnable);
                    }
                } else {
                    // 没到，也就进行下一次定时
                    DanmakuModel.NEXT_REQUEST_DELAYED_TIME = getDataDelayedTime - usedVideoTime;
                    // Any pending run is removed before posting, so at most one delayed request is
                    // queued from here. In state 4 nothing is posted, and
                    // NEXT_REQUEST_DELAYED_TIME is left for onResume to use.
                    DanmakuModel.handler.removeCallbacks(model.requestRunnable);
                    if (state == 3) {
                        // The count rises only when a follow-up is scheduled, so later requests
                        // use the offset window start and the full interval.
                        model.requestNum++;
                        model.startKeepTimePos = ((DanmakuController) model.playerCallback).getCurrentPos();
                        DanmakuModel.handler.postDelayed(model.requestRunnable, DanmakuModel.NEXT_REQUEST_DELAYED_TIME);
                    }
                }

                Logger2.debug("QT_PlayerDanmakuModel", "getDanmakuData NEXT_REQUEST_DELAYED_TIME = " + DanmakuModel.NEXT_REQUEST_DELAYED_TIME);
                // Only from this point do onPause and onResume adjust the schedule again.
                model.isRequesting = false;
            } else {
                model.reset();
            }
        }
    }

}
