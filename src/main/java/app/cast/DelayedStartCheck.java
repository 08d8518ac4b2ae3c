/*
 * Runnable that logs whether CastRemoteDisplayLocalService has been started by the time it runs,
 * and makes the service stop itself if it has not.
 */
package app.cast;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class DelayedStartCheck
implements Runnable {
    public final CastRemoteDisplayLocalService service;

    public DelayedStartCheck(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void run() {
        boolean started = CastRemoteDisplayLocalService.zzb(this.service);
        // The 59 is only the builder's starting capacity; the text grows beyond it as needed.
        CastRemoteDisplayLocalService.zza(this.service, new StringBuilder(59).append("onCreate after delay. The local service been started: ").append(started).toString());
        // The flag is read again here rather than reusing started, so the decision uses the value
        // at this moment; false leads to stopSelf.
        if (!CastRemoteDisplayLocalService.zzb(this.service)) {
            CastRemoteDisplayLocalService.zzb(this.service, "The local service has not been been started, stopping it");
            this.service.stopSelf();
        }
    }
}
