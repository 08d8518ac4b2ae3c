/*
 * Puts a map of services into one server named SystemServices. It copies the map's values into a
 * list, sets the thread count and wraps the config, together with the description builder, in a
 * FixedService.
 */
package app.platform.registrar;

import app.device.rpc.DescriptionBuilder;
import app.service.core.CalbeDorServer;
import app.service.core.Service2;

import java.util.ArrayList;
import java.util.Map;

/**
 * The class use to store system services into a server
 */
public class ServiceRegistry {
    public Map<String, Service2> services;
    public CalbeDorServer server;
    public ServiceRegistry(Map<String, Service2> services,
                           int serverThreadSize, DescriptionBuilder store) {
        this.services = services;
        // The list is built once, so services added to the map later are not in this server's
        // config.
        ArrayList serviceList = new ArrayList<Service2>(this.services.values());
        CalbeDorServer.ServerConfig config = new CalbeDorServer.ServerConfig(serviceList);
        config.threadCount = serverThreadSize;
        config.name = "SystemServices";
        server = new FixedService(config, store);
    }
}
