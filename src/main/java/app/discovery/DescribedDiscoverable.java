package app.discovery;

import app.device.rpc.ServiceDescription;

/**
 * A discoverable that has a service description.
 */
public interface DescribedDiscoverable extends Discoverable {
    /**
     * Get the service description of the discoverable.
     *
     * @return Service description.
     */
    ServiceDescription getDescription();
}
