/*
 * Finishes a stop request on a Fling route. On success it passes the extras to the callback. On
 * failure it reports an error at once and schedules one more stop attempt 150 ms later on the
 * provider's handler.
 */
package app.tvcast.fling;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat.FlingRouteController;

import calbedor.controller.PlayerDevice;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

public class FlingStopCallback
implements PlayerDevice.FutureListener<Void> {
    public final FlingRouteController controller;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public FlingStopCallback(FlingRouteController flingRouteController, MediaRouter.ControlRequestCallback controlRequestCallback, Bundle bundle) {
        this.controller = flingRouteController;
        this.callback = controlRequestCallback;
        this.extras = bundle;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            this.callback.onResult(this.extras);
        } catch (ExecutionException executionException) {
            // The retry uses a fresh StopFutureListener built with null and is not handed this
            // callback.
            this.controller.provider.fireTvHandler.postDelayed(() -> {
                FlingRouteController flingRouteController = this.controller;
                flingRouteController.stop(flingRouteController.new StopFutureListener(null));
            }, 150L);
            // The error is reported before the retry runs, so the callback is not told whether the
            // retry worked.
            this.callback.onError("Error stopping", this.extras);
            Log.e("FlingRouteController", "Error stopping", executionException.getCause());
        }
        catch (Exception exception) {
            this.controller.provider.fireTvHandler.postDelayed(() -> {
                FlingRouteController flingRouteController = this.controller;
                flingRouteController.stop(flingRouteController.new StopFutureListener(null));
            }, 150L);
            this.callback.onError("Error stopping", this.extras);
            Log.e("FlingRouteController", "Error stopping", exception);
        }
    }
}
