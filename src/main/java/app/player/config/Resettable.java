/*
 * Declares a single reset method that takes no arguments and returns nothing.
 */
package app.player.config;

public interface Resettable {
  void reset();
}
