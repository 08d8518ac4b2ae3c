/*
 * Replies once the player has applied a player style. A normal completion sends the caller's
 * extras to onResult. A failure logs the error and sends the same extras to onError with a fixed
 * message.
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
 * Handles what to do when a player style has been set on the player.
 */
public class SetPlayerStyleCallback implements FutureListener<Void> {
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public SetPlayerStyleCallback(FlingMediaRouteProvider.c controller,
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
            String error = "Error setting player style";
            // Unwrapping with getCause logs the player's own exception rather than the
            // ExecutionException that carries it.
            Log.e("FlingRouteController", error, e.getCause());
            callback.onError(error, extras);
        } catch (Exception e) {
            String error = "Error setting player style";
            Log.e("FlingRouteController", error, e);
            callback.onError(error, extras);
        }
    }
    
}
