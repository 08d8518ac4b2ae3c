package app.device.rpc;

import app.util.AndroidUtils;

import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;
import org.apache.thrift.protocol.TType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * The processor of a service that implements its RPC interfaces itself (the registrar's
 * DescriptionBuilder, the endpoint discovery's FilterService): a call names a method of those
 * interfaces, its arguments come as fields 1..n in parameter order (as RegistrarClient writes them)
 * and the reply carries the result as field 0; an unknown name is answered with error 1.
 */
public class RequestHandler<I> implements org.apache.thrift.TProcessor {
    public final I handler;
    private final Map<String, Method> methods = new HashMap<String, Method>();

    public RequestHandler(I handler) {
        this.handler = handler;
        for (Class<?> type = handler.getClass(); type != null; type = type.getSuperclass()) {
            for (Class<?> iface : type.getInterfaces()) {
                if (iface.getPackage() == RequestHandler.class.getPackage()) {
                    for (Method method : iface.getMethods()) {
                        methods.put(method.getName(), method);
                    }
                }
            }
        }
    }

    @Override
    public boolean process(TProtocol iprot, TProtocol oprot) throws TException {
        TMessage message = iprot.readMessageBegin();
        Method method = methods.get(message.name);
        if (method == null) {
            TProtocolUtil.skip(iprot, TType.STRUCT);
            iprot.readMessageEnd();
            reply(oprot, message, new TApplicationException(1, "Invalid method name: '" + message.name + "'"));
            return true;
        }
        Type[] types = method.getGenericParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> c = AndroidUtils.rawClass(types[i]);
            args[i] = c == boolean.class ? Boolean.FALSE : c == short.class ? Short.valueOf((short) 0) : c == int.class ? Integer.valueOf(0)
                    : c == long.class ? Long.valueOf(0L) : c == byte.class ? Byte.valueOf((byte) 0) : c == double.class ? Double.valueOf(0d) : null;
        }
        iprot.readStructBegin();
        for (TField field = iprot.readFieldBegin(); field.type != TType.STOP; field = iprot.readFieldBegin()) {
            if (field.id >= 1 && field.id <= types.length) {
                Object value = AndroidUtils.readValue(iprot, field.type, types[field.id - 1], null);
                if (value != null) {
                    args[field.id - 1] = value;
                }
            } else {
                TProtocolUtil.skip(iprot, field.type);
            }
            iprot.readFieldEnd();
        }
        iprot.readStructEnd();
        iprot.readMessageEnd();
        Object result;
        try {
            result = method.invoke(handler, args);
        } catch (InvocationTargetException e) {
            reply(oprot, message, new TApplicationException(6, message.name + " failed: " + e.getCause()));
            return true;
        } catch (IllegalAccessException e) {
            throw new TException(e);
        }
        oprot.writeMessageBegin(new TMessage(message.name, org.apache.thrift.protocol.TMessageType.REPLY, message.seqid));
        oprot.writeStructBegin(new TStruct(message.name + "_result"));
        if (method.getReturnType() != void.class) {
            AndroidUtils.writeValue(oprot, (short) 0, method.getGenericReturnType(), result, "success", null);
        }
        oprot.writeFieldStop();
        oprot.writeStructEnd();
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
        return true;
    }

    private static void reply(TProtocol oprot, TMessage message, TApplicationException error) throws TException {
        oprot.writeMessageBegin(new TMessage(message.name, org.apache.thrift.protocol.TMessageType.EXCEPTION, message.seqid));
        error.write(oprot);
        oprot.writeMessageEnd();
        oprot.getTransport().flush();
    }
}
