/*
 * Finishes removing a player status listener. When the future succeeds, controller.f is set to
 * null and the caller's extras go to onResult. On failure, controller.f is left as it was, and the
 * extras go to onError before the error is logged.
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
 * Handles what to do when a status listener is removed.
 */
public class RemoveStatusListenerCallback implements FutureListener<Void> {
    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public RemoveStatusListenerCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.controller = controller;
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // Cleared only after the player confirms the removal, so a failed removal leaves the
            // controller still holding its reference.
            controller.f = null;
            callback.onResult(extras);
        } catch (ExecutionException e) {
            // onError runs before logging. The cause is logged because ExecutionException only
            // wraps the player's error.
            callback.onError("Error removing status listener", extras);
            Log.e("FlingRouteController", "Error removing status listener", e.getCause());
        } catch (Exception e) {
            callback.onError("Error removing status listener", extras);
            Log.e("FlingRouteController", "Error removing status listener", e);
        }
    }

}
