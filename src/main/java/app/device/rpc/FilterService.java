package app.device.rpc;

import java.util.Map;
import org.apache.thrift.protocol.TProtocolException;

/**
 * refresh returns a result; the other two return nothing and may throw TException.
 */
public interface FilterService {

    boolean refresh(Map<String, String> map, CallbackData callback);

    void removeServiceFilter(Map<String, String> map, CallbackData callback) throws org.apache.thrift.TException;

    void addServiceFilter(Map<String, String> map, CallbackData callback) throws org.apache.thrift.TException;
}
