package app.device;

import org.apache.thrift.transport.TTransport;

/**
 * Callback that receives an e_2 transport to act on.
 */
public interface ResponseHandler {

  public void handle(TTransport transport);
}
