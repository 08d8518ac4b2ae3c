/*
 * Builds RequestParams for the activation calls from an integer type code. The code selects
 * generated base parameters from ViewClickHelper and the matching endpoint path from the
 * ActivationConfig held by ActivationManager. Caller parameters are then merged on top, and fixed
 * method, listener wrapper, encoding flag and cache settings are applied.
 */
package app.activation.request;

import java.util.HashMap;
import java.util.Map;

import app.activation.contract.config.ActivationConfig;
import activation.core.ActivationManager;
import app.activation.state.ActivationState;
import app.network.http.NetworkRequest.ResponseListener;
import app.network.http.BodyRequest.RequestParams;
import app.net.callback.ResponseCallback;
import common.util.ViewClickHelper;

/**
 * 静态工具类：请求参数构建器
 */
public class RequestFactory {

    // 定义常量
    private static final int TYPE_GET_DID = 50000;
    private static final int TYPE_INSTALL = 50001;
    /**
     * The constants are private, so callers pass the literal values 50000, 50001 or 50002; any
     * other value gets an empty parameter map and an empty path.
     */
    private static final int TYPE_SIGNIN = 50002;

    /**
     * 创建请求配置
     */
    public static RequestParams createRequest(int type, Map<String, String> params, ResponseListener listener) {
        // The config is read on every call, so it must be set before the first request; a null
        // config throws NullPointerException at config.host.
        ActivationConfig config = ActivationManager.getInstance().config;
        Map<String, String> finalParams;

        switch (type) {
            case TYPE_GET_DID:
                finalParams = ViewClickHelper.createParams();
                ViewClickHelper.appendParams(finalParams, TYPE_GET_DID);
                break;
            case TYPE_INSTALL:
                finalParams = ViewClickHelper.createParams();
                ViewClickHelper.appendParams(finalParams, TYPE_INSTALL);
                break;
            case TYPE_SIGNIN:
                finalParams = ViewClickHelper.createParams();
                ViewClickHelper.appendParams(finalParams, TYPE_SIGNIN);
                break;
            default:
                finalParams = new HashMap<>();
                break;
        }

        // 合并额外参数
        if (params != null && !params.isEmpty()) {
            // Merging last means a caller entry with the same key as a generated one replaces it.
            finalParams.putAll(params);
        }

        RequestParams requestParams = new RequestParams<>();
        requestParams.baseUrl = config.host;
        // Example: type 50001 yields path config.installUrl under base URL config.host.
        requestParams.path = type == TYPE_GET_DID ? config.didUrl :
                type == TYPE_INSTALL ? config.installUrl : 
                type == TYPE_SIGNIN ? config.signinUrl : "";
        requestParams.method = 2;
        requestParams.params = finalParams;
        requestParams.listener = new ResponseCallback<>(3, listener);
        requestParams.encodeParams = false;
        requestParams.cacheConfig = ActivationState.getCacheConfig();

        return requestParams;
    }
}
