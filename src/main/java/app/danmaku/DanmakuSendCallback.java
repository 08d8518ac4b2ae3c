/*
 * Reports the outcome of sending one danmaku message as a "danmaku_send" event that carries the
 * message text. The event type is "succ" only when the response parses and its status is "1";
 * every other response gives "fail". A network failure shows a toast but sends no event.
 */
package app.danmaku;

import android.text.TextUtils;

import app.common.util.CommonUtilsKt;
import app.log2.Logger2;
import app.network.http.NetworkRequest.ResponseListener;
import app.stats.event.EventBuilder;

import com.google.android.exoplayer.ext.feature.R;

import org.json.JSONObject;

/**
 * 处理发送弹幕
 */
public class DanmakuSendCallback implements ResponseListener {

    public final DanmakuModel model;
    public final String content;

    public DanmakuSendCallback(DanmakuModel model, String content) {
        this.model = model;
        this.content = content;
    }

    @Override
    public void onResponseSuccess(Object res, Object tag, boolean fromMemory) {
        String resStr = (String) res;
        Logger2.debug("QT_PlayerDanmakuModel", "sendDanmakuData res = " + resStr);
        // An empty or null response counts as a failure but, unlike the other failure paths, shows
        // no toast.
        if (TextUtils.isEmpty(resStr)) {
            EventBuilder event = app.activation.state.Logger2.createEvent("danmaku_send");
            event.put("type", "fail");
            event.put("content", content);
            event.send();
            return;
        }
        try {
            JSONObject json = new JSONObject(resStr);
            if ("1".equals(json.optString("status"))) {
                EventBuilder event = app.activation.state.Logger2.createEvent("danmaku_send");
                event.put("type", "succ");
                event.put("content", content);
                event.send();
            } else {
                EventBuilder event = app.activation.state.Logger2.createEvent("danmaku_send");
                event.put("type", "fail");
                event.put("content", content);
                event.send();
                // model supplies only the context for toasts; the send flow touches none of its
                // polling state.
                CommonUtilsKt.showLongToastResource(model.context, R.string.g_data_error);
            }

        } catch (Exception e) {
            e.printStackTrace();
            // A malformed response shows a different message from a non-"1" status.
            CommonUtilsKt.showLongToastResource(model.context, R.string.g_data_exception);
            EventBuilder event = app.activation.state.Logger2.createEvent("danmaku_send");
            event.put("type", "fail");
            event.put("content", content);
            event.send();
        }
    }

    @Override
    public void onResponseFailure(Exception e, Object tag) {
        Logger2.debug("QT_PlayerDanmakuModel", "onResponseFailure");
        CommonUtilsKt.showLongToastResource(model.context, R.string.g_network_error);
        e.printStackTrace();
    }
}
