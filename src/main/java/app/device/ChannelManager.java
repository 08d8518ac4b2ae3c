package app.device;

import y.a.a.n.c;
import y.a.a.n.e_2;

/**
 * Every channel and transport creator takes a site code and a maxServices limit.
 */
public interface ChannelManager extends ManagedService {
  
  public c openChannel(String siteCode, int maxServices);

  public e_2 openTransport(String siteCode, int maxServices);

  public c createChannel(String siteCode, int maxServices);

  public e_2 createTransport(String siteCode, int maxServices);
}
