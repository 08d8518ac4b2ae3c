/*
 * RemoteMediaPlayer request that acts on one queue item, chosen by slot. It sends the item with
 * customData through the object zzf returns, unless the item cannot be found.
 */
package app.cast;

import app.cast.internal.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.Status;
import org.json.JSONObject;

public final class MediaItemOperation
extends RemoteMediaPlayer.b {
    public final RemoteMediaPlayer player;
    public final int slot;
    public final JSONObject customData;

    public MediaItemOperation(RemoteMediaPlayer remoteMediaPlayer, ResultCallback resultCallback, int slot, JSONObject customData) {
        remoteMediaPlayer.super(resultCallback);
        this.player = remoteMediaPlayer;
        this.slot = slot;
        this.customData = customData;
    }

    @Override
    public final void a(CastSession castSession) {
        // A result of -1 means the item is not found: the request completes at once with status 0
        // and nothing is sent.
        if (RemoteMediaPlayer.zza(this.player, this.slot) == -1) {
            Status status = new Status(0);
            this.a(new StatusResult(status));
            return;
        }
        // The one item is sent as a one-element array, together with the inherited o.
        RemoteMediaPlayer.zzf(this.player).a(this.o, new int[]{this.slot}, this.customData);
    }
}
