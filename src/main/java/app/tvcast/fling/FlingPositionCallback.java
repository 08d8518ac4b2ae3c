/*
 * Turns the result of a status request into a relative seek. onResult takes the content position
 * from the returned item status, adds the fixed offset, and asks the controller to seek there,
 * handing it the wrapped callback and a bundle of the controller's session and item status. Errors
 * from the status request go straight to the wrapped callback when one is set.
 */
package app.tvcast.fling;

import android.os.Bundle;

import androidx.mediarouter.media.MediaItemStatus;
import androidx.mediarouter.media.MediaRouter;

import com.elvino.transfer.feature.tvcast.provider.FlingMediaRouteProviderCompat.FlingRouteController;

public class FlingPositionCallback
extends MediaRouter.ControlRequestCallback {
    public final FlingRouteController controller;
    public final MediaRouter.ControlRequestCallback callback;
    /**
     * Added to the reported content position: a position of 30000 with an offset of -5000 seeks to
     * 25000.
     */
    public final int offset;

    public FlingPositionCallback(FlingRouteController flingRouteController, MediaRouter.ControlRequestCallback controlRequestCallback, int offset) {
        this.controller = flingRouteController;
        this.callback = controlRequestCallback;
        this.offset = offset;
    }

    @Override
    public void onResult(Bundle bundle) {
        super.onResult(bundle);
        FlingRouteController flingRouteController = this.controller;
        MediaRouter.ControlRequestCallback controlRequestCallback = this.callback;
        int offset = this.offset;
        MediaItemStatus itemStatus = MediaItemStatus.fromBundle(bundle.getBundle("android.media.intent.extra.ITEM_STATUS"));
        // Without an item status in the result, no seek is made and the wrapped callback gets an
        // error.
        if (itemStatus != null) {
            // seek relative to the current content position
            long newPosition = itemStatus.getContentPosition() + offset;
            Bundle result = new Bundle();
            // Snapshots the controller's current session and item status for the callback, taken
            // before the seek is issued.
            result.putBundle("android.media.intent.extra.SESSION_STATUS", flingRouteController.sessionStatus.asBundle());
            result.putBundle("android.media.intent.extra.ITEM_STATUS", flingRouteController.getItemStatus().asBundle());
            flingRouteController.seek(newPosition, controlRequestCallback, result);
        } else if (controlRequestCallback != null) {
            controlRequestCallback.onError("No item status in the status result", bundle);
        }
    }

    @Override
    public void onError(String error, Bundle data) {
        super.onError(error, data);
        if (this.callback != null) {
            this.callback.onError(error, data);
        }
    }
}
