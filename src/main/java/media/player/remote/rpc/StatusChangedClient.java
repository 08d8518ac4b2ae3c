/*
 * Sends status-change notifications as Thrift calls that expect no reply. onStatusChanged opens a
 * CALL message, writes the device id, status and position as the struct onStatusChanged_args,
 * closes the message and flushes the transport. Nothing is read back, so the input protocol only
 * reaches the TServiceClient base. The nested Factory builds clients either from a protocol pair
 * or from one protocol used in both directions.
 */
package media.player.remote.rpc;

import media.common.thrift.util.StructHelper;

public class StatusChangedClient extends org.apache.thrift.TServiceClient implements StatusListener {
    /**
     * The output protocol every notification is written to; it is the same object handed to the
     * base class as oprot.
     */
    public org.apache.thrift.protocol.TProtocol protocol;
    /**
     * Pre-incremented on each send, so the first notification carries sequence id 1.
     */
    public int seqId;

    public StatusChangedClient(final org.apache.thrift.protocol.TProtocol iprot, final org.apache.thrift.protocol.TProtocol oprot) {
    super(iprot, oprot);
        this.protocol = oprot;
    }

    @Override
    public void onStatusChanged(final String deviceUuid, final SimplePlayerStatus status, final long position) throws org.apache.thrift.TException {
        // Message type 1 is Thrift CALL.
        protocol.writeMessageBegin(new org.apache.thrift.protocol.TMessage("onStatusChanged", (byte)1, ++seqId));
        final DeviceState deviceState = new DeviceState(deviceUuid, status, position);
        final org.apache.thrift.protocol.TProtocol oprot = this.protocol;
        StructHelper.writeStructBegin("onStatusChanged_args", oprot);
        // A null uuid or status is simply left out, while position is primitive and always written
        // as field positionKey.
        if (deviceState.deviceUuid != null) {
            oprot.writeFieldBegin(DeviceState.deviceUuidKey);
            oprot.writeString(deviceState.deviceUuid);
            oprot.writeFieldEnd();
        }
        if (deviceState.status != null) {
            oprot.writeFieldBegin(DeviceState.statusKey);
            deviceState.status.write(oprot);
            oprot.writeFieldEnd();
        }
        oprot.writeFieldBegin(DeviceState.positionKey);
        oprot.writeI64(deviceState.position);
        oprot.writeFieldEnd();
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        this.protocol.writeMessageEnd();
        // The flush pushes the message out of any buffering transport at once, since no reply is
        // awaited.
        this.protocol.getTransport().flush();
    }
    
    /**
     * Builds clients for Thrift's client factory interface; the single-protocol overload uses one
     * protocol for both input and output.
     */
    public static class Factory implements org.apache.thrift.TServiceClientFactory {
        @Override
        public org.apache.thrift.TServiceClient getClient(org.apache.thrift.protocol.TProtocol iprot, org.apache.thrift.protocol.TProtocol oprot) {
      return new StatusChangedClient(iprot, oprot);
    }

    @Override
    public org.apache.thrift.TServiceClient getClient(final org.apache.thrift.protocol.TProtocol iprot) {
            return new StatusChangedClient(iprot, iprot);
        }
    }
}
