/*
 * Declares a listener for found service endpoints and for the search stopping.
 */
package calbedor.discovery;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.List;

public interface DiscoveryCallbacks {public interface EndpointListener{void onStopped();void onEndpointsFound(List<ServiceEndpoint> endpointList);}    
}
