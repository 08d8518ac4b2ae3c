package app.device.rpc;

import java.util.List;

import org.apache.thrift.protocol.TField;

/** The arguments of registerDataExporter. */
public class RegisterDataExporterArgs {
    public static final TField DESCRIPTION_FIELD_DESC = new TField("description", (byte) 12, (short) 1);
    public static final TField EXPLORER_IDS_FIELD_DESC = new TField("explorerIds", (byte) 15, (short) 2);

    public ServiceDescription description;
    public List<String> explorerIds;

    public RegisterDataExporterArgs(ServiceDescription description, List<String> explorerIds) {
        this.description = description;
        this.explorerIds = explorerIds;
    }
}
