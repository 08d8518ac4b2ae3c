/*
 * Carries one ServiceDescription argument and decodes it from a Thrift protocol. read loops over
 * incoming fields until the stop marker. It builds a fresh ServiceDescription for field 1 when
 * that field arrives as a struct and skips every other field or type, so dataExporter stays null
 * if field 1 is absent.
 */
package app.device.rpc;

import java.io.Serializable;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;

public final class DataExporterArgs implements Serializable
{

    public ServiceDescription dataExporter;

    public DataExporterArgs()
    {
    }

    public DataExporterArgs(
        ServiceDescription dataExporter)
    {
        this();
        this.dataExporter = dataExporter;
    }

    public static final TField dataExporterField = new TField("dataExporter", (byte)12, (short)1);

    public void read(TProtocol iprot) throws org.apache.thrift.TException
    {
        TField __field;
        iprot.readStructBegin();
        while (true)
        {
            __field = iprot.readFieldBegin();
            if (__field.type == 0) {
                break;
            }
            switch (__field.id)
            {
            case 1:
                if (__field.type == 12)
                {
                    // A new instance is built for each occurrence, so a repeated field 1 replaces
                    // the earlier value rather than merging into it.
                    dataExporter = new ServiceDescription();
                    dataExporter.read(iprot);
                } else {
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                }
                break;
			default:
                    TProtocolUtil.skip(iprot, __field.type, 2147483647);
                break;
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
    }
}
