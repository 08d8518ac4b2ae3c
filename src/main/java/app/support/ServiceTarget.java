package app.support;

import app.device.rpc.ServiceDescription;

/**
 * The service a controller looks for on other devices and connects to: its service id, and the
 * description that a search for it and a connection to it use.
 */
public class ServiceTarget {
    public final String serviceId;
    public final ServiceDescription description;

    public ServiceTarget(String serviceId) {
        this.serviceId = serviceId;
        this.description = new ServiceDescription();
        this.description.sid = serviceId;
    }
}
