/*
 * Acknowledges a completed stop command. A normal completion sends the caller's extras to
 * onResult. A failure sends the same extras to onError with a fixed message, then logs the error.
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
 * Handles when stop command is complete.
 */
public class StopCallback implements FutureListener<Void> {

    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public StopCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            callback.onResult(extras);
        } catch (ExecutionException e) {
            // The cause is logged because ExecutionException only wraps the player's failure.
            callback.onError("Error stopping", extras);
            Log.e("FlingRouteController", "Error stopping", e.getCause());
        } catch (Exception e) {
            callback.onError("Error stopping", extras);
            Log.e("FlingRouteController", "Error stopping", e);
        }

    }
}
