/*
 * Holds an endpoint's extra attributes as a string map and answers lookups from it; getValue
 * returns null for a key that is absent.
 */
package endpoint.json;

import com.amazon.whisperplay.ServiceEndpoint;

import java.util.HashMap;
import java.util.Map;

/**
 * Implementation of the ExtendedInfo class backed by a key/value map.
 */
public class EndpointExtendedInfo implements ServiceEndpoint.ExtendedInfo {

    public Map<String,String> extras;
    public EndpointExtendedInfo() {
        extras = new HashMap<String,String>();
    }

    @Override
    public String getValue(String key) {
        return extras.get(key);
    }

    @Override
    public String toString() {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("ExtendedInfoImpl(");
        // Only the key names are printed, never the values.
        toReturn.append("Keys Supported: ").append(extras.keySet());
        toReturn.append(")");
        return toReturn.toString();
    }

}
