/*
 * Runnable that hands the stored zzx callback to zzak.zza for the session's castImpl when run, so
 * the call happens on the thread that executes it.
 */
package app.cast;

import com.google.android.gms.cast.internal.zzx;
import com.google.android.gms.cast.zzak;

public final class SessionCallbackTask
implements Runnable {
    public final CastSessionRef session;
    public final zzx callback;

    public SessionCallbackTask(CastSessionRef castSessionRef, zzx callback) {
        this.session = castSessionRef;
        this.callback = callback;
    }

    @Override
    public final void run() {
        zzak.zza(this.session.castImpl, this.callback);
    }
}
