/*
 * Declares an empty marker interface for player listeners, with no methods to implement.
 */
package player.core;

public interface PlayerListener {
}
