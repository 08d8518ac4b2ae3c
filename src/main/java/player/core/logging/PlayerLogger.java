/*
 * Five logging levels from verbose to error. error takes a Throwable where the others take a
 * second string.
 */
package player.core.logging;

public interface PlayerLogger {

    void info(String info, String player);

    void error(String url, Throwable th);

    void warn(String url, String warn);

    void debug(String debug, String player);

    void verbose(String info, String player);
}
