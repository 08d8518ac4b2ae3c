package app.device;

import app.device.rpc.ChannelInfo;
import app.support.NetworkPrefs;
import y.a.a.n.c;
import y.a.a.n.e_2;
import y.a.a.n.f;

/**
 * Finds and connects devices and supplies their transports and read and write channels;
 * findDevice, describeChannel and formatTransport may throw f.
 */
public interface DeviceManager extends ManagedService {

  public ChannelInfo findDevice(String siteCode) throws f;

  public ChannelInfo connectDevice(String siteCode, e_2 transport);

  public String describeChannel(c transport, boolean local) throws f;

  public String formatTransport(e_2 transport) throws f;

  public e_2 openTransport(ClientOptions options);

  public void addListener(NetworkPrefs networkPrefs);

  public String formatDevice(ChannelInfo device);

  public ChannelInfo getDevice();

  public boolean isConnected();

  public void bindTransport(e_2 newTransport, ClientOptions options);

  public e_2 createTransport(ClientOptions options);

  public c getReadChannel();

  public c getWriteChannel();
}
