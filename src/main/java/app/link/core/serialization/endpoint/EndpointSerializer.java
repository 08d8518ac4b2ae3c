package app.link.core.serialization.endpoint;

import com.amazon.whisperplay.ServiceEndpoint;

import java.io.IOException;

import app.rpc.state.ConnectionContext;

/**
 * Turns a ServiceEndpoint into text and back (endpoint.json.EndpointJsonSerializer writes JSON). A
 * connection carries it as its context, so that endpoints go over RPC as strings (AndroidUtils
 * writeValue/readValue).
 */
public interface EndpointSerializer extends ConnectionContext {
    ServiceEndpoint deserialize(String text) throws IOException;

    String serialize(ServiceEndpoint endpoint) throws IOException;
}
