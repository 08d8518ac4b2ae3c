package app.discovery.type;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A service filter that a client registers with the endpoint discovery service, read from its
 * parameters: the service name, the channels ("Channels", comma separated), the account scope
 * ("Account": "same", "sameOrCloud" or any) and whether the search is timed ("Timed"). Two filters
 * with the same parameters are the same filter.
 */
public class DiscoveryType {
    public static final String SERVICE_NAME = "ServiceName";
    public static final String CHANNELS = "Channels";
    public static final String ACCOUNT = "Account";
    public static final String TIMED = "Timed";
    /** Channels that report services without being searched. */
    public static final List<String> PASSIVE_CHANNELS = Collections.unmodifiableList(Arrays.asList("cloud"));

    public final Map<String, String> params;
    public final Boolean sameAccountOrCloud;

    public DiscoveryType(Map<String, String> params) {
        this.params = new HashMap<String, String>(params);
        this.sameAccountOrCloud = "sameOrCloud".equals(params.get(ACCOUNT));
    }

    public String getName() {
        return params.get(SERVICE_NAME);
    }

    public boolean isSameAccount() {
        return "same".equals(params.get(ACCOUNT));
    }

    public boolean isTimedSearch() {
        return Boolean.parseBoolean(params.get(TIMED));
    }

    /** The channels of a comma separated list; none for null or empty. */
    public List<String> parseChannels(String channels) {
        List<String> list = new ArrayList<String>();
        if (channels != null) {
            for (String channel : channels.split(",")) {
                if (!channel.trim().isEmpty()) {
                    list.add(channel.trim());
                }
            }
        }
        return list;
    }

    /** The filter's channels that need an active search. */
    public List<String> getActiveTransports() {
        List<String> channels = parseChannels(params.get(CHANNELS));
        channels.removeAll(PASSIVE_CHANNELS);
        return channels;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DiscoveryType && params.equals(((DiscoveryType) other).params);
    }

    @Override
    public int hashCode() {
        return params.hashCode();
    }

    @Override
    public String toString() {
        return params.toString();
    }
}
