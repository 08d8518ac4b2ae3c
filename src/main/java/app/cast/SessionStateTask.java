/*
 * Runnable that passes the stored zza value to zzak.zza for the session's castImpl when run, so
 * the call happens on the executing thread.
 */
package app.cast;

import com.google.android.gms.cast.internal.zza;
import com.google.android.gms.cast.zzak;

public final class SessionStateTask
implements Runnable {
    public final CastSessionRef session;
    public final zza state;

    public SessionStateTask(CastSessionRef castSessionRef, zza state) {
        this.session = castSessionRef;
        this.state = state;
    }

    @Override
    public final void run() {
        zzak.zza(this.session.castImpl, this.state);
    }
}
