/*
 * Abstraction over a web engine view: loading URLs or HTML, pausing timers, destroying, and wiring
 * full-screen, resource-interception and JavaScript handler callbacks. getView exposes the
 * underlying Android View of type T.
 */
package app.webview;

import android.view.View;
import android.webkit.WebResourceResponse;

public interface WebView2<T extends View> {

    interface ViewListener {

    }

    interface FullScreenHandle {
    }

    interface FullScreenListener {



    }

    /**
     * 加载url 网页
     */
    void loadUrl(String url);

    /**
     * 加载html 内容
     */
    void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
                             String encoding, String historyUrl);

    /**
     * pause timer
     */
    void pauseTimers2();

    /**
     * 重置/释放webview
     */
    void destroy();


    /**
     * 设置Fullscreen 事件监听
     *
     * @param callback
     */
    void setFullScreenListener(FullScreenListener callback);


    /**
     * 设置webview中Client 回调
     *
     * @param callback
     */
    void setWebViewClientCallBack(ResourceInterceptor callback);


    /**
     * 设置JS handler
     */
    void setJsHandler(JsHandler jsHandler);

    /**
     * 获取 View
     */
    T getView();

    /**
     * 获取 web 内核类型
     */
    int getWebCoreType();

    /**
     * Callback set through setWebViewClientCallBack; shouldInterceptRequest receives the view and
     * the requested URL and returns the WebResourceResponse to serve for it.
     */
    abstract class ResourceInterceptor {

        public abstract WebResourceResponse shouldInterceptRequest(
                View view, String url);

    }

}
