/*
 * Decodes a request to set a media source: source (id 1), metadataJson (id 2) and info (id 5) are
 * strings, and autoPlay (id 3) and playInBg (id 4) are booleans. read loops over fields until the
 * stop marker and assigns each one only when both id and wire type match; everything else is
 * skipped. String fields left absent stay null, while the booleans rely on setFlags to tell "sent
 * false" apart from "not sent".
 */
package media.player.remote.rpc;

import java.io.Serializable;

public final class SetMediaSourceRequest implements Serializable {
    public static final org.apache.thrift.protocol.TField sourceKey = new org.apache.thrift.protocol.TField("source", (byte)11, (short)1);
    public static final org.apache.thrift.protocol.TField metadataJsonKey = new org.apache.thrift.protocol.TField("metadataJson", (byte)11, (short)2);
    public static final org.apache.thrift.protocol.TField autoPlayKey = new org.apache.thrift.protocol.TField("autoPlay", (byte)2, (short)3);
    public static final org.apache.thrift.protocol.TField playInBgKey = new org.apache.thrift.protocol.TField("playInBg", (byte)2, (short)4);
    public static final org.apache.thrift.protocol.TField infoKey = new org.apache.thrift.protocol.TField("info", (byte)11, (short)5);
    // set flags for primitive fields: [0] = autoPlay, [1] = playInBg
    public boolean[] setFlags;
    public String source;
    public String metadataJson;
    public boolean autoPlay;
    public boolean playInBg;
    public String info;

    public void read(org.apache.thrift.protocol.TProtocol iprot)
        throws org.apache.thrift.TException
    {
        iprot.readStructBegin();
        do
        {
            org.apache.thrift.protocol.TField tfield = iprot.readFieldBegin();
            if(tfield.type == 0)
                break;
            switch(tfield.id)
            {
            case 1: // '\001'
                if(tfield.type == 11)
                {
                    source = iprot.readString();
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 2: // '\002'
                if(tfield.type == 11)
                {
                    metadataJson = iprot.readString();
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 3: // '\003'
                // Type 2 is a Thrift bool. A mismatch, such as a string under id 3, is skipped and
                // leaves both autoPlay and its flag unchanged.
                if(tfield.type == 2)
                {
                    autoPlay = iprot.readBool();
                    setFlags[0] = true;
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 4: // '\004'
                if(tfield.type == 2)
                {
                    playInBg = iprot.readBool();
                    // Slot 1 belongs to playInBg. Sending only autoPlay, for example, leaves this
                    // slot false.
                    setFlags[1] = true;
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            case 5: // '\005'
                if(tfield.type == 11)
                {
                    info = iprot.readString();
                } else
                {
                    org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                }
                break;

            default:
                org.apache.thrift.protocol.TProtocolUtil.skip(iprot, tfield.type, 0x7fffffff);
                break;
            }
            // readFieldEnd runs after every field, whether it was handled or skipped, so the
            // protocol stays in step before the next readFieldBegin.
            iprot.readFieldEnd();
        } while(true);
        iprot.readStructEnd();
    }

    public SetMediaSourceRequest()
    {
        setFlags = new boolean[2];
    }

    public SetMediaSourceRequest(String source, String metadataJson, boolean autoPlay, boolean playInBg, String info)
    {
        setFlags = new boolean[2];
        this.source = source;
        this.metadataJson = metadataJson;
        this.autoPlay = autoPlay;
        // Both flags are set whatever the values passed, so new SetMediaSourceRequest(s, m, false,
        // false, i) reports both booleans as supplied.
        setFlags[0] = true;
        this.playInBg = playInBg;
        setFlags[1] = true;
        this.info = info;
    }
}
