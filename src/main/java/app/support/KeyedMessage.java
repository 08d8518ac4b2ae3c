/*
 * A DescriptionFilter whose sid is the given key and whose device is the given device.
 */
package app.support;

import app.device.rpc.Device;
import app.device.rpc.DescriptionFilter;

public class KeyedMessage extends DescriptionFilter {
    public KeyedMessage(String keyValue, Device device)
    {
        super();
        super.sid = keyValue;
        super.device = device;
    }
}
