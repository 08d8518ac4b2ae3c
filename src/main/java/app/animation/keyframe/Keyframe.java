/*
 * Describes one animation segment: start and end values, an optional interpolator and a frame
 * range, with lazily cached positions of that range as fractions of a composition's duration.
 * getEndProgress builds on getStartProgress, and containsProgress compares against both, so a
 * keyframe can answer whether an overall progress falls inside it. Without a composition the range
 * is fixed at 0 to 1.
 */
package app.animation.keyframe;

import android.graphics.PointF;
import android.view.animation.Interpolator;

import androidx.annotation.FloatRange;
import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieComposition;

public class Keyframe<T> {

  @Nullable public final T startValue;
  @Nullable public T endValue;

  /**
   * Null for a hold keyframe, see {@link #isHold()}.
   */
  @Nullable public final Interpolator interpolator;

  public final float startFrame;

  public float startValueCache = -3987645.8f;
  public float endValueCache = -3987645.8f;
  public int startIntCache = 784923401;
  public int endIntCache = 784923401;

  @Nullable public final LottieComposition composition;
  @Nullable public Float endFrame;

  // Float.MIN_VALUE marks a progress that has not been computed yet.
  public float startProgress = Float.MIN_VALUE;
  public float endProgress = Float.MIN_VALUE;

  public PointF startControlPoint = null;
  public PointF endControlPoint = null;

  /**
   * endValue and endFrame may be null; a null endFrame makes getEndProgress report 1.
   */
  public Keyframe(
          LottieComposition composition,
          @Nullable T startValue,
          @Nullable T endValue,
          @Nullable Interpolator interpolator,
          float startFrame,
          @Nullable Float endFrame) {
    this.composition = composition;
    this.startValue = startValue;
    this.endValue = endValue;
    this.interpolator = interpolator;
    this.startFrame = startFrame;
    this.endFrame = endFrame;
  }

  public float getEndProgress() {
    if (composition == null) {
      return 1f;
    }
    // Computed once and then cached. Example: with composition start frame 0, 100 frames,
    // startFrame 25 and endFrame 50, the start progress is 0.25, and adding 25/100 gives an end
    // progress of 0.5.
    if (endProgress == Float.MIN_VALUE) {
      if (endFrame == null) {
        endProgress = 1f;
      } else {
        float startProgress = getStartProgress();
        float durationFrames = endFrame - startFrame;
        float durationProgress = durationFrames / composition.getDurationFrames();
        endProgress = startProgress + durationProgress;
      }
    }

    return endProgress;
  }

  /**
   * Gets the start progress through the composition of this keyframe's start frame.
   */
  public float getStartProgress() {
    if (composition == null) {
      return 0f;
    }
    if (startProgress == Float.MIN_VALUE) {
      // Offset of startFrame from the composition's first frame, divided by the composition's
      // length in frames.
      startProgress = (startFrame - composition.getStartFrame()) / composition.getDurationFrames();
    }
    return startProgress;
  }

  public boolean isHold() {
    return interpolator == null;
  }

  @Override
  public String toString() {
    return "Keyframe{" +
            "startValue=" + startValue +
            ", endValue=" + endValue +
            ", startFrame=" + startFrame +
            ", endFrame=" + endFrame +
            ", interpolator=" + interpolator +
            '}';
  }

  public boolean containsProgress(@FloatRange(from = 0f, to= 1f) float progress) {
    // Half-open range: a progress equal to the end progress belongs to the next keyframe, not this
    // one.
    return progress >= getStartProgress() && progress < getEndProgress();
  }

  /**
   * Creates a keyframe that holds a single value.
   */
  public Keyframe(T startValue) {
    // With no composition, getStartProgress returns 0 and getEndProgress returns 1, so
    // containsProgress holds for every progress from 0 up to, but excluding, 1.
    this.composition = null;
    this.startValue = startValue;
    this.endValue = startValue;
    this.interpolator = null;
    this.startFrame = Float.MIN_VALUE;
    this.endFrame = Float.MAX_VALUE;
  }
}
