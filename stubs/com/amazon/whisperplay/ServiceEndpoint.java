package com.amazon.whisperplay;

import java.util.Map;

/**
 * Stand-in for the WhisperPlay SDK's public ServiceEndpoint interface (Amazon's SDK is not served):
 * a service found on a device, through which a client of a given interface is made. Only the members
 * that the tree's implementation (endpoint/json/ServiceEndpointImpl) and its callers use.
 */
public interface ServiceEndpoint {

    /** Extra facts about the device or service, by key. */
    interface ExtendedInfo {
        String getValue(String key);
    }

    <T> T createClient(Class<T> clientClass) throws org.apache.thrift.transport.TTransportException;

    <T> T createClient(Class<T> clientClass, Map<String, String> connectionOptions) throws org.apache.thrift.transport.TTransportException;

    <T> void releaseClientResources(T client);

    <T> void updateClientOptions(T client, Map<String, String> connectionOptions);

    String getServiceId();

    String getUuid();

    short getVersion();

    boolean isAdvertised();

    ExtendedInfo getExtendedInfo();
}
