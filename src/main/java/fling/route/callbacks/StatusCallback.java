/*
 * Starts the status chain by storing the player's playback state in controller.g.d. If the state
 * is neither NoSource nor PreparingMedia, it requests the position, whose PositionCallback then
 * requests the duration before DurationCallback replies. In those two states the chain stops here
 * and replies at once with the bundle from FlingMediaRouteProvider.c.a, without querying position
 * or duration.
 */
package fling.route.callbacks;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import media.player.api.PlayerStatus;
import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles what to do when status is received.
 */
public class StatusCallback implements FutureListener<PlayerStatus> {
    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;

    public StatusCallback(FlingMediaRouteProvider.c controller, MediaRouter.ControlRequestCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<PlayerStatus> future) {
        try {
            PlayerStatus status = future.get();
            controller.g.d = status.state;
            // For example, Playing or Paused goes on to the position query, while NoSource replies
            // immediately. Reading controller.g.d gives the state just stored.
            if (controller.g.d != PlayerStatus.PlaybackState.NoSource
                    && controller.g.d != PlayerStatus.PlaybackState.PreparingMedia) {
                controller.d.getPosition().addListener(
                        new PositionCallback(controller, callback));
            } else {
                callback.onResult(FlingMediaRouteProvider.c.a(controller));
            }
        } catch (ExecutionException e) {
            // Unlike the later steps, a failed status read ends the chain with onError. The reply
            // still carries the bundle built from the controller, whose state was not updated.
            Bundle bundle = FlingMediaRouteProvider.c.a(controller);
            callback.onError("Error getting status", bundle);
            Log.e("FlingRouteController", "Error getting status", e.getCause());
        } catch (Exception e) {
            Bundle bundle = FlingMediaRouteProvider.c.a(controller);
            callback.onError("Error getting status", bundle);
            Log.e("FlingRouteController", "Error getting status", e);
        }
    }

}
