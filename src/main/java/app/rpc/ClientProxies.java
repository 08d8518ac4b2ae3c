/*
 * Builds Thrift clients from a service interface alone, using dynamic proxies instead of generated
 * client classes. A SyntheticFactory proxy's getClient creates a proxy that implements
 * ProtocolBinder, ConnectionAware and the service, backed by a new SyntheticClient, and binds its
 * protocols at once. Calls on that proxy are routed by name. Bookkeeping calls touch only fields.
 * Service methods that carry MethodMetadata are encoded by writeArgs and, unless oneway, decoded
 * by readResult. Everything else falls back to ObjectMethodHandler. Each client keeps its own
 * seqid, and invoke is synchronized, so only one request and reply pair runs at a time per client.
 */
package app.rpc;

import java.io.Closeable;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import app.rpc.state.ConnectionContext;
import app.support.AppLog;
import util.text.StringFormatter;
import app.util.AndroidUtils;
import framework.rpc.MethodMetadata;
import org.apache.thrift.TApplicationException;
import org.apache.thrift.TException;
import org.apache.thrift.TServiceClient;
import org.apache.thrift.protocol.TField;
import org.apache.thrift.protocol.TMessage;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.protocol.TProtocolUtil;
import org.apache.thrift.protocol.TStruct;

public final class ClientProxies {
  /**
   * SyntheticFactory calls this once, right after it creates the proxy; the handler recognizes the
   * call by its name and its three arguments.
   */
  public static interface ProtocolBinder {
    public void setClientProtocol_(Class<?> connectedClass, TProtocol inputProtocol, TProtocol outputProtocol);
  }

  /**
   * Being Closeable puts close() on every client proxy; when the service declares no close of its
   * own, the handler disconnects the connection instead.
   */
  public static interface ConnectionAware<T> extends Closeable {
    public void setConnection(DeviceConnection<T> connection);
  }

  /**
   * Each client proxy gets its own instance; seqid starts at zero and is bumped before each
   * request is written.
   */
  public static class SyntheticClient<T> extends ObjectMethodHandler {
    public TProtocol inputProtocol;
    public TProtocol outputProtocol;
    public int seqid;
    public Class<T> serviceClass;
    public DeviceConnection<T> connection;

    private SyntheticClient() {
    }

    /**
     * Ignored unless both protocol arguments are protocols, leaving earlier values in place.
     */
    public final void applyProtocols(Object[] args) {
      if ((args[1] instanceof TProtocol) && (args[2] instanceof TProtocol)) {
        this.serviceClass = (Class<T>)args[0];
        this.inputProtocol = (TProtocol)args[1];
        this.outputProtocol = (TProtocol)args[2];
        AppLog.debug("ClientFactory", "setClientProtocol called on synthetic Client", null);
      }
    }

    /**
     * Bookkeeping calls are matched by name and argument count before any service lookup, so they
     * never reach the wire. Close is only flagged here, because the service may declare its own
     * close.
     */
    @Override
    synchronized public Object invoke(Object proxy, Method method, Object[] args) throws TException {
      Method serviceMethod = null;
      String name = method.getName();

      if (name.equals("setClientProtocol_") && args != null && args.length == 3) {
        // set after constructor called
        applyProtocols(args);

        return null;
      }

      if (name.equals("setConnection") && args != null && args.length == 1 && (args[0] instanceof DeviceConnection)) {
        connection = (DeviceConnection<T>)args[0];
        return null;
      }

      if (name.equals("getConnection") && (args == null || args.length == 0)) {
        return connection;
      }

      // The closing flag makes the lookup-failure, no-metadata, oneway and reply paths disconnect
      // the connection.
      boolean closing = name.equals("close") && (args == null || args.length == 0);

      if (name.equals("getInputProtocol") && (args == null || args.length == 0)) {
        return inputProtocol;
      }

      if (name.equals("getOutputProtocol") && (args == null || args.length == 0)) {
        return outputProtocol;
      }

      try {
        // The lookup needs an exact match of name and parameter types on serviceClass; a miss
        // means the call is not a service method.
        serviceMethod = serviceClass.getMethod(name, method.getParameterTypes() );
      } catch (NoSuchMethodException e) {
        if (closing) {
          // allows generated client to call close from here
          if (connection != null) {
            connection.disconnect();
          }
          return null;
        }
        AppLog.debug("ClientFactory", "Calling non-defined name on service - delegating to default handler.  Method:" + name, null);
        // Unknown names go to ObjectMethodHandler, which throws UnsupportedOperationException for
        // anything not declared on Object.
        return super.invoke(proxy, method, args);
      }

      if (connection != null && connection.isTransportOpen()) {
        AppLog.debug("ClientFactory", "Connecion was closed. Trying to reconnect.", null);
        connection.reconnect();
      }

      AppLog.debug("ClientFactory", "writing argument data for method: " + name, null);
      // MethodMetadata gives the argument field ids, the declared exception ids and the oneway
      // flag; without it the call is not encoded.
      MethodMetadata metadata = (MethodMetadata)serviceMethod.getAnnotation(MethodMetadata.class);

      if (metadata == null) {
        if (closing) {
          // allows generated client to call close from here
          connection.disconnect();
        }
        // delegate to default handler

        AppLog.warn("ClientFactory", "Metadata not found for method " + name + ", delegating to default handler, see WP-6464", null);
        return super.invoke(proxy, method, args);
      }

      // setInUse is raised separately around writing and around reading, and each finally block
      // clears it even when encoding or decoding throws.
      if (connection != null) {
        connection.setInUse(true);
      }
      try {
        // write the arguments
        writeArgs(method, metadata, args);
      } finally {
        if (connection != null) {
          // free the connection ref
          connection.setInUse(false);
        }
      }

      // Oneway calls read no reply, so their seqid is never checked.
      if (metadata.oneway()) {
        AppLog.debug("ClientFactory", "OneWay method called, not waiting for return", null);
        if (closing) {
          // disconnect on close
          connection.disconnect();
        }
        return null;
      }

      if (connection != null) {
        // mark the connection in use while the result is read below
        connection.setInUse(true);
      }

      Type resultType = method.getGenericReturnType();
      Object result;
      try {

        result = readResult(resultType, method.getExceptionTypes(), metadata.exceptionIds());

      } finally {
        if (connection != null) {
          // free the connection ref
          connection.setInUse(false);
        }
        if (closing) {
          // need to close if called this connection
          connection.disconnect();
        }
      }

      // Null is accepted only for void methods. For example, a method returning String whose reply
      // holds neither field 0 nor a matching exception fails with MISSING_RESULT (5).
      if (result == null && !Void.class.equals(resultType) && !void.class.equals(resultType)) {
        throw new TApplicationException(5, name + " failed: unknown result");
      }
      AppLog.debug("ClientFactory", name + " method returning normally", null);
      return result;
    }

    /**
     * Argument i is written under field id ids()[i] with its generic parameter type, so ids must
     * be at least as long as the argument list. For example, a call getName(x) becomes a CALL
     * message (type 1) named getName that holds the struct getName_args.
     */
    public final void writeArgs(Method method, MethodMetadata m_metadata, Object[] args) throws TException {
      String methodName = method.getName();

      Type[] parameterTypes = method.getGenericParameterTypes();
      short[] agrumentIds = m_metadata.ids();

      ConnectionContext metrics = null;
      if (connection != null) {
        metrics = connection.connectionMetrics;
      }

      // The pre-increment means the first call sends seqid 1 and the next sends 2, and readResult
      // expects that same value back.
      outputProtocol.writeMessageBegin(new TMessage(methodName, (byte)1, ++seqid));
      outputProtocol.writeStructBegin(new TStruct(StringFormatter.concat(methodName, "_args")));

      if (args != null) {

        for (int i = 0; i < args.length; ++i) {

          AndroidUtils.writeValue(outputProtocol, agrumentIds[i], parameterTypes[i], args[i], methodName, metrics);
        }

      }

      outputProtocol.writeFieldStop();
      outputProtocol.writeStructEnd();
      outputProtocol.writeMessageEnd();
      outputProtocol.getTransport().flush();
    }

    /**
     * Field 0 of the reply struct holds the return value. Any other id is matched by position
     * against exceptionIds to pick the exception class, and fields that match nothing are skipped.
     */
    public final Object readResult(Type resultType, Class<?>[] exceptionTypes, short[] exceptionIds) {
      try {
        Exception ret = null;

        TMessage msg = inputProtocol.readMessageBegin();

        // For message type 3 an TApplicationException is read from the stream and thrown.
        if (msg.type == 3) {
          TApplicationException e = TApplicationException.read(inputProtocol);
          inputProtocol.readMessageEnd();
          throw e;
        } else if (msg.seqid != this.seqid) {
          AppLog.debug("ClientFactory", StringFormatter.newBuilder("mSeqid=").append( Integer.toString(seqid) ).append(" msg seqid= ").append( Integer.toString(msg.seqid) ).
              append(" msg type=").append( Integer.toString(msg.type) ).toString(), null);
          throw new TApplicationException(4, StringFormatter.appendAll(new StringBuilder(), msg.name, " failed: out of sequence response"));
        }

        Object result = null;

        inputProtocol.readStructBegin();
        while (true) {

          TField m_value = inputProtocol.readFieldBegin();
          // Type 0 is the stop field. A decoded result wins over a decoded exception, and with
          // neither the method returns null, leaving invoke to decide whether that is an error.
          if (m_value.type == (byte)0) {

            inputProtocol.readStructEnd();
            inputProtocol.readMessageEnd();

            if (result != null) {

              return result;
            }

            if (ret != null) {

              throw ret;
            }

            return null;
          }

          // For void methods every field is treated as an exception, even id 0.
          if (Void.class.equals(resultType) || void.class.equals(resultType) || m_value.id != 0) {
            AppLog.debug("ClientFactory", StringFormatter.newBuilder("Found exception, id:").append( m_value.id ).toString(), null);

            // Only struct fields (type 12) can be exceptions. For example, with exceptionIds {1,
            // 2}, a struct at id 2 is decoded as exceptionTypes[1], while a struct at id 3 leaves
            // i equal to the length and is skipped.
            if (exceptionIds != null && exceptionIds.length > 0 && m_value.type == (byte)12) {
              int i = 0;
              for (; i < exceptionIds.length; ++i) {
                if (m_value.id == exceptionIds[i]) {
                  ret = (Exception)AndroidUtils.readValue(inputProtocol, m_value.type, exceptionTypes[i], connection == null ? null : connection.connectionMetrics);
                  break;
                }
              }
              if (i == exceptionIds.length) {
                // Skipping with maximum depth consumes the whole field, so the next readFieldBegin
                // starts at a field boundary.
                TProtocolUtil.skip(inputProtocol, m_value.type, Integer.MAX_VALUE);
              }
            } else {
              TProtocolUtil.skip(inputProtocol, m_value.type, Integer.MAX_VALUE);
            }
          } else {
            AppLog.debug("ClientFactory", StringFormatter.newBuilder("Found successful result, type:").append( m_value.type ).append(" resultType:").append( resultType ).toString(), null);

            result = AndroidUtils.readValue(inputProtocol, m_value.type, resultType, connection == null ? null : connection.connectionMetrics);
          }

          inputProtocol.readFieldEnd();
        }
      } catch (Throwable t) {
        // Checked exceptions, including a decoded service exception thrown at the stop field,
        // leave undeclared and unwrapped, so callers see the original type.
        throw sneakyThrow(t);
      }
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
      throw (E) t;
    }
  }

  /**
   * Handler for a factory proxy: getClient with one or two protocol arguments returns a new client
   * proxy; Object's methods fall back to ObjectMethodHandler.
   */
  public static class SyntheticFactory<T> extends ObjectMethodHandler {
    public Class<T> serviceClass;

    public SyntheticFactory(Class<T> serviceClass) {
      this.serviceClass = serviceClass;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws TException {
      
      // The call is getClient(protocol) or getClient(in, out); each call yields an independent
      // client with its own seqid and no connection yet.
      if (method.getName().equals("getClient") && (args.length == 1 || args.length == 2)) {

        // The proxy implements all three, so callers can cast it to the binder, ConnectionAware or the
        // service (libthrift's TServiceClient is a class, which a proxy can't be; the handler answers
        // getInputProtocol/getOutputProtocol by name).
        Class<?>[] interfaces = new Class[] {ProtocolBinder.class, ConnectionAware.class, serviceClass};
        
        AppLog.debug("ClientFactory", StringFormatter.newBuilder("getClient called on synthetic Factory for ").append(this.serviceClass).toString(), null);
        Object service = Proxy.newProxyInstance( ClientProxies.class.getClassLoader(), interfaces, new SyntheticClient() );

        if (args.length == 1) {

          // a single protocol serves as both input and output
          ((ProtocolBinder)service).setClientProtocol_(this.serviceClass, (TProtocol)args[0], (TProtocol)args[0]);

        } else {
          
          ((ProtocolBinder)service).setClientProtocol_(this.serviceClass, (TProtocol)args[0], (TProtocol)args[1]);
        }
        
        return service;
      }

      return super.invoke(proxy, method, args);
    }
  }
}
