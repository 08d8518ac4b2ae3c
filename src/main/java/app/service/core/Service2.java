/*
 * The common contract for a service, covering its lifecycle, its description and request
 * processor, and an access decision against a channel manager that answers allow, deny or default.
 */
package app.service.core;

import app.device.ChannelManager;
import app.device.rpc.ServiceDescription;

public interface Service2 extends Availability {
    AccessResult checkAccess(ChannelManager manager);

    void close();

    int getConnectionTimeout();

    ServiceDescription getDescription();

    org.apache.thrift.TProcessor getProcessor();

    Object getRawHandle();

    void initialize();

    void reset();

    public enum AccessResult {
        ALLOW, DENY, DEFAULT
    }
}
