/*
 * Reports whether the player supports a mime type. The future's boolean goes under the
 * IS_MIME_TYPE_SUPPORTED key in a new bundle to onResult. Any failure is logged, and an empty
 * bundle goes to onError with a fixed message.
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
 * Handles what to do when a player responds if a mime type is supported. 
 */
public class MimeTypeCallback implements FutureListener<Boolean> {
    public final MediaRouter.ControlRequestCallback callback;

    public MimeTypeCallback(FlingMediaRouteProvider.c controller,
            MediaRouter.ControlRequestCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<Boolean> future) {
        Bundle res;
        try {
            res = new Bundle();
            // booleanValue() throws NullPointerException if the future yields null. The catch then
            // replaces res with a fresh empty bundle.
            res.putBoolean("fling.media.intent.extra.IS_MIME_TYPE_SUPPORTED",
                    future.get().booleanValue());
            callback.onResult(res);
        } catch (ExecutionException e) {
            res = new Bundle();
            String error = "Error getting is mime type supported";
            // Logging the cause shows the player's own error rather than the ExecutionException
            // wrapper.
            Log.e("FlingRouteController", error, e.getCause());
            callback.onError(error, res);
        } catch (Exception e) {
            res = new Bundle();
            String error = "Error getting is mime type supported";
            Log.e("FlingRouteController", error, e);
            callback.onError(error, res);
        }
    }
    
}
