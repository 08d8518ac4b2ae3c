/*
 * Turns raw angles from OrientationEventListener into one of four orientation codes. The code
 * changes only when the angle is within 5 degrees of 0, 90, 180 or 270, so readings in between
 * keep the previous code. The listener is notified only when the code actually changes, and
 * lastOrientation keeps the code it replaced. The caller must enable eventListener for readings to
 * arrive.
 */
package player.orientation;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationMonitor {
    public OrientationEventListener eventListener;
    public OrientationListener listener;

    // 79999: unknown, 80000: top, 80001: bottom, 80002: reverse landscape, 80003: landscape
    public int lastOrientation = 79999;
    public int orientation = 79999;
    /**
     * -1 until the first non-negative reading.
     */
    public int lastAngle = -1;

    public OrientationMonitor(Context context) {
        eventListener = new OrientationEventListener(context) {
            @Override
            public void onOrientationChanged(int angle) {
                // Negative angles, such as OrientationEventListener.ORIENTATION_UNKNOWN, are
                // ignored and leave every field unchanged.
                if (angle < 0) {
                    return;
                }
                lastAngle = angle;

                int tempOrientation = orientation;
                // Each branch tests every code except its own, so it amounts to "set if not
                // already set". Example: angle 3 gives 80000, angle 90 gives 80002, and angle 120
                // keeps the current code.
                if (angle < 5 || angle > 355) { //竖屏

                    if (orientation == 80003 || orientation == 80002 ||
                            orientation == 80001 || orientation == 79999) {
                        orientation = 80000;
                    }

                } else if (angle <= 185 && angle >= 175) {   //反向竖屏

                    if (orientation == 80000 || orientation == 80003 ||
                            orientation == 80002 || orientation == 79999) {
                        orientation = 80001;
                    }
                } else if (angle <= 95 && angle >= 85) { //反向横屏

                    if (orientation == 80001 || orientation == 80000 ||
                            orientation == 80003 || orientation == 79999) {
                        orientation = 80002;
                    }
                } else if (angle <= 275 && angle >= 265) { //横屏

                    if (orientation == 80001 || orientation == 80000 ||
                            orientation == 80002 || orientation == 79999) {
                        orientation = 80003;
                    }
                }

                // Compares with the code saved before the branches, so a reading in the same
                // window makes no callback.
                if (tempOrientation != orientation) {
                    lastOrientation = tempOrientation;
                    if (listener != null) {
                        listener.onOrientationChanged(orientation);
                    }
                }
            }
        };
    }

    public interface OrientationListener {
        void onOrientationChanged(int orientation);
    }
}
