/*
 * RemoteMediaPlayer request whose only argument is customData; when run, it calls c on the object
 * zzf returns, passing the inherited o and the customData.
 */
package app.cast;

import app.cast.internal.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.cast.RemoteMediaPlayer;
import org.json.JSONObject;

public final class PlayerUpdateOperation
extends RemoteMediaPlayer.b {
    public final RemoteMediaPlayer player;
    public final JSONObject customData;

    public PlayerUpdateOperation(RemoteMediaPlayer remoteMediaPlayer, ResultCallback resultCallback, JSONObject customData) {
        remoteMediaPlayer.super(resultCallback);
        this.player = remoteMediaPlayer;
        this.customData = customData;
    }

    @Override
    public final void a(CastSession castSession) {
        // Unlike the queue-item operations, nothing is checked before sending, so every run sends
        // the call.
        RemoteMediaPlayer.zzf(this.player).c(this.o, this.customData);
    }
}
