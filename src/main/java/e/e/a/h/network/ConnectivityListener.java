/*
 * PlatformComponent subtype that declares no methods of its own.
 */
package e.e.a.h.network;

import app.platform.PlatformComponent;

public interface ConnectivityListener extends PlatformComponent {

}
