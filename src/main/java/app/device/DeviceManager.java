/*
 * Defines a device manager that is itself a ManagedService, so it is started, stopped, named and
 * compared like any other. It also maps site codes to ChannelInfo, renders channels, transports
 * and devices as text, ties transports to ClientOptions and reports whether a device is connected.
 */
package app.device;

import app.device.rpc.ChannelInfo;
import app.support.NetworkPrefs;
import org.apache.thrift.transport.TServerTransport;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

/**
 * Finds and connects devices and supplies their transports and read and write channels;
 * findDevice, describeChannel and formatTransport may throw TTransportException.
 */
public interface DeviceManager extends ManagedService {

  public ChannelInfo findDevice(String siteCode) throws TTransportException;

  public ChannelInfo connectDevice(String siteCode, TTransport transport);

  public String describeChannel(TServerTransport transport, boolean local) throws TTransportException;

  public String formatTransport(TTransport transport) throws TTransportException;

  public TTransport openTransport(ClientOptions options);

  public void addListener(NetworkPrefs networkPrefs);

  public String formatDevice(ChannelInfo device);

  public ChannelInfo getDevice();

  public boolean isConnected();

  /**
   * Takes a transport together with the client options it should use; this interface does not say
   * whether the manager keeps either.
   */
  public void bindTransport(TTransport newTransport, ClientOptions options);

  public TTransport createTransport(ClientOptions options);

  public TServerTransport getReadChannel();

  public TServerTransport getWriteChannel();
}
