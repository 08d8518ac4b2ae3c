/*
 * Blurs a task's bitmap with AppUtils.blurBitmap on whatever thread runs it, wraps the result in a
 * BitmapDrawable built from the task's resources, and posts delivery to the main thread. There,
 * the request's BlurCallback receives the drawable, or, when it is null, the target ImageView
 * shows it directly.
 */
package app.image.loader.blur;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

import app.image.loader.BlurCallback;
import app.image.loader.ImageTarget;
import app.util.AppUtils;

public class BlurRunnable implements Runnable {

    public final BlurTask task;

    public BlurRunnable(BlurTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The context comes from a weak reference, so it is null here if it has already been
        // collected.
        final Bitmap processedBitmap = AppUtils.blurBitmap(task.contextRef.get(), task.bitmap, task.options);
        final BitmapDrawable blurred = new BitmapDrawable(task.resources, processedBitmap);

        if (task.callback != null) {
            // Delivery happens on the main looper so the ImageView is touched only on the UI
            // thread; with no task callback the blurred drawable is discarded.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The task callback must be an ImageTarget, or this cast throws.
                    ImageTarget target = (ImageTarget) task.callback;
                    BlurCallback callback = target.loadRequest.callback;
                    // 没有回调时直接显示到目标ImageView
                    if (callback == null) {
                        target.imageView.setImageDrawable(blurred);
                    } else {
                        callback.onBlurred(blurred);
                    }
                }
            });
        }
    }
}
