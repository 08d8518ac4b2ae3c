package app.webview;

/**
 * 描述：在支持加载网页播放的引擎需要实现该接口以注入给js调用的能力
 */
public interface JsHandler {


}
