/*
 * Acknowledges a completed mute command. When the future finishes without error, the caller's
 * extras go unchanged to onResult. A failure is logged, and the same extras go to onError. The
 * Void result matters only for whether it completes or throws.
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
 * Handles when mute command is complete.
 */
public class MuteCallback implements FutureListener<Void> {
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public MuteCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            // Called only so that a failed command is rethrown as ExecutionException.
            future.get();
            callback.onResult(extras);
        } catch (ExecutionException e) {
            String error = "Error muting";
            Log.e("FlingRouteController", error, e.getCause());
            callback.onError(error, extras);
        } catch (Exception e) {
            String error = "Error muting";
            Log.e("FlingRouteController", error, e);
            callback.onError(error, extras);
        }
    }
}
