package app.device.rpc;

import java.util.List;

/**
 * The registrar's service interface: what a registrar answers over its RPC channel. The local
 * registrar (app.discovery.RegistrarService) implements it, and RegistrarClient calls a remote one.
 */
public interface DescriptionBuilder {
    CallbackData registerCallback(String ipAddress, String portNo, int protocolType, short port, int listenerId) throws org.apache.thrift.TException;

    ServiceDescription registerService(ServiceDescription description, List<String> connectionHints) throws org.apache.thrift.TException;

    void search(ServiceDescription description, List<String> connectionHints) throws org.apache.thrift.TException;

    List<String> getAvailableExplorers() throws org.apache.thrift.TException;

    void deregisterCallback(CallbackData listenerData) throws org.apache.thrift.TException;

    String getAppId(String sessionId) throws org.apache.thrift.TException;

    void whisperlinkConsumerInit(String appId) throws org.apache.thrift.TException;

    SearchResult getConnectionInfo(String deviceId) throws org.apache.thrift.TException;

    Device getDevice(String deviceId) throws org.apache.thrift.TException;

    List<ServiceDescription> getLocalRegisteredServices() throws org.apache.thrift.TException;

    List<DeviceServices> getAllServices() throws org.apache.thrift.TException;

    SearchResult getConnectionInfo2(String deviceId) throws org.apache.thrift.TException;

    void removeRegistrarListener(CallbackData listener) throws org.apache.thrift.TException;

    List<Device> getDevicesAndAllExplorerRoutes() throws org.apache.thrift.TException;

    void deregisterService(ServiceDescription description) throws org.apache.thrift.TException;

    void searchAll(ServiceDescription query, List<String> explorerIds, boolean flag) throws org.apache.thrift.TException;

    void cancelSearch(List<String> explorerId) throws org.apache.thrift.TException;

    void addRegistrarListener(CallbackData listener) throws org.apache.thrift.TException;

    List<Device> getKnownDevices(DescriptionFilter filter) throws org.apache.thrift.TException;

    void verifyConnectivity(List<Device> devices) throws org.apache.thrift.TException;

    List<ServiceDescription> getFilteredServices(DescriptionFilter filter) throws org.apache.thrift.TException;

    List<ServiceDescription> getServicesByDevice(Device device) throws org.apache.thrift.TException;

    void clearDiscoveredCache() throws org.apache.thrift.TException;

    void setDiscoverable(boolean discoverable, int time, List<String> explorerId) throws org.apache.thrift.TException;

    void registerDataExporter(ServiceDescription description, List<String> connectionHints) throws org.apache.thrift.TException;

    void deregisterDataExporter(ServiceDescription description) throws org.apache.thrift.TException;
}
