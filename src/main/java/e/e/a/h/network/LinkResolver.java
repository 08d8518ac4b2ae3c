package e.e.a.h.network;

import app.platform.PlatformComponent;
import app.service.Service;
import app.model.base.Marker;

public interface LinkResolver extends PlatformComponent {

    /**
     * Given candidate services and a marker, returns the service to use.
     */
    Service resolve(Service[] services, Marker marker);
}
