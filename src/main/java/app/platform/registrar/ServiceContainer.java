/*
 * Platform API exposing explorer configs and registrar services, both keyed by string, plus a
 * platform type name.
 */
package app.platform.registrar;

import app.discovery.Explorer;
import app.platform.PlatformApi;
import app.platform.PlatformInstance;

import java.util.Map;

public interface ServiceContainer<T extends PlatformInstance<?>> extends PlatformApi<T> {
    Map<String, Explorer> getConfigs();
    String getPlatformType();
    Map<String, RegistrarService> getServices();
}
