/*
 * RemoteMediaPlayer request whose only argument is customData; when run, it calls b on the object
 * zzf returns, passing the inherited o and the customData.
 */
package app.cast;

import app.cast.internal.CastSession;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.cast.RemoteMediaPlayer;
import org.json.JSONObject;

public final class PlayerControlOperation
extends RemoteMediaPlayer.b {
    public final RemoteMediaPlayer player;
    public final JSONObject customData;

    public PlayerControlOperation(RemoteMediaPlayer remoteMediaPlayer, ResultCallback resultCallback, JSONObject customData) {
        remoteMediaPlayer.super(resultCallback);
        this.player = remoteMediaPlayer;
        this.customData = customData;
    }

    @Override
    public final void a(CastSession castSession) {
        // Nothing is checked first, so every run sends the call.
        RemoteMediaPlayer.zzf(this.player).b(this.o, this.customData);
    }
}
