/*
 * Finishes a status request chain by writing the duration from the player's future into
 * controller.g.b_4, then answering the route callback with the bundle that
 * FlingMediaRouteProvider.c.a builds from the controller. Errors are only logged, so a failed
 * lookup still ends in onResult rather than onError.
 */
package fling.route.callbacks;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles the duration result and replies with the status bundle.
 */
public class DurationCallback implements FutureListener<Long> {
    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;

    public DurationCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<Long> future) {
        try {
            // On failure this field keeps whatever value it held before.
            controller.g.b_4 = future.get().longValue();
        } catch (ExecutionException e) {
            // ExecutionException wraps the player's own error, and logging getCause shows that
            // error.
            Log.e("FlingRouteController", "Error getting duration", e.getCause());
        } catch (Exception e) {
            Log.e("FlingRouteController", "Error getting duration", e);
        }
        // Built after the assignment, so the new duration is already in the controller when this
        // bundle is made.
        Bundle createErrorBundle = FlingMediaRouteProvider.c.a(controller);
        callback.onResult(createErrorBundle);
    }
}
