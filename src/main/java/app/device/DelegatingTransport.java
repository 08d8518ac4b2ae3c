package app.device;

import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Forwards every call to the wrapped transport; both reads turn an f whose a is 4 into -1.
 */
public class DelegatingTransport extends TTransport {
  public TTransport transport;

  public DelegatingTransport(TTransport transport) {
    this.transport = transport;
  }

  @Override
  public void close() {
    // With no wrapped transport, close() does nothing.
    if (this.transport == null) return;

    // flush() is tried first and any failure ignored, so close() still runs.
    try {
      this.transport.flush();
    } catch (Exception e) {
      // ignore
    }

    this.transport.close();
  }

  @Override
  public void consumeBuffer(int offset) {
    this.transport.consumeBuffer(offset);
  }

  @Override
  public int read(byte[] buf, int off, int len) throws TTransportException {
    try {
      return this.transport.read(buf, off, len);
    } catch (TTransportException e) {
      // Only END_OF_FILE becomes -1; every other TTransportException propagates.
      if (e.getType() == TTransportException.END_OF_FILE) return -1;
      throw e;
    }
  }

  @Override
  public int readAll(byte[] buf, int off, int len) {
    try {
      return this.transport.readAll(buf, off, len);
    } catch (Exception e) {
      // the wrapped transport may throw TTransportException without declaring it
      if (e instanceof TTransportException && ((TTransportException) e).getType() == TTransportException.END_OF_FILE) return -1;
      throw sneakyThrow(e);
    }
  }

  @Override
  public void flush() throws TTransportException {
    if (this.transport == null) return;
    this.transport.flush();
  }

  @Override
  public void write(byte[] buf, int off, int len) throws TTransportException {
    this.transport.write(buf, off, len);
  }

  @Override
  public byte[] getBuffer() {
    return this.transport.getBuffer();
  }

  @Override
  public int getBufferPosition() {
    return this.transport.getBufferPosition();
  }

  @Override
  public int getBytesRemainingInBuffer() {
    return this.transport.getBytesRemainingInBuffer();
  }

  @Override
  public void open() throws TTransportException {
    this.transport.open();
  }

  @Override
  public boolean isOpen() {
    // With no wrapped transport, isOpen() reports false.
    if (this.transport == null) return false;
    return this.transport.isOpen();
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }
}
