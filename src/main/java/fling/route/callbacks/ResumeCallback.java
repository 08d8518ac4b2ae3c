/*
 * After the player confirms a resume, replaces controller.h with a new status, calls
 * controller.c(), then replies with the caller's extras. The new status keeps the old session
 * state, marks the queue not paused and is stamped with the elapsed-realtime clock. On failure,
 * controller.h stays as it was, and onError is called before the error is logged.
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
 * Handles when resume command is complete.
 */
public class ResumeCallback implements FutureListener<Void> {

    public final FlingMediaRouteProvider.c controller;
    public final MediaRouter.ControlRequestCallback callback;
    public final Bundle extras;

    public ResumeCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback, Bundle extras) {
        this.controller = controller;
        this.callback = callback;
        this.extras = extras;
    }

    @Override
    public void onComplete(Future<Void> future) {
        try {
            future.get();
            // Same rebuild as on pause, but with the queue marked not paused. The timestamp
            // records when this status was taken. A null controller.h would throw here and end in
            // the error reply.
            controller.h = new MediaSessionStatus.Builder(controller.h
                    .getSessionState()).setQueuePaused(false)
                    .setTimestamp(SystemClock.elapsedRealtime()).build();
            // Called after h is replaced, so it sees the resumed status.
            controller.c();
            callback.onResult(extras);
        } catch (ExecutionException e) {
            callback.onError("Error resuming", extras);
            Log.e("FlingRouteController", "Error resuming", e.getCause());
        } catch (Exception e) {
            callback.onError("Error resuming", extras);
            Log.e("FlingRouteController", "Error resuming", e);
        }

    }

}
