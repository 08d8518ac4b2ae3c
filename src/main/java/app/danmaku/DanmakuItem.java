package app.danmaku;

/**
 * Type 3 gets its own text color and type 5 is shown as a fixed notice. userId must parse as a
 * long.
 */
public class DanmakuItem {

    public int type;//弹幕类型 5：公告
    public long time;
    public String userId;
    public String text; //弹幕的内容
}
