/*
 * Holds the inputs of a blur request. Builder keeps the context, a default BlurOptions and a tag
 * view. Params bundles a bitmap, its options, a cache flag and the BlurCallback, which ImageTarget
 * later exposes to BlurRunnable.
 */
package app.image.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import app.image.loader.blur.BlurOptions;

public class BlurRequests {

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public static class Params {

        public Bitmap bitmap;
        public BlurOptions options;
        public boolean useCache;
        public BlurCallback callback;

        /**
         * The context argument is accepted but not stored.
         */
        public Params(Context context, Bitmap bitmap, BlurOptions options, boolean useCache, BlurCallback callback) {
            this.bitmap = bitmap;
            this.options = options;
            this.useCache = useCache;
            this.callback = callback;
        }
    }

    public static class Builder {
        public boolean enabled;
        public Context context;
        public View tagView;
        public BlurOptions options;

        public Builder(Context context) {
            this.context = context;
            this.tagView = new View(context);
            // Each builder creates its own View, tagged with the string "b".
            this.tagView.setTag("b");
            this.options = new BlurOptions();
        }
    }
}
