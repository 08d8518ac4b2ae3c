/*
 * Middle step of a status chain. It stores the player's position in controller.g.a, then asks
 * controller.d for the duration and hands the same route callback to a DurationCallback, which
 * sends the reply. This step itself never answers the callback.
 */
package fling.route.callbacks;

import android.util.Log;

import androidx.mediarouter.media.MediaRouter;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles what to do when position is returned.
 */
public class PositionCallback implements FutureListener<Long> {
    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;

    public PositionCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback) {
        this.controller = controller;
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<Long> future) {
        try {
            // If the position can't be read, the field keeps its old value and the chain still
            // moves on to the duration, so one failed query does not block the reply.
            controller.g.a = future.get().longValue();
        } catch (ExecutionException e) {
            Log.e("FlingRouteController", "Error getting position", e.getCause());
        } catch (Exception e) {
            Log.e("FlingRouteController", "Error getting position", e);
        }
        controller.d.getDuration().addListener(new DurationCallback(controller, callback));
    }

}
