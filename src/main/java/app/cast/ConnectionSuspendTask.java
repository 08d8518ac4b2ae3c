/*
 * Runnable that moves the session's castImpl to state zzo.zzas through zzak.zzc and then tells
 * every zzp listener in its list that the connection was suspended, passing on the stored code.
 */
package app.cast;

import com.google.android.gms.cast.zzak;
import com.google.android.gms.cast.zzo;
import com.google.android.gms.cast.zzp;

import java.util.List;

public final class ConnectionSuspendTask
implements Runnable {
    public final CastSessionRef session;
    public final int code;

    public ConnectionSuspendTask(CastSessionRef castSessionRef, int code) {
        this.session = castSessionRef;
        this.code = code;
    }

    @Override
    public final void run() {
        zzak.zzc(this.session.castImpl, zzo.zzas);
        // The list returned by zzak.zzd is itself the lock, which keeps the loop from overlapping
        // code that changes the list under the same lock.
        synchronized (zzak.zzd(this.session.castImpl)) {
            for (zzp listener : (List<zzp>) zzak.zzd(this.session.castImpl)) {
                listener.onConnectionSuspended(this.code);
            }
        }
    }
}
