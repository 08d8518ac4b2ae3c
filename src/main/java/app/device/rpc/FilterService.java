package app.device.rpc;

import java.util.Map;
import y.a.a.l.j;

/**
 * refresh returns a result; the other two return nothing and may throw j.
 */
public interface FilterService {

    boolean refresh(Map<String, String> map, Callback callback);

    void removeServiceFilter(Map<String, String> map, Callback callback) throws j;

    void addServiceFilter(Map<String, String> map, Callback callback) throws j;
}
