/*
 * Binds blur Params to an ImageView; BlurRunnable casts a task's callback to this type to deliver
 * the result.
 */
package app.image.loader;

import android.widget.ImageView;

import app.image.loader.blur.BlurTask;

public class ImageTarget implements BlurTask.Callback {
    public final BlurRequests.Params loadRequest;
    public final ImageView imageView;

    public ImageTarget(BlurRequests.Params loadRequest, ImageView imageView) {
        this.loadRequest = loadRequest;
        this.imageView = imageView;
    }
}
