package app.device;

import y.a.a.n.c;

/**
 * Forwards c, d and e to the wrapped channel; subclasses add the rest.
 */
public class DelegatingChannel extends c {
  public c channel;

  public DelegatingChannel(c channel) {
    this.channel = channel;
  }

  @Override
  public void c() {
    this.channel.c();
  }

  @Override
  public void d() {
    this.channel.d();
  }

  @Override
  public void e() {
    this.channel.e();
  }

}
