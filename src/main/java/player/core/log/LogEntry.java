/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package player.core.log;

public class LogEntry {
}
