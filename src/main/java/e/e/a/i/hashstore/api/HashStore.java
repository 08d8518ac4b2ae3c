/*
 * PlatformComponent subtype that declares no methods of its own.
 */
package e.e.a.i.hashstore.api;

import app.platform.PlatformComponent;

public interface HashStore extends PlatformComponent {
}
