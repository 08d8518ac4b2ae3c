/*
 * Base invocation handler for dynamic proxies. It answers only methods declared on Object and
 * rejects any other with UnsupportedOperationException, so subclasses handle their own methods
 * first and pass the rest here.
 */
package app.rpc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import util.text.StringFormatter;
import org.apache.thrift.TException;

public class ObjectMethodHandler implements InvocationHandler {

  @Override
  public Object invoke(Object proxy, Method method, Object[] args) throws TException {
    String name = method.getName();
    try {
      // only methods declared on Object are handled here
      Object.class.getDeclaredMethod(name, method.getParameterTypes() );
    } catch (NoSuchMethodException e) {
      throw new UnsupportedOperationException( StringFormatter.concat("Bad Method Call:", name) );
    }

    if (name.equals("hashCode")) {
      return hashCode() + 124;
    } else if (name.equals("equals")) {
      // identity comparison with the proxy itself
      return proxy == args[0];
    } else if (name.equals("clone")) {
      // A clone is a new proxy with the same interfaces and the same handler, so the clone and the
      // original share all handler state.
      return Proxy.newProxyInstance( proxy.getClass().getClassLoader(), proxy.getClass().getInterfaces(), Proxy.getInvocationHandler(proxy) );
    } else if (name.equals("toString")) {
      // Gives the generated proxy class name rather than any state.
      return proxy.getClass().getName();
    } else if (!name.equals("finalize")) {
      throw new UnsupportedOperationException( StringFormatter.concat("Bad Method Call:", name) );
    } else {
      return null;
    }
  }
}
