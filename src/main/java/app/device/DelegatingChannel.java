package app.device;

import org.apache.thrift.transport.TServerTransport;

/**
 * Forwards listen, close and interrupt to the wrapped channel; subclasses add the rest.
 */
public abstract class DelegatingChannel extends TServerTransport {
  public TServerTransport channel;

  public DelegatingChannel(TServerTransport channel) {
    this.channel = channel;
  }

  @Override
  public void listen() throws org.apache.thrift.transport.TTransportException {
    this.channel.listen();
  }

  @Override
  public void close() {
    this.channel.close();
  }

  @Override
  public void interrupt() {
    this.channel.interrupt();
  }

}
