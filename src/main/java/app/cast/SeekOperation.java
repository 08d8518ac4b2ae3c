/*
 * Seeks within one queue item, chosen by slot, to position, sending customData through the object
 * zzf returns. The request also passes null, 0 and null for three further arguments.
 */
package app.cast;

import app.cast.internal.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.cast.RemoteMediaPlayer;
import com.google.android.gms.common.api.Status;
import org.json.JSONObject;

public final class SeekOperation
extends RemoteMediaPlayer.b {
    public final RemoteMediaPlayer player;
    public final int slot;
    public final long position;
    public final JSONObject customData;

    public SeekOperation(RemoteMediaPlayer remoteMediaPlayer, ResultCallback resultCallback, int slot, long position, JSONObject customData) {
        remoteMediaPlayer.super(resultCallback);
        this.player = remoteMediaPlayer;
        this.slot = slot;
        this.position = position;
        this.customData = customData;
    }

    @Override
    public final void a(CastSession castSession) {
        // an item that is not in the queue is answered with success and no request is sent
        if (RemoteMediaPlayer.zza(this.player, this.slot) == -1) {
            Status status = new Status(0);
            this.a(new StatusResult(status));
            return;
        }
        // position goes out as given, with no range check here, so a negative value is sent
        // unchanged.
        RemoteMediaPlayer.zzf(this.player).a(this.o, this.slot, this.position, null, 0, null, this.customData);
    }
}
