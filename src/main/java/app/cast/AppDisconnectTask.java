/*
 * Runnable that, when run, looks up a listener for the session's castImpl through zzak.zzb and
 * passes the stored code to its onApplicationDisconnected.
 */
package app.cast;

import com.google.android.gms.cast.zzak;

public final class AppDisconnectTask
implements Runnable {
    public final CastSessionRef session;
    public final int code;

    public AppDisconnectTask(CastSessionRef castSessionRef, int code) {
        this.session = castSessionRef;
        this.code = code;
    }

    @Override
    public final void run() {
        zzak.zzb(this.session.castImpl).onApplicationDisconnected(this.code);
    }
}
