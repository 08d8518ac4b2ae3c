/*
 * PlatformComponent subtype with no methods of its own; DeviceInfo implements it.
 */
package e.e.a.h.network;

import app.platform.PlatformComponent;

public interface DeviceInfoSource extends PlatformComponent {

}
