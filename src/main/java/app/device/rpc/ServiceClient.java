package app.device.rpc;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import y.a.a.c;
import y.a.a.k;
import y.a.a.l.d;
import y.a.a.l.g;
import y.a.a.l.h;
import y.a.a.l.i;
import y.a.a.l.j;
import y.a.a.l.l;

/**
 * sequenceId goes up by one for every call across all three methods, and refresh checks its reply
 * against the current value.
 */
public class ServiceClient implements y.a.a.j, FilterService {
    public int sequenceId;

    public i inputProtocol;
    public i outputProtocol;

    public ServiceClient(i inputProtocol, i outputProtocol) {
        this.inputProtocol = inputProtocol;
        this.outputProtocol = outputProtocol;
    }

    @Override
    public boolean refresh(Map<String, String> filter, Callback callback) {
        try {
            // The pre-increment ties this request to the id the reply must echo. Any other call
            // made in between changes sequenceId and makes the check below fail.
            this.outputProtocol.a(new h("refresh", (byte) 1, ++this.sequenceId));
            UserListenerArgs args = new UserListenerArgs(filter, callback);
            i oprot = this.outputProtocol;
            e.f.b.a.a.a("refresh_args", oprot);
            if (args.filter != null) {
                oprot.a(UserListenerArgs.filterField);
                // The header carries size(), so the map must not change while its entries are
                // written.
                oprot.a(new g((byte) 11, (byte) 11, args.filter.size()));
                Iterator it = args.filter.entrySet().iterator();
                while (it.hasNext()) {
                    Entry entry = (Entry) it.next();
                    oprot.a((String) entry.getKey());
                    oprot.a((String) entry.getValue());
                }
                oprot.y();
                oprot.v();
            }
            if (args.callback != null) {
                oprot.a(UserListenerArgs.callbackField);
                args.callback.write(oprot);
                oprot.v();
            }
            oprot.w();
            oprot.B();
            this.outputProtocol.z();
            this.outputProtocol.a_5.b();
            h msg = this.inputProtocol.o();
            // When the message type is 3, the reply is read as an exception and thrown instead of
            // a result.
            if (msg.b != 3) {
                if (msg.c != this.sequenceId) {
                    throw new c(4, "refresh failed: out of sequence response");
                }
                BooleanResult result = new BooleanResult();
                i iprot = this.inputProtocol;
                iprot.t();
                while (true) {
                    // Only field 0 with type 2 is taken as the result; anything else is skipped.
                    d field = iprot.f();
                    if (field.a == 0) {
                        break;
                    }
                    switch (field.b) {
                        case 0:
                            if (field.a != 2) {
                                l.a(iprot, field.a, Integer.MAX_VALUE);
                                break;
                            } else {
                                result.success = iprot.c();
                                result.successSet[0] = true;
                                break;
                            }
                        default:
                            l.a(iprot, field.a, Integer.MAX_VALUE);
                            break;
                    }
                    iprot.g();
                }
                iprot.u();
                this.inputProtocol.p();
                // A reply without field 0 throws rather than defaulting to false.
                if (result.successSet[0]) {
                    return result.success;
                }
                throw new c(5, "refresh failed: unknown result");
            }
            c x = c.b(this.inputProtocol);
            this.inputProtocol.p();
            throw x;
        } catch (Throwable thrown) {
            // Rethrows checked throwables unchanged even though refresh declares none, so callers
            // can get them without a throws clause.
            throw sneakyThrow(thrown);
        }
    }

    @Override
    public void removeServiceFilter(Map<String, String> filter, Callback callback) throws j {
        // Nothing is read from inputProtocol, so no result or remote error reaches the caller, and
        // no sequence check applies here.
        this.outputProtocol.a(new h("removeServiceFilter", (byte) 1, ++this.sequenceId));
        FilterSubscription args = new FilterSubscription(filter, callback);
        i oprot = this.outputProtocol;
        e.f.b.a.a.a("removeServiceFilter_args", oprot);
        if (args.filter != null) {
            oprot.a(FilterSubscription.FILTER_FIELD);
            oprot.a(new g((byte) 11, (byte) 11, args.filter.size()));
            Iterator it = args.filter.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                oprot.a((String) entry.getKey());
                oprot.a((String) entry.getValue());
            }
            oprot.y();
            oprot.v();
        }
        if (args.callback != null) {
            oprot.a(FilterSubscription.CALLBACK_FIELD);
            args.callback.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
        this.outputProtocol.z();
        this.outputProtocol.a_5.b();
    }

    @Override
    public void addServiceFilter(Map<String, String> filter, Callback callback) throws j {
        this.outputProtocol.a(new h("addServiceFilter", (byte) 1, ++this.sequenceId));
        AddFilterArgs args = new AddFilterArgs(filter, callback);
        i oprot = this.outputProtocol;
        e.f.b.a.a.a("addServiceFilter_args", oprot);
        if (args.filter != null) {
            oprot.a(AddFilterArgs.FILTER_FIELD);
            oprot.a(new g((byte) 11, (byte) 11, args.filter.size()));
            Iterator it = args.filter.entrySet().iterator();
            while (it.hasNext()) {
                Entry entry = (Entry) it.next();
                oprot.a((String) entry.getKey());
                oprot.a((String) entry.getValue());
            }
            oprot.y();
            oprot.v();
        }
        if (args.callback != null) {
            oprot.a(AddFilterArgs.CALLBACK_FIELD);
            args.callback.write(oprot);
            oprot.v();
        }
        oprot.w();
        oprot.B();
        this.outputProtocol.z();
        this.outputProtocol.a_5.b();
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static class ClientFactory implements k {
        @Override
        public y.a.a.j a(i p) {
            // The same protocol serves both directions.
            return new ServiceClient(p, p);
        }
    }
}
