/*
 * Fetched danmaku batch; setDanmakuData reads only the string-keyed entries map.
 */
package app.danmaku;

import java.util.HashMap;

public class DanmakuPayload {

    public int code;
    public int total;
    public long startTime;
    public long duration;

    public HashMap<String, DanmakuItem> entries;
}
