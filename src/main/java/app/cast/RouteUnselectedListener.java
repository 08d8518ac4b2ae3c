/*
 * MediaRouter callback that stops CastRemoteDisplayLocalService when the route being unselected
 * belongs to the same device the service holds, matched by device ID. If the service holds no
 * device, or the IDs differ, it only logs.
 */
package app.cast;

import androidx.mediarouter.media.MediaRouter;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.CastRemoteDisplayLocalService;

public final class RouteUnselectedListener
extends MediaRouter.Callback {
    public final CastRemoteDisplayLocalService service;

    public RouteUnselectedListener(CastRemoteDisplayLocalService castRemoteDisplayLocalService) {
        this.service = castRemoteDisplayLocalService;
    }

    @Override
    public final void onRouteUnselected(MediaRouter mediaRouter, MediaRouter.RouteInfo routeInfo) {
        CastRemoteDisplayLocalService.zza(this.service, "onRouteUnselected");
        // This check comes first, so the ID comparison below never calls getDeviceId on a null
        // device.
        if (CastRemoteDisplayLocalService.zza(this.service) == null) {
            CastRemoteDisplayLocalService.zza(this.service, "onRouteUnselected, no device was selected");
            return;
        }
        if (!CastDevice.getFromBundle(routeInfo.getExtras()).getDeviceId().equals(CastRemoteDisplayLocalService.zza(this.service).getDeviceId())) {
            CastRemoteDisplayLocalService.zza(this.service, "onRouteUnselected, device does not match");
            return;
        }
        // stopService is static, so the stop is not tied to this.service.
        CastRemoteDisplayLocalService.stopService();
    }
}
