package app.device.rpc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import y.a.a.l.d;
import y.a.a.l.f;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

/**
 * Optional list of ServiceDescription under field id 1. Null and empty are different states in
 * read, write, equals and hashCode.
 */
public class DescriptionList implements Serializable {
    public static final d SERVICES_FIELD_DESC = new d("services", (byte) 15, (short) 1);
    public List<ServiceDescription> services;

    public void read(i iprot) {
        iprot.t();
        while (true) {
            d field = iprot.f();
            if (field.a == 0) {
                iprot.u();
                return;
            }
            switch (field.b) {
                case 1:
                    if (field.a != 15) {
                        l.a(iprot, field.a, Integer.MAX_VALUE);
                        break;
                    } else {
                        f listHeader = iprot.k();
                        // A new list replaces any earlier one, so a repeated field 1 keeps only
                        // its last contents. When the header's b is 0 the result is an empty list,
                        // not null.
                        this.services = new ArrayList<>();
                        for (int index = 0; index < listHeader.b; index++) {
                            ServiceDescription element = new ServiceDescription();
                            element.read(iprot);
                            this.services.add(element);
                        }
                        iprot.l();
                        break;
                    }
                default:
                    l.a(iprot, field.a, Integer.MAX_VALUE);
                    break;
            }
            iprot.g();
        }
    }

    public void write(i oprot) throws j {
        e.f.b.a.a.a("DescriptionList", oprot);
        if (this.services != null) {
            oprot.a(SERVICES_FIELD_DESC);
            // The count is taken from size() before iterating, so elements must not be added or
            // removed during the write, and none may be null.
            oprot.a(new f((byte) 12, this.services.size()));
            for (ServiceDescription servicesItr : this.services) {
                servicesItr.write(oprot);
            }
            oprot.x();
            oprot.v();
        }
        oprot.w();
        oprot.B();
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
            // Lists compare element by element in order, and null equals only null.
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
        y.a.a.a builder = new y.a.a.a();
        if (this.services != null) {
            hasServices = true;
        } else {
            hasServices = false;
        }
        builder.a(hasServices);
        if (hasServices) {
            builder.a(this.services);
        }
        return builder.b;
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
