/*
 * Holds one process-wide Context in a mutable static field.
 */
package app.danmaku.render;

import android.content.Context;

public class ContextHolder {
    public static Context context;
}
