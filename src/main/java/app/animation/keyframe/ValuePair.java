package app.animation.keyframe;

/**
 * Holds the start and end values passed to a {@link ValueCallback}.
 * @param <T> Type of the value.
 */
public class ValuePair<T> {
    public T startValue;
    public T endValue;
}
