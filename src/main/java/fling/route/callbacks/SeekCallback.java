/*
 * Answers a seek request once the player's seek future completes. On success the caller's extras
 * go to onResult, and on failure the same extras go to onError with a fixed message.
 * SetSourceCallback also uses it to reply after its follow-up absolute seek, so this message can
 * follow a source load as well as a direct seek.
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
 * Handles what to do after a seek command is sent.
 */
public class SeekCallback implements FutureListener<Void> {
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public SeekCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // Reached only if get() did not throw, so the seek completed normally.
            callback.onResult(extras);
        } catch (ExecutionException e) {
            callback.onError("Error seeking to specified position", extras);
            Log.e("FlingRouteController", "Error seeking to specified position", e.getCause());
        } catch (Exception e) {
            callback.onError("Error seeking to specified position", extras);
            Log.e("FlingRouteController", "Error seeking to specified position", e);
        }
    }
}
