/*
 * Finishes a set-source request on a Fling route. When the source future succeeds, it either seeks
 * to the saved start position or reports success right away. On failure it puts the exception text
 * into the same extras bundle and reports an error to the callback.
 */
package app.tvcast.fling;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat.FlingRouteController;

import calbedor.controller.PlayerDevice;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FlingSetSourceCallback
implements PlayerDevice.FutureListener<Void> {
    public final FlingRouteController controller;
    public final long position;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public FlingSetSourceCallback(FlingRouteController flingRouteController, long position, MediaRouter.ControlRequestCallback controlRequestCallback, Bundle bundle) {
        this.controller = flingRouteController;
        this.position = position;
        this.callback = controlRequestCallback;
        this.extras = bundle;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // A position of 0 skips the seek and completes at once; a position of 15000 makes seek
            // deliver the result to the callback instead.
            if (this.position != 0L) {
                this.controller.seek(this.position, this.callback, this.extras);
            } else {
                this.callback.onResult(this.extras);
            }
        } catch (ExecutionException executionException) {
            // callback and extras are used without null checks, so both must be set.
            this.extras.putString("EXCEPTION", executionException.toString());
            this.callback.onError("Error setting media source", this.extras);
            Log.e("FlingRouteController", "Error setting media source", executionException.getCause());
        }
        catch (Exception exception) {
            this.extras.putString("EXCEPTION", exception.toString());
            this.callback.onError("Error setting media source", this.extras);
            Log.e("FlingRouteController", "Error setting media source", exception);
        }
    }
}
