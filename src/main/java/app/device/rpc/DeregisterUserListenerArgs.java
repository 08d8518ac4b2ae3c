package app.device.rpc;

import java.io.Serializable;

/**
 * DeviceServiceProcessor reads the listener field into this holder directly.
 */
public final class DeregisterUserListenerArgs implements Serializable
{
	public static final y.a.a.l.d LISTENER_FIELD =
		new y.a.a.l.d("listener",(byte)12,(short)1);

	public Callback listener;
	public DeregisterUserListenerArgs(){}

	public DeregisterUserListenerArgs(
	Callback listener) {
		this();
		this.listener = listener;
	}

}
