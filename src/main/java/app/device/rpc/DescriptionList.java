/*
 * Wraps an optional list of ServiceDescription structs and moves it to and from a Thrift protocol
 * as field 1 with list type code 15. read builds a new ArrayList sized by the list header and
 * reads each element through that element's own read; write emits the size and then each element.
 * A null list is absent on the wire and reads back as null, while an empty list is written with
 * size 0 and reads back as an empty list, and equals and hashCode keep the two distinct as well.
 */
package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TList;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolException;
import org.apache.thrift.protocol.TProtocolUtil;

public class DescriptionList implements Serializable {
    public static final TField SERVICES_FIELD_DESC = new TField("services", (byte) 15, (short) 1);
    public List<ServiceDescription> services;

    public void read(TProtocol iprot) throws org.apache.thrift.TException {
        iprot.readStructBegin();
        while (true) {
            TField field = iprot.readFieldBegin();
            if (field.type == 0) {
                iprot.readStructEnd();
                return;
            }
            switch (field.id) {
                case 1:
                    if (field.type != 15) {
                        TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                        break;
                    } else {
                        // The header size drives the loop; e.g. size 3 reads exactly three
                        // ServiceDescription structs before readListEnd, and size 0 still leaves
                        // an empty, non-null list.
                        TList listHeader = iprot.readListBegin();
                        // Replacing the list rather than appending to it means a repeated field 1
                        // keeps only the last list read.
                        this.services = new ArrayList<>();
                        for (int index = 0; index < listHeader.size; index++) {
                            ServiceDescription element = new ServiceDescription();
                            element.read(iprot);
                            this.services.add(element);
                        }
                        iprot.readListEnd();
                        break;
                    }
                default:
                    TProtocolUtil.skip(iprot, field.type, Integer.MAX_VALUE);
                    break;
            }
            iprot.readFieldEnd();
        }
    }

    public void write(TProtocol oprot) throws org.apache.thrift.TException {
        media.common.thrift.util.StructHelper.writeStructBegin("DescriptionList", oprot);
        if (this.services != null) {
            oprot.writeFieldBegin(SERVICES_FIELD_DESC);
            // Element type 12 marks the entries as structs; the size is taken before the loop, so
            // the list must not change while it is being written.
            oprot.writeListBegin(new TList((byte) 12, this.services.size()));
            for (ServiceDescription servicesItr : this.services) {
                servicesItr.write(oprot);
            }
            oprot.writeListEnd();
            oprot.writeFieldEnd();
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
    }

    @Override
    public boolean equals(Object other) {
        boolean result = false;
        if (other == null) {
            return false;
        }
        if (other instanceof DescriptionList) {
            DescriptionList that = (DescriptionList) other;
            boolean thisHasServices = this.services != null;
            boolean thatHasServices = that.services != null;
            // List equality compares elements in order through their equals, so the same services
            // in another order are unequal.
            if ((!thisHasServices && !thatHasServices)
                    || (thisHasServices && thatHasServices && this.services.equals(that.services))) {
                result = true;
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        boolean hasServices;
        org.apache.commons.lang3.builder.HashCodeBuilder builder = new org.apache.commons.lang3.builder.HashCodeBuilder();
        if (this.services != null) {
            hasServices = true;
        } else {
            hasServices = false;
        }
        // The presence flag keeps a null list and an empty list from hashing alike.
        builder.append(hasServices);
        if (hasServices) {
            builder.append(this.services);
        }
        return builder.toHashCode();
    }

    @Override
    public String toString() {
        StringBuffer stringBuffer = new StringBuffer("DescriptionList(");
        stringBuffer.append("services:");
        if (this.services == null) {
            stringBuffer.append("null");
        } else {
            stringBuffer.append(this.services);
        }
        stringBuffer.append(")");
        return stringBuffer.toString();
    }

    public DescriptionList() {
    }

    public DescriptionList(List<ServiceDescription> services2) {
        this.services = services2;
    }
}
