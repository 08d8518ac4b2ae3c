/*
 * Carries one blur job: the bitmap, options, callback, the context's resources and a weak
 * reference to the context. A static cached thread pool is shared across all tasks.
 */
package app.image.loader.blur;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BlurTask {

    public interface Callback {
    }

    public static ExecutorService executor = Executors.newCachedThreadPool();

    public Bitmap bitmap;
    public Resources resources;
    public Callback callback;
    public BlurOptions options;
    /**
     * The reference is weak, so the task does not keep the context alive; the resources are read
     * eagerly in the constructor, so they stay usable after that.
     */
    public WeakReference<Context> contextRef;

    public BlurTask(Context context, Bitmap bitmap, BlurOptions options, Callback callback) {
        this.resources = context.getResources();
        this.options = options;
        this.callback = callback;
        this.contextRef = new WeakReference<>(context);
        this.bitmap = bitmap;
    }
}
