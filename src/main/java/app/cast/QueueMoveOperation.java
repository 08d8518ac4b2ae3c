/*
 * Moves one queue item, chosen by slot, to newIndex by asking the player to place it ahead of the
 * item found at a computed target index. Three cases finish at once without sending: item not
 * found and item already at newIndex give status 0, and a negative newIndex gives status 2001 with
 * a message.
 */
package app.cast;

import app.cast.internal.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

import org.json.JSONObject;

public final class QueueMoveOperation
extends RemoteMediaPlayer.b {
    public final RemoteMediaPlayer player;
    public final int slot;
    public final int newIndex;
    public final JSONObject customData;

    public QueueMoveOperation(RemoteMediaPlayer remoteMediaPlayer, ResultCallback resultCallback, int slot, int newIndex, JSONObject customData) {
        remoteMediaPlayer.super(resultCallback);
        this.player = remoteMediaPlayer;
        this.slot = slot;
        this.newIndex = newIndex;
        this.customData = customData;
    }

    @Override
    public final void a(CastSession castSession) {
        int currentIndex = RemoteMediaPlayer.zza(this.player, this.slot);
        if (currentIndex == -1) {
            Status status = new Status(0);
            this.a(new StatusResult(status));
            return;
        }
        // Only negative values are rejected here; an index past the end passes this check.
        if (this.newIndex < 0) {
            Status status = new Status(2001, String.format(Locale.ROOT, "Invalid request: Invalid newIndex %d.", this.newIndex));
            this.a(new StatusResult(status));
            return;
        }
        if (currentIndex == this.newIndex) {
            Status status = new Status(0);
            this.a(new StatusResult(status));
            return;
        }
        // the item is inserted before the item at the target position; moving forward skips one further
        int targetIndex = currentIndex > this.newIndex ? this.newIndex : this.newIndex + 1;
        // Example: current 1 to newIndex 3 looks up index 4, while current 3 to newIndex 1 looks
        // up index 1.
        MediaQueueItem mediaQueueItem = this.player.getMediaStatus().getQueueItem(targetIndex);
        // If no item is returned for the target index, 0 is sent as the ID to insert before.
        int itemId = mediaQueueItem != null ? mediaQueueItem.getItemId() : 0;
        RemoteMediaPlayer.zzf(this.player).a(this.o, new int[]{this.slot}, itemId, this.customData);
    }
}
