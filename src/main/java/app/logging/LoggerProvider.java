/*
 * Factory for a LogSink; Logger2 returns a new LoggerImpl on each call.
 */
package app.logging;

public interface LoggerProvider {
   LogSink createLogSink();
}
