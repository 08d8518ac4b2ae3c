/*
 * Runnable that handles a disconnect for the session's castImpl: zzak.zzf, then state zzo.zzaq,
 * then zzb with the stored code on every zzp listener, and finally zzak.zze and zzak.zza with the
 * castImpl's zzdo.
 */
package app.cast;

import com.google.android.gms.cast.zzak;
import com.google.android.gms.cast.zzo;
import com.google.android.gms.cast.zzp;

import java.util.List;

public final class DisconnectNotifyTask
implements Runnable {
    public final CastSessionRef session;
    public final int code;

    public DisconnectNotifyTask(CastSessionRef castSessionRef, int code) {
        this.session = castSessionRef;
        this.code = code;
    }

    @Override
    public final void run() {
        zzak.zzf(this.session.castImpl);
        zzak.zzc(this.session.castImpl, zzo.zzaq);
        // Listeners are told under the list's lock, after the state change and before zzak.zze and
        // zzak.zza run.
        synchronized (zzak.zzd(this.session.castImpl)) {
            for (zzp listener : (List<zzp>) zzak.zzd(this.session.castImpl)) {
                listener.zzb(this.code);
            }
        }
        zzak.zze(this.session.castImpl);
        zzak.zza(this.session.castImpl, this.session.castImpl.zzdo);
    }
}
