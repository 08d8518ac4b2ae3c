/*
 * Answers a media-info request by copying the player's MediaInfo2 into the caller's extras bundle.
 * The source and extra info go in as strings under fling keys. The metadata JSON string is parsed
 * and converted by controller.a into a nested bundle stored under
 * MediaItemStatus.EXTRA_ITEM_METADATA. The same extras bundle goes to onResult on success or to
 * onError on failure, so any entries put in before a failure stay in the error reply.
 */
package fling.route.callbacks;

import android.os.Bundle;
import android.util.Log;

import androidx.mediarouter.media.MediaItemStatus;
import androidx.mediarouter.media.MediaRouter;

import com.amazon.whisperplay.fling.provider.FlingMediaRouteProvider;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.json.JSONObject;

import media.player.api.MediaInfo2;
import calbedor.controller.PlayerDevice.FutureListener;

/**
 * Handles what to do when the media info is received.
 */
public class MediaInfoCallback implements FutureListener<MediaInfo2> {
    public final FlingMediaRouteProvider.c controller;
    public final Bundle extras;
    public final MediaRouter.ControlRequestCallback callback;

    public MediaInfoCallback(FlingMediaRouteProvider.c controller, Bundle extras,
            MediaRouter.ControlRequestCallback callback) {
        this.controller = controller;
        this.extras = extras;
        this.callback = callback;
    }

    @Override
    public void onComplete(Future<MediaInfo2> future) {
        try {
            MediaInfo2 mediaInfo = future.get();
            
            String source = mediaInfo.source;
            extras.putString("fling.media.intent.extra.SOURCE", source);
            
            // Throws JSONException if the metadata text is not a JSON object. That lands in the
            // generic catch with SOURCE already put in extras.
            JSONObject metaData = new JSONObject(mediaInfo.metadata);
            Bundle metadata = new Bundle();
            // The new bundle is passed empty to controller.a and then stored as the item metadata.
            controller.a(metadata, metaData);
            
            extras.putBundle(MediaItemStatus.EXTRA_ITEM_METADATA,
                    metadata);
            
            String extraMediaInfo = mediaInfo.extraInfo;
            extras.putString("fling.media.intent.extra.EXTRA_MEDIA_INFO",
                    extraMediaInfo);
            // Reached only after all three entries are in extras.
            callback.onResult(extras);
            
        } catch (ExecutionException e) {
            String msg = "Error getting media info";
            Log.e("FlingRouteController", msg, e.getCause());
            callback.onError(msg, extras);
            
        } catch (Exception e) {
            String msg = "Error getting media info";
            Log.e("FlingRouteController", msg, e);
            callback.onError(msg, extras);
        }
    }
}
