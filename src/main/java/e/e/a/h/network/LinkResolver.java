/*
 * Contract that picks one Service2 from the given array, guided by a Marker.
 */
package e.e.a.h.network;

import app.platform.PlatformComponent;
import app.service.core.Service2;
import app.model.base.Marker;

public interface LinkResolver extends PlatformComponent {

    Service2 resolve(Service2[] services, Marker marker);
}
