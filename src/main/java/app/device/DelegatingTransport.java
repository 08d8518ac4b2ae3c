package app.device;

import y.a.a.n.e_2;
import y.a.a.n.f;

/**
 * Forwards every call to the wrapped transport; both reads turn an f whose a is 4 into -1.
 */
public class DelegatingTransport extends e_2 {
  public e_2 transport;

  public DelegatingTransport(e_2 transport) {
    this.transport = transport;
  }

  @Override
  public void a() {
    // With no wrapped transport, a() does nothing.
    if (this.transport == null) return;

    // b() is tried first and any failure ignored, so a() still runs.
    try {
      this.transport.b();
    } catch (Exception e) {
      // ignore
    }

    this.transport.a();
  }

  @Override
  public void a(int offset) {
    this.transport.a(offset);
  }

  @Override
  public int a(byte[] buf, int off, int len) throws f {
    try {
      return this.transport.a(buf, off, len);
    } catch (f e) {
      // Only a of 4 becomes -1; every other f propagates.
      if (e.a == 4) return -1;
      throw e;
    }
  }

  @Override
  public int b(byte[] buf, int off, int len) {
    try {
      return this.transport.b(buf, off, len);
    } catch (Exception e) {
      // the wrapped transport may throw f without declaring it
      if (e instanceof f && ((f) e).a == 4) return -1;
      throw sneakyThrow(e);
    }
  }

  @Override
  public void b() {
    if (this.transport == null) return;
    this.transport.b();
  }

  @Override
  public void c(byte[] buf, int off, int len) {
    this.transport.c(buf, off, len);
  }

  @Override
  public byte[] c() {
    return this.transport.c();
  }

  @Override
  public int d() {
    return this.transport.d();
  }

  @Override
  public int e() {
    return this.transport.e();
  }

  @Override
  public void i() throws f {
    this.transport.i();
  }

  @Override
  public boolean h() {
    // With no wrapped transport, h() reports false.
    if (this.transport == null) return false;
    return this.transport.h();
  }

  // rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <E extends Throwable> RuntimeException sneakyThrow(Throwable t) throws E {
    throw (E) t;
  }
}
