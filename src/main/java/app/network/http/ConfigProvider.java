package app.network.http;

/**
 * 网络相关配置
 */
public interface ConfigProvider {
}
