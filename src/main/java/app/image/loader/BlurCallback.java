package app.image.loader;

import android.graphics.drawable.BitmapDrawable;

/**
 * BlurRunnable calls this on the main thread. When it is null, the drawable is set straight on the
 * ImageView.
 */
public interface BlurCallback {

    /**
     * Posted when the image load/Blur completes.
     *
     * @param newImage The BitmapDrawable resulting from the load/Blur action
     */
    void onBlurred(BitmapDrawable newImage);
}
