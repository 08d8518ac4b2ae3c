/*
 * Parses a full danmaku response into a DanmakuPayload on whatever thread runs it, then passes the
 * payload to the owning controller. Parsing matches DanmakuDataCallback: status "1" is required,
 * items are keyed by id, and items with a null or missing msg are skipped. No delay preference is
 * stored, and no request scheduling follows.
 */
package app.danmaku;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 在子线程中解析全量弹幕数据
 */
public class DanmakuParseTask implements Runnable {

    public final String json;
    public final DanmakuSink owner;

    public DanmakuParseTask(DanmakuSink owner, String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {

        DanmakuPayload data = new DanmakuPayload();
        try {
            JSONObject jsonObject = new JSONObject(json);
            // A status other than "1" returns before the owner sees anything, so the controller
            // receives no payload.
            if (!"1".equals(jsonObject.optString("status"))) {
                return;
            }

            data.code = jsonObject.optInt("size");
            data.total = jsonObject.optInt("total");
            data.startTime = jsonObject.optLong("start_time");
            data.duration = jsonObject.optLong("end_time");

            HashMap<String, DanmakuItem> entries = new HashMap();
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // A missing "data" array makes length() throw into the outer catch, so nothing is
            // delivered.
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject dm = jsonArray.getJSONObject(i);
                    if (dm == null || dm.get("msg").equals(null)) {
                        continue;
                    }
                    DanmakuItem item = new DanmakuItem();
                    item.userId = dm.optString("id");
                    item.time = dm.optLong("offset_time");
                    item.text = dm.optString("msg");
                    item.type = dm.optInt("role");
                    if (item.text != null) {
                        // A later item with an id already in the map replaces the earlier one.
                        entries.put(item.userId, item);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            data.entries = entries;
            if (owner != null) {
                // owner must be a DanmakuController; any other DanmakuSink throws here and is caught by
                // the outer catch. setDanmakuData runs on this worker thread, and its exceptions
                // are caught.
                DanmakuController controller = (DanmakuController) owner;
                try {
                    controller.setDanmakuData(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
