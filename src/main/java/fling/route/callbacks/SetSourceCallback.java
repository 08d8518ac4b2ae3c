/*
 * After the player accepts a new media source, either replies at once or seeks first. A nonzero
 * seekPosition triggers an absolute seek on controller.d, and a SeekCallback answers when that
 * seek completes. A seekPosition of zero replies directly with the caller's extras. A failed
 * source load skips the seek and goes straight to onError.
 */
package fling.route.callbacks;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import media.player.api.Player;
import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles what to do after a source has been set on a player.
 */
public class SetSourceCallback implements FutureListener<Void> {
    public final FlingMediaRouteProvider.c controller;
    public final long seekPosition;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public SetSourceCallback(FlingMediaRouteProvider.c controller, long seekPosition,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.controller = controller;
        this.seekPosition = seekPosition;
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // Zero is treated as no seek. With seekPosition 0 the reply is sent now. With 30000,
            // an absolute seek to 30000 is sent, and SeekCallback later replies or reports a seek
            // error.
            if (seekPosition != 0L) {
                controller.d.seek(Player.SeekMode.Absolute, seekPosition)
                        .addListener(new SeekCallback(controller, callback, extras));
            } else {
                callback.onResult(extras);
            }
        } catch (ExecutionException e) {
            // The reply is sent before logging, and no seek is attempted.
            callback.onError("Error setting media source", extras);
            Log.e("FlingRouteController", "Error setting media source", e.getCause());
        } catch (Exception e) {
            callback.onError("Error setting media source", extras);
            Log.e("FlingRouteController", "Error setting media source", e);
        }
    }

}
