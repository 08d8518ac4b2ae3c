/*
 * Receives service discovery messages and routes them to listeners held by a DiscoveryManagerImpl.
 * An update is matched to listeners by comparing its filter with each listener's stored filter,
 * and listeners already marked refresh-complete are skipped. Refresh-complete messages are passed
 * on to the manager, and a reset is passed on to its platform. The same object also serves as its
 * own message processor and raw handle.
 */
package app.platform;

import app.device.rpc.Callback;
import app.device.rpc.ServiceMessages;
import app.service.core.AbstractService;
import app.support.AppLog;
import calbedor.discovery.DiscoveryCallbacks.EndpointListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ServiceDiscoveryCallback extends AbstractService implements ServiceMessages.ServiceListener {

  public DiscoveryManagerImpl discoveryManager;

  public ServiceDiscoveryCallback(DiscoveryManagerImpl discoveryManager) {
    this.discoveryManager = discoveryManager;
  }

  @Override
  public void servicesUpdate(Map<String, String> filter, List<Callback> svcEndPoints) {
    AppLog.debug("ServiceDiscoveryCB", String.format(
        "services update. Filter: %s, Service endpoints: %s", filter, svcEndPoints), null);
    DiscoveryManagerImpl manager = discoveryManager;
    // Collect the listeners registered for exactly this filter.
    List<EndpointListener> endpointListeners = new ArrayList<>();
    for (Map.Entry entry : manager.listenerFilters.entrySet()) {
      // Equality compares map contents, so several listeners with equal filters all receive the
      // same update.
      if (((Map) entry.getValue()).equals(filter)) {
        endpointListeners.add((EndpointListener) entry.getKey());
      }
    }
    AppLog.debug("DiscoveryManagerImpl", String.format("reverseLookUp returning: %s", endpointListeners), null);
    if (endpointListeners.isEmpty()) {
      AppLog
          .warn(
              "DiscoveryManagerImpl", String
                  .format(
                      "servicesUpdated do not find the discovery listener for the corresponding filter: %s",
                      filter), null);
    } else {
      for (EndpointListener endpointListener : endpointListeners) {
        // A listener with no recorded state gets null here, which does not equal REFRESH_COMPLETE,
        // so it still receives the endpoints.
        DiscoveryManagerImpl.RefreshState refreshState = manager.refreshStates.get(endpointListener);
        if (DiscoveryManagerImpl.RefreshState.REFRESH_COMPLETE == refreshState) {
          AppLog.debug(
              "DiscoveryManagerImpl", String.format(
                  "Skipped servicesUpdate for refresh complete listener: %s", endpointListener), null);
          continue;
        }
        endpointListener
            .onEndpointsFound(manager.getServiceEndpoints(svcEndPoints));
      }
    }
  }

  @Override
  public org.apache.thrift.TProcessor getProcessor() {
    return new ServiceMessages.Processor<>(this);
  }

  @Override
  public void reset() {
    try {
      // Exceptions from the platform are logged here rather than passed back to the caller.
      this.discoveryManager.platform.onServiceDiscoveryReady();
    } catch (Exception e) {
      AppLog.error("ServiceDiscoveryCB",
          "error handling onServerStart", e);
    }

  }

  @Override
  public void refreshComplete(Map<String, String> filter) {
    AppLog.debug("ServiceDiscoveryCB", String.format("refresh complete. Filter: %s", filter), null);
    discoveryManager.completeRefresh(filter);
  }

  @Override
  public Object getRawHandle() {
    return this;
  }

}
