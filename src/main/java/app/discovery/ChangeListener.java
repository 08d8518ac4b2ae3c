/*
 * Declares a listener interface that has no methods.
 */
package app.discovery;

public interface ChangeListener {
}
