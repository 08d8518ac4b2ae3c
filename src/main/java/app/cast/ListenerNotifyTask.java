/*
 * Runnable that reports the outcome of a connection to every zzp listener. Code 0 sets state
 * zzo.zzar, sets two flags through zzak.zza and zzak.zzb, and calls onConnected. Any other code
 * sets zzo.zzaq, passes the code to zza and then calls zzak.zze.
 */
package app.cast;

import com.google.android.gms.cast.zzak;
import com.google.android.gms.cast.zzo;
import com.google.android.gms.cast.zzp;

import java.util.List;

public final class ListenerNotifyTask
implements Runnable {
    public final CastSessionRef session;
    public final int code;

    public ListenerNotifyTask(CastSessionRef castSessionRef, int code) {
        this.session = castSessionRef;
        this.code = code;
    }

    @Override
    public final void run() {
        // code 0 means the connection succeeded; anything else is a failure code
        if (this.code == 0) {
            zzak.zzc(this.session.castImpl, zzo.zzar);
            zzak.zza(this.session.castImpl, true);
            zzak.zzb(this.session.castImpl, true);
            synchronized (zzak.zzd(this.session.castImpl)) {
                for (zzp listener : (List<zzp>) zzak.zzd(this.session.castImpl)) {
                    listener.onConnected();
                }
                // Returning here ends run after the success path, so a code of 0 never reaches the
                // failure steps below.
                return;
            }
        }
        zzak.zzc(this.session.castImpl, zzo.zzaq);
        synchronized (zzak.zzd(this.session.castImpl)) {
            for (zzp listener : (List<zzp>) zzak.zzd(this.session.castImpl)) {
                listener.zza(this.code);
            }
        }
        zzak.zze(this.session.castImpl);
    }
}
