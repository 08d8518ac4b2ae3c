/*
 * After the player confirms a pause, replaces controller.h with a new status, calls
 * controller.c(), then replies with the caller's extras. The new status keeps the old session
 * state, marks the queue paused and is stamped with the elapsed-realtime clock. On failure,
 * controller.h is untouched, and onError is called before the error is logged.
 */
package fling.route.callbacks;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;

import androidx.mediarouter.media.MediaRouter;
import androidx.mediarouter.media.MediaSessionStatus;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles when pause command is complete.
 */
public class PauseCallback implements FutureListener<Void> { 
    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public PauseCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.controller = controller;
        this.callback = callback;
        this.extras = extras;
    }
    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // MediaSessionStatus is immutable, so a new one is built. Only the session state is
            // carried over from the old status. A null controller.h would throw here and end in
            // the error reply.
            controller.h = new MediaSessionStatus.Builder(controller.h
                    .getSessionState()).setQueuePaused(true)
                    .setTimestamp(SystemClock.elapsedRealtime()).build();
            // Runs after h is replaced, so it sees the paused status.
            controller.c();
            callback.onResult(extras);
        } catch (ExecutionException e) {
            // The reply is sent before logging. The cause is logged because ExecutionException
            // only wraps the player's error.
            callback.onError("Error pausing", extras);
            Log.e("FlingRouteController", "Error pausing", e.getCause());
        } catch (Exception e) {
            callback.onError("Error pausing", extras);
            Log.e("FlingRouteController", "Error pausing", e);
        }
    }
}
