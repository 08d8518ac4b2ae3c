/*
 * Keeps hosted servers by id and stops them all at once: stopAllServices stops each server whose
 * started flag is set and then empties the map, so no id still refers to a stopped server.
 */
package app.platform;

import app.service.core.CalbeDorServer;
import app.support.AppLog;
import calbedor.hosting.ServiceShutdown;

import java.util.HashMap;
import java.util.Map;

public class HostingManagerImpl implements ServiceShutdown {
    public Map<String, CalbeDorServer> services = new HashMap<>();

    public void stopAllServices() {
        for (Map.Entry<String, CalbeDorServer> entry : this.services.entrySet()) {
            if (entry.getValue().started) {
                String key = entry.getKey();
                CalbeDorServer service = this.services.get(key);
                if (service != null) {
                    service.stopDefault();
                } else {
                    AppLog.warn("HostingManagerImpl", "tried to stop service id " + key + " but couldn't find a matching service!", null);
                }
            }
        }
        this.services.clear();
    }
}
