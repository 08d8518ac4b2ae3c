package media.player.remote.rpc;

/**
 * Status-change callback. A thrown org.apache.thrift.protocol.TProtocolException is answered with an error reply by
 * StatusListenerProcessor.
 */
public interface StatusListener {
	void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws org.apache.thrift.TException;
}
