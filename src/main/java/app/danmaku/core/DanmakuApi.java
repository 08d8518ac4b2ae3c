package app.danmaku.core;

// 弹幕控制器接口
public interface DanmakuApi {
}
