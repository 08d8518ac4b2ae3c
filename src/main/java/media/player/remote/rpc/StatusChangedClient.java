package media.player.remote.rpc;

import media.common.thrift.util.StructHelper;

/**
 * Pushes status changes to a remote listener. Only the output protocol is kept, and nothing is
 * read back.
 */
public class StatusChangedClient implements y.a.a.j, StatusListener {
    public y.a.a.l.i protocol;
    public int seqId;

    public StatusChangedClient(final y.a.a.l.i iprot, final y.a.a.l.i oprot) {
        this.protocol = oprot;
    }

    @Override
    public void onStatusChanged(final String deviceUuid, final SimplePlayerStatus status, final long position) throws y.a.a.l.j {
        // Pre-increment, so the first call carries sequence number 1.
        protocol.a(new y.a.a.l.h("onStatusChanged", (byte)1, ++seqId));
        final DeviceState deviceState = new DeviceState(deviceUuid, status, position);
        final y.a.a.l.i oprot = this.protocol;
        StructHelper.writeStructBegin("onStatusChanged_args", oprot);
        if (deviceState.deviceUuid != null) {
            oprot.a(DeviceState.DEVICE_UUID_FIELD_DESC);
            oprot.a(deviceState.deviceUuid);
            oprot.v();
        }
        if (deviceState.status != null) {
            oprot.a(DeviceState.STATUS_FIELD_DESC);
            deviceState.status.write(oprot);
            oprot.v();
        }
        // position is a primitive and is always written. deviceUuid and status are omitted when
        // null.
        oprot.a(DeviceState.POSITION_FIELD_DESC);
        oprot.a(deviceState.position);
        oprot.v();
        oprot.w();
        oprot.B();
        this.protocol.z();
        this.protocol.a_5.b();
    }
    
    public static class Factory implements y.a.a.k {
        @Override
        public y.a.a.j a(final y.a.a.l.i iprot) {
            return new StatusChangedClient(iprot, iprot);
        }
    }
}
