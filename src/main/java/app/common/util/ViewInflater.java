package app.common.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inflates a screen's layout for the named owner (its class name, for the log). */
public final class ViewInflater {

    private ViewInflater() {
    }

    public static View inflate(Context context, String owner, int layoutRes, ViewGroup root) {
        return LayoutInflater.from(context).inflate(layoutRes, root, false);
    }
}
