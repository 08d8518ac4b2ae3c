/*
 * Supplies caller-defined headers, query parameters and body fields as string maps.
 */
package app.activation.contract.config;

import java.util.Map;

/**
 参数提供接口
 */
public interface ParamsProvider {
    /**
     * 返回自定义参数
     */
    Map<String, String> getHeaders();

    Map<String, String> getQueryParams();

    Map<String, String> getBody();
}
