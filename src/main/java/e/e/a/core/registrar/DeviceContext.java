package e.e.a.core.registrar;

import app.platform.PlatformComponent;

/** Platform component type under which the platform keeps its NetworkMonitor (the local device's network state). */
public interface DeviceContext extends PlatformComponent {
}
