/*
 * Replies to a request that sent a command to the player. When the Void future completes normally,
 * the caller's extras go unchanged to onResult. If get() throws, the error is logged and those
 * extras go to onError with a fixed message.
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
 * Handles what to do when a command was sent to the player.
 */
public class SendCommandCallback implements FutureListener<Void> {
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public SendCommandCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            // A failed command surfaces here as ExecutionException. Any other exception, such as
            // an interrupt, goes to the second catch.
            future.get();
            callback.onResult(extras);
        } catch (ExecutionException e) {
            String error = "Error sending command";
            Log.e("FlingRouteController", error, e.getCause());
            callback.onError(error, extras);
        } catch (Exception e) {
            String error = "Error sending command";
            Log.e("FlingRouteController", error, e);
            callback.onError(error, extras);
        }
    }
}
