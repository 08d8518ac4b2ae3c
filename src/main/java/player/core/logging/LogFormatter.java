/*
 * Declares an empty formatter interface with no methods to implement.
 */
package player.core.logging;

public interface LogFormatter {
}
