package app.animation.keyframe;

import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;

public class ValueCallback<T> {
    public final ValuePair<T> tempValuePair = new ValuePair<>();
    @Nullable public T value = null;

    public ValueCallback() {}

    /**
     * Create a ValueCallback with a fixed value that will always be returned for any call to
     * {@link #getValue(ValuePair)}.
     */
    public ValueCallback(@Nullable T staticValue) {
        value = staticValue;
    }

    /**
     * Internal method only.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public final @Nullable T getValueInternal(float startValue, float endValue, T currentStartValue,
                                       T currentEndValue, float linearKeyframeProgress, float interpolatedKeyframeProgress,
                                       float overallProgress) {
        tempValuePair.startValue = currentStartValue;
        tempValuePair.endValue = currentEndValue;
        return getValue(tempValuePair);
    }

    /**
     * Override this to compute your own animation value between keyframes.
     *
     * @param ValuePair Container object for the keyframe-specific start and end values between
     *                  which you are animating.
     *
     * @return The current value of the animation.
     */
    @Nullable
    public T getValue(ValuePair<T> ValuePair) {
        return value;
    }
}
