package e.e.a.h.network;

import app.platform.PlatformComponent;

/** Platform component type under which the platform keeps its NetworkMonitor. */
public interface NetworkStateProvider extends PlatformComponent {
}
