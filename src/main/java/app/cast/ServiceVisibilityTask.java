/*
 * Runnable that, when run, passes the stored visible flag to CastRemoteDisplayLocalService.zza for
 * the stored service, so that call happens on whichever thread runs the task.
 */
package app.cast;

import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class ServiceVisibilityTask
implements Runnable {
    public final CastRemoteDisplayLocalService service;
    public final boolean visible;

    public ServiceVisibilityTask(CastRemoteDisplayLocalService castRemoteDisplayLocalService, boolean visible) {
        this.service = castRemoteDisplayLocalService;
        this.visible = visible;
    }

    @Override
    public final void run() {
        CastRemoteDisplayLocalService.zza(this.service, this.visible);
    }
}
