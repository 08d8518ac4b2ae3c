/*
 * Computes a value of type T from a ValuePair's start and end.
 */
package app.animation.keyframe;

public interface ValueProvider<T> {
    T getValue(ValuePair<T> ValuePair);
}
