/*
 * Pairs a device uuid with a channel name for use as a hash key, and rejects a null or empty part
 * when it is built. Equality and hash use both parts, so one device on two channels gives two
 * distinct keys.
 */
package e.e.a.f.verifier;

import app.util.AndroidUtils;

public class DeviceChannelKey
{

    public DeviceChannelKey(String deviceUuid, String channelName)
    {
        if (AndroidUtils.isNullOrEmpty(deviceUuid))
        {
            throw new IllegalArgumentException("Input uuid is null");
        }
        if (AndroidUtils.isNullOrEmpty(channelName))
        {
            throw new IllegalArgumentException("Input channel is null");
        } else
        {
            uuid = deviceUuid;
            channel = channelName;
            return;
        }
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj instanceof DeviceChannelKey)
        {
            DeviceChannelKey other = (DeviceChannelKey)obj;
            if (uuid.equals(other.uuid) && channel.equals(other.channel))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Both parts feed the hash, so equal keys hash the same, as the HashSet and map lookups in
        // the verifier need.
        return uuid.hashCode() * 97 + channel.hashCode();
    }

    /**
     * These fields must not change while the key sits in a set or map, because the hash depends on
     * them.
     */
    public String channel;
    public String uuid;
}
