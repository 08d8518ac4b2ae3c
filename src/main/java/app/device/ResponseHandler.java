package app.device;

import org.apache.thrift.transport.TTransport;

/**
 * Callback that receives a transport to act on.
 */
public interface ResponseHandler {

  public void handle(TTransport transport);
}
