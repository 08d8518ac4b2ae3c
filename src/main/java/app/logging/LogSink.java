package app.logging;

/**
 * 日志打印器接口
 */
public interface LogSink {
}
