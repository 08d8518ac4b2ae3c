/*
 * Sink that takes a level, tag, message, optional throwable and format arguments.
 */
package app.logging;

/**
 * 日志打印器接口
 */
public interface LogSink {
    void write(int level, String tag, String msg, Throwable t, Object... argv);
}
