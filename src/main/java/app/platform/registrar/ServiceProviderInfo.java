/*
 * Platform component that exposes a PlatformHandle through getDescriptor.
 */
package app.platform.registrar;

import app.platform.PlatformComponent;
import app.platform.PlatformHandle;

public interface ServiceProviderInfo extends PlatformComponent {
    PlatformHandle getDescriptor();
}
