/*
 * Contract for a platform: components looked up by class, access to its instance, config, state
 * and registry, creation of external and internal channel maps for an instance, lifecycle queries
 * and shutdown.
 */
package app.platform;

import app.device.ChannelManager;
import app.device.DeviceManager;

import java.util.Map;

public interface PlatformApi<T extends PlatformInstance<?>> {

    <F extends PlatformComponent> F getComponent(Class<F> componentClass);
    T getDescriptor();

    ScopeHolder getConfig();
    String getName();
    FactoryRegistry getState();
    <F extends PlatformComponent> boolean hasComponent(Class<F> componentClass);
    Map<String, DeviceManager> createExternalChannels(T platform);
    Map<String, ChannelManager> createInternalChannels(T platform);
    boolean isReady();
    boolean isRunning();
    boolean isStarted();
    PlatformManager getRegistry();
    void shutdown();
}
