/*
 * Callback sent to the service by RemoteDisplayStarter. Both k and m log at debug level, call zzb
 * on the owner's client and complete the owner's task source through AndroidUtils.setTaskResult: k
 * with Status.e_4, m with Status.f.
 */
package app.cast;

import app.cast.internal.RemoteDisplayLogger;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.cast.CastRemoteDisplayClient;
import com.google.android.gms.common.api.Status;
import app.util.AndroidUtils;

public final class RemoteDisplayCallback
extends CastRemoteDisplayClient.a {
    public final RemoteDisplayStarter owner;
    public final TaskCompletionSource callback;

    public RemoteDisplayCallback(RemoteDisplayStarter remoteDisplayStarter, TaskCompletionSource taskCompletionSource) {
        super(null);
        this.owner = remoteDisplayStarter;
        this.callback = taskCompletionSource;
    }

    @Override
    public final void k() {
        RemoteDisplayLogger remoteDisplayLogger = CastRemoteDisplayClient.zza(this.owner.client);
        // The argument array is built even when debug is off; only the logging call is skipped.
        Object[] args = new Object[]{};
        if (remoteDisplayLogger.isDebugEnabled()) {
            remoteDisplayLogger.debug("onDisconnected", args);
        }
        // zzb runs before the task is completed, so anything waiting on the task sees the client
        // after that call.
        CastRemoteDisplayClient.zzb(this.owner.client);
        AndroidUtils.setTaskResult(Status.e_4, null, this.callback);
    }

    @Override
    public final void m(int errorCode) {
        RemoteDisplayLogger remoteDisplayLogger = CastRemoteDisplayClient.zza(this.owner.client);
        Object[] args = new Object[]{errorCode};
        if (remoteDisplayLogger.isDebugEnabled()) {
            remoteDisplayLogger.debug("onError: %d", args);
        }
        CastRemoteDisplayClient.zzb(this.owner.client);
        // errorCode is only logged; the task gets Status.f whatever its value.
        AndroidUtils.setTaskResult(Status.f, null, this.callback);
    }
}
