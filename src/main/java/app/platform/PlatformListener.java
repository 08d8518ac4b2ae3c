/*
 * Callback that receives the map of available platform components once services are ready.
 */
package app.platform;

import java.util.Map;

public interface PlatformListener {
	public void onServicesReady(Map<Class<? extends PlatformComponent>, PlatformComponent> svcMap);
}
