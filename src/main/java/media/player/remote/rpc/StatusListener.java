package media.player.remote.rpc;

/**
 * Status-change callback. A thrown y.a.a.l.j is answered with an error reply by
 * StatusListenerProcessor.
 */
public interface StatusListener {
	void onStatusChanged(String deviceUuid, SimplePlayerStatus status, long position) throws y.a.a.l.j;
}
