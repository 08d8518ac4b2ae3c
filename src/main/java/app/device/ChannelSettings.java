package app.device;

import java.util.EnumMap;
import java.util.Map;

/**
 * What a channel offers (ManagedService.getStatus): TransportManager picks the first channel whose
 * values meet a service's requested settings; the first key holds a number that must reach the
 * requested one, the other two flags that must be equal. Channels sort by that number, highest first.
 */
public class ChannelSettings implements Comparable<ChannelSettings> {

    public enum SettingKey {
        PRIORITY,
        DATA_CHANNEL,
        DATA_CHANNEL_RELIABILITY
    }

    public final Map<SettingKey, Object> values = new EnumMap<SettingKey, Object>(SettingKey.class);

    /** What an external channel offers: a reliable data channel, at its priority. */
    public static ChannelSettings reliableDataChannel(int priority) {
        ChannelSettings settings = new ChannelSettings();
        settings.values.put(SettingKey.PRIORITY, priority);
        settings.values.put(SettingKey.DATA_CHANNEL, true);
        settings.values.put(SettingKey.DATA_CHANNEL_RELIABILITY, true);
        return settings;
    }

    @Override
    public int compareTo(ChannelSettings other) {
        return Integer.compare(priorityOf(other), priorityOf(this));
    }

    private static int priorityOf(ChannelSettings settings) {
        Object value = settings == null ? null : settings.values.get(SettingKey.PRIORITY);
        return value instanceof Integer ? (Integer) value : 0;
    }
}
