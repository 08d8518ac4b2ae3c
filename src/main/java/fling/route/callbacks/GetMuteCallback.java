/*
 * Turns the player's mute-state future into a reply. On success, a new bundle holding the boolean
 * under the IS_MUTE key goes to onResult. On any failure, the error is logged and onError gets a
 * fresh empty bundle.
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
 * This callback handles a player state of "get is mute".
 */
public class GetMuteCallback implements FutureListener<Boolean> {
    public final MediaRouter.ControlRequestCallback callback;

    public GetMuteCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<Boolean> future) {
        try {
            // Auto-unboxing a null result throws NullPointerException here, and the generic catch
            // turns that into an onError reply.
            boolean bool = future.get();
            Bundle res = new Bundle();
            res.putBoolean("fling.media.intent.extra.IS_MUTE", bool);
            callback.onResult(res);
        } catch (ExecutionException e) {
            String error = "Error muting";
            Log.e("FlingRouteController", error, e.getCause());
            // The error reply carries no extras, so the message is the only detail the requester
            // gets.
            Bundle interError = new Bundle();
            callback.onError(error, interError);
        } catch (Exception e) {
            String error = "Error muting";
            Log.e("FlingRouteController", error, e);
            Bundle interError = new Bundle();
            callback.onError(error, interError);
        }
    }
}
