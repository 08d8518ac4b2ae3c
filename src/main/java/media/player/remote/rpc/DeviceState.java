/*
 * Decodes a Thrift struct that holds a device UUID string (id 1), a nested SimplePlayerStatus (id
 * 2) and a 64-bit position (id 3). The constructors build the same values directly. read walks the
 * fields by id until the stop marker, fills each member whose wire type matches, and skips
 * anything else, so fields with unknown ids or unexpected types still decode without error.
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class DeviceState implements Serializable {
    public static final org.apache.thrift.protocol.TField deviceUuidKey = new org.apache.thrift.protocol.TField("deviceUuid", (byte)11, (short)1);
    public static final org.apache.thrift.protocol.TField statusKey = new org.apache.thrift.protocol.TField("status", (byte)12, (short)2);
    public static final org.apache.thrift.protocol.TField positionKey = new org.apache.thrift.protocol.TField("position", (byte)10, (short)3);
    public String deviceUuid;
    public SimplePlayerStatus status;
    // set flags for primitive fields: [0] = position
    public boolean setFlags[];
    public long position;

    public void read(org.apache.thrift.protocol.TProtocol iprot)
        throws org.apache.thrift.TException
    {
        iprot.readStructBegin();
        do
        {
            org.apache.thrift.protocol.TField tfield = iprot.readFieldBegin();
            // Type 0 is Thrift's stop marker, which ends the field list, so the loop breaks before
            // calling readFieldEnd.
            if(tfield.type == 0)
                break;
            switch(tfield.id)
            {
            case 1: // '\001'
                if(tfield.type == 11)
                {
                    deviceUuid = iprot.readString();
                } else
                {
                    // When the id matches but the wire type does not, the whole value is skipped,
                    // with Integer.MAX_VALUE as the depth limit. This keeps the stream aligned and
                    // leaves the member at its prior value.
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.type == 12)
                {
                    // A new status object is created on each read, and it consumes its nested
                    // struct from the same protocol.
                    status = new SimplePlayerStatus();
                    status.read(iprot);
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                if(tfield.type == 10)
                {
                    position = iprot.readI64();
                    // read only ever sets this flag and never clears it. If position is absent, a
                    // new object keeps the flag false.
                    setFlags[0] = true;
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            default:
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                break;
            }
            iprot.readFieldEnd();
        } while(true);
        iprot.readStructEnd();
    }

    public DeviceState()
    {
        setFlags = new boolean[1];
    }

    public DeviceState(String deviceUuid, SimplePlayerStatus status, long position)
    {
        setFlags = new boolean[1];
        this.deviceUuid = deviceUuid;
        this.status = status;
        this.position = position;
        setFlags[0] = true;
    }
}
