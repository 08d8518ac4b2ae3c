/*
 * Remote call that, given the connected client context, builds a RemoteDisplayCallback bound to
 * this starter and the caller's TaskCompletionSource, then sends it with sendRequest. The task is
 * completed later by that callback's k or m, not in execute.
 */
package app.cast;

import app.common.api.client.ApiClientContext;
import app.common.api.internal.RemoteCallTemplate;
import app.common.internal.ApiClient;
import app.internal.cast.CastClientImpl;
import app.internal.cast.CastServiceClient;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.cast.CastRemoteDisplayClient;

public final class RemoteDisplayStarter
extends RemoteCallTemplate {
    public final CastRemoteDisplayClient client;

    public RemoteDisplayStarter(CastRemoteDisplayClient castRemoteDisplayClient) {
        this.client = castRemoteDisplayClient;
    }

    @Override
    public final void execute(ApiClientContext apiClientContext, TaskCompletionSource taskCompletionSource) {
        // The cast requires the context to be a CastClientImpl; any other type throws
        // ClassCastException.
        ApiClient apiClient = (CastClientImpl) apiClientContext;
        RemoteDisplayCallback remoteDisplayCallback = new RemoteDisplayCallback(this, taskCompletionSource);
        ((CastServiceClient) apiClient.getService()).sendRequest(remoteDisplayCallback);
    }
}
